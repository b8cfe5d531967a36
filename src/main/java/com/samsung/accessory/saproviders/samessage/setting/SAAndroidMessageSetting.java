/*
 * Reads two settings from the Google Messages app through its MessagingServiceClient: whether MMS
 * auto-download is enabled, and whether texting on Galaxy devices is allowed. Each method blocks
 * the calling thread on the returned ListenableFuture with get(). Any exception, including a
 * failed future or an interruption, is logged and the method reports false.
 */
package com.samsung.accessory.saproviders.samessage.setting;

import android.content.Context;

import com.google.android.apps.messaging.externalapi.proto.CmcUserConsentSettingResponse;
import com.google.android.apps.messaging.externalapi.proto.XmsConfigsResponse;
import com.google.android.apps.messaging.externalapi.sdk.MessagingServiceClient;
import com.google.common.util.concurrent.ListenableFuture;
import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;

public class SAAndroidMessageSetting {
    private static final String TAG = "GM/SAAmSetting";

    /**
     * Returns false both when auto-download is off and when the query fails, so callers cannot
     * tell the two apart.
     */
    static boolean getAutoRetreive(Context context) {
        MessagingServiceClient client = MessagingServiceClient.get(SAProvidersApp.getApplication());
        boolean sharedPrefs = false;
        try {
            ListenableFuture<XmsConfigsResponse> future = client
                .getXmsConfigs(SATelephonyUtils.getSubscriptionId(context, 0));
            // get() waits with no timeout until the messaging service answers or the future fails.
            XmsConfigsResponse mCmcConfigsResponse = future.get();
            sharedPrefs = mCmcConfigsResponse.getMmsConfigValues().getMmsAutoDownloadEnabled();
            Log.i(TAG, "Mms AutoDownload : " + sharedPrefs);
        } catch (Exception e) {
            Log.e(TAG, "getAutoRetreive e : " + e.getMessage());
        }

        return sharedPrefs;
    }

    public static boolean getUserConsentSetting() {
        // Stays false unless the service answers successfully.
        boolean sharedPrefs = false;
        MessagingServiceClient client = MessagingServiceClient.get(SAProvidersApp.getApplication());
        try {
            ListenableFuture<CmcUserConsentSettingResponse> cmcUserConsent = client
                .getUserConsentSetting();
            CmcUserConsentSettingResponse responseConsent = cmcUserConsent.get();
            sharedPrefs = responseConsent.getAllowTextOnGalaxyDevices();
            Log.i(TAG, "allowGalaxy : " + sharedPrefs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getUserConsentSetting e : " + e.getMessage());
        }
        return sharedPrefs;
    }
}
