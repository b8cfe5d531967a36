// Stand-in for the accessory SDK's SA entry point (see README, "Stand-ins"). The watch link of the stand-in
// runs in this process (Watch, SAAgentV2, SASocket), so there is no framework to look for or start.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
