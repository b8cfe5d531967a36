package com.samsung.android.sdk.ppmt.content;

/**
 * Where a marketing card stands. A canceled card takes no more actions.
 */
public enum CardState {
    FAIL, CANCELED
}
