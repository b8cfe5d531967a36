// Stand-in for the accessory SDK's file-transfer entry point (see README, "Stand-ins"). SAFileTransfer copies
// files in this process, so there is nothing to look for or start.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
