package com.welveza.ui.handler;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welveza.XDMDmUtils;

/**
 * Shows a toast from any thread.
 */
public class XDMToastHandler {
    private static final Handler m_Handler = new Handler(Looper.getMainLooper());

    public static void xdmShowToast(final String text, final int duration) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XDMDmUtils.getContext(), text, duration).show();
            }
        });
    }
}
