/*
 * Mutable holder of eighteen String fields, each with a getter and a setter, plus a no-arg
 * constructor and a seventeen-argument constructor. Every value is kept as text, dates, counts and
 * fees included. Nothing here parses, checks or formats them, so callers decide the formats and
 * convert when needed. toString prints all eighteen fields in declaration order.
 */
package com.evvanex.model;

public class AppPass {

    /**
     * Every field starts null, and nothing in this class fills a default.
     */
    private String userId;
    private String locationId;
    private String dateFrom;
    private String periodType;
    /**
     * periodCount here and passFee below are Strings, not numbers, so any arithmetic needs a parse
     * by the caller.
     */
    private String periodCount;
    private String carReg;
    private String passMsisdn;
    private String passFee;
    private String controllerId;
    private String method;
    private String tariffId;
    /**
     * passMsisdnPassword is a plain String like the others, and toString includes it.
     */
    private String passMsisdnPassword;
    private String passRefId;
    private String locationName;
    private String periodTypeName;
    private String dateTo;
    private String summary;
    /**
     * disocuntSummary is the only field the full constructor leaves unset, so only
     * setDisocuntSummary fills it.
     */
    private String disocuntSummary;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public String getPeriodCount() {
        return periodCount;
    }

    public void setPeriodCount(String periodCount) {
        this.periodCount = periodCount;
    }

    public String getCarReg() {
        return carReg;
    }

    public void setCarReg(String carReg) {
        this.carReg = carReg;
    }

    public String getPassMsisdn() {
        return passMsisdn;
    }

    public void setPassMsisdn(String passMsisdn) {
        this.passMsisdn = passMsisdn;
    }

    public String getPassFee() {
        return passFee;
    }

    public void setPassFee(String passFee) {
        this.passFee = passFee;
    }

    public String getControllerId() {
        return controllerId;
    }

    public void setControllerId(String controllerId) {
        this.controllerId = controllerId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTariffId() {
        return tariffId;
    }

    public void setTariffId(String tariffId) {
        this.tariffId = tariffId;
    }

    public String getPassMsisdnPassword() {
        return passMsisdnPassword;
    }

    public void setPassMsisdnPassword(String passMsisdnPassword) {
        this.passMsisdnPassword = passMsisdnPassword;
    }

    public String getPassRefId() {
        return passRefId;
    }

    public void setPassRefId(String passRefId) {
        this.passRefId = passRefId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getPeriodTypeName() {
        return periodTypeName;
    }

    public void setPeriodTypeName(String periodTypeName) {
        this.periodTypeName = periodTypeName;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * The getter and setter keep the field's spelling, disocuntSummary.
     */
    public String getDisocuntSummary() {
        return disocuntSummary;
    }

    public void setDisocuntSummary(String disocuntSummary) {
        this.disocuntSummary = disocuntSummary;
    }

    /**
     * Leaves all eighteen fields null, to be filled through setters.
     */
    public AppPass() {
    }

    /**
     * Arguments follow field order up to summary. With seventeen String parameters, swapping two
     * of them still compiles, so check each position when adding or moving a field.
     */
    public AppPass(String userId, String locationId, String dateFrom, String periodType,
                   String periodCount, String carReg, String passMsisdn, String passFee,
                   String controllerId, String method, String tariffId,
                   String passMsisdnPassword, String passRefId, String locationName,
                   String periodTypeName, String dateTo, String summary) {
        this.userId = userId;
        this.locationId = locationId;
        this.dateFrom = dateFrom;
        this.periodType = periodType;
        this.periodCount = periodCount;
        this.carReg = carReg;
        this.passMsisdn = passMsisdn;
        this.passFee = passFee;
        this.controllerId = controllerId;
        this.method = method;
        this.tariffId = tariffId;
        this.passMsisdnPassword = passMsisdnPassword;
        this.passRefId = passRefId;
        this.locationName = locationName;
        this.periodTypeName = periodTypeName;
        this.dateTo = dateTo;
        this.summary = summary;
    }

    @Override
    public String toString() {
        // Null fields print inside quotes, e.g. an unset userId gives userId='null'. An unset
        // value and the literal text null therefore look the same in the output.
        return "AppPass{" +
                "userId='" + userId + '\'' +
                ", locationId='" + locationId + '\'' +
                ", dateFrom='" + dateFrom + '\'' +
                ", periodType='" + periodType + '\'' +
                ", periodCount='" + periodCount + '\'' +
                ", carReg='" + carReg + '\'' +
                ", passMsisdn='" + passMsisdn + '\'' +
                ", passFee='" + passFee + '\'' +
                ", controllerId='" + controllerId + '\'' +
                ", method='" + method + '\'' +
                ", tariffId='" + tariffId + '\'' +
                ", passMsisdnPassword='" + passMsisdnPassword + '\'' +
                ", passRefId='" + passRefId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", periodTypeName='" + periodTypeName + '\'' +
                ", dateTo='" + dateTo + '\'' +
                ", summary='" + summary + '\'' +
                ", disocuntSummary='" + disocuntSummary + '\'' +
                '}';
    }
}
