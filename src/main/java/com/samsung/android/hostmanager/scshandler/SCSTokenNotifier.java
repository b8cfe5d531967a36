/*
 * Announces a received token by broadcasting INTENT_SCSTOKEN_UPDATED only to receivers holding the
 * host manager permission; the token string itself is not put in the intent.
 */
package com.samsung.android.hostmanager.scshandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;

public class SCSTokenNotifier {
    private static final String TAG = SCSTokenNotifier.class.getSimpleName();

    /**
     * A null context skips the broadcast but still logs both lines.
     */
    public void onReceivedToken(final Context context, String tokenInfo) {
        Log.d(TAG, "onReceivedToken");
        if (context != null) {
            BroadcastHelper.sendBroadcast(context,
                    new Intent(GlobalConst.INTENT_SCSTOKEN_UPDATED),
                    GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
        }
        Log.d(TAG, "notifyReceivedToken ends");
    }
}
