package com.samsung.accessory.saproviders.salbsserver;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerExerciseInfoService;
import com.samsung.accessory.saproviders.salbsserver.service.SALbsServerLocationInfoService;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The location and exercise agent: the watch asks for the phone's GPS or network fixes, single or batched,
 * and for exercise metrics from the phone's GPS. Its two services report through ProvideHandler, which sends
 * their results to the watch. Method 1 is GPS and 2 the network provider.
 */
public class SALbsServerProviderImpl extends SAAgentV2 {
    private static final String TAG = "SALbsServerProviderImpl";
    public static final int LBS_CHANNEL_ID = 108;

    private final ProvideHandler mProvideHandler = new ProvideHandler();
    private final SALbsServerLocationInfoService mLocationInfo;
    private final SALbsServerExerciseInfoService mExerciseInfo;
    private SALbsServerConnection mConnection;

    public SALbsServerProviderImpl(Context context) {
        super(TAG, context, SALbsServerConnection.class);
        mLocationInfo = new SALbsServerLocationInfoService(getApplicationContext(), mProvideHandler);
        mExerciseInfo = new SALbsServerExerciseInfoService(getApplicationContext(), mProvideHandler);
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, "onServiceConnectionResponse " + result);
        if (result == CONNECTION_SUCCESS && socket != null) {
            mConnection = (SALbsServerConnection) socket;
        }
    }

    @Override
    public void releaseAgent() {
        stopAll();
        super.releaseAgent();
    }

    private void stopAll() {
        mLocationInfo.removeLocation(1);
        mLocationInfo.removeLocation(2);
        mExerciseInfo.exerciseInfoDestroy();
    }

    private void onDataAvailable(String data) {
        Log.d(TAG, "onDataAvailable " + data);
        try {
            JSONObject request = new JSONObject(data);
            String msgId = request.getString(SALbsServerModel.MSG_ID);
            JSONObject response = new JSONObject();
            int result = 0;
            switch (msgId) {
                case SALbsServerModel.LOCATION_START_REQ:
                    result = mLocationInfo.updateLocation(request.getInt(SALbsServerModel.METHOD),
                            request.optInt("interval"), request.optInt("batchingInterval"));
                    break;
                case SALbsServerModel.LOCATION_STOP_REQ:
                    mLocationInfo.removeLocation(request.getInt(SALbsServerModel.METHOD));
                    break;
                case SALbsServerModel.LOCATION_BATCHING_REQ:
                    mLocationInfo.changeBatchingInterval(request.getInt(SALbsServerModel.METHOD),
                            request.getInt("batchingInterval"));
                    break;
                case SALbsServerModel.LOCATION_STATUS_REQ:
                    int method = request.getInt(SALbsServerModel.METHOD);
                    response.put("running", mLocationInfo.getRunningStatus(method));
                    response.put("batching", mLocationInfo.getBatchingStatus(method));
                    response.put("batchingInterval", mLocationInfo.getBatchingInterval(method));
                    response.put("providerEnabled", mLocationInfo.getProviderStatus(method));
                    break;
                case SALbsServerModel.LOCATION_SETTING_REQ:
                    result = mLocationInfo.switchLocationSetting(request.getInt("switchMethod"));
                    break;
                case SALbsServerModel.EXERCISE_START_REQ:
                    result = mExerciseInfo.startExerciseInfo(request.getInt("exerciseType"),
                            (float) request.getDouble("weight"), (float) request.getDouble("height"),
                            request.optInt("serviceType"), (float) request.optDouble("stride", 0),
                            request.optInt("interval", 1), (float) request.optDouble("coachingSpeed", 0),
                            (float) request.optDouble("coachingPace", 0),
                            (float) request.optDouble("coachingDistance", 0), request.optInt("autoPauseSensitivity"),
                            request.optInt("autoPauseEnabled"), request.optInt("coachingType"),
                            request.optInt("coachingOption"));
                    break;
                case SALbsServerModel.EXERCISE_RESTART_REQ:
                    result = mExerciseInfo.restartExerciseInfo(request.getInt("exerciseType"),
                            (float) request.getDouble("weight"), (float) request.getDouble("height"),
                            request.optInt("serviceType"), (float) request.optDouble("stride", 0),
                            request.optInt("interval", 1), (float) request.optDouble("coachingSpeed", 0),
                            (float) request.optDouble("coachingPace", 0),
                            (float) request.optDouble("coachingDistance", 0), request.optInt("autoPauseSensitivity"),
                            request.optInt("coachingType"), request.optInt("coachingOption"),
                            request.optInt("autoPauseEnabled"));
                    break;
                case SALbsServerModel.EXERCISE_STOP_REQ:
                    mExerciseInfo.stopExerciseInfo();
                    break;
                case SALbsServerModel.EXERCISE_PENDINGSTOP_REQ:
                    mExerciseInfo.pendingstopExerciseInfo();
                    break;
                case SALbsServerModel.EXERCISE_PAUSE_REQ:
                    mExerciseInfo.pauseExerciseInfo();
                    break;
                case SALbsServerModel.EXERCISE_RESUME_REQ:
                    mExerciseInfo.resumeExerciseInfo();
                    break;
                case SALbsServerModel.EXERCISE_INTERVAL_REQ:
                    mExerciseInfo.changeintervalExerciseInfo(request.getInt("interval"));
                    break;
                case SALbsServerModel.EXERCISE_COACHING_REQ:
                    mExerciseInfo.changeCoachingSet((float) request.getDouble("coachingSpeed"),
                            (float) request.getDouble("coachingPace"), (float) request.getDouble("coachingDistance"),
                            request.getInt("coachingType"));
                    break;
                case SALbsServerModel.EXERCISE_AUTOPAUSE_REQ:
                    mExerciseInfo.setAutoPauseEnabled(request.getInt("autoPauseEnabled"));
                    break;
                case SALbsServerModel.EXERCISE_AUTOPAUSEPARAM_REQ:
                    mExerciseInfo.setAutoPauseParameter((float) request.getDouble("autoPauseSpeed"),
                            request.getInt("autoPauseTime"), request.getInt("autoPauseOption"));
                    break;
                case SALbsServerModel.EXERCISE_FLUSH_REQ:
                    mExerciseInfo.flushExerciseInfo();
                    break;
                case SALbsServerModel.EXERCISE_GPSFLUSH_REQ:
                    mExerciseInfo.flushGpsStatus();
                    break;
                case SALbsServerModel.EXERCISE_SCALEFACTOR_REQ:
                    mExerciseInfo.setScaleFactorUpdateEnabled(request.getBoolean("enabled"));
                    break;
                case SALbsServerModel.EXERCISE_SCALEFACTORFLUSH_REQ:
                    mExerciseInfo.flushScaleFactorInfoStatus();
                    break;
                case SALbsServerModel.EXERCISE_STATUS_REQ:
                    result = mExerciseInfo.getExerciseStatus();
                    break;
                default:
                    Log.d(TAG, "unknown request " + msgId);
                    return;
            }
            response.put(SALbsServerModel.MSG_ID, msgId.replace("-req", "-rsp"));
            response.put(SALbsServerModel.RESULT, result);
            send(response);
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "cannot serve " + data, e);
        }
    }

    private void send(JSONObject message) {
        if (mConnection == null) {
            Log.d(TAG, "no watch connected: " + message);
            return;
        }
        try {
            mConnection.send(LBS_CHANNEL_ID, message.toString().getBytes());
        } catch (IOException e) {
            Log.e(TAG, "send failed", e);
        }
    }

    /**
     * Turns the services' reports into messages to the watch: what 2 is a fix, a batch of fixes or a
     * provider's state (arg1 the method, arg2 the state), 7 the end of an exercise's grace time, 8 exercise
     * results or state, 16 the scale factors.
     */
    public class ProvideHandler extends Handler {
        ProvideHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject message = new JSONObject();
                switch (msg.what) {
                    case 2:
                        if (msg.obj == null) {
                            message.put(SALbsServerModel.MSG_ID, SALbsServerModel.LOCATION_STATUS_IND);
                            message.put(SALbsServerModel.METHOD, msg.arg1);
                        } else {
                            SALbsServerjSonDataModel.LocationInfoArray fixes;
                            if (msg.obj instanceof Location) {
                                Location fix = (Location) msg.obj;
                                fixes = new SALbsServerjSonDataModel.LocationInfoArray();
                                fixes.addLocationInfo(msg.arg1, fix.getTime(), fix.getLatitude(), fix.getLongitude(),
                                        fix.getAltitude(), fix.getSpeed(), fix.getBearing(), fix.getAccuracy(), -1.0);
                            } else {
                                fixes = (SALbsServerjSonDataModel.LocationInfoArray) msg.obj;
                            }
                            message.put(SALbsServerModel.MSG_ID, SALbsServerModel.LOCATION_IND);
                            message.put(SALbsServerModel.LIST, fixes.toJSON());
                        }
                        message.put(SALbsServerModel.STATUS, msg.arg2);
                        break;
                    case 7:
                        mExerciseInfo.stopExerciseInfo();
                        return;
                    case 8:
                        message.put(SALbsServerModel.MSG_ID, SALbsServerModel.EXERCISE_IND);
                        message.put(SALbsServerModel.RESULT, msg.arg1);
                        message.put(SALbsServerModel.STATUS, msg.arg2);
                        if (msg.obj != null) {
                            message.put(SALbsServerModel.LIST, ((SALbsServerjSonDataModel.ExerciseInfoArray) msg.obj).toJSON());
                        }
                        break;
                    case 16:
                        message.put(SALbsServerModel.MSG_ID, SALbsServerModel.SCALEFACTOR_IND);
                        message.put(SALbsServerModel.LIST, new JSONArray(msg.obj));
                        break;
                    default:
                        return;
                }
                send(message);
            } catch (JSONException e) {
                Log.e(TAG, "cannot report " + msg.what, e);
            }
        }
    }

    public class SALbsServerConnection extends SASocket {
        public SALbsServerConnection() {
            super(SALbsServerConnection.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            onDataAvailable(new String(data));
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
            Log.e(TAG, "connection error " + errorCode + ": " + errorMessage);
        }

        @Override
        protected void onServiceConnectionLost(int reason) {
            Log.d(TAG, "connection lost " + reason);
            if (mConnection == this) {
                mConnection = null;
                stopAll();
            }
        }
    }
}
