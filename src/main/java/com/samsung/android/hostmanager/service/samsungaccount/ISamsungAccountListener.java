package com.samsung.android.hostmanager.service.samsungaccount;

/**
 * What SamsungAccountController tells the watch link about.
 */
public interface ISamsungAccountListener {

    void onSetScsPreference(boolean enabled);

    void onSetSendingUserDataSocket(String deviceID, boolean value);

    void onSAReady();
}
