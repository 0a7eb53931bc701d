/*
 * Models a voucher as Gson reads it from JSON, each field bound to its key by @SerializedName so
 * that renaming a Java field leaves the mapping unchanged. All fields are boxed types, so a key
 * missing from the JSON leaves its field null rather than 0 or false.
 */
package com.evvanex.model;

import com.google.gson.annotations.SerializedName;

public class Voucher {
    @SerializedName("clientId")
    private Integer clientId;
    @SerializedName("controllerId")
    private Integer controllerId;
    @SerializedName("dateCreated")
    private Long dateCreated;
    @SerializedName("dateEdited")
    private Long dateEdited;
    @SerializedName("id")
    private Integer id;
    @SerializedName("isDeleted")
    private Boolean isDeleted;
    @SerializedName("type")
    private Integer type;
    /**
     * The JSON key is spelled typeVaule, and the annotation string must match the payload exactly;
     * changing the spelling here alone would leave this field null after parsing.
     */
    @SerializedName("typeVaule")
    private Integer typeVaule;
    /**
     * Typed as Object, so Gson fills these with whatever JSON type arrives: a string becomes a
     * String, a number a Double and a nested object a map.
     */
    @SerializedName("userAgent")
    private Object userAgent;
    @SerializedName("userIpAddress")
    private Object userIpAddress;
    @SerializedName("voucherCode")
    private String voucherCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getTypeVaule() {
        return typeVaule;
    }

    public void setTypeVaule(Integer typeVaule) {
        this.typeVaule = typeVaule;
    }

    /**
     * The accessors for isDeleted drop the is prefix; the Boolean is null when the key is absent,
     * so unboxing it straight into a boolean throws NullPointerException.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Long getDateEdited() {
        return dateEdited;
    }

    public void setDateEdited(Long dateEdited) {
        this.dateEdited = dateEdited;
    }

    public Integer getControllerId() {
        return controllerId;
    }

    public void setControllerId(Integer controllerId) {
        this.controllerId = controllerId;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public Object getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(Object userAgent) {
        this.userAgent = userAgent;
    }

    public Object getUserIpAddress() {
        return userIpAddress;
    }

    public void setUserIpAddress(Object userIpAddress) {
        this.userIpAddress = userIpAddress;
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "id=" + id +
                ", voucherCode='" + voucherCode + '\'' +
                ", type=" + type +
                ", typeVaule=" + typeVaule +
                ", isDeleted=" + isDeleted +
                ", dateCreated=" + dateCreated +
                ", dateEdited=" + dateEdited +
                ", controllerId=" + controllerId +
                ", clientId=" + clientId +
                ", userAgent=" + userAgent +
                ", userIpAddress=" + userIpAddress +
                '}';
    }
}
