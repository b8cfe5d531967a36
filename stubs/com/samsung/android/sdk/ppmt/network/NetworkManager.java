// Stand-in for the marketing SDK's connection to its server (a vendor marketing service, which is not
// rebuilt). No request leaves the phone: each is built, so a request missing its ids still fails as it
// would, and is then answered as unsent (code -1), which the callers treat as a failure to retry.
package com.samsung.android.sdk.ppmt.network;

import android.content.Context;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.exception.PpmtInternalException;
import com.samsung.android.sdk.ppmt.network.request.NetworkRequest;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    public static NetworkResult request(Context context, NetworkRequest request, int timeoutSeconds) {
        try {
            request.getRequestBody();
        } catch (PpmtInternalException.InvalidDataException e) {
            return new NetworkResult(false, -2, "invalid request data");
        }
        Slog.d(TAG, "no marketing server: " + request.getServerUrl() + " not sent");
        return new NetworkResult(false, -1, "no marketing server");
    }
}
