package com.samsung.android.hostmanager.exception;

/**
 * Raised when a device id is not a valid Bluetooth address.
 */
public class InvalidBTAddressException extends Exception {
    public InvalidBTAddressException(String address) {
        super("Invalid BT address: " + address);
    }
}
