/*
 * Carries one payment card's details: whether it is a secure card, its last four digits and two
 * reference ids, one for the user's card and one for a corporate account card. It is Serializable,
 * which lets UserAccountDetails carry a list of these inside its parcel.
 */
package com.evvanex.model;

import java.io.Serializable;

/**
 * Model class that contains user credit/debit card details
 */

public class UserCardDetails implements Serializable {

    private boolean isSecureCard;
    /**
     * Kept as a String, so leading zeros such as "0042" survive as given.
     */
    private String cardNumberLast4Digits;
    private String userCardReferenceId;
    private String corporateAccountCardReferenceId;

    /**
     * Leaves isSecureCard false and all three strings null until the setters or the four-argument
     * constructor fill them.
     */
    public UserCardDetails() {
    }

    public UserCardDetails(boolean isSecureCard, String cardNumberLast4Digits, String userCardReferenceId, String corporateAccountCardReferenceId) {
        this.isSecureCard = isSecureCard;
        this.cardNumberLast4Digits = cardNumberLast4Digits;
        this.userCardReferenceId = userCardReferenceId;
        this.corporateAccountCardReferenceId = corporateAccountCardReferenceId;
    }

    public String getCorporateAccountCardReferenceId() {
        return corporateAccountCardReferenceId;
    }

    public void setCorporateAccountCardReferenceId(String corporateAccountCardReferenceId) {
        this.corporateAccountCardReferenceId = corporateAccountCardReferenceId;
    }

    public boolean isSecureCard() {
        return isSecureCard;
    }

    public void setIsSecureCard(boolean isSecureCard) {
        this.isSecureCard = isSecureCard;
    }

    public String getCardNumberLast4Digits() {
        return cardNumberLast4Digits;
    }

    public void setCardNumberLast4Digits(String cardNumberLast4Digits) {
        this.cardNumberLast4Digits = cardNumberLast4Digits;
    }

    public String getUserCardReferenceId() {
        return userCardReferenceId;
    }

    public void setUserCardReferenceId(String userCardReferenceId) {
        this.userCardReferenceId = userCardReferenceId;
    }

    /**
     * Includes the last four digits and both reference ids in its output, so anything that logs
     * this object writes them too.
     */
    @Override
    public String toString() {
        return "UserCardDetails{" +
                "isSecureCard=" + isSecureCard +
                ", cardNumberLast4Digits='" + cardNumberLast4Digits + '\'' +
                ", userCardReferenceId='" + userCardReferenceId + '\'' +
                ", corporateAccountCardReferenceId='" + corporateAccountCardReferenceId + '\'' +
                '}';
    }
}
