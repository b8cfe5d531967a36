package com.samsung.android.sdk.ppmt.network.request;

import com.samsung.android.sdk.ppmt.exception.PpmtInternalException.InvalidDataException;

/**
 * A request to the marketing server: where it goes, how (getRequestMethod: 0 GET, 1 POST) and
 * its body.
 */
public abstract class NetworkRequest {
    public abstract String getServerUrl();

    public abstract int getRequestMethod();

    public abstract String getRequestBody() throws InvalidDataException;
}
