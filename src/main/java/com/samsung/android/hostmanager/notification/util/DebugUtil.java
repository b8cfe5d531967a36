/*
 * Debug switches for notification testing. Two methods read test system properties, but only when
 * Utils.isEngBin() is true. The third checks for a marker folder in external storage. Each falls
 * back to a neutral value (null, -1 or false) when its source is absent.
 */
package com.samsung.android.hostmanager.notification.util;

import android.os.Environment;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

import java.io.File;

public class DebugUtil {

    private static final String TAG = "DebugUtil";

    /**
     * Resolved once when the class loads, so later changes to the storage location are not seen.
     */
    private static final String EXT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String DEBUG_NS_FOLDER = "gm_ns_list_logging";

    /**
     * Returns null unless this is an eng binary and the property holds at least two characters, so
     * a value such as "X" is ignored the same as an unset one.
     */
    public static String getPropGearCSC(){
        String gearCSC = null;

        if (Utils.isEngBin()) {
            String strCSC = SystemPropertyFactory.getAndroidSystemProperty().get("gm.test.noti.gearcsc");
            NSHMLog.i(TAG, "getGearCSCwithProperty : " + strCSC);
            if(strCSC != null && !strCSC.isEmpty() && strCSC.length() >= 2){
                gearCSC= strCSC;
            }
        }

        return gearCSC;
    }


    /**
     * Three-state result: 1 or 0 when the property is exactly "1" or "0", and -1 for unset, any
     * other text, or a non-eng binary.
     */
    public static int getPropIsOOBE(){
        int isOOBE = -1;
        if (Utils.isEngBin()) {
            String strIsOOBE = SystemPropertyFactory.getAndroidSystemProperty().get("gm.test.noti.oobe");
            NSHMLog.i(TAG, "getIsOOBEwithProperty : " + strIsOOBE);

            if(strIsOOBE != null && !strIsOOBE.isEmpty()){
                if(strIsOOBE.equalsIgnoreCase("1")){
                    isOOBE = 1;
                } else if(strIsOOBE.equalsIgnoreCase("0")) {
                    isOOBE = 0;
                }
            }
        }

        return isOOBE;
    }

    /**
     * Logging mode is on when a folder named gm_ns_list_logging, in any letter case, sits directly
     * under external storage. listFiles() returns null when the directory can't be read, and that
     * case gives false.
     */
    public static boolean isLoggingMode4NS() {
        NSHMLog.i(TAG, "isLoggingMode4NS()");

        boolean isExistLogFolder = false;

        File externalFolder = new File(EXT_FOLDER);
        File[] files = externalFolder.listFiles();

        if (files != null) {
            for(File next : files) {
                if(next.getName().equalsIgnoreCase(DEBUG_NS_FOLDER)) {
                    isExistLogFolder = true;
                    break;
                }
            }
        }

        NSHMLog.i(TAG, "isLoggingMode4NS() = " + isExistLogFolder);
        return isExistLogFolder;
    }
}
