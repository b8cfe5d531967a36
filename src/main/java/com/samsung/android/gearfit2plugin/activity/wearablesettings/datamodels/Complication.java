/*
 * Describes one complication slot: its location and id, set by the constructor, optional D-day
 * hint text and UTC time, and a shortcut app class name. The D-day fields stay null until their
 * setters run. The shortcut class name starts with a fixed default that the setter can replace.
 * Every getter and setter logs its value at info level. The UTC value is kept as a plain string;
 * nothing here parses or checks it.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

public class Complication {
    private static final String TAG = Complication.class.getSimpleName();

    private String mLocation;//short name : location
    private String mID;
    private String mHintText_D_day = null;
    private String mUTC_Time_D_day = null;
    /**
     * Default shortcut target used when setShortcutAppClassName is never called.
     */
    private String mShortcutAppClassName = "com.samsung.shealth";

    public Complication(String location, String id) {
        mLocation = location;
        mID = id;
    }

    public String getLocation() {
        Log.i(TAG, "getLocation() : " + mLocation);

        return mLocation;
    }


    public String getID() {
        Log.i(TAG, "getID() : " + mID);

        return mID;
    }

    public String getHintText_D_day() {
        Log.i(TAG, "getHintText_D_day() : " + mHintText_D_day);
        return mHintText_D_day;
    }

    public String getUTC_D_day() {
        Log.i(TAG, "getUTC_D_day() : " + mUTC_Time_D_day);
        return mUTC_Time_D_day;
    }

    public String getShortcutAppClassName() {
        Log.i(TAG, "getShortcutAppClassName() : " + mShortcutAppClassName);
        return mShortcutAppClassName;
    }

    public void setLocation(String location) {
        Log.i(TAG, "setLocation() : " + location);

        mLocation = location;
    }

    public void setID(String id) {
        Log.i(TAG, "setID() : " + id);

        mID = id;
    }

    public void setHintText_D_day(String hintText) {
        Log.i(TAG, "setHintText_D_day() : " + hintText);
        mHintText_D_day = hintText;
    }

    public void setUTC_D_day(String UTC) {
        Log.i(TAG, "setUTC_D_day() : " + UTC);
        mUTC_Time_D_day = UTC;
    }

    public void setShortcutAppClassName(String className) {
        Log.i(TAG, "setShortcutAppClassName() : " + className);
        mShortcutAppClassName = className;
    }
}
