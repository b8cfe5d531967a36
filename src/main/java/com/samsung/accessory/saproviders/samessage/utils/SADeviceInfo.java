/*
 * Works out the model name of the connected wearable by reading the Device table of an external
 * content provider. When that yields nothing, it falls back to the connected_wearable system
 * setting. getConnectedDeviceName scans rows whose connected column equals BT_CONNECTED. It stops
 * at the first name in AUTO_ENABLED_DEVICES and otherwise remembers a MODEL_NAME_GEAR2 match.
 * getModelName applies the fallback.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SADeviceInfo {
    static String TAG = "GM/SADeviceInfo";

    public interface DeviceInfo {
        public static final String AUTHORITY = "com.samsung.android.uhm.framework.appregistry.BaseContentProvider.provider";
        public static final Uri DEVICE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/Device");
        public static final String DEVICE_CONNECTED = "connected";
        public static final String DEVICE_FIXED_NAME = "device_fixed_name";
    }

    public interface DeviceBTState {
        public static final int BT_CONNECTED = 2;
    }

    public interface DeviceName {
        public static final String MODEL_NAME_GEAR2 = "Gear 2";
        public static final String MODEL_NAME_GEAR3 = "Gear 3";
        public static final String MODEL_NAME_GEARS = "Gear S";
        public static final String MODEL_NAME_GEARA = "Gear A";
        public static final String MODEL_NAME_GEARS2 = "Gear S2";
    }

    /**
     * isAutoEnabledDevice matches these names exactly and case-sensitively. MODEL_NAME_GEAR2 is
     * not among them, so getConnectedDeviceName handles it separately.
     */
    private static final String[] AUTO_ENABLED_DEVICES = {
            DeviceName.MODEL_NAME_GEAR3, DeviceName.MODEL_NAME_GEARS,
            DeviceName.MODEL_NAME_GEARA, DeviceName.MODEL_NAME_GEARS2 };

    /**
     * A linear search over AUTO_ENABLED_DEVICES; a null name returns false without searching.
     */
    private static boolean isAutoEnabledDevice(String deviceName) {
        int index = 0;
        int length = AUTO_ENABLED_DEVICES.length;
        boolean isAutoEnabledDevice = false;

        if (deviceName != null) {
            while (index < length) {
                if (AUTO_ENABLED_DEVICES[index].equals(deviceName)) {
                    isAutoEnabledDevice = true;
                    break;
                }
                index++;
            }
        }
        return isAutoEnabledDevice;
    }

    private static String getConnectedDeviceName(Context context) {
        Cursor cursor = context.getContentResolver().query(
                DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        String connectedDeviceName = null;

        int connected = -1;

        // A null or empty cursor skips the loop and yields null, which sends getModelName to the
        // settings fallback.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                connected = cursor.getInt(cursor
                        .getColumnIndex(DeviceInfo.DEVICE_CONNECTED));
                // Rows whose connected value is anything other than BT_CONNECTED are only logged.
                if (connected == DeviceBTState.BT_CONNECTED) {
                    String deviceName = cursor.getString(cursor
                            .getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME));
                    // A MODEL_NAME_GEAR2 match is remembered but the scan continues, so a
                    // connected auto-enabled device on a later row replaces it. With rows
                    // MODEL_NAME_GEAR2 then MODEL_NAME_GEARS, both connected, the result is the
                    // MODEL_NAME_GEARS value.
                    if (DeviceName.MODEL_NAME_GEAR2.equals(deviceName)) {
                        connectedDeviceName = deviceName;
                    } else if (isAutoEnabledDevice(deviceName)) {
                        Log.d(TAG,
                                "getAutoEnabledDeviceName - find gear name : "
                                        + deviceName);
                        connectedDeviceName = deviceName;
                        // Breaking here also skips the per-row log line below for this row.
                        break;
                    }
                }

                Log.d(TAG, "getConnectedDeviceName - device name : "
                        + cursor.getString(cursor
                                .getColumnIndex(DeviceInfo.DEVICE_FIXED_NAME))
                        + ", connected: " + connected);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return connectedDeviceName;
    }

    public static String getModelName(Context context) {
        String fixedName = getConnectedDeviceName(context);
        // Settings.System.getString returns null for an absent key, so this method can still
        // return null.
        if (fixedName == null) {
            fixedName = Settings.System.getString(context.getContentResolver(),
                    "connected_wearable");
        }
        Log.d(TAG, "getModelName - fixedName : " + fixedName);
        return fixedName;
    }

}
