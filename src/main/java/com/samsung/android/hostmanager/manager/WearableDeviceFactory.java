/*
 * Keeps one process-wide map from device ID to DeviceManager and hands out managers from it,
 * creating them on demand. getInstance lazily builds the single factory under mMutex. On a miss,
 * getDeviceManager calls addDevice, which resolves a device name and builds a GearDeviceManager
 * only when that name contains "Gear Fit2", ignoring case. addDevice then has
 * checkDeviceManagerType evict every stored manager of the same type before it stores the new one.
 * The type lookups and print read the same map, and getDeviceManagerList returns it directly, so
 * callers see and can change the live contents.
 */
package com.samsung.android.hostmanager.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * A factory to create the device managers used by the different devices connected.
 * All the device managers are saved to buffer till this instance is terminated.
 *
 */
public class WearableDeviceFactory {
    private static final String TAG = WearableDeviceFactory.class.getSimpleName();
    /**
     * Volatile so that the unsynchronized first null check in getInstance sees a fully built
     * factory once another thread has published it.
     */
    private volatile static WearableDeviceFactory mWearableDeviceFactory;
    /**
     * A ConcurrentHashMap, so the unsynchronized readers below can iterate it while addDevice
     * inserts or checkDeviceManagerType removes, without ConcurrentModificationException.
     */
    private volatile Map<String, DeviceManager> mDeviceManagerList;
    /**
     * Static lock shared by getInstance, the constructor and checkDeviceManagerType; it is
     * separate from the instance monitor that addDevice holds.
     */
    private static Object mMutex = new Object();

    private WearableDeviceFactory() {
        Log.d(TAG, "WearableDeviceFactory()");

        // Runs only from getInstance, which already holds mMutex; monitors are reentrant, so the
        // nested lock does not block, and the field is still null for a new object, so each
        // factory gets a fresh empty map.
        if (mDeviceManagerList == null) {
            synchronized (mMutex) {
                if (mDeviceManagerList == null) {
                    mDeviceManagerList = new ConcurrentHashMap<String, DeviceManager>();
                }
            }
        }
    }

    public static WearableDeviceFactory getInstance() {
        // Double-checked lazy creation: the outer test skips locking after the first call, and the
        // inner one keeps two threads that both saw null from building two factories.
        if (mWearableDeviceFactory == null) {
            synchronized (mMutex) {
                if (mWearableDeviceFactory == null) {
                    mWearableDeviceFactory = new WearableDeviceFactory();
                }
            }
        }
        return mWearableDeviceFactory;

    }

    /**
     * Add a device
     * @param deviceID the id of the device
     * @return 0 if device is added successfully or -1 otherwise.
     * @throws DeviceNotSupportedException
     */
    public synchronized int addDevice(final String deviceID, String deviceName) throws DeviceNotSupportedException {

        // Synchronized on the factory, so two calls for the same new ID cannot both pass the
        // containsKey test and both build a manager. Returns 0 both when a manager is stored and
        // when one already exists for the ID, and -1 when no name is found or the name is not the
        // supported model.
        Log.d(TAG, "CM::addDevice() deviceID = "+deviceID+", mDeviceManagerList = "+mDeviceManagerList+", deviceName = "+deviceName);
        if (mDeviceManagerList == null) {
            Log.e(TAG, "mDeviceManagerList is null or deviceID already exists in list");
            return -1;
        }
        if (mDeviceManagerList.containsKey(deviceID)) {
            Log.e(TAG, "deviceID already exists in list");
            return 0;
        }

        DeviceManager deviceManager = null;
        // Name resolution order: the Bluetooth name for the ID, else the deviceName argument, else
        // the MODEL_NAME entry in the bnr_deviceinfo preferences, which yields "" when absent.
        String deviceBtName = CommonUtils.getBTName(deviceID);
        if (deviceBtName == null) {
            Log.e(TAG, "deviceBtName is null. set to deviceName(" + deviceName + ").");
            if (deviceName == null) {
                SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences(
                        "bnr_deviceinfo", Context.MODE_PRIVATE);
                deviceName = pref.getString("MODEL_NAME", "");
                Log.d(TAG, "deviceBtName from Pref = " + deviceName);
            }
            // An empty name from either fallback ends with -1; any other text goes on to the model
            // test below.
            if ("".equals(deviceName)) {
                Log.e(TAG, "deviceBtName is not exist.");
                return -1;
            }
            deviceBtName = deviceName;
        }

        // Both sides are lowercased, so this is a case-insensitive substring match: a name holding
        // "GEAR FIT2" anywhere matches, and every other name returns -1 without touching the map.
        if (deviceBtName.toLowerCase().contains("Gear Fit2".toLowerCase())) {
            deviceManager = new GearDeviceManager(deviceID);
        } else {
            return -1;
        }
        // Eviction runs before the put, so the new manager is not yet in the map and cannot remove
        // itself; it then takes the place of any earlier manager of the same type.
        checkDeviceManagerType(deviceManager);

        mDeviceManagerList.put(deviceID, deviceManager);
        Log.d(TAG, "addDevice() added successfully");
        return 0;
    }

