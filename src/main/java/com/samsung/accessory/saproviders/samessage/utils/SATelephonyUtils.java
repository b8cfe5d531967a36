/*
 * Helpers that translate between SIM slots and subscription IDs and report feature support based
 * on the OS level. The subscription lookup goes through the plugin multi-SIM manager, while the
 * slot lookup uses the platform SubscriptionManager directly.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;

public class SATelephonyUtils {

    private static final String TAG = "GM/TelephonyUtils";
    private static final int SDK_VERSION_CODE_R = 30;

    /**
     * Takes the first subscription ID the multi-SIM manager reports for the slot. When none is
     * reported, it falls back to the default SMS subscription from SAAccessoryConfig.
     */
    public static int getSubscriptionId(Context context, int simSlotId) {
        int subscriptionId;
        MultiSimManagerInterface multiSimManager = MultiSimManagerFactory.get();
        int[] subscriptionIds = multiSimManager.getSubscriptionId(
                multiSimManager.getSubscriptionManager(context), simSlotId);
        if (subscriptionIds != null && subscriptionIds.length > 0) {
            subscriptionId = subscriptionIds[0];
        } else {
            subscriptionId = SAAccessoryConfig.getDefaultSmsSubId();
            Log.e(TAG, "subscriptionId is null or 0 length, so get DefaultSubId !!!");
        }
        Log.d(TAG, "getSubscriptionId from simSlot " + simSlotId + ", return Value = "
                + subscriptionId);
        return subscriptionId;
    }

    private static SubscriptionManager getSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }

    /**
     * Returns the SIM slot index of the active subscription. It returns 0 when no active info
     * exists, so that result can also mean slot 0.
     */
    public static int getSlotId(Context context, int subscriptionId) {
        int slotId = 0;
        SubscriptionInfo info =
                getSubscriptionManager(context).getActiveSubscriptionInfo(subscriptionId);
        if (info != null) {
            slotId = info.getSimSlotIndex();
        }
        return slotId;
    }

    public static boolean isSupportedTwoPhone() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Requires API level R or higher and SAAccessoryConfig.isSecDevice() to be true.
     */
    public static boolean isRecycleBinSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && (SAAccessoryConfig.isSecDevice());
    }

    /**
     * True for types 0 through 5, 7 and 8. Type 6 and all other values give false.
     */
    public static boolean isRecycleBinSupportedMessageType(int type) {
        boolean isSupported = false;
        switch (type){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                isSupported = true;
                break;
            default:
                break;
        }
        return isSupported;

    }
}
