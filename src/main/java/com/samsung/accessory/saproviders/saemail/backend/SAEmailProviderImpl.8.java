package com.samsung.accessory.saproviders.saemail.backend;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailRetryDataStructure;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SASocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Email provider agent. It relays mail notifications, account changes and send results to the
 * connected accessory and retries unacknowledged messages.
 */
public class SAEmailProviderImpl extends SAAgentV2{
	
	// Debug
	private static String TAG = "SAEmailProviderImpl"; 

	// SAAgent
	private static HashMap<Integer, SANotiProviderConnection> mConnectionsMap;
	/**
	 * Peer id used by retries. It stays "0" until a connection sets it.
	 */
	private static String mConnectedPeerId = "0";

	// Host manager
	private IUHostManagerInterface mIUHostManager;
	private ICHostManagerInterface mICHostManager;
		
	// Store context
	private static Context sContext;
	 
	//For request to SNoti, if doesn't get data
	private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();
	/**
	 * Delay between retries, in milliseconds (40 000 ms = 40 s).
	 */
	private static int waitTime = 40 * 1000;

	//Alert flag
	private static boolean sIsAlerted = false;
	
	private Handler mMessageHandler;
	
	//Debug data
	private long mLostTime = -1;
	private String mLostDescription = null;
	
	/**
	 * Reads one host manager setting by name and binds the needed service first if it is not
	 * bound. Unknown names return true.
	 */
	private boolean getHostManagerSetting(String string) {
		// The result defaults to true when the service cannot be bound, no device id is found, or
		// a RemoteException occurs.
		boolean returnValue = true;
		try {
			if ("canSendMsgAlsoWhileUsingPhone".equals(string)) {
				if (mIUHostManager == null) {
					SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL, try to bind HM service");
					bindHMService();					
				}
				if (mIUHostManager != null) {
					returnValue = mIUHostManager.getShowWhileUsingPhoneSetting(null);
				}
			} else if ("canSendMsgOnlyWearingGear".equals(string)) {
				if (mICHostManager == null) {
					SAEmailNotiLogs.LogE(TAG, "mICHostManager IS NULL, try to bind ICHM service");
					bindICHMService();
				}
				if (mICHostManager != null) {
					String returnId = getConnectedDeviceID();
					// An empty id means no connected wearable, so the default of true is kept.
					if (!"".equals(returnId)) {
						returnValue = mICHostManager
								.getShowWhileWearingGear(returnId);
					}
				}
			}
		} catch (RemoteException e) {
			SAEmailNotiLogs.LogE(TAG, e.getMessage());
		}
		SAEmailNotiLogs.LogD(TAG, string + " [" + returnValue + "]");
		return returnValue;
	}

	/**
	 * Returns the first connected wearable id, or "" when none is found or the call fails. It
	 * never returns null.
	 */
	private String getConnectedDeviceID() {
		List<String> returnId = null;
		try {
			if (mICHostManager != null) {
				returnId = mICHostManager.getConnectedWearableDeviceID();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		String returnID = null;
		if (returnId != null && !returnId.isEmpty()) {
			returnID = returnId.get(0);
		}
		if (returnID == null) {
			SAEmailNotiLogs.LogD(TAG, "returnID is null or empty");
			returnID = "";
		}
		return returnID;
	}
		
	private boolean canSendMsgAlsoWhileUsingPhone() {
		return getHostManagerSetting("canSendMsgAlsoWhileUsingPhone");
	}

	private boolean canSendMsgOnlyWearingGear() {
		return getHostManagerSetting("canSendMsgOnlyWearingGear");
	}
	
	/**
	 * One socket per peer connection. Received data is forwarded with its connection id as a
	 * string.
	 */
	public class SANotiProviderConnection extends SASocket {
		
		private static final String TAG = "SAEmailProviderConnection";
		
		private int mConnectionId;
				
		public SANotiProviderConnection() {
			super(SANotiProviderConnection.class.getName());
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			SAEmailNotiLogs.LogE(TAG, "Connection is not alive ERROR: " + errorString + "  " + error);
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			// The bytes are decoded with the platform default charset.
			String strToUpdateUI = new String(data);
			SAEmailNotiLogs.LogI(TAG, "This is response received" + strToUpdateUI + " _mConnectionId : " + mConnectionId );
			onDataAvailableonChannel(String.valueOf(mConnectionId), channelId,strToUpdateUI);
		}

		@Override
		protected void onServiceConnectionLost(int errorCode) {
			// The lost time and description are kept for debugging. The connection is removed only
			// if the map exists.
			SAEmailNotiLogs.LogE(TAG, "onServiceConnectionLost  for peer = " + mConnectionId +" error code =" + errorCode);
			mLostTime = System.currentTimeMillis();
			
			// mConnectionId is autoboxed, so remove(Object) deletes by key.
			if (mConnectionsMap != null) {
				Date mDate = new Date(mLostTime);
				mLostDescription = "Connection ID-"+mConnectionId+"-is removed ";
				mLostDescription += mDate.toString();
				mConnectionsMap.remove(mConnectionId);
			}
		}
	}

	private class RetrySendingEmailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			long seqId = intent.getLongExtra("seqId", 0);
			SAEmailNotiLogs.LogD(TAG, "get seqId = " + seqId);

			// if SAP connection was lost, Retry to connect
			requestConnect();

			// All reads and updates of retry items hold this lock, so the resend and the count
			// update happen as one step.
			synchronized (mRetryItems) {
				SAEmailRetryDataStructure retryItem = mRetryItems.get(seqId);

				if (retryItem != null) {

					// The map is keyed by seqId. If the "seqId" extra is missing, key 0 is looked
					// up.
					if (seqId == retryItem.getSeqId()) {

						SAEmailNotiLogs.LogD(TAG, "remain retry count = " + retryItem.getRetryCount());

						if (retryItem.getRetryCount() > 0) {
							SAEmailNotiLogs.LogV(TAG, "Retry message seqId : " + retryItem.getSeqId());

							write(mConnectedPeerId, retryItem.getJsonString());

							// after send, update retry item
							retryItem.setTimerToRetryAt(retryItem.getTimerToRetryAt() + waitTime);
							retryItem.startAlarmService();
							// The count drops only after a resend. A count of N gives N resends,
							// and the alarm after that deletes the item.
							retryItem.setRetryCount(retryItem.getRetryCount() - 1);

							// update retry count
							updateRetryCountForPendingQueue(retryItem.getSeqId(), retryItem.getRetryCount());
						} else {
							// no retries left, it is considered failed.
							deleteFromPendingQueueTable(retryItem.getSeqId());
							mRetryItems.remove(retryItem.getSeqId());
						}
					}
				}
			}
		}
	}
		
