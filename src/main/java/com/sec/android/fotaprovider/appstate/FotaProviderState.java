package com.sec.android.fotaprovider.appstate;

import android.content.Context;

import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBRegister;

/**
 * The provider's own state: whether the watch is registered with the FOTA server, and whether a
 * different watch was found, in which case update checks wait until the data is reset for it.
 */
public class FotaProviderState {
    private static final int REGISTERED = 1;

    private static boolean sChangedDeviceProcess = false;

    public static boolean isDeviceRegisteredDB() {
        return XDBRegister.xdbRegisterGetRegisterStatus() == REGISTERED;
    }

    public static void blockActionDuringChangedDeviceProcess() {
        sChangedDeviceProcess = true;
    }

    public static boolean isBlockedActionDuringChangedDeviceProcess() {
        return sChangedDeviceProcess;
    }

    /**
     * Clears every stored FOTA record (registration, watch, update state) and lifts the block.
     */
    public static void resetData(Context context) {
        XDB.xdbFullResetAll();
        sChangedDeviceProcess = false;
    }
}
