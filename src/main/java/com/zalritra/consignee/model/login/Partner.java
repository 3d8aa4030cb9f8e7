package com.zalritra.consignee.model.login;

/**
 * The consignee company of the logged-in user.
 */
public class Partner {

    private String partnerName;

    public String getPartnerName() {
        return partnerName;
    }
}
