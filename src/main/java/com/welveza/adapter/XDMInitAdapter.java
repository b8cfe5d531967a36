package com.welveza.adapter;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.sec.android.fotaprovider.util.FotaProviderUtil;

/**
 * Reports the update's result code to the management server (status 80 until the report is through); the update
 * no longer waits, so the host's badge goes.
 */
public class XDMInitAdapter {
    public static void xdmAccessoryUpdateResultReport() {
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
    }

    public static void xdmAccessoryUpdateResultSetAndReport(String szResultCode) {
        XDBFumoAdp.xdbSetFUMOResultCode(szResultCode);
        XDBFumoAdp.xdbSetFUMOStatus(80);
        FotaProviderUtil.sendIntentBadgeCount(0);
        xdmAccessoryUpdateResultReport();
    }
}
