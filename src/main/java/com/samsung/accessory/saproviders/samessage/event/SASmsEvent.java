/*
 * Turns an SMS change event into a SANewMsgItem by looking up the message's provider row by id
 * through SAMsgDbHelper. When SAAccessoryConfig.isSecDevice holds, it reads mWholeProjection with
 * a selection chosen by event type, then adds the callback number, the SIM columns and, for sent
 * messages, the group's hidden addresses. Otherwise it reads the five-column mGedProjection. Both
 * paths fill the basic fields through getGedColumn, and an SQLiteException falls back to the
 * reduced projection.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SAAmMessagePreference;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAPackageInfo;

import java.util.ArrayList;

public class SASmsEvent extends SAEvent {
    private static final String TAG = "GM/SmsEvent";
    /**
     * These indexes match the column order of mGedProjection; CALLBACK_IDX 5 lies past its end, so
     * it is only read from a mWholeProjection cursor.
     */
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int ADDRESS_IDX = 3;
    public static final int PROTOCOL_IDX = 4;
    public static final int CALLBACK_IDX = 5;
    public static final int THREADID_IDX = 0;

    /**
     * getGedColumn reads by fixed index, so any cursor passed to it must keep thread_id, date,
     * body, address and protocol at indexes 0 to 4 in this order.
     */
    private String[] mGedProjection = new String[] {
            "thread_id",
            "date",
            "body",
            "address",
            "protocol",
    };

    public SASmsEvent(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSupport(boolean isGEDMode) {
        // isGEDMode is ignored here, so SMS support depends only on the device check.
        if (!SAAccessoryConfig.isSecDevice()) {
            return false;
        }

        return true;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem msgItem, int eventType) {
        Cursor cursor = null;

        // When SAPackageInfo.isAmPreloaded holds, a sent SMS whose id is recorded under
        // KEY_SENT_SMS yields null and no item is built.
        if (SAPackageInfo.isAmPreloaded()
                && eventType == SENT_MSG) {
            if (SAAmMessagePreference.isSentMsgId(SAAmMessagePreference.KEY_SENT_SMS,
                    msgItem.mMsgId)) {
                Log.i(TAG, "request sent sms pass.. id : " + msgItem.mMsgId);
                return null;
            }
        }

        SANewMsgItem newItem = new SANewMsgItem(msgItem);

        try {
            if (SAAccessoryConfig.isSecDevice()) {
                // READ_MSG uses mReadSelection, NEW_MSG uses mSelection, and any other event type
                // matches on id alone.
                if (eventType == READ_MSG) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                            mReadSelection, msgItem.mMsgId);
                } else if (eventType == NEW_MSG) {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                            mSelection, msgItem.mMsgId);
                } else {
                    cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection,
                            null,
                            msgItem.mMsgId);
                }

                // Any missing row yields null, whether the message was deleted or the selection
                // excludes it.
                if (cursor == null || !cursor.moveToFirst()) {
                    Log.d(TAG, "Sms deleted event");
                    return null;
                }

                // Read only in this branch because index 5 exists only in mWholeProjection.
                newItem.mCallbackNumber = cursor.getString(CALLBACK_IDX);

                // The SIM columns are optional; any failure is only logged, and mSimSlot stays -1.
                try {
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                            && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                        newItem.mSimSlot = cursor.getInt(
                                cursor.getColumnIndexOrThrow("sim_slot"));
                        newItem.mSimImsi = cursor.getString(
                                cursor.getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }
            } else {
                // On this path a missing row returns the item with only the copied base fields,
                // not null.
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mGedProjection, mSelection,
                        msgItem.mMsgId);

                if (cursor == null || !cursor.moveToFirst()) {
                    return newItem;
                }
            }

            // Overwrites the mDateTime and mProtocol values copied from msgItem with the stored
            // row values.
            getGedColumn(newItem, cursor);

            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent; the
            // generic catch below logs it and the partly filled item is still returned.
            if (SAAccessoryConfig.isSecDevice() && eventType == SENT_MSG) {
                newItem.mGroupId = cursor.getInt(cursor.getColumnIndexOrThrow("group_id"));
                newItem.mHidden = (cursor.getInt(
                        cursor.getColumnIndexOrThrow("hidden")) == 1);

                // collect the addresses of the hidden messages of the group
                if (newItem.mGroupId > 0) {
                    Cursor addressCursor = null;
                    try {
                        String[] projection = new String[] {
                                "address"
                        };
                        String selection = "hidden=1";
                        addressCursor = SAMsgDbHelper.getCursorByGroupId(mContext, mUri, projection,
                                selection, newItem.mGroupId);

                        // getAddress reads with do-while, so the cursor must already sit on its
                        // first row.
                        if (addressCursor != null && addressCursor.moveToFirst()) {
                            newItem.mAddresses = getAddress(newItem.mAddress, addressCursor);
                        }
                    } finally {
                        if (addressCursor != null) {
                            addressCursor.close();
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            Log.v(TAG, e.toString());
            if (cursor != null) {
                cursor.close();
            }
            cursor = SAMsgDbHelper.getCursorById(mContext, mUri, mGedProjection, mSelection,
                    msgItem.mMsgId);
            if (cursor != null && cursor.moveToFirst()) {
                getGedColumn(newItem, cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return newItem;
    }

    /**
     * Fills date, thread, body, address and protocol by fixed index, then looks up the contact
     * name for the address just read.
     */
    private void getGedColumn(SANewMsgItem newItem, Cursor cursor) {
        newItem.mDateTime = cursor.getLong(DATE_IDX);
        newItem.mThreadId = cursor.getLong(THREADID_IDX);
        newItem.mText = cursor.getString(BODY_IDX);
        newItem.mAddress = cursor.getString(ADDRESS_IDX);
        newItem.mProtocol = cursor.getInt(PROTOCOL_IDX);
        newItem.mContactName = SAContact.getContactName(mContext, newItem.mAddress);
    }

    /**
     * The sender's own address comes first when it is non-empty, then column 0 of every cursor
     * row: with origAddress "A" and rows "B", "C", the result is [A, B, C]; duplicates are kept.
     */
    private ArrayList<String> getAddress(String origAddress, Cursor addressCursor) {
        ArrayList<String> addressList = new ArrayList<String>();

        if (!TextUtils.isEmpty(origAddress)) {
            addressList.add(origAddress);
        }

        do {
            addressList.add(addressCursor.getString(0));
        } while (addressCursor.moveToNext());

        return addressList;
    }

    @Override
    protected boolean isRecycleBinSupportedMessageType() {
        return true;
    }
}
