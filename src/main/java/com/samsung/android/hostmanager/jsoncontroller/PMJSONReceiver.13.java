package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Receives package-manager traffic for the connected Gear. It also drives a short awake-ping burst
 * and moves and clears the per-model backup files kept in the app's private storage.
 */
public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:" + "PMJSONReceiver";
    /**
     * Static, so every instance shares the list that getCompanionInitList fills. The no-syncall
     * branch of doVersionSyncForInitComapnionAppLst locks on this list object while reading it.
     */
    private static ArrayList<CompanionApplication> companionAppList;
    private SendPingMassgeHandler mPingHandler = null;
    private PingCoundThread mPingCountThread = null;
    /**
     * Filled on the first ping if still null, then reused for every later ping and for the
     * companion sync flag.
     */
    private String mDeviceId = null;

    public interface FontInstallResultReceiver {
        /**
         * Called with the result of a font install.
         *
         * @param isSuccess the result of the install.
         * @param fontsInfo the FontsInfo of the font app.
         */
        void onFontInstallResultReceived(boolean isSuccess, FontsInfo fontsInfo);
    }


    public interface TTSInstallResultReceiver {
        /**
         * Called with the result of a TTS app install.
         *
         * @param isSuccess the result of the install.
         * @param ttsAppsInfo the TTSAppsInfo of the TTS app.
         */
        void onTTSInstallResultReceived(boolean isSuccess, TTSAppsInfo ttsAppsInfo);
    }


    public interface ClockInstallResultReceiver {
        /**
         * Called with the result of a clock app install.
         *
         * @param isSuccess the result of the install.
         * @param clocksSetup the ClocksSetup of the clock app.
         */
        void onClockInstallResultReceived(boolean isSuccess, ClocksSetup clocksSetup);
    }

    public interface WappsInstallResultReceiver {

        /** Called when the install process of wapps finished
         *
         * @param isSuccess true or false
         * @param watchAppsInfo the WatchAppsInfo of a wapps
         */
        void onWappsInstallResultReceived(boolean isSuccess, WatchAppsInfo watchAppsInfo);

        /** Called when wapps or homestyler app install failed
         *
         * @param packageName   package name of app to install.
         * @param errorString   failed reason.
         */
        void onWappsInstallFailed(String packageName, String errorString);
    }

    /**
     * Message 0 sends one awake ping to the Gear. Message 1 stops the ping thread and drops it, so
     * a later burst needs a new PingCoundThread.
     */
    class SendPingMassgeHandler extends Handler {
        /*package*/ SendPingMassgeHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0 :
                    Log.d(TAG, "SEND PING");

                    if (mDeviceId == null) {
                        // The Gear id is looked up once and cached in mDeviceId for the pings that
                        // follow.
                        mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    }
                    JSONSender.getInstance().sendNotSecureMessage(
                            JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_AWAKE_PING_IND, mDeviceId).toString());
                    break;

                case 1 :
                    mPingCountThread.stopPing();
                    mPingCountThread.interrupt();
                    mPingCountThread = null;
                    Log.d(TAG, "Ping count thread stop");

                default:
                    break;
            }
        }
    }

    /**
     * Posts at most 10 pings, 1500 ms apart, so a full burst lasts about 15 s and the first ping
     * goes out 1.5 s after start.
     */
    class PingCoundThread extends Thread implements Runnable {
        private boolean running = false;

        public PingCoundThread() {

            // Handler() binds to the looper of the calling thread, so this constructor must run on
            // a thread with a looper. Pings are then handled on that thread, not on this one.
            if (mPingHandler == null)
                mPingHandler = new SendPingMassgeHandler();

            running = true;
        }

        public void stopPing() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            int count = 0;

            while (running && count < 10) {

                // An interrupt only cuts the current sleep short. The loop keeps going until
                // stopPing has cleared running or the count reaches 10.
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msgSendPing = mPingHandler.obtainMessage();
                msgSendPing.what = 0;
                mPingHandler.sendMessage(msgSendPing);
                count++;
                Log.d(TAG, "Ping count " + count);
            }
        }
    }

    /**
     * All three maps must be non-null. Keys are written string, then int, then boolean, so a key
     * repeated across maps ends up with the later type. apply() writes to disk asynchronously.
     */
    private void saveSharedPreference(String fileName, Map<String, String> stringValuesMap,
            Map<String, Integer> integerValuesMap, Map<String, Boolean> booleanValuesMap) {
        Log.d(TAG, "saveSharedPreference(" + fileName + ")");
        SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Map.Entry<String, String> pair : stringValuesMap.entrySet()) {
            editor.putString(pair.getKey(), pair.getValue());
        }

        for (Map.Entry<String, Integer> pair : integerValuesMap.entrySet()) {
            editor.putInt(pair.getKey(), pair.getValue());
        }

        for (Map.Entry<String, Boolean> pair : booleanValuesMap.entrySet()) {
            editor.putBoolean(pair.getKey(), pair.getValue());
        }
        editor.apply();
    }

    /**
     * Finds the most recently modified subdirectory of files/hmBackup and compares its name,
     * ignoring case, with the new model name. For example, dirs A (1000 ms) and B (2000 ms) make B
     * the previous model. With no backup directory or no subdirectory, no previous model is found
     * and the result is false for any non-empty name.
     */
    private boolean isPreviousGearConsecutiveConnection(String newGearModelName) {
        Log.d(TAG, "isPreviousGearConsecutiveConnection(" + newGearModelName + ")");
        String previousGearModelName = "";
        long previousGearBackupTimeStamp = 0;

        String hmBackupDirPath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator
                + "hmBackup";
        File file = new File(hmBackupDirPath);
        File flist[] = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    String gearModelName = flist[i].getName();
                    long timeStamp = flist[i].lastModified();
                    Log.d(TAG, "isPreviousGearConsecutiveConnection(), For model name = " + gearModelName
                            + ", Modified time (in milli seconds) = " + timeStamp);
                    // Strict > keeps the first directory listed when two share a timestamp.
                    if (timeStamp > previousGearBackupTimeStamp) {
                        previousGearBackupTimeStamp = timeStamp;
                        previousGearModelName = gearModelName;
                    }
                }
            }
        } else {
            Log.d(TAG, "isPreviousGearConsecutiveConnection(), no backup directory found.");
        }
        return previousGearModelName.equalsIgnoreCase(newGearModelName);
    }

    /**
     * Reads a SharedPreferences-style XML file. It returns the text of the first <string> in the
     * first <map> whose name matches SOFTWARE_VERSION in any case. It returns null if the file is
     * absent, the entry is missing, or parsing fails.
     */
    private String getPreviousGearSoftwareVersion(File sourceXmlFile) {
        Log.d(TAG, "getPreviousGearSoftwareVersion(" + sourceXmlFile + ")");
        String softwareVersion = null;
        BufferedInputStream bufferedIps = null;
        if (sourceXmlFile != null && sourceXmlFile.exists()) {
            try {
                bufferedIps = new BufferedInputStream(new FileInputStream(sourceXmlFile));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Refuses DOCTYPE declarations so the file cannot pull in external entities.
                    // If the parser lacks this feature, parsing goes on with its defaults.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // the parser does not support this feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(bufferedIps);

                NodeList mapNodeList = doc.getElementsByTagName("map");
                Element mapNode = (Element) mapNodeList.item(0);
                NodeList stringList = mapNode.getElementsByTagName("string");
                int stringEntries = stringList.getLength();
                Log.d(TAG, "getPreviousGearSoftwareVersion(), String entries count = " + stringEntries);
                for (int i = 0; i < stringEntries; i++) {
                    Element stringEntry = (Element) stringList.item(i);
                    String name = stringEntry.getAttribute("name");
                    if ("SOFTWARE_VERSION".equalsIgnoreCase(name)) {
                        softwareVersion = stringEntry.getTextContent();
                        Log.d(TAG, "getPreviousGearSoftwareVersion(), softwareVersion: " + softwareVersion);
                        break;
                    }
                }
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (DOMException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (SAXException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } finally {
                if (bufferedIps != null) {
                    try {
                        bufferedIps.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "getPreviousGearSoftwareVersion(), "
                    + ((sourceXmlFile == null) ? "file is null" : sourceXmlFile.getAbsolutePath() + " is invalid input source."));
        }
        return softwareVersion;
    }

    public void getCompanionInitList() {
        // Replaces the shared list and sets the initial-sync flag under the current mDeviceId back
        // to false.
        companionAppList = CommonUtils.getCompanionAppInitList(HMApplication.getAppContext(), "installed");
        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, "companion_app_initial_sync", false);
    }

    public void doVersionSyncForInitComapnionAppLst(String connectedWatchId) {
        Log.d(TAG, "doVersionSyncForInitComapnionAppLst");

        IPackageManager packageManager = CommonUtils.getPackageManager(connectedWatchId);
        if (packageManager == null) {
            return;
        }

        // Watches that support syncall get the whole list, passed as is. Others get only its first
        // entry, and nothing when the list is null or empty.
        if (StatusUtils.isSupportFeatureWearable(connectedWatchId, "support.companionapplist.syncall")) {
            packageManager.doVersionSync(companionAppList);
        } else {
            if (companionAppList != null) {
                synchronized (companionAppList) {
                    if(companionAppList.size() !=0){
                        Log.d(TAG, "doVersionSyncForInitComapnionAppLst: calling doVersionSync");
                        packageManager.doVersionSync( companionAppList.get(0));
                    }
                }
            }
        }

    }

    /**
     * Renames the legacy backup preference files to per-model names. For model X,
     * shared_prefs/bnr_installed_font_app.xml becomes X_bnr_installed_font_app.xml.
     */
    private void updateBnrList() {
        WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        String connectWearableId = factory.getConnectedDeviceIdByType("Gear");

        String fileName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectWearableId, "bnr_wearableinfoforsamsungapps",
                "MODELNAME");

        // shared_prefs lives beside files/, so the path starts from the parent of the files dir.
        String parentDirectoryName = HMApplication.getAppContext().getFilesDir().getParent();
        String[] fileNames = { "bnr_gearstore_wgtinapk_signature_path",
                "bnr_installed_clock_app",
                "bnr_installed_font_app",
                "bnr_installed_ime_app",
                "bnr_installed_tts_app",
                "bnr_installed_wapp_app",
                "bnr_installed_wgt_only_app",
                "bnr_installed_wgt_sign_data"
        };

        for (int i = 0; i < fileNames.length; i++) {
            String srcPath = parentDirectoryName + File.separator + "shared_prefs" + File.separator + fileNames[i] + ".xml";
            String dstPath = parentDirectoryName + File.separator + "shared_prefs" + File.separator + fileName + "_" + fileNames[i] +".xml";
            Log.d(TAG, "updateBnrList()::" + srcPath);

            File targetFile = new File(srcPath);

            if (targetFile.exists()) {
                copyFile(srcPath, dstPath);
                targetFile.delete();
            }
        }
    }

    /**
     * Overwrites distPath. Errors are only printed, so callers get no signal that the copy failed.
     */
    private void copyFile(String srcPath, String distPath) {
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            File src = new File(srcPath);
            File dst = new File(distPath);

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int readcount = 0;
            while ((readcount = in.read(buffer)) > 0) {
                out.write(buffer, 0, readcount);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendConnectionInfoToAppstore(Context context, String watchId, String connectionInfo) {
        Log.d(TAG, "sendConnectionInfoToAppstore: deviceId:" + watchId + ",connectionInfo:" + connectionInfo);
        if (context != null) {
            // Broadcasts only when the installed store version is at least 400000000.
            if (CommonUtils.isAvailableSamsungAppsVersion(context, 400000000)) {
                Intent broadcastIntent = new Intent("com.samsung.android.pm.action.WEARABLE_DEVICE_CHANGED");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent);
            } else {
                Log.d(TAG, "sendConnectionInfoToAppstore: device is not samsung device or samsung appstore is old");
            }
        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    private void sendConnectionInfoToExternal(Context context, String watchId, String connectionInfo) {
        if (context != null) {
            Intent broadcastIntent = new Intent("com.samsung.android.action.WEARABLE_CONNECTION_STATUS_CHANGED");
            BroadcastHelper.sendBroadcast(context, broadcastIntent);
        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    /**
     * Deletes the directory tree depth-first, since File.delete cannot remove a directory that
     * still has entries. It then clears the model's wgt sign-data preferences and the pending
     * install temp file. Any exception is printed and swallowed.
     */
    private void deleteBackupFile(String directoryName) {
        WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        String connectWearableId = factory.getConnectedDeviceIdByType("Gear");

        String fileName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectWearableId, "bnr_wearableinfoforsamsungapps",
                "MODELNAME");

        try {
            File directory = new File(directoryName);
            File[] folder_entries = directory.listFiles();

            if(folder_entries != null){
                for (File entry : folder_entries) {
                    if (entry != null) {

                        if (entry.isDirectory()) {
                            deleteBackupFile(entry.getAbsolutePath());
                        } else {
                            entry.delete();
                        }
                    }
                }
            }

            if (directory.exists()) {
                directory.delete();
            }
            SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences(
                    fileName + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();

            // delete temp files to install
            File tempFile = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                    + "temp`_file_to_install.wgt");
            if (tempFile.exists()) {
                tempFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWearableConnected(String watchId) {

    }
}
