package com.samsung.android.app.watchmanager.plugin.libfactory.sim;

import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.sim.MultiSimManager;

public class MultiSimManagerFactory {
    private static final MultiSimManagerInterface sInstance = new MultiSimManager();

    public static MultiSimManagerInterface get() {
        return sInstance;
    }
}
