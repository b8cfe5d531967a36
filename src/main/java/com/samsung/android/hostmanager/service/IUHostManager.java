package com.samsung.android.hostmanager.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IAPPHostManagerListener;
import com.samsung.android.hostmanager.aidl.IHostManagerListener;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableConnectInfo;
import com.samsung.android.hostmanager.aidl.WearableRamCleanedInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.autobackup.AutoBackupTriggerService;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Two null conventions sit side by side in this class. Some methods test mHostManager and fall
 * back to false, null, -1, -3 or an empty list. Others dereference it directly and throw
 * NullPointerException out of the binder call until setmHostManager has run. A maintainer adding a
 * method has to choose one convention on purpose, because clients already see both.
 */
public class IUHostManager extends IUHostManagerInterface.Stub {
    private static final String PM_TAG = "HMPackageManager";
    private static final String TAG = "IUHostManager";
    /**
     * Holds pending connectWifiDirect callbacks for each device ID, in the order they were added.
     * An entry is created or extended by connectWifiDirect and is taken out as a whole by
     * sendConnectFailResult or sendConnectSuccessResult. The field is static, so every instance
     * shares it. It is a plain HashMap and is touched only inside synchronized blocks on
     * mConnectListenerMapListLock.
     */
    private static HashMap<String, ArrayList<ConnectListener>> mConnectListenerMapList = new HashMap<String, ArrayList<ConnectListener>>();
    /**
     * Monitor for every read and write of mConnectListenerMapList. It guards both the map lookup
     * and the list mutation, so a list is never appended to while another thread removes or
     * iterates it.
     */
    private static Object mConnectListenerMapListLock = new Object();
    /**
     * Singleton slot that getInstance fills lazily. volatile makes a reference written by one
     * thread visible to binder threads that read it later.
     */
    private static volatile IUHostManager mIUHostManager = null;
    private HostManager mHostManager;
    /**
     * Registry of IHostManagerListener callbacks, filled by registerListener. The key is the
     * string the client supplied. getListenerByBTAddress treats keys that contain a dot as
     * package-style keys and filters them out of device-targeted events. ConcurrentHashMap lets
     * the many fan-out loops iterate while registrations change, without
     * ConcurrentModificationException, and it rejects null keys and null values.
     */
    private ConcurrentHashMap<String, IHostManagerListener> mIHostManagerListener = new ConcurrentHashMap<>();
    /**
     * Second registry, for IAPPHostManagerListener callbacks, filled by registerEXAPPListener.
     * These listeners receive the wearable status, battery, RAM, smart-manager and install-state
     * callbacks alongside the main registry. They also receive the connect and disconnect calls
     * that sendCMBondStateChangedToEXApp derives from bond-state changes.
     */
    private ConcurrentHashMap<String, IAPPHostManagerListener> mIEXAPPHostManagerListener = new ConcurrentHashMap<>();

    /**
     * Creates the instance on first call and returns the same reference afterwards. The new
     * instance starts with mHostManager null, so isValid returns false until setmHostManager runs.
     * Every call logs the reference it returns.
     */
    public static IUHostManager getInstance() {
        if (mIUHostManager == null) {
            mIUHostManager = new IUHostManager();
        }
        Log.d(TAG, "value mIUHostManager:  " + mIUHostManager);
        return mIUHostManager;
    }

    /**
     * Returns true exactly when a non-null HostManager has been attached through setmHostManager.
     * Callers can use it before invoking the methods that dereference mHostManager unchecked.
     */
    public boolean isValid() {
        return mHostManager != null ? true : false;
    }

    /**
     * Attaches the HostManager that almost every incoming call is forwarded to. Passing null
     * detaches it: the checked methods then return their fallback values and the unchecked ones
     * throw NullPointerException.
     */
    public void setmHostManager(HostManager hostManager) {
        Log.d(TAG, "setmHostManager hostmanager = " + hostManager);
        this.mHostManager = hostManager;
    }

    @Override
    public boolean syncWearableStatus(String deviceID) throws RemoteException {
        // Forwards directly with no null check; the boolean result comes entirely from
        // HostManager.startSyncWearableStatus.
        return mHostManager.startSyncWearableStatus(deviceID);
    }

    @Override
    public boolean backupWearable(String deviceID, String bPackageName, int flags) throws RemoteException {
        boolean result = false;
        try {
            result = mHostManager.startBackupWearable(deviceID, bPackageName, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isBackupAvailable(String deviceID) throws RemoteException {
        return mHostManager.isBackupAvailable(deviceID);
    }

    @Override
    public boolean checkClockPackageExistInSetup(String deviceID, String packageName) throws RemoteException {
        // The setup query runs twice, once for the log line and once for the return value, so the
        // logged value comes from a separate call than the one returned.
        Log.d(TAG, "checkClockPackgeExistInSetup :" + mHostManager.checkClockPackageExistInSetup(deviceID, packageName));
        return mHostManager.checkClockPackageExistInSetup(deviceID, packageName);
    }

    @Override
    public boolean installApp(String deviceID, String packageName, int flags) throws RemoteException {
        Log.d(PM_TAG, TAG + ": installApp() called");
        // The INSTALL_PACKAGES check runs before startInstallApp. If that check throws, no install
        // is started. When no HostManager is attached, the method logs and returns false without
        // checking anything.
        if (null != mHostManager) {
            mHostManager.enforceCallingPermission(Manifest.permission.INSTALL_PACKAGES, null);
            mHostManager.enforceCallingPermission(Manifest.permission.INSTALL_PACKAGES, null);
            return mHostManager.startInstallApp(deviceID, packageName, flags);
        }
        Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return false;
    }

    @Override
    public boolean uninstallWatchFace(String deviceID, String packageName, String clockType) throws RemoteException {
        Log.d(PM_TAG, TAG + ": uninstallWatchFace() called");
        if (null != mHostManager) {
            // The DELETE_PACKAGES check is applied only when CommonUtils.isSamsungDevice() returns
            // true. On other devices the uninstall request proceeds after a log line, so the
            // caller's permissions are not checked here.
            if (CommonUtils.isSamsungDevice()) {
                mHostManager.enforceCallingPermission(Manifest.permission.DELETE_PACKAGES, null);
            } else {
                Log.d(TAG, "No need to enforce delete permission for non-samsung devices.");
            }
            return mHostManager.startUninstallWatchFace(deviceID, packageName, clockType);
        }
        Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return false;
    }

    @Override
    public boolean uninstallApp(String deviceID, String packageName, int uninstallType) throws RemoteException {
        Log.d(PM_TAG, TAG + ": uninstallApp() called");
        if (null != mHostManager) {
            // Follows the same permission branching as uninstallWatchFace; only the forwarded call
            // differs, passing uninstallType through to startUninstallApp.
            if (CommonUtils.isSamsungDevice()) {
                mHostManager.enforceCallingPermission(Manifest.permission.DELETE_PACKAGES, null);
            } else {
                Log.d(TAG, "No need to enforce delete permission for non-samsung devices.");
            }
            return mHostManager.startUninstallApp(deviceID, packageName, uninstallType);
        }
        Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return false;
    }

    @Override
    public boolean updateApp(int watchetId, int gearId) throws RemoteException {
        Log.d(PM_TAG, TAG + ": updateApp() called");
        // Checks INSTALL_PACKAGES on every device, unlike the uninstall paths, and only then
        // forwards both IDs to startUpdateApp.
        if (null != mHostManager) {
            mHostManager.enforceCallingPermission(Manifest.permission.INSTALL_PACKAGES, null);
            return mHostManager.startUpdateApp(watchetId, gearId);
        }
        Log.d(PM_TAG, TAG + ": Host Manager instance null");
        return false;
    }

    @Override
    public int turnOffACMode(String deviceId, boolean value) throws RemoteException {
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::turnOffACMode deviceID = " + deviceId + ", value = " + value);
        // Return codes are assigned in order of the checks: -2 for a null deviceId, checked first
        // so it wins even when no HostManager is attached; -3 when mHostManager is null; otherwise
        // whatever HostManager.turnOffACMode returns. For example, a null ID with no manager
        // yields -2, not -3.
        if (null == deviceId)
            return -2;
        int result = -1;
        if (null != mHostManager) {
            result = mHostManager.turnOffACMode(deviceId, value);
        } else if (null == mHostManager) {
            result = -3;
        }
        Log.d(TAG, "CM::turnOffACMode resut = " + result);
        return result;
    }

    @Override
    public void setAutoSwitchOffOn (String deviceId, boolean value)
    {
        // Skips the call without any log when no HostManager is attached, so the caller gets no
        // sign that nothing happened.
        if (null != mHostManager) {
            mHostManager.setAutoSwitchOffOn(deviceId, value);
        }
    }

    @Override
    public int manageConnectionInfo(String deviceId, int connType) throws RemoteException {
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::manageConnectionInfo deviceID = " + deviceId + ", connType = " + connType);
        // Uses the same -2, -3 or forwarded-result scheme as turnOffACMode. connectWifiDirect and
        // disconnectWifiDirect call this method and treat only a result of 0 as success, so any
        // new nonzero code counts as failure for them.
        if (null == deviceId)
            return -2;
        int result = -1;
        if (null != mHostManager) {
            result = mHostManager.startManageConnectionInfo(deviceId, connType);
        } else if (null == mHostManager) {
            result = -3;
        }
        Log.d(TAG, "CM::manageConnectionInfo resut = " + result);
        return result;
    }

    @Override
    public boolean manageSetupInfo(int type, String bMsg) throws RemoteException {
        // No null check; the type code and message string pass through to startManageSetupInfo
        // unchanged.
        return mHostManager.startManageSetupInfo(type, bMsg);
    }

    @Override
    public boolean registerListener(String btAddress, IHostManagerListener listener) throws RemoteException {
        Log.d(TAG, "Listener::IU:: HostManager listener(add) = " + btAddress);
        // A null key is refused with false before reaching the map, because ConcurrentHashMap.put
        // throws NullPointerException on null keys. A null listener is not tested here, and put
        // throws for it.
        if (null == btAddress)
            return false;
        Log.d(TAG, "Listener::IU:: ======================= registerListener =====================");
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "Listener::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "Listener::IU:: HostManager listener.getValue() = " + entry.getValue());
        }
        Log.d(TAG, "Listener::IU:: ==============================================================");
        // put replaces any listener already stored under the same key, so each key holds at most
        // one callback. Re-registering under the same address silently drops the earlier listener,
        // and the method still returns true.
        mIHostManagerListener.put(btAddress, listener);
        Log.d(TAG, "Listener::IU:: Size of ArrayList: " + mIHostManagerListener.size());
        return true;
    }

    @Override
    public boolean unRegisterListener(String btAddress) throws RemoteException {
        Log.d(TAG, "Listener::IU:: HostManager listener(remove) = " + btAddress);
        // An empty registry returns false at once. This check also keeps a null btAddress from
        // reaching ConcurrentHashMap.remove, which throws on null, but only while the map is
        // empty.
        if ((mIHostManagerListener == null) || (mIHostManagerListener.size() <= 0))
            return false;
        Log.d(TAG, "Listener::IU:: ======================= unRegisterListener =====================");
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "Listener::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "Listener::IU:: HostManager listener.getValue() = " + entry.getValue());
        }
        Log.d(TAG, "Listener::IU:: ==============================================================");
        // Returns true only when a listener was actually stored under btAddress. Removing an
        // unknown key leaves the map unchanged and returns false.
        IHostManagerListener removedListener = mIHostManagerListener.remove(btAddress);
        Log.d(TAG, "IU:: Size of ArrayList: " + mIHostManagerListener.size());
        if (removedListener != null)
            return true;
        else
            return false;
    }

    /**
     * Selects which IHostManagerListener callbacks should hear a device-specific event. A null
     * address returns the live registry itself, so every listener is targeted. Otherwise the
     * method works on a copy, drops package-style keys, and returns the copy. Callers such as
     * sendWearableRequestToApp, sendCMBondStateChangedToApp and the uninstall-result methods
     * iterate the result directly.
     */
    public ConcurrentHashMap<String, IHostManagerListener> getListenerByBTAddress(String BTAddress) {
        Log.d(TAG, "Listener::IU:: getListenerByBTAddress() btAddress = " + BTAddress);

        // The returned object here is the shared map, not a copy. A caller that removed entries
        // from it would change the registry itself.
        if (BTAddress == null)
            return mIHostManagerListener;

        // The filter below removes entries, so it runs on a snapshot. That way removals never
        // touch mIHostManagerListener, and listeners registered after the copy are not reached by
        // this event.
        ConcurrentHashMap<String, IHostManagerListener> localListener = new ConcurrentHashMap<>();

        localListener.putAll(mIHostManagerListener);
        String packageName = HMApplication.getAppContext().getPackageName();
        Log.d(TAG, "Listener::IU:: getListenerByBTAddress() packageName = " + packageName);

        for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
            // Only keys containing a dot are candidates for removal, and this app's own package
            // name and HMApplication.getTuhmPackageName() are always kept. For example, with keys
            // "AA11", "x.y" and the app's own package name, the copy keeps "AA11" and the package
            // name and drops "x.y". The same filter applies whatever address was passed in, as
            // long as it is non-null.
            if ((entry.getKey().contains(".")) && (!entry.getKey().equals(packageName)) && (!entry.getKey().equals(HMApplication.getTuhmPackageName()))) {
                Log.d(TAG, "Listener::IU:: getListenerByBTAddress() removed listener packageName = "
                        + packageName);
                localListener.remove(entry.getKey());
            }
        }
        return localListener;
    }

