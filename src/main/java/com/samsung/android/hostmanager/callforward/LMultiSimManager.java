/*
 * Answers per-SIM-slot telephony queries for the host application: operator, SIM presence, call
 * state, roaming, line number, phone type and slot count. On devices that
 * CommonUtils.isSamsungDevice accepts, each query goes through the MultiSimManagerFactory plugin,
 * with the caller's slot translated by getMultiSimManagerSlot. On other devices the queries use
 * the default TelephonyManager, and the slot argument has no effect. A caller slot of 1 selects
 * the second SIM slot, and any other value selects the first.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class LMultiSimManager {
    private static final String TAG = "LMultiSimManager";

    /**
     * Other devices report false without asking telephony. Otherwise the result is true only for
     * more than one slot: a count of 2 gives true, while 1 or 0 gives false.
     */
    public static boolean isDual() {
        if (!CommonUtils.isSamsungDevice()) return false;

        Context context = HMApplication.getAppContext();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int slotCount = MultiSimManagerFactory.get().getSimSlotCount(telephonyManager);
        Log.d(TAG, "isDual, slotCount [" + slotCount + "]");

        return (slotCount > 1) ? true : false;
    }

    /**
     * On other devices this is the default subscription's operator, whatever slot is passed.
     */
    public static String getSimOperator(int simSlot) {
        Log.d(TAG, "getSimOperator for [" + simSlot  + "] slot");
        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSimOperator();
        } else {
            String simOperator =
                    MultiSimManagerFactory.get().getSimOperator(getMultiSimManagerSlot(simSlot));
            Log.d(TAG, "getSimOperator result [" + simOperator  + "]");
            return simOperator;
        }
    }

    /**
     * The two branches use different rules. On other devices a SIM counts as present unless its
     * state is absent or unknown, so a SIM waiting for a PIN counts. On Samsung devices only the
     * READY state counts, so a locked SIM reads as missing.
     */
    public static boolean isSimExists(int simSlot) {
        Log.d(TAG, "isSimExists for [" + simSlot  + "] slot");
        TelephonyManager telephonyManager = (TelephonyManager)
                HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (!CommonUtils.isSamsungDevice()) {
            int simState = telephonyManager.getSimState();
            return (simState == TelephonyManager.SIM_STATE_ABSENT
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN)
                    ? false : true;
        } else {
            int simState = MultiSimManagerFactory.get().getSimState(telephonyManager,
                    getMultiSimManagerSlot(simSlot));
            Log.d(TAG, "simState for [" + simSlot + "] slot [" + simState  + "]");
            boolean simExists = (simState== TelephonyManager.SIM_STATE_READY) ? true : false;
            Log.d(TAG, "isSimExists result [" + simExists  + "]");
            return simExists;
        }
    }

    /**
     * Only CALL_STATE_IDLE gives true, so ringing or off-hook gives false. On other devices this
     * is the device-wide call state.
     */
    public static boolean isIdleCallState(int simSlot) {
        Log.d(TAG, "isIdleCallState for [" + simSlot + "] slot");
        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephonyManager.getCallState();
            return (callState == TelephonyManager.CALL_STATE_IDLE) ? true : false;
        } else {
            int callState = MultiSimManagerFactory.get().getCallState(getMultiSimManagerSlot(simSlot));
            Log.d(TAG, "isIdleCallState for [" + simSlot + "] slot [" + callState  + "]");
            boolean isIdleCallState = (callState == TelephonyManager.CALL_STATE_IDLE)
                    ? true : false;
            Log.d(TAG, "isIdleCallState result [" + isIdleCallState  + "]");
            return isIdleCallState;
        }
    }

    /**
     * On other devices this reports roaming for the default subscription only.
     */
    public static boolean isNetworkRoaming(int simSlot) {
        Log.d(TAG, "isNetworkRoaming for [" + simSlot + "] slot");
        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.isNetworkRoaming();
        } else {
            boolean isNetworkRoaming =
                    MultiSimManagerFactory.get().isNetworkRoaming(getMultiSimManagerSlot(simSlot));
            Log.d(TAG, "isNetworkRoaming for [" + simSlot + "] slot [" + isNetworkRoaming  + "]");
            return isNetworkRoaming;
        }
    }

    /**
     * The number is passed back exactly as telephony reports it, without formatting or checks.
     */
    public static String getPhoneNumber(int simSlot) {
        Log.d(TAG, "getPhoneNumber for [" + simSlot  + "] slot");
        if (!CommonUtils.isSamsungDevice()) {
            TelephonyManager telephonyManager = (TelephonyManager) HMApplication
                    .getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getLine1Number();
        } else {
            String phoneNumber =
                    MultiSimManagerFactory.get().getLine1Number(getMultiSimManagerSlot(simSlot));
            CommonUtils.printPhoneNumber(TAG, "getPhoneNumber for [" + simSlot + "]", phoneNumber);
            return phoneNumber;
        }
    }

    /**
     * Always returns "GSM", "CDMA", "SIP" or "none". On other devices with a SIM present, the
     * three known types return early. Any other type, or a missing SIM, falls through to the
     * factory path below, which then queries the first slot.
     */
    public static String getPhoneType(int simSlot) {
        Log.d(TAG, "getPhoneType for [" + simSlot + "] slot");
        if (!CommonUtils.isSamsungDevice() && isSimExists(simSlot)) {
            TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) return "GSM";
            else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) return "CDMA";
            else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) return "SIP";
        }

        String phoneType;
        // isSimExists is called again here, so on other devices it can run twice per call.
        if (isSimExists(simSlot)) {
            int networkTypeInt =
                    MultiSimManagerFactory.get().getCurrentPhoneType(getMultiSimManagerSlot(simSlot));
            Log.d(TAG, "getPhoneType, networkTypeInt [" + networkTypeInt + "]");
            if (networkTypeInt == TelephonyManager.PHONE_TYPE_GSM) phoneType = "GSM";
            else if (networkTypeInt == TelephonyManager.PHONE_TYPE_CDMA) phoneType = "CDMA";
            else if (networkTypeInt == TelephonyManager.PHONE_TYPE_SIP) phoneType = "SIP";
            else phoneType = "none";
        } else {
            phoneType = "none";
        }

        Log.d(TAG, "getPhoneType result [" + phoneType + "]");
        return phoneType;
    }

    /**
     * On Samsung devices a slot of 1 maps to SIMSLOT2, and every other value, such as 0, 2 or -1,
     * maps to SIMSLOT1. On other devices the result is always SIMSLOT1.
     */
    public static int getMultiSimManagerSlot(int simSlot) {
        int slot = MultiSimManagerFactory.get().SIMSLOT1();
        if (CommonUtils.isSamsungDevice() && simSlot == 1) {
            slot = MultiSimManagerFactory.get().SIMSLOT2();
        }
        return slot;
    }
}
