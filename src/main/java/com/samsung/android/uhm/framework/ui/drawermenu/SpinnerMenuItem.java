package com.samsung.android.uhm.framework.ui.drawermenu;

/**
 * One watch in the action bar's device spinner.
 */
public class SpinnerMenuItem {
    private final String mDisplayName;
    private final String mPackageName;
    private final String mDeviceId;
    private final boolean mSelected;
    private int mDeviceStatus;

    public SpinnerMenuItem(String displayName, String packageName, String deviceId, boolean selected) {
        mDisplayName = displayName;
        mPackageName = packageName;
        mDeviceId = deviceId;
        mSelected = selected;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceStatus(int deviceStatus) {
        mDeviceStatus = deviceStatus;
    }

    @Override
    public String toString() {
        return mDisplayName + " [" + mDeviceId + ", " + mPackageName + (mSelected ? ", selected" : "") + ", status "
                + mDeviceStatus + "]";
    }
}
