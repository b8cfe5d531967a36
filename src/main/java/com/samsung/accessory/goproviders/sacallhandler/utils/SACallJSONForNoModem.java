package com.samsung.accessory.goproviders.sacallhandler.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.TAGCallControlCommand;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.TAGCallStateChange;
import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerModel.TAGRequestCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calls of a watch that has no modem and no Bluetooth call link: the phone tells it each change
 * of the call state, and places, answers and ends calls on its requests.
 */
public class SACallJSONForNoModem {
    private static final String TAG = "SACallJSONForNoModem";
    /** Call control commands of the watch. */
    private static final String COMMAND_ANSWER = "ANSWER";
    private static final String COMMAND_END = "END";

    /**
     * The call state change message: IDLE, RINGING, OFFHOOK, or WAITING for a call that rings while
     * another is held. null for any other state.
     */
    public static String makeJsonforCallStateChange(int state, String number, boolean callWaitingStatus) {
        String name;
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            name = callWaitingStatus ? "WAITING" : "RINGING";
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            name = "OFFHOOK";
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            name = "IDLE";
        } else {
            return null;
        }
        try {
            return new JSONObject().put(SACallHandlerModel.MSG_ID, TAGCallStateChange.IDENTIFIER)
                    .put(TAGCallStateChange.CALL_STATE_CHANGE, name)
                    .put(TAGCallStateChange.CALL_STATE_CHANGE_NUMBER, number).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Places the call the watch asks for. */
    public static void getJsonForRequestCall(Context context, String inputData) {
        String number = read(inputData, TAGRequestCall.REQUEST_CALL_NUMBER);
        if (number == null) {
            return;
        }
        Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(call);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot call: " + e);
        }
    }

    /** Ends the ringing call the watch rejects. */
    public static void getJsonForRejectCall(Context context, String inputData, TelephonyManager telephonyManager,
            boolean isSamsungDevice) {
        control(context, COMMAND_END);
    }

    /** Answers (ANSWER) or ends (END) the call. */
    public static void getJsonForCallControlCommand(Context context, String inputData, TelephonyManager telephonyManager) {
        String command = read(inputData, TAGCallControlCommand.COMMAND);
        if (command != null) {
            control(context, command);
        }
    }

    private static void control(Context context, String command) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        try {
            if (COMMAND_ANSWER.equals(command)) {
                telecomManager.acceptRingingCall();
            } else if (COMMAND_END.equals(command)) {
                telecomManager.endCall();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no permission for " + command);
        }
    }

    private static String read(String inputData, String key) {
        try {
            return new JSONObject(inputData).optString(key, null);
        } catch (JSONException e) {
            Log.e(TAG, "not a request: " + inputData);
            return null;
        }
    }
}
