package com.welveza;

import android.content.Intent;

import com.sec.android.fotaprovider.common.Log;

/**
 * Starts and stops XDMService.
 */
public class XDMServiceManager {
    private static final XDMServiceManager m_Instance = new XDMServiceManager();

    public static XDMServiceManager getInstance() {
        return m_Instance;
    }

    /**
     * Android refuses a start while the app is in the background; the update is then taken up at the next check.
     */
    public void xdmDoStartInitService() {
        try {
            XDMDmUtils.getContext().startService(new Intent(XDMDmUtils.getContext(), XDMService.class));
        } catch (IllegalStateException e) {
            Log.W(e.toString());
        }
    }

    public void xdmStopService() {
        XDMDmUtils.getContext().stopService(new Intent(XDMDmUtils.getContext(), XDMService.class));
    }
}
