package com.samsung.android.hostmanager.callforward;

/**
 * Results of setting or reading the call forwarding to the watch's number.
 */
public interface ICallForwardListener {

    void onSetCallForwardSuccess(String deviceID, String phoneNumber, boolean call, int[] simResults);

    void onSetCallForwardError(String deviceID, boolean call, int reason);

    void onProgress(String deviceID, boolean call);

    void onGetCallForwardSuccess(String deviceID, String phoneNumber, int[] simResults);

    void onGetCallForwardError(String deviceID);
}
