/*
 * Receives the platform's notification events, filters them, and forwards them as Messages to
 * NotiSAPService. It reaches that agent through a Messenger that is built lazily from the agent
 * delivered to SAAgentV2.requestAgent. Posted notifications must pass isSendableNoti and may carry
 * a channel alert type. Removals are wrapped in a NotificationUnit, broadcast to provider apps,
 * sent to the service and dropped from the wearable manager. mHandler4Event runs three jobs in
 * turn: access recovery after onDestroy, a full resync of active notifications, and reconciliation
 * of the stored list from sendReceivedInitData. The NotificationData singleton is the shared
 * state: its socket flag gates forwarding, and its last device and last post time drive filtering.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerService;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.EventHandlerType;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiPermissionManager;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.accessory.goproviders.sanotificationservice.util.NotiUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.notification.util.Utils;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.sdk.accessory.SAAgentV2;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * Notification listener service that forwards notifications to the NotiSAPService.
 */
@SuppressWarnings("deprecation")
public class NotificationListener extends NotificationListenerWrapper implements RemoteController.OnClientUpdateListener {

    /**
     * Name of the private SharedPreferences file. Its "listener_installed" key records that one
     * sync has already finished, so every later sync mutes the notifications it re-sends.
     */
    private static final String PREF_FIRST_LISTENER_INSTALLED = "first_listener_installed";

    /**
     * The host app's own notifications are forwarded only when they carry this tag; any other tag
     * from that package is dropped.
     */
    private static final String NEED_TO_FWD_GEAR = "gear_needed";

    /**
     * Notifications from the reminder package that carry this tag are dropped in isSendableNoti.
     */
    private static final String NO_NEED_TO_FWD_GEAR = "gm_ignore";

    /**
     * Tag that, only together with one specific messaging package, makes isSendableNoti skip the
     * notification.
     */
    private static final String ANDROID_AUTO = "android_auto";

    /**
     * Delay in milliseconds (3 s) before message 1010 asks NotiPermissionManager to restore
     * listener access.
     */
    private static final int NLS_RECOVERY_DELAYED_TIME = 3000;

    private static final String TAG = "NotificationListener";

    /**
     * Wraps the binder of NotiSAPService. It is built in checkService and cleared in onDestroy, so
     * null means no channel exists yet and sends are dropped.
     */
    private Messenger mService = null;
    /**
     * Set asynchronously by mConnectionCallback. Until it arrives, checkService cannot build
     * mService.
     */
    private NotiSAPService mNotiSAPService;

