package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.Context;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

/**
 * The name the health app goes by: the versions from 4.8 on carry the newer brand name.
 */
public class BrandNameUtils {

    /** null until the health provider part has its context. */
    public static String getAppName() {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            return null;
        }
        if (FunctionUtil.getSHealthVersionCode() >= Constants.SHEALTH_4_8_VERSION) {
            return context.getString(R.string.actionbar_title_samsung_health);
        }
        return context.getString(R.string.actionbar_title_shealth);
    }
}
