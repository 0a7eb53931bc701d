/*
 * Wraps a voucher API reply as Gson reads it: a response code, an index, a text message and the
 * voucher itself, each bound to its JSON key.
 */
package com.evvanex.model;

import com.google.gson.annotations.SerializedName;

public class VoucherApiResponse {
    @SerializedName("responseCode")
    private Integer responseCode;

    @SerializedName("index")
    private Object index;

    @SerializedName("responseText")
    private String responseText;

    /**
     * The JSON key is result while the field is named voucher; getVoucher returns null when the
     * key is absent.
     */
    @SerializedName("result")
    private Voucher voucher;

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public Object getIndex() {
        return index;
    }

    public void setIndex(Object index) {
        this.index = index;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    /**
     * Labels its output ApiResponse rather than the class name.
     */
    @Override
    public String toString() {
        return "ApiResponse{" +
                "responseCode=" + responseCode +
                ", index=" + index +
                ", responseText='" + responseText + '\'' +
                ", voucher=" + voucher +
                '}';
    }
}
