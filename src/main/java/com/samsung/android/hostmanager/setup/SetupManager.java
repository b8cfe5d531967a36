/*
 * Keeps a watch device's setup data as XML files in one directory per device type, and mirrors it
 * in an inner DeviceSetup object. That object holds clock, clock order, app, app order, font, TTS
 * and IME lists plus one settings record. Loading runs from manageSetupInfo or
 * DeviceSetup.setSetupDataFromFile into one parser per file format, and the list parsers drop
 * packages the device reports as disabled through checkNegativeSync. Callers change the in-memory
 * lists through the getters or setChanged methods and persist them with the matching save method,
 * while the changeIdle methods and saveSetting edit single values in the files directly.
 * setDeviceType must run before any file is touched, or a device id must be known so the path can
 * be derived; the restore helpers fill fields that their later steps reuse.
 */
package com.samsung.android.hostmanager.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.AppsOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.aidl.TTSSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base class that loads per-device setup XML files from mDataFullPath into the DeviceSetup. Each
 * key of manageSetupInfo selects one category file.
 *
 * Every file path is built as mDataFullPath plus a bare file name, so mDataFullPath must already
 * end with a path separator. Otherwise the name is glued onto the last directory name.
 *
 * Persists a device's TTS, IME and clock lists as XML files under mDataFullPath, and edits single
 * values in the settings_result.xml file there.
 *
 * Abstract base that keeps setup state as XML files under mDataFullPath. Every file name is
 * appended to that prefix directly, so the prefix must already end with a path separator.
 */
public abstract class SetupManager implements ISetupManager {
    private static final String TAG = "SetupManager";
    private Handler demoSyncHandler;
    /**
     * Clock list read from the restore location by startRestoreAppSettings.
     * restoreClockSettingsForUniqueType walks this list, so that method does nothing until the
     * field has been filled.
     */
    private ArrayList<ClocksSetup> mRestoreClockList;
    /**
     * Package and setting file name pairs that startRestoreAppSettings reads from the restored app
     * list through readWappListXML. restoreWappSettings iterates them; it stays null until a
     * restore has started.
     */
    private ArrayList<DetailedSetting> mRestoreWappList;
    /**
     * Created on first use by getDeviceSetup and then kept for the life of this manager.
     * addClocksOrderSetup and removeClocksOrderSetup read this field directly, without creating
     * it, so they only log while it is still null.
     */
    private DeviceSetup mDeviceSetup = null;
    /**
     * Directory prefix for every data file; it ends with a separator once setDeviceType has run.
     * While it is null, manageSetupInfo, setSetupDataFromFile and both writeFileToDeviceDataFolder
     * methods derive it from the device id, but the other methods concatenate it as it stands.
     */
    private String mDataFullPath = null;
    /**
     * Device whose setup this manager holds. It is sent with outgoing clock messages, passed to
     * checkNegativeSync, and used to derive the device type when the data path is unset.
     */
    private String mDeviceId;

    /**
     * Holder filled by readWappListXML, which assigns packageName and settingFileName for each app
     * item it reads.
     */
    private static class DetailedSetting {
        public String appName;
        public String clockType;
        public String packageName;
        public String settingFileName;
    }

