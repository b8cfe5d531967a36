/*
 * Receives notifications that other apps post through the androidx notification side channel and
 * relays them to the NotiSAPService agent. onCreate asks SAAgentV2 for that agent asynchronously;
 * once the callback stores it, checkService wraps the agent's binder in a Messenger on first use.
 * notify filters the notification, wraps it in a StatusBarNotification and sends it as message 1.
 * cancel builds a NotificationUnit with a window id, sends it as message 3 and removes it from the
 * wearable manager.
 */
package com.samsung.accessory.goproviders.sanotificationservice.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompatSideChannelService;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.accessory.goproviders.sanotificationservice.define.PackageList;
import com.samsung.accessory.goproviders.sanotificationservice.others.NotificationUnit;
import com.samsung.accessory.goproviders.sanotificationservice.util.CommonUtil;
import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SideChannelService extends NotificationCompatSideChannelService {

	private static final String TAG = "SideChannelService";
	private Messenger mService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		NSLog.i(TAG, "onCreate");

		// Request the service agent
		bindToNSMain();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NSLog.i(TAG, "onDestroy");

		// Service Agent release
		if (mNotiSAPService != null) {
			mNotiSAPService.releaseAgent();
		}
		mNotiSAPService = null;
		mService = null;
	}

	@Override
	public void notify(String pkg, int id, String tag, Notification notification) {
		NSLog.i(TAG, "notify() packageName : " + pkg + " id : " + id + " tag : " + tag);

		// Filters run in order: null notification, ongoing flag, ignored package, then the
		// android_auto tag from Telegram; missing extras are only logged and do not stop delivery.
		if (notification == null) {
			NSLog.e(TAG, "notify(NULL)");
			return;
		}

		if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
			NSLog.i(TAG, "This Notification is On-Going, let's skip it [ "+pkg+"]");
			return;
		}
		Bundle b = NotificationCompat.getExtras(notification);
		if(b==null){
			NSLog.i(TAG, "notification.extras is null");
		}
		if (CommonUtil.isContainPackage(pkg, PackageList.IGNORE_PACKAGES)) {
			NSLog.i(TAG, "This is an ignored package : " +pkg);
			return;
		}

		if (tag != null && pkg != null && tag.equals("android_auto") && pkg.equals("org.telegram.messenger")){
			NSLog.i(TAG, "This Notification is android_auto, let's skip it [ "+pkg+"]");
			return;
		}

		// Only package, id, tag, the notification and the owner user handle come from the call;
		// the other numeric fields are zero.
		StatusBarNotification sbn = new StatusBarNotification(
				pkg,
				pkg,
				id,
				tag,
				0,
				0,
				0,
				notification,
				UserHandleFactory.get().owner(),
				0L);

		Message msg = Message.obtain(null, 1, 0, 0, sbn);

		try {
			// Until the agent callback has arrived, checkService leaves mService null and the
			// message is dropped without retry.
			checkService();

			if (mService != null) {
				mService.send(msg);
			}
		}
		catch (RemoteException re) {
			re.printStackTrace();
		}
	}

	@Override
	public void cancel(String pkg, int id, String tag) {

		if(pkg == null) {
			NSLog.e(TAG, "cancel() packageName is null");
			return;
		}

		NSLog.i(TAG, "cancel() packageName : " + pkg + " id : " + id + " tag : " + tag);

		NotificationUnit unit = new NotificationUnit(pkg, 0, 0L, id, tag, false, null);

		// Checked after the unit is built; ignored packages exit before any message is sent or any
		// window id is generated.
		if (CommonUtil.isContainPackage(pkg, PackageList.IGNORE_PACKAGES)) {
			NSLog.i(TAG, "This is an ignored package : " +pkg);
			return;
		}

		// A null tag is replaced by a fixed placeholder before the window id is derived from
		// package, id and tag.
		if(unit.getTag() == null) {
			unit.setTag("#%_VALUE_NULL_%#");
		}
		unit.setWindowID(CommonUtil.generateWindowId(pkg, id, unit.getTag()));

		NSLog.i(TAG, "eventType == NotificationType.NOTIFICATION_REMOVED");

		Message msg = Message.obtain(null, 3, 0, 0, unit);

		try {
			checkService();

			if (mService != null) {
				mService.send(msg);
			}
		}
		catch (RemoteException re) {
			re.printStackTrace();
		}
		// Runs even when the message could not be sent, so the wearable manager's entry is removed
		// regardless.
		NotificationData.getInstance().getWearableManager().remove(unit.getWindowID());
	}

	@Override
	public void cancelAll(String pkg) {
		NSLog.i(TAG, "cancelAll() packageName : " + pkg);
	}

	SAAgentV2.RequestAgentCallback mConnectionCallback = new SAAgentV2.RequestAgentCallback() {
		@Override
		public void onAgentAvailable(SAAgentV2 agent) {
			mNotiSAPService = (NotiSAPService) agent;
		}

		@Override
		public void onError(int errorCode, String message) {
			Log.i(TAG, "onError");
			// Both references are cleared; bindToNSMain is called only from onCreate, so no agent
			// is requested again until the service is recreated.
			mNotiSAPService = null;
			mService = null;
		}
	};

	private NotiSAPService mNotiSAPService;

	private void checkService() {
		// The Messenger is created once and reused; after onError clears it, the next call can
		// rebuild it only if an agent is present.
		if(mService == null) {
			if (mNotiSAPService != null) {
				mService = new Messenger(mNotiSAPService.onBind());
			} else {
				Log.i(TAG, "Local binder is null");
			}
		}
	}

	private void bindToNSMain() {
		NSLog.i(TAG, "bindToNSMain");
		SAAgentV2.requestAgent(HMApplication.getAppContext(),
				NotiSAPService.class.getName(), mConnectionCallback);
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};
}
