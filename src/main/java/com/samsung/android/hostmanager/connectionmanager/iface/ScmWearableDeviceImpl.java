package com.samsung.android.hostmanager.connectionmanager.iface;

import android.os.Bundle;
import com.samsung.android.hostmanager.connectionmanager.iface.message.CMKey;

/**
 * A watch kept as the device bundle the connection manager service sends and reads. A null bundle
 * (an event without a device) gives an empty one.
 */
class ScmWearableDeviceImpl implements ScmWearableDevice {
    private final Bundle mBundle;

    ScmWearableDeviceImpl(Bundle bundle) {
        mBundle = bundle != null ? bundle : new Bundle();
    }

    Bundle getDeviceBundle() {
        return mBundle;
    }

    @Override
    public String getBTAddress() {
        return mBundle.getString(CMKey.BUNDLE_STRING_ADDRESS);
    }

    @Override
    public String getBTName() {
        return mBundle.getString(CMKey.BUNDLE_STRING_NAME);
    }

    @Override
    public int getBTCOD() {
        return mBundle.getInt(CMKey.BUNDLE_INT_COD);
    }

    /**
     * The link feature the service names as a number string; 0 when it names none.
     */
    @Override
    public int getBTLinkFeature() {
        String feature = mBundle.getString(CMKey.BUNDLE_STRING_LINKFEATURE);
        return feature == null ? 0 : Integer.parseInt(feature);
    }
}
