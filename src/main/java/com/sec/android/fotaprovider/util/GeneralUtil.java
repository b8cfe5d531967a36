package com.sec.android.fotaprovider.util;

import com.sec.android.fota.feature.FotaFeature;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Calendar;

public class GeneralUtil {
    /*
     * For China providers, replaces "Wi-Fi" with "WLAN" in the string.
     * Otherwise the string is returned unchanged.
     */
    public static String replaceWifiToWlanForChina(int stringResourceId) {
        // Id 0 names no text and gives empty text.
        if (stringResourceId == 0) {
            return "";
        }
        // Providers outside China get the text unchanged.
        if (!FotaFeature.isChinaOfProvider()) {
            return FotaProviderApplication.getContext().getString(stringResourceId);
        }

        // Every occurrence of "Wi-Fi" is replaced, not only the first.
        return FotaProviderApplication.getContext().getString(stringResourceId).replace("Wi-Fi", "WLAN");
    }

    public static String convertMillisToDateTime(long time_mills) {
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time_mills);

        // Date.toString format ("EEE MMM dd HH:mm:ss zzz yyyy") in the default time zone.
        return instance.getTime().toString();
    }

    /**
     * fHashMode is a MessageDigest algorithm name. If it is unknown or hashing fails, the input
     * array itself is returned, unhashed.
     */
    public static byte[] generateHash(byte[] data, String fHashMode) {
        byte[] ret = data;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance(fHashMode);
            mDigest.reset();
            ret = mDigest.digest(data);
        } catch (Exception e) {
            Log.W(e.toString());
        }
        return ret;
    }

    // Returns the string's bytes in the default charset.
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = hex.getBytes(Charset.defaultCharset());
        return bytes;
    }

    /*
     * Converts byte array data to String(Hex) data.
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder bytesToHex = new StringBuilder();
        for (byte b : data) {
            // Adding 0x100 forces three hex digits and dropping the first keeps two zero-padded
            // lowercase digits, e.g. 0x0A gives "10a" and then "0a".
            bytesToHex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return bytesToHex.toString();
    }

}
