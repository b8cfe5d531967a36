package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

/**
 * Sends requests to the health app as broadcasts addressed to its package: the action, and for a
 * sync start the watch's model name, protocol version and health device type.
 */
public class IntentDataConnection {
    private static final String TAG = "SHealth_Provider - IntentDataConnection";

    public static void sendDataToSHealth(String action) {
        send(new Intent(action));
    }

    public static void sendDataToSHealth(String action, String modelName, double version) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.MESSAGE_DEVICE, modelName);
        intent.putExtra(Constants.MESSAGE_VERSION, version);
        send(intent);
    }

    public static void sendDataToSHealth(String action, String modelName, double version, int deviceType) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.MESSAGE_DEVICE, modelName);
        intent.putExtra(Constants.MESSAGE_VERSION, version);
        intent.putExtra(Constants.MESSAGE_DEVICE_TYPE, deviceType);
        send(intent);
    }

    public static void sendErrorMsgToSHealth(String action, int errorCode) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.EXTRA_ERROR_CODE, errorCode);
        send(intent);
    }

    static void send(Intent intent) {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "send() : no context for " + intent.getAction());
            return;
        }
        intent.setPackage(Constants.SHEALTH_PACKAGE_NAME);
        WLOG.d(TAG, "send() : " + intent.getAction());
        BroadcastHelper.sendBroadcast(context, intent);
    }
}
