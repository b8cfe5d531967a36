package com.samsung.android.sdk.ppmt;

/**
 * A location record; its data is a JSON member list that DataSender joins into the "loc" object.
 */
public class PpmtLocation extends PpmtAbstractData {
}
