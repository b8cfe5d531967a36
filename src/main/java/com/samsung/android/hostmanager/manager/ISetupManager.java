package com.samsung.android.hostmanager.manager;

/**
 * Per-device setup operations for watch information and clock settings.
 */
public interface ISetupManager {

    boolean manageSetupInfo(int type);

    void changeIdleWatchfaceandSendJson(String pkgName);

    /**
     * Returns an int status code.
     */
    int restoreClockSettingsForPreType(String fileName, String destPath, String accessoryId, String requestMode, String messageResponse);

}
