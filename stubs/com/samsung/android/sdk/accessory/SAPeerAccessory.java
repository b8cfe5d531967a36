// Stand-in for the accessory SDK's SAPeerAccessory (see README, "Stand-ins"): the watch a peer agent runs on.
// The stand-in's watches are Watch objects, which extend this class.
package com.samsung.android.sdk.accessory;

public class SAPeerAccessory {
    private final String mAddress;
    private final String mName;
    private final int mTransportType;
    private final long mAccessoryId;

    SAPeerAccessory(String address, String name, int transportType, long accessoryId) {
        mAddress = address;
        mName = name;
        mTransportType = transportType;
        mAccessoryId = accessoryId;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    /** The watch's model; the stand-in's watch is named after its model. */
    public String getProductId() {
        return mName;
    }

    /** The stand-in's watch reports no vendor. */
    public String getVendorId() {
        return null;
    }

    /** 2 Bluetooth, 1 Wi-Fi, 16 through the server. */
    public int getTransportType() {
        return mTransportType;
    }

    public long getAccessoryId() {
        return mAccessoryId;
    }
}
