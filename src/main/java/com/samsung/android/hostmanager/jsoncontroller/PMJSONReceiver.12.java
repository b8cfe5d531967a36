package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PMJSONReceiver implements JSONReceiver {

    private static final String TAG = "PM:" + "PMJSONReceiver";

    private void restorePMPrefsDuringSetup(String deviceid) {

        String deviceModelType = StatusUtils.getDeviceType(deviceid);
        Log.d(TAG, "setup:: deviceModelType = " + deviceModelType + ", deviceid = " + deviceid);
        String backupDeviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceid, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        String recentConnectedBtMacByDeviceType = null;

        if (!TextUtils.isEmpty(deviceModelType)) {
            SharedPreferences connectedDevicesByTypePref = HMApplication.getAppContext().
                    getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
            recentConnectedBtMacByDeviceType = connectedDevicesByTypePref.getString(deviceModelType, "");
        } else {
            Log.d(TAG, "setup:: Restore PM Preferences, deviceModelType is invalid.");
        }

        Log.d(TAG, "setup:: Restore PM Preferences, recentConnectedBtMacByDeviceType = " +
                recentConnectedBtMacByDeviceType);

        // Backup is restored only for a device that is not yet initialised and that is the most
        // recently connected device of its model type. For example, an id matching the
        // "connectedDevicesByType" entry for its model qualifies, while a second watch of the same
        // model does not.
        if(!ICHostManager.getInstance().isGearInitialed(deviceid) && recentConnectedBtMacByDeviceType != null
                && recentConnectedBtMacByDeviceType.equals(deviceid)) {
            restoreSharedPrefForPM(deviceModelType);

            try {
                // This blocks the calling thread for 300 + 200 = 500 ms after the restore. An
                // interruption is only printed, and the thread's interrupt flag stays cleared.
                final int SLEEP_300_MS = 300;
                Thread.sleep(SLEEP_300_MS + 200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // This value is null only when deviceModelType is empty, because the lookup above
            // defaults to "" rather than null.
            if(recentConnectedBtMacByDeviceType == null) {
                Log.d(TAG, "Switching to already used device with unknown status.");
            }
        }


        // The initialised state is read again here, after any restore above, rather than reusing
        // the earlier check.
        if(ICHostManager.getInstance().isGearInitialed(deviceid)) {

            IBackupRestoreManager backupRestoreManager = null;
            try {
                backupRestoreManager = ManagerUtils.getBackupRestoreManager(deviceid);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            // A DeviceNotSupportedException leaves the manager null, which is treated the same as
            // having no backup, so the data below is cleared.
            if(backupRestoreManager == null || !backupRestoreManager.isBackupAvailable()) {
                Log.d(TAG, "Switching to new device; clear previous unused data realted to PackageManager.");
                // This list must stay in step with the seven suffixes restored in
                // restoreSharedPrefForPM and the unprefixed files cleared there. The prefix comes
                // from this deviceid's MODELNAME.
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_clock_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_font_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_tts_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_ime_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
            }
        }

        // This runs on every path, whether or not anything was restored or cleared.
        IPackageManager pm = CommonUtils.getPackageManager(deviceid);

        if(pm != null) {
            pm.addEntriesInInstalledWgtOnly(false);
        }
        else {
            Log.d(TAG, "PackageManager instance is null.");
        }
    }

    /**
     * Package Manager; restoring shared preferences from backup.
     */
    private void restoreSharedPrefForPM(String deviceModelType) {
        Log.d(TAG, "restoreSharedPrefForPM(" + deviceModelType + ")");
        // The name prefix comes from the connected "Gear" device, not from the caller's deviceid,
        // so it can differ from the name used by the caller.
        String deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String deviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceid, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // Backups are laid out as <filesDir>/hmBackup/<deviceModelType>/shared_prefs/. listFiles()
        // returns null when that directory is missing.
        String backupFilePath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator + "hmBackup" + File.separator + deviceModelType + File.separator +
                "shared_prefs" + File.separator;
        Log.d(TAG, "restoreSharedPrefForPM(), Internal Path for device[" + deviceModelType + "] is " + backupFilePath);

        File[] sharedPrefFileArr = new File(backupFilePath).listFiles();
        Map<String, String> allPackagesMap = new HashMap<>();
        Map<String, Integer> allPackagesMapInt = new HashMap<>();
        Map<String, Boolean> allPackagesMapBoolean = new HashMap<>();

        if(sharedPrefFileArr != null)
        {
            for(File sharedPrefFile : sharedPrefFileArr) {
                String fileName = sharedPrefFile.getName();
                // Only these seven per-device files are restored. Any other backup file is
                // skipped.
                if ((deviceName + "_bnr_installed_wgt_only_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_wgt_sign_data.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_clock_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_wapp_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_font_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_tts_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_ime_app.xml").equals(fileName) ) {
                    Log.d(TAG, "restoreSharedPrefForPM(), restoring shared pref: " + fileName);
                    // The maps are reused across files, so they are emptied first to keep one
                    // file's entries out of the next file's save.
                    allPackagesMap.clear();
                    allPackagesMapInt.clear();
                    allPackagesMapBoolean.clear();
                    parseSharedPrefXML(sharedPrefFile, allPackagesMap, allPackagesMapInt, allPackagesMapBoolean);
                    // The file name without ".xml" becomes the preference name, for example
                    // "<name>_bnr_installed_clock_app".
                    saveSharedPreference(sharedPrefFile.getName().replace(".xml", ""), allPackagesMap, allPackagesMapInt, allPackagesMapBoolean);
                } else {
                    Log.d(TAG, "restoreSharedPrefForPM(), " + fileName + " is not necessary for PM shared prefs restoration.");
                }
            }
        } else {
            Log.d(TAG, "restoreSharedPrefForPM(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
        }

        // Check for same device model was connected previously
        if(isPreviousGearConsecutiveConnection(deviceModelType)) {
            Log.d(TAG, "Same device model was connected previously; carry pending list and additional data.");

        } else {
            Log.d(TAG, "Different device model was connected previously; clear pending list and additional data.");
            HMApplication.getAppContext().getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences(deviceName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * This stores the current versionName as a side effect, so it returns true only on the first
     * call after the version changes. It also returns true when nothing was stored yet.
     */
    private boolean isGearManagerUpdated() {
        SharedPreferences prefs_gm= HMApplication.getAppContext().getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
        String gmVersion = prefs_gm.getString("version", "empty");
        String currentVersion = "";
        try {
            currentVersion =
                    HMApplication.getAppContext().getPackageManager()
                            .getPackageInfo(HMApplication.getAppContext().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        boolean isUpdatedGearManager = false;

        if( gmVersion.equals("empty") || !gmVersion.equals(currentVersion) ) {
            isUpdatedGearManager = true;
            // update the current gear manager version
            SharedPreferences.Editor editor2 = prefs_gm.edit();
            editor2.putString("version", currentVersion);
            editor2.apply();
        }

        Log.d(TAG, "isGearManagerUpdated() " + isUpdatedGearManager);

        return isUpdatedGearManager;
    }

    /**
     * This returns false whenever no comparison is possible. That covers an empty model type, no
     * recorded device for the type, a missing backup folder, or no bnr_deviceinfo.xml in it.
     */
    private boolean isWearableUpgradedByFOTA(String deviceid) {
        Log.d(TAG, "isWearableUpgradedByFOTA(" + deviceid + ")");
        String deviceModelType = StatusUtils.getDeviceType(deviceid);

        boolean isWearableUpgraded = false;
        String recentConnectedBtMacByDeviceType = "";

        if (!TextUtils.isEmpty(deviceModelType)) {
            SharedPreferences connectedDevicesByTypePref = HMApplication.getAppContext().
                    getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
            recentConnectedBtMacByDeviceType = connectedDevicesByTypePref.getString(deviceModelType, "");
        }

        Log.d(TAG, "isWearableUpgradedByFOTA(), deviceModelType = " + deviceModelType + ", deviceId = " + deviceid +
                ", recentConnectedBtMacByDeviceType = " + recentConnectedBtMacByDeviceType);

        // An empty model type also leaves this value "", so it exits here too.
        if("".equals(recentConnectedBtMacByDeviceType)) {
            Log.d(TAG, "First connection of gear or, internal data of HostManager got cleared.");

            return isWearableUpgraded;
        }

        String backupFilePath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator + "hmBackup" + File.separator + deviceModelType + File.separator +
                "shared_prefs" + File.separator;
        Log.d(TAG, "isWearableUpgradedByFOTA(), Internal Path for deviceType[" + deviceModelType + "] is " + backupFilePath);

        File[] sharedPrefFileArr = new File(backupFilePath).listFiles();

        String previousGearVersion = null;
        String currentGearVersion = null;

        if(sharedPrefFileArr != null)
        {
            for (File sharedPrefFile : sharedPrefFileArr) {
                String fileName = sharedPrefFile.getName();
                if ("bnr_deviceinfo.xml".equals(fileName)) {
                    Log.d(TAG, "isWearableUpgradedByFOTA(), fetching previous Software Version: " + fileName);
                    previousGearVersion = getPreviousGearSoftwareVersion(sharedPrefFile);
                    // Only the first matching file is read.
                    break;
                }
            }

            try {
                currentGearVersion = Settings.System.getString(HMApplication.getAppContext().getContentResolver(),
                        "wmanager_connected_gear_version");
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "isWearableUpgradedByFOTA(), previousGearVersion: " + previousGearVersion + ", currentGearVersion: " + currentGearVersion);
            // The comparison ignores case. A null current version never equals a non-empty
            // previous one, so that case counts as upgraded.
            if(!(TextUtils.isEmpty(previousGearVersion)) && !previousGearVersion.equalsIgnoreCase(currentGearVersion)) {
                // version difference identified; upgraded happened.
                isWearableUpgraded = true;
            }
        } else {
            Log.d(TAG, "isWearableUpgradedByFOTA(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
        }

        return isWearableUpgraded;
    }

    /**
     * Parses individual XML files containing package-specific preferences
     */
    private void parseSharedPrefXML(File input, Map<String, String> allPackagesMap, Map<String,
            Integer> allPackagesMapInt, Map<String, Boolean> allPackagesMapBoolean) {

        Log.d(TAG, "parseSharedPrefXML(" + input + ")");
        // For a null or missing file, the maps are left exactly as passed in.
        if(input == null || !input.exists()) {
            Log.d(TAG, "parseSharedPrefXML(), " + ((input == null) ? "file is null" : input.getAbsolutePath() + " is invalid input source."));
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(input));

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // entity references in the backup file are not expanded
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Element elementRoot = ((Element) document.getElementsByTagName(
                    "map").item(0));

            String appname = "";
            String value = "";
            NodeList nlString = elementRoot.getElementsByTagName("string");
            NodeList nlInt = elementRoot.getElementsByTagName("int");
            NodeList nlBoolean = elementRoot.getElementsByTagName("boolean");
            int iStringLength = nlString.getLength();
            int iIntLength = nlInt.getLength();
            int iBooleanLength = nlBoolean.getLength();
            Log.d(TAG, "parseSharedPrefXML(), String entries count = " + iStringLength);
            // String values come from the element text, not from a value attribute.
            for (int index = 0; index < iStringLength; index++) {
                Element element = (Element) nlString.item(index);
                appname = element.getAttribute("name");
                value = element.getTextContent();
                Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", StringName: " + value);
                // Bookkeeping keys of the backup itself are not restored. The same two names are
                // skipped in all three entry types.
                if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                    // A duplicate name overwrites the earlier entry.
                    allPackagesMap.put(appname, value);
                }
            }
            Log.d(TAG, "parseSharedPrefXML(), Integer entries count = " + iIntLength);
            for (int index = 0; index < iIntLength; index++) {
                Element element = (Element) nlInt.item(index);
                appname = element.getAttribute("name");
                try {
                    // A missing value attribute yields "", which fails to parse. Only that entry
                    // is skipped, and the loop continues.
                    int intValue = Integer.parseInt(element.getAttribute("value"));
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + intValue);
                    if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        allPackagesMapInt.put(appname, intValue);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "parseSharedPrefXML(), Boolean entries count = " + iBooleanLength);
            for (int index = 0; index < iBooleanLength; index++) {
                Element element = (Element) nlBoolean.item(index);
                appname = element.getAttribute("name");
                // Any value other than "true" (ignoring case), including a missing attribute,
                // becomes false.
                boolean booleanValue = Boolean.parseBoolean(element.getAttribute("value"));
                Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + booleanValue);
                if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                    allPackagesMapBoolean.put(appname, booleanValue);
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (DOMException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } finally {
            // The stream is closed on every path, and a close failure is only logged.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
                }
            }
        }
    }

}
