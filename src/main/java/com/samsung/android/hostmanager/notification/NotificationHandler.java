/*
 * Runs notification-settings file work on the given Looper's thread, one message at a time in
 * queue order. Each message carries the notification type in arg1 and a payload in obj: an app
 * list to save or read, or a NotificationSettings to save. Saves build a DOM Document through
 * XMLUtils and write it to a path chosen by type and device type. Reads first copy a bundled asset
 * when the file is missing. Saving settings then broadcasts the silent-phone-alert action.
 */
package com.samsung.android.hostmanager.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationSettings;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.notification.define.NSConstants;
import com.samsung.android.hostmanager.notification.util.NSHMLog;
import com.samsung.android.hostmanager.notification.util.TypeUtil;
import com.samsung.android.hostmanager.notification.util.XMLUtils;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;

/*
 * This Handler class help to save the settings to the xml file,
 * and also load the already saved setting from the xml file
 */
public class NotificationHandler extends Handler {
    private static final String TAG = "NotificationHandler";
    /**
     * Codes matched against msg.what in handleMessage; any other code is only logged.
     */
    private static final int MSG_SAVE_APP_LIST = 100;
    private static final int MSG_READ_APP_LIST = 101;
    private static final int MSG_SET_SETTINGS = 102;
    private static final int MSG_DUMP_NOTIFICATION = 110;
    private static final String ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION =
            "android.intent.hostmanager.action.NOTIFICATION_SILENT_PHONE_ALERT_OPTION";
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * The device type chooses the XML file path; the device ID is used only when reading through
     * XMLUtils.readXML.
     */
    private String mDeviceType;
    private String mDeviceId;

    public NotificationHandler(final Looper looper, final Context context,
            final NotificationManager notificationManager,
            final String deviceType,
            final String deviceId) {
        super(looper);
        mContext = context;
        mNotificationManager = notificationManager;
        mDeviceType = deviceType;
        mDeviceId = deviceId;
        NSHMLog.i(TAG, "init NotificationHandler");
    }

    @Override
    public void handleMessage(final Message msg) {
        // Handler's default handleMessage does nothing, so this call has no effect on the outcome.
        super.handleMessage(msg);
        if (msg == null) {
            NSHMLog.w(TAG, "msg is null");
            return;
        }
        // arg1 is read before the switch for every message, even MSG_DUMP_NOTIFICATION, which
        // ignores it.
        final int notiType = msg.arg1;
        switch (msg.what) {
        case MSG_READ_APP_LIST:
            NSHMLog.i(TAG, "MSG_READ_APP_LIST" + " - " + TypeUtil.getString(notiType));
            // The obj cast is unchecked, and this branch has no try block, so a wrong payload type
            // or a read failure propagates out of handleMessage, unlike the two save branches
            // below. The boolean from readXML is not used here.
            readXML(notiType, (ArrayList<NotificationApp>) msg.obj);
            break;

        case MSG_SAVE_APP_LIST:
            NSHMLog.i(TAG, "MSG_SAVE_APP_LIST" + " - " + TypeUtil.getString(notiType));
            ArrayList<NotificationApp> appList = (ArrayList<NotificationApp>) msg.obj;
            try {
                saveAppMarkedList(notiType, appList);
            } catch (Exception e) {
                NSHMLog.e(TAG, "Exception while saving app list");
                e.printStackTrace();
            }
            break;

        case MSG_SET_SETTINGS:
            NSHMLog.i(TAG, "MSG_SET_SETTINGS");
            NotificationSettings notiSettings = (NotificationSettings) msg.obj;
            try {
                setNotificationSettings(notiType, notiSettings);
            } catch (Exception e) {
                NSHMLog.e(TAG, "Exception while set notification settings");
                e.printStackTrace();
            }
            break;
        case MSG_DUMP_NOTIFICATION:
            dumpNotification();
            break;
        default:
            NSHMLog.e(TAG, "never enter here. this is not defined MSG : " + msg.what);
            break;
        }
    }

    private void dumpNotification() {
        mNotificationManager.dumpNotificationFile2GearLog();
    }

