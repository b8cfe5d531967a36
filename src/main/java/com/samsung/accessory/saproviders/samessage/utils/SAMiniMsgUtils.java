package com.samsung.accessory.saproviders.samessage.utils;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageTransactionDataModel.RespondMessageStatusModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.providers.SASmsProvider;
import com.samsung.accessory.saproviders.samessage.reflector.SATelephonyReflector.SATelephonyMmsReflector;
import com.samsung.accessory.saproviders.samessage.sync.SAAddressCache;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Small lookups on the phone's messages and threads for the message part. */
public class SAMiniMsgUtils {
    private static final String TAG = "GM/MiniMsgUtils";
    private static final Uri IM_THREADS_URI = Uri.parse("content://mms-sms/im-threads");

    /** Takes the messaging app's notification away, where this app may do so for it (Android 10 on). */
    public static void cancelNotification(Context context, String packageName, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            context.getSystemService(NotificationManager.class).cancelAsPackage(packageName, null, notificationId);
        } catch (SecurityException e) {
            Log.d(TAG, "cancelNotification not allowed for " + packageName);
        }
    }

    /**
     * The thread of the recipients ("normal"), made when create is set, or the chat thread of the session
     * ("im"); -1 when there is none.
     */
    public static long getOrCreateThreadId(Context context, String recipients, String sessionId, String title,
            boolean create, boolean isBroadcast, String threadType) {
        String[] addresses = TextUtils.split(recipients, ";");
        if ("im".equals(threadType)) {
            try (Cursor cursor = context.getContentResolver().query(IM_THREADS_URI,
                    new String[] {"normal_thread_id"}, "session_id=?", new String[] {sessionId}, null)) {
                return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } catch (RuntimeException e) {
                return -1;
            }
        }
        if (create) {
            return Telephony.Threads.getOrCreateThreadId(context, new HashSet<>(Arrays.asList(addresses)));
        }
        return SASapServiceManager.getOrCreateThreadId(context, addresses);
    }

    /** The chat session of a thread, or null. */
    public static String getSessionIdByThreadId(Context context, long threadId) {
        Uri uri = SASapServiceManager.URI_IM_THREAD_INFO_BY_THREAD_ID.buildUpon()
                .appendQueryParameter(SASapServiceManager.NORMAL_THREAD_ID, Long.toString(threadId)).build();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"session_id"}, null, null,
                null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The addresses of a thread, joined by ';'. */
    public static String getAddressByThreadId(Context context, long threadId) {
        List<String> addresses = SAAddressCache.get(threadId);
        return addresses == null ? null : TextUtils.join(";", addresses);
    }

    /** The sent SMS with that address and text, newest first. */
    public static Cursor getTelephonyCursor(Context context, ContentResolver resolver, String[] projection,
            String address, String body) {
        return resolver.query(Telephony.Sms.Sent.CONTENT_URI, projection, "address = ? AND body = ?",
                new String[] {address, body}, "_id DESC");
    }

    /** Whether the watch was told the send result of its message accMsgId. */
    public static void updateSyncState(Context context, int accMsgId, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("sync", synced ? 1 : 0);
        new SASmsProvider(context).update(values, "accMsgId = ?", new String[] {Integer.toString(accMsgId)});
    }

    /** Tells the watch the send results it has not had (sent or failed messages not synced). */
    public static void getUnsyncResponseAndSend(Context context) {
        try (Cursor cursor = new SASmsProvider(context).query(SASmsProvider.PROJECTION,
                "sync = 0 AND status IN (2, 5)", null, "_id ASC")) {
            while (cursor.moveToNext()) {
                SASapServiceManager.getInstance().sendData(new RespondMessageStatusModel(cursor.getInt(4),
                        cursor.getInt(5), cursor.getString(2), -1L, "sms", cursor.getLong(8)));
            }
        }
    }

    /** Puts a message the watch sent into the call log, as the phone's history keeps it. */
    public static void updateHistoryForSms(Context context, String address, String body) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, address);
        values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.NEW, 0);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "updateHistoryForSms failed: " + e.getMessage());
        }
    }

    /** The sticker of a chat message, or "". */
    public static String getStickerId(Context context, long msgId) {
        try (Cursor cursor = context.getContentResolver().query(SAEventType.URI[7], new String[] {"sticker_id"},
                "_id = ?", new String[] {Long.toString(msgId)}, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSalesCodeProperty() {
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    public static boolean isSmsCapable(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isSmsCapable();
    }

    public static boolean isEmailAddress(String address) {
        return SATelephonyMmsReflector.getInstance().isEmailAddress(address);
    }

    public static String extractAddrSpec(String address) {
        return SATelephonyMmsReflector.getInstance().extractAddrSpec(address);
    }
}
