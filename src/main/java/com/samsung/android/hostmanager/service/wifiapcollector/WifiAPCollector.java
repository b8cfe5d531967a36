package com.samsung.android.hostmanager.service.wifiapcollector;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.wifi.WifiP2pManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WifiAPCollector extends WifiAPCollectorBase {
    private static final String TAG = WifiAPCollector.class.getSimpleName();

    // Handler message codes
    private static final int MSG_START = 1;
    private static final int MSG_CHECK_WIFI = 2;
    private static final int MSG_EXCHANGE_WIFI_DATA = 3;
    // Not handled by MessagesHandler
    private static final int MSG_REQUEST_WIFI_PASSWORDS = 4;
    private static final int MSG_PROCESS_WIFI_CONFIG = 5;
    private static final int MSG_WIFI_NETWORK_CONNECTED = 7;
    private static final int MSG_WAIT_FOR_FILES = 8;
    private static final int MSG_SHUTDOWN = 10;
    private static final int MSG_TIMEOUT = 11;
    private static final int MSG_CLEANUP = 12;

    private static final int MSG_START_ARG_GEAR = 2;

    private static final long MESSAGE_DEFAULT_DELAY = 1000L;
    private static final long WATCH_ACTIVE_TIMEOUT = 120000L;

    // getWifiData() request types
    private static final int STATUS_INFORM_ONLY = 0;
    private static final int STATUS_NEED_SYNC_FORCE = 1;

    // mWifiState values used besides WifiManager.WIFI_STATE_ENABLED
    private static final int WIFI_IS_TURNING_ON = 1;
    private static final int WIFI_IS_ALREADY_TURNED_ON = 2;
    private static final int WIFI_IS_TURNING_OFF = 4;
    private static final int WIFI_PWD_FILE_REQUESTED_AGAIN = 5;
    private static final int WIFI_COLLECTOR_DESTROYED = -2;

    public static boolean needWIFION;

    public WifiAPCollector(Context context, boolean needWIFION) {
        super(context, needWIFION);
        this.needWIFION = needWIFION;
    }

    // Returns the singleton, creating it if necessary
    public static WifiAPCollectorBase getInstance(Context context, boolean on) {
        Log.i(TAG, "getInstance");
        needWIFION = on;
        if (INSTANCE != null) {
            return INSTANCE;
        }
        final Context appContext = (context != null) ? context : HMApplication.getAppContext();
        INSTANCE = new WifiAPCollector(appContext, needWIFION);
        INSTANCE.init(appContext, needWIFION);
        return INSTANCE;
    }

    @Override
    public void init(Context context, boolean on) {
        Log.d(TAG, "init");
        if ((mContext == null) || (mHandler == null) || (mWorkerThread == null)) {
            Log.e(TAG, "init()handler is not exist so make new one");
            if (context == null) {
                return;
            }

            // Initiate Registry
            mContext = context;
            loadPrefValues();

            // Initiate WIFI Manager
            mWFManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            // Inititate Thread Handler
            mWorkerThread = new HandlerThread("WIFI_exchange");
            mWorkerThread.start();
            Looper looper = mWorkerThread.getLooper();
            mHandler = new Handler(looper, new MessagesHandler());

            // Initiate temporary folder for storing wifi configurations
            if (!createConfigStorageDir(Environment.getExternalStorageDirectory())) {
                createConfigStorageDir(mContext.getExternalFilesDir(null));
            }
        } else {
            Log.e(TAG, "init()handler is exist");
        }
    }

    private boolean createConfigStorageDir(File location) {
        File mWorkingDir = new File(location, EXTERNAL_PATH);
        boolean created = false;
        if (!mWorkingDir.exists()) {
            try {
                if (mWorkingDir.mkdirs()) {
                    Log.d(TAG, "createConfigStorageDir : mkdir succeed");
                    mAppFilePath = mWorkingDir.getPath();
                    created = true;
                } else {
                    Log.e(TAG, "createConfigStorageDir : mkdir failed " + mWorkingDir.getPath());
                }
            } catch (SecurityException se) {
                Log.e(TAG, "createConfigStorageDir SecurityException : " + mWorkingDir.getPath() + "\n " + se);
            }
        } else {
            mAppFilePath = mWorkingDir.getPath();
            created = true;
        }
        return created;
    }


    // start the local task that will be created automatically if necessary
    @Override
    public void startWifiCollecting(boolean needWIFION) {
        Log.i(TAG, "startWifiCollecting");
        Message msg;
        if (mHandler == null) {
            init(HMApplication.getAppContext(), false);
        }
        if (mHandler != null) {
            msg = mHandler.obtainMessage(MSG_START);
            msg.arg1 = MSG_START_ARG_GEAR;
            mHandler.sendMessageDelayed(msg, MESSAGE_DEFAULT_DELAY); // To check if Gear is connected
            msg = mHandler.obtainMessage(MSG_SHUTDOWN);
            mHandler.sendMessageDelayed(msg, WATCH_ACTIVE_TIMEOUT);
        } else {
            Log.e(TAG, "mHandler is Died, Cannot send Msg to wearable");
            saveWifiHistory("Handler is died");
        }
    }

    private void mgrGearConnected() {
        Log.i(TAG, "mgrGearConnected");

        if (!needWIFION) { // Initial Sync if needWIFION set to False
            getWifiData(STATUS_INFORM_ONLY); // Get inform data, Only for WiFi Sync Profile
        } else if (mWFManager.isWifiEnabled()) {
            Log.i(TAG, "Wifi Already On. Always get inform & send again");
            getWifiData(STATUS_INFORM_ONLY);
        } else {
            Log.i(TAG, "Wifi is Not available");
            if (PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING)) {
                if (mSavedNetworkData != null) {
                    Log.i(TAG, "Wifi Off but RAM Data exist");
                    sendJSONMessage(WiFiDataAggregator.buildXMLOutput(mSavedNetworkData), mDeviceId);
                    cleanUp();
                } else if (getWifiAPChanged()) {
                    Log.i(TAG, "Wifi Off & RAM  X & have change history - Force SyncNeed");
                    getWifiData(STATUS_NEED_SYNC_FORCE); // Get Sync option data
                } else {
                    Log.i(TAG, "Wifi Off & RAM  X & no change history");
                    if (needWIFION) {
                        getWifiData(STATUS_NEED_SYNC_FORCE);
                    } else {
                        saveWifiHistory("Wifi Off & RAM  X & no change history");
                    }
                }
            } else {
                Log.e(TAG, "Wifi Syncprofile offed");
            }
        }
    }

    public void getWifiData(int mStatus) {
        Log.i(TAG, "getWifiData" + mStatus);
        String session_key;
        boolean check_sync_Profile = PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING);
        if (!check_sync_Profile) {
            Log.e(TAG, "getWifiData() requested but sync profile Off" + check_sync_Profile);
        }
        switch (mStatus) {
            case STATUS_NEED_SYNC_FORCE:
                // Need Sync & Send
                Log.e(TAG, "Get Force");
                message.what = MSG_CHECK_WIFI;
                mHandler.sendMessage(message);
                break;

            case STATUS_INFORM_ONLY:
                // Just inform
                if (!canRequestWifiPasswords()) {
                    message.what = MSG_PROCESS_WIFI_CONFIG;
                    mHandler.sendMessage(message);
                } else {
                    // sIsIdle stays set while a password request is in progress
                    if (sIsIdle) {
                        return;
                    }
                    sIsIdle = true;
                    createConfigFiles();
                    session_key = requestWifiData();
                    message.what = MSG_WAIT_FOR_FILES;
                    message.obj = session_key;
                    mHandler.sendMessageDelayed(message, 5000L);
                }
                break;

            default:
                Log.e(TAG, "getWifidata:: mStatus" + mStatus);
                break;
        }
    }

    private void createConfigFiles() {
        File wpa_supplConfigFile = null;
        File wpaConfigFile = null;
        if (TextUtils.isEmpty(mAppFilePath)) {
            Log.e(TAG, "createConfigFiles:: mAppFilePath is null ");
            if (!createConfigStorageDir(Environment.getExternalStorageDirectory())) {
                createConfigStorageDir(mContext.getExternalFilesDir(null));
            }
        }
        String wpa_supplConfigFileName = mAppFilePath + (mAppFilePath.endsWith(File.separator) ? "" : File.separator) + WIFI_WPACONF_FILE_NAME;
        String wpaConfigFileName = mAppFilePath + (mAppFilePath.endsWith(File.separator) ? "" : File.separator) + WPA_SUPPLCONF_FILE_NAME;
        wpa_supplConfigFile = new File(wpa_supplConfigFileName);
        wpaConfigFile = new File(wpaConfigFileName);
        try {
            deleteConfigFiles();
            wpa_supplConfigFile.createNewFile();
            wpaConfigFile.createNewFile();
            if (!wpa_supplConfigFile.setWritable(true, false) || !wpa_supplConfigFile.setReadable(true, true)) {
                Log.e(TAG, "File set attr failed: " + wpa_supplConfigFileName);
            }
            if (!wpaConfigFile.setWritable(true, false) || !wpaConfigFile.setReadable(true, true)) {
                Log.e(TAG, "File set attr failed: " + wpaConfigFileName);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void deleteConfigFiles() {
        File fileDir = new File(mAppFilePath);
        try {
            if (fileDir.exists()) {
                if (fileDir.listFiles().length > 0) {
                    for (File file : fileDir.listFiles()) {
                        if (file != null || file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occured during delete " + e);
            e.printStackTrace();
        }
    }

    private String requestWifiData() {
        Log.i(TAG, "Send wifi info request broadcast");

        // Session key of printable characters in the range 33..121
        SecureRandom random = new SecureRandom();
        byte[] resByteArray = new byte[15];
        for (int i = 0; i < resByteArray.length; i++) {
            resByteArray[i] = (byte) (33 + random.nextInt(89));
        }
        String session_key = new String(resByteArray, StandardCharsets.UTF_8);

        final Intent request = new Intent(WIFI_DATA_REQUEST_INTENT);
        request.putExtra("SAVE_PATH", mAppFilePath + File.separator);
        request.putExtra("SESSION_KEY", session_key);
        request.putExtra("SOURCE", "GearHostManager");
        request.putExtra("ACTION", 0);
        request.setComponent(null);
        request.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        request.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        Log.d(TAG, "File Path : " + mAppFilePath + File.separator);
        BroadcastHelper.sendBroadcast(mContext, request, WIFI_DATA_REQUEST_PERMISSION);
        return session_key;
    }

    private void mgrCheckWifi() {
        if (!mWFManager.isWifiEnabled()) {
            // Check for WIFI hotspot in case if it is enabled - skip exchange task in this case
            if (WifiP2pManagerFactory.get().isWifiAPEnabled(mWFManager)) {
                Log.i(TAG, "mgrCheckWifi() WiFi AP is enabled. Do not exchange AP data.");
                message.what = MSG_CLEANUP;
                mHandler.sendMessage(message);
                return;
            }
            message.what = MSG_TIMEOUT;
            wifiEnable(true);
            mWifiState = WIFI_IS_TURNING_ON;
            mHandler.sendMessageDelayed(message, WIFI_ON_TIMEOUT);
        } else {
            if (mWifiState != WifiManager.WIFI_STATE_ENABLED) {
                mWifiState = WIFI_IS_ALREADY_TURNED_ON; // wifi was enabled before external request arrived
            }
        }
        if (mWifiState == WifiManager.WIFI_STATE_ENABLED || mWifiState == WIFI_IS_ALREADY_TURNED_ON) {
            Log.i(TAG, "mgrCheckWifi() Wifi is on, Exchange Data.");
            message.what = MSG_EXCHANGE_WIFI_DATA;
            mHandler.sendMessage(message);
        }
    }

    // Turns Wi-Fi on or off, only when needWIFION is set
    private void wifiEnable(boolean en) {
        Log.i(TAG, "mgrCheckWifi() Enable wifi SDK / status :" + needWIFION + " / " + en);
        if (needWIFION) {
            mWFManager.setWifiEnabled(en);
        }
    }

    @Override
    public void onWifiNetworkConnected() {
        Log.i(TAG, "onWifiNetworkConnected() is idle : " + isIdle());
        Message msg;
        if (!sIsIdle) {
            if (mHandler != null) {
                Log.i(TAG, "onWifiNetworkConnected() is idle : mHandler exist");
                mDump_ListCollectRequested++;
                msg = mHandler.obtainMessage(MSG_WIFI_NETWORK_CONNECTED);
                mHandler.sendMessage(msg);
            } else {
                Log.e(TAG, "onWifiNetworkConnected() is idle : mHandler is null");
            }
        } else {
            Log.i(TAG, "onWifiNetworkConnected() handler is activated now, return");
        }
    }

    @Override
    public void onWearableDisconnected() {
        Message msg;
        if (sIsIdle && mHandler != null) {
            Log.i(TAG, "onWearableDisconnected()");
            mHandler.removeCallbacksAndMessages(null);
            msg = mHandler.obtainMessage(MSG_SHUTDOWN);
            mHandler.sendMessage(msg);
        }
    }

    private void mgrWifiConnected() {
        if (mWifiState == WifiManager.WIFI_STATE_ENABLED && mWFManager != null) {
            Log.i(TAG, "Disconnect from the network since connection is not user activated");
            mWFManager.disconnect();
        }

        getWifiData(STATUS_INFORM_ONLY);
    }

    private void mgrExchangeWifiData() {
        Log.i(TAG, "mgrExchangeWifiData");
        if (mWifiState == WifiManager.WIFI_STATE_ENABLED || mWifiState == WIFI_IS_ALREADY_TURNED_ON) {
            if (canRequestWifiPasswords()) {
                getWifiData(STATUS_INFORM_ONLY);

            } else {
                Log.i(TAG, "Limited wifi sync support!");
                message.what = MSG_PROCESS_WIFI_CONFIG;
                mHandler.sendMessage(message);
            }

        }
        if (mWifiState == WIFI_PWD_FILE_REQUESTED_AGAIN) {
            Log.i(TAG, "Use the local cache");
            message.what = MSG_PROCESS_WIFI_CONFIG;
            mHandler.sendMessage(message);
        }
    }

    private void mgrProcessWifiConfig(String mSessionId) {
        Log.i(TAG, "mgrProcessWifiConfig" + mWFManager.isWifiEnabled() + "needWIFI on: " + needWIFION);
        String msg = "";
        if (mWFManager.isWifiEnabled() || !needWIFION) {
            // gets the SSID to password real maps from the encrypted
            // wifi stored files provided by system wifi daemon
            boolean check_sync_Profile = PrefUtils.getPreferenceDefaultTrue(mContext, GlobalConst.SYNC_WIFI_AP_SETTING);
            Map ssids;

            List mListCollect = null;
            if (mWifiState == WIFI_PWD_FILE_REQUESTED_AGAIN) {
                mListCollect = new LinkedList(mWiFiAccessPointsCache);
            } else {
                if (canRequestWifiPasswords()) {
                    ssids = restorePasswds(mSessionId);
                    deleteConfigFiles();
                    if (ssids == null) {
                        Log.e(TAG, "Ssids is null");
                        return;
                    }
                    Log.i(TAG, "Ssids list size " + ssids.size());
                } else {// Do not use SSID - pass map as null, if we can't get password sync from platform
                    ssids = null;
                }
                try {
                    mListCollect = WiFiDataAggregator.getWifiData(ssids, mWFManager.getConfiguredNetworks());
                } catch (SecurityException e) {
                    Log.e(TAG, "SecurityException : " + e);
                } catch (NullPointerException e) {
                    Log.e(TAG, "NullPointerException : " + e);
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e);
                }
            }
            if (check_sync_Profile) {
                if (mListCollect != null) {
                    if (mDump_ListSent == 0) { // nothing has been sent yet - force the first send
                        updateWifiAPChanged(true);
                    }
                    if (isWifiDataHaveChanged(mListCollect) || getWifiAPChanged()) {
                        if (isValidCondition()) {
                            Log.e(TAG, "is valid Condition");
                            Log.i(TAG, "SSID Sented");
                            sendJSONMessage(WiFiDataAggregator.buildXMLOutput(mListCollect), mDeviceId);
                        } else {
                            Log.e(TAG, "is not valid Condition");
                            mDump_NotBTTypeRequest++;
                            msg = "is not BT Connection";
                        }
                    } else {
                        Log.e(TAG, "Wifi data has not been changed");
                        mDump_ListNotChanged++;
                        msg = "Wifi Data has not been changed";
                    }
                }
            } else {
                Log.e(TAG, "Sync Profile option is not activated");
                mDump_ProfileOffed++;
                msg = "Sync Profile does not Activated";
            }
            if (mWifiState != WIFI_PWD_FILE_REQUESTED_AGAIN && mListCollect != null) {
                mWiFiAccessPointsCache = new LinkedList(mListCollect);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            saveWifiHistory(msg);
        }
        message.what = MSG_SHUTDOWN;
        mHandler.sendMessage(message);
    }

    private void mgrTimeOut() {
        Log.e(TAG, "mgrTimeOut");
        if (canRequestWifiPasswords()) {
            deleteConfigFiles();
        }

        mWifiState = WIFI_COLLECTOR_DESTROYED;
        message.what = MSG_SHUTDOWN;
        mHandler.sendMessage(message);
    }


    private void mgrShutDown() {
        if (mWifiState == WifiManager.WIFI_STATE_ENABLED) {
            wifiEnable(false);
            Log.i(TAG, "Disabble wifi");
            mWifiState = WIFI_IS_TURNING_OFF; // now wait for WiFI Off event
            message.what = MSG_TIMEOUT;
            mHandler.sendMessageDelayed(message, WIFI_ON_TIMEOUT);
        } else {
            message.what = MSG_CLEANUP;
            mHandler.sendMessage(message);
        }

    }

    private void cleanUp() {
        Log.i(TAG, "Cleanup");
        deleteConfigFiles();
        sIsIdle = false;
        mWifiState = WIFI_COLLECTOR_DESTROYED;
    }

    private class MessagesHandler implements Handler.Callback {
        // Max number of retries for searching WPA files
        private static final int MAX_RETRY = 3;
        private int retryCnt = 0;

        @Override
        public boolean handleMessage(Message msg) {
            message = mHandler.obtainMessage();
            switch (msg.what) {
                case MSG_START:
                    Log.i(TAG, "START");
                    if (msg.arg1 == MSG_START_ARG_GEAR) {
                        Log.i(TAG, "GearConnected Called");
                        mgrGearConnected();
                    }
                    break;

                case MSG_CHECK_WIFI:
                    Log.i(TAG, "CHECK_WIFI");
                    mgrCheckWifi();
                    break;

                case MSG_WIFI_NETWORK_CONNECTED:
                    Log.i(TAG, "WIFI_NETWORK_CONNECTED");
                    mgrWifiConnected();
                    break;

                case MSG_EXCHANGE_WIFI_DATA:
                    Log.i(TAG, "EXCHANGE_WIFI_DATA");
                    mgrExchangeWifiData();
                    break;
                case MSG_WAIT_FOR_FILES:
                    Log.i(TAG, "WAIT_FOR_FILES");

                    mgrWaitForFiles(msg.obj);
                    break;

                case MSG_PROCESS_WIFI_CONFIG:
                    Log.i(TAG, "PROCESS_WIFI_CONFIG // wifi State : " + mWifiState);
                    mgrProcessWifiConfig((String) msg.obj);
                    break;
                case MSG_TIMEOUT:
                    Log.i(TAG, "TIMEOUT");
                    mgrTimeOut();
                    break;
                case MSG_SHUTDOWN:
                    Log.i(TAG, "SHUTDOWN");
                    mgrShutDown();
                    break;
                case MSG_CLEANUP:
                    Log.i(TAG, "CLEANUP");
                    cleanUp();
                    break;
                default:
                    break;
            }
            return true;
        }

        private void mgrWaitForFiles(Object msg) {
            Log.i(TAG, "mgrWaitForFiles");
            File wpa_supplConfigFile = null;
            wpa_supplConfigFile = new File(mAppFilePath, WPA_SUPPLCONF_FILE_NAME);
            int mDelay = 0;
            if (wpa_supplConfigFile.exists() && wpa_supplConfigFile.length() > 0) {
                message.what = MSG_PROCESS_WIFI_CONFIG;
                mDelay = 1000;
            } else {
                Log.i(TAG, "mgrWaitForFiles() file is not exist" + retryCnt);
                if (++retryCnt > MAX_RETRY) {
                    retryCnt = 0;
                    Log.e(TAG, "mgrWaitForFiles() Max Retry over");
                    message.what = MSG_TIMEOUT;
                } else {
                    Log.i(TAG, "mgrWaitForFiles() Retry " + retryCnt);
                    // Second retry waits 15 secs, the others 5 secs
                    if (retryCnt == 2)
                        mDelay = 15000;
                    else
                        mDelay = 5000;
                    message.what = MSG_WAIT_FOR_FILES;
                }
            }
            message.obj = msg;
            Log.i(TAG, "mgrWaitForFiles() sendMessage " + message.what);
            mHandler.sendMessageDelayed(message, mDelay);
        }
    }

}
