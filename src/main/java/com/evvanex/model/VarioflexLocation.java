/*
 * Describes one parking ticket at a location: ticket and location identifiers, entry, exit and
 * paid-to times, the amount to pay, a convenience fee and an int flag for whether Varioflex is
 * allowed. It is Parcelable so Android components can hand it to one another, with writeToParcel
 * and the private Parcel constructor moving the ten fields in one fixed order. passValueFrom
 * builds a new, separate instance from an existing one field by field.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VarioflexLocation implements Parcelable {

    private String ticketNumber;
    private String locationId;
    private String locationName;
    private String locationCode;
    /**
     * The three timestamps are boxed Longs: the no-arg constructor sets them to -1, the full
     * constructor and setters accept null, and reading from a parcel always yields non-null
     * values.
     */
    private Long entryDatetimeMillisecond;
    private Long exitDatetimeMillisecond;
    private int amountToPay;
    /**
     * Kept and returned as a raw int, so callers decide how to read it, unlike the boolean getters
     * in UserAccountDetails.
     */
    private int isVarioflexAllowed;
    private int convenienceFee;
    private Long paidToTimeMillisecond;

    /**
     * Strings start empty, the three timestamps at -1 and the three ints at 0, so a default
     * instance can be parcelled without any null field.
     */
    public VarioflexLocation() {
        this.ticketNumber = "";
        this.locationId = "";
        this.locationName = "";
        this.locationCode = "";
        this.entryDatetimeMillisecond = -1L;
        this.exitDatetimeMillisecond = -1L;
        this.amountToPay = 0;
        this.isVarioflexAllowed = 0;
        this.convenienceFee = 0;
        this.paidToTimeMillisecond = -1L;
    }

    /**
     * Takes the ten values in field order and stores them as given, including null Longs, which
     * are not checked here.
     */
    public VarioflexLocation(String ticketNumber, String locationId, String locationName, String locationCode, Long entryDatetimeMillisecond, Long exitDatetimeMillisecond, int amountToPay, int isVarioflexAllowed, int convenienceFee, Long paidToTimeMillisecond) {
        this.ticketNumber = ticketNumber;
        this.locationId = locationId;
        this.locationName = locationName;
        this.locationCode = locationCode;
        this.entryDatetimeMillisecond = entryDatetimeMillisecond;
        this.exitDatetimeMillisecond = exitDatetimeMillisecond;
        this.amountToPay = amountToPay;
        this.isVarioflexAllowed = isVarioflexAllowed;
        this.convenienceFee = convenienceFee;
        this.paidToTimeMillisecond = paidToTimeMillisecond;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public Long getExitDatetimeMillisecond() {
        return exitDatetimeMillisecond;
    }

    public void setExitDatetimeMillisecond(Long exitDatetimeMillisecond) {
        this.exitDatetimeMillisecond = exitDatetimeMillisecond;
    }

    public int getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(int amountToPay) {
        this.amountToPay = amountToPay;
    }

    public Long getEntryDatetimeMillisecond() {
        return entryDatetimeMillisecond;
    }

    public void setEntryDatetimeMillisecond(Long entryDatetimeMillisecond) {
        this.entryDatetimeMillisecond = entryDatetimeMillisecond;
    }

    public int getIsVarioflexAllowed() {
        return isVarioflexAllowed;
    }

    public void setIsVarioflexAllowed(int isVarioflexAllowed) {
        this.isVarioflexAllowed = isVarioflexAllowed;
    }

    public int getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(int convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public Long getPaidToTimeMillisecond() {
        return paidToTimeMillisecond;
    }

    public void setPaidToTimeMillisecond(Long paidToTimeMillisecond) {
        this.paidToTimeMillisecond = paidToTimeMillisecond;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The order must match the private constructor's reads one for one, since Parcel values
        // are read back by position.
        out.writeString(this.ticketNumber);
        out.writeString(this.locationId);
        out.writeString(this.locationName);
        out.writeString(this.locationCode);
        // writeLong takes a primitive, so each Long here is unboxed; the three timestamps must be
        // non-null before the object is parcelled, or this call throws NullPointerException.
        out.writeLong(this.entryDatetimeMillisecond);
        out.writeLong(this.exitDatetimeMillisecond);
        out.writeInt(this.amountToPay);
        out.writeInt(this.isVarioflexAllowed);
        out.writeInt(this.convenienceFee);
        out.writeLong(this.paidToTimeMillisecond);
    }

    /**
     * Only CREATOR calls this; readLong returns a primitive that is boxed on assignment, so the
     * timestamps are never null after a read.
     */
    private VarioflexLocation(Parcel in) {
        this.ticketNumber = in.readString();
        this.locationId = in.readString();
        this.locationName = in.readString();
        this.locationCode = in.readString();
        this.entryDatetimeMillisecond = in.readLong();
        this.exitDatetimeMillisecond = in.readLong();
        this.amountToPay = in.readInt();
        this.isVarioflexAllowed = in.readInt();
        this.convenienceFee = in.readInt();
        this.paidToTimeMillisecond = in.readLong();
    }

    /**
     * The framework finds this field by name to rebuild instances from a parcel; newArray returns
     * an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<VarioflexLocation> CREATOR
            = new Parcelable.Creator<VarioflexLocation>() {
        public VarioflexLocation createFromParcel(Parcel in) {
            return new VarioflexLocation(in);
        }

        public VarioflexLocation[] newArray(int size) {
            return new VarioflexLocation[size];
        }
    };

    /**
     * Returns a new object holding the same ten values; strings and Longs are immutable, so later
     * setter calls on either object do not affect the other. A null argument throws
     * NullPointerException on the first field access.
     */
    public static VarioflexLocation passValueFrom(VarioflexLocation vflocation) {
        return new VarioflexLocation(
                vflocation.ticketNumber,
                vflocation.locationId,
                vflocation.locationName,
                vflocation.locationCode,
                vflocation.entryDatetimeMillisecond,
                vflocation.exitDatetimeMillisecond,
                vflocation.amountToPay,
                vflocation.isVarioflexAllowed,
                vflocation.convenienceFee,
                vflocation.paidToTimeMillisecond
        );
    }

    /**
     * Uses a bracketed layout, unlike the braces of the other models, and prints a null timestamp
     * as null.
     */
    @Override
    public String toString() {
        return "VarioflexLocation [ticketNumber=" + ticketNumber + ", locationId=" + locationId + ", locationName=" + locationName + ", locationCode=" + locationCode + ", entryDatetimeMillisecond=" + entryDatetimeMillisecond + ", exitDatetimeMillisecond=" + exitDatetimeMillisecond + ", amountToPay=" + amountToPay + ", isVarioflexAllowed=" + isVarioflexAllowed + ", convenienceFee=" + convenienceFee + ", paidToTimeMillisecond=" + paidToTimeMillisecond + "]";
    }
}
