/*
 * Callback for code that wants to receive a token string.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

public interface SCSObserver {
    void onReceivedToken(String token);
}
