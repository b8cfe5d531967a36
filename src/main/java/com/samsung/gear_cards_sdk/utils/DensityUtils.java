package com.samsung.gear_cards_sdk.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public class DensityUtils {
    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
