package com.welveza.agent;

import com.welveza.adapter.XDMInitAdapter;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XDMAccessoryInterface;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.interfaces.XUIInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.welveza.ui.XUIAdapter;
import com.welveza.ui.XUICopyProgressActivity;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.manager.NotificationType;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

/**
 * The watch's side of the update: the package is copied to it (status 250, then 50 ready to install), it
 * installs (60), and what stops it is shown and, for the install, reported.
 */
public class XDMAccessoryAgent implements XDMAccessoryInterface {

    /**
     * Runs on the task thread once the watch has room and battery for the copy.
     */
    public static void xdmAccessoryCopy() {
        XDBFumoAdp.xdbSetFUMOStatus(250);
        XUICopyProgressActivity.xuiCopyProgressInit();
        XUICopyProgressActivity.xuiSetDeltaTotalSize(XDBFumoAdp.xdbGetObjectSizeFUMO());
        XUIAdapter.xuiAdpStartActivity(XUICopyProgressActivity.class, NotificationType.XUI_INDICATOR_COPY_PROGRESS);
        XTPFileTransferAdapter.FiletransferSendDelta();
    }

    public static void xdmAccessoryCopyProgress(int nPercent) {
        XUICopyProgressActivity.xuiSetCopyPercent(nPercent);
        XUICopyProgressActivity.xuiUpdateCopyInfo();
        XUICopyProgressActivity.xuiDlgUpdateCopyProgress(XUICopyProgressActivity.DIALOG_MSG_UPDATE_COPY_UI);
    }

    public static void xdmAccessoryCopyComplete() {
        Log.I("");
        XDBFumoAdp.xdbSetFUMOStatus(50);
        XUICopyProgressActivity.xuiCopyProgressActivityFinish();
        XUINotificationManager.xuiSetIndicator(XUIInterface.XUI_INDICATOR_ALL_OFF);
        XDMEvent.XDMSetEvent(null, XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START);
    }

    /**
     * The package stays on the phone (status 40); the next check copies it again.
     */
    public static void xdmAccessoryCopyFail() {
        Log.I("");
        XDBFumoAdp.xdbSetFUMOStatus(40);
        XUICopyProgressActivity.xuiCopyProgressActivityFinish();
        XUINotificationManager.getInstance().xuiSetIndicator(NotificationType.XUI_INDICATOR_COPY_FAIL);
        XUIAdapter.xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_COPY_FAIL, R.string.STR_DM_ACCESSORY_COPY_FAIL);
    }

    public static void xdmAccessoryDeviceChange() {
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_ACCESSORY_DIFFERENT_DEVICE, null, null);
    }

    /**
     * The update ends with this result code, which goes to the server.
     */
    public static void xdmAccessoryInstallFailed(String szResultCode) {
        Log.I(szResultCode);
        XUIAdapter.xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_INSTALL_FAILED, R.string.STR_DM_ACCESSORY_INSTALL_FAILED);
        XDMInitAdapter.xdmAccessoryUpdateResultSetAndReport(szResultCode);
    }

    public static void xdmAccessoryLowBattery(XDMAccessoryCheckState state) {
        Log.I(state.toString());
        XUIAdapter.xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_BATTERY_WATCH, R.string.STR_DM_ACCESSORY_LOW_BATTERY);
    }

    public static void xdmAccessoryLowMemory(XDMAccessoryCheckState state) {
        Log.I(state.toString());
        XDMDialogInterface.DIALOG dialog;
        switch (state) {
            case XDM_ACCESSORY_CHECK_DONWLOAD:
                dialog = XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_DOWNLOAD_WATCH;
                break;
            case XDM_ACCESSORY_CHECK_COPY:
                dialog = XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_COPY_WATCH;
                break;
            default:
                dialog = XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_LOW_MEMORY_INSTALL_WATCH;
                break;
        }
        XUIAdapter.xuiAdpShowDialog(dialog, R.string.STR_DM_ACCESSORY_LOW_MEMORY);
    }

    public static void xdmAccessoryUpdateInProgress() {
        Log.I("");
        XDBFumoAdp.xdbSetFUMOStatus(60);
        XUINotificationManager.xuiSetIndicator(XUIInterface.XUI_INDICATOR_ALL_OFF);
    }
}
