package com.samsung.android.hostmanager.pm.autoupdate;

/**
 * Runs the watch apps' auto update: checks for updates and follows the auto update settings.
 */
public interface IAutoUpdateController {
    boolean checkUpdateApps();

    void stopAutoUpdate();

    void notifyAutoUpdateSettingChanged();

    void notifyAutoUpdateNotificationSettingChanged();
}
