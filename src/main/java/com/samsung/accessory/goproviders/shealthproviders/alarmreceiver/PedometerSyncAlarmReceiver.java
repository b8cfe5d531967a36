/*
 * Handles a broadcast that either re-arms the pedometer sync alarm after boot or, on a timer
 * firing, starts the accessory agent service and sends a start-service request to the health app
 * for the connected wearable. Nothing happens unless a system setting reports the watch manager as
 * connected. The wearable type from GearTypeFinder is first matched against the
 * Constants.DeviceInformation table; only types missing from that table reach the hand-written
 * switch of per-model requests.
 */
package com.samsung.accessory.goproviders.shealthproviders.alarmreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.PedometerUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgent;
import com.samsung.accessory.goproviders.shealthproviders.wearableconnection.HealthSAgentManager;

public class PedometerSyncAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "SHealth_Provider - PedometerSyncAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The connection gate runs before the null-intent check, so a missing or non-connected
        // setting drops every broadcast, including boot completion.
        if (isWatchManagerConnected(context) == false) {
            return;
        }

        if (intent == null) {
            WLOG.e(TAG, "onReceive() : Intent is Null");
            return;
        }

        String action = intent.getAction();
        WLOG.d(TAG, "onReceive() : Action = " + action);

        // A null action makes equalsIgnoreCase return false, so an intent without an action is
        // treated as a timer-triggered sync rather than a boot.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
            PedometerUtil.getInstance().resetAlarmOnSync(context);
        } else {
            WLOG.d(TAG, "[WEARABLE_FLOW] onReceive() : [2] Sync trigger by Timer");
            startSAPService();

            int gearType = GearTypeFinder.getInstance().getWearableType();
            Constants.DeviceInformation[] deviceInformationList = Constants.DeviceInformation.values();
            // The first table entry whose manager device type equals gearType sends its model
            // name, protocol version and health device type, then returns, so the switch below
            // never runs for that type.
            for (Constants.DeviceInformation deviceInfo: deviceInformationList) {
                if (gearType == deviceInfo.getManagerDeviceType()) {
                    WLOG.d(TAG, "SendSAPOnSyncWithDelay.handleMessage() : Send SAP deviceInformation : " + deviceInfo.getModelName());

                    IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE, deviceInfo.getModelName(), deviceInfo.getSupportedProtocolVersion(), deviceInfo.getHealthDeviceType());
                    return;
                }
            }

            switch (gearType) {
                case Constants.DEVICE_TYPE.GEAR_1:
                    WLOG.d(TAG, "onReceive() : Send Gear1 Request");

                    // Platform levels above M get RECEIVER_ACTION_REQUEST; M and below get the
                    // BACKWARD variant of the request action.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST);
                    } else {
                        IntentDataConnection.sendDataToSHealth(Constants.RECEIVER_ACTION_REQUEST_BACKWARD);
                    }
                    break;

                case Constants.DEVICE_TYPE.GEAR_2:
                case Constants.DEVICE_TYPE.GEAR_2LITE:
                    WLOG.d(TAG, "onReceive(): Send Gear2 Request");
                    IntentDataConnection.sendDataToSHealth(Constants.ACTION_SHEALTH_START_SERVICE);
                    break;

                case Constants.DEVICE_TYPE.GEAR_S:
                    WLOG.d(TAG, "onReceive(): Send GearS Request");
                    // Gear S uses a fixed protocol version of 3.01 and, unlike the S2 and Fit2
                    // cases, passes no device type argument.
                    IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                            Constants.MODEL_NAME_GEARS, 3.01);
                    break;

                case Constants.DEVICE_TYPE.GEAR_S2:
                    WLOG.d(TAG, "onReceive(): Send GearS2 Request");
                    // Gear S2
                    double s2Version = FunctionUtil.getProtocolVersion(Constants.DEVICE_TYPE.GEAR_S2);
                    // When getProtocolVersion returns 0 the request is skipped and only the log
                    // line above is written.
                    if (s2Version != 0) {
                        IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                                Constants.MODEL_NAME_GEARS2, s2Version,
                                Constants.GEARS2_DEVICE_TYPE);
                    }
                    break;

                case Constants.DEVICE_TYPE.GEAR_FIT2:
                    WLOG.d(TAG, "onReceive() : Send Gear Fit2 Request");
                    double gearfit2Version = FunctionUtil.getProtocolVersion(Constants.DEVICE_TYPE.GEAR_FIT2);
                    // Same rule as the S2 case: a version of 0 means no request is sent for the
                    // Fit2.
                    if (gearfit2Version != 0) {
                        IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                                Constants.MODEL_NAME_GEAR_FIT2, gearfit2Version,
                                Constants.GEAR_FIT2_DEVICE_TYPE);
                    }
                    break;

                default:
                    WLOG.e(TAG, "onReceive() : No matched device");
                    break;
            }
        }
    }

    /**
     * Builds an explicit intent for HealthSAgent, limited to this app's package, and hands it with
     * the current time in milliseconds to HealthSAgentManager.
     */
    private void startSAPService() {
        Intent starterServiceIntent = new Intent(ShealthProvidersApplication.getAppContext(),
                HealthSAgent.class);
        starterServiceIntent.setPackage(ShealthProvidersApplication.getAppContext().getPackageName());
        HealthSAgentManager.getInstance().startSAPServiceV2(System.currentTimeMillis(), starterServiceIntent);
    }

    /**
     * A missing setting reads as null and counts as not connected; only an exact, case-sensitive
     * match with the CONNECTED constant returns true.
     */
    private boolean isWatchManagerConnected(Context context) {
        String value = Settings.System.getString(context.getContentResolver(),
                Constants.WMANAGER_CONNECTED);
        boolean result = value != null && value.equals(Constants.WManagerConnected.CONNECTED);
        WLOG.d(TAG, "isWatchManagerConnected() : result = "+ result);
        return result;
    }
}
