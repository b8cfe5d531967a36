/*
 * Fires a notification action's PendingIntent, either as it is or with reply text. The reply text
 * arrives as a JSON array of key and value objects and is packed as remote-input results.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WearableActionExecutor {

    private static final String TAG = "WearableActionExecutor";
    private static final String KEY = "key";
    private static final String VALUE = "value";

    private final PendingIntent mActionIntent;
    private final RemoteInput[] mRemoteInputs;

    public WearableActionExecutor(PendingIntent actionIntent, RemoteInput[] remoteInputs) {
        this.mActionIntent = actionIntent;
        this.mRemoteInputs = remoteInputs;
    }

    /**
     * Returns false only when the intent was cancelled or the JSON is malformed. With neither
     * inputs nor an intent it does nothing and still returns true.
     */
    public boolean execute(Context context, JSONArray result) {
        try {
            if (mRemoteInputs != null) {
                executeWithResults(context, result);
            } else if (mActionIntent != null) {
                mActionIntent.send();
            }

            return true;
        } catch (PendingIntent.CanceledException e) {
            NSLog.i(TAG, "the pendingintent is canceled.");
        } catch (JSONException e) {
            NSLog.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    private void executeWithResults(Context context, JSONArray result) throws JSONException,
        PendingIntent.CanceledException {
        final Bundle resultData = new Bundle();
        final Intent intent = new Intent();

        for (int i = 0; i < result.length(); i++) {
            // Each entry must be an object with key and value fields; if either is missing,
            // getString throws and execute returns false. A repeated key overwrites the earlier
            // value; for example, [{"key":"reply","value":"ok"}] stores reply="ok".
            JSONObject resultRemoteInput = result.getJSONObject(i);
            String key = resultRemoteInput.getString(KEY);
            String value = resultRemoteInput.getString(VALUE);
            NSLog.i(TAG, String.format("key : %s, value : %s", key, value));

            resultData.putCharSequence(resultRemoteInput.getString(KEY),
                                       resultRemoteInput.getString(VALUE));

            // sticker data is passed as plain intent extras as well
            if (key.equals("line.sticker.id") ||
                key.equals("line.sticker.package.id")) {
                intent.putExtra(key, value);
            }

        }

        // Inputs with no matching key are only logged; the intent is still sent with whatever
        // results exist.
        for (RemoteInput input : mRemoteInputs) {
            if (!resultData.containsKey(input.getResultKey())) {
                NSLog.e(TAG, "no results for key '" + input.getResultKey() + "'.");
            }
        }

        // Attaches the bundle to the intent in the form that RemoteInput.getResultsFromIntent
        // reads back in the receiving app.
        RemoteInput.addResultsToIntent(mRemoteInputs, intent, resultData);

        // When the PendingIntent is sent, this intent's contents are merged into the
        // PendingIntent's own intent as fill-in data.
        mActionIntent.send(context, 0, intent);
    }
}
