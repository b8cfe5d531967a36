/*
 * Handler that forwards clock and settings sync messages to the JSON receivers, reading each
 * message's arguments from its Bundle by fixed keys.
 */
package com.samsung.android.hostmanager.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;

public class SyncHandler extends Handler {

    private static final String TAG = SyncHandler.class.getSimpleName();

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so this must be
     * created on a thread that has one; handleMessage then runs on that thread.
     */
    public SyncHandler() {
        super();
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            // Idle clock sync: the packageName and DEVICEID entries are passed to
            // ClockSettingsJSONReceiver.sendClockChangeOrder.
            case GlobalConst.SYNC_IDLE_CLOCK: { // SYNC_IDLE_CLOCK
                Log.d(TAG, "SyncHandler :: GlobalConst.SYNC_IDLE_CLOCK");
                Bundle bundle = msg.getData();
                String packageName = bundle.getString("packageName");
                String deviceId = bundle.getString("DEVICEID");
                Log.d(TAG, "IDLE_CLOCK = " + packageName);
                ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(packageName,deviceId);
            }; break;
            // Settings list sync: three Bundle values are applied for DEVICEID in order: smart
            // relay, wake-up by gesture, then power key double press. Any other message code is
            // ignored.
            case GlobalConst.SYNC_SETTING_LIST:{ // SYNC_SETTING_LIST
                Log.d(TAG, "SyncHandler :: GlobalConst.SYNC_SETTING_LIST");
                Bundle bundle = msg.getData();
                String deviceId = bundle.getString("DEVICEID");
                String smartRelayData = bundle.getString("smartrelay");
                String wakeUpData = bundle.getString("wakeupbygesture");
                String PDPressData = bundle.getString("powerkeydoublepressing");
                Log.d(TAG, "SmartRelay = " + smartRelayData + ", wakeUpData = " + wakeUpData + ", PDPressData = " + PDPressData);
                SettingsJSONReceiver.getInstance().updateSmartRelay(deviceId,smartRelayData);
                SettingsJSONReceiver.getInstance().updateWakeupByGesture(deviceId,wakeUpData);
                SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(deviceId,PDPressData);
            }; break;
        }
    }

}
