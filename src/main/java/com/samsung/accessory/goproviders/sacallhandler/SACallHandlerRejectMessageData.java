package com.samsung.accessory.goproviders.sacallhandler;

/**
 * The caller a rejected call is answered to, and the message sent.
 */
public class SACallHandlerRejectMessageData {
    public String mPhoneNumber;
    public String mRejectMessage;
}
