// Stand-in for the marketing SDK's card feedback to its server (a vendor marketing service, which is not
// rebuilt): feedback is only logged.
package com.samsung.android.sdk.ppmt.feedback;

import android.content.Context;

import com.samsung.android.sdk.ppmt.common.Slog;

public class FeedbackManager {
    private static final String TAG = FeedbackManager.class.getSimpleName();

    public static void addFeedback(Context context, String mid, String targetId, FeedbackEvent event, String detail) {
        Slog.d(TAG, "[" + mid + "] feedback " + event + " (" + detail + ") not sent: no marketing server");
    }

    public static void sendFeedback(Context context, String mid, String targetId) {
        Slog.d(TAG, "[" + mid + "] no feedback to send");
    }

    public static void requestIncompleteEvents(Context context) {
        Slog.d(TAG, "no feedback pending");
    }
}
