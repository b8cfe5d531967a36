package com.welveza.eng.core;

import android.os.Handler;
import android.os.Looper;

import com.welveza.ui.XUIAdapter;

/**
 * Hands a screen event (XUIEventInterface) to XUIAdapter on the main thread.
 */
public class XDMEvent {
    private static final Handler m_UiHandler = new Handler(Looper.getMainLooper());

    public static void XDMSetEvent(Object param, final Enum<?> event) {
        m_UiHandler.post(new Runnable() {
            @Override
            public void run() {
                XUIAdapter.xuiAdpEvent(event);
            }
        });
    }
}
