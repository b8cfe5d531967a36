package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * A watch's entry in a device list message (Gson type only); nothing here reads its members.
 */
public class SADeviceInfo {
}
