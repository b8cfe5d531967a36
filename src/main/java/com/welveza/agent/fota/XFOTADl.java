package com.welveza.agent.fota;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPFileTransferAdapter;

/**
 * The user's yes to the download: the watch is asked for its free memory first (XTPFileTransferAdapter's
 * CheckDownload), and the download starts from its answer.
 */
public class XFOTADl {
    private static boolean m_bDrawingPercentage = false;

    public static void xfotaDownloadMemoryCheck(int nUiMode) {
        XDBFumoAdp.xdbSetUiMode(nUiMode);
        XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DOWNLOAD);
    }

    /**
     * Set while the download draws its percentage.
     */
    public static void xfotaDownloadSetDrawingPercentage(boolean bDrawing) {
        m_bDrawingPercentage = bDrawing;
    }
}
