/*
 * Lazily created singleton that shows short toasts, with text looked up from OPLanguageHandler by
 * string key. Each method maps one failure case to one key, and callers such as the queue handler
 * choose the method from the error message. Forbidden and unauthorized both show
 * "session_expired", while their login variants both show "incorrect_uname_passwd". Login screens
 * therefore report bad credentials for the same codes that elsewhere mean an expired session.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.widget.Toast;

public class OPToast {

    private static OPToast instance;

    private OPToast() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OPToast getInstance() {
        if (instance == null) {
            instance = new OPToast();
        }
        return instance;
    }

    public void toastForForbidden(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "session_expired"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForForbiddenLogin(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "incorrect_uname_passwd"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForUnauthorized(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "session_expired"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForUnauthorizedLogin(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "incorrect_uname_passwd"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForTimedout(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "connection_timed_out"),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A not-found result shows the "oops_cannot_proceed" text instead of a specific message.
     */
    public void toastForNotFound(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "oops_cannot_proceed"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForRegisterDuplicateEntry(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "register_duplicate_entry"),
                Toast.LENGTH_SHORT).show();
    }

    public void toastForGenericNetworkFailed(Context context) {
        Toast.makeText(context,
                OPLanguageHandler.getInstance().getStringValue(context, "oops_problem"),
                Toast.LENGTH_SHORT).show();
    }
}
