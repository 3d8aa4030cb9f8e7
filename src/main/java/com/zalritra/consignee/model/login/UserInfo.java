package com.zalritra.consignee.model.login;

/**
 * The logged-in consignee user, part of OPLoginResponse. username is the country code and mobile
 * number used to log in.
 */
public class UserInfo {

    private String username;
    private String firstName;
    private String lastName;
    private String fullName;
    private String emailId;
    private boolean resetPasswordFlg;
    private Partner partner;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmailId() {
        return emailId;
    }

    public boolean isResetPasswordFlg() {
        return resetPasswordFlg;
    }

    public Partner getPartner() {
        return partner;
    }
}
