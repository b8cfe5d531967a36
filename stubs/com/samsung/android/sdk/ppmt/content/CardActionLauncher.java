// Stand-in for the marketing SDK's card API calls to its server (a vendor marketing service, which is not
// rebuilt): no call is made.
package com.samsung.android.sdk.ppmt.content;

import android.content.Context;

import com.samsung.android.sdk.ppmt.common.Slog;

public class CardActionLauncher {
    public static void requestApiCall(Context context, String mid) {
        Slog.d(CardActionLauncher.class.getSimpleName(), "[" + mid + "] no marketing server to call");
    }
}
