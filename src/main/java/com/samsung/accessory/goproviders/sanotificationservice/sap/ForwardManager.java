/*
 * Relays phone notifications to a connected wearable and applies the wearable's responses back on
 * the phone. Incoming units are stored in the notification database and indexed by window ID
 * (pending intent, action list, wearable extender data). When the device, Do Not Disturb,
 * phone-activity and wear-state checks allow, they are built into components and queued on
 * ForwardScheduler; otherwise the rows stay in the database, and syncPendingNotifications can
 * resend rows in status 0 later. Confirmations, removals and pending-sync lists from the wearable
 * change row statuses, and forwardPendingSync turns rows in statuses 1, 2 and 5 into sync or
 * dismiss components and deletes them. Database work is serialized by one static, fair,
 * single-permit semaphore, so methods called while it is held take a bLock flag that must then be
 * false.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.util.Base64;

import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.SANotificationServiceRichProvider;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.Constants;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerWrapper;
import com.samsung.accessory.goproviders.sanotificationservice.others.ActionHandler;
import com.samsung.accessory.goproviders.sanotificationservice.others.AppData;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiComponent;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiConstructor;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.notification.util.NSHMLog;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ForwardManager {

    private static final     String TAG = "ForwardManager";
    /**
     * Field names read from each object of the results array in executePanelNotiActionReq, one key
     * and one value per remote-input result.
     */
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private NotiConstructor __notificationConstructor = null;
    private HMinterface mHMInterface = null;
    private ActionHandler __actionHandler = null;
    /**
     * mNotiData supplies the database provider, context, notification listener, wearable manager
     * and socket state that almost every method below reads.
     */
    private NotificationData mNotiData = null;

    /**
     * Static, so every ForwardManager instance shares this one-permit fair lock around database
     * work. A Semaphore is not reentrant: a thread that holds the permit and calls acquire again
     * blocks forever, which is why forwardPendingSync, forwardConfirmed and receiveConfirmed
     * accept a bLock flag.
     */
    private static final Semaphore __dbLock = new Semaphore(1, true);
    /**
     * Maps a notification's window ID to the PendingIntent captured when it arrived.
     * forwardNotification fills it; syncPendingNotifications, receiveAdditionalInfoRequest and
     * showOnDevice read it to reattach or launch the intent; clearPendingIntents removes entries.
     * Destroy sets it to null, and forwardNotification rebuilds it if it finds it null.
     */
    private static HashMap<String, PendingIntent> pending_intent_list = new HashMap<>();
    /**
     * Monitor held by Destroy and by the insertion in forwardNotification, so the clear-and-null
     * step and the recreate-and-put step cannot interleave.
     */
    private static final Object sync = new Object();

    /**
     * NotificationData and HMinterface come from their getInstance accessors, while the
     * constructor and the action handler are new objects for each ForwardManager.
     */
    public ForwardManager() {

        __notificationConstructor = new NotiConstructor();
        __actionHandler = new ActionHandler();
        mNotiData = NotificationData.getInstance();
        mHMInterface = HMinterface.getInstance();
    }

    /**
     * Because the map is static, this empties and drops it for every instance. A later
     * forwardNotification that carries a pending intent creates a fresh map.
     */
    public void Destroy() {
        synchronized (sync) {
            NSLog.i(TAG, "Destroy()");
            if (pending_intent_list != null) {

                pending_intent_list.clear();
                pending_intent_list = null;
            }
        }
    }

    /**
     * Callers treat a null or empty ID as no connected device.
     */
    private String getConnectedDevId() {
        return mHMInterface.getConnectedDeviceID();
    }

    /**
     * Queues one notification component for the device named in info, using DBID as the row's
     * sequence number. This is shared by the new-notification path, the pending resend and the
     * additional-info resend.
     */
    private void forwardNotification(NotificationInfo info, NotificationUnit unit, int DBID) {

        if (__notificationConstructor != null) {

            // Raises the stored status to 3 but never lowers it. A row already at 4 keeps 4, while
            // a status 0 row resent by syncPendingNotifications becomes 3.
            if (unit.getStatus() < 3) {
                mNotiData.getDBProvider().updateNotificationStatus(DBID, 3);
            }

            NotiComponent mAlertNotiComponent = __notificationConstructor.makeForwardNotificationComponent(
                    info,
                    DBID,
                    unit);

            // Scheduler type 0 carries outgoing notifications and the error toast. Elsewhere in
            // this class, sync and dismiss components use 1, app-data components 8 and
            // acknowledgements 16.
            ForwardScheduler.getInstance().pushScheduler(0,
                    info.getDeviceId(),
                    unit,
                    mAlertNotiComponent,
                    -1,
                    -1,
                    null);
        } else {
            NSLog.e(TAG, "__notificationConstructor == null");
        }
    }

    /**
     * Same queuing path as the notification forward, but builds the rich-notification error-toast
     * component and leaves the row's status unchanged.
     */
    private void forwardRichNotificationErrorToast(NotificationInfo info, NotificationUnit unit, int DBID) {

        if (__notificationConstructor != null) {

            NotiComponent mAlertNotiComponent = __notificationConstructor.makeForwardRichNotificationErrorToastComponent(
                    info,
                    DBID,
                    unit);

            ForwardScheduler.getInstance().pushScheduler(0,
                    info.getDeviceId(),
                    unit,
                    mAlertNotiComponent,
                    -1,
                    -1,
                    null);
        } else {
            NSLog.e(TAG, "__notificationConstructor == null");
        }
    }

    /**
     * new Notification received:
     * Addnotification to queue and DB -> PUSHs Scheduler
     *
     */
    public void forwardNotification(NotificationUnit unit) {
        // Work before the lock comes first: waiting for the host manager's list and reading the
        // app's notification settings. Only then is __dbLock taken for the insert and the
        // forwarding decision, so the wait never holds up other database users.
        try {
            NSLog.i(TAG, "forwardNotification(" + unit.getPackage() + ")" + ", Source = " + unit.getSource());

            String connectedDevId = getConnectedDevId();

            // Bounds the wait for the host manager's list. The post-decrement test breaks when
            // count is already 0, so there are up to 51 sleeps of 500 ms, about 25.5 seconds,
            // before the code continues anyway.
            int count = 50;
            if (connectedDevId != null && connectedDevId.length() > 0) {
                while (!mHMInterface.isListCreated(connectedDevId)) {
                    SystemClock.sleep(500);
                    NSLog.w(TAG, "Waiting for HM list created " + count);
                    if (count-- == 0) {
                        break;
                    }
                }
            } else {
                NSLog.w(TAG, "device not connected - can't wait list creation");
            }

            List<NotificationInfo> mNotiInfoList = null;
            if (mHMInterface != null) {
                // Only the first NotificationInfo in the returned list drives the decisions below.
                // A null or empty list rejects the notification without storing it.
                mNotiInfoList = mHMInterface.getAppNotificationLevel(unit.getNotificationUserId(), unit.getPackage(), unit.getGearManagerSourceType());
            }

            if (!(mNotiInfoList == null || mNotiInfoList.isEmpty())) {
                NSLog.i(TAG, "info list size = " + mNotiInfoList.size());
                int message_seq_num = 0;

                NotificationInfo mNotiInfo = mNotiInfoList.get(0);
                try {
                    // Acquired inside the try so the finally releases it on every exit, including
                    // the duplicate return and the pending return further down.
                    __dbLock.acquire();
                    NSLog.w(TAG, "Lock acquired");

                    if (mNotiData.getDBProvider() != null) {

                        // Only source 5 units are checked for duplicates before insertion; units
                        // from any other source are always stored.
                        if (unit.getSource() == 5) {
                            if (mNotiData.getDBProvider().checkDuplicationNotification(unit)) {
                                // the lock is released in the finally block
                                NSLog.i(TAG, "Lock ReleasedDuplicate Message Discarded");
                                return;
                            }
                        }

                        // The returned sequence number becomes the unit's database ID. It is used
                        // below as the DBID for forwarding and status updates, and as the
                        // window-ID suffix.
                        message_seq_num = mNotiData.getDBProvider().addNotification(unit);
                        unit.setSequenceNumber(message_seq_num);
                        mNotiData.setLastNotificationTime(unit.getTime());

                        // For source 7 the sequence number is appended to the window ID, e.g.
                        // window ID "w" with sequence 12 gives "w#12". This runs before the
                        // wearable, action and pending-intent maps are filled, so all three are
                        // keyed by the suffixed ID.
                        if (unit.getSource() == 7) {
                            String windowId = unit.getWindowID() + "#" + message_seq_num;
                            unit.setWindowID(windowId);
                        }

                        // Save icon images in cache
                        if (unit.getSource() == 5) {
                            // Runs after addNotification because it writes the cached image URIs
                            // back to the row identified by the unit's sequence number.
                            saveTempImagesToCache(unit, mNotiInfo);
                        }

                        // Wearable extender data, actions and the pending intent are all indexed
                        // by window ID, which is how later action requests and showOnDevice find
                        // them.
                        if (unit.getWearExtender() != null && unit.getWearExtender().length() > 0) {
                            mNotiData.getWearableManager().mapSeqNumberToWearableActions(unit.getWindowID(), unit.getWearExtender());
                        }

                        List<NotificationAction> mNotificationActions = unit.getActions();
                        if (mNotificationActions != null && mNotificationActions.size() > 0) {
                            boolean status = __actionHandler.addActions(mNotificationActions, unit.getWindowID());
                            if (status) {
                                NSLog.w(TAG, "actions added successfully");
                            } else {
                                NSLog.i(TAG, "Fail to add actions");
                            }
                        } else {
                            NSLog.w(TAG, "actions not found");
                        }

                        if (null != unit.getPendingIntent()) {
                            synchronized (sync) {
                                if (pending_intent_list == null) {
                                    NSLog.e(TAG, "pending_intent_list is null");
                                    pending_intent_list = new HashMap<>();
                                }

                                // A later pending intent under the same window ID replaces the
                                // earlier one.
                                pending_intent_list.put(unit.getWindowID(), unit.getPendingIntent());
                            }
                            NSLog.i(TAG, "setting pending intent," + unit.getPendingIntent().getCreatorPackage());
                        }

                        NSLog.i(TAG, "Forward() pushed to DB nID =  " + unit.getNotificationID() + ", seq ID = " + message_seq_num);
                    } else {
                        NSLog.e(TAG, "DB Provider == null");
                    }

                    // Forwarding to HM
                    String messageFailureReason = "";
                    // Checks run in a fixed order and the first failure sets messageFailureReason.
                    // The order is: Do Not Disturb; phone active while the app does not show
                    // notifications during phone use; no SAP socket; then the wear state.
                    if (mNotiData.getDBProvider() != null) {
                        if (!(connectedDevId == null || connectedDevId.length() <= 0)) {

                            NSLog.w(TAG, "Connected. forwarding notification = " + unit.getSequenceNumber() + " to device " + connectedDevId);
                            boolean bShowWhileUsingPhone = mNotiInfo.getShowWhileUsingPhone();
                            boolean bIsDeviceActive = CommonUtil.isDeviceActive();
                            boolean bShowWhileWearingGear = true;

                            NSLog.i(TAG, "[HM_STATUS] " + "bShowWhileUsingPhone - " + bShowWhileUsingPhone + " / bIsDeviceActive - " + bIsDeviceActive);
                            // Do Not Disturb
                            boolean isDNDEnabled = NotiUtil.isDNDEnabled(mNotiData.getContext());
                            NSLog.i(TAG, "isDNDEnabled " + isDNDEnabled);

                            if (isDNDEnabled) {
                                messageFailureReason = "Do Not Disturb mode is active";
                            } else if (!bShowWhileUsingPhone && bIsDeviceActive) {
                                messageFailureReason = "Phone Device is activating now.";
                            } else if (!mNotiData.isSocketAvailable()) {
                                messageFailureReason = "SAP socket is not available";
                            } else {
                                if (mHMInterface != null) {
                                    bShowWhileWearingGear = mHMInterface.getShowWhileWearingGear();
                                    NSLog.i(TAG, "[HM_STATUS] " + "showWhileWearingGear - " + bShowWhileWearingGear);
                                } else {
                                    NSLog.i(TAG, "mHMInterface null : failed to retrieve showWhileWearingGear");
                                }

                                // Forwards when the gear is reported on hand, or when the
                                // show-while-wearing setting is off. Only "setting on and gear not
                                // on hand" keeps the notification pending. The setting is read
                                // only after the earlier checks pass.
                                if (mNotiInfo.getIsGearOnHand() || !bShowWhileWearingGear) {
                                    forwardNotification(mNotiInfo, unit, message_seq_num);

                                    // Popup sends are recorded as status 4 after
                                    // forwardNotification has set 3. receiveAdditionalInfoRequest
                                    // later turns status 4 back into the popup flag when it
                                    // resends the row.
                                    if (unit.getIsPopUp()) {
                                        NSLog.i(TAG, "NOTIFICATION_SENT_WITH_POPUP is true");
                                        mNotiData.getDBProvider().updateNotificationStatus(message_seq_num, 4);
                                    }
                                } else {
                                    messageFailureReason = "Gear is not wearing now.";
                                }
                            }
                        } else {
                            // With no connected device the row stays stored as pending. The
                            // exception is when the table holds more than 1000 rows: then the row
                            // just added is deleted, so with 1001 stored rows the new one is
                            // dropped.
                            messageFailureReason = "No connected device";
                            long currentCount = mNotiData.getDBProvider().getNotificationsCount();
                            if (currentCount > 1000) {
                                NSLog.i(TAG, "Current Count of Noti = " + currentCount + "Noti rejected since too many is pending.");
                                mNotiData.getDBProvider().deleteNotificationbySequenceNumber(message_seq_num);
                            }
                        }
                        mNotiInfoList.clear();
                    } else {
                        messageFailureReason = "getDBProvider is null";
                    }
                    // A non-empty reason only logs the notification as pending and returns. The
                    // stored row is left in place for a later resend.
                    if (!messageFailureReason.isEmpty()) {
                        NSLog.m(TAG, "[Pending] " + unit.getPackage() + " - " + messageFailureReason);
                        return;
                    }
                    NSLog.i(TAG, "[Sent] " + unit.getPackage());
                } catch (InterruptedException e) {
                    NSLog.e(TAG, "InterruptedException : " + e.getMessage());
                } catch (Exception e) {
                    NSLog.e(TAG, "Exception" + e.getMessage());
                } finally {
                    __dbLock.release();
                    NSLog.i(TAG, "Lock released");
                }
            } else {
                NSLog.i(TAG, "Noti rejected since appInfo is not available.");
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception" + e.getMessage());
        }
    }

    /**
     * Used for source 5 units. Each image present on the unit (small icon, large icon, big large
     * icon, big picture, passed as 1 to 4) is given a cache URI tied to the app ID, and that URI
     * is written into the unit's JSON under the matching *_URI key. When updated, the new JSON is
     * stored on the unit and in the row. A malformed JSON string throws to forwardNotification,
     * whose catch then ends the forward.
     */
    private void saveTempImagesToCache(NotificationUnit unit, NotificationInfo notiInfo) throws JSONException {
        String strTemp = unit.getJsonString();

        JSONObject jsobj = new JSONObject(strTemp);

        NSLog.i(TAG, "saveTempImagesToCache() start");
        boolean isUpdated = false;
        if (unit.getSmallIcon() != null) {
            unit.setIconUriByCacheDb(1, notiInfo.getAppId());
            isUpdated = unit.updateStringToJsonObject(jsobj, "SMALL_ICON_URI", unit.getsmallIconURL());
        }
        if (unit.getLargeIcon() != null) {
            unit.setIconUriByCacheDb(2, notiInfo.getAppId());
            isUpdated = unit.updateStringToJsonObject(jsobj, "LARGE_ICON_URI", unit.getlargeIconURL());
        }
        if (unit.getBigLargeIcon() != null) {
            unit.setIconUriByCacheDb(3, notiInfo.getAppId());
            isUpdated = unit.updateStringToJsonObject(jsobj, "BIG_LARGE_ICON_URI", unit.getbigLargeIconURL());
        }
        if (unit.getBigpicture() != null) {
            unit.setIconUriByCacheDb(4, notiInfo.getAppId());
            isUpdated = unit.updateStringToJsonObject(jsobj, "BIG_PICTURE_URI", unit.getBigPictureURL());
        }

        if (isUpdated) {
            unit.setJsonString(jsobj.toString());
            mNotiData.getDBProvider().updateNotificationJsonString(unit.getSequenceNumber(), jsobj.toString());
        }
        NSLog.i(TAG, "saveTempImagesToCache() end");
    }

    /**
     * Sends an error toast only when a row with the unit's UUID and package already exists, using
     * the first matching DB ID. Every settings entry whose device ID equals the connected device
     * gets a toast while the SAP socket is available; otherwise nothing is queued and no status
     * changes.
     */
    public void forwardRichNotificationErrorToast(NotificationUnit unit) {

        try {
            NSLog.i(TAG, "forwardRichNotificationErrorToast(" + unit.getPackage() + ")" + ", Source = " + unit.getSource());
            __dbLock.acquire();
            NSLog.w(TAG, "Lock acquired");

            if (mNotiData.getDBProvider() != null) {

                List<Integer> notificationSentList = mNotiData.getDBProvider().getDBIDByUUIDAndPackage(unit.getUuid().toString(), unit.getPackage());
                boolean isNotificationSent = (notificationSentList != null && notificationSentList.size() > 0) ? true : false;

                if (isNotificationSent) {
                    NSLog.i(TAG, "notificationSentList size : " + notificationSentList.size());
                    int dbId = notificationSentList.get(0);

                    // Forwarding to HM
                    if (null != mHMInterface && mNotiData.getDBProvider() != null) {

                        String connectedDevId = getConnectedDevId();
                        NSLog.w(TAG, "device ID - " + connectedDevId);
                        List<NotificationInfo> mNotiInfoList = mHMInterface.getAppNotificationLevel(unit.getNotificationUserId(), unit.getPackage(), unit.getGearManagerSourceType());

                        if (mNotiInfoList == null || mNotiInfoList.size() <= 0) {
                            NSLog.i(TAG, "Noti list is null or count is 0");
                        } else {
                            NSLog.i(TAG, "info list size = " + mNotiInfoList.size());
                            for (int i = 0; i < mNotiInfoList.size(); i++) {
                                NotificationInfo tmpNotiInfo = mNotiInfoList.get(i);

                                // equals is called on the entry's device ID, so a null connected
                                // ID matches no entry.
                                if (tmpNotiInfo.getDeviceId().equals(connectedDevId)) {
                                    NSLog.i(TAG, "forwarding notification = " + unit.getUuid().toString() + " to device " + connectedDevId);

                                    if (mNotiData.isSocketAvailable()) {
                                        forwardRichNotificationErrorToast(tmpNotiInfo, unit, dbId);
                                    } else {
                                        NSLog.i(TAG, "eSAP socket not available. So noti will be pending.");
                                    }
                                }
                            }

                            mNotiInfoList.clear();
                        }
                    }
                }
            } else {
                NSLog.e(TAG, "DB Provider == null");
            }
        } catch (InterruptedException e) {
            NSLog.e(TAG, "InterruptedException : " + e.getMessage());
        } catch (Exception e) {
            NSLog.e(TAG, "Exception" + e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.i(TAG, "Lock released");
        }
    }

    /**
     * Resends every stored notification through the listener's initial-data path. The
     * preconditions are the same as in forwardPendingNotificationsToNewDevice: host interface and
     * database present, a connected device, the host list created and initialization done.
     */
    public void forwardActiveNotification2Gear() {
        try {
            NSLog.i(TAG, "forwardActiveNotification2Gear");

            if (mHMInterface == null) {
                NSLog.e(TAG, "mHMInterface is null!");
                return;
            }

            if (mNotiData.getDBProvider() == null) {
                NSLog.e(TAG, "gDbProvider is null!");
                return;
            }

            String connectedDevId = getConnectedDevId();
            if (connectedDevId == null || connectedDevId.length() == 0) {
                NSLog.e(TAG, "No Device Connected");
                return;
            }

            // Unlike the bounded wait in forwardNotification, this loop has no limit and keeps
            // sleeping 500 ms until the host manager reports the list for this device.
            while (!mHMInterface.isListCreated(connectedDevId)) {
                SystemClock.sleep(500);
                NSLog.e(TAG, "Waiting for HM list created");
            }

            // Checked after the wait, so if initialization has not finished the method returns
            // without sending anything, even once the list exists.
            if (!CommonUtil.gIsInitDone) {
                NSLog.i(TAG, "gIsInitDone is false.");
                return;
            }

            // send all stored notifications to the wearable
            NotificationListenerWrapper listenerWrapper = mNotiData.getNotificationListener();
            if (null != listenerWrapper) {
                NSLog.i(TAG, "forwardPendingNotificationsToNewDevice - sendReceivedInitData");
                // getAllNotifications returns rows of every status, not only pending ones, and
                // they are handed over in one call.
                listenerWrapper.sendReceivedInitData(mNotiData.getDBProvider().getAllNotifications());
            }

        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resends rows still in status 0 once the same preconditions as forwardActiveNotification2Gear
     * hold. The sending itself happens in syncPendingNotifications under the database lock.
     */
    public void forwardPendingNotificationsToNewDevice() {

        try {
            NSLog.i(TAG, "forwardPendingNotificationsToNewDevice()");

            if (mHMInterface == null) {
                NSLog.e(TAG, "mHMInterface is null!");
                return;
            }

            if (mNotiData.getDBProvider() == null) {
                NSLog.e(TAG, "gDbProvider is null!");
                return;
            }

            String connectedDevId = getConnectedDevId();
            if (connectedDevId == null || connectedDevId.length() == 0) {
                NSLog.e(TAG, "No Device Connected");
                return;
            }

            while (!mHMInterface.isListCreated(connectedDevId)) {
                SystemClock.sleep(500);
                NSLog.e(TAG, "Waiting for HM list created");
            }

            if (!CommonUtil.gIsInitDone) {
                NSLog.i(TAG, "gIsInitDone is false.");
                return;
            }

            syncPendingNotifications(connectedDevId);
        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Walks every status 0 row under the lock. For each row it restores the unit's fields from its
     * stored JSON, reattaches the pending intent kept for its window ID, and looks up the
     * connected device's settings for the package. Rows without settings are deleted, and rows
     * held back by phone use or wear state stay in status 0. Do Not Disturb ends the whole pass at
     * the first row that has settings, leaving every later row unsent.
     */
    private void syncPendingNotifications(String mConnectedDevID) {

        try {
            __dbLock.acquire();
            NSLog.w(TAG, "Lock acquired");

            List<NotificationUnit> pendingNotiList = mNotiData.getDBProvider().getNotificationsByStatus(0);
            int notiCount = pendingNotiList.size();

            for (int i = 0; i < notiCount; i++) {
                NotificationUnit pendingNotiInfo = pendingNotiList.get(i);
                NotificationUnit.updateSNotiFromJson(pendingNotiInfo);

                // Reads the static map without synchronizing; entries were put there by
                // forwardNotification when each row first arrived.
                PendingIntent mIntent = pending_intent_list.get(pendingNotiInfo.getWindowID());
                if (mIntent != null) {
                    pendingNotiInfo.setPendingIntent(mIntent);
                }

                NSLog.i(TAG, "sending pending noti, seq = " + pendingNotiInfo.getSequenceNumber());

                NotificationInfo hmappdata = mHMInterface.getDeviceNotificationLevel(mConnectedDevID,
                        pendingNotiInfo.getNotificationUserId(),
                        pendingNotiInfo.getPackage(),
                        pendingNotiInfo.getGearManagerSourceType());

                if (hmappdata != null) {
                    // keep notifications pending while Do Not Disturb is active
                    if (NotiUtil.isDNDEnabled(mNotiData.getContext())) {
                        NSLog.i(TAG, "syncPendingNotifications - isDNDEnabled, noti pending");
                        pendingNotiList.clear();
                        return;
                    }

                    boolean showWhileUsingPhone = hmappdata.getShowWhileUsingPhone();
                    // Same rule as in forwardNotification: continue when the app may show
                    // notifications while the phone is in use, or when the phone is not active.
                    if (showWhileUsingPhone || !CommonUtil.isDeviceActive()) {
                        //read showwhilegearmove flag
                        boolean showWhileWearingGear = true;
                        if (mHMInterface != null) {
                            showWhileWearingGear = mHMInterface.getShowWhileWearingGear();
                        } else {
                            NSLog.i(TAG, "mHMInterface null : failed to retrieve showWhileWearingGear");
                        }

                        NSLog.i(TAG, "[show] isGearOnHand : " + hmappdata.getIsGearOnHand());
                        if (hmappdata.getIsGearOnHand() || !showWhileWearingGear) {
                            // Passes the row's own sequence number as DBID, so forwardNotification
                            // raises its status from 0 to 3 before queuing it.
                            forwardNotification(hmappdata, pendingNotiInfo, pendingNotiInfo.getSequenceNumber());
                        } else {
                            NSLog.i(TAG, "Show While Wearing Gear && Gear not on hand, noti pending");
                        }
                    } else {
                        NSLog.i(TAG, "no SAP or Noti limited");
                    }
                } else {
                    NSLog.i(TAG, "No noti_info returned by HM for devID = " + mConnectedDevID + " and package " + pendingNotiInfo.getPackage() + " Remove this notification from DB.");
                    // No settings from the host manager for this device and package means the row
                    // is removed instead of staying pending forever.
                    mNotiData.getDBProvider().deleteNotificationbySequenceNumber(pendingNotiInfo.getSequenceNumber());
                }
            }
            pendingNotiList.clear();
        } catch (InterruptedException e) {
            NSLog.i(TAG, e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.w(TAG, "Lock released");
        }
    }

    /**
     * For each app ID, blocks the app and then deletes its stored notifications, whether or not
     * blocking succeeded. Nothing happens when the database provider is null.
     */
    public void handleBlockApps(ArrayList<Integer> block_app_list) {

        if (mNotiData.getDBProvider() != null) {
            if (null != block_app_list) {

                for (int appID : block_app_list) {
                    blockApp(appID);
                    mNotiData.getDBProvider().deleteNotificationbyAppId(appID);
                }
            } else {
                NSLog.e(TAG, "handleBlockApps() block_app_list is null!");
            }
        }
    }

    /**
     * Tries the host interface first. Only when that fails does it fall back to the connected
     * device's notification manager with setAppMarked(appID, false, false). On success it clears
     * from the status bar every active notification that matches a stored unit of the app's
     * package and user. The block result is returned in every case.
     */
    private boolean blockApp(int appID) {
        NSHMLog.i(TAG, "blockApp appID: " + appID);
        boolean result = mHMInterface.blockApp(appID);
        try {
            // A DeviceNotSupportedException from the manager lookup leaves result false and is
            // only logged.
            if (!result && ManagerUtils.getNotificationManager(getConnectedDevId()) != null) {
                result = ManagerUtils.getNotificationManager(getConnectedDevId()).setAppMarked(appID, false, false);
            }
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
            NSHMLog.e(TAG, "blockApp exception: " + e.getMessage());
        }

        NSLog.i(TAG, "app block result: " + result);
        if (result) {
            if (mNotiData.getNotificationListener() == null) {
                NSLog.w(TAG, "blockApp - getNotificationListener is null. return;");
                return result;
            }

            StatusBarNotification[] array = mNotiData.getNotificationListener().getActiveNotifications();
            NotificationApp notificationApp = mHMInterface.getNotificationAppByAppId(appID);
            if (null != notificationApp) {
                List<NotificationUnit> notificationList = mNotiData.getDBProvider().getNotificationsByPackageName(notificationApp.getPackageName(), notificationApp.getUserId());
                if( mNotiData.getNotificationListener() != null && array != null)
                {
                    for (NotificationUnit notificationUnit : notificationList) {

                        for (StatusBarNotification mStatusBarNotification : array) {
                            // A panel notification matches a stored unit when package, user and ID
                            // are equal and the panel tag is either null or equal to the unit's
                            // tag. For example, a panel entry with a null tag matches a unit
                            // tagged "x".
                            if (mStatusBarNotification.getPackageName().equals(notificationUnit.getPackage())
                                    && mStatusBarNotification.getUserId() == notificationUnit.getNotificationUserId()
                                    && mStatusBarNotification.getId() == notificationUnit.getNotificationID()
                                    && (mStatusBarNotification.getTag() == null || mStatusBarNotification.getTag().equals(notificationUnit.getTag()))) {

                                mNotiData.getNotificationListener().clearNotificationFromPanel(mStatusBarNotification);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Marks all notifications of the given user as read in DB
     * and syncs the pending notifications.
     */
    public void forwardRemovedbyUserId(int userId) {

        NSLog.i(TAG, "forwardRemovedbyUserId(UserId " + userId + ")");
        // Status 2 rows are picked up by forwardPendingSync below as dismiss components. That call
        // acquires __dbLock itself, so a caller must not already hold it.
        List<NotificationUnit> tempNoti = mNotiData.getDBProvider().getNotificationByUserId(userId);
        if (tempNoti != null) {
            for (NotificationUnit sNoti : tempNoti) {
                mNotiData.getDBProvider().updateNotificationStatus(sNoti.getSequenceNumber(), 2);
            }
        }
        // Sync remaining pending notifications
        forwardPendingSync(true, false);
    }

    /**
     * Forward pending sync.
     */
    public void forwardPendingSync(boolean bLock, boolean bNeedToCheckDeviceStatus) {

        // This unit, with package "NA", is handed to the scheduler as the owner of every sync and
        // dismiss component queued by this call.
        NotificationUnit tmpPackageName = new NotificationUnit();
        tmpPackageName.setPackageName("NA");

        // Returns before touching the lock when no socket is available, leaving rows in statuses
        // 1, 2 and 5 for a later call.
        if (!mNotiData.isSocketAvailable()) {
            NSLog.i(TAG, "There is no socket available. So it will remain pending again.");
            return;
        }

        // Statuses are processed in the order 1, 2, 5. sendSyncs turns status 2 rows into dismiss
        // components and the other two into sync components.
        int syncStatus[] = new int[3];

        syncStatus[0] = 1;
        syncStatus[1] = 2;
        syncStatus[2] = 5;

        try {

            NSLog.i(TAG, "forwardPendingSync() - Start   bShouldLock : " + bLock);
            // Callers that already hold __dbLock pass false; acquiring the single permit again
            // from the same thread would block.
            if (bLock) {
                __dbLock.acquire();
            }

            NSLog.w(TAG, "Lock acquired");

            HashMap<Integer, String> notiSent;
            // syncList is shared across the three statuses, but sendSyncs clears it after each
            // one, so each status sends only its own sequence numbers.
            List<Integer> syncList = new ArrayList<>();
            String connectedDevId = getConnectedDevId();

            // Nothing is sent without a connected device. For each status, the provider returns a
            // map from sequence number to the stored string that goes into the component.
            if (mNotiData.getDBProvider() != null && connectedDevId.length() > 0) {

                for (int i = 0; i < syncStatus.length; i++) {
                    int currentMode = syncStatus[i];


                    notiSent = mNotiData.getDBProvider().getSequencesByStatus(currentMode);
                    if (notiSent != null) {
                        for (Integer seqID : notiSent.keySet()) {
                            syncList.add(seqID);
                        }
                        sendSyncs(tmpPackageName, notiSent, connectedDevId, syncList, currentMode);
                    }
                }
            }
        } catch (InterruptedException e) {
            NSLog.i(TAG, e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (bLock) {
                __dbLock.release();
            }
            NSLog.w(TAG, "Lock released");
        }
    }

    /**
     * Deletes each listed row and queues a scheduler type 1 component for it to the connected
     * device, using the map's string for that sequence number. Example: status 2 with the map {7:
     * s} deletes row 7 and queues a dismiss component for 7 carrying s.
     */
    private void sendSyncs(NotificationUnit tmpPackageName, HashMap<Integer, String> notiSent,
                           String connectedDevId,
                           List<Integer> syncList, int currentMode) {

        if (syncList != null) {
            NSLog.i(TAG, "Pending " + Constants.NotificationSyncStatus.toString(currentMode) + " Sync # : " + syncList.size());

            for (int i = 0; i < syncList.size(); i++) {

                if (__notificationConstructor != null) {

                    NSLog.i(TAG, "Forward pending sync. seq = " + syncList.get(i));
                    mNotiData.getDBProvider().deleteNotificationbySequenceNumber(syncList.get(i));
                    NotiComponent mSyncNotiComponent = null;
                    if (currentMode == 2) {
                        mSyncNotiComponent = __notificationConstructor.makeDismissNotificationComponent(syncList.get(i), notiSent.get(syncList.get(i)));
                    } else {
                        mSyncNotiComponent = __notificationConstructor.makeSyncNotificationComponent(syncList.get(i), notiSent.get(syncList.get(i)));
                    }

                    ForwardScheduler.getInstance().pushScheduler(1,
                            connectedDevId,
                            tmpPackageName,
                            mSyncNotiComponent,
                            -1,
                            -1,
                            null);
                } else {
                    NSLog.e(TAG, "__notificationConstructor == null");
                }
            }
            syncList.clear();
        }
    }

    /**
     * Confirms a notification identified by its app notification ID and package. It loads the
     * first matching row and, only for sources below 5, confirms it with forwardConfirmed(row,
     * false), since __dbLock is already held here.
     */
    public void forwardAlertConfirmd(NotificationUnit unit) {

        List<Integer> mAlertedDBIDList = null;
        NotificationUnit mTempNoti = null;
        try {
            __dbLock.acquire();
            NSLog.w(TAG, "Lock acquired");
            String mPackageName = unit.getPackage();
            int mNotificationId = unit.getNotificationID();

            if ((mPackageName != null) && (mPackageName.length() > 0)) {

                mAlertedDBIDList = mNotiData.getDBProvider().getDBIDByNotificationIDAndPackage(mNotificationId, mPackageName);
                if ((mAlertedDBIDList != null) && (mAlertedDBIDList.size() > 0)) {
                    mTempNoti = mNotiData.getDBProvider().getNotificationByDBID(mAlertedDBIDList.get(0));
                    if (mTempNoti != null && mTempNoti.getSource() < 5) {
                        forwardConfirmed(mTempNoti, false);
                    }
                } else {
                    NSLog.i(TAG, "no noti present for nID = " + mNotificationId + " and package " + mPackageName);
                }
            } else {
                NSLog.i(TAG, "failed to get params for receiveConfirm");
            }
        } catch (Exception e) {
            NSLog.e(TAG, "Exception forwardAlertConfirm " + e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.w(TAG, "Lock released");
        }
    }

    /**
     * Confirms related rows under one lock. First the row stored with the unit's window ID is
     * confirmed, then every rich notification associated with the unit's notification ID, package
     * and tag. Each goes through forwardConfirmed(row, false), so each triggers its own
     * forwardPendingSync pass. The passed unit itself is only handled through the window-ID
     * lookup.
     */
    public void forwardConfirmed(NotificationUnit unit) {
        NSLog.i(TAG, "In forwardConfirmed(syncNoti) for Noti ID: " + unit.getNotificationID() + " and Package Name: " + unit.getPackage());

        try {
            __dbLock.acquire();

            NSLog.w(TAG, "Lock acquired in forwardConfirmed");

            if (mNotiData.getDBProvider() != null) {

                // Delete the parent first
                NotificationUnit parentNoti = mNotiData.getDBProvider().getNotificationbyWindowId(unit.getWindowID());
                if (parentNoti != null) {
                    forwardConfirmed(parentNoti, false);
                }

                List<NotificationUnit> richNotiList = mNotiData.getDBProvider().getRichNotiByAssociatedNotiIDPackageAndTag(unit.getNotificationID(), unit.getPackage(), unit.getTag());
                if (richNotiList != null && richNotiList.size() > 0) {
                    NSLog.i(TAG, "richNotiList != null");
                    NotificationUnit tempNoti;

                    for (int i = 0; i < richNotiList.size(); i++) {
                        tempNoti = richNotiList.get(i);
                        forwardConfirmed(tempNoti, false);
                        NSLog.i(TAG, "richNoti deleted: seq# " + tempNoti.getSequenceNumber());
                    }
                } else {
                    NSLog.i(TAG, "richNotiList == null");
                }
            }

        } catch (InterruptedException e) {
            NSLog.i(TAG, "InterruptedException forwardConfirmed(syncNoti) " + e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, "Exception forwardConfirmed(syncNoti) " + e.getMessage());
        } finally {
            __dbLock.release();
            NSLog.w(TAG, "Lock released in forwardConfirmed");
        }
    }

    /**
     * Sets the unit's row to status 1, and does the same for every stored row sharing its group
     * key when it is source 5 on KitKat or lower. It then drops the window-ID entries and runs
     * forwardPendingSync, which turns those status 1 rows into sync components and deletes them.
     * Example: confirming row 8 whose group also holds row 9 sets both to 1, and the sync pass
     * deletes both and queues syncs for both.
     */
    void forwardConfirmed(NotificationUnit unit, boolean bLock) {

        NSLog.i(TAG, "forwardConfirmed(seqNum : " + unit.getSequenceNumber() + ", lock =" + bLock + ")");
        try {
            if (bLock) {
                __dbLock.acquire();
                NSLog.w(TAG, "Lock acquired");
            }

            List<Integer> deletableNotiSeqNums = getGroupNotificationSeqNums(unit);
            for (int seqNum : deletableNotiSeqNums) {
                mNotiData.getDBProvider().updateNotificationStatus(seqNum, 1);
            }

            // Must run while the unit still carries its window ID, because every map below is
            // keyed by it.
            clearPendingIntents(unit);
            mNotiData.getDBProvider().updateNotificationStatus(unit.getSequenceNumber(), 1);
            // bLock is passed through so the sync pass does not try to take a permit this call
            // already holds.
            forwardPendingSync(bLock, false);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bLock) {
                __dbLock.release();
                NSLog.w(TAG, "Lock released");
            }
        }
    }

    /**
     * Removes everything indexed by the unit's window ID: the pending intent, the stored actions
     * and the wearable extender data. The map removal is skipped once Destroy has nulled the map.
     */
    private void clearPendingIntents(NotificationUnit unit) {
        // delete pending intent of this notification
        if (null != pending_intent_list) {
            pending_intent_list.remove(unit.getWindowID());
        }
        // Delete Actions data of this notification
        __actionHandler.deleteActionsByWindowId(unit.getWindowID());

        // Delete wearable extender extra data
        mNotiData.getWearableManager().remove(unit.getWindowID());
    }

    /**
     * Returns an empty list unless the unit is source 5 on API level 19 or lower and its JSON
     * holds a non-empty NOTI_GROUP_KEY. In that case it collects, without duplicates, the sequence
     * numbers of stored rows of the same package and user that have the same group key.
     */
    private List<Integer> getGroupNotificationSeqNums(NotificationUnit unit) {
        List<Integer> notisByGroupKey = new ArrayList<>();
        //Group key is only valid for type 5 and kit kat and lower
        if (unit.getSource() == 5
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            JSONObject jsonObj = null;
            String groupKeySynced = null;
            try {
                jsonObj = new JSONObject(unit.getJsonString());
                groupKeySynced = NotificationUnit.getStringFromJsonObject(jsonObj, "NOTI_GROUP_KEY", "");
            } catch (JSONException e) {
                NSLog.i(TAG, "error getting string" + e.toString());
            }

            if (groupKeySynced != null && !groupKeySynced.isEmpty()) {
                NSLog.i(TAG, "notification already removed from DB or sent by sidechannel. Search by groupkey.");
                List<NotificationUnit> pendingNotis = mNotiData.getDBProvider().getNotificationsByPackageName(unit.getPackage(), unit.getNotificationUserId());
                if (pendingNotis != null) {
                    for (NotificationUnit notiInfo : pendingNotis) {
                        String tmpGroupKey = null;
                        try {
                            JSONObject jsonTempobj = new JSONObject(notiInfo.getJsonString());
                            // getString throws when a row has no NOTI_GROUP_KEY; that row is
                            // logged and left out because tmpGroupKey stays null.
                            tmpGroupKey = jsonTempobj.getString("NOTI_GROUP_KEY");
                        } catch (JSONException e) {
                            NSLog.i(TAG, "error getting string" + e.toString());
                        }

                        NSLog.i(TAG, "SeqID : " + notiInfo.getSequenceNumber() + " GroupKey : " + tmpGroupKey + " groupKeySynced : " + groupKeySynced);

                        if( tmpGroupKey != null && !tmpGroupKey.isEmpty() && tmpGroupKey.equals(groupKeySynced) && !notisByGroupKey.contains(notiInfo.getSequenceNumber())) {
                            notisByGroupKey.add(notiInfo.getSequenceNumber());
                        }
                    }
                }

            }
        }
        return notisByGroupKey;
    }

    /**
     * For a notification found in DB change its status to read
     * and sync the pending notifications.
     */
    public void forwardRemoved(int sequenceId, boolean bLock) {

        NotificationUnit sNoti = null;
        NSLog.i(TAG, "forwardRemoved(seqNum : " + sequenceId + ", lock =" + bLock + ")");
        // Status 2 makes forwardPendingSync queue a dismiss component for this row and delete it.
        // An unknown sequence ID changes nothing, but the sync pass still runs.
        sNoti = mNotiData.getDBProvider().getNotificationByDBID(sequenceId);
        if (sNoti != null) {
            mNotiData.getDBProvider().updateNotificationStatus(sNoti.getSequenceNumber(), 2);
        }
        // Sync pending notifications

        forwardPendingSync(bLock, false);
    }

    /**
     * Posts a local notification built from the given unit.
     */
    public void receiveNotification(NotificationUnit unit) {
        NotificationManager nNotificationManager = (NotificationManager) mNotiData.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nBuilder = new Notification.Builder(mNotiData.getContext());

        nBuilder.setContentTitle(unit.getLine1());
        nBuilder.setContentText(unit.getLine2());
        nBuilder.setWhen(unit.getTime());
        // Android 8.0 and later require a notification channel, so the general channel ID is set
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder.setChannelId(ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID);
        }

        if (unit.getThumbnail() != null) {
            nBuilder.setLargeIcon(CommonUtil.byteArrayToBitmap(unit.getThumbnail()));
        }

        // Posting with ID 0 and no tag means each call replaces the notification shown by the
        // previous call instead of adding another.
        nNotificationManager.notify(0, nBuilder.build());
    }

    /**
     * Extended notification received:
     * Create forwardable sNoti based on available notification data
     */
    public void receiveAdditionalInfoRequest(int sequenceNumber) {
        // Resends one stored row under the lock when the wearable asks for more data about its
        // sequence number. The fields are rebuilt from JSON, the images are prepared and the row
        // is forwarded again.
        NotificationInfo notiInfo = null;

        try {
            __dbLock.acquire();
            NSLog.w(TAG, "Lock acquired");
            if (mNotiData.getDBProvider() != null) {
                NotificationUnit responseNotification = mNotiData.getDBProvider().getNotificationByDBID(sequenceNumber);

                if (responseNotification != null) {
                    NotificationUnit.updateSNotiFromJson(responseNotification);
                    if (mHMInterface != null) {

                        String mConnectedDevID = getConnectedDevId();

                        NSLog.e(TAG, "receiveAdditionalInfoRequest(" + sequenceNumber + ", " + mConnectedDevID + ")");

                        NSLog.i(TAG, "receiveAdditionalInfoRequest color : " + responseNotification.getColor()
                                + "(" + Integer.toHexString(responseNotification.getColor()) + ")");

                        // Settings are looked up for the connected device and the row's user,
                        // package and source type; null means the row is not resent.
                        notiInfo = mHMInterface.getDeviceNotificationLevel(mConnectedDevID,
                                responseNotification.getNotificationUserId(),
                                responseNotification.getPackage(),
                                responseNotification.getGearManagerSourceType());

                        if (notiInfo != null) {
                            // Sources other than 7 clear this device's cached app data for the app
                            // and mark every image to be sent. Source 7 instead has its rich
                            // images packed into the unit by makeImageAttributeData.
                            if (responseNotification.getSource() != 7) {
                                clearAppData(mConnectedDevID, Integer.toString(notiInfo.getAppId()));
                                responseNotification.setSendAllImage(true);
                            } else {
                                responseNotification = makeImageAttributeData(responseNotification, true);
                            }
                            // A row recorded as status 4 after an earlier popup send is resent as
                            // a popup again.
                            if (responseNotification.getStatus() == 4) {
                                NSLog.i(TAG, "Type = 1 status found");
                                responseNotification.setIsPopUp(true);
                            }

                            // Reattaches the pending intent kept in memory for this window ID, so
                            // the resent unit carries it.
                            PendingIntent mIntent = pending_intent_list.get(responseNotification.getWindowID());
                            if (mIntent != null) {
                                responseNotification.setPendingIntent(mIntent);
                            }

                            // The sequence number serves as DBID, so the row's status rises to 3
                            // unless it is already 3 or 4.
                            forwardNotification(notiInfo, responseNotification, sequenceNumber);

                        } else {
                            NSLog.e(TAG, "notiInfo == null");
                        }
                    } else {
                        NSLog.e(TAG, "mHMInterface == null");
                    }
                } else {
                    NSLog.e(TAG, "responseNotification == null");
                }
            } else {
                NSLog.e(TAG, "mNotiData.getDBProvider() == null");
            }
        } catch (InterruptedException e) {
            NSLog.i(TAG, e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.i(TAG, "Lock released");
        }
    }

    /**
     * Handles a wearable confirmation for one row. Except for a gear reply (source 7 with action
     * type 2), a row that was sent is deleted, source 5 rows are cleared from the panel and
     * sources below 5 get an update broadcast. Separately, an associated panel notification named
     * in the JSON is cleared, and source 7 rows get a rich backward broadcast. Pass bLock false
     * when __dbLock is already held, as syncAll does.
     */
    public void receiveConfirmed(int sequenceNumber, boolean bLock, int iActionType) {
        NotificationUnit notiInfo = null;
        NSLog.i(TAG, "receiveConfirmed(" + sequenceNumber + ", " + iActionType + ")");
        try {
            if (bLock) {
                __dbLock.acquire();
                NSLog.w(TAG, "Lock acquired");
            }

            if (mNotiData.getDBProvider() != null) {
                notiInfo = mNotiData.getDBProvider().getNotificationByDBID(sequenceNumber);
                if (notiInfo != null) {
                    NotificationUnit.updateSNotiFromJson(notiInfo);
                    // Example: a source 7 row with action type 2 skips the deletion, so a gear
                    // reply leaves the row stored while still sending the read broadcast below.
                    boolean gearReply = notiInfo.getSource() == 7
                            && iActionType == 2;

                    if (!gearReply && mNotiData.getDBProvider().getSentInfoExists(notiInfo)) {
                        NSLog.i(TAG, "receiveConfirmed(SyncInfoDeleted) : source = " + notiInfo.getSource());
                        mNotiData.getDBProvider().deleteNotificationbySequenceNumber(sequenceNumber);

                        if (null != mNotiData.getNotificationListener()
                                && notiInfo.getSource() == 5) {

                            NSLog.i(TAG, "noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL ");
                            mNotiData.getNotificationListener().clearNotificationFromPanel(notiInfo.getNotificationID(), notiInfo);
                        }

                        if ((null != mNotiData.getContext())
                                && (notiInfo.getSource() < 5)) {

                            sendBroadcastInfo(notiInfo, 2);
                        }
                    }

                    // A malformed JSON string throws here into the catch below, which skips both
                    // the associated-notification clear and the source 7 broadcast.
                    JSONObject mExtendedJsonObj = new JSONObject(notiInfo.getJsonString());
                    if (mExtendedJsonObj.has("ASSOCIATED_NOTI_ID")) {

                        if (null != mNotiData.getNotificationListener()) {
                            mNotiData.getNotificationListener().clearNotificationFromPanel(notiInfo.getAssociatedNotiID(), notiInfo.getPackage(), notiInfo.getAssociatedNotiTag());
                        }
                    }

                    if (7 == notiInfo.getSource()) {
                        sendBroadcastSync(notiInfo, iActionType);
                    }
                } else {
                    NSLog.i(TAG, "receiveConfirmed, already synced");
                }
            } else {
                NSLog.e(TAG, "mNotiData.getDBProvider() == null");
            }
        } catch (InterruptedException e) {
            NSLog.i(TAG, "interrupted receiveConfirmed " + e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, "exception receiveConfirmed " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (bLock) {
                __dbLock.release();
                NSLog.i(TAG, "Lock released");
            }
        }
    }

    /**
     * Resets to status 0 every row returned by getNotificationsLargerThan(-1, last_seq_num) and
     * appends each of their sequence numbers to the caller's seqNumList. When last_seq_num_source5
     * is at least 229377, it does the same for the rows returned by getNotificationsLargerThan(5,
     * last_seq_num_source5).
     */
    public void handleLastForward(ArrayList<Integer> seqNumList, int last_seq_num, int last_seq_num_source5) {
        NSLog.i(TAG, "handleLastForward list size = " + seqNumList.size() + " and last_seq_num : " + last_seq_num);
        boolean locked = false;
        try {
            __dbLock.acquire();
            locked = true;
            NSLog.w(TAG, "Lock acquired");

            if (mNotiData.getDBProvider() != null) {
                List<NotificationUnit> notiList = mNotiData.getDBProvider().getNotificationsLargerThan(-1, last_seq_num);

                int noti_count = notiList.size();
                NotificationUnit mTempNoti = null;
                for (int i = 0; i < noti_count; i++) {
                    mTempNoti = notiList.get(i);

                    int tempSeqNum = mTempNoti.getSequenceNumber();
                    // update status in DB
                    mNotiData.getDBProvider().updateNotificationStatus(tempSeqNum, 0);
                    seqNumList.add(tempSeqNum);
                }

                if (last_seq_num_source5 >= 229377) {

                    List<NotificationUnit> source5NotiList = mNotiData.getDBProvider().getNotificationsLargerThan(5, last_seq_num_source5);
                    int source5noti_count = source5NotiList.size();
                    mTempNoti = null;

                    for (int i = 0; i < source5noti_count; i++) {
                        mTempNoti = source5NotiList.get(i);
                        int tempSeqNum = mTempNoti.getSequenceNumber();
                        // update status in DB
                        mNotiData.getDBProvider().updateNotificationStatus(tempSeqNum, 0);
                        seqNumList.add(tempSeqNum);
                    }
                }
            }
            // Released here and locked cleared, so the finally releases only when an exception
            // left the permit held. If acquire itself fails, locked stays false and nothing is
            // released.
            __dbLock.release();
            locked = false;
        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
        } finally {
            if (locked) {
                __dbLock.release();
                NSLog.w(TAG, "lock released");
            }
        }
    }

    /**
     * Removes one sent row according to its source. It is called by receivePendingSyncList while
     * __dbLock is held, which is why every forwardConfirmed call here passes false.
     */
    private void processNotificationDelete(NotificationUnit notiInfo, int latestSeqNum) {

        int iSeqNumber = notiInfo.getSequenceNumber();
        NSLog.i(TAG, "processNotificationDelete(" + iSeqNumber + ") : source = " + notiInfo.getSource());

        if (null != mNotiData.getNotificationListener()
                && notiInfo.getSource() == 5) {

            int maxSeqNum = mNotiData.getDBProvider().getMaxDbIdByPackageName(notiInfo.getPackage());
            NSLog.i(TAG, "maxSeq = " + maxSeqNum + ", lastSequenceNumber = " + latestSeqNum);
            // For source 5, compares the package's largest stored DB ID with the wearable's latest
            // sequence number. When that ID is 0 or less, or larger than the latest number, only
            // this row is deleted; otherwise the row is confirmed and cleared from the panel.
            // Example: latest 100 with max 120 deletes only, while max 90 confirms and clears.
            if (maxSeqNum <= 0 || maxSeqNum > latestSeqNum) {
                mNotiData.getDBProvider().deleteNotificationbySequenceNumber(iSeqNumber);
            } else {
                forwardConfirmed(notiInfo, false);
                NSLog.w(TAG, "noti.getSource() == NotificationSource.NOTIFICATION_SOURCE_43_PANEL ");
                mNotiData.getNotificationListener().clearNotificationFromPanel(notiInfo.getNotificationID(), notiInfo);
            }
        }

        // Sources below 5 are confirmed and announced with an update broadcast (type 2).
        if ((null != mNotiData.getContext()) && (notiInfo.getSource() < 5)) {
            forwardConfirmed(notiInfo, false);
            sendBroadcastInfo(notiInfo, 2);
        }

        // Source 7 is confirmed, its associated panel notification is cleared if the JSON names
        // one, and a rich backward broadcast goes out with action type 1, which sendBroadcastSync
        // reports as deleted.
        if (7 == notiInfo.getSource()) {
            forwardConfirmed(notiInfo, false);

            JSONObject mExtendedJsonObj = null;
            try {
                mExtendedJsonObj = new JSONObject(notiInfo.getJsonString());
            } catch (JSONException e) {
                NSLog.i(TAG, "error creating object" + e.toString());
            }

            if (mExtendedJsonObj != null && mExtendedJsonObj.has("ASSOCIATED_NOTI_ID")) {
                NSLog.i(TAG, "noti.getAssociatedNotiID() = " + notiInfo.getAssociatedNotiID());

                if (null != mNotiData.getNotificationListener()) {
                    mNotiData.getNotificationListener().clearNotificationFromPanel(notiInfo.getAssociatedNotiID(), notiInfo.getPackage(), notiInfo.getAssociatedNotiTag());
                }
            }

            sendBroadcastSync(notiInfo, 1);
        }
    }

    /**
     * Reconciles the wearable's list with the database under one lock. With callForall, every sent
     * row is removed through processNotificationDelete. Otherwise, rows whose package is in
     * categoryListToClear and sent rows named in listToClear are removed, and sequence numbers in
     * seqList with no row get a forced sync outside companion mode. Sent non-source-5 rows missing
     * from seqList get their associated panel entry cleared and, for source 7, a read broadcast.
     */
    public void receivePendingSyncList(ArrayList<Integer> seqList, ArrayList<Integer> listToClear, ArrayList<String> categoryListToClear, boolean callForall, int latestSeqNum) {
        NSLog.i(TAG, "receivePendingSyncList( list size = " + seqList.size() + ")");

        int count = 0, len = 0;

        try {
            // Starts as an empty string so the forced syncs below still receive a device ID when
            // mHMInterface is null.
            String mConnectedDevID = "";
            if (mHMInterface != null) {
                mConnectedDevID = getConnectedDevId();
            }

            __dbLock.acquire();
            NSLog.w(TAG, "Lock acquired");

            List<NotificationUnit> tempSentInfoList = null;

            if (mNotiData.getDBProvider() != null) {
                NSLog.w(TAG, "clear all start");
                if (callForall) {
                    tempSentInfoList = mNotiData.getDBProvider().getSentNotifications();
                    len = tempSentInfoList.size();

                    for (int i = 0; i < len; i++) {

                        NotificationUnit tempSentInfo = tempSentInfoList.get(i);
                        NotificationUnit.updateSNotiFromJson(tempSentInfo);
                        processNotificationDelete(tempSentInfo, latestSeqNum);
                    }

                    tempSentInfoList = null;
                } else {
                    NSLog.w(TAG, "Clear category start");

                    if ((null != categoryListToClear) && (categoryListToClear.size() > 0)) {
                        tempSentInfoList = mNotiData.getDBProvider().getSentNotifications();
                        len = tempSentInfoList.size();

                        for (int i = 0; i < len; i++) {

                            NotificationUnit tempSentInfo = tempSentInfoList.get(i);

                            NSLog.i(TAG, "sentNoti.getPackage() = " + tempSentInfo.getPackage());

                            // Categories are matched exactly against package names.
                            if (categoryListToClear.contains(tempSentInfo.getPackage())) {
                                NotificationUnit.updateSNotiFromJson(tempSentInfo);
                                processNotificationDelete(tempSentInfo, latestSeqNum);
                            }
                        }
                        tempSentInfoList = null;
                    }

                    if (listToClear != null && listToClear.size() > 0) {
                        count = listToClear.size();
                        NSLog.i(TAG, "clear noti list start, size : " + count);
                        for (int seqID : listToClear) {

                            NSLog.i(TAG, "seq no : " + seqID);
                            NotificationUnit tNoti = mNotiData.getDBProvider().getNotificationByDBID(seqID);

                            if (tNoti == null) {
                                continue;
                            }

                            // Only rows that were sent are removed; sequence numbers without a
                            // row, or rows never sent, are skipped.
                            if (mNotiData.getDBProvider().getSentInfoExists(tNoti)) {
                                NotificationUnit.updateSNotiFromJson(tNoti);
                                processNotificationDelete(tNoti, latestSeqNum);
                            } else {
                                NSLog.i(TAG, "seq = " + seqID + " was never sent to deviceID = " + mConnectedDevID);
                            }
                        }
                    } else {
                        NSLog.i(TAG, "clear noti list empty, size : 0 or null");
                    }

                    // no forced sync in companion mode
                    if (!ForwardScheduler.getInstance().isCompanionMode()) {

                        //forced check for available notifications
                        for (int seqID : seqList) {
                            // A sequence number the wearable still lists but the database no
                            // longer holds gets a scheduler type 1 sync component with no owning
                            // unit.
                            NotificationUnit sNotiInfo = mNotiData.getDBProvider().getNotificationByDBID(seqID);
                            if (sNotiInfo == null) {
                                NSLog.i(TAG, "Sending Forced Sync (probably due to SAP timing issue), seq_id = " + seqID);
                                NotiComponent mSyncNotiComponent = __notificationConstructor.makeSyncNotificationComponent(seqID);
                                ForwardScheduler.getInstance().pushScheduler(1,
                                        mConnectedDevID,
                                        null,
                                        mSyncNotiComponent,
                                        -1,
                                        -1,
                                        null);
                            } else {
                                NSLog.i(TAG, "sNoti != null");
                            }
                        }
                    }

                    // Get all notifications sent to Gear.
                    tempSentInfoList = mNotiData.getDBProvider().getSentNotifications();
                    NSLog.i(TAG, "#sentNotifications = " + tempSentInfoList.size());
                    for (NotificationUnit sNoti : tempSentInfoList) {
                        // Source 5 is skipped here
                        if (sNoti.getSource() != 5) {
                            // Sync for the other source
                            int seqNum = sNoti.getSequenceNumber();
                            // seqList holds the wearable's sequence numbers. A sent row absent
                            // from it is not deleted here; only its associated panel notification
                            // is cleared and, for source 7, a read broadcast (type 2) is sent.
                            if (!seqList.contains(seqNum)) {
                                NotificationUnit.updateSNotiFromJson(sNoti);
                                JSONObject mExtendedJsonObj = null;
                                try {
                                    mExtendedJsonObj = new JSONObject(sNoti.getJsonString());
                                } catch (JSONException e) {
                                    NSLog.i(TAG, "error creating object" + e.toString());
                                }

                                if (mExtendedJsonObj != null && mExtendedJsonObj.has("ASSOCIATED_NOTI_ID")) {
                                    NSLog.i(TAG, "noti.getAssociatedNotiID() = " + sNoti.getAssociatedNotiID());

                                    if (null != mNotiData.getNotificationListener()) {
                                        mNotiData.getNotificationListener().clearNotificationFromPanel(sNoti.getAssociatedNotiID(), sNoti.getPackage(), sNoti.getAssociatedNotiTag());
                                    }
                                }

                                if (7 == sNoti.getSource()) {
                                    sendBroadcastSync(sNoti, 2);
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            NSLog.i(TAG, "interrupted receivePendingSyncList " + e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, "exception receivePendingSyncList " + e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.w(TAG, "finally Lock released");
        }
    }

    /**
     * Broadcasts the rich backward action with the notification's package and UUID. Action types 2
     * and 8 map to extra value 0, and 1 and 9 map to 1; any other type sends the intent with no
     * action-type extra.
     */
    void sendBroadcastSync(NotificationUnit noti, int iActionType) {
        NSLog.i(TAG, "sendBroadcastSync(" + iActionType + ")");

        Intent intent = new Intent("com.samsung.notifications.rich.ACTION_RICH_NOTIFICATION_BACKWARD");

        intent.putExtra("notification.sdk.packagename", noti.getPackage());
        intent.putExtra("uuid", noti.getUuid().toString());

        NSLog.i(TAG, "package name : " + noti.getPackage() + ")" + "uuid : " + noti.getUuid().toString() + ")");

        if (iActionType == 2 || iActionType == 8) {
            NSLog.i(TAG, "Action Type : NOTIFICATION_READ");
            intent.putExtra("notification.sdk.actiontype", 0);
        } else if (iActionType == 1 || iActionType == 9) {
            NSLog.i(TAG, "Action Type : NOTIFICATION_DELETED");
            intent.putExtra("notification.sdk.actiontype", 1);
        }

        BroadcastHelper.sendBroadcast(mNotiData.getContext(), intent);
    }

    /**
     * Under one lock, runs receiveConfirmed with the given action type for every stored row, or
     * only for rows of packageName when it is non-empty. bLock is false there because this method
     * already holds the permit.
     */
    public void syncAll(String packageName, final int actionType) {
        NSLog.i(TAG, "syncAll(" + ((packageName != null) ? packageName : "NULL") + ")");
        try {
            __dbLock.acquire();
            NSLog.i(TAG, "Lock acquired");

            List<NotificationUnit> sNotiList = mNotiData.getDBProvider().getAllNotifications();
            if (sNotiList != null) {
                NotificationUnit sNoti = null;

                for (int i = 0; i < sNotiList.size(); i++) {
                    sNoti = sNotiList.get(i);

                    // only notifications of the given package, if any
                    if (packageName != null && packageName.length() > 0) {
                        if (packageName.equals(sNoti.getPackage()) == false) {
                            continue;
                        }
                    }

                    // update db..
                    int iSeqNumber = sNoti.getSequenceNumber();
                    receiveConfirmed(iSeqNumber, false, actionType);
                }
                sNotiList.clear();
            }
        } catch (InterruptedException e) {
            NSLog.i(TAG, "interrupted syncAll " + e.getMessage());
        } catch (Exception e) {
            NSLog.i(TAG, "exception syncAll " + e.getMessage());
            e.printStackTrace();
        } finally {
            __dbLock.release();
            NSLog.i(TAG, "Lock released");
        }
    }

    /**
     * Opens a notification on the phone at the wearable's request. It resolves the app's package,
     * does nothing for cover-dependent packages while the cover is closed, and sends a launch
     * broadcast for com.sec.spp.push. With a DB ID of 0 or more, it launches the pending intent
     * stored for that row's window ID and clears matching active panel entries. When no pending
     * intent was launched, it starts the package's app instead.
     */
    public void showOnDevice(int appID, int notiDBID) {
        NSLog.i(TAG, "showOnDevice(" + appID + ", " + notiDBID + ")");

        try {
            if (mHMInterface != null) {
                // The cover and push-service checks below need a non-empty package; an empty one
                // skips them and later the app launch.
                String packageName = mHMInterface.getPackageNameFromAppID(appID);

                if ((packageName != null) && (packageName.length() > 0)) {
                    // Check related with cover before execute show on device
                    if (Arrays.asList(PackageList.COVER_CONDITION_PACKAGES).contains(packageName)
                            && mNotiData.isCoverOpen() == false) {
                        NSLog.i(TAG, "Cover state : Closed");
                        return;
                    }

                    // push service notifications are launched through a broadcast
                    if (null != packageName && ("com.sec.spp.push".equals(packageName))) {

                        NotificationUnit notiUnit = new NotificationUnit();
                        notiUnit.setPackageName(packageName);

                        if (null != mNotiData.getContext()) {
                            sendBroadcastInfo(notiUnit, 4);
                        }
                    }
                }


                boolean bLaunched = false;
                PendingIntent mIntent = null;

                if (notiDBID >= 0) {
                    NotificationUnit notiUnit = mNotiData.getDBProvider().getNotificationByDBID(notiDBID);

                    if (notiUnit != null) {
                        NSLog.i(TAG, "show device is triggered, using existing pending intent");
                        mIntent = pending_intent_list.get(notiUnit.getWindowID());
                    }

                    // Launch success comes from CommonUtil.launchPendingIntent; a false result
                    // leaves bLaunched false so the app fallback below runs.
                    if (mIntent != null) {
                        NSLog.i(TAG, "Launching pending intent, creator package = " + mIntent.getCreatorPackage());
                        CommonUtil.wakeUpScreen();

                        if (CommonUtil.launchPendingIntent(mIntent)) {
                            bLaunched = true;
                        }
                    }

                    // Panel entries are cleared whenever the row exists, whether or not its
                    // pending intent launched, using the same matching rule as blockApp.
                    if (null != notiUnit) {
                        StatusBarNotification[] array = (mNotiData.getNotificationListener() != null)
                                ? mNotiData.getNotificationListener().getActiveNotifications() : null;

                        if (mNotiData.getNotificationListener() != null && array != null) {
                            for (StatusBarNotification mStatusBarNotification : array) {
                                if (mStatusBarNotification.getPackageName().equals(notiUnit.getPackage())
                                        && mStatusBarNotification.getUserId() == notiUnit.getNotificationUserId()
                                        && mStatusBarNotification.getId() == notiUnit.getNotificationID()
                                        && (mStatusBarNotification.getTag() == null || mStatusBarNotification.getTag().equals(notiUnit.getTag()))) {
                                    mNotiData.getNotificationListener().clearNotificationFromPanel(mStatusBarNotification);
                                }
                            }
                        }
                    }
                }

                // Fallback when there was no DB ID, no stored pending intent or a failed launch.
                if (!bLaunched) {
                    if ((packageName != null) && (packageName.length() > 0)) {
                        NSLog.i(TAG, "LaunchAppFromPackageName, package = " + packageName);
                        CommonUtil.LaunchAppFromPackageName(packageName);
                    } else {
                        NSLog.i(TAG, "PackageName is NULL");
                    }
                }
            } else if (mHMInterface == null) {
                NSLog.i(TAG, "Service API is null");
            }
        } catch (Exception e) {
            NSLog.i(TAG, "exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Launches the notification's launch application unless it is the NO_LAUNCH marker, in which
     * case it only wakes the screen. A launch broadcast (type 4) follows in both cases when a
     * context exists.
     */
    public void showOnDevice(NotificationUnit noti) {
        NSLog.i(TAG, "showOnDevice");
        if (noti != null) {
            String packageName = noti.getLaunchApplication();
            try {
                if (!packageName.equals("NO_LAUNCH")) {
                    CommonUtil.LaunchAppFromPackageName(packageName);
                    NSLog.i(TAG, "LaunchAppFromPackageName, package = " + packageName);
                } else {
                    CommonUtil.wakeUpScreen();
                }
                // Broadcast the launch of this notification
                if (mNotiData.getContext() != null) {
                    sendBroadcastInfo(noti, 4);
                }
            } catch (Exception e) {
                NSLog.i(TAG, "exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches an action request from the wearable. For notiSource 0, action type 17 fires a
     * stored panel action, with remote-input results when the action has remote inputs; other
     * types go to the wearable extender. Both then queue a type 16 acknowledgement carrying the
     * result and the action ID. For notiSource 18 the request string is stored on the unit and
     * handled as a rich notification action.
     */
    public void executeActionReq(NotificationUnit sNoti, int notiSource, Bundle request) throws JSONException {
        if (sNoti == null) {
            NSLog.i(TAG, "!!! sNoti is NULL");
            return;
        }
        if (request == null) {
            NSLog.i(TAG, "!!! request is NULL");
            return;
        }

        int actionType;

        String requestString = request.getString("request_string");
        actionType = request.getInt("request_action_type");

        if (requestString == null || requestString.isEmpty()) {
            NSLog.i(TAG, "!!! requestString is null or empty");
            return;
        }

        NSLog.i(TAG, "executeActionReq() " + "requestString : " + requestString + "  actionType : " + actionType);
        boolean status = false;

        if (notiSource == 0) {
            int action_id = -1;
            if (actionType == 17) {
                JSONObject actionReq = (JSONObject) new JSONTokener(requestString).nextValue();
                NSLog.i(TAG, "actionReq : " + actionReq + " / " + sNoti.getSequenceNumber());
                // The row is looked up by the unit's sequence number because actions and remote
                // inputs were registered under the stored row's window ID.
                NotificationUnit origNoti = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());
                action_id = actionReq.optInt("action_id", -1);

                // get remote inputs for this action_id and origNoti window id
                RemoteInput[] actionRemoteInputs = (origNoti != null)
                        ? __actionHandler.getRemoteInputs(action_id, origNoti.getWindowID()) : null;
                NSLog.i(TAG, "remoteInputs : " + actionRemoteInputs);

                if (action_id > -1 && origNoti != null) {
                    if (actionRemoteInputs != null) {
                        status = executePanelNotiActionReq(origNoti.getWindowID(), action_id,
                                actionRemoteInputs, requestString);
                    } else {
                        status = executePanelNotiActionReq(origNoti.getWindowID(), action_id, null);
                    }
                } else {
                    // Falls back to a window_id given in the request when no stored row exists.
                    // For example, {"action_id":2,"window_id":"w#5"} fires action 2 of window w#5
                    // without remote inputs.
                    String window_id = actionReq.optString("window_id", "");
                    if (action_id > -1 && !"".equals(window_id)) {
                        status = executePanelNotiActionReq(window_id, action_id, null);
                    } else {
                        NSLog.i(TAG, "Action ID or windw id is not valid");
                    }
                }

            } else {
                JSONObject actionReq = new JSONObject(requestString);
                NSLog.i(TAG, "Extender execute : " + actionReq.toString());
                status = mNotiData.getWearableManager().execute(actionReq.toString());
                // Here action_id is read with getInt rather than optInt, so a request without it
                // throws JSONException out of this method before the acknowledgement is queued.
                action_id = new JSONObject(actionReq.toString()).getInt("action_id");
            }

            // Send Ack
            ForwardScheduler.getInstance().pushScheduler(16,
                    "", null, __notificationConstructor.makeAckComponent(status, sNoti.getSequenceNumber(), action_id), 0, -1, null);
        } else if (notiSource == 18) {
            sNoti.setStringActionFromRemote(requestString);
            executeRichNotiActionReq(sNoti);
        }
    }

    /**
     * Fires an action's pending intent with remote-input results. Each object in the request's
     * results array supplies a key and a value, added as char sequences; for example
     * {"results":[{"key":"reply","value":"OK"}]} yields reply = "OK". Missing results are only
     * logged. Returns true once the intent is sent, and false for a null window ID or any
     * exception.
     */
    boolean executePanelNotiActionReq(String windowID, int actionID, RemoteInput[] remotes, String requestString) {
        NSLog.i(TAG, "jordan executePanelNotiActionReq");
        try {
            JSONObject mJsonObj;
            Intent intent = new Intent();

            Bundle mExtras = new Bundle();

            if (windowID != null) {
                PendingIntent pIntent = __actionHandler.getIntentByActionIdAndWindowId(actionID, windowID);
                mJsonObj = new JSONObject(requestString);

                JSONArray jsonArray = mJsonObj.getJSONArray("results");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    NSLog.i(TAG, String.format("key : %s, value : %s", json.getString(KEY), json.getString(VALUE)));
                    mExtras.putCharSequence(json.getString(KEY), json.getString(VALUE));
                }

                // check if we have results for all remote inputs
                for (RemoteInput in : remotes) {
                    if (!mExtras.containsKey(in.getResultKey())) {
                        NSLog.e(TAG, "no results for key '" + in.getResultKey() + "'.");
                    }
                }


                // addResultsToIntent attaches the bundle as RemoteInput results on the fill-in
                // intent, which send merges into the stored pending intent.
                RemoteInput.addResultsToIntent(remotes, intent, mExtras);
                pIntent.send(mNotiData.getContext(), 0, intent);
                NSLog.i(TAG, "pending intent sent successfully");
                return true;
            }
        } catch (Exception e) {
            NSLog.i(TAG, "exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    // Executes an action requested for a rich notification
    void executeRichNotiActionReq(NotificationUnit sNoti) throws JSONException {

        // The stored SDK version selects the path. Version 2 or lower decodes a parceled callback
        // intent; anything higher fires a stored panel action with data passed as extras.
        int sdkVersion = mNotiData.getDBProvider().getVersionCode(sNoti.getSequenceNumber());
        NSLog.i(TAG, "SDK version---" + sdkVersion);

        // Request String to JSON Object
        JSONObject reqObject = new JSONObject(sNoti.getStringActionFromRemote());
        // getString and getInt throw when a key is missing, ending the method with JSONException.
        // action_id arrives as a string and is parsed with Integer.parseInt for the
        // acknowledgement.
        String action_id = reqObject.getString("action_id");
        String data = reqObject.getString("data");
        String intentRawData = reqObject.getString("uri");
        int error = reqObject.getInt("error");
        String rawdata = sNoti.getStringActionFromRemote();

        NSLog.i(TAG, "json : " + reqObject + "action_id : " + action_id + "data : "
                + data + "error : " + error + "intent raw data : " + intentRawData);

        // An sms: URI sends data as a text message to the part after the first colon, e.g.
        // "sms:123" sends to 123, and then clears the URI string.
        if (!(intentRawData.isEmpty()) && intentRawData.startsWith("sms:")) {
            String phoneNumber = intentRawData.split(":")[1];
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, data, null, null);
            intentRawData = "";
        }
        boolean status = false;
        if (sdkVersion <= 2) {
            // The URI field holds a Base64 image of a parceled Intent. The bytes are unmarshalled
            // into a Parcel, the position is rewound to 0 and the Intent is read back, then the
            // action data is added as extra_action_data.
            Parcel p = Parcel.obtain();
            byte[] byteArray = Base64.decode(intentRawData, Base64.NO_WRAP);
            p.unmarshall(byteArray, 0, byteArray.length);
            p.setDataPosition(0);
            NSLog.i(TAG, "byet array size : " + byteArray.length);

            Intent intent = new Intent();
            intent.readFromParcel(p);
            intent.putExtra("extra_action_data", data);

            // The callback type is read and removed before dispatch. "a" starts an activity, "b"
            // sends a broadcast and "s" starts a service; any other value dispatches nothing but
            // still reaches status = true.
            final String intentType = intent.getExtras().getString("RICH_NOTIFICATION_CALLBACK_INTENT_TYPE");
            intent.removeExtra("RICH_NOTIFICATION_CALLBACK_INTENT_TYPE");

            p.recycle();

            NotificationUnit ownerNoti = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());
            String ownerPackage = (ownerNoti != null) ? ownerNoti.getPackage() : null;
            // The owner package comes from the stored row. When restrictCallbackIntent rejects the
            // intent, the method returns without dispatching or acknowledging.
            if (!restrictCallbackIntent(intent, ownerPackage)) {
                NSLog.e(TAG, "callback intent does not target the notification package : " + ownerPackage);
                return;
            }

            NSLog.i(TAG, "data : " + data + "intent : " + intent + "intentType : " + intentType
                    + "extraBundle : " + intent.getExtras().toString());

            try {
                if ("a".equals(intentType)) {
                    NSLog.i(TAG, "startActivity()");
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mNotiData.getContext().startActivity(intent);

                } else if ("b".equals(intentType)) {
                    NSLog.i(TAG, "sendBroadcast()");
                    BroadcastHelper.sendBroadcast(mNotiData.getContext(), intent);

                } else if ("s".equals(intentType)) {
                    NSLog.i(TAG, "startService()");
                    ServiceHelper.startService(mNotiData.getContext(), intent);

                }
                status = true;
                ForwardScheduler.getInstance().pushScheduler(16,
                        "", null, __notificationConstructor.makeAckComponent(status, sNoti.getSequenceNumber(), Integer.parseInt(action_id)), 0, -1, null);

            } catch (Exception e) {
                NSLog.e(TAG, "Exception start action : " + e.getMessage(), e);
            }
        } else {
            // Request String to JSON Object
            JSONObject actionReq = (JSONObject) new JSONTokener(rawdata).nextValue();
            NSLog.i(TAG, "actionReq : " + actionReq + " / " + sNoti.getSequenceNumber());

            NotificationUnit origNoti = mNotiData.getDBProvider().getNotificationByDBID(sNoti.getSequenceNumber());
            int requestedActionId = actionReq.optInt("action_id", -1);
            NSLog.i(TAG, "actionReq : id:" + actionReq.optInt("ID", -1) + "---action_id:" + actionReq.optInt("action_id", -1));

            // Same window-ID choice as the panel path in executeActionReq: prefer the stored row's
            // window ID, otherwise use the request's window_id, with data passed as launch extras.
            if (requestedActionId > -1 && origNoti != null) {
                status = executePanelNotiActionReq(origNoti.getWindowID(), requestedActionId, data);

            } else {
                String window_id = actionReq.optString("window_id", "");
                if (requestedActionId > -1 && !"".equals(window_id)) {
                    status = executePanelNotiActionReq(window_id, requestedActionId, data);
                } else {
                    NSLog.i(TAG, "Action ID or windw id is not valid");
                }
            }
            // Send Ack
            ForwardScheduler.getInstance().pushScheduler(16,
                    "", null, __notificationConstructor.makeAckComponent(status, sNoti.getSequenceNumber(), Integer.parseInt(action_id)), 0, -1, null);
        }
    }

    // Limits a callback intent to the package that posted the rich notification
    private boolean restrictCallbackIntent(Intent intent, String ownerPackage) {
        // Rejects when the owner is unknown, or when the intent's explicit component or package
        // names a different package. Example: owner "a.b" with a component in "c.d" returns false.
        if (ownerPackage == null || ownerPackage.isEmpty()) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null && !ownerPackage.equals(component.getPackageName())) {
            return false;
        }
        if (intent.getPackage() != null && !ownerPackage.equals(intent.getPackage())) {
            return false;
        }
        // Clears the selector and clip data, pins the package to the owner and strips every
        // URI-permission grant flag. The intent then resolves only within the owner package and
        // carries no URI grants.
        intent.setSelector(null);
        intent.setClipData(null);
        intent.setPackage(ownerPackage);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    /**
     * Looks up the pending intent registered for this action ID and window ID, wakes the screen
     * and launches it, adding intentRawData as extras when non-null. Returns true only when the
     * launch helper reports success; a missing intent or any exception gives false.
     */
    boolean executePanelNotiActionReq(String windowID, int actionID, String intentRawData) {

        NSLog.i(TAG, "executePanelNotiActionReq()  windowId : " + windowID + " action_Id : " + actionID);
        try {
            if (windowID != null) {
                PendingIntent pIntent = __actionHandler.getIntentByActionIdAndWindowId(actionID, windowID);

                if (pIntent != null) {
                    NSLog.w(TAG, "Launching pending intent, creator package = " + pIntent.getCreatorPackage());
                    CommonUtil.wakeUpScreen();
                    if (intentRawData == null) {
                        if (CommonUtil.launchPendingIntent(pIntent)) {
                            NSLog.i(TAG, "successfully launched pending intent");
                            return true;
                        } else {
                            NSLog.i(TAG, "Failed to launch pending intent");
                        }
                    } else {
                        if (CommonUtil.launchPendingIntentWithExtras(pIntent, intentRawData)) {
                            NSLog.i(TAG, "successfully launched pending intent with extras");
                            return true;
                        } else {
                            NSLog.i(TAG, "Failed to launch pending intent with extras");
                        }
                    }
                } else {
                    NSLog.e(TAG, "pIntent is NULL");
                }
            }
        } catch (Exception e) {
            NSLog.i(TAG, "exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocks the app and queues a type 16 acknowledgement built from 14, the result, the sequence
     * number and the app ID. iSeqNum is also passed to the scheduler.
     */
    public void executeBlockApp(int iSeqNum, int appID) {
        boolean status = blockApp(appID);
        // Send Ack
        ForwardScheduler.getInstance().pushScheduler(16,
                "", null, __notificationConstructor.makeAckComponent(14, status, iSeqNum, 0, appID), iSeqNum, -1, null);
    }

    /**
     * With both IDs non-empty, deletes that single app-data row. Otherwise it walks every stored
     * app-data row, resolves each app ID to a package and, when that works, queues a scheduler
     * type 8 app-data component to that row's device. Rows are not deleted on this path.
     */
    public void clearAppData(String wDeviceId, String appID) {
        if (wDeviceId.length() > 0 && appID.length() > 0) {
            mNotiData.getDBProvider().deleteAppDatabyDeviceIDAndAppID(wDeviceId, appID);
        } else {
            NSLog.i(TAG, "wDeviceId.length() <= 0 || appID.length() <= 0");

            List<AppData> tempList = mNotiData.getDBProvider().getAllAppData();

            int i = 0;

            while (tempList != null && i < tempList.size()) {
                NSLog.i(TAG, "i == " + i);
                AppData appData = tempList.get(i);
                String packName;

                NotificationUnit tempNotiUnit = new NotificationUnit();

                if (mHMInterface != null) {
                    // App IDs are stored as strings and converted with Integer.parseInt before the
                    // package lookup and the component build.
                    packName = mHMInterface.getPackageNameFromAppID(Integer.parseInt(appData.getAppId()));

                    NSLog.i(TAG, "App. ID : " + ((appData.getAppId() != null) ? appData.getAppId() : "null")
                            + ", package name : " + ((packName != null) ? packName : "null"));
                } else {
                    packName = null;
                    NSLog.e(TAG, "mHMInterface == null");
                }

                if ((packName != null) && (packName.length() > 0)) {
                    if (__notificationConstructor != null) {
                        tempNotiUnit.setPackageName(packName);

                        NotiComponent mtNotiComponent = __notificationConstructor.makeAppDataComponent(Integer.parseInt(appData.getAppId()));

                        ForwardScheduler.getInstance().pushScheduler(8,
                                appData.getDeviceID(),
                                tempNotiUnit,
                                mtNotiComponent,
                                -1,
                                -1,
                                null);
                    } else {
                        NSLog.e(TAG, "__notificationConstructor == null");
                    }
                }
                i++;
            }
            if (tempList != null && tempList.size() > 0) {
                tempList.clear();
            }
        }
    }

    public void clearAppDataByPackageName(String packageName) {
        mNotiData.getDBProvider().deleteAppDatabyPackageName(packageName);
        NSLog.i(TAG, " data cleared for package = " + packageName);
    }

    /**
     * Nothing is deleted when no device is connected.
     */
    public void clearAppDataForConnectedDevice() {
        String connectedDevId = getConnectedDevId();
        if ((connectedDevId != null) && (connectedDevId.length() > 0)) {
            mNotiData.getDBProvider().deleteAppDatabyDeviceID(connectedDevId);
            NSLog.i(TAG, "data cleared for device = " + connectedDevId);
        }
    }

    /**
     * Packs the rich notification's images into one byte array set on the unit. Byte 0 is the
     * image count, followed by one entry per usable image: a 2-byte URI length, the URI bytes,
     * then the image bytes. URIs are chosen by retrieveImageUris with bSendAllImage. Images absent
     * from the database or failing to load are skipped, and so are URIs longer than 65535 encoded
     * bytes. Malformed rich JSON yields a one-byte array holding 0.
     */
    public NotificationUnit makeImageAttributeData(NotificationUnit responseNotification, boolean bSendAllImage) {
        NSLog.i(TAG, "makeImageAttributeData");

        String strTemp = responseNotification.getRichjson();

        LinkedList<byte[]> imageData = new LinkedList<>();
        // the first byte holds the image count
        int curIndex = 1;
        int imageCount = 0;

        try {
            List<Uri> uri_list = new ArrayList<>(100);
            SANotificationServiceRichProvider.retrieveImageUris(new JSONObject(strTemp), uri_list, bSendAllImage);
            NSLog.w(TAG, "Uri count : " + uri_list.size());

            for (Uri uri : uri_list) {
                NSLog.w(TAG, "Uri : " + uri);
                try {
                    byte[] queryResult = mNotiData.getDBProvider().getRichNotificationImage(uri);

                    if (queryResult == null) {
                        NSLog.w(TAG, "Query image result is null.");
                        continue;
                    }
                    // each entry: uri length (2 bytes), uri, image data
                    byte[] uriData = CommonUtil.stringToByte(uri.toString());
                    // The length goes into a 2-byte field, so it must fit between 0 and 65535.
                    if (uriData.length > 65535) {
                        NSLog.e(TAG, "encoded uri length is too long : " + uriData.length);
                        continue;
                    }

                    // curIndex accumulates the final size. For example, one URI of 20 bytes with a
                    // 1000-byte image gives 1 + 2 + 20 + 1000 = 1023 bytes.
                    curIndex += 2;
                    curIndex += uriData.length;
                    curIndex += queryResult.length;
                    imageData.add(CommonUtil.shortToByte((short) uriData.length));
                    imageData.add(uriData);
                    imageData.add(queryResult);

                    imageCount++;
                } catch (Exception e) {
                    NSLog.w(TAG, "Query image failed for " + uri, e);
                }
            }

        } catch (JSONException e) {
            NSLog.w(TAG, e.getMessage(), e);
        }

        NSLog.i(TAG, "Sending image count : " + imageCount);

        // curIndex is reused as the write offset, restarting at 1 after the count byte. Parts are
        // copied in list order: length, URI, image for each entry.
        byte[] responseImageData = new byte[curIndex];
        responseImageData[0] = ((byte) imageCount);
        curIndex = 1;
        for (int i = 0; i < imageData.size(); i++) {
            byte[] imageDataPart = imageData.get(i);
            System.arraycopy(imageDataPart, 0, responseImageData, curIndex, imageDataPart.length);
            curIndex += imageDataPart.length;
        }

        responseNotification.setRichImageUriResponse(responseImageData);
        return responseNotification;
    }


    /**
     * Builds an update (type 2) or launch (type 4) broadcast and sends it through CommonUtil. Any
     * other type, or a notification ID of -999, sends nothing. Package, custom fields and launch
     * intent are added only when non-empty. For a launch without a package, the launch application
     * is sent as the package name.
     */
    public void sendBroadcastInfo(NotificationUnit noti, int iActionType) {

        Intent intent = null;

        try {
            if (iActionType == 2) { //update the notification on accessory
                if (noti.getNotificationID() != -999) {
                    intent  = new Intent("com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM");

                    if ((noti.getPackage() != null) && (noti.getPackage().length() > 0)) {
                        intent.putExtra("NOTIFICATION_PACKAGE_NAME", noti.getPackage());
                    }

                    intent.putExtra("NOTIFICATION_ID", noti.getNotificationID());
                    intent.putExtra("NOTIFICATION_ITEM_IDENTIFIER", noti.getAppliedItemDBID());

                    if ((noti.getCustomField1() != null) && (noti.getCustomField1().length() > 0)) {
                        intent.putExtra("NOTIFICATION_CUSTOM_FIELD1", noti.getCustomField1());
                    }
                    if ((noti.getCustomField2() != null) && (noti.getCustomField2().length() > 0)) {
                        intent.putExtra("NOTIFICATION_CUSTOM_FIELD2", noti.getCustomField2());
                    }

                    NSLog.i(TAG, "Sync Broadcast param(packageName = " + noti.getPackage() + ", notiID = " + noti.getNotificationID() + ")");
                }
            } else if (iActionType == 4) { //launch the notification item
                if (noti.getNotificationID() != -999) {
                    intent  = new Intent("com.samsung.accessory.intent.action.LAUNCH_NOTIFICATION_ITEM");
                    if ((noti.getLaunchApplication() != null) && (noti.getLaunchApplication().length() > 0)) {
                        intent.putExtra("NOTIFICATION_LAUNCH_INTENT", noti.getLaunchApplication());
                    }
                    if (noti.getPackage() != null && noti.getPackage().length() > 0) {
                        intent.putExtra("NOTIFICATION_PACKAGE_NAME", noti.getPackage());
                        NSLog.i(TAG, "Launch Broadcast param(launchIntent = " + noti.getLaunchAccApplication() + ", packageName = " + noti.getPackage() + ")");
                    } else {
                        intent.putExtra("NOTIFICATION_PACKAGE_NAME", noti.getLaunchApplication());
                        NSLog.i(TAG, "Launch Broadcast param(launchIntent / packageName = " + noti.getLaunchAccApplication() + ")");
                    }

                    intent.putExtra("NOTIFICATION_ID", noti.getNotificationID());

                    intent.putExtra("NOTIFICATION_ITEM_IDENTIFIER", noti.getAppliedItemDBID());

                    if ((noti.getCustomField1() != null) && (noti.getCustomField1().length() > 0)) {
                        intent.putExtra("NOTIFICATION_CUSTOM_FIELD1", noti.getCustomField1());
                    }
                    if ((noti.getCustomField2() != null) && (noti.getCustomField2().length() > 0)) {
                        intent.putExtra("NOTIFICATION_CUSTOM_FIELD2", noti.getCustomField2());
                    }
                }
            }

            if (null != intent) {
                CommonUtil.sendBroadcast(intent);
            }

        } catch (Exception e) {
            NSLog.i(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
