/*
 * Saves app settings and cached runtime values as single key/value entries. Each static setter
 * writes one key and its matching getter reads that key back, both through OPShareDataUtils, and
 * every direct call names the same store "OPEN_PORT_SP". The class has no fields, so the store
 * itself is the only shared state, and any method that uses the same key string sees the writes
 * made by any other caller. The value type is fixed per key: a value saved as a string, boolean or
 * int must be read back as that same type. Some on/off options are kept as "Y"/"N" or free text
 * and turned into a boolean by the getter.
 */
package com.zalritra.consignee.model;

import android.content.Context;

import com.zalritra.consignee.utils.OPShareDataUtils;

/**
 * Stateless holder of static accessor pairs. Each key literal is typed twice, once in the setter
 * and once in the getter, so renaming a key means editing both calls. A changed spelling leaves
 * values already saved under the old key unread.
 */
public class OPSettingInfo {
    /**
     * Page size is stored as text exactly as passed. This class does no number or range check, so
     * any parsing happens in the caller.
     */
    public static void setListPageSize(Context ctx, String value) {
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"list_page_size", value);
}

    public static String getListPageSize(Context ctx) {
	// Returns whatever OPShareDataUtils yields for "list_page_size". What comes back for a key
	// that was never written is decided there, not here.
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"list_page_size");
}

    public static void setListViewChange(Context ctx, boolean value) {
	// Boolean kept under "list_view_changed". It is a separate key from the "selected_list_view"
	// string further down, and writing one never touches the other.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"list_view_changed", value);
}

    public static boolean isListViewChange(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"list_view_changed");
}

//Push Notification related start

    public static void setPushyRegistrationId(Context ctx, String value) {
	// Overwrites any earlier id under "pushy_reg_id"; only the most recent value is kept.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"pushy_reg_id", value);
}

    public static String getPushyRegistrationId(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"pushy_reg_id");
}
//Push Notification related end

//Country related start

    public static void setCountryStored(Context ctx, boolean value) {
	// Boolean marker kept apart from the "country" string. The two keys are written by separate
	// calls, and nothing here keeps them in step, so a caller that sets one and not the other
	// leaves them disagreeing.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"country_stored", value);
}

    public static boolean isCountryStored(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"country_stored");
}

    public static void setCountry(Context ctx, String value) {
	// Country is free text; no format is enforced on what is stored.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"country", value);
}

    public static String getCountry(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"country");
}
//Country related end

    public static void setProfilePicturePath(Context ctx, String value){
	// The key ends with the current phone number from OPUserInfo, so each number gets its own
	// path. For example, phone 5551234 gives "profile_picture_path_5551234". The setter and getter
	// must see the same phone number, or the read misses the write. If getPhoneNumber returns
	// null, Java string concatenation gives the suffix "null".
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"profile_picture_path_" + OPUserInfo.getPhoneNumber(ctx), value);
}

    public static String getProfilePicturePath(Context ctx){
	// Builds the same per-user key as the setter, so it only finds a value saved while the same
	// phone number was current.
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"profile_picture_path_" + OPUserInfo.getPhoneNumber(ctx));
}

    public static void setProfileBackgroundPath(Context ctx, String value){
	// Uses the same per-user key scheme as the profile picture, with the prefix
	// "profile_background_path_".
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"profile_background_path_" + OPUserInfo.getPhoneNumber(ctx), value);
}

    public static String getProfileBackgroundPath(Context ctx){
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"profile_background_path_" + OPUserInfo.getPhoneNumber(ctx));
}

    public static void setShipmentAge(Context ctx, String value) {
	// Age is kept as text under "shipment_age". It is a separate key from "delivered_age", so
	// changing one leaves the other as it was.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"shipment_age", value);
}

    public static String getShipmentAge(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"shipment_age");
}

    public static void setDeliveredShipmentAge(Context ctx, String value) {
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"delivered_age", value);
}

    public static String getDeliveredShipmentAge(Context ctx) {
	// Reads "delivered_age". The key does not match the method name, so search for that literal
	// when tracing where it is written.
	return OPShareDataUtils.getSharedStringData(ctx,
			"OPEN_PORT_SP", "delivered_age");
}

    public static void setGpsNotificationEnabled(Context ctx, String value) {
	// This flag is stored as a string rather than a boolean, so it must be read back through
	// getGpsNotificationEnabled, and the caller compares the text.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"gps_notification_enabled", value);
}
    public static String getGpsNotificationEnabled(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"gps_notification_enabled");
}

    /**
     * New Profile Seen functionality
     */
    public static void setNewProfileSeen(Context ctx, boolean value) {
	// The key is "new_profile_reward_seen", which differs from the method name.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"new_profile_reward_seen", value);
}

    public static boolean isNewProfileSeen(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"new_profile_reward_seen");
}
    /**
     * User selected list view Functionality
     */
    public static void setSelectedListView(Context ctx, String value) {
	// The chosen list view is stored as text. The "list_view_changed" boolean is a separate key.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"selected_list_view", value);
}

    public static String getSelectedListView(Context ctx) {
	return OPShareDataUtils
			.getSharedStringData(ctx, "OPEN_PORT_SP", "selected_list_view");
}
    
    /**
     * Show\Hide Undelivered shipments
     * functionality
     */
    public static void setShowUndelivered(Context ctx, boolean value) {
	// Saved as a true boolean, unlike the "Y"/"N" string flags later in the class.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP", "show_undelivered", value);
}

    public static boolean isShowUndelivered(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx,
			"OPEN_PORT_SP", "show_undelivered");
}

