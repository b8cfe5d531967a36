// Part of the weather SDK stand-in (see README, "Stand-ins"): the version 1 network plug-in. No weather server
// is reached, so it holds nothing.
package com.samsung.android.weather.network.v1.request;

import android.content.Context;

public class RequestManagerV1 {
    private static final RequestManagerV1 sInstance = new RequestManagerV1();

    public static RequestManagerV1 getInstance(Context context) {
        return sInstance;
    }
}
