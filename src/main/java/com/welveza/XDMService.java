package com.welveza;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.sec.android.fotaprovider.common.Log;

/**
 * Takes an unfinished update up again where it stopped (at the app's start, at the end of a postpone, or from a
 * notification): the download waits for the user's yes, a broken download resumes, the install waits for the
 * install confirm; every other state goes on from the watch's answer to a device check.
 */
public class XDMService extends Service {
    /**
     * 1 while a download waits for Wi-Fi to come back.
     */
    public static int m_bWaitWifiConnectMode = 0;

    public static Context xdmGetContext() {
        return XDMDmUtils.getContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int status = XDBFumoAdp.xdbGetFUMOStatus();
        Log.I("resume at status " + status);
        switch (status) {
            case 200:
                XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO);
                break;
            case 30:
                XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DL_CONNECT, null, null);
                break;
            case 50:
            case 220:
            case 251:
                XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START);
                break;
            default:
                XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                        XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE);
                break;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
