package com.samsung.android.hostmanager.pm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GearPackageManager extends PackageManager {

    private static final String TAG = "PM:" + GearPackageManager.class.getSimpleName();
    private Context mContext;
    private Handler mInstallHandler;
    private Handler mHMSetupHandler;
    private Handler mGearStateHandler;
    boolean isFromAppStore=false;
    /**
     * Overwrites dst if it exists. Errors are only printed and never thrown, so the caller cannot
     * tell a failed or partial copy from a successful one.
     */
    private void copyFile(String src, String dst){
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = new File(src);
            File dstFile = new File(dst);
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(dstFile);

            byte[] buffer = new byte[1024];
            int size = 0;
            // read() returns -1 at end of stream. Copying stops at the first non-positive result.
            while ((size = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the stored wgt-only app entries of the given package for the connected Gear.
     *
     * @param packageName package whose entries are removed
     */

    private void deleteAppVersionForSync(String packageName) {
        Log.d(TAG, "deleteAppVersionForSync packageName:" + packageName);

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences( prefPrinter+"_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // -1 and null are the defaults meaning the key is absent. The optional keys are removed
        // only when they were found.
        int previous_preload = sharedPreferences.getInt(packageName+"_previous_preload", -1);
        String appUpdateVersionName = sharedPreferences.getString(packageName+"_appUpdateVersionName", null);
        String appUpdateVersion = sharedPreferences.getString(packageName+"_appUpdateVersion", null);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.remove(packageName+"_appId");
        edit.remove(packageName+"_appVersion");
        edit.remove(packageName+"_appVersionName");
        edit.remove(packageName+"_isNew");
        edit.remove(packageName+"_preload");
        edit.remove(packageName+"_installedAppName");

        if(previous_preload != -1)
            edit.remove(packageName+"_previous_preload");

        if(appUpdateVersionName != null)
            edit.remove(packageName+"_appUpdateVersionName");
        if(appUpdateVersion != null)
            edit.remove(packageName+"_appUpdateVersion");

        edit.remove(packageName+"_packageType");

        // Every removal is batched in one editor. apply() writes asynchronously, so a read in the
        // same process sees the change, but the disk write may still be pending.
        edit.apply();
    }

    /**
     * Register Installation Handler
     *
     * @param handler Handler object
     */
    @Override
    public void setCheckInstallStatusHandler(HMSamsungAppStoreService.HMInstallStateHandler handler) {
        Log.d(TAG, "setCheckInstallStatusHandler(" + handler + ")");
        mInstallHandler = handler;
        // The handler is also handed to ICHostManager so that install status reports reach it
        // there.
        ICHostManager.getInstance().setInstallStatusHandler(mInstallHandler);
    }

    /**
     * Register GearStateHandler Handler
     *
     * @param handler Handler object
     */
    @Override
    public void setCheckGearStateHandler(HMSamsungAppStoreService.HMGearStateHandler handler) {
        Log.d(TAG, "setCheckGearStateHandler(" + handler + ")");
        mGearStateHandler = handler;
    }

    @Override
    public void setListener(HMSetupHandler handler) {
        mHMSetupHandler = handler;
    }


    /**
     * Forwards the clock uninstall result to the setup handler.
     */
    public void onClockUninstallResultReceived( String packageName, int returnCode) {

        Log.d(TAG, "onClockUninstalledResultReceived: bPackageName= " + packageName);
        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6003);
            Bundle bundle = new Bundle();
            bundle.putString("bPackageName", packageName);
            // Receivers read the result under the key "reson", spelled exactly like this.
            bundle.putInt("reson", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "mHMSetupHandler is null.");
        }
    }

    public void onWappUninstallResultReceived(String packageName, int returnCode) {

        Log.d(TAG, "onWappUninstallResultReceived: bPackageName= " + packageName);
        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6007);
            Bundle bundle = new Bundle();
            bundle.putString("bPackageName", packageName);
            bundle.putInt("reson", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "mHMSetupHandler is null.");
        }
    }

    @Override
    public void onWearableAppUninstallResultReceived(String deviceId, String packageName, int requestType, int returnCode) {

        Log.d(TAG, "onWearableAppUninstallResultReceived(" + packageName + ", " + requestType + ", " + returnCode + ")");
        // isFromAppStore is only logged here and does not affect which messages are sent.
        Log.d(TAG,"onWearableAppUninstallResultReceived()isFromAppStore"+isFromAppStore);

        // The two handlers are notified independently. A missing install handler does not stop the
        // setup handler from getting its message.
        if (mInstallHandler != null) {
            Message msg = Message.obtain(mInstallHandler, 2504 );
            Bundle bundle = new Bundle();
            bundle.putString("hPackageName", packageName);
            bundle.putInt("returnCode", returnCode);
            msg.setData(bundle);
            msg.sendToTarget();
        }
        else {
            Log.d(TAG, "onWearableAppUninstallResultReceived mInstallHandler is null");
        }

        if (mHMSetupHandler != null) {
            Message msg = Message.obtain(mHMSetupHandler, 6008);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("bPackageName", packageName);
            bundle.putInt("reson", returnCode);
            bundle.putInt("uninstallRequestType", requestType);
            msg.setData(bundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "onWearableAppUninstallResultReceived(), mHMSetupHandler is null.");
        }
    }

    private String getFileExtension(String fileName) {
        Log.d(TAG, "getFileExtension()");

        String fileExtension = null;
        if(fileName != null) {
            // Splits only at the last dot, because the lookahead requires that no further dot
            // follows. "a.b.wgt" gives "wgt". A name without a dot comes back whole. "a." also
            // comes back whole, since at least one non-dot character must follow the dot.
            String[] fileSplit = fileName.split("\\.(?=[^\\.]+$)");
            fileExtension = fileSplit[fileSplit.length - 1];

            Log.d(TAG, "File Extension: " + fileExtension);
        }

        return fileExtension;
    }

    /**
     * Check if application permission for installing third party apps is enabled
     */
    private boolean isUnknownSourcePermitted() {
        Log.d(TAG, "isUnknownSourcePermitted()");
        boolean isPermitted = false;

        // The context is filled lazily from the application context when none has been set.
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            String key = "unknown_sources";
            String sDefValue = String.valueOf(false);
            // The flag is stored as a string. A missing key reads as "false", and any value other
            // than a case-insensitive "true" also means not permitted.
            isPermitted = Boolean.parseBoolean(prefs.getString(key, sDefValue));
        } else {
            Log.d(TAG, "HMApplication context is null, can't determine permission.");
        }

        Log.d(TAG, "Unknown source permit = " + isPermitted);
        return isPermitted;
    }

    private void showUnknownSourceDialog(String packageName, String fileName, boolean isVulnerableApp) {
        Log.d(TAG, "showUnknownSourceDialog(): packageName=" + packageName);

        Intent intent = new Intent("com.samsung.android.gearfit2plugin.SHOW_UNKNOWN_SOURCE_ALERT");
        intent.putExtra("h_packageName", packageName);
        // The file name travels under the "deviceID" extra key, which is the key receivers must
        // read.
        intent.putExtra("deviceID", fileName);
        intent.putExtra("isVulnerableApp", isVulnerableApp);
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if(mContext != null) {
            BroadcastHelper.sendBroadcast(mContext, intent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for unknown source dialog");
        }
    }

    private void showUnknownSourceDialog(String packageName, String fileName) {
        showUnknownSourceDialog(packageName, fileName, false);
    }

    public void registerUnknownSourceReceiver() {
        Log.d(TAG, "registerUnknownSourceReceiver()");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.UNKNOWN_SOURCE_RESULT");
        filter.addAction("com.samsung.android.hostmanager.FORCE_WIFI_DIRECT_INSTALL_RESULT");
        // Unlike the other helpers, this does not fall back to the application context. With no
        // context set, nothing is registered. Only senders holding the given permission can
        // deliver these two actions.
        if (mContext != null) {
            mContext.registerReceiver(mPMResultReceiver,filter,
                    "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER",null);
        } else
            Log.d(TAG, "registerUnknownSourceReceiver()--> mContext is null.");
    }


    /**
     * Unregister the unknown source result receiver
     */
    @Override
    public void unregisterUnknownSourceReceiver() {
        Log.d(TAG, "unregisterUnknownSourceReceiver()");
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(mPMResultReceiver);
            } else
                Log.d(TAG, "unregisterUnknownSourceReceiver()--> mContext is null.");
        }catch(IllegalArgumentException e){
            Log.e(TAG,"Exception while unregisterUnknownSourceReceiver()");
        }
    }

    private String getInternalPathToTempDir() {
        Log.d(TAG, "getInternalPathToTempDir()");

        String path = null;
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            // Returns null when no context is available, so callers must check before building
            // file paths from the result.
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + "PM_temp";
        } else {
            Log.d(TAG, "Context is null, can't get internal path.");
        }

        return path;
    }

    private String getInternalPathToDataDir(String packageName) {
        Log.d(TAG, "getInternalPathToDataDir()");

        String path = null;

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            // Gives one backup directory per package name, under files/PM_backup.
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + "PM_backup"
                    + File.separator + packageName;
        } else {
            Log.d(TAG, "context is null, can't get internal path.");
        }

        return path;
    }

    @Override
    public String changeWGTVersionFormat(String appwidgetVersion) {
        if(appwidgetVersion == null) return null;
        StringBuilder appVersionBuilder = new StringBuilder();

        String appWidgetVersions[] = appwidgetVersion.split("\\.");
        int noOfEntries = appWidgetVersions.length;
        if (noOfEntries > 3) noOfEntries = 3;

        switch (noOfEntries) {
            case 3:
                String majorVersion = appWidgetVersions[0].trim();
                String minorVersion = appWidgetVersions[1].trim();
                String patchVersion = appWidgetVersions[2].trim();

                majorVersion = prependZero(majorVersion, 3); // 010
                minorVersion = prependZero(minorVersion, 3); // 010
                patchVersion = prependZero(patchVersion, 5); // 00010

                appVersionBuilder.append(majorVersion).append(minorVersion).append(patchVersion); // 01001000010
                break;
            case 2: //major and minor
                majorVersion = appWidgetVersions[0].trim();
                minorVersion = appWidgetVersions[1].trim();

                majorVersion = prependZero(majorVersion, 3);
                minorVersion = prependZero(minorVersion, 3);

                appVersionBuilder.append(majorVersion).append(minorVersion);
                break;
            case 1: //major
                majorVersion = appWidgetVersions[0].trim();
                majorVersion = prependZero(majorVersion, 3);
                appVersionBuilder.append(majorVersion);
                break;
            default:
                // Reached only when split returns no parts at all, for example with "." or "...".
                // An empty input still yields one empty part and becomes "000".
                return null;
        }

        return appVersionBuilder.toString();
    }

    /**
     * Left-pads with zeros up to length but never truncates. "7" with length 3 gives "007", while
     * "1234" with length 3 stays "1234", so the combined string grows longer.
     */
    private String prependZero(String part, int length) {

        if(part == null) return null;
        StringBuilder appendZeroBuilder = new StringBuilder();
        int diff = length - part.length();
        while (diff > 0) {
            appendZeroBuilder.append('0');
            diff--;
        }
        appendZeroBuilder.append(part);
        return appendZeroBuilder.toString();
    }

    @Override
    public boolean isWgtOnlyAppInstalled(String packageName) {
        Log.d(TAG, "isWgtOnlyAppInstalled(" + packageName + ")");

        boolean result = false;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null) {
            if (packageName != null) {
                if (isWgtOnlyApp(packageName)) {

                    SharedPreferences sharedPreferencesClock = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_clock_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesWapp = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesFont = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_font_app",Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesTTS = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_tts_app", Context.MODE_PRIVATE);
                    SharedPreferences sharedPreferencesIME = mContext.getSharedPreferences(prefPrinter+"_bnr_installed_ime_app", Context.MODE_PRIVATE);
                    String clockApp = sharedPreferencesClock.getString(packageName, "empty");
                    String wappApp = sharedPreferencesWapp.getString(packageName, "empty");
                    String fontApp = sharedPreferencesFont.getString(packageName, "empty");
                    String ttsApp = sharedPreferencesTTS.getString(packageName, "empty");
                    String imeApp = sharedPreferencesIME.getString(packageName, "empty");

                    // "empty" is the default that stands for a missing key. The package counts as
                    // installed when any one of the clock, wapp, font, tts or ime stores holds an
                    // entry for it.
                    if (clockApp.equals("empty") && wappApp.equals("empty") && fontApp.equals("empty") && ttsApp.equals("empty") && imeApp.equals("empty")) {
                        Log.d(TAG, "isWGTOnlyInstalled is not installed " + fontApp);
                        result = false;
                    }
                    else {
                        result = true;
                    }
                } else {
                    Log.d(TAG, packageName + " is not a wgtOnly app.");
                }
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }
        return result;
    }

    @Override
    public boolean isWgtOnlyApp(String packageName) {

        Log.d(TAG, "isWgtOnlyApp(" + packageName + ")");

        boolean result = false;

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefPrinter = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }

        if (mContext != null ) {
            if (packageName != null) {
                // Trimmed so that stray whitespace does not change the "_appId" key.
                // isWgtOnlyAppInstalled passes the name untrimmed to its own category lookups.
                packageName = packageName.trim();
                SharedPreferences sharedPreferences = mContext.getSharedPreferences
                        ( prefPrinter+"_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

                String appId = sharedPreferences.getString(packageName+"_appId", "empty");
                Log.d(TAG, "packageName: " + packageName + ", appId: " + appId);
                // Any stored appId other than the "empty" default marks the package as wgt-only.
                if (!appId.equals("empty")) result = true;
            } else {
                Log.d(TAG, "packageName is null.");
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

        Log.d(TAG, "isWgtOnlyApp result(" + result + ")");
        return result;
    }
}
