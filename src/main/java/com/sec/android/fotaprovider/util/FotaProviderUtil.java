package com.sec.android.fotaprovider.util;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.sec.android.fotaprovider.FotaProviderApplication;

public class FotaProviderUtil {
    /**
     * The package of the FOTA provider when it runs as an app of its own rather than inside a
     * watch plug-in.
     */
    private static final String SINGLE_FOTA_PROVIDER_PACKAGE = "com.sec.android.fotaprovider";
    private static final String ACTION_UPDATE_IN_PROGRESS = "com.sec.android.fotaprovider.UPDATE_IN_PROGRESS";
    private static final String ACTION_FOTA_BADGECOUNT = "com.sec.android.fotaprovider.FOTA_BADGECOUNT";

    public static boolean isSingleFotaProvider() {
        return SINGLE_FOTA_PROVIDER_PACKAGE.equals(FotaProviderApplication.getContext().getPackageName());
    }

    /**
     * A test build of the single provider, whose package name extends the single provider's.
     */
    public static boolean isTestSingleFotaProvider(Context context) {
        return context.getPackageName().startsWith(SINGLE_FOTA_PROVIDER_PACKAGE + ".");
    }

    /**
     * Tells the host manager that the watch has started installing the update.
     */
    public static void sendIntentUpdateInProgress() {
        BroadcastHelper.sendBroadcast(FotaProviderApplication.getContext(), new Intent(ACTION_UPDATE_IN_PROGRESS));
    }

    /**
     * Tells the host manager whether an update waits for the watch (1) or not (0).
     */
    public static void sendIntentBadgeCount(int count) {
        BroadcastHelper.sendBroadcast(FotaProviderApplication.getContext(),
                new Intent(ACTION_FOTA_BADGECOUNT).putExtra("badge_count", count));
    }
}
