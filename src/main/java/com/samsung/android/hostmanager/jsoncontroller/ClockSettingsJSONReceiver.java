/*
 * Handles watch-face traffic between the phone and a connected wearable, in both directions.
 * onDataAvailable matches each incoming message id and hands the raw JSON to a handler. The
 * handler pulls fields out with JSONUtil.fromJSON, writes result, settings or icon files under the
 * device data folder, edits the ClocksSetup list kept by that device's SetupManager, and posts a
 * Message to HMSetupHandler for follow-up work. The public send methods read those stored files
 * back and send install, modify, order, idle-clock and uninstall requests through JSONSender. A
 * separate group of methods rebuilds a watch face's result XML: it parses the settings file,
 * overlays the stored result file, and writes a new document into the backup folder for the device
 * type. The only state kept between calls is the singleton and its one modify-result listener;
 * everything else lives in files and in managers looked up by device id.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.ClockUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import android.util.Base64;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.status.StatusUtils;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import android.content.pm.PackageManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsCondition;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;
import java.util.HashSet;
import java.util.Locale;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorFlowTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBG;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;
import java.io.FileNotFoundException;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import android.content.pm.PackageInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHands;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Fonts;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Implements JSONReceiver. onDataAvailable is the entry point for incoming data, the four
 * callbacks at the end of the class do nothing, and the public send, uninstall and create methods
 * are called on the shared instance with a device id.
 */
public class ClockSettingsJSONReceiver implements JSONReceiver {

    /**
     * Kept private so that code outside the class reaches the object through getInstance.
     */
    private ClockSettingsJSONReceiver() {}

    /**
     * Builds the object on the first call and returns that same object on later calls. The cast is
     * needed because the static field is declared with the interface type JSONReceiver.
     */
    public static ClockSettingsJSONReceiver getInstance() {
        if (instance == null)
            instance = new ClockSettingsJSONReceiver();
        return (ClockSettingsJSONReceiver) instance;
    }

