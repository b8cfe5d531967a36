/*
 * Keeps a process-wide set of sent SMS ids in memory and mirrors it to the AmMessagePreferences
 * SharedPreferences file under KEY_SENT_SMS. loadSentMessageIds replaces the static set from
 * storage. addSentMsgIds and deleteSentMsgUnderId change the set and write it back. isSentMsgId
 * reads only memory, so it sees stored ids only after a load. The public methods act only on
 * KEY_SENT_SMS; any other key is a no-op, or gives false in isSentMsgId.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.accessory.saproviders.samessage.debug.Log;

import java.util.HashSet;

public class SAAmMessagePreference {
    public static final String TAG = "GM/AmMessagePreference";
    public static final String AM_PREFERENCES = "AmMessagePreferences";

    public static final String KEY_SENT_SMS = "sent_sms_list";
    private static HashSet<String> sSentSmsList = new HashSet<String>();

    public static void addSentMsgIds(Context context, String Key, String id) {
        Log.i(TAG, "add prefKey : " + Key + ", msgId : " + id);

        if (KEY_SENT_SMS.equals(Key)) {
            sSentSmsList.add(id);
            updatePreference(context, Key, sSentSmsList);
        }
    }

    private static void updatePreference(Context context, String Key, HashSet<String> ids) {
        Log.i(TAG, "updatePreference : " + ids.size());
        SharedPreferences pref = context.getSharedPreferences(AM_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Store a copy so that later changes to the set are detected and persisted
        editor.putStringSet(Key, new HashSet<String>(ids));
        // commit writes synchronously, so the set is stored before addSentMsgIds or
        // deleteSentMsgUnderId returns.
        editor.commit();
    }

    public static void loadSentMessageIds(Context context) {
        HashSet<String> defaultSet = new HashSet<String>();
        try {
            SharedPreferences pref = context.getSharedPreferences(AM_PREFERENCES, Context.MODE_PRIVATE);
            // The stored set is copied into a new HashSet, so later edits change only memory until
            // updatePreference writes them. If reading fails, the previous set is kept.
            sSentSmsList = new HashSet<String>(pref.getStringSet(KEY_SENT_SMS, defaultSet));
            Log.i(TAG, "SentMsgIds sms:" + sSentSmsList.size());
        } catch (Exception e) {
            Log.e(TAG, "loadSentMsgIds e : " + e.getMessage());
        }
    }

    public static boolean isSentMsgId(String Key, long id) {
        boolean result = false;
        if (KEY_SENT_SMS.equals(Key)) {
            result = sSentSmsList.contains(String.valueOf(id));
        }
        return result;
    }

    /**
     * Removes every id numerically at or below id. With {3, 7, 12} and id 7, both 3 and 7 go and
     * {12} is written back. Each stored id must parse as a long.
     */
    public static void deleteSentMsgUnderId(Context context, String Key, long id) {
        HashSet<String> testSet = new HashSet<String>();

        if (KEY_SENT_SMS.equals(Key)) {
            // An empty set returns early, so nothing is written.
            if (sSentSmsList.isEmpty()) {
                return;
            }
            for (String temp : sSentSmsList) {
                long tempNum = Long.parseLong(temp);
                if (id >= tempNum) {
                    testSet.add(temp);
                }
            }
            sSentSmsList.removeAll(testSet);
            updatePreference(context, KEY_SENT_SMS, sSentSmsList);
        }
    }
}