    /**
     * The device id may be null. manageSetupInfo then returns false before reading any file, and
     * the methods that derive the data path skip that step.
     */
    public SetupManager(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    // Data files for each device type live in their own directory under the app's files dir.
    public void setDeviceType(String deviceType) {
        Log.i(TAG, "setDeviceType(" + deviceType + ")  Setup No.2 *****************");
        // Both separators matter because every data file name is appended directly to this prefix.
        // A device type "typeA" gives <files dir>/typeA/, so a list file lands inside that
        // directory rather than beside it. The directory is not created here; pushResultFileToHM
        // and the writeFile methods create it when it is missing.
        this.mDataFullPath = HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator;
    }

    public void setDemoSyncHandler(Handler handler) {
        Log.i(TAG, "setDemoSyncHandler() handler = " + handler + ",  Setup No.3 *****************");
        this.demoSyncHandler = handler;
    }


    /**
     * Reads the XML file of the given setup category and hands the parsed data to the DeviceSetup.
     */
    @Override
    public boolean manageSetupInfo(int key) {
        Log.i(TAG, "manageSetupInfo() setupCategory = " + key + ", mDeviceId = " + mDeviceId);

        // getDeviceSetup runs before anything else, so the first call also creates DeviceSetup and
        // loads the files that setSetupDataFromFile handles, before the requested category is read
        // again below.
        DeviceSetup deviceSetup = getDeviceSetup();
        // A null device id is the only early exit. Every other path ends by returning false,
        // including a successful load and an unknown key, so callers cannot tell from the result
        // whether anything was read.
        if (mDeviceId == null) {
            Log.d(TAG, "manageSetupInfo():: DeviceSetup for deviceID(" + mDeviceId + ") is null...");
            return false;
        }

        Log.i(TAG, "manageSetupInfo() - mDataFullPath : " + mDataFullPath);
        // When setDeviceType has not been called, the path is derived from the device type that
        // StatusUtils reports for mDeviceId. setSetupDataFromFile may already have derived it
        // during getDeviceSetup above.
        if(mDataFullPath == null) {
            Log.e(TAG, "mDataFullPath is null!!!");
            setDeviceType(StatusUtils.getDeviceType(mDeviceId));
        }

        switch (key) {
            case GlobalConst.MYAPPS_SETUP:
                // Apps setup
                String appsListPath = mDataFullPath + GlobalConst.XML_WAPPLIST;
                File appsInfoFile = new File(appsListPath);

                Log.d(TAG, "readMyAppsSetupInfo file = " + appsInfoFile);

                FileInputStream fistream_account_setup = null;
                BufferedInputStream bistream_account_setup = null;
                try {
                    // A missing file makes this constructor throw FileNotFoundException, which is
                    // caught below. In that case the current app list is left exactly as it was,
                    // and nothing is cleared.
                    fistream_account_setup = new FileInputStream(appsInfoFile);
                    if (appsInfoFile.exists()) {
                        bistream_account_setup = new BufferedInputStream(fistream_account_setup);
                        // The list reference is taken before removeMyAppsList clears it in place.
                        // parseMyAppsInfo therefore refills the very object DeviceSetup holds, and
                        // any code holding that reference sees the new items.
                        ArrayList<MyAppsSetup> listAppsInfo = deviceSetup.getMyAppsList();
                        deviceSetup.removeMyAppsList();
                        parseMyAppsInfo(listAppsInfo, bistream_account_setup);
                    }
                } catch (FileNotFoundException e) {
                    // The exception is only printed. The caller learns nothing from it, since the
                    // method returns false in every case anyway.
                    e.printStackTrace();
                } finally {
                    // Both streams are closed here. The parser has already closed the buffered
                    // stream once, and closing these streams again has no further effect.
                    if(fistream_account_setup != null) {
                        try {
                            fistream_account_setup.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_setup != null) {
                        try {
                            bistream_account_setup.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.CLOCKS_SETUP:
            case GlobalConst.CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC:
                // Both keys share this branch. They differ only in whether the shown clock is sent
                // to the device further down.
                if (key == GlobalConst.CLOCKS_SETUP) {
                    Log.d(TAG, "setupCategory == GlobalConst.CLOCKS_SETUP");
                } else if (key == GlobalConst.CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC) {
                    Log.d(TAG, "setupCategory == GlobalConst.CLOCK_SETUP_WITHOUT_IDLE_CLOCK_SYNC");
                }
                // Fetched before the file is opened. If the file is missing, this still refers to
                // the previous list, and the send step below works from that older data.
                ArrayList<ClocksSetup> listclocks = deviceSetup.getClockList();
                Log.d(TAG, "manageSetupInfo : clocksSetupList:" + listclocks);
                String clocksListPath = mDataFullPath + GlobalConst.XML_CLOCKLIST;
                File clocksInfoFile = new File(clocksListPath);
                Log.d(TAG, "readClocksSetupInfo file = " + clocksInfoFile);

                FileInputStream fistream_account_clock = null;
                BufferedInputStream bistream_account_clock = null;
                try {
                    fistream_account_clock = new FileInputStream(clocksInfoFile);
                    if (clocksInfoFile.exists()) {
                        bistream_account_clock = new BufferedInputStream(fistream_account_clock);
                        // Clears the list in place. Because listclocks is the same object,
                        // parseClockInfo fills DeviceSetup's list directly. If parsing fails, the
                        // list stays empty, because parseClockInfo copies its results only after
                        // the whole document has been read.
                        deviceSetup.removeClockList();
                        if (listclocks != null) {
                            parseClockInfo(listclocks, bistream_account_clock);
                        } else {
                            Log.d(TAG, "manageSetupInfo() clocksSetupList is null...");
                            // Reached only when the stored reference is null, as after
                            // changeClockList(null). The fresh list exists only in this method:
                            // the send step below uses it, while DeviceSetup keeps its null
                            // reference.
                            listclocks = new ArrayList<ClocksSetup>();
                            parseClockInfo(listclocks, bistream_account_clock);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_clock != null) {
                        try {
                            fistream_account_clock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_clock != null) {
                        try {
                            bistream_account_clock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Send the first shown clock to the device unless the idle clock sync is skipped
                if (key != 6) {
                    if (listclocks != null) {
                        // Only the first clock marked shown is sent; the break ends the loop even
                        // when several clocks are marked shown. When no clock is shown, nothing is
                        // sent to the device.
                        for (ClocksSetup app : listclocks) {
                            if (app.getShownState()) {
                                ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(app.getPackageName(), mDeviceId);
                                break;
                            }
                        }
                    }
                }

                // Every clock load is followed by a reload of the clock order file through the
                // CLOCKS_ORDER_SETUP branch. This holds for both keys, and also when the clock
                // file itself was missing.
                manageSetupInfo(GlobalConst.CLOCKS_ORDER_SETUP);
                break;
            case GlobalConst.CLOCKS_ORDER_SETUP:
                // clocks order setup
                String clocksOrderListPath = mDataFullPath + GlobalConst.XML_CLOCKS_ORDER;
                File clocksOrderInfoFile = new File(clocksOrderListPath);
                Log.d(TAG, "readClocksOrderSetupInfo file = " + clocksOrderInfoFile);

                FileInputStream fistream_account_clock_order = null;
                BufferedInputStream bistream_account_clock_order = null;
                try {
                    // A missing order file throws here and keeps the current order list. Otherwise
                    // the list object is cleared in place and refilled from every PackageName
                    // element in the file.
                    fistream_account_clock_order = new FileInputStream(clocksOrderInfoFile);
                    if (clocksOrderInfoFile.exists()) {
                        bistream_account_clock_order = new BufferedInputStream(fistream_account_clock_order);
                    }
                    // Taken before the clear so the parser refills the object that DeviceSetup
                    // holds rather than a new list.
                    ArrayList<ClocksOrderSetup> listClocksOrderInfo = deviceSetup.getClocksOrderList();
                    if (bistream_account_clock_order != null) {
                        deviceSetup.removeClocksOrderList();
                        parseClocksOrderInfo(listClocksOrderInfo, bistream_account_clock_order);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_clock_order != null) {
                        try {
                            fistream_account_clock_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_clock_order != null) {
                        try {
                            bistream_account_clock_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.APPS_ORDER_SETUP:
                // app order setup
                String appsOrderListPath = mDataFullPath + GlobalConst.XML_APPS_ORDER;
                File appsOrderInfoFile = new File(appsOrderListPath);
                Log.d(TAG, "readAppsOrderSetupInfo file = " + appsOrderInfoFile);

                FileInputStream fistream_account_app_order = null;
                BufferedInputStream bistream_account_app_order = null;
                try {
                    // Same pattern as the clock order branch: a missing file throws before the
                    // list is touched.
                    fistream_account_app_order = new FileInputStream(appsOrderInfoFile);

                    if (appsOrderInfoFile.exists()) {
                        bistream_account_app_order = new BufferedInputStream(fistream_account_app_order);
                    }
                    // parseAppsOrderInfo reads item elements with lowercase packageName and
                    // className children, the shape saveAppsOrderXML writes. Order entries pass
                    // through no negative-sync filter.
                    ArrayList<AppsOrderSetup> listAppsOrderInfo = deviceSetup.getAppsOrderList();
                    if (bistream_account_app_order != null) {
                        deviceSetup.removeAppsOrderList();
                        parseAppsOrderInfo(listAppsOrderInfo, bistream_account_app_order);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_app_order != null) {
                        try {
                            fistream_account_app_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_app_order != null) {
                        try {
                            bistream_account_app_order.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.SETTING_SETUP:
                // settings setup
                String settingsListPath = mDataFullPath + GlobalConst.XML_SETTINGS_RESULT;
                File settingsInfoFile = new File(settingsListPath);
                Log.d(TAG, "readSettingSetupInfo file = " + settingsInfoFile);

                FileInputStream fistream_account_settings = null;
                BufferedInputStream bistream_account_settings = null;
                try {
                    fistream_account_settings = new FileInputStream(settingsInfoFile);

                    if (settingsInfoFile.exists()) {
                        bistream_account_settings = new BufferedInputStream(fistream_account_settings);
                    }
                    if (bistream_account_settings != null) {
                        Log.d(TAG, "GlobalConst.SETTING_SETUP");
                        // Settings are dropped first and then replaced by the parse result. That
                        // result is null when any of the nine expected tags is missing or
                        // clockcolor is not an integer; getSettingsSetup then returns null and
                        // updateSettingsSetup ignores changes.
                        deviceSetup.removeSettings();
                        deviceSetup.setSettings(parseSettingsInfo(bistream_account_settings));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_settings != null) {
                        try {
                            fistream_account_settings.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_settings != null) {
                        try {
                            bistream_account_settings.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.TTS_SETUP:
                // TTS setup
                String ttsListPath = mDataFullPath + GlobalConst.XML_TTSLIST;
                File ttsInfoFile = new File(ttsListPath);
                Log.d(TAG, "readTTSSetupInfo file = " + ttsInfoFile);

                FileInputStream fistream_account_tts = null;
                BufferedInputStream bistream_account_tts = null;
                try {
                    fistream_account_tts = new FileInputStream(ttsInfoFile);

                    if (ttsInfoFile.exists()) {
                        bistream_account_tts = new BufferedInputStream(fistream_account_tts);
                    }
                    // Same in-place refill as the other lists. Each TTS item must also carry an
                    // IsInstalled tag, which the other list parsers do not read.
                    ArrayList<TTSSetup> listTTSInfo = deviceSetup.getTTSList();
                    if (bistream_account_tts != null) {
                        deviceSetup.removeTTSList();
                        parseTTSInfo(listTTSInfo, bistream_account_tts);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_tts != null) {
                        try {
                            fistream_account_tts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_tts != null) {
                        try {
                            bistream_account_tts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.FONTS_SETUP:
                // Fonts setup
                String fontsListPath = mDataFullPath + GlobalConst.XML_FONTLIST;
                File fontsInfoFile = new File(fontsListPath);
                Log.d(TAG, "readFontsSetupInfo file = " + fontsInfoFile);

                FileInputStream fistream_account_fonts = null;
                BufferedInputStream bistream_account_fonts = null;
                try {
                    fistream_account_fonts = new FileInputStream(fontsInfoFile);

                    if (fontsInfoFile.exists()) {
                        bistream_account_fonts = new BufferedInputStream(fistream_account_fonts);
                        // Here the list is fetched and cleared only after the file has opened and
                        // exists. The effect matches the other branches: a missing fonts file
                        // leaves the fonts list unchanged.
                        ArrayList<FontsSetup> listFontsInfo = deviceSetup.getFontsList();
                        deviceSetup.removeFontsList();
                        parseFontsInfo(listFontsInfo, bistream_account_fonts);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_fonts != null) {
                        try {
                            fistream_account_fonts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_fonts != null) {
                        try {
                            bistream_account_fonts.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case GlobalConst.IME_SETUP:
                // IME setup
                String imeListPath = mDataFullPath + GlobalConst.XML_IMELIST;
                File imeInfoFile = new File(imeListPath);
                Log.d(TAG, "readIMESetupInfo file = " + imeInfoFile);

                FileInputStream fistream_account_ime = null;
                BufferedInputStream bistream_account_ime = null;
                try {
                    fistream_account_ime = new FileInputStream(imeInfoFile);

                    if (imeInfoFile.exists()) {
                        bistream_account_ime = new BufferedInputStream(fistream_account_ime);
                    }
                    // parseIMEInfo does not read the IsShown tag, so the selection that
                    // changeIdleIME writes to the file does not reach the IMESetup objects through
                    // this reload.
                    ArrayList<IMESetup> listIMEInfo = deviceSetup.getIMEList();
                    if (bistream_account_ime != null) {
                        deviceSetup.removeIMEList();
                        parseIMEInfo(listIMEInfo, bistream_account_ime);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if(fistream_account_ime != null) {
                        try {
                            fistream_account_ime.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bistream_account_ime != null) {
                        try {
                            bistream_account_ime.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // An unknown key returns false without reading a file, though getDeviceSetup has
            // already run above and may have loaded files on its first call.
            default:
                return false;
        }
        return false;
    }


    /**
     * Check Do Not Sync conditions
     */
    private boolean checkNegativeSync(String deviceId, String packageName) {

        // Returns true only when the device reports this package with an Enabled feature set to
        // false. Every gap in the data returns false: null ids, no status manager, no device info
        // or no app list. False keeps the item in the parsed list.
        if (deviceId == null) {
            Log.e(TAG, "ST::deviceID is null!!! I can't do Negative Sync.");
            return false;
        }

        if (packageName == null) {
            Log.e(TAG, "ST::packageName is null!!! I can't do Negative Sync.");
            return false;
        }

        IStatusManager statusMan = null;
        try {
            // An unsupported device is only printed here; statusMan stays null, which leads to the
            // false result at the end.
            statusMan = ManagerUtils.getStatusManager(deviceId);
        } catch (DeviceNotSupportedException e1) {
            e1.printStackTrace();
        }
        if (statusMan != null)
        {
            DeviceInfo deviceInfo = statusMan.getWearableStatus();
            if (deviceInfo != null) {

                ArrayList<AppInfo> list = deviceInfo.getAppInfoList();
                if (list != null) {
                    AppInfo appInfo;

                    /* 1. Check Not Sync */
                    final String enableString = "Enabled";
                    final String stfalseString = "false";

                    // All reported apps are scanned. The first entry with this package whose
                    // Enabled value is false, ignoring case, returns true. An entry whose Enabled
                    // map is missing or true does not end the scan, so a later entry for the same
                    // package can still return true.
                    Iterator<AppInfo> it = list.iterator();
                    while (it.hasNext()) {
                        appInfo = it.next();

                        if (appInfo != null && appInfo.getPackageName().equals(packageName)) {
                            HashMap map = appInfo.getFeatures().get(enableString);

                            if (map != null) {
                                String value = (String) map.get(enableString);             //The "Enabled" feature holds its value under the key "Enabled" itself
                                Log.d(TAG, "ST::checkNegativeSync package=" + packageName + " enabled=" + value);

                                // Example: a feature map {Enabled=FALSE} for the package gives
                                // true, and the parsers leave the package out. {Enabled=true}, or
                                // no Enabled map at all, gives false and keeps it.
                                if (stfalseString.equalsIgnoreCase(value)) {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "ST::getAppInfoList() is null!!! I can't do Negative Sync.");
                }
            } else {
                Log.e(TAG, "ST::deviceInfo is null!!! I can't do Negative Sync.");
            }
        } else {
            Log.e(TAG, "ST::StatusManager is null!!! I can't do Negative Sync.");
        }

        return false;
    }

    public DeviceSetup getDeviceSetup() {
        Log.i(TAG, "getDeviceSetup() mDeviceId is " + mDeviceId + ", mDeviceSetup = " + mDeviceSetup);
        // Builds the single DeviceSetup for this manager on first use and loads it in a fixed
        // order, clock list first. Loading the clock list also posts a message to HMSetupHandler.
        // Neither order list is loaded here, so both stay empty until manageSetupInfo or a
        // setChanged method fills them.
        if (mDeviceSetup == null) {
            // The field is assigned before any load starts, so the object exists even if a later
            // load fails. setSetupDataFromFile passes failures on unchecked, so a throwing load
            // leaves a partly filled object cached for later calls.
            mDeviceSetup = new DeviceSetup();
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_CLOCKLIST);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getClockList().size() = "
                        + ((mDeviceSetup.getClockList() != null) ? mDeviceSetup.getClockList().size() : "Zero..."));
            }
            // An app list file with no items makes parseMyAppsInfo send a list request to the
            // device. The first getDeviceSetup call can therefore produce outgoing traffic as well
            // as file reads.
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_WAPPLIST);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getMyAppsList().size() = "
                        + ((mDeviceSetup.getMyAppsList() != null) ? mDeviceSetup.getMyAppsList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_FONTLIST);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getFontsList.size() = "
                        + ((mDeviceSetup.getFontsList() != null) ? mDeviceSetup.getFontsList().size() : "Zero..."));
            }
            // setSetupDataFromFile has no branch for the TTS and IME file names, so this call and
            // the next only check the path and the file's existence. The TTS and IME parsers run
            // only from manageSetupInfo.
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_TTSLIST);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getTTSList.size() = "
                        + ((mDeviceSetup.getTTSList() != null) ? mDeviceSetup.getTTSList().size() : "Zero..."));
            }
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_IMELIST);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getIMEList.size() = "
                        + ((mDeviceSetup.getIMEList() != null) ? mDeviceSetup.getIMEList().size() : "Zero..."));
            }
            // Loaded last. A malformed settings file leaves getSettings returning null, and the
            // log line below shows that null.
            mDeviceSetup.setSetupDataFromFile(GlobalConst.XML_SETTINGS_RESULT);
            if (mDeviceSetup != null) {
                Log.i(TAG, "getDeviceSetup() new DeviceSetup is created. mDeviceSetup.getSettings() = "
                        + mDeviceSetup.getSettings());
            }
        }

        Log.i(TAG, "getDeviceSetup() mDeviceId is " + mDeviceId + ", mDeviceSetup = " + mDeviceSetup);
        return mDeviceSetup;
    }

    /**
     * Resolves fileName against mDataFullPath without deriving the path first. setDeviceType, or a
     * method that derives the path, must have run; otherwise the text "null" becomes the path
     * prefix.
     */
    public boolean isFileExists(String fileName) {
        File file = new File(mDataFullPath + fileName);
        boolean exists = file.exists();
        Log.d(TAG, "isFileExists() fileName = " + fileName + ", mDataFullPath = " + mDataFullPath + ", file = " + file + ", exists = " + exists);
        return exists;
    }
    /**
     * Builds a fresh list from every item element and copies it into clockList only after the loop
     * ends, so a parse failure leaves clockList as the caller passed it. Duplicate package names
     * keep the first kept item: items A(x), B(x), C(y) give [A, C]. A missing AppName,
     * PackageName, ClassName, ImageFileName, SettingFileName or PreLoad tag throws and aborts the
     * whole parse. So does IsShown, which is read only for a new package.
     */
    private void parseClockInfo(ArrayList<ClocksSetup> clockList, InputStream inputStream) {
        Log.i(TAG, "parseClockInfo()");
        ArrayList<ClocksSetup> clockSetupList = new ArrayList<ClocksSetup>();
        try {
            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            // parse using builder to get DOM representation of the XML file
            Document dom = dBuilder.parse(inputStream);
            // getElementsByTagName searches the whole document, so item elements are read wherever
            // they sit, whatever their parent is.
            NodeList nodeList = dom.getElementsByTagName("item");
            final int nodeListLength = nodeList.getLength();
            String appName;
            String packageName;
            String className;
            String imageFileName;
            String settingFileName;
            String preLoad;
            String version;
            String idleClock;
            String clockType;
            String pushPrivilegeVal;

            Log.d(TAG, "nodeListLength = " + nodeListLength);

            // Skip duplicated package names.
            Set<String> packageNameList = new HashSet<String>();
            for(int i = 0; i < nodeListLength; i++){

                Element node = (Element)nodeList.item(i);
                // For an element, getTextContent returns an empty string rather than null when
                // there is no text. The null test below therefore does not filter empty tags, and
                // an empty PackageName is kept like any other name.
                appName = node.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = node.getElementsByTagName("PackageName").item(0).getTextContent();
                className = node.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFileName = node.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFileName = node.getElementsByTagName("SettingFileName").item(0).getTextContent();
                preLoad = node.getElementsByTagName("PreLoad").item(0).getTextContent();
                if(packageName != null){
                    // The set holds only packages that were kept. A package dropped by
                    // checkNegativeSync is not recorded, so each later duplicate of it is checked
                    // again rather than skipped as a repeat.
                    if(packageNameList.contains(packageName)){
                        Log.d(TAG, "Already have package name : " + packageName);
                    }else{
                        Log.d(TAG, "new Package Name : "+ packageName);

                        NodeList versionVal = node.getElementsByTagName("Version");
                        if (versionVal != null && versionVal.getLength()>0) {
                            // A Version tag with no text yields an empty string. "dummy" is used
                            // only when the tag is absent altogether.
                            version = ((versionVal.item(0)!=null) ? versionVal.item(0).getTextContent() : "dummy");
                            Log.d(TAG, "version : " + version);
                        }
                        else
                        {
                            version = "dummy";
                        }
                        idleClock = node.getElementsByTagName("IsShown").item(0).getTextContent();

                        // ClockType is optional. When it is absent, the gap is logged and the
                        // clock is stored with an empty string as its type.
                        if (node.getElementsByTagName("ClockType").getLength() > 0)
                        {
                            clockType = node.getElementsByTagName("ClockType").item(0).getTextContent();
                        }
                        else
                        {
                            Log.e(TAG, "clockType is null!!! , packageName is : " + packageName );
                            clockType = "";
                        }

                        // PreLoad and IsShown are compared ignoring case, so TRUE and True both
                        // count as true. Any other text, including an empty tag, is false.
                        boolean isPreload = "true".equalsIgnoreCase(preLoad);
                        boolean isIdle = "true".equalsIgnoreCase(idleClock);

                        if(isIdle){
                            Log.i(TAG, "parseClockInfo() - idleClock is " + packageName);
                        }

                        NodeList appCategoryVal = node.getElementsByTagName("AppCategory");
                        String appCategory;
                        if (appCategoryVal != null && appCategoryVal.getLength()>0 && appCategoryVal.item(0)!=null)
                        {
                            appCategory = (node.getElementsByTagName("AppCategory").item(0).getTextContent());
                        }
                        else
                        {
                            appCategory = "WATCH_CLOCK";
                        }
                        // A category other than WATCH_CLOCK is only logged; the item is still
                        // kept, with the category it had in the file.
                        if(!"WATCH_CLOCK".equals(appCategory)){
                            Log.e(TAG, "parseClockInfo() appName = " + appName + ". AppCategory is wrong : " + appCategory);
                        }

                        NodeList hasElementNode;
                        // Reset for each item, so a PushPrivilege value from the previous item
                        // does not carry over to one that lacks the tag.
                        pushPrivilegeVal = "false";

                        hasElementNode = node.getElementsByTagName("PushPrivilege");
                        if ( (hasElementNode != null) &&
                                (hasElementNode.getLength() > 0) &&
                                (hasElementNode.item(0) != null)) {
                            pushPrivilegeVal = ((node.getElementsByTagName("PushPrivilege").item(0)).getTextContent());
                        } else {
                            Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName );
                        }

                        boolean pushPrivilege = "true".equalsIgnoreCase(pushPrivilegeVal);
                        // An item is added, and its package recorded for duplicate checks, only
                        // when the device does not report that package as disabled.
                        if( checkNegativeSync(mDeviceId, packageName) == false) {
                            clockSetupList.add( new ClocksSetup(appName, packageName, className, imageFileName, settingFileName, isPreload, version, isIdle, appCategory, clockType, pushPrivilege));
                            packageNameList.add(packageName);
                        }
                    }
                }else{
                    Log.d(TAG, "packageName is Null!");
                }
            }
            Log.e(TAG, "clockSetupList size ="+ clockSetupList.size());
            // clear followed by addAll keeps the caller's list object, so the references held by
            // DeviceSetup and manageSetupInfo see the result.
            clockList.clear();
            clockList.addAll(clockSetupList);
            Log.e(TAG, "clockList size ="+ clockList.size());
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here and again by the caller; the second close has no effect.
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "parseClockInfo() IOException in closing inputStream.");
            }
        }
    }

    /**
     * Clears the target list before parsing. Unlike parseClockInfo, a failure midway keeps the
     * items read so far, and an immediate failure leaves the list empty. No duplicate filtering is
     * done; every item that the device does not report as disabled is added.
     */
    private void parseMyAppsInfo(ArrayList<MyAppsSetup> myAppsList, InputStream inputStream) {
        if(myAppsList == null){
            //We do not have to return. Just make an empty list.
            Log.d(TAG, "parseMyAppsInfo() myAppsList is null...");
            myAppsList = new ArrayList<MyAppsSetup>();
        }

        myAppsList.clear();
        try {
            DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
            // parse using builder to get DOM representation of the XML file
            Document dom = dBuilder.parse(inputStream);
            NodeList nodeList = dom.getElementsByTagName("item");
            final int nodeListLength = nodeList.getLength();

            Log.d(TAG, "nodelist size = " + nodeListLength);
            String appName;
            String packageName;
            String className;
            String imageFileName;
            String settingFileName;
            String preLoad;
            String isAppWidget;
            String preCheckSettings;
            String version;
            String appCategory;
            String isRemovable;
            String pushPrivilege;
            String notiPrivilege;
            String noDisplay;

            //Do not have a wapp EVENT
            if (nodeListLength == 0) {
                // An app list file with no items asks the device for its app list over JSONSender
                // instead of parsing. The target list stays empty after this call.
                JSONObject message = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, mDeviceId);
                JSONSender sender = JSONSender.getInstance();
                sender.sendNotSecureMessage(message.toString());
                // Leaves without logging the list size; the stream is still closed below.
                return;
            } else {
                for (int i = 0; i < nodeListLength; i++) {
                    Element node = (Element) nodeList.item(i);

                    // These six tags are required. A missing one throws NullPointerException,
                    // which is caught below, and that item and all items after it are skipped.
                    appName = node.getElementsByTagName("AppName").item(0).getTextContent();
                    className = node.getElementsByTagName("ClassName").item(0).getTextContent();
                    packageName = node.getElementsByTagName("PackageName").item(0).getTextContent();
                    imageFileName = node.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    settingFileName = node.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    preLoad = (node.getElementsByTagName("PreLoad").item(0)).getTextContent();

                    // Unlike the clock parser, the comparison is made on the tag text directly. An
                    // empty PreLoad tag gives false.
                    boolean isPreload = preLoad.equalsIgnoreCase("true");

                    NodeList isAppWidgetVal = node.getElementsByTagName("IsAppWidget");
                    boolean isWidgetOnly = false;
                    if(isAppWidgetVal != null && isAppWidgetVal.getLength() > 0){
                        isAppWidget = (node.getElementsByTagName("IsAppWidget").item(0)).getTextContent();
                        isWidgetOnly = ( isAppWidget != null && isAppWidget.equalsIgnoreCase("true"));
                    }

                    NodeList preCheckSettingsVal = node.getElementsByTagName("PreCheckSettingsCondition");
                    if (preCheckSettingsVal != null && preCheckSettingsVal.getLength() > 0) {
                        preCheckSettings = (node.getElementsByTagName("PreCheckSettingsCondition").item(0)).getTextContent();
                        // Keeps the original text when it reads true in any case, for example
                        // TRUE. Boolean.valueOf below also ignores case, so TRUE becomes true.
                        preCheckSettings = (preCheckSettings.equalsIgnoreCase("true")) ? /*TRUE*/ preCheckSettings : /*FALSE*/"false";
                    } else {
                        preCheckSettings = "false";
                    }

                    NodeList versionVal = node.getElementsByTagName("Version");
                    // A missing Version gives the default 0.0.1. An empty tag gives an empty
                    // string instead of the default.
                    if (versionVal != null && versionVal.item(0) != null) {
                        version = (versionVal.item(0).getTextContent());
                    } else {
                        version = "0.0.1";
                    }

                    NodeList appCategoryVal = node.getElementsByTagName("AppCategory");
                    if (appCategoryVal != null && appCategoryVal.getLength()>0 && appCategoryVal.item(0)!=null){
                        appCategory = (node.getElementsByTagName("AppCategory").item(0).getTextContent());
                    }
                    else{
                        appCategory = "WATCH_APP";
                    }
                    if(!"WATCH_APP".equals(appCategory)){
                        Log.e(TAG, "parseMyAppsInfo() appname = " + appName + ". AppCategory is wrong : " + appCategory);
                    }

                    // IsRemovable, PushPrivilege, NotiPrivilege and NoDisplay follow one rule.
                    // Each becomes true only for the text true in any case; a missing or different
                    // tag becomes false, ready for Boolean.valueOf.
                    NodeList isRemovableVal = node.getElementsByTagName("IsRemovable");
                    if( isRemovableVal != null && isRemovableVal.getLength() > 0){
                        isRemovable = (node.getElementsByTagName("IsRemovable").item(0)).getTextContent();
                        isRemovable = ((isRemovable != null) && isRemovable.equalsIgnoreCase("true")) ?/*TRUE*/isRemovable:/*FALSE*/"false";
                    } else {
                        isRemovable = "false";
                    }

                    NodeList pushPrivilegeVal;
                    if( (pushPrivilegeVal = node.getElementsByTagName("PushPrivilege")) != null &&
                            pushPrivilegeVal.getLength() > 0 ){
                        pushPrivilege = (node.getElementsByTagName("PushPrivilege").item(0)).getTextContent();
                        pushPrivilege = ((pushPrivilege != null) && pushPrivilege.equalsIgnoreCase("true")) ?"true":"false";
                    } else {
                        pushPrivilege = "false";
                    }

                    NodeList notiPrivilegeVal;
                    if( (notiPrivilegeVal = node.getElementsByTagName("NotiPrivilege")) != null &&
                            notiPrivilegeVal.getLength() > 0 ){
                        notiPrivilege = (node.getElementsByTagName("NotiPrivilege").item(0)).getTextContent();
                        notiPrivilege = ((notiPrivilege != null) && notiPrivilege.equalsIgnoreCase("true")) ?"true":"false";
                    } else {
                        notiPrivilege = "false";
                    }

                    NodeList noDisplayVal;
                    if ((noDisplayVal = node.getElementsByTagName("NoDisplay")) != null &&
                            noDisplayVal.getLength() > 0) {
                        noDisplay = (node.getElementsByTagName("NoDisplay").item(0)).getTextContent();
                        noDisplay = ((noDisplay != null) && noDisplay.equalsIgnoreCase("true")) ? "true" : "false";
                    } else {
                        noDisplay = "false";
                    }

                    // 19 = KitKat
                    if(className.equalsIgnoreCase("com.samsung.message") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                        // On platform levels below KitKat, this one class gets the four-character
                        // text null as its setting file name, not a Java null reference.
                        settingFileName = "null";
                    }

                    MyAppsSetup myApps;
                    // The constructor takes its arguments by position. The booleans follow version
                    // and category in exactly this order, and saveMyAppsXML writes back only some
                    // of these fields.
                    myApps = new MyAppsSetup(appName, packageName, className, imageFileName, settingFileName, isWidgetOnly, isPreload, Boolean.valueOf(preCheckSettings), version, appCategory, Boolean.valueOf(isRemovable), Boolean.valueOf(pushPrivilege), Boolean.valueOf(notiPrivilege), Boolean.valueOf(noDisplay));

                    // Filtering happens after the object is built, so a package the device reports
                    // as disabled costs one status lookup and is then dropped.
                    if(checkNegativeSync(mDeviceId, packageName) == false) {
                        Log.d(TAG, "parseMyAppsInfo()  NOT Supporting Widget Only");
                        myAppsList.add(myApps);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                Log.e(TAG, "parseMyAppsInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseMyAppsInfo() myAppsList size = " + myAppsList.size());
    }


    /**
     * Clears the list first and appends each item the device does not report as disabled, with no
     * duplicate check. AppName, ClassName, ImageFileName, PackageName, SettingFileName and PreLoad
     * are required. Version, IsShown, FamilyName and AppCategory fall back to 0.0.1, false, none
     * and FONT.
     */
    private void parseFontsInfo(ArrayList<FontsSetup> fontsList, InputStream is) {
        if (fontsList == null) {
            Log.d(TAG, "parseFontsInfo() fontsList is null...");
            fontsList = new ArrayList<FontsSetup>();
        }
        fontsList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String className = null;
            String imageFullName = null;
            String packageName = null;
            String settingFullName = null;
            String version = "0.0.1";
            boolean preLoad = false;
            boolean isShown = false;
            String familyName = "none";
            String category = "FONT";
            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                // Defaults are reset at the top of each item, so a value from the previous item
                // never leaks into an item that lacks the tag. The same reset appears for IsShown
                // and FamilyName below.
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                isShown = false;
                NodeList isShownNodeList = element.getElementsByTagName("IsShown");
                if(isShownNodeList != null) {
                    Node node = isShownNodeList.item(0);
                    if(node != null){
                        String isShownStr = node.getTextContent();
                        // IsShown is true only for the text true in any case; an empty tag gives
                        // false.
                        isShown = (isShownStr != null && isShownStr.equalsIgnoreCase("true"));
                    }
                }
                familyName = "none";
                NodeList familyNameNodeList = element.getElementsByTagName("FamilyName");
                if(familyNameNodeList != null) {
                    Node node = familyNameNodeList.item(0);
                    if(node != null){
                        familyName = node.getTextContent();
                        Log.d(TAG, "parseFontsInfo() familyName : " + familyName);
                    }
                }

                // check appCategory
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                    category = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                } else {    // not found AppCategory, default : FONT
                    category = "FONT";
                }

                // A wrong category is logged but kept, as in the other list parsers.
                if (!"FONT".equals(category)) {
                    Log.e(TAG, "parseFontsInfo() appname = " + appName + ". AppCategory is wrong : " + category);
                }
                FontsSetup setup = new FontsSetup(appName, packageName, className, imageFullName, settingFullName,preLoad,version,isShown,familyName,category);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    fontsList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseFontsInfo() IOException in closing InputStream.");
                }
            }
        }

        Log.d(TAG, "parseFontsInfo() fontsList size = " + fontsList.size());
    }

    /**
     * Same pattern as parseFontsInfo, with IsInstalled also required and VoiceType defaulting to
     * male. The TTSSetup constructor takes the version before the image and setting file names,
     * unlike FontsSetup.
     */
    private void parseTTSInfo(ArrayList<TTSSetup> ttsList, InputStream is) {
        if (ttsList == null) {
            Log.d(TAG, "parseTTSInfo() ttsList is null...");
            ttsList = new ArrayList<TTSSetup>();
        }
        ttsList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String packageName = null;
            String className = null;
            String imageFullName = null;
            String settingFullName = null;
            String version = "0.0.1";
            boolean isInstalled = false;
            boolean preLoad = false;
            String voiceType = "male";
            String category = "TTS";

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                isInstalled = element.getElementsByTagName("IsInstalled").item(0).getTextContent().equalsIgnoreCase("true");
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                voiceType = "male";
                NodeList voiceTypeNodeList = element.getElementsByTagName("VoiceType");
                if(voiceTypeNodeList != null) {
                    Node node = voiceTypeNodeList.item(0);
                    if(node != null){
                        voiceType = node.getTextContent();
                        Log.d(TAG, "voiceType: "+voiceType);
                    }
                }

                // check appCategory
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if (appCategoryList != null && appCategoryList.getLength() > 0 && appCategoryList.item(0) != null) {
                    category = element.getElementsByTagName("AppCategory").item(0).getTextContent();
                } else {    // not found AppCategory, default : TTS
                    category = "TTS";
                }

                if (!"TTS".equals(category)) {
                    Log.e(TAG, "parseTTSInfo() appName = " + appName + ". AppCategory is wrong : " + category);
                }
                TTSSetup setup = new TTSSetup(appName, packageName, className, version, imageFullName, settingFullName, isInstalled, preLoad, voiceType, category);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    ttsList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed without a null check. Every caller in this class passes a
                // stream that is already open.
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "parseTTSInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseTTSInfo() ttsList size = " + ttsList.size());
    }

    /**
     * Clears the list and appends each item the device does not report as disabled. AppName,
     * PackageName, ClassName, ImageFileName, SettingFileName and PreLoad are required. AppCategory
     * is taken as written, without the mismatch log of the other parsers, and IsShown is not read.
     */
    private void parseIMEInfo(ArrayList<IMESetup> imeList, InputStream is) {
        if (imeList == null) {
            Log.d(TAG, "parseIMEInfo() imeList is null...");
            imeList = new ArrayList<IMESetup>();
        }
        imeList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String appName = null;
            String packageName = null;
            String className = null;
            String imageFullName = null;
            String settingFullName = null;
            String version = "0.0.1";
            String appCategory = "WATCH_IME";
            boolean preLoad = false;
            // No IsInstalled tag is read for IMEs, so every parsed IME is created as installed.
            boolean isInstalled = true;

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                appName = element.getElementsByTagName("AppName").item(0).getTextContent();
                packageName = element.getElementsByTagName("PackageName").item(0).getTextContent();
                className = element.getElementsByTagName("ClassName").item(0).getTextContent();
                imageFullName = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                settingFullName = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                version = "0.0.1";
                NodeList versionNodeList = element.getElementsByTagName("Version");
                if(versionNodeList != null) {
                    Node node = versionNodeList.item(0);
                    if(node != null){
                        version = node.getTextContent();
                    }
                }
                appCategory = "WATCH_IME";
                NodeList appCategoryList = element.getElementsByTagName("AppCategory");
                if(appCategoryList != null) {
                    Node node = appCategoryList.item(0);
                    if(node != null){
                        appCategory = node.getTextContent();
                        Log.d(TAG, "appCategory: "+appCategory);
                    }
                }
                preLoad = element.getElementsByTagName("PreLoad").item(0).getTextContent().equalsIgnoreCase("true");
                IMESetup setup = new IMESetup(appName, packageName, className, version, imageFullName, settingFullName, isInstalled, appCategory, preLoad);
                if(!checkNegativeSync(mDeviceId,packageName)){
                    imeList.add(setup);
                }
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "parseIMEInfo() IOException in closing InputStream.");
            }
        }
        Log.d(TAG, "parseIMEInfo() imeList size = " + imeList.size());
    }

    /**
     * Reads the item/packageName/className shape that saveAppsOrderXML writes; the itemperPage
     * value is ignored. Entries keep file order and are neither filtered nor de-duplicated. A
     * missing tag aborts the parse and keeps only the entries read before it.
     */
    private void parseAppsOrderInfo(ArrayList<AppsOrderSetup> appsOrderList, InputStream is) {

        if (appsOrderList == null) {
            Log.d(TAG, "parseAppOrderInfo() appsOrderList is null...");
            appsOrderList = new ArrayList<AppsOrderSetup>();
        }
        appsOrderList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("item");
            Log.d(TAG, "nodelist size = " + nlist.getLength());

            String packageName = null;
            String className = null;

            for (int i = 0; i < nlist.getLength(); i++) {

                Element element = (Element) nlist.item(i);
                packageName = element.getElementsByTagName("packageName").item(0).getTextContent();
                className = element.getElementsByTagName("className").item(0).getTextContent();
                AppsOrderSetup setup = new AppsOrderSetup(packageName, className);
                appsOrderList.add(setup);
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseAppsOrderInfo() IOException in closing InputStream.");
                }
            }
        }
    }

    /**
     * Collects every PackageName element in document order, wherever it sits, which fits the
     * Order/Items/PackageName layout that saveClocksOrderXML writes. TotalCount is not read: three
     * PackageName entries give a three-item list whatever TotalCount says.
     */
    private void parseClocksOrderInfo(ArrayList<ClocksOrderSetup> clocksOrderList, InputStream is) {
        if (clocksOrderList == null) {
            Log.d(TAG, "parseClocksOrderInfo() clocksOrderList is null...");
            clocksOrderList = new ArrayList<ClocksOrderSetup>();
        }
        clocksOrderList.clear();
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            NodeList nlist = doc.getElementsByTagName("PackageName");
            Log.d(TAG, "nodelist size = " + nlist.getLength());
            String packageName = null;

            for (int i = 0; i < nlist.getLength(); i++) {
                packageName = nlist.item(i).getTextContent();
                Log.d(TAG, "packageName" + packageName);
                ClocksOrderSetup setup = new ClocksOrderSetup(packageName);
                clocksOrderList.add(setup);
            }

        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseClocksOrderInfo() IOException in closing InputStream.");
                }
            }
        }
    }

    /**
     * Returns null when any step throws. All nine tags must exist, and clockcolor must parse as an
     * int. The boolean tags are true only for exact lowercase true. Example: smartrelay TRUE gives
     * false, clockcolor 3 gives 3, and a blank clockcolor makes the whole result null.
     */
    private SettingsSetup parseSettingsInfo(InputStream is) {
        SettingsSetup setting = null;
        try {
            DocumentBuilderFactory dbf;
            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is, null);

            String smartRelay = doc.getElementsByTagName("smartrelay").item(0).getTextContent();
            String wakeupByGesture = doc.getElementsByTagName("wakeupbygesture").item(0).getTextContent();
            String alwaysOnClock = doc.getElementsByTagName("alwaysonclock").item(0).getTextContent();
            String musicController = doc.getElementsByTagName("musiccontroller").item(0).getTextContent();
            String powerKeyDoublePressing = doc.getElementsByTagName("powerkeydoublepressing").item(0).getTextContent();
            String clockColor = doc.getElementsByTagName("clockcolor").item(0).getTextContent();
            String contacts = doc.getElementsByTagName("contacts").item(0).getTextContent();
            String logs = doc.getElementsByTagName("logs").item(0).getTextContent();
            String safety = doc.getElementsByTagName("safety").item(0).getTextContent();


            boolean smartRelayVal = getBooleanValFromString(smartRelay);
            // wake up by gesture is on for "on", "on1" or "true"
            boolean wakeupByGestureVal = ((wakeupByGesture.equals("on") || wakeupByGesture.equals("on1")) || (wakeupByGesture.equals("true")));
            boolean alwaysOnClockVal = getBooleanValFromString(alwaysOnClock);
            boolean musicControllerVal = getBooleanValFromString(musicController);
            // Integer.parseInt throws NumberFormatException for text such as 1.5 or an empty tag.
            // The catch below turns that into a null result.
            int clockColorVal = Integer.parseInt(clockColor);
            boolean contactsVal = getBooleanValFromString(contacts);
            boolean logsVal = getBooleanValFromString(logs);
            boolean safetyVal = getBooleanValFromString(safety);
            Context context = HMApplication.getAppContext();
            setting = new SettingsSetup();
            // The raw wakeupbygesture and powerkeydoublepressing strings are stored, not derived
            // flags. wakeupByGestureVal is used only in the log line below.
            setting.initSettingsSetup(smartRelayVal, wakeupByGesture, alwaysOnClockVal, musicControllerVal, powerKeyDoublePressing, clockColorVal, contactsVal, logsVal, safetyVal);

            Log.d(TAG, "parseSettingsInfo() smartRelayVal : " + smartRelayVal + ", wakeupByGestureVal : "
                    + wakeupByGestureVal + ", alwaysOnClockVal : " + alwaysOnClockVal + ", musicControllerVal : "
                    + musicControllerVal +", powerkeyDoublePressingVal : "+powerKeyDoublePressing
                    + ", clockColorVal : " + clockColorVal + ", contactsVal : " + contactsVal
                    + ", contactsVal : " + contactsVal + ", logsVal : " + logsVal + ", safetyVal : " + safetyVal);

            // The wear on/off value comes from app preferences, not from the settings file, so
            // every successful parse picks up its current value.
            int wearOnOff = PrefUtils.getGearWearOnOffPref(context, "value");
            setting.setGearWearOnOff(wearOnOff);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning from the catch still runs the finally block, so the stream is closed on
            // failure too.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return setting;

    }

    @Override
    public ArrayList<ClocksSetup> getClockSetupList() {
        // Each getter creates and loads DeviceSetup on first use, and returns the live list held
        // there rather than a copy. Edits a caller makes to the returned list are what the save
        // methods later write.
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getClockSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getClockList():null;
    }

    @Override
    public ArrayList<ClocksOrderSetup> getClockOrderSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getClockOrderSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getClocksOrderList():null;
    }

    @Override
    public ArrayList<MyAppsSetup> getMyAppsSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getMyAppsSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getMyAppsList():null;
    }

    @Override
    public ArrayList<FontsSetup> getFontsSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getFontsSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getFontsList():null;
    }

    @Override
    public ArrayList<TTSSetup> getTTSSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getTTSSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getTTSList():null;
    }

    @Override
    public ArrayList<IMESetup> getIMESetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getIMESetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getIMEList():null;
    }

    @Override
    public ArrayList<AppsOrderSetup> getAppsOrderSetupList() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getAppsOrderSetupList()  mDeviceSetup is " + mDeviceSetup);
        return mDeviceSetup != null ? mDeviceSetup.getAppsOrderList():null;
    }

    @Override
    public SettingsSetup getSettingsSetup() {
        if(mDeviceSetup == null){
            getDeviceSetup();
        }
        Log.d(TAG, "getSettingsSetup()  mDeviceSetup is " + mDeviceSetup);
        // Null while the settings file is missing or failed to parse, and after removeSettings.
        return mDeviceSetup != null ? mDeviceSetup.getSettings():null;
    }


    /**
     * Writes <Order><TotalCount>n</TotalCount><Items><PackageName>…</PackageName>…</Items></Order>
     * from the in-memory order list. The old file is deleted before the new document is built, so
     * an exception from the builder or transformer reaches the caller with no file left. Returns
     * whether the file exists afterwards.
     */
    public boolean saveClocksOrderXML() throws Exception {
        boolean result = true;
        File f = new File(mDataFullPath + GlobalConst.XML_CLOCKS_ORDER);

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("Order");
        oldDoc.appendChild(root);


        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveClocksOrderXML() cannot clocklist_order.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            result = false;
            return result;
        }
        ArrayList<ClocksOrderSetup> clocksOrderSetupList = deviceSetup.getClocksOrderList();

        // Example: two order entries give a TotalCount text of 2 and two PackageName elements
        // under Items.
        int clocksOrderSetupList_size = clocksOrderSetupList.size();
        String clocksOrderSetupListSize = Integer.toString(clocksOrderSetupList_size);
        Log.d(TAG, "clocksOrderSetupList_size : " + clocksOrderSetupList_size);

        Element TotalCount = oldDoc.createElement("TotalCount");
        Text clocksOrderSetupListSize_text = oldDoc.createTextNode(clocksOrderSetupListSize);
        TotalCount.appendChild(clocksOrderSetupListSize_text);
        root.appendChild(TotalCount);

        Element items = oldDoc.createElement("Items");

        root.appendChild(items);

        // Entries are written in list order, which is the order parseClocksOrderInfo gives back on
        // the next load.
        for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
            Element item = oldDoc.createElement("PackageName");
            item.setTextContent(clocksOrderSetup.getPackageName());
            items.appendChild(item);
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();

        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }

    /**
     * Rewrites the apps order file as
     * <data><itemperPage>…</itemperPage><item><packageName/><className/></item>…</data>. The
     * lowercase tags are what parseAppsOrderInfo reads back. As in the other save methods, the old
     * file is deleted first and exceptions reach the caller.
     */
    public boolean saveAppsOrderXML() throws Exception {

        File f = new File(mDataFullPath + GlobalConst.XML_APPS_ORDER);

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("data");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveAppsOrderXML() cannot save apps_order.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element itemsPage = oldDoc.createElement("itemperPage");
        // Written as fixed text on every save; no method in this class reads it back.
        Text itemsPageSize_text = oldDoc.createTextNode("11");
        itemsPage.appendChild(itemsPageSize_text);
        root.appendChild(itemsPage);

        ArrayList<AppsOrderSetup> appsOrderSetupList = deviceSetup.getAppsOrderList();

        Element item;
        // List order becomes file order, and parseAppsOrderInfo returns the entries in that same
        // order.
        for (AppsOrderSetup appOrderSetup : appsOrderSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_packageName = oldDoc.createElement("packageName");
            item_packageName.setTextContent(appOrderSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("className");
            item_className.setTextContent(appOrderSetup.getClassName());
            item.appendChild(item_className);
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();

        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }
    /**
     * Returns null when the file is missing. The buffer is sized by available(), which for a newly
     * opened local file equals its remaining length, and is filled by one read whose byte count is
     * only logged. An IOException after allocation returns that array as it stands.
     */
    public byte[] getImageByteArray(String imageName) {
        byte[] imageByteArray = null;
        File imgFile = new File(mDataFullPath + imageName);
        FileInputStream imgFis = null;
        BufferedInputStream imgBis = null;
        int imgFisSize = 0;

        if (imgFile.exists()) {
            Log.d(TAG, "getImageByteArray() " + imgFile.getAbsolutePath() + " exists..");
            try {
                imgFis = new FileInputStream(imgFile);
                imgBis = new BufferedInputStream(imgFis);

                imageByteArray = new byte[imgBis.available()];
                imgFisSize = imgBis.read(imageByteArray);

                imgBis.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (imgBis != null) {
                    try {
                        imgBis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "getImageByteArray() imgData.length = "
                + (imageByteArray != null ? imageByteArray.length : 0) + ", imgFisSize = "
                + imgFisSize);
        return imageByteArray;
    }

    /**
     * Returns the file's text. It returns null when the file is missing or larger than 10,000,000
     * bytes as reported by available(). An empty file gives an empty string, because a zero-length
     * read returns 0 and the loop ends at once. An IOException while reading returns whatever was
     * appended before it.
     */
    public String getAppSettingString(String settingFileName) {
        Log.d(TAG, "getAppSettingString()  settingFileName = " + settingFileName);
        File settingFile = new File(mDataFullPath + settingFileName);
        InputStream is = null;
        int isSize = 0;
        FileInputStream fis = null;
        StringBuilder sb = null;
        String appsettingData = null;
        if (settingFile.exists()) {
            try {
                fis = new FileInputStream(settingFile);
                is = new BufferedInputStream(fis);
                isSize = is.available();
                // The size limit is checked before the buffer is allocated, so an oversized file
                // never allocates its full size. Both streams are closed before null is returned.
                if (isSize > 10000000) {
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    Log.e(TAG,
                            "getAppSettingString() "
                                    + "InputStream too large !!!!!! Failed to load appsetting to plugin..."
                                    + " returning null. isSize = " + isSize);
                    is.close();
                    fis.close();
                    return null;
                }
                byte[] data = new byte[isSize];
                sb = new StringBuilder();

                int bytecount = 0;
                // Each chunk is decoded with the platform default charset. read returns -1 at end
                // of file, which also ends the loop.
                while ((bytecount = is.read(data)) > 0) {
                    sb.append(new String(data, 0, bytecount));
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.e(TAG, "Not exists settingFile!!!");
        }

        if (sb != null) {
            appsettingData = sb.toString();
            Log.d(TAG, "getAppSettingString() sb.length = " + appsettingData);
        } else {
            Log.e(TAG, "getAppSettingString() NO String in file => "
                    + settingFile.getAbsolutePath());
        }

        return appsettingData;
    }

    /**
     * Replaces the stored clock list reference with the caller's list. Nothing reaches disk until
     * saveClockXML runs.
     */
    public void setChangedClockSetup(ArrayList<ClocksSetup> clocksSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedClockSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }
        deviceSetup.changeClockList(clocksSetupList);
    }

    /**
     * Swaps in the caller's order list as it is; saveClocksOrderXML must run to persist it.
     */
    public void setChangedClocksOrderSetup(
            ArrayList<ClocksOrderSetup> clocksOrderSetupList) {

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG,
                    "setChangedClocksOrderSetup() deviceSetup for mDeviceId(" + mDeviceId
                            + ") is null...");
            return;
        }

        deviceSetup.changeClockOrderList(clocksOrderSetupList);

    }

    /**
     * Swaps in the caller's app list; saveMyAppsXML must run to persist it.
     */
    public void setChangedMyAppSetup(ArrayList<MyAppsSetup> myappsSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedMyAppSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }
        deviceSetup.changeMyAppList(myappsSetupList);
    }

    /**
     * Swaps in the caller's apps order list; saveAppsOrderXML must run to persist it.
     */
    public void setChangedAppsOrderSetup(ArrayList<AppsOrderSetup> appsOrderSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG,
                    "setChangedAppsOrderSetup() deviceSetup for mDeviceId(" + mDeviceId
                            + ") is null...");
            return;
        }
        deviceSetup.changeAppsOrderList(appsOrderSetupList);
    }

    /**
     * Swaps in the caller's font list; saveFontXML must run to persist it.
     */
    public void setChangedFontSetup(ArrayList<FontsSetup> fontList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedFontSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeFontsList(fontList);
    }

    /**
     * Swaps in the caller's TTS list; saveTTSXML must run to persist it.
     */
    public void setChangedTTSSetup(ArrayList<TTSSetup> ttsList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedTTSSetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeTTSList(ttsList);
    }

    /**
     * Swaps in the caller's IME list; saveIMEXML must run to persist it.
     */
    public void setChangedIMESetup(ArrayList<IMESetup> imeSetupList) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setChangedIMESetup() deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return;
        }

        deviceSetup.changeIMEList(imeSetupList);
    }

    /**
     * The file is edited first, then the in-memory record. saveSetting writes nothing when the
     * settings file is missing or lacks the tag, yet the in-memory value is still updated.
     */
    public void setChangedSettingsSetup(String prop, String value) {
        saveSetting(prop, value);
        updateSettingsSetup(prop, value);
    }

    /**
     * Reloads one category into the existing DeviceSetup; an index outside the four cases does
     * nothing. Reloading the clock list also posts the HMSetupHandler message that
     * setSetupDataFromFile sends after each clock load.
     */
    public void setDevcieSetupFromXML(int indexContext) {
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "setDevcieSetupFromXML() deviceSetup for mDeviceId(" + mDeviceId
                    + ") is null.. ");
            return;
        }

        // 1: clocks, 2: my apps, 5: settings, 6: fonts
        switch (indexContext) {
            case GlobalConst.DEVICE_SETUP_TYPE_CLOCKS:
                deviceSetup.setSetupDataFromFile(GlobalConst.XML_CLOCKLIST);
                break;
            case GlobalConst.DEVICE_SETUP_TYPE_MYAPPS:
                deviceSetup.setSetupDataFromFile(GlobalConst.XML_WAPPLIST);
                break;
            case GlobalConst.DEVICE_SETUP_TYPE_SETTINGS:
                deviceSetup.setSetupDataFromFile(GlobalConst.XML_SETTINGS_RESULT);
                break;
            case GlobalConst.DEVICE_SETUP_TYPE_FONTS:
                deviceSetup.setSetupDataFromFile(GlobalConst.XML_FONTLIST);
                break;
        }
    }

    /**
     * Appends to the end of the in-memory order list without checking for an existing entry, so
     * adding a package twice lists it twice. saveClocksOrderXML must run to persist the change.
     */
    public void addClocksOrderSetup(String packageName) {
        Log.i(TAG, "addClocksOrderSetup() - packageName : " + packageName);

        if (mDeviceSetup != null) {
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = mDeviceSetup.getClocksOrderList();
            ClocksOrderSetup clocksOrderSetup = new ClocksOrderSetup(packageName);
            clocksOrderSetupList.add(clocksOrderSetup);
        } else {
            Log.e(TAG, "mDeviceSetup is null!!!");
        }
    }
    /**
     * Removes only the first entry with this package, and only from memory.
     */
    public void removeClocksOrderSetup(String packageName) {
        Log.i(TAG, "removeClocksOrderSetup() - packageName : " + packageName);

        if (mDeviceSetup != null) {
            ArrayList<ClocksOrderSetup> clocksOrderSetupList = mDeviceSetup.getClocksOrderList();

            for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
                if (clocksOrderSetup.getPackageName().equals(packageName)) {
                    // The break right after the removal is required. Continuing a for-each loop
                    // over an ArrayList after removing from it would throw
                    // ConcurrentModificationException on the next step.
                    clocksOrderSetupList.remove(clocksOrderSetup);
                    Log.d(TAG, "remove [" + packageName + "] from ClocksOrderList");
                    break;
                }
            }
        } else {
            Log.e(TAG, "mDeviceSetup is null!!!");
        }
    }

    /**
     * Writes AppName, PackageName, ClassName, ImageFileName, SettingFileName, IsAppWidget,
     * PreLoad, Version, AppCategory, IsRemovable and PushPrivilege for each item.
     * PreCheckSettingsCondition, NotiPrivilege and NoDisplay are not written, so they read as
     * false after a reload through parseMyAppsInfo.
     */
    public boolean saveMyAppsXML() throws Exception {
        File f = new File(mDataFullPath + GlobalConst.XML_WAPPLIST);

        if (f.exists()) {
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("Wapp");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveMyAppsXML() cannot save wapplist.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element item;
        ArrayList<MyAppsSetup> myappsSetupList = deviceSetup.getMyAppsList();
        // Items are written in list order. Apps dropped earlier by checkNegativeSync are not in
        // the list, so they are absent from the rewritten file.
        for (MyAppsSetup myAppsSetup : myappsSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_name = oldDoc.createElement("AppName");
            item_name.setTextContent(myAppsSetup.getName());
            item.appendChild(item_name);

            Element item_packageName = oldDoc.createElement("PackageName");
            item_packageName.setTextContent(myAppsSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("ClassName");
            item_className.setTextContent(myAppsSetup.getClassName());
            item.appendChild(item_className);

            Element item_imageFileName = oldDoc.createElement("ImageFileName");
            item_imageFileName.setTextContent(myAppsSetup.getImageName());
            item.appendChild(item_imageFileName);

            Element item_settingFileName = oldDoc.createElement("SettingFileName");
            item_settingFileName.setTextContent(myAppsSetup.getSettingFileName());
            item.appendChild(item_settingFileName);

            Element item_isWidget = oldDoc.createElement("IsAppWidget");
            item_isWidget.setTextContent(myAppsSetup.getAppType() ? "true"
                    : "false");
            item.appendChild(item_isWidget);

            Element item_isPreload = oldDoc.createElement("PreLoad");
            item_isPreload.setTextContent(myAppsSetup.getPreloadState() ? "true"
                    : "false");
            item.appendChild(item_isPreload);

            Element item_version = oldDoc.createElement("Version");
            item_version.setTextContent(myAppsSetup.getVersion());
            item.appendChild(item_version);

            Element item_appCategory = oldDoc.createElement("AppCategory");
            item_appCategory.setTextContent(myAppsSetup.getAppCategory());
            item.appendChild(item_appCategory);

            Element item_isRemovable = oldDoc.createElement("IsRemovable");
            item_isRemovable.setTextContent(myAppsSetup.getIsRemovable() ? "true"
                    : "false");
            item.appendChild(item_isRemovable);

            Element item_isPushPrivilege = oldDoc.createElement("PushPrivilege");
            item_isPushPrivilege.setTextContent(myAppsSetup.getPushPrivilege() ? "true"
                    : "false");
            item.appendChild(item_isPushPrivilege);


        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }

    /**
     * Writes every tag that parseFontsInfo reads. A save followed by a reload keeps the fonts
     * unchanged, apart from packages the device then reports as disabled.
     */
    public boolean saveFontXML() throws Exception {
        File f = new File(mDataFullPath + GlobalConst.XML_FONTLIST);

        if(f.exists()){
            boolean isF = f.delete();
            Log.d(TAG, "file delete result = " + isF);

        }

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document oldDoc = documentBuilder.newDocument();

        Element root = oldDoc.createElement("Font");
        oldDoc.appendChild(root);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveFontXML() cannot save fontlist.xml.. deviceSetup for mDeviceId("
                    + mDeviceId + ") is null...");
            return false;
        }

        Element item;
        ArrayList<FontsSetup> fontsSetupList = deviceSetup.getFontsList();
        for (FontsSetup fontsSetup : fontsSetupList) {
            item = oldDoc.createElement("item");
            root.appendChild(item);

            Element item_name = oldDoc.createElement("AppName");
            item_name.setTextContent(fontsSetup.getName());
            item.appendChild(item_name);

            Element item_packageName = oldDoc.createElement("PackageName");
            item_packageName.setTextContent(fontsSetup.getPackageName());
            item.appendChild(item_packageName);

            Element item_className = oldDoc.createElement("ClassName");
            item_className.setTextContent(fontsSetup.getClassName());
            item.appendChild(item_className);

            Element item_imageFileName = oldDoc.createElement("ImageFileName");
            item_imageFileName.setTextContent(fontsSetup.getImageName());
            item.appendChild(item_imageFileName);

            Element item_settingFileName = oldDoc.createElement("SettingFileName");
            item_settingFileName.setTextContent(fontsSetup.getSettingFileName());
            item.appendChild(item_settingFileName);

            Element item_isPreload = oldDoc.createElement("PreLoad");
            item_isPreload.setTextContent(fontsSetup.getPreloadState() ? "true"
                    : "false");
            item.appendChild(item_isPreload);

            Element item_version = oldDoc.createElement("Version");
            item_version.setTextContent(fontsSetup.getVersion());
            item.appendChild(item_version);

            Element item_isShown = oldDoc.createElement("IsShown");
            item_isShown.setTextContent(fontsSetup.getShownState() ? "true"
                    : "false");
            item.appendChild(item_isShown);

            Element item_family_name = oldDoc.createElement("FamilyName");
            item_family_name.setTextContent(fontsSetup.getFamilyName());
            item.appendChild(item_family_name);

            Element item_app_category = oldDoc.createElement("AppCategory");
            item_app_category.setTextContent(fontsSetup.getAppCategory());
            item.appendChild(item_app_category);

        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource domSource = new DOMSource(oldDoc);
        StreamResult streamResult = new StreamResult(f);

        transformer.transform(domSource, streamResult);
        return f.exists();
    }


    /**
     * Writes every tag that parseTTSInfo reads, including the required IsInstalled, under a TTS
     * root element. The old file is deleted first, and exceptions reach the caller.
     */
    public boolean saveTTSXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + GlobalConst.XML_TTSLIST);
        boolean isDeleted;
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element TTSList = document.createElement("TTS");
        document.appendChild(TTSList);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveTTSXML() cannot save ttslist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        for (TTSSetup setup : deviceSetup.getTTSList()) {
            Element rootChild = document.createElement("item");
            TTSList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getImageFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("IsInstalled");
            childType.setTextContent(setup.getInstalledState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("VoiceType");
            childType.setTextContent(setup.getVoiceType());
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(file));
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Writes the IME list under an IME root element, one item per IMESetup. The old file is
     * deleted first, and exceptions reach the caller instead of becoming a false result.
     */
    public boolean saveIMEXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + GlobalConst.XML_IMELIST);
        boolean isDeleted;
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element IMEList = document.createElement("IME");
        document.appendChild(IMEList);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveIMEXML() cannot save imelist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        for (IMESetup setup : deviceSetup.getIMEList()) {
            Element rootChild = document.createElement("item");
            IMEList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getImageFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("IsShown");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadState() ? "true" : "false");
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(file));
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Writes every tag that parseClockInfo requires. PushPrivilege is not written, so reloaded
     * clocks get push privilege false. Because deletion comes first, a failed transform leaves no
     * clock list file, and the next setSetupDataFromFile call then returns early.
     */
    public boolean saveClockXML() throws Exception {
        boolean isSaveSuccess = false;
        File file = new File(mDataFullPath + GlobalConst.XML_CLOCKLIST);
        boolean isDeleted;
        if (file.exists()) {
            isDeleted = file.delete();
            Log.d(TAG, "file delete result = " + isDeleted);
        }
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element ClockList = document.createElement("Clock");
        document.appendChild(ClockList);

        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup == null) {
            Log.e(TAG, "saveClockXML() cannot save clocklist.xml.. deviceSetup for mDeviceId(" + mDeviceId + ") is null...");
            return false;
        }

        ArrayList<ClocksSetup> clockList = deviceSetup.getClockList();
        Log.d(TAG, "saveClockXML(): clockList:" + clockList);

        for (ClocksSetup setup : clockList) {
            Element rootChild = document.createElement("item");
            ClockList.appendChild(rootChild);

            Element childType = document.createElement("AppName");
            childType.setTextContent(setup.getClockName());
            rootChild.appendChild(childType);

            childType = document.createElement("PackageName");
            childType.setTextContent(setup.getPackageName());
            rootChild.appendChild(childType);

            childType = document.createElement("ClassName");
            childType.setTextContent(setup.getClassName());
            rootChild.appendChild(childType);

            childType = document.createElement("ImageFileName");
            childType.setTextContent(setup.getClockImageName());
            rootChild.appendChild(childType);

            childType = document.createElement("SettingFileName");
            childType.setTextContent(setup.getSettingFileName());
            rootChild.appendChild(childType);

            childType = document.createElement("PreLoad");
            childType.setTextContent(setup.getPreloadedState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("Version");
            childType.setTextContent(setup.getVersion());
            rootChild.appendChild(childType);

            childType = document.createElement("IsShown");
            childType.setTextContent(setup.getShownState() ? "true" : "false");
            rootChild.appendChild(childType);

            childType = document.createElement("AppCategory");
            childType.setTextContent(setup.getAppCategory());
            rootChild.appendChild(childType);

            childType = document.createElement("ClockType");
            childType.setTextContent(setup.getClockType());
            rootChild.appendChild(childType);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        // The transformer creates the file anew; the exists() check below only confirms that it is
        // present.
        transformer.transform(new DOMSource(document), new StreamResult(file));
        if (file.exists()) {
            isSaveSuccess = true;
        }
        return isSaveSuccess;
    }

    /**
     * Changes the text of the first element with the given tag in the settings file and writes the
     * whole document back, as indented UTF-8. A missing file does nothing. All exceptions are
     * printed, not thrown.
     */
    public void saveSetting(String element, String value) {
        Log.d(TAG, "saveSetting():: element = " + element + ", value = " + value);
        InputStream inputStream = null;
        FileOutputStream fileOuputStream = null;
        StreamResult streamResult = null;

        try {
            File settingFile = new File(mDataFullPath + GlobalConst.XML_SETTINGS_RESULT);
            // A missing settings file is skipped silently. createInitialSyncSettings is the method
            // in this class that creates the file.
            if (settingFile.exists()) {
                Log.d(TAG, "saveSetting():: " + settingFile.getAbsolutePath() + "is exist");

                inputStream = new BufferedInputStream(new FileInputStream(settingFile));

                Document document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(inputStream, null);

                // Only the first matching element changes. item(0) is null for an unknown tag, and
                // the resulting NullPointerException is thrown before the output stream opens, so
                // the file stays intact.
                Node newParent = document.getElementsByTagName(element).item(0);
                newParent.setTextContent(value);

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                DOMSource source = new DOMSource(document);
                File file = new File(mDataFullPath + GlobalConst.XML_SETTINGS_RESULT);
                // Opening the output stream truncates the file. The document was fully parsed from
                // it above, so no content is lost before the transform writes it back.
                fileOuputStream = new FileOutputStream(file);
                streamResult = new StreamResult(fileOuputStream);

                transformer.transform(source, streamResult);

                Log.d(TAG, "saveSetting():: save setting finished");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOuputStream != null) {
                try {
                    fileOuputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The StreamResult wraps the same FileOutputStream closed just above; closing it a
            // second time has no effect.
            try {
                if (streamResult != null && streamResult.getOutputStream() != null) {
                    streamResult.getOutputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks the items whose PackageName equals the argument as shown, first in the file and then
     * in memory. Example: items a(shown), b, c with argument b end as false, true, false. The
     * in-memory update runs even when the file step failed, so the two can differ. An argument
     * matching nothing clears every flag.
     */
    public void changeIdleClock(String idleClockPackageName) {
        Log.i(TAG, "changeIdleClock() - idleClockPackageName = " + idleClockPackageName);

        File file = new File(mDataFullPath + GlobalConst.XML_CLOCKLIST);
        Log.d(TAG, "changeIdleClock file = " + file);

        FileInputStream fIn = null;
        BufferedInputStream bIn = null;
        try {
            // A missing clock list file throws FileNotFoundException here, and control goes
            // straight on to the in-memory update below.
            fIn = new FileInputStream(file);
            if (file.exists()) {
                bIn = new BufferedInputStream(fIn);
                Log.d(TAG, "changeIdleClock() save to XML file, filepath = " + file.getAbsolutePath());
                if (file.exists()) {
                    try {
                        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document = documentBuilder.parse(bIn);
                        NodeList nodeList = document.getElementsByTagName("item");
                        Log.d(TAG, "nodelist size = " + nodeList.getLength());

                        int size = nodeList.getLength();
                        // change false to all items
                        for (int i = 0; i < size; i++) {
                            // Every item must have an IsShown element. A missing one throws inside
                            // the catch-all below, and the file is not written.
                            Element rootChild = (Element)nodeList.item(i);
                            Element childType = (Element)rootChild.getElementsByTagName("IsShown").item(0);
                            childType.setTextContent("false");
                        }

                        // Matching uses exact, case-sensitive equality. Several items with the
                        // same package would all be marked shown.
                        for (int i = 0; i < size; i++) {
                            Element rootChild = (Element)nodeList.item(i);
                            Element childType = (Element)rootChild.getElementsByTagName("PackageName").item(0);
                            String packageName = childType.getTextContent();
                            if (packageName.equals(idleClockPackageName)) {
                                childType = (Element)rootChild.getElementsByTagName("IsShown").item(0);
                                childType.setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        // The transformer writes straight to the file being edited. Parsing has
                        // already consumed the input stream, so reading and writing do not
                        // overlap.
                        transformer.transform(new DOMSource(document), new StreamResult(file));

                        bIn.close();
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            bIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bIn != null) {
                try {
                    bIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The in-memory list follows the same rule, through setShownState on each ClocksSetup.
        DeviceSetup deviceSetup = getDeviceSetup();
        if (deviceSetup != null) {
            ArrayList<ClocksSetup> clocksSetupList = deviceSetup.getClockList();
            if (clocksSetupList != null) {
                for(ClocksSetup clocksSetup : clocksSetupList) {
                    if (clocksSetup.getPackageName().equals(idleClockPackageName)) {
                        Log.d(TAG, "set idle clock to clocksSetupList in deviceSetup.");
                        clocksSetup.setShownState(true);
                    } else {
                        clocksSetup.setShownState(false);
                    }
                }
            }
        }
    }


    @Override
    public void changeIdleWatchfaceandSendJson(String className) {
        // The argument is used as a package name: changeIdleClock matches it against PackageName,
        // and sendClockChangeOrder receives it with the device id.
        changeIdleClock(className);
        ClockSettingsJSONReceiver.getInstance().sendClockChangeOrder(className, this.mDeviceId);
    }

    /**
     * Edits only the fonts file. Every IsShown becomes false, then each item whose FamilyName
     * equals the argument becomes true. The in-memory fonts list is untouched, so
     * getFontsSetupList shows the old selection until a reload. An item lacking IsShown or
     * FamilyName throws and leaves the file unchanged.
     */
    public void changeIdleFont(String selectedFontFamilyName) {
        File xmlFile = new File(this.mDataFullPath + GlobalConst.XML_FONTLIST);
        Log.d(TAG, "changeIdleFont file = " + xmlFile);
        FileInputStream isFileStream = null;
        InputStream isXmlStream = null;
        try {
            isFileStream = new FileInputStream(xmlFile);
            if (xmlFile.exists()) {
                isXmlStream = new BufferedInputStream(isFileStream);
                Log.d(TAG, "changeIdleFont() save to XML file, filepath = " + xmlFile.getAbsolutePath());
                if (xmlFile.exists()) {
                    try {
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(isXmlStream);
                        NodeList n = document.getElementsByTagName("item");
                        Log.d(TAG, "nodelist size = " + n.getLength());
                        int nListTotal = n.getLength();
                        // Hide every font first, then show only the selected family
                        for (int j = 0; j < nListTotal; j++) {
                            Element element = (Element) n.item(j);
                            // Only values that are true are rewritten; items already false are
                            // left as they are.
                            if (element.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("false");
                            }
                        }
                        for (int i = 0; i < nListTotal; i++) {
                            Element element = (Element) n.item(i);
                            // FamilyName must match exactly, case included; several matching items
                            // would all be shown.
                            if (element.getElementsByTagName("FamilyName").item(0).getTextContent().equals(selectedFontFamilyName)) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        DOMSource source = new DOMSource(document);
                        StreamResult result = new StreamResult(xmlFile);
                        transformer.transform(source, result);
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            isXmlStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isFileStream != null) {
                try {
                    isFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isXmlStream != null) {
                try {
                    isXmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same two-pass edit as changeIdleFont, applied to the IME file and matched on ClassName, so
     * IMEs are selected by class rather than package. Memory is not updated, and parseIMEInfo does
     * not read IsShown back.
     */
    public void changeIdleIME(String className) {
        File xmlFile = new File(this.mDataFullPath + GlobalConst.XML_IMELIST);
        Log.d(TAG, "changeIdleIME file = " + xmlFile);
        FileInputStream isFileStream = null;
        InputStream isXmlStream = null;
        try {
            isFileStream = new FileInputStream(xmlFile);
            if (xmlFile.exists()) {
                isXmlStream = new BufferedInputStream(isFileStream);
                Log.d(TAG, "changeIdleIME() save to XML file, filepath = " + xmlFile.getAbsolutePath());
                if (xmlFile.exists()) {
                    try {
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(isXmlStream);
                        NodeList n = document.getElementsByTagName("item");
                        Log.d(TAG, "nodelist size = " + n.getLength());
                        int nListTotal = n.getLength();
                        // Hide every IME first, then show only the selected class
                        for (int j = 0; j < nListTotal; j++) {
                            Element element = (Element) n.item(j);
                            if (element.getElementsByTagName("IsShown").item(0).getTextContent().equals("true")) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("false");
                            }
                        }
                        for (int i = 0; i < nListTotal; i++) {
                            Element element = (Element) n.item(i);
                            if (element.getElementsByTagName("ClassName").item(0).getTextContent().equals(className)) {
                                element.getElementsByTagName("IsShown").item(0).setTextContent("true");
                            }
                        }
                        TransformerFactory factory = TransformerFactory.newInstance();
                        Transformer transformer = factory.newTransformer();
                        DOMSource source = new DOMSource(document);
                        StreamResult result = new StreamResult(xmlFile);
                        transformer.transform(source, result);
                    } catch (ParserConfigurationException e) {
                        Log.e(TAG, "ParserConfigurationException e = " + e);
                    } catch (Exception e) {
                        // This catch logs only the exception text, without a stack trace.
                        Log.e(TAG, "Exception e = " + e);
                    } finally {
                        try {
                            isXmlStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (isFileStream != null) {
                try {
                    isFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isXmlStream != null) {
                try {
                    isXmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates or overwrites the settings file with all nine tags that parseSettingsInfo requires.
     * Three come from the arguments; the rest are fixed: safety true, alwaysonclock false,
     * musiccontroller true, clockcolor 0, contacts true and logs true. The directory must already
     * exist, or FileOutputStream throws and the exception is only printed.
     */
    public void createInitialSyncSettings(String smartRelay, String wakeByGesture, String keyGuard) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            Document document = documentBuilderFactory.newDocumentBuilder().newDocument();
            Element root = document.createElement("root");
            document.appendChild(root);
            Element smartRelayTag = document.createElement("smartrelay");
            root.appendChild(smartRelayTag);
            smartRelayTag.setTextContent(smartRelay);
            Element wakeupByGestureTag = document.createElement("wakeupbygesture");
            root.appendChild(wakeupByGestureTag);
            wakeupByGestureTag.setTextContent(wakeByGesture);
            Element safetyTag = document.createElement("safety");
            root.appendChild(safetyTag);
            safetyTag.setTextContent("true");
            Element alwaysOnClockTag = document.createElement("alwaysonclock");
            root.appendChild(alwaysOnClockTag);
            alwaysOnClockTag.setTextContent("false");
            Element powerKeyDoublePressingTag = document.createElement("powerkeydoublepressing");
            root.appendChild(powerKeyDoublePressingTag);
            powerKeyDoublePressingTag.setTextContent(keyGuard);
            Element musicControlTag = document.createElement("musiccontroller");
            root.appendChild(musicControlTag);
            musicControlTag.setTextContent("true");
            Element clockColorTag = document.createElement("clockcolor");
            root.appendChild(clockColorTag);
            clockColorTag.setTextContent("0");
            Element phoneNumberAccessTag = document.createElement("contacts");
            root.appendChild(phoneNumberAccessTag);
            phoneNumberAccessTag.setTextContent("true");
            Element call_logsAccessTag = document.createElement("logs");
            root.appendChild(call_logsAccessTag);
            call_logsAccessTag.setTextContent("true");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The literal keys encoding and indent are the same property names as
            // OutputKeys.ENCODING and OutputKeys.INDENT, which saveSetting uses.
            transformer.setOutputProperty("encoding", "utf-8");
            transformer.setOutputProperty("indent", "yes");
            DOMSource source = new DOMSource(document);
            File resultFile = new File(this.mDataFullPath + GlobalConst.XML_SETTINGS_RESULT);
            // Closed in the finally block, so the file handle is released even when the transform
            // throws.
            OutputStream out = new BufferedOutputStream(new FileOutputStream(resultFile));
            try {
                transformer.transform(source, new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the AppName of the first item whose ClassName equals the name, case-sensitively. It
     * returns null when no item matches, the file is missing or parsing fails. Only an IOException
     * from the final close can escape.
     */
    public String getWappListDisplayName(String name) throws IOException {
        File file = new File(this.mDataFullPath + GlobalConst.XML_WAPPLIST);
        Log.e(TAG, "getWappListDisplayName() name = " + name);
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                NodeList n = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getElementsByTagName("item");
                int nListTotal = n.getLength();
                for (int i = 0; i < nListTotal; i++) {
                    Element e = (Element) n.item(i);
                    String tempClassName = e.getElementsByTagName("ClassName").item(0).getTextContent();
                    String returnString = e.getElementsByTagName("AppName").item(0).getTextContent();
                    if (tempClassName.equals(name)) {
                        inputStream.close();
                        Log.e(TAG, "getWappListDisplayName() returnString = " + returnString);
                        return returnString;
                    }
                    Log.e(TAG, "getWappListDisplayName() nothing");
                }
                inputStream.close();
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "getWappListDisplayName()  ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "getWappListDisplayName()  Exception e = " + e);
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return null;
    }


    /**
     * Get Package name equivalent to Class name
     *
     * @param name class name
     * @return package name
     */
    public String getWappListPackageName(String name) throws IOException {
        // The result is PackageName, a separator and ClassName: package a.b and class a.b.Main
        // give a.b/a.b.Main on Android. For none and lastworkout, the name itself comes back
        // unless the first item's ClassName matches, since the loop stops after that item. An
        // empty list, a missing file or no match gives null.
        String returnString = null;

        // The file name is built from literals here, not from GlobalConst.XML_WAPPLIST, which the
        // other app list methods use.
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
        // Mirrors one saved setting into the in-memory SettingsSetup. Unknown tags are ignored,
        // and nothing happens while settings are null. Boolean.valueOf ignores case, but
        // parseSettingsInfo accepts only lowercase true, so a stored TRUE reads true now and false
        // after a reload.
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

        if (tag.equals("smartrelay")) {
            deviceSetup.getSettings().setSmart(Boolean.valueOf(value));
        } else if (tag.equals("wakeupbygesture")) {
            // Only false, on, on1 and off are accepted for wakeupbygesture; any other text leaves
            // the current value in place.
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
            // Integer.valueOf throws NumberFormatException for non-numeric text. Nothing here
            // catches it, and by then saveSetting has already written the text to the file.
            deviceSetup.getSettings().setClockColor(Integer.valueOf(value));
        } else if (tag.equals("contacts")) {
            deviceSetup.getSettings().setContacts(Boolean.valueOf(value));
        } else if (tag.equals("logs")) {
            deviceSetup.getSettings().setLogs(Boolean.valueOf(value));
        } else if (tag.equals("safety")) {
            deviceSetup.getSettings().setSafety(Boolean.valueOf(value));
        }
    }

    /**
     * Writes data into a file directly under the data directory, creating the directory when
     * needed and replacing any existing file. A name that resolves outside the directory, such as
     * ../x.xml, is refused and only logged. Only IOException is caught.
     */
    public void pushResultFileToHM(String settingFileName, String data) {
        String filePath = mDataFullPath;
        Log.d(TAG, "pushResultFileToHM() "
                + " settingFileName = " + settingFileName
                + ", data = " + data
                + ", filePath = " + filePath + settingFileName);

        try {

            File dir = new File(filePath);
            if (!dir.exists()) {
                // A directory that cannot be created shows up later as FileNotFoundException from
                // FileOutputStream, which the IOException catch below prints.
                dir.mkdirs();
            }
            Log.d(TAG, "pushResultFileToHM file = " + dir);
            File file = new File(dir.getAbsolutePath() + File.separator + settingFileName);
            if (!isInsideFolder(dir, file)) {
                Log.e(TAG, "pushResultFileToHM() invalid settingFileName = " + settingFileName);
                return;
            }

            // The old file is deleted before writing, so a failed write leaves no file behind.
            if (file.exists()) {
                boolean deleted = file.delete();
                Log.d(TAG, "pushResultFileToHM() deleted = " + deleted);
            }

            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file));
            Log.d(TAG, "pushResultFileToHM() fos = " + fos);
            try {
                // getBytes encodes the text with the platform default charset.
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
     * Exact, case-sensitive match: true gives true, while True, TRUE, null and any other text give
     * false.
     */
    boolean getBooleanValFromString(String str) {
        if (str != null && str.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. A separator is
     * appended to the base so that a sibling such as dataX is not taken as inside data. With base
     * /f/t, ../x resolves to /f/x and fails, sub/a.xml passes, and an empty name resolves to the
     * directory itself and fails.
     */
    private static boolean isInsideFolder(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Reads only the first item of apps.xml into eight strings, in order: app name, package,
     * class, image file, setting file, IsAppWidget, PreLoad and PushPrivilege. A missing file
     * returns null. A parse error, an empty item list or a missing tag returns the array with all
     * eight slots null.
     */
    public String [] getAppsData() {
        String[] appsData = new String[8];


        File tmp = new File(mDataFullPath + "apps" + ".xml");

        if (tmp.exists()) {
            InputStream fis = null;
            try {
                fis = new BufferedInputStream(new FileInputStream(tmp));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(fis);
                NodeList nodeList = doc.getElementsByTagName("item");
                // item(0) is null when there are no items. The NullPointerException that follows
                // is caught below, and any further items are never read.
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
            appsData = null;
        }

        return appsData;
    }


    public void writeFileToDeviceDataFolder(String fileName , String data) {
        com.samsung.android.hostmanager.log.Log.i(TAG, "writeFileToDeviceDataFolder() - mDataFullPath : " + mDataFullPath);
        // The path is derived only when it is unset and a device id is known. With both null, the
        // text null becomes the prefix below.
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
            // Joined with a slash rather than File.separator; on Android both are the same
            // character. isInsideFolder then refuses names that escape the directory.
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

    /**
     * Byte variant of the method above. It writes data unchanged, with no charset conversion, and
     * does not log the content.
     */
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
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes into the create_clock_settings_xml subdirectory of the data directory, creating it
     * when missing. mDataFullPath is not derived here, so it must already be set.
     */
    public void writeFileToCreateClockSettingsXmlFolder(String fileName , String data) {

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

    /**
     * Runs the restore sequence for one device type. It reads the clock list and app list from the
     * restore location, re-sends unique clock settings, then tells the device which clock is shown
     * and sends the clock order when there is one. Any exception stops the sequence at that point
     * and is only printed.
     */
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
             // ClockUtils parses the clock list from the directory the backup manager reports. The
             // result replaces any earlier restore list.
             mRestoreClockList = ClockUtils.readClockListXML(BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(),
                     bnrManager) + GlobalConst.XML_CLOCKLIST);

              // A fresh list on each restore, so entries from an earlier restore are not mixed in.
              mRestoreWappList = new ArrayList<DetailedSetting>();

            String wattlistFullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + GlobalConst.XML_WAPPLIST;
            readWappListXML(wattlistFullPath, mRestoreWappList);

            // Looks up the backup manager again from deviceType and works on the clock list just
            // read.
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
                // The order is sent only when the in-memory order list has entries. getDeviceSetup
                // does not load that list, so it has entries only after manageSetupInfo,
                // addClocksOrderSetup or setChangedClocksOrderSetup filled it.
                if (listClockOrder != null && !listClockOrder.isEmpty()) {
                    ClockSettingsJSONReceiver.getInstance().sendClockOrderXml(mDeviceId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each restored clock of type pre-unique, a result is sent as a modification when its
     * settings file and the matching result file both exist in the backup directory. When the
     * settings file is missing, an install request is sent instead. Other types are skipped, and a
     * null mRestoreClockList does nothing.
     */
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

        ArrayList<ClocksSetup> clockList = mRestoreClockList;

        if (clockList != null) {
            int listSize = clockList.size();
            for (int i = 0; i < listSize; i++) {
                String clockName = clockList.get(i).getClockName();
                String clockPackageName = clockList.get(i).getPackageName();
                String clockSettingsFileName = clockList.get(i).getSettingFileName();
                String clockType = clockList.get(i).getClockType();

                // Setting files are looked up in the backup directory, while the clock list itself
                // was read from getInternalPathForDeviceType.
                File clockSetingsFile = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + clockSettingsFileName);

                if (clockSetingsFile.exists()) {
                    // split takes a regular expression, so the dot in _settings.xml matches any
                    // character. Example: face_settings.xml gives face_result.xml, while a name
                    // without the suffix, such as face.xml, gives face.xml_result.xml.
                    String resultFileName = clockSettingsFileName.split("_settings.xml")[0] + "_result.xml";
                    File resultFile = new File(BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + resultFileName);

                    if (resultFile.exists()) {
                        Log.d(TAG, "resultFile exist...");
                        Log.d(TAG, "Send Clock Setting...");

                        if (clockType.equals("pre-unique")) {


                            // Argument order here is type, package, clock name, result file name,
                            // device type.
                            ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify(clockType, clockPackageName, clockName, resultFileName, deviceType);
                        }
                    }
                } else {
                    Log.d(TAG, "Clock Setting XML not exist..");
                    Log.d(TAG, "Request to add unique watchfaces..");
                    if (clockType.equals("pre-unique")) {


                        // The install request carries the settings file name, not a result file
                        // name, since no settings file was found in the backup.
                        ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Install(clockType, clockPackageName, clockName, clockSettingsFileName, deviceType);
                    }
                }

            }
        }

    }


    /*
     * Holds the per-device setup lists and settings, with accessors, change
     * methods and remove methods that log the device id.
     */
    public class DeviceSetup {
        /**
         * Null until the settings file has been parsed successfully; removeSettings sets it back
         * to null.
         */
        private SettingsSetup mSettingsSetup;
        /**
         * Every list starts empty and stays non-null unless a change method is given null. The
         * loaders clear and refill these lists in place, while the change methods swap in the
         * caller's list.
         */
        private ArrayList<ClocksSetup> mClocksSetupList = new ArrayList<>();
        private ArrayList<ClocksOrderSetup> mClocksOrderSetupList = new ArrayList<>();
        private ArrayList<MyAppsSetup> mMyAppsSetupList = new ArrayList<>();
        private ArrayList<FontsSetup> mFontsSetupList = new ArrayList<>();
        private ArrayList<TTSSetup> mTTSSetupList = new ArrayList<>();
        private ArrayList<IMESetup> mIMESetupList = new ArrayList<>();
        private ArrayList<AppsOrderSetup> mAppsOrderSetupList = new ArrayList<>();

        protected DeviceSetup() {
            mClocksSetupList = new ArrayList<ClocksSetup>();
            mClocksOrderSetupList = new ArrayList<ClocksOrderSetup>();
            mMyAppsSetupList = new ArrayList<MyAppsSetup>();
            mFontsSetupList = new ArrayList<FontsSetup>();
            mTTSSetupList = new ArrayList<TTSSetup>();
            mIMESetupList = new ArrayList<IMESetup>();
            mAppsOrderSetupList = new ArrayList<AppsOrderSetup>();
        }

        /**
         * Loads one named file into the matching field. It returns quietly for a null or empty
         * name or a missing file, and a name matching none of the branches loads nothing. The
         * parsers keep the existing list objects, so references taken earlier see the new
         * contents.
         */
        public void setSetupDataFromFile(String fn) {
            // Exceptions other than FileNotFoundException are passed on unchecked
            try {
                if (fn == null || (fn != null && fn.length() < 1)) {
                    Log.e(TAG, "setSetupDataFromFile() fn is " + fn + "... wrong function call!!");
                    return;
                }

                // The path is derived only when a device id is known. Without one, a null prefix
                // is concatenated as text, and the existence test below is made against that path.
                if (mDeviceId != null && mDataFullPath == null) {
                    com.samsung.android.hostmanager.log.Log.e(TAG, "mDataFullPath is null!!!");
                    String deviceType = StatusUtils.getDeviceType(mDeviceId);
                    setDeviceType(deviceType);
                }

                File file = new File(mDataFullPath + fn);
                Log.d(TAG, "setSetupDataFromFile() - file = " + mDataFullPath + fn);
                if (!file.exists()) {
                    Log.e(TAG, "setSetupDataFromFile() - " + mDataFullPath + fn + " is not exist!!!");
                    return;
                }
                if (fn.equals(GlobalConst.XML_CLOCKLIST)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;

                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        // Recreates the list only after changeClockList was given null, so the
                        // parsed clocks have a list to go into.
                        if (mClocksSetupList == null) {
                            Log.d(TAG, "setSetupDataFromFile() mClocksSetupList is null...");
                            mClocksSetupList = new ArrayList<ClocksSetup>();
                        }
                        parseClockInfo(mClocksSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }

                    // Posted after every clock list load, whether or not parsing succeeded, with
                    // the device id under the key deviceId. The message is processed by
                    // HMSetupHandler.
                    Bundle data = new Bundle();
                    data.putString("deviceId", mDeviceId);
                    Message msg = HMSetupHandler.getInstance().obtainMessage(4000);
                    msg.setData(data);
                    HMSetupHandler.getInstance().sendMessage(msg);
                } else if (fn.equals(GlobalConst.XML_CLOCKS_ORDER)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseClocksOrderInfo(mClocksOrderSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }

                } else if (fn.equals(GlobalConst.XML_WAPPLIST)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseMyAppsInfo(mMyAppsSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals(GlobalConst.XML_FONTLIST)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseFontsInfo(mFontsSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals(GlobalConst.XML_APPS_ORDER)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        parseAppsOrderInfo(mAppsOrderSetupList, is);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                } else if (fn.equals(GlobalConst.XML_SETTINGS_RESULT)) {
                    FileInputStream inputStream = null;
                    InputStream is = null;
                    try {
                        inputStream = new FileInputStream(file);
                        is = new BufferedInputStream(inputStream);
                        // Replaced even by a failed parse, which stores null.
                        mSettingsSetup = parseSettingsInfo(is);
                        Log.d(TAG, "mSettingsSetup : " + mSettingsSetup);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "setSetupDataFromFile() FileNotFoundException - " + fn + " not exists yet");
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, "setSetupDataFromFile() IOException in closing inputStream - " + fn);
                            }
                        }
                    }
                }
            } catch (Throwable thrown) {
                throw rethrow$(thrown);
            }
        }

        /**
         * Stores the caller's list itself, not a copy. Later in-place loads and saves act on that
         * object.
         */
        protected void changeClockList(ArrayList<ClocksSetup> list) {
            mClocksSetupList = list;
        }

        protected void changeClockOrderList(ArrayList<ClocksOrderSetup> list) {
            mClocksOrderSetupList = list;
        }

        protected void changeMyAppList(ArrayList<MyAppsSetup> list) {
            mMyAppsSetupList = list;
        }

        protected void changeFontsList(ArrayList<FontsSetup> list) {
            mFontsSetupList = list;
        }

        protected void changeTTSList(ArrayList<TTSSetup> list) {
            mTTSSetupList = list;
        }

        protected void changeIMEList(ArrayList<IMESetup> list) {
            mIMESetupList = list;
        }

        protected void changeAppsOrderList(ArrayList<AppsOrderSetup> list) {
            mAppsOrderSetupList = list;
        }

        /**
         * The getters return the stored objects themselves, so callers share them with the loaders
         * and the save methods.
         */
        protected ArrayList<ClocksSetup> getClockList() {
            return mClocksSetupList;
        }

        protected ArrayList<ClocksOrderSetup> getClocksOrderList() {
            return mClocksOrderSetupList;
        }

        protected ArrayList<MyAppsSetup> getMyAppsList() {
            return mMyAppsSetupList;
        }

        protected ArrayList<FontsSetup> getFontsList() {
            return mFontsSetupList;
        }

        protected ArrayList<TTSSetup> getTTSList() {
            return mTTSSetupList;
        }

        protected ArrayList<IMESetup> getIMEList() {
            return mIMESetupList;
        }

        protected ArrayList<AppsOrderSetup> getAppsOrderList() {
            return mAppsOrderSetupList;
        }

        protected SettingsSetup getSettings() {
            return mSettingsSetup;
        }

        protected void setSettings(SettingsSetup setup) {
            Log.d(SetupManager.TAG, "setSettings : " + setup);
            mSettingsSetup = setup;
        }

        /**
         * Clears in place rather than replacing. A reference fetched earlier, as in
         * manageSetupInfo, is emptied too and then refilled by the parser.
         */
        protected void removeClockList() {
            mClocksSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeClockList() mDeviceID = ").append(mDeviceId).append(" ,mClocksSetupList = ").append(mClocksSetupList).toString());
        }

        protected void removeClocksOrderList() {
            mClocksOrderSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeClocksOrderList() mDeviceID = ").append(mDeviceId).append(" ,mClocksOrderSetupList = ").append(mClocksOrderSetupList).toString());
        }

        protected void removeMyAppsList() {
            mMyAppsSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeMyAppsList() mDeviceID = ").append(mDeviceId).append(" ,mMyAppsSetupList = ").append(mMyAppsSetupList).toString());
        }

        protected void removeFontsList() {
            mFontsSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeFontsList() mDeviceID = ").append(mDeviceId).append(" ,mFontsSetupList = ").append(mFontsSetupList).toString());
        }

        protected void removeTTSList() {
            mTTSSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeTTSList() mDeviceID = ").append(mDeviceId).append(" ,mTTSSetupList = ").append(mTTSSetupList).toString());
        }

        protected void removeIMEList() {
            mIMESetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeIMEList() mDeviceID = ").append(mDeviceId).append(" ,mIMESetupList = ").append(mIMESetupList).toString());
        }

        protected void removeAppsOrderList() {
            mAppsOrderSetupList.clear();
            Log.d(TAG, new StringBuilder().append("removeAppsOrderList() mDeviceID = ").append(mDeviceId).append(" ,mAppsOrderSetupList = ").append(mAppsOrderSetupList).toString());
        }

        protected void removeSettings() {
            mSettingsSetup = null;
            Log.d(TAG, new StringBuilder().append("removeSettings() mDeviceID = ").append(mDeviceId).append(" ,mSettingsSetup = ").append(mSettingsSetup).toString());
        }

        // Rethrows any throwable without the compiler requiring it to be declared.
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
	

	@Override
	public int restoreClockSettingsForPreType(String deviceId, String watchFacePackageName, String watchFaceClassName,
			String filename, String watchfaceType) {
		Log.i(TAG, "restoreClockSettingsForPreType()");
		// Returns 0 only when the backed-up settings file and its result file both exist and the
		// type is pre-watchface or pre-watchface-single. Every other outcome, an unavailable
		// backup manager included, returns 1. The backup manager is looked up by device id here,
		// while the unique-type restore looks it up by device type.
		int returnValue = 1 ;
		IBackupRestoreManager bnrManager = null;
		try {
			bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		if (bnrManager != null) {
			String fullpath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + filename;
			File file = new File(fullpath);
			if (file.exists()) {
				Log.d(TAG, "clock setting filename = " + filename);
				// Same result-name rule as the unique restore: abc_settings.xml becomes
				// abc_result.xml.
				String resultPrefix = (filename.split("_settings.xml")[0]);
				String resultFileName = resultPrefix + "_result.xml";
				Log.d(TAG, "clock setting result filename = " + resultFileName);
				String resultfullPath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(HMApplication.getAppContext(), bnrManager) + resultFileName;
				File resultFile = new File(resultfullPath);
				if (resultFile.exists() == true) {
					Log.d(TAG, "resultFile exist...");
					Log.d(TAG, "Send Clock Setting...");
					if (watchfaceType.equals("pre-watchface")){
						// Here the modify call receives the class name before the package name.
						// The unique restore passes the package before the clock name, so check
						// the argument order when editing either call.
						ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify("pre-watchface", watchFaceClassName, watchFacePackageName,resultFileName, deviceId);
						returnValue = 0;
					} else if(watchfaceType.equals("pre-watchface-single")){
						ClockSettingsJSONReceiver.getInstance().sendSettingResultXML_Modify("pre-watchface-single", watchFaceClassName, watchFacePackageName,resultFileName, deviceId);
						returnValue = 0;
					}
				} else {
					Log.d(TAG, "Clock result XML not exist..");
				}
			} else {
				Log.d(TAG, "Clock setting XML not exist..");
			}
		} else {
			Log.e(TAG, "async task restoreClockSettingsForPreType() bnrManager is Null");
		}
		
		return returnValue;
	}
	
	/**
	 * Appends one DetailedSetting per item, holding its PackageName and SettingFileName. Both tags
	 * are required, and a missing one ends the loop with the entries read so far. A missing file
	 * leaves the list unchanged; only an IOException from closing the stream can escape.
	 */
	private void readWappListXML(String filePath, ArrayList<DetailedSetting> list) throws Exception {
		InputStream is = null;
        File xmlFile = new File(filePath);
        Log.d(TAG, "readXML file = " + xmlFile);
        if (xmlFile.exists()) {
            try {
                // open the input stream
                is = new BufferedInputStream(
                        new FileInputStream(xmlFile));
                // setup the DOM parser
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // With this feature set, a file that declares a DOCTYPE fails to parse. The catch
                // below logs the failure, and the list stays as it was.
                try {
                    // reject DOCTYPE declarations so no external entities are resolved
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support the feature; keep its defaults
                }
                DocumentBuilder db;

          	    db = dbf.newDocumentBuilder();

                Document dom = db.parse(is);
                // get a list of child nodes matching the specific tag name
                NodeList nodeList = dom.getElementsByTagName("item");
                Log.d(TAG, "nodelist size = " + nodeList.getLength());

                // go through all the returned child nodes
                for (int i = 0, len = nodeList.getLength(); i < len; ++i) {
                    Element appElement = (Element) nodeList.item(i);

                    String pkgName = appElement.getElementsByTagName("PackageName").item(0).getTextContent();
                    String filename = appElement.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    DetailedSetting info = new DetailedSetting();
                    info.packageName = pkgName;
                    info.settingFileName = filename;
                    list.add(info);
                }
                Log.d(TAG, "readXML() installedClockList size = " + list.size());

            } catch (ParserConfigurationException e) {
                Log.e(TAG, "ParserConfigurationException e = " + e);
            } catch (Exception e) {
                Log.e(TAG, "Exception e = " + e);
                e.printStackTrace();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
	}
	
	/**
	 * For each restored app setting file found in the restore directory, derives the matching
	 * result file name the same way as the clock restores and logs whether it exists. Nothing is
	 * sent or written.
	 */
	private void restoreWappSettings(String deviceId){
		
		IBackupRestoreManager bnrManager = null;
		try {
			bnrManager = ManagerUtils.getBackupRestoreManager(deviceId);
		} catch (DeviceNotSupportedException e) {
			e.printStackTrace();
		}
		
		if(bnrManager == null){
			Log.e(TAG, "restoreWappSettings() bnrManager is Null");
			return;
		}
		
		if (mRestoreWappList != null) {
			for (int i = 0, len = mRestoreWappList.size(); i < len; i++) {
				String filename = mRestoreWappList.get(i).settingFileName;
				String packageName = mRestoreWappList.get(i).packageName;
				// Uses the directory from getInternalPathForDeviceType, not the Backup variant
				// that the clock restores use for their setting files.
				String fullpath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + filename;
				File file = new File(fullpath);

				if (file.exists()) {
					Log.d(TAG, "wapp setting filename = " + filename);
					String resultPrefix = (filename.split("_settings.xml")[0]);
					String resultFileName = resultPrefix + "_result.xml";
					Log.d(TAG, "wapp setting result filename = " + resultFileName);
					String resultfullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + resultFileName;
					File resultFile = new File(resultfullPath);
					if (resultFile.exists() == true) {
						Log.d(TAG, "resultFile exist...");
						Log.d(TAG, "Send Wapp Setting...");
					}
				}else{
					Log.d(TAG, "Clock Setting XML not exist..");
				}				
			}
		}
	}


}
