/*
 * Records one mobile number linked to a user: the number, whether it is active, an activation code
 * and two timestamps held as longs. It is Serializable so UserAccountDetails can pass a list of
 * these through its parcel.
 */
package com.evvanex.model;

import java.io.Serializable;

/**
 * Model class that contains user mobile information
 */

public class UserMsisdn implements Serializable {

    /**
     * Held as a String, so a leading plus sign or leading zeros are kept exactly as given.
     */
    private String msisdnNumber;
    private boolean isActive;
    private long dateCreated;
    private String activationCode;
    private long dateActivated;

    /**
     * Leaves both strings null, isActive false and both dates at 0 until the setters or the full
     * constructor fill them.
     */
    public UserMsisdn() {
    }

    public UserMsisdn(String msisdnNumber, boolean isActive, long dateCreated, String activationCode, long dateActivated) {
        this.msisdnNumber = msisdnNumber;
        this.isActive = isActive;
        this.dateCreated = dateCreated;
        this.activationCode = activationCode;
        this.dateActivated = dateActivated;
    }

    public String getMsisdnNumber() {
        return msisdnNumber;
    }

    public void setMsisdnNumber(String msisdnNumber) {
        this.msisdnNumber = msisdnNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public long getDateActivated() {
        return dateActivated;
    }

    public void setDateActivated(long dateActivated) {
        this.dateActivated = dateActivated;
    }

    /**
     * Prints the activation code in plain text along with the number and both dates.
     */
    @Override
    public String toString() {
        return "UserMsisdn{" +
                "msisdnNumber='" + msisdnNumber + '\'' +
                ", isActive=" + isActive +
                ", dateCreated=" + dateCreated +
                ", activationCode='" + activationCode + '\'' +
                ", dateActivated=" + dateActivated +
                '}';
    }
}
