package com.samsung.accessory.goproviders.safindmyphone;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts the find-my-phone sliders choose their images by.
 */
public class SAFindMyPhoneUtils {

    /** A large or extra-large screen counts as a tablet. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
