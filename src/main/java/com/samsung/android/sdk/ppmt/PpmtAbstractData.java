/*
 * Shared base for data records that are checked and then handed to DataManager for storage.
 * Subclasses hold their serialized form in mData. trim and isValidBoundary prepare and size-check
 * values. send gates saving on terms agreement and three stored registration values, then
 * dispatches on the concrete subclass.
 */
package com.samsung.android.sdk.ppmt;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.data.DataManager;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

/* package */ abstract class PpmtAbstractData {
    private static final String TAG = PpmtAbstractData.class.getSimpleName();

    protected static final String FIELD_DELIMITER = "¶";
    protected static final String KEY_DELIMITER = "⦀";
    protected String mData;

    /**
     * Strips surrounding whitespace and then every newline, so " a\nb " becomes "ab". A null
     * argument returns null.
     */
    protected static String trim(String value) {
        String output = null;
        if (value != null) {
            output = value.trim().replace("\n", "");
        }
        return output;
    }

    public String getData() {
        return mData;
    }

    /**
     * Byte length uses the platform default charset, so a multibyte character counts as more than
     * one. A value containing FIELD_DELIMITER may be up to 500 bytes and any other value up to 50.
     * For example, a 60-byte plain value fails, while a 60-byte value containing the delimiter
     * passes. A null argument throws NullPointerException.
     */
    static boolean isValidBoundary(String data) {
        boolean isValid = true;
        if (data.contains(FIELD_DELIMITER)) {
            if (data.getBytes().length > 500) {
                isValid = false;
            }
        } else {
            if (data.getBytes().length > 50) {
                isValid = false;
            }
        }
        return isValid;
    }

    public void send(Context context) {
        if (context==null) {
            throw new NullPointerException("context is null");
        }
        // The checks run in order, and the first one that fails only logs a warning; nothing is
        // saved or thrown.
        if (!Ppmt.getTncAgreement(context)) {
            Slog.w(TAG, "cannot send data. Terms and Conditions are not agreed yet");
        } else {
            PrefManager pref = PrefManager.getInstance(context);
            if (TextUtils.isEmpty(pref.getAID())) {
                Slog.w(TAG, "cannot send data. appid is null");
            } else if (TextUtils.isEmpty(pref.getPID())) {
                Slog.w(TAG, "cannot send data. push token is null");
            } else if (TextUtils.isEmpty(pref.getPType())) {
                Slog.w(TAG, "cannot send data. push type is null");
            } else if (this instanceof PpmtLocation) {
                DataManager.save(context, (PpmtLocation) this);
            } else if (this instanceof PpmtIap) {
                DataManager.save(context, (PpmtIap) this);
            }
        }
    }
}
