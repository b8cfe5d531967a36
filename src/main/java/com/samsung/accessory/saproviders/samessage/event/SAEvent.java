/*
 * Abstract base for one message type's notification events, with the type picked by an index into
 * the SAEventType tables. The constructor builds that type's query selections and projections. The
 * query methods read unread and sent messages from the message provider, and stored events from
 * the accessory event database, into SAMsgItem lists. The list helpers compare such lists by
 * mTokenId to find added, read or removed items. The send methods turn the results into
 * SAMessageNotiSyncModel payloads and hand them to SASapServiceManager. Subclasses supply
 * getNewMsgItem, which convertToNewMsgItem uses to build the SANewMsgItem objects that
 * sendAddedItem and insertEvents take.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SAUriImage;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageNotiSyncModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.setting.SAMessageSetting;
import com.samsung.accessory.saproviders.samessage.sync.SAAddressCache;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.accessory.saproviders.samessage.utils.AddressUtil;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageDefaultChecker;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SAEvent {

    /**
     * Cap on one non-MMS send: sendAddedItem sends at most this many items per call and drops the
     * rest, including their ids from the returned list.
     */
    public static final int SMS_MAX_SYNC_LIMIT = 300;
    /**
     * Batch size for MMS sends in sendAddedItem; every full batch of this many items goes out as
     * its own payload.
     */
    public static final int MMS_MAX_SYNC_LIMIT = 10;

    /**
     * Most MMS batches sent per call; with batches of 10, at most 10 * 10 = 100 MMS items go out
     * per sendAddedItem call.
     */
    public static final int MMS_MAX_LOOP_LIMIT = 10;

    /**
     * 50 * 1024 = 51200 bytes; images above this are resized in doImageResizing, and the resize
     * limit passed there is twice this value (102400 bytes).
     */
    private static final int MAX_FILE_SIZE = 50 * 1024;

    public static final long INTEGER_CHAT_OFFSET = 1073741823;

    private final static String TAG = "GM/Event";
    /**
     * Matched case-insensitively against an item's address; a match is sent as an empty number
     * instead of this text.
     */
    public final static String UNKNOWN_SENDER = "Unknown address";

    public final static int NEW_MSG = 1;
    public final static int READ_MSG = 2;
    public final static int SENT_MSG = 3;

    protected final Context mContext;
    /**
     * Index into every SAEventType table, and the event type key for every accessory database
     * call; it must be a valid index for those tables.
     */
    protected final int mType;
    protected final Uri mUri;

    public int getType() {
        return mType;
    }

    /**
     * Compared with "mms/" and "sms/" in getSentMsg, and written to the logs.
     */
    protected final String mTypeToken;
    /**
     * Filter for unread queries; it may end with the recycle-bin clause added in the constructor.
     */
    protected String mSelection;
    protected String mReadSelection;
    protected String mSentSelection;
    protected final String[] mIdProjection;
    protected String[] mWholeProjection;
    /**
     * Package label placed in every payload, and compared with "chat", "ft", "mms" and "sms" to
     * choose how the phone list is built.
     */
    protected String mPackage;

    /**
     * Looks up every per-type value by the index type, so an index outside the SAEventType arrays
     * throws here.
     */
    public SAEvent(Context context, int type) {
        mContext = context;
        mType = type;
        mTypeToken = SAEventType.TOKEN[type];
        mUri = SAEventType.URI[type];
        // Devices that report two-phone support use the selections that include the using-mode
        // condition; other devices use the _NO_USINGMODE variants.
        if (SATelephonyUtils.isSupportedTwoPhone()) {
            mSelection = SAEventType.SELECTION[type];
            mReadSelection = SAEventType.READ_SELECTION[type];
            mSentSelection = SAEventType.SENT_SELECTION[type];
        } else {
            mSelection = SAEventType.SELECTION_NO_USINGMODE[type];
            mReadSelection = SAEventType.READ_SELECTION_NO_USINGMODE[type];
            mSentSelection = SAEventType.SENT_SELECTION_NO_USINGMODE[type];
        }
        // Appends the same bin_info filter to all three selections, so unread, read and sent
        // queries all skip rows with bin_info = 1.
        if (SATelephonyUtils.isRecycleBinSupported() && SATelephonyUtils.isRecycleBinSupportedMessageType(type)) {
            mSelection = mSelection + " AND bin_info != 1";
            mSentSelection = mSentSelection + " AND bin_info != 1";
            mReadSelection = mReadSelection + " AND bin_info != 1";
        }
        mIdProjection = SAEventType.ID_PROJECTION[type];

        // Must run before the two getExist calls below, which read the column flags this call
        // fills for the type.
        SAAccessoryConfig.fillExistSimSlotByMessageType(context, type);

        // The SIM columns are added only when both exist; if either is missing, the plain
        // projection is used without them.
        if (SAAccessoryConfig.getExistSimSlotColumn(type) && SAAccessoryConfig.getExistSimImsiColumn(type)) {
            ArrayList<String> projectionList = new ArrayList<String>(Arrays.asList(SAEventType.WHOLE_PROJECTION[type]));
            projectionList.add("sim_slot");
            projectionList.add("sim_imsi");
            mWholeProjection = projectionList.toArray(new String[projectionList.size()]);
        } else {
            mWholeProjection = SAEventType.WHOLE_PROJECTION[type];
        }
        mPackage = SAEventType.NAME[type];
    }

    public abstract SANewMsgItem getNewMsgItem(SAMsgItem item, int readStatus);
    protected abstract boolean isRecycleBinSupportedMessageType();
    public abstract boolean isSupport(boolean isMessageExchange);

    /**
     * Returns null for null or empty input; otherwise it returns the ids of the items actually
     * placed in a payload, in list order. The notification, vibration and ringtone values default
     * to true, true and "sound". They are read from settings only when the default SMS app is the
     * Samsung message app. Over-peace devices read the Info variants of these settings for
     * SADdmEvent instances.
     */
    public ArrayList<Long> sendAddedItem(Context context, ArrayList<SANewMsgItem> addedList, boolean acquainted, int notiCid, int count, int max) {
        int loop_count = 0;
        if (addedList == null || addedList.size() <= 0) {
            return null;
        }
        ArrayList<SAMessageNotiSyncModel.AlertNotificationItemList> newMsgList = new ArrayList<SAMessageNotiSyncModel.AlertNotificationItemList>();
        ArrayList<Long> msgIdList = new ArrayList<Long>();

        String defApp = SAMessageDefaultChecker.getInstance(context).getDefaultSmsPackage();
        boolean autoRetriever = SAMessageSetting.getAutoRetreive(context, defApp, false);
        String ringTone = "sound";
        boolean vibrateOn = true;
        boolean notiStatus = true;
        if (SAMessageDefaultChecker.getInstance(context).isSamsungMessageDefault(defApp)) {
            if (!SAAccessoryConfig.isOverPeaceDevice() || !(this instanceof SADdmEvent)) {
                notiStatus = SAMessageSetting.getNotificationStatus(context, defApp, true);
                vibrateOn = SAMessageSetting.getVibrateStatus(context, defApp, true);
                ringTone = SAMessageSetting.getRingtoneValue(context, defApp, "sound");
            } else {
                notiStatus = SAMessageSetting.getInfoNotificationStatus(context, defApp, true);
                vibrateOn = SAMessageSetting.getInfoVibrateStatus(context, defApp, true);
                ringTone = SAMessageSetting.getInfoRingtoneValue(context, defApp, "sound");
            }
        }
        // MMS trace with 15 items: after item 10 the batch fills, one payload of 10 is sent and
        // the list is cleared. Items 11 to 15 leave 5 pending, since 5 is neither 15 nor 10, so
        // the remainder block below sends them. With 3 items the third one matches
        // addedList.size() and sends at once.
        if (this instanceof SAMmsEvent) {
            // MMS items are sent in batches of 10, for at most 10 batches
            loop_count = 0;
            for (SANewMsgItem item : addedList) {
                newMsgList.add(getEachItemFromAddedList(context, item, count, max, autoRetriever));
                msgIdList.add(item.mMsgId);
                Log.d(TAG, "sendAddedItem : type = " + this.mTypeToken + " id = " + item.mMsgId + " acquainted = " + String.valueOf(acquainted) + " autoretreive = " + autoRetriever + " protocol = " + item.mProtocol);
                // The size check against addedList only holds within the first batch, because
                // newMsgList is cleared after each send; later partial batches fall through to the
                // remainder block.
                if (addedList.size() != newMsgList.size() && newMsgList.size() != MMS_MAX_SYNC_LIMIT) continue;
                Log.d(TAG, "notiStatus = " + notiStatus + " vibrateOn = " + vibrateOn + " ringToneValue = " + ringTone);
                try {
                    // Each MMS payload waits one second before it is sent; an interruption is only
                    // printed and the send still happens.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                SAMessageNotiSyncModel.AlertNotificationItemMessage msgParse = new SAMessageNotiSyncModel.AlertNotificationItemMessage(newMsgList.size(), newMsgList, acquainted, notiCid, notiStatus, vibrateOn, ringTone, defApp);
                SASapServiceManager.getInstance().sendData(msgParse);
                newMsgList.clear();
                Log.d(TAG, "loop count = " + (++loop_count));
                // After the tenth batch the loop stops, so further items are neither sent nor
                // added to msgIdList, and the remainder block sees an empty list.
                if (loop_count >= MMS_MAX_LOOP_LIMIT) {
                    Log.e(TAG, "break the loop");
                    break;
                }
            }
        } else {
            // other items are sent once, with at most 300 items
            for (SANewMsgItem item : addedList) {
                newMsgList.add(getEachItemFromAddedList(context, item, count, max, autoRetriever));
                msgIdList.add(item.mMsgId);
                Log.d(TAG, "sendAddedItem : type = " + this.mTypeToken + " id = " + item.mMsgId + " acquainted = " + String.valueOf(acquainted) + " autoretreive = " + autoRetriever + " protocol = " + item.mProtocol);
                // Sends when all items are in or 300 are collected; the break then ends the loop,
                // so newMsgList is always empty afterwards and the remainder block below is
                // reached only from the MMS branch.
                if (addedList.size() != newMsgList.size() && newMsgList.size() != SMS_MAX_SYNC_LIMIT) continue;
                Log.d(TAG, "notiStatus = " + notiStatus + " vibrateOn = " + vibrateOn + " ringToneValue = " + ringTone);
                SAMessageNotiSyncModel.AlertNotificationItemMessage msgParse = new SAMessageNotiSyncModel.AlertNotificationItemMessage(newMsgList.size(), newMsgList, acquainted, notiCid, notiStatus, vibrateOn, ringTone, defApp);
                SASapServiceManager.getInstance().sendData(msgParse);
                newMsgList.clear();
                break;
            }
        }
        // Sends the last partial MMS batch, such as the 5 items left out of 15, again after a
        // one-second pause.
        if (newMsgList.size() > 0) {
            Log.d(TAG, "send remain items");
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            SAMessageNotiSyncModel.AlertNotificationItemMessage msgParse = new SAMessageNotiSyncModel.AlertNotificationItemMessage(newMsgList.size(), newMsgList, acquainted, notiCid, notiStatus, vibrateOn, ringTone, defApp);
            SASapServiceManager.getInstance().sendData(msgParse);
            newMsgList.clear();
        }
        return msgIdList;
    }

    /**
     * Builds one payload entry: its attachments, slides and phone list (sender and recipient
     * numbers), plus group and session data for chat types. It also derives the retrieve flag and
     * max count, and may rewrite the item's SIM slot. Entries whose path details are null are
     * skipped, so the attachment list can be shorter than mAttachedCount.
     */
    private SAMessageNotiSyncModel.AlertNotificationItemList getEachItemFromAddedList(Context context, SANewMsgItem item, int count, int max, boolean autoRetriever) {
        String mAddress = "";
        ArrayList<SAMessageNotiSyncModel.AttachmentList> attachmentList = new ArrayList<SAMessageNotiSyncModel.AttachmentList>();
        for (int i = 0; i < item.mAttachedCount; ++i) {
            FilePathDetails fileDetails = null;
            if (item.mFilePathDetails != null && (fileDetails = item.mFilePathDetails.get(i)) != null) {
                attachmentList.add(new SAMessageNotiSyncModel.AttachmentList(fileDetails.getFileName(), fileDetails.getFilePath(), fileDetails.getSlideNumber(), fileDetails.getContentType(), item.mMsgId, item.mType));
            }
        }
        ArrayList<SAMessageNotiSyncModel.SlideList> slideList = new ArrayList<SAMessageNotiSyncModel.SlideList>();
        if (item.mSlideDetails != null) {
            for (SlideDeatils detail : item.mSlideDetails) {
                slideList.add(new SAMessageNotiSyncModel.SlideList(detail));
            }
        }
        String sessionId = null;
        String stickerPath = "";
        ArrayList<SAMessageNotiSyncModel.PhoneNumberList> phoneList = new ArrayList<SAMessageNotiSyncModel.PhoneNumberList>();
        boolean isGroupChat = false;
        // For types 9 and 10, box type 1 items get their address, or an empty string, as the
        // single sender. The number list then comes from mAddresses when the cached legacy
        // addresses mark a group chat or the box type is 2.
        if (this.mType == 9 || this.mType == 10) {
            if (item.mBoxType == 1) {
                String senderNumber = "";
                if (!TextUtils.isEmpty(item.mAddress)) {
                    senderNumber = item.mAddress;
                }
                phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList(senderNumber, "sender"));
                mAddress = senderNumber;
            }
            List<String> refAddress = SAAddressCache.getLegacy(item.mThreadId);
            isGroupChat = AddressUtil.isAmGroupChat(refAddress);
            if (item.mAddresses != null && (isGroupChat || item.mBoxType == 2)) {
                String selfNumber = "";
                if (isGroupChat) {
                    selfNumber = AddressUtil.getAmRcsSelfPhoneNumber(refAddress);
                }
                // Leaves out any address that SAContact.compare matches with the sender or, in
                // group chats, with the self number, so the sender is not listed twice.
                for (String address : item.mAddresses) {
                    if (SAContact.compare(address, mAddress) || SAContact.compare(address, selfNumber)) continue;
                    phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList(address, "number"));
                }
            }
        } else if (this.mPackage.equals("chat") || this.mPackage.equals("ft")) {
            isGroupChat = SASapServiceManager.isGroupChat(context, item.mThreadId);
            List<String> refAddress = new ArrayList<String>();
            if (item.mBoxType != 2 && !TextUtils.isEmpty(item.mAddress)) {
                for (String address : item.mAddress.split(";|,| ")) {
                    refAddress.add(address);
                    phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList(address, "sender"));
                }
            }
            // Cached thread addresses are added as numbers unless they match one of the senders
            // found above.
            List<String> addressList = SAAddressCache.get(item.mThreadId);
            if (addressList != null) {
                List<SAMessageNotiSyncModel.PhoneNumberList> tmpList = SASapServiceManager.convertAddressesToNumberList(addressList);
                for (int index = 0; index < tmpList.size(); ++index) {
                    String candiAddress = tmpList.get(index).getMsgNumber();
                    boolean isNeedToAdd = true;
                    for (String address : refAddress) {
                        if (!SAContact.compare(candiAddress, address)) continue;
                        isNeedToAdd = false;
                        break;
                    }
                    if (!isNeedToAdd) continue;
                    phoneList.add(tmpList.get(index));
                }
            } else {
                phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList("", "number"));
                isGroupChat = false;
            }
            if (isGroupChat) {
                sessionId = SAMiniMsgUtils.getSessionIdByThreadId(context, item.mThreadId);
            }
            // The sticker id is looked up for every chat and ft item, group or not.
            stickerPath = SAMiniMsgUtils.getStickerId(context, item.mMsgId);
        } else if ((this.mPackage.equals("mms") || item.mBoxType == 2 && this.mPackage.equals("sms")) && item.mAddresses != null && item.mAddresses.size() > 1) {
            for (String address : item.mAddresses) {
                phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList(address, "number"));
            }
        } else if (UNKNOWN_SENDER.equalsIgnoreCase(item.mAddress)) {
            phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList("", "number"));
        } else {
            phoneList.add(new SAMessageNotiSyncModel.PhoneNumberList(item.mAddress, "number"));
        }

        if (item.mMmsType > 0 && item.mMmsType < 8) {
            int smsCount = item.mMmsType;
        }
        // retrieveOn is true only when auto-retrieve is enabled and mMmsType is 130.
        boolean retrieveOn = false;
        if (autoRetriever) {
            retrieveOn = item.mMmsType == 130;
        }
        // A count of 0 forces maxCount to 0; otherwise max is passed through unchanged.
        int maxCount = count == 0 ? 0 : max;
        if (item.mImageUri != null) {
            doImageResizing(item.mImageName, item.mImageUri);
        }
        // On multi-SIM, non-CTC devices with a SIM only in slot 2, slot 0 is rewritten to 1. This
        // changes the caller's SANewMsgItem itself, not a copy.
        if (SAAccessoryConfig.isMultiSimDevice() && !SAAccessoryConfig.isCTCDevice() && SAAccessoryConfig.isOneSIMcardsInsertedInSlot2() && item.mSimSlot == 0) {
            Log.d(TAG, "Change simSlot information to SIMSLOT2, isOneSIMcardsInsertedInSlot2() as true");
            item.mSimSlot = 1;
        }
        return new SAMessageNotiSyncModel.AlertNotificationItemList(this.mPackage, item, count, maxCount, retrieveOn, phoneList, attachmentList, slideList, isGroupChat, sessionId, stickerPath);
    }

    /**
     * Returns the image bytes, or null if any step throws. For example, a 60000-byte image exceeds
     * 51200 and is resized to fit 320 by 320 within 102400 bytes. A 40000-byte image is read
     * unchanged.
     */
    private byte[] doImageResizing(String uriPath, Uri imageUri) {
        byte[] byteArr = null;
        Log.d(TAG, "uri = " + imageUri + " path = " + uriPath);
        try {
            SAUriImage tempImg = new SAUriImage(mContext, imageUri);
            int size = tempImg.initMediaSize(imageUri);
            Log.d(TAG, "size = " + size);
            if (size > MAX_FILE_SIZE) {
                byteArr = tempImg.getResizedImageData(320, 320, MAX_FILE_SIZE * 2, imageUri, mContext);
            } else {
                Log.d(TAG, "send original image.");
                byteArr = tempImg.getOriginalImageData(mContext, imageUri);
            }
        }
        catch (Exception e) {
            byteArr = null;
            e.printStackTrace();
            Log.e(TAG, "****resizing failed****");
        }
        return byteArr;
    }

    /**
     * Sends one read notice carrying the ids of every item in readList. For types 7 and 8 with the
     * preloaded app present, the ids are first mapped through getRcsPduIds, and nothing is sent if
     * that mapping yields null or an empty list.
     */
    public void sendReadItem(ArrayList<SAMsgItem> readList, boolean acquainted, int notiType) {
        if (readList == null || readList.isEmpty()) {
            return;
        }
        Log.d(TAG, "sendReadItem, " + this.mTypeToken + " acquainted = " + String.valueOf(acquainted) + " size = " + readList.size());
        ArrayList<Long> idList = getMsgIds(readList);
        if (SAPackageInfo.isAmPreloaded() && (this.mType == 7 || this.mType == 8)) {
            idList = SAAccessoryDbHelper.getRcsPduIds(this.mContext, this.mType, idList);
        }
        if (idList == null || idList.isEmpty()) {
            return;
        }
        SAMessageNotiSyncModel.NotificationCheckedParam msgParse = new SAMessageNotiSyncModel.NotificationCheckedParam(this.mPackage, SAEvent.convertListToLong(idList));
        SASapServiceManager.getInstance().sendData(new SAMessageNotiSyncModel.NotificationCheckedMessage(msgParse, acquainted, notiType));
    }

    /**
     * Copies each item's mMsgId in list order; duplicates are kept.
     */
    private ArrayList<Long> getMsgIds(ArrayList<SAMsgItem> itemList) {
        ArrayList<Long> idList = new ArrayList<Long>();
        for (int i = 0; i < itemList.size(); ++i) {
            idList.add(itemList.get(i).mMsgId);
        }
        return idList;
    }

    /**
     * Sends one delete notice for all items. The log shows only the first id, and types 7 and 8
     * get the same id mapping as sendReadItem.
     */
    public void sendDeletedItem(ArrayList<SAMsgItem> deletedItem, boolean acquainted, int notiType) {
        if (deletedItem == null || deletedItem.isEmpty()) {
            return;
        }
        Log.d(TAG, "sendDeletedItem,  id = " + deletedItem.get(0).mMsgId + " acquainted = " + String.valueOf(acquainted));
        ArrayList<Long> idList = getMsgIds(deletedItem);
        if (SAPackageInfo.isAmPreloaded() && (this.mType == 7 || this.mType == 8)) {
            idList = SAAccessoryDbHelper.getRcsPduIds(this.mContext, this.mType, idList);
        }
        SAMessageNotiSyncModel.NotiDeleteUpdate msgParse = new SAMessageNotiSyncModel.NotiDeleteUpdate(this.mPackage, SAEvent.convertListToLong(idList), acquainted, notiType);
        SASapServiceManager.getInstance().sendData(msgParse);
    }

    /**
     * Returns null when the type has no URI; otherwise it queries with the unread selection and
     * tags the items with status 1. The finally block closes the cursor even if conversion throws.
     */
    public ArrayList<SAMsgItem> getUnreadMsg(Context context) {
        Cursor cursor = null;
        if (this.mUri == null) {
            return null;
        }
        try {
            cursor = SAMsgDbHelper.getUnreadCursors(context, this.mUri, this.mIdProjection, this.mSelection);
            return SAMsgDbHelper.addTypeToId(cursor, this.mType, 1);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like getUnreadMsg, but it uses the sent selection, passes timeDiff and duration to the
     * query, and tags the items with status 2.
     */
    public ArrayList<SAMsgItem> getSentMsg(Context context, long timeDiff, long duration) {
        Cursor cursor = null;
        if (this.mUri == null) {
            return null;
        }
        try {
            StringBuilder selectionSb = new StringBuilder(this.mSentSelection);
            if (SAAccessoryConfig.isSecDevice() && ("mms/".equalsIgnoreCase(this.mTypeToken) || "sms/".equalsIgnoreCase(this.mTypeToken))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // skip messages written by backup / restore / data transfer apps
                    selectionSb.append(" AND (creator NOT IN ");
                    selectionSb.append("(\"com.wssnps\",\"com.samsung.android.scloud\",\"com.sec.android.app.DataCreate\",");
                    // Rows with a null creator stay included, because a NOT IN test alone does not
                    // match NULL in SQL.
                    selectionSb.append("\"com.sec.android.easyMover\") OR creator IS NULL)");
                }
            }
            String selection = selectionSb.toString();
            cursor = SAMsgDbHelper.getSentCursors(context, this.mUri, this.mType, this.mIdProjection, selection, timeDiff, duration);
            return SAMsgDbHelper.addTypeToId(cursor, this.mType, 2);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Applies only to type 0. It returns the items whose mMmsType is 130, or null for any other
     * type or for a null or empty list, so callers must handle null as well as an empty result.
     */
    public ArrayList<SAMsgItem> getMmsNoti(ArrayList<SAMsgItem> itemList) {
        if (this.mType == 0 && itemList != null && itemList.size() > 0) {
            ArrayList<SAMsgItem> notiList = new ArrayList<SAMsgItem>();
            for (int i = 0; i < itemList.size(); ++i) {
                if (itemList.get(i).mMmsType == 130) {
                    notiList.add(itemList.get(i));
                }
                Log.v(TAG, "getDeletedMmsNoti : MmsType = " + itemList.get(i).mMmsType + " id = " + itemList.get(i).mMsgId);
            }
            return notiList;
        }
        return null;
    }

    /**
     * Applies only to type 8. It keeps items whose mMmsType is not 3, and returns null in the same
     * cases as getMmsNoti.
     */
    public ArrayList<SAMsgItem> getFtNoti(ArrayList<SAMsgItem> itemList) {
        if (this.mType == 8 && itemList != null && itemList.size() > 0) {
            ArrayList<SAMsgItem> notiList = new ArrayList<SAMsgItem>();
            for (int i = 0; i < itemList.size(); ++i) {
                if (itemList.get(i).mMmsType != 3) {
                    notiList.add(itemList.get(i));
                }
                Log.v(TAG, "getFtNoti : MmsType = " + itemList.get(i).mMmsType + " id = " + itemList.get(i).mMsgId);
            }
            return notiList;
        }
        return null;
    }

    /**
     * Like getMmsNoti, but each matching item must also pass isDeletedMsg, which runs one provider
     * query per item.
     */
    public ArrayList<SAMsgItem> getDeletedMmsNoti(ArrayList<SAMsgItem> itemList) {
        if (this.mType == 0 && itemList != null && itemList.size() > 0) {
            ArrayList<SAMsgItem> delNotiList = new ArrayList<SAMsgItem>();
            for (int i = 0; i < itemList.size(); ++i) {
                if (itemList.get(i).mMmsType == 130 && this.isDeletedMsg(this.mContext, itemList.get(i).mMsgId)) {
                    delNotiList.add(itemList.get(i));
                    Log.v(TAG, "getDeletedMmsNoti : deleted item = " + itemList.get(i).mMsgId);
                    continue;
                }
                Log.v(TAG, "getDeletedMmsNoti : undeleted item MmsType = " + itemList.get(i).mMmsType + " id = " + itemList.get(i).mMsgId);
            }
            return delNotiList;
        }
        return null;
    }

    public ArrayList<SAMsgItem> getDeletedFtNoti(ArrayList<SAMsgItem> itemList) {
        if (this.mType == 8 && itemList != null && itemList.size() > 0) {
            ArrayList<SAMsgItem> delNotiList = new ArrayList<SAMsgItem>();
            for (int i = 0; i < itemList.size(); ++i) {
                // The id is converted before the deletion query, but the item added to the result
                // still holds its original mMsgId.
                long id = SATelephonyDbUtils.convertMsgIdIfNeeded(itemList.get(i).mMsgId);
                if (itemList.get(i).mMmsType != 3 && this.isDeletedMsg(this.mContext, id)) {
                    delNotiList.add(itemList.get(i));
                    Log.v(TAG, "getDeletedFtNoti : deleted item = " + itemList.get(i).mMsgId);
                    continue;
                }
                Log.v(TAG, "getDeletedFtNoti : undeleted item MmsType = " + itemList.get(i).mMmsType + " id = " + itemList.get(i).mMsgId);
            }
            return delNotiList;
        }
        return null;
    }

    /**
     * Checks the id against this type's URI with a projection of only the _id column.
     */
    public boolean isDeletedMsg(Context context, long id) {
        String[] projection = new String[]{"_id"};
        return SAMsgDbHelper.isDeletedMsg(context, this.mUri, projection, id);
    }

    /**
     * Unlike the other readers, it does not check mUri and does not filter by type.
     */
    public ArrayList<SAMsgItem> getReadNotiEvent(Context context) {
        Cursor cursor = null;
        try {
            cursor = SAAccessoryDbHelper.getReadEventCursors(context);
            return SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the stored events of this message type for the given event kind; the cursor is closed
     * in finally.
     */
    public ArrayList<SAMsgItem> getEvent(Context context, int type) {
        Cursor cursor = null;
        if (this.mUri == null) {
            return null;
        }
        try {
            cursor = SAAccessoryDbHelper.getEventCursors(context, this.mType, type);
            return SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<SAMsgItem> getUnsyncedReadEvent(Context context) {
        Cursor cursor = null;
        if (this.mUri == null) {
            return null;
        }
        try {
            cursor = SAAccessoryDbHelper.getUnsyncedReadEventCursors(context, this.mType);
            return SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ArrayList<SAMsgItem> getSyncedReadEvent(Context context) {
        Cursor cursor = null;
        if (this.mUri == null) {
            return null;
        }
        try {
            cursor = SAAccessoryDbHelper.getSyncedReadEventCursors(context, this.mType);
            return SAAccessoryDbHelper.cursorToMsgItemList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a shallow copy of leftList, without the entries whose mTokenId appears in rightList.
     * Each right entry removes at most one match, so with left [a, a, b] and right [a] the result
     * is [a, b]. Null leftList gives null, and null rightList gives the full copy.
     */
    public ArrayList<SAMsgItem> minus(ArrayList<SAMsgItem> leftList, ArrayList<SAMsgItem> rightList) {
        ArrayList<SAMsgItem> result = this.makeClone(leftList);
        if (leftList == null || rightList == null) {
            return result;
        }
        for (int i = 0; i < rightList.size(); ++i) {
            String id = rightList.get(i).mTokenId;
            for (int j = 0; j < result.size(); ++j) {
                if (!result.get(j).mTokenId.equals(id)) continue;
                result.remove(j);
                break;
            }
        }
        return result;
    }

    /**
     * The mirror of minus: returns the entries of rightList whose mTokenId is not in leftList,
     * removing one match per left entry, or null when rightList is null.
     */
    public ArrayList<SAMsgItem> findReadItem(ArrayList<SAMsgItem> leftList, ArrayList<SAMsgItem> rightList) {
        ArrayList<SAMsgItem> result = this.makeClone(rightList);
        if (leftList == null || rightList == null) {
            return result;
        }
        for (int i = 0; i < leftList.size(); ++i) {
            String id = leftList.get(i).mTokenId;
            for (int j = 0; j < result.size(); ++j) {
                if (!result.get(j).mTokenId.equals(id)) continue;
                result.remove(j);
                break;
            }
        }
        return result;
    }

    /**
     * Like minus, except a type-1 entry with a nonzero mProtocol is removed only if its mDateTime
     * also equals the right entry's. For example, the same token with dates 100 and 200 stays in
     * the result as added.
     */
    public ArrayList<SAMsgItem> findAddedItem(ArrayList<SAMsgItem> leftList, ArrayList<SAMsgItem> rightList) {
        ArrayList<SAMsgItem> result = this.makeClone(leftList);
        if (rightList == null || leftList == null) {
            return result;
        }
        for (int i = 0; i < rightList.size(); ++i) {
            String id = rightList.get(i).mTokenId;
            for (int j = 0; j < result.size(); ++j) {
                if (!result.get(j).mTokenId.equals(id)) continue;
                // type 1 items with a protocol set are only known if their date also matches
                if (result.get(j).mType != 1 || result.get(j).mProtocol == 0 || result.get(j).mDateTime == rightList.get(i).mDateTime) {
                    result.remove(j);
                }
                break;
            }
        }
        return result;
    }

    /**
     * ArrayList.clone copies the list but not its items, so the items are shared with the original
     * list.
     */
    private ArrayList<SAMsgItem> makeClone(ArrayList<SAMsgItem> old) {
        if (old == null) {
            return null;
        }
        return (ArrayList)old.clone();
    }

    public void deleteEvents(Context context, ArrayList<SAMsgItem> items) {
        SAAccessoryDbHelper.deleteEvents(context, this.mType, items);
    }

    public void insertEvents(Context context, ArrayList<SANewMsgItem> items, boolean acquainted) {
        SAAccessoryDbHelper.insertEvents(context, this.mType, items, acquainted);
    }

    public void updateEvent(Context context, ArrayList<SANewMsgItem> items, boolean acquainted) {
        SAAccessoryDbHelper.updateEvents(context, this.mType, items, acquainted);
    }

    public void updateEvent(Context context, ArrayList<SAMsgItem> items, boolean needToUpdateEvent, boolean acquainted) {
        SAAccessoryDbHelper.updateEvents(context, this.mType, items, needToUpdateEvent, acquainted);
    }

    public void updateEvent(Context context, ArrayList<SAMsgItem> items, int readStatus) {
        SAAccessoryDbHelper.updateEvents(context, this.mType, items, readStatus);
    }

    /**
     * Returns null for null input. Items for which getNewMsgItem returns null are left out, and
     * all their events are deleted in one call after the loop. For example, 5 items with 2
     * unloadable give 3 results and one deleteEvents call with 2 items.
     */
    public ArrayList<SANewMsgItem> convertToNewMsgItem(ArrayList<SAMsgItem> tmpList, int notiCid) {
        if (tmpList == null) {
            return null;
        }
        ArrayList<SANewMsgItem> result = new ArrayList<SANewMsgItem>();
        ArrayList<SAMsgItem> removeList = new ArrayList<SAMsgItem>();
        for (SAMsgItem tmp : tmpList) {
            SANewMsgItem item = this.getNewMsgItem(tmp, notiCid);
            if (item != null) {
                result.add(item);
                continue;
            }
            removeList.add(tmp);
        }
        // events whose message can no longer be loaded are dropped
        if (removeList.size() > 0) {
            this.deleteEvents(this.mContext, removeList);
        }
        return result;
    }

    /**
     * Unboxes each id in order, and returns null rather than an empty array for a null or empty
     * list.
     */
    private static long[] convertListToLong(ArrayList<Long> tmpList) {
        if (tmpList == null || tmpList.size() <= 0) {
            return null;
        }
        long[] lArray = new long[tmpList.size()];
        for (int i = 0; i < lArray.length; ++i) {
            lArray[i] = tmpList.get(i);
        }
        return lArray;
    }

    /**
     * Holds one attachment's name, path, slide number and content type; getEachItemFromAddedList
     * copies these into an AttachmentList entry.
     */
    public static class FilePathDetails {
        String mFileName;
        String mFilePath;
        String mContentType;
        int mSlideNumber;

        public FilePathDetails(String fileName, String filePath, int slideNumber, String contentType) {
            mFileName = fileName;
            mFilePath = filePath;
            mSlideNumber = slideNumber;
            mContentType = contentType;
        }

        public String getFileName() {
            return this.mFileName;
        }

        public String getFilePath() {
            return this.mFilePath;
        }

        public int getSlideNumber() {
            return this.mSlideNumber;
        }

        public String getContentType() {
            return this.mContentType;
        }
    }

    /**
     * Holds the data of one slide. Only the slide number and layout type are set on construction;
     * fields without a setter call stay null or 0. Each object is passed whole to a SlideList
     * entry.
     */
    public static class SlideDeatils {
        String mFileName;
        String mAudioName;
        String mText;
        String mType;
        String mDataString;
        int mSlideNumber;
        int mDataSize;
        int mLayoutType;

        public SlideDeatils(int slideNumber, int layoutType) {
            mSlideNumber = slideNumber;
            mLayoutType = layoutType;
        }

        /**
         * Despite the name, only the file name and type are stored; no path field exists.
         */
        public void setFileNameAndPath(String fileName, String type) {
            mFileName = fileName;
            mType = type;
        }

        public void setAudioNameAndPath(String audioName) {
            mAudioName = audioName;
        }

        public void setText(String text) {
            mText = text;
        }

        /**
         * Stores the data string and its size together, and neither value is checked against the
         * other.
         */
        public void setData(String dataString, int dataSize) {
            mDataString = dataString;
            mDataSize = dataSize;
        }

        public String getFileName() {
            return this.mFileName;
        }

        public String getAudioName() {
            return this.mAudioName;
        }

        public String getText() {
            return this.mText;
        }

        public String getType() {
            return this.mType;
        }

        public int getSlideNumber() {
            return this.mSlideNumber;
        }

        public String getData() {
            return this.mDataString;
        }

        public int getDataSize() {
            return this.mDataSize;
        }

        public int getLayoutType() {
            return this.mLayoutType;
        }
    }

}
