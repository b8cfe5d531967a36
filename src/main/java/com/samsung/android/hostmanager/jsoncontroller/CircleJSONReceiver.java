/*
 * Keeps the connected watch informed about a neck headset's pairing, installed features and
 * wearing state. On the watch's ready-for-restore response, it asks for auto pairing when a
 * headset is connected, stores which features the watch has installed, and sends the headset's
 * wearing-detection state. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy reacts to headset connect, state-change and connection-database updates. Both send
 * paths first look up the connected watch of type "Gear" and do not send while that watch uses an
 * SCS connection or is not connected. onCreate must run before onDestroy, because Android throws
 * IllegalArgumentException when unregistering a receiver that was never registered.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import org.json.JSONObject;

public class CircleJSONReceiver implements JSONReceiver {
    private static final String TAG = CircleJSONReceiver.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static JSONReceiver instance = null;

    public static CircleJSONReceiver getInstance() {
        if (instance == null) {
            instance = new CircleJSONReceiver();
        }
        return (CircleJSONReceiver) instance;
    }

    private CircleJSONReceiver() {
    }

    @Override
    public void onCreate() {
        // These four action strings must match the ones compared in mReceiver.onReceive, or a
        // broadcast is received but falls to the unknown-action log.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.neckletplugin.NECKLET_CONNECTED");
        intentFilter.addAction("com.samsung.android.necklet.service.STATE_CHANGE");
        intentFilter.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");
        intentFilter.addAction("com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS");
        HMApplication.getAppContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // A second call, or a call without a prior onCreate, makes unregisterReceiver throw
        // IllegalArgumentException.
        HMApplication.getAppContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int errorCode) {

    }

    @Override
    public boolean onDataAvailable(String deviceId, String value) {
        String msgID = JSONUtil.getMsgId(value);

        if (msgID.equals(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            // address is the connected headset's id, or null when none is connected. Null skips
            // the pairing request, and sendCircleWeaingStateToGear returns at once on null, but
            // the feature status is saved either way.
            String address = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
            if (address != null) {
                Log.d(TAG, "headset is Connected state. send message auto pairing to WMS...");
                SettingsJSONReceiver.getInstance().sendAutoPairingRequest(address, "Gear Circle", deviceId);
            }
            saveWearableStatusForCircle(deviceId);
            sendCircleWeaingStateToGear(address);
        }
        return false;
    }

    /**
     * Writes two settings per watch, with deviceId appended to the feature name: for deviceId "D1"
     * the keys are "install.svoice_D1" and "install.music_D1", each holding "true" or "false".
     * Nothing is written until the watch is initialized.
     */
    private void saveWearableStatusForCircle(String deviceId) {
        if (!ICHostManager.getInstance().isGearInitialed(deviceId)) {
            Log.d(TAG, "not Initilaed watch...skip save feature...");
            return;
        }

        boolean isInstalledSVoice = StatusUtils.isSupportFeatureWearable(deviceId, "install.svoice");
        boolean isInstalledMusicPlayer = StatusUtils.isSupportFeatureWearable(deviceId, "install.music");

        Log.d(TAG, "saveWearableStatusForCircle()::deviceId = " + deviceId + ", isInstalledSVoice = "
                + String.valueOf(isInstalledSVoice) + ", isInstalledMusicPlayer = " + String.valueOf(isInstalledMusicPlayer));

        // From M onward the app's own Settings provider class is used; on earlier releases the
        // platform Settings.System is used, with the same keys and values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.svoice_" + deviceId, String.valueOf(isInstalledSVoice));
            Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.music_" + deviceId, String.valueOf(isInstalledMusicPlayer));
        } else {
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.svoice_" + deviceId, String.valueOf(isInstalledSVoice));
            android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "install.music_" + deviceId, String.valueOf(isInstalledMusicPlayer));
        }
    }

    /**
     * A null connectedCircleDeviceID is reported as headset not connected (isConnectedCircle
     * false); any non-null id is reported as connected. The message goes to the connected Gear
     * watch, not to the headset.
     */
    private void sendCircleConnectedMessageToGear(String connectedCircleDeviceID) {
        Log.d(TAG, "sendCircleConnectedMessageToGear()");

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        boolean isConnected = IUHostManager.getInstance().isConnectedWithCM(deviceID);
        boolean isConnectedCircle = (connectedCircleDeviceID == null) ? false : true;

        Log.d(TAG, "connectedCircleDeviceID = " + connectedCircleDeviceID
                + ", isConnected(" + deviceID + ") = " + isConnected
                + ", connectedCircleDeviceID = " + connectedCircleDeviceID);

        // Sending stops unless the watch is connected with CM and is not on an SCS connection.
        if (!isConnected) {
            Log.d(TAG, "Don't send CircleConnectedMessage.");
            return;
        }

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS connected state. Don't send CircleConnectedMessage.");
            return;
        }

        JSONObject keyObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CIRCLE_STATE_INFO_MSG,
                deviceID, connectedCircleDeviceID, isConnectedCircle);
        JSONSender.getInstance().sendNotSecureMessage(keyObj.toString());
    }

    /**
     * deviceID is the headset id, while connectedDeviceID below is the watch; the message carries
     * both ids with the headset's wearing-detection value.
     */
    private void sendCircleWeaingStateToGear(String deviceID) {
        Log.d(TAG, "sendCircleWeaingStateToGear()::deviceID = " + deviceID);

        if (deviceID == null)
            return;

        String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        if (ICHostManager.getInstance().isSCSConnection(connectedDeviceID)) {
            Log.d(TAG, "SCS connected state. Don't send CircleConnectedMessage.");
            return;
        }

        // This checks the connection through SAPHolder, whereas sendCircleConnectedMessageToGear
        // checks through IUHostManager.
        if (!SAPHolder.isConnectedByCM(connectedDeviceID)) {
            Log.d(TAG, "BT is disconnected state. Don't send CircleConnectedMessage.");
            return;
        }

        // -1 is used when the setting is absent and is sent unchanged.
        int wearingDetectionState = Settings.System.getInt(
                HMApplication.getAppContext().getContentResolver(),
                "circle_wearing_detection",
                -1);

        Log.d(TAG, "circle_wearing_detection = " + wearingDetectionState);

        JSONObject keyObj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CIRCLE_WEARING_STATE_INFO,
                connectedDeviceID, deviceID, wearingDetectionState);
        JSONSender.getInstance().sendNotSecureMessage(keyObj.toString());
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            Log.d(TAG, "action = " + intent.getAction());

            action = intent.getAction();

            // A broadcast with no action is ignored after logging.
            if (action == null) {
                Log.d(TAG, "onReceive() Invalid action.");
                return;
            } else {
                Log.d(TAG, "G1G2switch:: HMSAPProviderService receive action = " + action);

                if (action.equals("com.samsung.android.neckletplugin.NECKLET_CONNECTED")) {
                    Log.e(TAG, "Action = com.samsung.android.neckletplugin.NECKLET_CONNECTED");
                    // The headset id from checkNeckletConnected is passed to the pairing request
                    // without a null check.
                    String deviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());

                    String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    SettingsJSONReceiver.getInstance().sendAutoPairingRequest(deviceID, "Gear Circle", connectedDeviceID);
                } else if (action.equals("com.samsung.android.necklet.service.STATE_CHANGE")) {
                    Log.e(TAG, "Action = com.samsung.android.necklet.service.STATE_CHANGE");
                    String deviceID = CommonUtils.checkNeckletConnected(HMApplication.getAppContext().getApplicationContext());
                    sendCircleWeaingStateToGear(deviceID);
                } else if (action.equals("com.samsung.android.uhm.db.CONNECTION_UPDATED")) {
                    Log.e(TAG, "Action = com.samsung.android.uhm.db.CONNECTION_UPDATED");

                    // The extra name "conntected" must match the sender's spelling exactly. A
                    // missing extra gives -1, which matches neither 1 nor 2, so nothing is sent.
                    int value = intent.getIntExtra("conntected", -1);
                    String deviceID = intent.getStringExtra("deviceId");

                    String deviceName = CommonUtils.getBTName(deviceID);

                    // The device's Bluetooth name is compared to "Gear Circle" without regard to
                    // case; any other device is ignored.
                    if (deviceName != null && "Gear Circle".toLowerCase().equals(deviceName.toLowerCase())) {
                        Log.d(TAG, "Gear Circle's DB is changed. connected state = " + value);
                        // Value 1 sends the state message with a null headset id. Value 2 sends
                        // the headset's id and asks for auto pairing, but only while the watch is
                        // connected with CM.
                        if (value == 1) {
                            sendCircleConnectedMessageToGear(null);
                        } else if (value == 2) {
                            String connectedDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                            if (IUHostManager.getInstance().isConnectedWithCM(connectedDeviceID)) {
                                sendCircleConnectedMessageToGear(deviceID);
                                SettingsJSONReceiver.getInstance().sendAutoPairingRequest(deviceID, "Gear Circle",
                                        connectedDeviceID);
                            }
                        }
                    }
                } else if (action.equals("com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS")) {
                    // The address extra is read only for logging; this action triggers no message.
                    String deviceID = intent.getStringExtra("address");
                    Log.d(TAG, "Action = com.samsung.android.necklet.service.CHANGE_CIRCLE_CONNECTABLE_SUCCESS. deviceID = " + deviceID);
                } else {
                    Log.d(TAG, "onReceive() Unknown action: " + action);
                }
            }
        }
    };
}
