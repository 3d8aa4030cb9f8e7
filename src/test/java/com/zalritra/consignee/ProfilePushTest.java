/*
 * Drives the logged-in app through Robolectric against a stub server that is started before each
 * test and stopped after it, covering the profile screen, password changes and push notifications.
 * Each test walks the real screens by clicking views and following the intents each activity
 * starts, using the AppHost helpers for navigation, waiting and dialogs. State carries from one
 * step to the next through the app's stored login and settings, so the OPUserInfo asserts check
 * what a later launch will see. The private changePassword fills the three password fields and
 * taps save, and every password case goes through it.
 */
package com.zalritra.consignee;

import static com.zalritra.consignee.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritra.consignee.model.OPUserInfo;
import com.zalritra.consignee.setup.OPLoginActivity;
import com.zalritra.consignee.shipment.OPShipmentActivity;
import com.zalritra.consignee.user.OPProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 18 (profile) and 19 (push notification), logged in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePushTest {

    /**
     * Application context shared by the tests, used to read stored login state and to send
     * broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test keeps accounts, passwords and sent SMS from leaking
        // between tests, which matters because some tests change the seeded password.
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void profileShowsTheLoginChangesThePasswordAndLogsOut() {
        OPMainActivity main = loginToMain();
        // This button on main leads to the profile here, while the second test reaches the same
        // screen through the navigation drawer.
        main.findViewById(R.id.refreshButton).performClick();
        OPProfileActivity profile = next(main);
        // Comparing two lists rather than making five separate asserts reports every wrong label
        // at once; the second value is the initials of the name.
        assertEquals(Arrays.asList("Budi Santoso", "BS", "+6281234567890", "budi.santoso@example.com", "PT Sinar Jaya Retail"),
                Arrays.asList(text(profile, R.id.name_label), text(profile, R.id.initial_label), text(profile, R.id.phone_label),
                        text(profile, R.id.email_label), text(profile, R.id.consignee_label)));

        profile.findViewById(R.id.change_password_button).performClick();
        assertTrue(profile.findViewById(R.id.change_password_layout).isShown());
        changePassword(profile, "secret1", "secret7", "secret7");
        AlertDialog changed = awaitDialog();
        assertEquals("Your password has been changed.", shadowOf(changed).getMessage().toString());
        press(changed, DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog hides the form again but must not leave the profile, so no
        // intent is started.
        assertFalse(profile.findViewById(R.id.change_password_layout).isShown());
        assertNull(startedIntent(profile));

        profile.findViewById(R.id.logoutButton).performClick();
        AlertDialog sure = awaitDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(sure).getMessage().toString());
        press(sure, DialogInterface.BUTTON_POSITIVE);
        // Logging out clears the stored login and finishes both main and profile, and the
        // clear-task flag leaves no older screen under the login.
        assertFalse(OPUserInfo.isLogin(app));
        assertTrue(main.isFinishing());
        assertTrue(profile.isFinishing());
        Intent toLogin = startedIntent(profile);
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        OPLoginActivity login = start(toLogin);
        // The login screen comes back with the logged-out user's mobile number already filled in,
        // without its country code.
        assertEquals("81234567890", text(login, R.id.mobileNbrField));

        // the country-code picker ticks the code in use
        login.findViewById(R.id.countryCodeLabel).performClick();
        // Tapping the country code starts an option picker, whose ticked rows show which entry is
        // current; pressing back closes it without a choice.
        OPOptionDialogActivity codes = start(startedIntent(login));
        assertEquals(Arrays.asList("+62 - Indonesia"), tickedRows(codes));
        codes.onBackPressed();

        ((EditText) login.findViewById(R.id.passwordField)).setText("secret7");
        // Logging in with the new password proves that the change reached the server.
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(awaitNext(login) instanceof OPMainActivity);
    }

    @Test
    public void changePasswordRefusesEmptyShortAndMismatchedPasswordsAndShowsTheServersAnswer() {
        OPMainActivity main = loginToMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        OPProfileActivity profile = next(main);
        profile.findViewById(R.id.change_password_button).performClick();
        // Each row holds the current password, the new one, the confirmation and the expected
        // toast, ordered from an empty current password to a mismatch, and each row fails only its
        // own check.
        String[][] refused = {
                {"", "", "", "Please enter your current password."},
                {"secret1", "", "", "Please enter a new password."},
                {"secret1", "abc", "abc", "The password must be 6 to 20 characters long."},
                {"secret1", "secret7", "", "Please confirm your new password."},
                {"secret1", "secret7", "secret8", "The passwords do not match."}};
        for (String[] r : refused) {
            changePassword(profile, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // Waiting 300 ms after the refused tries and finding no dialog shows that none of them
        // reached the server.
        settle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A well-formed request with a wrong current password gets through to the server, and its
        // refusal comes back as a Failed dialog.
        changePassword(profile, "nope12", "secret7", "secret7");
        AlertDialog failed = awaitDialog();
        assertEquals("Failed", shadowOf(failed).getTitle().toString());
        assertEquals("The current password is not correct.", shadowOf(failed).getMessage().toString());

        // a reply that comes after the user has left shows no dialog
        changePassword(profile, "nope12", "secret7", "secret7");
        // Leaves the screen while the request is in flight; once the progress overlay is gone the
        // reply has been handled, and it must not open a dialog on the closed screen.
        profile.onBackPressed();
        waitFor(() -> profile.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void afterAPasswordResetTheLoginForcesAChangeThenGoesOnToMain() {
        // On a first run, two next() steps past launch land on the language picker.
        Activity language = next(next(launch()));
        ListView languages = language.findViewById(R.id.list_view);
        // Waits until the list holds more than one row before clicking a language.
        waitFor(() -> languages.getAdapter().getCount() > 1);
        clickRow(languages, "English");
        OPLoginActivity login = awaitNext(language);
        login.findViewById(R.id.forgetPasswordLabel).performClick();
        Activity reset = next(login);
        ((EditText) reset.findViewById(R.id.countryCodeLabel)).setText("+62");
        ((EditText) reset.findViewById(R.id.mobileNbrField)).setText("81234567890");
        reset.findViewById(R.id.resetButton).performClick();
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        String sms = server.lastSms("+6281234567890");
        // The temporary password is whatever follows the last colon of the reset SMS, trimmed.
        String temporary = sms.substring(sms.lastIndexOf(':') + 1).trim();

        ((EditText) login.findViewById(R.id.countryCodeLabel)).setText("+62");
        ((EditText) login.findViewById(R.id.mobileNbrField)).setText("81234567890");
        ((EditText) login.findViewById(R.id.passwordField)).setText(temporary);
        login.findViewById(R.id.loginButton).performClick();
        OPProfileActivity profile = awaitNext(login);
        // Logging in with a temporary password goes straight to the profile with the change form
        // forced open and every way of skipping it hidden.
        assertTrue(profile.findViewById(R.id.change_password_layout).isShown());
        for (int hidden : new int[]{R.id.cancel_button, R.id.backBtn, R.id.change_password_button}) {
            assertEquals(View.GONE, profile.findViewById(hidden).getVisibility());
        }
        // Back does not let the user out, and a fresh launch still goes to login rather than main,
        // so the account is not treated as logged in until the password is changed.
        profile.onBackPressed();
        assertFalse(profile.isFinishing());
        Activity restarted = next(launch());
        assertTrue(restarted instanceof OPLoginActivity);
        assertFalse(restarted.isFinishing());

        // Changing from the temporary password finishes the profile, opens main, marks the user as
        // logged in and clears the just-changed flag.
        changePassword(profile, temporary, "secret5", "secret5");
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(profile) instanceof OPMainActivity);
        assertTrue(profile.isFinishing());
        assertTrue(OPUserInfo.isLogin(app));
        assertFalse(OPUserInfo.isPasswordJustChanged(app));
    }

    @Test
    public void pushShowsAShipmentNotificationThatOpensTheShipment() {
        loginToMain();
        // Two pushes of different types for different shipments; idling the main looper delivers
        // both broadcasts before the notifications are read.
        app.sendBroadcast(new Intent("pushy.me").putExtra("notif_type", "DV").putExtra("shipmentNbr", "SJR-0440"));
        app.sendBroadcast(new Intent("pushy.me").putExtra("notif_type", "PK").putExtra("shipmentNbr", "SJR-0425"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // each notification still showing opens its own shipment
        Intent delivered = shadowOf(shadowOf(manager).getNotification(114).contentIntent).getSavedIntent();
        assertEquals("SJR-0440", text(start(delivered), R.id.app_title_label));
        Notification notification = shadowOf(manager).getNotification(2001);
        // The notification is posted on a channel that the app has created, with a title built
        // from the shipment number and the picked-up type.
        assertEquals("SHIPMENT_STATUS", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("SHIPMENT_STATUS"));
        assertEquals("Shipment SJR-0425 has been picked up.", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        OPShipmentActivity shipment = start(tap);
        assertEquals("SJR-0425", text(shipment, R.id.app_title_label));
        // The shipment screen loads its details after it opens, and an order number appearing
        // anywhere in its view tree confirms that the load finished.
        waitFor(() -> texts(shipment.getWindow().getDecorView()).contains("PO-77104"));
    }

    // ---------------------------------------------------------------- helpers

    private static void changePassword(Activity profile, String current, String wanted, String confirm) {
        ((EditText) profile.findViewById(R.id.current_password_field)).setText(current);
        ((EditText) profile.findViewById(R.id.new_password_field)).setText(wanted);
        ((EditText) profile.findViewById(R.id.confirm_password_field)).setText(confirm);
        // Save runs the screen's checks, so callers read the latest toast or await a dialog
        // afterwards.
        profile.findViewById(R.id.save_button).performClick();
    }
}
