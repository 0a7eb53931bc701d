/*
 * Parcelable holder of five strings, three Long times and three ints, which Android passes between
 * components by writing them to a Parcel and reading them back. writeToParcel and the private
 * Parcel constructor must handle the same ten fields in the same order, because a Parcel carries
 * no field names. CREATOR is the static entry the platform uses to reach that constructor. The
 * no-arg constructor fills defaults so a fresh object can be parceled at once, and passValueFrom
 * builds a field-by-field copy.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DesignaLocation implements Parcelable {

    /**
     * isoNumber is the one field that is neither parceled nor copied by passValueFrom. Its value
     * lives only on the same instance.
     */
    private String designaCardNumber,
                   locationId,
                   locationName,
                   locationCode,
                   isoNumber;

    /**
     * These are boxed Longs that writeToParcel unboxes for writeLong. Each must be non-null when
     * the object is parceled, or a NullPointerException is thrown.
     */
    private Long entryDatetimeMillisecond,
                 exitDatetimeMillisecond,
                 paidToTimeMillisecond;

    private int    amountToPay,
                   isDesignaAllowed,
                   convenienceFee;



    /**
     * The platform finds this static field by name to rebuild instances. createFromParcel hands
     * the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<DesignaLocation> CREATOR = new Parcelable.Creator<DesignaLocation>() {
        public DesignaLocation createFromParcel(Parcel in) {
            return new DesignaLocation(in);
        }

        // Returns an array of the given size whose elements are all null, for the platform to
        // fill.
        public DesignaLocation[] newArray(int size) {
            return new DesignaLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells the platform the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is card number, id, name, code, entry, exit, amountToPay, isDesignaAllowed,
        // convenienceFee, then paidTo. paidTo comes last, after the ints, not beside the other two
        // times.
        dest.writeString(designaCardNumber);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(locationCode);
        dest.writeLong(entryDatetimeMillisecond);
        dest.writeLong(exitDatetimeMillisecond);
        dest.writeInt(amountToPay);
        dest.writeInt(isDesignaAllowed);
        dest.writeInt(convenienceFee);
        dest.writeLong(paidToTimeMillisecond);
    }

    private DesignaLocation(Parcel in) {

        // Reads must match the writeToParcel order exactly. Swapping two reads of the same type
        // gives no error; the values simply land in each other's fields.
        designaCardNumber         = in.readString();
        locationId                = in.readString();
        locationName              = in.readString();
        locationCode              = in.readString();
        // readLong returns a primitive that is boxed on assignment, so an object read from a
        // parcel never has null times.
        entryDatetimeMillisecond  = in.readLong();
        exitDatetimeMillisecond   = in.readLong();
        amountToPay               = in.readInt();
        isDesignaAllowed          = in.readInt();
        convenienceFee            = in.readInt();
        paidToTimeMillisecond     = in.readLong();

    }
    /**
     * Empty strings, -1 for the three times and 0 for the ints keep every parceled field non-null,
     * so writeToParcel works on a fresh instance. isoNumber stays null.
     */
    public DesignaLocation() {
        designaCardNumber           = "";
        locationId                  = "";
        locationName                = "";
        locationCode                = "";
        entryDatetimeMillisecond    = -1L;
        exitDatetimeMillisecond     = -1L;
        amountToPay                 =  0;
        isDesignaAllowed            =  0;
        convenienceFee              =  0;
        paidToTimeMillisecond       = -1L;
    }

    /**
     * Stores the values as given, nulls included. A null Long passed here makes a later
     * writeToParcel throw, and isoNumber is not a parameter.
     */
    public DesignaLocation(String designaCardNumber,
                           String locationId,
                           String locationName,
                           String locationCode,
                           Long entryDatetimeMillisecond,
                           Long exitDatetimeMillisecond,
                           int amountToPay,
                           int isDesignaAllowed,
                           int convenienceFee,
                           Long paidToTimeMillisecond) {
        this.designaCardNumber = designaCardNumber;
        this.locationId = locationId;
        this.locationName = locationName;
        this.locationCode = locationCode;
        this.entryDatetimeMillisecond = entryDatetimeMillisecond;
        this.exitDatetimeMillisecond = exitDatetimeMillisecond;
        this.amountToPay = amountToPay;
        this.isDesignaAllowed = isDesignaAllowed;
        this.convenienceFee = convenienceFee;
        this.paidToTimeMillisecond = paidToTimeMillisecond;
    }

    public String getDesignaCardNumber() {
        return designaCardNumber;
    }

    public void setDesignaCardNumber(String designaCardNumber) {
        this.designaCardNumber = designaCardNumber;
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

    public Long getEntryDatetimeMillisecond() {
        return entryDatetimeMillisecond;
    }

    public void setEntryDatetimeMillisecond(Long entryDatetimeMillisecond) {
        this.entryDatetimeMillisecond = entryDatetimeMillisecond;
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

    public int getIsDesignaAllowed() {
        return isDesignaAllowed;
    }

    public void setIsDesignaAllowed(int isDesignaAllowed) {
        this.isDesignaAllowed = isDesignaAllowed;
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

    public String getIsoNumber() {
        return isoNumber;
    }

    public void setIsoNumber(String isoNumber) {
        this.isoNumber = isoNumber;
    }

    /**
     * Returns the same object held in the CREATOR field.
     */
    public static Parcelable.Creator<DesignaLocation> getCREATOR() {
        return CREATOR;
    }

    public static DesignaLocation passValueFrom(DesignaLocation dlocation){
        // Copies the ten parceled fields through the full constructor. The copy shares the same
        // String and Long objects, which are immutable, and gets a null isoNumber. A null
        // dlocation throws NullPointerException on the first field access.
        return new DesignaLocation(dlocation.designaCardNumber,
                dlocation.locationId, dlocation.locationName, dlocation.locationCode,
                dlocation.entryDatetimeMillisecond, dlocation.exitDatetimeMillisecond,
                dlocation.amountToPay, dlocation.isDesignaAllowed, dlocation.convenienceFee, dlocation.paidToTimeMillisecond);
    }

    @Override
    public String toString() {
        // Unlike the parcel, this output includes isoNumber. Null fields print as null.
        return "DesignaLocation{" +
                "designaCardNumber='" + designaCardNumber + '\'' +
                ", locationId='" + locationId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationCode='" + locationCode + '\'' +
                ", entryDatetimeMillisecond=" + entryDatetimeMillisecond +
                ", exitDatetimeMillisecond=" + exitDatetimeMillisecond +
                ", amountToPay=" + amountToPay +
                ", isDesignaAllowed=" + isDesignaAllowed +
                ", convenienceFee=" + convenienceFee +
                ", paidToTimeMillisecond=" + paidToTimeMillisecond +
                ", isoNumber='" + isoNumber + '\'' +
                '}';
    }
}
