/*
 * Gives the maximum number of banner cards. It reads the stored "banner_total", caps it at 5, and
 * falls back to 5 when the context is null or the stored value is zero. For example, 3 gives 3 and
 * 8 gives 5, while a negative stored value passes through unchanged.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.util.Log;

import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class CardUtil {
    private static final String TAG = "BannerAdapter";
    private static final int MAX_BANNER_COUNT = 5;

    public static int getMaxBannerCount(Context context) {
        if (context == null){
            return MAX_BANNER_COUNT;
        }
        int maxBanners = HostManagerUtils.getPrefInt(context, "banner_card_pref_", "banner_total");

        if ( maxBanners == 0){
            Log.e(TAG, "total banner count is zero!!!");
            return MAX_BANNER_COUNT;
        }

        return Math.min(MAX_BANNER_COUNT, maxBanners);

    }
}
