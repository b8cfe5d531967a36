/*
 * Treats chat messages as an event source. isSupport decides whether chat events can be reported
 * and builds the sent-message filter. getNewMsgItem looks up one message row by id and copies its
 * date, thread, text, addresses, resolved contact names and IMDN data into a new SANewMsgItem.
 * Columns are read by the fixed positions declared at the top, so those positions must match the
 * order of mWholeProjection.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;

import java.util.ArrayList;
import java.util.List;

public class SAChatEvent extends SAEvent {
    /**
     * Positions into mWholeProjection that fillMsgItem reads; they only hold while the projection
     * keeps this order.
     */
    public static final int DATE_IDX = 1;
    public static final int THREADID_IDX = 0;
    public static final int ADDRESS_IDX = 2;
    public static final int BODY_IDX = 3;
    public static final int DISPLAYNOTI_STATUS_IDX = 4;
    private static final int IMDN_MESSAGE_IDX = 5;
    
    private static final String TAG = "GM/ChatEvent";

    public SAChatEvent(Context c, int type) {
        super(c, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        boolean isSupport = false;

        // Support needs isSecDevice and an enabled app, and the app_id probe runs only then; when
        // either check fails, mSentSelection is left as it was.
        isSupport = SAAccessoryConfig.isSecDevice() && !isAppDisabled;
        if (isSupport && isAppidExist()) {
            // Sent chat rows are type 2, app_id other than 130115, pass the shared chatbot
            // constraint, have a thread and are not hidden. Two placeholders are bound, in order,
            // to a minimum _id and a minimum date. The outer parenthesis stays open so the
            // optional clauses below land inside it.
            mSentSelection = "(type = 2" +
                    " AND app_id != 130115" +
                    " AND " + SAEventType.CHATBOT_MESSAGE_CONSTRAINT +
                    " AND thread_id NOT NULL" +
                    " AND hidden = 0" +
                    " AND _id >?" +
                    " AND date>?";

            if (SATelephonyUtils.isSupportedTwoPhone()) {
                mSentSelection += " AND (using_mode = 0" + " OR using_mode IS NULL" + ")";
            }

            if (SATelephonyUtils.isRecycleBinSupported()) {
                mSentSelection += " AND bin_info != 1";
            }
            // Closes the group opened at the start, so it must come after every optional clause.
            mSentSelection += ")";
        }
        return isSupport;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        Cursor c = null;

        try {
            // ids above 1073741823 carry an offset that has to be removed before the lookup
            if (item.mMsgId > INTEGER_CHAT_OFFSET) {
                // Example: an mMsgId of INTEGER_CHAT_OFFSET + 42 queries row 42; an id equal to
                // the offset is not reduced and is used as it is.
                long smsId = item.mMsgId - INTEGER_CHAT_OFFSET;
                // READ_MSG filters by mReadSelection and NEW_MSG by mSelection; any other event
                // type passes no selection and matches on id alone.
                if (eventType == READ_MSG) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, smsId);
                } else if (eventType == NEW_MSG) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, smsId);
                } else {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, smsId);
                }
            } else {
                if (eventType == READ_MSG) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, item.mMsgId);
                } else if (eventType == NEW_MSG) {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, item.mMsgId);
                } else {
                    c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, item.mMsgId);
                }
            }
            // A null cursor or no matching row is reported as a deletion by returning null, which
            // callers must tell apart from a filled item.
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Chat deleted event");
                return null;
            }
            fillMsgItem(newItem, c);
        } catch (Exception e) {
            // Any failure while querying or reading returns the item with only the fields set
            // before the error, not null.
            Log.d(TAG, e.toString());
            return newItem;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return newItem;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }

    private void fillMsgItem(SANewMsgItem item, Cursor c) {
        item.mDateTime = c.getLong(DATE_IDX);
        item.mThreadId = c.getLong(THREADID_IDX);
        item.mText = c.getString(BODY_IDX);
        item.mAddress = c.getString(ADDRESS_IDX);
        // The address may hold several recipients separated by semicolon, comma or space. Each
        // part is looked up on its own, and only parts with a known name are kept. Example:
        // "111;222" with only 111 saved yields that one name, and an address with no saved contact
        // yields an empty string.
        if (!TextUtils.isEmpty(item.mAddress)) {
            List<String> contactName = new ArrayList<String>();
            for (String address: item.mAddress.split(";|,| ")) {
                if (!TextUtils.isEmpty(SAContact.getContactName(mContext, address))) {
                    contactName.add(SAContact.getContactName(mContext, address));
                }
            }
            item.mContactName = TextUtils.join(",", contactName);
        } else {
            item.mContactName = "";
        }
        item.mDNStatus = c.getInt(DISPLAYNOTI_STATUS_IDX);
        item.mImdnId = c.getString(IMDN_MESSAGE_IDX);
        if (SAPackageInfo.isAmPreloaded()) {
            item.mRcsPduId = SATelephonyDbUtils.getMmsIdWithImdnId(mContext, item.mImdnId);
        }
    }

    private boolean isAppidExist() {
        Cursor c = null;
        try {
            // check "app_id" column exist
            c = mContext.getContentResolver().query(mUri, new String[] { "app_id" }, null, null, null);
            // Reaching here means the app_id query did not throw, which counts as the column
            // existing. A SQLiteException or SecurityException gives false, and any other
            // exception reaches isSupport.
            return true;
        } catch (SQLiteException e) {
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
