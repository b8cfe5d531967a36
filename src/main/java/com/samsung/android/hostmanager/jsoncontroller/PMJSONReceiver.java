package com.samsung.android.hostmanager.jsoncontroller;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.WatchAppsInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.connection.HMSAPSASocket;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.util.ArrayList;

public class PMJSONReceiver implements JSONReceiver {
	public static final int UNKNOWN_APP = 0;
	public static final int CLOCK_APP = 1;
	public static final int WATCH_APP = 2;
	public static final int FONT_APP = 3;
	public static final int TTS_APP = 4;
	public static final int IME_APP = 5;
	/**
	 * 10 × 1024 × 1024 = 10,485,760 bytes. BT_MAX_SIZE below is twice that, 20,971,520 bytes.
	 */
	public static final int FILE_SIZE_LIMIT = 10 * 1024 * 1024;
	public static final int BT_MAX_SIZE = 20 * 1024 * 1024;
	private static final String TAG = "PM:" + "PMJSONReceiver";
	private static JSONReceiver instance = null;
	private  Handler mICHMHandler;
	private Handler mHMHandlerBR;
    private Handler mRestoreAppDataHandler;
	private static ArrayList<CompanionApplication> companionAppList;
	private static ArrayList<String> appNameForWebstore;
	private Handler mInstallHandler;
	private static boolean mSkipDeepLink = false;
	public static final int MESSAGE_BACKUP_TRANSFER_COMPLETE = 8;
    public static final int MESSAGE_UNINSTALL_PROVIDER_APP = 9;
    public static final int MESSAGE_APP_DATA_RESTORE_COMPLETED = 10;
    public static final int MESSAGE_UNINSTALL_WGT_ONLY_RESULT = 11;
	private static final String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
	private static final String PLAY_STORE_PACKAGENAME = "com.android.vending";
	private static final String ERROR_SPACE_NOT_AVAILABLE = "ERROR_SPACE_NOT_AVAILABLE";
	private static final String COMPANION_APP_INiTIAL_SYNC = "companion_app_initial_sync";
	private static final String APPS_FOR_YOU_INITIAL_DONE = "apps_for_you_initial_done";

	private final int BACKUP_TRANSFER = 1;
	private int CLOUD_BACKUP = -1;
    private static final String RETAIL_MODE_APP = "kr.co.rightbrain.RetailModeB2Provider";

