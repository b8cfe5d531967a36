/*
 * Declares the setup data a device exposes as typed lists of clocks, clock order, my apps, fonts,
 * TTS, IME and app order, plus a single settings object. GearDeviceManager builds a
 * GearSetupManager for each device, and ManagerUtils.getSetupMgr casts whatever it receives to
 * SetupManager.
 */
package com.samsung.android.hostmanager.manager;

import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;

import java.util.ArrayList;

public interface ISetupManager {

    boolean manageSetupInfo(int type);

    ArrayList<ClocksSetup> getClockSetupList();

    ArrayList<ClocksOrderSetup> getClockOrderSetupList();

    ArrayList<MyAppsSetup> getMyAppsSetupList();

    ArrayList<FontsSetup> getFontsSetupList();

    ArrayList<TTSSetup> getTTSSetupList();

    ArrayList<IMESetup> getIMESetupList();

    ArrayList<AppsOrderSetup> getAppsOrderSetupList();

    SettingsSetup getSettingsSetup();

    void changeIdleWatchfaceandSendJson(String pkgName);

    /**
     * Returns an int rather than a boolean, unlike manageSetupInfo above.
     */
    int restoreClockSettingsForPreType(String fileName, String destPath, String accessoryId, String requestMode, String messageResponse);

}
