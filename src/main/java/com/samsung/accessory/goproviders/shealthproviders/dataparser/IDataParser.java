package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * A parser of one watch family's sync: incoming messages come from the watch and go on to the
 * health app, outgoing ones come from the health app and go on to the watch.
 */
public interface IDataParser {
    void parseIncomingMessage(WearableRequestData wearableRequestData);

    void parseIncomingMessage(WearableResponseDataHeader wearableResponseDataHeader);

    void parseOutgoingMessage(Intent intent);

    void parseOutgoingMessage(JWearableData jWearableData);
}
