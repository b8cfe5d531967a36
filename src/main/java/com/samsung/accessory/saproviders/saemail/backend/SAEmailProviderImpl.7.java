package com.samsung.accessory.saproviders.saemail.backend;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailModel;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailRetryDataStructure;
import com.samsung.accessory.saproviders.saemail.datastructures.SAEmailSyncDataStructure;
import com.samsung.accessory.saproviders.saemail.nsync.model.SAEmailPendingQueueInfo;
import com.samsung.accessory.saproviders.saemail.setting.SAEmailAccountInfoXml;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.sdk.accessory.SAAgentV2;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;

/**
 * Accessory agent that sends VIP list, notification and sync messages to the connected peer as
 * JSON. When acks are supported, messages go through a persisted pending queue and stay there
 * until an ack with the matching seqId arrives.
 */
public class SAEmailProviderImpl extends SAAgentV2 {
	private static String TAG = "SAEmailProviderImpl";

	private IUHostManagerInterface mIUHostManager;
	private Handler mMessageHandler;
	private static Context sContext;

	private static String mConnectedPeerId = "0";
	/**
	 * Each message builder reads the current value and then increments it, so consecutive messages
	 * get 0, 1, 2 and so on.
	 */
	private static int mSeqId = 0;

	public static SAEmailNotiNsSync mNsSync = null;
	public static SAEmailNotiUtils mNotiUtils = null;
	/**
	 * Added to an item's retry time each time it is sent from the queue.
	 */
	private static int waitTime = 40000;
	/**
	 * When true, notification and sync messages go through the pending queue. When false, they are
	 * written directly.
	 */
	private static boolean isAckSupport = false;

	/**
	 * Sent items awaiting an ack, keyed by seqId. Static, so every instance shares it.
	 */
	private static HashMap<Long, SAEmailRetryDataStructure> mRetryItems = new HashMap<Long, SAEmailRetryDataStructure>();
	/**
	 * Raw ack JSON strings not yet matched to a pending item.
	 */
	private final ArrayList<String> mRetryAck = new ArrayList<String>();