//Logging functionality start
    public static void setLoggingEnabled(Context ctx, boolean value) {
	// Logging on/off is a plain boolean under "logging_enabled".
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"logging_enabled", value);
}

    public static boolean isLoggingEnabled(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(
			ctx, "OPEN_PORT_SP", "logging_enabled");
}
//Logging functionality end

//ImageQuality functionality start
    public static void setImageQuality(Context ctx, int value) {
	// Quality is stored as any int passed in; there is no clamping here.
	OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP",
			"image_quality", value);
}

    public static int getImageQuality(Context ctx) {
	return OPShareDataUtils.getSharedIntData(ctx, "OPEN_PORT_SP",
			"image_quality");
}
    //ImageQuality functionality end

    //settings -> auto refresh
    public static void setAutoRefreshStored(Context ctx, boolean value) {
	// "auto_refresh_stored" only marks that a choice exists. The choice, the interval
	// ("refreshSeconds") and "auto_refresh_on_value" are separate keys, and setting one never
	// updates the others.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"auto_refresh_stored", value);
}

    public static boolean isAutoRefreshStored(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"auto_refresh_stored");
}

    public static void setAutoRefresh(Context ctx, String value) {
	// Auto-refresh choice is stored as text; its allowed values are up to the callers.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"auto_refresh", value);
}

    public static String getAutoRefresh(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"auto_refresh");
}

    public static void setRefreshSeconds(Context ctx, String value) {
	// The key is camel-case "refreshSeconds", unlike most keys here. Seconds are held as text, so
	// any parsing happens in the caller.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"refreshSeconds", value);
}

    public static String getRefreshSeconds(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"refreshSeconds");
}

    // offline on start
    public static void setOffline(Context ctx, boolean value) {
	// The key is "offline_on", not "offline".
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"offline_on", value);
}

    public static boolean isOffline(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"offline_on");
}
    // offline on end

    // langugage on start
    public static void setLanguage(Context ctx, String value) {
	// Language code, display name, stored file version and the stored flag are four independent
	// keys. Switching language means calling every setter whose value should change.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"language", value);
}

    public static String getLanguage(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"language");
}

