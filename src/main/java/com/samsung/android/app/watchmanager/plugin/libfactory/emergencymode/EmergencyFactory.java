package com.samsung.android.app.watchmanager.plugin.libfactory.emergencymode;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.emergency.EmergencyNumber;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The emergency number of the phone's network, "" when none is known.
 */
public class EmergencyFactory {
    private static final String TAG = "EmergencyFactory";
    private static final EmergencyFactory sInstance = new EmergencyFactory();

    public static EmergencyFactory get() {
        return sInstance;
    }

    public String getEmergencyModeNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Map<Integer, List<EmergencyNumber>> numbers = telephonyManager.getEmergencyNumberList();
            for (List<EmergencyNumber> list : numbers.values()) {
                if (!list.isEmpty()) {
                    return list.get(0).getNumber();
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getEmergencyModeNumber : " + e);
        }
        return "";
    }
}
