package com.samsung.android.hostmanager.setup;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class SetupManager implements ISetupManager {

    /**
     * TAG for debug
     */
    private static final String TAG;

    /**
     * Device id this setup belongs to
     */
    private String mDeviceId;

    /**
     * Full path of data
     */
    private String mDataFullPath = null;

    /**
     * Filled by startRestoreAppSettings from the restored wapplist.xml.
     */
    private ArrayList<DetailedSetting> mRestoreWappList;

    /**
     * Filled by startRestoreAppSettings from the restored clocklist.xml.
     * restoreClockSettingsForUniqueType reads it.
     */
    private ArrayList<ClocksSetup> mRestoreClockList;


    /**
     * Get Package name equivalent to Class name
     *
     * @param name class name
     * @return package name
     */
    public String getWappListPackageName(String name) throws IOException {
        // Returns "package/class", for example ClassName "Main" with PackageName "com.x" gives
        // "com.x/Main". "none" and "lastworkout" come back unchanged once any item is read. The
        // result is null when the file is absent, has no items or no match, or fails to parse.
        String returnString = null;

        // mDataFullPath is used as a plain prefix, so it must end with a separator.
        File tmp = new File(mDataFullPath + "wapplist" + ".xml");
        Log.e(TAG, "evanjs getWappListPackageName name = " + name);
        if (tmp.exists()) {
            InputStream fis = null;
            try {
                fis = new BufferedInputStream(new FileInputStream(tmp));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(fis);
                NodeList nodeList = doc.getElementsByTagName("item");
                int length = nodeList.getLength();
                Element ele;
                for (int i = 0; i < length; i++) {
                    ele = (Element) nodeList.item(i);
                    String className = ele.getElementsByTagName("ClassName").item(0)
                            .getTextContent();
                    String packageName = ele.getElementsByTagName("PackageName").item(0)
                            .getTextContent();
                    if (className.equals(name)) {
                        returnString = packageName + File.separator + className;
                        fis.close();
                        fis = null;

                        Log.e(TAG, "evanjs getWappListPackageName returnString = " + returnString);
                        break;
                    } else if ("none".equals(name) || "lastworkout".equals(name)) {
                        returnString = name;
                        fis.close();
                        fis = null;
                        break;
                    } else {
                        Log.e(TAG, "evanjs getWappListPackageName nothing");
                    }
                }
                // Closing on the normal path and setting fis to null keeps the finally block from
                // closing twice. An IOException from a close there leaves the method, as declared.
                if (null != fis) {
                    fis.close();
                    fis = null;
                }
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "getWappListPackageName ParserConfigurationException e = " + e);
                return null;

            } catch (Exception e) {
                Log.e(TAG, "getWappListPackageName Exception e = " + e);
                e.printStackTrace();
                return null;

            } finally {
                if (null != fis) {
                    fis.close();
                    fis = null;
                }
            }
        }


        return returnString;
    }

    public String getDataFullPath() {
        return mDataFullPath;
    }


    /**
     * Update settings setup.
     *
     * @param tag   the tag
     * @param value the value
     */
    private void updateSettingsSetup(String tag, String value) {
        DeviceSetup deviceSetup = getDeviceSetup();
        Log.d(TAG, "SetupManager::updateSettingsSetup()" + " mDeviceId = " + mDeviceId + ", tag = " + tag + ", value = " + value + ", deviceSetup = " + deviceSetup);
        if (deviceSetup == null) {
            Log.e(TAG, "updateSettingsSetup() cannot update.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        if (deviceSetup.getSettings() == null) {
            Log.e(TAG, "updateSettingsSetup() cannot update.. deviceSetup.getSettings()");
            return;
        }

        // Unknown tags are ignored. Boolean.valueOf yields true only for "true" in any case, so
        // any other value, including null, stores false.
        if (tag.equals("smartrelay")) {
            deviceSetup.getSettings().setSmart(Boolean.valueOf(value));
        } else if (tag.equals("wakeupbygesture")) {
            // Only "false", "on", "on1" and "off" are stored, and any other value leaves the
            // setting unchanged.
            if ("false".equals(value)) {
                deviceSetup.getSettings().setWakeup(value);
            } else if ("on".equals(value) || "on1".equals(value)) {
                deviceSetup.getSettings().setWakeup(value);
            } else if ("off".equals(value)) {
                deviceSetup.getSettings().setWakeup(value);
            }
        } else if (tag.equals("alwaysonclock")) {
            deviceSetup.getSettings().setAlwayscOnClock(Boolean.valueOf(value));
        } else if (tag.equals("musiccontroller")) {
            deviceSetup.getSettings().setMusicController(Boolean.valueOf(value));
        } else if (tag.equals("powerkeydoublepressing")) {
            deviceSetup.getSettings().setPDPressing(value);
        } else if (tag.equals("clockcolor")) {
            // A non-numeric value throws NumberFormatException, which is not caught here.
            deviceSetup.getSettings().setClockColor(Integer.valueOf(value));
        } else if (tag.equals("contacts")) {
            deviceSetup.getSettings().setContacts(Boolean.valueOf(value));
        } else if (tag.equals("logs")) {
            deviceSetup.getSettings().setLogs(Boolean.valueOf(value));
        } else if (tag.equals("safety")) {
            deviceSetup.getSettings().setSafety(Boolean.valueOf(value));
        }
    }

    public void pushResultFileToHM(String settingFileName, String data) {
        String filePath = mDataFullPath;
        Log.d(TAG, "pushResultFileToHM() "
                + " settingFileName = " + settingFileName
                + ", data = " + data
                + ", filePath = " + filePath + settingFileName);

        try {

            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Log.d(TAG, "pushResultFileToHM file = " + dir);
            File file = new File(dir.getAbsolutePath() + File.separator + settingFileName);
            // A name that resolves outside the data folder is refused, and nothing is written or
            // deleted.
            if (!isInsideFolder(dir, file)) {
                Log.e(TAG, "pushResultFileToHM() invalid settingFileName = " + settingFileName);
                return;
            }

            // The delete result is only logged, and writing goes ahead either way.
            if (file.exists()) {
                boolean deleted = file.delete();
                Log.d(TAG, "pushResultFileToHM() deleted = " + deleted);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            Log.d(TAG, "pushResultFileToHM() fos = " + fos);
            try {
                // data must not be null. getBytes uses the platform default charset. Only
                // IOException is caught, and it is swallowed, so callers cannot tell that a write
                // failed.
                fos.write(data.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The check is case-sensitive, unlike Boolean.valueOf: "TRUE" and null both give false.
     */
    boolean getBooleanValFromString(String str) {
        if (str != null && str.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so a name like "../x.xml" is judged by
     * where it really lands. The separator is appended so that a base of "/data/abc" does not
     * accept "/data/abcdef/x.xml" just because the prefix matches. The directory itself is never
     * accepted, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public String [] getAppsData() {
        // Slots hold, in order: AppName, PackageName, ClassName, ImageFileName, SettingFileName,
        // IsAppWidget, PreLoad and PushPrivilege.
        String[] appsData = new String[8];


        File tmp = new File(mDataFullPath + "apps" + ".xml");

        if (tmp.exists()) {
            InputStream fis = null;
            try {
                fis = new BufferedInputStream(new FileInputStream(tmp));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(fis);
                NodeList nodeList = doc.getElementsByTagName("item");
                // Only the first item is read. A missing item or tag raises an exception that is
                // caught below, and the array is then returned with all eight slots null.
                Element ele = (Element) nodeList.item(0);
                String appName = ele.getElementsByTagName("AppName").item(0)
                        .getTextContent();
                String packageName = ele.getElementsByTagName("PackageName").item(0)
                        .getTextContent();
                String className = ele.getElementsByTagName("ClassName").item(0)
                        .getTextContent();
                String imageFilename = ele.getElementsByTagName("ImageFileName").item(0)
                        .getTextContent();
                String settingFileName = ele.getElementsByTagName("SettingFileName").item(0)
                        .getTextContent();
                String isAppWidget = ele.getElementsByTagName("IsAppWidget").item(0)
                        .getTextContent();
                String preLoad = ele.getElementsByTagName("PreLoad").item(0)
                        .getTextContent();
                String pushPrivilege = ele.getElementsByTagName("PushPrivilege").item(0)
                        .getTextContent();

                appsData[0] = appName;
                appsData[1] = packageName;
                appsData[2] = className;
                appsData[3] = imageFilename;
                appsData[4] = settingFileName;
                appsData[5] = isAppWidget;
                appsData[6] = preLoad;
                appsData[7] = pushPrivilege;

                for (int i = 0; i < 8; i++)
				{
					Log.d(TAG, "appsData[" + i + "] = " + appsData[i]);
				}



            } catch (ParserConfigurationException e) {
                Log.e(TAG, "getAppsData()  ParserConfigurationException e = " + e);

            } catch (Exception e) {
                Log.e(TAG, "getAppsData()  Exception e = " + e);
                e.printStackTrace();

            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getAppsData()  IOException e = " + e);
                    }
                }
            }

        } else {
            Log.d(TAG, "apps.xml file not Exits...");
            // A missing file gives null, unlike a parse failure, which gives the all-null array.
            appsData = null;
        }

        return appsData;
    }


    public void writeFileToDeviceDataFolder(String fileName , String data) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "writeFileToDeviceDataFolder() - mDataFullPath : " + mDataFullPath);
        // If the path was never set but the device is known, the device type looked up for
        // mDeviceId is applied before the path is read below. With neither set, filePath stays
        // null and new File(null) throws NullPointerException, which is not caught.
        if (mDeviceId != null && mDataFullPath == null) {
            com.samsung.android.hostmanager.log.Log.e(TAG, "mDataFullPath is null!!!");
            setDeviceType(StatusUtils.getDeviceType(mDeviceId));
        }

        String filePath = mDataFullPath;

        com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() : file full path = " + filePath + fileName);
        com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() : file data  = " + data);
        try {

            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder file = " + dir);
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            if (!isInsideFolder(dir, file)) {
                com.samsung.android.hostmanager.log.Log.e(TAG, "writeFileToDeviceDataFolder() invalid fileName = " + fileName);
                return;
            }

            if (file.exists()) {
                boolean deleted = file.delete();
                com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() deleted = " + deleted);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() fos = " + fos);
            try {
                fos.write(data.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeFileToDeviceDataFolder(String fileName , byte [] data) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "writeFileToDeviceDataFolder() - mDataFullPath : " + mDataFullPath);
        if (mDeviceId != null && mDataFullPath == null) {
            com.samsung.android.hostmanager.log.Log.e(TAG, "mDataFullPath is null!!!");
            setDeviceType(StatusUtils.getDeviceType(mDeviceId));
        }

        String filePath = mDataFullPath;

        com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() : file full path = " + filePath + fileName);
        try {

            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder file = " + dir);
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            if (!isInsideFolder(dir, file)) {
                com.samsung.android.hostmanager.log.Log.e(TAG, "writeFileToDeviceDataFolder() invalid fileName = " + fileName);
                return;
            }

            if (file.exists()) {
                boolean deleted = file.delete();
                com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() deleted = " + deleted);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            com.samsung.android.hostmanager.log.Log.d(TAG, "writeFileToDeviceDataFolder() fos = " + fos);
            try {
                // data must not be null, and the bytes are written unchanged.
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void writeFileToCreateClockSettingsXmlFolder(String fileName , String data) {

        // Files go into a "create_clock_settings_xml" subfolder of the device data folder, which
        // is created on demand.
        String filePath = mDataFullPath + "create_clock_settings_xml" + File.separator;

        Log.d(TAG, "writeFileToCreateClockSettingsXmlFolder() : file full path = " + filePath + fileName);
        try {

            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Log.d(TAG, "writeFileToCreateClockSettingsXmlFolder file = " + dir);
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            if (!isInsideFolder(dir, file)) {
                Log.e(TAG, "writeFileToCreateClockSettingsXmlFolder() invalid fileName = " + fileName);
                return;
            }

            if (file.exists()) {
                boolean deleted = file.delete();
                Log.d(TAG, "writeFileToCreateClockSettingsXmlFolder() deleted = " + deleted);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            Log.d(TAG, "writeFileToCreateClockSettingsXmlFolder() fos = " + fos);
            try {
                fos.write(data.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startRestoreAppSettings(String deviceType) {

        IBackupRestoreManager bnrManager = null;
        try {
            bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (bnrManager == null) {
            Log.e(TAG, "startRestoreAppSettings() bnrManager is Null");
            return;
        }

        try {
             // The clock list must be loaded before restoreClockSettingsForUniqueType runs below,
             // because that method reads mRestoreClockList and not the file.
             mRestoreClockList = ClockUtils.readClockListXML(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),
                     bnrManager) + "clocklist.xml");

              // A fresh list each run, so entries from an earlier restore do not stay.
              mRestoreWappList = new ArrayList<DetailedSetting>();

            String wattlistFullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + "wapplist.xml";
            readWappListXML(wattlistFullPath, mRestoreWappList);

            restoreClockSettingsForUniqueType(deviceType);

            DeviceSetup ds = getDeviceSetup();
            if (ds != null) {
                // tell the device which clock is currently shown
                for (ClocksSetup clock : ds.getClockList()) {
                    if (clock.getShownState()) {
                        ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(clock.getPackageName(), mDeviceId);
                        break;
                    }
                }

                ArrayList<ClocksOrderSetup> listClockOrder = ds.getClocksOrderList();
                // The order is sent only when at least one entry exists.
                if (listClockOrder != null && !listClockOrder.isEmpty()) {
                    ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(mDeviceId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void restoreClockSettingsForUniqueType(String deviceType) {
        Log.i(TAG, "restoreClockSettingsForUniqueType()");

        IBackupRestoreManager bnrManager = null;
        try {
            bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }

        if (bnrManager == null) {
            Log.e(TAG, "restoreClockSettingsForUniqueType() bnrManager is Null");
            return;
        }

        // The list is null until startRestoreAppSettings has loaded it, and then nothing is sent.
        ArrayList<ClocksSetup> clockList = mRestoreClockList;

        if (clockList != null) {
            int listSize = clockList.size();
            for (int i = 0; i < listSize; i++) {
                String clockName = clockList.get(i).getClockName();
                String clockPackageName = clockList.get(i).getPackageName();
                String clockSettingsFileName = clockList.get(i).getSettingFileName();
                String clockType = clockList.get(i).getClockType();

                // Settings files are looked up in the backup path, while the clock list itself was
                // read from the plain internal path.
                File clockSetingsFile = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + clockSettingsFileName);

                if (clockSetingsFile.exists()) {
                    // The result file name comes from the settings file name. For example,
                    // "abc_settings.xml" becomes "abc_result.xml". A name without "_settings.xml"
                    // is kept whole, so "abc.xml" becomes "abc.xml_result.xml".
                    String resultFileName = clockSettingsFileName.split("_settings.xml")[0] + "_result.xml";
                    File resultFile = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + resultFileName);

                    if (resultFile.exists()) {
                        Log.d(TAG, "resultFile exist...");
                        Log.d(TAG, "Send Clock Setting...");

                        // Only "pre-unique" clocks are resent, and only when both the settings and
                        // the result file survive in the backup folder. A settings file with no
                        // result sends nothing.
                        if (clockType.equals("pre-unique")) {


                            ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify(clockType, clockPackageName, clockName, resultFileName, deviceType);
                        }
                    }
                } else {
                    Log.d(TAG, "Clock Setting XML not exist..");
                    Log.d(TAG, "Request to add unique watchfaces..");
                    // With no backed-up settings file, a "pre-unique" clock is requested as a new
                    // install instead.
                    if (clockType.equals("pre-unique")) {


                        ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Install(clockType, clockPackageName, clockName, clockSettingsFileName, deviceType);
                    }
                }

            }
        }

    }

}
