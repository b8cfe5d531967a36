package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;

/**
 * A watch as the connection manager names it. Builder makes one from a Bluetooth address.
 */
public interface ScmWearableDevice {
    String getBTAddress();

    String getBTName();

    int getBTCOD();

    int getBTLinkFeature();

    class Builder {
        private final Bundle mBundle = new Bundle();

        public Builder setBTAddress(String address) {
            mBundle.putString(CMKey.BUNDLE_STRING_ADDRESS, address);
            return this;
        }

        public ScmWearableDevice build() {
            return new ScmWearableDeviceImpl(mBundle);
        }
    }
}
