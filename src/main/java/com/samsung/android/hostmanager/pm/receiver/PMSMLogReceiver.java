/*
 * Handles a broadcast that requests logs. When the action matches, it asks the device factory for
 * the connected device ID of the given type and logs whether one was found. It then sends a
 * dump-file request message carrying that ID over the non-secure JSON channel. The request is sent
 * even when the ID is null or empty; only the log text differs.
 */
package com.samsung.android.hostmanager.pm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.JSONSender;

import org.json.JSONObject;

public class PMSMLogReceiver extends BroadcastReceiver {
    private static final String TAG = PMSMLogReceiver.class.getSimpleName();
    /**
     * Kept as an instance field and overwritten on each matching broadcast.
     */
    String deviceID = "";

    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d(TAG, "Receive SamsungMembers Logrequest");
        // A null intent or any other action is ignored.
        if ((intent != null) && (intent.getAction().equals("com.samsung.android.gearlog_sm_request"))) {
            Log.d(TAG, "jdoe Send LogRequest to Gear");

            WearableDeviceFactory wd = WearableDeviceFactory.getInstance();
            deviceID = wd.getConnectedDeviceIdByType("Gear");

            if ((deviceID == null) || deviceID.equals("") || deviceID.isEmpty()) {
                com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Device Id is not verified : " + deviceID);
            } else {
                com.samsung.android.hostmanager.pm.log.Log.d(TAG, "Device Id is " + deviceID);
            }
            com.samsung.android.hostmanager.pm.log.Log.d(TAG,
                    "sendJSONDataFromApp()::MGR_SAMSUNGMEMBERS_DUMPFILE_REQ" + deviceID);
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_REQ, deviceID);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }
}
