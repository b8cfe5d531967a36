/*
 * Holds the description of one text-to-speech app and passes it between processes as a Parcelable.
 * The description covers name, package, class, version, image and setting file names, the
 * installed and preload flags, and the voice type. Values come from the nine-argument constructor
 * or from the setters. writeToParcel writes nine fields in a fixed order, and CREATOR rebuilds an
 * object through the Parcel constructor and readFromParcel, which read them back in that order.
 * mAppCategory is not part of the parcel, so it is null on any copy rebuilt from one.
 */
package com.samsung.android.hostmanager.homestyler;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class TTSAppsInfo implements Parcelable {

    /**
     * The tag is the fully qualified class name.
     */
    private static final String TAG = TTSAppsInfo.class.getName();

    private String				mAppName;
    private String				mPackageName;
    private String				mClassName;
    private String				mVersion;
    private String				mImageFileName;
    private String				mSettingFileName;
    private boolean				mIsInstalled;
    private boolean				mIsPreload;
    private String				mVoiceType;
    private String				mAppCategory;



    public TTSAppsInfo() {

    }

    /**
     * Fills every field except mAppCategory, which stays null until setAppCategory is called.
     */
    public TTSAppsInfo(String app_name, String app_package, String app_class_name,
                       String version, String image, String settingFile, boolean installState, boolean preloadState, String voiceType) {

        this.mAppName = app_name;
        this.mPackageName = app_package;
        this.mClassName = app_class_name;
        this.mVersion = version;
        this.mImageFileName = image;
        this.mSettingFileName = settingFile;
        this.mIsInstalled = installState;
        this.mIsPreload = preloadState;
        this.mVoiceType = voiceType;
    }

    public void setName(String app_name) {
        this.mAppName = app_name;
    }

    public void setPackageName(String package_name) {
        this.mPackageName = package_name;
    }

    public void setClassName(String app_class_name) {
        this.mClassName = app_class_name;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public void setImageFileName(String imageName) {
        this.mImageFileName = imageName;
    }

    public void setSettingFileName(String settingName) {
        this.mSettingFileName = settingName;
    }

    public void setInstalledState(boolean state) {
        this.mIsInstalled = state;
    }

    public void setPreloadState(boolean state) {
        this.mIsPreload = state;
    }
    public void setVoiceType(String voiceType) {
        this.mVoiceType = voiceType;
    }

    public String getName() {
        return mAppName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getImageFileName() {
        return mImageFileName;
    }

    public String getSettingFileName() {
        return mSettingFileName;
    }

    public boolean getInstalledState() {
        return mIsInstalled;
    }

    public boolean getPreloadState() {
        return mIsPreload;
    }
    public String getVoiceType() {
        return mVoiceType;
    }

	 /**
	  * The category exists only in this object, because writeToParcel and readFromParcel both skip
	  * it.
	  */
	 public String getAppCategory() {
        return mAppCategory;
    }

	 public void setAppCategory(String appCategory) {
        this.mAppCategory = appCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Logs the flags value at verbose level on every write.
        Log.v(TAG, "writeToParcel..." + flags);
        dest.writeString(mAppName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mVersion);
        dest.writeString(mImageFileName);
        dest.writeString(mSettingFileName);
        // The two booleans go out as consecutive bytes, installed first and then preload; reading
        // them in the other order would swap the two flags.
        dest.writeByte((byte) (mIsInstalled ? 1 : 0));
        dest.writeByte((byte) (mIsPreload ? 1 : 0));
        dest.writeString(mVoiceType);
    }

    /**
     * This is the unmarshalling entry point that Parcelable needs; createFromParcel hands the
     * parcel to the Parcel constructor.
     */
    public static final Creator<TTSAppsInfo> CREATOR = new Creator<TTSAppsInfo>() {
        public TTSAppsInfo createFromParcel(Parcel in) {
            return new TTSAppsInfo(in);
        }

        public TTSAppsInfo[] newArray(int size) {
            return new TTSAppsInfo[size];
        }
    };

    public TTSAppsInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads strictly in the order that writeToParcel wrote; one extra or missing read would shift
     * every later field.
     */
    public void readFromParcel(Parcel in) {
        mAppName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mVersion = in.readString();
        mImageFileName = in.readString();
        mSettingFileName = in.readString();
        // Only a byte equal to 1 means true, and any other value gives false.
        mIsInstalled = (in.readByte() == 1) ? true : false;
        mIsPreload = (in.readByte() == 1) ? true : false;
        mVoiceType = in.readString();
    }

}
