package com.samsung.android.sdk.ppmt;

import android.content.Context;

import com.samsung.android.sdk.ppmt.storage.PrefManager;

/**
 * The marketing SDK's entry. Nothing is collected or sent before the terms are agreed.
 */
public class Ppmt {
    public static boolean getTncAgreement(Context context) {
        return PrefManager.getInstance(context).isTncAgreed();
    }
}
