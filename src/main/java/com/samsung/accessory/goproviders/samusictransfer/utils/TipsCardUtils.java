package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tip that offers to send newly added tracks: it shows while " music_transfer_changed" is
 * set, and once the user opened it (or turned it off) it stays off.
 */
public class TipsCardUtils {
    private static final String TIPS_CARD_DISABLED = "music_transfer_tips_card_disabled";
    private static final String MUSIC_TRANSFER_CHANGED = " music_transfer_changed";

    public static void checkTipsCardCondition(Context context) {
        SharedPreferences preferences = TransferPreferenceUtils.getPreferences(context);
        boolean show = !preferences.getBoolean(TIPS_CARD_DISABLED, false)
                && !TransferPreferenceUtils.isAutoEnabled(context);
        preferences.edit().putBoolean(MUSIC_TRANSFER_CHANGED, show).apply();
    }

    public static void setDisableTipsCard(Context context) {
        TransferPreferenceUtils.getPreferences(context).edit().putBoolean(TIPS_CARD_DISABLED, true).apply();
    }
}