    /**
     * Get the deviceManager of a particular device
     * @param deviceID the id of the device
     * @return the device manager
     * @throws DeviceNotSupportedException
     */
    public DeviceManager getDeviceManager(final String deviceID) throws DeviceNotSupportedException {
        // Returns null for a null or empty ID, or when addDevice refuses the device. Not
        // synchronized itself: if two threads miss at once, the second addDevice finds the first
        // one's entry and returns 0, and both callers get the same stored manager. When the
        // Bluetooth name passed as deviceName is null, addDevice falls back to the MODEL_NAME
        // preference.
        Log.d(TAG, "getDeviceManager() deviceID = "+deviceID+" mDeviceManagerList = "+mDeviceManagerList);
        if (deviceID == null || deviceID.isEmpty()) return null;
        DeviceManager deviceManager = null;
        if (mDeviceManagerList.get(deviceID) == null) {
            if (addDevice(deviceID, CommonUtils.getBTName(deviceID)) == 0) {
                deviceManager = mDeviceManagerList.get(deviceID);
            } else {
                deviceManager = null;
            }
        } else {
            deviceManager = mDeviceManagerList.get(deviceID);
        }
        return deviceManager;
    }

    /**
     * Get the deviceManager of a particular device
     * @param deviceType the type of the device
     * @return the device manager
     */
    public DeviceManager getDeviceManagerByType(String deviceType) {
        // Returns the first manager whose type equals deviceType, or null. ConcurrentHashMap
        // iteration order is not defined, so if several managers share a type, which one is
        // returned is arbitrary.
        Log.d(TAG, "getDeviceManagerByType()::deviceType = "+deviceType+", size = "+mDeviceManagerList.size());
        DeviceManager dm = null;
        for (String key : mDeviceManagerList.keySet()) {
            dm = mDeviceManagerList.get(key);
            Log.d(TAG, "getDeviceManagerByType()::deviceType = "+dm.getDeviceManagerType()+", address = "+key);
            if (deviceType.equals(dm.getDeviceManagerType())) {
                return dm;
            }
        }
        return null;
    }