    /**
     * Dispatches one incoming message by its id and returns true when a handler took it. An id
     * that matches none of the branches returns false and leaves the data untouched. The deviceId
     * passed in is what the handlers use to find the device's SetupManager, data folder and
     * message targets.
     */
    @Override
    public boolean onDataAvailable(String deviceId, String data) {
        // The id is read from the raw JSON string first. Each branch compares it against the id of
        // one HMMessage constant, and the first branch that matches wins.
        String msgID = JSONUtil.getMsgId(data);
        Log.i(TAG, "onDataAvailable - msgId: " + msgID);
        if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_INSTALL_REQ");
            handleWatchFaceInstallReq(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_INSTALL_RES");
            handleWatchFaceInstallRes(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_MODIFY_REQ");
            handleWatchFaceModifyReq(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_MODIFY_RES");
            handleWatchFaceModifyRes(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_UNINSTALL_REQ");
            handleUninstallWatchFaceReq(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_UNINSTALL_RES");
            handleUninstallWatchFaceRes(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_ADD_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UNIQUE_CLOCK_ADD_REQ");
            handleUniqueClockAddReq(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UNIQUE_CLOCK_DEL_REQ");
            handleUniqueClockDelReq(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_SETTING_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_UNIQUE_CLOCK_SETTING_REQ");
            handleUniqueClockSettingReq(data, deviceId);
            return true;
        } else if (msgID.endsWith(JSONUtil.HMMessage.MGR_WATCHFACE_ICON_UPDATE_REQ.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_ICON_UPDATE_REQ");
            // true makes the icon handler also post an icon-update message to HMSetupHandler after
            // the PNG is written. The install, modify and unique-setting paths call the same
            // method with false.
            handleWatchFaceIconUpdateReq(JSONUtil.HMMessage.MGR_WATCHFACE_ICON_UPDATE_REQ, data, deviceId,
                    true);
            return true;
        } else if (msgID.endsWith(JSONUtil.HMMessage.MGR_CLOCKSLIST_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCKSLIST_RES");
            // The received list is written to clocklist.xml and loaded back into the device setup
            // by handleClockListForRecover.
            handleClockListForRecover(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_RES");
            handleClockOrderList(data, deviceId);
            return true;
        }else if(msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ");
            // Only the device id is forwarded. The body of this message is not read.
            handleNotifyWatchFaceSetting(deviceId);
            return true;
        }
        return false;
    }

    /**
     * Stores the listener in the single field that handleWatchFaceModifyRes reads. A second call
     * replaces the first listener and passing null clears it. The return value only reports
     * whether a non-null listener was given.
     */
    public boolean registerWatchFaceModifyResultReceiver(WatchFaceModifyResultReceiver listener) {
        mWatchFaceModifyResultReceiver = listener;
        return listener != null ? true : false;
    }

    /**
     * Installs a watch face announced by the wearable. It rejects a package already listed as
     * pre-watchface-single and names that would leave the data folder, stores the sent result XML,
     * and copies the settings template picked by the result's ClockType. It then appends a new
     * ClocksSetup, saves it, writes the icon, schedules a setup update and answers with
     * MGR_WATCHFACE_INSTALL_RES. The early returns all happen before the list is changed, so the
     * saved clock XML stays as it was.
     */
    private void handleWatchFaceInstallReq(String data, String deviceId) {
        Log.i(TAG, "handleWatchFaceInstallReq()  deviceId = " + deviceId);
        // PackageName, label and data are read from the same message. data carries the result XML
        // text that is written to disk below.
        String installedWatchFacePackageName = (String) JSONUtil.fromJSON(
                JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, data,
                "PackageName");
        String appLabel = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ,
                data, "label");
        String resultXML = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ,
                data, "data");
        // Looks up the SetupManager for this device. With none, the install stops before any file
        // is written.
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);

        // errorChecking for setupManager
        if (setupManager == null) {
            Log.e(TAG, "setupMgr is null!!!");
            return;
        }

        // This list object is the one extended below and handed back through setChangedClockSetup
        // before saving.
        ArrayList<ClocksSetup> clocksSetupList = setupManager.getClockSetupList();

        // errorChecking for clocksSetupList
        if (clocksSetupList == null) {
            Log.e(TAG, "clocksSetupList is null!!!");
            return;
        }

        // check whether app was already added or not
        for (ClocksSetup clockSetup : clocksSetupList) {

            // Entries that this method creates get the clock type "pre-watchface", which the test
            // below does not match; only an entry already typed "pre-watchface-single" stops the
            // install.
            String packageNameOfClocksSetup = clockSetup.getPackageName();
            String clockTypeOfClocksSetup = clockSetup.getClockType();

            // a watch face of pre-watchface-single type is added only once
            if (packageNameOfClocksSetup.equals(installedWatchFacePackageName)
                    && clockTypeOfClocksSetup.equals("pre-watchface-single")) {
                Log.e(TAG, installedWatchFacePackageName
                        + " is pre-watchface-single type and it was already added!!!");
                return;
            }

        }

        // Both derived names must resolve to files directly inside the data folder. For example
        // "com.x.face" passes, while "../face" or "a/face" resolve to another directory and stop
        // the install before the result file is written.
        String dataFullPath = setupManager.getDataFullPath();
        if (!isDirectChildOf(dataFullPath, installedWatchFacePackageName + "_result.xml")
                || !isDirectChildOf(dataFullPath, installedWatchFacePackageName + "_settings.xml")) {
            Log.e(TAG, "invalid package name : " + installedWatchFacePackageName);
            return;
        }

        // Write result.xml from data and read its clock type by XML parser
        setupManager.writeFileToDeviceDataFolder((installedWatchFacePackageName + "_result.xml"),
                resultXML);
        // The full path is the data folder string with the file name appended directly, the same
        // form used in the check above.
        String resultFullPath = setupManager.getDataFullPath() + installedWatchFacePackageName
                + "_result.xml";
        File resultXMLFile = new File(resultFullPath);
        // Declared outside the try so the finally block can close it whether parsing succeeds or
        // fails.
        BufferedInputStream resultBIS = null;

        DocumentBuilder documentBuilder;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes in the tree instead of being replaced
            // by their content. The setting has to be made before the builder is created from this
            // factory.
            documentBuilderFactory.setExpandEntityReferences(false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            resultBIS = new BufferedInputStream(new FileInputStream(resultXMLFile));
            // A null system id gives the parser no base location for resolving relative
            // references.
            Document resultXML_Doc = documentBuilder.parse(resultBIS, null);
            if (resultXML_Doc != null) {
                // Reads the text of the first ClockType element below the root. A result without a
                // ClockType element makes item(0) null, and this call then throws.
                String clockType = resultXML_Doc.getDocumentElement()
                        .getElementsByTagName(TAG_CLOCK_TYPE).item(0).getTextContent();
                // For clock type "analog" the template is
                // "create_clock_settings_xml/analog_settings.xml", and it is copied to
                // "<package>_settings.xml" for this device.
                String defaultXMLPath = "create_clock_settings_xml"
                        + File.separator
                        + clockType
                        + "_settings.xml";
                String clockSettingFileName = installedWatchFacePackageName
                        + "_settings.xml";
                ClockUtils.copyFileFromXML(deviceId, defaultXMLPath, clockSettingFileName);
            } else {
                // A null document ends the install with the result file written, but with no
                // settings template copied and no list entry added.
                Log.e(TAG, "resultXML_Doc is null!!!");
                return;
            }

        } catch (SAXException e) {
            // A parse error also ends the install here. The finally block still closes the stream
            // before the method returns.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            return;
        } finally {
            if (resultBIS != null) {
                try {
                    resultBIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The package name serves as both package and app id, and the icon and settings names are
        // derived from it, e.g. "com.x.face.png" and "com.x.face_settings.xml". The entry starts
        // not displayed, not unique and not clickable, with clock mode "dummy" and type
        // "pre-watchface".
        ClocksSetup newClocksSetup = new ClocksSetup(appLabel, // appName
                installedWatchFacePackageName, // packageName
                installedWatchFacePackageName, // AppID
                installedWatchFacePackageName + ".png", // iconPath
                (installedWatchFacePackageName + "_settings.xml"), // clockSettingPath
                false, // bDisplayed
                "dummy", // clockMode
                false, // bUnique
                "WATCH_CLOCK", // appType
                "pre-watchface", // clockType
                false); // bClickable
        // The new entry goes at the end of the list.
        clocksSetupList.add(newClocksSetup);

        // The edited list is handed to the manager before saveClockXML is called. A save failure
        // is only printed and the install goes on.
        setupManager.setChangedClockSetup(clocksSetupList);

        try {
            setupManager.saveClockXML();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The install message may also carry an image. With noti false the icon is written as
        // <package>.png and no separate icon message is posted, because the setup-changed message
        // below follows anyway.
        handleWatchFaceIconUpdateReq(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, data,
                deviceId, false);

        // update the app after a short delay
        Bundle extra = new Bundle();
        extra.putString("pkgName", installedWatchFacePackageName);
        extra.putString("deviceId", deviceId);
        // The setup-changed message carries pkgName and deviceId in its bundle and is posted 200
        // ms later rather than at once.
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE);
        msg.setData(extra);
        HMSetupHandler.getInstance().sendMessageDelayed(msg,
                200L);

        // notify install process finished to Watch
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_RES, deviceId,
                installedWatchFacePackageName, "1");
        // The response carries the package name and "1", and goes out even when saveClockXML
        // failed above. Replies to the wearable in this class use sendSecureMessage, while the
        // requests sent from the send methods use sendNotSecureMessage.
        JSONSender.getInstance().sendSecureMessage(obj.toString());
    }

    /**
     * Canonical resolution removes "." and ".." parts and follows symbolic links, so the parent
     * comparison sees real directories. For base "/d/" the name "x_result.xml" gives parent "/d"
     * and true, while "../x_result.xml" gives parent "/" and false. A null base is treated as the
     * empty path, and an IOException during resolution gives false.
     */
    private static boolean isDirectChildOf(String baseFolder, String fileName) {
        try {
            File base = new File(baseFolder == null ? "" : baseFolder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles the wearable's report that an install finished. The result field holds the package
     * name, which is passed on as the new idle clock.
     */
    private void handleWatchFaceInstallRes(String data, String deviceId) {
        String resInstalledWatchFacePackageName = (String) JSONUtil.fromJSON(
                JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_RES, data,
                "result");
        Log.d(TAG, "handleWatchFaceInstallRes() - resInstalledWatchFacePackageName : "
                + resInstalledWatchFacePackageName);

        // sendClockChangeOrder returns without sending when the device is on an SCS connection.
        sendClockChangeOrder(resInstalledWatchFacePackageName, deviceId);
    }

    /**
     * Callback for the outcome of a modify request. In this class handleWatchFaceModifyRes is its
     * only caller.
     */
    public interface WatchFaceModifyResultReceiver {
        public void onWatchFaceModifyResultReceived(boolean result, ClocksSetup clocksSetup);
    }

    /**
     * Log tag used by the Log calls in this class.
     */
    private static final String TAG = "ClockSettingsJSONReceiver";

    /**
     * Holds the singleton. It is typed as the interface, so getInstance casts it back.
     */
    private static JSONReceiver instance;

    /**
     * Listener set through registerWatchFaceModifyResultReceiver. While it is null, modify results
     * are only logged.
     */
    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver;

    /**
     * Attribute names read from and written to the settings and result XML files.
     */
    public static final String ATTRIBUTE_NAME_GROUP = "group";

    public static final String ATTRIBUTE_NAME_TO = "to";
    public static final String ATTRIBUTE_NAME_PREVIEW = "preview";
    public static final String ATTRIBUTE_NAME_FROM = "from";
    public static final String ATTRIBUTE_NAME_SHARE = "share";

    /**
     * Attributes on the Preview and Background elements: the selected hand group, and the
     * changeable_* switches together with the per-background ids they control.
     */
    public static final String ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS = "selected_clock_hands";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND = "changeable_clock_hand";
    public static final String ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID = "selected_date_button_id";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON = "changeable_date_button";

    /**
     * Alpha, red, green and blue attributes of Color, PreColor and PostColor elements. Their
     * values are passed to the Color constructor as strings.
     */
    public static final String ATTRIBUTE_NAME_COLOR_A = "a";
    public static final String ATTRIBUTE_NAME_COLOR_R = "r";
    public static final String ATTRIBUTE_NAME_COLOR_G = "g";
    public static final String ATTRIBUTE_NAME_COLOR_B = "b";
    public static final String ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID = "selected_complication_bg_id";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG = "changeable_complication_bg";

    /**
     * Attributes that mark which dial, style, background, color or font is selected, plus id,
     * location and list_type used by items and complications.
     */
    public static final String ATTRIBUTE_NAME_USE_IMAGE = "usable_image";
    public static final String ATTRIBUTE_NAME_USE_SUB_LAYER = "usable_sub_layer";
    public static final String ATTRIBUTE_NAME_SELECTED_HAND_ID = "selected_hand_id";
    public static final String ATTRIBUTE_NAME_SELECTED_DIAL = "selected_dial";
    public static final String ATTRIBUTE_NAME_SELECTED_STYLE = "selected_style";
    public static final String ATTRIBUTE_NAME_SELECTED_BG = "selected_bg";
    public static final String ATTRIBUTE_NAME_SELECTED_COLOR = "selected_color";
    public static final String ATTRIBUTE_NAME_SELECTED_FONT = "selected_font";
    public static final String ATTRIBUTE_NAME_GALLERY_MENU = "gallery_menu";
    public static final String ATTRIBUTE_NAME_LOCATION = "location";
    public static final String ATTRIBUTE_NAME_LIST_TYPE = "list_type";
    public static final String ATTRIBUTE_NAME_ID = "id";

    /**
     * Name of the attribute whose value decides how an Item element is parsed and how it is
     * written back.
     */
    public static final String SETTINGS_TYPE_ATTRIBUTE = "setting_type";

    /**
     * Values of setting_type. noitem ends the Item loop in the settings parsers, and sampler
     * entries are left out of makeResultXML.
     */
    public static final String SETTINGS_TYPE_ATTRIBUTE_CHECKBOX = "checkbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_INPUTBOX = "inputbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_LISTBOX = "listbox";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CATEGORY = "category";
    public static final String SETTINGS_TYPE_ATTRIBUTE_SWITCH = "switch";
    public static final String SETTINGS_TYPE_ATTRIBUTE_BACKGROUND = "background";
    public static final String SETTINGS_TYPE_ATTRIBUTE_NO_ITEM = "noitem";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL = "clock_dial";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_HAND = "clock_hand";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_SAMPLER = "sampler";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_COLOR = "clock_color";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT = "clock_font";
    public static final String SETTINGS_TYPE_ATTRIBUTE_CLOCK_STYLE = "clock_style";
    /**
     * title_type value that picks the title branch, where items need no SubTitle element; in the
     * other branch SubTitle is required.
     */
    private static final String TITLE_TYPE_ATTRIBUTE = "title_type";
    private static final String TITLE_TYPE_ATTRIBUTE_TITLE = "title";

    /**
     * Element names used by the settings, result and clock catalog XML files.
     */
    public static final String TAG_ALL_LIST = "AllList";
    public static final String TAG_APPLICATION = "Application";
    public static final String TAG_BACKGROUND = "Background";
    public static final String TAG_BACKGROUNDS = "Backgrounds";
    public static final String TAG_BAR_TEXTURE = "BarTexture";
    public static final String TAG_CLOCKHAND = "ClockHand";
    public static final String TAG_CLOCKHANDS = "ClockHands";
    public static final String TAG_CLOCK_STYLE = "ClockStyle";
    public static final String TAG_CLOCK_TYPE = "ClockType";
    public static final String TAG_COLOR = "Color";
    public static final String TAG_COLOR_FLOW = "ColorFlow";
    public static final String TAG_COLOR_FLOW_TABLE = "ColorFlowTable";
    public static final String TAG_COLOR_FLOW_TABLES = "ColorFlowTables";
    public static final String TAG_COLOR_IMAGE = "ColorImage";
    public static final String TAG_COLOR_IMAGES = "ColorImages";
    public static final String TAG_COLOR_TABLE = "ColorTable";
    public static final String TAG_COLOR_TABLES = "ColorTables";
    public static final String TAG_COMPLICATION = "Complication";
    public static final String TAG_COMPLICATION_BG = "ComplicationBG";
    public static final String TAG_DATE = "Date";
    public static final String TAG_DATE_BUTTON = "DateButton";
    public static final String TAG_DIAL = "Dial";
    public static final String TAG_DISPLAY_INFORMATION = "DisplayInformation";
    public static final String TAG_DISPLAY_NAME = "DisplayName";
    public static final String TAG_D_DAY = "D-Day";
    public static final String TAG_FONT = "Font";
    public static final String TAG_FRAGMENT = "Fragment";
    public static final String TAG_GALLERY_IMAGE = "GalleryImage";
    public static final String TAG_GALLERY_IMAGES = "GalleryImages";
    public static final String TAG_HOUR = "Hour";
    public static final String TAG_IMAGE_FILE_NAME = "ImageFileName";
    public static final String TAG_ITEM = "Item";
    public static final String TAG_MAIN_TEXTURE = "MainTexture";
    public static final String TAG_MIN = "Min";
    public static final String TAG_PACKAGE_NAME = "PackageName";
    public static final String TAG_PKG_ID = "PkgId";
    public static final String TAG_POST_COLOR = "PostColor";
    public static final String TAG_PREVIEW = "Preview";
    public static final String TAG_PRE_COLOR = "PreColor";
    public static final String TAG_RESULT = "Result";
    public static final String TAG_SAMPLER = "Sampler";
    public static final String TAG_SCREEN = "Screen";
    public static final String TAG_SEC = "Sec";
    public static final String TAG_SELECTED_LIST = "SelectedList";
    public static final String TAG_SHADOW_TEXTURE = "ShadowTexture";
    public static final String TAG_SHORTCUT = "Shortcut";
    public static final String TAG_SHOW_DATE = "ShowDate";
    public static final String TAG_STYLE = "Style";
    public static final String TAG_SUBTITLE = "SubTitle";
    public static final String TAG_TEXT = "Text";
    public static final String TAG_TITLE = "Title";
    public static final String TAG_TYPEFACE = "Typeface";
    public static final String TAG_TYPEFACES = "Typefaces";
    public static final String TAG_VIEW = "View";
    public static final String TAG_VIEW_ITEM = "ViewItem";

    /**
     * Applies a modify request from the wearable. It stores the sent result XML and, when the
     * package is not yet listed, creates its settings file and list entry. It then writes the
     * icon, posts a setup-changed message without delay and replies with MGR_WATCHFACE_MODIFY_RES.
     */
    private void handleWatchFaceModifyReq(String message, String deviceId) {
        Log.i(TAG, "handleWatchFaceModifyReq()  deviceId = " + deviceId);
        JSONUtil.HMMessage wmMessage = JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_REQ;
        // The modify message carries the package name, its label and the result XML text in data.
        String packageName = (String) JSONUtil.fromJSON(wmMessage, message, "PackageName");
        String label = (String) JSONUtil.fromJSON(wmMessage, message, "label");
        String data = (String) JSONUtil.fromJSON(wmMessage, message, "data");
        // A name containing '/' or the platform separator is rejected before the result file is
        // written, since it is used to build file names below.
        if (!isFileNameOnly(packageName)) {
            Log.e(TAG, "handleWatchFaceModifyReq() - invalid PackageName!!!");
            return;
        }
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        // The result file is written before the list is searched, so an entry that already exists
        // still gets the new result.
        setupManager.writeFileToDeviceDataFolder(packageName + "_result.xml", data);
        // A null list skips both the search and the creation, but the icon, setup message and
        // reply still go out.
        ArrayList<ClocksSetup> clockSetupList = setupManager.getClockSetupList();
        if (clockSetupList != null) {
            boolean isExist = false;
            Iterator<ClocksSetup> it = clockSetupList.iterator();
            // The search stops at the first entry whose package equals the requested one.
            while (it.hasNext()) {
                if (packageName.equals(it.next().getPackageName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // A watch face not yet in the list is created from the settings template of its clock type
                Log.e(TAG, "Create new clock!!!");
                String resultXmlPath = setupManager.getDataFullPath() + packageName + "_result.xml";
                File resultXmlFile = new File(resultXmlPath);
                InputStream is = null;
                try {
                    // The template is picked by the ClockType of the result file just written, as
                    // in the install path.
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    is = new BufferedInputStream(new FileInputStream(resultXmlFile));
                    Document resultXmlDoc = builder.parse(is, null);
                    if (resultXmlDoc == null) {
                        Log.e(TAG, "resultXML_Doc is null!!!");
                        return;
                    }
                    // A result without ClockType makes this throw NullPointerException, which the
                    // Exception catch below takes, so no entry is created but the reply is still
                    // sent.
                    String clockType = resultXmlDoc.getDocumentElement().getElementsByTagName(TAG_CLOCK_TYPE).item(0).getTextContent();
                    ClockUtils.copyFileFromXML(deviceId, "create_clock_settings_xml" + File.separator + clockType + "_settings.xml", packageName + "_settings.xml");
                    // Existing entries are all marked not shown before the new one is appended.
                    Iterator<ClocksSetup> it2 = clockSetupList.iterator();
                    while (it2.hasNext()) {
                        it2.next().setShownState(false);
                    }
                    String pngFileName = packageName + ".png";
                    String settingFileName = packageName + "_settings.xml";
                    // Unlike the install path, this entry is created with the unique flag set to
                    // true.
                    clockSetupList.add(new ClocksSetup(label, packageName, packageName, pngFileName, settingFileName, false, "dummy", true, "WATCH_CLOCK", "pre-watchface", false));
                    // The list is handed back and saved inside the same try, so a save failure
                    // lands in the Exception catch.
                    setupManager.setChangedClockSetup(clockSetupList);
                    setupManager.saveClockXML();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                } catch (ParserConfigurationException e3) {
                    e3.printStackTrace();
                } catch (Exception e4) {
                    e4.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                        }
                    }
                }
            }
        }
        // Writes <package>.png from imagedata when the message carries one, without posting a
        // separate icon message.
        handleWatchFaceIconUpdateReq(wmMessage, message, deviceId, false);
        Bundle passData = new Bundle();
        passData.putString("pkgName", packageName);
        passData.putString("deviceId", deviceId);
        // Unlike the install path, this setup-changed message is posted without a delay.
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE);
        msg.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg);
        // The reply carries "1" whether or not a new entry was created or the parse succeeded.
        JSONObject resObject = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_RES, deviceId, packageName, "1");
        JSONSender.getInstance().sendSecureMessage(resObject.toString());
    }

    /**
     * Forwards a modify result to the registered listener, if there is one. The listener gets true
     * and a placeholder ClocksSetup whose text fields are "dummy"; the package name from the
     * message is only logged.
     */
    private void handleWatchFaceModifyRes(String message, String deviceId) {
        String resModifiedWatchFacePackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_RES, message, "result");
        Log.d(TAG, "handleWatchFaceModifyRes() resModifiedWatchFacePackageName= " + resModifiedWatchFacePackageName);
        if (this.mWatchFaceModifyResultReceiver != null) {
            ClocksSetup clockSetup = new ClocksSetup("dummy", "dummy", "dummy", "dummy", "dummy", false, "dummy", false, "dummy", "dummy", false);
            this.mWatchFaceModifyResultReceiver.onWatchFaceModifyResultReceived(true, clockSetup);
        }
    }

    /**
     * Removes the package the wearable uninstalled and then notifies HMSetupHandler with deviceId
     * and PackageName. Unlike the response path, no reason is put in the bundle.
     */
    private void handleUninstallWatchFaceReq(String message, String deviceId) {
        Log.i(TAG, "handleUninstallWatchFaceReq()");
        String PackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, message, "PackageName");
        removeClocksSetupFromList(PackageName, deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", PackageName);
        msg.setData(passData);
        // sendToTarget delivers the message to the handler that obtained it, here HMSetupHandler.
        msg.sendToTarget();
    }

    /**
     * Reads reason and result from an uninstall response. The local entry is removed only when
     * reason is 1, and the reason is forwarded to the handler in either case.
     */
    private void handleUninstallWatchFaceRes(String message, String deviceId) {
        Log.i(TAG, "handleUninstallWatchFaceRes()");
        // reason arrives as an Integer object and is unboxed.
        int reason = ((Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_RES, message, "reason")).intValue();
        String PackageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_RES, message, "result");
        if (reason == 1) {
            removeClocksSetupFromList(PackageName, deviceId);
        }
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", PackageName);
        // Unlike the request path, the bundle here also carries reason.
        passData.putInt("reason", reason);
        msg.setData(passData);
        msg.sendToTarget();
    }

    /**
     * Adds a unique clock that the wearable asks for. It skips a package already listed as
     * pre-unique, looks up the clock's names and type in create_clocklist.xml, copies its settings
     * template and preview PNG into the data folder, appends a ClocksSetup, saves, and posts a
     * setup-changed message. No reply is sent to the wearable.
     */
    private void handleUniqueClockAddReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockAddReq()  deviceId = " + deviceId);
        // This message uses the lower-camel key "packageName", while the install and modify
        // messages use "PackageName".
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_ADD_REQ, message, "packageName");
        if (!isFileNameOnly(packageName)) {
            Log.e(TAG, "handleUniqueClockAddReq() - invalid packageName!!!");
            return;
        }
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        ArrayList<ClocksSetup> clockSetupList = setupManager.getClockSetupList();
        boolean isAlreadyAdded = false;
        if (clockSetupList != null) {
            Iterator<ClocksSetup> it = clockSetupList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ClocksSetup tempClockSetup = it.next();
                String pkgNameChecking = tempClockSetup.getPackageName();
                String clockTypeChecking = tempClockSetup.getClockType();
                // A match needs both the same package and type "pre-unique". The same package
                // listed under another type does not block the add.
                if (pkgNameChecking.equals(packageName) && clockTypeChecking.equals("pre-unique")) {
                    isAlreadyAdded = true;
                    break;
                }
            }
        }
        if (isAlreadyAdded) {
            Log.e(TAG, packageName + " is pre-unique type and it was already added!!!");
            return;
        }
        String fullPathInHM = setupManager.getDataFullPath();
        String clockName = null;
        String className = null;
        String settingFileName = null;
        String clockType = null;
        ArrayList<ClocksSetup> createClocksSetupList = null;
        try {
            // An exception while reading the catalog is printed and leaves the list null. That
            // only logs an error below, and the add continues.
            createClocksSetupList = readCreateClockListXML(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (createClocksSetupList != null) {
            Iterator<ClocksSetup> it2 = createClocksSetupList.iterator();
            while (it2.hasNext()) {
                ClocksSetup tempClockSetup = it2.next();
                String pkgNameChecking = tempClockSetup.getPackageName();
                // readCreateClockListXML drops repeated package names, so at most one catalog
                // entry matches. With no match, className, clockName, settingFileName and
                // clockType stay null.
                if (pkgNameChecking.equals(packageName)) {
                    className = tempClockSetup.getClassName();
                    clockName = tempClockSetup.getClockName();
                    settingFileName = tempClockSetup.getSettingFileName();
                    clockType = tempClockSetup.getClockType();
                }
            }
        } else {
            Log.e(TAG, "createClocksSetupList is null!!!");
        }
        // Unlike the install path, the template is named by package rather than clock type, e.g.
        // "create_clock_settings_xml/com.x.clock_settings.xml" copied to
        // "com.x.clock_settings.xml".
        String sourceFolderPathXML = "create_clock_settings_xml" + File.separator + packageName + "_settings.xml";
        String targetFilePath = packageName + "_settings.xml";
        ClockUtils.copyFileFromXML(deviceId, sourceFolderPathXML, targetFilePath);
        // The preview PNG comes from the watchlist folder under the data path, e.g.
        // <data>clock_preview/Layout/watchlist/com.x.clock.png copied to <data>com.x.clock.png.
        String sourceFilePathPng = fullPathInHM + "clock_preview" + File.separator + "Layout" + File.separator + "watchlist" + File.separator + packageName + ".png";
        String targetFilePathPng = fullPathInHM + packageName + ".png";
        ClockUtils.copyToTargetPath(sourceFilePathPng, targetFilePathPng);
        String pngFileName = className + ".png";
        // The entry takes its app id and icon name from the catalog's class name, and its settings
        // file and type from the catalog entry. It starts not displayed and not unique.
        ClocksSetup clockSetup = new ClocksSetup(clockName, packageName, className, pngFileName, settingFileName, false, "dummy", false, "WATCH_CLOCK", clockType, false);
        // With a null list the new entry is dropped, though saveClockXML is still called.
        if (clockSetupList != null) {
            clockSetupList.add(clockSetup);
        }
        try {
            setupManager.saveClockXML();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Bundle passData = new Bundle();
        passData.putString("pkgName", packageName);
        passData.putString("deviceId", deviceId);
        // Posted without a delay, carrying pkgName and deviceId.
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE);
        msg.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Removes a unique clock the wearable deleted and posts the same uninstall-complete message as
     * a watch-face uninstall request, without a reason value.
     */
    private void handleUniqueClockDelReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockDelReq()");
        // Read with the lower-camel "packageName" key, as in the add request.
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ, message, "packageName");
        removeClocksSetupFromList(packageName, deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE);
        Bundle passData = new Bundle();
        passData.putString("deviceId", deviceId);
        passData.putString("PackageName", packageName);
        msg.setData(passData);
        msg.sendToTarget();
    }

    /**
     * Stores new settings for a unique clock: xml_data becomes <package>_result.xml, the icon is
     * refreshed, and a setup-changed message is posted. The clock list itself is not touched.
     */
    private void handleUniqueClockSettingReq(String message, String deviceId) {
        Log.i(TAG, "handleUniqueClockSettingReq()  deviceId = " + deviceId);
        JSONUtil.HMMessage wmMessage = JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_SETTING_REQ;
        String PackageName = (String) JSONUtil.fromJSON(wmMessage, message, "PackageName");
        String xml_data = (String) JSONUtil.fromJSON(wmMessage, message, "xml_data");
        Log.d(TAG, "handleUniqueClockSettingReq()  pkgName = " + PackageName + ", xml_data = " + xml_data);
        if (!isFileNameOnly(PackageName)) {
            Log.e(TAG, "handleUniqueClockSettingReq() - invalid PackageName!!!");
            return;
        }
        // For package "com.x.clock" the file is "com.x.clock_result.xml" in the device data
        // folder.
        ManagerUtils.getSetupMgr(deviceId).writeFileToDeviceDataFolder(PackageName + "_result.xml", xml_data);
        handleWatchFaceIconUpdateReq(wmMessage, message, deviceId, false);
        Bundle passData = new Bundle();
        passData.putString("pkgName", PackageName);
        passData.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_CLOCK_SETTING_CHANGED_FROM_WEARABLE);
        msg.setData(passData);
        HMSetupHandler.getInstance().sendMessage(msg);
    }

    /**
     * Decodes the Base64 imagedata field of a message and writes it as <package>.png in the
     * device's data folder. wmReqType tells fromJSON which message layout to read, so the same
     * code serves the install, modify, unique-setting and icon-update messages. noti adds an
     * icon-update message to HMSetupHandler after the write.
     */
    private void handleWatchFaceIconUpdateReq(JSONUtil.HMMessage wmReqType, String message, String deviceId, boolean noti) {
        Log.i(TAG, "handleWatchFaceIconUpdateReq()");
        String returnName = (String) JSONUtil.fromJSON(wmReqType, message, "PackageName");
        String imagedata = (String) JSONUtil.fromJSON(wmReqType, message, "imagedata");
        // Both fields must be present; when either is null the write is skipped and an error is
        // logged at the end.
        if (returnName != null && imagedata != null) {
            Log.d(TAG, "handleWatchFaceIconUpdateReq()  message.fromJSON OK... PackageName = " + returnName + ", imagedata.length = " + imagedata.length());
            if (!isFileNameOnly(returnName)) {
                Log.e(TAG, "handleWatchFaceIconUpdateReq() - invalid PackageName!!!");
                return;
            }
            // Flag 0 is Base64.DEFAULT, the same flag encodeImage uses for outgoing images.
            byte[] decodedByte = Base64.decode(imagedata, 0);
            if (decodedByte == null) {
                return;
            }
            // The file sits in the data folder for the device's type and is named from the checked
            // package, e.g. "com.x.face.png".
            String filePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), returnName + ".png", deviceId);
            File f = new File(filePath);
            FileOutputStream out = null;
            try {
                // The return value of createNewFile is ignored. It is false when the icon already
                // exists, the exists check below still passes, and the FileOutputStream then
                // truncates and overwrites the old icon.
                f.createNewFile();
                if (f.exists()) {
                    try {
                        out = new FileOutputStream(f);
                        out.write(decodedByte);
                        out.flush();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "file is null!!!");
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            // Only the standalone icon-update request passes noti as true, so it is the one path
            // that posts JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE.
            if (noti && imagedata != null) {
                Bundle passData = new Bundle();
                passData.putString("deviceId", deviceId);
                Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_WATCHFACE_ICON_UPDATE_FROM_WEARABLE);
                msg.setData(passData);
                HMSetupHandler.getInstance().sendMessage(msg);
                return;
            }
            return;
        }
        // Reached when PackageName or imagedata is missing from the message.
        Log.e(TAG, "handleWatchFaceIconUpdateReq() - fromJSON() returnName parameter is wrong!!!");
    }

    /**
     * Accepts a name only when it contains neither '/' nor File.separatorChar, which are the same
     * character on Android. "com.x.face" passes, while "a/b" and "../b" fail.
     */
    private static boolean isFileNameOnly(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0);
    }

    /**
     * Stores a full clock list sent by the wearable. The clocklist field is written to
     * clocklist.xml, and the device setup is reloaded from that file when it exists with content.
     * Without a SetupManager nothing happens and no message is posted.
     */
    private void handleClockListForRecover(String message, String deviceId) {
        Log.i(TAG, "handleClockListForRecover()");
        if (message == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG, "handleClockListForRecover data.length= " + message.length());
        // The clock list arrives as a string field holding XML text.
        String clocksListStr = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCKSLIST_RES, message, "clocklist");
        Log.d(TAG, "handleClockListForRecover() clocklist = " + clocksListStr);
        SetupManager manager = ManagerUtils.getSetupMgr(deviceId);
        if (manager != null) {
            manager.writeFileToDeviceDataFolder("clocklist.xml", clocksListStr);
            String setupDataFullPathInHM = manager.getDataFullPath();
            String clockfullPathToSetupInHM = setupDataFullPathInHM + "clocklist.xml";
            File file = new File(clockfullPathToSetupInHM);
            // The reload needs a file that exists and holds at least one byte. A missing or
            // zero-length clocklist.xml leaves the setup as it was.
            if (!file.exists() || file.length() <= 0L) {
                Log.e(TAG, "handleClockListForRecover() - !file.exists() || file.length() == 0");
            } else {
                Log.d(TAG, "handleClockListForRecover() - file.exists() && file.length() > 0");
                // setSetupDataFromFile takes the bare file name, the same name written just above.
                manager.getDeviceSetup().setSetupDataFromFile("clocklist.xml");
            }
        }
    }

    /**
     * Posts message 4047 with the device ID to HMSetupHandler, which handles it asynchronously.
     */
    private void handleNotifyWatchFaceSetting(String deviceID) {
        Log.i(TAG, "handleNotifyWatchFaceSetting()");
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceID);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_WATCHFACE_ENTERED_DETAILSETTING_FROM_WEARABLE);
        message.setData(bundle);

        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * Takes the "data" field of the raw message and stores it as clocklist_order.xml. A null
     * message returns before anything is stored or posted, but message 4048 is still posted when
     * no SetupManager exists for the device.
     */
    private void handleClockOrderList(String value, String deviceId) {
        if (value == null) {
            Log.e(TAG, "data is null!!!");
            return;
        }
        Log.d(TAG, "handleClockOrderList() - data.length : " + value.length());
        // The data field of the MGR_CLOCKS_ORDER_RES message holds the order XML as text, stored
        // under the name sendClockOrderXml reads.
        String stringValue = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES, value, "data");
        SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
        if (setupMgr != null) {
            // The file must be written first because setSetupDataFromFile reloads the setup from
            // this same file.
            setupMgr.writeFileToDeviceDataFolder("clocklist_order.xml", stringValue);
            setupMgr.getDeviceSetup().setSetupDataFromFile("clocklist_order.xml");
        }
        // The reorder message is posted after the write and reload, with only deviceId in its
        // bundle.
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_WATCHFACE_UPDATE_REORDER_FROM_WEARABLE);
        message.setData(bundle);
        HMSetupHandler.getInstance().sendMessage(message);
    }

    /**
     * Drops the first entry whose package matches, then rewrites the list with the first
     * still-shown clock as idle. The PNG and the two XML files for the package are deleted when
     * its name holds no path separator, even when no entry matched or the list could not be
     * rewritten.
     */
    private void removeClocksSetupFromList(String packageName, String deviceID) {
        ArrayList<ClocksSetup> clocksSetup;
        ClocksSetup idleClocksSetup;

        Log.i(TAG, "removeClocksSetupFromList() : " + packageName);
        try {
            // The list comes from IUHostManager here, not from SetupManager as in the add paths. A
            // RemoteException is treated as having no list.
            clocksSetup = IUHostManager.getInstance().getClocksSetup(deviceID);
        } catch (RemoteException e) {
            e.printStackTrace();
            clocksSetup = null;
        }

        ClocksSetup objectToRemove = null;

        if (clocksSetup != null) {
            Iterator<ClocksSetup> iter = clocksSetup.iterator();
            while (iter.hasNext()) {
                ClocksSetup objectInList = iter.next();
                // Only the first match is taken. The list is changed after the loop ends, so the
                // iterator is never used on a modified list.
                if (objectInList.getPackageName().equals(packageName)) {
                    objectToRemove = objectInList;
                    // Removing the My Photo clock also clears every "photo" background history
                    // entry for the device.
                    if (packageName.equals("com.samsung.watch-face-editor-digital-my-photo")) {
                        Log.d(TAG, "removeClocksSetupFromList() - My Photo Clock");
                        WallpaperManager.getInstance().deleteAllHistoryBG(deviceID, "photo");
                    }
                    break;
                }
            }
            if (objectToRemove != null) {
                clocksSetup.remove(objectToRemove);
                Log.d(TAG, "[" + packageName + "] watchface removed");
            }
        }

        // The idle clock is chosen after the removal, so the removed package can never become
        // idle.
        if (clocksSetup != null) {
            Iterator<ClocksSetup> it = clocksSetup.iterator();
            while (true) {
                if (!it.hasNext()) {
                    idleClocksSetup = null;
                    break;
                }
                // idleClocksSetup ends as the first entry whose getShownState is true, or null
                // when none is shown.
                idleClocksSetup = it.next();
                if (idleClocksSetup.getShownState()) {
                    Log.d(TAG, "idleClock is " + idleClocksSetup.getPackageName());
                    break;
                }
            }
        } else {
            idleClocksSetup = null;
        }

        // If no clock is shown or the list could not be fetched, nothing is written back and only
        // an error is logged.
        if (idleClocksSetup != null) {
            try {
                // The shortened list is written back together with the first shown clock's package
                // as the idle clock.
                IUHostManager.getInstance().setClocksSetup(deviceID, clocksSetup, idleClocksSetup.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "could not re-write clock.xml");
        }

        // For package "a.b" the targets are <files dir>/<device type>/a.b.png, a.b_settings.xml
        // and a.b_result.xml.
        if (!isFileNameOnly(packageName)) {
            Log.e(TAG, "removeClocksSetupFromList() - invalid packageName!!!");
            return;
        }
        // The folder is built from the app files directory and the device type, not from
        // SetupManager's data path.
        String watchfacePath = HMApplication.getAppContext().getFilesDir() + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator + packageName;
        deleteWatchfaceFile(watchfacePath + ".png");
        deleteWatchfaceFile(watchfacePath + "_settings.xml");
        deleteWatchfaceFile(watchfacePath + "_result.xml");
    }

    /**
     * For "pre-unique" this sends a unique-clock add request and then a set-idle request, and no
     * file is read. Any other type reads fileName from the device data folder and sends an install
     * request with that text, the label and the Base64 preview image.
     */
    public void sendSettingResultXML_Install(String clockType, String packageName, String label, String fileName, String deviceID) {
        try {
            // The streams and the builder are declared before the branch so the finally block can
            // close the streams, and sb can show whether a read produced text.
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder sb = null;
            Log.i(TAG, "sendSettingResultXML_Install() - clockType : " + clockType + " / packageName : " + packageName
                    + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);

            // Only the exact string "pre-unique" takes the unique path. Any other type, including
            // "pre-watchface", reads the settings file.
            if (clockType.equals("pre-unique")) {
                // The add request carries only the package name, with no file content or image.
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_ADD_REQ, deviceID, packageName);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                sendClockChangeOrder(packageName, deviceID);
            } else {
                try {
                    try {
                        // fileName is resolved in the data folder for the device's type, e.g.
                        // "com.x.face_settings.xml".
                        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                        if (file.exists()) {
                            fileInputStream = new FileInputStream(file);
                            bufferedInputStream = new BufferedInputStream(fileInputStream);
                            // For a local file stream, available() reports the bytes left to read,
                            // which is the file size here, so the buffer is sized to hold the file
                            // in one read.
                            int isSize = bufferedInputStream.available();
                            // The 10,000,000-byte cap on the size that available() reports bounds
                            // the buffer allocation. A larger file aborts with nothing sent.
                            if (isSize <= 10000000) {
                                byte[] readBuffer = new byte[isSize];
                                sb = new StringBuilder();
                                // An empty file gives a zero-length buffer. read then returns 0,
                                // the loop does not run, and sb is an empty but non-null builder,
                                // so an install request with empty XML text is still sent.
                                while (bufferedInputStream.read(readBuffer) > 0) {
                                    // Each pass decodes the whole buffer as UTF-8 and appends it.
                                    sb.append(new String(readBuffer, "UTF-8"));
                                }
                            } else {
                                Log.e(TAG, "sendSettingResultXML_Install() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                                bufferedInputStream.close();
                                fileInputStream.close();
                                if (bufferedInputStream != null) {
                                    try {
                                        bufferedInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                        return;
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e4) {
                                e4.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                    }
                    // sb stays null when the file is missing, oversized or fails to read, and then
                    // no install request goes out.
                    if (sb != null) {
                        // The image may be null when the PNG is absent. The install request is
                        // still sent in that case.
                        String encodedImage = encodeImage(packageName, deviceID);
                        // The values go in the order package, XML text, label, image. The
                        // watch-face modify request uses the same order, while the unique-clock
                        // setting request puts the label before the XML.
                        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, deviceID, packageName, sb.toString(), label, encodedImage);
                        // Requests to the wearable in this class go out through
                        // sendNotSecureMessage.
                        JSONSender.getInstance().sendNotSecureMessage(json.toString());
                    }
                } finally {
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e7) {
                            e7.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads the settings file like the install path, but sends from a delayed task. "pre-unique"
     * selects the unique-clock setting request and any other type the watch-face modify request.
     * Nothing is sent if the file is missing, over the size cap or fails to read.
     */
    public void sendSettingResultXML_Modify(final String clockType, final String packageName, final String label, String fileName, final String deviceID) {
        try {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder builder;
            Log.i(TAG, "sendSettingResultXML_Modify() - clockType : " + clockType + " / packageName : " + packageName
                    + " / label : " + label + " / fileName : " + fileName + " / deviceID : " + deviceID);

            try {
                // The file is read now, on the calling thread; only the send is deferred.
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), fileName, deviceID));
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(fileInputStream);
                    int isSize = bufferedInputStream.available();
                    if (isSize <= 10000000) {
                        byte[] readBuffer = new byte[isSize];
                        builder = new StringBuilder();
                        while (bufferedInputStream.read(readBuffer) > 0) {
                            builder.append(new String(readBuffer, "UTF-8"));
                        }
                        // On success both streams are closed right after reading, before the
                        // delayed send is scheduled.
                        try {
                            bufferedInputStream.close();
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "sendSettingResultXML_Modify() InputStream too large !!!!!! Failed to send sendSettingResultXML_Modify... isSize = " + isSize);
                        bufferedInputStream.close();
                        fileInputStream.close();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                                return;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    Log.e(TAG, "file is null!!!");
                    builder = null;
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                builder = null;
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                // Any other throwable, such as an unchecked exception while reading, closes both
                // streams and is rethrown to the outer catch.
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                }
                throw th;
            }

            // The builder is copied to a final local so the anonymous Runnable can capture it.
            final StringBuilder finalSb = builder;
            // The send runs on the main looper 1000 ms later, and the preview image is encoded
            // inside the task, so it reflects the PNG as it is when the message goes out, not when
            // the file was read.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String encodedImage = encodeImage(packageName, deviceID);

                    // A null builder, left by a missing, oversized or unreadable file, means the
                    // task sends nothing.
                    if (finalSb != null) {
                        // The unique-clock setting request puts the label before the XML text,
                        // while the modify request puts the XML first, as the install request
                        // does.
                        if (clockType.equals("pre-unique")) {
                            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_SETTING_REQ, deviceID, packageName, label, finalSb.toString(), encodedImage);
                            JSONSender.getInstance().sendNotSecureMessage(json.toString());
                        } else {
                            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_MODIFY_REQ, deviceID, packageName, finalSb.toString(), label, encodedImage);
                            JSONSender.getInstance().sendNotSecureMessage(json.toString());
                        }
                    }
                }
            }, 1000);
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Reads <packageName>.png from the device data folder and returns it in Base64, or null when
     * no bytes are read or an IOException occurs. Base64.DEFAULT wraps lines every 76 characters,
     * so a 3,000-byte image becomes 4,000 characters plus line breaks.
     */
    private String encodeImage(String packageName, String deviceID) {
        Log.i(TAG, "encodeImage()");

        File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), packageName + ".png", deviceID));
        try {
            byte[] imageByte = FileUtils.getBytesFromFile(file);
            if (imageByte != null) {
                String encodedImage = Base64.encodeToString(imageByte, Base64.DEFAULT);
                return encodedImage;
            }
            Log.e(TAG, "byte array is null!!!, image path is " + file);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Sends the clocklist_order.xml that handleClockOrderList stores. Nothing is sent when the
     * file is missing, over 10,000,000 bytes or fails to read.
     */
    public void sendClockOrderXml(String deviceID) {
        try {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            StringBuilder sb = null;
            Log.i(TAG, "sendClockOrderXml() - deviceID : " + deviceID);
            try {
                // The order file is resolved through StatusUtils in the data folder for the
                // device's type.
                File file = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist_order.xml", deviceID));
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    bufferedInputStream = new BufferedInputStream(fileInputStream);
                    // As in the install path, the buffer is sized from available(), and an empty
                    // file still yields an empty, non-null builder that gets sent.
                    int isSize = bufferedInputStream.available();
                    if (isSize <= 10000000) {
                        byte[] readBuffer = new byte[isSize];
                        sb = new StringBuilder();
                        while (bufferedInputStream.read(readBuffer) > 0) {
                            sb.append(new String(readBuffer, "UTF-8"));
                        }
                    } else {
                        Log.e(TAG, "sendClockOrderXml() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                        bufferedInputStream.close();
                        fileInputStream.close();
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                                return;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                }
            } catch (IOException e3) {
                e3.printStackTrace();
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            } finally {
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e7) {
                        e7.printStackTrace();
                    }
                }
            }

            if (sb != null) {
                // The order XML is sent under the MGR_CLOCKS_ORDER_RES id, the same id
                // onDataAvailable routes to handleClockOrderList.
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES, deviceID, sb.toString());
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        } catch (Throwable undeclared$) {
            // Rethrows any unexpected exception unchanged
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Over an SCS connection the set-idle request is skipped. In the "pre-unique" install path
     * this means only the add request reaches the device.
     */
    public void sendClockChangeOrder(String packageName, String deviceID) {
        Log.i(TAG, "sendClockChangeOrder()");

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::sendClockChangeOrder::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }
        // The set-idle request carries only the package name.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCK_SET_IDLE_REQ, deviceID, packageName);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * Like sendClockChangeOrder, the order request is never sent while the device is on an SCS
     * connection.
     */
    public void reqClocksOrderInfo(String deviceID) {
        Log.i(TAG, "reqClocksOrderInfo(), deviceID: " + deviceID);

        if (ICHostManager.getInstance().isSCSConnection(deviceID)) {
            Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
            return;
        }
        // The request carries no payload beyond the device id. A message with the
        // MGR_CLOCKS_ORDER_RES id is routed by onDataAvailable to handleClockOrderList.
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_REQ, deviceID);
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * File.delete() returns false for a missing file instead of throwing, so the result is only
     * logged.
     */
    private void deleteWatchfaceFile(String path) {
        Log.i(TAG, "deleteWatchfaceFile()");
        File watchfaceFile = new File(path);
        // delete() runs inside the log call, so removing this log statement would also stop the
        // deletion.
        Log.d(TAG, "file [" + watchfaceFile.getAbsolutePath() + "] deleted [" + watchfaceFile.delete() + "]");
    }

    /**
     * Starts an uninstall from the phone side. sceneName holds the clock type and filePath the
     * package name. A pre-unique clock is removed locally at once and reported with reason 1. The
     * two watch-face types only send MGR_WATCHFACE_UNINSTALL_REQ and leave the local list
     * unchanged, and other types are only logged. The result is true on each path.
     */
    public boolean uninstallWatchFace(String deviceId, String filePath, String sceneName) {
        Log.i(TAG, "uninstallWatchFace()");
        if (sceneName.equals("pre-unique")) {
            JSONObject jsonMsg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_UNIQUE_CLOCK_DEL_REQ, deviceId, filePath);
            JSONSender.getInstance().sendNotSecureMessage(jsonMsg.toString());

            // Remove the clock from the setup list.
            removeClocksSetupFromList(filePath, deviceId);
            Message msg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE);
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceId);
            bundle.putString("PackageName", filePath);
            // Reason 1 is the same value that makes handleUninstallWatchFaceRes remove the entry.
            bundle.putInt("reason", 1);
            msg.setData(bundle);
            msg.sendToTarget();
        } else if (sceneName.equals("pre-watchface") || sceneName.equals("pre-watchface-single")) {
            JSONObject jsonMsg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_UNINSTALL_REQ, deviceId, filePath);
            JSONSender.getInstance().sendNotSecureMessage(jsonMsg.toString());
        } else {
            Log.e(TAG, "Ignore 3rd party watchface restore.");
        }
        return true;
    }

    /**
     * Reads the clock catalog create_clocklist.xml from the device data folder and returns one
     * ClocksSetup per distinct package name, in file order. A missing file gives an empty list. A
     * parse or field error is printed, ends the loop, and the entries built so far are returned.
     */
    private ArrayList<ClocksSetup> readCreateClockListXML(String deviceId) throws Exception
    {
        // The catalog path is the data folder string with the file name appended directly.
        String clockListFile = ManagerUtils.getSetupMgr(deviceId).getDataFullPath() + "create_clocklist.xml";
        File CreateClockList_xml = new File(clockListFile);
        Log.d(TAG, "readCreateClockListXML file = " + CreateClockList_xml);
        ArrayList<ClocksSetup> createClockList = new ArrayList<ClocksSetup>();

        if(CreateClockList_xml.exists())
        {
            InputStream is = null;
            try
            {
                String name = "";
                String packageName = "";
                String className = "";
                String imageFileName = "";
                String settingFileName = "";
                String pushPrivilegeVal = "false";
                boolean pushPrivilege = false;
                String appCategory = "";
                String clockType        = "";

                is = new BufferedInputStream(new FileInputStream(
                        CreateClockList_xml));

                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                // Entries are the lower-case "item" elements at any depth, not the "Item" elements
                // used in the settings files.
                NodeList nodelist = doc.getElementsByTagName("item");

                Log.d(TAG, "nodelist size = " + nodelist.getLength());
                int count = nodelist.getLength();
                // Remembers package names already added, so the first item with a name wins and
                // later repeats are skipped.
                HashSet<String> pkgNameList = new HashSet<String>();

                for (int i = 0; i < count; i++)
                {
                    Element item = (Element)nodelist.item(i);
                    // AppName, PackageName, ClassName, ImageFileName, SettingFileName, AppCategory
                    // and ClockType are all required in an item. A missing one makes item(0) null,
                    // the call throws, and the catch below ends the loop with the list built so
                    // far.
                    name = item.getElementsByTagName("AppName").item(0).getTextContent();
                    packageName = item.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();
                    className = item.getElementsByTagName("ClassName").item(0).getTextContent();
                    imageFileName = item.getElementsByTagName(TAG_IMAGE_FILE_NAME).item(0).getTextContent();
                    settingFileName = item.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    appCategory = item.getElementsByTagName("AppCategory").item(0).getTextContent();
                    clockType = item.getElementsByTagName(TAG_CLOCK_TYPE).item(0).getTextContent();

                    if(packageName!=null)
                    {
                        if(pkgNameList.contains(packageName))
                        {
                            Log.d(TAG, "Already have package name : " + packageName);
                            continue;
                        }
                        Log.d(TAG, "new Package Name : " + packageName);

                        // Each item defaults to no push privilege.
                        pushPrivilegeVal = "false";
                        NodeList nodePushPrivilege = item.getElementsByTagName("PushPrivilege");

                        // PushPrivilege is optional. When it is absent the value stays "false" and
                        // an error is logged.
                        if (nodePushPrivilege!=null && nodePushPrivilege.getLength()>0 && nodePushPrivilege.item(0)!=null)
                            pushPrivilegeVal = item.getElementsByTagName("PushPrivilege").item(0).getTextContent();
                        else
                            Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName);

                        // "true" in any letter case, e.g. "TRUE", enables the privilege; any other
                        // text, including an empty one, gives false.
                        if("true".equalsIgnoreCase(pushPrivilegeVal))
                           pushPrivilege = true;
                        else
                           pushPrivilege = false;

                        // The catalog's AppCategory becomes the entry's app type and PushPrivilege
                        // its last flag. The displayed and unique flags are false and the clock
                        // mode is "dummy".
                        createClockList.add(new ClocksSetup(name, packageName, className, imageFileName, settingFileName, false, "dummy", false, appCategory, clockType, pushPrivilege));
                        pkgNameList.add(packageName);
                    }
                    else
                    {
                        Log.d(TAG, "packageName is Null!");
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (is != null) {
                    // A failing close is not caught here and leaves the method through its throws
                    // clause.
                    is.close();
                }
            }
        }
        return createClockList;
    }

    /**
     * Rebuilds <clockName>_result.xml from the settings file alone. SettingUIParsing builds the
     * items, setSettingsItemInfoValue reads the same file again to apply checked states and
     * subtitles, and SettingResultMakeXML writes the plain result document. The order matters
     * because each step works on the list filled by the step before.
     */
    public void createResultFromSettingsXml(String clockName, String deviceId) {
        Log.i(TAG, "createResultFromSettingsXml()");
        // The device type names the subfolder of the app files directory where the settings file
        // is looked up.
        String deviceType = StatusUtils.getDeviceType(deviceId);
        // appInfo receives only the Application type from setSettingsItemInfoValue;
        // SettingResultMakeXML does not take it.
        SettingsAppInfo appInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsInfoList = new ArrayList<SettingsItemInfo>();

        // parsing settings file
        SettingUIParsing(settingsInfoList, deviceType, clockName);
        setSettingsItemInfoValue(settingsInfoList, deviceType, clockName, appInfo);
        // make result file
        SettingResultMakeXML(settingsInfoList, clockName, deviceId);
        Log.i(TAG, "createResultFromSettingsXml() " + clockName + "_result.xml creation done!!!!");
    }

    /**
     * Rebuilds a clock's result file with preview data. The settings file is parsed first for the
     * items and for the selectable backgrounds, dials, hands, fonts, colors and styles. The stored
     * result file is then read to overlay the current choices, and makeResultXML writes both into
     * a new document. The result parsers must run after the settings parsers, because they look up
     * items and preview entries the settings pass created.
     */
    public void  createClockResultFromSettingsXml(String clockName, String deviceId) {
        Log.i(TAG, "createClockResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceId);
        SettingsAppInfo appInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsInfoList = new ArrayList<SettingsItemInfo>();
        // previewInfo is shared by the four parsers and by makeResultXML; each parser fills or
        // overrides parts of it.
        SettingsClockPreviewInfo previewInfo = new SettingsClockPreviewInfo();

        // parsing settings file
        SettingsTagParsing_SettingsFile(settingsInfoList, previewInfo, deviceType, clockName, appInfo);
        // The device type is passed as the folder and clockName as the watch face name.
        PreviewTagParsing_SettingsFile(previewInfo, deviceType, clockName, deviceId);

        // parsing result file
        ResultTagParsing_ResultFile(settingsInfoList, previewInfo, deviceType, clockName, appInfo);
        // Reads the saved Background, Dial, ClockHands, Font, Color, Style and Complication
        // choices into previewInfo and the listbox items.
        PreviewTagParsing_ResultFile(settingsInfoList, previewInfo, deviceType, clockName);

        // make result file
        makeResultXML(settingsInfoList, previewInfo, clockName, appInfo, deviceId);
        Log.i(TAG, "createClockResultFromSettingsXml() " + clockName + "_result.xml creation done!!!!");
    }

    /**
     * Parses <clockName>_settings.xml under the device type folder into SettingsItemInfo entries
     * appended to settingsInfoList. With a RequiredMother condition the items come from its onTrue
     * or onFalse branch; with no MotherCondition they come from every Item element in the file.
     * Parsing stops at a noitem entry or at the first exception, keeping the items added so far.
     */
    private void SettingUIParsing(ArrayList<SettingsItemInfo> settingsInfoList, String deviceType, String clockName) {
        File settingsFile = new File(getDataFileDir(deviceType, clockName + "_settings.xml"));
        BufferedInputStream input = null;
        SettingsItemInfo SettingsInfo;
        String condition_type = "";
        String condition_packageName = "";
        String condition_minVersionCode = "";
        NodeList InfomationNode = null;

        try {
            // A missing settings file throws FileNotFoundException here. The last catch prints it
            // and the list stays unchanged.
            input = new BufferedInputStream(new FileInputStream(settingsFile));
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document mSettingsDoc = docBuilder.parse(input, null);

            // The node list starts as the Application elements and keeps them when a
            // MotherCondition has a type other than RequiredMother.
            InfomationNode = mSettingsDoc.getElementsByTagName(TAG_APPLICATION);
            Log.e(TAG, "__ Normal __");

            // A missing MotherCondition surfaces as a NullPointerException
            try {
                final Element conditionNode = (Element)mSettingsDoc.getElementsByTagName("MotherCondition").item(0);
                if(conditionNode!=null)
                {
                    condition_type = conditionNode.getAttribute("type");
                    condition_packageName = conditionNode.getAttribute("packageName");
                    condition_minVersionCode = conditionNode.getAttribute("minVersionCode");
                    Log.d(TAG,"condition_type:"+condition_type+"    , condition_packageName:"+condition_packageName+"   , condition_minVersionCode:"+ condition_minVersionCode);

                    // condition check
                    if (condition_type.equals("RequiredMother")) {
                        String minVersionCode = condition_minVersionCode;
                        // minVersionCode is parsed as a double, e.g. "300" gives 300.0. A
                        // non-numeric value throws NumberFormatException, which the inner catch
                        // does not take, so parsing ends with no items added.
                        double minVersion = Double.valueOf(minVersionCode);
                        double installedVersion = -1;

                        // check Mother App exist
                        boolean isInstalled = false;

                        try {
                            String tempPackageName = condition_packageName;
                            tempPackageName = tempPackageName.toLowerCase(Locale.US); //Need to make lowercase and support special characters
                            HMApplication.getAppContext().getPackageManager().getApplicationInfo(tempPackageName, PackageManager.GET_META_DATA);
                            // The version lookup uses the package name as written, while the check
                            // above uses its lower-case form; either lookup failing leaves
                            // isInstalled false. Example: minVersionCode "300" with version 305
                            // installed picks onTrue, while version 299 or a missing package picks
                            // onFalse.
                            installedVersion = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, PackageManager.GET_META_DATA).versionCode;
                            isInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                        }

                        // check Mother App version
                        if (isInstalled == true && minVersion <= installedVersion)
                        {
                            Log.d(TAG, "__ onTrue __");
                            // A condition without the chosen onTrue or onFalse element makes
                            // item(0) null. The cast still succeeds, the call throws
                            // NullPointerException, and the catch below falls back to the Item
                            // elements of the whole file.
                            InfomationNode = ((Element)conditionNode.getElementsByTagName("onTrue").item(0)).getElementsByTagName(TAG_ITEM);
                        }
                        else
                        {
                            Log.d(TAG, "__ onFalse __");
                            InfomationNode = ((Element) conditionNode.getElementsByTagName("onFalse").item(0)).getElementsByTagName(TAG_ITEM);
                        }
                    }
                }
                else
                {
                    Log.d(TAG,"Not exist MotherCondition !!");
                    InfomationNode = mSettingsDoc.getElementsByTagName(TAG_ITEM);
                }
            }catch (NullPointerException e){
                Log.d(TAG,"Not exist MotherCondition !!");
                InfomationNode = mSettingsDoc.getElementsByTagName(TAG_ITEM);
            }

                int count = InfomationNode.getLength();
                Log.d(TAG, "InfomationNode_count : " + count);
                for (int i = 0; i < count; i++) {
                    final Element item = (Element) InfomationNode.item(i);
                    // DOM getAttribute returns an empty string for an absent attribute, so the
                    // comparisons below do not see null. A noitem entry ends the loop itself, and
                    // later Items are not read.
                    String item_id = item.getAttribute(ATTRIBUTE_NAME_ID);
                    String item_titletype = item.getAttribute(TITLE_TYPE_ATTRIBUTE);
                    String item_settingtype = item.getAttribute(SETTINGS_TYPE_ATTRIBUTE);
                    String item_conditional = item.getAttribute("conditional");

                    //noitem check.
                    if (item_settingtype.equals(SETTINGS_TYPE_ATTRIBUTE_NO_ITEM))
                        break;

                    // Each item needs a Title child. Without one, the NullPointerException ends
                    // parsing and shows the error toast.
                    String item_title = item.getElementsByTagName(TAG_TITLE).item(0).getTextContent();
                    SettingsInfo = new SettingsItemInfo();
                    SettingsInfo.setID(item_id);
                    SettingsInfo.setTitleType(item_titletype);
                    SettingsInfo.setSettingType(item_settingtype);
                    SettingsInfo.setTitle(item_title);
                    SettingsInfo.setConditional(item_conditional);

                    // Condition
                    if (item_conditional.length() > 0) {
                        String item_conditional_type = "";
                        String item_conditional_text = "";
                        // A non-empty conditional attribute requires a Condition child; its type
                        // attribute and text become the SettingsCondition.
                        item_conditional_type = ((Element)item.getElementsByTagName("Condition").item(0)).getAttribute("type");
                        item_conditional_text = item.getElementsByTagName("Condition").item(0).getTextContent();
                        SettingsInfo.setCondition(new SettingsCondition(item_conditional_type, item_conditional_text));
                    }

                    // Title items keep no subtitle except inputbox, whose SubTitle text is stored.
                    if (item_titletype.compareTo(TITLE_TYPE_ATTRIBUTE_TITLE) == 0) {
                        if (item_settingtype.compareTo(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX) == 0) {
                            SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
                            // For a title checkbox only the checked attribute is kept; no label
                            // list is read.
                            String checked = ((Element) item.getElementsByTagName("CheckBox").item(0)).getAttribute("checked");
                            checkBox.setChecked(checked);
                            SettingsInfo.setCheckBox(checkBox);
                        } else if (item_settingtype.compareTo(SETTINGS_TYPE_ATTRIBUTE_SWITCH) == 0) {
                            SettingsItemSwitchBtn switchBtn = new SettingsItemSwitchBtn();
                            String switchChecked = ((Element)item.getElementsByTagName("SwitchButton").item(0)).getAttribute("switch_checked");
                            switchBtn.setSwitchChecked(switchChecked);
                            SettingsInfo.setSwitchBtn(switchBtn);
                        } else if (item_settingtype.compareTo(SETTINGS_TYPE_ATTRIBUTE_INPUTBOX) == 0) {
                            String item_subTitle = item.getElementsByTagName(TAG_SUBTITLE).item(0).getTextContent();
                            SettingsInfo.setSubTitle(item_subTitle);
                        }
                    } else {
                        // Non-title items must have a SubTitle. It is read before the type check
                        // and stored after the type-specific part.
                        String subTitle = item.getElementsByTagName(TAG_SUBTITLE).item(0).getTextContent();
                        if (item_settingtype.compareTo(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX) == 0) {
                            SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
                            Element check = (Element) item.getElementsByTagName("CheckBox").item(0);
                            //Optional id for checkbox
                            String id = check.getAttribute(ATTRIBUTE_NAME_ID);
                            String checked = check.getAttribute("checked");
                            // An empty id attribute means none was given, and the checkbox keeps
                            // its default id.
                            if (id.compareTo("") != 0) {
                                checkBox.setId(id);
                            }
                            checkBox.setChecked(checked);

                            // CheckBoxItem texts become the label list in document order.
                            // setSettingsItemInfoValue later switches the subtitle between its
                            // first two labels.
                            NodeList itemNode = item.getElementsByTagName("CheckBoxItem");
                            int checkItemCount = itemNode.getLength();
                            String[] items = new String[checkItemCount];
                            for (int iCount = 0; iCount < checkItemCount; iCount++) {
                                Element itemNodeElement = (Element) itemNode.item(iCount);
                                items[iCount] = itemNodeElement.getTextContent();
                            }
                            checkBox.setItem(items);
                            SettingsInfo.setCheckBox(checkBox);
                        } else if (item_settingtype.compareTo(SETTINGS_TYPE_ATTRIBUTE_SWITCH) == 0) {
                            SettingsItemSwitchBtn switchBtn = new SettingsItemSwitchBtn();
                            Element check = (Element) item.getElementsByTagName("SwitchButton").item(0);
                            //Optional id for switchButton
                            String id = check.getAttribute(ATTRIBUTE_NAME_ID);
                            String switchChecked = check.getAttribute("switch_checked");
                            if (id.compareTo("") != 0) {
                                switchBtn.setId(id);
                            }
                            switchBtn.setSwitchChecked(switchChecked);

                            // SwitchItem texts form the switch's label list in the same way.
                            NodeList itemNode = item.getElementsByTagName("SwitchItem");
                            int switchItemCount = itemNode.getLength();
                            String[] items = new String[switchItemCount];
                            for (int iCount = 0; iCount < switchItemCount; iCount++) {
                                Element itemNodeElement = (Element) itemNode.item(iCount);
                                items[iCount] = itemNodeElement.getTextContent();
                            }
                            switchBtn.setItem(items);
                            SettingsInfo.setSwitchBtn(switchBtn);
                        }
                        SettingsInfo.setSubTitle(subTitle);
                    }

                    // Items are appended in document order, so list positions follow the file.
                    settingsInfoList.add(SettingsInfo);
                }
        } catch (NullPointerException e) {
            // A NullPointerException, such as one from a missing required element, also shows a
            // toast naming the file. Other exceptions are only printed.
            e.printStackTrace();
            CommonUtils.showToast("Error while parsing " + clockName + "_settings.xml");
        } catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the watch face's settings XML file and fills the preview information with
     * backgrounds, complication backgrounds, dials, clock hands, fonts, colors, color flows,
     * styles and color images.
     */
    private void PreviewTagParsing_SettingsFile(SettingsClockPreviewInfo previewInfo, String packageName, String watchFace_Name, String previewName) {
        try {
            Log.i(TAG, "PreviewTagParsing_SettingsFile() - START");

            // The settings file name comes from the watch face name. For example, "Classic" gives
            // "Classic_settings.xml".
            String fileName = watchFace_Name + "_settings.xml";
            // packageName is the folder under the app files directory;
            // createClockResultFromSettingsXml passes the device type here.
            File currentFile = new File(getDataFileDir(packageName, fileName));
            BufferedInputStream bufferedInputStream = null;

            try {
                // A missing settings file throws FileNotFoundException, which the catch below
                // prints. previewInfo then keeps its earlier contents.
                bufferedInputStream = new BufferedInputStream(new FileInputStream(currentFile));

                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // Keep external entities in the settings file from being resolved
                try {
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // The parser does not support these features; go on with its defaults
                }
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // The null system id gives the parser no base for resolving relative references in
                // the file.
                Document document = docBuilder.parse(bufferedInputStream, null);
                NodeList NL = document.getElementsByTagName(TAG_PREVIEW);

                // Only the first Preview element is used. If there is none, this is null and the
                // next attribute read throws, which skips the whole parse.
                Element tagName_Preview = (Element)NL.item(0);

                // Each section is cleared before it is filled, so parsing the file again replaces
                // earlier results instead of appending to them.
                previewInfo.clearBGInfo();

                String bg_temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_BG);
                // -1 means no background is selected. selected_bg is 1-based, so "2" selects the
                // second ImageFileName (i == 1). A non-numeric value throws NumberFormatException
                // before any background is read.
                int selectedBGTemp = -1;

                if(bg_temp != null && !bg_temp.isEmpty()) {
                    selectedBGTemp = Integer.parseInt(bg_temp);
                }

                String BackGround_menu_temp = null;
                String BackGround_ClockHand_Change_State_temp = null;
                String BackGround_DateButton_Change_State_temp = null;
                String BackGround_ComplicationBG_Change_State_temp = null;

                // A Background element is required. Without it the getAttribute call below throws.
                Element tagName_Preview_BackGround = (Element)tagName_Preview.getElementsByTagName(TAG_BACKGROUND).item(0);
                BackGround_menu_temp = tagName_Preview_BackGround.getAttribute(ATTRIBUTE_NAME_GALLERY_MENU);
                // The three changeable_* states must be set before the loop below, because the
                // loop reads them to decide which id lists to fill.
                previewInfo.getBGInfo().setGalleryMenuState(BackGround_menu_temp);

                BackGround_ClockHand_Change_State_temp = tagName_Preview_BackGround.getAttribute(ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND);
                previewInfo.getBGInfo().setClockHandChangeableState(BackGround_ClockHand_Change_State_temp);

                BackGround_DateButton_Change_State_temp = tagName_Preview_BackGround.getAttribute(ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON);
                previewInfo.getBGInfo().setDateButtonChangeableState(BackGround_DateButton_Change_State_temp);

                BackGround_ComplicationBG_Change_State_temp = tagName_Preview_BackGround.getAttribute(ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG);
                previewInfo.getBGInfo().setComplicationBGChangeableState(BackGround_ComplicationBG_Change_State_temp);

                // getElementsByTagName searches all descendants in document order, so nested
                // ImageFileName elements under Background are collected too.
                NodeList Settings_Background_NL = tagName_Preview_BackGround.getElementsByTagName(TAG_IMAGE_FILE_NAME);
                int bgItemLength = Settings_Background_NL.getLength();
                Log.d(TAG, "bgItemLength" + " : " + bgItemLength);


                for( int i =0 ; i < bgItemLength; i ++ )
                {
                    Element Settings_Background_ImageFileName_Element = ((Element) Settings_Background_NL.item(i));

                    // Each ImageFileName text goes into the background list, whether or not it has
                    // an id or preview attribute.
                    previewInfo.getBGInfo().getBGList().add(Settings_Background_NL.item(i).getTextContent());
                    Log.d(TAG, "getBGList().add(Settings_Background_NL.item("+ i + ").getTextContent())" + " : " + Settings_Background_NL.item(i).getTextContent());

                    // The id and preview lists grow only when the attribute is non-empty, so they
                    // can be shorter than the BG list and their indices need not match it.
                    String getAttTemp = Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID);
                    if(getAttTemp != null && !getAttTemp.isEmpty())
                    {
                        previewInfo.getBGInfo().getBGIdList().add(Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID));
                        Log.d(TAG, "getBGIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID));
                    }

                    getAttTemp = Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW);
                    if(getAttTemp != null && !getAttTemp.isEmpty())
                    {
                        previewInfo.getBGInfo().getPreviewList().add(Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW));
                        Log.d(TAG, "getPreviewList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_PREVIEW))" + " : " + Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW));
                    }

                    // The hand, date button and complication BG id lists add the attribute even
                    // when it is empty. While a state is on, its list therefore stays
                    // index-aligned with the BG list.
                    if( previewInfo.getBGInfo().isChangeableClockHand() )
                    {
                        previewInfo.getBGInfo().getClockHandIdList().add(Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID));
                        Log.d(TAG, "getClockHandIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID));
                    }

                    if( previewInfo.getBGInfo().isChangeableDateButton() )
                    {
                        previewInfo.getBGInfo().getDateButtonIdList().add(Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID));
                        Log.d(TAG, "getDateButtonIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID));
                    }

                    if( previewInfo.getBGInfo().isChangeableComplicationBG() )
                    {
                        previewInfo.getBGInfo().getComplicationBGIdList().add(Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID));
                        Log.d(TAG, "getComplicationBGIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID));
                    }

                    if( selectedBGTemp != -1 )
                    {
                        // Since i + 1 differs on every pass, at most one background is added to
                        // the selected list per parse. The selected wallpaper id is set only after
                        // that add.
                        if( selectedBGTemp == i +1)
                        {
                            previewInfo.getBGInfo().getSelectedBGList().add(Settings_Background_NL.item(i).getTextContent());
                            Log.d(TAG, "getSelectedBGList().add(Settings_Background_NL.item("+ i + ").getTextContent())" + " : " + Settings_Background_NL.item(i).getTextContent());

                            previewInfo.getBGInfo().setSelectedWallPaperId();
                        }
                    }
                }

                // The complication BG list is cleared on every parse, but filled only when
                // changeable_complication_bg made the state true. In that case a ComplicationBG
                // element must exist.
                previewInfo.clearComplicationBGsInfo();
                if( previewInfo.getBGInfo().isChangeableComplicationBG() )
                {
                    NodeList Settings_ComplicationBG_NL = tagName_Preview.getElementsByTagName(TAG_COMPLICATION_BG);
                    Element Settings_ComplicationBG_Element = (Element)Settings_ComplicationBG_NL.item(0);
                    NodeList Settings_ComplicationBG_ImageFileName_NL = Settings_ComplicationBG_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME);
                    int complicationBGImageFileNameItemLength = Settings_ComplicationBG_ImageFileName_NL.getLength();

                    String complicationBGId = null;
                    String complicationBGImageFileName = null;

                    Log.d(TAG, "complicationBGImageFileNameItemLength" + " : " + complicationBGImageFileNameItemLength);

                    for(int i = 0; i <complicationBGImageFileNameItemLength ; i++ )
                    {

                        Element Settings_ComplicationBG_ImageFileName_Element = ((Element) Settings_ComplicationBG_ImageFileName_NL.item(i));
                        complicationBGId = Settings_ComplicationBG_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID);
                        complicationBGImageFileName = Settings_ComplicationBG_ImageFileName_Element.getTextContent();

                        // Complication backgrounds keep document order. An ImageFileName without
                        // an id gets an empty id string.
                        previewInfo.getComplicationBGsInfo().getComplicationBGsList().add(new ComplicationBG(complicationBGId, complicationBGImageFileName));

                        Log.d(TAG, "ComplicationBG(" +i + ") :  / id : " + complicationBGId + " / imageFileName : " + complicationBGImageFileName);
                    }
                }

                previewInfo.clearDialsInfo();
                String selected_dial_temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_DIAL);

                // Dials are read only when selected_dial is set. Otherwise the dial list stays
                // empty after the clear above.
                if( selected_dial_temp != null && !selected_dial_temp.isEmpty())
                {
                    previewInfo.getDialsInfo().setSelectedGroup(selected_dial_temp);
                    Log.d(TAG, "selected_dial" + " : " + selected_dial_temp);

                    // This collects every Dial under Preview at any depth, not only direct
                    // children.
                    NodeList Settings_Dial_NL = tagName_Preview.getElementsByTagName(TAG_DIAL);
                    int dialItemLength = Settings_Dial_NL.getLength();
                    Dial dial;

                    Log.d(TAG, "dialItemLength" + " : " + dialItemLength);

                    for(int i = 0; i < dialItemLength; i ++) {

                        Element Settings_Dial_Element = ((Element) Settings_Dial_NL.item(i));

                        dial = new Dial();
                        // id, group and preview become empty strings when absent. The element text
                        // is the image file name.
                        dial.setId(Settings_Dial_Element.getAttribute(ATTRIBUTE_NAME_ID));
                        dial.setGroup(Settings_Dial_Element.getAttribute(ATTRIBUTE_NAME_GROUP));
                        dial.setPreview(Settings_Dial_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW));
                        dial.setImageFileName(Settings_Dial_Element.getTextContent());

                        String usableImageState_temp = Settings_Dial_Element.getAttribute(ATTRIBUTE_NAME_USE_IMAGE);

                        if( usableImageState_temp != null && !usableImageState_temp.isEmpty()) {
                            // Only the exact value "yes" sets the usable state. Any other value
                            // leaves the Dial's own default in place.
                            if (usableImageState_temp.equals("yes")) {
                                dial.setUsableImageState(true);
                            }
                        }

                        previewInfo.getDialsInfo().getDialList().add(dial);

                    }
                }
                else
                {
                    Log.e(TAG, "No Dial!!!");
                }

                previewInfo.clearClockHandsInfo();
                String clock_Hands_Temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS);

                if( clock_Hands_Temp != null && !clock_Hands_Temp.isEmpty()) {

                    // The selected group is recorded before the hands are read, so it is kept even
                    // if a later hand throws.
                    previewInfo.getClockHandsInfo().setSelectedGroup(clock_Hands_Temp);
                    Log.d(TAG, "selected_clock_hands : " + clock_Hands_Temp);

                    NodeList Settings_ClockHands_NL = tagName_Preview.getElementsByTagName(TAG_CLOCKHAND);
                    int clockHandItemLength = Settings_ClockHands_NL.getLength();

                    Log.d(TAG, "clockHandItemLength : " + clockHandItemLength);

                    String clockHandId = null;
                    String clockHandGroup = null;
                    String clockHandPreview = null;

                    Element Settings_ClockHands_Hand_Element;



                    for (int i = 0; i < clockHandItemLength; i++) {

                        // A fresh getElementsByTagName call returns the same document-ordered list
                        // each time, so item(i) here is the same element as in the list measured
                        // above.
                        Settings_ClockHands_Hand_Element = (Element) tagName_Preview.getElementsByTagName(TAG_CLOCKHAND).item(i);

                        clockHandId = Settings_ClockHands_Hand_Element.getAttribute(ATTRIBUTE_NAME_ID);
                        clockHandGroup = Settings_ClockHands_Hand_Element.getAttribute(ATTRIBUTE_NAME_GROUP);
                        clockHandPreview = Settings_ClockHands_Hand_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW);

                        ClockHand clockHand = new ClockHand();

                        clockHand.setId(clockHandId);
                        clockHand.setGroup(clockHandGroup);
                        clockHand.setPreview(clockHandPreview);

                        // Every ClockHand needs an Hour and a Min element. Either one missing
                        // makes the next line throw. Sec is the only optional part.
                        Element Settings_ClockHands_Hour_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName(TAG_HOUR).item(0);
                        NodeList Settings_ClockHands_Hour_NL = Settings_ClockHands_Hour_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME);
                        int hourItemLength = Settings_ClockHands_Hour_NL.getLength();

                        Log.d(TAG, "hourItemLength : " + hourItemLength);

                        Element Settings_ClockHands_Hour_ImageFileName_Element;
                        String texture;

                        for (int j = 0; j < hourItemLength; j++) {
                            Settings_ClockHands_Hour_ImageFileName_Element = (Element) Settings_ClockHands_Hour_NL.item(j);
                            texture = Settings_ClockHands_Hour_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID);

                            // Only MainTexture, ShadowTexture and BarTexture are kept. Other ids
                            // are logged but ignored. A repeated id overwrites the earlier
                            // texture.
                            if (texture.equals(TAG_MAIN_TEXTURE)) {
                                clockHand.getHourTexture().setMainTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            } else if (texture.equals(TAG_SHADOW_TEXTURE)) {
                                clockHand.getHourTexture().setShadowTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            } else if (texture.equals(TAG_BAR_TEXTURE)) {
                                clockHand.getHourTexture().setBarTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            }

                            Log.d(TAG, "Settings_ClockHands_Hour_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                        }

                        Element Settings_ClockHands_Min_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName(TAG_MIN).item(0);
                        NodeList Settings_ClockHands_Min_NL = Settings_ClockHands_Min_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME);
                        int minItemLength = Settings_ClockHands_Min_NL.getLength();


                        for (int j = 0; j < minItemLength; j++) {
                            Element Settings_ClockHands_Min_ImageFileName_Element = (Element) Settings_ClockHands_Min_NL.item(j);
                            texture = Settings_ClockHands_Min_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID);

                            if (texture.equals(TAG_MAIN_TEXTURE)) {
                                clockHand.getMinTexture().setMainTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());

                            } else if (texture.equals(TAG_SHADOW_TEXTURE)) {
                                clockHand.getMinTexture().setShadowTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());
                            }
                            else if (texture.equals(TAG_BAR_TEXTURE)) {
                                clockHand.getMinTexture().setBarTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());
                            }

                            Log.d(TAG, "Settings_ClockHands_Min_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Min_ImageFileName_Element.getTextContent());

                        }

                        Element Settings_ClockHands_Sec_Element;

                        NodeList hands_Sec_List = Settings_ClockHands_Hand_Element.getElementsByTagName(TAG_SEC);

                        // The second hand is optional
                        if( hands_Sec_List != null&& hands_Sec_List.getLength() > 0) {

                            Settings_ClockHands_Sec_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName(TAG_SEC).item(0);


                            NodeList Settings_ClockHands_Sec_NL = Settings_ClockHands_Sec_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME);
                            int secItemLength = Settings_ClockHands_Sec_NL.getLength();

                            for (int j = 0; j < secItemLength; j++) {
                                Element Settings_ClockHands_Sec_ImageFileName_Element = (Element) Settings_ClockHands_Sec_NL.item(j);
                                texture = Settings_ClockHands_Sec_ImageFileName_Element.getAttribute(ATTRIBUTE_NAME_ID);

                                if(texture.equals(TAG_MAIN_TEXTURE))
                                {
                                    clockHand.getSecTexture().setMainTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }
                                else if(texture.equals(TAG_SHADOW_TEXTURE))
                                {
                                    clockHand.getSecTexture().setShadowTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }
                                else if(texture.equals(TAG_BAR_TEXTURE))
                                {
                                    clockHand.getSecTexture().setBarTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }

                                Log.d(TAG, "Settings_ClockHands_Sec_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());

                            }
                        }

                        // A hand is added only after its hour, minute and optional second textures
                        // have been read.
                        previewInfo.getClockHandsInfo().getClockHandList().add(clockHand);
                    }
                }
                else
                {
                    Log.e(TAG, "No Hands!!!");
                }

                previewInfo.clearFontsInfo();
                String selected_font_temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_FONT);

                // Fonts are read only when selected_font is set. A Typefaces element is then
                // required, and only the first one is used.
                if( selected_font_temp != null && !selected_font_temp.isEmpty())
                {
                    previewInfo.getFontsInfo().setSelectedGroup(selected_font_temp);
                    Log.d(TAG, "selected_font : " + selected_font_temp);

                    Element Settings_Fonts_Typefaces_Element = (Element)tagName_Preview.getElementsByTagName(TAG_TYPEFACES).item(0);
                    // Typeface elements are gathered at any depth under the first Typefaces
                    // element.
                    NodeList Settings_Fonts_Typeface_NL = Settings_Fonts_Typefaces_Element.getElementsByTagName(TAG_TYPEFACE);
                    int typefaceLength = Settings_Fonts_Typeface_NL.getLength();

                    Log.d(TAG, "typefaceLength : " + typefaceLength);

                    String fontId = null;
                    String fontGroup = null;
                    String fontPreview = null;

                    Font font;

                    for(int i = 0; i < typefaceLength; i++)
                    {
                        Element Settings_Fonts_Typeface_Element = (Element)Settings_Fonts_Typeface_NL.item(i);

                        // A Typeface contributes its id, group and preview attributes; its text
                        // content is not read.
                        fontId = Settings_Fonts_Typeface_Element.getAttribute(ATTRIBUTE_NAME_ID);
                        fontGroup = Settings_Fonts_Typeface_Element.getAttribute(ATTRIBUTE_NAME_GROUP);
                        fontPreview = Settings_Fonts_Typeface_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW);

                        font = new Font();
                        font.setId(fontId);
                        font.setGroup(fontGroup);
                        font.setPreview(fontPreview);

                        previewInfo.getFontsInfo().getFontList().add(font);
                    }
                }
                else
                {
                    Log.e(TAG, "No Font!!!");
                }

                previewInfo.clearColorTable();
                String selected_color_temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_COLOR);

                if( selected_color_temp != null && !selected_color_temp.isEmpty()) {
                    // The raw selected_color text is stored before the tables are read; the
                    // resolved Color is set after them.
                    previewInfo.setSelectedColorIndex(selected_color_temp);
                    Log.d(TAG, "selected_color : " + selected_color_temp);

                    Element Settings_Colors_ColorTables_Element = (Element) tagName_Preview.getElementsByTagName(TAG_COLOR_TABLES).item(0);
                    // The share attribute of the first ColorTables element is given to every
                    // ColorTable, including tables nested elsewhere under Preview.
                    String colorShare = Settings_Colors_ColorTables_Element.getAttribute(ATTRIBUTE_NAME_SHARE);

                    // ColorTables are read from anywhere under Preview, so their list order is
                    // document order. Entry 0 is the table that selected_color indexes.
                    NodeList Settings_ColorTable_NL = tagName_Preview.getElementsByTagName(TAG_COLOR_TABLE);

                    int colorTableLength = Settings_ColorTable_NL.getLength();

                    Log.d(TAG, "colorTableLength : " + colorTableLength);

                    String colorTableId = null;
                    String colorGroup = null;

                    for (int i = 0; i < colorTableLength; i++) {
                        Element dataField_DB_Element = (Element) Settings_ColorTable_NL.item(i);
                        colorTableId = dataField_DB_Element.getAttribute(ATTRIBUTE_NAME_ID);
                        colorGroup = dataField_DB_Element.getAttribute(ATTRIBUTE_NAME_GROUP);

                        Log.d(TAG, "colorTableId : " + colorTableId + ", colorGroup : " + colorGroup + ", colorShare : " + colorShare);

                        // Each ColorTable gets the same share value, and its colors come from
                        // Color elements at any depth beneath it.
                        ColorTable mColorTable = new ColorTable(colorTableId, colorGroup, colorShare);

                        NodeList Settings_Color_NL = dataField_DB_Element.getElementsByTagName(TAG_COLOR);

                        int colorItemLength = Settings_Color_NL.getLength();
                        Log.d(TAG, "colorItemLength : " + colorItemLength);

                        Element dataField_Color_Element;
                        Color mColor;

                        for (int j = 0; j < colorItemLength; j++) {
                            dataField_Color_Element = (Element) Settings_Color_NL.item(j);

                            // The Color constructor takes the id, the r, g, b and a attributes,
                            // and the text content as strings. Absent attributes arrive as empty
                            // strings.
                            mColor = new Color(dataField_Color_Element.getAttribute(ATTRIBUTE_NAME_ID), dataField_Color_Element.getAttribute(ATTRIBUTE_NAME_COLOR_R), dataField_Color_Element.getAttribute(ATTRIBUTE_NAME_COLOR_G), dataField_Color_Element.getAttribute(ATTRIBUTE_NAME_COLOR_B), dataField_Color_Element.getAttribute(ATTRIBUTE_NAME_COLOR_A), dataField_Color_Element.getTextContent());

                            mColorTable.getColorList().add(mColor);
                        }

                        previewInfo.getColorTablesList().add(mColorTable);
                    }

                    // selected_color is a 0-based index into the colors of the first ColorTable
                    // only. For example, "0" picks that table's first Color and "2" its third. A
                    // non-numeric value, a value past the end, or no ColorTable at all throws
                    // here, and every section after this one is then skipped.
                    previewInfo.setSelectedColorValue(previewInfo.getColorTablesList().get(0).getColorList().get(Integer.parseInt(selected_color_temp)));

                }
                else
                {
                    Log.e(TAG, "No ColorTable!!!");
                }

                NodeList ColorFlowTable_NL = tagName_Preview.getElementsByTagName(TAG_COLOR_FLOW_TABLE);

                // This section is optional. It has no clear call of its own, so flow tables are
                // added to whatever the list already holds.
                if( ColorFlowTable_NL != null && ColorFlowTable_NL.getLength() > 0) {


                    int colorFlowTableLength = ColorFlowTable_NL.getLength();

                    Log.d(TAG, "colorFlowTableLength : " + colorFlowTableLength);
                    ColorFlowTable colorFlowTable;
                    Element colorFlowTable_Element;
                    String from_state_temp = null;
                    String to_state_temp = null;

                    Element Settings_ColorFlowTable_Element;
                    NodeList Settings_ColorFlow_NL;
                    int colorFlowLength;

                    Element colorFlow_Element;
                    Element preColor_Element;
                    Element postColor_Element;

                    Color preColor;
                    Color postColor;

                    for (int i = 0; i < colorFlowTableLength; i++) {

                        colorFlowTable_Element = (Element) ColorFlowTable_NL.item(i);

                        // from and to are read as strings; absent ones become empty strings.
                        from_state_temp = colorFlowTable_Element.getAttribute(ATTRIBUTE_NAME_FROM);
                        to_state_temp = colorFlowTable_Element.getAttribute(ATTRIBUTE_NAME_TO);

                        colorFlowTable = new ColorFlowTable(from_state_temp, to_state_temp);

                        // This is the same element as colorFlowTable_Element, fetched again by the
                        // same index from the same document-ordered query.
                        Settings_ColorFlowTable_Element = (Element) tagName_Preview.getElementsByTagName(TAG_COLOR_FLOW_TABLE).item(i);
                        Settings_ColorFlow_NL = Settings_ColorFlowTable_Element.getElementsByTagName(TAG_COLOR_FLOW);
                        colorFlowLength = Settings_ColorFlow_NL.getLength();

                        Log.d(TAG, "colorFlowLength : " + colorFlowLength);

                        for (int j = 0; j < colorFlowLength; j++) {
                            colorFlow_Element = (Element) Settings_ColorFlow_NL.item(j);

                            // Each ColorFlow needs both a PreColor and a PostColor element,
                            // otherwise the Color built below throws. Flow colors carry a null id.
                            preColor_Element = (Element) colorFlow_Element.getElementsByTagName(TAG_PRE_COLOR).item(0);
                            postColor_Element = (Element) colorFlow_Element.getElementsByTagName(TAG_POST_COLOR).item(0);

                            preColor = new Color(null, preColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_R), preColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_G), preColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_B), preColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_A), preColor_Element.getTextContent());
                            postColor = new Color(null, postColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_R), postColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_G), postColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_B), postColor_Element.getAttribute(ATTRIBUTE_NAME_COLOR_A), postColor_Element.getTextContent());

                            // Color pairs keep document order within their table.
                            colorFlowTable.addColorFlow(preColor, postColor);

                        }

                        previewInfo.getColorFlowTable().add(colorFlowTable);
                    }

                }
                else
                {
                    Log.e(TAG, "No ColorFlowTable!!!");
                }

                String selected_style_temp;
                Element ClockStyle_Element;
                NodeList ClockStyle_NL;

                previewInfo.clearClockStyle();
                selected_style_temp = tagName_Preview.getAttribute(ATTRIBUTE_NAME_SELECTED_STYLE);

                // selected_style only records the chosen group. The styles themselves are read
                // below whether or not it is set.
                if( selected_style_temp != null && !selected_style_temp.isEmpty()) {

                    previewInfo.setSelectedStyleGroup(selected_style_temp);

                    Log.d(TAG, "selected_style : " + selected_style_temp);
                }

                String styleId;
                String previewId_temp;
                String styleTextContent;
                Element style_Element;
                Style clockStyle;
                ClockStyle_NL = tagName_Preview.getElementsByTagName(TAG_CLOCK_STYLE);

                if( ClockStyle_NL != null && ClockStyle_NL.getLength() > 0) {
                    // Only the first ClockStyle element is read. Its Style descendants become the
                    // style list in document order.
                    ClockStyle_Element = (Element) ClockStyle_NL.item(0);

                    NodeList Settings_ClockStyle_Style_NL = ClockStyle_Element.getElementsByTagName(TAG_STYLE);
                    int styleLength = Settings_ClockStyle_Style_NL.getLength();

                    for (int i = 0; i < styleLength; i++) {
                        style_Element = (Element) Settings_ClockStyle_Style_NL.item(i);

                        styleId = style_Element.getAttribute(ATTRIBUTE_NAME_ID);
                        previewId_temp = style_Element.getAttribute(ATTRIBUTE_NAME_PREVIEW);
                        styleTextContent = style_Element.getTextContent();

                        // The Style constructor order is id, text content, then preview, which
                        // differs from the attribute read order above.
                        clockStyle = new Style(styleId, styleTextContent, previewId_temp);
                        previewInfo.getStyleList().add(clockStyle);


                    }
                }
                    else
                    {
                        Log.e(TAG, "No ClockStyle!!!");
                    }

                    NodeList ColorImages_List;
                    Element ColorImages_Element;
                    ColorImage colorImage;
                    ColorImages colorImages;
                    Element ColorImage_Element;
                    NodeList ColorImage_NL;
                    Element ColorImage_ImageFileName_Element;
                    NodeList ColorImage_ImageFileName_NL;

                    String colorImagesGroup;
                    String colorImageId;
                    String colorImageFileName;

                    previewInfo.clearColorImages();
                    // ColorImages groups are taken from anywhere under Preview, so a group nested
                    // inside another is also listed on its own.
                    ColorImages_List = tagName_Preview.getElementsByTagName(TAG_COLOR_IMAGES);

                    int colorImagesLength = ColorImages_List.getLength();
                    Log.d(TAG, "colorImagesLength : " + colorImagesLength);

                    // ColorImages groups are optional. With none present, the list stays empty
                    // after the clear.
                    for (int i = 0; i < colorImagesLength; i++) {

                        colorImages = new ColorImages();

                        ColorImages_Element = (Element) ColorImages_List.item(i);

                        // An absent group attribute gives an empty group name.
                        colorImagesGroup = ColorImages_Element.getAttribute(ATTRIBUTE_NAME_GROUP);
                        colorImages.setGroup(colorImagesGroup);

                        ColorImage_NL = ColorImages_Element.getElementsByTagName(TAG_COLOR_IMAGE);

                        int colorImageLength = ColorImage_NL.getLength();
                        Log.d(TAG, "colorImageLength : " + colorImageLength);

                        for (int j = 0; j < colorImageLength; j++) {
                            colorImage = new ColorImage();

                            ColorImage_Element = (Element) ColorImage_NL.item(j);
                            colorImageId = ColorImage_Element.getAttribute(ATTRIBUTE_NAME_ID);
                            colorImage.setId(colorImageId);

                            // The ColorImage is added before its file names are filled. The loop
                            // below then fills that same object, so the list entry gets them.
                            colorImages.getColorImageList().add(colorImage);


                            ColorImage_ImageFileName_NL = ColorImage_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME);

                            int colorImageFileNameLength = ColorImage_ImageFileName_NL.getLength();
                            Log.d(TAG, "imageFileNameLength : " + colorImageFileNameLength);


                            // ImageFileName descendants are gathered at any depth under the
                            // ColorImage, in document order.
                            for (int k = 0; k < colorImageFileNameLength; k++) {

                                ColorImage_ImageFileName_Element = (Element) ColorImage_ImageFileName_NL.item(k);
                                colorImageFileName = ColorImage_ImageFileName_Element.getTextContent();

                                colorImage.getImageFileNameList().add(colorImageFileName);
                            }
                        }
                        // A group is added after its images are filled.
                        previewInfo.getColorImagesList().add(colorImages);
                    }
            }
            catch (Exception e)
            {
                // Any exception above ends parsing at that point. Sections already cleared and
                // filled keep their new contents, and later sections keep whatever previewInfo
                // held before. The error is only printed, never passed to the caller.
                e.printStackTrace();
            }
            finally {
                // The stream is closed whether parsing finished or threw. A failing close is only
                // printed.
                if(bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Logged after the finally block, so it also appears when parsing stopped on an
            // exception.
            Log.i(TAG, "PreviewTagParsing_SettingsFile() - END");
        } catch (Throwable undeclared) {
            // Errors outside the inner Exception catch are rethrown unchanged through rethrow$.
            throw rethrow$(undeclared);
        }
    }



    /**
     * Reads <wearablePkgName>_settings.xml from the pkgName folder again and copies its checked
     * states and subtitles onto the items that SettingUIParsing built, matching them by id. It
     * also sets the Application type on appInfo. An exception while parsing or applying stops the
     * loop and is printed.
     */
    private void setSettingsItemInfoValue(ArrayList<SettingsItemInfo> items, String pkgName, String wearablePkgName, SettingsAppInfo appInfo){
        File settingsXmlFile = new File(getDataFileDir(pkgName, wearablePkgName + "_settings.xml"));
        Log.d(TAG, "createResultFromSettingsXml settingsXmlFile = " + settingsXmlFile);

        DocumentBuilder dBuilder = null;
        InputStream inputStream = null;
        Document document = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // The stream is opened before the exists check, so a missing file throws
            // FileNotFoundException here and the check below is not reached.
            inputStream = new FileInputStream(settingsXmlFile);

            if (settingsXmlFile.exists()) {
                bufferedInputStream = new BufferedInputStream(inputStream);
                try {
                    document = dBuilder.parse(bufferedInputStream);

                    // The first Application element must exist; its type attribute goes to
                    // appInfo.
                    Element app = (Element)document.getElementsByTagName(TAG_APPLICATION).item(0);
                    appInfo.setType(app.getAttribute("type"));

                    // SHOW INFORMATION FROM NodeList
                    NodeList informationNode = document.getElementsByTagName(TAG_ITEM);

                    // Unlike SettingUIParsing, this walks every Item in the file and ignores
                    // MotherCondition branches, so items from the branch not chosen are also
                    // matched by id.
                    Log.d(TAG, "informationNode.getLength():" + informationNode.getLength());

                    int cnt = informationNode.getLength();
                    int listSize = 0;
                    String id = null;
                    // keeps the last matched position when an id is not found
                    int position = 0;

                    //inner for cmp
                    int innerCnt = 0;

                    for (int i = 0; i < cnt; i++) {
                        Element is = (Element)informationNode.item(i);

                        id = is.getAttribute(ATTRIBUTE_NAME_ID);
                        // The search restarts for each result Item, and the first list entry with
                        // the same id is used.
                        listSize = items.size();

                        for(innerCnt = 0; innerCnt < listSize; innerCnt++){
                            if(items.get(innerCnt).getID().compareTo(id) == 0){
                                position = innerCnt;
                                Log.d(TAG, "i:" + innerCnt);
                                break;
                            }
                        }
                        String title_type = is.getAttribute(TITLE_TYPE_ATTRIBUTE);
                        String setting_type = is.getAttribute(SETTINGS_TYPE_ATTRIBUTE);
                        if (title_type.compareTo(TITLE_TYPE_ATTRIBUTE_TITLE) == 0) {
                            if (setting_type.compareTo(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX) == 0) {
                                Element checkbox = (Element)is.getElementsByTagName("CheckBox").item(0);
                                String checked = checkbox.getAttribute("checked");
                                // A title checkbox takes the checked value as is, with no subtitle
                                // change.
                                items.get(position).getCheckBox().setChecked(checked);
                            } else if (setting_type.compareTo(SETTINGS_TYPE_ATTRIBUTE_SWITCH) == 0) {
                                Element switchBtn = (Element)is.getElementsByTagName("SwitchButton").item(0);
                                String switch_checked = switchBtn.getAttribute("switch_checked");
                                items.get(position).getSwitchBtn().setSwitchChecked(switch_checked);
                            }
                        } else {
                            if (setting_type.compareTo(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX) == 0) {
                                Element checkbox = (Element)is.getElementsByTagName("CheckBox").item(0);
                                String checked = checkbox.getAttribute("checked");
                                //if value is not same change subtitle too
                                if(items.get(position).getCheckBox().getChecked().compareTo(checked) != 0){
                                    // Only a change of state switches the subtitle. Example:
                                    // labels {"On","Off"} with subtitle "On" and a new checked
                                    // value give subtitle "Off"; any other subtitle becomes "On".
                                    items.get(position).getCheckBox().setChecked(checked);
                                    String[] checkboxItem = items.get(position).getCheckBox().getItem();
                                    String cardTitle = items.get(position).getSubTitle();
                                    //setSubTitle
                                    if(checkboxItem.length > 0){
                                        if(checkboxItem[0].compareTo(cardTitle) == 0){
                                            items.get(position).setSubTitle(checkboxItem[1]);
                                        } else {
                                            items.get(position).setSubTitle(checkboxItem[0]);
                                        }
                                    }
                                }
                            } else if (setting_type.compareTo("dual_clock") == 0) {
                                // dual_clock items copy the SubTitle text straight into the
                                // subtitle.
                                Element subTitle_tag = (Element)is.getElementsByTagName(TAG_SUBTITLE).item(0);
                                String dual_clock = subTitle_tag.getTextContent();
                                items.get(position).setSubTitle(dual_clock);
                            } else if (setting_type.compareTo(SETTINGS_TYPE_ATTRIBUTE_SWITCH) == 0) {
                                Element switchBtn = (Element)is.getElementsByTagName("SwitchButton").item(0);
                                String switch_checked = switchBtn.getAttribute("switch_checked");

                                //if value is not same change subtitle too
                                if(items.get(position).getSwitchBtn().getSwitchChecked().compareTo(switch_checked) != 0){
                                    // Switches follow the same rule with their SwitchItem labels.
                                    items.get(position).getSwitchBtn().setSwitchChecked(switch_checked);
                                    String[] switchBtnItem = items.get(position).getSwitchBtn().getItem();
                                    String cardTitle = items.get(position).getSubTitle();
                                    //setSubTitle
                                    if(switchBtnItem.length > 0){
                                        if(switchBtnItem[0].compareTo(cardTitle) == 0){
                                            items.get(position).setSubTitle(switchBtnItem[1]);
                                        } else {
                                            items.get(position).setSubTitle(switchBtnItem[0]);
                                        }
                                    }
                                }
                            } else if (setting_type.compareTo(SETTINGS_TYPE_ATTRIBUTE_INPUTBOX) == 0) {
                                Element subTitle_tag = (Element)is.getElementsByTagName(TAG_SUBTITLE).item(0);
                                String subTitle = subTitle_tag.getTextContent();
                                items.get(position).setSubTitle(subTitle);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            // A missing settings file lands here and leaves the items as they were.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            // The file stream is closed first. Closing the buffered wrapper afterwards closes it
            // again, which has no further effect for a FileInputStream.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (bufferedInputStream != null)
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Reads <packageName>_result.xml from the portNumber folder and applies the saved choices to
     * previewInfo: the first Background, Dial, ClockHands, Font, Color and Style elements, then
     * each Complication. Complications also update the listbox items whose location matches. A
     * missing or empty file leaves everything unchanged.
     */
    private void PreviewTagParsing_ResultFile (ArrayList<SettingsItemInfo> appsClockListItemInfo, SettingsClockPreviewInfo previewInfo, String portNumber, String packageName) {
        int complicationCount;
        NodeList itemList;

        Log.i(TAG, "PreviewTagParsing_ResultFile() - START");

        FileInputStream fileInputStream = null;
        InputStream inputStream = null;
        File resultXmlFile = new File(getDataFileDir(portNumber, packageName + "_result.xml"));
        Log.d(TAG, "PreviewTagParsing_ResultFile() - resultXmlFile : " + resultXmlFile);
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document resultDoc = null;

            // An absent or zero-length file skips parsing, so resultDoc stays null and neither
            // branch below logs anything.
            if (resultXmlFile.exists() && resultXmlFile.length() > 0) {
                fileInputStream = new FileInputStream(resultXmlFile);
                inputStream = new BufferedInputStream(fileInputStream);

                resultDoc = dBuilder.parse(inputStream);
            }

            if (resultDoc != null){
                try {
                    Element BackgroundListItem;
                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_BACKGROUND).item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Background!!!");
                    } else {
                        ArrayList<String> bgList = new ArrayList<String>();
                        // The one-element list goes to setSelectedBGList together with the current
                        // clock hands info.
                        bgList.add(BackgroundListItem.getTextContent());
                        previewInfo.getBGInfo().setSelectedBGList(previewInfo.getClockHandsInfo(), bgList);
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_DIAL).item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Dial!!!");
                    } else {
                        // The Dial element's text is taken as the selected group name.
                        previewInfo.getDialsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_CLOCKHANDS).item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No ClockHands!!!");
                    } else {
                        previewInfo.getClockHandsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_FONT).item(0);
                    // Font is optional here and, unlike the other elements, logs nothing when
                    // missing.
                    if (BackgroundListItem != null) {
                        previewInfo.getFontsInfo().setSelectedGroup(BackgroundListItem.getTextContent());
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_COLOR).item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Color!!!");
                    } else {
                        // The Color is rebuilt from its id, r, g, b and a attributes and text,
                        // then stored against the dial's selected group. The Dial step must run
                        // first, because it may have just set that group.
                        Color color = new Color(BackgroundListItem.getAttribute(ATTRIBUTE_NAME_ID), BackgroundListItem
                                .getAttribute(ATTRIBUTE_NAME_COLOR_R), BackgroundListItem
                                .getAttribute(ATTRIBUTE_NAME_COLOR_G), BackgroundListItem
                                .getAttribute(ATTRIBUTE_NAME_COLOR_B), BackgroundListItem
                                .getAttribute(ATTRIBUTE_NAME_COLOR_A), BackgroundListItem.getTextContent());
                        previewInfo.setSelectedColor(previewInfo.getDialsInfo().getSelectedGroup(), color);
                    }

                    BackgroundListItem = (Element)resultDoc.getElementsByTagName(TAG_STYLE).item(0);
                    if (BackgroundListItem == null) {
                        Log.e(TAG, "No Style!!!");
                    } else {
                        previewInfo.setSelectedStyleGroup(BackgroundListItem.getTextContent());
                    }

                    // Complication elements are taken from anywhere in the document, including the
                    // Preview section that makeResultXML writes.
                    itemList = resultDoc.getElementsByTagName(TAG_COMPLICATION);
                    if (itemList == null) {
                        Log.e(TAG, "No Complication!!!");
                        complicationCount = 0;
                    } else {
                        complicationCount = itemList.getLength();
                        Log.d(TAG, "complicationItemLength : " + itemList.getLength());
                    }

                    ArrayList<ClockExtraInfo> clockExtraInfoList = previewInfo.getClockExtraInfoList();

                    for (int i = 0; i < complicationCount; i++) {
                        Element ComplicationListItem = (Element) itemList.item(i);

                        // The id comes from the attribute and the display name from the text,
                        // which makeResultXML fills with the package name.
                        String id = ComplicationListItem.getAttribute(ATTRIBUTE_NAME_ID);
                        String displayName = ComplicationListItem.getTextContent();

                        Element shortcut = (Element)(ComplicationListItem.getElementsByTagName(TAG_SHORTCUT).item(0));
                        String pkgId = null;
                        if (shortcut == null) {
                            Log.e(TAG, "shortcut is null!!!");
                        }else {
                            // A Shortcut child needs a PkgId element. Without one the call throws,
                            // and the catch below stops the loop.
                            pkgId = shortcut.getElementsByTagName(TAG_PKG_ID).item(0).getTextContent();
                        }

                        String location = ComplicationListItem.getAttribute(ATTRIBUTE_NAME_LOCATION);

                        Log.d(TAG, "id : " + id + " / name : " + displayName + " / location : " + location);

                        // shortcut ids may carry a trailing line and the package id; keep only the leading part
                        if (id != null && id.contains("shortcut")){
                            Log.d(TAG, "id.contains(\"shortcut\")");
                            if (id.contains("\n")){
                                Log.d(TAG, "id.contains(\"\\n\")");
                                id = id.split("\n")[0];
                            }

                            if (pkgId != null){
                                if (id.contains(pkgId)){
                                    Log.d(TAG, "id.contains(pkgId)");
                                    // Example: id "shortcut_com.a.b\nmore" first becomes
                                    // "shortcut_com.a.b", and with pkgId "com.a.b" this split
                                    // leaves "shortcut_".
                                    id = id.split(pkgId)[0];
                                }
                            } else {
                                Log.e(TAG, "pkgId is null!!!");
                            }
                            Log.e(TAG, "id = " + id + ", location = " + location);
                        }

                        // The slot is found by location. A location with no slot skips the id and
                        // D-Day updates, but the listbox items below are still updated.
                        Complication item = previewInfo.getCurrentComplication(location);
                        if (item != null) {
                            item.setID(id);

                            Element dDay = (Element)(ComplicationListItem.getElementsByTagName(TAG_D_DAY).item(0));
                            if (dDay != null) {
                                // A D-Day block must contain both a Date and a Text element.
                                String dDay_Date = dDay.getElementsByTagName(TAG_DATE).item(0).getTextContent();
                                String dDay_Text = dDay.getElementsByTagName(TAG_TEXT).item(0).getTextContent();
                                item.setUTC_D_day(dDay_Date);
                                item.setHintText_D_day(dDay_Text);
                            }

                            if (shortcut != null) {
                                if (pkgId != null) {
                                    item.setShortcutAppClassName(pkgId);
                                }else {
                                    Log.e(TAG, "pkgId is null!!!");
                                }
                            }else {
                                Log.e(TAG, "shortcut is null!!!");
                            }
                        }

                        // Each listbox item at the same location takes the id and, when the id is
                        // in the clock extra info list, the package and display names of the first
                        // entry with that id.
                        for (SettingsItemInfo item_ : appsClockListItemInfo) {
                            SettingsItemAppsClockListItem AppsClockListItem = item_.getAppsClockListItem();
                            if (AppsClockListItem != null && AppsClockListItem.getLocation().equals(location)) {
                                AppsClockListItem.setID(id);
                                for (ClockExtraInfo ci : clockExtraInfoList) {
                                    if (ci.getID().equals(id)) {
                                        AppsClockListItem.setPackageName(ci.getPackageName());
                                        AppsClockListItem.setDisplayName(ci.getDisplayName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (inputStream != null) {
                // the file was read but gave no document
                Log.e(TAG, "resultRoot is null!!!");
                Log.e(TAG, "result.xml is not exist!!!");
            }

        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed; the buffered one wraps the file stream, so its close has no
            // further effect.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        }

        Log.i(TAG, "PreviewTagParsing_ResultFile - END");
    }

    /**
     * Parses <id>_settings.xml in the destination folder into settingsItemInfoList. It fills
     * settingsAppInfo with the type, package and display name, and the preview with the clock
     * type. Listbox items also fill the clock extra info list and the complication slots, and a
     * listbox with several selected entries is split into one item per entry. Parsing ends at
     * noitem or at the first exception, keeping what was added.
     */
    private void SettingsTagParsing_SettingsFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String destination, String id, SettingsAppInfo settingsAppInfo) {
        Log.i(TAG, "SettingsTagParsing_SettingsFile() - START");

        File file = new File(getDataFileDir(destination, id + "_settings.xml"));
        BufferedInputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(file));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is, null);
            NodeList infoTag_Application_NL = document.getElementsByTagName(TAG_APPLICATION);
            // The first Application element supplies the type. It, PackageName, DisplayName and
            // ClockType are required, and a missing one ends parsing with the error toast.
            Element device_TAG = (Element) infoTag_Application_NL.item(0);

            String settingFile_Type = device_TAG.getAttribute("type");
            String settingFile_PackageName = document.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();
            String settingFile_DisplayName = document.getElementsByTagName(TAG_DISPLAY_NAME).item(0).getTextContent();
            String settingFile_ClockType = document.getElementsByTagName(TAG_CLOCK_TYPE).item(0).getTextContent();
            // Stays on the Application nodes when the MotherCondition type is not "RequiredMother"
            NodeList itemTag_InformationNode_NL = infoTag_Application_NL;
            Log.d(TAG, "settingFile_PackageName : " + settingFile_PackageName);
            Log.d(TAG, "settingFile_DisplayName : " + settingFile_DisplayName);
            Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);

            settingsAppInfo.setType(settingFile_Type);
            settingsAppInfo.setPackageName(settingFile_PackageName);
            settingsAppInfo.setDisplayName(settingFile_DisplayName);

            // An empty ClockType leaves the preview's clock type as it was.
            if (!(settingFile_ClockType == null) && !settingFile_ClockType.isEmpty()) {
                settingsClockPreviewInfo.setSelectedClockType(settingFile_ClockType);
                Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
            }

            try {
                Element Mother_Condition_TAG = (Element) document.getElementsByTagName("MotherCondition").item(0);
                String Condition_type = Mother_Condition_TAG.getAttribute("type");
                String Condition_packageName = Mother_Condition_TAG.getAttribute("PackageName");
                String Condition_minVersionCode = Mother_Condition_TAG.getAttribute("minVersionCode");

                Log.d(TAG, "condition_type: " + Condition_type + ", condition_packageName: " + Condition_packageName + ", condition_minVersionCode: " + Condition_minVersionCode);

                if (Condition_type.equals("RequiredMother")) {
                    // Parsed as a double, e.g. "300" gives 300.0. A non-numeric value throws and
                    // is caught below like a missing condition, which selects the Item elements of
                    // the whole file.
                    double minVersionCode = Double.valueOf(Condition_minVersionCode);
                    double CurrentMotherVersiCode = -1;
                    boolean isInstalled = false;

                    try {
                        HMApplication.getAppContext().getPackageManager().getApplicationInfo(Condition_packageName,
                                PackageManager.GET_META_DATA);
                        PackageInfo pInfo = HMApplication.getAppContext().getPackageManager().getPackageInfo(Condition_packageName,
                                PackageManager.GET_META_DATA);

                        CurrentMotherVersiCode = pInfo.versionCode;
                        isInstalled = true;

                    } catch (PackageManager.NameNotFoundException e) {
                        isInstalled = false;
                        Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                    }


                    // Both lookups must succeed and the installed version must reach
                    // minVersionCode; otherwise onFalse is used.
                    if (isInstalled && minVersionCode <= CurrentMotherVersiCode) {
                        Log.d(TAG, "__ onTrue __");
                        Element onTrue_TAG = (Element) Mother_Condition_TAG.getElementsByTagName("onTrue").item(0);
                        itemTag_InformationNode_NL = onTrue_TAG.getElementsByTagName(TAG_ITEM);
                    } else {
                        Log.d(TAG, "__ onFalse __");
                        Element onFalse_TAG = (Element) Mother_Condition_TAG.getElementsByTagName("onFalse").item(0);
                        itemTag_InformationNode_NL = onFalse_TAG.getElementsByTagName(TAG_ITEM);
                    }
                }

            } catch (Exception e) {
                Log.d(TAG, "Not exist MotherCondition !!");
                // A missing MotherCondition, onTrue or onFalse element lands here and selects the
                // Item elements of the whole file.
                itemTag_InformationNode_NL = document.getElementsByTagName(TAG_ITEM);
            }

            // The complication slots are cleared before the items are read, so this parse replaces
            // them.
            settingsClockPreviewInfo.clearComplicationList();

            if (itemTag_InformationNode_NL != null) {
                int InformationNode_count = itemTag_InformationNode_NL.getLength();
                Log.d(TAG, "InformationNode_count : " + InformationNode_count);

                for (int i = 0; i < InformationNode_count; i++) {
                    Element InformationNode_e = (Element) itemTag_InformationNode_NL.item(i);
                    String infoNode_ID_attr = InformationNode_e.getAttribute(ATTRIBUTE_NAME_ID);
                    String infoNode_TitleType_attr = InformationNode_e.getAttribute(TITLE_TYPE_ATTRIBUTE);
                    String infoNode_SettingType_attr = InformationNode_e.getAttribute(SETTINGS_TYPE_ATTRIBUTE);
                    String infoNode_Conditional_attr = InformationNode_e.getAttribute("conditional");

                    // noitem ends the loop, and later Items are not read.
                    if (infoNode_SettingType_attr.equals(SETTINGS_TYPE_ATTRIBUTE_NO_ITEM)) {
                        break;
                    }

                    String infoNode_Title_TAG = InformationNode_e.getElementsByTagName(TAG_TITLE).item(0).getTextContent();


                    SettingsItemInfo settingsItemInfo = new SettingsItemInfo();
                    settingsItemInfo.setID(infoNode_ID_attr);
                    settingsItemInfo.setTitleType(infoNode_TitleType_attr);
                    settingsItemInfo.setSettingType(infoNode_SettingType_attr);
                    settingsItemInfo.setTitle(infoNode_Title_TAG);
                    settingsItemInfo.setConditional(infoNode_Conditional_attr);

                    int infoNode_Conditional_attr_length = infoNode_Conditional_attr.length();

                    if (infoNode_Conditional_attr_length > 0) {
                        Element Condition_TAG = (Element) InformationNode_e.getElementsByTagName("Condition").item(0);
                        String condition_type = Condition_TAG.getAttribute("type");
                        String condition_element = InformationNode_e.getElementsByTagName("Condition").item(0).getTextContent();

                        SettingsCondition settingsCondition = new SettingsCondition(condition_type, condition_element);
                        settingsItemInfo.setCondition(settingsCondition);
                    }

                    if (infoNode_TitleType_attr.equals(TITLE_TYPE_ATTRIBUTE_TITLE)) {
                        // Title items handle checkbox, inputbox and the four clock_* types; any
                        // other type keeps only its common fields.
                        switch (infoNode_SettingType_attr) {
                            case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX: {
                                SettingsItemCheckBox settingsItemCheckBox = new SettingsItemCheckBox();

                                Element CheckBox_TAG = (Element) InformationNode_e.getElementsByTagName("CheckBox").item(0);
                                settingsItemCheckBox.setChecked(CheckBox_TAG.getAttribute("checked"));
                                settingsItemInfo.setCheckBox(settingsItemCheckBox);
                                break;
                            }
                            case SETTINGS_TYPE_ATTRIBUTE_INPUTBOX:
                                settingsItemInfo.setSubTitle(InformationNode_e.getElementsByTagName(TAG_SUBTITLE).item(0).getTextContent());
                                break;
                            case SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL:
                            case SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT:
                            case SETTINGS_TYPE_ATTRIBUTE_CLOCK_HAND:
                            case SETTINGS_TYPE_ATTRIBUTE_CLOCK_COLOR: {
                                // These types need a Fragment child, and each View under it
                                // becomes one SettingsItemDynamicFragment.
                                NodeList TAG_View_NL = ((Element) InformationNode_e.getElementsByTagName(TAG_FRAGMENT).item(0)).getElementsByTagName(TAG_VIEW);
                                int TAG_View_NL_count = TAG_View_NL.getLength();

                                ArrayList<SettingsItemDynamicFragment> settingsItemDynamicFragmentList = new ArrayList<SettingsItemDynamicFragment>();
                                String categoryName;
                                String viewType;
                                String itemType;
                                int selected;
                                ArrayList<String> viewItems;

                                for (int k = 0; k < TAG_View_NL_count; k++) {
                                    Element TAG_View_e = (Element) TAG_View_NL.item(k);
                                    viewItems = new ArrayList<>();
                                    categoryName = TAG_View_e.getAttribute("category_name");
                                    viewType = TAG_View_e.getAttribute("view_type");
                                    itemType = TAG_View_e.getAttribute("item_type");
                                    // selected must be integer text such as "2". Anything else
                                    // throws NumberFormatException and ends parsing.
                                    selected = Integer.valueOf(TAG_View_e.getAttribute("selected"));

                                    Log.d(TAG, "settingsItemDynamicFragmentList[" + k
                                            + "] = / categoryName : " + categoryName
                                            + " / viewType : " + viewType
                                            + " / itemType : " + itemType
                                            + " / selected : " + selected);

                                    NodeList TAG_ViewItem_NL = TAG_View_e.getElementsByTagName(TAG_VIEW_ITEM);

                                    if (TAG_ViewItem_NL != null) {
                                        int ViewItem_Count = TAG_ViewItem_NL.getLength();
                                        for (int m = 0; m < ViewItem_Count; m++) {
                                            viewItems.add(TAG_ViewItem_NL.item(m).getTextContent());
                                            Log.d(TAG, "TAG_ViewItem_NL.item(" + m + ").getTextContent() : " + TAG_ViewItem_NL.item(m).getTextContent());
                                        }
                                    }
                                    settingsItemDynamicFragmentList.add(new SettingsItemDynamicFragment(categoryName,
                                            viewType,
                                            itemType,
                                            selected,
                                            viewItems));
                                }

                                settingsItemInfo.setDynamicFragmentItemList(settingsItemDynamicFragmentList);
                                break;
                            }
                        }
                    } else {
                        String infoNode_SubTitle_TAG = InformationNode_e.getElementsByTagName(TAG_SUBTITLE).item(0).getTextContent();
                        // Non-title items handle checkbox and listbox; other types, such as
                        // switch, keep only the common fields and the subtitle.
                        switch (infoNode_SettingType_attr) {
                            case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX: {
                                SettingsItemCheckBox settingsItemCheckBox = new SettingsItemCheckBox();

                                Element CheckBox_TAG = (Element) InformationNode_e.getElementsByTagName("CheckBox").item(0);
                                String id_TAG = CheckBox_TAG.getAttribute(ATTRIBUTE_NAME_ID);
                                String checked_TAG = CheckBox_TAG.getAttribute("checked");

                                if (!id_TAG.isEmpty()) {
                                    settingsItemCheckBox.setId(id_TAG);
                                }
                                settingsItemCheckBox.setChecked(checked_TAG);

                                NodeList CheckBoxItem_TAG_NL = InformationNode_e.getElementsByTagName("CheckBoxItem");
                                int CheckBoxItem_TAG_NL_count = CheckBoxItem_TAG_NL.getLength();
                                String[] item = new String[CheckBoxItem_TAG_NL_count];

                                for (int j = 0; j < CheckBoxItem_TAG_NL_count; j++) {
                                    Element checkboxItem = (Element) CheckBoxItem_TAG_NL.item(j);
                                    item[j] = checkboxItem.getTextContent();
                                }

                                settingsItemCheckBox.setItem(item);
                                settingsItemInfo.setCheckBox(settingsItemCheckBox);
                                break;
                            }
                            case SETTINGS_TYPE_ATTRIBUTE_LISTBOX: {
                                // Parse AllList
                                Element AllList_TAG = (Element) InformationNode_e.getElementsByTagName(TAG_ALL_LIST).item(0);
                                // list_type names the child tag to collect, e.g. list_type "App"
                                // collects the App elements under AllList.
                                String listType_TAG = AllList_TAG.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
                                NodeList listType_NL = AllList_TAG.getElementsByTagName(listType_TAG);
                                int count = listType_NL.getLength();

                                // The extra info list is rebuilt for each listbox item, so the
                                // last listbox item in the file decides its contents.
                                settingsClockPreviewInfo.clearClockExtraInfoList();
                                String itemId = null;
                                String packageName = null;
                                String displayName = null;
                                String imageFileName = null;

                                for (int l = 0; l < count; l++) {
                                    Element listType_Element = (Element) listType_NL.item(l);
                                    itemId = listType_Element.getAttribute(ATTRIBUTE_NAME_ID);
                                    packageName = listType_Element.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();
                                    displayName = listType_Element.getElementsByTagName(TAG_DISPLAY_NAME).item(0).getTextContent();
                                    if (listType_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME) != null &&
                                            listType_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME).getLength() > 0) {
                                        imageFileName = listType_Element.getElementsByTagName(TAG_IMAGE_FILE_NAME).item(0).getTextContent();
                                    }

                                    settingsClockPreviewInfo.addClockExtraInfo(itemId, packageName, displayName, imageFileName);
                                }

                                // Parsing SelectedList
                                Element SelectedList_TAG = (Element) InformationNode_e.getElementsByTagName(TAG_SELECTED_LIST).item(0);
                                listType_TAG = SelectedList_TAG.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
                                listType_NL = SelectedList_TAG.getElementsByTagName(listType_TAG);
                                count = listType_NL.getLength();

                                SettingsItemAppsClockListItem[] settingsItemAppsClockListItem = new SettingsItemAppsClockListItem[count];

                                // The complication slots are cleared again and refilled from this
                                // SelectedList, so only the last listbox item's choices remain.
                                settingsClockPreviewInfo.clearComplicationList();

                                for (int l = 0; l < count; l++) {
                                    Element listType_Element = (Element) listType_NL.item(l);

                                    itemId = listType_Element.getAttribute(ATTRIBUTE_NAME_ID);
                                    String location = listType_Element.getAttribute(ATTRIBUTE_NAME_LOCATION);
                                    packageName = listType_Element.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();
                                    displayName = listType_Element.getElementsByTagName(TAG_DISPLAY_NAME).item(0).getTextContent();
                                    String screen = listType_Element.getElementsByTagName(TAG_SCREEN).item(0).getTextContent();

                                    settingsItemAppsClockListItem[l] = new SettingsItemAppsClockListItem(itemId, location, packageName, displayName,
                                            screen);

                                    settingsClockPreviewInfo.addComplication(location, itemId);
                                }
                                // With no selected entries, continue skips the final add, so the
                                // listbox item is left out of the list.
                                if (count == 0) continue;

                                // Example: three selected entries give two copies, added now, plus
                                // the original, which takes the third entry and is added after the
                                // switch. All three share the same id, title and subtitle.
                                SettingsItemInfo[] newSettingsItemInfo = new SettingsItemInfo[count - 1];

                                for (int l = 0; l < count - 1; l++) {
                                    // The copy constructor starts each copy from the parsed item
                                    // before it gets its own list entry and subtitle.
                                    newSettingsItemInfo[l] = new SettingsItemInfo(settingsItemInfo);
                                    newSettingsItemInfo[l].setAppsClockListItem(settingsItemAppsClockListItem[l]);
                                    newSettingsItemInfo[l].setSubTitle(infoNode_SubTitle_TAG);

                                    settingsItemInfoList.add(newSettingsItemInfo[l]);
                                }

                                settingsItemInfo.setAppsClockListItem(settingsItemAppsClockListItem[count - 1]);
                                break;
                            }
                        }
                        settingsItemInfo.setSubTitle(infoNode_SubTitle_TAG);
                    }
                    settingsItemInfoList.add(settingsItemInfo);
                }
            } else {
                Log.e(TAG, "InformationNode is null!!!");
            }
        } catch (NullPointerException e) {
            // As in SettingUIParsing, a NullPointerException also shows an error toast naming the
            // file.
            e.printStackTrace();
            CommonUtils.showToast("Error while parsing " + id + "_settings.xml");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the result XML file and applies its values to the settings items and
     * to the complications of the clock preview.
     */
    private void ResultTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo, String dataPath, String cp_pkg, SettingsAppInfo settingsAppInfo) {
        Log.i(TAG, "ResultTagParsing_ResultFile() - START");

        // dataPath is the folder and cp_pkg the file prefix, e.g. "com.x.face_result.xml".
        File resultXmlFile = new File(getDataFileDir(dataPath, cp_pkg + "_result.xml"));
        Log.i(TAG, "ResultTagParsing_ResultFile resultXmlFile = " + resultXmlFile);

        InputStream settingsXmlStream = null;
        FileInputStream settingsFileStream = null;
        InputStream resultXmlStream = null;
        DocumentBuilderFactory resultFactory = null;
        DocumentBuilder resultBuilder = null;
        Document settingsXmlDoc = null;
        Document resultXmlDoc = null;
        Element resultElement = null;
        int findIndex = 0;

        try {
            resultFactory = DocumentBuilderFactory.newInstance();
            resultBuilder = resultFactory.newDocumentBuilder();
            // An absent or empty result file leaves every settings item and the preview unchanged.
            if (resultXmlFile.exists() && resultXmlFile.length() > 0) {
                resultXmlStream = new FileInputStream(resultXmlFile);
                // The buffered wrapper replaces the reference to the raw stream, so the finally
                // block has a single stream to close.
                resultXmlStream = new BufferedInputStream(resultXmlStream);

                // Any exception while parsing or applying is logged and ends the loop over Items.
                // There is no rollback of items already changed.
                try {
                    resultXmlDoc = resultBuilder.parse(resultXmlStream);
                    // Item elements are visited wherever they sit in the result document.
                    NodeList ResultXmlNodeList = resultXmlDoc.getElementsByTagName(TAG_ITEM);

                    int resultXmlNodeList_count = ResultXmlNodeList.getLength();
                    Log.d(TAG, "resultXmlNodeList.getLength() : " + ResultXmlNodeList.getLength());

                    for (int i=0; i<resultXmlNodeList_count; i++) {
                        resultElement = (Element) ResultXmlNodeList.item(i);
                        String string_id = resultElement.getAttribute(ATTRIBUTE_NAME_ID);

                        Log.d(TAG, "string_id : " + string_id);

                        int settingsItemInfoList_count = settingsItemInfoList.size();
                        Log.d(TAG, "settingsItemInfoList_count : " + settingsItemInfoList_count);

                        // findIndex is reset for each result Item and set to the first list entry
                        // with the same id; an id with no entry skips the Item.
                        findIndex = -1;
                        for (int j = 0; j < settingsItemInfoList_count; j++) {
                            String settingsItemInfoId = settingsItemInfoList.get(j).getID();
                            if (settingsItemInfoId.equals(string_id)) {
                                findIndex = j;
                                break;
                            }
                        }
                        Log.i(TAG, "findIndex : " + findIndex);
                        if (findIndex == -1) continue;

                        String settings_title_type = resultElement.getAttribute(TITLE_TYPE_ATTRIBUTE);
                        String settings_result_sub_type = resultElement.getAttribute(SETTINGS_TYPE_ATTRIBUTE);

                        // For title items the checked value is copied as is, with no subtitle
                        // change. Category and sampler items carry nothing to apply.
                        if (settings_title_type.equals(TITLE_TYPE_ATTRIBUTE_TITLE)) {
                            switch (settings_result_sub_type) {
                                case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX:
                                    NodeList settingsItemCheckBoxNodeList_2 = resultElement.getElementsByTagName("CheckBox");
                                    // Only the first CheckBox under the Item is read. An Item with
                                    // no CheckBox throws and ends processing through the inner
                                    // catch.
                                    Element settingsItemCheckBoxElement_2 = (Element) settingsItemCheckBoxNodeList_2.item(0);
                                    String settingsItemCheckBoxChecked = settingsItemCheckBoxElement_2.getAttribute("checked");
                                    settingsItemInfoList.get(findIndex).getCheckBox().setChecked(settingsItemCheckBoxChecked);
                                    break;

                                case SETTINGS_TYPE_ATTRIBUTE_CATEGORY:
                                    break;

                                case SETTINGS_TYPE_ATTRIBUTE_CLOCK_SAMPLER:
                                    break;
                            }
                        } else {
                            // Any setting_type other than checkbox, inputbox or listbox is
                            // ignored.
                            switch (settings_result_sub_type) {
                                case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX:
                                    NodeList settingsItemCheckBoxNodeList = resultElement.getElementsByTagName("CheckBox");
                                    Element settingsItemCheckBoxElement = (Element) settingsItemCheckBoxNodeList.item(0);
                                    String settingsItemCheckBoxChecked_2 = settingsItemCheckBoxElement.getAttribute("checked");
                                    // Only a real change of state updates the checkbox, so the
                                    // subtitle toggles once per change and not on every result
                                    // file.
                                    if (settingsItemInfoList.get(findIndex).getCheckBox().getChecked().equals(settingsItemCheckBoxChecked_2) == false) {
                                        settingsItemInfoList.get(findIndex).getCheckBox().setChecked(settingsItemCheckBoxChecked_2);
                                        String[] settingsItemInfoItem = settingsItemInfoList.get(findIndex).getCheckBox().getItem();
                                        String settingsItemInfoSubTtitle = settingsItemInfoList.get(findIndex).getSubTitle();
                                        if (settingsItemInfoItem.length > 0) {
                                            // Toggles the subtitle between the two labels: it
                                            // becomes item[1] if it showed item[0], and item[0]
                                            // otherwise.
                                            if (settingsItemInfoItem[0].equals(settingsItemInfoSubTtitle) && settingsItemInfoItem.length > 1) {
                                                settingsItemInfoList.get(findIndex).setSubTitle(settingsItemInfoItem[1]);
                                            } else {
                                                settingsItemInfoList.get(findIndex).setSubTitle(settingsItemInfoItem[0]);
                                            }
                                        }
                                    }
                                    break;

                                case SETTINGS_TYPE_ATTRIBUTE_INPUTBOX:
                                    NodeList settingsItemSubTitleNodeList = resultElement.getElementsByTagName(TAG_SUBTITLE);
                                    // Only the first SubTitle is used, and its full text content
                                    // becomes the subtitle.
                                    Element settingsItemSubtitleElement = (Element) settingsItemSubTitleNodeList.item(0);
                                    String settingsItemSubTitleText_2 = settingsItemSubtitleElement.getTextContent();
                                    settingsItemInfoList.get(findIndex).setSubTitle(settingsItemSubTitleText_2);
                                    break;

                                case SETTINGS_TYPE_ATTRIBUTE_LISTBOX:
                                    // The listbox case reads the settings file again to map result
                                    // ids to display and package names.
                                    File settingsXmlFile = new File(getDataFileDir(dataPath, cp_pkg + "_settings.xml"));
                                    Log.i(TAG, "ResultTagParsing_ResultFile settingsXmlFile = " + settingsXmlFile);
                                    // A missing settings file throws here, before the exists()
                                    // check. The outer catch then stops all remaining Items, and
                                    // the items already updated keep their new values.
                                    settingsFileStream = new FileInputStream(settingsXmlFile);
                                    if (settingsXmlFile.exists()) {
                                        settingsXmlStream = new BufferedInputStream(settingsFileStream);
                                        settingsXmlDoc = resultBuilder.parse(settingsXmlStream);
                                    }

                                    if (settingsXmlDoc != null) {
                                        // The AllList root names, in its list_type attribute, the
                                        // tag of the entries to scan.
                                        Element settingsRoot = (Element) settingsXmlDoc.getElementsByTagName(TAG_ALL_LIST).item(0);
                                        String settingsRootType = settingsRoot.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
                                        NodeList settingsXmlNodeList = settingsRoot.getElementsByTagName(settingsRootType);
                                        int settingsXmlNodeList_count = settingsXmlNodeList.getLength();
                                        NodeList resultItemNodeList2 = resultElement.getElementsByTagName(TAG_DISPLAY_INFORMATION);
                                        Element resultElement2;
                                        int resultXmlNodeList_count_2 = resultItemNodeList2.getLength();

                                        // The complication list is rebuilt from scratch by every
                                        // listbox Item, so only the complications of the last
                                        // listbox Item in the file remain.
                                        settingsClockPreviewInfo.clearComplicationList();
                                        String settings_id = "";
                                        for (int k = 0; k < resultXmlNodeList_count_2; k++) {
                                            resultElement2 = (Element) resultItemNodeList2.item(k);
                                            // Each DisplayInformation's id and location are the
                                            // values makeResultXML wrote for one listbox entry.
                                            String result_id = resultElement2.getAttribute(ATTRIBUTE_NAME_ID);
                                            resultElement2.getTextContent();
                                            String result_location = resultElement2.getAttribute(ATTRIBUTE_NAME_LOCATION);
                                            String settings_displayName = null;
                                            // Package name element of the matching (or, with no match, the last) settings entry
                                            Element settings_packageNameElement = null;

                                            // Stops at the first entry whose id equals result_id.
                                            // The display name is taken only from that entry.
                                            for (int l = 0; l < settingsXmlNodeList_count; l++) {
                                                Element settings_element = (Element) settingsXmlNodeList.item(l);
                                                settings_id = settings_element.getAttribute(ATTRIBUTE_NAME_ID);
                                                Element settings_displayElement = (Element) settings_element.getElementsByTagName(TAG_DISPLAY_NAME).item(0);
                                                settings_packageNameElement = (Element) settings_element.getElementsByTagName(TAG_PACKAGE_NAME).item(0);
                                                Log.i(TAG, "result_id : " + result_id);
                                                Log.i(TAG, "settings_id : " + settings_id);
                                                Log.i(TAG, "settings_displayElement : " + settings_displayElement.getTextContent());
                                                Log.i(TAG, "settings_packageNameElement : " + settings_packageNameElement.getTextContent());
                                                if (settings_id.equals(result_id)) {
                                                    Log.i(TAG, "settings_id equal to result_id!!!");
                                                    Log.i(TAG, "set settings_diplayName to result_displayName.");
                                                    settings_displayName = settings_displayElement.getTextContent();
                                                    break;
                                                }
                                            }

                                            // The apps clock entry of the current target item
                                            // takes the id, location, display name and, when one
                                            // was found, the package name.
                                            SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfoList.get(findIndex).getAppsClockListItem();
                                            if (settingsItemAppsClockListItem != null) {
                                                settingsItemAppsClockListItem.setID(result_id);
                                                if (settings_packageNameElement != null)
                                                    settingsItemAppsClockListItem.setPackageName(settings_packageNameElement.getTextContent());
                                                settingsItemAppsClockListItem.setDisplayName(settings_displayName);
                                                settingsItemAppsClockListItem.setLocation(result_location);
                                            } else {
                                                Log.e(TAG, "settingsItemAppsClockListItem is null!!!");
                                            }

                                            // If no settings entry has result_id,
                                            // settings_displayName stays null and the subtitle is
                                            // set to null.
                                            settingsItemInfoList.get(findIndex).setSubTitle(settings_displayName);
                                            settingsClockPreviewInfo.addComplication(result_location, result_id);
                                            // Each DisplayInformation goes to the next settings
                                            // item in order, starting at the matched one. For
                                            // example, a match at index 3 with three entries fills
                                            // items 3, 4 and 5 and leaves findIndex at 6.
                                            findIndex++;
                                        }
                                    }
                                    // The settings streams are closed per listbox Item because a
                                    // later listbox Item opens them again.
                                    try { settingsFileStream.close(); } catch (IOException e) { e.printStackTrace(); }
                                    if (settingsXmlStream != null) {
                                        try {
                                            settingsXmlStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            if (settingsFileStream != null) {
                try {
                    settingsFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered stream also closes the FileInputStream it wraps.
            if (resultXmlStream != null) {
                try {
                    resultXmlStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the result document for a watch face: Application with PackageName, DisplayName, a
     * Preview of the current selections, and a Result with one Item per setting. It then saves the
     * document to the backup path for deviceType. settingsAppInfo, clockPreviewInfo and its BG
     * info are read without null checks. Only parser, missing-file and transform failures are
     * caught and logged.
     */
    private void makeResultXML(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo clockPreviewInfo, String pkgName, SettingsAppInfo settingsAppInfo, String deviceType) {
        Log.i(TAG, "makeResultXML()");
        DocumentBuilderFactory docBuilderFac = null;
        DocumentBuilder docBuilder = null;
        FileOutputStream fos = null;
        try {
            docBuilderFac = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFac.newDocumentBuilder();

            // The document is built in memory and written only at the end, so a failure before the
            // write leaves an earlier result file untouched.
            Document doc = docBuilder.newDocument();

            String applicationPkgName = settingsAppInfo.getPackageName();
            String applicationDisplayName = settingsAppInfo.getDisplayName();
            String watchFaceClockType = clockPreviewInfo.getSelectedClockType();

            Element rootApplication = doc.createElement(TAG_APPLICATION);
            doc.appendChild(rootApplication);

            // type, PackageName and DisplayName come from settingsAppInfo as filled by
            // SettingsTagParsing_SettingsFile.
            rootApplication.setAttribute("type", settingsAppInfo.getType());
            Element packageName = doc.createElement(TAG_PACKAGE_NAME);
            packageName.setTextContent(applicationPkgName);
            rootApplication.appendChild(packageName);

            Element displayName = doc.createElement(TAG_DISPLAY_NAME);
            displayName.setTextContent(applicationDisplayName);
            rootApplication.appendChild(displayName);


            /* <Preview>  */
            Element nodePreview = doc.createElement(TAG_PREVIEW);
            // Preview is attached before Result, so it comes first in the output. Elements added
            // to Preview inside the loop below still land inside it, after Style.
            rootApplication.appendChild(nodePreview);

            /* <ClockType>  */
            Element nodeClockType = doc.createElement(TAG_CLOCK_TYPE);
            nodeClockType.setTextContent(watchFaceClockType);
            nodePreview.appendChild(nodeClockType);

            /* <Background>  */
            ArrayList<String> bgList = clockPreviewInfo.getBGInfo().getSelectedBGList();
            Element nodeBackground = doc.createElement(TAG_BACKGROUND);
            // Only the first selected background is written. A null or empty list leaves
            // Background out.
            if (bgList != null && (!bgList.isEmpty())) {
                nodeBackground.setTextContent(clockPreviewInfo.getBGInfo().getSelectedBGList().get(0));
                nodePreview.appendChild(nodeBackground);
            }

            /* <Color>  */
            Color colorTheme = clockPreviewInfo.getSelectedColor();
            // The Color is written only when one is selected. Its id, r, g, b and a attributes and
            // color code are what PreviewTagParsing_ResultFile reads back.
            if (colorTheme != null) {
                Element nodeColor = doc.createElement(TAG_COLOR);
                nodeColor.setAttribute(ATTRIBUTE_NAME_ID, colorTheme.getId());
                nodeColor.setAttribute(ATTRIBUTE_NAME_COLOR_R, colorTheme.getR());
                nodeColor.setAttribute(ATTRIBUTE_NAME_COLOR_G, colorTheme.getG());
                nodeColor.setAttribute(ATTRIBUTE_NAME_COLOR_B, colorTheme.getB());
                nodeColor.setAttribute(ATTRIBUTE_NAME_COLOR_A, colorTheme.getA());
                nodeColor.setTextContent(colorTheme.getColorCode());
                nodePreview.appendChild(nodeColor);
            }

            /* <ClockHands> */
            ClockHands selectedClockHands = clockPreviewInfo.getClockHandsInfo();
            if (selectedClockHands != null) {

                // The group name becomes the element text, the form PreviewTagParsing_ResultFile
                // reads from ClockHands.
                String clockHandsGroupName = selectedClockHands.getSelectedGroup();

                // ClockHands is written only when both the hands info and its selected group are
                // present.
                if (clockHandsGroupName != null) {
                    Element nodeClockHands = doc.createElement(TAG_CLOCKHANDS);
                    nodeClockHands.setTextContent(clockHandsGroupName);
                    nodePreview.appendChild(nodeClockHands);
                }
            }

            /* <Style>  */
            Style selectedStyle = clockPreviewInfo.getSelectedStyle();
            if (selectedStyle != null) {
                Element nodeStyle = doc.createElement(TAG_STYLE);
                // Style holds the style id as an attribute and its group as text;
                // PreviewTagParsing_ResultFile reads the text back as the selected style group.
                nodeStyle.setAttribute(ATTRIBUTE_NAME_ID, selectedStyle.getId());
                nodeStyle.setTextContent(selectedStyle.getGroup());
                nodePreview.appendChild(nodeStyle);
            }


            /* <Result>  */
            Element nodeResult = doc.createElement(TAG_RESULT);
            rootApplication.appendChild(nodeResult);

            // List order sets the order of Items in Result and of the loop-added Preview elements.
            for (int position = 0; position < settingsItemInfoList.size(); position++) {
                SettingsItemInfo settingsItemInfo = settingsItemInfoList.get(position);
                String settingsType = settingsItemInfoList.get(position).getSettingType();

                // Sampler entries are skipped entirely. They produce neither an Item nor any
                // Preview element.
                if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_CLOCK_SAMPLER))
                    continue;

                Element nodeItem = doc.createElement(TAG_ITEM);

                // Listbox items are not attached here. Their Item may be merged into an existing
                // one below, and is only attached at the append after the search when no match is
                // found. Attributes set afterwards still show in the output, because DOM elements
                // are changed in place.
                if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_LISTBOX) == false) {
                    nodeResult.appendChild(nodeItem);
                }
                // id 추가
                nodeItem.setAttribute(ATTRIBUTE_NAME_ID, settingsItemInfo.getID());
                // title_type 추가
                nodeItem.setAttribute(TITLE_TYPE_ATTRIBUTE, settingsItemInfo.getTitleType());
                // setting_type 추가
                nodeItem.setAttribute(SETTINGS_TYPE_ATTRIBUTE, settingsItemInfo.getSettingType());

                // Checkbox Items get a CheckBox child with checked and, when the checkbox has one,
                // id.
                if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX)) { // CheckBox
                    Element nodeCheckBox = doc.createElement("CheckBox");

                    String checkBoxId = settingsItemInfo.getCheckBox().getId();
                    String checkBoxChecked = settingsItemInfo.getCheckBox().getChecked();

                    if (checkBoxId != null)
                        nodeCheckBox.setAttribute(ATTRIBUTE_NAME_ID, checkBoxId);

                    nodeCheckBox.setAttribute("checked", checkBoxChecked);

                    nodeItem.appendChild(nodeCheckBox);

                } else if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_SWITCH)) { // SwitchButton
                    Element nodeSwitchFace = doc.createElement("SwitchButton");

                    String switchFaceId = settingsItemInfo.getSwitchBtn().getId();
                    String switchChecked = settingsItemInfo.getSwitchBtn().getSwitchChecked();
                    if (switchFaceId != null)
                        nodeSwitchFace.setAttribute(ATTRIBUTE_NAME_ID, switchFaceId);

                    nodeSwitchFace.setAttribute("switch_checked", switchChecked);
                    nodeItem.appendChild(nodeSwitchFace);

                    // Every switch item also writes its state into Preview as ShowDate. Two switch
                    // items give two ShowDate elements.
                    Element nodeShowDate = doc.createElement(TAG_SHOW_DATE);
                    nodeShowDate.setTextContent(switchChecked);
                    nodePreview.appendChild(nodeShowDate);

                } else if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_INPUTBOX)) { // inputbox
                    // An empty or null subtitle leaves the inputbox Item with only its attributes.
                    if (settingsItemInfo.getSubTitle() != null && settingsItemInfo.getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement(TAG_SUBTITLE);
                        nodeSubTitle.setTextContent(settingsItemInfo.getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                    }
                } else if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_LISTBOX)) { // Complication

                    boolean isExist = false;

                    // Reuse an Item already in the document with the same id
                    NodeList nodeList = doc.getElementsByTagName(TAG_ITEM);
                    // The search covers Items already in the document, both earlier listbox Items
                    // and attached non-listbox Items.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);

                        if (nodeItem.getAttribute(ATTRIBUTE_NAME_ID).equals(element.getAttribute(ATTRIBUTE_NAME_ID))) {
                            // On a match, the freshly built Item and its attributes are dropped.
                            // DisplayInformation is added to the earlier Item instead. Two listbox
                            // entries with id "1" therefore give one Item with two
                            // DisplayInformation children, and it keeps the first entry's
                            // attributes.
                            nodeItem = (Element) nodeList.item(i);
                            isExist = true;
                            break;

                        } else {
                            isExist = false;
                        }
                    }

                    SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfo.getAppsClockListItem();
                    Element displayInformationNode = doc.createElement(TAG_DISPLAY_INFORMATION);

                    // DisplayInformation carries the entry's id and location, then PackageName and
                    // DisplayName children; ResultTagParsing_ResultFile reads the id and location
                    // back.
                    String localId = settingsItemAppsClockListItem.getID();
                    String location = settingsItemAppsClockListItem.getLocation();

                    displayInformationNode.setAttribute(ATTRIBUTE_NAME_ID, localId);
                    displayInformationNode.setAttribute(ATTRIBUTE_NAME_LOCATION, location);

                    Element packageNameNode = doc.createElement(TAG_PACKAGE_NAME);
                    packageNameNode.setTextContent(settingsItemInfo.getAppsClockListItem().getPackageName());
                    Log.d(TAG, "settingsItemAppsClockListItem.getPackageName() : " + settingsItemAppsClockListItem.getPackageName());
                    displayInformationNode.appendChild(packageNameNode);

                    Element displayNameNode = doc.createElement(TAG_DISPLAY_NAME);
                    displayNameNode.setTextContent(settingsItemInfo.getAppsClockListItem().getDisplayName());
                    Log.d(TAG, "settingsItemAppsClockListItem.getDisplayName() : " + settingsItemAppsClockListItem.getDisplayName());
                    displayInformationNode.appendChild(displayNameNode);

                    nodeItem.appendChild(displayInformationNode);

                    if (isExist == false) {
                        nodeResult.appendChild(nodeItem);
                    }

                    // Complication
                    Element nodeComplication = doc.createElement(TAG_COMPLICATION);

                    String id = settingsItemAppsClockListItem.getID();
                    String complicationPkgName = settingsItemAppsClockListItem.getPackageName();

                    // The Complication's id and location match the DisplayInformation, and the
                    // package name becomes its text.
                    nodeComplication.setAttribute(ATTRIBUTE_NAME_ID, id);
                    nodeComplication.setAttribute(ATTRIBUTE_NAME_LOCATION, settingsItemAppsClockListItem.getLocation());
                    nodeComplication.setTextContent(complicationPkgName);

                    // A Complication is added to Preview for every listbox entry, including merged
                    // ones. Each Preview therefore gets one Complication per entry, not one per
                    // Item.
                    nodePreview.appendChild(nodeComplication);

                } else if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL)) {
                    // A clock_dial Item carries only its attributes. The chosen dial goes into
                    // Preview, one Dial per clock_dial entry. Nothing is written when no dial is
                    // selected.
                    Dials selectedDials = clockPreviewInfo.getDialsInfo();

                    if (selectedDials != null && selectedDials.getSelectedDial() != null) {

                        Element dial = doc.createElement(TAG_DIAL);
                        if (clockPreviewInfo.getDialsInfo().getSelectedDial() != null) {
                            dial.setAttribute(ATTRIBUTE_NAME_ID, clockPreviewInfo.getDialsInfo().getSelectedDial().getId());
                        }
                        // The Dial text is the selected group, which PreviewTagParsing_ResultFile
                        // reads back; the id is that of the selected dial.
                        dial.setTextContent(clockPreviewInfo.getDialsInfo().getSelectedGroup());
                        nodePreview.appendChild(dial);

                    }

                } else if (settingsType.equals(SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT)) {
                    // Like clock_dial, the font choice goes into Preview and is skipped when no
                    // font is selected.
                    Fonts selectedFonts = clockPreviewInfo.getFontsInfo();

                    if (selectedFonts != null) {

                        Font selectedFont = selectedFonts.getSelectedFont();

                        if (selectedFont != null) {
                            // The Font id is the selected font's id and its text the selected
                            // group.
                            Element font = doc.createElement(TAG_FONT);
                            font.setAttribute(ATTRIBUTE_NAME_ID, selectedFont.getId());
                            font.setTextContent(selectedFonts.getSelectedGroup());
                            nodePreview.appendChild(font);
                        }

                    }

                }

            }

            // The output is UTF-8 with indentation on. Readers of the file see a pretty-printed
            // document.
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            File fileXML = null;
            // 디바이스 타입
            IBackupRestoreManager bnrManager = null;
            try {
                // An unsupported device type leaves bnrManager null, which skips the file write
                // below.
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            // With an unsupported device type, nothing is written and only an error is logged. The
            // caller gets no signal either way.
            if (bnrManager != null) {
                //xml 파일 생성
                String pathForDeviceType = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                // The file name is appended straight to the returned path. For pkgName "com.a.b"
                // it ends in "com.a.b_result.xml". Both builders write this same name, so for one
                // package and device type the later call replaces the earlier file.
                String filePath  = pathForDeviceType + pkgName + "_result.xml";
                fileXML = new File(filePath);

                // Opening the stream truncates any earlier result file before the transform
                // starts. If the transform then fails, an empty or partial file is left behind.
                fos = new FileOutputStream(fileXML);
                StreamResult result = new StreamResult(fos);
                // transform serializes the document into the stream; fos is closed in the finally
                // block.
                tf.transform(source, result);

                Log.d(TAG, "File saved!");
            } else {
                Log.e(TAG, "bnrManager is null!!!");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path once it was opened. A failed close is only
            // logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a plainer result document with no Preview section. It writes a lower-case packageName
     * element and a SettingsResult element, then saves to the same "_result.xml" name as
     * makeResultXML.
     */
    private void SettingResultMakeXML(ArrayList<SettingsItemInfo> settingsItemInfoList, String pkgName, String deviceType) {
        Log.d(TAG, "SettingResultMakeXML() pkgName="+pkgName);
        DocumentBuilderFactory docBuilderFac = null;
        DocumentBuilder docBuilder = null;
        FileOutputStream fos = null;
        try {
            docBuilderFac = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFac.newDocumentBuilder();

            Document doc = docBuilder.newDocument();

            Element rootApplication = doc.createElement(TAG_APPLICATION);
            doc.appendChild(rootApplication);

            // This document uses a lower-case packageName element holding the pkgName argument,
            // not the app package from the settings file.
            Element packageName = doc.createElement("packageName");
            packageName.appendChild(doc.createTextNode(pkgName));
            rootApplication.appendChild(packageName);

            // Items go under SettingsResult; there is no Preview section.
            Element nodeSettingsResult = doc.createElement("SettingsResult");
            rootApplication.appendChild(nodeSettingsResult);

            // The loop keeps list order, so Items appear in the order the settings parser produced
            // them.
            int position = 0;
            while (position < settingsItemInfoList.size()) {
                Element nodeItem = doc.createElement(TAG_ITEM);
                // Listbox, apps_clock and style_clock entries still get an Item built and filled
                // below, but it is never attached. Nothing from them reaches the file.
                if (settingsItemInfoList.get(position).getSettingType().equals(SETTINGS_TYPE_ATTRIBUTE_LISTBOX) == false
                        && settingsItemInfoList.get(position).getSettingType().equals("apps_clock") == false
                        && settingsItemInfoList.get(position).getSettingType().equals("style_clock") == false) {
                    nodeSettingsResult.appendChild(nodeItem);
                }
                // id 추가
                nodeItem.setAttribute(ATTRIBUTE_NAME_ID, settingsItemInfoList.get(position).getID());
                // title_type 추가
                nodeItem.setAttribute(TITLE_TYPE_ATTRIBUTE, settingsItemInfoList.get(position).getTitleType());
                // setting_type 추가
                nodeItem.setAttribute(SETTINGS_TYPE_ATTRIBUTE, settingsItemInfoList.get(position).getSettingType());
                // Checkbox Items get a CheckBox child with checked and, when the checkbox has one,
                // id.
                if (settingsItemInfoList.get(position).getSettingType().compareTo(SETTINGS_TYPE_ATTRIBUTE_CHECKBOX) == 0) { // CheckBox
                    Element nodeCheckBox = doc.createElement("CheckBox");

                    String checkBoxId = settingsItemInfoList.get(position).getCheckBox().getId();
                    String checkBoxChecked = settingsItemInfoList.get(position).getCheckBox().getChecked();

                    if (checkBoxId != null)
                        nodeCheckBox.setAttribute(ATTRIBUTE_NAME_ID, checkBoxId);

                    nodeCheckBox.setAttribute("checked", checkBoxChecked);

                    nodeItem.appendChild(nodeCheckBox);
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo("dual_clock") == 0) { // SubTitle
                    // dual_clock and inputbox Items get a SubTitle child only when the subtitle is
                    // non-empty.
                    if (settingsItemInfoList.get(position).getSubTitle() != null && settingsItemInfoList.get(position).getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement(TAG_SUBTITLE);
                        nodeSubTitle.setTextContent(settingsItemInfoList.get(position).getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                        Log.d(TAG, "settingsItemInfoList.get(position).getSubTitle() : " + settingsItemInfoList.get(position).getSubTitle());
                    }
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo(SETTINGS_TYPE_ATTRIBUTE_SWITCH) == 0) { // SwitchButton
                    // Switch Items get a SwitchButton child. Unlike makeResultXML, no ShowDate is
                    // written, as there is no Preview here.
                    Element nodeSwitchFace = doc.createElement("SwitchButton");
                    String switchFaceId = settingsItemInfoList.get(position).getSwitchBtn().getId();
                    String SwitchChecked = settingsItemInfoList.get(position).getSwitchBtn().getSwitchChecked();
                    if (switchFaceId != null)
                        nodeSwitchFace.setAttribute(ATTRIBUTE_NAME_ID, switchFaceId);

                    nodeSwitchFace.setAttribute("switch_checked", SwitchChecked);
                    nodeItem.appendChild(nodeSwitchFace);
                } else if (settingsItemInfoList.get(position).getSettingType().compareTo(SETTINGS_TYPE_ATTRIBUTE_INPUTBOX) == 0) { // inputbox
                    if (settingsItemInfoList.get(position).getSubTitle() != null && settingsItemInfoList.get(position).getSubTitle().length() > 0) {
                        Element nodeSubTitle = doc.createElement(TAG_SUBTITLE);
                        nodeSubTitle.setTextContent(settingsItemInfoList.get(position).getSubTitle());
                        nodeItem.appendChild(nodeSubTitle);
                    }
                }
                position++;
            }

            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            tf.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);
            File fileXML = null;
            // 디바이스 타입
            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceType);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            if (bnrManager != null) {
                //xml 파일 생성
                String pathForDeviceType = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                String filePath  = pathForDeviceType + pkgName + "_result.xml";
                fileXML = new File(filePath);

                // Opening the stream truncates an earlier result file before the transform runs.
                fos = new FileOutputStream(fileXML);
                StreamResult result = new StreamResult(fos);
                tf.transform(source, result);

                Log.d(TAG, "File saved!!!! :: " + pkgName + "_result.xml");
            } else {
                Log.e(TAG, "getBackupRestoreManager() is null");
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves a file under the app's files directory. For dataDir "d" and fileName "f.xml" it
     * returns "<filesDir>/d/f.xml".
     */
    private String getDataFileDir(String dataDir, String fileName) {
        return HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + dataDir + File.separator + fileName;
    }

    /**
     * Connection and lifecycle callbacks do nothing for this receiver.
     */
    @Override
    public void onWearableConnected(String nodeID) {

    }

    @Override
    public void onWearableDisconnected(String nodeID, int error) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at runtime and the original
        // throwable propagates as is. The RuntimeException return type lets callers write "throw
        // rethrow$(t)" so the compiler treats the path as ending there.
        throw (T) thrown;
    }
}
