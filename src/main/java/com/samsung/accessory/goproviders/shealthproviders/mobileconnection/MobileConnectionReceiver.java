package com.samsung.accessory.goproviders.shealthproviders.mobileconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the health app's broadcasts (and the watch's disconnection) and passes each on under its
 * internal action: the health app's answers for the watch go to the sync, the rest to the app's
 * screens as local broadcasts.
 */
public class MobileConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = "SHealth_Provider - MobileConnectionReceiver";
    private static final Map<String, String> INTERNAL = new HashMap<>();
    private static final Map<String, String> FOR_WATCH = new HashMap<>();

    static {
        INTERNAL.put(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS, Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_GEAR_SERVICE_STATUS_INTERNAL);
        INTERNAL.put(Constants.ACTION_SHEALTH_SERVICE_STATUS, Constants.ACTION_SHEALTH_SERVICE_STATUS_INTERNAL);
        INTERNAL.put(Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR, Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_SYNC_ERROR_INTERNAL);
        INTERNAL.put(Constants.RECEIVER_ACTION_RSP_SYNC, Constants.RECEIVER_ACTION_RSP_SYNC_INTERNAL);
        INTERNAL.put(Constants.RECEIVER_ACTION_GEAR_DISCONNECTED, Constants.RECEIVER_ACTION_GEAR_DISCONNECTED_INTERNAL);
        FOR_WATCH.put(Constants.ACTION_COACHING_RESPONSE_SHEALTH, Constants.ACTION_COACHING_RESPONSE_SHEALTH_INTERNAL);
        FOR_WATCH.put(Constants.DASHBOARD_ACTION_USER_RESPONSE, Constants.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WLOG.d(TAG, "onReceive() : " + action);
        if (Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE.equals(action)) {
            sendMessage(new Intent(intent).setAction(answerActionForWatch()));
        } else if (FOR_WATCH.containsKey(action)) {
            sendMessage(new Intent(intent).setAction(FOR_WATCH.get(action)));
        } else if (INTERNAL.containsKey(action)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setAction(INTERNAL.get(action)));
        }
    }

    /** The watches whose answers come compressed over the socket get them under the socket action. */
    private static String answerActionForWatch() {
        switch (GearTypeFinder.getInstance().getWearableType()) {
            case Constants.DEVICE_TYPE.GEAR_S2:
            case Constants.DEVICE_TYPE.GEAR_FIT2:
            case Constants.DEVICE_TYPE.GEAR_S3:
                return Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET;
            default:
                return Constants.DATA_TYPE_SHEALTH_TO_PROVIDER_ACTION_SHEALTH_RESPONSE_INTERNAL;
        }
    }

    /** Hands an intent for the watch to the sync. */
    public static void sendMessage(Intent intent) {
        SyncManager.getInstance().onReceive(intent);
    }
}
