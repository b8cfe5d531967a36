/*
 * Holds device setting values as a Parcelable, most of them flags, plus a clock color, two
 * free-form strings and an on/off integer. Fields are filled either all at once by
 * initSettingsSetup after the empty constructor, or one by one through setters. The parcel sends
 * most flags as the strings "true" or "false", and Boolean.valueOf turns them back into flags on
 * read. mGearWearOnOff is not part of initSettingsSetup or the parcel.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingsSetup implements Parcelable {
    public static final Creator<SettingsSetup> CREATOR = new Creator<SettingsSetup>() {
        public SettingsSetup createFromParcel(Parcel in) {
            return new SettingsSetup(in);
        }

        public SettingsSetup[] newArray(int size) {
            return new SettingsSetup[size];
        }
    };
    private boolean mAlwaysOnClock;
    private int mClockColor;
    private boolean mContacts;
    /**
     * Not parcelled, so a copy rebuilt from a Parcel always has 0 here.
     */
    private int mGearWearOnOff;
    private boolean mLogs;
    private boolean mMusicController;
    private String mPowerkeyDoublePressing;
    private boolean mSafety;
    private boolean mSmartRelay;
    private String mWakeupbygesture;

    /**
     * Sets nine of the ten fields and leaves mGearWearOnOff alone. The empty constructor sets
     * nothing, so call this, or the setters, before writing to a parcel.
     */
    public void initSettingsSetup(boolean smartRelay, String wakeupbygesture, boolean alwayscon,
                                  boolean musicController, String pressing, int color, boolean contact,
                                  boolean logs, boolean safety) {
        this.mSmartRelay = smartRelay;
        this.mWakeupbygesture = wakeupbygesture;
        this.mAlwaysOnClock = alwayscon;
        this.mMusicController = musicController;
        this.mPowerkeyDoublePressing = pressing;
        this.mClockColor = color;
        this.mContacts = contact;
        this.mLogs = logs;
        this.mSafety = safety;
    }

    public SettingsSetup() {
    }

    protected SettingsSetup(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Flags become "true" or "false". mWakeupbygesture goes through String.valueOf, so a null
     * value is sent as the text "null". mPowerkeyDoublePressing is written directly, so its null
     * arrives as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(String.valueOf(this.mSmartRelay));
        dest.writeString(String.valueOf(this.mWakeupbygesture));
        dest.writeString(String.valueOf(this.mAlwaysOnClock));
        dest.writeString(String.valueOf(this.mMusicController));
        dest.writeString(this.mPowerkeyDoublePressing);
        dest.writeInt(this.mClockColor);
        dest.writeString(String.valueOf(this.mContacts));
        dest.writeString(String.valueOf(this.mLogs));
        dest.writeString(String.valueOf(this.mSafety));
    }

    /**
     * Boolean.valueOf returns true only for "true", ignoring case, so a null or any other string
     * gives false. The read order must match writeToParcel exactly.
     */
    public void readFromParcel(Parcel src) {
        this.mSmartRelay = Boolean.valueOf(src.readString()).booleanValue();
        this.mWakeupbygesture = src.readString();
        this.mAlwaysOnClock = Boolean.valueOf(src.readString()).booleanValue();
        this.mMusicController = Boolean.valueOf(src.readString()).booleanValue();
        this.mPowerkeyDoublePressing = src.readString();
        this.mClockColor = src.readInt();
        this.mContacts = Boolean.valueOf(src.readString()).booleanValue();
        this.mLogs = Boolean.valueOf(src.readString()).booleanValue();
        this.mSafety = Boolean.valueOf(src.readString()).booleanValue();
    }

    public int describeContents() {
        return 0;
    }

    public boolean getSmart() {
        return this.mSmartRelay;
    }

    public void setSmart(boolean smartrelay) {
        this.mSmartRelay = smartrelay;
    }

    public String getWakeup() {
        return this.mWakeupbygesture;
    }

    public void setWakeup(String wakeupbygesture) {
        this.mWakeupbygesture = wakeupbygesture;
    }

    public boolean getAlwayscOnClock() {
        return this.mAlwaysOnClock;
    }

    public void setAlwayscOnClock(boolean alwayson) {
        this.mAlwaysOnClock = alwayson;
    }

    public boolean getMusicController() {
        return this.mMusicController;
    }

    public void setMusicController(boolean musiccontroller) {
        this.mMusicController = musiccontroller;
    }

    public void setSettingsSetupInfo() {

    }

    public String getPDPressing() {
        return this.mPowerkeyDoublePressing;
    }

    public void setPDPressing(String pressing) {
        this.mPowerkeyDoublePressing = pressing;
    }

    public int getClockColor() {
        return this.mClockColor;
    }

    public void setClockColor(int color) {
        this.mClockColor = color;
    }

    public boolean getContacts() {
        return this.mContacts;
    }

    public void setContacts(boolean contacts) {
        this.mContacts = contacts;
    }

    public boolean getLogs() {
        return this.mLogs;
    }

    public void setLogs(boolean logs) {
        this.mLogs = logs;
    }

    public boolean getSafety() {
        return this.mSafety;
    }

    public void setSafety(boolean safety) {
        this.mSafety = safety;
    }

    /**
     * Returns 0 unless setGearWearOnOff was called on this same object, since neither
     * initSettingsSetup nor readFromParcel sets it.
     */
    public int getGearWearOnOff() {
        return this.mGearWearOnOff;
    }

    public void setGearWearOnOff(int wearOnOff) {
        this.mGearWearOnOff = wearOnOff;
    }
}
