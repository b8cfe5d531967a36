/*
 * Setup manager for one device id that adds only a constructor log line to the behaviour inherited
 * from SetupManager.
 */
package com.samsung.android.hostmanager.setup;

import android.util.Log;

public class GearSetupManager extends SetupManager {
    private static final String TAG = "GearSetupManager";

    public GearSetupManager(String deviceId) {
        super(deviceId);
        Log.i(TAG, "GearSetupManager(" + deviceId + ")  No.1 *****************");
    }
}
