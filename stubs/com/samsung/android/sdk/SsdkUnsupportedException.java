// Stand-in for the accessory SDK's SsdkUnsupportedException (see README, "Stand-ins"): the error an SDK's
// initialize() throws when the SDK cannot run on this device. The in-process stand-in always runs, so nothing
// throws it; the type and its codes stay for the callers that catch it.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public static final int VENDOR_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;
    public static final int LIBRARY_NOT_INSTALLED = 2;
    public static final int LIBRARY_UPDATE_IS_REQUIRED = 3;
    public static final int LIBRARY_UPDATE_IS_RECOMMENDED = 4;

    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
