/*
 * Routes two broadcast actions to registration or update work, depending on whether the device is
 * recorded as registered. When the device is unregistered, the software-update menu action
 * registers in the foreground and the setup-wizard-complete action registers in the background
 * after a delay. When it is registered, the same actions start a foreground update or a background
 * update by request. Any other action only logs a warning.
 */
package com.sec.android.fotaagent;

import android.content.Intent;

import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

public class GearManagerActionReceiver extends SafeBroadcastReceiver {

    @Override
    protected void handle() {
        Log.D("Receive broadcast message:" + action);

        if (FotaProviderState.isDeviceRegisteredDB() == false) {
            Log.I("Device is not registered...");

            // String.valueOf turns a null action into "null", which matches no case, so it reaches
            // default instead of throwing in the switch.
            switch (String.valueOf(action)) {
                case "sec.fotaprovider.action.SOFTWARE_UPDATE":
                    Log.I("register device by menu");
                    new ProcessRegister().registerDeviceOnForeground();
                    break;

                case "com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE":
                    Log.I("register device after setup wizard completed");
                    new ProcessRegister().registerDeviceOnBackgroundWithDelay();
                    break;

                default:
                    Log.W("wrong intent");
                    break;
            }
        } else {
            Log.I("Device is registered...");

            switch (String.valueOf(action)) {
                case "sec.fotaprovider.action.SOFTWARE_UPDATE":
                    Log.I("process FOTA by menu");
                    new ProcessFOTA().updateOnForeground();
                    break;

                case "com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE":
                    // This check only chooses the log message; both outcomes run the same
                    // background update by request.
                    if (isUpdatedGearPlugin(intent)) {
                        Log.I("process FOTA because Gear Plugin is updated");
                    } else {
                        Log.I("process FOTA because something requests such as SamsungPay");
                    }
                    new ProcessFOTA().updateOnBackgroundByRequest();
                    break;

                default:
                    Log.W("wrong intent");
                    break;
            }
        }
    }

    /**
     * Comparing from the literal side means a missing "sub_action" extra gives false rather than
     * an exception.
     */
    private boolean isUpdatedGearPlugin(Intent intent) {
        Log.I("");
        return "ACTION_PACKAGE_REPLACED".equals(intent
                .getStringExtra("sub_action"));
    }

}
