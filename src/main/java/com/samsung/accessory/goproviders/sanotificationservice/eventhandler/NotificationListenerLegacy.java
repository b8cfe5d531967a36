/*
 * Forwards phone notifications to a local SAP agent. Posted notifications that pass isSendableNoti
 * are sent as what=1 messages through a Messenger wrapping the agent's binder. Removals are sent
 * as what=3 NotificationUnit messages, removed from the wearable manager, and broadcast to the
 * call handler. onCreate asks SAAgentV2 for the agent asynchronously, and mConnectionCallback
 * stores it. checkService then builds the Messenger on first use and replays all active
 * notifications. The clearNotificationFromPanel overloads cancel notifications by key on Lollipop
 * and newer, and by package, tag and id on older releases.
 */
package com.samsung.accessory.goproviders.sanotificationservice.eventhandler;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RemoteController;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.SACallHandlerService;
import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotiPermissionManager;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.service.NotiSAPService;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.HMinterface;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class NotificationListenerLegacy extends NotificationListenerWrapper {

	private static final String TAG = "NotificationListenerLegacy";
	private static final String ANDROID_AUTO = "android_auto";
	private static final String PREF_FIRST_LISTENER_INSTALLED = "first_listener_installed";
	private static String THIS_PACKAGE_NAME = "com.samsung.accessory.goproviders";
	private static final String NEED_TO_FWD_GEAR = "gear_needed";

	/**
	 * Messenger around the agent's binder. It stays null until checkService finds an agent, and
	 * onDestroy resets it so the next use rebuilds it.
	 */
	private Messenger mService = null;

	private NotiSAPService mNotiSAPService;
	private EventHandler mEventHandler = null;
	private NotificationData mNotiData = null;
	private RemoteController mRemoteController;
	private NotiPermissionManager mNotiPermissionManager = null;

	@Override
	public void sendReceivedInitData(Object _data) {
		NSLog.i(TAG, "sendReceivedInitData");
		if (null != mHandler4Event) {
			mHandler4Event.sendEmptyMessage(2001);
			Message msg = Message.obtain(mHandler4Event,
					2001, _data);
			mHandler4Event.sendMessage(msg);
		}
	}
	@Override
	public void onCreate() {
		super.onCreate();
		NSLog.i(TAG, "onCreate");
		Context context = getApplicationContext();
		THIS_PACKAGE_NAME = context.getPackageName();
		mNotiData = NotificationData.getInstance();
		mNotiData.setContext(context);
		mEventHandler = EventHandler.getInstance(context, mHandler4Event);
		FeatureUtil.init(context);
		mNotiData.setNotificationListener(this);
		mNotiPermissionManager = NotiPermissionManager.getInstance(context);
		// Only requests the agent. The Messenger is built later, when checkService first runs
		// after mConnectionCallback has stored the agent.
		bindToNotiSAPService();
	}


	/**
	 * mService is assigned before syncCurrentNotiAfterEvent runs. The nested checkService calls in
	 * that loop therefore see a non-null Messenger and do not start another sync. If no agent has
	 * arrived yet, the agent is requested again and mService stays null, so the caller's current
	 * message is not sent.
	 */
	private void checkService() {
		if (mService == null) {
			if (mNotiSAPService != null) {
				mService = new Messenger(mNotiSAPService.onBind());
				syncCurrentNotiAfterEvent ();
			} else {
				NSLog.e(TAG, "Local SAP service binder is null - " +
						"calling bindToNotiSAPService()");
				bindToNotiSAPService();
			}
		}
	}

	private void bindToNotiSAPService() {
		NSLog.i(TAG, "bindToNotiSAPService");
		SAAgentV2.requestAgent(HMApplication.getAppContext(),
				NotiSAPService.class.getName(), mConnectionCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		NSLog.i(TAG, "NotificationListener onDestroy");
		
		// Releasing the agent and clearing both references makes a later checkService request a
		// fresh agent instead of reusing the released one.
		if (mNotiSAPService != null) {
			mNotiSAPService.releaseAgent();
		}
		mNotiSAPService = null;
		mService = null;
		// Detach this listener from mNotiData
		if (mNotiData != null) {
			mNotiData.setNotificationListener(null);
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn == null) {
			NSLog.e(TAG, "onNotificationPosted(NULL)");
			return;
		}

		if (!isSendableNoti(sbn)) {
			return;
		}

		NSLog.i(TAG, "onNotificationPosted(" + sbn.getPackageName() + "), " +
				"UserID : " + sbn.getUserId() + " tag : " + sbn.getTag());
		// Uses what=1 with the raw StatusBarNotification as obj. The same shape is used by the
		// replay in syncCurrentNotiAfterEvent.
		Message msg = Message.obtain(null, 1, 0, 0, sbn);
		try {
			checkService();
			if (mService != null) {
				mService.send(msg);
			} else {
				NSLog.i(TAG, "onNotificationPosted - mService is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		if (sbn == null) {
			NSLog.e(TAG, "onNotificationRemoved(NULL)");
			return;
		} else {
			NSLog.i(TAG, "onNotificationRemoved(" + sbn.getPackageName() + ")");
		}
		if (CommonUtil.isContainPackage(sbn.getPackageName(),
				PackageList.IGNORE_PACKAGES)) {
			NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
			return;
		}

		NotificationUnit unit;
		// The priority flag is true only for PRIORITY_HIGH. The timestamp is the post time of the
		// removed notification.
		unit = new NotificationUnit(sbn.getPackageName(), 0, sbn.getPostTime(),
				sbn.getId(), sbn.getTag(), sbn.getNotification().priority
				== Notification.PRIORITY_HIGH, null);
		if (unit.getTag() == null) {
			// A null tag becomes this marker. The pre-Lollipop clearNotificationFromPanel paths
			// turn the marker back into a null tag.
			unit.setTag("#%_VALUE_NULL_%#");
		}
		unit.setWindowID(sbn);
		Message msg = Message.obtain(null, 3, 0, 0, unit);
		try {
			if (mService != null) {
				mService.send(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (mNotiData.getWearableManager() != null) {
			mNotiData.getWearableManager().remove(unit.getWindowID());
		}
		Intent intent =  new Intent(
				SACallHandlerService.ACTION_REMOVED_NOTIFICATION);
		intent.putExtra("packageName", sbn.getPackageName());
		intent.putExtra("notificationId", sbn.getId());
		BroadcastHelper.sendBroadcast(this, intent,
				GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
	}

	/**
	 * The checks run in order and the first match decides, so an early return skips every later
	 * check.
	 */
	private boolean isSendableNoti(StatusBarNotification sbn) {
		if (sbn.isOngoing()) {
			NSLog.i(TAG, "On-Going,[" + sbn.getPackageName() + "]");
			return false;
		}

		if (HMinterface.getInstance() != null) {
			String mDeviceUniqueID = mNotiData.getLastConnectedDevice();
			// An empty or "NULL" last device skips the per-app enablement check, so the
			// notification continues to the remaining filters.
			if (mDeviceUniqueID.isEmpty() || "NULL".equals(mDeviceUniqueID)) {
				NSLog.i(TAG, "Never Connected");
			} else if (!HMinterface.getInstance().isNotificationEnabled(mDeviceUniqueID,
					sbn.getUserId(), sbn.getPackageName(), 2)) {
				NSLog.i(TAG, "Blocked or not MoreApp - "
						+ sbn.getUserId() + " / " + sbn.getPackageName());
				return false;
			}
		}

		if (CommonUtil.isMediaStyle(sbn.getNotification())) {
			NSLog.i(TAG, "This Notification is MediaStyle, let's skip it [ "
					+ sbn.getPackageName() + "]");
			return false;
		}

		// Notifications from this app pass only with tag gear_needed. Such a notification returns
		// true before the ignore-list and tag checks below.
		if (THIS_PACKAGE_NAME.equals(sbn.getPackageName())) {
			if (null != sbn.getTag() && sbn.getTag().equals(NEED_TO_FWD_GEAR)) {
				NSLog.i(TAG, "This is NEED_TO_FWD_GEAR noti should be sent");
				return true;
			}
			NSLog.i(TAG, "This Notification is plugin noti, let's skip it");
			return false;
		}

		if (CommonUtil.isContainPackage(sbn.getPackageName(),
				PackageList.IGNORE_PACKAGES)) {
			NSLog.i(TAG, "This is an ignored package : " + sbn.getPackageName());
			return false;
		}
		// Skips only the android_auto tag from one specific package. The same tag from any other
		// package still passes.
		if (null != sbn.getTag() && ANDROID_AUTO.equals(sbn.getTag()) &&
				"org.telegram.messenger".equals(sbn.getPackageName())) {
			NSLog.i(TAG, "This Notification is android_auto, let's skip it [ "
					+ sbn.getPackageName() + "]");
			return false;
		}
		return true;
	}

	@Override
	public void clearNotificationFromPanel(int notificaitonID, String packagename,
			String tagName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			NSLog.i(TAG, " Lollipop clearNotificationFromPanel(" +
					"ID : " + notificaitonID +
					", PackageName : " + packagename +
					", Tag : " + ((tagName != null) ? tagName : "(NULL)") + ")");
			// Cancels only the first active notification that matches the id and package. A
			// notification whose own tag is null matches any tagName, including the null marker.
			StatusBarNotification[] sbn = getActiveNotifications();
			if (sbn != null) {
				for (StatusBarNotification unit : sbn) {
					if (unit.getId() == notificaitonID &&
							unit.getPackageName().equals(packagename) &&
							((unit.getTag() == null) || unit.getTag().equals(tagName))) {
						cancelNotification(unit.getKey());
						break;
					}
				}
			} else {
				NSLog.i(TAG, "sbn null");
			}
		} else {
			NSLog.i(TAG, " clearNotificationFromPanel(" +
					"ID : " + notificaitonID +
					", PackageName : " + packagename +
					", Tag : " + ((tagName != null) ? tagName : "(NULL)") + ")");
			// A null tag or the null marker both cancel with a null tag. This matches what
			// onNotificationRemoved stored for an untagged notification.
			if ((tagName == null) || tagName.equals("#%_VALUE_NULL_%#")) {
				cancelNotification(packagename, null, notificaitonID);
			} else {
				cancelNotification(packagename, tagName, notificaitonID);
			}
		}
	}

	@Override
	public void clearNotificationFromPanel(int notificaitonID,
			NotificationUnit notificationUnit) {
		if (notificationUnit == null) {
			NSLog.i(TAG, "clearNotificationFromPanel(ID : " + notificaitonID +
					") notificationUnit is null!");
			return;
		}
		NSLog.i(TAG, "clearNotificationFromPanel(" +
				"ID : " + notificaitonID +
				", PackageName : " + notificationUnit.getPackage() +
				", Tag : " + ((notificationUnit.getTag() == null) ?
				"(NULL)" : notificationUnit.getTag()) + ")");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The window id stored by setWindowID is passed as the cancel key.
			cancelNotification(notificationUnit.getWindowID());
		} else {
			if ((notificationUnit.getTag() == null) ||
					notificationUnit.getTag().equals("#%_VALUE_NULL_%#")) {
				cancelNotification(notificationUnit.getPackage(),
						null, notificaitonID);
			} else {
				cancelNotification(notificationUnit.getPackage(),
						notificationUnit.getTag(),
						notificaitonID);
			}
		}
	}

	@Override
	public void clearNotificationFromPanel(
			StatusBarNotification sbn) {
		NSLog.i(TAG, "clearNotificationFromPanel() sbn : " + sbn);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cancelNotification(sbn.getKey());
		} else {
			cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
		}
	}

	/**
	 * onError clears the agent, so the next checkService requests it again.
	 */
	SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
		@Override
		public void onAgentAvailable(SAAgentV2 agent) {
			mNotiSAPService = (NotiSAPService) agent;
		}
		@Override
		public void onError(int errorCode, String message) {
			Log.i(TAG, "onError");
			mNotiSAPService = null;
		}
	};

	private Handler mHandler4Event = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == msg) {
				return;
			}
			NSLog.i(TAG, "mHandler4Event - handleMessage : " + msg.what);

			switch (msg.what) {
				case 1010:
					// On failure, the permission manager is sent message 0; a success result is
					// only logged. Any other result is neither logged nor acted on.
					int res = mNotiPermissionManager.requestNLSAccessPermission();
					if (res == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_SUCCESS) {
						NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - success");
					} else if (res == NotiPermissionManager.REQUEST_ON_GOING_NOTI_TYPE_FAIL) {
						NSLog.c(TAG, "EVENT_REQUEST_RECOVER_NLS - fail");
						mNotiPermissionManager.sendMessage4Permission(
								0);
					}
					break;

				// Both events replay every active notification through syncCurrentNotiAfterEvent.
				case 1001:
				case 2001:
					syncCurrentNotiAfterEvent();
					break;

				default:
					NSLog.i(TAG, "onServiceConnected - to NotiSAPService");
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends every sendable active notification as a what=1 message. The shared preference records
	 * that one full pass has completed.
	 */
	private void syncCurrentNotiAfterEvent() {
		try {
			StatusBarNotification[] notiList = getActiveNotifications();
			String ListenerInstalled =
					"ListenerInstalled";
			getApplicationContext();
			SharedPreferences pref = getSharedPreferences(
					PREF_FIRST_LISTENER_INSTALLED, Context.MODE_PRIVATE);
			NSLog.i(TAG, "onServiceConnected - to NotiSAPService");
			if (notiList != null) {
				for (StatusBarNotification noti : notiList) {
					if (isSendableNoti(noti)) {
						NSLog.i(TAG, "Initially getting SBN("
								+ noti.getPackageName() + "), "
								+ "UserID : " + noti.getUserId()
								+ " tag : " + noti.getTag());
						// Already synced before: resend silently
						if (ListenerInstalled.equals(
								pref.getString("listener_installed", "No"))) {
							// Clearing sound, vibrate and defaults stops replayed notifications
							// from alerting again once a previous sync has finished.
							noti.getNotification().sound = null;
							noti.getNotification().vibrate = null;
							noti.getNotification().defaults = 0;
						}
						Message msg = Message.obtain(null,
								1, 0, 0, noti);
						try {
							checkService();
							if (mService != null) {
								mService.send(msg);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				// The flag is written only after a non-null list has been walked. A null list
				// therefore leaves the next sync audible.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("listener_installed", ListenerInstalled);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