	public class NotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			SAEmailNotiLogs.LogD(TAG, "NotificationReceiver ACTION :" + action);

			// On non-Samsung devices every action is ignored.
			if (!SAEmailConfig.isSamsungDevice) {
				Log.d(TAG, "This is not samsung device. Cannot support Emailprovider");
				return;
			}
			
			if ("com.samsung.android.hostmanager.DEVICEINFO_CONNECTED".equals(action)) {
				SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_CONNECTED");
				
				SAEmailNotiLogs
				.LogD(TAG,
						intent.getStringExtra("modelNumber")
								+ ", " + intent.getStringExtra("swVersion") + ", "
								+ intent.getStringExtra("devicePlatform"));
				
				// Reconcile Account xml
				SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
				
				SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
				
				if (!accountInfoXml.loadXml(sContext)) {
					accountInfoXml.createXml(sContext);
				}
				
				// If account xml have contents, connect to SA
				if (accountInfoXml.getAccountIds().size() > 0) {
					requestConnect();
				}

			} else if ("android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE".equals(action)) { 
				SAEmailConfig.setWearOn(intent.getIntExtra("value", 0));
				SAEmailNotiLogs.LogD(TAG, "GEAR_WEAR_ONOFF_SETTING_UPDATE :: " + intent.getIntExtra("value", 0) + SAEmailConfig.isWearOn);

				// The deferred sync is sent only when wearing is not required or the gear is worn.
				// sIsAlerted is cleared only after the request goes out, so a blocked case keeps
				// it for a later event.
				if (!canSendMsgOnlyWearingGear() || SAEmailConfig.isWearOn) {
					if (sIsAlerted) {
						requestConnect();
						SAEmailNotiLogs.LogD(TAG, "there is alert item during ACTIVE! so, SYNC NOTI");
						List syncInfoList = new ArrayList<>();
						int syncRequestFrom = 1;
						sendSyncRequestToNs(syncInfoList, syncRequestFrom);
						
						sIsAlerted = false;
					}
				}
			} else if ("android.accessory.device.action.DETACHED".equals(action)) {

				SAEmailNotiLogs.LogD(TAG, "EMAIL HOSTMANGER_DISCONNECTED");
				// Only the IU service is unbound. Clearing the field makes the next setting lookup
				// rebind it.
				if (mIUHostManager != null) {
					try {
						sContext.unbindService(mHMServiceConn);
					} catch (IllegalArgumentException e) {
						SAEmailNotiLogs.LogE(TAG, e.toString());
					}
				}
				mIUHostManager = null;

			} else if ("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM".equals(action)) {
				
				// A missing show extra counts as shown. The intent is dropped only when it is
				// neither shown nor an init sync.
				Boolean notiShow = intent.getBooleanExtra("NOTIFICATION_SHOW", true);
				Boolean notiInitsync = intent.getBooleanExtra("NOTIFICATION_INIT_SYNC", false);
				
				// If init sync is false and show is false, no need to send alarm. return!
				if (!notiInitsync && !notiShow) {
					SAEmailNotiLogs.LogD(TAG, "EMAIL NOTIFICATION SHOW : false , return");
					return;
				}
				
				final String NotificationPackageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
				
				// The accepted source packages depend on whether the new email app is in use.
				// Other packages are ignored.
				if ((SAEmailConfig.isNewEmail() 
						&& ("com.samsung.android.email.sync".equals(NotificationPackageName) || "com.samsung.android.email.provider".equals(NotificationPackageName))) || (!SAEmailConfig.isNewEmail() && "com.android.email"
						.equals(NotificationPackageName))) {
					
					SAEmailNotiLogs.LogD(TAG, "EMAIL NOTIFICATION_COMEIN");
					// The intent is passed as the message object with what = 1 and is handled on
					// the handler's thread.
					Message msg = mMessageHandler.obtainMessage(1, intent);
					mMessageHandler.sendMessage(msg);
					
				} else {
					return;
				}
				
			} else if ("com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM".equals(action)) {
				final String NotificationPackageName = intent
						.getStringExtra("NOTIFICATION_PACKAGE_NAME");
				final int NotificationId = intent.getIntExtra("NOTIFICATION_ID", 0); 
				final int[] NotificationItemId;
				final Boolean NotificationLaunched;
				final int checkAccountId;
				
				// The notification id is the account id added to a fixed base value
				if (SAEmailConfig.isNewEmail()) {
					if ("com.samsung.android.email.sync".equals(NotificationPackageName) || "com.samsung.android.email.provider".equals(NotificationPackageName)) {
						// Notification ids at or above this base carry an account id as the
						// offset, so 0x40000003 gives account 3. Smaller ids are ignored.
						if (NotificationId >= 0x40000000) {
							
							NotificationItemId = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
							NotificationLaunched = intent.getBooleanExtra("NOTIFICATION_LAUNCHED", true);
							
							// checkAccountId is always zero or more here, because the branch
							// requires NotificationId to be at least the base.
							checkAccountId = NotificationId - 0x40000000;
						} else {
							return;
						}

					} else if ("com.samsung.android.email.ui".equals(NotificationPackageName)) {
						// The UI package uses a lower base with the same rule, so 0x10000007 gives
						// account 7. These notifications carry no item ids and are treated as not
						// launched.
						if (NotificationId >= 0x10000000) {
							NotificationItemId = new int[0];
							NotificationLaunched = false;
							
							checkAccountId = NotificationId - 0x10000000;
						} else {
							return;
						}

					} else {
						return;
					}
				} else if ("com.android.email".equals(NotificationPackageName)) {
					if (NotificationId >= 0x40000000) {
						NotificationItemId = intent
								.getIntArrayExtra("NOTIFICATION_ITEM_ID");
						NotificationLaunched = intent.getBooleanExtra(
								"NOTIFICATION_LAUNCHED", true);

						checkAccountId = NotificationId - 0x40000000;
					} else {
						return;
					}
				} else {
					return;
				}

				// Account lookups run off the receiver thread.
				SAEmailNotiUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						Boolean accountDeleted = checkAccountDeleted(checkAccountId);
						
						// A deleted account is reported even when notifications are disabled.
						// Otherwise the peer would keep its items.
						if (accountDeleted || getNotificationEnabled()) {
							deleteAlertedItem(NotificationId);
							sendNotifcationItemChecked(NotificationPackageName, NotificationItemId, null, NotificationId, accountDeleted, checkAccountId, NotificationLaunched);
							
							// Email state rows are removed only after the checked message has been
							// sent, so it is built while the state still exists.
							if (accountDeleted) {
								deleteEmailStateItembyAccountDelete(checkAccountId);
							}
						}
					}
				});
				
			} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
				if (!canSendMsgOnlyWearingGear() || SAEmailConfig.isWearOn) {
					if (sIsAlerted) {
						requestConnect();
						SAEmailNotiLogs.LogD(TAG, "there is alert item during ACTIVE! so, SYNC NOTI");
						List syncInfoList = new ArrayList<>();
						int syncRequestFrom = 1;
						
						sendSyncRequestToNs(syncInfoList, syncRequestFrom);
						
						sIsAlerted = false;
					}
				}
				SAEmailNotiUtils.runAsync(new Runnable() {
					@Override
					public void run() {
						SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, true);
						
						SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
						
						if (accountInfoXml.loadXml(sContext) && accountInfoXml.getAccountIds().size() > 0) {
							// The state refresh is sent only for transport type 0.
							if (SAEmailConfig.getTransportType() == 0) {
								new SAEmailDataEmail(sContext).updateMessageDBState();
								sendEmailStateResponse(false);
							}
						}
					}
				});
			} else if ("android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(action)) {
				
				SAEmailNotiLogs.LogD(TAG, "LOGIN_ACCOUNTS_CHANGED_ACTION");
				
				// Account data is sent only when reconciling reports a change.
				if (SAEmailAccountInfoXml.reconcileAccountInfoXml(sContext, false)) {
					
					SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
					
					if (!accountInfoXml.loadXml(context)) {
						accountInfoXml.createXml(context);
					}					
					
					List<SAEmailNotificationJsonDataModel.AccountIdList> res = new ArrayList<SAEmailNotificationJsonDataModel.AccountIdList>();
					
					SAEmailDataEmail DE = new SAEmailDataEmail(sContext);
					
					if (accountInfoXml.getAccountIds().size() > 0) {
						
						for (int i = 0; i < accountInfoXml.getAccountIds().size(); i++) {
							if (DE.isEasAccount(accountInfoXml.getAccountIds().get(i).getAccountId())) {
								res.add(new SAEmailNotificationJsonDataModel.AccountIdList(accountInfoXml.getAccountIds().get(i).getAccountId(),
										accountInfoXml.getAccountIds().get(i).getDisplayName(),
										DE.getAccountNamebyId(accountInfoXml.getAccountIds().get(i).getAccountId()),
										DE.getAccountEASpolicy(accountInfoXml.getAccountIds().get(i).getAccountId()),
										SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountInfoXml.getAccountIds().get(i).getAccountId()),
										true));
							} else {
								res.add(new SAEmailNotificationJsonDataModel.AccountIdList(accountInfoXml.getAccountIds().get(i).getAccountId(),
										accountInfoXml.getAccountIds().get(i).getDisplayName(),
										DE.getAccountNamebyId(accountInfoXml.getAccountIds().get(i).getAccountId()),
										new SAEmailNotificationJsonDataModel.PolicyDataSet(),
										SAEmailResourceHelper.getInstance(sContext).getAccountColorInt(accountInfoXml.getAccountIds().get(i).getAccountId()),
										false));
							}
						}
						
						requestConnect();
					}
					// This is sent even with an empty list, so the peer also learns that all
					// accounts are gone. Connecting is requested only when accounts exist.
					sendAccountData(res);
				}
			} else if ("com.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action) || 
					"com.samsung.android.email.intent.action.REPLY_BACKGROUND_SENT".equals(action)) {
				requestConnect();
				sendReplySentResponse(intent);
				
			} else if ("com.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action) || 
					"com.samsung.android.email.intent.action.SEND_BACKGROUND_SENT".equals(action)) {
				requestConnect();
				sendSentResponse(intent);
				
			} else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_SUCCESS".equals(action)) {
				requestConnect();
				// -1 stands for a missing message id.
				long _id = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
				boolean isMessageShowImage = intent.getBooleanExtra("MESSAGE_SHOW_IMAGE", false);
				
				if (isMessageShowImage) {
					// Send inline image data to peer
					sendInlineImageDownloadRes(_id);
				} else {
					// Send attachment data to peer
					sendAttachmentDownloadRes(intent);
				}
				
			} else if ("com.samsung.android.email.intent.action.NOTIFY_DOWNLOAD_ATTACHMENT_FAILED".equals(action)) {
				requestConnect();
				long messageId = intent.getLongExtra("MESSAGE_ITEM_ID", -1);
				long attachmentId = intent.getLongExtra("ATTACHMENT_ITEM_ID", -1);
				// A failed download is reported with empty data and a false result.
				sendAttachmentRes(attachmentId, messageId, "", false);
				
			} else if ("com.samsung.android.email.intent.action.ACTION_ACCESSORY_REMOTE_WIPE".equals(action)) {
				requestConnect();
				sendRemoteWipeMessage();
			}
		}
	}
	
	public interface FindPeerRequestMode {
		int DEFAULT		= -1;
		int WIFI 		= 1;
		int BT 			= 2;
	}
	
	public interface PeerAgentType {
		int WIFI		= 1;
		int BT			= 2;
	}
	
	public interface RequestFindPeerAgentsListener {
		void onRequest(int mode);
	}
	
	public class LocalBinder extends Binder {
		public SAEmailProviderImpl getService() {
			/* Return the instance of LocalService so the client can invoke 
			 * the public methods. 
			 * */
			return SAEmailProviderImpl.this;
		}
	}
	
	static private interface ServiceCommand {
		int FIND_PEER = 1;
		int SEND_FILE = 2;
	}
}
