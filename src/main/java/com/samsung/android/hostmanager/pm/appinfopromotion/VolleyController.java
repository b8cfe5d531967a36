package com.samsung.android.hostmanager.pm.appinfopromotion;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.samsung.android.hostmanager.HMApplication;

/**
 * The request queue the apps-for-you requests go through, made once for the app.
 */
public final class VolleyController {
    private static VolleyController sInstance;
    private RequestQueue mRequestQueue;

    private VolleyController() {
    }

    public static synchronized VolleyController getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyController();
        }
        return sInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(HMApplication.getAppContext());
        }
        return mRequestQueue;
    }
}