	/**
	 * Dismisses the keyguard on the first screen-on, then unregisters itself so later screen-ons
	 * are ignored. Unregistering a receiver that is not registered throws, and that is caught
	 * here.
	 */
	private  static final BroadcastReceiver wUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "ACTION_SCREEN_ON");
	            CommonUtils.dismissKeyGuard();

	            try{
					HMApplication.getAppContext().unregisterReceiver(wUpReceiver);
				}catch (Exception e){
					e.printStackTrace();
				}
            }
        }
    };

	private NotificationCompat.Builder mNotificationBuilder;
	private NotificationManager mNotifyManager;
	private WappsInstallResultReceiver mWappsInstallResultReceiver;
	private FontInstallResultReceiver mFontInstallResultReceiver;
	private ClockInstallResultReceiver mClockInstallResultReceiver;
	private TTSInstallResultReceiver mTTSInstallResultReceiver;
	private static final int MESSAGE_SEND_PING = 0;
	private static final int MESSAGE_STOP_PING = 1;
	private static final int PING_INTERVAL = 1500;
	private static final int PING_MAX_TIME = 10;
	private SendPingMassgeHandler mPingHandler = null;
	private PingCoundThread mPingCountThread = null;

	private boolean isFileTransferViaWiFi = false;
	private boolean isFileTransferForPM = false;
	
	private int mFromForAppInstall;
	private boolean sInstallFileTransferFlag = false;
	private String mInstallationRequestId;
	private String mDeviceId;
	private String mInstallFilePath;
	private IWearableApplication mApp;
	private boolean loginRequired;

	private int mFile_Res = -1;

	/** Interface to handle install result notifications */
	public interface WappsInstallResultReceiver {
		public void onWappsInstallResultReceived(boolean status, WatchAppsInfo wgtPkgInfo);
		public void onWappsInstallFailed(String reqId, String failureReason);
	}

	public interface FontInstallResultReceiver {
		public void onFontInstallResultReceived(boolean status, FontsInfo fontPkgInfo);
	}

	public interface TTSInstallResultReceiver {
		public void onTTSInstallResultReceived(boolean status, TTSAppsInfo ttsAppsInfo);

	}

	public interface ClockInstallResultReceiver {
		public void onClockInstallResultReceived(boolean status, ClocksSetup clockAppsInfo);

	}

	private String  CID;
	private PMJSONReceiver() {
	}

	/**
	 * Creates the receiver on the first call and returns the same instance after that.
	 */
	public static PMJSONReceiver getInstance() {
		if (instance == null) {
			instance = new PMJSONReceiver();
		}
		return (PMJSONReceiver) instance;
	}


	/**
	 * Sends MESSAGE_SEND_PING to the shared handler every PING_INTERVAL ms, at most PING_MAX_TIME
	 * times: 10 pings × 1500 ms is about 15 s. The handler is created only on first use and then
	 * reused by later threads.
	 */
	class PingCoundThread extends Thread implements Runnable {
		private boolean running = false;

		public PingCoundThread() {
			if (mPingHandler == null) {
				mPingHandler = new SendPingMassgeHandler();
			}
			running = true;
		}

		public void stopPing() {
			running = false;
		}

		public void run() {
			super.run();

			int count = 0;
			// An interrupt ends only the current sleep, not the loop: that ping is still sent and
			// counted. Only stopPing() or reaching 10 pings stops the thread.
			while (running && count < PING_MAX_TIME) {
				try {
					Thread.sleep(PING_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mPingHandler.obtainMessage();
				msg.what = MESSAGE_SEND_PING;
				mPingHandler.sendMessage(msg);
				count++;
				Log.d(TAG, "Ping count " + count);
			}
		}
	}
	
	private HMSAPSASocket.FileTransfer fileTransferListener = new  HMSAPSASocket.FileTransfer() {
		@Override
		public void onTransferComplete(String transferId, int result, String name, int id) {
			Log.d(TAG, "onTransferComplete() path = " + name);
			// File was successfully sent to B
			if(mFile_Res != BACKUP_TRANSFER){
				// Only installation package names (.wgt, .zip, .apk, .tpk) count as an install
				// transfer. Other names, or null, only clear the notification state below.
				if (name != null && (name.endsWith(".wgt") || name.endsWith(".zip") ||
						name.endsWith(".apk") || name.endsWith(".tpk"))) {

					Log.d(TAG, "onTransferComplete(), Consumer app installation file was sent to B side.");
					sInstallFileTransferFlag = true;
					// Releases the WiFi Direct reference once per install transfer. The flag is
					// reset so a later completion does not release it again.
					if (isFileTransferViaWiFi) {
						Log.d(TAG, "File transfer via WiFi direct is complete. Decrease ref-count");
						try {
							IUHostManager.getInstance().disconnectWifiDirect(mDeviceId);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						isFileTransferViaWiFi = false;
					}
					if (isFileTransferForPM) {
						isFileTransferForPM = false;
					}
					if (mInstallHandler != null) {
						// The result code is boxed as the message object of what=1985 for the
						// install handler.
						mInstallHandler.obtainMessage(1985,
								Integer.valueOf(result)).sendToTarget();
					} else {
						Log.d(TAG, "mInstallHandler is null; can not notify AppStore regarding file transfer completion.");
					}
					Log.d(TAG, "Send ping for Gear Native app");
					// stopPing() only clears the flag. A thread still sleeping wakes, sends one
					// more ping and then exits, so the old and new counters can overlap briefly.
					if (mPingCountThread != null) {
					mPingCountThread.stopPing();
					}
					mPingCountThread = new PingCoundThread();
					mPingCountThread.start();
				}
			}else{
				// Both fields must be 1. Both are reset to -1, so a later completion is not taken
				// for a backup.
				if(CLOUD_BACKUP == BACKUP_TRANSFER && mFile_Res == BACKUP_TRANSFER) {

					Message msg = Message.obtain(mICHMHandler,MESSAGE_BACKUP_TRANSFER_COMPLETE);
					Bundle bundle = new Bundle();
					bundle.putString("filepath", name);
					CLOUD_BACKUP = -1;
					msg.setData(bundle);
					msg.sendToTarget();

					Intent fileTransferbackup_receiver = new Intent("intent_backup_file_received");
					fileTransferbackup_receiver.putExtra("path", name);
					fileTransferbackup_receiver.putExtra("apkPath", "");
					BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), fileTransferbackup_receiver);

					mFile_Res = -1;

				}

			}

            // Drops the progress notification state after every completion. Notification 5568
            // itself is not cancelled here.
            if (mNotifyManager != null) {
                mNotificationBuilder = null;
                mNotifyManager = null;
                mApp = null;
            }
		}
		
		@Override
		public void onFileTransferFailed(int result, String cause) {
			Log.d(TAG, "File Transfer Failed - Reason: " + cause);
			// A pending transfer (mFile_Res not -1) is reported with the same message code as a
			// completed backup, but with "-1" as the file path.
			if(mFile_Res != -1){
				String filePath ="-1";
				Bundle bundle = new Bundle();
				bundle.putString("filepath", filePath);
				Message msg = Message.obtain(mHMHandlerBR, MESSAGE_BACKUP_TRANSFER_COMPLETE);
				msg.setData(bundle);
				msg.sendToTarget();
			}

			mFile_Res = -1;
            if (mRestoreAppDataHandler != null){
                mRestoreAppDataHandler.sendEmptyMessage(MESSAGE_APP_DATA_RESTORE_COMPLETED);
            }

			if (isFileTransferForPM) {
				isFileTransferForPM = false;
				// No free space on the receiving side maps to -1007. Every other cause maps to
				// -1005.
				switch (cause) {
				case ERROR_SPACE_NOT_AVAILABLE:
					handleWappsInstallFailure(mInstallationRequestId, null,
							mDeviceId, -1007, mFromForAppInstall, 0);
					break;
					default:
						handleWappsInstallFailure(mInstallationRequestId, null,
								mDeviceId, -1005, mFromForAppInstall, 0);
						break;
				}
			}
			
			// Only non-Samsung devices get the GMState broadcast. It uses the same -1007/-1005
			// codes as the install failure above.
			if (!CommonUtils.isSamsungDevice()) {
				Intent gearfitState = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
				if (mNotificationBuilder != null) {
					mNotifyManager.cancel(5568);
					mNotificationBuilder = null;
					mNotifyManager = null;
					mApp = null;
				}

				switch (cause) {
				case ERROR_SPACE_NOT_AVAILABLE:
					gearfitState.putExtra("GMState", String.valueOf(-1007));
					break;
				default:
					gearfitState.putExtra("GMState", String.valueOf(-1005));
					break;
				}
				BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), gearfitState);
			}
			
		}
		
		@Override
		public void onProgressChanged(int max, int progress) {
			// Progress is shown only on non-Samsung devices, or for an app whose getFromWhere() is
			// 6.
			if (!CommonUtils.isSamsungDevice() || (mApp != null && mApp.getFromWhere() == 6)) {
				if ((mNotificationBuilder != null) && (mNotifyManager != null)) {
					// progress is treated as a percentage out of 100. The max argument is not
					// used.
					mNotificationBuilder.setProgress(100, progress, false).setOnlyAlertOnce(true);
					mNotificationBuilder.setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " " + progress + "%");
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
					}
					mNotifyManager.notify(5568, mNotificationBuilder.build());
				}
				// At 100% the progress notification is replaced by the install-or-update
				// notification for mApp.
				if (progress == 100 && mApp != null) {
					mNotifyManager.cancel(5568);
					AutoUpdateNotificationUtil.showInstallOrUpdateNotication(mApp);
				}
			}
		}

        @Override
        public void onFileRequested(int result, String msg) {
            // not using this method
        }
	};

    long nExeTime = 0;

}
