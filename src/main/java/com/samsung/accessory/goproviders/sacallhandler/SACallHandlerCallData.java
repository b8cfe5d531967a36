package com.samsung.accessory.goproviders.sacallhandler;

/**
 * One call of the phone: its state, type, position among the calls, conference flag, number and
 * name.
 */
public class SACallHandlerCallData {
    public int mCallState;
    public int mCallType;
    public int mCallPosition;
    public boolean mIsConference;
    public String mNumber;
    public String mName;
}
