package com.samsung.accessory.saproviders.samessage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.android.mms.pdu.PduHeaders;
import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyDbUtils;

/**
 * Carries what the watch did back to the phone's messages (read on the watch, alerts it never acknowledged) and
 * words the delivery reports the watch shows. Report types: 0 SMS delivery report, 1 MMS delivery report,
 * 2 MMS read report, 3 MMS download notice.
 */
public class SAWatchRelay {
    private static final String TAG = "GM/WatchRelay";

    /** Marks read the messages the watch read: NOTIFICATION_ITEM_URI names their table, NOTIFICATION_ITEM_ID their ids. */
    public static void markAsRead(Context context, Intent intent) {
        String uri = intent.getStringExtra("NOTIFICATION_ITEM_URI");
        int[] ids = intent.getIntArrayExtra("NOTIFICATION_ITEM_ID");
        if (uri == null || ids == null) {
            return;
        }
        Log.d(TAG, "markAsRead " + uri + " count = " + ids.length);
        for (int id : ids) {
            if (uri.equals(SAEventType.TYPE[1].toString())) {
                SATelephonyDbUtils.markSmsAsRead(context, id);
            } else if (uri.equals(SAEventType.TYPE[0].toString())) {
                SATelephonyDbUtils.markMmsAsRead(context, id);
            } else if (uri.equals(SAEventType.TYPE[2].toString())) {
                SATelephonyDbUtils.markWpmAsRead(context, id);
            } else if (uri.equals(SAEventType.TYPE[7].toString())) {
                SATelephonyDbUtils.markChatAsRead(context, id);
            } else if (uri.equals(SAEventType.TYPE[8].toString())) {
                SATelephonyDbUtils.markFtAsRead(context, id);
            }
        }
    }

    /** The watch never acknowledged these alerts: they count as not synced, so the next resync sends them again. */
    public static void updateSyncState(Context context, Intent intent) {
        int type = intent.getIntExtra("EXTRA_MESSAGE_TYPE", -1);
        long[] ids = intent.getLongArrayExtra("NOTIFICATION_ITEM_ID");
        if (type < 0 || ids == null) {
            return;
        }
        SAAccessoryDbHelper.updateEvents(context, type, ids, false);
    }

    /** The MMS message type of a report: delivery ind, read orig ind or notification ind. */
    public static int getDdmMmsType(int type) {
        switch (type) {
            case 1:
                return PduHeaders.MESSAGE_TYPE_DELIVERY_IND;
            case 2:
                return PduHeaders.MESSAGE_TYPE_READ_ORIG_IND;
            case 3:
                return PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND;
            default:
                return 0;
        }
    }

    public static String makeDdmTitle(Context context, int type) {
        return makeDdmTitle(context, type, null);
    }

    public static String makeDdmTitle(Context context, int type, String subject) {
        if (type == 2) {
            return context.getString(R.string.ddm_read_report);
        } else if (type == 3) {
            return TextUtils.isEmpty(subject) ? context.getString(R.string.ddm_multimedia_message) : subject;
        }
        return context.getString(R.string.ddm_delivery_report);
    }

    /** An SMS delivery report: status 0 is delivered. */
    public static String makeDdmDescription(Context context, int type, int status, String name) {
        return context.getString(status == 0 ? R.string.ddm_delivered : R.string.ddm_not_delivered, name);
    }

    /** An MMS report; a download notice tells when it expires (seconds) and its size (bytes). */
    public static String makeDdmDescription(Context context, int type, int status, long date, long size,
            String name) {
        if (type == 2) {
            return context.getString(status == 128 ? R.string.ddm_read : R.string.ddm_not_read, name);
        } else if (type == 3) {
            return context.getString(R.string.ddm_mms_expires,
                    DateFormat.getDateFormat(context).format(date * 1000), (size + 1023) / 1024);
        }
        return context.getString(status == 129 ? R.string.ddm_delivered : R.string.ddm_not_delivered, name);
    }
}