// update the currently selected language name

    public static void setLanguageName(Context ctx, String value) {
    // Display name under "language_name", written separately from the code under "language".
    OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"language_name", value);
    }

    public static String getLanguageName(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"language_name");
    }


    // update the version number of the currently stored language file

    public static void setCurrentLangVersion(Context ctx, String value) {
	// The version is stored as text, so any comparison between versions happens in the caller.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"current_lang_version", value);
}

    public static String getCurrentLangVersion(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"current_lang_version");
}
// update language file checking status
    public static void setLanguageStored(Context ctx, boolean value) {
	// Boolean under "language_stored"; nothing here clears it when the language or version
	// changes.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"language_stored", value);
}

    public static boolean isLanguageStored(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"language_stored");
}


    public static void setAutoRefreshOnValue(Context ctx, String value) {
	// Separate string key from "auto_refresh"; writing either leaves the other untouched.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"auto_refresh_on_value", value);
}

    public static String getAutoRefreshOnValue(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"auto_refresh_on_value");
}

    public static void setLastDeliveredId(Context ctx, String value) {
	// The last-delivered data is spread over three independent keys: an id string, a boolean item
	// flag and a date string. A caller updating one should update the others it relies on.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"last_delivered_id", value);
}

    public static String getLastDeliveredId(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"last_delivered_id");
}

    public static void setLastDeliveredItem(Context ctx, boolean value) {
	// Boolean under "last_delivered_item", separate from the id and date strings.
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"last_delivered_item", value);
}

    public static boolean isLastDeliveredItem(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"last_delivered_item");
}

    public static void setLastDeliveredDate(Context ctx, String value) {
	// The date is stored as text in whatever format the caller uses.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"last_delivered_date", value);
}

    public static String getLastDeliveredDate(Context ctx) {
    return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"last_delivered_date");
}

