package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.TimerManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * The sync of the watches that exchange their data with the health app in its own form. The
 * watch's sync command starts the sync on the health app's side and its timer; sync done ends the
 * timer. The health app's answer goes to the watch as it is.
 */
public class GearSDataParser extends GearDataBaseParser {
    private static final String TAG = "SHealth_Provider - GearSDataParser";

    public GearSDataParser(SyncManager syncManager) {
        super(syncManager);
    }

    @Override
    public void parseIncomingMessage(WearableRequestData wearableRequestData) {
        super.parseIncomingMessage(wearableRequestData);
        String requestMessage = wearableRequestData.getRequestMessage();
        if (Constants.DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_CMD.equals(requestMessage)) {
            WLOG.d(TAG, "[WEARABLE_FLOW] [1] sync command from " + wearableRequestData.getDevice());
            TimerManager.getInstance().startTimer();
            IntentDataConnection.sendDataToSHealth(Constants.DATA_TYPE_PROVIDER_TO_SHEALTH_GEAR_START_SERVICE,
                    wearableRequestData.getDevice(), wearableRequestData.getVersion(), wearableRequestData.getDeviceType());
        } else if (Constants.DATA_TYPE_GEAR_TO_HOST_GEAR_SYNC_DONE.equals(requestMessage)) {
            TimerManager.getInstance().stopTimer();
            FunctionUtil.sendDataToInternal(Constants.ACTION_SYNC_DONE_INTERNAL);
        }
    }

    @Override
    public void parseIncomingMessage(WearableResponseDataHeader wearableResponseDataHeader) {
        WLOG.d(TAG, "[WEARABLE_FLOW] [7] data from the watch : " + wearableResponseDataHeader.getResponseMessage());
    }

    /** The health app's answer in its EXTRA_COACHING_RESPONSE, as JSON. */
    @Override
    public void parseOutgoingMessage(Intent intent) {
        JWearableData jWearableData = new Gson().fromJson(intent.getStringExtra(Constants.DATA_TYPE_EXTRA_COACHING_RESPONSE), JWearableData.class);
        if (jWearableData != null) {
            parseOutgoingMessage(jWearableData);
        }
    }

    @Override
    public void parseOutgoingMessage(JWearableData jWearableData) {
        WLOG.d(TAG, "[WEARABLE_FLOW] [10] health app's answer to the watch");
        mSyncManager.sendHealthResponseData(new Gson().toJson(jWearableData));
    }
}
