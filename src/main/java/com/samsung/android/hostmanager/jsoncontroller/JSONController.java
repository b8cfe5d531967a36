/*
 * Fans events out to a fixed, ordered set of receivers behind a single instance. Incoming data is
 * offered to each receiver in array order until one returns true. Create, destroy, connect and
 * disconnect events go to every receiver. The created flag makes onCreate run the receivers'
 * onCreate only once until onDestroy resets it. A disconnect also sends a broadcast carrying the
 * address before the receivers hear of it.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.pm.PMLogFileManager;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;

public class JSONController implements JSONReceiver {
    private static final String TAG = "JSONController";

    private static JSONReceiver instance;

    /**
     * The array order is the dispatch priority for incoming data. The array is built when the
     * controller is constructed, so each listed receiver's getInstance runs at that moment.
     */
    private JSONReceiver[] JSONReceiver = new JSONReceiver[]{
            ConnectionExchangeJSONReceiver.getInstance(),
            SettingsJSONReceiver.getInstance(),
            HomeScreenJSONReceiver.getInstance(),
            ControlMyDeviceJSONReceiver.getInstance(),
            AppsDataJSONReceiver.getInstance(),
            TimeJSONReceiver.getInstance(),
            PMJSONReceiver.getInstance(),
            ClockSettingsJSONReceiver.getInstance(),
            SamsungAccountController.getInstance(),
            CircleJSONReceiver.getInstance(),
            BnRJSONReceiver.getInstance(),
            WatchFaceJSONReceiver.getInstance(),
            SendLogConnectionSetting.getInstance(),
            PMLogFileManager.getInstance(),
            PushJSONReceiver.getInstance()
    };

    private boolean created = false;

    private JSONController() {

    }

    public static JSONReceiver getInstance() {
        if (instance == null) {
            instance = new JSONController();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // A repeated call returns early, so no receiver's onCreate runs twice until onDestroy
        // clears the flag.
        if (created) {
            Log.e(TAG, "Already created");
            return;
        }
        for (JSONReceiver jr : JSONReceiver) {
            jr.onCreate();
        }
        created = true;
    }

    @Override
    public boolean onDataAvailable(String address, String value) {
        Log.d(TAG, "we have [" + JSONReceiver.length + "] receivers");
        for (JSONReceiver jr : JSONReceiver) {
            Log.d(TAG, "passing data to [" + jr + "]");
            // The first receiver that returns true ends the loop. A message every receiver
            // declines passes through all of them unhandled.
            if (jr.onDataAvailable(address, value)) {
                Log.d(TAG, "json [" + value + "] was proceed by [" + jr.getClass().getSimpleName() + "] module");
                break;
            }
        }
        // Always false, whether or not a receiver consumed the message.
        return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cleared before the receivers are destroyed, so a later onCreate will create all of them
        // again.
        created = false;
        for (JSONReceiver jr : JSONReceiver) {
            jr.onDestroy();
        }
    }

    @Override
    public void onWearableConnected(String address) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onWearableConnected");
        for (JSONReceiver jr : JSONReceiver) {
            jr.onWearableConnected(address);
        }
    }

    @Override
    public void onWearableDisconnected(String address, int reason) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onWearableDisconnected");
        // The broadcast, with the address in the "btAddress" extra, is sent before any receiver's
        // onWearableDisconnected runs.
        Intent sapActionIntent = new Intent();
        sapActionIntent.setAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        sapActionIntent.putExtra("btAddress", address);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), sapActionIntent);

        for (JSONReceiver jr : JSONReceiver) {
            jr.onWearableDisconnected(address, reason);
        }
    }

}
