/*
 * Holds one app's setup details as a Parcelable so they can travel between processes: names,
 * class, image and setting file, version, category, and several flags. writeToParcel and
 * readFromParcel must keep the same field order: five strings, three flag bytes, two strings, then
 * four flag bytes. CREATOR rebuilds an object through the Parcel constructor, which calls
 * readFromParcel. Every other member is a plain getter or setter over one field.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAppsSetup implements Parcelable {
    /**
     * Android calls this to rebuild objects from a Parcel. It routes through the Parcel
     * constructor, and newArray only allocates empty slots.
     */
    public static final Creator<MyAppsSetup> CREATOR = new Creator<MyAppsSetup>() {
        public MyAppsSetup createFromParcel(Parcel in) {
            return new MyAppsSetup(in);
        }

        public MyAppsSetup[] newArray(int size) {
            return new MyAppsSetup[size];
        }
    };
    public static final String TAG_NO_DISPLAY = "NoDisplay";
    private String appImageName;
    private String appName;
    private boolean isAppWidget;
    private boolean isPreload;
    private boolean precheckSettingCondition;
    private String className;
    private String settingFileName;
    private String packageName;

    private String version;
    private String mAppCategory;
    private boolean IsRemovable;
    private boolean pushPrivilege;
    private boolean mNotiPrivilege;
    private boolean mIsNotDisplayable;

    /**
     * Sets all fourteen fields. The last argument is stored as the not-displayable flag, which
     * isNotDisplayable reads and setDisplayState writes.
     */
    public MyAppsSetup(String appName, String packageName, String className, String appImageName,
                       String settingFileName, boolean isAppWidget, boolean isPreload,
                       boolean precheckSettingCondition, String version, String appCategory,
                       boolean isRemovable, boolean pushPrivilege, boolean notiPrivilege,
                       boolean isNotDisplayable) {
        this.appName = appName;
        this.packageName = packageName;
        this.className = className;
        this.appImageName = appImageName;
        this.settingFileName = settingFileName;
        this.isAppWidget = isAppWidget;
        this.isPreload = isPreload;
        this.precheckSettingCondition = precheckSettingCondition;
        this.version = version;
        mAppCategory = appCategory;
        IsRemovable = isRemovable;
        this.pushPrivilege = pushPrivilege;
        mNotiPrivilege = notiPrivilege;
        mIsNotDisplayable = isNotDisplayable;
    }

    /**
     * Leaves every string null and every flag false until setters or readFromParcel fill them.
     */
    public MyAppsSetup() {

    }

    public String getName() {
        return this.appName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getClassName() {
        return this.className;
    }

    public String getImageName() {
        return this.appImageName;
    }

    public String getSettingFileName() {
        return this.settingFileName;
    }

    public boolean getPreloadState() {
        return this.isPreload;
    }

    /**
     * Returns the widget flag, not a type code. setAppType writes the same field.
     */
    public boolean getAppType() {
        return this.isAppWidget;
    }

    public boolean getPreCheckSettingCondition() {
        return this.precheckSettingCondition;
    }

    public String getVersion() {
        return this.version;
    }

    public String getAppCategory() {
        return mAppCategory;
    }

    public boolean getIsRemovable() {
        return this.IsRemovable;
    }

    public boolean getPushPrivilege() {
        return this.pushPrivilege;
    }

    public boolean getNotiPrivilege() {
        return this.mNotiPrivilege;
    }

    public boolean isNotDisplayable() {
        return mIsNotDisplayable;
    }

    public void setName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setImageName(String appImageName) {
        this.appImageName = appImageName;
    }

    public void setSettingFileName(String settingFileName) {
        this.settingFileName = settingFileName;
    }

    public void setPreloadState(boolean isPreload) {
        this.isPreload = isPreload;
    }

    public void setAppType(boolean isAppWidget) {
        this.isAppWidget = isAppWidget;
    }

    public void setPreCheckSettingCondition(boolean precheckSettingCondition) {
        this.precheckSettingCondition = precheckSettingCondition;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppCategory(String appCategory) {
        mAppCategory = appCategory;
    }

    public void setIsRemovable(boolean IsRemovable) {
        this.IsRemovable = IsRemovable;
    }

    public void setPushPrivilege(boolean pushPrivilege) {
        this.pushPrivilege = pushPrivilege;
    }

    public void setNotiPrivilege(boolean notiPrivilege) {
        mNotiPrivilege = notiPrivilege;
    }

    /**
     * The argument is stored unchanged as the not-displayable flag, so passing true makes
     * isNotDisplayable return true.
     */
    public void setDisplayState(boolean isNotDisplayable) {
        mIsNotDisplayable = isNotDisplayable;
    }

    /**
     * Fills the object by reading the Parcel in the order that writeToParcel produced.
     */
    public MyAppsSetup(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Each boolean is written as byte 1 or 0. Adding, removing or reordering a write here breaks
     * readFromParcel unless it changes the same way.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        dest.writeString(this.appImageName);
        dest.writeString(this.settingFileName);
        dest.writeByte((byte) (this.isAppWidget ? 1 : 0));
        dest.writeByte((byte) (this.isPreload ? 1 : 0));
        dest.writeByte((byte) (this.precheckSettingCondition ? 1 : 0));
        dest.writeString(this.version);
        dest.writeString(this.mAppCategory);
        dest.writeByte((byte) (this.IsRemovable ? 1 : 0));
        dest.writeByte((byte) (this.pushPrivilege ? 1 : 0));
        dest.writeByte((byte) (this.mNotiPrivilege ? 1 : 0));
        dest.writeByte((byte) (this.mIsNotDisplayable ? 1 : 0));
    }

    /**
     * A flag reads true only when its byte is exactly 1, so any other byte gives false. Reading
     * out of order would put strings and flags into the wrong fields.
     */
    public void readFromParcel(Parcel src) {
        this.appName = src.readString();
        this.packageName = src.readString();
        this.className = src.readString();
        this.appImageName = src.readString();
        this.settingFileName = src.readString();
        this.isAppWidget = src.readByte() == 1;
        this.isPreload = src.readByte() == 1;
        this.precheckSettingCondition = src.readByte() == 1;
        this.version = src.readString();
        this.mAppCategory = src.readString();
        this.IsRemovable = src.readByte() == 1;
        this.pushPrivilege = src.readByte() == 1;
        this.mNotiPrivilege = src.readByte() == 1;
        this.mIsNotDisplayable = src.readByte() == 1;
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
