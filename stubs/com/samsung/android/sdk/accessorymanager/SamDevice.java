// Stand-in for the accessory manager SDK's SamDevice (see README, "Stand-ins"): a watch as the accessory
// manager reports it.
package com.samsung.android.sdk.accessorymanager;

public class SamDevice {
    private final String mAddress;
    private final String mName;
    private final int mTransportType;
    private final long mId;

    SamDevice(String address, String name, int transportType, long id) {
        mAddress = address;
        mName = name;
        mTransportType = transportType;
        mId = id;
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

    public long getId() {
        return mId;
    }
}
