package com.samsung.android.hostmanager.pm.applicationtip;

import android.content.Context;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * Whether the plug-in's tip about a watch software update may show
 * ("gear_fota_recommendation_tip_show" of the connected watch, which the plug-in reads).
 */
public class GearFotaUpdateTipSettings {
    private static final String GEAR_FOTA_RECOMMENDATION_TIP_SHOW = "gear_fota_recommendation_tip_show";

    public static void setShow(Context context, boolean show) {
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        PrefUtils.setPreferenceWithFilename(context, deviceId, "bnr_hm_shared_preference",
                GEAR_FOTA_RECOMMENDATION_TIP_SHOW, show);
    }
}