    @Override
    public ArrayList<DeviceInfo> getAllWearableStatus() {
        Log.i(TAG, "IU::ST::getAllWearableStatus()");
        // Returns null rather than an empty list when no HostManager is attached.
        // getNotificationMaxByte, getDevicesToSend and getNotificationInfo all test for null
        // before iterating.
        if (mHostManager != null) {
            return mHostManager.startGetAllWearableStatus();
        } else {
            Log.d(TAG, "IU::ST::getAllWearableStatus : mHostManager is null");
            return null;
        }
    }

    @Override
    public DeviceInfo getWearableStatus(String mBTAddress) {
        Log.i(TAG, "IU::ST::getWearableStatus()::deviceID=" + mBTAddress);
        if (mHostManager != null) {
            return mHostManager.startGetWearableStatus(mBTAddress);
        } else {
            Log.d(TAG, "IU::ST::getWearableStatus : mHostManager is null");
            return null;
        }
    }


    @Override
    public DeviceInfo getHostStatus() {
        Log.i(TAG, "IU::ST::getHostStatus()");
        if (mHostManager != null) {
            // The status object comes straight from startGetHostStatus; the local variable only
            // holds it for the return.
            DeviceInfo mInfo = mHostManager.startGetHostStatus();
            return mInfo;
        } else {
            Log.d(TAG, "IU::ST::getHostStatus : mHostManager is null");
            return null;
        }
    }

    @Override
    public SettingsSetup getSettingsSetup(String deviceId) throws RemoteException {
        // No null check; without a HostManager this throws NullPointerException back to the
        // caller.
        return mHostManager.startGetSettingsSetup(deviceId);
    }

