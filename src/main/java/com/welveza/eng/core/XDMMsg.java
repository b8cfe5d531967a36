package com.welveza.eng.core;

import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XEventInterface;
import com.sec.android.fotaprovider.common.Log;

/**
 * Hands events to the engine's task thread, and screen events to the screens.
 */
public class XDMMsg {
    public static void xdmSendMessage(XEventInterface.XEVENT event, Object param1, Object param2) {
        if (XDMDmUtils.getInstance().g_Task == null) {
            Log.W("task not started, " + event + " dropped");
            return;
        }
        XDMDmUtils.getInstance().g_Task.xdmTaskPost(event, param1);
    }

    public static void xdmSendUIMessage(Enum<?> event, Object param1, Object param2) {
        XDMEvent.XDMSetEvent(param1, event);
    }
}