// Set sort by for the list view
    public static void setSortBy(Context ctx, String value) {
		// Only the sort field is stored here; the direction is kept separately under "asc_desc".
		OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"sort_by", value);
	    }

    public static String getSortBy(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
								"sort_by");
		    }

    //Set the rating dialog displayed date

    public static void setRatingDialogDisplayDate(Context ctx, String value) {
	// The displayed date is saved as a string, so comparing dates is left to the caller.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"rating_dialog_displayed_date", value);
}

    public static String getRatingDialogDisplayDate(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"rating_dialog_displayed_date");
}

    public static void setLastVersion(Context ctx, String value) {
	// The last version and the last build are two separate string keys, each written by its own
	// call.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"last_version", value);
}

    public static String getLastVersion(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"last_version");
}

    public static void setLastBuild(Context ctx, String value) {
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"last_build", value);
}

    public static String getLastBuild(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"last_build");
}

    /*
	 * This is to save the autostart displayed
	 */
    public static void setAutoStartDialogDisplayed(Context ctx, boolean value) {
	// Boolean under "autostart_dialog_displayed".
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"autostart_dialog_displayed", value);
}

    public static boolean isAutoStartDialogDisplayed(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"autostart_dialog_displayed");
}

    /*
	 * This is to save the sort order - ascending or descending order of
	 * shipments in list
	 */
    public static void setAscDescOrder(Context ctx, String value) {
	// Direction is free text. This class accepts any string and does not restrict it to fixed
	// values.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"asc_desc", value);
}

    public static String getAscDescOrder(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"asc_desc");
}

    /*
	 * Check if app has been rated
	 */

    public static void setAppRated(Context ctx, boolean value) {
	// Boolean under "is_app_rated".
	OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"is_app_rated", value);
}

    public static boolean isAppRated(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"is_app_rated");
}

    /*
	 * Set the delivered shipment count
	 */

    public static void setNumDeliveredShipment(Context ctx, int value) {
	// The setter overwrites the count. There is no increment here, so counting code must read the
	// value, add to it, then write it back.
	OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP",
			"num_delivered_shipment", value);
}

    public static int getNumDeliveredShipment(Context ctx) {
	return OPShareDataUtils.getSharedIntData(ctx, "OPEN_PORT_SP",
			"num_delivered_shipment");
}

    /*
	 * Save the ping data here
	 */

    public static void setPingDistance(Context ctx, String value) {
	// The key is the bare word "distance". Any other method using the same literal in this store
	// would share this value.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"distance", value);
}

    public static String getPingDistance(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"distance");
}

    public static void setPingMovingTimeInterval(Context ctx, String value) {
	// The moving and stuck intervals are separate text keys under camel-case names.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"movingTimeInterval", value);
}

    public static String getPingMovingTimeInterval(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"movingTimeInterval");
}

    public static void setPingStuckTimeInterval(Context ctx, String value) {
	// The key is "stuckTimeInterval", also stored as text.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"stuckTimeInterval", value);
}

    public static String getPingStuckTimeInterval(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"stuckTimeInterval");
}

    public static void setLastPingTime(Context ctx, String value) {
	// The ping time is stored as a string; its format is set by the caller.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"lastPingTime", value);
}

    public static String getLastPingTime(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"lastPingTime");
}

    public static void setLatitude(Context ctx, String value) {
	// Latitude and longitude are separate strings written by separate calls. A reader gets a
	// matching pair only if the caller writes both.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"latitude", value);
}

    public static String getLatitude(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"latitude");
}

    public static void setLongitude(Context ctx, String value) {
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"longitude", value);
}

    public static String getLongitude(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"longitude");
}

    public static void setSpeed(Context ctx, String value) {
	// Speed and bearing are stored as text under the generic keys "speed" and "bearing".
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"speed", value);
}

    public static String getSpeed(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"speed");
}

    public static void setBearing(Context ctx, String value) {
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"bearing", value);
}

    public static String getBearing(Context ctx) {
	return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
			"bearing");
}
    public static void setAutoUploadQueue(Context ctx, String value) {
    // The whole queue is one string and each call replaces it completely. Adding or removing an
    // entry is a read-modify-write done in the caller.
    OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
            "auto_upload_queue", value);
}

    public static String getAutoUploadQueue(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
                "auto_upload_queue");
    }

    public static void setCalendarOn(Context ctx, boolean value) {
        // The key is spelled "CalenderOn". It must keep that spelling for values already saved to
        // stay readable.
        OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
                "CalenderOn", value);
    }

    public static boolean isCalendarOn(Context ctx) {
        return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
                "CalenderOn");
    }

    public static void setShowTabIcons(Context ctx, boolean value) {
    // Boolean under "show_tab_icons"; the tab text option below is stored as a string instead.
    OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"show_tab_icons", value);
}

    public static boolean isShowTabIcons(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"show_tab_icons");
}

     public static void setTutorialDisplayed(Context ctx, boolean value) {
    // Boolean under "tutorial_displayed".
    OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
			"tutorial_displayed", value);
}

     public static boolean isTutorialDisplayed(Context ctx) {
	return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
			"tutorial_displayed");
}
    public static void setShowTabText(Context ctx, String value) {
	// Stored as a string but read back as a boolean through isShowTabText, which interprets the
	// text.
	OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP",
			"show_tab_text", value);
}

    public static boolean isShowTabText(Context ctx) {

        // Read as a string, so a value written with the boolean setter under this key would not be
        // seen by this read.
        String value = OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP",
                "show_tab_text");

        // Only "OFF" in any letter case turns tab text off. For example, "off" or "Off" gives
        // false, while null, "ON" or "no" gives true.
        if (value == null || !value.equalsIgnoreCase("OFF")) {
            return true;
        }

        return false;
    }

    public static void setShipmentGroupedByDate(Context ctx, boolean value) {
        // The setter and getter have different names, setShipmentGroupedByDate and
        // isGroupedByDate, but both use "grouped_by_date".
        OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
                "grouped_by_date", value);
    }

    public static boolean isGroupedByDate(Context ctx) {
        return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
                "grouped_by_date");
    }

    /**
     * Show\Hide MilkRun path on route screen functionality
     */
    public static void setEnableMilkrunOnRouteVisual(Context ctx, boolean value) {
        // Stores the boolean as the string "Y" or "N", so this key must be read with the string
        // getter, not the boolean one.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP", "enable_milkrun_route_v", value ? "Y" : "N");
    }

    /**
     * If the value is "N" then we assume the feature is disabled. In all other cases, we assume it is enabled for
     * now.
     * @param ctx
     * @return
     */
    public static boolean isMilkrunOnRouteVisualEnabled(Context ctx) {
        String value = OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "enable_milkrun_route_v");
        // The match is exact and case-sensitive. "N" gives false, while "n", "Y" or null gives
        // true. This differs from isShowTabText, which ignores case.
        return value == null || !value.equals("N");
    }


    public static void setPreviousPingData(Context ctx, String value) {
        // Previous and current ping data are separate strings, and nothing here moves current into
        // previous. To rotate them, read current, save it as previous, then write the new current,
        // in that order, or the old value is lost.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","prev_ping", value);
    }

    public static String getPreviousPingData(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP","prev_ping");
    }

    public static void setCurrentPingData(Context ctx, String value) {
        // Stored as an opaque string; any structure inside it is built and parsed by callers.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","current_ping", value);
    }

    public static String getCurrentPingData(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "current_ping");
    }

    public static void setConnectedServer(Context ctx, String value) {
        // Server identifier is stored as text exactly as given.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","connected_server", value);
    }

    public static String getConnectedServer(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP","connected_server");
    }

    public static void setLastDisconnected(Context ctx, String value) {
        // Last disconnected and last connected are independent strings, so each event must be
        // written by its own call.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","last_disconnected", value);
    }

    public static String getLastDisconnected(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "last_disconnected");
    }
    public static void setLastConnected(Context ctx, String value) {
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","last_connected", value);
    }

    public static String getLastConnected(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "last_connected");
    }

    public static void setLastePodUploadded(Context ctx, String value) {
        // The key is "last_epod_upload", which differs from the method name's spelling.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","last_epod_upload", value);
    }

    public static String getLastePodUploadded(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "last_epod_upload");
    }

    /**
     * Show\Hide MilkRun path based on current location point on route screen functionality
     */
    public static void setRouteFromCurrentLocationEnabled(Context ctx, boolean value) {
        // Uses the same "Y"/"N" encoding as the milk-run flag, under its own key
        // "route_from_curr_loc".
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP", "route_from_curr_loc", value ? "Y" : "N");
    }

    /**
     * If the value is "N" then we assume the feature is disabled. In all other cases, we assume it is enabled for
     * now.
     * @param ctx
     * @return
     */
    public static boolean isRouteFromCurrentLocationEnabled(Context ctx) {
        String value = OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "route_from_curr_loc");
        // Only an exact "N" returns false; null or any other text returns true.
        return value == null || !value.equals("N");
    }

    public static void setEpodShipmentNumber(Context ctx, String value) {
        // Shipment number is stored as a string, so leading zeros or letters are kept.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP", "epod_shipment_number", value);
    }

    public static String getEpodShipmentNumber(Context ctx) {
        return OPShareDataUtils
                .getSharedStringData(ctx, "OPEN_PORT_SP", "epod_shipment_number");
    }

    public static void setRewardAnimationPlayed(Context ctx, boolean value) {
        // Boolean under "reward_animation_played".
        OPShareDataUtils.setSharedBooleanData(ctx, "OPEN_PORT_SP",
                "reward_animation_played", value);
    }

    public static boolean isRewardAnimationPlayed(Context ctx) {
        return OPShareDataUtils.getSharedBooleanData(ctx, "OPEN_PORT_SP",
                "reward_animation_played");
    }

    /**
     * Show\Hide VPO Grouping functionality
     */
    public static void setVpoGroupingEnabled(Context ctx, boolean value) {
        // Another "Y"/"N" string flag, so it must not be read with the boolean getter.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","vpo_grouping", value ? "Y" : "N");
    }

    /**
     * If the value is "N" then we assume the feature is disabled. In all other cases, we assume it is enabled for
     * now.
     * @param ctx
     * @return
     */
    public static boolean isVpoGroupingEnabled(Context ctx) {
        String value = OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "vpo_grouping");
        // Same rule as the other "Y"/"N" flags: only "N" disables, and a missing value counts as
        // enabled.
        return value == null || !value.equals("N");
    }

    //Save the user mobile number
    public static void setRegistrationMobileNumber(Context ctx, String value) {
        // The key is spelled "registration_monbile_number". Keep that spelling so existing saved
        // values can still be found.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP", "registration_monbile_number", value);
    }

    public static String getRegistrationMobileNumber(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "registration_monbile_number");
    }

    /**
     * Function to set if change password is required
     */
    public static void setChangePasswordRequired(Context c, boolean value) {
        // Boolean under "change_passwd_required".
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "change_passwd_required", value);
    }

    /**
     * Function to check if user need to change the password
     * @param c
     * @return
     */
    public static boolean isChangePasswordRequired(Context c) {
        return OPShareDataUtils.getSharedBooleanData(c, "OPEN_PORT_SP", "change_passwd_required");
    }

    /**
     * Function to store if undo should be enabled or not
     * @param c
     * @param value
     */
    public static void setUndoEnabled(Context c, boolean value) {
        // The undo on/off flag is a boolean; the delay is a separate string key that this setter
        // does not touch.
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "undo_enabled", value);
    }

    /**
     * Function to get if the undo is enabled or not
     * @param c
     * @return
     */
    public static boolean isUndoEnabled(Context c) {
        return OPShareDataUtils.getSharedBooleanData(c, "OPEN_PORT_SP", "undo_enabled");
    }

    /**
     * Function to save the delay interval for undo
     */
    public static void setUndoDelayInterval(Context ctx, String value) {
        // The delay is stored as text. Its unit and parsing are left to the callers.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","undo_delay_interval", value);
    }

    public static String getUndoDelayInterval(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "undo_delay_interval");

    }
