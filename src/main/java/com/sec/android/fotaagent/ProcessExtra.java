package com.sec.android.fotaagent;

/**
 * Steps outside the usual update flow.
 */
public class ProcessExtra {
    /**
     * The registered watch answered under a device id of another type (IMEI to TWID): it is
     * registered again, under the id it gives now.
     */
    public void changeDeviceInfo() {
        new ProcessRegister().registerDeviceOnBackgroundWithDelay();
    }
}
