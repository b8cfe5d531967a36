package com.samsung.android.hostmanager.setup;

import android.os.Handler;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.manager.ISetupManager;
import java.io.File;
import java.util.ArrayList;

public abstract class SetupManager implements ISetupManager {
    private static final String TAG = "SetupManager";
    private Handler demoSyncHandler;
    private ArrayList<ClocksSetup> mRestoreClockList;
    private ArrayList<DetailedSetting> mRestoreWappList;
    private DeviceSetup mDeviceSetup = null;
    /**
     * Stays null until setDeviceType runs, so path-based work must come after it.
     */
    private String mDataFullPath = null;
    private String mDeviceId;

    private static class DetailedSetting {
        public String appName;
        public String clockType;
        public String packageName;
        public String settingFileName;
    }

    public SetupManager(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    // Data files for each device type live in their own directory under the app's files dir.
    public void setDeviceType(String deviceType) {
        Log.i(TAG, "setDeviceType(" + deviceType + ")  Setup No.2 *****************");
        // The path ends with a separator, so a file name can be appended directly. A null
        // deviceType becomes the segment "null".
        this.mDataFullPath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator;
    }

    public void setDemoSyncHandler(Handler handler) {
        Log.i(TAG, "setDemoSyncHandler() handler = " + handler + ",  Setup No.3 *****************");
        // Replaces any earlier handler, and null is stored as given.
        this.demoSyncHandler = handler;
    }

}
