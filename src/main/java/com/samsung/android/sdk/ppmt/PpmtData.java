/*
 * Holds a flat map of custom string key/value pairs and passes it to DataManager for saving and
 * sending once terms are agreed. Builder.setData validates and trims each pair, build wraps the
 * collected map, and getData gives callers a copy.
 */
package com.samsung.android.sdk.ppmt;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.data.DataManager;

import java.util.HashMap;
import java.util.Map;

public class PpmtData {
    private static final String TAG = PpmtData.class.getSimpleName();

    private HashMap<String,String> mData;

    private PpmtData(HashMap<String,String> data) {
        this.mData = data;
    }

    public void send(Context context) {
        if (context==null) {
            throw new NullPointerException("context is null");
        }
        if (!Ppmt.getTncAgreement(context)) {
            Slog.w(TAG, "cannot send data. Terms and Conditions are not agreed yet");
            return;
        }
        DataManager.saveNSendCustomData(context, this);
    }

    /**
     * Returns a new HashMap with the same entries, so changes made by the caller do not reach
     * mData.
     */
    public final HashMap<String,String> getData() {
        HashMap<String,String> returnValue = new HashMap<>();
        for (Map.Entry<String,String> entry : mData.entrySet()) {
            returnValue.put(entry.getKey(), entry.getValue());
        }
        return returnValue;
    }

    public static class Builder {
        private HashMap<String,String> mMap;

        public Builder() {
            mMap = new HashMap<>();
        }

        /**
         * An empty or null key throws, and a null value is stored as an empty string. An oversized
         * value is logged and dropped, but the builder is still returned so chaining continues.
         * The size check runs on the untrimmed value. Keys that become equal after trimming
         * overwrite each other, and the later call wins.
         */
        public Builder setData(String key, String value) {
            if(TextUtils.isEmpty(key)) {
                throw new NullPointerException("key is null");
            }

            if (value == null) {
                value = "";
            }

            if (!PpmtAbstractData.isValidBoundary(value)) {
                Slog.e(TAG, "value is too long.");
            } else {
                key = PpmtAbstractData.trim(key);
                value = PpmtAbstractData.trim(value);
                mMap.put(key, value);
            }
            return this;
        }

        /**
         * The builder's map is passed without copying, so later setData calls on the same builder
         * also change this object.
         */
        public PpmtData build() {
            return new PpmtData(mMap);
        }
    }
}
