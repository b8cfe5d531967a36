package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;

import java.util.ArrayList;

/**
 * MMS event. The message's row gives thread, date (seconds), subject, MMS type (130 download notice, 132
 * received), expiry and ids, in mWholeProjection's order; its addr rows give the sender (type 137) and
 * recipients, its part rows the text and the attachments the watch may ask for (by the part's file).
 */
public class SAMmsEvent extends SAEvent {
    private static final String TAG = "GM/MmsEvent";
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int SUBJECT_IDX = 2;
    public static final int MMS_TYPE_IDX = 3;
    public static final int EXPIRES_IDX = 4;
    public static final int MESSAGE_ID_IDX = 5;
    public static final int TRANSACTION_ID_IDX = 6;
    private static final int ADDRESS_TYPE_FROM = 137;

    public SAMmsEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        return SAAccessoryConfig.isSecDevice() && !isAppDisabled;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        Cursor c = null;
        try {
            String selection = eventType == READ_MSG ? mReadSelection : eventType == NEW_MSG ? mSelection : null;
            c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, selection, item.mMsgId);
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Mms deleted event");
                return null;
            }
            newItem.mThreadId = c.getLong(THREADID_IDX);
            newItem.mDateTime = c.getLong(DATE_IDX) * 1000;
            newItem.mSubject = c.getString(SUBJECT_IDX);
            newItem.mMmsType = c.getInt(MMS_TYPE_IDX);
            newItem.mExpires = c.getLong(EXPIRES_IDX);
            newItem.mMessageId = c.getString(MESSAGE_ID_IDX);
            newItem.mTransactionId = c.getString(TRANSACTION_ID_IDX);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        readAddresses(newItem, item.mMsgId);
        readParts(newItem, item.mMsgId);
        return newItem;
    }

    private void readAddresses(SANewMsgItem item, long msgId) {
        Uri uri = Uri.withAppendedPath(mUri, msgId + "/addr");
        try (Cursor c = mContext.getContentResolver().query(uri, new String[] {"address", "type"}, null, null,
                null)) {
            ArrayList<String> addresses = new ArrayList<>();
            while (c != null && c.moveToNext()) {
                if (c.getInt(1) == ADDRESS_TYPE_FROM) {
                    item.mAddress = c.getString(0);
                } else {
                    addresses.add(c.getString(0));
                }
            }
            item.mAddresses = addresses.isEmpty() ? null : addresses;
        } catch (RuntimeException e) {
            Log.d(TAG, "readAddresses " + e);
        }
        item.mContactName = SAContact.getContactName(mContext, item.mAddress);
    }

    private void readParts(SANewMsgItem item, long msgId) {
        Uri uri = Uri.withAppendedPath(mUri, msgId + "/part");
        StringBuilder text = new StringBuilder();
        ArrayList<FilePathDetails> files = new ArrayList<>();
        try (Cursor c = mContext.getContentResolver().query(uri, new String[] {"_id", "ct", "text", "cl", "_data"},
                null, null, "seq")) {
            while (c != null && c.moveToNext()) {
                String contentType = c.getString(1);
                if ("text/plain".equals(contentType)) {
                    text.append(c.getString(2) == null ? "" : c.getString(2));
                } else if (contentType != null && !"application/smil".equals(contentType)) {
                    files.add(new FilePathDetails(c.getString(3), c.getString(4), files.size(), contentType));
                    if (item.mImageUri == null && contentType.startsWith("image/")) {
                        item.mImageName = c.getString(3);
                        item.mImageUri = Uri.withAppendedPath(Uri.withAppendedPath(mUri, "part"), c.getString(0));
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "readParts " + e);
        }
        item.mText = text.toString();
        item.mAttachedCount = files.size();
        item.mFilePathDetails = files;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
