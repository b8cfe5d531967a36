package com.samsung.android.hostmanager.pm;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.util.ArrayList;

/**
 * Routes watch-app install and uninstall requests and reports progress through mInstallHandler
 * messages. Per-device preference files are named from the prefix PrefUtils returns for a device
 * id, followed by a fixed suffix.
 */
public class GearPackageManager extends PackageManager {
    private static final String TAG =  "PM:" + "GearPackageManager";

    private Context mContext = null;

    private Handler mInstallHandler = null;

    private AppInstaller mAppInstaller = null;

    /**
     * Overwritten with the caller's flag on every uninstallApp call.
     */
    boolean isFromAppStore = false;

    private ArrayList<MyAppsSetup> wappsSetupList = null;

    /**
     * Returns true only when the package requests com.samsung.wmanager.APP and hostPackageType is
     * 1. Every other path returns false.
     */
    @Override
   public boolean installAppWithSignature(String deviceId, String packageName,
                                           int hostPackageType, Uri packageUri) {
        Log.d(TAG, "installAppWithSignature(), packageName: " + packageName);

        // Built from the caller's deviceId before the fallback below, so a blank or all-zero id
        // still selects the file for that id rather than for the connected MAC.
        String preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // Null, blank, whitespace-only, or all-zero MAC ids are replaced with the connected
        // device's address.
        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {
            deviceId = getConnectedMACAddress();
        }
        if(mContext == null)
            mContext = HMApplication.getAppContext();

        if(mContext != null){

            SharedPreferences preferences = mContext.getSharedPreferences(preferenceFileName + "_bnr_gearstore_wgtinapk_signature_path", 0);
            final boolean isFromGearStore = preferences.getBoolean(packageName, false);
            // The entry is removed below on every path that has a context. The flag therefore
            // applies to this call only, and a repeated call for the same package reads false.
            if(!isFromGearStore) {
                if (1 == hostPackageType && mInstallHandler != null) {
                    Message msg = mInstallHandler.obtainMessage(1986);
                    Bundle messageData = new Bundle();
                    messageData.putString("hPackageName", packageName);
                    messageData.putString("filePath", null);
                    msg.setData(messageData);
                    msg.sendToTarget();
                }
            }

            //remove entry if required
            removeWgtInApkGearStoreEntry(packageName);

            Log.d(TAG, "installAppWithSignature(), deviceID = " + deviceId);

            if(mContext == null){
                mContext = HMApplication.getAppContext();
            }

            PackageInfo pInfo = null;
            // requestedPermissions is read below and is only filled when the flags request
            // permissions. A lookup failure leaves pInfo null, so the package is treated as not
            // wearable.
            try {
                if(mContext != null)
                    pInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 4096);
                else
                    Log.d(TAG, "HMApplication context is null.");
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            boolean isWearableApp = false;
            if (pInfo != null && pInfo.requestedPermissions != null) {
                for (String permInfo : pInfo.requestedPermissions) {
                    if (permInfo.equals("com.samsung.wmanager.APP")) {
                        Log.d(TAG, "Installed app is a watch app.");
                        isWearableApp = true;
                        break;
                    }
                }
            }
            // The signature path is resolved and saved before installWearableConsumerApp runs. The
            // same path is passed as both file arguments.
            if(isWearableApp){

                // Skip the unknown source check when the request comes from the app store.
                if (hostPackageType == 1) {
                        Log.d(TAG, "Install request from Samsung App store, no need for unknown source check");
                    String gearDevId = getDeviceType(deviceId);
                    String filePath = getSavedTizenFilePath(packageName,gearDevId, packageUri,"signature");
                    updateSignatureFilePath(packageName,gearDevId,filePath);
                    installWearableConsumerApp(deviceId, packageName, hostPackageType, filePath,filePath,null);
                 }else{
                     Log.d(TAG, "Install request from unknown source, Unauthorised installation.");
                     return false;
                 }
                return true;
            } else {
                Log.d(TAG, "Installed app is not a wearable supported app.");
            }
        }else{
            Log.d(TAG, "HMApplication context is null.");
        }
        return false;
    }

