/*
 * Represents one app's notification entry for a user as a Parcelable: package, label, app id, byte
 * limit, mark flag, grey-out state, icon file name, last update time and default flag.
 * setMarkFromWhere changes the mark and, depending on the action code, stamps mLastUpdateTime with
 * an action prefix plus the current time. mMarkBeforeGreyOut is never parcelled and is reset to
 * null on every read, so it exists only in the process that set it.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class NotificationApp implements Parcelable {
    public static final Creator<NotificationApp> CREATOR = new Creator<NotificationApp>() {
        public NotificationApp createFromParcel(Parcel in) {
            return new NotificationApp(in);
        }

        public NotificationApp[] newArray(int size) {
            return new NotificationApp[size];
        }
    };
    public static final int DEFAULT_MAX_BYTE = 25;
    private static final String DEFAULT_TIME = "00-00 00:00:00.00";
    public static final int GEAR_APP_MAX_BYTE = Integer.MAX_VALUE;
    private static final String TAG = "NotificationApp";
    private int mAppId;
    private String mGearIconImageFileName;
    private boolean mIsDefault;
    private boolean mIsGreyOut;
    private String mLabel;
    private String mLastUpdateTime;
    /**
     * A Boolean rather than a boolean, so null can mean "not recorded". toString prints it as null
     * in that case.
     */
    private Boolean mMarkBeforeGreyOut;
    private int mMaxByte;
    private boolean mMark;
    private String mPackageName;
    private int mUserId;

    /**
     * readFromParcel overwrites the icon name and resets mMarkBeforeGreyOut, so the two nulls set
     * first are replaced or repeated.
     */
    protected NotificationApp(Parcel in) {
        this.mMarkBeforeGreyOut = null;
        this.mGearIconImageFileName = null;
        readFromParcel(in);
    }

    public NotificationApp() {
        this.mGearIconImageFileName = null;
        this.mMarkBeforeGreyOut = null;
    }

    /**
     * The base constructor sets app id to -1, user 0, and grey-out false, and leaves the update
     * time null and the default flag false. The other constructors call it and then override the
     * user id, update time or icon file name.
     */
    public NotificationApp(String packageName, String label, int maxByte, boolean mark) {
        this.mGearIconImageFileName = null;
        this.mPackageName = packageName;
        this.mLabel = label;
        this.mAppId = -1;
        this.mMaxByte = maxByte;
        this.mMark = mark;
        this.mUserId = 0;
        this.mIsGreyOut = false;
        this.mMarkBeforeGreyOut = null;
    }

    public NotificationApp(int userId, String packageName, String label, int maxByte,
                           boolean mark) {
        this(packageName, label, maxByte, mark);
        this.mUserId = userId;
    }

    public NotificationApp(int userId, String packageName, String label, String updateTime,
                           int maxByte, boolean mark) {
        this(packageName, label, maxByte, mark);
        this.mUserId = userId;
        this.mLastUpdateTime = updateTime;
    }

    public NotificationApp(String packageName, String label, int maxByte, boolean mark,
                           String gearIconImageFileName) {
        this(packageName, label, maxByte, mark);
        this.mGearIconImageFileName = gearIconImageFileName;
    }

    /**
     * Writes in the order int, two strings, two ints, two flag bytes, two strings, then one flag
     * byte. readFromParcel must match this order. mMarkBeforeGreyOut is not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mUserId);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mLabel);
        dest.writeInt(this.mAppId);
        dest.writeInt(this.mMaxByte);
        dest.writeByte((byte) (this.mMark ? 1 : 0));
        dest.writeByte((byte) (this.mIsGreyOut ? 1 : 0));
        dest.writeString(this.mGearIconImageFileName);
        dest.writeString(this.mLastUpdateTime);
        dest.writeByte((byte) (this.mIsDefault ? 1 : 0));
    }

    public void readFromParcel(Parcel src) {
        this.mUserId = src.readInt();
        this.mPackageName = src.readString();
        this.mLabel = src.readString();
        this.mAppId = src.readInt();
        this.mMaxByte = src.readInt();
        this.mMark = src.readByte() == 1;
        this.mIsGreyOut = src.readByte() == 1;
        this.mGearIconImageFileName = src.readString();
        this.mLastUpdateTime = src.readString();
        this.mIsDefault = src.readByte() == 1;
        // Cleared because it is not in the parcel, so an object reused for reading does not keep
        // an old value.
        this.mMarkBeforeGreyOut = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Formats the current time as month-day then hours:minutes:seconds in the default locale and
     * time zone, with no year, and logs it before returning it.
     */
    public String getCurrentTime() {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "getCurrentTime() - " + time);
        return time;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public int getAppId() {
        return this.mAppId;
    }

    public void setAppId(int appId) {
        this.mAppId = appId;
    }

    public String getLastUpdateTime() {
        return this.mLastUpdateTime;
    }

    /**
     * Action codes 1 to 4 map to the prefixes U_, A_, C_ and R_. Any other code leaves times null,
     * and string concatenation then yields "null" followed by the time.
     */
    private void setLastUpdateTime(int updateAction) {
        String times = null;
        switch (updateAction) {
            case 1:
                times = "U_";
                break;
            case 2:
                times = "A_";
                break;
            case 3:
                times = "C_";
                break;
            case 4:
                times = "R_";
                break;
        }
        this.mLastUpdateTime = times + getCurrentTime();
    }

    public int getMaxByte() {
        return this.mMaxByte;
    }

    public void setMaxByte(int maxByte) {
        this.mMaxByte = maxByte;
    }

    public boolean getMark() {
        return this.mMark;
    }

    public void setMark(boolean mark) {
        this.mMark = mark;
    }

    /**
     * The timestamp is skipped only for action 1 when the mark does not change. For example, with
     * the mark true, (true, 1) keeps the old time, while (true, 2) stamps A_ plus the time. The
     * mark is assigned in every case.
     */
    public void setMarkFromWhere(boolean mark, int updateAction) {
        if (!(this.mMark == mark && updateAction == 1)) {
            setLastUpdateTime(updateAction);
        }
        this.mMark = mark;
    }

    public int getUserId() {
        return this.mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public boolean getGreyOut() {
        return this.mIsGreyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.mIsGreyOut = greyOut;
    }

    public void setGearIconImageFileName(String imageFileName) {
        this.mGearIconImageFileName = imageFileName;
    }

    public String getGearIconImageFileName() {
        return this.mGearIconImageFileName;
    }

    public void setDefault(boolean isDefault) {
        this.mIsDefault = isDefault;
    }

    public boolean getIsDefault() {
        return this.mIsDefault;
    }

    /**
     * Pads the mark to 5 characters, the user id to 3 and the app id to 6. For example, mark true,
     * user 0 and app id -1 give "[ true]  0 |     -1, ".
     */
    public String toString() {
        return String.format("[%5s]%3d | %6d, %s / %s | %s | greyOut: %s | oMark: %s",
                new Object[]{Boolean.valueOf(this.mMark), Integer.valueOf(this.mUserId),
                        Integer.valueOf(this.mAppId), this.mLabel, this.mPackageName,
                        this.mLastUpdateTime, Boolean.valueOf(this.mIsGreyOut), this.mMarkBeforeGreyOut});
    }

    /**
     * Passing null clears the recorded mark.
     */
    public void setMarkBeforeGreyOut(Boolean mark) {
        this.mMarkBeforeGreyOut = mark;
    }

    public Boolean getMarkBeforeGreyOut() {
        return this.mMarkBeforeGreyOut;
    }
}
