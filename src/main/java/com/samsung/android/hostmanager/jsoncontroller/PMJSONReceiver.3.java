package com.samsung.android.hostmanager.jsoncontroller;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.pm.FileManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import org.json.JSONObject;

public class PMJSONReceiver implements JSONReceiver {

    private static final String TAG = "PM:" + "PMJSONReceiver";

    private String mDeviceId;
    private String mInstallFilePath;
    private String mInstallationRequestId =null;
    private int mFromForAppInstall;
    private boolean isFileTransferViaWiFi = false;
    private boolean isFileTransferForPM = false;

    public void requestInstallApkToWearable(String senderID, String deviceId, String filePath, String packageName, int from){
        final String TAG_THIS = TAG + ": " +"requestInstallApkToWearable() ";
        Log.d(TAG, TAG_THIS + "deviceId = " + deviceId);
        Log.d(TAG, TAG_THIS + "filePath = " + filePath);
        Log.d(TAG, TAG_THIS + "PackageName = " + packageName);
        mDeviceId= deviceId;
        mInstallFilePath = filePath;
        mInstallationRequestId = senderID;
        mFromForAppInstall = from;

        if(ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.d(TAG,"SCS::requestBackupAgentInfo::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            Log.d(TAG,"SAP connection available, sending app install request...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_INSTALL_APP_REQ,
                    (deviceId == null) ? "" : deviceId, "null", "null", from, filePath, senderID);

            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

    }

    public void handleWatchFaceFetch() {
        final String TAG_THIS = "GearWatchFaceResponse()::";

        Log.d(TAG, TAG_THIS + "A4U : getin to handleWatchFaceFetch");

        Bundle data = new Bundle();
        data.putString("success", "success");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_FETCH_WATCH");
        intent.putExtras(data);
        Log.d(TAG, TAG_THIS + "A4U : data inserted" +data );
        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, TAG_THIS + "A4U : broadcasting success");
        } catch(Exception e) {
            Log.d(TAG, TAG_THIS + "A4U : broadcasting failed "+e);
        }

    }
    public void handleAppsforyouFetch() {
        final String TAG_THIS = "GearAppsForYouResponse()::";

        Log.d(TAG, TAG_THIS + "A4U : get in to  handleAppsforyouFetch");

        Bundle data = new Bundle();
        data.putString("success", "success");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_FETCH_AFY");
        intent.putExtras(data);
        Log.d(TAG, TAG_THIS + "A4U : data inserted" +data );
        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, TAG_THIS + "A4U : broadcasting success");
        } catch(Exception e) {
            Log.d(TAG, TAG_THIS + "A4U : broadcasting failed "+e);
        }

    }
    public void requestExecuteApkToWearable(String packageName,String deviceId,String params){
        final String TAG_THIS = TAG + ": " +"requestExecuteApkToWearable() ";
        Log.d(TAG, TAG_THIS + "deviceId = " + deviceId);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_EXEC_APP_REQ,
                (deviceId == null) ? "" : deviceId, packageName, params);

        JSONSender.getInstance().sendNotSecureMessage(json.toString());

    }

    public void sendFileForAppInstall(String senderID, String deviceId){
        Log.d(TAG, "sendFileForAppInstall()");

        // The result value parsed from the request is the key for this install's stored entries,
        // so the file path and origin below are both looked up by it.
        String requestId = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_DATA_REQ, senderID, "result");

        SharedPreferences pref = HMApplication.getAppContext().
                getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        // "empty" means no path was stored for the request; that case ends in a -1000 failure
        // instead of a transfer.
        final String filepath = pref.getString(requestId + "_backup_filepath", "empty");
        // Defaults to 2 when no origin was stored for the request.
        final int from = pref.getInt(requestId + "_from", 2);
        mInstallationRequestId = requestId;
        mFromForAppInstall = from;
        Log.d(TAG, "sendFileForAppInstall() filepath : " + filepath);
        if (!filepath.equals("empty")) {
            mInstallFilePath = filepath;
            mDeviceId = deviceId;
            // 10485760 bytes is 10 * 1024 * 1024. Wi-Fi Direct is tried only when the file is
            // larger than this and the watch reports "wifidirect" support; otherwise the file goes
            // straight over the current link.
            boolean isFileSizeLimitExceeded = FileManager.isFileSizeExceedingLimit(filepath, 10485760L);//10 MB
            boolean isWfdp2pSupported = StatusUtils.isSupportFeatureWearable(deviceId, "wifidirect");

            Log.d(TAG, "isFileSizeLimitExceeded-->" + isFileSizeLimitExceeded + ", isWFDP2PSupported-->" + isWfdp2pSupported);
            if (isFileSizeLimitExceeded && isWfdp2pSupported) {
                try {
                    // The listener callbacks may run after this method has returned, so they use
                    // the final locals filepath, deviceId, requestId and from, not the fields.
                    IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            android.util.Log.d(TAG, "sendFileForAppInstall(), Wifi P2p Connection Success");
                            isFileTransferViaWiFi = true;
                            mInstallFilePath = filepath;
                            isFileTransferForPM = true;
                            ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                        }

                        @Override
                        public void onFailure(int errorCode) throws RemoteException {
                            android.util.Log.d(TAG, "sendFileForAppInstall(), Wifi P2p Connection error-->" + errorCode);
                            // Any failure code other than 8 falls back to sending over the current
                            // link. Code 8 goes on to the size check and the mode checks below.
                            if (errorCode != 8) {
                                Log.d(TAG, "sendFileForAppInstall(), ERROR_WIFIP2P_CONNECT_TIMEOUT or ERROR_WIFIP2P_CONNECT_ERROR. send via BT.");
                                isFileTransferForPM = true;
                                sendFileToRemotePeer(filepath, deviceId,false);
                            } else {
                                android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                                // 20971520 bytes is 20 * 1024 * 1024. Above this the user is asked
                                // whether to force Wi-Fi Direct instead of sending over the
                                // current link.
                                if (FileManager.isFileSizeExceedingLimit(filepath, 20971520L)) { //20MB is the size limit for Force Wi-Fi Direct
                                    showForceWifiDirectInstallDialog(requestId, filepath, deviceId, from);
                                } else {
                                    // Each branch sets isFileTransferForPM before it either
                                    // reports a failure or starts the transfer.
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, -401, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -401");
                                    } else if (16 == SAPHolder.getCMConnectType(deviceId)) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, -402, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -402");
                                    } else {
                                        isFileTransferForPM = true;
                                        sendFileToRemotePeer(filepath, deviceId,false);
                                    }
                                }
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // If the connect call throws, only the stack trace is printed and no failure
                    // is reported for the request.
                    e.printStackTrace();
                }
            } else {
                // Small files, or watches without Wi-Fi Direct support, skip the connection
                // attempt entirely.
                isFileTransferForPM = true;
                sendFileToRemotePeer(filepath, deviceId,false);
            }
        } else {
            handleWappsInstallFailure(requestId, null, deviceId, -1000, from, 0);
            Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId);
        }
    }

    /**
     * Second Wi-Fi Direct attempt for a request. On failure, the 20 MiB limit alone decides
     * between failing with -1002 and sending over the current link.
     */
    public void retryAppInstallViaWifiDirect(String requestId, String deviceId, String filepath, int from){
        try {
            IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    mInstallFilePath = filepath;
                    isFileTransferForPM = true;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int errorCode) throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection error-->" + errorCode);

                    // The switch only picks a log message; the outcome below is the same for every
                    // code.
                    switch (errorCode){
                        case 6:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection error again.");
                            break;
                        case 7:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection timeout again");
                            break;
                        case 8:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection busy again.");
                            break;
                        default:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection failed.");
                    }

                    if (FileManager.isFileSizeExceedingLimit(filepath, 20971520L)){ //20MB is the size limit for Force Wi-Fi Direct
                        CommonUtils.showToast("Wifi Direct connection not available.");
                        handleWappsInstallFailure(requestId, null, deviceId, -1002, from, 0);
                    } else {
                        isFileTransferForPM = true;
                        sendFileToRemotePeer(filepath, deviceId,false);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forced Wi-Fi Direct install. Unlike the other paths, every failure ends in a toast and a
     * -1002 failure, with no fallback to the current link.
     */
    public void installAppViaForceWifiDirect(String deviceId, String filepath, String requestId, int from) {
        Log.d(TAG, "installAppViaForceWifiDirect()");

        try {
            IUHostManager.getInstance().forceConnectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    isFileTransferForPM = true;
                    mInstallFilePath = filepath;
                    // mDeviceId is set only on success, so a failed attempt leaves the previous
                    // device id in place.
                    mDeviceId = deviceId;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int errorCode) throws RemoteException {
                    if (errorCode == 8) {
                        android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                    } else if (errorCode == 7) {
                        android.util.Log.d(TAG, "Wifi P2p Connection timeout.");
                    } else if (errorCode == 6) {
                        android.util.Log.d(TAG, "Wifi P2p Connection error");
                    }
                    CommonUtils.showToast("Wifi Direct connection not available.");
                    // The failure is reported under the stored mInstallationRequestId, not the
                    // requestId argument.
                    handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1002, from, 0);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * sendFileForAppInstall passes the request id as the first argument. It is used both as the
     * preference key for the host package name and as the consumer_package_name extra.
     */
    private void showForceWifiDirectInstallDialog(String consumerPackageName, String installFilePath, String deviceId, int from) {
        Log.d(TAG, "showForceWifiConnectDialog(): consumerPackageName: " + consumerPackageName + ", installFilePath:" + installFilePath + ", deviceId: " + deviceId + ", from: " + from);
        Context appContext = HMApplication.getAppContext();
        if (appContext != null) {
            SharedPreferences pref = appContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            // "empty" is sent on when the preference holds no host package for this key.
            String hPackageName = pref.getString(consumerPackageName, "empty");
            Intent wappsInstallFailIntent = new Intent("com.samsung.android.gearfit2plugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG");
            Bundle args = new Bundle();
            args.putString("consumer_package_name", consumerPackageName);
            args.putString("hPackageName", hPackageName);
            args.putString("force_wifi_install_deviceId", deviceId);
            args.putInt("from", from);
            wappsInstallFailIntent.putExtras(args);
            BroadcastHelper.sendBroadcast(appContext, wappsInstallFailIntent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for force wifi direct isntall");
        }
    }

    private boolean loginRequired;
    private String CID;

    public void requestsendPermissionForJSONRequest(String deviceId,String packageName,String CID,boolean loginRequired) {
        Log.d(TAG, "requestsendPermissionForJSONRequest:: " + packageName + " CID:: "+CID );
        this.CID=CID;
        this.loginRequired=loginRequired;
        // The argument is a list joined by a literal "||"; for example "a.b||c.d" becomes ["a.b",
        // "c.d"]. A null packageName throws here, after CID and loginRequired have already been
        // stored.
        String packageNames[] = packageName.split("\\|\\|");
        // The default locale in toString form, for example "en_US", goes with the request.
        String locale = Locale.getDefault().toString();
        Log.d(TAG,"Locale value is:: "+locale);
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_REQ, deviceId, locale, JSONUtil.getJSONArray(packageNames));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * from == 1 marks an uninstall started from the application manager. from == 0 skips the
     * pending-uninstall bookkeeping and the host-side uninstall.
     */
    public void requestUninstallAppToWearable(String deviceId, String bPackageName, int from){
        Log.d(TAG, ": requestUninstallAppToWearable(" + deviceId + ", " + bPackageName + ", " + from + ")");



        boolean isNeedToUninstallProvider = false;
        // The model name read for this device prefixes every per-device preference file used
        // below.
        final String profile_key = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Clock packages list
        SharedPreferences clockPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Wapp packages list
        SharedPreferences wappPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Font packages list
        SharedPreferences fontPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_font_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from TTS packages list
        SharedPreferences ttsPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_tts_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from IME packages list
        SharedPreferences imePkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String hPackageName_clock = clockPkgsPref.getString(bPackageName, "empty");
        String hPackageName_wapp = wappPkgsPref.getString(bPackageName, "empty");
        String hPackageName_font = fontPkgsPref.getString(bPackageName, "empty");
        String hPackageName_tts = ttsPkgsPref.getString(bPackageName, "empty");
        String hPackageName_ime = imePkgsPref.getString(bPackageName, "empty");
        String hPackageName = bPackageName;

        // Lookup order is clock, wapp, font, tts, ime; the first value that is not "empty" wins,
        // otherwise the given name is kept. Both branches resolve the same way and differ only in
        // the swap below.
        if(from != 1) { // from Plugin UI
            if(hPackageName_clock.equals("empty")) {
                if(!hPackageName_wapp.equals("empty")) {
                    hPackageName = hPackageName_wapp;
                } else if(!hPackageName_font.equals("empty")) {
                    hPackageName = hPackageName_font;
                } else if(!hPackageName_tts.equals("empty")) {
                    hPackageName = hPackageName_tts;
                } else if(!hPackageName_ime.equals("empty")) {
                    hPackageName = hPackageName_ime;
                } else {
                    hPackageName = bPackageName;
                }
            } else {
                hPackageName = hPackageName_clock;
            }

            Log.d(TAG, ": Uninstallation from Plugin UI,  HpackageName: " + hPackageName);
        } else { // from ApplicationManager
            if(hPackageName_clock.equals("empty")) {
                if(!hPackageName_wapp.equals("empty")) {
                    hPackageName = hPackageName_wapp;
                } else if(!hPackageName_font.equals("empty")) {
                    hPackageName = hPackageName_font;
                } else if(!hPackageName_tts.equals("empty")) {
                    hPackageName = hPackageName_tts;
                } else if(!hPackageName_ime.equals("empty")) {
                    hPackageName = hPackageName_ime;
                } else {
                    hPackageName = bPackageName;
                }
            } else {
                hPackageName = hPackageName_clock;
            }
            // swap: the resolved name becomes bPackageName, the given one hPackageName
            String resolvedPackageName = hPackageName;
            hPackageName = bPackageName;
            bPackageName = resolvedPackageName;
            Log.d(TAG, ": Uninstallation from ApplicationManager,  BpackageName: " + bPackageName);
        }
        SharedPreferences.Editor uninstallFromWherePref = HMApplication.getAppContext().
                getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit();
        // Keyed by bPackageName after any swap, so for from == 1 the resolved name is the key.
        uninstallFromWherePref.putInt(bPackageName, from);
        uninstallFromWherePref.apply();

        if(from != 0) {
            SharedPreferences UninstallFinishChecker_SP = HMApplication.getAppContext().
                    getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
            SharedPreferences.Editor UninstallFinishChecker_SP_Editor = UninstallFinishChecker_SP.edit();
            // The set returned by getStringSet must not be modified, so its entries are copied
            // into a new set before the name is added. Adding a name already present leaves the
            // set unchanged.
            Set<String> lPackageList_set_origin = UninstallFinishChecker_SP.getStringSet("packageName", new HashSet<String>());
            Set<String> lPackageList_set_update = new HashSet<String>();
            Iterator iterator = lPackageList_set_origin.iterator();
            String packagename = null;
            while (iterator.hasNext() != false) {
                packagename = (String) iterator.next();
                Log.d(TAG, "requestUninstallAppToWearable(), name: " + packagename+ " in [set_origin] updating to [set_update]");
                lPackageList_set_update.add(packagename);
            }
            Log.d(TAG, "requestUninstallAppToWearable(), bside_uninstall_finish_checker-->pending_count = " + lPackageList_set_update.size());
            lPackageList_set_update.add(bPackageName);
            UninstallFinishChecker_SP_Editor.putStringSet("packageName", lPackageList_set_update);
            UninstallFinishChecker_SP_Editor.apply();
        }

        // A null or blank id, or one containing the all-zero address, counts as not connected. The
        // request is then not sent, and the user is notified instead.
        if ((deviceId != null) && !(deviceId.trim().isEmpty()) && !(deviceId.contains("00:00:00:00:00:00"))) {
            Log.d(TAG, "requestUninstallAppToWearable(), Sending request for uninstallation to B side...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ, deviceId, bPackageName, "null");

            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } else {
            Log.d(TAG, "Uninstallation of bPackage: " + bPackageName + " can't be done as device is not connected, it will be uninstalled on next connection.");
            String notiMessage = HMApplication.getAppContext().getString(R.string.uninstall_fail_dueto_connection_lost);
            Bundle data = new Bundle();
            data.putString("notiMessage", notiMessage);
            Intent uninstallNoNetworkConnection = new Intent("com.samsung.android.gearfit2plugin.ACTION_UNINSTALL_FAIL_NO_CONNECTION");
            uninstallNoNetworkConnection.putExtras(data);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), uninstallNoNetworkConnection);

            String bPackageName_ = bPackageName;
            SharedPreferences pref_for_wgt = HMApplication.getAppContext().
                    getSharedPreferences(profile_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            // True when no "_appId" entry exists for the package in the wgt-only preferences.
            boolean isNeedToUninstallProvider_1 = pref_for_wgt.getString(bPackageName_ + "_appId", "empty").equals("empty") ? true : false;
            int preloadSig = pref_for_wgt.getInt(bPackageName_ + "_" + "preload", -1);

            // Preload values 3, 5, 6 and 7 also mark the package for host-side uninstall. A
            // missing entry reads as -1, which does not.
            if( (preloadSig == 6)
                    || (preloadSig == 3)
                    || (preloadSig == 5)
                    || (preloadSig == 7)) {
                isNeedToUninstallProvider = true;
            } else {
                isNeedToUninstallProvider = false;
            }
            Log.d(TAG, "requestUninstallAppToWearable(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

            // Host-side uninstall runs only when from is neither 0 nor 1, so an uninstall from the
            // application manager never reaches it.
            boolean isNeedShowcase = ((isNeedToUninstallProvider_1 || isNeedToUninstallProvider))
                    && ((from != 1) && (from != 0));

            if(isNeedShowcase) {
                if(!hPackageName.equals("empty")) {
                    //Before uninstallation, launch uninstall intent
                    Log.d(TAG, "Uninstalling " + hPackageName + " on host device first (by launching uninstall intent).");
                    // hPackageName is the resolved host name here, or the given name when no
                    // mapping was found.
                    Uri packageURI = Uri.parse("package:" + hPackageName);
                    Intent uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                    uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        HMApplication.getAppContext().startActivity(uninstall);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "requestUninstallAppToWearable(), invalid hPackageName during uninstallation.");
                }
            }
        }
    }
}
