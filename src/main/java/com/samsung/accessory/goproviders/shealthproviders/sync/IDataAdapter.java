package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

/**
 * Takes each message of a sync to the parser that handles it: the watch's requests, answers and
 * wearable messages, and the health app's answers (intents).
 */
public interface IDataAdapter {
    void adaptMessage(WearableMessageHeader wearableMessageHeader);

    void adaptMessage(WearableRequestData wearableRequestData, SyncManager syncManager);

    void adaptMessage(WearableResponseDataHeader wearableResponseDataHeader, SyncManager syncManager);

    void adaptMessage(Intent intent, SyncManager syncManager);
}
