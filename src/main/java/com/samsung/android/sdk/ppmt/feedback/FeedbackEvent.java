package com.samsung.android.sdk.ppmt.feedback;

/**
 * What the marketing server is told about a card.
 */
public enum FeedbackEvent {
    CLIENT_INTERNAL_ERROR, UNSUPPORTED_CARD_TYPE, WRONG_META_DATA, CUSTOM_FEEDBACK
}