    /**
     * Get the device address of a particular device
     * deviceId
     * @param deviceType the type of the device
     * @return the device address
     */
    public String getConnectedDeviceIdByType(String deviceType) {
        // Prefers a matching device that IUHostManager reports as connected, and stops at the
        // first such key. If none is connected, address keeps the last matching key visited, and
        // it stays null when no type matches. A RemoteException from the connection query is
        // logged and the search goes on.
        Log.d(TAG, "getConnectedDeviceIdByType()::deviceType = "+deviceType+", size = "+mDeviceManagerList.size());
        String address = null;
        DeviceManager dm = null;
        for (String key : mDeviceManagerList.keySet()) {
            dm = mDeviceManagerList.get(key);
            Log.d(TAG, "getDeviceManagerByType()::deviceType = "+dm.getDeviceManagerType()+", address = "+key);
            if (deviceType.equals(dm.getDeviceManagerType())) {
                address = key;
                try {
                    if (IUHostManager.getInstance().isConnected(key)) {
                        Log.d(TAG, "getDeviceManagerByType()::address = "+key+", isConnected = true");
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }

    /**
     * get the complete list of the device managers in buffer
     * @return the list of device managers in buffer
     */
    public Map<String, DeviceManager> getDeviceManagerList() {
        // Returns the live map itself, so any change made through it affects every lookup in this
        // factory.
        return mDeviceManagerList;
    }

    /**
     * Called by addDevice, under the factory monitor, before the new manager is stored. Removes
     * every stored manager whose type equals the new one's, skips and keeps entries with a null
     * type, and does nothing if the new manager or its type is null.
     */
    private void checkDeviceManagerType(DeviceManager addDeviceManager) {
        Log.d(TAG,"checkDeviceManagerType()::devicemanager = "+addDeviceManager);
        if (mDeviceManagerList == null) {
            Log.d(TAG,"checkDeviceManagerType()::mDeviceManagerList is null");
            return;
        } else {
            Log.d(TAG,"checkDeviceManagerType()::mDeviceManagerList.size() = "+mDeviceManagerList.size());
        }

        if (addDeviceManager == null || addDeviceManager.getDeviceManagerType() == null) {
            Log.d(TAG,"checkDeviceManagerType()::addDeviceManager is null");
            return;
        }

        synchronized (mMutex) {
            for (String deviceID : mDeviceManagerList.keySet()) {
                DeviceManager deviceManager = mDeviceManagerList.get(deviceID);
                if (deviceManager == null || deviceManager.getDeviceManagerType() == null) {
                    if (deviceManager == null) {
                        Log.d(TAG,"checkDeviceManagerType()::deviceManager is null");
                    } else {
                        Log.d(TAG,"checkDeviceManagerType()::deviceManager.getDeviceManagerType() is null");
                    }
                    continue;
                }

                if (deviceManager.getDeviceManagerType().equals(addDeviceManager.getDeviceManagerType())) {
                    // The status lookups below only feed the log; a NullPointerException from them
                    // is caught so that the old entry is still removed.
                    DeviceInfo info = null;
                    try {
                        IStatusManager statusManager = deviceManager.getStatusManager();
                        if (statusManager != null) {
                            info = statusManager.getWearableStatus();
                            if (info != null) {
                                Log.d(TAG,"checkDeviceManagerType()::cm::remove old deviceManager for new device");
                                Log.d(TAG,"checkDeviceManagerType()::cm::old deviceID = "+info.getDeviceID());
                                Log.d(TAG,"checkDeviceManagerType()::cm::old getDeviceName = "+info.getDeviceName());
                            } else {
                                Log.d(TAG,"checkDeviceManagerType()::deviceManager.getStatusManager().getWearableStatus() is null");
                            }
                        } else {
                            Log.d(TAG,"checkDeviceManagerType()::deviceManager.getStatusManager() is null");
                        }

                        statusManager = addDeviceManager.getStatusManager();
                        if (statusManager != null) {
                            info = statusManager.getWearableStatus();
                            if (info != null) {
                                Log.d(TAG,"checkDeviceManagerType()::cm::new deviceID = "+info.getDeviceID());
                                Log.d(TAG,"checkDeviceManagerType()::cm::new getDeviceName = "+info.getDeviceName());
                            } else {
                                Log.d(TAG,"checkDeviceManagerType()::addDeviceManager.getStatusManager().getWearableStatus() is null");
                            }
                        } else {
                            Log.d(TAG,"checkDeviceManagerType()::addDeviceManager.getStatusManager() is null");
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Removing the current key while iterating keySet is allowed here because
                    // ConcurrentHashMap iterators are weakly consistent.
                    mDeviceManagerList.remove(deviceID);
                }
            }
        }
    }

    /**
     * Debug dump. The getDeviceManager call may first create and store a manager for deviceID,
     * evicting another of its type, before the map is logged. Each entry's logging sits in its own
     * try block, so one failing getter does not stop the rest.
     */
    public void print(String deviceID) {
        Log.d(TAG, "CM::================== print status of WearableDeviceFactory  =========================");
        try {
            WearableDeviceFactory.getInstance().getDeviceManager(deviceID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        Map<String, DeviceManager> managerList = WearableDeviceFactory.getInstance().getDeviceManagerList();
        if (managerList != null) {
            Log.d(TAG, "CM:: !!!!managerList.size() = " +
                    managerList.size());
            if (managerList != null) {
                for (Map.Entry<String, DeviceManager> deviceManager : managerList.entrySet()) {
                    try {
                        Log.d(TAG, "CM:: manager.getKey() = "+deviceManager.getKey());
                        Log.d(TAG, "CM:: manager.getValue().getDeviceManagerType() = "+deviceManager.getValue().getDeviceManagerType());
                        Log.d(TAG, "CM:: manager.getValue().getNotificationManager() = "+deviceManager.getValue().getNotificationManager());
                        Log.d(TAG, "CM:: manager.getValue().getPackageManager() = "+deviceManager.getValue().getPackageManager());
                        Log.d(TAG, "CM:: manager.getValue().getSetupManager() = "+deviceManager.getValue().getSetupManager());
                        Log.d(TAG, "CM:: manager.getValue().getStatusManager() = "+deviceManager.getValue().getStatusManager());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d(TAG, "CM::================== print status of WearableDeviceFactory ENDS =========================");
    }
}
