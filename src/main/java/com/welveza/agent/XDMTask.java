package com.welveza.agent;

import android.os.Handler;
import android.os.HandlerThread;

import com.welveza.XDMDmUtils;
import com.welveza.agent.fota.XFOTADlAgent;
import com.welveza.db.sql.XDMDbSqlQuery;
import com.welveza.interfaces.XEventInterface;
import com.sec.android.fotaagent.ProcessRegister;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

/**
 * The engine's task thread: the session with the management server, the download and the copy to the watch run
 * here, one after the other, as XDMMsg hands them in.
 */
public class XDMTask implements XEventInterface {
    private static boolean m_bDBInit = false;
    private final Handler m_Handler;

    public XDMTask() {
        HandlerThread thread = new HandlerThread("XDMTask");
        thread.start();
        m_Handler = new Handler(thread.getLooper());
    }

    public void xdmTaskPost(final XEVENT event, Object param) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                xdmTaskHandle(event);
            }
        });
    }

    private void xdmTaskHandle(XEVENT event) {
        Log.I(event.toString());
        switch (event) {
            case XEVENT_DM_CONNECT:
                XDMAgent.xdmAgentStartSession();
                break;
            case XEVENT_DL_CONNECT:
                XFOTADlAgent.xfotaDlAgentStart();
                break;
            case XEVENT_DL_USER_CANCEL_DOWNLOAD:
                XFOTADlAgent.xfotaDlAgentCancel();
                break;
            case XEVENT_ACCESSORY_COPY:
                XDMAccessoryAgent.xdmAccessoryCopy();
                break;
            case XEVENT_ACCESSORY_DIFFERENT_DEVICE:
                // Another watch answers: what was kept for the old one goes, and the new one registers.
                FotaProviderState.resetData(XDMDmUtils.getContext());
                new ProcessRegister().registerDeviceOnBackgroundWithDelay();
                break;
        }
    }

    /**
     * True once the first rows the engine works on are there.
     */
    public static boolean xdmAgentTaskDBInit() {
        m_bDBInit = XDMDbSqlQuery.xdmDbExistsFUMORow(1);
        return m_bDBInit;
    }

    public static boolean xdmAgentTaskGetDmInitStatus() {
        return m_bDBInit;
    }

    public void xdmAgentDmTpClose() {
        XDMAgent.xdmAgentTpClose();
    }

    public void xdmAgentDlTpClose() {
        XFOTADlAgent.xfotaDlAgentTpClose();
    }
}
