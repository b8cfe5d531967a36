package com.samsung.android.hostmanager.setup;

import android.util.Log;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;
import java.util.ArrayList;

public abstract class SetupManager implements ISetupManager {
    private static final String TAG;
    /**
     * Every DeviceSetup created from this manager reads this field for its log lines, so they all
     * report the same id.
     */
    private String mDeviceId;

    /*
     * Holds the per-device setup lists and settings, with accessors, change
     * methods and remove methods that log the device id.
     */
    public class DeviceSetup {
        /**
         * Null until setSettings is called and again after removeSettings, so getSettings may
         * return null.
         */
        private SettingsSetup mSettingsSetup;
        private ArrayList<ClocksSetup> mClocksSetupList = new ArrayList<>();
        private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = new ArrayList<>();
        private ArrayList<MyAppsSetup> mMyAppsSetupList = new ArrayList<>();
        private ArrayList<FontsSetup> mFontsSetupList = new ArrayList<>();
        private ArrayList<TTSSetup> mTTSSetupList = new ArrayList<>();
        private ArrayList<IMESetup> mIMESetupList = new ArrayList<>();
        private ArrayList<AppsOrderSetup> mAppsOrderSetupList = new ArrayList<>();

        /**
         * Stores the caller's list itself, not a copy, so a later remove call also empties the
         * caller's list. Passing null makes the matching remove method throw NullPointerException.
         */
        protected void changeClockList(ArrayList<ClocksSetup> list) {
            mClocksSetupList = list;
        }

        protected void changeClockOrderList(ArrayList<ClocksOrderSetup> list) {
            mClocksOrderSetupList = list;
        }

        protected void changeMyAppList(ArrayList<MyAppsSetup> list) {
            mMyAppsSetupList = list;
        }

        protected void changeFontsList(ArrayList<FontsSetup> list) {
            mFontsSetupList = list;
        }

        protected void changeTTSList(ArrayList<TTSSetup> list) {
            mTTSSetupList = list;
        }

        protected void changeIMEList(ArrayList<IMESetup> list) {
            mIMESetupList = list;
        }

        protected void changeAppsOrderList(ArrayList<AppsOrderSetup> list) {
            mAppsOrderSetupList = list;
        }

        /**
         * Returns the stored list itself, so edits made through it change this device's setup
         * directly.
         */
        protected ArrayList<ClocksSetup> getClockList() {
            return mClocksSetupList;
        }

        protected ArrayList<ClocksOrderSetup> getClocksOrderList() {
            return mClocksOrderSetupList;
        }

        protected ArrayList<MyAppsSetup> getMyAppsList() {
            return mMyAppsSetupList;
        }

        protected ArrayList<FontsSetup> getFontsList() {
            return mFontsSetupList;
        }

        protected ArrayList<TTSSetup> getTTSList() {
            return mTTSSetupList;
        }

        protected ArrayList<IMESetup> getIMEList() {
            return mIMESetupList;
        }

        protected ArrayList<AppsOrderSetup> getAppsOrderList() {
            return mAppsOrderSetupList;
        }

        protected SettingsSetup getSettings() {
            return mSettingsSetup;
        }

        protected void setSettings(SettingsSetup setup) {
            Log.d(SetupManager.TAG, "setSettings : " + setup);
            mSettingsSetup = setup;
        }

        protected void removeClockList() {
            // Clears in place rather than replacing the list, so any reference taken from a getter
            // or passed to a change method becomes empty too. The log line after it therefore
            // always prints an empty list.
            mClocksSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeClockList() mDeviceID = ").append(mDeviceId).append(" ,mClocksSetupList = ").append(mClocksSetupList).toString());
        }

        protected void removeClocksOrderList() {
            mClocksOrderSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeClocksOrderList() mDeviceID = ").append(mDeviceId).append(" ,mClocksOrderSetupList = ").append(mClocksOrderSetupList).toString());
        }

        protected void removeMyAppsList() {
            mMyAppsSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeMyAppsList() mDeviceID = ").append(mDeviceId).append(" ,mMyAppsSetupList = ").append(mMyAppsSetupList).toString());
        }

        protected void removeFontsList() {
            mFontsSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeFontsList() mDeviceID = ").append(mDeviceId).append(" ,mFontsSetupList = ").append(mFontsSetupList).toString());
        }

        protected void removeTTSList() {
            mTTSSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeTTSList() mDeviceID = ").append(mDeviceId).append(" ,mTTSSetupList = ").append(mTTSSetupList).toString());
        }

        protected void removeIMEList() {
            mIMESetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeIMEList() mDeviceID = ").append(mDeviceId).append(" ,mIMESetupList = ").append(mIMESetupList).toString());
        }

        protected void removeAppsOrderList() {
            mAppsOrderSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeAppsOrderList() mDeviceID = ").append(mDeviceId).append(" ,mAppsOrderSetupList = ").append(mAppsOrderSetupList).toString());
        }

        protected void removeSettings() {
            mSettingsSetup = null;
            // Always logs null, since the field is cleared before the log line is built.
            Log.d(TAG, new StringBuilder().append("removeSettings() mDeviceID = ").append(mDeviceId).append(" ,mSettingsSetup = ").append(mSettingsSetup).toString());
        }

        // Rethrows any throwable without the compiler requiring it to be declared.
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
