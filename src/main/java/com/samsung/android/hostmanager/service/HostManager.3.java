package com.samsung.android.hostmanager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.ConnectionManagerDeviceInfo;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HostManager extends Service {
    private final static String TAG;
    private final static String PM_TAG;

    private Context mContext;

    private IWConnectionManager mWearableConnectionManager = null;
    private RegistryDbManagerWithProvider provider = null;

    /**
     * Clears a stale connected-wearable record at startup. It acts only when the stored name
     * contains the checked substring in any letter case. If the stored ID is present but no longer
     * connected, both keys are blanked and the registry row is marked disconnected. If the ID is
     * null or empty, only the name key is blanked.
     */
    public void setInitialConnectedValue(Context context) {
        Log.d(TAG, "IU::setInitialConnectedValue()");
        String connectedWearableName=null;
        String connectedWearableID=null;
        try{
            // On M and later, the values are read from this app's own settings provider; earlier
            // releases use the system Settings table. A SettingNotFoundException is logged and
            // leaves the value null, which skips all later steps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectedWearableName = com.samsung.android.hostmanager.provider.Settings.System.getString(context.getContentResolver(),
                        "connected_wearable");
            }else{
            connectedWearableName = Settings.System.getString(context.getContentResolver(),
                    "connected_wearable");
        }
        }catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        com.samsung.android.hostmanager.log.Log.d(TAG,
                "IU::setInitialConnectedValue(), connected_wearable = " + connectedWearableName);
        if (connectedWearableName != null && (connectedWearableName.toLowerCase().contains("gear"))) {
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     connectedWearableID = com.samsung.android.hostmanager.provider.Settings.System.getString(context.getContentResolver(),
                            "connected_wearable_id");
                }else{
                connectedWearableID = Settings.System.getString(context.getContentResolver(),
                        "connected_wearable_id");
            }
            }catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            com.samsung.android.hostmanager.log.Log.d(TAG,
                    "connected_wearable : " + connectedWearableName + " id : " + connectedWearableID);
            if(connectedWearableID != null && (!connectedWearableID.isEmpty())) {
                if (!isConnected(connectedWearableID)) {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "Initialize connected_wearable value");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                                "connected_wearable", "");
                        com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                                "connected_wearable_id", "");
                        // On M and later the system Settings copies are cleared as well, but only
                        // when the CommonUtils device check passes. Writing system settings can
                        // throw here, so the failure is logged and does not stop the registry
                        // update below.
                        if(CommonUtils.isSamsungDevice()){
                            try {
                                Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = " + e.toString());
                            }
                        }
                    } else {
                        Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        Settings.System.putString(context.getContentResolver(), "connected_wearable_id", "");
                    }
                    // The registry is updated only after both settings keys are blanked, and only
                    // on the not-connected path. A connected ID leaves settings and registry
                    // untouched.
                    RegistryDbManagerWithProvider.updateDeviceRegistryDisconnected(context, connectedWearableID);
                } else {
                    com.samsung.android.hostmanager.log.Log.d(TAG, "It's actually connected.");
                }
            }else {
                // With no usable ID, only the name key is cleared. There is no ID to look up in
                // the registry, so no disconnect is recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(),
                            "connected_wearable", "");
                    if(CommonUtils.isSamsungDevice()){
                    try {
                        Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::write setting exeption = " + e.toString());
                        }
                    }
                } else {
                    Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                }
            }
        }
    }

    /**
     * Returns the isConnected value of the first record for deviceID, or 0 when the query gives
     * null or no rows. This uses the provider field, which starts null and must be assigned before
     * the call.
     */
    public int getConnectedByDeviceID(String deviceID) {
        Log.d(TAG, "getConnectedByDeviceID: deviceID = " + deviceID);
        int connectStatus = 0;
        List<DeviceRegistryData> deviceList = provider.queryDevicebyDeviceIdRegistryData(deviceID, mContext);

        if (deviceList != null && deviceList.size() > 0) {
            connectStatus = deviceList.get(0).isConnected;
            Log.d(TAG, "getConnectedByDeviceID: connectStatus = " + connectStatus);
        } else {
            Log.d(TAG, "getConnectedByDeviceID: deviceList = " + deviceList);
        }
        return connectStatus;
    }

    /**
     * Returns null when no registry record exists for deviceID.
     */
    public String getDeviceNameByDeviceId(String deviceID) {
        DeviceRegistryData registryData = getDeviceRegistryDataByDeviceId(deviceID);

        String deviceName = null;
        if(registryData != null){
            deviceName = registryData.deviceName;
            Log.i(TAG,"getDeviceNameByDeviceId(" + deviceID+") return " + deviceName);
        }
        return deviceName;
    }

    /**
     * The query result is cast to ArrayList and its size is read unchecked, so it must be a
     * non-null ArrayList. An empty result returns null.
     */
    public DeviceRegistryData getDeviceRegistryDataByDeviceId(String deviceID) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceID);
        ArrayList<DeviceRegistryData> deviceRegistryData = (ArrayList<DeviceRegistryData>) provider.queryDevicebyDeviceIdRegistryData(deviceID, this);
        if(deviceRegistryData.size() == 0){
            Log.e(TAG,"getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }
        return deviceRegistryData.get(0);
    }

    /**
     * A null deviceID returns null before any query. A fresh registry manager is used here, so
     * this method does not depend on the provider field.
     */
    public String getPackageNameByDeviceID(String deviceID, Context context) {
        List<DeviceRegistryData> deviceList = null;
        String packageName = null;

        if (deviceID == null) {
            Log.d(TAG, "getConnectedWearableDeviceID() deviceID = " + deviceID);
            return null;
        }
        deviceList = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceID, context);
        if (deviceList != null && deviceList.size() > 0) {
            packageName = deviceList.get(0).packagename;
        } else {
            Log.d(TAG, "getConnectedWearableDeviceID() deviceID = " + deviceID + " device = " + deviceList);
        }
        return packageName;
    }

    /**
     * The observer source differs from the write path. On M and later, the system table is watched
     * when the CommonUtils device check passes, and this app's provider otherwise. Before M, the
     * system table is watched. The true flag also reports changes to descendant URIs. A null
     * context registers nothing.
     */
    private void registerConnectedWearableContentObserver(Context context) {
        Log.d(TAG, "registerConnectedWearableContentObserver");
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(CommonUtils.isSamsungDevice()){
                    context.getContentResolver().registerContentObserver(
                            Settings.System.getUriFor("connected_wearable"),
                            true, connectedWearableContentObserver);
                }else{
                    context.getContentResolver().registerContentObserver(
                            com.samsung.android.hostmanager.provider.Settings.System.getUriFor("connected_wearable"),
                            true, connectedWearableContentObserver);
                }
            } else {
                context.getContentResolver().registerContentObserver(
                        Settings.System.getUriFor("connected_wearable"),
                        true, connectedWearableContentObserver);
            }
        }
    }

    /**
     * The START action is sent through BroadcastHelper with this service as the context.
     */
    private void sendStartHostMAnagerServiceBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.hostmanager.service.START");
        Log.d(TAG, "sendBroadCastToInstalledReceiver()::com.samsung.android.hostmanager.service.START");
        BroadcastHelper.sendBroadcast(this, intent);

    }

    public void startScan(String fromDeviceId){
        // mWearableConnectionManager must be non-null here and in startGetConnectdCMProxyState,
        // since neither checks it.
        mWearableConnectionManager.startScan();
    }

    public boolean startGetConnectdCMProxyState() {
        return mWearableConnectionManager.startGetConnectdCMProxyState();
    }

    public void playDisconnectSound(){
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        Log.d(TAG, "AUI mAudioManager.getRingerMode() : " + mAudioManager.getRingerMode());
        if(mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            int callStatus = tm.getCallState();
            int alertOnCall = Settings.System.getInt(mContext.getContentResolver(),
                    "alertoncall_mode", 1);
            Log.d(TAG,  "AUI callStatus : " + callStatus + "  alertOnCall : " + alertOnCall);
            if(callStatus == TelephonyManager.CALL_STATE_IDLE) {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    /**
     * Builds one list with all BT entries first, then all SCS entries. A device reported by both
     * transports appears twice. A null list from the manager counts as empty.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetConnectedWearableDevices() {
        ArrayList<ConnectionManagerDeviceInfo> connectedWerableDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        Log.d(TAG, "CM::startGetConnectedWearableDevices() - mProxy is not null");

        // 6: BT connections, 0: SCS connections
        ArrayList<ScmWearableDevice>scmBTWearableList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>scmSCSWearableList = mWearableConnectionManager.getConnectedDeviceList(0);
        int btConnectedCount = 0, scsConnectedCount = 0;

        if (scmBTWearableList !=null) {
            btConnectedCount = scmBTWearableList.size();
        }
        if (scmSCSWearableList != null) {
            scsConnectedCount = scmSCSWearableList.size();
        }

        if(btConnectedCount >0&& scmBTWearableList !=null) {
            for (ScmWearableDevice device : scmBTWearableList) {
                Log.d(TAG, "CM::startGetConnectedWearableDevices() - BT ConnectedDevice = " + device.getBTAddress());
                ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                conDevice.setConnectionManagerDeviceInfo(device.getBTAddress(), device.getBTName(),
                        device.getBTCOD(), true, false);
                connectedWerableDeviceList.add(conDevice);
            }
        }
        if(scsConnectedCount >0&& scmSCSWearableList !=null) {
            for (ScmWearableDevice device : scmSCSWearableList) {
                Log.d(TAG, "CM::startGetConnectedWearableDevices() - SCS ConnectedDevice = " + device.getBTAddress());
                ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                conDevice.setConnectionManagerDeviceInfo(device.getBTAddress(), device.getBTName(),
                        device.getBTCOD(), true, false);
                connectedWerableDeviceList.add(conDevice);
            }
        }
        return connectedWerableDeviceList;
    }

    /**
     * Lists every bonded device and flags it as connected when its address appears in the BT list,
     * falling back to the SCS list. Example: bonded [A, B, C], BT connected [A], SCS connected [C]
     * gives A true, B false, C true. A null bonded list returns an empty list.
     */
    public ArrayList<ConnectionManagerDeviceInfo> startGetAllBondedWearableDevices() {
        ArrayList<ConnectionManagerDeviceInfo> allBondedWerableDeviceList = new ArrayList<ConnectionManagerDeviceInfo>();
        Log.d(TAG, "CM::startGetAllBondedWearableDevices() - mProxy is not null");

        ArrayList<ScmWearableDevice> sbcBondedWearableDeviceList = mWearableConnectionManager.getBondedDeviceList();

        ArrayList<ScmWearableDevice>scmBTWearableList = mWearableConnectionManager.getConnectedDeviceList(6);
        ArrayList<ScmWearableDevice>scmSCSWearableList = mWearableConnectionManager.getConnectedDeviceList(0);

        if (sbcBondedWearableDeviceList != null ) {
            Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList is not null");
            if (sbcBondedWearableDeviceList.size() == 0) {
                Log.d(TAG, "startGetAllBondedWearableDevices() - No Bonded Device");
            } else {
                Log.d(TAG, "startGetAllBondedWearableDevices() - sbcBondedWearableDeviceList = " + sbcBondedWearableDeviceList.size());
                // Unlike startGetConnectedWearableDevices, these sizes are read without a null
                // check. Both connected lists must be non-null whenever at least one device is
                // bonded.
                int btCount = scmBTWearableList.size();
                int scsCount = scmSCSWearableList.size();
                for (ScmWearableDevice bonDevice : sbcBondedWearableDeviceList) {
                    boolean isConnected = false;
                    ConnectionManagerDeviceInfo conDevice = new ConnectionManagerDeviceInfo();
                    if(btCount != 0) {
                        for (ScmWearableDevice device : scmBTWearableList) {
                            // Addresses are matched with exact String.equals, so letter case must
                            // agree. A connected entry's address must be non-null.
                            if(device.getBTAddress().equals(bonDevice.getBTAddress())) {
                                Log.d(TAG, "CM::startGetAllBondedWearableDevices() - ConnectedDevice = " + device.getBTAddress());
                                isConnected = true;
                                break;
                            }
                        }
                    }
                    if(!isConnected) {
                        if (scsCount != 0) {
                            for (ScmWearableDevice scsDevice : scmSCSWearableList) {
                                if (scsDevice.getBTAddress().equals(bonDevice.getBTAddress())) {
                                    Log.d(TAG, "CM::startGetAllBondedWearableDevices() - SCS ConnectedDevice = " + scsDevice.getBTAddress());
                                    isConnected = true;
                                    break;
                                }
                            }
                        }
                    }
                    conDevice.setConnectionManagerDeviceInfo(bonDevice.getBTAddress(), bonDevice.getBTName(),
                                    bonDevice.getBTCOD(), true, isConnected);
                    allBondedWerableDeviceList.add(conDevice);
                }
            }
        }
        return allBondedWerableDeviceList;
    }

    // Returns 1 when connected over BT, 2 over SCS, -1 otherwise.
    public int startGetConnectedWearableType(String BTAddress) {
        Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAddress) " + "BTAddress = " + BTAddress);
        int connectedWearableType = -1;
        ArrayList<ScmWearableDevice> wearableDeviceList = new ArrayList<ScmWearableDevice>();

        if (mWearableConnectionManager != null && BTAddress != null) {
            // BT is checked before SCS, so an address present in both yields 1. A null manager or
            // null address yields -1 without any query.
            wearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            Log.d(TAG, "startGetConnectedWearableType(BTAddress) BT Type.");
            if (wearableDeviceList != null && wearableDeviceList.size() != 0) {
                for (ScmWearableDevice device : wearableDeviceList) {
                    Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAdress, BT) = " + device.getBTAddress());
                    if (BTAddress.equals(device.getBTAddress()) == true) {
                        return 1;
                    }
                }
            }
            wearableDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            Log.d(TAG, "startGetConnectedWearableType(BTAddress) SCS Type.");
            if (wearableDeviceList != null && wearableDeviceList.size() != 0) {
                for (ScmWearableDevice device : wearableDeviceList) {
                    Log.d(TAG, "isConnected()::startGetConnectedWearableType(BTAdress, SCS) = " + device.getBTAddress());
                    if (BTAddress.equals(device.getBTAddress()) == true) {
                        connectedWearableType = 2;
                        break;
                    }
                }
            }
        }
        return connectedWearableType;
    }

    public String getConnectedDeviceId() {
        // Looks up the connected device ID by a fixed type string through the factory singleton.
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    /**
     * Reads one field of the first registry record for deviceId, chosen by purpose. An unknown
     * purpose or an empty result returns null. The query result must be non-null because isEmpty
     * is called on it directly.
     */
    public String getConnectedDeviceInfo(String deviceId, String purpose) {
        String value = null;
        List<DeviceRegistryData> data = new RegistryDbManagerWithProvider().
                queryDevicebyDeviceIdRegistryData(deviceId, this.mContext);
        if(data.isEmpty()) return value;
        switch (purpose) {
            case "connected_wearable_device_name":
                value = data.get(0).deviceModelName;
                break;
            case "wearable_package_name":
                value = data.get(0).packagename;
                break;
            case "wearable_device_name":
                value = data.get(0).deviceName;
                break;
            case "wearable_connect_type":
                // Formed as the ID, a hash, and the type from startGetConnectedWearableType.
                // Example: "ID#1" over BT, "ID#2" over SCS, "ID#-1" when not connected.
                value = deviceId + "#" + startGetConnectedWearableType(deviceId);
                break;
            default:
                break;
        }
        return value;
    }
    
    /**
     * Returns false when the device type is unsupported, no device manager exists, or it has no
     * status manager. Otherwise the status manager's sync result is returned.
     */
    public boolean startSyncWearableStatus(String deviceId) {
        IStatusManager statusManager = null;
        try {
            WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
            DeviceManager deviceManager = factory.getDeviceManager(deviceId);
            if(deviceManager != null) {
                statusManager = deviceManager.getStatusManager();
            }else{
                Log.e(TAG, "ST::startSyncWearableStatus()::deviceManager is null");
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if(statusManager != null) {
            return statusManager.syncWearableStatus();
        }else{
            Log.e(TAG, "ST::startSyncWearableStatus()::statusManager is null");
        }
        return false;
    }    
    
    public boolean startBackupWearable(String deviceId, String bnrMode, int option) {
        // An empty mode or "SCloud" runs appDataBackup and always reports true. Any other mode
        // returns backupWearable's own result. bnrMode must be non-null.
        if (bnrMode.length() == 0 || bnrMode.equals("SCloud")) {
            getBnRManager(deviceId).appDataBackup(deviceId, option);
        } else {
            return getBnRManager(deviceId).backupWearable(deviceId, bnrMode, option);
        }
        return true;
    }

    /**
     * True only when the backup subfolder for this device type exists on internal storage. Its
     * contents are not checked.
     */
    public boolean isBackupAvailable(String deviceId) {
        String DeviceTypeBackupfolderPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackupSubFolder(mContext, getBnRManager(deviceId));
        File directory = new File(DeviceTypeBackupfolderPath);
        return directory.exists();
    }    
    
    /**
     * Returns false when no package manager exists for the sender. Otherwise the installer's
     * result is passed through.
     */
    public boolean startInstallApp(String senderDeviceId, String appPath, int executionMode) {
        Log.d(PM_TAG, TAG + ": startInstallApp()" + senderDeviceId + " ,apppath:" + appPath);
        boolean result = false;
        IPackageManager packageManager = getPackageManager(senderDeviceId);
        if (packageManager != null) {
            result = packageManager.installApp(senderDeviceId, appPath, null, executionMode);
        }
        return result;
    }    
    
    public boolean startUninstallWatchFace(String senderDeviceId, String packageName, String clockType) {
        Log.d(PM_TAG, TAG + ": startUninstallWatchFace()" + senderDeviceId + " ,packageName:" + packageName + " ,clockType:" + clockType);
        return ClockSettingsJSONReceiver.getInstance().uninstallWatchFace(senderDeviceId, packageName, clockType);
    }    
    
    /**
     * Returns false when no package manager exists for the sender.
     */
    public boolean startUninstallApp(String senderDeviceId, String packageName, int executionMode) {
        Log.d(PM_TAG, TAG + ": startUninstallApp()" + senderDeviceId + " ,packageName:" + packageName);
        boolean result = false;
        IPackageManager packageManager = getPackageManager(senderDeviceId);
        if (packageManager != null) {
            result = packageManager.uninstallApp(senderDeviceId, packageName, executionMode, false);
        }
        return result;
    }    
    
    public boolean startUpdateApp(int senderDeviceId, int appVersion) {
        Log.d(PM_TAG, TAG + ": startUpdateApp()" + senderDeviceId + " ,appVersion:" + appVersion);
        return false;
    }
    
    // 1: connect, 2: disconnect, 3: change connection, 4: connect by device picker
    private void printConntype(int conntype) {
        switch (conntype) {
        case 1:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CONNECT");
            break;
        case 2:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is DISCONNECT");
            break;
        case 3:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CHANGECONNECTION");
            break;
        case 4:
            Log.d(TAG, "CM::startManageConnectionInfo() conntype is CONNECT_BY_DEVICE_PICKER");
            break;
        }
    }
    public void initConnType() {
        Log.d(TAG ,  "initConnType()");
        // -1 lies outside the 1 to 4 range that printConntype names.
        SAPHolder.setHostManagerConnectionType(-1);
    }

    /**
     * Returns -1 when no connection manager is set. Otherwise it returns the manager's result,
     * which is always logged.
     */
    public int turnOffACMode(String connectedWearbaleAddress, boolean connectFlag){
        int connResult = -1;
        if(mWearableConnectionManager != null) {
            connResult = mWearableConnectionManager.turnOffACMode(connectedWearbaleAddress, connectFlag);
        }
        com.samsung.android.hostmanager.log.Log.d(TAG, "CM::HostManager.turnOffACMode() connResult = " + connResult);
        return connResult;
    }

}
