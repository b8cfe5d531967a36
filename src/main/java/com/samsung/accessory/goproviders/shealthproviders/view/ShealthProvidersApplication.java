package com.samsung.accessory.goproviders.shealthproviders.view;

import android.content.Context;

import com.samsung.accessory.goproviders.GoProviderApplication;

/**
 * Holds the application context of the health provider part. init runs from the app's start, after
 * GoProviderApplication has its context; until then getAppContext gives null.
 */
public class ShealthProvidersApplication {
    private static Context sContext;

    public static void init() {
        sContext = GoProviderApplication.getAppContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
