package com.samsung.android.hostmanager.service;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SendLogConnectionSetting;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.notification.NotificationPackageReceiver;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.service.samsungaccount.SamsungAccountController;
import com.samsung.android.hostmanager.setup.SetupManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Service that forwards clock-setting, account, restore and setup requests to their managers, and
 * decides whether a wearable counts as connected.
 */
public class HostManager extends Service {
    private final static String TAG;
    private Context mContext;
    private IWConnectionManager mWearableConnectionManager;
    /**
     * Static, so every instance shares the last runnable posted by isConnected.
     */
    private static Runnable mConnectingRunnable;
    private static  Handler mConnectingHandler;
    /**
     * Holds the address that the pending connecting-timeout runnable will clear.
     */
    private String tempAddress = null;

    //***********************
    //JSON handling Receiver

    public void sendSettingResultJSONDataFromAppForInstall(String deviceID, int aMessageID, String clockType, String packageName, String index, String fileName){
        Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() deviceID = " + deviceID
                +" messageID = "+aMessageID+" clockType = "+ clockType + " packageName = "+ packageName
                + " label = " + index  +" fileName = "+ fileName);

        // A null device ID only logs and shows a toast. Only message ID 5037 is forwarded; any
        // other ID is logged and dropped.
        if(deviceID == null)
        {
            Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForInstall() DeviceId is null!!!!!");
            Toast.makeText(getBaseContext(), "sendSettingResultJSONDataFromAppForInstall deviceID is null!!", Toast.LENGTH_SHORT).show();
        } else {
            if(aMessageID == 5037)
            {
                Log.d(TAG, "sendSettingResultJSONDataFromAppForInstall()::JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_INSTALL");
                ClockSettingsJSONReceiver.getInstance().
                        sendSettingResultXML_Install(clockType, packageName, index, fileName, deviceID);
            }
        }
    }

    public void sendSettingResultJSONDataFromAppForModify(String deviceID, int aMessageID, String clockType, String packageName, String index, String fileName){
        Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() deviceID = " + deviceID
                +" messageID = "+aMessageID+" clockType = "+ clockType + " packageName = "+ packageName
                + " label = " + index + " fileName = "+ fileName);

        // A null device ID only logs and shows a toast. Only message ID 5040 is forwarded; any
        // other ID is logged and dropped.
        if(deviceID == null)
        {
            Log.d(TAG, "(HM)HostManager.java::sendSettingResultJSONDataFromAppForModify() DeviceId is null!!!!!");
            Toast.makeText(getBaseContext(), "sendSettingResultJSONDataFromAppForModify deviceID is null!!", Toast.LENGTH_SHORT).show();
        } else {
            if(aMessageID == 5040)
            {
                Log.d(TAG, "sendSettingResultJSONDataFromAppForModify()::JSON_MESSAGE_SEND_SETTING_RESULT_DATA_FOR_MODIFY");
                ClockSettingsJSONReceiver.getInstance().
                        sendSettingResultXML_Modify(clockType, packageName, index, fileName, deviceID);
            }
        }
    }

    ///////////////////////
    //Samsung Account

    public void startRequestAuthCode(String deviceID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SA::RL::SCS::startRequestAuthCode()::deviceID=" + deviceID);

        // This entry point always uses the gear SA-login mode; startRequestAuthCodeWithReqCode
        // maps a caller-supplied code instead.
        SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.
                REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN;

        ((SamsungAccountController)SamsungAccountController.getInstance()).requestAuthCode(mode, deviceID);
    }

    public void startRequestAuthCodeWithReqCode(int request_code, String deviceID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SA::RL::SCS::startRequestAuthCodeWithReqId()::deviceID=" + deviceID);

        // The mode comes from the request code, so one entry point serves every auth-code request
        // mode.
        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.requestModeFromCode(request_code);
        ((SamsungAccountController)SamsungAccountController.getInstance()).requestAuthCode(requestMode, deviceID);
    }

    /**
     * Nothing is requested for a device that is not connected. The request code is mapped to a
     * mode, and the mode picks which account call runs.
     */
    public void startRequestToken(int request_code, String deviceID) {
        if (!isConnected(deviceID)) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "CM::SCS::startRequestToken() " + deviceID + " is not connected.");
            return;
        }

        SARequestAppInfo.REQUEST_MODE requestMode = SARequestAppInfo.
                requestModeFromCode(request_code);
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::GS::startRequestToken() requestMode : " + requestMode.toString());

        SamsungAccountController accountController =
            (SamsungAccountController)SamsungAccountController.getInstance();
        switch(requestMode) {
            case GET_TOKEN_ALL_FOR_SCS:
            case GET_TOKEN_ALL:
                accountController.requestTokenFromUI(requestMode, SARequestAppInfo.SERVICE_ID.HM);
                break;
            case GET_JUST_SEND_WMS_TOKEN:
                accountController.send3GConnectionSettingToWMS();
                break;
            case GET_WMS_TOKEN:
                // falls through to request the wearable token with the SCS mode
                requestMode = SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS;
            // Reached directly, this case passes its own mode; reached from the case above, it
            // passes the rewritten SCS mode.
            case GET_WMS_TOKEN_FOR_GEAR_STORE:
                accountController.requestWearableToken(requestMode, 2);
                break;
            case GET_AUTH_FOR_WTS_TOKEN:
                accountController.handleIoTDeviceTokenRequest(deviceID);
                break;
            default:
                Log.d(TAG, "startRequestToken() unknown request mode");
        }
    }

    public void startRequest3GConnectionSettings(boolean settingValue) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::startRequest3GConnectionSettings()::settingValue = " + settingValue);
        ((SamsungAccountController)SamsungAccountController.getInstance()).request3GConnectionSettings(settingValue);
    }

    public boolean startGetThreeGSettingValue(String deviceID) {
        com.samsung.android.hostmanager.log.Log.d(TAG, "SCS::startGetThreeGSettingValue(), deviceID=" + deviceID);
        return ((SamsungAccountController)SamsungAccountController.getInstance()).getThreeGSettingValue();
    }

    ///////////////////////
    //register Broadcast
    private void registerQConnectReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.wearable.launchactivity");
        registerReceiver(mHMQConnectBroadcastReceiver, filter);
    }

    private void registerTimeDateLocaleChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mTimeDateLocaleBroadcastReceiver, filter);
    }

    private void registerGPSChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mGPSChangedBroadcastReceiver, filter);
    }

    private void registerCalendarReceiver() {
        IntentFilter filter = new IntentFilter();

        // Below O these filters stay without actions, but the receivers are still registered, so
        // the unconditional unregisterReceiver calls do not throw for a receiver that was never
        // registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction("com.android.calendar.SEND_ALERTINFO_ACTION");
            filter.addAction("com.android.calendar.NEED_UPDATE_ACTION");
            filter.addAction("com.sec.android.intent.CHANGE_SHARE");
        }

        registerReceiver(mCalendarBroadcastReceiver, filter);

        // A separate filter is needed because a filter that names a data scheme only matches
        // intents that carry data with that scheme; the actions above carry none.
        filter = new IntentFilter();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            filter.addDataScheme("content");
        }
        registerReceiver(mCalendarBroadcastReceiverForHavingData, filter);
    }

    private void registerAlarmReceiver() {
        IntentFilter filter = new IntentFilter();
        // Below O the filter stays without actions and the receiver matches no broadcast.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT");
            filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
        }
        registerReceiver(mAlarmBroadcastReceiver, filter);
    }

    /**
     * The package manager and backup-restore receivers belong to the currently connected device of
     * type "Gear". A null manager is logged and skipped, and the remaining receivers are still
     * unregistered.
     */
    private void unregisterReceivers() {
        unregisterReceiver(mHMQConnectBroadcastReceiver);
        unregisterReceiver(mTimeDateLocaleBroadcastReceiver);
        unregisterReceiver(mGPSChangedBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiver);
        unregisterReceiver(mCalendarBroadcastReceiverForHavingData);

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = getPackageManager(deviceID);
        if(pm != null) {
            pm.unregisterUnknownSourceReceiver();
            pm.unregisterNetworkReceiver();
        } else {
            Log.d(TAG, "PM instance null");
        }

        IBackupRestoreManager brm = getBnRManager(deviceID);
        if(brm != null)
            brm.unregisterReceiver();
        else
            Log.e(TAG, "unregisterReceiver BnR Manager NULL !!!!");

        NotificationPackageReceiver.unregisterReceivers(mContext);
    }

    ///////////////////////
    //System Restore
    void startSystemRestore(String deviceID, int filesize) {
        Log.d(TAG, "startSystemRestore deviceID: [[ " + deviceID + " ]]");
        // A missing backup-restore manager is only logged; the restore is not started.
        IBackupRestoreManager brm = getBnRManager(deviceID);
        if(brm != null)
            brm.onReadyRestore(filesize);
        else
            Log.e(TAG, "startSystemRestore BnR Manager NULL !!!!");
    }

    ///////////////////////
    //register gear logs
    public void registerGearLogs(String deviceID) {
        Log.d(TAG, "registerGearLogs deviceID: [[ " + deviceID + " ]]");
        SendLogConnectionSetting.getInstance().registerReceiver(deviceID);
    }

    public boolean getIsEulaPassed() {
        boolean isEulaPassed = ConnectionExchangeJSONReceiver.getInstance().getIsEulaPassed();
        com.samsung.android.hostmanager.log.Log.e(TAG, "uu::getIsEulaPassed()= " + isEulaPassed);
        return isEulaPassed;
    }

    public void sendEULAFinishMessage(String deviceID) {
        // The host's own Bluetooth address is sent with the device ID to mark EULA completion, and
        // then the account user data is sent for the same device.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String hostBTmacAddress = mBluetoothAdapter.getAddress();

        ConnectionExchangeJSONReceiver.getInstance().setupWizardEULAFinish(hostBTmacAddress, deviceID);

        SamsungAccountController accountController =
            (SamsungAccountController)SamsungAccountController.getInstance();

        accountController.sendUserData(deviceID);
    }

    public void startReset(final String deviceID) {
        IBackupRestoreManager brm = getBnRManager(deviceID);
        brm.startReset();
    }

    public boolean getIsRestoreEulaPassNeededDevice(String deviceID) {
        Log.e(TAG, "getIsRestoreEulaPassNeededDevice deviceID:" + deviceID);
        return ConnectionExchangeJSONReceiver.getInstance().getIsRestoreEulaPassNeededDevice(deviceID);
    }

    /**
     * Falls back to the stored default when the setup manager has no mapping. The fallback gives
     * an empty string, not null, when nothing is stored.
     */
    public String getWappListPackageName(String deviceID, String packageName) throws IOException {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "getWappListPackageName() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        String returnPackageName = useSetupMgr.getWappListPackageName(packageName);
        if (returnPackageName == null) {
            final String BNR_DEVICEINFO = "bnr_deviceinfo";
            // The key is "DEFAULT_PD_CLASSNAME" despite the constant's name; getDefaultPDClassName
            // reads the same preference.
            final String DEFAULT_PD_PKGNAME = "DEFAULT_PD_CLASSNAME";
            SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);
            returnPackageName = pref.getString(DEFAULT_PD_PKGNAME, "");
        }
        return returnPackageName;
    }

    /**
     * Reads the same key as the fallback in getWappListPackageName, but returns null rather than
     * an empty string when nothing is stored.
     */
    public String getDefaultPDClassName() {
        final String BNR_DEVICEINFO = "bnr_deviceinfo";
        final String DEFAULT_PD_PKGNAME = "DEFAULT_PD_CLASSNAME";
        SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);

        String tmpPackageName = pref.getString(DEFAULT_PD_PKGNAME, null);
        return tmpPackageName;
    }

    /**
     * Returns null when no default clock package has been stored.
     */
    public String getDefaultClockPkgName(String deviceID) {
        final String BNR_DEVICEINFO = "bnr_deviceinfo";
        final String DEFAULT_PKGNAME = "DEFAULT_CLOCK_PKGNAME";
        SharedPreferences pref = getSharedPreferences(BNR_DEVICEINFO, Activity.MODE_PRIVATE);

        String tmpPackageName = pref.getString(DEFAULT_PKGNAME, null);
        return tmpPackageName;
    }

    public byte[] startGetImageByteArray(String deviceID, String packageName) {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "getWappListPackageName() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        byte[] data = useSetupMgr.getImageByteArray(packageName);
        return data;
    }

    /**
     * The socket's connect type decides which device list is queried: 2 queries list 6, 16 queries
     * list 0, and -1 probes both. Any other type leaves the list empty, so the result is false. A
     * null connection manager also gives false.
     */
    public boolean isConnectedWithCM(String deviceAddress) {
        Log.d(TAG, "isConnectedWithCM()::deviceAddress = " + deviceAddress);
        boolean isConnectedByCM = false;
        int connectType = -1;

        if(mWearableConnectionManager != null) {
            connectType = ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).getConnectType();
            Log.d(TAG, "isConnectedWithCM()::connectType = " + connectType);

            ArrayList<ScmWearableDevice> connectionManagerDeviceList = new ArrayList();

            if(connectType == 2) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
            } else if(connectType == 16) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
            } else if(connectType == -1) {
                connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(6);
                if(connectionManagerDeviceList != null && connectionManagerDeviceList.size() == 0) {
                    Log.d(TAG, "isConnectedWithCM()::BT is not connected");
                    connectionManagerDeviceList = mWearableConnectionManager.getConnectedDeviceList(0);
                    if(connectionManagerDeviceList != null && connectionManagerDeviceList.size() != 0) {
                        ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).setConnectType(16);
                    }
                } else {
                    ((WearableConnectionManager)mWearableConnectionManager).getSASocket(deviceAddress).setConnectType(2);
                }
            }

            if(connectionManagerDeviceList == null) {
                Log.d(TAG, "connectionManagerDeviceList is null");
                return isConnectedByCM;
            } else if (connectionManagerDeviceList != null && connectionManagerDeviceList.size() == 0) {
                return isConnectedByCM;
            } else {
                Log.d(TAG, "isConnectedWithCM()::connectionManagerDeviceList.size() = " + connectionManagerDeviceList.size());
                // The loop does not stop at the first match; a repeated address still just gives
                // true.
                for (ScmWearableDevice d : connectionManagerDeviceList) {
                    if (deviceAddress.equals(d.getBTAddress())) {
                        isConnectedByCM = true;
                        Log.d(TAG, "deviceAddress(" + deviceAddress +") is connected by CM.");
                    }
                }
            }
        } else {
            Log.d(TAG, "mWearableConnectionManager = " + mWearableConnectionManager);
        }

        return isConnectedByCM;
    }

    /**
     * Returns true as soon as any socket is flagged connecting. An exception while walking the
     * sockets is printed and the method falls through to false.
     */
    public boolean isConnecting() {
        Log.d(TAG, "isConnecting()");

        if(mWearableConnectionManager != null)
        {
            Map<String, HMSAPSASocket> sockets = mWearableConnectionManager.getSASockets();
            if(sockets != null) {
                if(sockets.size() > 0) {
                    try {
                        for (Map.Entry<String, HMSAPSASocket> entry : sockets.entrySet()) {
                            HMSAPSASocket socket = entry.getValue();
                            boolean isConnecting = socket.isConnecting;
                            if (isConnecting) {
                                Log.d(TAG, "CM::already conncting socket = " + socket.getDeviceBTAddress());
                                return isConnecting;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Log.d(TAG, "isConnecting() sockets.size() is zero");
            } else
                Log.d(TAG, "isConnecting() sockets is null");
        } else
            Log.d(TAG, "isConnecting() mWearableConnectionManager is null");

        Log.d(TAG, "CM::isConnecting() return false");
        return false;
    }

    /**
     * Connected means both the connection-manager device list and the SAP socket agree. A device
     * with no socket is never connected. While the socket is still connecting, false is returned
     * and a 60-second timer is armed to clear that flag.
     */
    public boolean isConnected(String BTAddress) {
        Log.d(TAG, "BTAddress = " + BTAddress);

        boolean returnValue = false;
        if(mWearableConnectionManager.hasProxy()) {

            boolean isConnectedByCM = isConnectedWithCM(BTAddress);
            // Checked before the socket's fields are read below, so a device without a socket
            // returns false instead of failing.
            if(SAPHolder.getSocketByDeviceId(BTAddress) == null) {
                Log.d(TAG, "isConnectedByCM, return false because there is no Socket");
                return returnValue;
            }
            boolean isConnectedByUI = SAPHolder.getSocketByDeviceId(BTAddress).isConnected;
            Log.d(TAG, "isConnectedByCM = " + isConnectedByCM + " HMSAPProviderService.isConnected = " + SAPHolder.getSocketByDeviceId(BTAddress).isConnected);

            if(BTAddress == null) {
                isConnectedByCM = false;
            }

            if(!isConnectedByCM && isConnectedByUI) {
                returnValue = false;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = false, UI = true...returnValue = " + returnValue);
            } else if(isConnectedByCM && !isConnectedByUI) {
                boolean isConnecting = SAPHolder.getSocketByDeviceId(BTAddress).isConnecting;

                if(isConnecting) {
                    returnValue = false;
                    com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = false, isConnecting = true...returnValue = " + returnValue);

                    // clear a connecting state that is still set after 60 seconds
                    mConnectingRunnable = new Runnable() {
                        public void run() {
                            Log.d(TAG, "CM::isConnecting is true for 60s. set false...");
                            SAPHolder.getSocketByDeviceId(tempAddress).isConnecting = false;
                        }
                    };

                    // The handler is created once, on the first call that reaches this branch, and
                    // is shared by every instance because the field is static.
                    if( mConnectingHandler == null){
                        mConnectingHandler = new Handler();
                    }

                    // Must be set before the post below, because the delayed runnable looks up the
                    // socket by this field.
                    tempAddress = BTAddress;

                    mConnectingHandler.postDelayed(mConnectingRunnable,60000);

                } else {
                    returnValue = true;
                    com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = false, isConnecting = false...returnValue = " + returnValue);
                    // The icon is moved to state 2 only when no icon update is in progress, the
                    // current state is 0 and the socket is not connecting, so an icon already past
                    // 0 is left alone.
                    if(!GearNotificationIconManager.getInstance().isSettingNotification
                            && (GearNotificationIconManager.getInstance().getCurNotiState() == 0
                            && !SAPHolder.getSocketByDeviceId(BTAddress).isConnecting)) {
                        Log.d(TAG, "CM::isConnected()::sync Notification icon into CONNECTION.");
                        GearNotificationIconManager.getInstance().setNotification(BTAddress, 2);
                    }
                }
            } else if(isConnectedByCM && isConnectedByUI) {
                returnValue = true;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = true(" + BTAddress + "), UI = true...returnValue = " + returnValue);
                Log.d(TAG, "isSettingNotification = " + GearNotificationIconManager.getInstance().isSettingNotification + ", getCurNotiState() = " + GearNotificationIconManager.getInstance().getCurNotiState());
                if(!GearNotificationIconManager.getInstance().isSettingNotification
                        && (GearNotificationIconManager.getInstance().getCurNotiState() == 0
                        && !SAPHolder.getSocketByDeviceId(BTAddress).isConnecting)) {
                    Log.d(TAG, "CM::isConnected()::sync Notification icon into CONNECTION.");
                    GearNotificationIconManager.getInstance().setNotification(BTAddress, 2);
                }
                // The alias-name check is skipped for wearable type 2; for other types, a changed
                // alias while the icon is in state 2 moves it to state 3.
                if(startGetConnectedWearableType(BTAddress) != 2) {

                    if(GearNotificationIconManager.getInstance().getCurNotiState() == 2
                        && !SAPHolder.compareDeviceAliasName(BTAddress)) {
                        Log.d(TAG, "alias name is changed");
                        GearNotificationIconManager.getInstance().setNotification(BTAddress, 3);
                    }
                }

            } else if(!isConnectedByCM && !isConnectedByUI) {
                returnValue = false;
                com.samsung.android.hostmanager.log.Log.d(TAG, "CM::isConnected()::CM = false, UI = false...returnValue = " + returnValue);
            }

            return returnValue;

        } else {
            // Without a proxy, the proxy is initialised here and the socket's own isConnected flag
            // is the only answer; the connection-manager list is not consulted.
            if(HMSAPProviderService.getConnectManager() == null) {
                returnValue = false;
            } else {
                HMSAPProviderService.getConnectManager().proxyInit(null, -1);
                returnValue = SAPHolder.getSocketByDeviceId(BTAddress).isConnected;
            }

            return returnValue;
        }

    }

    public String startGetAppSettingString(String deviceID, String aClockType) {
        SetupManager useSetupMgr = ManagerUtils.getSetupMgr(deviceID);
        Log.d(TAG, "startGetAppSettingString() setupmgr = " + useSetupMgr + ", deviceID = " + deviceID);
        String returnString = useSetupMgr.getAppSettingString(aClockType);
        return returnString;
    }
}
