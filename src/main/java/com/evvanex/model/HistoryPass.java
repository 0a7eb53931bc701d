/*
 * Mutable data holder for one history entry. It holds eight String fields, two long dates, an int
 * ticket id and a HistoryPassChild reference that may be null. The child repeats carReg,
 * msisdnNumber, the ticket id, the card number and the session key, but parent and child keep
 * separate values, so setting one never updates the other. timezone is only stored; nothing here
 * applies it to the dates.
 */
package com.evvanex.model;

public class HistoryPass {

    /**
     * transactionAmount is kept as text, and this class neither parses nor formats it.
     */
    private String locationCode, locationName, carReg, msisdnNumber,
            transactionAmount, timezone, designaCardNumber, miniParkSessionKey;
    /**
     * No unit or zone is applied to these longs here. The no-arg constructor leaves them 0.
     */
    private long dateFrom, dateToDisplayed;
    private int varioflexTicketId;
    private HistoryPassChild historyPassChild;

    /**
     * Leaves the strings and the child null and the numbers 0, to be filled through setters.
     */
    public HistoryPass() {
    }

    /**
     * Parameter order differs from field order. The dates come before transactionAmount,
     * varioflexTicketId and the child sit in the middle, and timezone, card number and session key
     * come last. Passing a String in the wrong slot still compiles.
     */
    public HistoryPass(String locationCode, String locationName, String carReg, String msisdnNumber,
                       long dateFrom, long dateToDisplayed, String transactionAmount,
                       int varioflexTicketId, HistoryPassChild historyPassChild,
                       String timezone, String designaCardNumber,String miniParkSessionKey) {
        this.locationCode = locationCode;
        this.locationName = locationName;
        this.carReg = carReg;
        this.msisdnNumber = msisdnNumber;
        this.dateFrom = dateFrom;
        this.dateToDisplayed = dateToDisplayed;
        this.transactionAmount = transactionAmount;
        this.varioflexTicketId = varioflexTicketId;
        this.historyPassChild = historyPassChild;
        this.timezone = timezone;
        this.designaCardNumber = designaCardNumber;
        this.miniParkSessionKey = miniParkSessionKey;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this entry.
     */
    public HistoryPassChild getHistoryPassChild() {
        return historyPassChild;
    }

    /**
     * Accepts null, which later prints as historyPassChild=null in toString.
     */
    public void setHistoryPassChild(HistoryPassChild historyPassChild) {
        this.historyPassChild = historyPassChild;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setCarReg(String carReg) {
        this.carReg = carReg;
    }

    public void setMsisdnNumber(String msisdnNumber) {
        this.msisdnNumber = msisdnNumber;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateToDisplayed(long dateToDisplayed) {
        this.dateToDisplayed = dateToDisplayed;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setVarioflexTicketId(int varioflexTicketId) {
        this.varioflexTicketId = varioflexTicketId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCarReg() {
        return carReg;
    }

    public String getMsisdnNumber() {
        return msisdnNumber;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateToDisplayed() {
        return dateToDisplayed;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    /**
     * Returns 0 when the no-arg constructor was used and no setter ran.
     */
    public int getVarioflexTicketId() {
        return varioflexTicketId;
    }

    public String getDesignaCardNumber() {
        return designaCardNumber;
    }

    public void setDesignaCardNumber(String designaCardNumber) {
        this.designaCardNumber = designaCardNumber;
    }

    public String getMiniParkSessionKey() {
        return miniParkSessionKey;
    }

    public void setMiniParkSessionKey(String miniParkSessionKey) {
        this.miniParkSessionKey = miniParkSessionKey;
    }

    @Override
    public String toString() {
        // historyPassChild is rendered by its own toString nested inside this one, or as null when
        // absent.
        return "HistoryPass{" +
                "locationCode='" + locationCode + '\'' +
                ", locationName='" + locationName + '\'' +
                ", carReg='" + carReg + '\'' +
                ", msisdnNumber='" + msisdnNumber + '\'' +
                ", dateFrom=" + dateFrom +
                ", dateToDisplayed=" + dateToDisplayed +
                ", transactionAmount='" + transactionAmount + '\'' +
                ", varioflexTicketId=" + varioflexTicketId +
                ", historyPassChild=" + historyPassChild +
                ", timezone='" + timezone + '\'' +
                ", designaCardNumber='" + designaCardNumber + '\'' +
                ", miniParkSessionKey='" + miniParkSessionKey + '\'' +
                '}';
    }
}
