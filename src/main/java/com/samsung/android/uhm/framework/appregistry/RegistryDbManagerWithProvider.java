package com.samsung.android.uhm.framework.appregistry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.AutoSwitchData;
import com.samsung.android.uhm.framework.appregistry.data.AppRegistryData;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the app registry through BaseContentProvider. Queries return a list, empty
 * when nothing matches or the provider cannot be reached; inserts return the new row's Uri or
 * null.
 */
public class RegistryDbManagerWithProvider {
    private static final String TAG = "RegistryDbManager";

    private static final int BT_DISCONNECTED = 1;
    private static final int BT_CONNECTED = 2;

    /* Device */

    public Uri addDeviceRegistryData(DeviceRegistryData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("package_name", data.packagename);
        values.put("device_name", data.deviceName);
        values.put("device_fixed_name", data.deviceFixedName);
        values.put("bt_id", data.deviceBtID);
        values.put("last_launch", data.lastLaunch);
        values.put("connected", data.isConnected);
        values.put("model_name", data.deviceModelName);
        values.put("auto_switch", data.deviceFeatureAutoSwitch);
        values.put("reserved_a", data.reserved_a);
        return context.getContentResolver().insert(BaseContentProvider.DEVICE_CONTENT_URI, values);
    }

    public List<DeviceRegistryData> queryAllDeviceRegistryData(Context context) {
        return queryDevices(context, null, null);
    }

    public List<DeviceRegistryData> queryDevicebyDeviceIdRegistryData(String deviceId, Context context) {
        return queryDevices(context, "bt_id=?", deviceId);
    }

    public List<DeviceRegistryData> queryDevicebyPackageNameRegistryData(String packageName, Context context) {
        return queryDevices(context, "package_name=?", packageName);
    }

    public List<DeviceRegistryData> queryDevicebyModelNameRegistryData(String modelName, Context context) {
        return queryDevices(context, "model_name=?", modelName);
    }

    public List<DeviceRegistryData> queryLastLaunchDeviceRegistryData(Context context) {
        return queryDevices(context, "last_launch=?", "1");
    }

    private static List<DeviceRegistryData> queryDevices(Context context, String selection, String arg) {
        List<DeviceRegistryData> list = new ArrayList<>();
        Cursor cursor = query(context, BaseContentProvider.DEVICE_CONTENT_URI, selection, arg);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new DeviceRegistryData(string(cursor, "package_name"), string(cursor, "device_name"),
                        string(cursor, "device_fixed_name"), string(cursor, "bt_id"), integer(cursor, "last_launch"),
                        integer(cursor, "connected"), string(cursor, "reserved_a"), string(cursor, "model_name"),
                        integer(cursor, "auto_switch")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int deleteDeviceRegistryData(String packageName, Context context) {
        return delete(context, BaseContentProvider.DEVICE_CONTENT_URI, "package_name=?", packageName);
    }

    public int deleteDeviceRegistryDataDeviceID(String deviceId, Context context) {
        return delete(context, BaseContentProvider.DEVICE_CONTENT_URI, "bt_id=?", deviceId);
    }

    public int deleteDeviceRegistryDataDeviceModelName(String modelName, Context context) {
        return delete(context, BaseContentProvider.DEVICE_CONTENT_URI, "model_name=?", modelName);
    }

    /**
     * Marks this device as the one used last; every other device loses the mark.
     */
    public void updateDeviceLastLaunchRegistryData(String deviceId, Context context) {
        ContentValues values = new ContentValues();
        values.put("last_launch", 0);
        update(context, values, "bt_id<>?", deviceId);
        values.put("last_launch", 1);
        update(context, values, "bt_id=?", deviceId);
    }

    public int updateDeviceNameRegistryData(DeviceRegistryData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("device_name", data.deviceName);
        return update(context, values, "bt_id=?", data.deviceBtID);
    }

    public void updateDeviceConnectionType(String deviceId, String connectionType, Context context) {
        ContentValues values = new ContentValues();
        values.put("reserved_a", connectionType);
        update(context, values, "bt_id=?", deviceId);
    }

    public void updateDeviceConnectionState(String deviceId, String deviceName, String deviceFixedName, int connected,
                                            String modelName, int autoSwitch, Context context) {
        ContentValues values = new ContentValues();
        values.put("device_name", deviceName);
        values.put("device_fixed_name", deviceFixedName);
        values.put("connected", connected);
        values.put("model_name", modelName);
        values.put("auto_switch", autoSwitch);
        update(context, values, "bt_id=?", deviceId);
    }

    public static void updateDeviceRegistryConnectionState(Context context, String deviceId, int connected) {
        ContentValues values = new ContentValues();
        values.put("connected", connected);
        update(context, values, "bt_id=?", deviceId);
    }

    public static void updateDeviceRegistryConnected(Context context, String deviceId) {
        updateDeviceRegistryConnectionState(context, deviceId, BT_CONNECTED);
    }

    public static void updateDeviceRegistryDisconnected(Context context, String deviceId) {
        updateDeviceRegistryConnectionState(context, deviceId, BT_DISCONNECTED);
    }

    /* App */

    public Uri addAppRegistryData(AppRegistryData data, Context context) {
        ContentValues values = new ContentValues();
        values.put("package_name", data.packagename);
        values.put("app_name", data.appName);
        values.put("version", data.versionName);
        values.put("device_id", data.deviceId);
        return context.getContentResolver().insert(BaseContentProvider.APP_CONTENT_URI, values);
    }

    public List<AppRegistryData> queryAllAppRegistryData(Context context) {
        List<AppRegistryData> list = new ArrayList<>();
        Cursor cursor = query(context, BaseContentProvider.APP_CONTENT_URI, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new AppRegistryData(string(cursor, "package_name"), string(cursor, "app_name"),
                        string(cursor, "version"), string(cursor, "device_id"), null));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int deleteAppRegistryData(String packageName, Context context) {
        return delete(context, BaseContentProvider.APP_CONTENT_URI, "package_name=?", packageName);
    }

    /* AutoSwitch: the rows are written by the watch-manager app */

    public static List<AutoSwitchData> queryAllAutoSwitchData(Context context) {
        List<AutoSwitchData> list = new ArrayList<>();
        Cursor cursor = query(context, BaseContentProvider.AUTO_SWITCH_CONTENT_URI, null, null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new AutoSwitchData(string(cursor, "device_id"), string(cursor, "device_fixed_name"),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("scan_filter"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /* helpers */

    private static Cursor query(Context context, Uri uri, String selection, String arg) {
        try {
            return context.getContentResolver().query(uri, null, selection, arg == null ? null : new String[]{arg}, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + uri + " : " + e);
            return null;
        }
    }

    private static int update(Context context, ContentValues values, String selection, String arg) {
        return context.getContentResolver().update(BaseContentProvider.DEVICE_CONTENT_URI, values, selection,
                new String[]{arg});
    }

    private static int delete(Context context, Uri uri, String selection, String arg) {
        return context.getContentResolver().delete(uri, selection, new String[]{arg});
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }
}
