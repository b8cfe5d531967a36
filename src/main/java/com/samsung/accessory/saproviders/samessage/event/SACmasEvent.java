/*
 * Turns emergency broadcast alerts stored as SMS into notification items. getNewMsgItem reads the
 * message row through the shared projection and replaces the raw sender with an alert-category
 * label from resources. It then runs a second query on the cmas path under the SMS content URI,
 * keyed by sms_id, for the service category and expiry. Support requires isSecDevice, not isUSA,
 * and an enabled app. The two static helpers classify sender strings by prefix and by keyword.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;

public class SACmasEvent extends SAEvent {
    /**
     * SERVICE_CATEGORY_IDX and EXPIRES_IDX index the two-column cmas query, while DATE, BODY,
     * ADDRESS and THREADID index mWholeProjection. EXPIRES_IDX and DATE_IDX share the value 1 but
     * apply to different cursors.
     */
    public static final int SERVICE_CATEGORY_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;
    public static final int ADDRESS_IDX = 3;
    public static final int EXPIRES_IDX = 1;
    public static final int THREADID_IDX = 0;
    /**
     * Sender prefixes that isCmasPrefix accepts; matching is case-sensitive and anchored at the
     * start of the address.
     */
    public static final String CMAS_MESSAGE_SENDER_PREFIX = "#CMAS#";
    public static final String NEW_CMAS_MESSAGE_SENDER_PREFIX = "#Emergency Alert#";
    
    private static final String TAG = "GM/CmasEvent";
    
    public SACmasEvent(Context c, int type) {
        super(c, type);
    }

    @Override
    public boolean isSupport(boolean isAppDisabled) {
        boolean isSupport = false;
        isSupport = SAAccessoryConfig.isSecDevice() && !SAAccessoryConfig.isUSA() && !isAppDisabled;
        return isSupport;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem newItem = new SANewMsgItem(item);
        Cursor c = null;
        try {
            if (eventType == READ_MSG) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mReadSelection, item.mMsgId);
            } else if (eventType == NEW_MSG) {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, mSelection, item.mMsgId);
            } else {
                c = SAMsgDbHelper.getCursorById(mContext, mUri, mWholeProjection, null, item.mMsgId);
            }
            // With no row the method returns null before the second query runs, and the finally
            // block still closes the cursor.
            if (c == null || !c.moveToFirst()) {
                Log.d(TAG, "Cmas deleted event");
                return null;
            }

            newItem.mDateTime = c.getLong(DATE_IDX);
            newItem.mThreadId = c.getLong(THREADID_IDX);
            newItem.mText = c.getString(BODY_IDX);

            try {
                // SIM columns are read only when both are reported to exist. A missing column
                // makes getColumnIndexOrThrow throw, which is logged and leaves both SIM fields
                // unset here.
                if (SAAccessoryConfig.getExistSimSlotColumn(mType) && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                    newItem.mSimSlot = c.getInt(c.getColumnIndexOrThrow("sim_slot"));
                    newItem.mSimImsi = c.getString(c.getColumnIndexOrThrow("sim_imsi"));
                }
            } catch (Exception e) {
                Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
            }

            String address = c.getString(ADDRESS_IDX);
            // A prefixed sender with a known category names the alert category, unless the KOR
            // feature is on. Every other sender gets the generic emergency label.
            if (!SAAccessoryConfig.isKORCMASFeatureEnabled() && isCmasPrefix(address)) {
                // A category id of 0 means no keyword matched, so the generic emergency label is
                // used instead.
                int categoryId = getCmasServiceCategoryStringId(address);
                newItem.mAddress = mContext.getResources().getString(
                        categoryId != 0 ? categoryId : R.string.cmas_emergency_alerts);
            } else {
                newItem.mAddress = mContext.getString(R.string.cmas_emergency_alerts);
            }
            // The label is stored as the contact name too, so both fields show the same text.
            newItem.mContactName = newItem.mAddress;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            // The cursor variable is reused after the first cursor was closed, and the selection
            // is built by appending the id. If no cmas row matches, mServiceCategory and mExpires
            // are not set here.
            c = SAMsgDbHelper.getUnreadCursors(mContext,
                    Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, "cmas"),
                    new String[]{"service_category", "expires"}, "sms_id=" + item.mMsgId, null);
            if (c != null && c.moveToFirst()) {
                newItem.mServiceCategory = c.getInt(SERVICE_CATEGORY_IDX);
                newItem.mExpires = c.getLong(EXPIRES_IDX);
            }
        }  finally {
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

    /**
     * Maps keywords in the sender string to a string resource, and the first match wins in the
     * order Presidential, Extreme, Severe, Amber, CMASALL, Test. Provider 4 uses the singular
     * labels and returns 0 when nothing matches. Other providers use plural labels, except that
     * providers 6 and 7 start from the sae presidential label and never return 0. Example:
     * "#CMAS#Extreme Severe" under provider 4 gives cmas_extreme_alert.
     */
    public static int getCmasServiceCategoryStringId(String serviceCategory) {
        int type = 0;
        if (SAAccessoryConfig.getCMASProvider() == 4) {
            if (serviceCategory.contains("Presidential")) {
                type = R.string.cmas_presidential_alert;
            } else if (serviceCategory.contains("Extreme")) {
                type = R.string.cmas_extreme_alert;
            } else if (serviceCategory.contains("Severe")) {
                type = R.string.cmas_severe_alert;
            } else if (serviceCategory.contains("Amber")) {
                type = R.string.cmas_amber_alert;
            } else if (serviceCategory.contains("CMASALL")) {
                type = R.string.cmas_emergency_alerts;
            } else if (serviceCategory.contains("Test")) {
                type = R.string.cmas_cmas_test_message;
            }
        } else {
            if (SAAccessoryConfig.getCMASProvider() == 6
                    || SAAccessoryConfig.getCMASProvider() == 7) {
                type = R.string.sae_presidential_alert;
            }

            if (serviceCategory.contains("Presidential")) {
                if (SAAccessoryConfig.getCMASProvider() == 6
                        || SAAccessoryConfig.getCMASProvider() == 7) {
                    type = R.string.sae_presidential_alert;
                } else {
                    type = R.string.cmas_presidential_alerts;
                }
            } else if (serviceCategory.contains("Extreme")) {
                type = R.string.cmas_extreme_alerts;
            } else if (serviceCategory.contains("Severe")) {
                type = R.string.cmas_severe_alerts;
            } else if (serviceCategory.contains("Amber")) {
                type = R.string.cmas_amber_alerts;
            } else if (serviceCategory.contains("CMASALL")) {
                type = R.string.cmas_emergency_alerts;
            } else if (serviceCategory.contains("Test")) {
                type = R.string.cmas_cmas_test_message;
            }
        }
        Log.v(TAG, "getCmasServiceCategory() address is " + serviceCategory + "type is " + type);
        return type;
    }

    public static boolean isCmasPrefix(String address) {
        // Rejecting null and empty addresses here is what lets getNewMsgItem pass the address to
        // getCmasServiceCategoryStringId without its own null check.
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        return address.startsWith(CMAS_MESSAGE_SENDER_PREFIX) || address.startsWith(NEW_CMAS_MESSAGE_SENDER_PREFIX);
    }
}
