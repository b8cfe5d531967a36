package com.samsung.accessory.goproviders.sacontext;

import com.samsung.android.feature.FloatingFeature;

/**
 * Device features the context agent asks about.
 */
public class SAContextSystemRes {
    /** Whether the phone has the window cover whose screen can show an app while the cover is closed. */
    public static final boolean FLAG_SUPPORT_SVIEW_COVER_V2 = FloatingFeature.getInstance()
            .getEnableStatus("SEC_FLOATING_FEATURE_COMMON_SUPPORT_SVIEW_COVER_V2", false);
}
