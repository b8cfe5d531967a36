package com.samsung.android.hostmanager.exception;

/**
 * Raised when no device manager serves the given watch.
 */
public class DeviceNotSupportedException extends Exception {
}
