package com.welveza.ui;

import android.content.Context;
import android.content.Intent;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.file.XDBProfileListAdp;
import com.welveza.eng.core.XDMMsg;
import com.welveza.interfaces.XDMDialogInterface;
import com.welveza.interfaces.XEventInterface;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.ui.downloadconfirm.XUIDownloadConfirmActivity;
import com.welveza.ui.installconfirm.XUIInstallConfirmActivity;
import com.welveza.ui.notification.XUINotificationManager;
import com.welveza.ui.notification.manager.NotificationType;
import com.welveza.ui.progress.XUIProgressActivity;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.StringChanger;

/**
 * Turns the engine's screen events into screens. An update the user asked for (UI mode 1) shows its screens and
 * dialogs; one found in the background shows a notification instead.
 */
public class XUIAdapter {

    /**
     * A session the DM test screen starts with the given profile.
     */
    public static void xuiAdpUserInitiate(int nUiMode, int nProfileIndex) {
        XDBFumoAdp.xdbSetUiMode(nUiMode);
        XDBProfileListAdp.xdbSetProfileIndex(nProfileIndex);
        XDMMsg.xdmSendMessage(XEventInterface.XEVENT.XEVENT_DM_CONNECT, null, null);
    }

    public static void xuiAdpEvent(Enum<?> event) {
        Log.I(event.toString());
        if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_YES_NO) {
            xuiAdpStartActivity(XUIDownloadConfirmActivity.class, NotificationType.XUI_INDICATOR_DOWNLOAD_START_CONFIRM);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_DOWNLOAD_IN_PROGRESS) {
            xuiAdpStartActivity(XUIProgressActivity.class, NotificationType.XUI_INDICATOR_DOWNLOAD_PROGRESS);
        } else if (event == XUIEventInterface.DL_UIEVENT.XUI_DL_UPDATE_START) {
            xuiAdpStartActivity(XUIInstallConfirmActivity.class, NotificationType.XUI_INDICATOR_FOTA_UPDATE);
        } else if (event instanceof XUIEventInterface.DM_UIEVENT) {
            Context context = XDMDmUtils.getContext();
            context.startActivity(new Intent(context, XUIFotaBlockActivity.class)
                    .setAction(String.valueOf(event.ordinal())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (event == XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECT_FAIL) {
            xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECT_FAIL, R.string.STR_DM_ACCESSORY_CONNECT_FAIL);
        } else if (event == XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_SYSCOPE_SCANNING) {
            xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_SCANNING, R.string.STR_DM_ACCESSORY_SYSCOPE_SCANNING);
        } else if (event == XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_SYSCOPE_MODIFIED) {
            xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_SYSCOPE_MODIFIED, R.string.STR_DM_ACCESSORY_SYSCOPE_MODIFIED);
        } else {
            xuiAdpShowDialog(XDMDialogInterface.DIALOG.XUI_DIALOG_DM_ACCESSORY_CONNECTING_CHECK_DEVICE, StringChanger.STR_ACCESSORY_CONNECTING_WATCH);
        }
    }

    public static void xuiAdpStartActivity(Class<?> activity, NotificationType background) {
        if (XDBFumoAdp.xdbGetUiMode() == 1) {
            Context context = XDMDmUtils.getContext();
            context.startActivity(new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            XUINotificationManager.getInstance().xuiSetIndicator(background);
        }
    }

    public static void xuiAdpShowDialog(XDMDialogInterface.DIALOG dialog, int nTextId) {
        if (XDBFumoAdp.xdbGetUiMode() == 1) {
            Context context = XDMDmUtils.getContext();
            context.startActivity(new Intent(context, XUIDialogActivity.class).putExtra(XUIDialogActivity.EXTRA_DIALOG, dialog.ordinal())
                    .putExtra(XUIDialogActivity.EXTRA_TEXT, nTextId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
