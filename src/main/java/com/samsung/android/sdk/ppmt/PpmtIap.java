package com.samsung.android.sdk.ppmt;

/**
 * An in-app purchase record; its data is a JSON member list that DataSender joins into the "iap"
 * object.
 */
public class PpmtIap extends PpmtAbstractData {
}