    private EventHandler mEventHandler = null;
    private NotificationData mNotiData = null;
    /**
     * Created only below Lollipop; remoteControllerDestory unregisters it under the same version
     * check.
     */
    private RemoteController mRemoteController;
    private NotiPermissionManager mNotiPermissionManager = null;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the service. onCreate also hands it to EventHandler.
     */
    private Handler mHandler4Event = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg == null)
                return;

            NSLog.i(TAG, "mHandler4Event - handleMessage : " + msg.what);

            switch (msg.what) {

            case 1010: // recover notification listener access

                // Only the success and fail codes are handled. On failure a permission message
                // with argument 0 follows; any other result is left alone.
                int nResult = mNotiPermissionManager.requestNLSAccessPermission();
                if (nResult == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_SUCCESS) {

                    NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - success");
                } else if(nResult == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_FAIL) {

                    NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - fail");
                    mNotiPermissionManager.sendMessage4Permission(0);
                }
                break;
            // Re-sends every sendable active notification, with the same muting rule as the first
            // connection.
            case 1001: // sync current notifications
                syncCurrentNotiAfterEvent();
                break;
            // msg.obj is the object passed to sendReceivedInitData, read later as a List of
            // NotificationUnit or null.
            case 2001: // initial data received
                syncNoNotificationAfterConnected(msg.obj);
                break;
            default:
                NSLog.i(TAG, "onServiceConnected - to NotiSAPService");
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void sendReceivedInitData(Object data) {
        // Reconciliation is queued as message 2001, so it runs on the handler's thread rather than
        // on the caller's.
        NSLog.i(TAG, "sendReceivedInitData");
        if (mHandler4Event != null) {
            Message msg = Message.obtain(mHandler4Event, 2001, data);
            mHandler4Event.sendMessage(msg);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        NSLog.c(TAG, "onCreate");
        Context context = getApplicationContext();

        // NotificationData gets the context before EventHandler and the permission manager are
        // created.
        mNotiData = NotificationData.getInstance();
        mNotiData.setContext(context);
        mEventHandler = EventHandler.getInstance(context, mHandler4Event);
        mNotiPermissionManager = NotiPermissionManager.getInstance(context);

        // Stopped here and started again in onDestroy, so the foreground service is off for the
        // listener's lifetime.
        ServiceHelper.stopGearForegroundService(getApplicationContext());

        // Music state comes from RemoteController only below Lollipop; onDestroy unregisters it
        // under the same check.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            remoteControllerInit();
        }
        FeatureUtil.init(context);
        mNotiData.setNotificationListener(this);

        // Binding is asynchronous. While mNotiSAPService is null, each send through checkService
        // asks for the agent again.
        bindToNotiSAPService();
    }

    /**
     * Connects to the NotiSAPService messenger if not yet connected.
     */
    private void checkService() {
        // Runs before every send. On first connection it sends message 4 with obj 0, then syncs
        // all active notifications. Those sync sends re-enter checkService, but mService is
        // already set by then, so they go straight through.
        if (mService == null) {
            if (mNotiSAPService != null) {
                mService = new Messenger(mNotiSAPService.onBind());

                sendMsgToNotiSAPService(Message.obtain(null, 4, 0, 0, Integer.valueOf(0)));
                syncCurrentNotiAfterEvent();
            } else {
                NSLog.e(TAG, "Local SAP service binder is null - calling bindToNotiSAPService()");
                // The message that triggered this call is dropped, because mService is still null
                // when control returns to the caller.
                bindToNotiSAPService();
            }
        }
    }

    private void bindToNotiSAPService() {
        NSLog.i(TAG, "bindToNotiSAPService");
        // The agent arrives later through mConnectionCallback, not as a return value.
        SAAgentV2.requestAgent(HMApplication.getAppContext(), NotiSAPService.class.getName(), mConnectionCallback);
    }

    SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            mNotiSAPService = (NotiSAPService) agent;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.i(TAG, "onError");
            // Clearing the agent makes the next checkService request it again.
            mNotiSAPService = null;
        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();
        NSLog.c(TAG, "onDestroy");
        // The agent is released and both references are cleared, so a later send must bind from
        // scratch.
        if (mNotiSAPService != null)
            mNotiSAPService.releaseAgent();
        mNotiSAPService = null;
        mService = null;

        ServiceHelper.startGearForegroundService(getApplicationContext());

        if (mNotiData != null)
            mNotiData.setNotificationListener(null);

        // Interoperability - Unregister the music remote controller
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            remoteControllerDestory();
        }

        // Only on devices the Utils check accepts, access recovery is scheduled 3 s later. Pending
        // 1010 messages are removed first, so repeated destroys leave one request, not several.
        if (Utils.isSamsungDevice() && mHandler4Event != null) {

            NSLog.c(TAG, "onDestroy - recovery NLS");
            mHandler4Event.removeMessages(1010);
            mHandler4Event.sendEmptyMessageDelayed(1010, NLS_RECOVERY_DELAYED_TIME);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Posts are dropped entirely while NotificationData reports no socket; unlike removals,
        // nothing is broadcast.
        if (mNotiData == null || !mNotiData.isSocketAvailable()) {
            NSLog.w(TAG, "onNotificationPosted : isSocketAvailable - false");
            return;
        }

        if (sbn == null) {
            NSLog.e(TAG, "onNotificationPosted(NULL)");
            return;
        }

        // Notifications from the matching music package also feed EventHandler, whether or not
        // they are forwarded later.
        if (sbn.getPackageName().contains("com.sonyericsson.music")) {
            sonyMusicController(sbn);
        }
        NSLog.i(TAG, "onNotificationPosted - " + sbn.getPackageName() + "[" + sbn.getUserId() + "/" + sbn.getId() + "] : " + sbn.getTag());

        if (!isSendableNoti(sbn))
            return;

        int nChannelAlertType = 0; // default when channels are not supported

        // With channel support, the alert type comes from the current Ranking looked up by the
        // notification key. Without it, arg1 stays 0.
        if (NotiUtil.isSupportChannelFeature()) {
    
            NotificationListenerService.Ranking currentRanking = new NotificationListenerService.Ranking();
            getCurrentRanking().getRanking(sbn.getKey(), currentRanking);
    
            nChannelAlertType = NotiUtil.getAlertTypeFromChannel(currentRanking);
            NSLog.i(TAG, "nChannelAlertType : " + nChannelAlertType);
        }

        // Message code 1 carries the alert type in arg1 and the StatusBarNotification in obj.
        sendMsgToNotiSAPService(Message.obtain(null, 1, nChannelAlertType, 0, sbn));
    }

    private void sendIntent4ProviderApps(StatusBarNotification sbn) {

        // Only on devices the Utils check accepts. The broadcast needs the host-manager
        // permission, so only holders of that permission receive it.
        if (!Utils.isSamsungDevice())
            return;

        String packageName = sbn.getPackageName();

        Intent broadcastIntent = new Intent(SACallHandlerService.ACTION_REMOVED_NOTIFICATION);
        broadcastIntent.putExtra("packageName", packageName);
        broadcastIntent.putExtra("notificationId", sbn.getId());

        if (packageName != null) {
            // The count is the number of active notifications still showing with the same package
            // and id. It is 0 when the removed one was the only match.
            int notificationCnt = getActiveNotificationsCount(packageName, sbn.getId());
            broadcastIntent.putExtra("notificationCnt", notificationCnt);
        }

        sendBroadcast(broadcastIntent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        if (sbn == null) {
            NSLog.e(TAG, "onNotificationRemoved(NULL)");
            return;
        }
        // The ignored-package check below comes before the broadcast. Removals from ignored
        // packages therefore reach neither provider apps nor the service, unless tagged
        // "low_battery".
        NSLog.i(TAG, "onNotificationRemoved(" + sbn.getPackageName() + ")");

        // skip ignored packages
        if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES) && !"low_battery".equals(sbn.getTag())) {
            NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            return;
        }

        // The broadcast comes before the socket check, so provider apps hear of removals even when
        // the link is down.
        sendIntent4ProviderApps(sbn);

        if (mNotiData == null || !mNotiData.isSocketAvailable()) {
            NSLog.w(TAG, "onNotificationRemoved : isSocketAvailable - false");
            return;
        }
        // Only a PRIORITY_HIGH notification yields isGroup true; every other priority yields
        // false.
        boolean isGroup = sbn.getNotification().priority == Notification.PRIORITY_HIGH;
        NotificationUnit notificationUnit = new NotificationUnit(sbn.getPackageName(), 0,
                sbn.getPostTime(), sbn.getId(), sbn.getTag(), isGroup, null);

        // A null tag becomes this sentinel. Below Lollipop, clearNotificationFromPanel maps it
        // back to a null tag.
        if (notificationUnit.getTag() == null) {
            notificationUnit.setTag("#%_VALUE_NULL_%#");
        }
        // The window ID set here is what the wearable manager removal and the Lollipop cancel path
        // both use.
        notificationUnit.setWindowID(sbn);
        removeNotificationAndSendStatus2Gear(notificationUnit);
    }

    /**
     * Dismisses notification and sends status to gear
     */
    void removeNotificationAndSendStatus2Gear(NotificationUnit notificationUnit) {
        // Called both for live removals and for stale units found during reconciliation. It relies
        // on mNotiData, which onCreate sets.
        NSLog.w(TAG, "removeNotificationAndSendStatus2Gear");
        sendMsgToNotiSAPService(Message.obtain(null, 3, 0, 0, notificationUnit));

        if (mNotiData.getWearableManager() != null) {
            mNotiData.getWearableManager().remove(notificationUnit.getWindowID());
        }
    }

    /**
     * Matches on package and id only; tag and user are ignored, so two tagged notifications with
     * one id give 2. Any exception gives 0. packageName must be non-null, which the caller checks.
     */
    int getActiveNotificationsCount(String packageName, int id) {
        int notificationCnt = 0;
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            if (notifications != null) {

                int length = notifications.length;

                for (int cnt = 0; cnt < length; cnt++) {
                    StatusBarNotification sb = notifications[cnt];
                    if (packageName.equals(sb.getPackageName()) && sb.getId() == id) {
                        notificationCnt++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notificationCnt;
    }

    private boolean isSendableNoti(StatusBarNotification sbn) {

        // Checks run in order and the first rejection wins. The host app's own notifications
        // return early, so later checks never apply to them, media-style and ignored-package ones
        // included.
        if (sbn.isOngoing()) {
            NSLog.i(TAG, "On-Going," + "[" + sbn.getPackageName() + "]");
            return false;
        }

        if (HostManagerApplication.PACKAGE_NAME.equals(sbn.getPackageName())) {

            if (NEED_TO_FWD_GEAR.equals(sbn.getTag())) {
                NSLog.i(TAG, "This is NEED_TO_FWD_GEAR noti should be sent");
                return true;
            } else {
                NSLog.i(TAG, "This Notification is plugin noti, let's skip it");
                return false;
            }
        } else if (HMinterface.getInstance() != null) {

            String deviceInfo = mNotiData.getLastConnectedDevice();
            // A device string of "NULL" means no device has connected yet. It must be non-null,
            // since isEmpty is called first.
            if (deviceInfo.isEmpty() || "NULL".equals(deviceInfo)) {

                NSLog.i(TAG, "since plugin started, never connected ");
                return false;
            }
            if (!HMinterface.getInstance().isNotificationEnabled(deviceInfo, sbn.getUserId(), sbn.getPackageName(), 2)) {

                NSLog.i(TAG, "Blocked or not MoreApp - " + sbn.getUserId() + " / " + sbn.getPackageName());

                // Blocked notifications may still be reported as message 5. This can happen during
                // syncs too, because they call this method as well.
                if (mNotiData.isSupportBlockedAppNoti() && mNotiData.isSocketAvailable()) {
                    sendMsgToNotiSAPService(Message.obtain(null, 5, 0, 0, sbn));
                }
                return false;
            }
        }

        if (CommonUtil.isMediaStyle(sbn.getNotification())) {
            NSLog.i(TAG, "This Notification is MediaStyle, let's skip it [ " + sbn.getPackageName() + "]");
            return false;
        }

        if ("com.samsung.android.app.reminder".equals(sbn.getPackageName()) && NO_NEED_TO_FWD_GEAR.equals(sbn.getTag())) {
            NSLog.i(TAG, "NO_NEED_TO_FWD_GEAR noti should be ignored");
            return false;
        }

        // skip ignored packages
        if (CommonUtil.isContainPackage(sbn.getPackageName(), PackageList.IGNORE_PACKAGES) && !"low_battery".equals(sbn.getTag())) {
            NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
            return false;
        }

        // Only the tag and package pair together causes a skip.
        if (sbn.getTag() != null && ANDROID_AUTO.equals(sbn.getTag()) && "org.telegram.messenger".equals(sbn.getPackageName())) {
            NSLog.i(TAG, "This Notification is android_auto, let's skip it [ " + sbn.getPackageName() + "]");
            return false;
        }

        // Anything that gets past every check is forwarded.
        return true;
    }

    /**
     * Sends a message to the NotiSAPService.
     */
    private void sendMsgToNotiSAPService(Message msg) {
        try {
            // Every send may start a lazy connect or a new bind. Failures are logged and
            // swallowed, so callers never learn the message was lost.
            checkService();
            if (mService != null) {
                mService.send(msg);
            } else {
                NSLog.i(TAG, "mService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearNotificationFromPanel(int sbnId, String packageName, String tag) {
        // On Lollipop and later the tag is ignored, and the first active match on id and package
        // is cancelled by key. For two notifications with id 5 and different tags, only the first
        // in the array goes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            NSLog.i(TAG, " Lollipop clearNotificationFromPanel(ID : " + sbnId + ", PackageName : " + packageName + ", Tag : "
                    + (tag == null ? "(NULL)" : tag) + ")");
            StatusBarNotification sbn_[] = getActiveNotifications();
            if (sbn_ != null) {
                for (StatusBarNotification sbn : sbn_) {
                    if (sbn.getId() == sbnId && sbn.getPackageName().equals(packageName)) {
                        cancelNotification(sbn.getKey());
                        break;
                    }
                }
            }else
                NSLog.i(TAG,"sbn null");
            
        } else {
            NSLog.i(TAG, " clearNotificationFromPanel(ID : " + sbnId + ", PackageName : " + packageName + ", Tag : "
                    + (tag != null ? tag : "(NULL)") + ")");

            // The sentinel set in onNotificationRemoved stands for a null tag here.
            if (tag == null || tag.equals("#%_VALUE_NULL_%#")) {
                cancelNotification(packageName, null, sbnId);
            } else {
                cancelNotification(packageName, tag, sbnId);
            }
        }
    }

    @Override
    public void clearNotificationFromPanel(int sbnId, NotificationUnit notificationUnit) {
        // A null unit is ignored. On Lollipop and later the unit's window ID is used and sbnId is
        // not, so the unit needs setWindowID to have been called.
        if (notificationUnit == null) {
            NSLog.i(TAG, "clearNotificationFromPanel(ID : " + sbnId + ") notificationUnit is null!");
            return;
        }

        NSLog.i(
                TAG,
                "clearNotificationFromPanel(ID : " + sbnId + ", PackageName : " + notificationUnit.getPackage() + ", Tag : "
                        + (notificationUnit.getTag() == null ? "(NULL)" : notificationUnit.getTag()) + ")");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(notificationUnit.getWindowID());
        } else {
            if (notificationUnit.getTag() == null || notificationUnit.getTag().equals("#%_VALUE_NULL_%#")) {
                cancelNotification(notificationUnit.getPackage(), null, sbnId);
            } else {
                cancelNotification(notificationUnit.getPackage(), notificationUnit.getTag(), sbnId);
            }
        }
    }

    @Override
    public void clearNotificationFromPanel(StatusBarNotification sbn) {
        NSLog.i(TAG, "clearNotificationFromPanel() sbn : " + sbn);
        // sbn must be non-null. It is cancelled by key on Lollipop and later, and by package, tag
        // and id below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        }
    }

    // Interoperability - Music remote controller registering and unregistering
    // methods
    private void remoteControllerInit() {

        mRemoteController = new RemoteController(getApplicationContext(), this);
        // Artwork is requested at most 1024 by 1024 pixels. Registering with AudioManager starts
        // the client callbacks below.
        mRemoteController.setArtworkConfiguration(1024, 1024);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerRemoteController(mRemoteController);
    }

    private void remoteControllerDestory() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterRemoteController(mRemoteController);
    }

    /**
     * To check Sony Android Music Updates
     *
     * @param sbn
     */
    private void sonyMusicController(StatusBarNotification sbn) {
        // The extras bundle goes to EventHandler as the package-specific metadata update type,
        // with last argument 0.
        Notification notiMusic = sbn.getNotification();
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), notiMusic.extras, MusicEventHandler.MUSIC_EVENT_META_DATA_UPDATE_SONY, 0);
    }

    /**
     * Interface method to get Playback state
     *
     * @param newState
     */
    @Override
    public void onClientPlaybackStateUpdate(int newState) {
        // Only the state code is reported. The four-argument overload below also discards time,
        // position and speed.
        NSLog.i(TAG, "onClientPlaybackStateUpdate state : " + newState);
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), Integer.valueOf(newState), MusicEventHandler.MUSIC_EVENT_STATE_UPDATE, 0);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        NSLog.i(TAG, "onClientPlaybackStateUpdate state : " + state);
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), Integer.valueOf(state), MusicEventHandler.MUSIC_EVENT_STATE_UPDATE, 0);
    }

    /**
     * Interface method to get metadata updates
     *
     * @param metadataEditor
     */
    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        NSLog.i(TAG, "onClientMetadataUpdate()");
        // The MetadataEditor is passed through unchanged as a music metadata event.
        mEventHandler.notifyEvent(EventHandlerType.Event.MUSIC.ordinal(), metadataEditor, MusicEventHandler.MUSIC_EVENT_META_DATA_UPDATE, 0);
    }

    @Override
    public void onClientChange(boolean clearing) {

    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {

    }

    private void removeNonexistentDBNoti(StatusBarNotification[] sbn_, Object notiList) {
        // For each stored unit, the active array is searched for a match. Units without one are
        // removed and reported as message 3; for stored A and B with only A matched, B is removed.
        boolean isExistOrUpdated = false;

        NSLog.i(TAG, "removeNonexistentDBNoti");
        List<NotificationUnit> dbNotiList = (List<NotificationUnit>) notiList;
        // notiList must be a List of NotificationUnit or null; null ends the method without
        // removing anything.
        if (dbNotiList == null) {
            NSLog.i(TAG, "removeNonexistentDBNoti - db list is null");
            return;
        }

        for (NotificationUnit notiUnit : dbNotiList) {

            // Reset for each unit, so one match never carries over to the next.
            isExistOrUpdated = false;
            NSLog.i(TAG, "removeNonexistentDBNoti cheking : " + notiUnit.getWindowID() + " - " + notiUnit.getTime());

            for (StatusBarNotification cacheNoti : sbn_) {
                // Only notifications enabled for the last connected device count as matches, so a
                // unit whose app is now disabled gets removed.
                if (HMinterface.getInstance().isNotificationEnabled(mNotiData.getLastConnectedDevice(), cacheNoti.getUserId(),
                        cacheNoti.getPackageName(), 2)) {
                    if (CommonUtil.isExistOrUpdatedNoti(cacheNoti, notiUnit)) {
                        isExistOrUpdated = true;
                        NSLog.w(TAG, "removeNonexistentDBNoti - isExistOrUpdatedNoti : " + notiUnit.getWindowID() + " - " + notiUnit.getTime());
                        break;
                    }
                }
            }

            if (!isExistOrUpdated) {
                NSLog.e(TAG, "removeNonexistentDBNoti - Removed : " + notiUnit.getWindowID() + " - " + notiUnit.getTime());
                removeNotificationAndSendStatus2Gear(notiUnit);
            }
        }

    }

    private void sendAddedNoti(StatusBarNotification[] sbn_) {

        NSLog.i(TAG, "sendAddedNoti");
        // Only sendable notifications posted after NotificationData's last time are sent. With a
        // last time of 1000, posts at 900 and 1500 send only the 1500 one.
        for (StatusBarNotification sbn : sbn_) {
            if (isSendableNoti(sbn)) {
                if (sbn.getPostTime() > mNotiData.getLastNotificationTime()) {

                    NSLog.i(TAG, "Initially getting SBN(" + sbn.getPackageName() + "), UserID : " + sbn.getUserId() + " tag : " + sbn.getTag());
                    // Sound, vibration and defaults are cleared on the Notification object itself
                    // before it is sent with arg1 0.
                    sbn.getNotification().sound = null;
                    sbn.getNotification().vibrate = null;
                    sbn.getNotification().defaults = 0;

                    sendMsgToNotiSAPService(Message.obtain(null, 1, 0, 0, sbn));
                }
            }
        }
    }

    private void syncNoNotificationAfterConnected(Object notiList) {
        
        NSLog.i(TAG,"syncNoNotificationAfterConnected");
        // Stale units are removed before newer notifications are sent. If the active array is
        // null, both steps are skipped.
        StatusBarNotification[] sbn_ = getActiveNotifications();
        if (sbn_ != null) {

            removeNonexistentDBNoti(sbn_, notiList);
            sendAddedNoti(sbn_);
        }

        // Message 6 goes out every time, even when the active array was null.
        sendMsgToNotiSAPService(Message.obtain(null, 6, 0, 0, null));
    }

    private void syncCurrentNotiAfterEvent() {
        try {
            // The first run finds the default "No" and sends notifications unmuted. Later runs
            // find "ListenerInstalled" and mute them.
            StatusBarNotification[] sbn_ = getActiveNotifications();
            Context lnContext = getApplicationContext();
            SharedPreferences sPreferences = lnContext.getSharedPreferences(PREF_FIRST_LISTENER_INSTALLED, Context.MODE_PRIVATE);
            NSLog.i(TAG, "onServiceConnected - to NotiSAPService");

            if (sbn_ != null) {
                for (StatusBarNotification sbn : sbn_) {
                    if (isSendableNoti(sbn)) {
                        NSLog.i(TAG, "Initially getting SBN(" + sbn.getPackageName() + "), UserID : " + sbn.getUserId() + " tag : " + sbn.getTag());

                        String prefData = sPreferences.getString("listener_installed", "No");
                        if ("ListenerInstalled".equals(prefData)) {
                            // Turn off sound and vibration for notifications already present.
                            sbn.getNotification().sound = null;
                            sbn.getNotification().vibrate = null;
                            sbn.getNotification().defaults = 0;
                        }
                        sendMsgToNotiSAPService(Message.obtain(null, 1, 0, 0, sbn));
                    }
                }

                // Written only when the active array is non-null. An exception earlier skips the
                // write, so the next sync still counts as a first run.
                SharedPreferences.Editor editor = sPreferences.edit();
                editor.putString("listener_installed", "ListenerInstalled");
                // commit writes synchronously, so the flag is stored before the method returns.
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Dump output is delegated to the agent; before it is connected, nothing is written.
        if (mNotiSAPService != null)
            mNotiSAPService.dumpFromOurService(fd, pw, args);
    }
}
