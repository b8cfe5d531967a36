package com.samsung.android.hostmanager.jsoncontroller;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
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

public class ClockSettingsJSONReceiver implements JSONReceiver {

    private ClockSettingsJSONReceiver() {}

    public static ClockSettingsJSONReceiver getInstance() {
        if (instance == null)
            instance = new ClockSettingsJSONReceiver();
        return (ClockSettingsJSONReceiver) instance;
    }

    @Override
    public boolean onDataAvailable(String deviceId, String data) {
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
            handleWatchFaceIconUpdateReq(JSONUtil.HMMessage.MGR_WATCHFACE_ICON_UPDATE_REQ, data, deviceId,
                    true);
            return true;
        } else if (msgID.endsWith(JSONUtil.HMMessage.MGR_CLOCKSLIST_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() MGR_CLOCKSLIST_RES");
            handleClockListForRecover(data, deviceId);
            return true;
        } else if (msgID.equals(JSONUtil.HMMessage.MGR_CLOCKS_ORDER_RES.getMsgId())) {
            Log.i(TAG, "onDataAvailable() - MGR_CLOCKS_ORDER_RES");
            handleClockOrderList(data, deviceId);
            return true;
        }else if(msgID.equals(JSONUtil.HMMessage.MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_WATCHFACE_ENTERED_DETAILSETTING_REQ");
            handleNotifyWatchFaceSetting(deviceId);
            return true;
        }
        return false;
    }

    public boolean registerWatchFaceModifyResultReceiver(WatchFaceModifyResultReceiver listener) {
        mWatchFaceModifyResultReceiver = listener;
        return listener != null ? true : false;
    }

    private void handleWatchFaceInstallReq(String data, String deviceId) {
        Log.i(TAG, "handleWatchFaceInstallReq()  deviceId = " + deviceId);
        String installedWatchFacePackageName = (String) JSONUtil.fromJSON(
                JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, data,
                "PackageName");
        String appLabel = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ,
                data, "label");
        String resultXML = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ,
                data, "data");
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);

        // errorChecking for setupManager
        if (setupManager == null) {
            Log.e(TAG, "setupMgr is null!!!");
            return;
        }

        ArrayList<ClocksSetup> clocksSetupList = setupManager.getClockSetupList();

        // errorChecking for clocksSetupList
        if (clocksSetupList == null) {
            Log.e(TAG, "clocksSetupList is null!!!");
            return;
        }

        // check whether app was already added or not
        for (ClocksSetup clockSetup : clocksSetupList) {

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

        String dataFullPath = setupManager.getDataFullPath();
        if (!isDirectChildOf(dataFullPath, installedWatchFacePackageName + "_result.xml")
                || !isDirectChildOf(dataFullPath, installedWatchFacePackageName + "_settings.xml")) {
            Log.e(TAG, "invalid package name : " + installedWatchFacePackageName);
            return;
        }

        // Write result.xml from data and read its clock type by XML parser
        setupManager.writeFileToDeviceDataFolder((installedWatchFacePackageName + "_result.xml"),
                resultXML);
        String resultFullPath = setupManager.getDataFullPath() + installedWatchFacePackageName
                + "_result.xml";
        File resultXMLFile = new File(resultFullPath);
        BufferedInputStream resultBIS = null;

        DocumentBuilder documentBuilder;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setExpandEntityReferences(false);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            resultBIS = new BufferedInputStream(new FileInputStream(resultXMLFile));
            Document resultXML_Doc = documentBuilder.parse(resultBIS, null);
            if (resultXML_Doc != null) {
                String clockType = resultXML_Doc.getDocumentElement()
                        .getElementsByTagName(TAG_CLOCK_TYPE).item(0).getTextContent();
                String defaultXMLPath = "create_clock_settings_xml"
                        + File.separator
                        + clockType
                        + "_settings.xml";
                String clockSettingFileName = installedWatchFacePackageName
                        + "_settings.xml";
                ClockUtils.copyFileFromXML(deviceId, defaultXMLPath, clockSettingFileName);
            } else {
                Log.e(TAG, "resultXML_Doc is null!!!");
                return;
            }

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        } finally {
            if (resultBIS != null) {
                try {
                    resultBIS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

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
        clocksSetupList.add(newClocksSetup);

        setupManager.setChangedClockSetup(clocksSetupList);

        try {
            setupManager.saveClockXML();
        } catch (Exception e) {
            e.printStackTrace();
        }

        handleWatchFaceIconUpdateReq(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_REQ, data,
                deviceId, false);

        // update the app after a short delay
        Bundle extra = new Bundle();
        extra.putString("pkgName", installedWatchFacePackageName);
        extra.putString("deviceId", deviceId);
        Message msg = HMSetupHandler.getInstance().obtainMessage(4030);
        msg.setData(extra);
        HMSetupHandler.getInstance().sendMessageDelayed(msg,
                200L);

        // notify install process finished to Watch
        JSONObject obj = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_RES, deviceId,
                installedWatchFacePackageName, "1");
        JSONSender.getInstance().sendSecureMessage(obj.toString());
    }

    private static boolean isDirectChildOf(String baseFolder, String fileName) {
        try {
            File base = new File(baseFolder == null ? "" : baseFolder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private void handleWatchFaceInstallRes(String data, String deviceId) {
        String resInstalledWatchFacePackageName = (String) JSONUtil.fromJSON(
                JSONUtil.HMMessage.MGR_WATCHFACE_INSTALL_RES, data,
                "result");
        Log.d(TAG, "handleWatchFaceInstallRes() - resInstalledWatchFacePackageName : "
                + resInstalledWatchFacePackageName);

        sendClockChangeOrder(resInstalledWatchFacePackageName, deviceId);
    }

    public interface WatchFaceModifyResultReceiver {
        public void onWatchFaceModifyResultReceived(boolean result, ClocksSetup clocksSetup);
    }

    private static final String TAG = "ClockSettingsJSONReceiver";

    private static JSONReceiver instance;

    private WatchFaceModifyResultReceiver mWatchFaceModifyResultReceiver;

    public static final String ATTRIBUTE_NAME_GROUP = "group";

    public static final String ATTRIBUTE_NAME_TO = "to";
    public static final String ATTRIBUTE_NAME_PREVIEW = "preview";
    public static final String ATTRIBUTE_NAME_FROM = "from";
    public static final String ATTRIBUTE_NAME_SHARE = "share";

    public static final String ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS = "selected_clock_hands";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND = "changeable_clock_hand";
    public static final String ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID = "selected_date_button_id";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON = "changeable_date_button";

    public static final String ATTRIBUTE_NAME_COLOR_A = "a";
    public static final String ATTRIBUTE_NAME_COLOR_R = "r";
    public static final String ATTRIBUTE_NAME_COLOR_G = "g";
    public static final String ATTRIBUTE_NAME_COLOR_B = "b";
    public static final String ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID = "selected_complication_bg_id";
    public static final String ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG = "changeable_complication_bg";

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

    public static final String SETTINGS_TYPE_ATTRIBUTE = "setting_type";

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
    private static final String TITLE_TYPE_ATTRIBUTE = "title_type";
    private static final String TITLE_TYPE_ATTRIBUTE_TITLE = "title";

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
}
