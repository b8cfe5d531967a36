package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.sync.DataCommunicationUtil;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * What the parsers share: the sync they belong to, and handing the watch's data to the health app
 * as one JSON message (the path for a health app that reads the data whole).
 */
public abstract class GearDataBaseParser implements IDataParser {
    private static final String TAG = "SHealth_Provider - GearDataBaseParser";

    protected SyncManager mSyncManager;
    private JWearableData mWearableData;

    public GearDataBaseParser(SyncManager syncManager) {
        mSyncManager = syncManager;
    }

    @Override
    public void parseIncomingMessage(WearableRequestData wearableRequestData) {
        WLOG.d(TAG, "parseIncomingMessage() : " + wearableRequestData.getRequestMessage());
    }

    protected void makeWearableData(WearableResponseData data) {
        Gson gson = new Gson();
        mWearableData = gson.fromJson(gson.toJsonTree(data), JWearableData.class);
    }

    protected void sendParsedDataToSync() {
        DataCommunicationUtil.getInstance().sendParsedData(mWearableData);
    }
}
