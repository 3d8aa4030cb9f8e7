package com.zalritra.consignee.model.login;

/**
 * The login answer, mapped by Gson from the raw body that OPUserInfo keeps.
 */
public class OPLoginResponse {

    private int isActive;
    private String token;
    private UserInfo userInfo;

    public int getIsActive() {
        return isActive;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
