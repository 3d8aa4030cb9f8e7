/*
 * Holds the register form's values as plain fields with one getter and one setter each; nothing
 * here checks, trims or converts a value, so whatever a setter receives is exactly what its getter
 * returns.
 */
package com.zalritra.consignee.model.register;

/**
 * The register form's values, sent by OPNetworkManager.register.
 */
public class OPRegisterUserInfo {

    /**
     * The country code and the mobile number are kept apart here, each set on its own, rather than
     * as one joined login string.
     */
    private String countryCode;
    private String mobileNbr;
    private String emailId;
    private String consigneeCd;
    private String firstName;
    private String lastName;
    /**
     * Kept as the plain string the setter received; nothing in this class transforms or clears it.
     */
    private String password;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileNbr() {
        return mobileNbr;
    }

    public void setMobileNbr(String mobileNbr) {
        this.mobileNbr = mobileNbr;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getConsigneeCd() {
        return consigneeCd;
    }

    public void setConsigneeCd(String consigneeCd) {
        this.consigneeCd = consigneeCd;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
