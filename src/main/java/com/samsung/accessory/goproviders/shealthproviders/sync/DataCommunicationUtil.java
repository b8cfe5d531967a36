package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * Hands the watch's parsed data to the health app, as a broadcast addressed to its package: either
 * the intent the parser filled, or the watch's data as JSON in a gear sync intent.
 */
public class DataCommunicationUtil {
    private static final String TAG = "SHealth_Provider - DataCommunicationUtil";
    private static final DataCommunicationUtil sInstance = new DataCommunicationUtil();

    public static DataCommunicationUtil getInstance() {
        return sInstance;
    }

    public void sendParsedData(Intent intent) {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            WLOG.e(TAG, "sendParsedData() : no context");
            return;
        }
        intent.setPackage(Constants.SHEALTH_PACKAGE_NAME);
        WLOG.d(TAG, "[WEARABLE_FLOW] [8] sendParsedData() : " + intent.getAction());
        BroadcastHelper.sendBroadcast(context, intent);
    }

    public void sendParsedData(JWearableData wearableData) {
        if (wearableData == null) {
            WLOG.e(TAG, "sendParsedData() : no data");
            return;
        }
        Intent intent = new Intent(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_ACTION_GEAR_SYNC);
        intent.putExtra(Constants.INTENT_EXTRA_PARAM, new Gson().toJson(wearableData));
        sendParsedData(intent);
    }
}
