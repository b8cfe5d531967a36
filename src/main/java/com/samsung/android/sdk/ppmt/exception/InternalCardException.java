package com.samsung.android.sdk.ppmt.exception;

/**
 * Why a marketing card could not be handled.
 */
public class InternalCardException extends Exception {

    public static class DBException extends InternalCardException {
    }

    public static class InvalidArgumentException extends InternalCardException {
    }

    public static class NotSupportedTypeException extends InternalCardException {
    }

    public static class WrongCardDataException extends InternalCardException {
    }
}
