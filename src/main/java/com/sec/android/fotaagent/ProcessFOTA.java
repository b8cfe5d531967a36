package com.sec.android.fotaagent;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.interfaces.XUIEventInterface;
import com.welveza.tp.XTPFileTransferAdapter;
import com.sec.android.fotaprovider.appstate.FotaProviderState;
import com.sec.android.fotaprovider.common.Log;

/**
 * Starts an update check for the registered watch: the watch is asked for its device info, and once
 * it answers as the registered device, the DM engine asks the server (XTPFileTransferAdapter hands
 * it on). A check the user asks for shows its progress (UI mode 1); a background one (UI mode 2)
 * posts notifications instead, and is skipped while an update is under way. No check runs while a
 * different watch is being dealt with.
 */
public class ProcessFOTA {
    private static final int UI_MODE_FOREGROUND = 1;
    private static final int UI_MODE_BACKGROUND = 2;

    public void updateOnForeground() {
        Log.I("");
        if (isBlocked()) {
            return;
        }
        XDBFumoAdp.xdbSetUiMode(UI_MODE_FOREGROUND);
        XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE);
    }

    public void updateOnBackgroundByRequest() {
        Log.I("");
        updateOnBackground();
    }

    /**
     * The fired alarm is set again first, so polling goes on however the check of the watch ends.
     */
    public void updateOnBackgroundByPollingAlarm() {
        Log.I("");
        XDMDmUtils.getInstance().xdmStartPollingAlarm();
        updateOnBackground();
    }

    /**
     * The push only says that the server has news for this watch; the check asks the server what.
     */
    public void updateOnBackgroundByPush(String message) {
        Log.I("");
        updateOnBackground();
    }

    private void updateOnBackground() {
        if (isBlocked()) {
            return;
        }
        // A check skipped while an update is under way leaves that update's mode.
        if (XDBFumoAdp.xdbGetFUMOStatus() == 0 && XDBFumoAdp.xdbGetFUMOInitiatedType() == 0) {
            XDBFumoAdp.xdbSetUiMode(UI_MODE_BACKGROUND);
        }
        XTPFileTransferAdapter.FileTransferCheckDeviceInfo(
                XUIEventInterface.ACCESSORY_UIEVENT.XUI_DM_ACCESSORY_CONNECTING_CHECK_DEVICE_NOTI);
    }

    private boolean isBlocked() {
        if (FotaProviderState.isBlockedActionDuringChangedDeviceProcess()) {
            Log.W("blocked during changed device process");
            return true;
        }
        return false;
    }
}