    /**
     * Broadcasts to every registered IHostManagerListener, with no address filtering. A
     * RemoteException from one listener is logged and the loop moves on, so a dead client does not
     * stop the others from receiving the transfer ID.
     */
    void setFileTransferId(String packageName, int transferId) {
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: setFileTransferId Listener: " + entry);
                    entry.getValue().setFileTransferId(packageName, transferId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setFileTransferId()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same unfiltered fan-out as setFileTransferId, delivering only the transfer ID. Listeners
     * must correlate it with the ID they received earlier.
     */
    public void handleFileTransferComplete(int transferId) {
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: handleFileTransferComplete Listener: " + entry);
                    entry.getValue().handleFileTransferComplete(transferId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at handleFileTransferComplete()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fans the package name and APK path out to all listeners. The else branch is reached only if
     * the registry field were null; an empty map simply skips the loop silently.
     */
    public void createInstallStateObject(String packageName, String apkFilePath) {
        Log.d(TAG, "createInstallStateObject(packageName, apkFilePath) called");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: createInstallStateObject Listener: " + entry);
                    entry.getValue().createInstallStateObject(packageName, apkFilePath);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at createInstallStateobject()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");

    }

    /**
     * Delivers the install result code unchanged to every registered listener. Each listener is
     * called independently, so one failure does not block the rest.
     */
    public void packageInstalled(String packageName, int resultReceived) {
        Log.d(TAG, "packageInstalled(" + packageName + "," + resultReceived + ")called");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: packageInstalled Listener: " + entry);
                    entry.getValue().packageInstalled(packageName, resultReceived);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at packageInstalled()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }

    @Override
    public void onSystemBackupRequest(String deviceId, int flags) {
        Log.d(TAG, "onSystemBackupRequest: mode=" + flags);
        if (mHostManager != null) {
            Log.d(TAG, "onSystemBackupRequest1, mode=" + flags);
            mHostManager.onSystemBackupRequest(deviceId, flags);
        }
    }

    @Override
    public void cancelFileonSending(int transfer_id, String mPackageName)
            throws RemoteException {
        Log.d(TAG, "cancelFileonSending(transferID, hPackageName) called");

        if (mHostManager != null)
            mHostManager.cancelFileonSending(transfer_id, mPackageName);
        else Log.d(TAG, "mHostManager is null, can't call cancelFileonSending()");
    }

    /**
     * Unfiltered fan-out of the installing state to every IHostManagerListener. The EX-app
     * registry is not notified here.
     */
    public void setInstallingState(String packageName, int type) {
        Log.d(TAG, "setInstallingState(packageName, state) called");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: setInstallingState Listener: " + entry);
                    entry.getValue().setInstallingState(packageName, type);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setInstallingState()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }

    /**
     * Sends the connected state to all listeners regardless of which device it concerns, because
     * no address is involved in the call.
     */
    public void setConnectedState(int state) {
        Log.d(TAG, "setConnecedState(connectedState) called");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: setConnectedState Listener: " + entry);
                    entry.getValue().setConnectedState(state);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at setConnectedState()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }

    @Override
    public ArrayList<ClocksSetup> getClocksSetup(String deviceID) throws RemoteException {
        return mHostManager.startGetClockSetup(deviceID);
    }

    @Override
    public ArrayList<ClocksOrderSetup> getClocksOrderSetup(String deviceID) throws RemoteException {
        return mHostManager.startGetClockOrderSetup(deviceID);
    }

    @Override
    public void setSettingsSetup(String deviceId, String setupType, String selectedColor) throws RemoteException {
        mHostManager.startSetSettingsSetup(deviceId, setupType, selectedColor);
    }

    @Override
    public ArrayList<MyAppsSetup> getMyAppsSetup(String deviceID) throws RemoteException {
        // The only setup getter here with a fallback: with no HostManager it logs an error and
        // returns a new empty list instead of throwing.
        if (mHostManager == null) {
            Log.e(TAG, "(HM)HostManagerInterface.java::getMyAppsSetup() mHostManager is NULL");
        }
        return (mHostManager != null) ? mHostManager.startGetMyAppsSetup(deviceID) : new ArrayList<MyAppsSetup>();
    }

    @Override
    public ArrayList<AppsOrderSetup> getAppsOrderSetup(String deviceID) throws RemoteException {
        return mHostManager.startGetAppsOrderSetup(deviceID);
    }

    @Override
    public void setClocksSetup(String deviceID, List<ClocksSetup> list, String type) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setClocksSetup()");
        // The cast assumes the list is an ArrayList. Binder calls deliver one, because the
        // generated stub unmarshals lists into ArrayList. A local caller passing another List
        // implementation would get ClassCastException.
        mHostManager.startSetClocksSetup(deviceID, (ArrayList<ClocksSetup>) list, type);
    }

    @Override
    public void setClocksOrderSetup(String deviceID, List<ClocksOrderSetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setClocksOrderSetup()");
        mHostManager.startSetClocksOrderSetup(deviceID, (ArrayList<ClocksOrderSetup>) list);
    }

    @Override
    public void setMyAppsSetup(String deviceID, List<MyAppsSetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setMyAppsSetup()");
        mHostManager.startSetMyAppsSetup(deviceID, (ArrayList<MyAppsSetup>) list);
    }

    /**
     * Routes a device-specific request through getListenerByBTAddress, so package-style listener
     * keys other than this app's are skipped. A null deviceID reaches every registered listener.
     * The null test on the result never fails, because that method always returns a map.
     */
    public void sendWearableRequestToApp(String deviceID, int messageID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "IU:: sendWearableRequestToApp() deviceId = " + deviceID + ", messageID = " + messageID);
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceID);
        Log.d(TAG, "IU:: localListener = " + localListener);
        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: sendWearableRequestToApp Listener: " + entry);
                        entry.getValue().sendWearableRequestToApp(deviceID, messageID);
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else Log.d(TAG, "IU: sendWearableRequestToApp Listener is null");
            }
        }
    }

    /**
     * Same filtered fan-out as sendWearableRequestToApp, with an extra integer payload. Here a
     * DeadObjectException is only logged, without a stack trace, while other RemoteExceptions
     * print one.
     */
    public void sendWearableRequestToAppWithIntData(String deviceID, int messageID,
                                                    int returnCode) {
        Log.d(TAG, "sendWearableRequestToAppWithIntData() deviceId = " + deviceID + ", messageID = " + messageID + ", data = " + returnCode);
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceID);
        Log.d(TAG, "sendWearableRequestToAppWithIntData() localListener = " + localListener);
        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: sendWearableRequestToAppWithIntData Listener: " + entry);
                        Log.d(TAG, " returnCode = " + returnCode);
                        entry.getValue().sendWearableRequestToAppWithIntData(deviceID, messageID, returnCode);
                    } catch (DeadObjectException e) {
                        Log.d(TAG, "DeadObjectException at sendWearableRequestToAppWithIntData()");
                    } catch (RemoteException e) {
                        Log.d(TAG, "Remote Exception at sendWearableRequestToAppWithIntData()");
                        e.printStackTrace();
                    }
                } else Log.d(TAG, "IU: sendWearableRequestToAppWithIntData Listener is null");
            }
        }
    }

    /**
     * Filtered fan-out carrying a string payload. Because there is no separate DeadObjectException
     * branch, dead clients land in the generic RemoteException handler.
     */
    public void sendWearableRequestToAppWithStringData(String deviceID,
                                                       int messageID, String returnCode) {
        Log.d(TAG, "sendWearableRequestToAppWithStringData() deviceId = " + deviceID + ", messageID = " + messageID + ", data = " + returnCode);
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceID);
        Log.d(TAG, "sendWearableRequestToAppWithStringData() localListener = " + localListener);
        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: sendWearableRequestToAppWithStringData Listener: " + entry);
                        Log.d(TAG, " returnCode = " + returnCode);
                        entry.getValue().sendWearableRequestToAppWithStringData(deviceID, messageID, returnCode);
                    } catch (RemoteException e) {
                        Log.d(TAG, "Remote Exception at setClockChangedInWatch()");
                        e.printStackTrace();
                    }
                } else Log.d(TAG, "IU: sendWearableRequestToAppWithStringData Listener is null");
            }
        }
    }

    /**
     * Scan results go to every registered IHostManagerListener, unfiltered, because a scanned
     * device is not tied to any listener key yet.
     */
    void sendCMDeviceScanResultToApp(String deviceName,
                                     String btMac, String pairedState, String extra) {
        Log.d(TAG, "sendCMDeviceScanResultToApp() deviceName = " + deviceName + " btMac = " + btMac + " pairedState = " + pairedState + " extra = " + extra);
        Log.d(TAG, "sendWearableRequestToApp() mIHostManagerListener = " + mIHostManagerListener);
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: sendCMDeviceScanResultToApp Listener: " + entry);
                    entry.getValue().sendCMDeviceScanResultToApp(deviceName, btMac, pairedState, extra);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at sendCMDeviceScanResultToApp()");
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Takes the same four arguments and delivers them to each listener's
     * sendCMDeviceScanResultToApp callback, so listeners receive it exactly as a scan result.
     */
    void sendWearableLocationResultToApp(String deviceName,
                                     String btMac, String pairedState, String extra) {
        Log.d(TAG, "sendCMDeviceScanResultToApp() deviceName = " + deviceName + " btMac = " + btMac + " pairedState = " + pairedState + " extra = " + extra);
        Log.d(TAG, "sendWearableRequestToApp() mIHostManagerListener = " + mIHostManagerListener);
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: sendCMDeviceScanResultToApp Listener: " + entry);
                    entry.getValue().sendCMDeviceScanResultToApp(deviceName, btMac, pairedState, extra);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at sendCMDeviceScanResultToApp()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bond-state changes reach three audiences in a fixed order: the address-filtered
     * IHostManagerListener callbacks, then a permission-protected broadcast intent, then the
     * EX-app listeners through sendCMBondStateChangedToEXApp. The broadcast and the EX-app step
     * run even when no binder listener exists.
     */
    public void sendCMBondStateChangedToApp(String btMac, int type, int state) {
        Log.d(TAG, "CMListener::sendCMBondStateChangedToApp() BTAddress = " + btMac +
                "type = " + type + " state = " + state);

        ConcurrentHashMap<String, IHostManagerListener> localListener =
                getListenerByBTAddress(btMac);

        Log.d(TAG, "sendCMBondStateChangedToApp() localListener = " + localListener);
        if (localListener != null) {

            Log.d(TAG, "IU: mIHostManagerListener size is " + localListener.size());
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: sendCMBondStateChangedToApp Listener: " + entry);
                        entry.getValue().sendCMBondStateChangedToApp(btMac, type, state);
                    } catch (DeadObjectException e) {
                        Log.d(TAG, "DeadObjectException at sendCMBondStateChangedToApp()");
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException at sendCMBondStateChangedToApp()");
                    }
                } else Log.d(TAG, "IU: sendCMBondStateChangedToApp Listener is null");
            }
        }

        //send broadcast
        Intent intent = new Intent();
        // The action comes from GlobalConst, and the extras carry the address, the type under the
        // key "serviceType", and the state. Receivers must read exactly these three keys.
        intent.setAction(GlobalConst.ACTION_CM_BONDSTATE_CHANGE);
        intent.putExtra("btAddress", btMac);
        intent.putExtra("serviceType", type);
        intent.putExtra("state", state);
        Log.d(TAG, "IU: intent " + intent);
        // Sent through BroadcastHelper with ACCESS_UNIFIED_HOST_MANAGER_PERM, so only receivers
        // holding that permission get the address and state.
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        // Runs after the broadcast. The EX-app step itself filters by type and state, so many
        // calls here reach no EX-app listener.
        sendCMBondStateChangedToEXApp(btMac, type, state);
    }

    /**
     * Carries a generic connection message with three ints and three strings, through the same
     * address filtering as bond-state changes. The order of the arguments is the contract with the
     * listener, and nothing here validates them.
     */
    void sendConnectionMessageToApp(String MessageType, String BTAddress,
                                    int int1, int int2, int int3, String String1, String String2, String String3) {

        Log.d(TAG, "CMListener::sendConnectionMessageToApp() MessageType = " + MessageType +
                "BTAddress = " + BTAddress);

        ConcurrentHashMap<String, IHostManagerListener> localListener =
                getListenerByBTAddress(BTAddress);

        Log.d(TAG, "sendCMMessageToApp() mIHostManagerListener = " + localListener);
        if (localListener != null) {
            Log.d(TAG, "IU: mIHostManagerListener size is " + localListener.size());
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: sendCMMessageToApp Listener: " + entry);
                        entry.getValue().sendConnectionMessageToApp(
                                MessageType, BTAddress, int1, int2, int3, String1, String2, String3);
                    } catch (DeadObjectException e) {
                        Log.d(TAG, "DeadObjectException at sendCMMessageToApp()");
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException at sendCMMessageToApp()");
                    }
                } else Log.d(TAG, "IU: sendCMMessageToApp Listener is null");
            }
        }
    }

    /**
     * Scan-finished notice for all listeners, unfiltered, matching sendCMDeviceScanResultToApp.
     * The extra string is passed through untouched.
     */
    void sendCMScanFinishedToApp(String extra) {
        Log.d(TAG, "sendCMScanFinishedToApp() extra = " + extra);
        Log.d(TAG, "sendCMScanFinishedToApp() mIHostManagerListener = " + mIHostManagerListener);
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: sendCMScanFinishedToApp Listener: " + entry);
                    entry.getValue().sendCMScanFinishedToApp(extra);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at sendCMScanFinishedToApp()");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void sendJSONDataFromApp(String deviceID, int messageID, String json) {
        Log.d(TAG, "(HM)IUHostManager.java::sendJSONDataFromApp() deviceID = " + deviceID + " messageID = " + messageID + " data = " + json);
        if (mHostManager != null)
            mHostManager.sendJSONDataFromApp(deviceID, messageID, json);
        else Log.d(TAG, "sendJSONDataFromApp : mHostManager is null");
    }

    @Override
    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int messageID, String backgroundColor, String selectedClock, String clockPackageName, String clockId) {
        Log.d(TAG, "(HM)IUHostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + backgroundColor + " packageName = " + selectedClock + " label = " + clockPackageName + " fileName = " + clockId);
        if (mHostManager != null)
            mHostManager.sendSettingResultJSONDataFromAppForInstall(deviceID, messageID, backgroundColor, selectedClock, clockPackageName, clockId);
        else Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall : mHostManager is null");
    }

    @Override
    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int messageID, String backgroundColor, String selectedClock, String clockPackageName, String clockId) {
        Log.d(TAG, "(HM)IUHostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID + " messageID = " + messageID + " clockType = " + backgroundColor + " packageName = " + selectedClock + " label = " + clockPackageName + " fileName = " + clockId);
        if (mHostManager != null)
            mHostManager.sendSettingResultJSONDataFromAppForModify(deviceID, messageID, backgroundColor, selectedClock, clockPackageName, clockId);
        else Log.d(TAG, "sendSettingResultJSONDataFromAppForModify : mHostManager is null");
    }

    @Override
    public void startScan(String deviceID) throws RemoteException {
        Log.d(TAG, "(HM)IUHostManager.java::startScan()");
        mHostManager.startScan(deviceID);
    }

    @Override
    public int getNotificationMaxByte(String deviceID) throws RemoteException {
        ArrayList<DeviceInfo> list = getAllWearableStatus();
        int MAX_BYTE = 0;
        if (list != null) {
            for (DeviceInfo device : list) {
                if (device.getNotification() != null) {
                    if (deviceID != null) {
                        // Integer.valueOf parses the stored string. For example "512" yields 512,
                        // while a null or non-numeric value throws NumberFormatException out of
                        // this call instead of returning 0.
                        if (deviceID.equalsIgnoreCase(device.getDeviceID()))
                            MAX_BYTE =
                                    Integer.valueOf(device.getNotification().get("DeviceBTNotificationSize"));
                    }
                }
            }
        }
        Log.d(TAG, "(HM)IUHostManager.java::getNotificationMaxByte()  maxByte : " + MAX_BYTE);
        return MAX_BYTE;
    }

    @Override
    public void startSytemRestore(String deviceId, int requestMode) throws RemoteException {
        Log.d(TAG, "(HM)IUHostManager.java::startSytemRestore()");
        try {
            mHostManager.startSystemRestore(deviceId, requestMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void registerGearLogs(String tag) {
        Log.d(TAG, "(HM)IUHostManager.java::registerGearLogs()");
        try {
            mHostManager.registerGearLogs(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unfiltered fan-out of the restore-ready event to every IHostManagerListener. The EX-app
     * registry is not told.
     */
    void onSystemRestoreReady() {
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onSystemRestoreReady Listener: " + entry);
                    entry.getValue().onSystemRestoreReady();
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onSystemRestoreReady()");
                    e.printStackTrace();
                }
            }
        }
    }

    void onSystemRestoreComplete() {
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onSystemRestoreComplete Listener: " + entry);
                    entry.getValue().onSystemRestoreComplete();
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onSystemRestoreComplete()");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Progress ticks go to every listener. Failures here log a single line without a stack trace,
     * which keeps frequent progress updates from flooding the log.
     */
    void onRestoreProgressUpdate(String filename, int percent, int fileMax, int fileNow, int totalNow) {
        Log.d(TAG, "onRestoreProgressUpdate desc:" + filename + ", progress:" + percent);
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onRestoreProgressUpdate Listener: " + entry);
                    entry.getValue().onRestoreProgressUpdate(filename, percent, fileMax, fileNow, totalNow);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onRestoreProgressUpdate()");
                }
            }
        }
    }

    @Override
    public List<String> getDevicesToSend(String packageName) {
        NotificationApp n;
        Log.e(TAG, "getDevicesToSend [" + packageName + "]");
        List<DeviceInfo> list = getAllWearableStatus();
        List<String> devices = null;
        if (list != null && list.size() > 0) {
            for (DeviceInfo device : list) {
                if (null != device && device.getNotification() != null) {
                    n = null;
                    try {
                        // getNotificationManager is called twice, once to test and once to use. A
                        // DeviceNotSupportedException from either call is printed, and that device
                        // is treated as not allowing the package.
                        if (ManagerUtils.getNotificationManager(device.getDeviceID()) != null)
                            n = ManagerUtils.getNotificationManager(device.getDeviceID()).isExistAndMarked(0, packageName, 7);
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (n != null) {
                        Log.e(TAG, packageName + " is allowed for device(" + device.getDeviceID() + ")");
                        if (devices == null)
                            devices = new ArrayList<>();
                        devices.add(device.getDeviceID());
                    } else
                        Log.e(TAG, "there is no [" + packageName + "] in the device(" + device.getDeviceID() + ")");
                } else
                    Log.e(TAG, "deviceInfo.getNotification() == NULL");
            }
        } else
            Log.e(TAG, "we do not have connected devices");
        // The list is created only when the first device qualifies, which is why a null return is
        // the only signal for "no devices".
        if (devices == null)
            Log.e(TAG, "Notification for application [" + packageName + "] is not found");

        return devices;
    }

    @Override
    public boolean getShowWhileUsingPhoneSetting(String deviceId) throws RemoteException {
        return getLimitNotificationSetting(deviceId);
    }

    @Override
    public boolean getLimitNotificationSetting(String deviceID) throws RemoteException {
        boolean ret = true; //default
        NotificationSettings ns = null;
        try {
            // A null deviceID is replaced by the first status entry that has a notification map.
            // If none has one, deviceID stays null and the next lookup's outcome decides, usually
            // by throwing into the catch.
            if (deviceID == null) {
                ArrayList<DeviceInfo> infoList = getAllWearableStatus();
                if (infoList != null && infoList.size() > 0) {
                    for (DeviceInfo device : infoList) {
                        if (null != device && device.getNotification() != null) {
                            deviceID = device.getDeviceID();
                            break;
                        }
                    }
                }
            }
            ns = ManagerUtils.getNotificationManager(deviceID).getNotificationSettings();
            // In ultra power saving mode the answer is forced to true without consulting the
            // stored setting; otherwise the stored show-while-using-phone flag is returned.
            ret = CommonUtils.isUltraPowerSavingMode() ? true : ns.getShowWhileUsingPhone();
            Log.d(TAG, "getLimitNotificationSetting() deviceId : " + deviceID + "  ret : " + ret);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getNotificationSettings");
        }
        return ret;
    }

    /**
     * Reports a watch-face uninstall outcome to the listeners selected by getListenerByBTAddress
     * for deviceId, passing the reason unchanged.
     */
    public void onWatchFacesUninstallResultReceived(String deviceId,
                                                    String bPackageName, int reason) {
        Log.d(TAG, "onWatchFacesUninstallResultReceived(deviceId, bPackageName, reason) called");
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);
        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onWatchFacesUninstallResultReceived Listener: " + entry);
                    entry.getValue().onWatchFacesUninstallResultReceived(deviceId, bPackageName, reason);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onClockUninstallResultReceived()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");

    }

    public void onClockUninstallResultReceived(String deviceId,
                                               String bPackageName, int reason) {
        Log.d(TAG, "onClockUninstallResultReceived(deviceId, bPackageName, reason) called");

        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);

        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onClockUninstallResultReceived Listener: " + entry);
                    entry.getValue().onClockUninstallResultReceived(deviceId, bPackageName, reason);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onClockUninstallResultReceived()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");

    }

    public void onWappUninstallResultReceived(String deviceId,
                                              String bPackageName, int reason) {
        Log.d(TAG, "onWappUninstallResultReceived(deviceId, bPackageName, reason) called");

        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);

        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onWappUninstallResultReceived Listener: " + entry);
                    entry.getValue().onWappUninstallResultReceived(deviceId, bPackageName, reason);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onWappUninstallResultReceived()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");

    }

    public void onWearableAppUninstallResultReceived(String deviceId,
                                                     String bPackageName, int uninstallRequestType, int reason) {
        Log.d(TAG, "onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reason) called");

        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);

        // A reason of 0 is delivered to listeners as 1; every other value passes through. For
        // example, a result of 0 arrives at the client as 1, and 5 stays 5.
        if(reason == 0) {
            reason = 1;
        }

        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onWappUninstallResultReceived Listener: " + entry);
                    entry.getValue().onWearableAppUninstallResultReceived(deviceId, bPackageName, uninstallRequestType, reason);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onWappUninstallResultReceived()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");
    }

    /**
     * Relays a location fix, with request ID, latitude, longitude and timestamp, to the listeners
     * selected by deviceId, in the same argument order it received.
     */
    public  void onWearableLocationResultReceived(int locationReqId,
                                                  double curlatitude, double curlongtitude,  long timestamp, String deviceId){

        Log.d(TAG, "onWearableLocationResultReceived called");

        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceId);

        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onWearableLocationResultReceived Listener: " + entry);
                    entry.getValue().onWearableLocationResultReceived(locationReqId, curlatitude, curlongtitude, timestamp, deviceId);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onWearableLocationResultReceived()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");
    }

    @Override
    public boolean getIsEulaPassed() {
        if (mHostManager != null)
            return mHostManager.getIsEulaPassed();
        else {
            Log.d(TAG, "getIsEulaPassed : mHostManager is null");
            return false;
        }
    }

    @Override
    public void sendEULAFinishMessage(String deviceID) {
        Log.d(TAG, "sendEULAFinishMessage(deviceId)");
        if (mHostManager != null)
            mHostManager.sendEULAFinishMessage(deviceID);
        else Log.d(TAG, "sendEULAFinishMessage : mHostManager is null");
    }

    @Override
    public void stopRestore() throws RemoteException {
        mHostManager.stopRestore();
    }

    @Override
    public void startReset(String deviceId) throws RemoteException {
        Log.i(TAG, "startReset() deviceID: " + deviceId);
        try {
            mHostManager.startReset(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getIsRestoreEulaPassNeededDevice(String deviceId) throws RemoteException {

        DeviceManager deviceManager = null;
        try {
            deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
            Log.d(TAG, "getIsRestoreEulaPassNeededDevice deviceManager = " + deviceManager);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (deviceManager != null)
            return mHostManager.getIsRestoreEulaPassNeededDevice(deviceId);
        else
            return false;
    }

    @Override
    public String getWappListPackageName(String packageName, String serial) {
        String result = serial;
        try {
            result = mHostManager.getWappListPackageName(packageName, serial);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public ArrayList<ConnectionManagerDeviceInfo> getConnectedWearableDevices() throws RemoteException {
        Log.d(TAG, "getConnectedWearableDevices()::mHostManager = " + mHostManager);
        return mHostManager.startGetConnectedWearableDevices();
    }

    @Override
    public ArrayList<ConnectionManagerDeviceInfo> getAllBondedWearableDevices() throws RemoteException {
        Log.d(TAG, "getAllBondedWearableDevices()::mHostManager = " + mHostManager);
        return mHostManager.startGetAllBondedWearableDevices();
    }

    @Override
    public void saveUnknownSourcesPermission(boolean permit) throws RemoteException {
        Log.d(TAG, "saveUnknownSourcePermission() called, isPermit=" + permit);
    }

    /**
     * The deviceModel argument is used as the address for listener filtering. Any non-null value
     * therefore gets the package-key filter, and null reaches all listeners.
     */
    public void showUnknownSourceInstallDialog(String packageName, String deviceModel) {
        ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(deviceModel);

        if (localListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: showUnknownSourceInstallDialog() Listener: " + entry);
                    entry.getValue().showUnknownSourceInstallDialog(packageName, deviceModel);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at showUnknownSourceInstallDialog()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "localListener is null");
    }

    @Override
    public void updatePreference(String prefName, String key, String value) {
        PrefUtils.updatePreference(HMApplication.getAppContext(), prefName, key, value);
    }

    @Override
    public String getPreference(String prefName, String key) {
        return PrefUtils.getPreference(HMApplication.getAppContext(), prefName, key);
    }

    @Override
    public boolean getPreferenceBoolean(String key) {
        return PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), key);
    }

    @Override
    public int getNumberOfGearContacts(String deviceId) {
        return PrefUtils.getPreferenceInt(HMApplication.getAppContext(), "bnr_deviceinfo", "NUMBER_OF_CONTACTS");
    }

    @Override
    public boolean getConnectedCMProxyState() throws RemoteException {
        return mHostManager.startGetConnectdCMProxyState();
    }

    @Override
    public String getDefaultPDClassName() {
        if (mHostManager != null)
            return mHostManager.getDefaultPDClassName();
        else {
            Log.d(TAG, "getDefaultPDClassName : mHostManager is null");
            return null;
        }
    }

    @Override
    public String getDefaultClockPkgName(String deviceID) {
        if (mHostManager != null)
            return mHostManager.getDefaultClockPkgName(deviceID);
        else {
            Log.d(TAG, "getDefaultClockPkgName : mHostManager is null");
            return null;
        }

    }

    @Override
    public byte[] getImageByteArray(String deviceID, String ID) throws RemoteException {

        return (mHostManager != null) ? mHostManager.startGetImageByteArray(deviceID, ID) : null;
    }

    @Override
    public boolean isConnected(String deviceID) throws RemoteException {
        return (mHostManager != null) ? mHostManager.isConnected(deviceID) : false;

    }

    /**
     * Returns false for a missing HostManager or for a null or empty address, without asking the
     * HostManager. doGSIMStatusLog relies on this for its connection flag.
     */
    public boolean isConnectedWithCM(String BTAddress) {
        Log.d(TAG, "CM::mHostManager = " + mHostManager + " btAddress: " + BTAddress);
        return (mHostManager != null && BTAddress != null && !BTAddress.isEmpty() ) ? mHostManager.isConnectedWithCM(BTAddress) : false;
    }

    @Override
    public boolean isConnectedWithBT(String btAddress) throws RemoteException{
        Log.d(TAG, "CM::mHostManager = " + mHostManager);
        return (mHostManager != null && btAddress != null && !btAddress.isEmpty()) ? mHostManager.isConnectedWithCM(btAddress) : false;
    }

    @Override
    public String getAppSettingString(String deviceID, String appID) throws RemoteException {
        return mHostManager.startGetAppSettingString(deviceID, appID);
    }

    @Override
    public void pushResultFileToHM(String deviceID, String bPackageName, String data) throws RemoteException {
        mHostManager.startPushResultFileToHM(deviceID, bPackageName, data);

    }

    /**
     * The wallpaper methods bypass mHostManager and use the WallpaperManager singleton, so they
     * work even before setmHostManager is called.
     */
    @Override
    public String[] getHomeBGImageNames(String packageName, String deviceID) throws RemoteException {
        return WallpaperManager.getInstance().getHomeBGImageNames(packageName, deviceID);
    }

    @Override
    public String getHomeBGImagePath(String packageName) throws RemoteException {
        return WallpaperManager.getInstance().getHomeBGImagePath(packageName);
    }

    @Override
    public void setAddGalleryImage(String packageName, String localPath, String serverPath, String ImageName) throws RemoteException {
        WallpaperManager.getInstance().setAddGalleryImage(packageName, localPath, serverPath, ImageName);
    }

    @Override
    public void setDeleteGalleryImage(String packageName, String path, List<String> ImageNames) throws RemoteException {
        WallpaperManager.getInstance().setDeleteGalleryImage(packageName, path, ImageNames);
    }

    @Override
    public boolean isExistedFile(String packageName, String path) throws RemoteException {
        return WallpaperManager.getInstance().isExistedFile(packageName, path);
    }

    @Override
    public void setTextInputStringFromList(String deviceID, List<String> texts, int[] checkedValues, int type) {
        mHostManager.setTextInputStringFromList(deviceID, texts, checkedValues, type);
    }

    @Override
    public ArrayList<String> getTextinputNames(String deviceID, int type) throws RemoteException {
        return mHostManager.getTextinputNames(deviceID, type);
    }

    @Override
    public String getTextinputString(String deviceID, String text, int type) throws RemoteException {
        return mHostManager.getTextinputString(deviceID, text, type);
    }

    @Override
    public String getTextinputStringCheckedValue(String deviceID, String text, int type, int checkedValue) throws RemoteException {
        return mHostManager.getTextinputStringCheckedValue(deviceID, text, type, checkedValue);
    }

    @Override
    public int getTextupdateCount(String deviceID, int type) throws RemoteException {
        return mHostManager.getTextupdateCount(deviceID, type);
    }

    @Override
    public int getTextinputCheckedIndex(String deviceID, int position, int type) throws RemoteException {
        return mHostManager.getTextinputCheckedIndex(deviceID, position, type);
    }

    @Override
    public String getTextinputBody(String deviceID, int position, int type) throws RemoteException {
        return mHostManager.getTextinputBody(deviceID, position, type);
    }

    @Override
    public void getTextinputDelete(String deviceID, int bodyId, int type) throws RemoteException {
        mHostManager.getTextinputDelete(deviceID, bodyId, type);
    }

    @Override
    public void getTextinputUpdate(String deviceID, int bodyId, String text, int type) throws RemoteException {
        mHostManager.getTextinputUpdate(deviceID, bodyId, text, type);
    }

    @Override
    public void sendMessageListToWMS(String deviceID) throws RemoteException {
        if (mHostManager != null)
            mHostManager.sendMessageListToWMS(deviceID);
        else Log.d(TAG, " sendMessageListToWMS() mHostManager is null");
    }

    @Override
    public void resumeConnect(String deviceID) throws RemoteException {
        Log.d(TAG, "resumeConnect()");
        ConnectionExchangeJSONReceiver.getInstance().startResumeConnect(deviceID);
    }

    @Override
    public boolean getIsfirstConnection() throws RemoteException {
        boolean isFirst = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
                GlobalConst.HM_GLOBAL_PREF, GlobalConst.IS_FIRST_CONNECTION);
        Log.d(TAG, "getIsfirstConnection() = " + isFirst);
        return isFirst;
    }

    @Override
    public void setIsFirstConnection(boolean isFirstConnection) throws RemoteException {
        Log.d(TAG, "setIsFirstConnection() = " + isFirstConnection);
        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),
                GlobalConst.HM_GLOBAL_PREF, GlobalConst.IS_FIRST_CONNECTION, isFirstConnection);
    }

    @Override
    public boolean getIsGearResetNeeded() throws RemoteException {
        boolean ret = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(),
                GlobalConst.HM_GLOBAL_PREF, GlobalConst.IS_GEAR_RESET_NEEDED);
        Log.d(TAG, "CM::RESET::getIsGearResetNeeded() = " + ret);
        return ret;
    }

    @Override
    public void setIsGearResetNeeded(boolean isResetNeeded) throws RemoteException {
        Log.d(TAG, "CM::RESET::setIsGearResetNeeded() = " + isResetNeeded);
        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(),
                GlobalConst.HM_GLOBAL_PREF, GlobalConst.IS_GEAR_RESET_NEEDED, isResetNeeded);
    }

    @Override
    public void initConnType() {
        Log.d(TAG, "initConnType()");
        if (mHostManager != null)
            mHostManager.initConnType();
    }

    @Override
    public String[] getAppsData(String deviceId) throws RemoteException {
        return mHostManager.startGetAppsData(deviceId);
    }

    @Override
    public String getPreferenceWithFilename(String filename, String prefName, String key) {
        return PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), filename, prefName, key);
    }

    @Override
    public boolean getPreBooleanWithFilename(String filename, String prefName, String key) {
        return PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), filename, prefName, key);
    }

    @Override
    public void requestTokenWithReqCode(int reqCode, String hostServiceName) throws RemoteException {
        if (mHostManager != null)
            mHostManager.startRequestToken(reqCode, hostServiceName);
        else Log.d(TAG, "requestToken()::mHostManager is null.");
    }

    @Override
    public void requestAuthCode(String hostServiceName) throws RemoteException {
        if (mHostManager != null)
            mHostManager.startRequestAuthCode(hostServiceName);
        else Log.d(TAG, "requestAuthCode()::mHostManager is null.");
    }

    @Override
    public void requestAuthCodeWithReqCode(int reqCode, String accountName) throws RemoteException {
        if (mHostManager != null)
            mHostManager.startRequestAuthCodeWithReqCode(reqCode, accountName);
        else Log.d(TAG, "requestAuthCode()::mHostManager is null.");
    }

    @Override
    public void request3GConnectionSettings(boolean checkedValue) throws RemoteException {
        if (mHostManager != null)
            mHostManager.startRequest3GConnectionSettings(checkedValue);
        else Log.d(TAG, "request3GConnectionSettings()::mHostManager is null.");
    }

    @Override
    public boolean getThreeGSettingValue(String deviceID) throws RemoteException {
        if (mHostManager != null)
            return mHostManager.startGetThreeGSettingValue(deviceID);
        else Log.d(TAG, "getThreeGSettingValue()::mHostManager is null.");
        return false;
    }

    @Override
    public int getConnectedType(String deviceId) throws RemoteException {
        if (mHostManager != null)
            return mHostManager.startGetConnectedWearableType(deviceId);
        else Log.d(TAG, "getConnectedType()::mHostManager is null.");
        return -1;
    }

    @Override
    public String getConnectedDeviceId() throws RemoteException {
        if (mHostManager != null)
            return mHostManager.getConnectedDeviceId();
        else Log.d(TAG, "getConnectedDeviceId()::mHostManager is null.");
        return null;
    }

    @Override
    public String getConnectedDeviceInfo(String deviceType, String info) throws RemoteException {
        if (mHostManager != null)
            return mHostManager.getConnectedDeviceInfo(deviceType, info);
        else Log.d(TAG, "getConnectedDeviceId()::mHostManager is null.");
        return null;
    }

    @Override
    public String getDeviceType(String deviceID) {
        String deviceType = StatusUtils.getDeviceType(deviceID);
        Log.d(TAG, "getDeviceType()::deviceType is " + deviceType);
        return deviceType;
    }

    @Override
    public void setPreferenceWithFilename(String filename, String prefName, String key, String value) {
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), filename, prefName, key, value);
    }

    @Override
    public void setPreferenceBooleanWithFilename(String filename, String prefName, String key, boolean value) {
        PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), filename, prefName, key, value);
    }

    @Override
    public boolean setPreference(String packageName, String deviceId, String prefName, String key, String value) {
        return PrefUtils.setPreference(HMApplication.getAppContext(), packageName, deviceId, prefName, key, value);
    }

    /**
     * Ticker visibility goes to all listeners, unfiltered. The null-entry check inside the loop
     * never triggers, because map iteration yields no null entries.
     */
    public void showNotiTickerToApp(boolean returnCode) {
        Log.d(TAG, "showNotiTickerToApp() mIHostManagerListener = " + mIHostManagerListener);
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                if (entry != null) {
                    try {
                        Log.d(TAG, "IU: v Listener: " + entry);
                        Log.d(TAG, "returnCode = " + returnCode);
                        entry.getValue().showNotiTickerToApp(returnCode);
                    } catch (RemoteException e) {
                        Log.d(TAG, "Remote Exception at showNotiTickerToApp()");
                        e.printStackTrace();
                    }
                } else Log.d(TAG, "IU: showNotiTickerToApp Listener is null");
            }
        }
    }

    @Override
    public ArrayList<FontsSetup> getFontsSetup(String deviceID) throws RemoteException {
        return mHostManager.startGetFontsSetup(deviceID);
    }

    @Override
    public void setFontsSetup(String deviceID, List<FontsSetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setFontsSetup()");
        mHostManager.startSetFontsSetup(deviceID, (ArrayList<FontsSetup>) list);
    }

    @Override
    public ArrayList<TTSSetup> getTTSSetup(String Id) throws RemoteException {
        return mHostManager.startGetTTSSetup(Id);
    }

    @Override
    public void setTTSSetup(String deviceID, List<TTSSetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setTTSSetup()");
        mHostManager.startSetTTSSetup(deviceID, (ArrayList<TTSSetup>) list);
    }

    @Override
    public ArrayList<IMESetup> getIMESetup(String deviceID) throws RemoteException {
        return mHostManager.startGetIMESetup(deviceID);
    }

    @Override
    public void setIMESetup(String deviceID, List<IMESetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setIMESetup()");
        mHostManager.startSetIMESetup(deviceID, (ArrayList<IMESetup>)list);
    }

    /**
     * Translates bond-state changes into connect or disconnect calls on the EX-app registry. Only
     * type and state matter; every other combination reaches no listener.
     */
    private void sendCMBondStateChangedToEXApp(String btMac, int type, int state) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "sendCMBondStateChangedToEXApp() BTAddress = " + btMac +
                "type = " + type + "state = " + state);

        ConcurrentHashMap<String, IAPPHostManagerListener> localListener =
                mIEXAPPHostManagerListener;

        // This block only logs. It returns early only if the registry were null; an empty map
        // falls through, and the loops below simply find no entries.
        if (null == localListener || localListener.size() <= 0) {
            if (null == mIEXAPPHostManagerListener) {
                Log.d(TAG, "mIAPPHostManagerListener is null");
                return;
            }

            if (0 == mIEXAPPHostManagerListener.size())
                Log.d(TAG, "mIAPPHostManagerListener is zero");
        }

        // only device types 6 and 0 are forwarded, for states 1 (connected) and 3 (disconnected)
        if (type == 6 || type == 0) {
            // For example, type 0 with state 1 calls onReceiveDeviceConnected on each EX-app
            // listener, type 6 with state 3 calls onReceiveDeviceDisconnected, and type 6 with
            // state 2 calls nothing.
            if (state == 1) {
                for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
                    try {
                        entry.getValue().onReceiveDeviceConnected(btMac);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else if (state == 3) {
                for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
                    try {
                        entry.getValue().onReceiveDeviceDisconnected(btMac);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    @Override
    public List<WearableConnectInfo> getWearableList() throws  RemoteException{
        Log.d(TAG, "getWearableList() called");
        List<WearableConnectInfo> deviceInfos = mHostManager.getListOfRegisteredDevices();

        for (WearableConnectInfo device : deviceInfos) {
            Log.d(TAG, "status:: device.getPackageName() = " + device.getPackageName());
            Log.d(TAG, "status:: device.getConnectStatus() = " + device.getConnectStatus());
            Log.d(TAG, "status:: device.getDeviceId() = " + device.getDeviceId());
            Log.d(TAG, "status:: device.getBtName() = " + device.getBtName());
            Log.d(TAG, "status:: device.isSupportWearableStatus() = " + device.isSupportWearableStatus());
        }


        return deviceInfos;
    }


    @Override
    public boolean getSOSInfo(String deviceID,String s) throws RemoteException{
        Log.d(TAG, "getSOSInfo() called");
        if(mHostManager != null) {
            return mHostManager.getSOSInfo(deviceID,s);
        }

        return false;

    }

    @Override
    public boolean getWearableInfo() throws RemoteException {
        Log.d(TAG, "getWearableInfo() called");
        if(mHostManager != null) {
            return mHostManager.getWearableInfo();
        }

        return false;
    }

    @Override
    public boolean getWearableInfoByDeviceId(String deviceId) throws RemoteException {
        Log.d(TAG, "getWearableInfo(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.getWearableInfo(deviceId);
        }

        return false;
    }

    @Override
    public boolean getWearableBatteryUsageInfo() throws RemoteException {
        Log.d(TAG, "getWearableBatteryUsageInfo() called");
        if(mHostManager != null) {
            return mHostManager.getWearableBatteryUsageInfo();
        }
        return false;
    }

    @Override
    public boolean getWearableRamUsageInfo() throws RemoteException {
        Log.d(TAG, "getWearableRamUsageInfo() called");
        if(mHostManager != null) {
            return mHostManager.getWearableRamUsageInfo();
        }
        return false;
    }

    @Override
    public boolean getWearableRamUsageInfoByDeviceId(String deviceId) throws RemoteException {
        Log.d(TAG, "getWearableRamUsageInfo(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.getWearableRamUsageInfo(deviceId);
        }
        return false;
    }

    @Override
    public boolean sendWearableRamCleanNow(List<String> ids) throws RemoteException {
        Log.d(TAG, "sendWearableRamCleanNow() called");
        if(mHostManager != null) {
            return mHostManager.sendWearableRamCleanNow(ids);
        }
        return false;
    }

    @Override
    public boolean sendWearableRamCleanNowInfoByDeviceId(String deviceId, List<String> ids) throws RemoteException {
        Log.d(TAG, "sendWearableRamCleanNow(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.sendWearableRamCleanNow(deviceId, ids);
        }
        return false;
    }

    @Override
    public boolean sendWearableStorageCleanNow() throws RemoteException {
        Log.d(TAG, "sendWearableStorageCleanNow() called");
        if(mHostManager != null) {
            return mHostManager.sendWearableStorageCleanNow();
        }
        return false;
    }

    @Override
    public boolean sendWearableStorageCleanNowInfoByDeviceId(String deviceId) throws RemoteException {
        Log.d(TAG, "sendWearableStorageCleanNow(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.sendWearableStorageCleanNow(deviceId);
        }
        return false;
    }

    @Override
    public boolean getWearableBatteryUsageInfoByDeviceId(String deviceId) throws RemoteException {
        Log.d(TAG, "getWearableBatteryUsageInfo(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.getWearableBatteryUsageInfo(deviceId);
        }
        return false;
    }

    @Override
    public boolean getWearableSmartManagerInfo()throws RemoteException {
        Log.d(TAG, "getWearableSmartManagerInfo() called");
        if(mHostManager != null) {
            return mHostManager.getWearableSmartManagerInfo();
        }
        return false;
    }

    @Override
    public boolean getWearableSmartManagerInfoByDeviceId(String deviceId)throws RemoteException {
        Log.d(TAG, "getWearableSmartManagerInfo(String deviceId) called");
        if(mHostManager != null) {
            return mHostManager.getWearableSmartManagerInfo(deviceId);
        }
        return false;
    }

    @Override
    public boolean registerEXAPPListener(String btAddress, IAPPHostManagerListener listener) throws  RemoteException{
        Log.d(TAG, "Listener:: HostManager registerAPPListener(add) = " + btAddress);
        if (null == btAddress)
            return false;
        Log.d(TAG, "Listener:: ======================= registerListener =====================");
        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "Listener::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "Listener::IU:: HostManager listener.getValue() = " + entry.getValue());
        }
        Log.d(TAG, "Listener:: ==============================================================");
        mIEXAPPHostManagerListener.put(btAddress, listener);
        Log.d(TAG, "Listener:: Size of ArrayList: " + mIEXAPPHostManagerListener.size());
        return true;
    }

    @Override
    public boolean unRegisterEXAPPListener(String btAddress) throws  RemoteException {
        Log.d(TAG, "Listener:: HostManager unRegisterAPPListener(remove) = " + btAddress);
        if ((mIEXAPPHostManagerListener == null) || (mIEXAPPHostManagerListener.size() <= 0))
            return false;
        Log.d(TAG, "Listener::IU:: ======================= unRegisterListener =====================");
        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "Listener::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "Listener::IU:: HostManager listener.getValue() = " + entry.getValue());
        }
        Log.d(TAG, "Listener::IU:: ==============================================================");
        IAPPHostManagerListener removedListener = mIEXAPPHostManagerListener.remove(btAddress);
        Log.d(TAG, "IU:: Size of ArrayList: " + mIEXAPPHostManagerListener.size());
        if (removedListener != null)
            return true;
        else
            return false;
    }

    /**
     * Sends the install-state triple to every listener in both registries, main registry first. A
     * RemoteException from one listener is printed and the loop continues.
     */
    public void getSOSSolutionInstallstate(String packageName, int id, int code){
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {

                Log.d(TAG, "solution name : " +packageName + "install : " + id + "available : " + code);
                entry.getValue().getSOSSolutionInstallstate(packageName,id,code);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {

                Log.d(TAG, "solution name : " +packageName + "install : " + id + "available : " + code);
                entry.getValue().getSOSSolutionInstallstate(packageName,id,code);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onWearableStatusInfo(WearableStatusInfo wearableStatusInfo) {


        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {

                // wearableStatusInfo must be non-null. This log line dereferences it before each
                // delivery, so a null value throws as soon as either registry holds a listener.
                Log.d(TAG, "wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());

                entry.getValue().onWearableStatusInfo(wearableStatusInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableStatusInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {

                Log.d(TAG, "wearableStatusInfo.getAppSize()" + wearableStatusInfo.getAppSize());

                entry.getValue().onWearableStatusInfo(wearableStatusInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWearableBatteryUsageInfo(WearableBatteryUsageInfo wearableBatteryUsageInfo) {
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableBatteryUsageInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableBatteryUsageInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableBatteryUsageInfo");
                entry.getValue().onWearableBatteryUsageInfo(wearableBatteryUsageInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableBatteryUsageInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableBatteryUsageInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableBatteryUsageInfo");
                entry.getValue().onWearableBatteryUsageInfo(wearableBatteryUsageInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWearableRamUsageInfo(WearableRamUsageInfo wearableRamUsageInfo) {
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableRamUsageInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableRamUsageInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableRamUsageInfo");
                entry.getValue().onWearableRamUsageInfo(wearableRamUsageInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableRamUsageInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableRamUsageInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableRamUsageInfo");
                entry.getValue().onWearableRamUsageInfo(wearableRamUsageInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWearableRamCleanedInfo(WearableRamCleanedInfo wearableRamCleanedInfo) {
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableRamCleanedInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableRamCleanedInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableRamUsageInfo");
                entry.getValue().onWearableRamCleanedInfo(wearableRamCleanedInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableRamCleanedInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableRamCleanedInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableRamCleanedInfo");
                entry.getValue().onWearableRamCleanedInfo(wearableRamCleanedInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWearableSmartManagerInfo(WearableSmartManagerInfo smartManagerInfo) {
        for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableSmartManagerInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableSmartManagerInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableSmartManagerInfo");
                entry.getValue().onWearableSmartManagerInfo(smartManagerInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        for (Map.Entry<String, IAPPHostManagerListener> entry : mIEXAPPHostManagerListener.entrySet()) {
            Log.d(TAG, "status::onWearableSmartManagerInfo::IU:: HostManager listener.getKey() = " + entry.getKey());
            Log.d(TAG, "status::onWearableSmartManagerInfo::IU:: HostManager listener.getValue() = " + entry.getValue());
            try {
                Log.d(TAG, "onWearableSmartManagerInfo");
                entry.getValue().onWearableSmartManagerInfo(smartManagerInfo);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean connectWifiDirect(String deviceID, ConnectListener listener) throws RemoteException {
        boolean result;
        if(listener != null) {
            // Lookup, create and put happen under one lock, so two concurrent calls for the same
            // device append to a single list instead of overwriting each other's.
            synchronized (mConnectListenerMapListLock) {
                ArrayList<ConnectListener> callbackList = mConnectListenerMapList.get(deviceID);
                if(callbackList == null)
                    callbackList = new ArrayList<ConnectListener>();
                callbackList.add(listener);
                mConnectListenerMapList.put(deviceID, callbackList);
            }
        }
        // With a null deviceID this returns -2, which takes the failure path below. HashMap
        // accepts the null key, so the listener queued under null is then removed and told of the
        // failure.
        int manageResult = manageConnectionInfo(deviceID, 7);
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::connectWifiP2p  CallingUid : " + getCallingUid() + " listener : " + listener + " result : " + manageResult);
        if(manageResult == 0) {
            result = true;
        } else {
            Log.e(TAG, "CM::manageConnectionInfo for WIFI_P2P failed.");
            // Fails with code 6 every callback queued for this device, including ones from earlier
            // calls still waiting, not only the listener just added.
            sendConnectFailResult(deviceID, 6);
            result = false;
        }

        return result;
    }

    @Override
    public boolean disconnectWifiDirect(String deviceID) throws RemoteException {
        boolean result;
        int manageResult = manageConnectionInfo(deviceID, 8);
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::disconnectWifiP2p  CallingUid : " + getCallingUid() + " result : " + manageResult);
        if(manageResult == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Removes the whole callback list for the device before notifying. A new connectWifiDirect
     * made during or after this call therefore starts a fresh list and is not failed by this
     * event.
     */
    public void sendConnectFailResult(String deviceID, int errorCode) {
        Log.d(TAG, "sendConnectFailResult  btAddress : " + deviceID + "  errorCode : " + errorCode);

        synchronized (mConnectListenerMapListLock) {
            // remove returns null when nothing is queued for the device, in which case the call is
            // a no-op.
            ArrayList<ConnectListener> callbackList = mConnectListenerMapList.remove(deviceID);
            if (callbackList != null) {
                for (ConnectListener listener : callbackList) {
                    Log.d(TAG, "sendConnectFailResult to listener : " + listener);
                    try {
                        listener.onFailure(errorCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // Clearing the detached list releases the listener references; the map no longer
                // points to the list.
                callbackList.clear();
            }
        }
    }

    /**
     * The success counterpart of sendConnectFailResult: it detaches the device's list under the
     * lock and calls onSuccess on each listener in the order they were queued.
     */
    public void sendConnectSuccessResult(String deviceID) {
        Log.d(TAG, "sendConnectSuccessResult  btAddress : " + deviceID );
        synchronized (mConnectListenerMapListLock) {
            ArrayList<ConnectListener> callbackList = mConnectListenerMapList.remove(deviceID);
            if (callbackList != null) {
                for (ConnectListener listener : callbackList) {
                    Log.d(TAG, "sendConnectSuccessResult to listener : " + listener);
                    try {
                        listener.onSuccess();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                callbackList.clear();
            }
        }
    }

    @Override
    public List<NotificationInfo> getNotificationInfo(String packageName) {
        NotificationApp n;
        Log.e(TAG, "getNotificationInfo [" + packageName + "]");
        List<DeviceInfo> list = getAllWearableStatus();
        List<NotificationInfo> info = null;
        if (list != null && list.size() > 0) {
            for (DeviceInfo device : list) {
                if (null != device && device.getNotification() != null) {
                    n = null;
                    try {
                        if (ManagerUtils.getNotificationManager(device.getDeviceID()) != null)
                            n = ManagerUtils.getNotificationManager(device.getDeviceID()).isExistAndMarked(0, packageName, 7);
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (n == null) continue;
                    int[] compIds;
                    // When the device reports no component priority, or parseComponents returns
                    // null or an empty array, the fixed order {0, 2, 3, 1} is used instead.
                    compIds = Utils.parseComponents(device.getNotification().get("DeviceBTNotificationAttributePriority"));
                    if(compIds == null || compIds.length == 0) {
                        compIds = new int[]{0, 2, 3, 1};
                    }

                    // The device's "DeviceBTNotificationSize" is used unless the app's own max
                    // byte differs from 25. For example, device size "300" with an app value of 25
                    // gives 300, while an app value of 100 gives 100. A non-numeric device size
                    // throws NumberFormatException, which no handler here catches.
                    int bytes = Integer.valueOf(device.getNotification().get("DeviceBTNotificationSize"));
                    if(n.getMaxByte() != 25) {
                        bytes = n.getMaxByte();
                    }
                    NotificationSettings ns = null;
                    try {
                        ns = ManagerUtils.getNotificationManager(device.getDeviceID()).getNotificationSettings();
                    } catch (DeviceNotSupportedException e) {
                        e.printStackTrace();
                    }
                    // Devices without notification settings are skipped. The result list is
                    // created only after this point, so it stays null if every device is skipped.
                    if (null == ns) {
                        Log.e(TAG, "getNotificationInfo :: getNotificationSettings is null");
                        continue;
                    }
                    if (info == null)
                        info = new ArrayList<NotificationInfo>();
                    // Ultra power saving mode forces the show-while-using-phone flag to true, as
                    // in getLimitNotificationSetting.
                    boolean showWhileUsingPhoneSetting = CommonUtils.isUltraPowerSavingMode() ?
                            true : ns.getShowWhileUsingPhone();
                    SettingsSetup setup = ManagerUtils.getSetupMgr(device.getDeviceID()).getSettingsSetup();
                    boolean plusOneOnOff = true;
                    if (setup != null) {
                        int pref = setup.getGearWearOnOff();
                        // A setup value of 0 or 1 means on and anything else off; a missing setup
                        // keeps the default true. For example, 1 gives true and 2 gives false.
                        plusOneOnOff = (pref == 1 || pref == 0);
                    }

                    NotificationInfo info_ = new NotificationInfo(device.getDeviceID(), device.getDeviceType(), n.getAppId(), bytes, compIds, showWhileUsingPhoneSetting,
                            plusOneOnOff);
                    Log.d(TAG, "[" + packageName + "] for Device(" + device.getDeviceID() + ") is allowed");
                    info.add(info_);
                } else {
                    Log.e(TAG, "deviceInfo.getNotification() is null");
                }
            }
        } else {
            Log.e(TAG, "we do not have connected devices");
        }
        if (info == null)
            Log.e(TAG, "Notification for application [" + packageName + "] is not found");
        return info;
    }


    @Override
    public void forceConnectWifiDirect(String BTAddress, ConnectListener listener) throws RemoteException {
        Log.d(TAG, "CM::forceConnectWifiDirect  CallingUid : " + getCallingUid());
        WifiP2pManager mWifiP2pManager = (WifiP2pManager) HMApplication.getAppContext().getSystemService(android.content.Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper, so removeGroup's callbacks run on the main
        // thread.
        WifiP2pManager.Channel mWifiP2pChannel = mWifiP2pManager.initialize(HMApplication.getAppContext(), HMApplication.getAppContext().getMainLooper(), null);
        mWifiP2pManager.removeGroup(mWifiP2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success removeGroup");
                waitAndConnectWifiDirect();
            }

            @Override
            public void onFailure(int reason) {
                Log.d(TAG, "Failed removeGroup");
                waitAndConnectWifiDirect();
            }

            // The Handler created here takes the looper of the thread it runs on, which is the
            // main looper because it is built inside a channel callback. The delayed reconnect
            // therefore also runs on the main thread.
            private void waitAndConnectWifiDirect() {
                // Channel.close only exists from API 27 (O_MR1), so older releases leave the
                // channel open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mWifiP2pChannel.close();
                }
                // retry the connection one second after the group removal
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reconnect goes through connectWifiDirect, which queues the
                            // listener then. Until the delay expires, this listener is not in
                            // mConnectListenerMapList.
                            connectWifiDirect(BTAddress, listener);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public int getinstalledAppType(String appId, String prefsName) throws RemoteException {
        Log.d(TAG, "getinstalledAppType(), packageName: " + prefsName);
        return mHostManager.getInstalledAppType(appId,prefsName);
    }

    @Override
    public boolean isConnecting() throws RemoteException {
        if(mHostManager !=null){
            return mHostManager.isConnecting();
        }
        else{
            Log.d(TAG, " isConnecting() mHostManager is null");
            return false;
        }


    }

    @Override
    public List<String> getAllInstalledGearPackages(String id) throws RemoteException {
        Log.d(TAG, " getAllInstalledGearPackages() AppsForYou");
        return mHostManager.getAllInstalledGearPackages(id);
    }

    @Override
    public void syncGearAppsForYouInfo() throws RemoteException {
        Log.d(TAG, " syncGearAppsForYouInfo");
        mHostManager.syncGearAppsForYouInfo();
    }

    @Override
    public void syncAppsyncCompleted() throws RemoteException {
        Log.d(TAG, " syncAppsyncCompleted");
        mHostManager.syncAppsyncCompleted();
    }

    /**
     * Tells every IHostManagerListener whether the app sync succeeded; no address filtering
     * applies.
     */
    public void onAppSyncInfo(boolean isSucess) {
        Log.d(TAG, " onAppSyncInfo ");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onAppSyncInfo Listener: " + entry);
                    entry.getValue().onAppSyncInfo(isSucess);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onAppSyncInfo()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }

    /**
     * Same unfiltered delivery for the apps-for-you result flag.
     */
    public void onGearAppsForYouInfo(boolean isSucess) {
        Log.d(TAG, " onGearAppsForYouInfo ");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onGearAppsForYouInfo Listener: " + entry);
                    entry.getValue().onGearAppsForYouInfo(isSucess);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onGearAppsForYouInfo()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }

    /**
     * Same unfiltered delivery for the watch-face info result flag.
     */
    public void onGearWatchFaceInfo(boolean isSucess) {
        Log.d(TAG, " onGearWatchFaceInfo ");
        if (mIHostManagerListener != null) {
            for (Map.Entry<String, IHostManagerListener> entry : mIHostManagerListener.entrySet()) {
                try {
                    Log.d(TAG, "IU: onGearWatchFaceInfo Listener: " + entry);
                    entry.getValue().onGearWatchFaceInfo(isSucess);
                } catch (RemoteException e) {
                    Log.d(TAG, "Remote Exception at onGearWatchFaceInfo()");
                    e.printStackTrace();
                }
            }
        } else Log.d(TAG, "mIHostManagerListener is null");
    }


    @Override
    public boolean isDataExchanging() {
        Log.d(TAG, "isDataExchanging()::returnValue = " + ConnectionExchangeJSONReceiver.needToGetAppInfo);
        return ConnectionExchangeJSONReceiver.needToGetAppInfo;
    }

    @Override
    public void sendPermissionForJSONRequest(String deviceId, String allowed) {
        Log.d(TAG, "inside sendPermissionForJSONRequest() String:: " + deviceId);
        mHostManager.sendPermissionForJSONRequest(deviceId,allowed,false);
    }

    @Override
    public ArrayList<AppInfoPromotion> getParseInfo(String packageName) {
        Log.d(TAG, "getParseInfo");
        return mHostManager.getParseInfo(packageName);
    }

    @Override
    public ArrayList<WatchFacePromotion> getWatchFaceParseInfo(String packageName) {
        Log.d(TAG, "getParseInfo");
        return mHostManager.getWatchFaceParseInfo(packageName);
    }

    @Override
    public void fetchAppsForYouFromVolleyForcefully() {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        mHostManager.fetchAppsForYouFromVolleyForcefully();
    }

    @Override
    public void fetchWatchFaceFromVolleyForcefully() {
        Log.d(TAG, "fetchWatchFaceFromVolleyForcefully");
        mHostManager.fetchWatchFaceFromVolleyForcefully();
    }

    @Override
    public boolean isappInstalled(String packagename) {
        boolean ret = false;
        try {
            ret = mHostManager.isappInstalled(packagename);
        } catch (Exception ef) {
            ef.printStackTrace();
        } finally {
            return ret;
        }
    }

    @Override
    public void clearWebStoreInstalledAppNames() throws RemoteException {
        Log.d(TAG, "fetchAppsForYouFromVolleyForcefully");
        mHostManager.clearWebStoreInstalledAppNames();

    }
    @Override
    public void setAppsOrderSetup(String deviceID, List<AppsOrderSetup> list) throws RemoteException {
        Log.d(TAG, "(HM)HostManagerInterface.java::setAppsOrderSetup()");
        mHostManager.startSetAppsOrderSetup(deviceID, (ArrayList<AppsOrderSetup>) list);
    }

    @Override
    public void procHandleReactivationLock(int lockType, String message) {
        Log.d(TAG, "procHandleReactivationLock() starts...");
        mHostManager.procHandleReactivationLock(lockType,message);
    }

    @Override
    public void procHandleGearAuthCode(int type, String authCode) {
        Log.d(TAG, "procHandleGearAuthCode() starts...");
        mHostManager.procHandleGearAuthCode(type,authCode);
    }

    @Override
    public void sendReactivationLockMessage(int lockType, String alertType, String serial) {

    }

    @Override
    public void saveEmergencyContactsPreference(String contactId, String rawContactID, boolean isAdded){
        Log.d(TAG, "saveEmergencyContactsPreference()::contact id " + contactId + " isAdded " + isAdded + " rawContactID " + rawContactID);
        // MODE_PRIVATE is reached through the context instance, but it is the static Context
        // constant; the file name must match the one removeEmergencyContactsPreference clears.
        SharedPreferences sp = HMApplication.getAppContext().getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", HMApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        if(isAdded == true){
            Log.d(TAG, "Adding contact with _id = " + contactId);
            spe.putString(contactId, rawContactID);
        }
        else{
            Log.d(TAG, "Removing contact with _id =  " + contactId);
            spe.remove(contactId);
        }
        // apply writes asynchronously, so the notification below can be sent before the write
        // reaches disk. Readers in this process already see the new value in memory.
        spe.apply();
        //Notify the Gear that the emergency contacts changed
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // The message has an empty payload. If no device of the requested type is connected,
        // mDeviceId is null and that null is passed to sendJSONDataFromApp.
        sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS, "");

    }

    @Override
    public void removeEmergencyContactsPreference(){
        Log.d(TAG, "removeEmergencyContactsPreference()");
        SharedPreferences sp = HMApplication.getAppContext().getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS", HMApplication.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.clear().apply();
    }

    @Override
    public boolean getGearWearOnOffSetting(String deviceID) throws RemoteException {
        boolean ret = true; //default
        try
        {
            if (deviceID == null) {
                ArrayList<DeviceInfo> infoList = getAllWearableStatus();
                if (infoList != null && infoList.size() > 0) {
                    for (DeviceInfo device : infoList) {
                        if (null != device && device.getNotification() != null) {
                            deviceID = device.getDeviceID();
                            break;
                        }
                    }
                }
            }
            SettingsSetup setup = ManagerUtils.getSetupMgr(deviceID).getSettingsSetup();
            if (setup != null) {
                int pref = setup.getGearWearOnOff();
                // Setup values 0 and 1 map to true and anything else to false; a null setup keeps
                // the default true.
                ret = (pref == 1 || pref == 0);
            }
            Log.d(TAG, "getGearWearOnOffSetting() deviceId : " + deviceID + "  ret : " + ret);
        } catch (Exception e) {
            Log.e(TAG, "Exception while getGearWearOnOffSetting");
        }
        return ret;
    }

    @Override
    public void recoveryClockslist(String fileName) throws RemoteException {
        mHostManager.startRecoveryClockslist(fileName);

    }

    @Override
    public void logging(String tag, String text) throws RemoteException {
        com.samsung.android.hostmanager.log.Log.d(tag, text);
    }

    @Override
    public void initObserver() throws RemoteException {
        HMApplication.initObserver();
    }

    @Override
    public void getUpdateBageCount() {
        Log.d(TAG, "getUpdateBageCount");
    }

    /**
     * Sends the count only to listeners selected for the connected device returned by
     * getConnectedDeviceIdByType. With no such device, nothing is sent, unlike the other relays,
     * which fall back to all listeners on a null address.
     */
    public void onUpdateFOTABadgeCount(int count) {
        Log.d(TAG, "onUpdateFOTABadgeCount: [count:" + count + "]");
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if (mDeviceId != null) {
            ConcurrentHashMap<String, IHostManagerListener> localListener = getListenerByBTAddress(mDeviceId);
            if (localListener != null) {
                for (Map.Entry<String, IHostManagerListener> entry : localListener.entrySet()) {
                    try {
                        Log.d(TAG, "IU: onUpdateFOTABadgeCount Listener: " + entry);
                        entry.getValue().onUpdateFOTABadgeCount(count);
                    } catch (DeadObjectException e) {
                        Log.d(TAG, "DeadObjectException at onUpdateFOTABadgeCount()");
                    } catch (RemoteException e) {
                        Log.d(TAG, "Remote Exception at onUpdateFOTABadgeCount()");
                        e.printStackTrace();
                    }
                }
            } else Log.d(TAG, "localListener is null");
        } else Log.d(TAG, "onUpdateFOTABadgeCount deviceId is null");
    }

    @Override
    public void doGSIMStatusLog(String deviceId) {
        mHostManager.startGSIMStatusLogging(deviceId, isConnectedWithCM(deviceId));
    }

    @Override
    public void sendIntentRes(String deviceId, String appId, String intentAction, String data, int resultCode) {
        Log.d(TAG, "sendIntentRes()::");
        mHostManager.sendIntentRes(deviceId, appId, intentAction, data, resultCode);
    }

    @Override
    public void notifyWatchFaceSetting(String deviceId) throws RemoteException {
        mHostManager.notifyWatchFaceSetting(deviceId);
    }

    @Override
    public void cmdSATokenTestMode(String deviceID, int mode) {
        try {
            mHostManager.startCmdSATokenTestMode(deviceID, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCloudBNRInfo() {
        Log.d(TAG, "getCloudBNRInfo");
        SCloudBNRManager.getInstance().getBackupData(HMApplication.getAppContext());
    }

    @Override
    public void doCloudBNRBackup() {
        Log.d(TAG, "doCloudBNRBackup()");
        SCloudBNRManager.getInstance().doBackup(HMApplication.getAppContext());
    }

    @Override
    public void doCloudBNRRestore(String filePath, boolean isRestoreInstallNFLog) {
        Log.d(TAG, "doCloudBNRRestore() " + filePath);
        SCloudBNRManager.getInstance().doRestore(HMApplication.getAppContext(), filePath, isRestoreInstallNFLog);
    }

    @Override
    public void setCloudBNRAutobackup(boolean enableSetting) {
        Log.d(TAG, "setCloudBNRAutobackup() " + enableSetting);
        if (enableSetting)
            AutoBackupTriggerService.initService(HMApplication.getAppContext());
        else
            AutoBackupTriggerService.disableService(HMApplication.getAppContext());
    }

    @Override
    public int getCurrentBNRState() {
        Log.d(TAG, "getCurrentBNRState ");
        if (mHostManager != null)
            return SCloudBNRManager.getInstance().getCurrentState();
        else {
            Log.d(TAG, "getCurrentBNRStatus : mHostManager is null");
            return -1;
        }
    }


    @Override
    public void PMlogging(String tag, String text) throws RemoteException {
        com.samsung.android.hostmanager.pm.log.Log.d(tag, text);
    }

    @Override
    public void setNextWatchface(String appId, String deviceID) throws RemoteException {
        mHostManager.setNextWatchface(appId, deviceID);
    }

    @Override
    public boolean reinstallApp(int wUID, String deviceID) throws RemoteException {
        return false;
    }

    @Override
    public String checkInstalledGearAppVersion(String appPackage) {
        return mHostManager.checkInstalledGearAppVersion(appPackage);
    }

    @Override
    public void clearPreference(String prefName) {
        mHostManager.clearPreference(prefName);
    }

    @Override
    public boolean isRemovable(String appPackage) {
        return mHostManager.isRemovable(appPackage);
    }

    @Override
    public void executeApp(String appPackage) {
        mHostManager.executeApp(appPackage);
    }

    @Override
    public boolean installSpecialAppViaStub(String deviceId, String serverUrlOrPath, boolean alarmNeeded, String feature) throws RemoteException {
        return false;
    }

    @Override
    public void registerPushService(boolean force) {

    }

    @Override
    public void reservedHM01(String deviceId, boolean fileMode) {

    }

    @Override
    public void reservedHM02(String packageName) throws RemoteException {

    }

    @Override
    public void reserved03() throws RemoteException {

    }

    public void reserved01() {

    }

    @Override
    public void reserved02() {

    }


    @Override
    public void reserved06() throws RemoteException {

    }

    @Override
    public void reserved07() throws RemoteException {

    }

    @Override
    public void reserved08() throws RemoteException {

    }

    @Override
    public void reserved09() throws RemoteException {

    }

    @Override
    public void reserved10() throws RemoteException {

    }

    @Override
    public void reserved11() throws RemoteException {

    }

    @Override
    public void reserved12() throws RemoteException {
    }

    @Override
    public void reservedCALLFWD01 () {

    }

    @Override
    public void reservedCALLFWD02 () {

    }

    @Override
    public void reservedCALLFWD03 () {

    }

    @Override
    public void reservedBnR01() {

    }

    @Override
    public void reservedBnR02() throws RemoteException {

    }

    @Override
    public void reservedBnR03() {

    }

    @Override
    public void reservedBnR04 () {

    }

    @Override
    public void reservedBnR05 () {

    }

    @Override
    public void reservedBnR06 () {

    }

    @Override
    public void reservedBnR07 () {

    }


    @Override
    public void unregisterPushService() {

    }

    @Override
    public void reserved13() {

    }

    @Override
    public void reserved14() {

    }

    @Override
    public void reserved15() throws RemoteException {

    }

    @Override
    public void reserved16() throws RemoteException {

    }

    @Override
    public void reserved17() throws RemoteException {

    }

    @Override
    public void reserved18() throws RemoteException {

    }

    @Override
    public void reservedTEMPLATE01() {

    }

    @Override
    public void reservedTEMPLATE02() {

    }

    @Override
    public void reservedTEMPLATE03() {

    }

    @Override
    public void reservedTEMPLATE04() {

    }

    @Override
    public void reservedTEMPLATE05() {

    }

    @Override
    public void reservedTEMPLATE06() {

    }

    @Override
    public void reservedTEMPLATE07() {

    }

    @Override
    public void reservedTEMPLATE08() {

    }

    @Override
    public void reservedTEMPLATE09() {

    }

    @Override
    public void reservedTEMPLATE10() {

    }
    @Override
    public void reservedTEMPLATE11() {

    }

    @Override
    public void reservedTEMPLATE12() {

    }

    @Override
    public void reservedTEMPLATE13() {

    }

    @Override
    public void reservedTEMPLATE14() {

    }

    @Override
    public void reservedTEMPLATE15() {

    }

    @Override
    public void reservedTEMPLATE16() {

    }

    @Override
    public void reservedTEMPLATE17() {

    }

    @Override
    public void reservedTEMPLATE18() {

    }

    @Override
    public void reservedTEMPLATE19() {

    }

    @Override
    public void reservedTEMPLATE20() {

    }

    @Override
    public void reservedTEMPLATE21() {

    }

    @Override
    public void reservedTEMPLATE22() {

    }

    @Override
    public void reservedTEMPLATE23() {

    }

    @Override
    public void reservedTEMPLATE24() {

    }

    @Override
    public void reservedTEMPLATE25() {

    }

    @Override
    public void reservedTEMPLATE26() {

    }

    @Override
    public boolean getIsRestoreInProgress() {
        SharedPreferences restorePref = HMApplication.getAppContext().getSharedPreferences("RESTORE_STATUS", Context.MODE_PRIVATE);
        boolean restoreInProgress = restorePref.getBoolean("restore_ongoing", false);
        Log.d(TAG,"getIsRestoreInProgress() - restoreInProgress: "+restoreInProgress);
        return restoreInProgress;
    }

    @Override
    public void requestGearLog() throws RemoteException {
        Log.i(TAG,"jdoe Send LogRequest to Gear");
        String mDeviceId= WearableDeviceFactory.getInstance().getConnectedDeviceIdByType ("Gear");
        // This check only chooses the log message; the request below is sent whether or not the ID
        // is null or empty.
        if(mDeviceId!=null && !mDeviceId.equals("") && !mDeviceId.isEmpty()){
            Log.i(TAG,"Device Id is "+mDeviceId);
        }
        else{
            Log.i(TAG,"Device Id is not verified : "+mDeviceId);
        }
        Log.i(TAG, "sendJSONDataFromApp()::MGR_SAMSUNGMEMBERS_DUMPFILE_REQ" + mDeviceId);

        // The request is built from mDeviceId even when it is null, so JSONUtil.toJSON receives
        // whatever the lookup returned.
        JSONObject MGR_SAMSUNGMEMBERS_DUMPFILE_REQ = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SAMSUNGMEMBERS_DUMPFILE_REQ, mDeviceId);
        JSONSender.getInstance().sendNotSecureMessage(MGR_SAMSUNGMEMBERS_DUMPFILE_REQ.toString());
    }

    @Override
    public Bundle getSHealthSupportInfo() throws RemoteException{
        return null;
    }

    @Override
    public void syncSHealthSupportInfo() throws RemoteException {

    }

    @Override
    public boolean isDownloadInProgress(String appId) throws RemoteException {
        return false;
    }

    @Override
    public boolean parseValidationFromXML(String xml) {
        return true;
    }

    @Override
    public void requestToken(String appId, String hostServicePackage) throws RemoteException {
    }

}
