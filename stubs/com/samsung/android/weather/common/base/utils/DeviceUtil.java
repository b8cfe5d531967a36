// Part of the weather SDK stand-in (see README, "Stand-ins"): what the SDK knows of the phone and the weather
// provider (CP) in use. The CP type is the one the app sets (setFakeCPType); before that, the global provider
// TWC. Device traits come from Android's Build, connectivity, telephony and location services, the sales code
// from SemSystemProperties and features from FloatingFeature; the plug-in kind from the app's package name.
package com.samsung.android.weather.common.base.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;

import com.samsung.android.feature.FloatingFeature;

import java.util.Arrays;

public class DeviceUtil {
    /** What getLocationCheck gives when no location provider is on. */
    private static final int LOCATION_OFF = 3003;
    private static final String[] CP_TYPES = {"ACC", "TWC", "CMA", "KOR", "JPN", "HUA", "WCN"};
    private static final String[] US_SALES_CODES = {"ATT", "XAR", "SPR", "TMB", "VZW"};

    private static String sCpType = "TWC";
    private static String sWearableSalesCode;

    public static String getCPType() {
        return sCpType;
    }

    public static void setFakeCPType(String cpType) {
        sCpType = cpType;
    }

    public static boolean isAvailableCP(String cpType) {
        return Arrays.asList(CP_TYPES).contains(cpType);
    }

    public static boolean isACC() { return "ACC".equals(sCpType); }
    public static boolean isTWC() { return "TWC".equals(sCpType); }
    public static boolean isCMA() { return "CMA".equals(sCpType); }
    public static boolean isKOR() { return "KOR".equals(sCpType); }
    public static boolean isJPN() { return "JPN".equals(sCpType); }
    public static boolean isHUA() { return "HUA".equals(sCpType); }
    public static boolean isWCN() { return "WCN".equals(sCpType); }

    /** The providers of China. */
    public static boolean isCHN() {
        return isCMA() || isHUA() || isWCN();
    }

    public static void setWearableSalesCode(String salesCode) {
        sWearableSalesCode = salesCode;
    }

    public static boolean isUSVender() {
        return Arrays.asList(US_SALES_CODES).contains(SemSystemProperties.getSalesCode());
    }

    public static boolean supportBixby() {
        return FloatingFeature.getInstance().getEnableStatus("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BIXBY", false);
    }

    public static boolean isSamsungDevice(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isGearFit(Context context) {
        return context.getPackageName().contains("gearfit");
    }

    public static boolean isGearG(Context context) {
        return context.getPackageName().contains("geargplugin");
    }

    public static boolean checkNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isSimEnabled(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** LOCATION_OFF when neither GPS nor the network gives a location, else 0. */
    public static int getLocationCheck(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean on = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return on ? 0 : LOCATION_OFF;
    }
}
