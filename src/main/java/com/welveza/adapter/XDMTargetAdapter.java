package com.welveza.adapter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welveza.XDMDmUtils;
import com.welveza.interfaces.XDMDefInterface;

import java.io.File;

/**
 * The phone: its network operator, its free storage and where the update logs are.
 */
public class XDMTargetAdapter implements XDMDefInterface {
    /** Where the test screen copies the update logs to; set by xdmInitStorageState. */
    public static String FOTA_DIR_PATH = "";
    /** The root folder of the update logs ("/data/log/"). */
    public static String AFOTA_DIR_PATH = "data";

    public static boolean isCTCNetwork() {
        TelephonyManager tm = (TelephonyManager) XDMDmUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && XDM_OPERATOR_CTC.equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /**
     * The bytes free where the package is kept.
     */
    public static long xdmGetAvailableStorageSize() {
        return XDMDmUtils.getContext().getFilesDir().getUsableSpace();
    }

    public static void xdmInitStorageState() {
        File dir = XDMDmUtils.getContext().getExternalFilesDir(null);
        FOTA_DIR_PATH = dir != null ? dir.getPath() : "";
    }
}
