/*
 * Reads version, build, network and storage facts from the platform on each call, caching nothing.
 * getPackageInfo feeds getVersion and getBuildNumber, getVersion feeds the UAT and pre-production
 * checks, and getActiveNetworkInfo feeds both network answers. The package and network methods
 * turn a missing PackageInfo, ConnectivityManager or network into an empty string or an offline or
 * unknown constant rather than returning null.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.network.OPConnectionClass;
import com.zalritra.consignee.network.OPNetworkType;

/**
 * Version, build, network and storage facts of the device the app runs on.
 */
public class OPSystemUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Null when the package lookup fails; both callers check for it.
            return null;
        }
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string rather than null so isUAT and isPreProd can lowercase it without
        // a check; e.g. a version name "2.1-UAT" lowercases to "2.1-uat" and isUAT returns true.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The integer versionCode as decimal text, e.g. 42 gives "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * A UAT build carries "uat" in its version name, a pre-production build "preprod".
     */
    public static boolean isUAT(Context context) {
        // A substring test anywhere in the lowercased name, so the mark can sit before or after
        // the version digits.
        return getVersion(context).toLowerCase().contains("uat");
    }

    public static boolean isPreProd(Context context) {
        return getVersion(context).toLowerCase().contains("preprod");
    }

    public static boolean isDebugEnabled(Context context) {
        return OPSettingInfo.isLoggingEnabled(context);
    }

    /**
     * "0" when offline, "1" on a mobile network, "2" on wifi.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not connected counts as offline.
        if (info == null || !info.isConnected()) {
            return OPNetworkType.NET_TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? OPNetworkType.NET_TYPE_WIFI : OPNetworkType.NET_TYPE_MOBILE;
    }

    /**
     * The OPConnectionClass of the network: 2G, 3G or 4G by the mobile network's type, 4G on wifi, unknown
     * when offline or on another type.
     */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return OPConnectionClass.CONN_CLASS_UN;
        }
        // Wifi is reported as 4G without looking at its actual speed.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return OPConnectionClass.CONN_CLASS_4G;
        }
        // The subtype is the mobile network's TelephonyManager type; any subtype not listed below
        // falls to unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return OPConnectionClass.CONN_CLASS_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return OPConnectionClass.CONN_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return OPConnectionClass.CONN_CLASS_4G;
            default:
                return OPConnectionClass.CONN_CLASS_UN;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Free space on the external storage, where photos and signatures are written.
     */
    public static long getAvailableSpaceInMB() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division rounds down to whole mebibytes; e.g. 1,572,864 free bytes gives 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
