/*
 * Holds the description of one font package and carries it across processes as a Parcelable that
 * also implements BPackageInfo. The description covers name, package, class, image and setting
 * file names, version, family name, and the preload and shown flags. Objects are filled either by
 * the field-by-field constructor or by the setters. writeToParcel flattens nine fields in a fixed
 * order, and CREATOR rebuilds an object through the Parcel constructor, which calls readFromParcel
 * to read them back in that order. mAppCategory is set only through setAppCategory and is not
 * written to the parcel, so any copy rebuilt from a parcel returns null from getAppCategory.
 */
package com.samsung.android.hostmanager.homestyler;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.samsung.android.hostmanager.br.BPackageInfo;

public class FontsInfo implements Parcelable, BPackageInfo {

    /**
     * The tag is the fully qualified class name, as Class.getName returns it.
     */
    private static final String TAG = FontsInfo.class.getName();

    private String				mFontName;
    private String				mPackageName;
    private String				mClassName;
    private String				mFontImageName;
    private String				mSettingFileName;
    private boolean				mPreloadFont;
    private String				mVersion;
    private boolean				mShownState;
    private String				mFamilyName;
	private String	  			mAppCategory;


    public FontsInfo() {

    }

    /**
     * Sets every field except mAppCategory, which stays null until setAppCategory is called.
     */
    public FontsInfo(String font_name, String font_package, String font_class_name,
                     String font_imagename, String font_settingfilename, boolean fontPreloadState, String fontversion,
                     boolean fontShownState, String fontFamilyName) {

        this.mFontName = font_name;
        this.mPackageName = font_package;
        this.mClassName = font_class_name;
        this.mFontImageName = font_imagename;
        this.mSettingFileName = font_settingfilename;
        this.mPreloadFont = fontPreloadState;
        this.mVersion = fontversion;
        this.mShownState = fontShownState;
        this.mFamilyName = fontFamilyName;
    }

    public void setName(String font_name) {
        this.mFontName = font_name;
    }

    public void setPackageName(String package_name) {
        this.mPackageName = package_name;
    }

    public void setClassName(String font_class_name) {
        this.mClassName = font_class_name;
    }

    public void setImageName(String font_imagename) {
        this.mFontImageName = font_imagename;
    }

    public void setSettingFileName(String font_settingfilename) {
        this.mSettingFileName = font_settingfilename;
    }

    public void setPreloadState(boolean fontPreloadState) {
        this.mPreloadFont = fontPreloadState;
    }

    public void setVersion(String font_version) {
        this.mVersion = font_version;
    }

    public void setShownState(boolean bShownState) {
        this.mShownState = bShownState;
    }

    public void setFamilyName(String font_familyName) {
        this.mFamilyName = font_familyName;
    }

    public String getName() {
        return mFontName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getImageName() {
        return mFontImageName;
    }

    public String getSettingFileName() {
        return mSettingFileName;
    }

    public boolean getPreloadState() {
        return mPreloadFont;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean getShownState() {
        return mShownState;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    /**
     * Throws IllegalStateException on every call, so no caller can get a value from it.
     */
    public String getExplain() {
        throw new IllegalStateException();
    }

    /**
     * Like getExplain, throws on every call instead of returning a type flag.
     */
    @Override
    public boolean getAppType() {
        throw new IllegalStateException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(TAG, "writeToParcel..." + flags);
        dest.writeString(mFontName);
        dest.writeString(mPackageName);
        dest.writeString(mClassName);
        dest.writeString(mFontImageName);
        dest.writeString(mSettingFileName);
        // A boolean is written as one byte, 1 for true and 0 for false; readFromParcel turns it
        // back by testing for 1.
        dest.writeByte((byte) (mPreloadFont ? 1 : 0));
        dest.writeString(mVersion);
        dest.writeByte((byte) (mShownState ? 1 : 0));
        // The field order here must match readFromParcel exactly, because a Parcel is read in
        // sequence with no field names; swapping two writeString calls would swap the two values
        // on the receiving side.
        dest.writeString(mFamilyName);
    }

    /**
     * Parcelable needs this for unmarshalling; newArray only allocates an array of the given size,
     * with every slot null.
     */
    public static final Creator<FontsInfo> CREATOR = new Creator<FontsInfo>() {
        public FontsInfo createFromParcel(Parcel in) {
            return new FontsInfo(in);
        }

        public FontsInfo[] newArray(int size) {
            return new FontsInfo[size];
        }
    };

    public FontsInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Declared final, so a subclass cannot override it while the Parcel constructor is running.
     */
    public final void readFromParcel(Parcel in) {
        mFontName = in.readString();
        mPackageName = in.readString();
        mClassName = in.readString();
        mFontImageName = in.readString();
        mSettingFileName = in.readString();
        // Any byte other than 1, for example 2, reads as false.
        mPreloadFont = (in.readByte() == 1) ? true : false;
        mVersion = in.readString();
        mShownState = (in.readByte() == 1) ? true : false;
        mFamilyName = in.readString();

    }

    /**
     * Returns the fixed string "unused" for every instance, whatever the field values are.
     */
    @Override
    public String getGroup() {
        return "unused";
    }

	 @Override
    public String getAppCategory() {
        return mAppCategory;
    }

    public void setAppCategory(String appCategory) {
        this.mAppCategory = appCategory;
    }

}
