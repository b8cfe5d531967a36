package com.samsung.android.sdk.ppmt.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.ppmt.storage.PrefManager;

import java.util.Locale;

/**
 * Provide device information
 */
public class DeviceInfo {
    /**
     * Phone screen type
     */
    public static final int SCREEN_TYPE_PHONE = 1;
    /**
     * Tablet screen type
     */
    public static final int SCREEN_TYPE_TABLET = 2;

    /**
     * MCC Length
     */
    private static final int MCC_LENGTH = 3;

    private final static String TAG = DeviceInfo.class.getSimpleName();

    /**
     * Get screen type
     *
     * @param ctx Application Context
     * @return (int)Screen Type Phone = 1, Table = 2
     */
    public static int getScreenType(Context ctx) {

        int screenSizeType = 0;

        if (ctx != null) {
            // Starts at 0, so a null context or a missing WindowManager ends in the phone result.
            screenSizeType = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);

                // Tablet means an xlarge layout, or a large layout at TV density. A large layout
                // at any other density counts as a phone.
                if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                        (screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE && metrics.densityDpi == DisplayMetrics.DENSITY_TV)) {
                    return SCREEN_TYPE_TABLET;
                }

            }
        }

        return SCREEN_TYPE_PHONE;
    }

    /**
     * Arabic style language check
     *
     * @return Language check result
     */
    public static boolean isArabicStyleLanguage() {
        boolean isArabic = false;
        Locale l = Locale.getDefault();

        if (l != null) {
            // Only the first character of the locale's display name decides the result, and both
            // plain RTL and Arabic RTL directionality count.
            int directionality = Character.getDirectionality(l.getDisplayName().charAt(0));

            if ((directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT) ||
                    (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)) {
                isArabic = true;
            }
        }

        return isArabic;
    }

    /**
     * Locale
     *
     * @return Locale - Language_Country
     */
    public static String getLocale() {
        Locale l = Locale.getDefault();
        // Gives "en_US" for English in the US. With no country set the result is "en_", with a
        // trailing underscore.
        String ret = l.getLanguage().trim() + "_" + l.getCountry().trim();
        return ret;
    }


    /**
     * Language from Locale Object
     *
     * @return lang Language
     */
    public static String getLanguage() {
        Locale l = Locale.getDefault();
        String lang = l.getLanguage().trim();
        return lang;
    }

    /**
     * SIM MCC
     *
     * @param context Application Context
     * @return MCC of SIM card (null if not available, so should check null)
     */
    public static String getSimMcc(Context context) {
        String mcc = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator is read only when the SIM state is READY. In any other state the result
        // is null.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simProvider = tm.getSimOperator(); // return, mcc + mnc
            // The operator string must be longer than 3 characters. For "310260" this returns
            // "310"; a string of exactly 3 characters returns null.
            if (!TextUtils.isEmpty(simProvider) && simProvider.length() > MCC_LENGTH) {
                mcc = simProvider.substring(0, MCC_LENGTH); // cut out the first 3char
            }
        }
        return mcc;
    }

    /**
     * SIM MNC
     *
     * @param context Application Context
     * @return the MNC of SIM card (null if not available, so should check null)
     */
    public static String getSimMnc(Context context) {
        String mnc = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simProvider = tm.getSimOperator(); // return, mcc + mnc
            if (!TextUtils.isEmpty(simProvider) && simProvider.length() > MCC_LENGTH) {
                // Everything after the 3-character MCC: "310260" gives "260".
                mnc = simProvider.substring(MCC_LENGTH); // cut out the first 3char
            }
        }
        return mnc;
    }

    /**
     * Network MCC
     *
     * @param context Application Context
     * @return MCC of Netwrok card (null if not available, so should check null)
     */
    public static String getNetMcc(Context context) {
        String mcc = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike the SIM variants, this does not check SIM state, so it reflects the network the
        // device is registered on.
        String simProvider = tm.getNetworkOperator(); // return, mcc + mnc
        if (!TextUtils.isEmpty(simProvider) && simProvider.length() > MCC_LENGTH) {
            mcc = simProvider.substring(0, MCC_LENGTH); // cut out the first 3char
        }
        return mcc;
    }

    /**
     * Network MNC
     *
     * @param context Application Context
     * @return the MNC of Network card (null if not available, so should check null)
     */
    public static String getNetMnc(Context context) {
        String mnc = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simProvider = tm.getNetworkOperator(); // return, mcc + mnc
        if (!TextUtils.isEmpty(simProvider) && simProvider.length() > MCC_LENGTH) {
            mnc = simProvider.substring(MCC_LENGTH); // cut out the first 3char
        }
        return mnc;
    }

    /**
     * Model name
     *
     * @return Device Model Name
     */
    public static String getModelName() {
        return Build.MODEL;
    }


    /**
     * Platform
     *
     * @return Platform name
     */
    public static String getPlatform() {
        return "Android";
    }


    /**
     * Platform version
     *
     * @return Android platform version
     */
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * SDK Version
     *
     * @return Sppmt SDK version
     */
    public static String getSdkVersion() {
        return Constants.SDK_VERSION;
    }

    /**
     * Application Version
     *
     * @param context Application Context
     * @return application version
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays null
        }
        return version;
    }

    public static int getTargetSdkVersion(Context context) {
        // Stays -1 when the context is null or when any exception is raised while reading package
        // info.
        int targetSdkVersion = -1;
        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                targetSdkVersion = pi.applicationInfo.targetSdkVersion;
            }
        } catch (Exception e) {
            Slog.e(TAG, e.getMessage());
        }
        return targetSdkVersion;
    }

    /**
     * Screen State
     *
     * @param context Application Context
     * @return true : Screen On, false : Screen Off
     */
    public static boolean isScreenOn(Context context) {

        // Defaults to true when no context is given.
        boolean isScreenOn = true;

        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);


            // isInteractive is available from KITKAT_WATCH onward; older releases fall back to
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }
        }

        return isScreenOn;
    }


    /**
     * Get Device ID
     *
     * @param context Application Context
     * @return deviceID (IMEI, serial number or MAC address)
     */
    public static String getDeviceID(Context context) {
        String deviceID = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            // The ID type stored in preferences is written here and later read by
            // PpmtInterfaceImpl.genPpmtID, so the two must stay in step. Phone types other than
            // GSM, CDMA and NONE return null and store no type.
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                case TelephonyManager.PHONE_TYPE_CDMA:

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // IMEI
                        deviceID = tm.getDeviceId();
                    } else {
                        deviceID = tm.getImei();
                    }

                    // Only the GSM/CDMA path stores "i".
                    PrefManager.getInstance(context).setDeviceIDType("i");

                    break;
                case TelephonyManager.PHONE_TYPE_NONE:

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        deviceID = Build.SERIAL;
                    } else {
                        deviceID = Build.getSerial();
                    }

                    // "s" is stored before the emptiness check. When the serial is empty it is
                    // overwritten with "m", even if the MAC lookup then returns null.
                    PrefManager.getInstance(context).setDeviceIDType("s");

                    if(TextUtils.isEmpty(deviceID)) {
                        deviceID = getMacAddress(context);
                        PrefManager.getInstance(context).setDeviceIDType("m");
                    }

                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Slog.e(TAG, e.toString());
            Slog.e(TAG, "Failed to generate PPMT ID : Exception occured when get DID.");
            deviceID = null;
        }

        return deviceID;
    }

    /**
     * Get MAC Address
     *
     * @param context Application Context
     * @return (String) MAC Address
     */
    private static String getMacAddress(Context context) {
        String macAddress = null;

        PackageManager pm = context.getPackageManager();

        // The permission is checked first, so a missing ACCESS_WIFI_STATE grant returns null
        // instead of throwing.
        int result = pm.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
        }
        return macAddress;
    }

}
