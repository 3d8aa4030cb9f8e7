/*
 * Static accessors that keep the signed-in user's session and shipment-filter preferences as
 * single key/value entries, all under the store name "OPEN_PORT_SP" through OPShareDataUtils. The
 * class holds no state of its own, so each setter/getter pair only writes and reads one key, and
 * every call needs a Context. The login response is kept as a raw JSON string and parsed back into
 * OPLoginResponse with Gson on each read. The bearer token is kept once, under "token", and two
 * getters read it: one returns it raw and one returns it with an authorization prefix.
 */
package com.zalritra.consignee.model;

import android.content.Context;

import com.google.gson.Gson;
import com.zalritra.consignee.model.login.OPLoginResponse;
import com.zalritra.consignee.utils.OPShareDataUtils;

public class OPUserInfo {

    // Filter status
    public static final String FILTER_STATUS_PICKUP = "pickup";
    /**
     * Values kept under "shipment_filter_shipment_status"; when nothing is stored,
     * getUserFilterShipmentStatus falls back to the pickup value.
     */
    public static final String FILTER_STATUS_DELIVERY = "delivery";

    // filter mode
    public static final String FILTER_MODE_TODAY = "today";
    /**
     * Intended values for setUserFilterMode; the mode is stored as a free string, so nothing here
     * checks that a saved mode is one of these.
     */
    public static final String FILTER_MODE_THIS_WEEK = "thisWeek";
    public static final String FILTER_MODE_RANGE = "range";

    /**
     * Writes a single flag under "user_is_login"; it is separate from the token and login info, so
     * a logout has to clear each of those on its own.
     */
    public static void setLogin(Context context, boolean isLogin) {
        OPShareDataUtils.setSharedBooleanData(context, "OPEN_PORT_SP", "user_is_login", isLogin);
    }

    public static boolean isLogin(Context context) {
        return OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "user_is_login");
    }

    public static void setLoginFingerPrintEnabled(Context context, boolean enabled) {
        OPShareDataUtils.setSharedBooleanData(context, "OPEN_PORT_SP", "finger_print_login_enabled", enabled);
    }

    public static boolean isLoginFingerPrintEnabled(Context context) {
        return OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "finger_print_login_enabled");
    }

    /**
     * The string is stored as given; it must be JSON that Gson can map to OPLoginResponse, because
     * getUserLoginInfo parses it back.
     */
    public static void setUserLoginInfo(Context context, String info) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "user_login_info", info);
    }

    /**
     * Parses the stored JSON on every call, so each caller gets a new OPLoginResponse object; Gson
     * throws JsonSyntaxException if the stored text is not valid JSON.
     */
    public static OPLoginResponse getUserLoginInfo(Context context) {
        String info = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "user_login_info");
        // A null or empty entry both mean no saved login; comparing against "" ignoring case is
        // the same as a plain empty check.
        if (info != null && !info.equalsIgnoreCase("")) {
            // convert json object from string
            return new Gson().fromJson(info, OPLoginResponse.class);
        }

        // Callers must handle null when no login has been saved.
        return null;
    }

    // User name
    public static void setUserName(Context context, String myName) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "userName", myName);
    }

    public static String getUserName(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "userName");
    }

    // Role
    public static void setRole(Context context, String role) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "role", role);
    }

    public static String getRole(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "role");
    }

    // Phone number
    public static void setPhoneNumber(Context context, String phoneNumber) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "phoneNumber", phoneNumber);
    }

    public static String getPhoneNumber(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "phoneNumber");
    }

    // Mobile Country Code
    public static void setMobileCountryCode(Context context, String code) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "mobile_country_code", code);
    }

    public static String getMobileCountryCode(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "mobile_country_code");
    }

    // Email address
    public static void setEmailAddress(Context context, String emailAddress) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "emailAddress", emailAddress);
    }

    public static String getEmailAddress(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "emailAddress");
    }

    // Password
    public static void setPassword(Context context, String password) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "password", password);
    }

    public static String getPassword(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "password");
    }

    // Session expired date
    public static void setSessionExpiredDate(Context context, String expire_date) {
        // Kept as text exactly as given; nothing here parses it or compares it to the current
        // time.
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "expires", expire_date);
    }

    public static String getSessionExpiredDate(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "expires");
    }

    // Token
    public static void setToken(Context context, String accessToken) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "token", accessToken);
    }

    /**
     * Returns the bare token; use getAccessTokenForAuthorization when an Authorization header
     * value is needed.
     */
    public static String getToken(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "token");
    }

    // User id
    public static void setUserId(Context context, String userId) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "userId", userId);
    }

    public static String getUserId(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "userId");
    }

    // set user wallet displayed...
    public static void setWalletDisplayed(Context context, boolean enabled) {
        OPShareDataUtils.setSharedBooleanData(context, "OPEN_PORT_SP", "fiat_wallet_displayed", enabled);
    }

    public static boolean isWalletDisplayed(Context context) {
        return OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "fiat_wallet_displayed");
    }

    // Password just changed...
    public static void setPasswordJustChanged(Context context, boolean enabled) {
        // The key is "pjc"; changing the key string would lose any flag already saved under it.
        OPShareDataUtils.setSharedBooleanData(context, "OPEN_PORT_SP", "pjc", enabled);
    }

    public static boolean isPasswordJustChanged(Context context) {
        return OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "pjc");
    }

    // Last Search Keyword
    public static void setLastSearchKeyword(Context context, String txt) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "last_search_keyword", txt);
    }

    public static String getLastSearchKeyword(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "last_search_keyword");
    }

    // Access Token
    public static String getAccessTokenForAuthorization(Context context) {
        // Reads the same "token" key that setToken writes.
        String token = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "token");
        // Example: a stored token "abc123" yields "Bearer abc123".
        return "Bearer " + token;
    }

    // Shipment filter mode
    public static void setUserFilterMode(Context context, String mode) {
        // Expected to hold one of the FILTER_MODE_* values.
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_mode", mode);
    }

    public static String getUserFilterMode(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_mode");
    }

    // Shipment status filter
    public static void setUserFilterShipmentStatus(Context context, String categoryType) {
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_shipment_status", categoryType);
    }

    public static String getUserFilterShipmentStatus(Context context) {
        String status = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_shipment_status");

        // Both null and empty fall back to pickup; for example, a stored "delivery" is returned
        // unchanged, while an unset key returns "pickup".
        if (status == null || status.equals("")) {
            status = FILTER_STATUS_PICKUP;
        }
        return status;
    }

    // Shipment start end date for range
    public static void setUserFilterStartEndDate(Context context, String dateRange) {
        // The start and end dates share one string, so its format is set only by whoever calls
        // this setter and reads it back.
        OPShareDataUtils.setSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_start_end_date", dateRange);
    }

    public static String getUserFilterStartEndDate(Context context) {
        return OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP", "shipment_filter_start_end_date");
    }
}
