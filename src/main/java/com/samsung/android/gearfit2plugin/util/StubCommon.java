/*
 * Gives the rest of the plugin the device model name. getModelName takes Build.MODEL and strips a
 * vendor prefix from it, except for one model value, for which it reads the name from a system
 * file through readModelCMCC instead.
 */
package com.samsung.android.gearfit2plugin.util;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Common Utility Class
 */
public class StubCommon {
     /**
      * Start value meaning nothing was read; it fails the bytesRead > 0 test, so a stream that
      * never opened leaves the model empty.
      */
     public static final int invalidValue = -1;
     public static String TAG ="StubCommon";

    /**
     * Return Model Name of Device
     * @return model name
     */
    public static String getModelName() {
        String deviceModel = Build.MODEL;
        if ("OMAP_SS".equals(deviceModel)) {
            deviceModel = readModelCMCC();
        }else {
            // replaceFirst takes a regex, but this pattern has no special characters, so
            // SAMSUNG-SM-R365 becomes SM-R365 and a model without the prefix is left unchanged.
            deviceModel = deviceModel.replaceFirst("SAMSUNG-", "");
        }
        return deviceModel;
    }

    /**
     * Reads the model name from /system/version, used for CMCC devices
     * @return model name, or an empty string if it cannot be read
     */
    private static String readModelCMCC() {
        String deviceModel = "";
        File versionFile= new File("/system/version");
        if(versionFile.isFile()) {
            InputStream inputStream = null;
            // A single read into 128 bytes, so longer content is cut off; the bytes are decoded
            // with the platform default charset, and any trailing newline is kept.
            byte[] data = new byte[128];
            try {
                inputStream = new FileInputStream(versionFile);
            } catch (FileNotFoundException e) {
                Log.i(TAG, "Util::readModelCMCC::File not found");
            }
            try {
                int bytesRead = invalidValue;
                if(inputStream != null) {
                    bytesRead = inputStream.read(data);
                }

                if (bytesRead > 0) {
                    deviceModel = new String(data, 0, bytesRead);
                }

            } catch (IOException ex) {
                Log.i(TAG, "Util::readModelCMCC::"+ex.getMessage());
            } finally {
                try {
                    if(inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceModel;
    }
}
