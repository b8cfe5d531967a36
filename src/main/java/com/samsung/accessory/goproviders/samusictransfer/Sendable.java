package com.samsung.accessory.goproviders.samusictransfer;

/**
 * A screen whose picked items can be sent (or saved) from a menu.
 */
public interface Sendable {
    void send();
}
