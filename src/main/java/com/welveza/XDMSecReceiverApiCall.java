package com.welveza;

import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBRegister;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.XUIDialogActivity;
import com.sec.android.fota.feature.FotaFeature;
import com.sec.android.fotaagent.ProcessFOTA;
import com.sec.android.fotaprovider.common.Log;

/**
 * Where the watch side hands over to the engine: the checked watch, its registration, its update result and its
 * tamper-scan state.
 */
public class XDMSecReceiverApiCall {
    private static final XDMSecReceiverApiCall m_Instance = new XDMSecReceiverApiCall();
    private static final int SYSSCOPE_SCANNING = 0;
    private static final int SYSSCOPE_MODIFIED = 2;

    private boolean m_bSysScopeScanned = false;

    public static XDMSecReceiverApiCall getInstance() {
        return m_Instance;
    }

    /**
     * The check of the watch ended, so the next background check is scheduled. 1: the registered watch answered and
     * nothing is under way, so the server is asked for an update.
     */
    public void xdmAccessoryCheckDeviceCallback(int nResult) {
        Log.I("result " + nResult);
        XDMDmUtils.getInstance().xdmStartPollingAlarm();
        if (nResult == 1 && XDBFumoAdp.xdbGetFUMOStatus() == 0) {
            XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
        } else {
            XUIDialogActivity.xuiDlgRemove();
        }
    }

    /**
     * The watch finished installing: the result goes to the server.
     */
    public void xdmUpdateResults(int nResult, int nStatus) {
        Log.I("result " + nResult + ", status " + nStatus);
        if (XDBFumoAdp.xdbGetFUMOStatus() == 60) {
            XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport(String.valueOf(nResult));
        }
    }

    public void setSysScopeScanned(boolean bScanned) {
        m_bSysScopeScanned = bScanned;
    }

    /**
     * After a check stopped for the watch's tamper scan: a modified watch is shown, a clean one is checked again.
     */
    public void sysScopeCheckProcess(int nSysScopeStatus, int nConsumerStatus) {
        Log.I("sysscope " + nSysScopeStatus + ", consumer status " + nConsumerStatus);
        if (!m_bSysScopeScanned || nSysScopeStatus == SYSSCOPE_SCANNING) {
            return;
        }
        m_bSysScopeScanned = false;
        if (nSysScopeStatus == SYSSCOPE_MODIFIED) {
            XDMEvent.XDMSetEvent(null, XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_SYSCOPE_MODIFIED);
        } else {
            XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                    XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE);
        }
    }

    /**
     * The watch gave its identity: it is registered, its background checks are scheduled, and a registration the
     * user started goes on to the update check.
     */
    public void xdmRegisterDevice(boolean bForeground) {
        XDBRegister.xdbRegisterSetRegisterStatus(1);
        XDMDmUtils.getInstance().xdmStartPollingAlarm();
        xdmUpdatePushId();
        if (bForeground) {
            new ProcessFOTA().updateOnForeground();
        }
    }

    /**
     * The push id in use is registered: 1 for SPP, 2 for the other push types (as the admin screen reads it).
     */
    public void xdmUpdatePushId() {
        XDBRegister.xdbRegisterSetPushStatus(FotaFeature.isSPPPushType() ? 1 : 2);
    }
}