    /**
     * Copies a default XML for the alert and normal types only; for any other type nothing is
     * copied and readXML goes on with the still-missing file.
     */
    private void copyFileFromAsset(int notiType) {
        NSHMLog.i(TAG, "copyFileFromAsset()");
        // 1: alert, 4: normal
        if (notiType == NSConstants.NOTI_ALERT) {
            String assetFileName = XMLUtils.getAlertAssetXML();
            String filePath = XMLUtils.getXmlFilePath(notiType, mDeviceType);
            XMLUtils.copyFileFromAsset(mContext, assetFileName, filePath);
            NSHMLog.i(TAG, "copyFileFromAsset() ALERT complete.");
        } else if (notiType == NSConstants.NOTI_NORMAL) {
            String assetFileName = XMLUtils.getNormalAssetXML();
            String filePath = XMLUtils.getXmlFilePath(notiType, mDeviceType);
            XMLUtils.copyFileFromAsset(mContext, assetFileName, filePath);
            NSHMLog.i(TAG, "copyFileFromAsset() NORMAL complete.");
        }
    }

    // save selected apps to xml
    private void saveAppMarkedList(final int notiType, final ArrayList<NotificationApp> list) throws Exception {
        NSHMLog.i(TAG, "saveAppMarkedList() type is " + notiType + ". size = " + list.size());
        Document doc = XMLUtils.prepareDocForAppList(list, notiType);
        XMLUtils.saveDocToXMLFile(mContext, doc, XMLUtils.getXmlFilePath(notiType, mDeviceType));
    }

    /**
     * The File is resolved once, before the copy, and reused afterwards, so the asset copy has to
     * land at the same path getXmlFile builds for XMLUtils.readXML to find it.
     */
    private boolean readXML(final int notiType, final ArrayList<NotificationApp> appList) {
        boolean result = false;
        File file = getXmlFile(notiType);
        if (file == null || !file.exists()) {
            NSHMLog.w(TAG, "loadFile is null or not exists finished. create xml");
            copyFileFromAsset(notiType);
        }
        result = XMLUtils.readXML(mContext, mDeviceId, notiType, file, appList);
        NSHMLog.i(TAG, "readXML() - " + notiType + " finished. Result = " + result);
        return result;
    }

    private File getXmlFile(int notiType) {
        // Prefixes the app's private files directory to the relative path from XMLUtils; the save
        // and copy steps pass that same relative path to XMLUtils together with the context.
        String filesDirPath = mContext.getFilesDir().getPath() + File.separator;
        File file = new File(filesDirPath + XMLUtils.getXmlFilePath(notiType, mDeviceType));
        NSHMLog.i(TAG, "getXmlFile() : file exists? " + file.exists());
        return file;
    }

    /**
     * If the save throws, the broadcast and logging are skipped and handleMessage logs the
     * exception, so the intent goes out only after a write that raised no error.
     */
    private void setNotificationSettings(int notiType, NotificationSettings notiSettings) throws Exception {
        NSHMLog.i(TAG, "setNotificationSettings");
        Document doc = XMLUtils.prepareDocForNotiSettings(notiSettings);
        XMLUtils.saveDocToXMLFile(mContext, doc, XMLUtils.getXmlFilePath(notiType, mDeviceType));
        sendSilentPhoneAlert();
        printNotificationSetting(notiSettings);
    }

    private void sendSilentPhoneAlert() {
         NSHMLog.i(TAG, "setSilentPhoneAlert : ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION - ");
         // The intent carries only the action, with no extras.
         Intent intentAppOption = new Intent(ACTION_NOTIFICATION_SILENT_PHONE_ALERT_OPTION);
         BroadcastHelper.sendBroadcast(mContext, intentAppOption);
     }

    private void printNotificationSetting(NotificationSettings ns) {
        NSHMLog.i(TAG, "Current Notification Settings");
        // With null settings, only the header line is logged.
        if (ns != null) {
            NSHMLog.i(TAG, "Notification on/off = " + ns.isOn());
            NSHMLog.i(TAG, "Show while using phone = " + ns.getShowWhileUsingPhone());
            NSHMLog.i(TAG, "Detail by gesture = " + ns.getDetailByGesture());
            NSHMLog.i(TAG, "Screen on/off = " + ns.getScreenOnoff());
            NSHMLog.i(TAG, "Indication on/off = " + ns.getIndicationOnoff());
            NSHMLog.i(TAG, "Show while wearing gear = "+ ns.getShowWhileWearingGear());
            NSHMLog.i(TAG, "Silent phone alert() = "+ ns.getSilentPhoneAlert());
        }
    }
}
