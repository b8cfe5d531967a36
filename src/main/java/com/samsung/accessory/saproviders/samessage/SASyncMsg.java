/*
 * Keeps the phone's message stores in step with a connected accessory. The constructor builds one
 * SAEvent handler per supported message kind. dbSync handles incremental changes, and dbReSync
 * handles a full resend. For each handler, both compare the phone's unread messages with the
 * events stored through SAAccessoryDbHelper. Read items are then sent and removed, and new items
 * are sent and stored. Sent messages newer than an id saved in SharedPreferences are pushed as
 * well. Both sync methods are synchronized on this instance, so the stored events and saved ids
 * are never changed by two syncs at once.
 */
package com.samsung.accessory.saproviders.samessage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAAmChatEvent;
import com.samsung.accessory.saproviders.samessage.event.SAAmFtEvent;
import com.samsung.accessory.saproviders.samessage.event.SACbEvent;
import com.samsung.accessory.saproviders.samessage.event.SAChatEvent;
import com.samsung.accessory.saproviders.samessage.event.SACmasEvent;
import com.samsung.accessory.saproviders.samessage.event.SADdmEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEvent;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.event.SAFtEvent;
import com.samsung.accessory.saproviders.samessage.event.SAMmsEvent;
import com.samsung.accessory.saproviders.samessage.event.SAMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SANewMsgItem;
import com.samsung.accessory.saproviders.samessage.event.SASmsEvent;
import com.samsung.accessory.saproviders.samessage.event.SAWapEvent;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.SAAmMessagePreference;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SASyncMsg {

	/**
	 * Name of the SharedPreferences file that holds the last synced id per event type and the
	 * first launch date read by getFirstLaunchDate.
	 */
	private static final String ACCESSORY_PREFERENCES = "AccessoryPreferences";
	private static final String TAG = "GM/SyncMsg";
	/**
	 * Reason codes passed into dbSync and dbReSync and forwarded to SASyncStateManager and the
	 * event handlers; this class itself only compares against REASON_ATTACH and
	 * REASON_MSSI_CHANNEL_CHANGED.
	 */
	public static final int REASON_DATACHANGED = 0;
	public static final int REASON_SCREEN_OFF = 1;
	public static final int REASON_ATTACH = 2;
	public static final int REASON_MSSI_CHANNEL_CHANGED = 5;
	public static final int REASON_GEAR_WEAR_ON = 6;
	public static final int REASON_GEAR_USP_OFF = 7;
	public static final int REASON_STOP_SERVICE = 10;
	
	/**
	 * Every event handler whose isSupport check passed in the constructor, walked in insertion
	 * order by both sync methods.
	 */
	ArrayList<SAEvent> mEventList;
	/**
	 * Subset of mEventList that can report sent messages: the handlers built with types 1, 0, 7,
	 * 8, 9 and 10, matching hasSentMsg and the keys in getLastSyncedId.
	 */
	ArrayList<SAEvent> mSentEventList;

	/**
	 * Orders new-message items by id, highest first, so index 0 holds the newest; ids 3, 9, 5 sort
	 * to 9, 5, 3.
	 */
	private static Comparator<SANewMsgItem> sMsgIdComparatorDESC = new Comparator<SANewMsgItem>() {

		@Override
		public int compare(SANewMsgItem lhs, SANewMsgItem rhs) {
			return Long.compare(rhs.mMsgId, lhs.mMsgId);
		}
	};

	/**
	 * Same descending id order as above, for plain message items; used by getLastMsgId.
	 */
	private static Comparator<SAMsgItem> sMsgItemIdComparatorDESC = new Comparator<SAMsgItem>() {

		@Override
		public int compare(SAMsgItem lhs, SAMsgItem rhs) {
			return Long.compare(rhs.mMsgId, lhs.mMsgId);
	}
	};
	private Context mContext;

	/**
	 * The integer given to each handler is its type, later read back through getType to pick
	 * preference keys. isForce goes to every isSupport call. Handlers that fail the check are left
	 * out of both lists and are never synced.
	 */
	public SASyncMsg(Context context, boolean isForce) {

		mContext = context;
		mEventList = new ArrayList<SAEvent>();
		mSentEventList = new ArrayList<SAEvent>();
		SAEvent smsEvent = new SASmsEvent(context, 1);
		if (smsEvent.isSupport(isForce)) {
			mEventList.add(smsEvent);
			mSentEventList.add(smsEvent);
		}

		SAEvent mmsEvent = new SAMmsEvent(context, 0);
		if (mmsEvent.isSupport(isForce)) {
			mEventList.add(mmsEvent);
			mSentEventList.add(mmsEvent);
		}

		SAEvent wapEvent = new SAWapEvent(context, 2);
		if (wapEvent.isSupport(isForce)) {
			mEventList.add(wapEvent);
		}

		SAEvent cmasEvent = new SACmasEvent(context, 3);
		if (cmasEvent.isSupport(isForce)) {
			mEventList.add(cmasEvent);
		}

		SAEvent cbEvent = new SACbEvent(context, 4);
		if (cbEvent.isSupport(isForce)) {
			mEventList.add(cbEvent);
		}

		SAEvent ddmEvent = new SADdmEvent(context, 5);
		if (ddmEvent.isSupport(isForce)) {
			mEventList.add(ddmEvent);
		}
		SAEvent chatEvent = new SAChatEvent(context, 7);
		if (chatEvent.isSupport(isForce)) {
			mEventList.add(chatEvent);
			mSentEventList.add(chatEvent);
		}

		SAEvent ftEvent = new SAFtEvent(context, 8);
		if (ftEvent.isSupport(isForce)) {
			mEventList.add(ftEvent);
			mSentEventList.add(ftEvent);
		}

		SAEvent AmChatEvent = new SAAmChatEvent(context, 9);
		if (AmChatEvent.isSupport(isForce)) {
			mEventList.add(AmChatEvent);
			mSentEventList.add(AmChatEvent);
		}

		SAEvent AmFtEvent = new SAAmFtEvent(context, 10);
		if (AmFtEvent.isSupport(isForce)) {
			mEventList.add(AmFtEvent);
			mSentEventList.add(AmFtEvent);
		}
	}

	/**
	 * Runs the incremental sync for every handler in mEventList. Read detection runs even when
	 * sync is disabled: read items are sent only if syncing is enabled, or if an accessory is
	 * attached and the MSSI status is not MSSI_DISABLESYNC. New-item handling runs only when this
	 * app is the default SMS app. Sent messages are pushed only when a Ponte-Pro read pass on a
	 * Sec device sets needWearReSync.
	 */
	public synchronized void dbSync(Context context, boolean isUsingMsisdn,
			int reason) {

		Log.d(TAG, "dbSync using Device = "
				+ SASyncStateManager.isUsingDevice(context));

		// Reads these states once, so every handler in this pass sees the same values even if they
		// change mid-loop.
		boolean syncEnableState = SASyncStateManager.getSyncState(context,
				reason, false);

		int priorityState = SASyncStateManager.getEnableMessageNotification();
		boolean attachState = SASyncStateManager.getAttachedState();

		// default SMS app check
		SAMessageDefaultChecker checker = SAMessageDefaultChecker
				.getInstance(SAProvidersApp.getContext());
		boolean bSMSAppDefault = checker.isDefaultSmsApp();
		boolean isPontePro = SASapNotificationCheckManager.getInstance()
				.isSupport(SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.WC1_PROTOCOL_VER);

		int MssiStatus = SASyncStateManager.MssiChannel.getMssiStatus();
		
		boolean isEnableMessageNotiConcept = SAAccessoryConfig
				.getEnableNewNotiSyncConcpet();
		boolean needWearReSync = false;

		for (SAEvent event : mEventList) {

			ArrayList<SAMsgItem> listPhone = event.getUnreadMsg(context);
			ArrayList<SAMsgItem> listPreference = event
					.getEvent(context, SAAccessoryDbHelper.ALL_EVENT);
			ArrayList<SAMsgItem> listPreferencePending = event
					.getEvent(context, SAAccessoryDbHelper.UNSYNC_EVENT);

			// listNeedSync holds stored events now read on the phone. listNeedSend drops those
			// still pending (UNSYNC_EVENT), so only items the accessory already got are reported
			// as read. For example, if A, B and C are now read and B was never synced, then A and
			// C are sent.
			ArrayList<SAMsgItem> listNeedSync = event.findReadItem(listPhone,
					listPreference);
			ArrayList<SAMsgItem> listNeedSend = event.minus(listNeedSync,
					listPreferencePending);

			if (listNeedSync != null && listNeedSync.size() > 0) {

				if (syncEnableState) {
					updateReadItem(context, isUsingMsisdn, reason, event,
							listNeedSend);
				} else {

					if (attachState) {
						if (MssiStatus != SASyncStateManager.MssiChannel.MSSI_DISABLESYNC) {
							updateReadItem(context, isUsingMsisdn, reason,
									event, listNeedSend);
						}
					}
				}

				// transport type 0
				if (SAAccessoryConfig.getTransportType() == 0) {
					// With transport type 0, every newly read item, pending or not, is marked with
					// status 1 in the store.
					updateReadUnsyncedItem(context, event, listNeedSync, 1);
				}
			}

			// New messages are only collected when this app is the default SMS app; otherwise this
			// handler contributes nothing new in this pass.
			if (bSMSAppDefault) {
				if (priorityState != SASyncStateManager.MESSAGE_NOTI_OFF
						|| isEnableMessageNotiConcept) {

					ArrayList<SANewMsgItem> listNeedSyncMsgItem = event
							.convertToNewMsgItem(
									event.findAddedItem(listPhone,
											listPreference),
									SAEvent.NEW_MSG);

					if (listNeedSyncMsgItem != null
							&& listNeedSyncMsgItem.size() > 0) {

						// Example with sync enabled and MESSAGE_NOTI_ON: the new items are sent
						// and inserted with priority 1. If notifications are off and the new
						// concept is disabled, the items are only stored by
						// updateNewItemDuringNotiOff.
						if (syncEnableState) {
							if (((priorityState == SASyncStateManager.MESSAGE_NOTI_ON) || isEnableMessageNotiConcept)) {
								updateNewItem(
										context,
										event,
										listNeedSyncMsgItem,
										reason,
										isUsingMsisdn,
										true,
										1);
								// For Ponte-Pro peers, queued read events are sent with priority 2
								// and then deleted. Deleting them after the send keeps them from
								// being resent on the next pass.
								if (isPontePro) {
									ArrayList<SAMsgItem> readMsgList = event
											.getUnsyncedReadEvent(context);
									ArrayList<SANewMsgItem> readItemArray = event
											.convertToNewMsgItem(readMsgList, SAEvent.READ_MSG);
									updateNewItem(context,
											event,
											readItemArray,
											reason,
											true,
											false,
											2);

									event.deleteEvents(context, readMsgList);

									if (SAAccessoryConfig.isSecDevice()) {
										needWearReSync = true;
									}

								}
							} else {
								updateNewItemDuringNotiOff(context, attachState,
										event, listNeedSyncMsgItem);
							}
						} else {
							// Sync is not enabled here. With notifications on,
							// updateNewItemDuringUnableToSync decides per handler type whether to
							// send anything.
							if (((priorityState == SASyncStateManager.MESSAGE_NOTI_ON) || isEnableMessageNotiConcept)) {
								updateNewItemDuringUnableToSync(context, reason,
										event, listNeedSyncMsgItem);
							} else {
								updateNewItemDuringNotiOff(context, attachState,
										event, listNeedSyncMsgItem);
							}
						}
					}

				} else {
					Log.d(TAG, "do not save any new event on message noti off");
				}
			} else {

				Log.e(TAG,
						"ignore sync by default application settings.");

			}
		}

		// Pushes sent messages with priority 3. Each handler reads from its saved id and the first
		// launch date, then advances the saved id with updateId, so the next run starts after the
		// newest item sent now.
		if (needWearReSync) {
			for (SAEvent event : mSentEventList) {
				ArrayList<SAMsgItem> sentMessages = event.getSentMsg(context,
						getLastSyncedId(event), getFirstLaunchDate(event));
				long currentMaxItemId = getLastMsgId(sentMessages);
				ArrayList<SANewMsgItem> sentMsItemArray = event
						.convertToNewMsgItem(sentMessages, SAEvent.SENT_MSG);
				updateNewItem(context, event, sentMsItemArray, reason,
						true, false, 3);
				updateId(event, sentMsItemArray);
				deleteAmSentMsgIdPref(context, event, currentMaxItemId);
			}
		}
	}

	/**
	 * Only acts for type 1 handlers, when SAPackageInfo reports the Am package preloaded and an id
	 * was found. getLastMsgId returns -1 for an empty list, so an empty batch never reaches the
	 * preference delete.
	 */
	private void deleteAmSentMsgIdPref(Context context, SAEvent event,
			long currentMaxItemId) {
		if (!(SAPackageInfo.isAmPreloaded()) || (currentMaxItemId <= 0)) {
			return;
		}
		if (event.getType() == 1)
			SAAmMessagePreference.deleteSentMsgUnderId(context,
					SAAmMessagePreference.KEY_SENT_SMS, currentMaxItemId);
	}

	/**
	 * Full resend, used for example on attach. It ends with NotifyReSyncDone for REASON_ATTACH and
	 * REASON_MSSI_CHANNEL_CHANGED. When the sync state check fails, only REASON_ATTACH gets the
	 * done message before returning early.
	 */
	public synchronized void dbReSync(Context context, boolean isUsingMsisdn,
			int reason, boolean isDirectReSync) {

		Log.d(TAG, "dbReSync");

		if (!SASyncStateManager.getSyncState(context, reason, isDirectReSync)) {
			Log.e(TAG, "dbReSync : not sync status ignore Re-Sync");
			if (REASON_ATTACH == reason) {
				SASapServiceManager.getInstance().sendData(
						new SAMessageNotiSyncModel.NotifyReSyncDone(true));
			}
			return;
		}

		SAMessageDefaultChecker checker = SAMessageDefaultChecker
				.getInstance(SAProvidersApp.getContext());
		boolean bSMSAppDefault = checker.isDefaultSmsApp();

		int priorityState = SASyncStateManager.getEnableMessageNotification();

		boolean isPontePro = SASapNotificationCheckManager.getInstance()
				.isSupport(SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.WC1_PROTOCOL_VER);

		boolean isEnableMessageNotiConcept = SAAccessoryConfig
				.getEnableNewNotiSyncConcpet();

		for (SAEvent event : mEventList) {

			// Ponte-Pro peers first receive queued read events, which are removed once sent,
			// before any other step for this handler.
			if (isPontePro) {
				ArrayList<SAMsgItem> readMsgList = event
						.getUnsyncedReadEvent(context);
				ArrayList<SANewMsgItem> readItemArray = event
						.convertToNewMsgItem(readMsgList, SAEvent.READ_MSG);
				updateNewItem(context, event, readItemArray, reason, true,
						false, 2);
				event.deleteEvents(context, readMsgList);
			}

			ArrayList<SAMsgItem> listPhone = event.getUnreadMsg(context);
			ArrayList<SAMsgItem> listPreference = event
					.getEvent(context, SAAccessoryDbHelper.ALL_EVENT);

			// Unlike dbSync, every stored event now read on the phone is passed on, including
			// pending ones.
			updateReadItem(
					context,
					isUsingMsisdn,
					reason,
					event,
					event.findReadItem(listPhone,
							listPreference));

			ArrayList<SAMsgItem> listPending = event
					.getEvent(context, SAAccessoryDbHelper.UNSYNC_EVENT);

			// Resends every pending stored event with priority 1. needToInsert is false, so these
			// existing rows are updated instead of inserted again.
			updateNewItem(
					context,
					event,
					event.convertToNewMsgItem(listPending, SAEvent.NEW_MSG),
					reason,
					isUsingMsisdn,
					false,
					1);

			// Sent-message push needs the default SMS app, a Sec device and a handler type listed
			// in hasSentMsg. It advances the saved id the same way as the tail of dbSync.
			if (bSMSAppDefault && SAAccessoryConfig.isSecDevice()
					&& hasSentMsg(event.getType())) {
				ArrayList<SAMsgItem> sentMessages = event.getSentMsg(context,
						getLastSyncedId(event), getFirstLaunchDate(event));
				long currentMaxItemId = getLastMsgId(sentMessages);
				ArrayList<SANewMsgItem> sentMsItemArray = event
						.convertToNewMsgItem(sentMessages, SAEvent.SENT_MSG);
				updateNewItem(context, event, sentMsItemArray, reason, true,
						false, 3);
				updateId(event, sentMsItemArray);
				deleteAmSentMsgIdPref(context, event, currentMaxItemId);

			}

			// Messages on the phone not yet stored are sent and inserted, but only when
			// notifications are on or the new concept is enabled.
			if (bSMSAppDefault) {
				ArrayList<SANewMsgItem> listAdded = event.convertToNewMsgItem(
						event.findAddedItem(listPhone, listPreference), SAEvent.NEW_MSG);
				if (priorityState == SASyncStateManager.MESSAGE_NOTI_ON
						|| isEnableMessageNotiConcept) {
					updateNewItem(context, event, listAdded, reason, false,
							true, 1);
				}
			}

			// Clears read events that are already synced, so the store starts the next pass
			// without them.
			if (isPontePro) {
				ArrayList<SAMsgItem> readMsgList = event
						.getSyncedReadEvent(context);
				event.deleteEvents(context, readMsgList);
			}
		}

		if (REASON_ATTACH == reason || REASON_MSSI_CHANNEL_CHANGED == reason) {
			SASapServiceManager.getInstance().sendData(
					new SAMessageNotiSyncModel.NotifyReSyncDone(true));
		}
	}

	/**
	 * Handles new items while sync is disabled. When attached, DDM items are sent and not stored,
	 * and CMAS items are stored with flag true and also sent. In every other case, including
	 * detached DDM or CMAS, the items are only stored with flag false.
	 */
	private void updateNewItemDuringUnableToSync(Context context, int reason,
			SAEvent event, ArrayList<SANewMsgItem> listNewMessage) {

		if (listNewMessage != null && listNewMessage.size() > 0) {
			Log.d(TAG,
					"updateNewItemDuringUnableToSync count = "
							+ listNewMessage.size());

			if (SASyncStateManager.getAttachedState()
					&& event instanceof SADdmEvent) {
				event.sendAddedItem(context, listNewMessage, false, reason,
						0, 0);
			} else if (SASyncStateManager.getAttachedState()
					&& event instanceof SACmasEvent) {
				event.insertEvents(context, listNewMessage, true);
				event.sendAddedItem(
						context,
						listNewMessage,
						false,
						reason,
						-1,
						-1);
			} else {
				event.insertEvents(context, listNewMessage, false);
			}
		}
	}

	/**
	 * Marks the given items with the given status; an empty or null list is ignored.
	 */
	private void updateReadUnsyncedItem(Context context, SAEvent event,
			ArrayList<SAMsgItem> listUnreadAll, int status) {

		if (listUnreadAll != null && listUnreadAll.size() > 0) {
			event.updateEvent(context, listUnreadAll, status);
		}
	}
	/**
	 * Stores new items without sending them. The insert flag is true only when attached and
	 * SASyncStateManager does not report a forced disconnect; in every other combination it is
	 * false.
	 */
	private void updateNewItemDuringNotiOff(Context context,
			boolean attachState, SAEvent event,
			ArrayList<SANewMsgItem> listNewMessage) {

		if (listNewMessage != null && listNewMessage.size() > 0) {
			boolean bForceDisconnected = SASyncStateManager
					.isDisconnected(context);
			Log.d(TAG, "updateNewItemDuringNotiOff - " + "attachState = "
					+ attachState + " " + "isDisconnected = "
					+ bForceDisconnected);
			if (attachState) {

				if (bForceDisconnected) {
					event.insertEvents(context, listNewMessage, false);
				} else {
					event.insertEvents(context, listNewMessage, true);
				}
			} else {
				event.insertEvents(context, listNewMessage, false);
			}
		}
	}

	/**
	 * Sends read state and clears stored rows. MMS and FT handlers take their own paths, which
	 * also handle deleted notification items. Other handlers only act on REASON_ATTACH,
	 * REASON_MSSI_CHANNEL_CHANGED or transport type 0. In any other case nothing is sent and the
	 * stored rows are kept for a later pass.
	 */
	private void updateReadItem(Context context, boolean isUsingMsisdn,
			int reason, SAEvent event, ArrayList<SAMsgItem> listReadMessage) {

		if (listReadMessage == null || listReadMessage.size() <= 0) {
			return;
		}

		if (event instanceof SAMmsEvent) {

			checkMmsNotiMsg(context, isUsingMsisdn, reason, event,
					listReadMessage);

		} else if (event instanceof SAFtEvent) {

			checkFtMsg(context, isUsingMsisdn, reason, event, listReadMessage);

		} else {

			if (reason == REASON_ATTACH
					|| reason == REASON_MSSI_CHANNEL_CHANGED
					|| SAAccessoryConfig.getTransportType() == 0) {

				event.sendReadItem(listReadMessage, isUsingMsisdn, reason);
				event.deleteEvents(context, listReadMessage);
			}
		}
	}

	/**
	 * Queues an image resize and send for each item that has an image URI; null items and items
	 * without a URI are skipped with a log.
	 */
	private void sendImage(ArrayList<SANewMsgItem> listNewMessage) {
		if (listNewMessage == null) {
			return;
		}
		for (SANewMsgItem msgItem : listNewMessage) {
			if (msgItem == null) {
				Log.d(TAG, "sendImage() msgItem is null");
				continue;
			}
			if (msgItem.mImageUri != null) {
				doResizingAndSendPicture(msgItem.mMsgId, msgItem.mImageName,
						msgItem.mImageUri);
			} else {
				Log.d(TAG, "sendImage() msgItem.mImageUri is null");
			}
		}
	}

	/**
	 * Splits read items by MMS notification state. Example: read {A,B,C}, notifications {B,C},
	 * deleted {C}. Then {A,B} is sent as read, if the reason or transport type allows, and {C} is
	 * always sent as deleted. Under the same reason or transport condition, B is updated in place
	 * and A and C are removed.
	 */
	private void checkMmsNotiMsg(Context context, boolean isUsingMsisdn,
			int reason, SAEvent event, ArrayList<SAMsgItem> listReadMessage) {

		ArrayList<SAMsgItem> listPreMmsNotiMsg = event
				.getMmsNoti(listReadMessage);
		ArrayList<SAMsgItem> listMmsNotiDeleted = event
				.getDeletedMmsNoti(listPreMmsNotiMsg);

		ArrayList<SAMsgItem> listMinusDeleted = event.minus(listPreMmsNotiMsg,
				listMmsNotiDeleted);

		// Read items minus deleted notifications: the ones still worth reporting as read.
		ArrayList<SAMsgItem> listMinusPreMmsNoti = event.minus(
				listReadMessage, listMmsNotiDeleted);

		if (reason == REASON_ATTACH || reason == REASON_MSSI_CHANNEL_CHANGED
				|| SAAccessoryConfig.getTransportType() == 0) {

			event.sendReadItem(listMinusPreMmsNoti, isUsingMsisdn, reason);

		}
		event.sendDeletedItem(listMmsNotiDeleted, isUsingMsisdn, reason);

		// Read items minus surviving notifications: rows that can leave the store, since surviving
		// notifications are kept and updated instead.
		ArrayList<SAMsgItem> listMinusPreMmsNoti1 = event.minus(
				listReadMessage, listMinusDeleted);

		if (reason == REASON_ATTACH || reason == REASON_MSSI_CHANNEL_CHANGED
				|| SAAccessoryConfig.getTransportType() == 0) {

			event.updateEvent(context, listMinusDeleted, true, true);

			event.deleteEvents(context, listMinusPreMmsNoti1);
		}
	}

	/**
	 * Same split as checkMmsNotiMsg but for FT items, with no reason or transport gate. It also
	 * drops items already in getReadNotiEvent from the read send. Example: read {A,B}, where A is
	 * already a read notification, so only B is sent as read.
	 */
	private void checkFtMsg(Context context, boolean isUsingMsisdn, int reason,
			SAEvent event, ArrayList<SAMsgItem> listReadMessage) {

		ArrayList<SAMsgItem> listPreFtNotiMsg = event.getFtNoti(listReadMessage);
		ArrayList<SAMsgItem> listFtNotiDeleted = event
				.getDeletedFtNoti(listPreFtNotiMsg);

		ArrayList<SAMsgItem> listMinusDeleted = event.minus(listPreFtNotiMsg,
				listFtNotiDeleted);

		ArrayList<SAMsgItem> listReadMessageWithoutMe = event.minus(
				listReadMessage, listFtNotiDeleted);
		ArrayList<SAMsgItem> listReadNotification = event
				.getReadNotiEvent(context);
		ArrayList<SAMsgItem> listReadMessageForSending = event.minus(
				listReadMessageWithoutMe, listReadNotification);

		event.sendReadItem(listReadMessageForSending, isUsingMsisdn, reason);

		event.sendDeletedItem(listFtNotiDeleted, isUsingMsisdn, reason);

		ArrayList<SAMsgItem> listMinusPreFtNoti = event.minus(listReadMessage,
				listMinusDeleted);

		event.updateEvent(context, listMinusDeleted, true, true);

		event.deleteEvents(context, listMinusPreFtNoti);
	}

	/**
	 * Sends new items and, except for priority 3 (sent messages), records them: insert when
	 * needToInsert, otherwise update existing rows. DDM handlers always send with a false flag and
	 * 0, 0 and never store. MMS items also get images pushed when the peer does not support the
	 * Ponte protocol.
	 */
	private void updateNewItem(Context context, SAEvent event,
			ArrayList<SANewMsgItem> listNewMessage, int reason,
			boolean needToSend, boolean needToInsert, int priority) {
		boolean bIsPonte = false;
		if (listNewMessage == null || listNewMessage.size() <= 0) {
			return;
		}
		bIsPonte = SASapNotificationCheckManager.getInstance().isSupport(
				SASapNotificationCheckManager.MESSAGING_PROTOCOL_VER, SASapNotificationCheckManager.PONTE_PROTOCOL_VER);
		Log.d(TAG, "bIsPonte = " + bIsPonte);
		if (event instanceof SADdmEvent) {
			event.sendAddedItem(context, listNewMessage, false, reason,
					0, 0);
		} else {
			event.sendAddedItem(context, listNewMessage, needToSend, reason,
					-1, -1);
			// sent items (priority 3) are not stored
			if (priority != 3) {
			if (needToInsert) {
				event.insertEvents(context, listNewMessage, true);
			} else {
				event.updateEvent(context, listNewMessage, true);
			}
			}
			if (!bIsPonte && (event instanceof SAMmsEvent)) {
				sendImage(listNewMessage);
			}
		}
	}

	/**
	 * Returns the saved id for the handler's type from the preference file. Types not listed, and
	 * types never saved, both yield 0.
	 */
	private long getLastSyncedId(SAEvent event) {

		long lastSyncedId = 0;
		SharedPreferences prefs = mContext.getApplicationContext()
				.getSharedPreferences(SASyncMsg.ACCESSORY_PREFERENCES,
						Context.MODE_PRIVATE);

		if (event.getType() == 1) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_SMS_ID, 0);
		} else if (event.getType() == 0) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_MMS_ID, 0);
		} else if (event.getType() == 7) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_CHAT_ID, 0);
		} else if (event.getType() == 8) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_FT_ID, 0);
		} else if (event.getType() == 9) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_AM_CHAT_ID, 0);
		} else if (event.getType() == 10) {
			lastSyncedId = prefs.getLong(SASapServiceManager.PREF_AM_FT_ID, 0);
		}
		Log.i(TAG, "type = " + event.getType() + " Last synced Id = "
				+ lastSyncedId);
		return lastSyncedId;
	}

	/**
	 * Every type shares PREF_SMS_DATE. Types 0, 9 and 10 divide it by 1000, so 1500000 becomes
	 * 1500, while the others use it unchanged; an unset value stays 0.
	 */
	private long getFirstLaunchDate(SAEvent event) {

		SharedPreferences prefs = mContext.getApplicationContext()
				.getSharedPreferences(SASyncMsg.ACCESSORY_PREFERENCES,
						Context.MODE_PRIVATE);
		long firstLaunchDate = prefs.getLong(SASapServiceManager.PREF_SMS_DATE, 0);
		if ((event.getType() == 0)
				|| (event.getType() == 9)
				|| (event.getType() == 10)) {
			firstLaunchDate = firstLaunchDate / 1000;
		}
		Log.d(TAG, "type = " + SAEventType.NAME[event.getType()]
				+ " first launch date = " + firstLaunchDate);
		return firstLaunchDate;
	}

	/**
	 * Sorts the list in place, newest first, and returns the top id, or -1 for null or empty
	 * input. Callers pass this list to convertToNewMsgItem afterwards, so the converted items are
	 * in descending order.
	 */
	private long getLastMsgId(ArrayList<SAMsgItem> phoneMessage) {
		if ((phoneMessage != null) && (phoneMessage.size() != 0)) {
			Collections.sort(phoneMessage, sMsgItemIdComparatorDESC);
			long id = phoneMessage.get(0).mMsgId;
			return id;
		} else {
			return -1;
		}
	}
	/**
	 * Saves the highest id from the batch under the handler type's key. An empty batch keeps the
	 * old id, so a pass with nothing new does not rewind the starting point. Types without a key
	 * commit no change.
	 */
	private void updateId(SAEvent event,
			ArrayList<SANewMsgItem> phoneMessage) {

		if ((phoneMessage == null) || (phoneMessage.size() == 0)) {
			Log.d(TAG, "type = " + SAEventType.NAME[event.getType()]
					+ " ignore updateDate, item size is 0");
			return;
		}

		SharedPreferences prefs = mContext.getApplicationContext()
				.getSharedPreferences(SASyncMsg.ACCESSORY_PREFERENCES,
						Context.MODE_PRIVATE);
		Collections.sort(phoneMessage, sMsgIdComparatorDESC);
		long id = phoneMessage.get(0).mMsgId;

		Log.d(TAG, "type = " + SAEventType.NAME[event.getType()]
				+ " updateId id = " + id);

		SharedPreferences.Editor e = prefs.edit();
		if (event.getType() == 1) {
			e.putLong(SASapServiceManager.PREF_SMS_ID, id);
		} else if (event.getType() == 0) {
			e.putLong(SASapServiceManager.PREF_MMS_ID, id);
		} else if (event.getType() == 7) {
			e.putLong(SASapServiceManager.PREF_CHAT_ID, id);
		} else if (event.getType() == 8) {
			e.putLong(SASapServiceManager.PREF_FT_ID, id);
		} else if (event.getType() == 9) {
			e.putLong(SASapServiceManager.PREF_AM_CHAT_ID, id);
		} else if (event.getType() == 10) {
			e.putLong(SASapServiceManager.PREF_AM_FT_ID, id);
		}
		e.commit();
	}

	/**
	 * True for exactly the types placed in mSentEventList by the constructor.
	 */
	private boolean hasSentMsg(int eventType) {
		return (eventType == 1 || eventType == 0
				|| eventType == 7 || eventType == 8
				|| eventType == 9
				|| eventType == 10);
	}
	
	/**
	 * Runs the resize on SATaskStack, off the caller's thread, with the limits 320, 320 and
	 * 102400. On an exception, syncResizedImage is still sent with null data. A null result
	 * without an exception sends nothing.
	 */
	private void doResizingAndSendPicture(final long msgId, final String name,
			final Uri uri) {
		SATaskStack.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "uri = " + uri + " path = " + name);
				SAUriImage uriImage;
				byte[] resizedImageData = null;
				try {
					uriImage = new SAUriImage(mContext, uri);
					Log.d(TAG, "size = " + uriImage.initMediaSize(uri));
					Log.d(TAG, "*****processing resizing async task*****");
					resizedImageData = uriImage.getResizedImageData(
							320,
							320,
							102400,
							uri, mContext);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "****resizing failed****");
					SASapServiceManager.getInstance().sendData(
							new SAMessageNotiSyncModel.syncResizedImage(msgId, name, null));
					return;
				}
				if (resizedImageData != null) {
					SASapServiceManager.getInstance().sendData(
							new SAMessageNotiSyncModel.syncResizedImage(msgId, name, resizedImageData));
				}
			}
		});
	}

}
