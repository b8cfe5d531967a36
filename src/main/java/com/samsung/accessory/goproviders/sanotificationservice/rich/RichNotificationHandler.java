package com.samsung.accessory.goproviders.sanotificationservice.rich;

import android.os.Bundle;

import com.samsung.accessory.goproviders.sanotificationservice.data.DBProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardManager;
import com.samsung.accessory.goproviders.sanotificationservice.sap.ForwardScheduler;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * Turns the rich notifications that partner apps send through ChannelService into notifications
 * of source 7 for the watch. A partner's bundle is the notification's JSON: its "uuid" names the
 * notification in the partner's later calls and in the read and deleted broadcasts back to it,
 * and its other keys are the ones the notification JSON is read by.
 */
public class RichNotificationHandler {
    private static final String TAG = "RichNotificationHandler";
    private static RichNotificationHandler mInstance = null;

    public static synchronized RichNotificationHandler getInstance() {
        if (mInstance == null) {
            mInstance = new RichNotificationHandler();
        }
        return mInstance;
    }

    public void onRichNotificationPosted(Bundle notification, String pkgName) {
        try {
            NotificationUnit unit = makeUnit(notification, pkgName);
            unit.setWindowID(unit.getUuid().toString());
            unit.setIsPopUp(true);
            ForwardScheduler.getInstance().pushScheduler(12, null, unit, null, -1, -1, null);
        } catch (RuntimeException | JSONException e) {
            NSLog.e(TAG, "onRichNotificationPosted : " + e);
        }
    }

    /**
     * The watch is told to dismiss the package's notification with that uuid.
     */
    public void onRichNotificationDismiss(String pkgName, String notificationId) {
        DBProvider dbProvider = NotificationData.getInstance().getDBProvider();
        if (dbProvider == null) {
            NSLog.e(TAG, "onRichNotificationDismiss - no store");
            return;
        }
        List<Integer> dbIds = dbProvider.getDBIDByUUIDAndPackage(notificationId, pkgName);
        if (dbIds != null) {
            for (int dbId : dbIds) {
                new ForwardManager().forwardRemoved(dbId, true);
            }
        }
    }

    /**
     * Dismisses every rich notification of the package; ChannelService lets only that package ask.
     */
    public void onRichNotificationRemoved(String pkgName) {
        DBProvider dbProvider = NotificationData.getInstance().getDBProvider();
        List<String> uuids = dbProvider == null ? null : dbProvider.getNotificationByPackageNameOfV2(pkgName);
        if (uuids != null) {
            for (String uuid : uuids) {
                onRichNotificationDismiss(pkgName, uuid);
            }
        }
    }

    /**
     * errorBundle names the notification the error is about by "notification.sdk.packagename" and
     * "uuid", the keys of the broadcasts back to the partner.
     */
    public void onRichNotificationErrorToast(Bundle errorBundle) {
        try {
            new ForwardManager().forwardRichNotificationErrorToast(
                    makeUnit(errorBundle, errorBundle.getString("notification.sdk.packagename")));
        } catch (RuntimeException | JSONException e) {
            NSLog.e(TAG, "onRichNotificationErrorToast : " + e);
        }
    }

    private NotificationUnit makeUnit(Bundle bundle, String pkgName) throws JSONException {
        String richJson = CommonUtil.ConvertBundleToJson(bundle);
        NotificationUnit unit = new NotificationUnit(pkgName, -1, System.currentTimeMillis(), richJson,
                UUID.fromString(bundle.getString("uuid")));
        unit.setSource(7);
        JSONObject json = new JSONObject(richJson);
        json.put("NOTIFICATION_DATA", richJson);
        unit.setJsonString(json.toString());
        NotificationUnit.updateSNotiFromJson(unit);
        return unit;
    }
}
