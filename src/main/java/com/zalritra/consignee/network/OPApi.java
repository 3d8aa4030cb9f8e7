/*
 * Chooses the server base address and per-method timeout values from stored app settings.
 * getApiUrl returns a custom end point when one is set. Otherwise it picks a host by build kind:
 * UAT, pre-production or neither. Both timeout methods read the country from the "OPEN_PORT_SP"
 * shared data, or use "Other" when the country_stored flag is not set. They then look the value up
 * by country and by request method. The three methods read settings on their own and need no call
 * order.
 */
package com.zalritra.consignee.network;

import android.content.Context;

import com.zalritra.consignee.model.OPSettingInfo;
import com.zalritra.consignee.utils.OPShareDataUtils;
import com.zalritra.consignee.utils.OPSystemUtils;

/**
 * Web Service 端口
 */
public class OPApi {
    public static String getApiUrl(Context context) {
        // A custom end point, when set, takes the place of every host below.
        String customEndPoint = OPSettingInfo.getCustomEndPoint(context);
        if (customEndPoint != null && !customEndPoint.isEmpty()) {
            return customEndPoint;
        }
        String apiUrl;
        String country;
        if (OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "country_stored")) {
            country = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP","country");
        }else{
            country = "Other";
        }
        // UAT is tested before pre-production, so if both checks report true the UAT host is
        // returned.
        if(OPSystemUtils.isUAT(context)) {
            // every region shares the same host
            switch(country) {
                default:
                    apiUrl = "https://uat-tms.openport.com";
                    break;
            }
        }else if(OPSystemUtils.isPreProd(context)){
            // every region shares the same host
            switch(country) {
                default:
                    apiUrl = "https://sg2-preprod.openport.com";
                    break;
            }
        }else{
            // Any build that is neither UAT nor pre-production gets this host whatever the stored
            // country is.
            apiUrl = "https://api.zalritra.com";
        }
        return apiUrl;
    }

    /**
     * Picks a value by country, then by quest, matched case-sensitively against "GET", "POST" and
     * "PUT"; any other quest takes that country's default branch, so Indonesia with "POST" gives
     * 20000 and with "DELETE" gives 5000.
     */
    public static int getApiConTimeout(Context context, String quest) {
        String country;
        if (OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "country_stored")) {
            country = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP","country");
        }else{
            country = "Other";
        }
        // Every inner switch returns from each branch, so no country falls through into the next
        // case.
        switch (country) {
            case "Indonesia":
                switch (quest) {
                    case "GET":
                        return 3000;
                    case "POST":
                        return 20000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
            case "India":
                switch (quest) {
                    case "GET":
                        return 3000;
                    case "POST":
                        return 5000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
            case "US":
                switch (quest) {
                    case "GET":
                        return 3000;
                    case "POST":
                        return 5000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
            // GET shares POST's 20000 through the empty case above it.
            case "China":
                switch (quest) {
                    case "GET":
                    case "POST":
                        return 20000;
                    case "PUT":
                        return 30000;
                    default:
                        return 20000;
                }
            // Pakistan separates only PUT at 30000; GET, POST and anything else get 20000.
            case "Pakistan":
                switch (quest) {
                    case "PUT":
                        return 30000;
                    default:
                        return 20000;
                }
        }
        // Reached for "Other" and for any country not listed, so a stored "Japan" gives 10000 for
        // every quest.
        return 10000;
    }

    /**
     * Same lookup shape as getApiConTimeout but with its own table: India with "GET" gives 5000
     * here, against 3000 there, and the fallback for unlisted countries is 5000 rather than 10000.
     */
    public static int getApiSocTimeout(Context context, String quest) {
        String country;
        if (OPShareDataUtils.getSharedBooleanData(context, "OPEN_PORT_SP", "country_stored")) {
            country = OPShareDataUtils.getSharedStringData(context, "OPEN_PORT_SP","country");
        }else{
            country = "Other";
        }
        switch (country) {
            case "Indonesia":
                switch (quest) {
                    case "GET":
                    case "POST":
                        return 5000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
            case "US":
                switch (quest) {
                    case "GET":
                    case "POST":
                        return 5000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
            case "China":
                switch (quest) {
                    case "GET":
                    case "POST":
                        return 20000;
                    case "PUT":
                        return 30000;
                    default:
                        return 20000;
                }
            case "Pakistan":
                switch (quest) {
                    case "PUT":
                        return 30000;
                    default:
                        return 20000;
                }
            case "India":
                switch (quest) {
                    case "GET":
                    case "POST":
                        return 5000;
                    case "PUT":
                        return 30000;
                    default:
                        return 5000;
                }
        }
        // Covers "Other" and any unlisted country for every quest.
        return 5000;
    }
}
