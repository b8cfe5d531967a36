// Stand-in for the vendor cover SDK's entry point (no registry's package; see README, "Stand-ins"). It answers as a
// phone without the cover feature: initialize() reports the device as unsupported.
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("this device has no cover feature",
                SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }
}
