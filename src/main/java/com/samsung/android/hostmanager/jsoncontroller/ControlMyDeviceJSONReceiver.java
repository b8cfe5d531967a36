/*
 * Dispatches JSON messages arriving from a connected wearable about find-my-watch alerts, remote
 * lock and reset, wearable location, host location sharing and screen lock. onDataAvailable reads
 * the message id, compares it against a fixed set of ids and calls the matching private handler,
 * returning true when one matched and false otherwise. Each handler pulls fields out with
 * JSONUtil.fromJSON, packs them into a Bundle and posts it to the HMSetupHandler singleton under a
 * GlobalConst message code. The lock and host-location handlers also persist per-device state, and
 * the host-location request is answered back to the wearable through JSONSender.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.utils.PrefUtils;

import org.json.JSONObject;

public class ControlMyDeviceJSONReceiver implements JSONReceiver {
    private static final String TAG = ControlMyDeviceJSONReceiver.class.getSimpleName();
    /**
     * Declared as the interface type and cast back in getInstance; it holds the one instance that
     * all callers share.
     */
    private static JSONReceiver sInstance;

    /**
     * Creates the receiver lazily on the first call and returns that same object on every later
     * call.
     */
    public static ControlMyDeviceJSONReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ControlMyDeviceJSONReceiver();
        }
        return (ControlMyDeviceJSONReceiver) sInstance;
    }

    /**
     * Private so instances can only come from getInstance.
     */
    private ControlMyDeviceJSONReceiver() {
    }

    @Override
    public boolean onDataAvailable(String deviceId, String jsonMessage) {
        String msgId = JSONUtil.getMsgId(jsonMessage);
        if (msgId.equals(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_FINDMYWATCH_STOPALERT_REQ");
            this.HandleStopAlertFindMyWatchFromWatchReq(jsonMessage);
            // After the handler message is posted, a STOP broadcast is also sent so listeners of
            // that action learn the alert ended.
            Intent intent = new Intent();
            intent.setAction("com.samsung.android.app.watchmanager.widget.fromfindmywatchmenu.STOP");
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES");
            this.HandleActivityStartAlertFindMyWatchFromWatchRes(jsonMessage);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_FIND_MY_WATCH_START_ALERT_RES");
            this.HandleStartAlertFindMyWatchFromWatchRes(jsonMessage);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_LOCK_DEVICE_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_LOCK_DEVICE_RES ");
            // Lock responses need deviceId because the lock state is stored per device.
            this.handleLockGearRes(jsonMessage, deviceId);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_RESET_DEVICE_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_RESET_DEVICE_RES ");
            this.handleResetGearRes(jsonMessage);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_LOCATION_RES");
            this.handleFMGWearableLocationRes(jsonMessage);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_LOCATION_SET_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_LOCATION_SET_REQ");
            // deviceId is both the preference owner and the destination of the reply sent by
            // handleHostLocationReq.
            this.handleHostLocationReq(jsonMessage, deviceId);
            return true;
        }
        if (msgId.equals(JSONUtil.HMMessage.MGR_SCREENLOCK_RSP.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SCREENLOCK_RSP");
            this.handleScreenLockRes(jsonMessage);
            return true;
        }
        return false;
    }

    private void HandleStopAlertFindMyWatchFromWatchReq(String jsonMessage) {
        // The reason is unboxed for the comparison; a value of 1 shows the unavailable-during-call
        // toast, while any other value only stops the alert.
        Integer reason = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_FIND_MY_WATCH_STOP_ALERT_REQ, jsonMessage, "reason");
        if (reason == 1) {
            Toast.makeText(HMApplication.getAppContext(), R.string.fmg_unavailable_during_call, Toast.LENGTH_LONG).show();
        }
        // This message carries no Bundle, only its code.
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_REQUEST_STOP_FIND_MY_WEARABLE_DEVICE_FROM_WEARABLE);
        HMSetupHandler.getInstance().sendMessage(message);
        Log.d(TAG, "handler message = " + message);
    }

    private void HandleActivityStartAlertFindMyWatchFromWatchRes(String jsonMessage) {
        Log.d(TAG, "HandleActivityStartAlertFindMyWatchFromWatchRes");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_FIND_MY_WATCH_ACTIVITY_START_ALERT_RES;
        Bundle bundle = new Bundle();
        // The result is forwarded as the raw string, unlike the screen-lock and location handlers,
        // which parse it to an int.
        bundle.putString("RESULT", (String) JSONUtil.fromJSON(hmMessage, jsonMessage, "result"));
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_DEVICE_ACTIVITY_STARTED_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
        Log.d(TAG, "handler message = " + message);
    }

    private void handleScreenLockRes(String jsonMessage) {
        Log.d(TAG, "handleScreenLockRes");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_SCREENLOCK_RSP;
        Bundle bundle = new Bundle();
        // The string result is parsed to an int, so "0" becomes 0; a non-numeric value throws
        // NumberFormatException out of onDataAvailable before anything is posted.
        bundle.putInt("RESULT", Integer.valueOf((String) JSONUtil.fromJSON(hmMessage, jsonMessage, "result")));
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RESPONSE_SCREENLOCK_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
        Log.d(TAG, "handler message = " + message);
    }

    private void HandleStartAlertFindMyWatchFromWatchRes(String jsonMessage) {
        Log.d(TAG, "HandleStartAlertFindMyWatchFromWatchRes");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_FIND_MY_WATCH_START_ALERT_RES;
        Bundle bundle = new Bundle();
        // The value read here is the "callstate" field, yet it is stored under the RESULT key the
        // handler expects.
        bundle.putInt("RESULT", Integer.valueOf((String) JSONUtil.fromJSON(hmMessage, jsonMessage, "callstate")));
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RESPONSE_FIND_MY_WEARABLE_ALERTSTART_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * The lifecycle and connection callbacks do nothing because this receiver keeps no state of
     * its own to set up or release.
     */
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWearableConnected(String deviceId) {
    }

    @Override
    public void onWearableDisconnected(String deviceId, int reason) {
    }

    /**
     * Maps the wearable's lock result onto the stored "screenlock_key" preference for this device,
     * then forwards the result unchanged to the handler.
     */
    private void handleLockGearRes(String jsonMessage, String deviceId) {
        String lockValue;
        Log.d(TAG, "handleLockGearRes Response!!");
        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_LOCK_DEVICE_RES, jsonMessage, "result");
        // equalsIgnoreCase on the literal means a null result matches no branch, so the stored
        // state is left as is.
        if ("success".equalsIgnoreCase(result)) {
            // A plain success toggles the stored lock state
            lockValue = "gearLock";
            String noLock = "noLock";
            String prefKey = "screenlock_key";
            String prefFile = "screenlock";
            // The toggle flips between the two values: stored "gearLock" becomes "noLock", and
            // anything else, including no stored value, becomes "gearLock"; for example a result
            // of "SUCCESS" with "noLock" stored writes "gearLock".
            if (lockValue.equals(PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFile, prefKey))) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFile, prefKey, noLock);
            } else {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFile, prefKey, lockValue);
            }
        } else if ("locked".equalsIgnoreCase(result)) {
            lockValue = "gearLock";
            String prefKey = "screenlock_key";
            String prefFile = "screenlock";
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFile, prefKey, lockValue);
        } else if ("unlocked".equalsIgnoreCase(result)) {
            lockValue = "noLock";
            String prefKey = "screenlock_key";
            String prefFile = "screenlock";
            PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), deviceId, prefFile, prefKey, lockValue);
        }
        // The result is posted whatever its value, including results that changed no preference.
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", result);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_FMG_LOCK_GEAR_RESPONSE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * Reset responses carry no local state, so the result string is only forwarded.
     */
    private void handleResetGearRes(String jsonMessage) {
        Log.d(TAG, "handleResetGearRes Response!!");
        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_RESET_DEVICE_RES, jsonMessage, "result");
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", result);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_FMG_RESET_GEAR_RESPONSE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * RESULT is parsed outside the try block, so a bad result value escapes this method, while
     * errors in the coordinates and time are caught below.
     */
    private void handleFMGWearableLocationRes(String jsonMessage) {
        Log.d(TAG, "HandleFMGWearableLocation Response!!");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_WEARABLE_LOCATION_RES;
        Bundle bundle = new Bundle();
        bundle.putInt("RESULT", Integer.valueOf((String) JSONUtil.fromJSON(hmMessage, jsonMessage, "result")));
        // Both start at zero so a field of an unexpected type falls back to 0.0 or 0.
        Double longitude = 0.0;
        Long time = 0L;
        // Each field may be a string or a number; for example "latitude":"37.5" and
        // "latitude":37.5 both give 37.5.
        try {
            // Values may arrive either as strings or as numbers
            Object latitudeValue = JSONUtil.fromJSON(hmMessage, jsonMessage, "latitude");
            Double latitude;
            if (latitudeValue instanceof String) {
                latitude = Double.parseDouble((String) latitudeValue);
            } else if (latitudeValue instanceof Double) {
                latitude = (Double) latitudeValue;
            } else {
                // At this point longitude still holds its 0.0 start value, so an unexpected
                // latitude type yields 0.0.
                latitude = longitude;
            }
            Object longitudeValue = JSONUtil.fromJSON(hmMessage, jsonMessage, "longitude");
            if (longitudeValue instanceof String) {
                longitude = Double.parseDouble((String) longitudeValue);
            } else if (longitudeValue instanceof Double) {
                longitude = (Double) longitudeValue;
            }
            Object timeValue = JSONUtil.fromJSON(hmMessage, jsonMessage, "time");
            if (timeValue instanceof String) {
                time = Long.parseLong((String) timeValue);
            } else if (timeValue instanceof Integer) {
                // Only String and Integer are converted; a value of any other type, such as a
                // Long, leaves time at 0.
                time = Long.parseLong(String.valueOf(timeValue));
            }
            Log.d(TAG, "latitude lat= " + latitude);
            Log.d(TAG, "latitude lon= " + longitude);
            Log.d(TAG, "time= " + time);
            // The three puts come only after all parsing succeeds, so a parse failure leaves the
            // Bundle with RESULT alone rather than partial coordinates.
            bundle.putDouble("LATITUDE", latitude);
            bundle.putDouble("LONGITUDE", longitude);
            bundle.putLong("TIME", time);
        }
        catch (Exception e) {
            Log.d(TAG, "Exception caught " + e.toString());
        }
        // The message is posted even when the coordinate parsing threw, letting the handler see
        // the result without a location.
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_RESPONSE_WEARABLE_LOCATION_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * State 0 disables and state 1 enables location sharing, both in the system setting and in the
     * per-device "share_location_pref" preference; any other state changes nothing but is still
     * forwarded and acknowledged.
     */
    private void handleHostLocationReq(String jsonMessage, String deviceId) {
        Log.d(TAG, "handleHostLocation Request!!");
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_LOCATION_SET_REQ;
        Integer state = (Integer) JSONUtil.fromJSON(hmMessage, jsonMessage, "state");
        if (state == 0) {
            // From Android M onward the write goes through the app's own Settings provider class,
            // while older releases use android.provider.Settings directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "cmw_location_share_info", "false");
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "cmw_location_share_info", "false");
            }
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "share_location_pref", String.valueOf(false));
        } else if (state == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "cmw_location_share_info", "true");
            } else {
                android.provider.Settings.System.putString(HMApplication.getAppContext().getContentResolver(), "cmw_location_share_info", "true");
            }
            PrefUtils.updatePreference(HMApplication.getAppContext(), deviceId, "share_location_pref", String.valueOf(true));
        }
        Bundle bundle = new Bundle();
        // state is unboxed here, so a message without the field fails at the earlier comparison
        // before reaching this point.
        bundle.putInt("state", state);
        bundle.putString("deviceId", deviceId);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CHANGE_HOST_LOCATION_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
        // The reply is always "success", sent after the handler message has been posted.
        this.sendJsonResponseLocationChange(deviceId, "success");
    }

    /**
     * Builds the MGR_LOCATION_SET_RES message for the device with the given result and sends its
     * string form through the non-secure channel.
     */
    private void sendJsonResponseLocationChange(String deviceId, String result) {
        JSONObject object = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_LOCATION_SET_RES, deviceId, result);
        JSONSender.getInstance().sendNotSecureMessage(object.toString());
    }
}
