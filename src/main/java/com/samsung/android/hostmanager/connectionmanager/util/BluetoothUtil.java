/*
 * Decides which connection services, device families and BLE capabilities apply to a paired
 * wearable, and converts and looks up Bluetooth addresses through the default adapter.
 * addSupportableServices chains the isGear* name checks, tests them in a fixed order and returns
 * one of the BluetoothConstants service arrays. isSupportedModel depends on the package name
 * stored through setPackageName, which is shared static state that must be set before the check
 * can succeed. Platform calls that may be missing on a device go through BluetoothAdapterFactory,
 * and a missing method is turned into a logged fallback result rather than a crash.
 */
package com.samsung.android.hostmanager.connectionmanager.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Set;

public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";
    /**
     * Holds a placeholder until setPackageName runs; the placeholder contains none of the plugin
     * names, so isSupportedModel returns false until this is set.
     */
    private static String mPackageName = "Need Initialize";
    /**
     * Three-way result of haveAPInSupportBLE: 0 means the platform method is absent, 1 means it
     * exists and reports support, 2 means it exists and reports no support (or no adapter was
     * found).
     */
    public static final int HAVE_NO_API = 0;
    public static final int HAVE_API_SUPPORT = 1;
    public static final int HAVE_API_NOT_SUPPORT = 2;

    private static final String GEAROPLUGIN = "gearoplugin";
    private static final String GEARGPLUGIN = "geargplugin";
    private static final String FIT2PLUGIN = "gearfit2plugin";
    private static final String GEAR_SERIES_S4 = "SM-R8";
    private static final String GEAR_SERIES_S3 = "SM-R7";
    private static final String GEAR_POP_SERIES = "SM-R6";
    private static final String FIT_SERIES = "SM-R36";

    public static String getPackageName() {
        return mPackageName;
    }

    public static void setPackageName(String pkgName) {
        BluetoothUtil.mPackageName = pkgName;
    }

    private static final String GEARS4_PREFIX = "Gear S4 (";
    private static final String GEARS3_PREFIX = "Gear S3 (";
    private static final String GEARS2_PREFIX = "Gear S2 (";
    private static final String GEAR_FIT_SERIES_PREFIX = "Gear Fit";
    private static final String GEAR_SPORT_SERIES_PREFIX = "Gear Sport";

    /**
     * Checks run in a fixed order and the first matching name wins, so a name containing both
     * "Gear S4 (" and "Gear Fit" gets the S4 set. checkHFP only changes the result for Gear S2
     * names. A null btDevice throws inside the try, is caught, and returns DEFUALT_SERVICE, which
     * is also the result for non-Samsung or mass-model hosts and for unmatched names.
     */
    public static String[] addSupportableServices(BluetoothDevice btDevice, boolean checkHFP) {
        try {
            if (!BluetoothUtil.isSupportBLEDevice()) {
                DLog.d_service(TAG, "if isSupportBLEDevice has false, set DEFUALT_SERVICE.");
                return BluetoothConstants.DEFUALT_SERVICE;
            }

            if (BluetoothUtil.isGearS4(btDevice.getName())) {
                DLog.d_service(TAG, "[SDP] GEARS4_SERVICE");
                return BluetoothConstants.GEARS4_SERVICE;
            } if (BluetoothUtil.isGearS3(btDevice.getName())) {
                DLog.d_service(TAG, "[SDP] GEARS3_SERVICE");
                return BluetoothConstants.GEARS3_SERVICE;
            }  if (BluetoothUtil.isGearFitSeries(btDevice.getName())) {
                DLog.d_service(TAG, "[SDP] GEARFIT_SERVICE");
                return BluetoothConstants.GEARFIT_SERVICE;
            } if (BluetoothUtil.isGearSportSeries(btDevice.getName())) {
                DLog.d_service(TAG, "[SDP] GEARSPORT_SERVICE");
                return BluetoothConstants.GEARSPORT_SERVICE;
            }  if (BluetoothUtil.isGearS2(btDevice.getName())) {
                if(checkHFP) {
                    DLog.d_service(TAG, "[SDP] GEARS2_HFP_SERVICE");
                    return BluetoothConstants.GEARS2_HFP_SERVICE;
                } else {
                    DLog.d_service(TAG, "[SDP] GEARS2_SERVICE");
                    return BluetoothConstants.GEARS2_SERVICE;
                }
            }

        } catch (Exception e) {
            DLog.w_service(TAG, "addSupportableServices() - " + e.getMessage());
        }
        DLog.d_service(TAG, "[SDP] there is no matched");
        return BluetoothConstants.DEFUALT_SERVICE;
    }

    /**
     * Case-sensitive substring match on the "Gear S4 (" prefix; a null name yields false instead
     * of throwing. The sibling isGear* methods below follow the same pattern with their own
     * prefix.
     */
    public static boolean isGearS4(String name) {
        if (name == null) {
            DLog.d_service(TAG, "isGearS4 - device name is null : false");
            return false;
        }

        if (name.contains(GEARS4_PREFIX)) {
            DLog.d_service(TAG, "isGearS4 - true");
            return true;
        }
        DLog.d_service(TAG, "isGearS4 - false");
        return false;
    }

    public static boolean isGearS3(String name) {
        if (name == null) {
            DLog.d_service(TAG, "isGearS3 - device name is null : false");
            return false;
        }

        if (name.contains(GEARS3_PREFIX)) {
            DLog.d_service(TAG, "isGearS3 - true");
            return true;
        }
        DLog.d_service(TAG, "isGearS3 - false");
        return false;
    }

    public static boolean isGearS2(String name) {
        if (name == null) {
            DLog.d_service(TAG, "isGearS2 - device name is null : false");
            return false;
        }

        if (name.contains(GEARS2_PREFIX)) {
            DLog.d_service(TAG, "isGearS2 - true");
            return true;
        }
        DLog.d_service(TAG, "isGearS2 - false");
        return false;
    }

    public static boolean isGearFitSeries(String name) {
        if (name == null) {
            DLog.d_service(TAG, "isGearFitSeries - device name is null : false");
            return false;
        }

        if (name.contains(GEAR_FIT_SERIES_PREFIX)) {
            DLog.d_service(TAG, "isGearFitSeries - true");
            return true;
        }
        DLog.d_service(TAG, "isGearFitSeries - false");
        return false;
    }

    public static boolean isGearSportSeries(String name) {
        if (name == null) {
            DLog.d_service(TAG, "isGearFitSeries - device name is null : false");
            return false;
        }

        if (name.contains(GEAR_SPORT_SERIES_PREFIX)) {
            DLog.d_service(TAG, "isGearSportSeries - true");
            return true;
        }
        DLog.d_service(TAG, "isGearSportSeries - false");
        return false;
    }

    /**
     * Supported only for a matching pair. A package containing "gearoplugin" or "geargplugin" must
     * go with an ID containing "SM-R8", "SM-R7" or "SM-R6". A package containing "gearfit2plugin"
     * must go with an ID containing "SM-R36". For example, with package "x.gearfit2plugin" and ID
     * "SM-R365" the result is true. A null deviceID that gets evaluated throws
     * NullPointerException, which is caught and leaves the result false.
     */
    public static boolean isSupportedModel(String deviceID) {
        boolean isSupported = false;
        String pkgName = getPackageName();
        DLog.d_service(TAG, "current PackageName : " + pkgName + " current Device : "
                + deviceID);
        try {
            if(pkgName == null) {
                DLog.d_service(TAG, "pkgName == null");
                return false;
            }else if ((pkgName.contains(GEAROPLUGIN) || pkgName.contains(GEARGPLUGIN))
                    && (deviceID.contains(GEAR_SERIES_S4) || deviceID.contains(GEAR_SERIES_S3) ||
                    deviceID.contains(GEAR_POP_SERIES))) {
                isSupported = true;
            } else if(pkgName.contains(FIT2PLUGIN) && deviceID.contains(FIT_SERIES)) {
                isSupported = true;
            }
        } catch (NullPointerException e) {
            DLog.d_service(TAG, "NullPointerException : " + e.toString());
        }
        DLog.d_service(TAG, "isSupportedModel: " + isSupported);
        return isSupported;
    }

    /**
     * Fixed values returned as-is by getStaticManufactureData and getStaticGearCodValue.
     */
    private static final byte[] MANUFACTURE_DATA = {10, -1, 0, 117, 1, 0, 2, 0, 1, 1, 2};
    private static final int GEAR_COD_VALUE = 2623236;

    public static byte[] getStaticManufactureData() {
        DLog.d_service(TAG, "getStaticManufactureData");
        return MANUFACTURE_DATA;
    }

    public static int getStaticGearCodValue() {
        DLog.d_service(TAG, "getStaticGearCodValue");
        return GEAR_COD_VALUE;
    }

    /**
     * True only on a Samsung host that is not a mass model; addSupportableServices uses this as
     * its first gate.
     */
    public static boolean isSupportBLEDevice() {
        if(CommonUtils.isSamsungDevice() && !CommonUtils.isMassModel()) {
            DLog.d_service(TAG, "isSupportBLEDevice  : true");
            return true;
        }
        DLog.d_service(TAG, "isSupportBLEDevice  : false");
        return false;
    }

    public static boolean isBleScanFilterSupported() {
        boolean isSupportedModel = !CommonUtils.isNotSupportedScanFilterModel();
        DLog.d_service(TAG, "isBleScanFilterSupported : " + isSupportedModel);
        return isSupportedModel;
    }

    /**
     * A missing adapter skips the platform call and leaves isSupported false, so that case returns
     * HAVE_API_NOT_SUPPORT, not HAVE_NO_API. Only NoSuchMethodException from the factory yields
     * HAVE_NO_API.
     */
    public static int haveAPInSupportBLE() {
        boolean isSupported = false;
        int retCode = HAVE_NO_API;

        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if(null != bta) {
            try {
                isSupported =  BluetoothAdapterFactory.get().isBLEAutoconnectSupport(bta);
            } catch (NoSuchMethodException e) {
                DLog.w_service(TAG, "haveAPInSupportBLE - do NOT have api");
                return retCode;
            }
        }

        if(isSupported) {
            DLog.d_service(TAG, "haveAPInSupportBLE - have SupportBLE API & support it");
            retCode = HAVE_API_SUPPORT;
        } else {
            DLog.d_service(TAG, "haveAPInSupportBLE - have SupportBLE API but does not support it");
            retCode = HAVE_API_NOT_SUPPORT;
        }
        return retCode;
    }

    /**
     * Returns true only when the adapter exists and is enabled, the SDK is above LOLLIPOP_MR1, and
     * the factory reports STATE_DISCONNECTED. A disabled adapter or a missing method gives false.
     */
    private static boolean isDisconnectedState() {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if (null == bta||!bta.isEnabled()) {
            DLog.w_service(TAG, " isDisconnectedState: adapter is null or not enalbed");
            return false;
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                int state = BluetoothAdapterFactory.get().getConnectionState(bta);
                DLog.v_service(TAG, "isDisconnectedState with " + state);
                if (state == BluetoothProfile.STATE_DISCONNECTED) return true;
            } catch (NoSuchMethodError e) {
                DLog.w_service(TAG, "No Such method Error");
            } catch (NoSuchMethodException e) {
                DLog.w_service(TAG, "No Such method Exception");
            }
        }
        return false;
    }

    /**
     * Matches by exact, case-sensitive string equality against each bonded device's address. If
     * getBondedDevices throws, the set stays null and the method returns false.
     */
    public static boolean isPaired(String deviceID) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        DLog.d_service(TAG, "BTAdapter = " + btAdapter);
        if ( btAdapter == null )
            return false;

        if(!btAdapter.isEnabled()) {
            //isPaired() : BT adapter isn't Enabled
            return true;
        }

        DLog.d_service(TAG, "isPaired(), deviceID = " + deviceID);
        Set<BluetoothDevice> pairedDevices = null;
        try {
            pairedDevices = btAdapter.getBondedDevices();
        } catch (Exception e) {
            DLog.w_service(TAG, "isPaired() - " +  e.getMessage());
        }

        if ( pairedDevices != null && pairedDevices.size() > 0 ) {
            for ( BluetoothDevice pairedDevice : pairedDevices ) {
                DLog.d_service(TAG, "isPaired(), founded deviceID = " + pairedDevice.getAddress());
                if ( pairedDevice.getAddress().equals(deviceID) )
                    return true;
            }
        }
        return false;
    }

    /**
     * Continues if the adapter is disconnected or the com.samsung.mobilecare package is installed,
     * and returns early only when both are false.
     */
    public static void configHciSnoopLogForExternal(boolean enable, Context context) {
        if(!isDisconnectedState() && !CommonUtils.isInstalledApplication(context, "com.samsung.mobilecare")) {
            DLog.w_service(TAG, " configHciSnoopLogForExternal: MC is not installed & not DISCONNECTED status");
            return;
        }

        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if (null == bta||!bta.isEnabled()) {
            DLog.w_service(TAG, " configHciSnoopLogForExternal: adapter is null or not enalbed");
            return;
        }

        // The platform call is only attempted above LOLLIPOP_MR1. Its boolean result is logged and
        // not returned, so callers cannot see whether the change took effect.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean result = false;
            try {
                result = BluetoothAdapterFactory.get().configHciSnoopLogForExternal(bta, enable);
            } catch (NoSuchMethodError e) {
                DLog.w_service(TAG, "No Such method Error");
                return;
            } catch (NoSuchMethodException e) {
                DLog.w_service(TAG, "No Such method Exception");
                return;
            }

            DLog.v_service(TAG, "configHciSnoopLogForExternal with " + enable + " - result : "+ result);
        }
    }

    /**
     * Returns null when there is no adapter. Otherwise the result comes from getRemoteDevice,
     * which rejects a malformed address with IllegalArgumentException.
     */
    public static BluetoothDevice getBluetoothDevice(String address) {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if (null == bta) {
            DLog.d_service(TAG, "getBluetoothDevice - Bluetooth adapter is null");
            return null;
        }
        return bta.getRemoteDevice(address);
    }

    /**
     * Expects colon-separated form "XX:XX:XX:XX:XX:XX". Octet i is read at offset 3*i, so input
     * shorter than 17 characters throws StringIndexOutOfBoundsException. The first octet keeps its
     * bits and gets its top two set. Each remaining octet is rotated left by one bit. For example,
     * 12:34:56:78:9A:BC becomes D2:68:AC:F0:35:79.
     */
    public static String convertBRtoLEaddr(String BRaddr) {
        DLog.d_service(TAG, "convertBRtoLEaddr - " + BRaddr);
        byte[] brAddr = new byte[6];
        byte[] leAddr = new byte[6];

        // parse BRaddr string
        for (int i = 0; i < 6; i++) {
            int index = i * 2 + i;
            brAddr[i] = (byte) Integer.parseInt(BRaddr.substring(index, index + 2), 16);
        }

        // shift and conversion
        leAddr[0] = (byte) (brAddr[0] | 0xC0);
        for (int i = 1; i < 6; i++) {
            // The mask of 0x80 works on the sign-extended byte and shifting by 7 yields 1 when the
            // top bit was set. For example, 0x9A gives ((0x1A)<<1)|1 = 0x35, a left rotation.
            leAddr[i] = (byte) (((brAddr[i] & 0x7F) << 1) | ((brAddr[i] & 0x80) >> 7));
        }

        // create convert address
        StringBuilder sb = new StringBuilder();
        int tempValue = leAddr[0] & 0xff;
        // Pads single-digit values with a leading zero, because toHexString gives no padding. For
        // example, 0x05 gives "05" and 0 gives "00".
        if(tempValue / 16 != 0x00 && tempValue != 0x00) {
            sb.append(Integer.toHexString(tempValue));
        } else {
            sb.append("0");
            sb.append(Integer.toHexString(tempValue));
        }
        sb.append(":");

        for (int i = 1; i < 6; i++) {
            tempValue = leAddr[i] & 0xff;
            if(tempValue /16 != 0x00 && tempValue != 0x00) {
                sb.append(Integer.toHexString(tempValue));
            } else {
                sb.append("0");
                sb.append(Integer.toHexString(tempValue));
            }
            if (i != 5)
                sb.append(":");
        }

        // Upper-casing at the end makes the output match the upper-case form that getRemoteDevice
        // and address comparisons use.
        String result = sb.toString().toUpperCase();
        DLog.d_service(TAG, "convert addr - " + result);

        return result;
    }
}
