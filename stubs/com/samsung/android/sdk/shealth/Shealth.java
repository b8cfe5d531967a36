// Stand-in for the health SDK's entry point (no registry serves the vendor's health SDK; see README,
// "Stand-ins"). The SDK works only beside the health app: initialize() reports it missing when the phone
// does not have it.
package com.samsung.android.sdk.shealth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Shealth {
    private static final String HEALTH_PACKAGE = "com.sec.android.app.shealth";

    public void initialize(Context context) throws SsdkUnsupportedException {
        try {
            context.getPackageManager().getPackageInfo(HEALTH_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SsdkUnsupportedException("the health app is not installed",
                    SsdkUnsupportedException.LIBRARY_NOT_INSTALLED);
        }
    }
}
