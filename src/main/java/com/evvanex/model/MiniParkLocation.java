/*
 * Carries a location's identity and codes, entry, exit and paid-to times in milliseconds, money
 * amounts, car registrations and a list of Movement records, and moves them between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order and types, with the Movement list carried through Movement's
 * own CREATOR. The public no-arg constructor gives every field a non-null starting value, while
 * the full constructor and passValueFrom fill the fields from given values.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MiniParkLocation implements Parcelable {
    /**
     * Boxed, but writeToParcel unboxes it with writeInt, so it must hold a value whenever the
     * object is parcelled; the no-arg constructor starts it at 0.
     */
    private Integer miniParkSessionKey;
    private String locationId;
    private String locationName;
    private String locationCode;
    private String miniParkCarParkCode;
    /**
     * The three boxed millisecond times start at -1 from the no-arg constructor and are unboxed by
     * writeLong, so none may be null when the object is written.
     */
    private Long entryDatetimeMillisecond;
    private Long exitDatetimeMillisecond;
    private int amountToPay;
    private int isMiniParkAllowed;
    private int convenienceFee;
    private Long paidToTimeMillisecond;
    private String carReg;
    private String userSelectedCarReg;
    /**
     * Primitive long, so the full constructor's Long argument for it is unboxed on assignment and
     * must not be null.
     */
    private long dateSearchedBackToo;
    /**
     * Parcelled element by element, each through Movement's writeToParcel.
     */
    private List<Movement> movementList;

    /**
     * Android finds this static field by name to rebuild instances on the receiving side;
     * createFromParcel passes the parcel to the private constructor, which reads the fields back
     * in write order.
     */
    public static final Parcelable.Creator<MiniParkLocation> CREATOR = new Parcelable.Creator<MiniParkLocation>() {
        public MiniParkLocation createFromParcel(Parcel in) {
            return new MiniParkLocation(in);
        }

        public MiniParkLocation[] newArray(int size) {
            return new MiniParkLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here form the parcel layout, and the private constructor reads in
        // the same sequence. Adding, moving or retyping a field must be mirrored there, or every
        // later read picks up the wrong bytes; note movementList comes before dateSearchedBackToo
        // in both places.
        dest.writeInt(miniParkSessionKey);
        dest.writeString(locationId);
        dest.writeString(locationName);
        dest.writeString(locationCode);
        dest.writeString(miniParkCarParkCode);
        dest.writeLong(entryDatetimeMillisecond);
        dest.writeLong(exitDatetimeMillisecond);
        dest.writeInt(amountToPay);
        dest.writeInt(isMiniParkAllowed);
        dest.writeInt(convenienceFee);
        dest.writeLong(paidToTimeMillisecond);
        dest.writeString(carReg);
        dest.writeString(userSelectedCarReg);
        // writeList records each element's class and calls its writeToParcel, which is why
        // Movement must itself be Parcelable.
        dest.writeList(movementList);
        dest.writeLong(dateSearchedBackToo);
    }

    /**
     * Called only from CREATOR and assumes the parcel was produced by writeToParcel above.
     */
    private MiniParkLocation(Parcel in) {
        miniParkSessionKey = in.readInt();
        locationId = in.readString();
        locationName = in.readString();
        locationCode = in.readString();
        miniParkCarParkCode = in.readString();
        entryDatetimeMillisecond = in.readLong();
        exitDatetimeMillisecond = in.readLong();
        amountToPay = in.readInt();
        isMiniParkAllowed = in.readInt();
        convenienceFee = in.readInt();
        paidToTimeMillisecond = in.readLong();
        carReg = in.readString();
        userSelectedCarReg = in.readString();
        // readList appends into the list it is given, so a fresh empty ArrayList is created first;
        // the Movement class loader lets the parcel resolve Movement and its CREATOR for each
        // element.
        movementList = new ArrayList<Movement>();
        in.readList(movementList, Movement.class.getClassLoader());
        dateSearchedBackToo = in.readLong();
    }

    /**
     * Strings start empty, times and dateSearchedBackToo at -1 and numbers at 0, so a fresh
     * instance can be parcelled at once without a null reaching an unboxing write.
     */
    public MiniParkLocation() {
        miniParkSessionKey = 0;
        locationId = "";
        locationName = "";
        locationCode = "";
        miniParkCarParkCode = "";
        entryDatetimeMillisecond = -1L;
        exitDatetimeMillisecond = -1L;
        amountToPay = 0;
        isMiniParkAllowed = 0;
        convenienceFee = 0;
        paidToTimeMillisecond = -1L;
        carReg = "";
        userSelectedCarReg = "";
        movementList = new ArrayList<Movement>();
        dateSearchedBackToo = -1L;
    }

    /**
     * Stores every argument as given; movementList keeps the caller's list reference, so later
     * changes to that list show up here too.
     */
    public MiniParkLocation(Integer miniParkSessionKey, String locationId, String locationName, String locationCode, String miniParkCarParkCode, Long entryDatetimeMillisecond, Long exitDatetimeMillisecond, int amountToPay, int isMiniParkAllowed, int convenienceFee, Long paidToTimeMillisecond, String carReg, String userSelectedCarReg, List<Movement> movementList, Long dateSearchedBackToo) {
        this.miniParkSessionKey = miniParkSessionKey;
        this.locationId = locationId;
        this.locationName = locationName;
        this.locationCode = locationCode;
        this.miniParkCarParkCode = miniParkCarParkCode;
        this.entryDatetimeMillisecond = entryDatetimeMillisecond;
        this.exitDatetimeMillisecond = exitDatetimeMillisecond;
        this.amountToPay = amountToPay;
        this.isMiniParkAllowed = isMiniParkAllowed;
        this.convenienceFee = convenienceFee;
        this.paidToTimeMillisecond = paidToTimeMillisecond;
        this.carReg = carReg;
        this.userSelectedCarReg = userSelectedCarReg;
        this.movementList = movementList;
        this.dateSearchedBackToo = dateSearchedBackToo;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public Integer getMiniParkSessionKey() {
        return miniParkSessionKey;
    }

    public void setMiniParkSessionKey(Integer miniParkSessionKey) {
        this.miniParkSessionKey = miniParkSessionKey;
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

    public String getMiniParkCarParkCode() {
        return miniParkCarParkCode;
    }

    public void setMiniParkCarParkCode(String miniParkCarParkCode) {
        this.miniParkCarParkCode = miniParkCarParkCode;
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

    public int getIsMiniParkAllowed() {
        return isMiniParkAllowed;
    }

    public void setIsMiniParkAllowed(int isMiniParkAllowed) {
        this.isMiniParkAllowed = isMiniParkAllowed;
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

    public String getCarReg() {
        return carReg;
    }

    public void setCarReg(String carReg) {
        this.carReg = carReg;
    }

    /**
     * Returns the stored list itself, so callers can change the movements held by this object.
     */
    public List<Movement> getMovementList() {
        return movementList;
    }

    public void setMovementList(List<Movement> movementList) {
        this.movementList = movementList;
    }

    public String getUserSelectedCarReg() {
        return userSelectedCarReg;
    }

    public void setUserSelectedCarReg(String userSelectedCarReg) {
        this.userSelectedCarReg = userSelectedCarReg;
    }

    public long getDateSearchedBackToo() {
        return dateSearchedBackToo;
    }

    public void setDateSearchedBackToo(long dateSearchedBackToo) {
        this.dateSearchedBackToo = dateSearchedBackToo;
    }

    /**
     * Builds a new instance with the same field values through the full constructor. The Movement
     * list is shared between the two objects rather than duplicated, so adding or removing
     * movements on one affects the other.
     */
    public static MiniParkLocation passValueFrom(MiniParkLocation miniParkLoc) {
        return new MiniParkLocation(miniParkLoc.miniParkSessionKey, miniParkLoc.locationId, miniParkLoc.locationName, miniParkLoc.locationCode, miniParkLoc.miniParkCarParkCode, miniParkLoc.entryDatetimeMillisecond, miniParkLoc.exitDatetimeMillisecond, miniParkLoc.amountToPay, miniParkLoc.isMiniParkAllowed, miniParkLoc.convenienceFee, miniParkLoc.paidToTimeMillisecond, miniParkLoc.carReg, miniParkLoc.userSelectedCarReg, miniParkLoc.movementList, miniParkLoc.dateSearchedBackToo);
    }

    @Override
    public String toString() {
        // Movement entries are rendered through Movement.toString, which leaves out the image
        // bytes.
        return "MiniParkLocation{" +
                "miniParkSessionKey=" + miniParkSessionKey +
                ", locationId='" + locationId + '\'' +
                ", locationName='" + locationName + '\'' +
                ", locationCode='" + locationCode + '\'' +
                ", miniParkCarParkCode='" + miniParkCarParkCode + '\'' +
                ", entryDatetimeMillisecond=" + entryDatetimeMillisecond +
                ", exitDatetimeMillisecond=" + exitDatetimeMillisecond +
                ", amountToPay=" + amountToPay +
                ", isMiniParkAllowed=" + isMiniParkAllowed +
                ", convenienceFee=" + convenienceFee +
                ", paidToTimeMillisecond=" + paidToTimeMillisecond +
                ", carReg='" + carReg + '\'' +
                ", userSelectedCarReg='" + userSelectedCarReg + '\'' +
                ", movementList=" + movementList +
                ", dateSearchedBackToo=" + dateSearchedBackToo +
                '}';
    }
}
