/*
 * Keeps the sign-in state and account fields as plain strings with getters and setters, and
 * flattens them into a Parcel to pass between screens. writeToParcel and the private Parcel
 * constructor form one format: the login flag as an int, then user id, mobile, password and
 * balance strings in that order, and CREATOR rebuilds an instance from it.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user, passed between screens as a Parcelable. A new one is logged out.
 */
public class UserCredential implements Parcelable {

    private boolean isLogin;
    private String userId;
    private String passMsisdn;
    private String passMsisdnPassword;
    /**
     * The balance in whole currency units, as text, e.g. "12.5".
     */
    private String accountBalance;

    public UserCredential() {
        // Only the flag is set here; every string field starts null until a setter runs.
        this.isLogin = false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassMsisdn() {
        return passMsisdn;
    }

    public void setPassMsisdn(String passMsisdn) {
        this.passMsisdn = passMsisdn;
    }

    public String getPassMsisdnPassword() {
        return passMsisdnPassword;
    }

    public void setPassMsisdnPassword(String passMsisdnPassword) {
        this.passMsisdnPassword = passMsisdnPassword;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The flag is written as 1 or 0, and the reader treats only 1 as signed in.
        out.writeInt(this.isLogin ? 1 : 0);
        out.writeString(this.userId);
        out.writeString(this.passMsisdn);
        out.writeString(this.passMsisdnPassword);
        out.writeString(this.accountBalance);
    }

    /**
     * Private so parcels are read only through CREATOR; a new field must be read here at the same
     * position it is written, or every later field is read shifted.
     */
    private UserCredential(Parcel in) {
        this.isLogin = in.readInt() == 1;
        this.userId = in.readString();
        this.passMsisdn = in.readString();
        this.passMsisdnPassword = in.readString();
        this.accountBalance = in.readString();
    }

    public static final Parcelable.Creator<UserCredential> CREATOR
            = new Parcelable.Creator<UserCredential>() {
        public UserCredential createFromParcel(Parcel in) {
            return new UserCredential(in);
        }

        public UserCredential[] newArray(int size) {
            return new UserCredential[size];
        }
    };
}
