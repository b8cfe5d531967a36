/*
 * Parcelable record describing one clock entry: names, image and settings file names, version,
 * category, type and three boolean flags. It can be filled by the full constructor, by setters, or
 * from a Parcel through CREATOR. writeToParcel and readFromParcel use one fixed field order, with
 * each boolean stored as a single byte. The TAG_ constants are public key strings kept alongside
 * the record.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ClocksSetup implements Parcelable{
    /**
     * Public key names for the clock attributes; nothing in this class reads them.
     */
    public static final String TAG_APP_NAME = "AppName";
    public static final String TAG_CLASS_NAME = "ClassName";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_VERSION = "Version";
    public static final String TAG_CLOCK_TYPE = "ClockType";
    public static final String TAG_PUSH_PRIVILEGE = "PushPrivilege";
    public static final String TAG_APP_CATEGORY = "AppCategory";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_SETTING_FILE_NAME = "SettingFileName";
    public static final String TAG_IS_SHOWN = "IsShown";
    public static final String TAG_PRELOAD = "PreLoad";

    private String mClockName;
    private String mPackageName;
    private String mClassName;
    private String mClockImageName;
    private String mSettingFileName;
    private boolean mPreloadedState;
    private String mVersion;
    private boolean mShownState;
    private String mAppCategory;
    private String mClockType;
    private boolean mPushPrivilege;

    /**
     * Copies all eleven values as given; the boolean arguments sit between strings, so argument
     * order must be matched carefully (preloaded after the settings file name, shown after
     * version, push privilege last).
     */
    public ClocksSetup(String clockname, String packagename, String classname, String clockimagename,
            String settingfilename, boolean preloadedstate, String version, boolean shownstate, String AppCategory,
            String ClockType, boolean pushprivilege) {
        this.mClockName = clockname;
        this.mPackageName = packagename;
        this.mClassName = classname;
        this.mClockImageName = clockimagename;
        this.mSettingFileName = settingfilename;
        this.mPreloadedState = preloadedstate;
        this.mVersion = version;
        this.mShownState = shownstate;
        this.mAppCategory = AppCategory;
        this.mClockType = ClockType;
        this.mPushPrivilege = pushprivilege;
    }

    /**
     * All strings start null and all flags false until set.
     */
    public ClocksSetup() {
    }

    /**
     * Protected so creation from a Parcel goes through CREATOR.
     */
    protected ClocksSetup(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ClocksSetup> CREATOR = new Creator<ClocksSetup>() {
        @Override
        public ClocksSetup createFromParcel(Parcel in) {
            return new ClocksSetup(in);
        }

        @Override
        public ClocksSetup[] newArray(int size) {
            return new ClocksSetup[size];
        }
    };

    public void setClockName(String clockname) {
        this.mClockName = clockname;
    }

    public void setPackageName(String packagename) {
        this.mPackageName = packagename;
    }

    public void setClassName(String classname) {
        this.mClassName = classname;
    }

    public void setClockImageName(String clockimagename) {
        this.mClockImageName = clockimagename;
    }

    public void setSettingFileName(String settingfilename) {
        this.mSettingFileName = settingfilename;
    }

    /**
     * Writes mPreloadedState, read back by getPreloadedState.
     */
    public void setPreloadedClock(boolean preloadedstate) {
        this.mPreloadedState = preloadedstate;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setShownState(boolean ShownState) {
        this.mShownState = ShownState;
    }

    public void setAppCategory(String AppCategory) {
        this.mAppCategory = AppCategory;
    }

    public void setClockType(String ClockType) {
        this.mClockType = ClockType;
    }

    public void setPushPrivilege(boolean PushPrivilege) {
        this.mPushPrivilege = PushPrivilege;
    }

    public String getClockName() {
        return mClockName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getClockImageName() {
        return mClockImageName;
    }

    public String getSettingFileName() {
        return mSettingFileName;
    }

    public boolean getPreloadedState() {
        return mPreloadedState;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean getShownState() {
        return mShownState;
    }

    public String getAppCategory() {
        return mAppCategory;
    }

    public String getClockType() {
        return mClockType;
    }

    public boolean getPushPrivilege() {
        return mPushPrivilege;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClockName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mClockImageName);
        dest.writeString(mSettingFileName);
        dest.writeByte((byte) (mPreloadedState ? 1 : 0));
        dest.writeString(mVersion);
        dest.writeByte((byte) (mShownState ? 1 : 0));
        dest.writeString(mAppCategory);
        dest.writeString(mClockType);
        dest.writeByte((byte) (mPushPrivilege ? 1 : 0));
    }

    /**
     * Final because the Parcel constructor calls it, so a subclass cannot override it during
     * construction. A byte reads as true only when it equals 1, so any other value, including 2,
     * becomes false.
     */
    public final void readFromParcel(Parcel in) {
        mClockName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mClockImageName = in.readString();
        mSettingFileName = in.readString();
        mPreloadedState = in.readByte() == 1;
        mVersion = in.readString();
        mShownState = in.readByte() == 1;
        mAppCategory = in.readString();
        mClockType = in.readString();
        mPushPrivilege = in.readByte() == 1;
    }

    /**
     * Builds a multi-line dump, one line per field; the class name is left out of the output.
     */
    public String toString() {
        String toString = "";
        toString = toString + "\nDB::[-- ClocksSetup --]";
        toString = toString + "\nClockName : " + mClockName;
        toString = toString + "\nPackageName : " + mPackageName;
        toString = toString + "\nClockImageName : " + mClockImageName;
        toString = toString + "\nSettingFileName : " + mSettingFileName;
        toString = toString + "\nPreloadedState : " + mPreloadedState;
        toString = toString + "\nVersion : " + mVersion;
        toString = toString + "\nShownState : " + mShownState;
        toString = toString + "\nAppCategory : " + mAppCategory;
        toString = toString + "\nClockType : " + mClockType;
        toString = toString + "\nPushPrivilege : " + mPushPrivilege;
        toString = toString + "\n-------------------------";
        return toString;
    }
}
