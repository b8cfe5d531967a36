package com.samsung.android.hostmanager.pushService;

/**
 * Results and messages from the push service client.
 */
public interface PushServiceCallbacks {

    void onRegisterationComplete(String regID);

    void onUnregisterationComplete(boolean isSuccess);

    void onTokenChanged(String sFileName);

    void onMessage(String msg);
}
