package com.welveza.agent.fota;

import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.interfaces.XTPInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.interfaces.XUIInterface;
import com.welveza.tp.XTPAdapter;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.manager.NotificationType;
import com.sec.android.fotaprovider.common.Log;

import java.net.SocketTimeoutException;

/**
 * The download of the package the server offered (status 30), through XTPAdapter (appid 1). It asks for what the
 * file lacks (Range), so a broken download goes on from where it stopped. A whole file goes on to the copy to
 * the watch (status 40).
 */
public class XFOTADlAgent {
    /** The download's result code for a download the user cancelled. */
    private static final String XFOTA_RESULT_USER_CANCEL = "401";

    private static boolean m_bWriteStatus = false;
    private static XTPAdapter m_Tp = null;

    public static void xfotaDlAgentSetWriteStatus(boolean bWrite) {
        m_bWriteStatus = bWrite;
    }

    /**
     * Runs on the task thread.
     */
    public static void xfotaDlAgentStart() {
        XDBFumoAdp.xdbSetFUMOStatus(30);
        int nFileId = XDB.xdbGetFileIdFirmwareData();
        long lHave = XDB.xdbGetFileSize(nFileId);
        int ret = 0;
        if (lHave < XDBFumoAdp.xdbGetObjectSizeFUMO()) {
            XTPAdapter tp = new XTPAdapter();
            m_Tp = tp;
            try {
                ret = tp.xtpAdpInit(1);
                if (ret == XTPInterface.XTP_RET_OK) {
                    ret = tp.xtpAdpSetHttpObj(XDB.xdbGetServerUrl(1), null, lHave > 0 ? String.valueOf(lHave) : null, XTPInterface.XTP_HTTP_METHOD_GET, 1);
                }
                if (ret == XTPInterface.XTP_RET_OK) {
                    ret = tp.xtpAdpOpen(1);
                }
                if (ret == XTPInterface.XTP_RET_OK) {
                    ret = tp.xtpAdpHttpSendData(0, 1);
                }
                if (ret == XTPInterface.XTP_RET_OK) {
                    ret = tp.xtpAdpHttpReceiveData(1);
                }
            } catch (SocketTimeoutException e) {
                Log.E(e.toString());
                ret = XTPInterface.XTP_RET_RECEIVE_FAIL;
            } finally {
                tp.xtpAdpClose(1);
                m_Tp = null;
            }
        }
        XFOTADl.xfotaDownloadSetDrawingPercentage(false);
        if (ret == XTPInterface.XTP_RET_OK && XDB.xdbGetFileSize(nFileId) == XDBFumoAdp.xdbGetObjectSizeFUMO()) {
            Log.I("download complete");
            XDBFumoAdp.xdbSetFUMOStatus(40);
            XUINotificationManager.xuiSetIndicator(XUIInterface.XUI_INDICATOR_ALL_OFF);
            XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                    XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_COPY);
        } else {
            // Status 30 stays: the retry goes on from the bytes there are.
            Log.W("download failed: " + ret);
            XUINotificationManager.getInstance().xuiSetIndicator(NotificationType.XUI_INDICATOR_DOWNLOAD_FAIL_RETRY_CONFIRM);
        }
    }

    /**
     * The user does not want this update: the server is told, and the update ends.
     */
    public static void xfotaDlAgentCancel() {
        Log.I("");
        XUINotificationManager.xuiSetIndicator(XUIInterface.XUI_INDICATOR_ALL_OFF);
        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport(XFOTA_RESULT_USER_CANCEL);
    }

    public static void xfotaDlAgentTpClose() {
        XTPAdapter tp = m_Tp;
        if (tp != null) {
            tp.xtpAdpClose(1);
        }
    }
}
