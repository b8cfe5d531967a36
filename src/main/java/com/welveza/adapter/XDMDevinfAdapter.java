package com.welveza.adapter;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBAccessory;
import com.welveza.db.file.XDBAccessoryInfo;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.eng.core.XDMEvent;
import com.welveza.interfaces.XUIEventInterface;
import com.sec.android.fota.common.Network;

import java.util.Locale;

/**
 * The device the server is told about: the watch, as stored in the accessory row, for whom this phone asks.
 */
public class XDMDevinfAdapter {
    private static final int XDM_BATTERY_LEVEL_MIN = 15;

    private static XDBAccessoryInfo xdmDevAdpGetAccessory() {
        XDBAccessoryInfo info = XDBAccessory.xdbAccessoryGetInfo();
        return info != null ? info : new XDBAccessoryInfo();
    }

    /**
     * False while roaming on mobile data with the roaming check on; the roaming block screen is shown then.
     */
    public static boolean xdmDevAdpCheckRoamingDataConnect() {
        TelephonyManager tm = (TelephonyManager) XDMDmUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (XDMDmUtils.getInstance().XDM_ROAMING_CHECK && tm != null && tm.isNetworkRoaming()
                && !Network.isWiFiNetworkConnected(XDMDmUtils.getContext())) {
            XDMEvent.XDMSetEvent(null, XUIEventInterface.DM_UIEVENT.XUI_ROAMING_WIFI_DISCONNECTED);
            return false;
        }
        return true;
    }

    /**
     * True when the package is one the server wants fetched over Wi-Fi only and the phone is not on Wi-Fi.
     */
    public static boolean xdmWifiDownloadSizeCheck() {
        return XDBFumoAdp.xdbGetObjectFUMO().m_bBigDeltaDownload && !Network.isWiFiNetworkConnected(XDMDmUtils.getContext());
    }

    public static String xdmDevAdpGetHttpUserAgent() {
        return xdmDevAdpGetOEMName() + " " + xdmDevAdpGetModel() + " SyncML_DM Client";
    }

    public static String xdmDevAdpGetSalesCode() {
        return xdmDevAdpGetAccessory().m_cc;
    }

    public static String xdmDevAdpGetFirmwareVersion() {
        return xdmDevAdpGetAccessory().m_fwv;
    }

    public static String xdmDevAdpGetModel() {
        return xdmDevAdpGetAccessory().m_model;
    }

    public static String xdmDevAdpGetManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String xdmDevAdpGetOEMName() {
        return Build.MANUFACTURER;
    }

    public static String xdmDevAdpGetFullDeviceID() {
        return xdmDevAdpGetAccessory().m_deviceid;
    }

    public static String xdmDevAdpGetLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String xdmDevAdpGetTelephonyMcc() {
        return xdmDevAdpGetAccessory().m_mcc;
    }

    public static String xdmDevAdpGetSoftwareVersion() {
        return xdmDevAdpGetAccessory().m_fwv;
    }

    public static String xdmDevAdpGetHardwareVersion() {
        return xdmDevAdpGetAccessory().m_hwv;
    }

    /**
     * True when the phone's battery is at 15% or more.
     */
    public static boolean xdmDevAdpBatteryLifeCheck() {
        BatteryManager bm = (BatteryManager) XDMDmUtils.getContext().getSystemService(Context.BATTERY_SERVICE);
        return bm != null && bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) >= XDM_BATTERY_LEVEL_MIN;
    }
}
