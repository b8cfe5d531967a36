// Stand-in for the marketing SDK's push card handling (a vendor marketing service, which is not
// rebuilt): a pushed card ("mid", "targetid" in the push's app data) fails as an unsupported type.
package com.samsung.android.sdk.ppmt.content;

import android.content.Context;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.feedback.FeedbackEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CardManager {
    private static final String TAG = CardManager.class.getSimpleName();

    public static void handlePushMessage(Context context, String appData, String pushType) {
        try {
            JSONObject data = new JSONObject(appData);
            Card.setCardToFail(context, data.getString("mid"), data.optString("targetid", null),
                    FeedbackEvent.UNSUPPORTED_CARD_TYPE, null);
        } catch (JSONException | NullPointerException e) {
            Slog.e(TAG, "invalid " + pushType + " push data");
        }
    }

    public static void requestIncompleteEvents(Context context, boolean isBootCompleted, boolean isAppUpdated) {
        Slog.d(TAG, "no card events pending");
    }

    public static void handleUpdateEvent(Context context) {
        Slog.d(TAG, "no cards to update");
    }
}
