package com.welveza.ui.downloadconfirm;

import com.welveza.agent.fota.XFOTADl;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsModel;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;

/**
 * Starts the download the server offered (status 200), or cancels it.
 */
public class XUIDownloadConfirmModel extends XUIFullscreenWithBottomButtonsModel {
    private static final XUIDownloadConfirmModel instance = new XUIDownloadConfirmModel();

    public static XUIDownloadConfirmModel getInstance() {
        return instance;
    }

    /**
     * The watch is checked for room first; its answer starts the download.
     */
    protected void startDownload() {
        if (XDBFumoAdp.xdbGetFUMOStatus() == 200) {
            XFOTADl.xfotaDownloadMemoryCheck(1);
        }
    }

    protected void cancel() {
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_USER_CANCEL_DOWNLOAD, null, null);
        XDBFumoAdp.xdbSetFUMOInitiatedType(0);
    }

    @Override
    protected String getHeadText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_NOTI_UPDATE_AVAILABLE);
    }

    @Override
    protected String getLeftBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_LATER);
    }

    @Override
    protected String getRightBottomButtonTitleText() {
        return FotaProviderApplication.getContext().getString(R.string.STR_BTN_DOWNLOAD);
    }
}