    @Override
    public boolean installAppWithSignatureFromGearStore(String deviceId,
                                                        String packageName,
                                                        String filePath,
                                                        int requestType,
                                                        String signaturePath) {
        Log.d(TAG, "installAppWithSignatureFromGearStore(), packageName: " + packageName);

        // Becomes true only once the preference is written and the APK install activity has been
        // started.
        boolean isPefWritten = false;

        String preferenceFileName = PrefUtils.getPreferenceWithFilename(mContext, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {

            deviceId = getConnectedMACAddress();
            Log.v(TAG, "Device id: " + deviceId);
        }

        // The install-state message and the failure message below share the same handler and
        // requestType condition. When requestType is 1, a failure is always reported against a
        // state that was created here.
        if (mInstallHandler != null && 1 == requestType) {

            //create installing state here
            Log.d(TAG, "Create install state object for wgt in apk app from gear store, packageName: " + packageName);
            Message msg = mInstallHandler.obtainMessage(1986);
            Bundle messageData = new Bundle();
            messageData.putString("hPackageName", packageName);
            messageData.putString("filePath", null);
            msg.setData(messageData);
            msg.sendToTarget();
        }

        // A null or empty signaturePath skips writing and installing and goes straight to failure
        // handling.
        if(signaturePath != null && !signaturePath.isEmpty()) {

            if(mContext == null)
                mContext = HMApplication.getAppContext();

            if(mContext != null){
                SharedPreferences preferences = mContext.getSharedPreferences(preferenceFileName + "_bnr_gearstore_wgtinapk_signature_path", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(packageName, true);
                editor.putString(packageName + "_signPath", signaturePath);

                // apply() updates the in-memory preferences at once and writes to disk later. The
                // flag and path are stored before the APK install starts, so
                // installAppWithSignature can find them for this package.
                editor.apply();

                //start apk install from file path
                isPefWritten = installProviderApk(filePath);
            }else{
                Log.d(TAG, "HMApplication context is null.");
            }

        }

        // On failure the entry is removed again, so no flag is left behind for the package.
        if(!isPefWritten) {

            if (mInstallHandler != null && 1 == requestType) {

                //send bad request install failed

                Log.d(TAG, "wgtInApk from gear store, install failed due to unknown reasons");

                Message msg = mInstallHandler.obtainMessage(1981);
                Bundle messageData = new Bundle();
                messageData.putString("hPackageName", packageName);
                messageData.putInt("returnCode", -1000);
                msg.setData(messageData);
                msg.sendToTarget();
            }

            removeWgtInApkGearStoreEntry(packageName);
        }
        return isPefWritten;
    }

    /**
     * Clears both the flag and the _signPath key. A null packageName is logged and ignored.
     */
    private void removeWgtInApkGearStoreEntry(String packageName){
        Log.d(TAG, "removeWgtInApkGearStoreEntry(" + packageName + ")");

        // The file name comes from the connected Gear device, not from the deviceId the callers
        // received. It only hits the file they wrote when both ids give the same preference
        // prefix.
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String fileName = PrefUtils.getPreferenceWithFilename(mContext, connectedDeviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(mContext == null)
            mContext = HMApplication.getAppContext();

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        if(mContext != null){

            if(packageName != null){
                preferences = mContext.getSharedPreferences(fileName + "_bnr_gearstore_wgtinapk_signature_path", 0);
                editor = preferences.edit();
                editor.remove(packageName);
                editor.remove(packageName + "_signPath");

                editor.apply();
            }else
                Log.d(TAG, "packageName is null.");


        }else{
            Log.d(TAG, "HMApplication context is null.");
        }
    }

    private String checkAppType(String packageName){
        // Precondition: mContext must already be set, because this method does no fallback to the
        // application context.
        String bDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String bfileName = PrefUtils.getPreferenceWithFilename(mContext, bDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences bsettings;
        SharedPreferences bsettings1;
        SharedPreferences bsettings2;
        SharedPreferences bsettings3;
        SharedPreferences bsettings4;

        bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", 0);

        String cName = bsettings.getString(packageName, "empty");

        bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", 0);

        String cName1 = bsettings1.getString(packageName, "empty");

        bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", 0);

        String cName2 = bsettings2.getString(packageName, "empty");

        bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", 0);

        String cName3 = bsettings3.getString(packageName, "empty");

        bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", 0);

        String cName4 = bsettings4.getString(packageName, "empty");


        // First match wins in clock, wapp, font, tts, ime order. This is the reverse of
        // uninstallApp, where a later match overrides an earlier one.
        if (!"empty".equals(cName)) {


            Log.d(TAG, "clock.");
            return "WATCH_CLOCK";
        } else if (!"empty".equals(cName1)) {
            Log.d(TAG, "wapp.");
            return "WATCH_APP";
        } else if (!"empty".equals(cName2)) {
            Log.d(TAG, "font.");
            return "FONT";
        } else if (!"empty".equals(cName3)) {
            Log.d(TAG, "tts.");
            return "TTS";
        } else if (!"empty".equals(cName4)) {
            Log.d(TAG, "ime.");
            return "IME";
        } else {
            return "NONE";
        }
    }



    @Override
    public boolean isRemovable(String deviceId, String packageName) {
        Log.d(TAG, "isRemovable(), deviceId:" + deviceId+"packageName:"+packageName);
        boolean isWappApp = false;
        boolean isClockApp = false;
        isWappApp = checkWappPackageExistInSetup(deviceId,packageName);
        if(isWappApp == false){
             isClockApp = checkClockPackageExistInSetup(deviceId, packageName);
            Log.d(TAG, "isClockApp :"+isClockApp);
        }
            // A wgt-in-APK app whose b-package entry is missing or "empty" is removable, whatever
            // the setup lists say.
            if(!isWgtOnlyApp(packageName)){

                 Log.d(TAG, "isRemovable(), bPackageName:" + packageName);
                 if( ( getbPackageName(packageName)==null  || "empty".equals(getbPackageName(packageName)))  && CommonUtils.isWgtInApkApp(mContext, packageName)){
                    Log.d(TAG, "This is wgt in APK app but preference is crashed. " + packageName);

                    return true;
                }
            }


        // A wapp that is not in wappsSetupList, or whose list is null, counts as removable.
        // Otherwise the app is removable only as a clock app or when it is not preloaded. A null
        // packageName is never removable on that branch.
        if (isWappApp) {
            int wappsSetupListSize;
            if (null != wappsSetupList) {

                wappsSetupListSize = wappsSetupList.size();
                Log.d(TAG, "isRemovable(), wappsSetupListSize:" + wappsSetupListSize);

                for (int i = 0; i < wappsSetupListSize; i++) {
                    MyAppsSetup wappSetup = null;
                    wappSetup = wappsSetupList.get(i);
                    if(wappSetup.getPackageName().equals(packageName)){

                     Log.d(TAG, "isRemovable(), getIsRemovable:" + wappSetup.getIsRemovable());
                     return wappSetup.getIsRemovable();
                    }
                }

            }

            return true;

        } else if (packageName != null && (isClockApp || !StatusUtils.isPreloadedPackageWearable(deviceId, packageName))) {

            return true;
        } else {
            return false;
        }

    }

    private boolean installProviderApk(String filePath){
        Log.d(TAG, "installProviderApk(" + filePath + ")");
        if(filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);

            // Only an existing regular file is handed on; a directory path returns false.
            if (file.exists() && file.isFile()) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Needed for starting an activity from a non-activity context such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(mContext == null)
                    mContext = HMApplication.getAppContext();

                if(mContext != null) {
                    mContext.startActivity(intent);
                    // True means the install screen was requested, not that the APK was installed.
                    return true;
                }
                else
                    Log.d(TAG, "Context is null; can't send intent to install provider apk.");
            }
        }
        else{
            if(filePath == null)
                Log.d(TAG, "apk path is null.");
            else
                Log.d(TAG, "apk path is empty.");
        }
        return false;
    }

    @Override
    public boolean uninstallApp(String deviceId, String packageName, int appType, boolean isFromAppStore) {
        Log.d(TAG, "uninstallApp(" + packageName + "," + appType + ")");
        this.isFromAppStore = isFromAppStore;
        String bPackageName = "empty";
        int bAppType = appType;

        String bDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

        String bfileName = PrefUtils.getPreferenceWithFilename(mContext, bDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "uninstallApp() isFromAppStore"+ this.isFromAppStore);
        String a;
        String b;

        String c;

        String cType;
        SharedPreferences bsettings;
        SharedPreferences bsettings1;
        SharedPreferences bsettings2;
        SharedPreferences bsettings3;
        SharedPreferences bsettings4;
        SharedPreferences seInstalled;

        if(mContext == null)
            mContext = HMApplication.getAppContext();

        // Any connect type other than 2 ends here with false. The app id is read under the literal
        // key "empty_appId", not under the package.
        if (2 != SAPHolder.getCMConnectType(bDeviceId)) {
            //send bad request for uninstall
            /* Avoid uninstall of wearable app when wearable is not connected */
            if (mInstallHandler != null) {

                seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", 0);

                String seappId = seInstalled.getString("empty" + "_appId", "empty");
                Message msg1 = mInstallHandler.obtainMessage(2500);

                Bundle messageData1 = new Bundle();
                messageData1.putString("hPackageName", null);
                messageData1.putString("_appId", seappId);

                msg1.setData(messageData1);
                msg1.sendToTarget();

                mInstallHandler.obtainMessage(2502, -1006, -1).sendToTarget();
            }

            return false;
        }

        boolean isPresentInPref = false;


        // isPresentInPref stays false when the request does not come from the store.
        if (isFromAppStore) {
            isPresentInPref = checkInstalledAppPref(packageName);
            Log.d(TAG, "uninstallApp packagenmae is present is presentor not in installed Pref: " + isPresentInPref);
        }

        if (isFromAppStore) {
            // The clock setup list is loaded before the existence check and set back to null
            // afterwards.
            getClocksSetupList(bDeviceId);

            if (checkClockPackageExistInSetup(bDeviceId, packageName)) {
                if (isIdleClock(bDeviceId, packageName)) {
                    Log.d(TAG, "should be not uninstalled idle clock. send error message.");
                    seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", 0);

                    String seappId = seInstalled.getString("empty" + "_appId", "empty");
                    if (mInstallHandler != null) {
                        //send can't uninstall app message

                        Message omsg1;
                        Bundle messageData1;

                        omsg1 = mInstallHandler.obtainMessage(2500);

                        messageData1 = new Bundle();
                        messageData1.putString("hPackageName", null);
                        messageData1.putString("_appId", seappId);

                        omsg1.setData(messageData1);
                        omsg1.sendToTarget();

                        mInstallHandler.obtainMessage(2502,
                                -600,
                                -1).sendToTarget();
                        return false;
                    }
                }
            }
            setClocksSetupListToNull(bDeviceId);
        }


        boolean isWgtOnlyApp = isWgtOnlyApp(packageName);
        if (isWgtOnlyApp) {
            if (isFromAppStore) {
                //request came from gear store
                Log.d(TAG, "Uninstall from Samsung App Store");
                //for gear store app uninstall

                bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", 0);
                bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", 0);
                bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", 0);
                bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", 0);
                bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", 0);
                SharedPreferences preInstalledAppname= mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", 0);


                a = bsettings.getString(packageName, "empty");
                b = bsettings1.getString(packageName, "empty");

                c = bsettings2.getString(packageName, "empty");

                cType = bsettings3.getString(packageName, "empty");

                String preInstalledType = bsettings4.getString(packageName, "empty");
                int  IsPreInstalledApp = preInstalledAppname.getInt(packageName+"_preload", -1);
                // The preload marker is checked first so that any list match below overrides type
                // 8.
                if(IsPreInstalledApp == 1) {
                   bAppType = 8;
                    Log.d(TAG, "get in to uninstall app-> previous app "+bAppType);
               }

                    // Later matches override earlier ones, so a package listed in several files
                    // ends with the ime type 6. The preload type 8 set above only survives when no
                    // list matches.
                    if (a != "empty")
                        bAppType = 2;
                    if (b != "empty")
                        bAppType = 3;
                    if (c != "empty")
                        bAppType = 4;
                    if (cType != "empty")
                        bAppType = 5;
                    if (preInstalledType != "empty")
                        bAppType = 6;
                    }
            bPackageName = packageName;

        }

        if(!isWgtOnlyApp){

                if (!isFromAppStore) {
                    bPackageName = packageName;
                    Log.d(TAG, "Uninstall from AppSettings bPackageName:" + bPackageName);

                } else if (isFromAppStore) {
                    //for gear store app uninstall

                    Log.d(TAG, "Uninstall from Samsung App Store");
                    bsettings = mContext.getSharedPreferences(bfileName + "_bnr_installed_clock_app", 0);
                    bsettings1 = mContext.getSharedPreferences(bfileName + "_bnr_installed_wapp_app", 0);
                    bsettings2 = mContext.getSharedPreferences(bfileName + "_bnr_installed_font_app", 0);
                    bsettings3 = mContext.getSharedPreferences(bfileName + "_bnr_installed_tts_app", 0);
                    bsettings4 = mContext.getSharedPreferences(bfileName + "_bnr_installed_ime_app", 0);


                    a = bsettings.getString(packageName, "empty");
                    b = bsettings1.getString(packageName, "empty");

                    c = bsettings2.getString(packageName, "empty");

                    cType = bsettings3.getString(packageName, "empty");

                    String preInstalledType = bsettings4.getString(packageName, "empty");

                // Store uninstalls of wgt-in-APK apps target the package name stored as the value
                // in the matching list. With several matches the ime entry wins, as in the
                // wgt-only branch.
                if (a != "empty") {
                    bPackageName = a;
                    bAppType = 2;
                }
                if (b != "empty") {
                    bPackageName = b;
                    bAppType = 3;
                }
                if (c != "empty") {
                    bPackageName = c;
                    bAppType = 4;
                }
                if (cType != "empty") {
                    bPackageName = cType;
                    bAppType = 5;
                }
                if (preInstalledType != "empty") {
                    bPackageName = preInstalledType;
                    bAppType = 6;
                }
                  // With no list match and no installed-pref entry, a wgt-in-APK app has its
                  // provider removed and bPackageName stays "empty". Any other app is uninstalled
                  // under its own name. When the installed pref does hold the package but no list
                  // matches, bPackageName also stays "empty".
                  if (bPackageName.equals("empty")) {
                    if (!isPresentInPref) {
                         if (CommonUtils.isWgtInApkApp(mContext, packageName)) {
                        Log.d(TAG, "This is wgt in APK app but preference is crashed. " + packageName);
                          removeProviderApp(packageName);}
                       else{
                             bPackageName = packageName;}
                        }
                     }
            }

         }






        // Wgt-only store uninstalls send 2500 without a package and 2501 with bPackageName.
        // Wgt-in-APK ones below send both messages with packageName. In both cases the app id is
        // read under bPackageName + "_appId".
        if (isFromAppStore && isWgtOnlyApp && mInstallHandler != null) {
            Log.d(TAG,"package is present in installed pref case and WgtOnly case");
            seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", 0);

            String seappId = seInstalled.getString(bPackageName + "_appId", "empty");

            Message omsg1;
            Bundle messageData1;
            Message omsg2;
            Bundle messageData2;

            omsg1 = mInstallHandler.obtainMessage(2500);

            messageData1 = new Bundle();
            messageData1.putString("hPackageName", null);
            messageData1.putString("_appId", seappId);

            omsg1.setData(messageData1);
            omsg1.sendToTarget();

            omsg2 = mInstallHandler.obtainMessage(2501);

            messageData2 = new Bundle();
            messageData2.putString("hPackageName", bPackageName);
            messageData2.putString("_appId", seappId);

            omsg2.setData(messageData2);
            omsg2.sendToTarget();

        }

        if (isFromAppStore && !isWgtOnlyApp && mInstallHandler != null) {
            Log.d(TAG,"package is present in installed pref case and WgtinAPK case");

            seInstalled = mContext.getSharedPreferences(bfileName + "_bnr_installed_wgt_only_app", 0);

            String seappId = seInstalled.getString(bPackageName + "_appId", "empty");

            Message omsg1;
            Bundle messageData1;

            Message omsg2;
            Bundle messageData2;

            omsg1 = mInstallHandler.obtainMessage(2500);

            messageData1 = new Bundle();
            messageData1.putString("hPackageName", packageName);
            messageData1.putString("_appId", seappId);

            omsg1.setData(messageData1);
            omsg1.sendToTarget();

            omsg2 = mInstallHandler.obtainMessage(2501);

            messageData2 = new Bundle();
            messageData2.putString("hPackageName", packageName);
            messageData2.putString("_appId", seappId);

            omsg2.setData(messageData2);
            omsg2.sendToTarget();

        }

        // The fallback runs after the handler messages above, so those messages never depend on
        // deviceId.
        if (deviceId == null || deviceId.trim().isEmpty() || deviceId.contains("00:00:00:00:00:00")) {

            deviceId = getConnectedMACAddress();
        }

        Log.d(TAG, "deviceID = " + deviceId);

        //if there are issues in connection with peer device, just send bad request
        if (isFromAppStore && (deviceId == null || deviceId.contains("00:00:00:00:00:00"))) {


            // Only store requests are stopped for a missing id; the 2502 message carries -1002 and
            // the method returns false. Other requests go on to AppInstaller with whatever id is
            // left.
            Log.d(TAG, "No SAP connection while installing wgtInAPK from Samsung App store.");
            if (mInstallHandler != null)
                mInstallHandler.obtainMessage(
                        2502,
                        -1002, -1).sendToTarget();
            else
                Log.d(TAG, "Install handler null, can't notify SAP disconnected to Samsung app store.");
        } else {
            if (mAppInstaller == null)
                this.mAppInstaller = AppInstaller.getInstance();

            if (mAppInstaller != null) {
                // True means the request was handed to AppInstaller, not that the uninstall
                // finished.
                this.mAppInstaller.uninstallAppRequest(deviceId, bPackageName, bAppType, isFromAppStore);
                return true;
            } else
                Log.d(TAG, "AppInstaller instance is null.");
        }

        return false;
    }

    private String getAndroidPackageName(String filePath){

        Log.d(TAG, TAG + ": getAndroidPackageName(" + filePath + ")");

        String androidPackNane = null;

        if( filePath != null ) {

            PackageInfo pInfo = null;
            File file = new File(filePath);

            if (file.exists()) {
                if(mContext == null)
                    mContext = HMApplication.getAppContext();

                if(mContext != null) {
                    // Returns null when the path is null, the file is missing, the context is
                    // unavailable, or the archive cannot be parsed.
                    pInfo = mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if(pInfo != null)
                        androidPackNane = pInfo.packageName;
                }else{
                    Log.d(TAG, "HMApplication context is null.");
                }
            }
        }
        return androidPackNane;
    }
}