	/**
	 * Sends the whole VIP list as one message. An empty table sends a single placeholder entry (id
	 * 0, no address or name) so the peer still receives a message. A null cursor or a missing
	 * table sends nothing.
	 */
	private void initVIPListItem() {
		SAEmailNotiLogs.LogD(TAG, "initVIPListItem");

		Uri viplistUri = SAEmailConfig.getVipListUri();
		final List<SAEmailNotificationJsonDataModel.VipAddressList> ns = new ArrayList<SAEmailNotificationJsonDataModel.VipAddressList>();
		Cursor cursor = null;
		try {
			cursor = sContext.getContentResolver().query(viplistUri, null,
					null, null, null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){
						String address = cursor.getString(cursor.getColumnIndex("EmailAddress"));
						String name = cursor.getString(cursor.getColumnIndex("DisplayName"));
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						ns.add(new SAEmailNotificationJsonDataModel.VipAddressList(id, address, name));
					}
					sendVIPListData(ns);
				} else {
					if(cursor.getCount() == 0) {
						ns.add(new SAEmailNotificationJsonDataModel.VipAddressList(0, null, null));
						sendVIPListData(ns);
					}
				}
			}
		} catch (SQLiteException sqe) {
			SAEmailNotiLogs.LogD(TAG, "SQLiteException : viplist DB doesn't exist.");
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Always returns true, even when serialization fails and nothing is written. A seqId is used
	 * up either way.
	 */
	public boolean sendVIPListData(final List<SAEmailNotificationJsonDataModel.VipAddressList> viplistData) {
		SAEmailNotiLogs.LogD(TAG, "sendVIPListData");

		String strData = null;
		final SAEmailNotificationJsonDataModel.AlertVIPListItemList vipdata = new SAEmailNotificationJsonDataModel.AlertVIPListItemList(viplistData, mSeqId);

		mSeqId++;

		try {
			strData = vipdata.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text viplist message: " + strData);
			// Only logged. This is the UTF-8 byte length, which exceeds the character count for
			// non-ASCII text.
			int chunkSize = strData.getBytes("UTF8").length;
			SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + chunkSize);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			SAEmailNotiLogs.LogE(TAG, e.toString());
		}

		if (strData == null)
			return true;

		write(mConnectedPeerId, strData);
		return true;
	}

	/**
	 * With ack support, the message is queued and retried, and the listener is not used. Otherwise
	 * it is written once and the listener reports completion. Always returns true.
	 */
	private boolean sendData(final int emailType, final List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> email,
			SAEmailModel.SendFinishedListener listener) {
		String strMsg = null;
		final SAEmailNotificationJsonDataModel.AlertNotificationItemMessage task = new SAEmailNotificationJsonDataModel.AlertNotificationItemMessage(emailType, email, mSeqId);

		mSeqId++;

		try {
			strMsg = task.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text Notification message: " + strMsg);
			int chunkSize = strMsg.getBytes("UTF8").length;
			SAEmailNotiLogs.LogI(TAG, "Data__chunkSize : " + chunkSize);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			SAEmailNotiLogs.LogE(TAG, e.toString());
		}

		if (strMsg != null) {
			if (isAckSupport) {
				if(sendEmailData(task) == true){
					return true;
				} else {
					return true;
				}
			} else {
				write(mConnectedPeerId, strMsg, listener);
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Only Accessory_AckMessage carries a seqId. Every other message type is stored under seqId 0,
	 * so those entries share one map key and one table match.
	 */
	public boolean sendEmailData(final SAEmailModel.JsonSerializable email) {
		SAEmailNotiLogs.LogD(TAG, "***************** sendEmailData *********************");

		if (email == null)
			return false;

		String emailJson = null;
		try {
			emailJson = email.toJSON().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long seqId = ((email instanceof SAEmailModel.Accessory_AckMessage) ? ((SAEmailModel.Accessory_AckMessage) email).getSeqId() : 0);
		SAEmailRetryDataStructure retrySaveItem = new SAEmailRetryDataStructure(sContext, emailJson, seqId);
		// Inserted before processing so the new item is read back from the table together with any
		// older unacknowledged items.
		insertToPendingQueue(retrySaveItem);
		doProcessingPendingWork();
		return true;

	}

	/**
	 * Sends only items whose retry count is exactly 3. Sending lowers the count to 2 in memory and
	 * in the table, so later passes skip that item. Returns false only when the table is empty.
	 */
	private synchronized boolean doProcessingPendingWork() {
		SAEmailNotiLogs.LogD(TAG, "doProcessingPendingWork");
		@SuppressWarnings("unchecked")
		final ArrayList<SAEmailRetryDataStructure> temp_pendingItems = (ArrayList<SAEmailRetryDataStructure>) fillFromPendingQueueTable()
		.clone();
		if (temp_pendingItems.size() == 0) {
			SAEmailNotiLogs.LogD(TAG,
					"There is no scs pending work just return.");
			return false;
		}

		if (temp_pendingItems.size() > 0) {
			Iterator<SAEmailRetryDataStructure> iter = temp_pendingItems.iterator();
			while (iter.hasNext()) {
				SAEmailRetryDataStructure tmpSave_Scs = iter.next();
				SAEmailNotiLogs.LogD(TAG, "retry count :: "
						+ tmpSave_Scs.getRetryCount() + " seqId :: "
						+ tmpSave_Scs.getSeqId());
				if (tmpSave_Scs.getRetryCount() == 3) {
					write(mConnectedPeerId, tmpSave_Scs.getJsonString());
					mRetryItems.put(tmpSave_Scs.getSeqId(), tmpSave_Scs);
					SAEmailRetryDataStructure t = mRetryItems.get(tmpSave_Scs.getSeqId());
					// For example, a retry time T becomes T + 40000.
					t.setTimerToRetryAt(t.getTimerToRetryAt() + waitTime);
					t.setRetryCount(t.getRetryCount() - 1);
					// The lowered count is persisted so the next read of the table no longer sees
					// 3.
					updateRetryCountForPendingQueue(t.getSeqId(), t.getRetryCount());
					if (mRetryItems.get(tmpSave_Scs.getSeqId()) != null) {
						mRetryItems.get(tmpSave_Scs.getSeqId()).startAlarmService();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Exceptions are swallowed. If the insert fails, doProcessingPendingWork never sees the item.
	 */
	private synchronized void insertToPendingQueue(SAEmailRetryDataStructure s) {
		SAEmailNotiLogs.LogD(TAG, "insert to pending queue()");
		try {
			final ContentValues values = new ContentValues();
			values.put("data", s.getJsonString());
			values.put("seqId", s.getSeqId());
			values.put("retryCount", s.getRetryCount());
			sContext.getContentResolver().insert(SAEmailPendingQueueInfo.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Columns 1 to 3 are read as data, seqId and retryCount, so PROJECTION must keep that order. A
	 * null or empty cursor, or an IllegalStateException, yields an empty list.
	 */
	public synchronized ArrayList<SAEmailRetryDataStructure> fillFromPendingQueueTable() {
		SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable()");
		Cursor cursor = null;
		final ArrayList<SAEmailRetryDataStructure> temp_pendingItems = new ArrayList<SAEmailRetryDataStructure>();
		try {
			cursor = sContext.getContentResolver().query(SAEmailPendingQueueInfo.CONTENT_URI,
					SAEmailPendingQueueInfo.PROJECTION,
					null,
					null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String Data = cursor.getString(1);
					SAEmailNotiLogs.LogD(TAG, "fillFromPendingQueueTable data : " + Data);
					long Seqid = cursor.getLong(2);
					int RetryCount = cursor.getInt(3);

					temp_pendingItems.add(new SAEmailRetryDataStructure(sContext, Data, Seqid, RetryCount));
				} while (cursor.moveToNext());
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return temp_pendingItems;
	}

	/**
	 * The where clause matches every row with this seqId, not just one row.
	 */
	private synchronized void updateRetryCountForPendingQueue(long id, int Count) {
		SAEmailNotiLogs.LogD(TAG, "updateRetryCountForPendingQueue");
		SAEmailNotiLogs.LogD(TAG, "id = " + id + " count = " + Count);

		ContentValues values = new ContentValues();
		values.put("retryCount", Count);

		int NoOfRows = sContext.getContentResolver().update(SAEmailPendingQueueInfo.CONTENT_URI,
				values, "seqId=" + id, null);
		if (NoOfRows <= 0) {
			SAEmailNotiLogs.LogD(TAG, "update fail");
		}
	}

	private synchronized void deleteFromPendingQueueTable(long id) {
		SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable");
		SAEmailNotiLogs.LogD(TAG, "id = " + id);

		int NoOfRows = sContext.getContentResolver().delete(SAEmailPendingQueueInfo.CONTENT_URI,  "seqId=" + id, null);
		if (NoOfRows <= 0) {
			SAEmailNotiLogs.LogD(TAG, "deleteFromPendingQueueTable failed");
		}
	}

	/**
	 * Takes mRetryAck before mRetryItems. Any other code that takes both must use the same order
	 * or the two threads can deadlock. If nothing is pending, all stored acks are dropped. Acks
	 * that match nothing are kept for a later call.
	 */
	private void checkForAckReceived() {
		SAEmailNotiLogs.LogD(TAG, "EmailAck_Received");
		synchronized (mRetryAck) {
			synchronized (mRetryItems) {
				if (mRetryItems.size() == 0) {
					mRetryAck.clear();
					return;
				}

				if(mRetryAck.size() == 0) {
					return;
				}
				for (int i = 0; i < mRetryAck.size(); i++) {
					SAEmailNotificationJsonDataModel.EmailAckMessage ack = new SAEmailNotificationJsonDataModel.EmailAckMessage();
					try {
						ack.fromJSON(mRetryAck.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					int seqId = ack.getSeqId();
					SAEmailNotiLogs.LogD(TAG, "seqId = " + seqId);
					// Widened to long before the lookup, because get(int) would box to Integer and
					// never equal a Long key.
					long lSid = seqId;
					SAEmailRetryDataStructure item = mRetryItems.get(lSid);
					if (item != null) {
						SAEmailNotiLogs.LogD(TAG,"matched remove item");
						item.cancelAlarm();
						mRetryItems.remove(lSid);
						deleteFromPendingQueueTable(lSid);
						// After removing slot i, the next ack has moved into slot i, so i is
						// stepped back to avoid skipping it.
						mRetryAck.remove(i);
						i--;
					}
				}
			}
		}
	}

	/**
	 * Each entry's item update is sent before the whole list goes to mNsSync. The operation
	 * travels as an Integer in msg.obj of message 2. No message is posted when mNsSync is null.
	 */
	private boolean sendSyncRequestToNs(final List<SAEmailSyncDataStructure> syncDatas, int operation) {
		SAEmailNotiLogs.LogD(TAG, "sendSyncRequestToNs:: syncStatus = " + operation);
		for (SAEmailSyncDataStructure syncData : syncDatas) {
			SAEmailNotiLogs.LogD(TAG, "sendSyncRequestToNs::SyncDataStructure");
			String tmpApplication = syncData.getPkgName();
			int tmpNotiId = syncData.getmNotiId();
			int[] tmpItemList = syncData.getItemList();

			this.sendNotifcationItemUpdate(tmpApplication, tmpItemList, tmpNotiId);

			SAEmailNotiLogs.LogD(TAG, "tmpApplication::" + tmpApplication);
			syncData.setPkgName(tmpApplication);
		}

		if (mNsSync != null) {
			mNsSync.sync(syncDatas);
			Message msgDelay = mMessageHandler.obtainMessage(2, (int)operation);
			mMessageHandler.sendMessage(msgDelay);
		}

		return true;

	}

	/**
	 * Layout of the results list: bundle 0 holds the summary. Bundles 1 to deliverySize hold
	 * delivered items, and the next deleteSize bundles hold deleted items. If mNsSync is null, an
	 * empty sync message is still sent.
	 */
	private boolean getSyncResultFromNs(int operation, int subOperation) {
		SAEmailNotiLogs.LogD(TAG, "getSyncResultFromNs:: syncStatus = " + operation);
		SAEmailNotiLogs.LogD(TAG, "getSyncResultFromNs:: syncWhat = " + subOperation);
		int getSyncStatus = -1;
		int getSyncWhat = -1;
		int getDeliverySize = 0;
		int getDeleteSize = 0;
		Long getDeliveryToken = (long) 0;
		Long getDeleteToken = (long) 0;

		Bundle syncResult = new Bundle();
		final List<SAEmailNotificationJsonDataModel.NotificationSyncStatusParam> syncStatuses =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationSyncStatusParam>();
		List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> syncAlertItemLists =
			new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();
		List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> syncCheckedParams =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationCheckedParam>();


		final List<Bundle> results = mNsSync != null ? mNsSync.getSyncResult(operation, subOperation) : null;

		if (results != null) {
			if (results.size() > 0) {
				syncResult = results.get(0);
				getSyncStatus = syncResult.getInt("sync_status");
				getSyncWhat = syncResult.getInt("sync_what");
				getDeliverySize = syncResult.getInt("sync_delivery_list_size");
				getDeleteSize = syncResult.getInt("sync_delete_list_size");
				getDeliveryToken = syncResult.getLong("sync_delivery_token_time");
				getDeleteToken = syncResult.getLong("sync_delete_token_time");

				SAEmailNotiLogs.LogD(TAG, "getSyncStatus =" + getSyncStatus
						+ "getSyncWhat =" + getSyncWhat + "getDeliverySize ="
						+ getDeliverySize + "getDeleteSize ="
						+ getDeleteSize + "getDeliveryToken ="
						+ getDeliveryToken + "getDeleteToken ="
						+ getDeleteToken);

				final SAEmailNotificationJsonDataModel.NotificationSyncStatusParam s = new SAEmailNotificationJsonDataModel.NotificationSyncStatusParam();
				s.setStatus(getSyncStatus);
				s.setWhat(getSyncWhat);
				s.setDeliverSize(getDeliverySize);
				s.setDeleteSize(getDeleteSize);
				s.setDeliverToken(getDeliveryToken);
				s.setDeleteToken(getDeleteToken);

				syncStatuses.add(s);
			}

			// When there is nothing to deliver or delete, nothing is sent and no seqId is used.
			if (getDeliverySize == 0 && getDeleteSize == 0) {
				SAEmailNotiLogs.LogD(TAG, "do not Sync......::DeliverySize,DeleteSize");
				return false;
			}

			syncAlertItemLists = getSyncAlert(getSyncStatus, getDeliverySize, results);
			syncCheckedParams = getSyncDelete(getDeliverySize, getDeleteSize, results);
		}

		String strData = null;
		// The seqId is used up here, even if serialization then fails.
		final SAEmailNotificationJsonDataModel.NotificationSyncDataMessage task = new SAEmailNotificationJsonDataModel.NotificationSyncDataMessage(syncStatuses, syncAlertItemLists, syncCheckedParams, mSeqId);

		mSeqId++;

		try {
			strData = task.toJSON().toString();
			SAEmailNotiLogs.LogV(TAG, ">>> Text SyncNotificationItem message: " + strData);
		} catch (JSONException e) {
			e.printStackTrace();

			SAEmailNotiLogs.LogD(TAG, "do not Sync......");
			return false;
		}

		if (strData != null) {
			// The sync result is forwarded to mNsSync only after a successful send. Without ack
			// support this happens in the listener, and the method returns false.
			if (isAckSupport) {
				if(sendEmailData(task)) {
					SAEmailNotiLogs.LogD(TAG, "Sync");
					final List<Bundle> dataList1 = new ArrayList<Bundle>();
					dataList1.add(syncResult);

					if (mNsSync != null) {
						mNsSync.sendSyncResultToNs(dataList1);
					}
					return true;
				}
			} else {
				final Bundle _syncResult = syncResult;
				SAEmailModel.SendFinishedListener listener = new SAEmailModel.SendFinishedListener() {
					@Override
					public void onFinished(boolean result) {
						if (result) {
							SAEmailNotiLogs.LogD(TAG, "Sync");
							final List<Bundle> dataList1 = new ArrayList<Bundle>();
							dataList1.add(_syncResult);

							if (mNsSync != null) {
								mNsSync.sendSyncResultToNs(dataList1);
							}
						}
					}
				};
				write(mConnectedPeerId, strData, listener);
			}
		}

		return false;
	}

	/**
	 * Reads bundles 1 to deliverySize, so the results list must hold more than deliverySize
	 * entries. Only items with email data on a checked account are kept, and those are marked
	 * alerted. After sorting, status 1 flags the first item.
	 */
	private List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> getSyncAlert(int getSyncStatus, int getDeliverySize, List<Bundle> syncResult) {
		String tmpNewApplication;
		int[] tmpNewItemList;
		int tmpNewNotiId;
		int sortStart = 0;
		List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> syncAlertItemLists =
			new ArrayList<SAEmailNotificationJsonDataModel.AlertNotificationItemList>();

		for (int i = 1; i <= getDeliverySize; i++) {
			final Bundle result = syncResult.get(i);
			tmpNewApplication = result.getString("NOTIFICATION_PACKAGE_NAME");
			tmpNewNotiId = result.getInt("NOTIFICATION_ID");
			tmpNewItemList = result.getIntArray("NOTIFICATION_ITEM_ID");

			List<SAEmailNotificationJsonDataModel.AlertNotificationItemList> tmpAlertList = null;
			tmpAlertList = getDataEmail(tmpNewItemList, tmpNewApplication, tmpNewNotiId, false);

			// the account id is the notification id without its offset
			if (tmpAlertList != null && SAEmailAccountInfoXml.isXmlAccountChecked(tmpNewNotiId - 1073741824, sContext)) {
				int syncAlertItemListCount = syncAlertItemLists.size();

				SAEmailNotiLogs.LogD(TAG, "syncAlertList size::" + syncAlertItemListCount);
				// Inserting at the current size appends.
				syncAlertItemLists.addAll(syncAlertItemListCount, tmpAlertList);
				SAEmailNotiLogs.LogD(TAG, "syncAlertList size changed::" + syncAlertItemLists.size());

				updateAlertedItem(tmpNewItemList, tmpNewNotiId);
			}
		}

		if (syncAlertItemLists.size() > 0) {
			SAEmailNotiLogs.LogD(TAG, "sortStart");
			syncAlertItemLists = SAEmailProviderImpl.mNotiUtils.NotiListSort(syncAlertItemLists);

			if (getSyncStatus == 1) {
				syncAlertItemLists.get(sortStart).setTypeDistinguish(true);
			}
		} else {
			SAEmailNotiLogs.LogD(TAG, "send sync Result at once, but no data!");
		}
		return syncAlertItemLists;
	}

	/**
	 * Reads the bundles that follow the delivered ones. For example, delivery 2 and delete 3 reads
	 * indexes 3, 4 and 5. A missing item list becomes {0}, and a missing package becomes "".
	 */
	private List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> getSyncDelete(int getDeliverySize, int getDeleteSize, List<Bundle> syncResult) {
		String tmpApplication;
		int[] tmpItemList;
		int tmpNotiId;
		List<SAEmailNotificationJsonDataModel.NotificationCheckedParam> syncCheckedParams =
			new ArrayList<SAEmailNotificationJsonDataModel.NotificationCheckedParam>();

		for (int i = getDeliverySize + 1; i <= getDeliverySize + getDeleteSize; i++) {
			final Bundle result = syncResult.get(i);
			tmpApplication = result.getString("NOTIFICATION_PACKAGE_NAME");
			tmpNotiId = result.getInt("NOTIFICATION_ID");
			tmpItemList = result.getIntArray("NOTIFICATION_ITEM_ID");

			if (tmpItemList == null) {
				tmpItemList = new int[] { 0 };
			}
			if (tmpApplication == null) {
				tmpApplication = "";
			}

			SAEmailNotificationJsonDataModel.NotificationCheckedParam syncCheckedParam =
				new SAEmailNotificationJsonDataModel.NotificationCheckedParam(tmpApplication, tmpItemList, tmpNotiId, false, false);

			int syncAlertItemListCount = syncCheckedParams.size();

			SAEmailNotiLogs.LogD(TAG, "syncAlertList size::" + syncAlertItemListCount);
			syncCheckedParams.add(syncCheckedParam);
			SAEmailNotiLogs.LogD(TAG, "syncAlertList size changed::" + syncCheckedParams.size());
		}

		return syncCheckedParams;
	}

	private void dismissKeyguard() {
		KeyguardManager km = (KeyguardManager) sContext.getSystemService(Context.KEYGUARD_SERVICE);
		WindowManagerFactory.get().dismissKeyguard(km);
	}

	/**
	 * NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK replaces any
	 * existing task.
	 */
	private void addDefaultFlag(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/**
	 * Queries the host manager once, then unbinds and clears the reference, so each call needs a
	 * fresh binding. A non-null device list counts as enabled, even if it is empty.
	 */
	private boolean getNotificationEnabled() {
		List<String> deviceList = null;
		if (mIUHostManager == null) {
			SAEmailNotiLogs.LogE(TAG, "mIUHostManager IS NULL, try to bind HM service");
			bindHMService();
		}

		try {
			if (mIUHostManager != null) {
				deviceList = mIUHostManager.getDevicesToSend("email");
				if (mIUHostManager != null) {
					sContext.unbindService(mHMServiceConn);
				}
				mIUHostManager = null;
			}
		} catch (Exception e) {
			SAEmailNotiLogs.LogD(TAG, e.toString());
		}

		if (deviceList != null) {
			SAEmailNotiLogs.LogD(TAG, "email noti enabled");
			for (String deviceId : deviceList) {
				SAEmailNotiLogs.LogD(TAG, "deviceId [ " + deviceId + "]");
			}

			return true;
		} else {
			SAEmailNotiLogs.LogD(TAG, "noti disabled");
			return false;
		}
	}
}
