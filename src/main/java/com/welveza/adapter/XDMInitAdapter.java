package com.welveza.adapter;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;

/**
 * Reports the update's result code to the management server (status 80 until the report is through).
 */
public class XDMInitAdapter {
    public static void xdmAccessoryUpdateResultReport() {
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
    }

    public static void xdmAccessoryUpdateResultSetAndReport(String szResultCode) {
        XDBFumoAdp.xdbSetFUMOResultCode(szResultCode);
        XDBFumoAdp.xdbSetFUMOStatus(80);
        xdmAccessoryUpdateResultReport();
    }
}
