package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Small view helpers shared by the plug-in screens.
 */
public class UIUtils {
    public static final int PLATFORM_UI_VER_OLDER = -1;
    public static final int PLATFORM_UI_VER_SAME = 0;
    public static final int PLATFORM_UI_VER_NEWER = 1;

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setColorFilter(int color, Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Compares the phone's vendor UI concept version with the given year and revision. Plain
     * Android has no such version and keeps the current look, so it counts as newer.
     */
    public static int compareSamsungUIConceptVersion(int year, String revision) {
        return PLATFORM_UI_VER_NEWER;
    }
}
