/*
 * An IAutoUpdateController that does no work: each method only logs, and checkUpdateApps always
 * returns false.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import com.samsung.android.hostmanager.pm.log.Log;

public class MockAutoUpdateController implements IAutoUpdateController {
    private static final String TAG = "PM:" + MockAutoUpdateController.class.getSimpleName();

    private MockAutoUpdateController() {

    }

    /**
     * The holder class builds the single instance when it is first loaded, on the first
     * getInstance call, and class loading makes that creation thread-safe.
     */
    static class Holder {
        private static MockAutoUpdateController mSingleton = new MockAutoUpdateController();
    }

    public static IAutoUpdateController getInstance() {
        return Holder.mSingleton;
    }

    @Override
    public boolean checkUpdateApps() {
        Log.d(TAG, "checkUpdateApps");
        return false;
    }

    @Override
    public void stopAutoUpdate() {
        Log.d(TAG, "stopAutoUpdate");
    }

    @Override
    public void notifyAutoUpdateSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateSettingChanged");
    }

    @Override
    public void notifyAutoUpdateNotificationSettingChanged() {
        Log.d(TAG, "notifyAutoUpdateNotificationSettingChanged");
    }

}
