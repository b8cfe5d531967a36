package com.samsung.accessory.goproviders.sacallhandler;

/**
 * The phone's type (TelephonyManager.PHONE_TYPE_*) and call state (TelephonyManager.CALL_STATE_*).
 */
public class SACallHandlerPhoneInfo {
    private final int mPhoneType;
    private final int mPhoneState;

    public SACallHandlerPhoneInfo(int phoneType, int phoneState) {
        mPhoneType = phoneType;
        mPhoneState = phoneState;
    }

    public int getPhoneType() {
        return mPhoneType;
    }

    public int getPhoneState() {
        return mPhoneState;
    }
}
