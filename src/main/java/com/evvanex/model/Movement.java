/*
 * Holds one Movement record, made up of a session key, a vrm string, a match score, an entry time
 * and an image byte array with a separate length. It travels between Android components as a
 * Parcelable, written by writeToParcel and read back in the same order by the Parcel constructor
 * through CREATOR.
 */
package com.evvanex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Movement implements Parcelable {
    private Integer sessionKey;
    private String vrm;
    private Integer matchScore;
    private Long entryTime;
    /**
     * Used when reading a parcel to size the image array, so it must equal image.length whenever
     * the object is written.
     */
    private int byteArrayLength;
    private byte[] image;

    public Movement() {
    }

    public Integer getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(Integer sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getVrm() {
        return vrm;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }

    public Integer getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(Integer matchScore) {
        this.matchScore = matchScore;
    }

    public Long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(Long entryTime) {
        this.entryTime = entryTime;
    }

    public int getByteArrayLength() {
        return byteArrayLength;
    }

    public void setByteArrayLength(int byteArrayLength) {
        this.byteArrayLength = byteArrayLength;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "Movement{" +
                "sessionKey=" + sessionKey +
                ", vrm='" + vrm + '\'' +
                ", matchScore=" + matchScore +
                ", entryTime=" + entryTime +
                ", byteArrayLength=" + byteArrayLength +
                '}';
    }

    public static final Parcelable.Creator<Movement> CREATOR = new Parcelable.Creator<Movement>() {
        public Movement createFromParcel(Parcel in) {
            return new Movement(in);
        }

        public Movement[] newArray(int size) {
            return new Movement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed sessionKey, matchScore and entryTime are unboxed here and must be set before
        // parcelling; the no-arg constructor leaves them null.
        dest.writeInt(sessionKey);
        dest.writeString(vrm);
        dest.writeInt(matchScore);
        dest.writeLong(entryTime);
        dest.writeInt(byteArrayLength);
        dest.writeByteArray(image);
    }

    public Movement(Parcel in) {
        sessionKey = in.readInt();
        vrm = in.readString();
        matchScore = in.readInt();
        entryTime = in.readLong();
        byteArrayLength = in.readInt();
        // readByteArray requires the target array to have exactly the stored length. For example,
        // byteArrayLength 1024 with a 1024-byte image reads back in full, while any mismatch makes
        // the read fail.
        image = new byte[byteArrayLength];
        in.readByteArray(image);
    }
}
