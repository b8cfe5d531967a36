package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * A sync answer of the watches that hand their health data on in the health app's own form: the
 * data stays as the watch sent it, for the health app to read.
 */
public class SADeviceInfoBody extends WearableResponseDataHeader {
    private JWearableData gearData;

    public JWearableData getGearData() {
        return gearData;
    }
}
