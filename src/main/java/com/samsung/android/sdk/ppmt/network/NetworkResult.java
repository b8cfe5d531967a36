package com.samsung.android.sdk.ppmt.network;

/**
 * The server's answer: its HTTP code and message, or a negative code when none came.
 */
public class NetworkResult {
    public final boolean isSuccess;
    public final int responseCode;
    public final String responseMsg;

    public NetworkResult(boolean isSuccess, int responseCode, String responseMsg) {
        this.isSuccess = isSuccess;
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
    }
}
