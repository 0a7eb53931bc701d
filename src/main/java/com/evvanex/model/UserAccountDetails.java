/*
 * Holds one user's account profile (email, two car registrations, balance, auto top-up settings,
 * linked mobiles and cards, and several on/off flags) and lets Android pass it between components
 * as a Parcelable. The flags are kept as ints and read back through boolean getters that treat any
 * nonzero value as true, while their setters take the raw int. writeToParcel and the private
 * Parcel constructor move every field in one fixed order, and CREATOR is how the framework reaches
 * that constructor. The mobile and card lists hold Serializable elements, so they travel inside
 * the parcel as serialized objects.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDetails implements Parcelable {

    private long userId;
    private String email;
    private String carReg1;
    private String carReg2;
    /**
     * Plain ints with no unit or range checks: setters accept negatives or zero, and the parcel
     * carries whatever value is stored.
     */
    private int balanceAmount;
    private int autoTopUpThreshold;
    private int autoTopUpAmount;
    private long corporateAccountID;
    /**
     * Getters return, and setters store, the same list object without copying, so adding to the
     * list returned by getUserMobiles changes this account's contents directly.
     */
    private List<UserMsisdn> userMobiles;
    private List<UserCardDetails> cardDetails;

    /**
     * Int-coded flags read through boolean getters: 0 reads as false and any other value, such as
     * 1 or 2, reads as true, while toString and the parcel still carry the raw int.
     */
    private int corporateAccountIsParkingReminder;
    private int corporateAccountIsCarRegEditable;
    private int corporateAccountIsEmailEditable;

    /**
     * These getters are named getIsX while the setters are setX, so both spellings have to be
     * found when renaming one of these fields.
     */
    private int autoTopUp;
    private int active;
    private int parkingReminder;
    private int promotionAllowed;

    /**
     * Starts every string as empty and both lists as new empty ArrayLists, so a freshly built
     * instance can be parcelled, printed or iterated without null checks; the numbers and flags
     * start at 0, which the boolean getters read as false.
     */
    public UserAccountDetails() {
        userId = 0;
        email = "";
        carReg1 = "";
        carReg2 = "";
        balanceAmount = 0;
        autoTopUpThreshold = 0;
        autoTopUpAmount = 0;
        corporateAccountID = 0;
        userMobiles = new ArrayList<>();
        cardDetails = new ArrayList<>();

        corporateAccountIsParkingReminder = 0;
        corporateAccountIsCarRegEditable = 0;
        corporateAccountIsEmailEditable = 0;

        autoTopUp = 0;
        active  = 0;
        parkingReminder = 0;
        promotionAllowed = 0;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCarReg1() {
        return carReg1;
    }

    public void setCarReg1(String carReg1) {
        this.carReg1 = carReg1;
    }

    public String getCarReg2() {
        return carReg2;
    }

    public void setCarReg2(String carReg2) {
        this.carReg2 = carReg2;
    }

    public int getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(int balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public int getAutoTopUpThreshold() {
        return autoTopUpThreshold;
    }

    public void setAutoTopUpThreshold(int autoTopUpThreshold) {
        this.autoTopUpThreshold = autoTopUpThreshold;
    }

    public int getAutoTopUpAmount() {
        return autoTopUpAmount;
    }

    public void setAutoTopUpAmount(int autoTopUpAmount) {
        this.autoTopUpAmount = autoTopUpAmount;
    }

    public long getCorporateAccountID() {
        return corporateAccountID;
    }

    public void setCorporateAccountID(long corporateAccountID) {
        this.corporateAccountID = corporateAccountID;
    }

    public List<UserMsisdn> getUserMobiles() {
        return userMobiles;
    }

    public void setUserMobiles(List<UserMsisdn> userMobiles) {
        this.userMobiles = userMobiles;
    }

    public List<UserCardDetails> getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(List<UserCardDetails> cardDetails) {
        this.cardDetails = cardDetails;
    }

    /**
     * Returns true for any nonzero stored value, so after setCorporateAccountIsParkingReminder(5)
     * or setCorporateAccountIsParkingReminder(1) this reads back true, and only 0 gives false.
     */
    public boolean getCorporateAccountIsParkingReminder() {
        return corporateAccountIsParkingReminder != 0;
    }

    public void setCorporateAccountIsParkingReminder(int corporateAccountIsParkingReminder) {
        this.corporateAccountIsParkingReminder = corporateAccountIsParkingReminder;
    }

    public boolean getCorporateAccountIsCarRegEditable() {
        return corporateAccountIsCarRegEditable != 0;
    }

    public void setCorporateAccountIsCarRegEditable(int corporateAccountIsCarRegEditable) {
        this.corporateAccountIsCarRegEditable = corporateAccountIsCarRegEditable;
    }

    public boolean getCorporateAccountIsEmailEditable() {
        return corporateAccountIsEmailEditable != 0;
    }

    public void setCorporateAccountIsEmailEditable(int corporateAccountIsEmailEditable) {
        this.corporateAccountIsEmailEditable = corporateAccountIsEmailEditable;
    }

    public boolean getIsAutoTopUp() {
        return autoTopUp != 0;
    }

    public void setAutoTopUp(int autoTopUp) {
        this.autoTopUp = autoTopUp;
    }

    public boolean getIsActive() {
        return active != 0;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean getIsParkingReminder() {
        return parkingReminder != 0;
    }

    public void setParkingReminder(int parkingReminder) {
        this.parkingReminder = parkingReminder;
    }

    public boolean getIsPromotionAllowed() {
        return promotionAllowed != 0;
    }

    public void setPromotionAllowed(int promotionAllowed) {
        this.promotionAllowed = promotionAllowed;
    }

    /**
     * Returns 0 because the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Parcel reads are positional, so this write order must match the read order in the
        // private constructor exactly; inserting or reordering a field on one side only shifts
        // every later value and corrupts the rebuilt object.
        out.writeLong(this.userId);
        out.writeString(this.email);
        out.writeString(this.carReg1);
        out.writeString(this.carReg2);
        out.writeInt(this.balanceAmount);
        out.writeInt(this.autoTopUpThreshold);
        out.writeInt(this.autoTopUpAmount);
        out.writeLong(this.corporateAccountID);
        // writeList writes each element as a generic value; UserMsisdn and UserCardDetails are
        // Serializable, so they go in as serialized objects and need the matching class loader on
        // the read side.
        out.writeList(this.userMobiles);
        out.writeList(this.cardDetails);
        out.writeInt(this.corporateAccountIsParkingReminder);
        out.writeInt(this.corporateAccountIsCarRegEditable);
        out.writeInt(this.corporateAccountIsEmailEditable);
        out.writeInt(this.autoTopUp);
        out.writeInt(this.active);
        out.writeInt(this.parkingReminder);
        out.writeInt(this.promotionAllowed);

    }

    /**
     * The framework looks up this public static field by name to rebuild instances from a parcel;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<UserAccountDetails> CREATOR = new Parcelable.Creator<UserAccountDetails>() {
        public UserAccountDetails createFromParcel(Parcel in) {
            return new UserAccountDetails(in);
        }

        public UserAccountDetails[] newArray(int size) {
            return new UserAccountDetails[size];
        }
    };

    /**
     * Reachable only through CREATOR; it reads the fields back in the same order writeToParcel
     * wrote them, so the two methods must be edited together.
     */
    private UserAccountDetails(Parcel in) {
        this.userId = in.readLong();
        this.email = in.readString();
        this.carReg1 = in.readString();
        this.carReg2 = in.readString();
        this.balanceAmount = in.readInt();
        this.autoTopUpThreshold = in.readInt();
        this.autoTopUpAmount = in.readInt();
        this.corporateAccountID = in.readLong();
        // The app's class loader resolves the element types, which the default loader cannot find.
        this.userMobiles = in.readArrayList(UserMsisdn.class.getClassLoader());
        this.cardDetails = in.readArrayList(UserCardDetails.class.getClassLoader());
        // The flags come back as raw ints, so values other than 0 and 1 survive the trip through
        // the parcel unchanged.
        this.corporateAccountIsParkingReminder = in.readInt();
        this.corporateAccountIsCarRegEditable = in.readInt();
        this.corporateAccountIsEmailEditable = in.readInt();
        this.autoTopUp = in.readInt();
        this.active = in.readInt();
        this.parkingReminder = in.readInt();
        this.promotionAllowed = in.readInt();
    }

    /**
     * Prints the flags as their raw ints rather than as booleans and includes each list element
     * through that element's own toString.
     */
    @Override
    public String toString() {
        return "UserAccountDetails{" +
                "userId=" + userId +
                ", email='" + email + '\'' +
                ", carReg1='" + carReg1 + '\'' +
                ", carReg2='" + carReg2 + '\'' +
                ", balanceAmount=" + balanceAmount +
                ", autoTopUpThreshold=" + autoTopUpThreshold +
                ", autoTopUpAmount=" + autoTopUpAmount +
                ", corporateAccountID=" + corporateAccountID +
                ", userMobiles=" + userMobiles +
                ", cardDetails=" + cardDetails +
                ", corporateAccountIsParkingReminder=" + corporateAccountIsParkingReminder +
                ", corporateAccountIsCarRegReadOnly=" + corporateAccountIsCarRegEditable +
                ", corporateAccountIsEmailReadOnly=" + corporateAccountIsEmailEditable +
                ", autoTopUp=" + autoTopUp +
                ", active=" + active +
                ", parkingReminder=" + parkingReminder +
                ", promotionAllowed=" + promotionAllowed +
                '}';
    }
}
