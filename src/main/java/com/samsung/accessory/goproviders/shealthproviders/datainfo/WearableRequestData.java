package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * A request from the watch: its message id, and for a sync the device's model name, protocol
 * version and health device type. The fields are the JSON keys of the message (Gson).
 */
public class WearableRequestData {
    private String requestMessage;
    private String device;
    private double version;
    private int deviceType;

    public String getRequestMessage() {
        return requestMessage;
    }

    public String getDevice() {
        return device;
    }

    public double getVersion() {
        return version;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
