package com.samsung.android.sdk.ppmt.exception;

public class PpmtInternalException extends Exception {

    /**
     * A request lacks data it must carry (ids, context).
     */
    public static class InvalidDataException extends PpmtInternalException {
    }
}
