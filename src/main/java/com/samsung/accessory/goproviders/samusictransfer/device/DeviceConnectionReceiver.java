package com.samsung.accessory.goproviders.samusictransfer.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;

/**
 * Tells its listener when the watch went away: it disconnected, or the device registry changed
 * and no watch is connected any more.
 */
public class DeviceConnectionReceiver extends BroadcastReceiver {
    private OnDeviceDisconnectListener mOnDeviceDisconnectListener;

    public interface OnDeviceDisconnectListener {
        void onDisconnected();
    }

    public void setOnDeviceDisconnectListener(OnDeviceDisconnectListener listener) {
        mOnDeviceDisconnectListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean disconnected = "com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED".equals(intent.getAction())
                || UiUtils.getGearName(context) == null;
        if (disconnected && mOnDeviceDisconnectListener != null) {
            mOnDeviceDisconnectListener.onDisconnected();
        }
    }
}
