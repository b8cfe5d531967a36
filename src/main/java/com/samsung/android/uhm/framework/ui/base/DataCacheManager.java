/*
 * Keeps device registry rows in memory so repeated lookups skip the registry query. The full list
 * is loaded once through RegistryDbManagerWithProvider and kept until resetCachedAllDeviceData
 * reloads it. Lookups by package name and by device ID filter that list and store their results in
 * two maps. Those maps are cleared only by their own reset methods, so after reloading the full
 * list a caller must also reset the maps, or they keep serving the older rows.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;
import java.util.HashMap;

class DataCacheManager {

    private static String TAG = DataCacheManager.class.getSimpleName();

    /**
     * Null means not loaded; the next getCachedAllDeviceData call queries the registry.
     */
    private ArrayList<DeviceRegistryData> mCacheAllDeviceData = null;
    /**
     * Each value is a filtered slice of the full list, keyed by package name here and by device
     * Bluetooth ID below.
     */
    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByPackageName = null;
    private HashMap<String, ArrayList<DeviceRegistryData>> mDeviceByDeviceId = null;

    public DataCacheManager() {
        mDeviceByPackageName = new HashMap<>();
        mDeviceByDeviceId = new HashMap<>();
    }

    /**
     * Returns the same list object on every call until a reset, so a caller that changes it
     * changes the cache.
     */
    public ArrayList<DeviceRegistryData> getCachedAllDeviceData(Context context) {
        Log.d(TAG, "getCachedAllDeviceData() starts");
        if (mCacheAllDeviceData == null) {
            Log.d(TAG, "getCachedAllDeviceData() mCacheAllDeviceData is null, try to get data from uhmDB query");
            RegistryDbManagerWithProvider dbManager = new RegistryDbManagerWithProvider();
            mCacheAllDeviceData = (ArrayList<DeviceRegistryData>) dbManager.queryAllDeviceRegistryData(context);
        } else {
            Log.d(TAG, "getCachedAllDeviceData() no need to query from uhmDB");
        }
        return mCacheAllDeviceData;
    }

    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByPackageName(Context context, String packageName) {

        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName() starts, packageName [" + packageName + "]");

        ArrayList<DeviceRegistryData> deviceRegistryDatas = mDeviceByPackageName.get(packageName);
        // An empty stored result counts as a miss, so a package with no rows is filtered again on
        // every call, while a non-empty hit never touches the full list.
        if (deviceRegistryDatas == null || deviceRegistryDatas.size() == 0) {
            // Called only for its side effect of loading mCacheAllDeviceData before the scan.
            getCachedAllDeviceData(context);
            deviceRegistryDatas = new ArrayList<DeviceRegistryData>();
            Log.d(TAG, "getCachedDeviceRegistryDataByPackageName, "
                    + "don't have this packageName in Cache, let's request from Provider");

            for (DeviceRegistryData deviceData : mCacheAllDeviceData) {
                // Rows with an empty package name never match, even when packageName itself is
                // empty.
                if (!TextUtils.isEmpty(deviceData.packagename)
                        && TextUtils.equals(deviceData.packagename, packageName)) {
                    deviceRegistryDatas.add(deviceData);
                }
            }
            // Stored even when empty; the empty list is treated as a miss on the next call.
            mDeviceByPackageName.put(packageName, deviceRegistryDatas);
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByPackageName(), size = "
                + (deviceRegistryDatas == null ? -1 : deviceRegistryDatas.size()));
        return deviceRegistryDatas;
    }

    public ArrayList<DeviceRegistryData> getCachedDeviceRegistryDataByDeviceId(Context context, String deviceId) {

        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() starts, deviceId [" + deviceId + "]");

        ArrayList<DeviceRegistryData> deviceRegistryDatas = mDeviceByDeviceId.get(deviceId);
        if (deviceRegistryDatas == null || deviceRegistryDatas.isEmpty()) {
            getCachedAllDeviceData(context);
            deviceRegistryDatas = new ArrayList<DeviceRegistryData>();
            // A device ID with no match is never stored, so the map only ever holds one-element
            // lists.
            if (!mCacheAllDeviceData.isEmpty()) {
                Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() use query");
                // only the first matching entry is cached
                for (DeviceRegistryData deviceData : mCacheAllDeviceData) {
                    if (!TextUtils.isEmpty(deviceData.deviceBtID)
                            && TextUtils.equals(deviceData.deviceBtID, deviceId)) {
                        deviceRegistryDatas.add(deviceData);
                        mDeviceByDeviceId.put(deviceId, deviceRegistryDatas);
                        break;
                    }
                }
            }
        }

        Log.d(TAG, "getCachedDeviceRegistryDataByDeviceId() size = "
                + (deviceRegistryDatas == null ? -1 : deviceRegistryDatas.size()));

        return deviceRegistryDatas;
    }

    public void resetCachedDeviceDataByPackageName() {
        Log.d(TAG, "resetCachedDeviceDataByPackageName() starts");
        mDeviceByPackageName.clear();
    }

    public void resetCachedDeviceDataByDeviceId() {
        Log.d(TAG, "resetCachedDeviceDataByDeviceId() starts");
        mDeviceByDeviceId.clear();
    }

    public void resetCachedAllDeviceData(Context context) {

        Log.d(TAG, "resetCachedAllDeviceData() starts");
        // The old list is cleared in place, which also empties any reference a caller got earlier
        // from getCachedAllDeviceData.
        if (mCacheAllDeviceData != null) {
            mCacheAllDeviceData.clear();
        }
        RegistryDbManagerWithProvider dbManager = new RegistryDbManagerWithProvider();
        mCacheAllDeviceData = (ArrayList<DeviceRegistryData>) dbManager.queryAllDeviceRegistryData(context);
        // An empty result goes back to null so the next getCachedAllDeviceData call queries again
        // instead of keeping an empty list.
        if (mCacheAllDeviceData.isEmpty()) {
            mCacheAllDeviceData = null;
            Log.d(TAG, "resetCachedAllDeviceData() query failed or result is empty. "
                    + "mCacheAllDeviceData sets to null");
        }
    }
}
