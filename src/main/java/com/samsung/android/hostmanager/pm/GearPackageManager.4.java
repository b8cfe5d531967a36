package com.samsung.android.hostmanager.pm;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores per-device install records in SharedPreferences files named from the connected device's
 * model-name preference. It also extracts and packages consumer app files from host packages'
 * assets.
 */
public class GearPackageManager extends PackageManager{
    private static final String TAG = "PM" + ":" + "GearPackageManager";
    private Context mContext;

    @Override
    public void saveWGTOnlyInstallPreferences(String requestid, String appId, String appVersion, String appVersionName, String installedAppName, int packageType) {
        Log.d(TAG, "saveWGTOnlyInstallPreferences(" + requestid + ", " + appId + ", " + appVersion + ", " + appVersionName + ")");

        String address = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // mContext is filled lazily from the application context, and the preference access below
        // depends on it.
        if(mContext == null) mContext = HMApplication.getAppContext();
        if(mContext != null) {
            SharedPreferences wgtOnlyPref = mContext.getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);

            String name = "empty";
            // If the key holds a non-string value, name stays "empty". The entry is then treated
            // as new and its base fields are overwritten.
            try {
                name = wgtOnlyPref.getString(requestid + "_" + "appId", "empty");
            } catch (ClassCastException e ) {
                e.printStackTrace();
            }

            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref.edit();
            // "empty" is the not-found marker, so a stored appId equal to "empty" is also treated
            // as a first install.
            if(name.equals("empty")) {
                wgtOnlyEditor.putString(requestid + "_" + "appId", appId);
                wgtOnlyEditor.putBoolean(requestid+"_"+"isNew", true);
                wgtOnlyEditor.putString(requestid+"_"+"appVersion", appVersion);
                wgtOnlyEditor.putString(requestid+"_"+"appVersionName", appVersionName);
                wgtOnlyEditor.putString(requestid+"_"+"installedAppName", installedAppName);
                wgtOnlyEditor.putInt(requestid+"_"+"preload", 0);
                wgtOnlyEditor.putInt(requestid+"_"+"packageType", packageType);
                wgtOnlyEditor.apply();
            } else {
                wgtOnlyEditor.putBoolean(requestid+"_"+"isNew", false);
                wgtOnlyEditor.putString(requestid+"_"+"appUpdateVersion", appVersion);
                wgtOnlyEditor.putString(requestid+"_"+"appUpdateVersionName", appVersionName);
                // The current preload is saved under "_previous_preload" before being overwritten.
                // It is -1 when no preload key exists yet.
                int preload = wgtOnlyPref.getInt(requestid + "_preload", -1);
                wgtOnlyEditor.putInt(requestid + "_previous_preload", preload);
                // Values 1, 3, 5 or a missing key (-1) become 2, and any other value becomes 4.
                // For example, a first save stores 0, so the second call records previous 0 and
                // sets 4. A third call then records 4 and keeps 4.
                if(preload == 1 || preload == 3 || preload == 5 || preload == -1) {
                    Log.d(TAG, "Consumer app may be already present in B side.");
                    wgtOnlyEditor.putInt(requestid+"_"+"preload", 2);
                } else {
                    wgtOnlyEditor.putInt(requestid+"_"+"preload", 4);
                }
                wgtOnlyEditor.putInt(requestid+"_"+"packageType", packageType);
                wgtOnlyEditor.apply();

                Log.d(TAG, "wgtOnly app "+requestid+" was already entered into pref: installed_wgt_only_app");
            }
        } else {
            Log.d(TAG, "HMApplication context is null.");
        }
    }


    /**
     * Records a dummy package install in "dummy_apk_installed". isNew is false when any of the
     * five per-device installed_xxxx_app preferences already has an entry for the dummy package.
     */
    private void saveDummyInstallPreferences(String requestid, String dummyPackageName, String filepath,
             String installedAppName, String masterAppName, String masterAppPackageName, String masterAppDeeplink,
             String signature, int from, String backupFilepath) {
        Log.d(TAG, "saveDummyInstallPreferences()");

        String address = WearableDeviceFactory.getInstance()
        .getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        boolean isNew = true;

        if(mContext == null) mContext = HMApplication.getAppContext();
        if(mContext != null) {
            SharedPreferences installedClockPref = mContext.getSharedPreferences(filename + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences installedWapp = mContext.getSharedPreferences(filename + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences installedFontPref = mContext.getSharedPreferences(filename + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences installedTTSPref = mContext.getSharedPreferences(filename + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEPref = mContext.getSharedPreferences(filename + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

            // the app is new only if no installed_xxxx_app pref knows the dummy package
            String name = installedClockPref.getString(dummyPackageName, "empty");
            if(!name.equals("empty")) {
                isNew = false;
            } else {
                name = installedWapp.getString(dummyPackageName, "empty");
                if(!name.equals("empty")) {
                    isNew = false;
                } else {
                    name = installedFontPref.getString(dummyPackageName, "empty");
                    if(!name.equals("empty")) {
                        isNew = false;
                    } else {
                        name = installedTTSPref.getString(dummyPackageName, "empty");
                        if(!name.equals("empty")) {
                            isNew = false;
                        } else {
                            name = installedIMEPref.getString(dummyPackageName, "empty");
                            if(!name.equals("empty")) {
                                isNew = false;
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "Check pref installed_xxxx_app, (isNew: "+isNew+")");

            SharedPreferences pref= mContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            Set<String> names=pref.getStringSet("requestId", new HashSet<String>());
            // The set returned by getStringSet must not be modified in place, so a copy is built
            // and written back.
            Set<String> set_new=new HashSet<String>();

            for(String itr:names){
                Log.d(TAG, "name: "+itr+" in [set_origin] updating to [set_update]");
                set_new.add(itr);
            }

            // This count is taken before the current requestid is added and is only logged.
            int loop = set_new.size();
            Log.d(TAG, "PACKAGE_ADDED, dummy count = " + loop);

            SharedPreferences.Editor editor=pref.edit();
            // Re-adding an existing requestid leaves the set unchanged, but all of its per-request
            // keys below are overwritten.
            set_new.add(requestid);
            editor.putStringSet("requestId", set_new);
            // The mapping is stored both ways, requestid to package and package to requestid, in
            // the same preference file.
            editor.putString(requestid, dummyPackageName);
            editor.putString(dummyPackageName, requestid);
            editor.putInt(requestid+"_from", from);
            editor.putString(requestid+"_master_app_name", masterAppName);
            editor.putString(requestid+"_master_app_packagename", masterAppPackageName);
            editor.putString(requestid+"_master_app_deeplink", masterAppDeeplink);
            editor.putString(requestid+"_filepath", filepath);
            editor.putBoolean(requestid+"_isNew", isNew);
            // A null signature writes nothing, so a value stored earlier for the same requestid
            // stays in place.
            if (signature != null) {
                editor.putString(requestid+"_signature_filepath", signature);
            }
            // The backup path falls back to filepath, so "_backup_filepath" is always written.
            if (backupFilepath != null) {
                editor.putString(requestid+"_backup_filepath", backupFilepath);
            } else {
                editor.putString(requestid+"_backup_filepath", filepath);
            }
            editor.apply();
            Log.d(TAG, "Dummy Pref Value = "+dummyPackageName);

        } else {
            Log.d(TAG, "HMApplication context is null.");
        }

    }

    /**
     * Returns true when the package's root assets hold a file whose extension matches the
     * connected platform. That is "apk" for android and "wgt" for tizen, unknown platforms or no
     * status. Unlike saveConsumerApp, "tpk" files are not counted.
     */
    private boolean isGearAppExisted(String deviceAddress, String packageName) {
        Log.d(TAG, "isGearApp Existed= "+packageName);
        String[] files = null;
        String devicePlatform = null;
        String appExtensionType = null;
        AssetManager mAssetManager = null;
        if(deviceAddress == null || deviceAddress.trim().isEmpty() || deviceAddress.equals("00:00:00:00:00:00")) { // fall back to the connected device's MAC address
            deviceAddress = getConnectedMACAddress();
        }
        if(mContext == null){
            mContext = HMApplication.getAppContext();
        }
        try {
            if(mContext != null){
                // An uninstalled package throws NameNotFoundException, which leaves mAssetManager
                // null, so the method returns false.
                Resources resources = mContext.getPackageManager().getResourcesForApplication(packageName);
                if(resources != null){
                    mAssetManager = resources.getAssets();
                }
            }else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mAssetManager != null) {

            try {
                files = mAssetManager.list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            IStatusManager statusManager = null;
            try {
                statusManager = ManagerUtils.getStatusManager(deviceAddress);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            // "wgt" stays the default when there is no status manager, no DeviceInfo, or a
            // platform other than android or tizen.
            appExtensionType = "wgt";
            if(statusManager != null) {
                DeviceInfo info = statusManager.getWearableStatus();
                if(info != null) {
                    devicePlatform = info.getDevicePlatform();
                }
                Log.d(TAG, "Connected platform: " + devicePlatform);
                if(devicePlatform != null) {
                    if(devicePlatform.equalsIgnoreCase("android")) {
                        Log.d(TAG, "Check for apk file.");
                        appExtensionType = "apk";
                    } else if(devicePlatform.equalsIgnoreCase("tizen")) {
                        Log.d(TAG, "Check for wgt file.");
                        appExtensionType = "wgt";
                    }
                } else {
                    Log.d(TAG, "Check for wgt file (unknown platform).");
                }
            }
            if (files != null) {
                for (String aFile : files) {
                    String extension = getFileExtension(aFile);
                    if (extension != null) {
                        if (extension.equalsIgnoreCase(appExtensionType)) {
                            Log.d(TAG, "consumer app available.");
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String saveConsumerApp(String deviceAddress, String packageName, String extensionType) {
        Log.d(TAG, "H application installed package name = " + packageName);
        String name = null;
        String[] files = null;
        String devicePlatform = null;
        String deviceType = null;
        String appExtensionType = null;
        String savedFilePath = null;
        AssetManager mAssetManager = null;

        if(deviceAddress == null || deviceAddress.trim().isEmpty() || deviceAddress.equals("00:00:00:00:00:00")) { // fall back to the connected device's MAC address
            deviceAddress = getConnectedMACAddress();
        }
        if(mContext == null){
            mContext = HMApplication.getAppContext();
        }
        try {
            if(mContext != null){
                Resources resources = mContext.getPackageManager().getResourcesForApplication(packageName);
                if(resources != null){
                    mAssetManager = resources.getAssets();
                }
            }else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(mAssetManager != null) {

            try {
                files = mAssetManager.list("");
            } catch (IOException e) {
                e.printStackTrace();
            }
            IStatusManager statusManager = null;
            try {
                statusManager = ManagerUtils.getStatusManager(deviceAddress);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            appExtensionType = "wgt";
            if(statusManager != null) {
                DeviceInfo info = statusManager.getWearableStatus();
                if(info != null) {
                    devicePlatform = info.getDevicePlatform();
                    deviceType = info.getDeviceType();
                }
                Log.d(TAG, "Connected platform: " + devicePlatform);
                if(devicePlatform != null) {
                    if(devicePlatform.equalsIgnoreCase("android")) {
                        Log.d(TAG, "Check for apk file.");
                        appExtensionType = "apk";
                    } else if(devicePlatform.equalsIgnoreCase("tizen")) {
                        Log.d(TAG, "Check for wgt file.");
                        appExtensionType = "wgt";
                    }
                } else {
                    Log.d(TAG, "Check for wgt file (unknown platform).");
                }
            }
            if (files != null) {
                if(extensionType == null) {
                    for (String aFile : files) {
                        String extension = getFileExtension(aFile);
                        if (extension != null) {
                            // The first match in listing order wins. A "tpk" file is accepted
                            // whatever the platform is.
                            if (extension.equalsIgnoreCase(appExtensionType) ||
                                    extension.equalsIgnoreCase("tpk")) {
                                name = aFile;
                                Log.d(TAG, "consumer app available.");
                                break;
                            }
                        }
                    }
                } else {
                    // This is only reached when the asset listing succeeded. If listing failed,
                    // nothing is copied even when a name was given.
                    name = extensionType;
                }
            }
        }
        if(name != null) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                String tempApkDir = getInternalPathToTempDir();
                File tempApk;
                if (tempApkDir != null) {
                    // deviceType is only set when the status manager returned DeviceInfo. For
                    // example, temp dir "t" with type "w" saves to "t/w/<name>", and with no type
                    // it saves to "t/<name>".
                    if (deviceType != null) {
                        String appDIr = File.separator + deviceType;
                        tempApkDir = tempApkDir + appDIr;
                    }
                    Log.d(TAG, "tempAppPath for saving consumer app:" + tempApkDir);
                    tempApk = new File(tempApkDir);
                    // The copy goes ahead only if the directory exists or mkdirs succeeds.
                    // Otherwise savedFilePath stays null.
                    boolean result = tempApk.exists();
                    if (!result) {
                        result = tempApk.mkdirs();
                        Log.d(TAG, "created tempApkDir for saving consumer app = " + result);
                    }
                    if (result) {
                        tempApk.setReadable(true);
                        savedFilePath = tempApkDir + File.separator + name;
                        File saved = new File(savedFilePath);
                        saved.setReadable(true);
                        fos = new FileOutputStream(saved);
                        is = mAssetManager.open(name);
                        // An asset that reports no available bytes returns null instead of a path.
                        if (is != null && is.available() > 0) {
                            byte[] buffer = new byte[1024];
                            int length;
                            // Copies in 1024-byte chunks until read returns -1.
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }
                            fos.flush();
                            Log.d(TAG, "consumer file size: " + saved.length());
                            Log.d(TAG, "Consumer app saved at: " + savedFilePath);
                        } else {
                            savedFilePath = null;
                        }
                    }
                }
            } catch (IOException e1) {
                savedFilePath = null;
                e1.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        } else {
            if (devicePlatform != null) {
                Log.d(TAG, "Consumer app is not available in assets folder.");
            } else{
                Log.d(TAG, "Unable to locate consumer app from assets folder.");
            }

        }
        return savedFilePath;
    }

    @Override
    public String saveCompressedConsumerApp(String consumerAppFile, String signatureFile, int packageType) {
        Log.d(TAG, "saveCompressedConsumerApp()");

        String returnFilePathAfterZipping = null;

        if(consumerAppFile!=null && signatureFile != null) {
            File consumerAppZipFile = new File(consumerAppFile);
            File signatureZipFile = new File(signatureFile);

            String destinationPath  = createTempFilePathForWGTinApk();
            copyFile(signatureFile, destinationPath);

            File comingsignature =  new File(destinationPath);

            if(consumerAppZipFile.exists() && comingsignature.exists()) {

                String name = consumerAppZipFile.getName();
                // Strips the last extension: "app.wgt" becomes "app" and "app.v2.wgt" becomes
                // "app.v2". pos > 0 keeps a name that starts with its only dot, such as ".wgt",
                // whole.
                int pos = name.lastIndexOf(".");
                if (pos > 0 && pos < name.length()) {
                    name = name.substring(0, pos);
                }
                String zipFilePathString = consumerAppZipFile.getParent() + File.separator +name;

                List<String> consumerSigFiles = new ArrayList<>();
                consumerSigFiles.add(consumerAppFile);

                consumerSigFiles.add(destinationPath);
                FileManager fileManager = new FileManager(consumerSigFiles, zipFilePathString);

                boolean result = fileManager.compress();
                if (result) {
                    returnFilePathAfterZipping = fileManager.getCompressedFilePath();
                    Log.d(TAG, "Compressed file path: " + returnFilePathAfterZipping);


                    // Inputs are only deleted after compress succeeds. On failure the consumer
                    // file and the signature are kept.
                    if (consumerAppZipFile.exists() && !consumerAppZipFile.delete()) {
                        Log.d(TAG, "Unable to delete wgt file at path: " + consumerAppFile);
                    }

                    deleteTempFile(destinationPath);


                    // The caller's signature file is deleted only for packageType 3 or 4.
                    if ((packageType == 4 || packageType == 3 ) && signatureZipFile.exists() && !signatureZipFile.delete()) {
                        Log.d(TAG, "Unable to delete signature file at path: " + signatureFile);
                    }

                }
                // clearMemory runs whether or not compression succeeded.
                fileManager.clearMemory();
            }
            else {
                Log.d(TAG, "consumerApp or, signature doesn't exist.");
            }
        }

        return returnFilePathAfterZipping;
    }

    @Override
    public String getWGTOnlyVersion(String requestId) {
        String appId, appVersion, appUpdateVersion;

        Log.d(TAG, "getWGTOnlyVersion(" + requestId + ")");

        String address = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String filename = PrefUtils.getPreferenceWithFilename(mContext, address, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if(requestId != null && !requestId.isEmpty()) {

            appId = requestId.trim();
            SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            appUpdateVersion = wgtOnlyPref.getString(appId + "_appUpdateVersion", null);
            appVersion = wgtOnlyPref.getString(appId + "_appVersion", null);

            if(appUpdateVersion != null) {
                return appUpdateVersion;
            } else if(appVersion != null) {
                return appVersion;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public String getWGTOnlyVersionName(String requestId) {
        String appId, appVersionName, appUpdateVersionName;
        String filename;
        Log.d(TAG, "getWGTOnlyVersionName(" + requestId + ")");
        String address = WearableDeviceFactory.getInstance()
                .getConnectedDeviceIdByType("Gear");
        filename = PrefUtils.getPreferenceWithFilename(mContext, address,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if(requestId != null && !requestId.isEmpty()) {

            appId = requestId.trim();
            SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(filename + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            appUpdateVersionName = wgtOnlyPref.getString(appId + "_appUpdateVersionName", null);
            appVersionName = wgtOnlyPref.getString(appId + "_appVersionName", null);

            if(appUpdateVersionName != null) {
                return appUpdateVersionName;
            } else if(appVersionName != null) {
                return appVersionName;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Always the same file name inside the temp directory, so each call's copy replaces the
     * previous one. Returns null when the temp directory is unavailable or cannot be created.
     */
    private String createTempFilePathForWGTinApk( ){
        String tempApkDir = getInternalPathToTempDir();
        File tempApk;
        if (tempApkDir != null) {
            Log.d(TAG, "tempAppPath for saving consumer app:" + tempApkDir);
            tempApk = new File(tempApkDir);
            boolean result = tempApk.exists();
            if (!result) {
                result = tempApk.mkdirs();
                Log.d(TAG, "created tempApkDir for saving consumer app = " + result);
            }
            if (result) {
                tempApk.setReadable(true);
                return tempApkDir+ File.separator+ "signature.zip";
            }
        }
        return null;
    }

    /**
     * A missing file is ignored, and a failed delete is only logged.
     */
    private void deleteTempFile(String path) {
        Log.d(TAG, "deleteTempFile");
        File tempWGTinApk = new File(path);

        if (tempWGTinApk.exists()) {
            if (!tempWGTinApk.delete()) {
                Log.d(TAG, "deleteTempFile failed");
            }
        }
    }
}
