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
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateNotificationUtil;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.util.ArrayList;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.br.RestoreManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.AutoUpdateControllerFactory;
import com.samsung.android.hostmanager.pushService.PushService;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import java.io.File;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import com.samsung.android.hostmanager.aidl.ConnectListener;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.pm.FileManager;
import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import android.util.Base64;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.pm.applicationtip.ApplicationTipSettings;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONArray;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import com.samsung.android.hostmanager.aidl.ClocksOrderSetup;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.utils.ClockUtils;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import java.io.InputStream;
import javax.xml.transform.Transformer;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import android.content.IntentFilter;
import android.text.TextUtils;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import java.util.List;
import java.util.Scanner;
import com.samsung.android.hostmanager.provider.Settings;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import java.io.FileNotFoundException;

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
						mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_FILE_TRANSFER_COMPLETE,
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
							mDeviceId, HMSamsungAppStoreService.INSTALL_FAIL_SPACE_NOT_AVAILABLE, mFromForAppInstall, 0);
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

    @Override
    public boolean onDataAvailable(String f_deviceId, String f_data) {
        String msgId = JSONUtil.getMsgId(f_data);

        if (msgId.equals(JSONUtil.HMMessage.MSG_INITIAL_DONE.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE");
            try {
                IBackupRestoreManager backupRestoreManager = ManagerUtils.getBackupRestoreManager(f_deviceId);
                RestoreManager restoreManager = null;
                if (backupRestoreManager != null) {
                    restoreManager = backupRestoreManager.getRestoreManager();
                } else {
                    Log.d(TAG, "onDataAvailable() MSG_INITIAL_DONE backupRestoreManager is null");
                }// End if
                // Reserved installs are deferred only when a restore manager exists and reports
                // running. A null backup or restore manager lets the install go ahead.
                if (restoreManager != null && restoreManager.isRunning()) {
                    Log.d(TAG, "onDataAvailable() Backup and restore is running");
                }else {
                    handleReservedAppInstallation(f_deviceId);
                }// End if
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }// End try
            handleReservedAppUninstallation(f_deviceId);
            handleCompanionAppConnectionReset(f_deviceId, true);
            // This handled message returns false, like unmatched ones, while the other handled
            // cases return true.
            return false;
        } else if (msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_RES");
            Log.d(TAG, "GearAppsForYouResponse()::A4U : " + "onDataavvailable");

            // The stop request goes through the handler as message what = 1, and only when both
            // the thread and the handler exist.
            if (mPingCountThread != null && mPingHandler != null) {
                Log.d(TAG, "Installation is done. Stop thread");
                Message sendMassage = mPingHandler.obtainMessage();
                sendMassage.what = MESSAGE_STOP_PING;
                mPingHandler.sendMessage(sendMassage);
            }

            // Both steps share one catch. If building or sending the order request throws, the
            // install result is not handled either.
            try {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, f_deviceId);
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
                Log.d(TAG,"JSONSender.getInstance().sendNotSecureMessage(json.toString()) = " + json);
                
                handleWappsInstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app installation response couldn't be handled.");
                e.printStackTrace();
            }// End try
            
            return true;
        } else if(JSONUtil.HMMessage.MGR_WEARABLE_READY_FOR_RESTORE_RES.getMsgId().equals(msgId)){
            Log.d(TAG, "onDataAvailable() MGR_WEARABLE_READY_FOR_RESTORE_RES");
            
            // Read install intial done from preference
            boolean isInitial = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), APPS_FOR_YOU_INITIAL_DONE);
            Log.d(TAG, "initial done ckeck value :: "  + isInitial);

            SharedPreferences prevHashFile = HMApplication.getAppContext().getSharedPreferences("Previous_hashValue", Context.MODE_PRIVATE);
            String entryHashValue = prevHashFile.getString("hash_value", "");
            Log.d(TAG, "GearAppsForYouResponse()::A4U :: IsInitial : " + isInitial + " / hash : " + entryHashValue);
            
            // A fetch runs on first use or when no hash was ever stored. The empty string is the
            // default getString returns for a missing key.
            if (!isInitial || entryHashValue.equals("")){
                Log.d(TAG, "GearAppsForYouResponse()::A4U : get into  IsInitial : " + isInitial + " / hash : " + entryHashValue);
                IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
                if (packageManager != null) {
                    
                    // The start and end indexes are reset to 1 and 16 before every fetch, on both
                    // branches.
                    PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index", Integer.toString(1));
                    PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", Integer.toString(16));
                    
                    packageManager.startAppsForYou(false);
                    packageManager.startWatchFacesForYou(false);
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, APPS_FOR_YOU_INITIAL_DONE, true);
                }
            } else {
                IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
                Log.d(TAG, "GearAppsForYouResponse()::A4U : Check Cache context : "+HMApplication.getAppContext()+" / deviceid : "+f_deviceId );
                if(packageManager != null){
                    // When initial setup is done, a fetch runs only if the recommended-app manager
                    // holds no message.
                    boolean isMessageExist = packageManager.getRecAppManager().isMessageExists();
                    if(!isMessageExist) {
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : isMessageExist  : " + isMessageExist );

                        PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_start_index", Integer.toString(1));
                        PrefUtils.updateLastAppForYouPreference(HMApplication.getAppContext(), "afy_end_index", Integer.toString(16));

                        packageManager.startAppsForYou(false);
                        packageManager.startWatchFacesForYou(false);
                        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, APPS_FOR_YOU_INITIAL_DONE, true);
                    }else{
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : isMessageExist  : " + isMessageExist );
                        Log.d(TAG, "GearAppsForYouResponse()::A4U : no need to fetch the apps from server Handler will take care");
                    }
                }
            }
            // These steps run whichever branch was taken above, even when no package manager was
            // found.
            deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath()+ File.separator + "PM_backup");
            checkGearManagerUpdated(f_deviceId);
            checkGearUpdated(f_deviceId);
            saveGearOSVersion(f_deviceId);
            AutoUpdateControllerFactory.getInstance().checkUpdateApps();
            sendConnectionInfoToAppstore(HMApplication.getAppContext(), f_deviceId, "connected");
            sendConnectionInfoToExternal(HMApplication.getAppContext(), f_deviceId, "connected");
            // The GM state broadcast is sent only when CommonUtils reports a non-Samsung device.
            if (!CommonUtils.isSamsungDevice()) {
                Intent getGMStateintent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
                getGMStateintent.putExtra("GMState", "0");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), getGMStateintent);
            }

        } else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_DATA_REQ.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_INSTALL_DATA_REQ");

            try {
                sendFileForAppInstall(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "app installation data request couldn't be handled.");
                e.printStackTrace();
            }// End try
            return true;
        } else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_RES");
            
            try {
                HandleWappsUninstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }// End try
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_INSTALL_HOST_APP_REQ");
            if (!CommonUtils.isSamsungDevice()) {
                // On non-Samsung devices the OS version is saved before the host app request is
                // processed.
                saveGearOSVersion(f_deviceId);
            }
            handleInstallHostAppRequest(f_data, f_deviceId);
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_WAPPS_UNINSTALL_REQ");
            handleUninstallHostAppRequest(f_data, f_deviceId);
            try {
                HandleWappsUninstallResultResponse(f_data, f_deviceId);
            } catch (Exception e) {
                Log.d(TAG, "consumer app uninstall response couldn't be handled.");
                e.printStackTrace();
            }// End try
            // This send is outside any try, so an exception here leaves onDataAvailable. The
            // uninstall steps above have already run by then.
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_APPS_ORDER_REQ, f_deviceId);
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_MASTER_APP_DEEPLINK_REQ");
            // Deep link requests are dropped while a restore install is in progress, yet still
            // reported as handled.
            if (!RestoreInstallManager.mRestoreInstallProgress) {
                Log.d(TAG, "Restore in process" + RestoreInstallManager.mRestoreInstallProgress);
                handleDeepLinkAppRequest(f_data, f_deviceId);
            }
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() MGR_GEAR_PACKAGE_UPDATE_RES");
            IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
            if (packageManager != null) {
                boolean isInitialCompanionAppSyncOver = false;
                // Devices that support "support.companionapplist.syncall" skip the one-at-a-time
                // sync. The initial sync is marked done and the list is dropped.
                if (StatusUtils.isSupportFeatureWearable(f_deviceId, "support.companionapplist.syncall")) {
                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, COMPANION_APP_INiTIAL_SYNC, true);        
                    companionAppList = null;
                } else {
                    isInitialCompanionAppSyncOver = PrefUtils.getPreferenceBoolean(HMApplication.getAppContext(), COMPANION_APP_INiTIAL_SYNC);
                    Log.d(TAG, "initial companion app sync ckeck value :: "  + isInitialCompanionAppSyncOver);
                    // During the initial sync, each package update response pops the list head and
                    // starts the sync for the next entry, so only one app is in flight at a time.
                    // With three entries, three responses empty the list, and the third marks the
                    // sync done. Once the flag is set, responses go to
                    // handleCompanionAppInfoResult instead.
                    if(!isInitialCompanionAppSyncOver){
                        if(companionAppList != null){
                            // The lock is the list object itself. Setting the field to null inside
                            // the block does not release it early, but later callers then take the
                            // null branch.
                            synchronized (companionAppList){ 
                                if(companionAppList.size() != 0){
                                    companionAppList.remove(0);
                                    doVersionSyncForInitComapnionAppLst(f_deviceId);
                                }
                                if(companionAppList.size() == 0) {
                                    Log.d(TAG, "initial companion app sync is done and clearing the commpanion app intial app list");
                                    PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, COMPANION_APP_INiTIAL_SYNC, true);        
                                    companionAppList = null;
                                }
                            }
                        } else {
                            // A null list before the flag is set means there is nothing left to
                            // sync, so the initial sync is marked done directly.
                            Log.d(TAG, "companionAppList is null.");
                            PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, COMPANION_APP_INiTIAL_SYNC, true);
                        }
                    } else {
                        handleCompanionAppInfoResult(f_data, f_deviceId);
                    }
                }
            }
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES.getMsgId())){
            Log.i(TAG, "onDataAvailable() PRIVILEGE_INFO_LIST_RES");
            handlePermissionForWebstore(f_data, f_deviceId);
            return true;
        }else if(msgId.equals(JSONUtil.HMMessage.MGR_SYNC_INIT_SETTING_RES.getMsgId())) {
            Log.d(TAG, "onDataAvailable() MGR_SYNC_INIT_SETTING_RES");
            // initPM runs off the caller's thread, so this returns true at once. Because initPM is
            // synchronized, two setting responses run one after the other.
            new Thread(new Runnable() {
                public void run() {
                    initPM(f_deviceId, f_data);
                }
            }).start();
            return true;
        }

        return false;
    }

    /**
     * Preferences are restored before the companion list is built and its first sync is started.
     * Only after that are app sync and push registration triggered.
     */
    private synchronized void initPM(String f_deviceId,String f_data) {
        Log.d(TAG, "initPM thread id :" + Thread.currentThread().getId());
        restorePMPrefsDuringSetup(f_deviceId);
        getCompanionInitList();
        doVersionSyncForInitComapnionAppLst(f_deviceId);

        IUHostManager.getInstance().onAppSyncInfo(true);
        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(f_deviceId);
        PushService.RegisterAtThePushServiceIfRequired(false);
    }
    
    private void checkGearManagerUpdated(String f_deviceId) {
        IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
        if(isGearManagerUpdated()){
            Log.d(TAG, "call updateBnrList!!");
            
            // login_condition is set only when an access token is stored for this device.
            String token = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "bnr_scs_pref_HM", "access_token");
            if(token != null) {
                PrefUtils.setPreferenceWithFilename(HMApplication.getAppContext(), mDeviceId, "bnr_scs_pref_HM", "login_condition", true);
            }
            updateBnrList();
            if(packageManager != null){
                packageManager.addEntriesInInstalledWgtOnly(false);
            }
        }
    }
    
    /**
     * On an upgrade by FOTA, the temporary update list is cleared and the tip count is reset to
     * the string "0". Two setup messages are then posted, each with isInstalled "true".
     */
    private void checkGearUpdated(String f_deviceId) {
        if (isWearableUpgradedByFOTA(f_deviceId)) {
            Log.d(TAG, "setup:: Restore PM Preferences, FOTA Upgrade case");
            
            SharedPreferences file = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
            file.edit().clear().apply();
            
            SharedPreferences updateCountStorage = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor updateCountStorageEditor = updateCountStorage.edit();
            updateCountStorageEditor.putString("app_update_tip_app_count_show", "0");
            updateCountStorageEditor.apply();
            
            Message message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE);
            Bundle data = new Bundle();
            data.putString("isInstalled", "true");
            message.setData(data);
            message.sendToTarget();
            
            message = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE);
            data = new Bundle();
            data.putString("isInstalled", "true");
            message.setData(data);
            message.sendToTarget();
            
            IPackageManager packageManager = CommonUtils.getPackageManager(f_deviceId);
            if (packageManager != null) {
                packageManager.addEntriesInInstalledWgtOnly(false);
            } else {
                Log.d(TAG, "PackageManager instance is null.");
            }
        }
    }
    
    /**
     * The skip flag is read once and then removed, so it affects one read only. The preference
     * file name comes from the model name stored for the connected "Gear" device, and the key is
     * per device id.
     */
    private void setmSkipDeepLink(String f_deviceId){
        String connectedWearable = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(),
                connectedWearable, 
                "bnr_wearableinfoforsamsungapps",
                "MODELNAME");
        SharedPreferences sp = HMApplication.getAppContext().getSharedPreferences(modelName
                + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        mSkipDeepLink = sp.getBoolean(f_deviceId + "_skipDeepLink", false);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(f_deviceId + "_skipDeepLink");
        editor.apply();
    }

    /**
     * The companion reset runs only for a non-null device id. The current app version name is
     * stored on every disconnect, and a lookup failure is only logged.
     */
    @Override
    public void onWearableDisconnected(String f_deviceId, int cause) {
        processDisconnected(f_deviceId);
        if(f_deviceId!=null)
            handleCompanionAppConnectionReset(f_deviceId, false);
        AutoUpdateControllerFactory.getInstance().stopAutoUpdate();
        try {
            String versionName = HMApplication.getAppContext().getPackageManager().getPackageInfo(HMApplication.getAppContext().getPackageName(), 0).versionName;
            SharedPreferences preferences = HMApplication.getAppContext().getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("version", versionName);
            editor.apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setRestoreAppDataHandler(Handler handler) {
        mRestoreAppDataHandler = handler;
    }
    public void setListenerBR(Handler handler) {
        Log.i(TAG, "setListener");
        mHMHandlerBR = handler;
    }

    public void setListenerICHM(Handler handler) {
        Log.i(TAG, "setListener");
        mICHMHandler = handler;
    }

    public void setCheckInstallStatusHandler(Handler handler){
        mInstallHandler = handler;
    }

    public Handler getHandler(){
        return mInstallHandler;
    }

    /**
     * Each register call replaces the previous receiver. Passing null clears it and returns false.
     */
    public boolean registerClockInstallResultReceiver(ClockInstallResultReceiver receiver) {
        mClockInstallResultReceiver = receiver;
        return (mClockInstallResultReceiver != null);
    }

    public boolean registerWappsInstallResultReceiver(WappsInstallResultReceiver receiver) {
        mWappsInstallResultReceiver = receiver;
        return (mWappsInstallResultReceiver != null);
    }

    public boolean registerFontInstallResultReceiver(FontInstallResultReceiver receiver) {
        mFontInstallResultReceiver = receiver;
        return (mFontInstallResultReceiver != null);
    }
    public boolean registerTTSInstallResultReceiver(TTSInstallResultReceiver receiver) {
        mTTSInstallResultReceiver = receiver;
        return (mTTSInstallResultReceiver != null);
    }

    public String getLastDeviceId() {
        return mDeviceId;
    }

    /**
     * Resends the last prepared file over WiFi, using the stored path and device id.
     */
    public void sendLastFileToRemotePeer() {
        sendFileToRemotePeer(mInstallFilePath, mDeviceId, true);
    }

    /**
     * A missing file is reported as an install failure with code -1000, using the stored request
     * id and origin. The request JSON carries the same request id.
     */
    void sendFileToRemotePeer(String filePath, String deviceId, boolean viaWiFi) {
        Log.d(TAG, "sendFileToRemotePeer("+filePath+","+deviceId+")");
        File f = new File(filePath);
        if (f.exists()) {
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_INSTALL_APP_REQ, deviceId, "",
                    "null", 0, filePath, mInstallationRequestId);
            if(viaWiFi) {
                JSONSender.getInstance().sendFileViaWiFi(json.toString(), filePath, deviceId);
            }
            else {
                JSONSender.getInstance().sendFileViaBT(json.toString(), filePath, deviceId);
            }
        } else {
            Log.d(TAG, "sendFileToRemotePeer(), file is not existed");
            handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1000, mFromForAppInstall, 0);
        }
    }

    public void requestInstallApkToWearable(String senderID, String deviceId, String filePath, String packageName, int from){
        final String TAG_THIS = TAG + ": " +"requestInstallApkToWearable() ";
        Log.d(TAG, TAG_THIS + "deviceId = " + deviceId);
        Log.d(TAG, TAG_THIS + "filePath = " + filePath);
        Log.d(TAG, TAG_THIS + "PackageName = " + packageName);
        mDeviceId= deviceId;
        mInstallFilePath = filePath;
        mInstallationRequestId = senderID;
        mFromForAppInstall = from;

        if(ICHostManager.getInstance().isSCSConnection(deviceId)) {
            Log.d(TAG,"SCS::requestBackupAgentInfo::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            Log.d(TAG,"SAP connection available, sending app install request...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_INSTALL_APP_REQ,
                    (deviceId == null) ? "" : deviceId, "null", "null", from, filePath, senderID);

            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }

    }

    public void handleWatchFaceFetch() {
        final String TAG_THIS = "GearWatchFaceResponse()::";

        Log.d(TAG, TAG_THIS + "A4U : getin to handleWatchFaceFetch");

        Bundle data = new Bundle();
        data.putString("success", "success");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_FETCH_WATCH");
        intent.putExtras(data);
        Log.d(TAG, TAG_THIS + "A4U : data inserted" +data );
        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, TAG_THIS + "A4U : broadcasting success");
        } catch(Exception e) {
            Log.d(TAG, TAG_THIS + "A4U : broadcasting failed "+e);
        }

    }
    public void handleAppsforyouFetch() {
        final String TAG_THIS = "GearAppsForYouResponse()::";

        Log.d(TAG, TAG_THIS + "A4U : get in to  handleAppsforyouFetch");

        Bundle data = new Bundle();
        data.putString("success", "success");
        Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_FETCH_AFY");
        intent.putExtras(data);
        Log.d(TAG, TAG_THIS + "A4U : data inserted" +data );
        try {
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            Log.d(TAG, TAG_THIS + "A4U : broadcasting success");
        } catch(Exception e) {
            Log.d(TAG, TAG_THIS + "A4U : broadcasting failed "+e);
        }

    }
    public void requestExecuteApkToWearable(String packageName,String deviceId,String params){
        final String TAG_THIS = TAG + ": " +"requestExecuteApkToWearable() ";
        Log.d(TAG, TAG_THIS + "deviceId = " + deviceId);

        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WEARABLE_EXEC_APP_REQ,
                (deviceId == null) ? "" : deviceId, packageName, params);

        JSONSender.getInstance().sendNotSecureMessage(json.toString());

    }

    public void sendFileForAppInstall(String senderID, String deviceId){
        Log.d(TAG, "sendFileForAppInstall()");

        // The result value parsed from the request is the key for this install's stored entries,
        // so the file path and origin below are both looked up by it.
        String requestId = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_WAPPS_INSTALL_DATA_REQ, senderID, "result");

        SharedPreferences pref = HMApplication.getAppContext().
                getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        // "empty" means no path was stored for the request; that case ends in a -1000 failure
        // instead of a transfer.
        final String filepath = pref.getString(requestId + "_backup_filepath", "empty");
        // Defaults to 2 when no origin was stored for the request.
        final int from = pref.getInt(requestId + "_from", 2);
        mInstallationRequestId = requestId;
        mFromForAppInstall = from;
        Log.d(TAG, "sendFileForAppInstall() filepath : " + filepath);
        if (!filepath.equals("empty")) {
            mInstallFilePath = filepath;
            mDeviceId = deviceId;
            // 10485760 bytes is 10 * 1024 * 1024. Wi-Fi Direct is tried only when the file is
            // larger than this and the watch reports "wifidirect" support; otherwise the file goes
            // straight over the current link.
            boolean isFileSizeLimitExceeded = FileManager.isFileSizeExceedingLimit(filepath, 10485760L);//10 MB
            boolean isWfdp2pSupported = StatusUtils.isSupportFeatureWearable(deviceId, "wifidirect");

            Log.d(TAG, "isFileSizeLimitExceeded-->" + isFileSizeLimitExceeded + ", isWFDP2PSupported-->" + isWfdp2pSupported);
            if (isFileSizeLimitExceeded && isWfdp2pSupported) {
                try {
                    // The listener callbacks may run after this method has returned, so they use
                    // the final locals filepath, deviceId, requestId and from, not the fields.
                    IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            android.util.Log.d(TAG, "sendFileForAppInstall(), Wifi P2p Connection Success");
                            isFileTransferViaWiFi = true;
                            mInstallFilePath = filepath;
                            isFileTransferForPM = true;
                            ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                        }

                        @Override
                        public void onFailure(int errorCode) throws RemoteException {
                            android.util.Log.d(TAG, "sendFileForAppInstall(), Wifi P2p Connection error-->" + errorCode);
                            // Any failure code other than 8 falls back to sending over the current
                            // link. Code 8 goes on to the size check and the mode checks below.
                            if (errorCode != 8) {
                                Log.d(TAG, "sendFileForAppInstall(), ERROR_WIFIP2P_CONNECT_TIMEOUT or ERROR_WIFIP2P_CONNECT_ERROR. send via BT.");
                                isFileTransferForPM = true;
                                sendFileToRemotePeer(filepath, deviceId,false);
                            } else {
                                android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                                // 20971520 bytes is 20 * 1024 * 1024. Above this the user is asked
                                // whether to force Wi-Fi Direct instead of sending over the
                                // current link.
                                if (FileManager.isFileSizeExceedingLimit(filepath, 20971520L)) { //20MB is the size limit for Force Wi-Fi Direct
                                    showForceWifiDirectInstallDialog(requestId, filepath, deviceId, from);
                                } else {
                                    // Each branch sets isFileTransferForPM before it either
                                    // reports a failure or starts the transfer.
                                    if (CommonUtils.isUltraPowerSavingMode()) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, HMSamsungAppStoreService.INSTALL_FAIL_STATUS_UPSMODE, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -401");
                                    } else if (Constant.TRANSPORT_SCS == SAPHolder.getCMConnectType(deviceId)) {
                                        isFileTransferForPM = false;
                                        handleWappsInstallFailure(requestId, null, deviceId, HMSamsungAppStoreService.INSTALL_FAIL_STATUS_REMOTE, from, 0);
                                        Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId + "ErrorCode : -402");
                                    } else {
                                        isFileTransferForPM = true;
                                        sendFileToRemotePeer(filepath, deviceId,false);
                                    }
                                }
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // If the connect call throws, only the stack trace is printed and no failure
                    // is reported for the request.
                    e.printStackTrace();
                }
            } else {
                // Small files, or watches without Wi-Fi Direct support, skip the connection
                // attempt entirely.
                isFileTransferForPM = true;
                sendFileToRemotePeer(filepath, deviceId,false);
            }
        } else {
            handleWappsInstallFailure(requestId, null, deviceId, -1000, from, 0);
            Log.d(TAG, "sendFileForAppInstall(), file path is empty for requestId: " + requestId);
        }
    }

    /**
     * Second Wi-Fi Direct attempt for a request. On failure, the 20 MiB limit alone decides
     * between failing with -1002 and sending over the current link.
     */
    public void retryAppInstallViaWifiDirect(String requestId, String deviceId, String filepath, int from){
        try {
            IUHostManager.getInstance().connectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    mInstallFilePath = filepath;
                    isFileTransferForPM = true;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int errorCode) throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection error-->" + errorCode);

                    // The switch only picks a log message; the outcome below is the same for every
                    // code.
                    switch (errorCode){
                        case 6:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection error again.");
                            break;
                        case 7:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection timeout again");
                            break;
                        case 8:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection busy again.");
                            break;
                        default:
                            android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p connection failed.");
                    }

                    if (FileManager.isFileSizeExceedingLimit(filepath, 20971520L)){ //20MB is the size limit for Force Wi-Fi Direct
                        CommonUtils.showToast("Wifi Direct connection not available.");
                        handleWappsInstallFailure(requestId, null, deviceId, -1002, from, 0);
                    } else {
                        isFileTransferForPM = true;
                        sendFileToRemotePeer(filepath, deviceId,false);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forced Wi-Fi Direct install. Unlike the other paths, every failure ends in a toast and a
     * -1002 failure, with no fallback to the current link.
     */
    public void installAppViaForceWifiDirect(String deviceId, String filepath, String requestId, int from) {
        Log.d(TAG, "installAppViaForceWifiDirect()");

        try {
            IUHostManager.getInstance().forceConnectWifiDirect(deviceId, new ConnectListener.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    android.util.Log.d(TAG, "Wifi P2p Connection Success");
                    isFileTransferViaWiFi = true;
                    isFileTransferForPM = true;
                    mInstallFilePath = filepath;
                    // mDeviceId is set only on success, so a failed attempt leaves the previous
                    // device id in place.
                    mDeviceId = deviceId;
                    ICHostManager.getInstance().manageConnectionInfo(deviceId, -1);
                }

                @Override
                public void onFailure(int errorCode) throws RemoteException {
                    if (errorCode == 8) {
                        android.util.Log.d(TAG, "Wifi P2p Connection fail. Wifi P2p is not avaialable");
                    } else if (errorCode == 7) {
                        android.util.Log.d(TAG, "Wifi P2p Connection timeout.");
                    } else if (errorCode == 6) {
                        android.util.Log.d(TAG, "Wifi P2p Connection error");
                    }
                    CommonUtils.showToast("Wifi Direct connection not available.");
                    // The failure is reported under the stored mInstallationRequestId, not the
                    // requestId argument.
                    handleWappsInstallFailure(mInstallationRequestId, null, deviceId, -1002, from, 0);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * sendFileForAppInstall passes the request id as the first argument. It is used both as the
     * preference key for the host package name and as the consumer_package_name extra.
     */
    private void showForceWifiDirectInstallDialog(String consumerPackageName, String installFilePath, String deviceId, int from) {
        Log.d(TAG, "showForceWifiConnectDialog(): consumerPackageName: " + consumerPackageName + ", installFilePath:" + installFilePath + ", deviceId: " + deviceId + ", from: " + from);
        Context appContext = HMApplication.getAppContext();
        if (appContext != null) {
            SharedPreferences pref = appContext.getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
            // "empty" is sent on when the preference holds no host package for this key.
            String hPackageName = pref.getString(consumerPackageName, "empty");
            Intent wappsInstallFailIntent = new Intent("com.samsung.android.gearfit2plugin.SHOW_FORCE_WIFI_DIRECT_INSTALL_DIALOG");
            Bundle args = new Bundle();
            args.putString("consumer_package_name", consumerPackageName);
            args.putString("hPackageName", hPackageName);
            args.putString("force_wifi_install_deviceId", deviceId);
            args.putInt("from", from);
            wappsInstallFailIntent.putExtras(args);
            BroadcastHelper.sendBroadcast(appContext, wappsInstallFailIntent);
        } else {
            Log.d(TAG, "HMApplication context is null, can't send braodcast intent for force wifi direct isntall");
        }
    }

    public void requestsendPermissionForJSONRequest(String deviceId,String packageName,String CID,boolean loginRequired) {
        Log.d(TAG, "requestsendPermissionForJSONRequest:: " + packageName + " CID:: "+CID );
        this.CID=CID;
        this.loginRequired=loginRequired;
        // The argument is a list joined by a literal "||"; for example "a.b||c.d" becomes ["a.b",
        // "c.d"]. A null packageName throws here, after CID and loginRequired have already been
        // stored.
        String packageNames[] = packageName.split("\\|\\|");
        // The default locale in toString form, for example "en_US", goes with the request.
        String locale = Locale.getDefault().toString();
        Log.d(TAG,"Locale value is:: "+locale);
        JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_REQ, deviceId, locale, JSONUtil.getJSONArray(packageNames));
        JSONSender.getInstance().sendNotSecureMessage(json.toString());
    }

    /**
     * from == 1 marks an uninstall started from the application manager. from == 0 skips the
     * pending-uninstall bookkeeping and the host-side uninstall.
     */
    public void requestUninstallAppToWearable(String deviceId, String bPackageName, int from){
        Log.d(TAG, ": requestUninstallAppToWearable(" + deviceId + ", " + bPackageName + ", " + from + ")");



        boolean isNeedToUninstallProvider = false;
        // The model name read for this device prefixes every per-device preference file used
        // below.
        final String profile_key = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Clock packages list
        SharedPreferences clockPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_clock_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Wapp packages list
        SharedPreferences wappPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from Font packages list
        SharedPreferences fontPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_font_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from TTS packages list
        SharedPreferences ttsPkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_tts_app", Context.MODE_PRIVATE);

        // SharedPreference that contains mapping of bPackagename to hPackagename for apps installed from IME packages list
        SharedPreferences imePkgsPref = HMApplication.getAppContext().
                getSharedPreferences(profile_key + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String hPackageName_clock = clockPkgsPref.getString(bPackageName, "empty");
        String hPackageName_wapp = wappPkgsPref.getString(bPackageName, "empty");
        String hPackageName_font = fontPkgsPref.getString(bPackageName, "empty");
        String hPackageName_tts = ttsPkgsPref.getString(bPackageName, "empty");
        String hPackageName_ime = imePkgsPref.getString(bPackageName, "empty");
        String hPackageName = bPackageName;

        // Lookup order is clock, wapp, font, tts, ime; the first value that is not "empty" wins,
        // otherwise the given name is kept. Both branches resolve the same way and differ only in
        // the swap below.
        if(from != 1) { // from Plugin UI
            if(hPackageName_clock.equals("empty")) {
                if(!hPackageName_wapp.equals("empty")) {
                    hPackageName = hPackageName_wapp;
                } else if(!hPackageName_font.equals("empty")) {
                    hPackageName = hPackageName_font;
                } else if(!hPackageName_tts.equals("empty")) {
                    hPackageName = hPackageName_tts;
                } else if(!hPackageName_ime.equals("empty")) {
                    hPackageName = hPackageName_ime;
                } else {
                    hPackageName = bPackageName;
                }
            } else {
                hPackageName = hPackageName_clock;
            }

            Log.d(TAG, ": Uninstallation from Plugin UI,  HpackageName: " + hPackageName);
        } else { // from ApplicationManager
            if(hPackageName_clock.equals("empty")) {
                if(!hPackageName_wapp.equals("empty")) {
                    hPackageName = hPackageName_wapp;
                } else if(!hPackageName_font.equals("empty")) {
                    hPackageName = hPackageName_font;
                } else if(!hPackageName_tts.equals("empty")) {
                    hPackageName = hPackageName_tts;
                } else if(!hPackageName_ime.equals("empty")) {
                    hPackageName = hPackageName_ime;
                } else {
                    hPackageName = bPackageName;
                }
            } else {
                hPackageName = hPackageName_clock;
            }
            // swap: the resolved name becomes bPackageName, the given one hPackageName
            String resolvedPackageName = hPackageName;
            hPackageName = bPackageName;
            bPackageName = resolvedPackageName;
            Log.d(TAG, ": Uninstallation from ApplicationManager,  BpackageName: " + bPackageName);
        }
        SharedPreferences.Editor uninstallFromWherePref = HMApplication.getAppContext().
                getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit();
        // Keyed by bPackageName after any swap, so for from == 1 the resolved name is the key.
        uninstallFromWherePref.putInt(bPackageName, from);
        uninstallFromWherePref.apply();

        if(from != 0) {
            SharedPreferences UninstallFinishChecker_SP = HMApplication.getAppContext().
                    getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
            SharedPreferences.Editor UninstallFinishChecker_SP_Editor = UninstallFinishChecker_SP.edit();
            // The set returned by getStringSet must not be modified, so its entries are copied
            // into a new set before the name is added. Adding a name already present leaves the
            // set unchanged.
            Set<String> lPackageList_set_origin = UninstallFinishChecker_SP.getStringSet("packageName", new HashSet<String>());
            Set<String> lPackageList_set_update = new HashSet<String>();
            Iterator iterator = lPackageList_set_origin.iterator();
            String packagename = null;
            while (iterator.hasNext() != false) {
                packagename = (String) iterator.next();
                Log.d(TAG, "requestUninstallAppToWearable(), name: " + packagename+ " in [set_origin] updating to [set_update]");
                lPackageList_set_update.add(packagename);
            }
            Log.d(TAG, "requestUninstallAppToWearable(), bside_uninstall_finish_checker-->pending_count = " + lPackageList_set_update.size());
            lPackageList_set_update.add(bPackageName);
            UninstallFinishChecker_SP_Editor.putStringSet("packageName", lPackageList_set_update);
            UninstallFinishChecker_SP_Editor.apply();
        }

        // A null or blank id, or one containing the all-zero address, counts as not connected. The
        // request is then not sent, and the user is notified instead.
        if ((deviceId != null) && !(deviceId.trim().isEmpty()) && !(deviceId.contains("00:00:00:00:00:00"))) {
            Log.d(TAG, "requestUninstallAppToWearable(), Sending request for uninstallation to B side...");
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ, deviceId, bPackageName, "null");

            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        } else {
            Log.d(TAG, "Uninstallation of bPackage: " + bPackageName + " can't be done as device is not connected, it will be uninstalled on next connection.");
            String notiMessage = HMApplication.getAppContext().getString(R.string.uninstall_fail_dueto_connection_lost);
            Bundle data = new Bundle();
            data.putString("notiMessage", notiMessage);
            Intent uninstallNoNetworkConnection = new Intent("com.samsung.android.gearfit2plugin.ACTION_UNINSTALL_FAIL_NO_CONNECTION");
            uninstallNoNetworkConnection.putExtras(data);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), uninstallNoNetworkConnection);

            String bPackageName_ = bPackageName;
            SharedPreferences pref_for_wgt = HMApplication.getAppContext().
                    getSharedPreferences(profile_key + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            // True when no "_appId" entry exists for the package in the wgt-only preferences.
            boolean isNeedToUninstallProvider_1 = pref_for_wgt.getString(bPackageName_ + "_appId", "empty").equals("empty") ? true : false;
            int preloadSig = pref_for_wgt.getInt(bPackageName_ + "_" + "preload", -1);

            // Preload values 3, 5, 6 and 7 also mark the package for host-side uninstall. A
            // missing entry reads as -1, which does not.
            if( (preloadSig == 6)
                    || (preloadSig == 3)
                    || (preloadSig == 5)
                    || (preloadSig == 7)) {
                isNeedToUninstallProvider = true;
            } else {
                isNeedToUninstallProvider = false;
            }
            Log.d(TAG, "requestUninstallAppToWearable(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

            // Host-side uninstall runs only when from is neither 0 nor 1, so an uninstall from the
            // application manager never reaches it.
            boolean isNeedShowcase = ((isNeedToUninstallProvider_1 || isNeedToUninstallProvider))
                    && ((from != 1) && (from != 0));

            if(isNeedShowcase) {
                if(!hPackageName.equals("empty")) {
                    //Before uninstallation, launch uninstall intent
                    Log.d(TAG, "Uninstalling " + hPackageName + " on host device first (by launching uninstall intent).");
                    // hPackageName is the resolved host name here, or the given name when no
                    // mapping was found.
                    Uri packageURI = Uri.parse("package:" + hPackageName);
                    Intent uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                    uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        HMApplication.getAppContext().startActivity(uninstall);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "requestUninstallAppToWearable(), invalid hPackageName during uninstallation.");
                }
            }
        }
    }

    // Package types: 1 = clock, 2 = watch app, 3 = font, 4 = TTS, 5 = IME
    private void handleWappsInstallResultResponse(String jsonData, String deviceId) throws Exception {
        try {
            Log.d(TAG, "handleWappsInstallResultResponse()");
            // Reset before any field is parsed, so the transfer flag is cleared even if parsing
            // later throws.
            sInstallFileTransferFlag = false;
            Log.d(TAG,
                    "handleWappsInstallResultResponse(), reset-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                    connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
            IPackageManager packageManager = CommonUtils.getPackageManager(connectedDeviceId);
            // The installing state and cached setup lists are cleared for success and failure
            // alike, and before the request id check.
            if (packageManager != null) {
                packageManager.setInstalling(false);
                packageManager.setRetailModeNotification(true);
                packageManager.setClocksSetupListToNull(deviceId);
                packageManager.setWappsSetUpListToNull(deviceId);
            }
            JSONUtil.HMMessage message = JSONUtil.HMMessage.MGR_WAPPS_INSTALL_RES;
            int returnCode = (Integer) JSONUtil.fromJSON(message, jsonData, "returncode");
            String packageName = (String) JSONUtil.fromJSON(message, jsonData, "packagename");
            String requestId = (String) JSONUtil.fromJSON(message, jsonData, "reqId");
            int errorCode;
            // errorcode is optional. If reading it throws, 0 is used and only the failure path
            // ever passes it on.
            try {
                errorCode = (Integer) JSONUtil.fromJSON(message, jsonData, "errorcode");
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 0;
            }
            Log.d(TAG, "handleWappsInstallResultResponse() errorCode : " + errorCode);
            // A response without a request id is only logged. Nothing below runs, although the
            // flags and setup lists above have already been reset.
            if (requestId != null && !requestId.isEmpty()) {
                checkAppsForYouSharedPref(packageName);
                JSONObject object = new JSONObject(jsonData);
                boolean isClock = (Boolean) JSONUtil.fromJSON(message, jsonData, "isclock");
                // Type 0 (not a clock, with an unrecognised appcategory) is not in the list above.
                // It falls to every default branch: no list file, no installed-app preference and
                // no restore callback.
                int packageType;
                if (isClock) {
                    // The group value is read and discarded. It has no effect on packageType.
                    if (object.has("group")) {
                        object.getString("group");
                    }
                    packageType = CLOCK_APP;
                } else {
                    packageType = UNKNOWN_APP;
                }
                String appCategory = null;
                // A recognised appcategory overrides the isclock flag. An unrecognised one keeps 1
                // for clocks and 0 otherwise. Only a response with no appcategory and isclock
                // false becomes type 2.
                if (object.has("appcategory")) {
                    appCategory = (String) JSONUtil.fromJSON(message, jsonData, "appcategory");
                    if ("IME".equals(appCategory)) {
                        packageType = IME_APP;
                    } else if ("FONT".equals(appCategory)) {
                        packageType = FONT_APP;
                    } else if ("TTS".equals(appCategory)) {
                        packageType = TTS_APP;
                    } else if ("WATCH_APP".equals(appCategory)) {
                        packageType = WATCH_APP;
                    } else if ("WATCH_CLOCK".equals(appCategory)) {
                        if (object.has("group")) {
                            object.getString("group");
                        }
                        packageType = CLOCK_APP;
                    }
                } else if (!isClock) {
                    packageType = WATCH_APP;
                }
                int fromWhere = (Integer) JSONUtil.fromJSON(message, jsonData, "from_where");
                Log.d(TAG,
                        "handleWappsInstallResultResponse(), returnCode = " + returnCode + ", packageName = " + packageName
                        + ", requestId = " + requestId + ", packageType = " + packageType + ", where = " + fromWhere);
                String familyName;
                if (object.has("familyname")) {
                    familyName = object.getString("familyname");
                } else {
                    familyName = null;
                }
                String voiceType;
                if (object.has("voicetype")) {
                    voiceType = object.getString("voicetype");
                } else {
                    voiceType = null;
                }
                // Only returncode 1 counts as success. Any other value takes the failure branch.
                if (returnCode == 1) {
                    CommonUtils.showToast("wapps installed");
                    boolean isMultiFavorite = (Boolean) JSONUtil.fromJSON(message, jsonData, "ismultifavorite");
                    Log.d(TAG, "handleWappsInstallResultResponse(), isMultiFavorite = " + isMultiFavorite);
                    String appName = (String) JSONUtil.fromJSON(message, jsonData, "appname");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppName = " + appName);
                    String className = (String) JSONUtil.fromJSON(message, jsonData, "classname");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedClassName = " + className);
                    String settingFileName = (String) JSONUtil.fromJSON(message, jsonData, "settingfilename");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedSettingFileName = " + settingFileName);
                    String appType = (String) JSONUtil.fromJSON(message, jsonData, "apptype");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppType = " + appType);
                    String version = (String) JSONUtil.fromJSON(message, jsonData, "version");
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppVersion = " + version);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppCategory = " + appCategory);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedAppFamily = " + familyName);
                    Log.d(TAG, "handleWappsInstallResultResponse(), installedVoiceType = " + voiceType);
                    String pushPrivilege = (String) JSONUtil.fromJSON(message, jsonData, "pushprivilege");
                    Log.d(TAG, "handleWappsInstallResultResponse(), pushPrivilege = " + pushPrivilege);
                    Log.d(TAG, "handleWappsInstallResultResponse(), noDisplay = " + "false");
                    String noDisplay;
                    // nodisplay is optional. If reading it throws, "false" is used, and this value
                    // is what goes into the NoDisplay element.
                    try {
                        noDisplay = (String) JSONUtil.fromJSON(message, jsonData, "nodisplay");
                    } catch (Exception e) {
                        e.printStackTrace();
                        noDisplay = "false";
                    }
                    // Push registration is triggered only for watch apps (type 2) whose
                    // pushprivilege is "true" in any letter case.
                    if ("true".equalsIgnoreCase(pushPrivilege) && packageType == WATCH_APP) {
                        Log.d("[PUSH]" + TAG, "try to register pushservice (SPP, GCM) after gear push app installed");
                        PushJSONReceiver.getInstance().setDeviceIdToPushCallback(deviceId);
                        PushService.RegisterAtThePushServiceIfRequired(true, true);
                    }
                    SharedPreferences dummyPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dummyEditor = dummyPrefs.edit();
                    // The set returned by getStringSet must not be changed in place, so its
                    // contents are copied into a fresh set before the request id is removed. The
                    // set is written back only when it held the id.
                    Set<String> originSet = dummyPrefs.getStringSet("requestId", new HashSet<>());
                    Set<String> updateSet = new HashSet<>();
                    for (String name : originSet) {
                        Log.d(TAG,
                                "handleWappsInstallResultResponse()-->name: " + name
                                + " in [set_origin] updating to [set_update]");
                        updateSet.add(name);
                    }
                    Log.d(TAG,
                            "handleWappsInstallResultResponse()-->Installation success and dummy count = " + updateSet.size());
                    if (updateSet.contains(requestId)) {
                        updateSet.remove(requestId);
                        dummyEditor.putStringSet("requestId", updateSet);
                    }
                    // All values stored for this request are read before the editor removes them.
                    // The removals reach the preferences only at apply(), and the locals are what
                    // the rest of the method uses. A missing value reads as "empty", which later
                    // checks treat as absent.
                    String hostPackageName = dummyPrefs.getString(requestId, "empty");
                    String masterAppName = dummyPrefs.getString(requestId + "_master_app_name", "empty");
                    String masterAppPackageName = dummyPrefs.getString(requestId + "_master_app_packagename", "empty");
                    String masterAppDeepLink = dummyPrefs.getString(requestId + "_master_app_deeplink", "empty");
                    String filePath = dummyPrefs.getString(requestId + "_filepath", "empty");
                    String signatureFilePath = dummyPrefs.getString(requestId + "_signature_filepath", "empty");
                    String backupFilePath = dummyPrefs.getString(requestId + "_backup_filepath", "empty");
                    dummyEditor.remove(requestId);
                    // The host package name was itself stored as a key, so its entry is removed
                    // too.
                    dummyEditor.remove(hostPackageName);
                    dummyEditor.remove(requestId + "_from");
                    dummyEditor.remove(requestId + "_isNew");
                    dummyEditor.remove(requestId + "_master_app_name");
                    dummyEditor.remove(requestId + "_master_app_packagename");
                    dummyEditor.remove(requestId + "_master_app_deeplink");
                    dummyEditor.remove(requestId + "_filepath");
                    if (!signatureFilePath.equals("empty")) {
                        dummyEditor.remove(requestId + "_signature_filepath");
                    }
                    if (!backupFilePath.equals("empty")) {
                        dummyEditor.remove(requestId + "_backup_filepath");
                    }
                    dummyEditor.apply();
                    if (requestId.equals("requestId_0000000")) {
                        // Install started from the watch: no host package, use a generated wgt-only name
                        String time = String.valueOf(System.currentTimeMillis());
                        hostPackageName = "http://yourdomain/FromGear_" + time;
                        Log.d(TAG, "handleWappsInstallResultResponse() time : " + time);
                    }
                    PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId,
                            "bnr_wearableinfoforsamsungapps", "MODELNAME");
                    SharedPreferences updateListPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor updateListEditor = updateListPrefs.edit();
                    SharedPreferences hmPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor hmEditor = hmPrefs.edit();
                    // The tip count is lowered only when the package was in the pending update
                    // list. The count > 0 guard keeps it from going below zero. A non-numeric
                    // stored count throws NumberFormatException and ends the method.
                    if (updateListPrefs.contains(packageName)) {
                        updateListEditor.remove(packageName);
                        updateListEditor.apply();
                        String updateCount = hmPrefs.getString("app_update_tip_app_count_show", "0");
                        if (updateCount != null) {
                            int count = Integer.parseInt(updateCount);
                            if (count > 0) {
                                hmEditor.putString("app_update_tip_app_count_show", String.valueOf(count - 1));
                                hmEditor.apply();
                            }
                        }
                        // Messages 9001 and 9002 both carry the same bundle with isInstalled
                        // "true".
                        Message installMessage = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE);
                        Bundle bundle = new Bundle();
                        bundle.putString("isInstalled", "true");
                        installMessage.setData(bundle);
                        installMessage.sendToTarget();
                        Message getMessage = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE);
                        getMessage.setData(bundle);
                        getMessage.sendToTarget();
                    }
                    // The rating count is only increased for installs with fromWhere 1.
                    if (fromWhere == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS) {
                        CommonUtils.increaseAppRatingCount(connectedDeviceId, 1, true);
                    }
                    // Watch-only installs are recognised only by this host name prefix. It is set
                    // for installs started on the watch, and may also be present in a stored host
                    // name. Everything else is treated as an install with a host package.
                    boolean isWgtOnly = hostPackageName.startsWith("http://yourdomain/");
                    boolean isHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                            hostPackageName);
                    if (isWgtOnly) {
                        if (packageManager != null) {
                            packageManager.saveWGTOnlyInstallPreferences(packageName, hostPackageName,
                                    packageManager.changeWGTVersionFormat(version), version, appName, packageType);
                            packageManager.updateWgtFilePath(packageName, packageManager.getDeviceType(deviceId),
                                    backupFilePath);
                        }
                        Handler installHandler = this.mInstallHandler;
                        // Message 1987 is sent only for watch-only installs from fromWhere 1 when
                        // a handler is set. It carries the watch package name and the downloaded
                        // file path.
                        if (installHandler != null && fromWhere == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS) {
                            Message wgtMessage = installHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_PACKAGE_NAME_WGT_ONLY);
                            Bundle bundle = new Bundle();
                            bundle.putString("hPackageName", packageName);
                            bundle.putString("filePath", filePath);
                            wgtMessage.setData(bundle);
                            wgtMessage.sendToTarget();
                        } else {
                            Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
                        }
                    } else {
                        Log.d(TAG, "Other than wgtOnly case: hPackageName = " + hostPackageName + ", bPackageName = "
                                + packageName);
                    }
                    deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                            + "PM_backup");
                    SharedPreferences failCountPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE);
                    SharedPreferences.Editor failCountEditor = failCountPrefs.edit();
                    // A success clears the update fail count, so the next failed update of this
                    // package gets its one retry again.
                    if (failCountPrefs.contains(packageName)) {
                        failCountEditor.remove(packageName);
                        failCountEditor.apply();
                    }
                    // The downloaded file is deleted only when the host app is installed. For
                    // watch-only installs it stays on disk; its path was passed in message 1987
                    // above.
                    if (!filePath.equals("empty") && isHostAppInstalled) {
                        File downloadedFile = new File(filePath);
                        if (downloadedFile.exists()) {
                            if (downloadedFile.delete()) {
                                Log.i(TAG, "file is deleted at: " + downloadedFile.getAbsolutePath());
                            } else {
                                Log.e(TAG, "failed to delete file at: " + downloadedFile.getAbsolutePath());
                            }
                        } else {
                            Log.e(TAG, "file does not exist at: " + downloadedFile.getAbsolutePath());
                        }
                    }
                    Log.d(TAG, "masterAppName = " + masterAppName + ", installedAppName = " + appName);
                    // A dialog is shown only when a master app was recorded for this request and
                    // its package is not installed on the host.
                    if (!masterAppName.equals("empty")) {
                        PackageManager hostPackageManager = HMApplication.getAppContext().getPackageManager();
                        try {
                            hostPackageManager.getPackageInfo(masterAppPackageName, 0);
                            Log.d(TAG, "Master app is already installed on host side.");
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.d(TAG,
                                    "SlaveApp (Provider) and MiniApp (Consumer) installed, but master app is absent on host side.");
                            if (masterAppDeepLink != null && !masterAppDeepLink.equals("empty")) {
                                Log.d(TAG, "MasterApp deeplink: " + masterAppDeepLink);
                                int enabledSetting;
                                try {
                                    // A missing store client is treated as disabled, so links to
                                    // it fall through to the other choices.
                                    hostPackageManager.getPackageInfo(SAMSUNG_APPS_PACKAGENAME, 0);
                                    enabledSetting = hostPackageManager
                                            .getApplicationEnabledSetting(SAMSUNG_APPS_PACKAGENAME);
                                } catch (PackageManager.NameNotFoundException e1) {
                                    Log.d(TAG, "SamsungAppStore client is absent on host device.");
                                    enabledSetting = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                                }
                                Log.d(TAG, "SamsungApps, isDisabled-->" + enabledSetting);
                                // Store links are rebuilt from the master package name. A link to
                                // the client-side store is used only when that client is enabled.
                                // A link containing "google" becomes a market details link. Any
                                // other stored link is passed on unchanged.
                                if (masterAppDeepLink.contains("samsungapps")
                                        && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                                    String samsungDeepLink = "samsungapps://ProductDetail/" + masterAppPackageName;
                                    Log.d(TAG, "master app's new samsungDeeplink = " + samsungDeepLink);
                                    showMasterAppInstallDialog(masterAppName, appName, samsungDeepLink);
                                } else if (masterAppDeepLink.contains("google")) {
                                    String googleDeepLink = "market://details?id=" + masterAppPackageName;
                                    Log.d(TAG, "master app's new googleDeeplink = " + googleDeepLink);
                                    showMasterAppInstallDialog(masterAppName, appName, googleDeepLink);
                                } else {
                                    showMasterAppInstallDialog(masterAppName, appName, masterAppDeepLink);
                                }
                            } else {
                                Log.d(TAG, "master app depp link empty");
                                // The dialog is still shown when no link was stored, with "empty"
                                // as the link.
                                showMasterAppInstallDialog(masterAppName, appName, "empty");
                            }
                        }
                    }
                    // The literal string "null" is treated the same as a missing setting file
                    // name.
                    if (settingFileName != null && !settingFileName.equals("null")) {
                        String settingFolder = getInternalPathForDeviceType(HMApplication.getAppContext(), deviceId);
                        String settingFilePath = settingFolder + settingFileName;
                        String settingFileData = (String) JSONUtil.fromJSON(message, jsonData, "settingfiledata");
                        Log.d(TAG, "Setting-file content: " + settingFileData);
                        if (settingFilePath != null) {
                            File settingFile = new File(settingFilePath);
                            FileOutputStream settingOut = null;
                            try {
                                // The setting file name comes from the incoming JSON and is
                                // appended to the folder. The canonical check rejects names such
                                // as "../x" that would land outside it. On rejection, the
                                // IOException is caught below, so the install carries on without a
                                // setting file.
                                if (!isInsideFolder(settingFile, settingFolder)) {
                                    throw new IOException("Setting file outside of folder: " + settingFileName);
                                }
                                settingOut = new FileOutputStream(settingFile);
                                settingOut.write(settingFileData.getBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (settingOut != null) {
                                    try {
                                        settingOut.flush();
                                        settingOut.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    if (!isMultiFavorite) {
                        String imageData = (String) JSONUtil.fromJSON(message, jsonData, "imagedata");
                        String imageFilePath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                                className + ".png", deviceId);
                        File imageFile = new File(imageFilePath);
                        byte[] imageBytes = Base64.decode(imageData, 0);
                        FileOutputStream imageOut = null;
                        try {
                            // The class name comes from the JSON and is used to build the image
                            // path, so it must be a plain file name. The check runs after the file
                            // is built and the image is decoded. A Base64 error therefore escapes
                            // to the outer catch before this point.
                            if (!isPlainFileName(className + ".png")) {
                                throw new IOException("Invalid image file name: " + className);
                            }
                            imageOut = new FileOutputStream(imageFile);
                            imageOut.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (imageOut != null) {
                                try {
                                    imageOut.flush();
                                    imageOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        String[] imageNames = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(message, jsonData,
                                "imagenamearray"));
                        String[] imageDatas = JSONUtil.getStringArray((JSONArray) JSONUtil.fromJSON(message, jsonData,
                                "imagedataarray"));
                        // Names and data are paired by index. The name array sets the count, so
                        // the data array must have at least as many entries. No image is written
                        // when the data array is null.
                        int imageCount = imageNames != null ? imageNames.length : 0;
                        for (int index = 0; index < imageCount; index++) {
                            if (imageDatas != null) {
                                byte[] imageBytes = Base64.decode(imageDatas[index], 0);
                                FileOutputStream imageOut = null;
                                try {
                                    // openFileOutput itself rejects names that contain a path
                                    // separator.
                                    imageOut = HMApplication.getAppContext().openFileOutput(imageNames[index], 0);
                                    imageOut.write(imageBytes);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (imageOut != null) {
                                        try {
                                            imageOut.flush();
                                            imageOut.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    String listFileName;
                    // Clocks are recorded through handleWatchfaceInstallResultRes and get no list
                    // file here. Each other known type has its own list file, and the unknown type
                    // gets none.
                    switch (packageType) {
                        case CLOCK_APP:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Clock was installed.");
                            handleWatchfaceInstallResultRes(connectedDeviceId, appName, packageName, className,
                                    settingFileName, version, appCategory, Boolean.parseBoolean(pushPrivilege), false);
                            listFileName = "clocklist.xml";
                            break;
                        case WATCH_APP:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Wapp was installed.");
                            listFileName = "wapplist.xml";
                            break;
                        case FONT_APP:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->Font was installed.");
                            listFileName = "fontlist.xml";
                            break;
                        case TTS_APP:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->TTS was installed.");
                            listFileName = "ttslist.xml";
                            break;
                        case IME_APP:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->IME was installed.");
                            listFileName = "imelist.xml";
                            break;
                        default:
                            Log.d(TAG,
                                    "handleWappsInstallResultResponse()-->Application with unknown group was installed.");
                            listFileName = null;
                            break;
                    }
                    String preListFlag = "false";
                    boolean isUpdating = false;
                    // The XML list update runs for every type except clocks.
                    if (packageType != CLOCK_APP) {
                        BufferedInputStream listIn = null;
                        try {
                            File listFile = new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(),
                                    listFileName, deviceId));
                            boolean listReady = true;
                            // A missing list file is created holding only the empty root element
                            // for its type. For an unknown type nothing is written, listReady
                            // stays false, and parsing is skipped.
                            if (!listFile.exists()) {
                                // Create the list file with an empty root element for this group
                                listReady = false;
                                FileOutputStream listOut = null;
                                try {
                                    listOut = HMApplication.getAppContext().openFileOutput(listFileName,
                                            Context.MODE_APPEND);
                                    String initialXml;
                                    switch (packageType) {
                                        case WATCH_APP:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Wapp></Wapp>";
                                            break;
                                        case FONT_APP:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Font></Font>";
                                            break;
                                        case TTS_APP:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tts></Tts>";
                                            break;
                                        case IME_APP:
                                            initialXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ime></Ime>";
                                            break;
                                        default:
                                            Log.d(TAG,
                                                    "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                            initialXml = null;
                                            break;
                                    }
                                    if (initialXml != null) {
                                        listReady = true;
                                        listOut.write(initialXml.getBytes());
                                    }
                                } catch (IOException e) {
                                    Log.d(TAG, "handleWappsInstallResultResponse() Exception : " + e.toString());
                                    e.printStackTrace();
                                } finally {
                                    if (listOut != null) {
                                        try {
                                            listOut.flush();
                                            listOut.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Every failure inside the list update is caught and logged below. An
                            // unreadable or malformed list leaves the file unchanged and the
                            // install still completes.
                            if (listReady) {
                                listIn = new BufferedInputStream(new FileInputStream(listFile));
                                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                        .parse(listIn);
                                NodeList items = document.getElementsByTagName("item");
                                int length = items.getLength();
                                Log.d(TAG, "handleWappsInstallResultResponse()-->NodeList size = " + length);
                                boolean isNewAppEntry = true;
                                for (int index = 0; index < length; index++) {
                                    Element item = (Element) items.item(index);
                                    if (item == null) {
                                        continue;
                                    }
                                    // An item matches by its first PackageName child. A match
                                    // marks the install as an update. For TTS this later sets the
                                    // pre-list flag.
                                    if (packageName.equals(item.getElementsByTagName("PackageName").item(0)
                                            .getTextContent())) {
                                        isUpdating = true;
                                        preListFlag = "true";
                                        // For TTS, a matched entry is marked installed, and the
                                        // IsInstalled element is added if it is missing.
                                        if (packageType == TTS_APP) {
                                            Element installedNode = (Element) item.getElementsByTagName("IsInstalled")
                                                    .item(0);
                                            if (installedNode != null) {
                                                installedNode.setTextContent("true");
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->IsInstalled tag was updated for app: "
                                                        + packageName);
                                            } else {
                                                Element newInstalledNode = document.createElement("IsInstalled");
                                                newInstalledNode.setTextContent("true");
                                                item.appendChild(newInstalledNode);
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->IsInstalled tag was added for app: "
                                                        + packageName);
                                            }
                                        }
                                        Element versionNode;
                                        if (item.getElementsByTagName("Version") != null) {
                                            versionNode = (Element) item.getElementsByTagName("Version").item(0);
                                            Log.d(TAG, "VersionNode is existed.");
                                        } else {
                                            Log.d(TAG, "VersionNode is not existed.");
                                            versionNode = null;
                                        }
                                        // The stored version is only ever raised. For example,
                                        // "1.2.0" replaces "1.1.9" when its integer form from
                                        // changeWGTVersionFormat is larger. An equal or smaller
                                        // version leaves it unchanged.
                                        if (versionNode == null) {
                                            Element newVersionNode = document.createElement("Version");
                                            newVersionNode.setTextContent(version);
                                            item.appendChild(newVersionNode);
                                            Log.d(TAG, "create Version Node and set Text Conetent :" + version);
                                        } else if (Integer.parseInt(packageManager.changeWGTVersionFormat(version))
                                                > Integer.parseInt(packageManager.changeWGTVersionFormat(versionNode
                                                        .getTextContent()))) {
                                            Log.d(TAG, "change the version :" + version + ":: prevoius version :"
                                                    + versionNode.getTextContent());
                                            versionNode.setTextContent(version);
                                        }
                                        isNewAppEntry = false;
                                    }
                                }
                                // A new item is added only when no existing item matched. Its
                                // fields default to the values from the response.
                                if (isNewAppEntry) {
                                    Log.d(TAG, "isNewAppEntry value:" + isNewAppEntry);
                                    Element root;
                                    switch (packageType) {
                                        case WATCH_APP:
                                            root = (Element) document.getElementsByTagName("Wapp").item(0);
                                            break;
                                        case FONT_APP:
                                            root = (Element) document.getElementsByTagName("Font").item(0);
                                            break;
                                        case TTS_APP:
                                            root = (Element) document.getElementsByTagName("Tts").item(0);
                                            break;
                                        case IME_APP:
                                            root = (Element) document.getElementsByTagName("Ime").item(0);
                                            break;
                                        default:
                                            Log.d(TAG,
                                                    "handleWappsInstallResultResponse()-->Application with unknown group can not be updated to xml file.");
                                            root = null;
                                            break;
                                    }
                                    if (root != null) {
                                        Element newItem = document.createElement("item");
                                        root.appendChild(newItem);
                                        Element appNameNode = document.createElement("AppName");
                                        appNameNode.setTextContent(appName);
                                        newItem.appendChild(appNameNode);
                                        Element packageNameNode = document.createElement("PackageName");
                                        packageNameNode.setTextContent(packageName);
                                        newItem.appendChild(packageNameNode);
                                        Element classNameNode = document.createElement("ClassName");
                                        classNameNode.setTextContent(className);
                                        newItem.appendChild(classNameNode);
                                        Element versionNode = document.createElement("Version");
                                        versionNode.setTextContent(version);
                                        newItem.appendChild(versionNode);
                                        Element imageFileNameNode = document.createElement("ImageFileName");
                                        imageFileNameNode.setTextContent(className + ".png");
                                        newItem.appendChild(imageFileNameNode);
                                        Element settingFileNameNode = document.createElement("SettingFileName");
                                        settingFileNameNode.setTextContent(settingFileName);
                                        newItem.appendChild(settingFileNameNode);
                                        Element pushPrivilegeNode = document.createElement("PushPrivilege");
                                        pushPrivilegeNode.setTextContent(pushPrivilege);
                                        newItem.appendChild(pushPrivilegeNode);
                                        // Which optional elements an item gets depends on the
                                        // type. Fonts get IsShown. Watch apps get IsAppWidget,
                                        // PreCheckSettingsCondition, IsRemovable and NoDisplay.
                                        // All types get PreLoad.
                                        if (packageType == FONT_APP) {
                                            Element isShownNode = document.createElement("IsShown");
                                            isShownNode.setTextContent("false");
                                            newItem.appendChild(isShownNode);
                                        } else if (packageType == WATCH_APP) {
                                            Element isAppWidgetNode = document.createElement("IsAppWidget");
                                            isAppWidgetNode.setTextContent(appType);
                                            newItem.appendChild(isAppWidgetNode);
                                        }
                                        if (packageType == WATCH_APP) {
                                            Element preCheckNode = document.createElement("PreCheckSettingsCondition");
                                            preCheckNode.setTextContent("false");
                                            newItem.appendChild(preCheckNode);
                                        }
                                        Element preLoadNode = document.createElement("PreLoad");
                                        preLoadNode.setTextContent("false");
                                        newItem.appendChild(preLoadNode);
                                        if (packageType == WATCH_APP) {
                                            Element isRemovableNode = document.createElement("IsRemovable");
                                            isRemovableNode.setTextContent("true");
                                            newItem.appendChild(isRemovableNode);
                                            Element noDisplayNode = document.createElement("NoDisplay");
                                            noDisplayNode.setTextContent(noDisplay);
                                            newItem.appendChild(noDisplayNode);
                                        }
                                        // A missing category becomes "unused" for every type
                                        // except TTS, which uses "none". A missing TTS voice type
                                        // becomes "male", and a missing font family becomes
                                        // "unused".
                                        switch (packageType) {
                                            case WATCH_APP: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                break;
                                            }
                                            case FONT_APP: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                String family = familyName == null ? "unused" : familyName;
                                                Element familyNode = document.createElement("FamilyName");
                                                familyNode.setTextContent(family);
                                                newItem.appendChild(familyNode);
                                                break;
                                            }
                                            case TTS_APP: {
                                                if (appCategory == null) {
                                                    appCategory = "none";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                Element installedNode = document.createElement("IsInstalled");
                                                installedNode.setTextContent("true");
                                                newItem.appendChild(installedNode);
                                                String voice = voiceType == null ? "male" : voiceType;
                                                Element voiceTypeNode = document.createElement("VoiceType");
                                                voiceTypeNode.setTextContent(voice);
                                                newItem.appendChild(voiceTypeNode);
                                                break;
                                            }
                                            case IME_APP: {
                                                if (appCategory == null) {
                                                    appCategory = "unused";
                                                }
                                                Element categoryNode = document.createElement("AppCategory");
                                                categoryNode.setTextContent(appCategory);
                                                newItem.appendChild(categoryNode);
                                                break;
                                            }
                                            default:
                                                Log.d(TAG,
                                                        "handleWappsInstallResultResponse()-->Application-Category with unknown category can not be updated to xml file.");
                                                break;
                                        }
                                    } else {
                                        Log.d(TAG, "Unable to acquire root while inserting newly installed app-->"
                                                + packageName);
                                    }
                                    // The MyAppsSetup object is built for new watch apps, but no
                                    // reference to it is kept.
                                    if (packageType == WATCH_APP) {
                                        new MyAppsSetup(appName, packageName, className, className + ".png",
                                                settingFileName, Boolean.parseBoolean(appType), false, false, version,
                                                appCategory, true, Boolean.parseBoolean(pushPrivilege), false,
                                                Boolean.parseBoolean(noDisplay));
                                    }
                                }
                                // The whole document is written back, whether an item was updated,
                                // added or left unchanged.
                                TransformerFactory.newInstance().newTransformer()
                                        .transform(new DOMSource(document), new StreamResult(listFile));
                            }
                        } catch (ParserConfigurationException e) {
                            Log.e(TAG, "ParserConfigurationException e = " + e);
                        } catch (DOMException e) {
                            Log.e(TAG, "DOMException e = " + e);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception e = " + e);
                        } finally {
                            if (listIn != null) {
                                try {
                                    listIn.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Installed-app preferences are kept per model name and per package type. Type
                    // 0 has no file and skips this whole block.
                    SharedPreferences installedPrefs = null;
                    switch (packageType) {
                        case CLOCK_APP:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                            break;
                        case WATCH_APP:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                            break;
                        case FONT_APP:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                            break;
                        case TTS_APP:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                            break;
                        case IME_APP:
                            installedPrefs = HMApplication.getAppContext()
                                    .getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
                            break;
                        default:
                            Log.d(TAG, "handleWappsInstallResultResponse()-->No need to save unknown group-app.");
                            break;
                    }
                    if (installedPrefs != null) {
                        // Missing entries read as "empty", which means no earlier host app is
                        // known.
                        String storedHostPackageName = installedPrefs.getString(packageName, "empty");
                        boolean wasHostAppInstalled;
                        if (!"empty".equals(storedHostPackageName)) {
                            wasHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                                    storedHostPackageName);
                        } else {
                            Log.d(TAG, "handleWappsInstallResultResponse(), New entry in installed_xxxx_app pref.");
                            wasHostAppInstalled = false;
                        }
                        boolean isNewHostAppInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(),
                                hostPackageName);
                        SharedPreferences.Editor installedEditor = installedPrefs.edit();
                        // If the previously recorded host app is still installed but the new host
                        // name is not, the old host key is kept and pointed at this package.
                        // Otherwise both directions of the host <-> watch package mapping are
                        // rewritten.
                        if (wasHostAppInstalled && !isNewHostAppInstalled) {
                            Log.d(TAG,
                                    "handleWappsInstallResultResponse(), Update existing entry in installed_xxxx_app pref");
                            installedEditor.putString(storedHostPackageName, packageName);
                            Log.d(TAG, "handleWappsInstallResultResponse(), wgtInApk to wgtOnly transition case");
                            // Watch-only packages in this transition also get their "_preload"
                            // entry set to 7 in the model's wgt-only preferences.
                            if (isWgtOnly) {
                                SharedPreferences.Editor wgtOnlyEditor = HMApplication.getAppContext()
                                        .getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE)
                                        .edit();
                                wgtOnlyEditor.putInt(packageName + "_preload", 7);
                                wgtOnlyEditor.apply();
                            }
                        } else {
                            installedEditor.putString(hostPackageName, packageName);
                            installedEditor.putString(packageName, hostPackageName);
                        }
                        // The master/consumer links are kept only when a master app package was
                        // recorded for this request.
                        if (!masterAppPackageName.equals("empty")) {
                            installedEditor.putString(packageName + "_master_app_name", masterAppName);
                            installedEditor.putString(packageName + "_slave_app_name", appName);
                            installedEditor.putString(packageName + "_master_app_packagename", masterAppPackageName);
                            installedEditor.putString(packageName + "_master_app_deeplink", masterAppDeepLink);
                            installedEditor.putString(masterAppPackageName + "_consumer_packagename", packageName);
                        }
                        // The pre-list flag is "true" only when the TTS package already had an
                        // entry in the list file.
                        if (packageType == TTS_APP) {
                            installedEditor.putString(packageName + "_pre_list_flag", preListFlag);
                        }
                        installedEditor.apply();
                        Log.d(TAG, "handleWappsInstallResultResponse()-->edited pref for packageType = " + packageType);
                    } else {
                        Log.d(TAG, "handleWappsInstallResultResponse()-->can't edit pref for AppName = " + appName);
                    }
                    // Clocks use setup code 6 with the response's device id. Other types pass
                    // their package type with the connected device id.
                    if (packageType == CLOCK_APP) {
                        manageSetup(6, deviceId);
                    } else {
                        manageSetup(packageType, connectedDeviceId);
                    }
                    // Restore callbacks receive placeholder objects in which only the package name
                    // carries data. IME installs have no receiver.
                    if (fromWhere == GearPackageManager.INSTALL_FROM_RESTORE || RestoreInstallManager.mRestoreInstallProgress) {
                        Log.d(TAG, "Package (" + packageName + ") was successfully restored.");
                        switch (packageType) {
                            case CLOCK_APP:
                                if (mClockInstallResultReceiver != null) {
                                    ClocksSetup setup = new ClocksSetup("unused", packageName, "unused", "unused",
                                            "unused", false, "unused", false, "unused", "unused", false);
                                    mClockInstallResultReceiver.onClockInstallResultReceived(true, setup);
                                }
                                break;
                            case WATCH_APP:
                                if (this.mWappsInstallResultReceiver != null) {
                                    WatchAppsInfo info = new WatchAppsInfo("unused", packageName, "unused", "unused",
                                            "unused", false, false, false, "unused", "unused", false);
                                    this.mWappsInstallResultReceiver.onWappsInstallResultReceived(true, info);
                                }
                                break;
                            case FONT_APP:
                                if (mFontInstallResultReceiver != null) {
                                    FontsInfo info = new FontsInfo("unused", packageName, "unused", "unused", "unused",
                                            false, "unused", false, "unused");
                                    mFontInstallResultReceiver.onFontInstallResultReceived(true, info);
                                }
                                break;
                            case TTS_APP:
                                if (mTTSInstallResultReceiver != null) {
                                    TTSAppsInfo info = new TTSAppsInfo("unused", packageName, "unused", "unused",
                                            "unused", "unused", false, false, "unused");
                                    mTTSInstallResultReceiver.onTTSInstallResultReceived(true, info);
                                }
                                break;
                            case IME_APP:
                                break;
                            default:
                                Log.d(TAG, "Unknown application group (PackageName-->" + packageName + ")");
                                break;
                        }
                    }
                    // The 1500 ms delay is passed on only when the package manager doesn't yet
                    // return a name for this package.
                    long delayTime = 0L;
                    if (packageManager != null && packageManager.getAppNameFromPcakgeName(packageName) == null) {
                        delayTime = 1500L;
                        Log.d(TAG,
                                "handleWappsInstallResultResponse(), Package is not existed in .xml file. delayTime: "
                                + delayTime);
                    } else {
                        Log.d(TAG,
                                "handleWappsInstallResultResponse(), Package is existed in .xml file. delayTime: "
                                + delayTime);
                    }
                    // The result message goes to the install handler only for fromWhere 1.
                    if (fromWhere == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS && this.mInstallHandler != null) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), Installation from samsung apps");
                        sendInstallResultMessage(isHostAppInstalled, packageName, hostPackageName, connectedDeviceId,
                                returnCode, packageType, delayTime);
                    } else if (this.mInstallHandler == null) {
                        Log.d(TAG, "handleWappsInstallResultResponse(), mInstallHandler is null.");
                    }
                    Log.d(TAG, "handleWappsInstallResultResponse is Updating:" + isUpdating);
                    // The update badge is cleared only when the package was found in its list
                    // file. Clocks never reach that check.
                    if (isUpdating) {
                        AutoUpdateNotificationUtil.cancelUpdateBadgeNotification();
                        updateUpdateBadgePref();
                    }
                    handleAppsforyouFetch();
                    handleWatchFaceFetch();
                    ApplicationTipSettings.setShow(HMApplication.getAppContext(), false);
                    // Auto-update is told about the watch package for watch-only installs and
                    // about the host package otherwise.
                    if (packageManager != null) {
                        packageManager.autoUpdateInstallResponse(isWgtOnly ? packageName : hostPackageName, 1, 1);
                    } else {
                        Log.e(TAG, "handleWappsInstallResultResponse, pm instance is null");
                    }
                    // fromWhere 6 always sets the skip flag. For other sources, setmSkipDeepLink
                    // decides based on the package.
                    if (fromWhere == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                        mSkipDeepLink = true;
                    } else {
                        setmSkipDeepLink(packageName);
                    }
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation success case over.");
                } else {
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation failed.");
                    SharedPreferences dummyPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dummyEditor = dummyPrefs.edit();
                    boolean isNew = dummyPrefs.getBoolean(requestId + "_isNew", true);
                    SharedPreferences failCountPrefs = HMApplication.getAppContext()
                            .getSharedPreferences("update_fail_count", Context.MODE_PRIVATE);
                    SharedPreferences.Editor failCountEditor = failCountPrefs.edit();
                    int failCount = failCountPrefs.getInt(packageName, 0);
                    // Only updates are retried: a missing "_isNew" counts as a new install and
                    // goes straight to failure handling. An update gets one retry (failCount 0 ->
                    // 1). A second failure for the same package reaches handleWappsInstallFailure
                    // until a success clears the count.
                    if (!isNew && failCount < 1) {
                        // Retry an update once before reporting the failure
                        failCountEditor.putInt(packageName, failCount + 1);
                        String filePath = dummyPrefs.getString(requestId + "_filepath", "empty");
                        dummyEditor.remove(requestId + "_from");
                        dummyEditor.putInt(requestId + "_from", 2);
                        // During a restore, or when the install came from restore (fromWhere 4),
                        // no retry is sent and the receiver is told of the failure. The fail count
                        // is still raised, so a later failure skips the retry.
                        if (fromWhere != GearPackageManager.INSTALL_FROM_RESTORE && !RestoreInstallManager.mRestoreInstallProgress) {
                            requestInstallApkToWearable(requestId, deviceId, filePath, packageName, 2);
                        } else {
                            WappsInstallResultReceiver wappsReceiver = this.mWappsInstallResultReceiver;
                            if (wappsReceiver != null) {
                                wappsReceiver.onWappsInstallFailed(packageName, deviceId);
                            }
                        }
                    } else {
                        handleWappsInstallFailure(requestId, packageName, deviceId, returnCode, fromWhere, errorCode);
                    }
                    // Both editors are applied only after the retry has been requested. A response
                    // that arrives before this point would still see the old "_from" and fail
                    // count.
                    dummyEditor.apply();
                    failCountEditor.apply();
                    Log.d(TAG, "handleWappsInstallResultResponse(), Installation fail case over.");
                }
            } else {
                Log.d(TAG,
                        "handleWappsInstallResultResponse() Skipping the one isntall response for Auto Update 2 install reaponses case");
            }
        } catch (Throwable thrown) {
            // Every Throwable, including errors, is passed to rethrow$, and whatever it returns is
            // thrown from this method.
            throw rethrow$(thrown);
        }
    }

    /**
     * Accepts only a bare name with no directory part. "clock.png" passes. "a/clock.png" fails
     * because File.getName gives "clock.png". "..", "." and empty names also fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Resolves both paths canonically, so "..", "." and symlinks are resolved before the prefix
     * test. The separator is appended to the base so that a folder "/x/set" does not count as
     * containing "/x/settings/a". A null folder resolves against the current directory.
     */
    private static boolean isInsideFolder(File file, String folder) throws IOException {
        String base = new File(folder != null ? folder : "").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * This records a newly installed watch face in the clock list and the clock order for the
     * device. Duplicates are skipped in both.
     */
    private void handleWatchfaceInstallResultRes(String deviceId, String appName,
                                                 String pkgName, String clockName, String clocksSettingName, String ver,
                                                 String appType, boolean pushPrivilege, boolean isAodSupported) {

        Log.i(TAG, "handleWatchfaceInstallResultRes() - deviceId : " + deviceId + " / appName : " + appName + " / packageName : " + pkgName + " / className : " + clockName + " / settingFileName : " + clocksSettingName + " / version : " + ver + " / appCategory : " + appType + " / pushPrivilege : " + pushPrivilege + "/ isAODSupported" + isAodSupported);

        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        ArrayList<ClocksSetup> clocks_setup_list = setupManager.getClockSetupList();
        CommonUtils.getPackageManager(deviceId);
        // The preview image name comes from the class name, so "MyClock" gives "MyClock.png".
        ClocksSetup setup = new ClocksSetup(appName, pkgName, clockName, clockName + ".png",
                clocksSettingName, false, ver, false, appType, "3rd", pushPrivilege);
        // A match needs both the package name and the class name, since one package can provide
        // several clocks.
        boolean isMatched = false;

        if (clocks_setup_list != null) {
            for (ClocksSetup ClocksSetup : clocks_setup_list) {
                if (ClocksSetup.getPackageName().equals(setup.getPackageName()) &&
                        ClocksSetup.getClassName().equals(setup.getClassName())) {
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                clocks_setup_list.add(setup);
            }
        }

        Log.d(TAG, "handleWappsInstallResultResponse()-->clockSetupList:" + clocks_setup_list);

        try {
            ClockUtils.writeClocksListXML(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId), clocks_setup_list);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
        isMatched = false;

        // With no clock order, or an empty one, the package is not added to the order. The clock
        // list written above is kept either way.
        if (clocksOrderSetupList == null || clocksOrderSetupList.isEmpty()) {
            return;
        }
        //Add the package to the clock order only if it is not there yet.
        for (ClocksOrderSetup clocksOrderSetup : clocksOrderSetupList) {
            if (clocksOrderSetup.getPackageName().equals(pkgName)) {
                //If the clock order already has the corresponding package name
                isMatched = true;
                break;
            }
        }
        if (!isMatched) {
            //If packagename not found in clockorder, add packagename to clockorder. else, do nothing
            setupManager.addClocksOrderSetup(pkgName);
            try {
                setupManager.saveClocksOrderXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUpdateBadgePref() {
        Log.d(TAG, "updateUpdateBadgePref: Updating update badge pref in case any update happend");
        SharedPreferences updateApps = HMApplication.getAppContext().getSharedPreferences("apps_auto_update", Context.MODE_PRIVATE);
        String countNumber = updateApps.getString("update_count", "0");
        int newCount = 0;
        Log.d(TAG, "updateUpdateBadgePref()-->Count = " + countNumber);
        // The count is stored as a string. "0" stays 0, and any other value is decremented, so "3"
        // becomes "2". A non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (!countNumber.equals("0")) {
            newCount = Integer.valueOf(countNumber) - 1;
        }
        SharedPreferences.Editor appUpdater = updateApps.edit();
        appUpdater.putString("update_count", String.valueOf(newCount));
        appUpdater.apply();
    }

    /**
     * This posts the install result to mInstallHandler after the delay, first as message 1982 and
     * then as 1981.
     */
    private void sendInstallResultMessage(final boolean isProviderAppInstalled, final String bPackageName, final String hPackageName, final String deviceId, final int state, int what, long delay) {
        // The Handler created here binds to the calling thread's Looper, so this must run on a
        // thread that has one. mInstallHandler is read when the runnable runs, not when it is
        // posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALLING_STATE);
                Bundle bundle = new Bundle();
                if (isProviderAppInstalled == false) {
                    // bPackageName is reported when the provider app is not installed, and
                    // hPackageName otherwise. Both messages carry the same value, once as "state"
                    // and once as "returnCode".
                    bundle.putString("hPackageName", bPackageName);
                } else {
                    bundle.putString("hPackageName", hPackageName);
                }
                bundle.putInt("state", state);
                msg.setData(bundle);
                mInstallHandler.sendMessage(msg);

                Message msg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                Bundle bundle1 = new Bundle();
                if (isProviderAppInstalled == false) {
                    bundle1.putString("hPackageName", bPackageName);
                } else {
                    bundle1.putString("hPackageName", hPackageName);
                }
                bundle1.putInt("returnCode", state);
                msg1.setData(bundle1);
                mInstallHandler.sendMessage(msg1);
            }
        }, delay);
    }

    /**
     * This cleans up after a failed install. filePath is the key of the pending request in
     * "dummy_apk_installed". The rest reports the failure by source: 1 goes to the install
     * handler, 4 or a running restore goes to the result receiver, 6 is only logged, and anything
     * else gets a broadcast notification.
     */
    private void handleWappsInstallFailure(final String filePath, final String packageName, final String deviceId, final int state, final int from, final int mErrorCode) {
        Log.d(TAG, "handleWappsInstallFailure(" + filePath + ", " + packageName + ", " + deviceId + ", " + state + ", " + from + "," + mErrorCode + ")");

        String bnrFolder = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences mPrefs_dummy_app = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mPrefs_dummy_app.edit();
        // A request with no recorded flag counts as a first install, which decides between the
        // install-fail and update-fail handling below.
        boolean isNew = mPrefs_dummy_app.getBoolean(filePath + "_isNew", true);
        SharedPreferences.Editor edit2 = HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit();

        Set<String> set_origin = mPrefs_dummy_app.getStringSet("requestId", new HashSet<String>());

        // The set returned by getStringSet must not be modified, so it is copied, and the copy
        // without this request is written back.
        Set<String> set_update = new HashSet<String>();
        for (String pkg : set_origin) {
            Log.d(TAG, "handleWappsInstallFailure()-->name: " + pkg + " in [set_origin] updating to [set_update]");
            set_update.add(pkg);
        }
        Log.d(TAG, "handleWappsInstallFailure()-->Installation failed and dummy count = " + set_update.size());

        if (set_update.contains(filePath)) {
            set_update.remove(filePath);
            edit.putStringSet("requestId", set_update);
        }

        // Here "empty" marks a key that was never stored, and the same default is used throughout
        // this class.
        String consumerPackageName = mPrefs_dummy_app.getString(filePath, "empty");
        String tempfile = mPrefs_dummy_app.getString(filePath + "_filepath", "empty");
        String signatureFilePath = mPrefs_dummy_app.getString(filePath + "_signature_filepath", "empty");
        String backupFilePath = mPrefs_dummy_app.getString(filePath + "_backup_filepath", "empty");

        // This clears the whole PM_backup directory, not just the files of this request.
        deleteBackupFile(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "PM_backup");

        edit.remove(filePath);
        edit.remove(consumerPackageName);
        edit.remove(filePath + "_from");
        edit.remove(filePath + "_isNew");
        edit.remove(filePath + "_master_app_name");
        edit.remove(filePath + "_master_app_packagename");
        edit.remove(filePath + "_master_app_deeplink");
        edit.remove(filePath + "_filepath");

        if (!signatureFilePath.equals("empty")) {
            edit.remove(filePath + "_signature_filepath");
        }

        if (!backupFilePath.equals("empty")) {
            edit.remove(filePath + "_backup_filepath");
        }
        edit.apply();
        String rootDetailTag = bnrFolder + "_bnr_installed_wgt_only_app";
        SharedPreferences mPrefs_isFirstInstalledWgtOnlyApp = HMApplication.getAppContext().getSharedPreferences(rootDetailTag, Context.MODE_PRIVATE);

        final String wgtFromApp = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appId", "empty");
        // This is true when an app ID was stored for the package or the consumer name starts with
        // the URL prefix checked here. Only when neither holds is the failure handled without the
        // wgt-only rollback.
        final boolean isWgtOnly = !(wgtFromApp.equals("empty") && !consumerPackageName.startsWith("http://yourdomain/"));
        boolean isInstalledApp = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), consumerPackageName);
        if (isWgtOnly) {
            Log.d(TAG, "wgtOnly case, install failed: hPackageName = " + consumerPackageName + ", bPackageName = " + packageName);

            SharedPreferences.Editor edit4 = mPrefs_isFirstInstalledWgtOnlyApp.edit();
            boolean isNewWgtApp;
            // The "_isNew" key may have been stored with a different type. If so, the package is
            // treated as new.
            try {
                isNewWgtApp = mPrefs_isFirstInstalledWgtOnlyApp.getBoolean(packageName + "_isNew", true);
            } catch (ClassCastException e) {
                e.printStackTrace();
                isNewWgtApp = true;
            }
            // A first install, a restore (from == 4) or a restore after reset goes here. The
            // stored wgt data is wiped only when the provider app is not installed and the entry
            // was new. Any other case is an update, so only its pending update keys are rolled
            // back.
            if (isNewWgtApp || from == GearPackageManager.INSTALL_FROM_RESTORE || RestoreInstallManager.mRestoreAfterReset) {
                if (isInstalledApp == false && isNewWgtApp == true) {
                    removeWgtData(deviceId, packageName, true);

                    //remove the stored wgt-only install data of the package
                    edit4.remove(packageName + "_appId");
                    edit4.remove(packageName + "_isNew");
                    edit4.remove(packageName + "_appVersion");
                    edit4.remove(packageName + "_appVersionName");
                    edit4.remove(packageName + "_installedAppName");
                    edit4.remove(packageName + "_preload");
                    edit4.remove(packageName + "_skipDeepLink");
                    edit4.remove(packageName + "_packageType");
                }
            } else { // update
                String prevUpdateVersion = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appUpdateVersion", "empty");
                if (!prevUpdateVersion.equals("empty")) {
                    edit4.remove(packageName + "_appUpdateVersion");
                }
                String prevUpdateVersionName = mPrefs_isFirstInstalledWgtOnlyApp.getString(packageName + "_appUpdateVersionName", "empty");
                if (!prevUpdateVersionName.equals("empty")) {
                    edit4.remove(packageName + "_appUpdateVersionName");
                }

                // This puts back the preload value saved before the update. It is -1 when no
                // previous value was recorded.
                int mPreviousPreloadValue = mPrefs_isFirstInstalledWgtOnlyApp.getInt(packageName + "_previous_preload", -1);
                edit4.putInt(packageName + "_preload", mPreviousPreloadValue);

                edit4.remove(packageName + "_previous_preload");
            }
            edit4.apply();

            // For 9006 the watch app list is requested again. The sleep then blocks the calling
            // thread for 3 seconds so the list can sync before results are posted.
            if (mErrorCode != 0) {
                if (mErrorCode == 9006) {
                    Log.d(TAG, "handleWappsInstallFailure, 9006 case. we try to request wppalist.xml.");
                    dataRecoveryAtError(deviceId, packageName);
                    try {
                        Log.d(TAG, "handleWappsInstallFailure, thread sleep for sync.");
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Message 1987 is sent only for installs from source 1 and only when a handler is set.
            if (mInstallHandler != null && from == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS) {
                Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_PACKAGE_NAME_WGT_ONLY);
                Bundle bundle = new Bundle();
                bundle.putString("hPackageName", packageName);
                bundle.putString("filePath", tempfile);
                msg.setData(bundle);
                msg.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_SET_PACKAGE_NAME_WGT_ONLY-->mInstallHandler is null.");
            }

            Log.d(TAG, "wgtOnly case: consumerPackageName = " + packageName + ", appId = " + wgtFromApp);
        }

        if (isInstalledApp) {
            Log.d(TAG, "Other than wgtOnly case, install failed: hPackageName = " + consumerPackageName + ", bPackageName = " + packageName);

            if (!tempfile.equals("empty")) {
                File deleteFile = new File(tempfile);
                if (deleteFile.exists()) {
                    if (deleteFile.delete()) {
                        Log.i(TAG, "file is deleted at: " + deleteFile.getAbsolutePath());
                    } else {
                        Log.e(TAG, "failed to delete file at: " + deleteFile.getAbsolutePath());
                    }
                } else {
                    Log.e(TAG, "file does not exist at: " + deleteFile.getAbsolutePath());
                }
            }

            // The provider app is uninstalled only for a first install, so a failed update keeps
            // the version already on the phone. Its wgt data is removed only when a signature file
            // was recorded.
            if (isNew) {
                if (!signatureFilePath.equals("empty")) {
                    removeWgtData(deviceId, consumerPackageName, false);
                }

                removeProviderApp(consumerPackageName);
            }
        }
        if (from == GearPackageManager.INSTALL_FROM_SAMSUNGAPPS && mInstallHandler != null) {
            Log.d(TAG, "Install fail : INSTALL_FROM_SAMSUNGAPPS");
            Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALLING_STATE);
            Bundle bundle = new Bundle();
            if (!isInstalledApp) {
                bundle.putString("hPackageName", packageName);
            } else {
                bundle.putString("hPackageName", consumerPackageName);
            }

            // A nonzero error code replaces the state only when the state is 0 or 2. For example,
            // state 2 with code 9006 reports 9006, while state 5 with code 9006 reports 5.
            if (mErrorCode != 0 && (state == 0 || state == 2)) {
                bundle.putInt("state", mErrorCode);
            } else {
                bundle.putInt("state", state);
            }

            msg.setData(bundle);
            mInstallHandler.sendMessage(msg);

            // msg1 is given the same Bundle as msg, so both messages carry both the "state" and
            // "returnCode" keys.
            Message msg1 = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
            if (!isInstalledApp) {
                bundle.putString("hPackageName", packageName);
            } else {
                bundle.putString("hPackageName", consumerPackageName);
            }

            if (mErrorCode != 0 && (state == 0 || state == 2)) {
                bundle.putInt("returnCode", mErrorCode);
            } else {
                bundle.putInt("returnCode", state);
            }

            msg1.setData(bundle);
            mInstallHandler.sendMessage(msg1);
        } else if (from == GearPackageManager.INSTALL_FROM_RESTORE || RestoreInstallManager.mRestoreInstallProgress) {
            Log.d(TAG, "INSTALL_FROM_RESTORE Package (" + packageName + ") failed to restore itself.");
            if (mWappsInstallResultReceiver != null) {
                mWappsInstallResultReceiver.onWappsInstallFailed(packageName, deviceId);
            }
        } else if(from == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
            Log.d(TAG, "Install From Auto Update falied");

        } else {
            String notiMessage;
            if (isNew) {
                notiMessage = HMApplication.getAppContext().getResources().getString(R.string.watch_app_install_fail);
            } else {
                notiMessage = HMApplication.getAppContext().getResources().getString(R.string.watch_app_upate_fail);
                edit2.remove(packageName);
            }
            Log.d(TAG, "Installation fail message notification: " + notiMessage);
            Bundle bundle = new Bundle();
            bundle.putString("notiMessage", notiMessage);
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_INSTALL_FAIL_B_SIDE");
            intent.putExtras(bundle);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }

        // The update retry count is kept for a first install and dropped for a failed update.
        if (isNew) {
            Log.d(TAG, "No need to remove update retry entry for first installation of app.");
        } else {
            edit2.remove(packageName);
        }
        edit2.apply();

        // Without a package manager for the device this returns early, leaving the installing flag
        // and retail-mode notification untouched.
        IPackageManager mPackageManager = CommonUtils.getPackageManager(deviceId);
        if (mPackageManager == null) {
            Log.e(TAG, "handleWappsInstallFailure, pm instance is null");
            return;
        }
        mPackageManager.setInstalling(false);
        mPackageManager.setRetailModeNotification(true);
        // Only these three states are reported with 0; every other state is reported with 1.
        // Wgt-only apps are reported by packageName, others by the consumer package name.
        if (state == HMSamsungAppStoreService.INSTALL_FAIL_SAP_CONNECTION || state == HMSamsungAppStoreService.INSTALL_FAIL_STATUS_REMOTE || state == HMSamsungAppStoreService.INSTALL_FAIL_STATUS_UPSMODE) {
            // these error codes are reported as not installed.
            mPackageManager.autoUpdateInstallResponse((isWgtOnly == true) ? packageName : consumerPackageName,
                    0, 2);
        } else {
            mPackageManager.autoUpdateInstallResponse((isWgtOnly == true) ? packageName : consumerPackageName,
                    1, 2);
        }
    }

    /*
    * Requests the watch app list again and rolls back the pending update entry of the package.
    */
    private void dataRecoveryAtError(String deviceId, String packageName) {
        Log.d(TAG, "dataRecoveryAtError, send MGR_WAPPSLIST_REQ");
        JSONObject msg = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_WAPPSLIST_REQ, deviceId);
        // The list request is sent as a non-secure message before any local state is changed.
        JSONSender.getInstance().sendNotSecureMessage(msg.toString());

        String bnrFolder = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        HMApplication.getAppContext().getSharedPreferences(bnrFolder + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        SharedPreferences mPrefs_updateCallerSaved = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit3 = mPrefs_updateCallerSaved.edit();
        SharedPreferences mPrefs = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_count = mPrefs.edit();

        // Nothing is rolled back or posted unless the package has a pending update entry.
        if(mPrefs_updateCallerSaved.contains(packageName))  {
            edit3.remove(packageName);
            edit3.apply();
            // The tip count is also stored as a string. It is decremented only while above zero,
            // so "1" becomes "0" and "0" is left as is.
            String number = mPrefs.getString("app_update_tip_app_count_show", null);
            if (number != null) {
                int numberInt = Integer.parseInt(number);
                if (numberInt > 0) {
                    edit_count.putString("app_update_tip_app_count_show", String.valueOf(numberInt - 1));
                    edit_count.apply();
                }
            }

            Message updateTipMsg = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            updateTipMsg.setData(bundle);
            updateTipMsg.sendToTarget();

            Message uninstallMsg =
                    HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE);
            Bundle bundle_uninstall = new Bundle();
            bundle_uninstall.putString("isInstalled", "false");
            uninstallMsg.setData(bundle);
            uninstallMsg.sendToTarget();
        }
    }

    public void removeProviderApp(String consumerPackageName) {
        Log.d(TAG, "removeProviderApp(" + consumerPackageName + ")");
        // The retail mode package is never uninstalled from here.
        if ("com.samsung.retailmode_fit2pro".equals(consumerPackageName)) {
            Log.d(TAG, "removeProviderApp(), try to uninstall retailMode. skip the uninstallation.");
            return;
        } else if (!consumerPackageName.equals("empty")) {
            Uri packageURI = Uri.parse("package:" + consumerPackageName);
            Log.d(TAG, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + packageURI.getPath());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // The activity is started from the application context, so it needs
            // FLAG_ACTIVITY_NEW_TASK. ACTION_DELETE opens the system uninstall screen, where the
            // user confirms.
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                HMApplication.getAppContext().startActivity(uninstallIntent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }

    private void showMasterAppInstallDialog(String masterAppPackageName, String consumerPackageName, String masterPackageDeeplink) {
        Log.d(TAG, "showMasterAppInstallDialog(" + masterAppPackageName + ", " + consumerPackageName + ", " + masterPackageDeeplink + ")");

        // The broadcast is sent only when all three values are present.
        if (masterAppPackageName != null && consumerPackageName != null && masterPackageDeeplink != null) {
            final Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_INSTALL_NOTI");
            intent.putExtra("masterAppName", masterAppPackageName);
            intent.putExtra("installedAppName", consumerPackageName);
            intent.putExtra("deeplink", masterPackageDeeplink);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        } else {
            Log.d(TAG, "showMasterAppInstallDialog()-->Inavlid info.");
        }
    }

    public HMSAPSASocket.FileTransfer getFileTransferListener() {
        return this.fileTransferListener;
    }

    /**
     * Posts a 0% ongoing download-progress notification for app and keeps app in mApp. The fixed
     * id 5568 means each call replaces the previous notification, and setOnlyAlertOnce keeps later
     * updates from alerting again.
     */
    public void setNotificationBuilder(IWearableApplication app) {
        this.mNotificationBuilder = new NotificationCompat.Builder(HMApplication.getAppContext());
        this.mApp = app;
        int lengthLimit = 23;
        // App names are shortened to 23 characters, or 16 on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lengthLimit = 16;
        }
        File iconFile = null;
        if (this.mApp.getImagePath() != null) {
            iconFile = new File(this.mApp.getImagePath());
        }
        // A null image path or a path to a nonexistent file falls back to the bundled download
        // icon.
        if (iconFile == null || !iconFile.exists()) {
            this.mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(this.mApp.getName(), lengthLimit)).setSmallIcon(R.drawable.download_anim).setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%").setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text)).setOngoing(true).setProgress(100, 0, false).setOnlyAlertOnce(true);
            // Below API 21 a large icon is set only when the drawable exceeds the notification
            // icon size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && AutoUpdateNotificationUtil.isImageLargerThanNotiIconSize(R.drawable.stat_sys_download_anim0)) {
                this.mNotificationBuilder.setLargeIcon(CommonUtils.decodeFile(R.drawable.stat_sys_download_anim0));
            }
        } else {
            this.mNotificationBuilder.setLargeIcon(CommonUtils.decodeFile(iconFile));
            this.mNotificationBuilder.setContentTitle(CommonUtils.getAppNameToShow(this.mApp.getName(), lengthLimit)).setSmallIcon(R.drawable.download_anim).setContentText(HMApplication.getAppContext().getString(R.string.file_trans_notification_text) + " 0%").setTicker(HMApplication.getAppContext().getString(R.string.file_trans_notification_text)).setOngoing(true).setProgress(100, 0, false).setOnlyAlertOnce(true);
        }
        // From API 26 notifications are posted to a channel, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mNotificationBuilder.setChannelId("c.CONTENT_TRANSFERRED_CHANNEL_ID");
        }
        // The NotificationManager is fetched once and reused across calls.
        if (this.mNotifyManager == null) {
            this.mNotifyManager = (NotificationManager) HMApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        this.mNotifyManager.notify(5568, this.mNotificationBuilder.build());
    }

    private void HandleWappsUninstallResultResponse(String response, String deviceId) throws Exception {
        JSONUtil.HMMessage hmMessage = JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_RES;
        try {
            int errorCode = 0;
            int returnCode = ((Integer) JSONUtil.fromJSON(hmMessage, response, "reason")).intValue();
            String packageName = (String) JSONUtil.fromJSON(hmMessage, response, "result");
            String companionPackageName = (String) JSONUtil.fromJSON(hmMessage, response, "companion_packageName");
            try {
                // "errorcode" is optional: a missing or unreadable value is only printed, and
                // errorCode keeps 0 instead of aborting the handler.
                errorCode = ((Integer) JSONUtil.fromJSON(hmMessage, response, "errorcode")).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "HandleWappsUninstallResultResponse(), package name = " + packageName + ", returnCode = " + returnCode + ",errorCode = " + errorCode);
            // "failure".equals is null-safe, so a null result reaches the second test instead of
            // throwing. Either value means nothing is updated.
            if ("failure".equals(packageName) || packageName == null) {
                Log.d(TAG, "HandleWappsUninstallResultResponse(), Response needn't to be handled or, uninstalled due to sync after gear switch.");
            } else if (returnCode == 1 || returnCode == 3) {
                handleWappsUninstallSuccess(packageName, deviceId, false, companionPackageName);
            } else if (errorCode == 0 || errorCode != 3) {
                handleWappsUninstallFailure(packageName, deviceId);
            } else {
                handleWappsUninstallSuccess(packageName, deviceId, false, companionPackageName);
            }
        } catch (JSONException e) {
            Log.d(TAG, "HandleWappsUninstallResultResponse(), invalid JSON response message.");
            e.printStackTrace();
        }
    }

    /**
     * Runs the common uninstall handling first, then removes the host-side companion only when it
     * is installed and the uninstalled package is a consumer of it. Every exception, including
     * those from the three-argument overload, is caught and only printed, so callers never see a
     * failure.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean silent, String companionPackageName) {
        try {
            handleWappsUninstallSuccess(packageName, deviceId, silent);
            // The literal string "null" is treated the same as a missing companion name.
            if (companionPackageName == null || companionPackageName.equals("null")) {
                Log.d(TAG, "handleWappsUninstallSuccess : Companion_packageName is null");
                return;
            }
            if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), companionPackageName)) {
                Log.d(TAG, "Companion app is already installed on host side. Attempt silent uninstall");
                if (CommonUtils.isConsumerOfCompanion(HMApplication.getAppContext(), packageName, companionPackageName)) {
                    removeProviderApp(companionPackageName);
                    return;
                }
                Log.d(TAG, "handleWappsUninstallSuccess : is not consumer of this companion");
                return;
            }
            Log.d(TAG, "handleWappsUninstallSuccess : Companion app is not installed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears host-side bookkeeping for a package reported as uninstalled. The origin stored under
     * "uninstall_from_where" selects the branch; a package with no stored origin reads as 0 and
     * takes the reserved-uninstall path. Exceptions propagate, e.g. NumberFormatException from a
     * malformed stored update count.
     */
    public void handleWappsUninstallSuccess(String packageName, String deviceId, boolean silent) throws Exception {
        Log.d(TAG, "handleWappsUninstallSuccess() - packageName : " + packageName);
        SharedPreferences fromWherePref = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        int fromWhere = fromWherePref.getInt(packageName, 0);
        Log.d(TAG, "handleWappsUninstallSuccess() - fromwhere : " + fromWhere);
        SharedPreferences finishCheckerPref = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
        SharedPreferences.Editor finishCheckerEditor = finishCheckerPref.edit();
        // The stored set is copied into a fresh HashSet before anything is removed, because the
        // instance returned by getStringSet must not be modified; the edited copy is what gets
        // written back.
        Set<String> pendingPackages = new HashSet<>();
        for (String name : finishCheckerPref.getStringSet("packageName", new HashSet<>())) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            pendingPackages.add(name);
        }
        Log.d(TAG, "bside_uninstall_finish_checker count = " + pendingPackages.size());
        if (pendingPackages.contains(packageName)) {
            pendingPackages.remove(packageName);
            finishCheckerEditor.putStringSet("packageName", pendingPackages);
            finishCheckerEditor.apply();
        }
        SharedPreferences wgtOnlyPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // "empty" is the default for a missing key, so the package counts as wgt-only exactly when
        // an "_appId" entry exists for it.
        boolean isWgtOnly = !wgtOnlyPref.getString(packageName + "_appId", "empty").equals("empty");
        // Read here, before the reserved-uninstall branch deletes the "_preload" entry further
        // down; moving this read below that cleanup would always yield -1 and leave the flag
        // false.
        int preload = wgtOnlyPref.getInt(packageName + "_preload", -1);
        // Any other preload value, including -1 for a missing entry, leaves the flag false.
        boolean isNeedToUninstallProvider = preload == 6 || preload == 3 || preload == 5 || preload == 7;
        Log.d(TAG, "handleWappsUninstallSuccess(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);
        PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences updateListPref = HMApplication.getAppContext().getSharedPreferences("updateAppList_tempfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor updateListEditor = updateListPref.edit();
        SharedPreferences hmPref = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor hmEditor = hmPref.edit();
        // Only a package still listed with a pending update lowers the shown update count; the
        // count is stored as a string and is never taken below 0.
        if (updateListPref.contains(packageName)) {
            updateListEditor.remove(packageName);
            updateListEditor.apply();
            String updateCount = hmPref.getString("app_update_tip_app_count_show", null);
            if (updateCount != null) {
                int count = Integer.parseInt(updateCount);
                if (count > 0) {
                    hmEditor.putString("app_update_tip_app_count_show", String.valueOf(count - 1));
                    hmEditor.apply();
                }
            }
            Message deletedMessage = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE);
            Bundle bundle = new Bundle();
            bundle.putString("isInstalled", "false");
            deletedMessage.setData(bundle);
            deletedMessage.sendToTarget();
            Message appInfoMessage = HMSetupHandler.getInstance().obtainMessage(GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_APPPAGE);
            new Bundle().putString("isInstalled", "false");
            appInfoMessage.setData(bundle);
            appInfoMessage.sendToTarget();
        }
        // This broadcast goes out only on non-Samsung devices.
        if (!CommonUtils.isSamsungDevice()) {
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.WebViewUIControl.setDeleted");
            intent.putExtra("appID", packageName);
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
        }
        CommonUtils.getPackageManager(deviceId);
        // Origins 2 to 6 look up the provider in the per-model preference for that origin; a
        // missing entry yields "empty", which is still passed on as the provider package.
        if (fromWhere == 2) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_CLOCKS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Clocks isNeedToUninstallProvider : " + isProviderInstalled);
            // Watch-face bookkeeping is handled before the provider uninstall and the app list
            // update.
            handleWatchfaceUninstallSuccess(packageName, deviceId);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
            // The app list is updated unless the package is wgt-only and its provider is not
            // installed on the host. Font, TTS and IME origins never update the list here.
            if (!isWgtOnly || isProviderInstalled) {
                updateAppListOnUninstalled(2, packageName, 6, deviceId);
            }
            Message watchfaceMessage = HMSetupHandler.getInstance().obtainMessage(GlobalConst.MESSAGE_WATCHFACES_UNINSTALL_COMPLETE);
            Bundle watchfaceBundle = new Bundle();
            watchfaceBundle.putString("deviceId", deviceId);
            watchfaceBundle.putString("PackageName", packageName);
            watchfaceMessage.setData(watchfaceBundle);
            watchfaceMessage.sendToTarget();
        } else if (fromWhere == 3) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_WAPPS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
            if (!isWgtOnly || isProviderInstalled) {
                updateAppListOnUninstalled(3, packageName, 2, deviceId);
            }
        } else if (fromWhere == 4) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_FONTS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess Wapps isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 5) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_TTS");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess TTS isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 6) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_IME");
            String providerPackage = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE).getString(packageName, "empty");
            boolean isProviderInstalled = CommonUtils.isInstalledApplication(HMApplication.getAppContext(), providerPackage);
            Log.d(TAG, "handleWappsUninstallSuccess IME isNeedToUninstallProvider" + isProviderInstalled);
            uninstallProviderAndUpdateUI(packageName, isWgtOnly, isProviderInstalled, providerPackage, deviceId, silent, fromWhere);
        } else if (fromWhere == 8) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_PRELOAD");
            // Preload uninstalls are handled as wgt-only with no provider, and the app list is
            // always updated.
            uninstallProviderAndUpdateUI(packageName, true, false, "empty", deviceId, silent, fromWhere);
            updateAppListOnUninstalled(3, packageName, 2, deviceId);
        } else if (fromWhere == 1) {
            Log.d(TAG, "Uninstall success, fromWhere = UNINSTALL_FROM_APPLICATION_MANAGER");
            // Only origin 1 and the reserved origins clear the stored origin; after the other
            // branches the entry stays.
            SharedPreferences.Editor fromWhereEditor = fromWherePref.edit();
            fromWhereEditor.remove(packageName);
            fromWhereEditor.apply();
            SharedPreferences clockPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences wappPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences fontPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences ttsPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences imePref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String clockProvider = clockPref.getString(packageName, "empty");
            String wappProvider = wappPref.getString(packageName, "empty");
            String fontProvider = fontPref.getString(packageName, "empty");
            String ttsProvider = ttsPref.getString(packageName, "empty");
            String imeProvider = imePref.getString(packageName, "empty");
            // The first non-"empty" provider wins in the fixed order clock, wapp, font, TTS, IME,
            // and appType 1 to 5 follows that order; 0 means none was found.
            int appType = UNKNOWN_APP;
            if (!clockProvider.equals("empty")) {
                removeWgtData(deviceId, clockProvider, false);
                appType = CLOCK_APP;
            } else if (!wappProvider.equals("empty")) {
                removeWgtData(deviceId, wappProvider, false);
                appType = WATCH_APP;
            } else if (!fontProvider.equals("empty")) {
                removeWgtData(deviceId, fontProvider, false);
                appType = FONT_APP;
            } else if (!ttsProvider.equals("empty")) {
                removeWgtData(deviceId, ttsProvider, false);
                appType = TTS_APP;
            } else if (!imeProvider.equals("empty")) {
                removeWgtData(deviceId, imeProvider, false);
                appType = IME_APP;
            }
            if (isWgtOnly) {
                removeWgtData(deviceId, packageName, true);
            }
            updateAppListOnUninstalled(fromWhere, packageName, appType, deviceId);
        } else if (fromWhere == 0 || fromWhere == -1 || fromWhere == 9) {
            Log.d(TAG, "reserved uninstallation done, package name = " + packageName);
            SharedPreferences.Editor fromWhereEditor = fromWherePref.edit();
            fromWhereEditor.remove(packageName);
            fromWhereEditor.apply();
            SharedPreferences clockPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences wappPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences fontPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences ttsPref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences imePref = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String clockProvider = clockPref.getString(packageName, "empty");
            String wappProvider = wappPref.getString(packageName, "empty");
            String fontProvider = fontPref.getString(packageName, "empty");
            String ttsProvider = ttsPref.getString(packageName, "empty");
            String imeProvider = imePref.getString(packageName, "empty");
            int appType = UNKNOWN_APP;
            String providerPackage = "empty";
            if (!clockProvider.equals("empty")) {
                providerPackage = clockProvider;
                appType = CLOCK_APP;
            } else if (!wappProvider.equals("empty")) {
                providerPackage = wappProvider;
                appType = WATCH_APP;
            } else if (!fontProvider.equals("empty")) {
                providerPackage = fontProvider;
                appType = FONT_APP;
            } else if (!ttsProvider.equals("empty")) {
                providerPackage = ttsProvider;
                appType = TTS_APP;
            } else if (!imeProvider.equals("empty")) {
                providerPackage = imeProvider;
                appType = IME_APP;
            }
            if (isWgtOnly) {
                removeWgtData(deviceId, packageName, true);
            }
            // Provider data is removed unless the package is wgt-only and its preload value does
            // not call for provider removal; providerPackage may still be "empty" here.
            if (!isWgtOnly || isNeedToUninstallProvider) {
                removeWgtData(deviceId, providerPackage, false);
            }
            updateAppListOnUninstalled(fromWhere, packageName, appType, deviceId);
            SharedPreferences wgtOnlyPref2 = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            int previousPreload = wgtOnlyPref2.getInt(packageName + "_previous_preload", -1);
            String updateVersionName = wgtOnlyPref2.getString(packageName + "_appUpdateVersionName", null);
            String updateVersion = wgtOnlyPref2.getString(packageName + "_appUpdateVersion", null);
            SharedPreferences.Editor wgtOnlyEditor = wgtOnlyPref2.edit();
            wgtOnlyEditor.remove(packageName + "_appId");
            wgtOnlyEditor.remove(packageName + "_appVersion");
            wgtOnlyEditor.remove(packageName + "_appVersionName");
            wgtOnlyEditor.remove(packageName + "_installedAppName");
            wgtOnlyEditor.remove(packageName + "_isNew");
            wgtOnlyEditor.remove(packageName + "_preload");
            // These three keys are removed only when they held a value; the others are removed
            // unconditionally.
            if (previousPreload != -1) {
                wgtOnlyEditor.remove(packageName + "_previous_preload");
            }
            if (updateVersionName != null) {
                wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
            }
            if (updateVersion != null) {
                wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
            }
            wgtOnlyEditor.remove(packageName + "_packageType");
            wgtOnlyEditor.apply();
            // Non-silent calls report to mInstallHandler only when it is set. Both
            // messages report state 0 and return code 0, keyed to the provider package when the
            // provider needed uninstalling, otherwise to the package itself.
            if (!silent && this.mInstallHandler != null) {
                Message stateMessage = this.mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_UNINSTALLING_STATE);
                Bundle stateBundle = new Bundle();
                if (!isNeedToUninstallProvider) {
                    stateBundle.putString("hPackageName", packageName);
                } else {
                    stateBundle.putString("hPackageName", providerPackage);
                }
                stateBundle.putInt("state", 0);
                stateMessage.setData(stateBundle);
                this.mInstallHandler.sendMessage(stateMessage);
                Message returnCodeMessage = this.mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_UNINSTALL_RESULT);
                Bundle returnCodeBundle = new Bundle();
                if (!isNeedToUninstallProvider) {
                    returnCodeBundle.putString("hPackageName", packageName);
                } else {
                    returnCodeBundle.putString("hPackageName", providerPackage);
                }
                returnCodeBundle.putInt("returnCode", 0);
                returnCodeMessage.setData(returnCodeBundle);
                this.mInstallHandler.sendMessage(returnCodeMessage);
            }
        }
        // The result is sent for every origin except 0 and -1, including 9 and any value no branch
        // handles.
        if (fromWhere != 0 && fromWhere != -1) {
            sendUninstallResult(packageName, silent);
        }
    }

    private void uninstallProviderAndUpdateUI(String packageName, boolean isWGTOnlyInstalled, boolean isNeedToUninstallProvider, String hPackageName, String deviceID, boolean UnInstall_Intiated_from_Gear, int fromwhere) {
        String tag = TAG;
        Log.i(tag, "uninstallProviderAndUpdateUI(packageName : " + packageName + ", isWGTOnlyInstalled : " + isWGTOnlyInstalled + ", isNeedToUninstallProvider :" + isNeedToUninstallProvider + ", hPackageName :" + hPackageName + ", deviceId : " + deviceID + ", UnInstall_Intiated_from_Gear : " + UnInstall_Intiated_from_Gear + ")");
        // The value stored under MODELNAME for this device prefixes every per-device preference
        // file name below. The same prefix must be used wherever these files are read.
        String uniqueId = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (isWGTOnlyInstalled) {
            removeWgtData(deviceID, packageName, true);
            // Maps fromwhere to a different list code: 3→2, 2→6, 4→3, 5→4, 6→5. Any other value,
            // including 0 and 1, updates no list.
            if (fromwhere == 3) {
                updateAppListOnUninstalled(3, packageName, 2, deviceID);
            } else if (fromwhere == 2) {
                updateAppListOnUninstalled(2, packageName, 6, deviceID);
            } else if (fromwhere == 4) {
                updateAppListOnUninstalled(4, packageName, 3, deviceID);
            } else if (fromwhere == 5) {
                updateAppListOnUninstalled(5, packageName, 4, deviceID);
            } else if (fromwhere == 6) {
                updateAppListOnUninstalled(6, packageName, 5, deviceID);
            }
            // The same file name is used by handleWappsUninstallFailure.
            SharedPreferences wgtOnlyPrefs = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
            // Read before edit(). The -1 and null defaults mark absent keys, and only keys found
            // here are removed below.
            int previous_preload = wgtOnlyPrefs.getInt(packageName + "_previous_preload", -1);
            String appUpdateVersionName = wgtOnlyPrefs.getString(packageName + "_appUpdateVersionName", null);
            String appUpdateVersion = wgtOnlyPrefs.getString(packageName + "_appUpdateVersion", null);
            SharedPreferences.Editor prefsEditor = wgtOnlyPrefs.edit();
            prefsEditor.remove(packageName + "_appId");
            prefsEditor.remove(packageName + "_appVersion");
            prefsEditor.remove(packageName + "_appVersionName");
            prefsEditor.remove(packageName + "_isNew");
            prefsEditor.remove(packageName + "_preload");
            prefsEditor.remove(packageName + "_installedAppName");
            if (previous_preload != -1) {
                prefsEditor.remove(packageName + "_previous_preload");
            }
            if (appUpdateVersionName != null) {
                prefsEditor.remove(packageName + "_appUpdateVersionName");
            }
            if (appUpdateVersion != null) {
                prefsEditor.remove(packageName + "_appUpdateVersion");
            }
            // This key list must stay in step with the wgt-only cleanup in
            // handleWappsUninstallFailure.
            prefsEditor.remove(packageName + "_packageType");
            // All removals go out in one apply(), which writes to disk asynchronously.
            prefsEditor.apply();
            Log.d(tag, "WGTOnlyPrefs are cleared for the packageName:" + packageName);
        }
        // Not an else: when a wgt-only package also needs its provider removed, both this block
        // and the one above run.
        if (!isWGTOnlyInstalled || isNeedToUninstallProvider) {
            removeWgtData(deviceID, hPackageName, false);
            // "empty" is the sentinel for "no provider package". hPackageName must not be null,
            // since equals is called on it.
            if (!hPackageName.equals("empty")) {
                Uri pakageURI = Uri.parse("package:" + hPackageName);
                Log.d(tag, "send Intent.ACTION_DELETE to uninstall provider apk from phone, pakageURI = " + pakageURI.getPath());
                Intent intent = new Intent(Intent.ACTION_DELETE, pakageURI);
                // Intent.FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                // the application context rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (fromwhere == 2) {
                Log.d(tag, "uninstallProviderAndUpdateUI(), invalid hPackageName during uninstallation and checking Unistall Package is clock preload app.");
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceID);
                if (iPackageManager != null) {
                    // The setup list is fetched, queried, then set to null. The null call runs
                    // whether or not the package was found.
                    iPackageManager.getClocksSetupList(deviceID);
                    boolean isClockInSetup = iPackageManager.checkClockPackageExistInSetup(deviceID, packageName);
                    iPackageManager.setClocksSetupListToNull(deviceID);
                    if (isClockInSetup) {
                        Log.d(tag, "Clock app is exist in clocksetup list and it is preload app so no need to clear any pref and sending uninstall success response");
                        // A success result (1) is reported only when the package is in the setup
                        // list. Otherwise this path reports nothing.
                        iPackageManager.onWearableAppUninstallResultReceived(deviceID, packageName, 2, 1);
                    }
                }
            } else if (fromwhere == 3) {
                Log.d(tag, "uninstallProviderAndUpdateUI(), invalid hPackageName during uninstallation and checking Unistall Package is Wapp preload app.");
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceID);
                if (iPackageManager != null) {
                    iPackageManager.getWappsSetUpList(deviceID);
                    boolean isWappInSetup = iPackageManager.checkWappPackageExistInSetup(deviceID, packageName);
                    iPackageManager.setWappsSetUpListToNull(deviceID);
                    if (isWappInSetup) {
                        Log.d(tag, "Wapp is exist in clocksetup list and it is preload app so no need to clear any pref and sending uninstall success response");
                        iPackageManager.onWearableAppUninstallResultReceived(deviceID, packageName, 3, 1);
                    }
                }
            }
        }
    }

    /**
     * Posts message 11 with result code 1 to mICHMHandler. UIUpdateRequired is put in the bundle
     * only when true, so receivers see it absent otherwise. With no handler the result is only
     * logged.
     */
    private void sendUninstallResult(String packageName, boolean isUIUpdateRequired) {
        Log.d(TAG, "sendUninstallResult(),wgtOnly uninstall success, provider doesn't exist; so no need to uninstall.");
        if (this.mICHMHandler != null) {
            // Message.obtain takes the message from the global pool. sendToTarget hands it to
            // mICHMHandler, so the message must not be reused afterwards.
            Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
            Bundle bundle = new Bundle();
            bundle.putString("packagename", packageName);
            bundle.putInt("resultcode", 1);
            if (isUIUpdateRequired) {
                bundle.putBoolean("UIUpdateRequired", true);
            }
            message.setData(bundle);
            message.sendToTarget();
            return;
        }
        Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
    }

    /**
     * Handles a failed consumer uninstall. The branch is chosen by the origin recorded in
     * "uninstall_from_where", and each branch removes that record.
     */
    private void handleWappsUninstallFailure(String packageName, String deviceId) throws Exception {
        SharedPreferences uninstallPref = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
        // Defaults to 0 when no origin was recorded for the package, so an unrecorded failure goes
        // to the finish-checker branch. Values outside 0 to 6 only get the finish-checker cleanup
        // above.
        int fromwhere = uninstallPref.getInt(packageName, 0);
        String uniqueId = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "handleWappsUninstallFailure() consumer uninstall failed, fromwhere = " + fromwhere);
        SharedPreferences bside_finish_checker = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = bside_finish_checker.edit();
        // The set returned by getStringSet must not be modified, so its entries are copied into a
        // fresh set, and that copy is edited and written back.
        Set<String> set_update = new HashSet<>();
        Set<String> set_origin = bside_finish_checker.getStringSet("packageName", new HashSet<>());
        for (String name : set_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_update.add(name);
        }
        int count = set_update.size();
        Log.d(TAG, "handleWappsUninstallFailure(), bside_uninstall_finish_checker count = " + count);
        // Drop the failed package from the pending finish-checker set
        Iterator iterator = set_origin.iterator();
        // Stops at the first match. If the package is not in the stored set, nothing is written
        // and the set stays as it was.
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            String name = (String) iterator.next();
            if (name.equals(packageName)) {
                set_update.remove(name);
                editor.putStringSet("packageName", set_update);
                editor.apply();
                break;
            }
        }
        // Starts as true and is cleared only by the _appId check below.
        boolean isUIUpdateRequired = true;
        SharedPreferences wearableInfoForWearableAppsPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
        // The UI update is requested only when the wgt-only file still holds an _appId for this
        // package. A missing key reads as "empty" and turns it off.
        if (wearableInfoForWearableAppsPref.getString(packageName + "_appId", "empty").equals("empty")) {
            isUIUpdateRequired = false;
        }
        // Provider files are checked in a fixed order: clock, wapp, font, tts, ime. Only the first
        // non-"empty" match has its data removed, and the list code passed is 1 to 5 in that
        // order.
        if (fromwhere == 1) {
            Log.d(TAG, "Other than wgtOnly app, uninstall failed.");
            Log.d(TAG, "uninstall from application manager failed due to consumer app uninstallation failure.");
            SharedPreferences.Editor editor2 = uninstallPref.edit();
            editor2.remove(packageName);
            editor2.apply();
            SharedPreferences installedPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences installedWappPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences installedFontWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences installedTTSWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String providerPackage = installedPref.getString(packageName, "empty");
            String wappProviderPackage = installedWappPref.getString(packageName, "empty");
            String fontProviderPackage = installedFontWgtPref.getString(packageName, "empty");
            String ttsProviderPackage = installedTTSWgtPref.getString(packageName, "empty");
            String imeProviderPackage = installedIMEWgtPref.getString(packageName, "empty");
            // The package's own data is removed only when it still has a wgt-only record.
            if (isUIUpdateRequired) {
                removeWgtData(deviceId, packageName, true);
            }
            if (!providerPackage.equals("empty")) {
                removeWgtData(deviceId, providerPackage, false);
                updateAppListOnUninstalled(1, packageName, 1, deviceId);
            } else if (!wappProviderPackage.equals("empty")) {
                removeWgtData(deviceId, wappProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 2, deviceId);
            } else if (!fontProviderPackage.equals("empty")) {
                removeWgtData(deviceId, fontProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 3, deviceId);
            } else if (!ttsProviderPackage.equals("empty")) {
                removeWgtData(deviceId, ttsProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 4, deviceId);
            } else if (!imeProviderPackage.equals("empty")) {
                removeWgtData(deviceId, imeProviderPackage, false);
                updateAppListOnUninstalled(1, packageName, 5, deviceId);
            }
        } else if (fromwhere == 2) {
            // The origin record is removed first, so a later failure for the same package reads
            // the default 0.
            SharedPreferences.Editor editor3 = uninstallPref.edit();
            editor3.remove(packageName);
            editor3.apply();
            // With a wgt-only record, the failure goes to the handler as result 2 with the UI
            // flag. Without one, it goes to the package manager with fromwhere as the type and 2
            // as the result, against 1 on the success path in uninstallProviderAndUpdateUI.
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of clock app failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 2, 2);
                }
            }
        } else if (fromwhere == 3) {
            SharedPreferences.Editor editor4 = uninstallPref.edit();
            editor4.remove(packageName);
            editor4.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of wapp failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 3, 2);
                }
            }
        } else if (fromwhere == 4) {
            SharedPreferences.Editor editor5 = uninstallPref.edit();
            editor5.remove(packageName);
            editor5.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null, can't send uninstall message to ICHostManager");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of font app failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 4, 2);
                }
            }
        } else if (fromwhere == 5) {
            SharedPreferences.Editor editor6 = uninstallPref.edit();
            editor6.remove(packageName);
            editor6.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of tts app failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 5, 2);
                }
            }
        } else if (fromwhere == 6) {
            SharedPreferences.Editor editor7 = uninstallPref.edit();
            editor7.remove(packageName);
            editor7.apply();
            if (isUIUpdateRequired) {
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            } else {
                IPackageManager iPackageManager = CommonUtils.getPackageManager(deviceId);
                if (iPackageManager != null) {
                    Log.d(TAG, "uninstallation of ime app failed.");
                    iPackageManager.onWearableAppUninstallResultReceived(deviceId, packageName, 6, 2);
                }
            }
        } else if (fromwhere == 0) {
            Log.d(TAG, "uninstall from finish checker failed due to consumer uninstall failed");
            SharedPreferences.Editor editor8 = uninstallPref.edit();
            editor8.remove(packageName);
            editor8.apply();
            SharedPreferences installedPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
            SharedPreferences installedWappPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
            SharedPreferences installedFontWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_font_app", Context.MODE_PRIVATE);
            SharedPreferences installedTTSWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
            SharedPreferences installedIMEWgtPref = HMApplication.getAppContext().getSharedPreferences(uniqueId + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
            String providerPackage = installedPref.getString(packageName, "empty");
            String wappProviderPackage = installedWappPref.getString(packageName, "empty");
            String fontProviderPackage = installedFontWgtPref.getString(packageName, "empty");
            String ttsProviderPackage = installedTTSWgtPref.getString(packageName, "empty");
            String imeProviderPackage = installedIMEWgtPref.getString(packageName, "empty");
            // If no provider file lists the package, providerType stays 0 and consumerPackageName
            // stays "empty". In that case removeWgtData below receives "empty".
            int providerType = UNKNOWN_APP;
            String consumerPackageName = "empty";
            if (!providerPackage.equals("empty")) {
                providerType = CLOCK_APP;
                consumerPackageName = providerPackage;
            } else if (!wappProviderPackage.equals("empty")) {
                providerType = WATCH_APP;
                consumerPackageName = wappProviderPackage;
            } else if (!fontProviderPackage.equals("empty")) {
                providerType = FONT_APP;
                consumerPackageName = fontProviderPackage;
            } else if (!ttsProviderPackage.equals("empty")) {
                providerType = TTS_APP;
                consumerPackageName = ttsProviderPackage;
            } else if (!imeProviderPackage.equals("empty")) {
                providerType = IME_APP;
                consumerPackageName = imeProviderPackage;
            }
            // -1 when no preload value is stored. Only 3, 5, 6 and 7 mark the provider as
            // installed.
            int preloadType = wearableInfoForWearableAppsPref.getInt(packageName + "_preload", -1);
            boolean isProviderWasInstalled = false;
            if (preloadType == 6 || preloadType == 3 || preloadType == 5 || preloadType == 7) {
                isProviderWasInstalled = true;
            }
            Log.d(TAG, "handleWappsUninstallFailure(), isProviderWasInstalled = " + isProviderWasInstalled);
            updateAppListOnUninstalled(0, packageName, providerType, deviceId);
            // Provider data is removed when the package has no wgt-only record or its provider was
            // installed. Otherwise the failure is reported to the handler instead.
            if (!isUIUpdateRequired || isProviderWasInstalled) {
                removeWgtData(deviceId, consumerPackageName, false);
            } else {
                Log.d(TAG, "wgtOnly app uninstallation fail as no consumer exists; so no need to uninstall.");
                if (this.mICHMHandler != null) {
                    Message message = Message.obtain(this.mICHMHandler, MESSAGE_UNINSTALL_WGT_ONLY_RESULT);
                    Bundle data_bundle = new Bundle();
                    data_bundle.putString("packagename", packageName);
                    data_bundle.putBoolean("UIUpdateRequired", true);
                    data_bundle.putInt("resultcode", 2);
                    message.setData(data_bundle);
                    message.sendToTarget();
                } else {
                    Log.d(TAG, "mICHMHandler is null; can't send uninstall message to ICHostManager.");
                }
            }
            // Same key cleanup as in uninstallProviderAndUpdateUI, run only when a wgt-only record
            // exists. The two key lists must be changed together.
            if (isUIUpdateRequired) {
                removeWgtData(deviceId, packageName, true);
                // Read before edit() so that optional keys are removed only when present.
                int previous_preload = wearableInfoForWearableAppsPref.getInt(packageName + "_previous_preload", -1);
                String appUpdateVersionName = wearableInfoForWearableAppsPref.getString(packageName + "_appUpdateVersionName", null);
                String appUpdateVersion = wearableInfoForWearableAppsPref.getString(packageName + "_appUpdateVersion", null);
                SharedPreferences.Editor wgtOnlyEditor = wearableInfoForWearableAppsPref.edit();
                wgtOnlyEditor.remove(packageName + "_appId");
                wgtOnlyEditor.remove(packageName + "_appVersion");
                wgtOnlyEditor.remove(packageName + "_appVersionName");
                wgtOnlyEditor.remove(packageName + "_isNew");
                wgtOnlyEditor.remove(packageName + "_preload");
                wgtOnlyEditor.remove(packageName + "_installedAppName");
                if (previous_preload != -1) {
                    wgtOnlyEditor.remove(packageName + "_previous_preload");
                }
                if (appUpdateVersionName != null) {
                    wgtOnlyEditor.remove(packageName + "_appUpdateVersionName");
                }
                if (appUpdateVersion != null) {
                    wgtOnlyEditor.remove(packageName + "_appUpdateVersion");
                }
                wgtOnlyEditor.apply();
            }
        }
    }

    /**
     * Clears an uninstalled package from the cached app lists and then calls manageSetup. Only
     * request types 0, 1 and 7 clear the preferences, but the XML list is updated for every
     * request type. Package types 1 and 6 share the clock files.
     */
    public void updateAppListOnUninstalled(int uninstallRequestType, String bPackageName, int packageType, String deviceId)
    {
        Log.i(TAG, "updateAppListOnUninstalled() - uninstallRequestType : " + uninstallRequestType + " / bPackageName : " + bPackageName +" / packageType : "+ packageType);

        String wearableModelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences prefs = null;

        if (uninstallRequestType == 1 || uninstallRequestType == 0 || uninstallRequestType == 7) {
            switch (packageType) {
                case CLOCK_APP:
                case 6:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "clock" + "_app", Context.MODE_PRIVATE);
                    break;

                case FONT_APP:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "font" + "_app", Context.MODE_PRIVATE);
                    break;

                case IME_APP:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "ime" + "_app", Context.MODE_PRIVATE);
                    break;

                case TTS_APP:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "tts" + "_app", Context.MODE_PRIVATE);
                    break;

                case WATCH_APP:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "wapp" + "_app", Context.MODE_PRIVATE);
                    break;

                default:
                    Log.d(TAG, "HandleWappsInstallResultResponse()-->No need to update shared pref for an unknown group-app.");
                    break;
            }

            //if this pType have a certain SharedPreferences(match)
            if(prefs != null) {
                // "empty" is the not-found sentinel, so a stored alias that is literally "empty"
                // is treated as missing. In that case nothing is removed.
                String appAlias = prefs.getString(bPackageName, "empty");
                if(appAlias.equals("empty")){
                    Log.d(TAG, "updateAppListOnUninstalled(), shared pref for " + appAlias + " can not be updated." );
                }
                else {
                    SharedPreferences.Editor edit = prefs.edit();
                    // The list holds both alias and package-name keys for each app, so both are
                    // removed together.
                    edit.remove(appAlias);
                    edit.remove(bPackageName);
                    // Editor changes are not visible until apply, so this read still sees the
                    // stored value.
                    String masterAppPkgName = prefs.getString(bPackageName + "_master_app_packagename", "empty");
                    if(!masterAppPkgName.equals("empty")) { //slave app case
                        edit.remove(bPackageName + "_master_app_name");
                        edit.remove(bPackageName + "_slave_app_name");
                        edit.remove(bPackageName + "_master_app_packagename");
                        edit.remove(bPackageName + "_master_app_deeplink");
                        // This key is stored under the master's package name, not the slave's.
                        edit.remove(masterAppPkgName + "_consumer_packagename");
                    }

                    edit.apply();
                    Log.d(TAG, "updateAppListOnUninstalled(), updated shared pref for " + appAlias );
                }
            }
        }

        String folderPath = null;
        switch (packageType) {
            case CLOCK_APP:
            case 6:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
                break;

            case FONT_APP:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml", deviceId);
                break;

            case IME_APP:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "imelist.xml", deviceId);
                break;

            case TTS_APP:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "ttslist.xml", deviceId);
                break;

            case WATCH_APP:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", deviceId);
                break;

            default:
                Log.d(TAG, "HandleWappsInstallResultResponse()-->No need to update applist.xml for an unknown group-app.");
                break;
        }

        // Parse, transform and IO errors are printed and swallowed. manageSetup still runs after a
        // failure.
        if (folderPath != null) {
            InputStream in= null;
            try {
                File targetXML = new File(folderPath);
                in = new BufferedInputStream(new FileInputStream(targetXML));
                Document doc= DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                Element targetElem= null;
                NodeList child= doc.getElementsByTagName("item");
                int numOfItems = child.getLength();
                Log.d( TAG, "updateAppListOnUninstalled() - path : "+folderPath+" / nodelist_count : "+numOfItems);

                // Only the first item whose PackageName matches is handled. Items with no
                // PackageName child never match.
                for (int i= 0; i<numOfItems; i++) {
                    Element e= (Element) child.item(i);
                    Node k = e.getElementsByTagName("PackageName").item(0);
                    if (bPackageName.equals(k == null ? null : k.getTextContent())) {
                        targetElem= e;
                        break;
                    }
                }

                // Every type except TTS removes the matched element. TTS sets this to false and
                // may set it back.
                boolean forceRemove = true;
                if (targetElem != null) {
                    Node shownNode = null;
                    switch(packageType) {
                        case CLOCK_APP:
                        case 6:

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                // The first item in document order becomes the shown clock. This
                                // element may be the one that is about to be removed.
                                Element targetElement = (Element) child.item(0);
                                Log.d(TAG, "updateAppListOnUninstalled() - idle clock was removed. so, set new idle clock to " + targetElement.getElementsByTagName("PackageName").item(0).getTextContent());
                                targetElement.getElementsByTagName("IsShown").item(0).setTextContent("true");
                                // Type 6 is passed on as 1 only when the shown clock was removed.
                                // manageSetup below then sees 1 even though the call came in as 6.
                                packageType = CLOCK_APP;
                            }
                            break;

                        case IME_APP: {

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                // The default IME and font are read from one preferences file that
                                // is not keyed by device.
                                SharedPreferences devinfo= HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                                String def_ime_class= devinfo.getString("DEFAULT_IME_CLASSNAME", null);
                                Log.d(TAG, "updateAppListOnUninstalled(), idle ime was removed and default ime class: " + def_ime_class);
                                if (def_ime_class != null) {
                                    // Searches all items, including the one being uninstalled, for
                                    // the default class. If nothing matches, no item is left
                                    // shown.
                                    for (int i= 0; i<numOfItems; i++) {
                                        Element e= (Element) child.item(i);
                                        Node k = e.getElementsByTagName("ClassName").item(0);
                                        if (def_ime_class.equals(k == null ? null : k.getTextContent())) {
                                            Node subNode = e.getElementsByTagName("IsShown").item(0);
                                            // Older entries may lack IsShown, so it is created
                                            // before it is set.
                                            if (subNode == null) {
                                                subNode = doc.createElement("IsShown");
                                                e.appendChild(subNode);
                                                Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: " + bPackageName);
                                            }
                                            subNode.setTextContent("true");
                                            Log.d(TAG, "updateAppListOnUninstalled(), default ime-->set shown status to true");
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case FONT_APP: {

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                SharedPreferences devinfo= HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                                String def_font_name= devinfo.getString("DEFAULT_FONT_FAMILYNAME", null);
                                Log.d(TAG, "updateAppListOnUninstalled(), idle font was removed and default font family: " + def_font_name);
                                if (def_font_name != null) {
                                    for (int i= 0; i<numOfItems; i++) {
                                        Element e= (Element) child.item(i);
                                        Node k = e.getElementsByTagName("FamilyName").item(0);
                                        if (def_font_name.equals(k == null ? null : k.getTextContent())) {
                                            Node subNode = e.getElementsByTagName("IsShown").item(0);
                                            // Older entries may lack IsShown, so it is created
                                            // before it is set.
                                            if (subNode == null) {
                                                subNode = doc.createElement("IsShown");
                                                e.appendChild(subNode);
                                                Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+bPackageName);
                                            }
                                            subNode.setTextContent("true");
                                            Log.d(TAG, "updateAppListOnUninstalled(), default clock-->set shown status to true");
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case WATCH_APP:
                            break;

                        case TTS_APP:

                            // These preferences are opened again here, even if the request type
                            // skipped the cleanup above.
                            SharedPreferences ttshared = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "tts" + "_app", Context.MODE_PRIVATE);
                            // The entry is dropped only when the stored flag is exactly "false". A
                            // missing flag defaults to "true", so the entry is kept and marked not
                            // installed.
                            boolean preFlag = "false".equals(ttshared.getString(bPackageName + "_pre_list_flag", "true"));

                            SharedPreferences.Editor ttseditor = ttshared.edit();
                            // The flag is always cleared, whichever branch runs below, so a second
                            // uninstall of the same package reads the default.
                            ttseditor.remove(bPackageName + "_pre_list_flag");
                            ttseditor.apply();
                            forceRemove = false;

                            if (preFlag) {
                                forceRemove = true;
                            } else {
                                // Older entries may lack IsInstalled, so the tag is added before
                                // it is set to false.
                                shownNode = targetElem.getElementsByTagName("IsInstalled").item(0);
                                if (shownNode == null) {
                                    shownNode = doc.createElement("IsInstalled");
                                    targetElem.appendChild(shownNode);
                                    Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was added for app: " + bPackageName);
                                }
                                shownNode.setTextContent("false");
                                Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was set to false for app: " + bPackageName);
                            }
                            break;

                        default:
                            Log.d(TAG, "updateAppListOnUninstalled()-->No need to update nodes in applist.xml for an unknown group-app.");
                            break;
                    }

                    // Runs after the shown state has been moved to another item. The removed
                    // element's own IsShown value no longer matters.
                    if (forceRemove) targetElem.getParentNode().removeChild(targetElem);
                }

                // The file is rewritten even when no matching item was found. In that case the
                // content is re-serialized unchanged.
                Transformer tran= TransformerFactory.newInstance().newTransformer();
                tran.transform( new DOMSource(doc), new StreamResult(targetXML));
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (DOMException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the reader whether or not the parse or the write succeeded.
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        manageSetup(packageType, deviceId);
    }

    /**
     * Builds the per-device-type directory, ending with a separator. For example, files dir
     * "/data/x/files" and type "t" give "/data/x/files/t/".
     */
    public static String getInternalPathForDeviceType(Context pContext, String deviceType) {
        String path = getInternalFilePath(pContext) + File.separator + StatusUtils.getDeviceType(deviceType) + File.separator;

        Log.i(TAG, "getInternalPathForDeviceType "+path);
        return path;
    }

    public static String getInternalFilePath(Context pContext) {
        return pContext.getFilesDir().getPath();
    }

    /**
     * Re-requests installation on the wearable for every request id saved in
     * "dummy_apk_installed". Entries that cannot be sent are purged from the preferences, and
     * entries whose consumer file could not be built are left unchanged.
     */
    private void handleReservedAppInstallation(String deviceId) throws RemoteException {
        Log.d(TAG, "handleReservedAppInstallation()");
        SharedPreferences prefs_install = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed",
                Context.MODE_PRIVATE);
        // SharedPreferences forbids changing the set returned by getStringSet, so ids are dropped
        // from the copy below and the copy is written back.
        Set<String> set_install_origin = prefs_install.getStringSet("requestId", new HashSet<String>());
        Set<String> set_install_update = new HashSet<String>();
        for (String name : set_install_origin) {
            Log.d(TAG, "name: " + name + " in [set_origin] update to [set_update]");
            set_install_update.add(name);
        }

        IPackageManager manager = CommonUtils.getPackageManager(deviceId);
        int count = set_install_update.size();
        Log.d(TAG, "handleReservedAppInstallation(), dummy count = " + count);

        // With no pending ids no editor is opened and the preferences stay untouched.
        if (count > 0) {
            SharedPreferences.Editor editor = prefs_install.edit();
            // The loop walks the original set while removing from the copy, so removals never
            // disturb the iteration.
            for (String name : set_install_origin) {
                // A consumer file left over from an interrupted installation is deleted first
                String p_old_filepath = prefs_install.getString(name + "_filepath", "empty");
                if (!p_old_filepath.equals("empty")) {
                    Log.d(TAG, "Consumer file was not deleted as processDisconnected() was called before saving app data.");
                    File oldFile = new File(p_old_filepath);
                    if (oldFile.exists() && !oldFile.delete()) {
                        Log.d(TAG, "handleReservedAppInstallation(), Unable to delete previously used consumer file.");
                    }
                }

                String p_packagename = prefs_install.getString(name, "empty");
                String p_backup_filepath = prefs_install.getString(name + "_backup_filepath", "empty");
                String tempSignaturePath = null;
                String signatureFilePath;
                String consumerPath;
                // Without a package manager both paths stay null, so the request falls through to
                // the cleanup branch and is dropped.
                if (manager != null) {
                    String deviceType = manager.getDeviceType(deviceId);
                    consumerPath = manager.saveConsumerApp(deviceId, p_packagename, null);
                    signatureFilePath = manager.getSignatureFilePath(p_packagename, deviceType);
                    tempSignaturePath = manager.getTemporaryPath(deviceType, signatureFilePath, "signature.zip");
                } else {
                    Log.d(TAG, "handleReservedAppInstallation(), PackageManager instance is null.");
                    consumerPath = null;
                    signatureFilePath = null;
                }
                Log.d(TAG, "Signature file path for " + p_packagename + ": " + tempSignaturePath);

                if (manager != null && consumerPath != null) {
                    // wgt-in-apk case: the signature is packed together with the consumer file
                    if (tempSignaturePath != null) {
                        consumerPath = manager.saveCompressedConsumerApp(consumerPath, tempSignaturePath, 3);
                    } else {
                        Log.d(TAG, "Other than wgtInApk Installation case: " + p_packagename);
                    }
                    Log.d(TAG, "Consumer file path for " + p_packagename + ": " + consumerPath);
                    // A null result from the compression step leaves this id in the set with its
                    // preferences unchanged, so a later pass can retry it.
                    if (consumerPath != null) {
                        editor.remove(name + "_from");
                        // _from is forced to 2 before sending. processDisconnected reads the same
                        // key, defaults it to 2, and informs the app store only for 1.
                        editor.putInt(name + "_from", 2);
                        editor.remove(name + "_filepath");
                        // The path is stored so the file can be deleted on the next pass or on
                        // disconnect if this install is interrupted.
                        editor.putString(name + "_filepath", consumerPath);
                        requestInstallApkToWearable(name, deviceId, consumerPath, null, 2);
                    } else {
                        Log.d(TAG, "handleReservedAppInstallation(), Consumer path is null for requestId: " + name);
                    }
                } else {
                    Log.d(TAG, "dummy apk uninstalled before install watch-side installation, do nothing.");
                    set_install_update.remove(name);
                    // Besides the id-based keys, the entry keyed by the package name itself is
                    // removed too.
                    editor.remove(p_packagename);
                    editor.remove(name);
                    editor.remove(name + "_from");
                    editor.remove(name + "_filepath");
                    editor.remove(name + "_isNew");
                    editor.remove(name + "_master_app_name");
                    editor.remove(name + "_master_app_packagename");
                    editor.remove(name + "_master_app_deeplink");
                    editor.remove(name + "_backup_filepath");
                    if (signatureFilePath != null && !signatureFilePath.equals("empty")) {
                        editor.remove(name + "_signature_filepath");
                    }
                    if (!p_backup_filepath.equals("empty")) {
                        Log.d(TAG, "handleReservedAppInstallation() backupFilePath :" + p_backup_filepath);
                        editor.remove(name + "_backup_filepath");
                    }
                    // false selects removal of the signature data, not of the wgt.
                    removeWgtData(deviceId, p_packagename, false);
                    if (tempSignaturePath != null) {
                        File signatureFile = new File(tempSignaturePath);
                        if (signatureFile.exists() && !signatureFile.delete()) {
                            Log.d(TAG, "handleReservedAppInstallation(), Unable to delete temporary signature file.");
                        }
                    } else {
                        Log.d(TAG, "handleReservedAppInstallation(), No need to delete temporary signature file.");
                    }
                }
            }
            // Ids removed above disappear from "requestId"; all others are kept for later passes.
            editor.putStringSet("requestId", set_install_update);
            editor.apply();
        }
    }

    /**
     * removeWgt chooses between removing the wgt and removing the signature from Tizen data. A
     * missing package manager counts as "not deleted". The result is only logged.
     */
    public void removeWgtData(String deviceId, String packageName, boolean removeWgt) {
        Log.d(TAG, "removeWgtData(" + packageName + ", " + removeWgt + ")");
        IPackageManager manager = CommonUtils.getPackageManager(deviceId);
        boolean deleted;
        if (manager != null) {
            deleted = removeWgt ? manager.removeWgtFromTizenData(packageName)
                    : manager.removeSignFromTizenData(packageName);
        } else {
            Log.d(TAG, "PackageManager instance is null.");
            deleted = false;
        }
        if (deleted) {
            Log.d(TAG, "Tizen file deleted for " + packageName);
        } else {
            Log.d(TAG, "Fialed to delete tizen file for " + packageName);
        }
    }

    /**
     * Drops an uninstalled watchface from the clock list and the clock order. An unknown package
     * name returns before anything is changed.
     */
    private void handleWatchfaceUninstallSuccess(String packageName, String deviceId) {
        Log.i(TAG, "handleWatchfaceUninstallSuccess() - packageName : " + packageName + "deviceId : " + deviceId);
        SetupManager setupManager = ManagerUtils.getSetupMgr(deviceId);
        if (setupManager != null) {
            String clockListPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml",
                    deviceId);
            try {
                ArrayList<ClocksSetup> clocksSetupList = setupManager.getClockSetupList();
                if (clocksSetupList == null) {
                    Log.e(TAG, "clocksSetupList is null!!!");
                    return;
                }
                ClocksSetup uninstalledClock = null;
                for (ClocksSetup setup : clocksSetupList) {
                    if (setup.getPackageName().equals(packageName)) {
                        uninstalledClock = setup;
                        break;
                    }
                }
                if (uninstalledClock == null) {
                    return;
                }
                ArrayList<ClocksOrderSetup> clocksOrderSetupList = setupManager.getClockOrderSetupList();
                // The order list is rewritten only when it has entries; an empty or null list is
                // left as is.
                if (clocksOrderSetupList != null && !clocksOrderSetupList.isEmpty()) {
                    setupManager.removeClocksOrderSetup(packageName);
                    setupManager.saveClocksOrderXML();
                }
                Log.d(TAG, "handleWatchfaceUninstallSuccess() - Remove watchface [" + uninstalledClock.getPackageName()
                        + "] from clocksSetupList.");
                // The in-memory list is changed first, then written to clocklist.xml, then handed
                // back to the setup manager.
                clocksSetupList.remove(uninstalledClock);
                ClockUtils.writeClocksListXML(clockListPath, clocksSetupList);
                setupManager.setChangedClockSetup(clocksSetupList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "setupManager is null!!!");
        }
    }

    /**
     * Every package still in "bside_uninstall_finish_checker" gets a new uninstall request for the
     * currently connected "Gear" device. The set itself is not cleared here.
     */
    private void handleReservedAppUninstallation(String deviceId) {
        Log.d(TAG, "handleReservedAppUninstallation()");
        Set<String> set = HMApplication.getAppContext()
                .getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE)
                .getStringSet("packageName", new HashSet<String>());
        Log.d(TAG, "check reserved uninstallation count = " + set.size());
        if (set.size() > 0) {
            String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            for (String packageName : set) {
                Log.d(TAG, "sap connected again, try to uninstall " + packageName + " from B-device.");
                requestUninstallAppToWearable(connectedDeviceId, packageName, 0);
            }
        }
    }

    /**
     * Cleans up installs and uninstalls that were still pending when the connection dropped. It
     * then reports "disconnected" to the app store and to external listeners, whether or not
     * anything was pending.
     */
    public void processDisconnected(String deviceId) {
        Log.d(TAG, "processDisconnected(" + deviceId + ")");
        Context context = HMApplication.getAppContext();
        SharedPreferences prefs_install = context.getSharedPreferences("dummy_apk_installed",
                Context.MODE_PRIVATE);
        Set<String> set_install_origin = prefs_install.getStringSet("requestId", new HashSet<String>());
        Log.d(TAG, "processDisconnected(), Install dummy count = " + set_install_origin.size());

        String p_packagename = "";
        String p_signature_filepath = "";
        String p_backup_filepath = "";
        String p_filepath = "";
        int p_from = -1;
        String p_master_app_name = "";
        String p_master_app_packagename = "";
        String p_master_app_deeplink = "";
        // Per-device preference files are named with this model-name prefix.
        String wearablePrefix = PrefUtils.getPreferenceWithFilename(context, deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");

        if (set_install_origin.size() > 0) {
            Set<String> set_install_update = new HashSet<String>();
            Iterator<String> install_iterator = set_install_origin.iterator();
            while (install_iterator.hasNext()) {
                String name = install_iterator.next();
                Log.d(TAG, "processDisconnected()-->name: " + name + " in [set_origin] updating to [set_update]");
                set_install_update.add(name);
            }

            String p_updating_state = "";
            SharedPreferences.Editor editor = prefs_install.edit();
            Iterator<String> install_iterator2 = set_install_origin.iterator();
            while (install_iterator2.hasNext()) {
                String name = install_iterator2.next();

                // A missing _from reads as 2, which never triggers the app-store message below.
                p_from = prefs_install.getInt(name + "_from", 2);
                p_updating_state = prefs_install.getString(name, "empty");
                p_packagename = prefs_install.getString(name, "empty");
                p_master_app_name = prefs_install.getString(name + "_master_app_name", "empty");
                p_master_app_packagename = prefs_install.getString(name + "_master_app_packagename", "empty");
                p_master_app_deeplink = prefs_install.getString(name + "_master_app_deeplink", "empty");
                p_filepath = prefs_install.getString(name + "_filepath", "empty");
                p_signature_filepath = prefs_install.getString(name + "_signature_filepath", "empty");
                p_backup_filepath = prefs_install.getString(name + "_backup_filepath", "empty");

                boolean isWGTOnlyInstalled = false;
                boolean isProviderAppInstalled = false;

                // This will be true, if wgt-only case
                if (p_packagename.startsWith("http://yourdomain/")) {
                    isWGTOnlyInstalled = true;
                }

                // A provider app installed on the phone marks the wgt-in-apk case. This takes
                // precedence even when the wgt-only prefix matches.
                if (CommonUtils.isInstalledApplication(context, p_packagename)) {
                    // This will be true for wgt-in-apk-case
                    isProviderAppInstalled = true;
                }

                Log.d(TAG, "processDisconnected()-->sInstallFileTransferFlag = " + sInstallFileTransferFlag);

                Log.d(TAG, "processDisconnected()-->isWGTOnlyInstalled = " + isWGTOnlyInstalled +  "isProviderAppInstalled="+ isProviderAppInstalled);

                if (isWGTOnlyInstalled && (!isProviderAppInstalled)) {
                    Log.d(TAG, "wgt-only case while SAP/BT disconnected and installation request: from = " + p_from);
                    // When the transfer flag is set, three messages are posted to the same handler
                    // in this order. Otherwise a single 1983 message with -1002 is posted.
                    if(sInstallFileTransferFlag) {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected after consumer was sent to B side");
                        if(mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store  where consumer file was sent.");
                            Message msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_PACKAGE_NAME_WGT_ONLY);
                            Bundle bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putString("filePath", p_filepath);
                            msg.setData(bundle);
                            msg.sendToTarget();

                            msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALLING_STATE);
                            bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putInt("state", 1);
                            msg.setData(bundle);
                            mInstallHandler.sendMessage(msg);

                            msg = mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_INSTALL_RESULT);
                            bundle = new Bundle();
                            bundle.putString("hPackageName", name);
                            bundle.putInt("returnCode", 1);
                            msg.setData(bundle);
                            mInstallHandler.sendMessage(msg);
                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding connection lost and file has been sent.");
                        }
                    } else {
                        Log.d(TAG, "wgt-only case while SAP/BT disconnected before consumer was sent to B side");
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-only - Informing app store where consumer file was not sent yet.");
                            Message msg = mInstallHandler
                                    .obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE, HMSamsungAppStoreService.INSTALL_FAIL_SAP_CONNECTION, -1);
                            msg.sendToTarget();

                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    editor.remove(name); // <packagename, updating state>
                    editor.remove(p_packagename);
                    editor.remove(name + "_from");
                    editor.remove(name + "_isNew");
                    editor.remove(name + "_master_app_name");
                    editor.remove(name + "_master_app_packagename");
                    editor.remove(name + "_master_app_deeplink");
                    editor.remove(name + "_filepath");
                    if (!p_signature_filepath.equals("empty")) {
                        editor.remove(name + "_signature_filepath");
                    }
                    if (!p_backup_filepath.equals("empty")) {
                        editor.remove(name + "_backup_filepath");
                    }
                    editor.apply();

                    SharedPreferences.Editor editorWgtOnlyInstalledInformation = HMApplication
                            .getAppContext()
                            .getSharedPreferences(wearablePrefix + "_bnr_installed_wgt_only_app",
                                    Context.MODE_PRIVATE).edit();
                    // The wgt-only record kept per device also loses its deep-link skip marker.
                    editorWgtOnlyInstalledInformation.remove(name + "_skipDeepLink");
                    editorWgtOnlyInstalledInformation.apply();

                } else if (isProviderAppInstalled) {
                    Log.d(TAG, "wgt-in-apk case while SAP/BT disconnected and installation request: from = " + p_from);
                    boolean isNeedToNotifyUser = true;
                    // A request with _from == 1 is reported to the app store, and the user
                    // notification is then skipped. Without a handler the user is still notified.
                    if (p_from == 1) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "wgt-in-apk - Informing app store where SAP/BT disconnected after consumer file was sent.");
                            Message msg = mInstallHandler
                                    .obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE, HMSamsungAppStoreService.INSTALL_FAIL_SAP_CONNECTION, -1);
                            msg.sendToTarget();
                            isNeedToNotifyUser = false;
                        } else {
                            Log.d(TAG, "Unable to inform SamsungApps client regarding file could not be sent due to connection lost.");
                        }
                    }

                    Log.d(TAG, "processDisconnected()-->isNeedToNotifyUser = " + isNeedToNotifyUser);
                    // The notification is sent only when no file transfer was flagged and the app
                    // store was not told.
                    if(!sInstallFileTransferFlag && isNeedToNotifyUser) {
                        // A missing _isNew counts as a new install, so the "install failed" text
                        // is the default.
                        boolean newInstall = prefs_install.getBoolean(name + "_isNew", true);

                        String notiMessage;
                        if (newInstall) {
                            notiMessage = context.getString(R.string.install_fail_dueto_connection_lost);
                        } else {
                            notiMessage = context.getString(R.string.update_fail_dueto_connection_lost);
                        }
                        Log.d(TAG, "Show disconnect notification: " + notiMessage);
                        Bundle bundle = new Bundle();
                        bundle.putString("notiMessage", notiMessage);
                        String action = "com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST";
                        Intent intent = new Intent(action);
                        intent.putExtras(bundle);
                        BroadcastHelper.sendBroadcast(context, intent);
                    }
                    // Remove apk file

                    String value = prefs_install.getString(name + "_filepath", "empty");
                    Log.d(TAG, "Installation failed due to sap disconnected, filePath = " + value);
                    File f = new File(value);
                    if (f.exists()) {
                        if (f.delete()) {
                            Log.d(TAG, value + " deleted.");
                        } else {
                            Log.d(TAG, value + " could not be deleted.");
                        }
                    }

                } else {
                    // Requests of neither type are only logged; their _filepath is still removed
                    // below.
                    Log.d(TAG, "processDisconnected(), Invalid app type installation.");
                }

                // Runs for every request, so handleReservedAppInstallation finds no leftover file
                // path for these ids.
                editor.remove(name + "_filepath");
            }

            editor.putStringSet("packageName", set_install_update);
            editor.apply();
        }

        /* get PackageManager instance */
        IPackageManager manager = CommonUtils.getPackageManager(deviceId);

        if (manager != null) {
            // Called on every disconnect, whether or not any install was pending.
            manager.autoUpdateInstallResponse("", 0, 2);
        }

        SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker",
                Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("packageName", new HashSet<String>());
        Log.d(TAG, "processDisconnected(), bside_uninstall_finish_checker count = " + set.size());

        // A non-empty set means uninstalls requested on the wearable side have not finished.
        if (set.size() > 0) {
            if(mInstallHandler != null ) {
                mInstallHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL, HMSamsungAppStoreService.INSTALL_FAIL_SAP_CONNECTION, -1).sendToTarget();
            } else {
                Log.d(TAG, "Unable to inform SamsungApps client regarding Uninstall request not be sent due to connection lost.");
            }

            try {
                // Blocks the caller for half a second after the message is posted and before any
                // uninstall screen is launched. An interrupt only cuts the pause short.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            final String ERROR_DATA_NOT_FOUND = "empty";

            SharedPreferences prefsUninstall = HMApplication.getAppContext()
                    .getSharedPreferences("uninstall_from_where",
                            Context.MODE_PRIVATE);

            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String requestId = iterator.next();

                // A missing entry reads as 0, which hits the default branch and leaves no provider
                // to uninstall.
                int from = prefsUninstall.getInt(requestId, 0);
                String providerName = ERROR_DATA_NOT_FOUND;

                // Find the provider package by the client that requested the uninstallation
                switch (from) {
                    // Each requester value selects the per-device preference file that maps the
                    // request id to its provider package.
                    case 2:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_clock_app",
                                        Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_clock_app " + providerName);
                        break;
                    case 3:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_wapp_app",
                                        Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_wapp_app " + providerName);
                        break;
                    case 4:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_font_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_font_app " + providerName);
                        break;
                    case 5:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_tts_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_tts_app " + providerName);
                        break;
                    case 6:
                        providerName = HMApplication.getAppContext()
                                .getSharedPreferences(wearablePrefix + "_bnr_installed_ime_app", Context.MODE_PRIVATE)
                                .getString(requestId, ERROR_DATA_NOT_FOUND);
                        Log.d(TAG, "processDisconnected(), check pref installed_ime_app " + providerName);
                        break;
                    default:
                        Log.d(TAG, "No need to find provider packageName for app " + requestId);
                        break;
                }

                // Do not uninstall the provider app of a wgt-only app unless its preload type requires it.
                SharedPreferences wgtOnlyInstalledInformation = HMApplication.getAppContext()
                        .getSharedPreferences(wearablePrefix + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE);
                // A request counts as wgt-only only when an _appId is stored for it.
                boolean isWGTOnlyInstalled = !wgtOnlyInstalledInformation.getString(requestId + "_appId",
                        ERROR_DATA_NOT_FOUND).equals(ERROR_DATA_NOT_FOUND);
                int preloadType = wgtOnlyInstalledInformation.getInt(requestId + "_preload", -1);
                // Only these preload types require the provider to be removed as well. A missing
                // value (-1) does not.
                boolean isNeedToUninstallProvider = (preloadType == 6 ||
                        preloadType == 3 ||
                        preloadType == 5 ||
                        preloadType == 7);
                Log.d(TAG, "processDisconnected(), isNeedToUninstallProvider = " + isNeedToUninstallProvider);

                // Providers of non-wgt-only apps always get the uninstall screen. Wgt-only
                // providers get it only for the preload types above.
                if (isWGTOnlyInstalled == false || isNeedToUninstallProvider) {
                    if (providerName.equals(ERROR_DATA_NOT_FOUND) == false) {
                        Log.d(TAG,
                                "processDisconnected(), uninstalling provider app: " + providerName + " (by launching uninstall intent)");

                        Uri packageURI = Uri.parse("package:" + providerName);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                        // Required because the activity is started from the application context,
                        // not from an activity.
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // ACTION_DELETE opens the system uninstall confirmation; nothing is
                            // removed without the user. A missing handler is only printed.
                            HMApplication.getAppContext().startActivity(uninstallIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "processDisconnected(), invalid hPackageName during uninstallation.");
                    }
                }
            }
        }

        sendConnectionInfoToAppstore(HMApplication.getAppContext(), deviceId, "disconnected");
        sendConnectionInfoToExternal(HMApplication.getAppContext(), deviceId, "disconnected");
    }

    private void manageSetup(int category, String deviceId) {
        Log.d(TAG, "manageSetup("+category+", "+deviceId+")");
        SetupManager sMgr = ManagerUtils.getSetupMgr(deviceId);
        String deviceType = StatusUtils.getDeviceType(deviceId);

        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);
        if (sMgr != null && deviceType != null) {
            switch (category) {
                case 1:
                    Log.d(TAG,  "Refreshing Clocks...");
                    sMgr.manageSetupInfo(1);
                    break;
                case 2:
                    Log.d(TAG,  "Refreshing MyApps...");
                    sMgr.manageSetupInfo(2);
                    break;
                case 3:
                    Log.d(TAG,  "Refreshing Fonts...");
                    sMgr.manageSetupInfo(8);
                    break;
                case 4:
                    Log.d(TAG,  "Refreshing TTS...");
                    sMgr.manageSetupInfo(9);
                    break;
                case 5:
                    Log.d(TAG,  "Refreshing IME...");
                    sMgr.manageSetupInfo(10);
                    break;
                case 6:
                    Log.d(TAG,  "Refreshing Clocks without idle clock sync...");
                    sMgr.manageSetupInfo(6);
                    break;
                default:
                    Log.d(TAG, "No need to sync data and refresh apps...");
                    break;
            }
        } else {
            Log.e(TAG, "SetupManager instance is null or, deviceType is invalid.");
        }
    }

    private void handleInstallHostAppRequest(String fJSONString, String deviceId) {
        Log.d(TAG,  "handleInstallHostAppRequest()");
        String pkgName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "pkg_name");
        String deeplinkURL = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "deeplink_url");
        String appType = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_REQ, fJSONString, "download_type");

        String appID = null; // passed to the web store on non-Samsung devices
        if(deeplinkURL.startsWith("samsungapps://")) {
            String[] extractToken = deeplinkURL.split("/");
            int length = extractToken.length;
            appID = extractToken[length - 1];
            Log.d(TAG,  "deeplinkappidparse:"+appID);

            if (CommonUtils.isSamsungDevice()) {
                if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                    Intent SamsungAppNotEnableIntent = new Intent("com.samsung.android.gearfit2plugin.samsungApps_disabled");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), SamsungAppNotEnableIntent);
                    return;
                }
                deeplinkURL = deeplinkURL + "?source=gmfromgear";
            }
        } else if (deeplinkURL.startsWith("GearApps://")) {
            Log.d(TAG,"handleInstallHostAppRequest(), GearApps case.");
            openGalaxyAppStoreFromGearStore(deeplinkURL, deviceId);
            return;
        }
        Log.d(TAG,  "handleInstallHostAppRequest() Response from WMS : mPkagName = " + pkgName + ", mDeeplinkURL = " + deeplinkURL + ", mApptype = " + appType);

        if ((System.currentTimeMillis() - nExeTime) < 700 ) {
            Log.d(TAG,"handleInstallHostAppRequest blocked doulbe execution:");
            Log.d(TAG,"System.currentTimeMillis() - nExeTime = "+ (System.currentTimeMillis() - nExeTime));
            nExeTime = System.currentTimeMillis();
            JSONObject mInstallHostAppJSON = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_RES, deviceId, "true");
            JSONSender.getInstance().sendNotSecureMessage(mInstallHostAppJSON.toString());
            return;
        }
        nExeTime = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra("isGear", true);
        if ("phone".equalsIgnoreCase(appType)) {
            intent.setData(Uri.parse(deeplinkURL));
            if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            try {
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                HMApplication.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "menu_samsungapps Exception");
            }
        } else {
            if (!CommonUtils.isSamsungDevice()) {
                Log.d(TAG,  "Non-Samusng device launching the webstore");
                Intent webStoreIntent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
                webStoreIntent.putExtra("deviceId", deviceId);
                // samsungappsID
                if(appID != null){
                    webStoreIntent.putExtra("appID", appID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + appID);
                }
                if(deeplinkURL.contains("categorylist")){
                    String[] extractToken = deeplinkURL.split("/");
                    int length = extractToken.length;
                    String categoryID = extractToken[length - 1];
                    webStoreIntent.putExtra("categoryID", categoryID);
                    Log.d(TAG, "deeplinkappidparse_intentcheck:" + categoryID);
                }
                registerWakeUpReceiver();
                CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), webStoreIntent);
            } else {
                String deviceVersion = StatusUtils.getGearOSVersion(deviceId);
                Log.d(TAG,  "Device Platform Version: "+deviceVersion);
                String tempGearFakeModelName = StatusUtils.getGearFakeModel(deviceId);
                Log.d(TAG,  "Fake model name: "+tempGearFakeModelName);
                if(!"".equals(tempGearFakeModelName) && !"".equals(deviceVersion)) {

                    intent.setData(Uri.parse(deeplinkURL));
                    intent.putExtra("fakeModel", tempGearFakeModelName);
                    intent.putExtra("GOSVERSION", deviceVersion);
                    intent.putExtra("type", "watchface");
                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    try {
                        registerWakeUpReceiver();
                        CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                        HMApplication.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
                        Log.d(TAG, "menu_samsungapps ActivityNotFoundException");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "menu_samsungapps Exception");
                    }
                } else {
                    Log.d(TAG,"Essential Information is missing. Don't start Samsung Apps Store.");
                }
            }
        }
        JSONObject mInstallHostAppJSON = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_INSTALL_HOST_APP_RES, deviceId, "true");
        JSONSender.getInstance().sendNotSecureMessage(mInstallHostAppJSON.toString());
    }

    private void openGalaxyAppStoreFromGearStore(String fDeeplinkURL, String deviceId) {
        Log.d(TAG,  "openGalaxyAppStoreFromGearStore()");
        String apptype = null;
        if (fDeeplinkURL != null) {
            String[] extractToken = fDeeplinkURL.split("/");
            int length = extractToken.length;
            apptype = extractToken[length - 1];
            Log.d(TAG,  "openGalaxyAppStoreFromGearStore() type : "+apptype);
        }

        if (CommonUtils.isSamsungDevice()) {
            if (CommonUtils.isDisabledSamsungApps(HMApplication.getAppContext()) == 0) {
                Intent SamsungAppNotEnableIntent = new Intent("com.samsung.android.gearfit2plugin.samsungApps_disabled");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), SamsungAppNotEnableIntent);
                return;
            }

            if (apptype != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String deviceVersion = StatusUtils.getGearOSVersion(deviceId);
                Log.d(TAG, "Device Platform Version: "+deviceVersion);
                String tempGearFakeModelName = StatusUtils.getGearFakeModel(deviceId);
                intent.putExtra("fakeModel", tempGearFakeModelName);
                intent.putExtra("GOSVERSION", deviceVersion);
                Log.d(TAG,  "openGalaxyAppStoreFromGearStore() Fake model name: "+tempGearFakeModelName);
                if ("Watch".equalsIgnoreCase(apptype)) {
                    Log.d(TAG,  "openGalaxyAppStoreFromGearStore() Watch ");
                    intent.putExtra("type", "watchface");
                    if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 420000000)) {
                        intent.setData(Uri.parse("samsungapps://GearMain/6"));
                        Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/6?source=gmfromgear");
                    } else {
                        intent.setData(Uri.parse("samsungapps://categorylist/0000004252/?source=gmfromgear"));
                        Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://categorylist/0000004252/?source=gmfromgear");
                    }
                } else {
                    intent.setData(Uri.parse("samsungapps://GearMain/0?source=gmfromgear"));
                    Log.d(TAG,  "openGalaxyAppStoreFromGearStore() deeplink : samsungapps://GearMain/0?source=gmfromgear");
                }

                if (CommonUtils.isAvailableSamsungAppsVersion(HMApplication.getAppContext(), 400000000)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    registerWakeUpReceiver();
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    HMApplication.getAppContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() ActivityNotFoundException");
                    Intent nomarketIntent = new Intent("com.samsung.android.gearfit2plugin.nomarketapp_exists");
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), nomarketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "openGalaxyAppStoreFromGearStore() Exception");
                }
            } else {
                Log.d(TAG,  "openGalaxyAppStoreFromGearStore() type is null.");
            }
        } else {
            Log.d(TAG,  "openGalaxyAppStoreFromGearStore() nonsamsung case.");
            Intent webStoreIntent = new Intent("com.samsung.android.gearfit2plugin.Launch_WEBSTORE");
            webStoreIntent.putExtra("deviceId", deviceId);
            if ("Watch".equalsIgnoreCase(apptype)) {
                webStoreIntent.putExtra("categoryID", "0000004252");
            }
            registerWakeUpReceiver();
            CommonUtils.wakeUpScreen(HMApplication.getAppContext());
            BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), webStoreIntent);
        }
    }

    private void registerWakeUpReceiver() {
        Log.d(TAG, "registerWakeUpReceiver");
        IntentFilter wakeup = new IntentFilter();
        wakeup.addAction(Intent.ACTION_SCREEN_ON);
        HMApplication.getAppContext().registerReceiver(wUpReceiver, wakeup);
    }

    public void handleUninstallHostAppRequest(String fJSONString, String deviceId) {
        JSONUtil.HMMessage JSONName = JSONUtil.HMMessage.MGR_WAPPS_UNINSTALL_REQ;
        Log.i(TAG, "handleUninstallHostAppRequest message " + JSONName);

        final String packageName = (String) JSONUtil.fromJSON(JSONName, fJSONString, "packageName");
        final String cPackageName = (String) JSONUtil.fromJSON(JSONName, fJSONString, "companion_packageName");

        String prefixAppid = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        Log.d(TAG, "handleUninstallHostAppRequest bPackageName :" + packageName);
        final SharedPreferences clocksPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        final SharedPreferences myAppsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        final SharedPreferences fontsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        final SharedPreferences ttsPackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        final SharedPreferences ImePackage = HMApplication.getAppContext().getSharedPreferences(prefixAppid + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        final String clockHpackageName = clocksPackage.getString(packageName, "empty");
        final String wappHPackageName = myAppsPackage.getString(packageName, "empty");
        final String fontHPackageName = fontsPackage.getString(packageName, "empty");
        final String ttsHPackageName = ttsPackage.getString(packageName, "empty");
        final String imeHPackageName = ImePackage.getString(packageName, "empty");
        Log.d(TAG, "handleUninstallHostAppRequest clockHpackageName= " + clockHpackageName);
        Log.d(TAG, "handleUninstallHostAppRequest wappHPackageName= " + wappHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest fontHPackageName= " + fontHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest ttsHPackageName= " + ttsHPackageName);
        Log.d(TAG, "handleUninstallHostAppRequest imeHPackageName= " + imeHPackageName);

        // Records the category the app is uninstalled from:
        // 2 clocks, 3 my apps, 4 fonts, 5 TTS, 6 IME
        if (clockHpackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 2);
            editor1.apply();
        } else if (wappHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 3);
            editor1.apply();
        } else if (fontHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 4);
            editor1.apply();
        } else if (ttsHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 5);
            editor1.apply();
        } else if (imeHPackageName != "empty") {
            SharedPreferences prefs1 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.putInt(packageName, 6);
            editor1.apply();
        } else {
            // Not found in the installed-app preferences: look it up in the MyApps setup list,
            // then in the clocks setup list.
            SetupManager setupMgr = ManagerUtils.getSetupMgr(deviceId);
            boolean foundApp = false;

            ArrayList<MyAppsSetup> myAppsSetupList = setupMgr.getMyAppsSetupList();
            if (myAppsSetupList != null && myAppsSetupList.size() != 0) {
                for (int failCount = 0; failCount < myAppsSetupList.size(); failCount++) {
                    Log.d(TAG, myAppsSetupList.get(failCount).getPackageName() + " " + packageName + " ");
                    if (myAppsSetupList.get(failCount).getPackageName().equals(packageName)) {
                        SharedPreferences prefs2 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = prefs2.edit();
                        editor1.putInt(packageName, 3);
                        editor1.apply();
                        foundApp = true;
                        break;
                    }
                }
            }

            ArrayList<ClocksSetup> clocksSetupList;
            if (!foundApp) {
                clocksSetupList = setupMgr.getClockSetupList();
                if (clocksSetupList != null && clocksSetupList.size() != 0) {
                    for (int failCount = 0; failCount < clocksSetupList.size(); failCount++) {
                        Log.d(TAG, clocksSetupList.get(failCount).getPackageName() + " " + packageName + " ");
                        if (clocksSetupList.get(failCount).getPackageName().equals(packageName)) {
                            SharedPreferences prefs2 = HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = prefs2.edit();
                            editor1.putInt(packageName, 2);
                            editor1.apply();
                            break;
                        }
                    }
                }
            }
        }

        if (packageName != null) {
            try {
                handleWappsUninstallSuccess(packageName, deviceId, true, cPackageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelFileonSending(int reqId, String fSendingRequestId) {
        Log.d(TAG,  "cancelFileonSending("+reqId+","+fSendingRequestId+")");

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String prefixAppid = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");

        SharedPreferences prefs_pause_install = HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE);
        final Set<String> set_origin = prefs_pause_install.getStringSet("packageName", new HashSet<String>());
        final Set<String> set_update = new HashSet<>();
        for (String appName : set_origin) {
            Log.d(TAG,  "name: "+appName+" in [set_origin] update to [set_update]");
            set_update.add(appName);
        }

        int count = set_update.size();
        Log.d(TAG,  "cancelFileonSending(), dummy count = "+count);
        if (count > 0) {
            String packagenameAppid = prefs_pause_install.getString(fSendingRequestId, "empty");
            if (!set_origin.contains(packagenameAppid)) {
                Log.d(TAG,  "cancelFileonSending(), Invalid request to cancel install.");
            } else {
                SharedPreferences.Editor editor_pause_install = prefs_pause_install.edit();
                SharedPreferences prefs_wgtonly_status_DB = HMApplication.getAppContext().getSharedPreferences((prefixAppid + "_bnr_installed_wgt_only_app"), Context.MODE_PRIVATE);

                String appid = prefs_wgtonly_status_DB.getString(packagenameAppid + "_appId", "empty");
                if (!appid.equals("empty")) {
                    Log.d(TAG,  "cancelFileonSending(), wgtInApk installation case");
                    SharedPreferences.Editor editor_wgtonly_status_DB = prefs_wgtonly_status_DB.edit();
                    if (prefs_wgtonly_status_DB.getBoolean((packagenameAppid + "_isNew"), false)) {
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appId");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appVersion");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appVersionName");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_isNew");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_installedAppName");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_preload");
                    } else {
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appUpdateVersion");
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_appUpdateVersionName");
                        int preload = prefs_wgtonly_status_DB.getInt(packagenameAppid + "_previous_preload", -1);
                        editor_wgtonly_status_DB.putInt(packagenameAppid + "_preload", preload);
                        editor_wgtonly_status_DB.remove(packagenameAppid + "_previous_preload");
                    }
                    editor_wgtonly_status_DB.apply();
                } else {
                    Log.d(TAG,  "cancelFileonSending(), Other than wgtOnly installation case");
                }
                set_update.remove(packagenameAppid);
                editor_pause_install.putStringSet("packageName", set_update);
                editor_pause_install.remove(fSendingRequestId);
                editor_pause_install.remove(packagenameAppid);
                editor_pause_install.remove(packagenameAppid + "_from");
                String SendPath = packagenameAppid + "_filepath";
                editor_pause_install.remove(SendPath);
                editor_pause_install.remove(packagenameAppid + "_isNew");
                editor_pause_install.remove(packagenameAppid + "_master_app_name");
                editor_pause_install.remove(packagenameAppid + "_master_app_packagename");
                editor_pause_install.remove(packagenameAppid + "_master_app_deeplink");
                editor_pause_install.apply();
            }
        }
    }

    private void handleDeepLinkAppRequest(String deepLinkMsg, String deviceID) {
        Log.d(TAG, "handleDeepLinkAppRequest()");

        boolean isInstalled = false, status = false;

        isInstalled = (boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "version_sync");
        // TZ APP PACKAGE NAME
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "packageName");

        // 3P App name
        String tizenAppName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "tizenapp_name");
        Log.d(TAG, "handleDeepLinkAppRequest tizenAppName:" + tizenAppName);

        /**
         * Auto Update on Companion App, if App is already installed - Update
         * the same App
         **/
        Log.d(TAG, "handleDeepLinkAppRequest skipDeepLink:" + false);
        // mSkipDeepLink is static, so a skip set elsewhere applies to the next request handled by
        // any instance. It is reset after the response is sent, so it covers one request only.
        if (mSkipDeepLink) {
            Log.d(TAG, "Auto Update case... Skipping the deeplink execution");
            status = true;
        } else if (isInstalled == false
                && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), packageName) == true) {
            if (isInstalled == false && packageName != null) {
                IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
                if (gearPm != null) {
                    // Sending version sync for the updated app alone
                    Log.d(TAG, "handleDeepLinkAppRequest: calling doVersionSync");
                    gearPm.doVersionSync(CommonUtils.getCompanionAppInfo(HMApplication.getAppContext(),packageName,
                            "installed"));
                } else {
                    Log.d(TAG, "handleDeepLinkAppRequest: GearPM is null");
                }
            }
            status = true;
        } else {
            String mThirdPartySpecificPackageName = null;
            // "3rd_store_packagename" is optional. It stays null when the field is missing or
            // unreadable.
            try {
                mThirdPartySpecificPackageName = (String) JSONUtil.fromJSON(
                        JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ, deepLinkMsg, "3rd_store_packagename");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : 3rd_store_packagename is not present");
            }
            Log.d(TAG, "handleDeepLinkAppRequest: mThirdPartySpecificPackageName = "
                    + mThirdPartySpecificPackageName);
            JSONArray urlsArray = null;
            // The lookup may throw when "urls" is missing. That is treated as absent, and the
            // conventional fields are used instead.
            try {
                urlsArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                        deepLinkMsg, "urls");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : urlsArray is not present");
            }

            String finalUrl = null;

            // A one-element array serves as an out-parameter, since a plain boolean argument can't
            // be changed by the callee. Either URL helper may set it to true.
            boolean[] is_3rd_url_deeplink = new boolean[1];
            is_3rd_url_deeplink[0] = false;

            // The "urls" array takes precedence. The flat *_deeplink fields are read only when
            // that array is absent.
            if (urlsArray != null) {
                finalUrl = getUrlByDeeplinkOrder(urlsArray, is_3rd_url_deeplink);
            } else {
                finalUrl = getUrlByConventionalMethod(deepLinkMsg, is_3rd_url_deeplink);
            }

            if (finalUrl == null) {
                Log.d(TAG, "finalURL is null");
                status = false;
            } else {
                Log.d(TAG, "finalURL:" + finalUrl);
                try {
                    Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_COMPANION_APP_INSTALL_NOTI");
                    intent.putExtra("finalURL", finalUrl);
                    intent.putExtra("mThirdPartySpecificPackageName", mThirdPartySpecificPackageName);
                    intent.putExtra("installedAppName", tizenAppName);
                    intent.putExtra("is3rdURLDeeplink", is_3rd_url_deeplink[0]);
                    //Register wake up receiver
                    registerWakeUpReceiver();
                    //Wake up screen as soon as possible.
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    status = true;
                    Log.d(TAG, "Attempted to open available deeplink store");
                } catch (Exception e) {
                    Log.d(TAG, "Could not launch the respective store" + e);
                }
            }
        }

        // A response is always sent to the wearable. It reports whether the skip, the version
        // sync, or the store broadcast path was taken without failure.
        if (status) {
            JSONSender.getInstance()
                    .sendNotSecureMessage(JSONUtil
                            .toJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "true").toString());
        } else {
            JSONSender.getInstance()
                    .sendNotSecureMessage(JSONUtil
                            .toJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "false").toString());
        }

        // Cleared after every request, whatever path was taken.
        mSkipDeepLink = false;

    }

    /**
     * Walks every entry in "urls". Each store kind keeps the first usable link found across all
     * entries. The result is the Samsung Apps link if any, else the Play Store link, else the
     * third-party link, else null.
     */
    String getUrlByDeeplinkOrder(JSONArray urlsArray, boolean[] is_3rd_url_deeplink) {
        String samsungAppsUrl = null;
        String playStoreUrl = null;
        String url3rd = null;
        JSONObject deeplinkObj = null;
        for (int i = 0; i < urlsArray.length(); i++) {
            try {
                deeplinkObj = urlsArray.getJSONObject(i);
                Log.d(TAG, "i :" + i + ", deepLink :" + deeplinkObj.toString());
            } catch (JSONException e) {
                Log.d(TAG, "handleDeepLinkAppRequest : deeplinkObj not found");
            }
            if (deeplinkObj != null) {
                if (samsungAppsUrl == null) {
                    try {
                        samsungAppsUrl = deeplinkObj.getString("master_app_samsungapps_deeplink");
                    } catch (JSONException e) {
                        samsungAppsUrl = null;
                    }
                    // Keep the Samsung Apps link only when Samsung Apps can open it
                    if (samsungAppsUrl != null && !TextUtils.isEmpty(samsungAppsUrl)) {
                        if (CommonUtils.isSamsungDevice()
                                && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), SAMSUNG_APPS_PACKAGENAME)) {
                            // Skips the rest of this entry once its Samsung Apps link is kept.
                            // Later entries can still fill the Play Store and third-party slots,
                            // but the Samsung Apps link already wins the final choice.
                            continue;
                        }
                    }
                    // An empty link, or one that Samsung Apps can't open here, is cleared so a
                    // later entry in the array can supply one.
                    samsungAppsUrl = null;
                }

                if (playStoreUrl == null) {
                    try {
                        playStoreUrl = deeplinkObj.getString("master_app_playstore_deeplink");
                    } catch (JSONException e) {
                        playStoreUrl = null;
                    }
                    // Keep the Play Store link only when the Play Store is installed
                    if (playStoreUrl != null && !TextUtils.isEmpty(playStoreUrl)) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), PLAY_STORE_PACKAGENAME)) {
                            continue;
                        }
                    }
                    playStoreUrl = null;
                }

                // The third-party link is taken without checking any installed app. The flag is
                // set only when the field is actually present.
                if (url3rd == null) {
                    try {
                        url3rd = deeplinkObj.getString("master_app_3rd_url_deeplink");
                        is_3rd_url_deeplink[0] = true;
                    } catch (JSONException e) {
                        url3rd = null;
                    }
                }
            }
        }

        Log.d(TAG, "samsungAppsUrl :" + samsungAppsUrl);
        Log.d(TAG, "playStoreUrl :" + playStoreUrl);
        Log.d(TAG, "url_3rd :" + url3rd);

        if (samsungAppsUrl != null) {
            return samsungAppsUrl;
        } else if (playStoreUrl != null) {
            return playStoreUrl;
        } else {
            return url3rd;
        }

    }

    private String getUrlByConventionalMethod(String deepLinkMsg, boolean[] is_3rd_url_deeplink) {
        String mSamsunAppDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "samsungapps_deeplink");
        String mPlaystoreDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "playstore_deeplink");
        String mThirdPartyDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "3rd_url_deeplink");
        Log.d(TAG, "handleDeepLinkAppRequest() Response from WMS : mSamsunAppDeepLink = " + mSamsunAppDeepLink
                + ", mPlaystoreDeepLink = " + mPlaystoreDeepLink + ", mThirdPartyDeepLink = "
                + mThirdPartyDeepLink);

        // Priority order: Samsung Apps, used only on a Samsung device with a non-empty link and
        // Samsung Apps installed. Then Play Store, used only when non-empty and the Play Store is
        // installed. Then the third-party link. Null if none applies.
        String finalUrl = mSamsunAppDeepLink;
        // Fall back to Play Store, then to the third-party link, when Samsung Apps can't be used
        if (!CommonUtils.isSamsungDevice() || mSamsunAppDeepLink.isEmpty()
                || !CommonUtils.isInstalledApplication(HMApplication.getAppContext(), SAMSUNG_APPS_PACKAGENAME)) {
            if (!mPlaystoreDeepLink.isEmpty()
                    && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), PLAY_STORE_PACKAGENAME)) {
                finalUrl = mPlaystoreDeepLink;
            } else if (!mThirdPartyDeepLink.isEmpty()) {
                is_3rd_url_deeplink[0] = true;
                finalUrl = mThirdPartyDeepLink;
            } else {
                finalUrl = null;
            }
        }
        return finalUrl;
    }

    /**
     * Sends one app's details. A null or "none" minimum version becomes "0.0.1" in the array form.
     * Nothing is sent when the details are null or no package manager exists for the device.
     */
    public void sendCompanionAppInfoToWearable(String deviceID, CompanionApplication companionAppDetails) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if (companionAppDetails != null) {
            String[] appName = new String[1];
            String[] appID = new String[1];
            String[] appVersion = new String[1];
            String[] minSupportedBandVersion = new String[1];
            String[] appStatus = new String[1];
            String[] appPreloadStatus = new String[1];
            appName[0] = companionAppDetails.getAppName();
            appID[0] = companionAppDetails.getHPackageName();
            appVersion[0] = companionAppDetails.getAppVersion();
            minSupportedBandVersion[0] = companionAppDetails.getMinVersion();
            if (minSupportedBandVersion[0] == null || "none".equals(minSupportedBandVersion[0]))
                minSupportedBandVersion[0] = "0.0.1";
            appStatus[0] = companionAppDetails.getStatus();
            appPreloadStatus[0] = String.valueOf(companionAppDetails.getIsPreloaded());
            IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
            if (gearPm != null) {
                JSONObject json = null;
                // Wearables with the sync-all feature get the array message with the "update"
                // action, here holding a single element. Others get the per-app message with the
                // raw minimum version.
                boolean isSyncTag = StatusUtils.isSupportFeatureWearable(deviceID, "support.companionapplist.syncall");
                if (isSyncTag) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceID, "update",
                            JSONUtil.getJSONArray(appName), JSONUtil.getJSONArray(appID),
                            JSONUtil.getJSONArray(appVersion), JSONUtil.getJSONArray(minSupportedBandVersion),
                            JSONUtil.getJSONArray(appStatus), JSONUtil.getJSONArray(appPreloadStatus));
                } else {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ, deviceID,
                            companionAppDetails.getAppName(), companionAppDetails.getHPackageName(),
                            companionAppDetails.getAppVersion(), companionAppDetails.getMinVersion(),
                            companionAppDetails.getStatus(), companionAppDetails.getIsPreloaded());
                }
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        }
    }

    /**
     * Sends the whole list as parallel arrays with the "sync" action, where index i in each array
     * describes the same app. An empty list sends empty arrays. A null list sends nothing. Unlike
     * the single-app overload, this is sent without checking for a package manager.
     */
    public void sendCompanionAppInfoToWearable(String deviceID, ArrayList<CompanionApplication> list) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if (list != null) {
            String[] appName = new String[list.size()];
            String[] appID = new String[list.size()];
            String[] appVersion = new String[list.size()];
            String[] minSupportedBandVersion = new String[list.size()];
            String[] appStatus = new String[list.size()];
            String[] appPreloadStatus = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                appName[i] = list.get(i).getAppName();
                appID[i] = list.get(i).getHPackageName();
                appVersion[i] = list.get(i).getAppVersion();
                minSupportedBandVersion[i] = list.get(i).getMinVersion();
                // The same "0.0.1" default as the single-app overload applies when the minimum
                // version is null or "none".
                if (minSupportedBandVersion[i] == null || "none".equals(minSupportedBandVersion[i]))
                    minSupportedBandVersion[i] = "0.0.1";
                appStatus[i] = list.get(i).getStatus();
                appPreloadStatus[i] = String.valueOf(list.get(i).getIsPreloaded());
            }
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceID, "sync",
                    JSONUtil.getJSONArray(appName), JSONUtil.getJSONArray(appID), JSONUtil.getJSONArray(appVersion),
                    JSONUtil.getJSONArray(minSupportedBandVersion), JSONUtil.getJSONArray(appStatus),
                    JSONUtil.getJSONArray(appPreloadStatus));
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    private void handlePermissionForWebstore(String permissionMsg, String deviceID) {
        Log.d(TAG, "handlePermissionForWebstore: deviceID = " + deviceID);
        int reason = 0;
        // reason stays 0 when the field is missing or isn't an Integer. It is sent as a string
        // such as "0".
        try {
            reason = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES, permissionMsg, "reason");
            Log.d(TAG, "handlePermissionForWebstore:: Reason:: " + reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray privilegeArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES,
                permissionMsg, "privilege_list");
        List<WebStorePrivilegeClass> privilegeList = new ArrayList<>();
        // Entries that aren't JSON objects are skipped, so privilegeList can be shorter than
        // privilegeArray.
        for (int i = 0; i < privilegeArray.length(); i++) {
            try {
                JSONObject privilegeObj = privilegeArray.getJSONObject(i);
                privilegeList.add(new WebStorePrivilegeClass(privilegeObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int size = privilegeList.size();
        Log.d(TAG, "handlePermissionForWebstore privilegeList:: " + size);
        // Join display names and descriptions with "||"
        StringBuilder groupLabel = new StringBuilder();
        StringBuilder label = new StringBuilder();
        int last = size - 1;
        for (int i = 0; i < last; i++) {
            groupLabel.append(privilegeList.get(i).getDisplay());
            label.append(privilegeList.get(i).getDescription());
            groupLabel.append("||");
            label.append("||");
        }
        if (last >= 0) {
            groupLabel.append(privilegeList.get(last).getDisplay());
            label.append(privilegeList.get(last).getDescription());
        }
        Log.d(TAG, "Final string for GroupLabel is:: " + groupLabel.toString());
        Log.d(TAG, "Final string for Label is:: " + label.toString());
        SendPostRequestForPermission permissionRequest = new SendPostRequestForPermission();
        permissionRequest.setGearAppsUrl(CID);
        permissionRequest.setConnect(String.valueOf(reason), deviceID);
        permissionRequest.setPermissionGroupLebel(groupLabel.toString());
        permissionRequest.setPermissionLabel(label.toString());
        permissionRequest.setLoginRequired(loginRequired);
        boolean loginCondition = HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE)
                .getBoolean("login_condition", false);
        String aclValue = null;
        String accessTokenValue;
        // The server URL and access token are read only when login_condition is stored as true.
        // Otherwise both are passed as null.
        if (loginCondition) {
            aclValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_scs_pref_HM", "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_scs_pref_HM", "access_token");
        } else {
            accessTokenValue = null;
        }
        Log.d(TAG, "preference value from acl :: " + aclValue);
        Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "present" : "null"));
        permissionRequest.setAcl(aclValue);
        permissionRequest.setAccessToken(accessTokenValue);
        permissionRequest.sendSetPermissionToServer(HMApplication.getAppContext(), deviceID);
    }

    /**
     * Passes the wearable's "result" field to the device's package manager. It is dropped when
     * there is no package manager.
     */
    private void handleCompanionAppInfoResult(String resultMsg, String deviceID) {
        Log.d(TAG, "handleCompanionAppInfoResult: deviceID = " + deviceID);
        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_RES, resultMsg, "result");
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result);
        IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
        if (gearPm != null) {
            Log.d(TAG, "handleCompanionAppInfoResult: sending to GearPM");
            gearPm.handleCompanionAppInfoResult(result);
        } else {
            Log.d(TAG, "handleCompanionAppInfoResult: GearPM is null");
        }
    }

    /**
     * Passes the connection state to the device's package manager. It is dropped when there is no
     * package manager.
     */
    private void handleCompanionAppConnectionReset(String deviceID, boolean isConnected) {
        Log.d(TAG, "handleCompanionAppConnectionReset: deviceId = " + deviceID + ", isConnected = " + isConnected);
        IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
        if (gearPm != null) {
            Log.d(TAG, "handleCompanionAppConnectionReset: sending to GearPM");
            gearPm.handleCompanionAppConnectionReset(isConnected);
        } else {
            Log.d(TAG, "handleCompanionAppConnectionReset: GearPM is null");
        }
    }

    private void checkAppsForYouSharedPref(String packageName) {
        Log.d(TAG, "bPackageName:: " + packageName);
        String lastAppForYou = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_wapp_id");
        Log.d(TAG, "App Package name in the preference is :: " + lastAppForYou);
        // The stored Apps For You entries are cleared only when this package matches the last one
        // saved.
        if (packageName.equals(lastAppForYou)) {
            Log.d(TAG, "remove the entries from shared preference");
            PrefUtils.clearAppsForYouSHaredPreference();
        }
    }

    // Reads the whole stream at once ("\\A" matches only the start of input)
    private static String convertHttpStreamToString(InputStream inputStream) {
        // Returns an empty string for an empty stream instead of throwing.
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * appNameForWebstore is static, so names accumulate across all instances until cleared. It is
     * created on first use, and duplicates are kept in insertion order.
     */
    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName=" + appName);
        if (appNameForWebstore == null) {
            appNameForWebstore = new ArrayList<>();
        }
        int position = appNameForWebstore.size();
        appNameForWebstore.add(position, appName);
    }

    /**
     * Does nothing when no name was ever added.
     */
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (appNameForWebstore == null) {
            return;
        }

        appNameForWebstore.clear();
    }

    /**
     * Stores the platform version only when none is saved yet. Later calls keep the first stored
     * value, whichever device is passed. Nothing is written when the package manager or device
     * info is null.
     */
    public void saveGearOSVersion(String deviceID) {
        Log.d(TAG, "saveGearOSVersion");
        SharedPreferences prefForWearableInfo = HMApplication.getAppContext().getSharedPreferences(
                "bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
        String storedGearOSVersion = prefForWearableInfo.getString("gearOSVersion", null);
        Log.d(TAG, "saveGearOSVersion gearOSVersion:" + storedGearOSVersion);
        if (storedGearOSVersion == null) {
            IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
            if (gearPm != null) {
                DeviceInfo deviceInfo = gearPm.getWearableStatus(deviceID);
                if (deviceInfo != null) {
                    String gearOSversion = deviceInfo.getDevicePlatformVersion();
                    Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSversion);
                    SharedPreferences.Editor prefsEditor = prefForWearableInfo.edit();
                    prefsEditor.putString("gearOSVersion", gearOSversion);
                    prefsEditor.apply();
                }
            } else {
                Log.d(TAG, "Can't install Retail Mode App since PM is null.");
            }
        }
    }

    private void restorePMPrefsDuringSetup(String deviceid) {

        String deviceModelType = StatusUtils.getDeviceType(deviceid);
        Log.d(TAG, "setup:: deviceModelType = " + deviceModelType + ", deviceid = " + deviceid);
        String backupDeviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceid, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        String recentConnectedBtMacByDeviceType = null;

        if (!TextUtils.isEmpty(deviceModelType)) {
            SharedPreferences connectedDevicesByTypePref = HMApplication.getAppContext().
                    getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
            recentConnectedBtMacByDeviceType = connectedDevicesByTypePref.getString(deviceModelType, "");
        } else {
            Log.d(TAG, "setup:: Restore PM Preferences, deviceModelType is invalid.");
        }

        Log.d(TAG, "setup:: Restore PM Preferences, recentConnectedBtMacByDeviceType = " +
                recentConnectedBtMacByDeviceType);

        // Backup is restored only for a device that is not yet initialised and that is the most
        // recently connected device of its model type. For example, an id matching the
        // "connectedDevicesByType" entry for its model qualifies, while a second watch of the same
        // model does not.
        if(!ICHostManager.getInstance().isGearInitialed(deviceid) && recentConnectedBtMacByDeviceType != null
                && recentConnectedBtMacByDeviceType.equals(deviceid)) {
            restoreSharedPrefForPM(deviceModelType);

            try {
                // This blocks the calling thread for 300 + 200 = 500 ms after the restore. An
                // interruption is only printed, and the thread's interrupt flag stays cleared.
                final int SLEEP_300_MS = 300;
                Thread.sleep(SLEEP_300_MS + 200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // This value is null only when deviceModelType is empty, because the lookup above
            // defaults to "" rather than null.
            if(recentConnectedBtMacByDeviceType == null) {
                Log.d(TAG, "Switching to already used device with unknown status.");
            }
        }


        // The initialised state is read again here, after any restore above, rather than reusing
        // the earlier check.
        if(ICHostManager.getInstance().isGearInitialed(deviceid)) {

            IBackupRestoreManager backupRestoreManager = null;
            try {
                backupRestoreManager = ManagerUtils.getBackupRestoreManager(deviceid);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            // A DeviceNotSupportedException leaves the manager null, which is treated the same as
            // having no backup, so the data below is cleared.
            if(backupRestoreManager == null || !backupRestoreManager.isBackupAvailable()) {
                Log.d(TAG, "Switching to new device; clear previous unused data realted to PackageManager.");
                // This list must stay in step with the seven suffixes restored in
                // restoreSharedPrefForPM and the unprefixed files cleared there. The prefix comes
                // from this deviceid's MODELNAME.
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wgt_only_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_clock_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_font_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_tts_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_installed_ime_app", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
                HMApplication.getAppContext().getSharedPreferences(backupDeviceName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
            }
        }

        // This runs on every path, whether or not anything was restored or cleared.
        IPackageManager pm = CommonUtils.getPackageManager(deviceid);

        if(pm != null) {
            pm.addEntriesInInstalledWgtOnly(false);
        }
        else {
            Log.d(TAG, "PackageManager instance is null.");
        }
    }

    /**
     * Package Manager; restoring shared preferences from backup.
     */
    private void restoreSharedPrefForPM(String deviceModelType) {
        Log.d(TAG, "restoreSharedPrefForPM(" + deviceModelType + ")");
        // The name prefix comes from the connected "Gear" device, not from the caller's deviceid,
        // so it can differ from the name used by the caller.
        String deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String deviceName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),
                deviceid, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        // Backups are laid out as <filesDir>/hmBackup/<deviceModelType>/shared_prefs/. listFiles()
        // returns null when that directory is missing.
        String backupFilePath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator + "hmBackup" + File.separator + deviceModelType + File.separator +
                "shared_prefs" + File.separator;
        Log.d(TAG, "restoreSharedPrefForPM(), Internal Path for device[" + deviceModelType + "] is " + backupFilePath);

        File[] sharedPrefFileArr = new File(backupFilePath).listFiles();
        Map<String, String> allPackagesMap = new HashMap<>();
        Map<String, Integer> allPackagesMapInt = new HashMap<>();
        Map<String, Boolean> allPackagesMapBoolean = new HashMap<>();

        if(sharedPrefFileArr != null)
        {
            for(File sharedPrefFile : sharedPrefFileArr) {
                String fileName = sharedPrefFile.getName();
                // Only these seven per-device files are restored. Any other backup file is
                // skipped.
                if ((deviceName + "_bnr_installed_wgt_only_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_wgt_sign_data.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_clock_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_wapp_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_font_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_tts_app.xml").equals(fileName)
                        || (deviceName + "_bnr_installed_ime_app.xml").equals(fileName) ) {
                    Log.d(TAG, "restoreSharedPrefForPM(), restoring shared pref: " + fileName);
                    // The maps are reused across files, so they are emptied first to keep one
                    // file's entries out of the next file's save.
                    allPackagesMap.clear();
                    allPackagesMapInt.clear();
                    allPackagesMapBoolean.clear();
                    parseSharedPrefXML(sharedPrefFile, allPackagesMap, allPackagesMapInt, allPackagesMapBoolean);
                    // The file name without ".xml" becomes the preference name, for example
                    // "<name>_bnr_installed_clock_app".
                    saveSharedPreference(sharedPrefFile.getName().replace(".xml", ""), allPackagesMap, allPackagesMapInt, allPackagesMapBoolean);
                } else {
                    Log.d(TAG, "restoreSharedPrefForPM(), " + fileName + " is not necessary for PM shared prefs restoration.");
                }
            }
        } else {
            Log.d(TAG, "restoreSharedPrefForPM(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
        }

        // Check for same device model was connected previously
        if(isPreviousGearConsecutiveConnection(deviceModelType)) {
            Log.d(TAG, "Same device model was connected previously; carry pending list and additional data.");

        } else {
            Log.d(TAG, "Different device model was connected previously; clear pending list and additional data.");
            HMApplication.getAppContext().getSharedPreferences("preapkinstall", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("update_fail_count", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("dummy_apk_installed", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("uninstall_from_where", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE).edit().clear().apply();
            HMApplication.getAppContext().getSharedPreferences(deviceName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /**
     * This stores the current versionName as a side effect, so it returns true only on the first
     * call after the version changes. It also returns true when nothing was stored yet.
     */
    private boolean isGearManagerUpdated() {
        SharedPreferences prefs_gm= HMApplication.getAppContext().getSharedPreferences("bnr_gearManager_versionInfo", Context.MODE_PRIVATE);
        String gmVersion = prefs_gm.getString("version", "empty");
        String currentVersion = "";
        try {
            currentVersion =
                    HMApplication.getAppContext().getPackageManager()
                            .getPackageInfo(HMApplication.getAppContext().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        boolean isUpdatedGearManager = false;

        if( gmVersion.equals("empty") || !gmVersion.equals(currentVersion) ) {
            isUpdatedGearManager = true;
            // update the current gear manager version
            SharedPreferences.Editor editor2 = prefs_gm.edit();
            editor2.putString("version", currentVersion);
            editor2.apply();
        }

        Log.d(TAG, "isGearManagerUpdated() " + isUpdatedGearManager);

        return isUpdatedGearManager;
    }

    /**
     * This returns false whenever no comparison is possible. That covers an empty model type, no
     * recorded device for the type, a missing backup folder, or no bnr_deviceinfo.xml in it.
     */
    private boolean isWearableUpgradedByFOTA(String deviceid) {
        Log.d(TAG, "isWearableUpgradedByFOTA(" + deviceid + ")");
        String deviceModelType = StatusUtils.getDeviceType(deviceid);

        boolean isWearableUpgraded = false;
        String recentConnectedBtMacByDeviceType = "";

        if (!TextUtils.isEmpty(deviceModelType)) {
            SharedPreferences connectedDevicesByTypePref = HMApplication.getAppContext().
                    getSharedPreferences("connectedDevicesByType", Context.MODE_PRIVATE);
            recentConnectedBtMacByDeviceType = connectedDevicesByTypePref.getString(deviceModelType, "");
        }

        Log.d(TAG, "isWearableUpgradedByFOTA(), deviceModelType = " + deviceModelType + ", deviceId = " + deviceid +
                ", recentConnectedBtMacByDeviceType = " + recentConnectedBtMacByDeviceType);

        // An empty model type also leaves this value "", so it exits here too.
        if("".equals(recentConnectedBtMacByDeviceType)) {
            Log.d(TAG, "First connection of gear or, internal data of HostManager got cleared.");

            return isWearableUpgraded;
        }

        String backupFilePath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator + "hmBackup" + File.separator + deviceModelType + File.separator +
                "shared_prefs" + File.separator;
        Log.d(TAG, "isWearableUpgradedByFOTA(), Internal Path for deviceType[" + deviceModelType + "] is " + backupFilePath);

        File[] sharedPrefFileArr = new File(backupFilePath).listFiles();

        String previousGearVersion = null;
        String currentGearVersion = null;

        if(sharedPrefFileArr != null)
        {
            for (File sharedPrefFile : sharedPrefFileArr) {
                String fileName = sharedPrefFile.getName();
                if ("bnr_deviceinfo.xml".equals(fileName)) {
                    Log.d(TAG, "isWearableUpgradedByFOTA(), fetching previous Software Version: " + fileName);
                    previousGearVersion = getPreviousGearSoftwareVersion(sharedPrefFile);
                    // Only the first matching file is read.
                    break;
                }
            }

            try {
                currentGearVersion = Settings.System.getString(HMApplication.getAppContext().getContentResolver(),
                        "wmanager_connected_gear_version");
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "isWearableUpgradedByFOTA(), previousGearVersion: " + previousGearVersion + ", currentGearVersion: " + currentGearVersion);
            // The comparison ignores case. A null current version never equals a non-empty
            // previous one, so that case counts as upgraded.
            if(!(TextUtils.isEmpty(previousGearVersion)) && !previousGearVersion.equalsIgnoreCase(currentGearVersion)) {
                // version difference identified; upgraded happened.
                isWearableUpgraded = true;
            }
        } else {
            Log.d(TAG, "isWearableUpgradedByFOTA(), shared prefs backup folder is empty for device[" + deviceModelType + "]");
        }

        return isWearableUpgraded;
    }

    /**
     * Parses individual XML files containing package-specific preferences
     */
    private void parseSharedPrefXML(File input, Map<String, String> allPackagesMap, Map<String,
            Integer> allPackagesMapInt, Map<String, Boolean> allPackagesMapBoolean) {

        Log.d(TAG, "parseSharedPrefXML(" + input + ")");
        // For a null or missing file, the maps are left exactly as passed in.
        if(input == null || !input.exists()) {
            Log.d(TAG, "parseSharedPrefXML(), " + ((input == null) ? "file is null" : input.getAbsolutePath() + " is invalid input source."));
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(input));

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // entity references in the backup file are not expanded
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Element elementRoot = ((Element) document.getElementsByTagName(
                    "map").item(0));

            String appname = "";
            String value = "";
            NodeList nlString = elementRoot.getElementsByTagName("string");
            NodeList nlInt = elementRoot.getElementsByTagName("int");
            NodeList nlBoolean = elementRoot.getElementsByTagName("boolean");
            int iStringLength = nlString.getLength();
            int iIntLength = nlInt.getLength();
            int iBooleanLength = nlBoolean.getLength();
            Log.d(TAG, "parseSharedPrefXML(), String entries count = " + iStringLength);
            // String values come from the element text, not from a value attribute.
            for (int index = 0; index < iStringLength; index++) {
                Element element = (Element) nlString.item(index);
                appname = element.getAttribute("name");
                value = element.getTextContent();
                Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", StringName: " + value);
                // Bookkeeping keys of the backup itself are not restored. The same two names are
                // skipped in all three entry types.
                if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                    // A duplicate name overwrites the earlier entry.
                    allPackagesMap.put(appname, value);
                }
            }
            Log.d(TAG, "parseSharedPrefXML(), Integer entries count = " + iIntLength);
            for (int index = 0; index < iIntLength; index++) {
                Element element = (Element) nlInt.item(index);
                appname = element.getAttribute("name");
                try {
                    // A missing value attribute yields "", which fails to parse. Only that entry
                    // is skipped, and the loop continues.
                    int intValue = Integer.parseInt(element.getAttribute("value"));
                    Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + intValue);
                    if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                        allPackagesMapInt.put(appname, intValue);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "parseSharedPrefXML(), Boolean entries count = " + iBooleanLength);
            for (int index = 0; index < iBooleanLength; index++) {
                Element element = (Element) nlBoolean.item(index);
                appname = element.getAttribute("name");
                // Any value other than "true" (ignoring case), including a missing attribute,
                // becomes false.
                boolean booleanValue = Boolean.parseBoolean(element.getAttribute("value"));
                Log.d(TAG, "parseSharedPrefXML(), appname: " + appname + ", value: " + booleanValue);
                if (!appname.equals("last_backup_time") && !appname.equals("backup_was_done")) {
                    allPackagesMapBoolean.put(appname, booleanValue);
                }
            }
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (DOMException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (SAXException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
        } finally {
            // The stream is closed on every path, and a close failure is only logged.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "parseSharedPrefXML(), " + e.getMessage());
                }
            }
        }
    }

    /**
     * Message 0 sends one awake ping to the Gear. Message 1 stops the ping thread and drops it, so
     * a later burst needs a new PingCoundThread.
     */
    class SendPingMassgeHandler extends Handler {
        /*package*/ SendPingMassgeHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SEND_PING :
                    Log.d(TAG, "SEND PING");

                    if (mDeviceId == null) {
                        // The Gear id is looked up once and cached in mDeviceId for the pings that
                        // follow.
                        mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                    }
                    JSONSender.getInstance().sendNotSecureMessage(
                            JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_AWAKE_PING_IND, mDeviceId).toString());
                    break;

                case MESSAGE_STOP_PING :
                    if (mPingCountThread != null) {
                        mPingCountThread.stopPing();
                        mPingCountThread.interrupt();
                        mPingCountThread = null;
                    }
                    Log.d(TAG, "Ping count thread stop");

                default:
                    break;
            }
        }
    }

    /**
     * All three maps must be non-null. Keys are written string, then int, then boolean, so a key
     * repeated across maps ends up with the later type. apply() writes to disk asynchronously.
     */
    private void saveSharedPreference(String fileName, Map<String, String> stringValuesMap,
            Map<String, Integer> integerValuesMap, Map<String, Boolean> booleanValuesMap) {
        Log.d(TAG, "saveSharedPreference(" + fileName + ")");
        SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for (Map.Entry<String, String> pair : stringValuesMap.entrySet()) {
            editor.putString(pair.getKey(), pair.getValue());
        }

        for (Map.Entry<String, Integer> pair : integerValuesMap.entrySet()) {
            editor.putInt(pair.getKey(), pair.getValue());
        }

        for (Map.Entry<String, Boolean> pair : booleanValuesMap.entrySet()) {
            editor.putBoolean(pair.getKey(), pair.getValue());
        }
        editor.apply();
    }

    /**
     * Finds the most recently modified subdirectory of files/hmBackup and compares its name,
     * ignoring case, with the new model name. For example, dirs A (1000 ms) and B (2000 ms) make B
     * the previous model. With no backup directory or no subdirectory, no previous model is found
     * and the result is false for any non-empty name.
     */
    private boolean isPreviousGearConsecutiveConnection(String newGearModelName) {
        Log.d(TAG, "isPreviousGearConsecutiveConnection(" + newGearModelName + ")");
        String previousGearModelName = "";
        long previousGearBackupTimeStamp = 0;

        String hmBackupDirPath = HMApplication.getAppContext().getFilesDir().getPath() + File.separator
                + "hmBackup";
        File file = new File(hmBackupDirPath);
        File flist[] = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    String gearModelName = flist[i].getName();
                    long timeStamp = flist[i].lastModified();
                    Log.d(TAG, "isPreviousGearConsecutiveConnection(), For model name = " + gearModelName
                            + ", Modified time (in milli seconds) = " + timeStamp);
                    // Strict > keeps the first directory listed when two share a timestamp.
                    if (timeStamp > previousGearBackupTimeStamp) {
                        previousGearBackupTimeStamp = timeStamp;
                        previousGearModelName = gearModelName;
                    }
                }
            }
        } else {
            Log.d(TAG, "isPreviousGearConsecutiveConnection(), no backup directory found.");
        }
        return previousGearModelName.equalsIgnoreCase(newGearModelName);
    }

    /**
     * Reads a SharedPreferences-style XML file. It returns the text of the first <string> in the
     * first <map> whose name matches SOFTWARE_VERSION in any case. It returns null if the file is
     * absent, the entry is missing, or parsing fails.
     */
    private String getPreviousGearSoftwareVersion(File sourceXmlFile) {
        Log.d(TAG, "getPreviousGearSoftwareVersion(" + sourceXmlFile + ")");
        String softwareVersion = null;
        BufferedInputStream bufferedIps = null;
        if (sourceXmlFile != null && sourceXmlFile.exists()) {
            try {
                bufferedIps = new BufferedInputStream(new FileInputStream(sourceXmlFile));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Refuses DOCTYPE declarations so the file cannot pull in external entities.
                    // If the parser lacks this feature, parsing goes on with its defaults.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // the parser does not support this feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(bufferedIps);

                NodeList mapNodeList = doc.getElementsByTagName("map");
                Element mapNode = (Element) mapNodeList.item(0);
                NodeList stringList = mapNode.getElementsByTagName("string");
                int stringEntries = stringList.getLength();
                Log.d(TAG, "getPreviousGearSoftwareVersion(), String entries count = " + stringEntries);
                for (int i = 0; i < stringEntries; i++) {
                    Element stringEntry = (Element) stringList.item(i);
                    String name = stringEntry.getAttribute("name");
                    if ("SOFTWARE_VERSION".equalsIgnoreCase(name)) {
                        softwareVersion = stringEntry.getTextContent();
                        Log.d(TAG, "getPreviousGearSoftwareVersion(), softwareVersion: " + softwareVersion);
                        break;
                    }
                }
            } catch (ParserConfigurationException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (DOMException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (SAXException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
            } finally {
                if (bufferedIps != null) {
                    try {
                        bufferedIps.close();
                    } catch (IOException e) {
                        Log.e(TAG, "getPreviousGearSoftwareVersion(), " + e.getMessage());
                    }
                }
            }
        } else {
            Log.d(TAG, "getPreviousGearSoftwareVersion(), "
                    + ((sourceXmlFile == null) ? "file is null" : sourceXmlFile.getAbsolutePath() + " is invalid input source."));
        }
        return softwareVersion;
    }

    public void getCompanionInitList() {
        // Replaces the shared list and sets the initial-sync flag under the current mDeviceId back
        // to false.
        companionAppList = CommonUtils.getCompanionAppInitList(HMApplication.getAppContext(), "installed");
        PrefUtils.updatePreferenceBoolean(HMApplication.getAppContext(), mDeviceId, COMPANION_APP_INiTIAL_SYNC, false);
    }

    public void doVersionSyncForInitComapnionAppLst(String connectedWatchId) {
        Log.d(TAG, "doVersionSyncForInitComapnionAppLst");

        IPackageManager packageManager = CommonUtils.getPackageManager(connectedWatchId);
        if (packageManager == null) {
            return;
        }

        // Watches that support syncall get the whole list, passed as is. Others get only its first
        // entry, and nothing when the list is null or empty.
        if (StatusUtils.isSupportFeatureWearable(connectedWatchId, "support.companionapplist.syncall")) {
            packageManager.doVersionSync(companionAppList);
        } else {
            if (companionAppList != null) {
                synchronized (companionAppList) {
                    if(companionAppList.size() !=0){
                        Log.d(TAG, "doVersionSyncForInitComapnionAppLst: calling doVersionSync");
                        packageManager.doVersionSync( companionAppList.get(0));
                    }
                }
            }
        }

    }

    /**
     * Renames the legacy backup preference files to per-model names. For model X,
     * shared_prefs/bnr_installed_font_app.xml becomes X_bnr_installed_font_app.xml.
     */
    private void updateBnrList() {
        WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        String connectWearableId = factory.getConnectedDeviceIdByType("Gear");

        String fileName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectWearableId, "bnr_wearableinfoforsamsungapps",
                "MODELNAME");

        // shared_prefs lives beside files/, so the path starts from the parent of the files dir.
        String parentDirectoryName = HMApplication.getAppContext().getFilesDir().getParent();
        String[] fileNames = { "bnr_gearstore_wgtinapk_signature_path",
                "bnr_installed_clock_app",
                "bnr_installed_font_app",
                "bnr_installed_ime_app",
                "bnr_installed_tts_app",
                "bnr_installed_wapp_app",
                "bnr_installed_wgt_only_app",
                "bnr_installed_wgt_sign_data"
        };

        for (int i = 0; i < fileNames.length; i++) {
            String srcPath = parentDirectoryName + File.separator + "shared_prefs" + File.separator + fileNames[i] + ".xml";
            String dstPath = parentDirectoryName + File.separator + "shared_prefs" + File.separator + fileName + "_" + fileNames[i] +".xml";
            Log.d(TAG, "updateBnrList()::" + srcPath);

            File targetFile = new File(srcPath);

            if (targetFile.exists()) {
                copyFile(srcPath, dstPath);
                targetFile.delete();
            }
        }
    }

    /**
     * Overwrites distPath. Errors are only printed, so callers get no signal that the copy failed.
     */
    private void copyFile(String srcPath, String distPath) {
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            File src = new File(srcPath);
            File dst = new File(distPath);

            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int readcount = 0;
            while ((readcount = in.read(buffer)) > 0) {
                out.write(buffer, 0, readcount);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendConnectionInfoToAppstore(Context context, String watchId, String connectionInfo) {
        Log.d(TAG, "sendConnectionInfoToAppstore: deviceId:" + watchId + ",connectionInfo:" + connectionInfo);
        if (context != null) {
            // Broadcasts only when the installed store version is at least 400000000.
            if (CommonUtils.isAvailableSamsungAppsVersion(context, 400000000)) {
                Intent broadcastIntent = new Intent("com.samsung.android.pm.action.WEARABLE_DEVICE_CHANGED");
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), broadcastIntent);
            } else {
                Log.d(TAG, "sendConnectionInfoToAppstore: device is not samsung device or samsung appstore is old");
            }
        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    private void sendConnectionInfoToExternal(Context context, String watchId, String connectionInfo) {
        if (context != null) {
            Intent broadcastIntent = new Intent("com.samsung.android.action.WEARABLE_CONNECTION_STATUS_CHANGED");
            BroadcastHelper.sendBroadcast(context, broadcastIntent);
        } else {
            Log.d(TAG, "sendConnectionInfoToAppstore Context is null");
        }
    }

    /**
     * Deletes the directory tree depth-first, since File.delete cannot remove a directory that
     * still has entries. It then clears the model's wgt sign-data preferences and the pending
     * install temp file. Any exception is printed and swallowed.
     */
    private void deleteBackupFile(String directoryName) {
        WearableDeviceFactory factory = WearableDeviceFactory.getInstance();
        String connectWearableId = factory.getConnectedDeviceIdByType("Gear");

        String fileName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectWearableId, "bnr_wearableinfoforsamsungapps",
                "MODELNAME");

        try {
            File directory = new File(directoryName);
            File[] folder_entries = directory.listFiles();

            if(folder_entries != null){
                for (File entry : folder_entries) {
                    if (entry != null) {

                        if (entry.isDirectory()) {
                            deleteBackupFile(entry.getAbsolutePath());
                        } else {
                            entry.delete();
                        }
                    }
                }
            }

            if (directory.exists()) {
                directory.delete();
            }
            SharedPreferences sharedPreferences = HMApplication.getAppContext().getSharedPreferences(
                    fileName + "_bnr_installed_wgt_sign_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();

            // delete temp files to install
            File tempFile = new File(HMApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator
                    + "temp`_file_to_install.wgt");
            if (tempFile.exists()) {
                tempFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWearableConnected(String watchId) {

    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