/**
 * Function to store if events are queued on slow connection
 * @param c
 * @param value
 */
public static void setEventQueueOnSlowConnEnabled(Context c, boolean value) {
    // Boolean under "event_queue_on_slow_conn".
    OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "event_queue_on_slow_conn", value);
}

    /**
     * Function to get if events are queued on slow connection
     * @param c
     * @return
     */
    public static boolean isEventQueueOnSlowConnEnabled(Context c) {
        return OPShareDataUtils.getSharedBooleanData(c, "OPEN_PORT_SP", "event_queue_on_slow_conn");
    }

    /**
     * Function to save the time and status of last notification about the queue status
     */
    public static void setLastQueueNotificationTime(Context ctx, String value) {
        // The key is "last_queue_check_time". Both time and status must fit into this one string,
        // in an encoding chosen by the caller.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP","last_queue_check_time", value);
    }

    public static String getLastQueueNotificationTime(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "last_queue_check_time");
    }

    /**
     * Function to store if document scanning is enabled
     * @param c
     * @param value
     */
    public static void setScanDocumentEnabled(Context c, boolean value) {
        // Boolean under "document_scanner_enabled".
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "document_scanner_enabled", value);
    }

    public static boolean isScanDocumentEnabled(Context c) {
        return OPShareDataUtils.getSharedBooleanData(c, "OPEN_PORT_SP", "document_scanner_enabled");
    }


    public static void setCustomEndPoint(Context ctx, String value) {
        // The endpoint is stored exactly as passed; no URL format check happens here.
        OPShareDataUtils.setSharedStringData(ctx, "OPEN_PORT_SP", "custom_end_point", value);
    }

    public static String getCustomEndPoint(Context ctx) {
        return OPShareDataUtils.getSharedStringData(ctx, "OPEN_PORT_SP", "custom_end_point");
    }

    public static void setAutomaticPodQueueProcessingEnabled(Context c, boolean value) {
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "automatic_pod_queue_processing", value);
    }

    public static boolean isAutomaticPodQueueProcessingEnabled(Context c) {
        // Unlike most boolean getters here, this reads through getSharedBooleanDataDefaultTrue,
        // while the setter uses the ordinary setSharedBooleanData on the same key.
        return OPShareDataUtils.getSharedBooleanDataDefaultTrue(c, "OPEN_PORT_SP", "automatic_pod_queue_processing");
    }

    /**
     * Function to store if signature on delivery is enabled
     * @param c
     * @param value
     */
    public static void setSignatureEnabled(Context c, boolean value) {
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "signature_enabled_on_delivery", value);
    }

    public static boolean isSignatureEnabled(Context c) {
        // Uses the same DefaultTrue read helper as automatic POD processing, for the key
        // "signature_enabled_on_delivery".
        return OPShareDataUtils.getSharedBooleanDataDefaultTrue(c, "OPEN_PORT_SP", "signature_enabled_on_delivery");
    }

    /**
     * Function to store if OCR detection is enabled or not
     *
     * @param c
     * @param value
     */
    public static void setOcrDetectionEnabled(Context c, boolean value) {
        OPShareDataUtils.setSharedBooleanData(c, "OPEN_PORT_SP", "ocr_detection_enabled", value);
    }

    public static boolean isOcrDetectionEnabled(Context c) {
        // Also read through getSharedBooleanDataDefaultTrue, paired with a plain boolean setter.
        return OPShareDataUtils.getSharedBooleanDataDefaultTrue(c, "OPEN_PORT_SP", "ocr_detection_enabled");
    }

    /**
     * Set the X position where the overfloy button is display by the user
     */
    public static void setOverfloatXPosition(Context ctx, int value) {
        // Position is stored as a raw int; no check is made against the stored screen width.
        OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP","overfloat_x_position", value);
    }

    public static int getOverfloatXPosition(Context ctx){
        // Reads X with getSharedIntData and no explicit default, so what an unset X returns
        // depends on that helper.
        return OPShareDataUtils.getSharedIntData(ctx, "OPEN_PORT_SP","overfloat_x_position");
    }

    /**
     * Set the Y position where the overfloy button is display by the user
     */
    public static void setOverfloatYPosition(Context ctx, int value) {
        OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP","overfloat_y_position", value);
    }

    public static int getOverfloatYPosition(Context ctx){
        // Passes 100 as the default for Y, unlike the X getter, so an unset Y and an unset X can
        // come back different.
        return OPShareDataUtils.getSharedIntDataWithDefault(ctx, "OPEN_PORT_SP","overfloat_y_position",100);
    }

    public static void setOverfloatPosition(Context ctx, int xPos, int yPos) {
        // Writes X and then Y through the single-value setters, as two separate store writes.
        setOverfloatXPosition(ctx, xPos);
        setOverfloatYPosition(ctx, yPos);
    }

    /**
     * Set the phone horizontal pixels when overfloat button is display by the user
     */
    public static void setScreenWidth(Context ctx, int value) {
        // Width in pixels, stored alongside the button position so callers can relate the position
        // to the screen size.
        OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP","screen_width", value);
    }

    public static int getScreenWidth(Context ctx){
        return OPShareDataUtils.getSharedIntData(ctx, "OPEN_PORT_SP","screen_width");
    }

    /**
     * Set the phone vertical pixels when overfloat button is display by the user
     */
    public static void setScreenHeight(Context ctx, int value) {
        // Height in pixels under "screen_height", read back with getSharedIntData and no explicit
        // default.
        OPShareDataUtils.setSharedIntData(ctx, "OPEN_PORT_SP","screen_height", value);
    }

    public static int getScreenHeight(Context ctx){
        return OPShareDataUtils.getSharedIntData(ctx, "OPEN_PORT_SP","screen_height");
    }

    public static void setScreenSize(Context ctx, int widthValue, int heightValue) {
        // Writes width and then height as two separate calls, using the same keys as the
        // individual setters.
        setScreenWidth(ctx, widthValue);
        setScreenHeight(ctx, heightValue);
    }

}
