/*
 * Wraps telephony and subscription queries for multi-SIM devices behind
 * `MultiSimManagerInterface`. Most values come from reflective calls on `TelephonyManager` or
 * `SubscriptionManager` through `ReflectUtil`, and a null result is mapped to a fallback (-1, "",
 * 0 or false). `getSubscriberId` depends on the private `getSubIdUsingProperty`, which parses the
 * "ril.subinfo" system property to turn a slot into a subscription id. Several members are fixed
 * stubs, and the `SIMSLOT*` and `TYPE_*` methods return constant codes.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.sim;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class MultiSimManager implements MultiSimManagerInterface {
    /**
     * Same value as the fallback that `getSubIdUsingProperty` returns when no id can be parsed.
     */
    private static final int DEFAULT_SUBSCRIPTION_ID = Integer.MAX_VALUE;

    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public SubscriptionManager getSubscriptionManager(Context context) {
        return SubscriptionManager.from(context);
    }

    public int getSimState(TelephonyManager telephonyManager, int slot) {
        // Reflective call to a method that is not in the public API. A null result, which also
        // covers a missing method, is reported as -1.
        Object result = ReflectUtil.callMethod(telephonyManager, "semGetSimState", Integer.valueOf(slot));
        if (result == null) {
            return -1;
        }
        return ((Integer) result).intValue();
    }

    public int getDataState(TelephonyManager telephonyManager, int slot) {
        Object result = ReflectUtil.callMethod(telephonyManager, "semGetDataState", Integer.valueOf(slot));
        if (result == null) {
            return -1;
        }
        return ((Integer) result).intValue();
    }

    public Object getDefaultSmsSubId() {
        // Returns an `Object`: either the boxed default SMS subscription id or a boxed -1 when the
        // call yields null.
        Object result = ReflectUtil.callMethod(SubscriptionManager.class, "getDefaultSmsSubscriptionId", new Object[0]);
        if (result == null) {
            return -1;
        }
        return Integer.valueOf(((Integer) result).intValue());
    }

    public int getPhoneId(Object subId) {
        // The class is looked up by name and the argument is passed as an int parameter, so subId
        // must unbox to an Integer.
        Object result = ReflectUtil.callMethod("android.telephony.SubscriptionManager", "getPhoneId", int.class, new Object[]{subId});
        if (result == null) {
            return -1;
        }
        return ((Integer) result).intValue();
    }

    public int getCurrentPhoneType(int slot) {
        // Fixed stub, the same for every slot.
        return 0;
    }

    public int getSimSlotCount() {
        // This no-argument overload always returns 0. The overload that takes a `TelephonyManager`
        // reports the real slot count.
        return 0;
    }

    public boolean isMultiSimSlot(TelephonyManager telephonyManager) {
        // True only when the device reports two or more phone slots.
        return telephonyManager.getPhoneCount() > 1;
    }

    public int getSimSlotCount(TelephonyManager telephonyManager) {
        return telephonyManager.getPhoneCount();
    }

    public int getInsertedSimNum(SubscriptionManager subscriptionManager) {
        // Any exception from the count query is logged and treated as zero inserted SIMs.
        try {
            return subscriptionManager.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            Log.d("GM/MultiSimManager", " getInsertedSimNume : " + e.getMessage());
            return 0;
        }
    }

    public boolean hasIccCard(TelephonyManager telephonyManager, int slot) {
        Object result = ReflectUtil.callMethod(telephonyManager, "semHasIccCard", Integer.valueOf(slot));
        // Null, which includes a missing method, counts as having no card.
        if (result != null) {
            return ((Boolean) result).booleanValue();
        }
        return false;
    }

    public boolean isNetworkRoaming(int slot) {
        return false;
    }

    public int getIndexSimProfile(int slot) {
        return -1;
    }

    public String getSubscriberId(TelephonyManager telephonyManager, int slot) {
        // The subscriber id is requested by subscription id, not by slot. When "ril.subinfo" gives
        // no usable entry, `Integer.MAX_VALUE` is passed.
        Object result = ReflectUtil.callMethod(telephonyManager, "getSubscriberId", Integer.valueOf(getSubIdUsingProperty(slot)));
        if (result == null) {
            return "";
        }
        return (String) result;
    }

    public String getLine1Number(int slot) {
        return null;
    }

    public String getSimOperator(int slot) {
        return null;
    }

    public int getCallState(int slot) {
        return 0;
    }

    public String getTelephonyProperty(String property, int slot, String defaultValue) {
        // The arguments are passed as slot, property, default. A null result returns "" rather
        // than `defaultValue`.
        Object result = ReflectUtil.callMethod(TelephonyManager.class, "semGetTelephonyProperty", Integer.valueOf(slot), property, defaultValue);
        if (result == null) {
            return "";
        }
        return (String) result;
    }

    public int[] getSubscriptionId(SubscriptionManager subscriptionManager, int slot) {
        SubscriptionInfo activeSubscriptionInfoForSimSlotIndex = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
        // No active subscription in the slot gives null instead of an empty array. Otherwise the
        // result is a one-element array.
        if (activeSubscriptionInfoForSimSlotIndex == null) {
            return null;
        }
        return new int[]{activeSubscriptionInfoForSimSlotIndex.getSubscriptionId()};
    }

    // Reads the slot's subscription id from the comma-separated "ril.subinfo" system property.
    private int getSubIdUsingProperty(int slot) {
        String entry;
        Class<?> propertiesClass = ReflectUtil.getClass("android.os.SemSystemProperties");
        // If the `SemSystemProperties` class cannot be found, `subInfo` is null. An empty property
        // value follows the same "no entry" path.
        String subInfo = (String) (propertiesClass != null ? ReflectUtil.callMethod(propertiesClass, "get", "ril.subinfo", "") : null);
        if (subInfo == null || subInfo.length() <= 0) {
            entry = null;
        } else {
            // Picks the slot's comma-separated entry. An out-of-range or empty entry counts as
            // missing.
            String[] entries = subInfo.split(",");
            entry = (slot < 0 || slot >= entries.length || TextUtils.isEmpty(entries[slot])) ? null : entries[slot];
        }
        if (entry != null && entry.length() > 0) {
            // Example: ril.subinfo "0:3,1:4" with slot=1 selects "1:4", splits it into ["1","4"] and
            // returns 4. A non-numeric field makes parseInt throw NumberFormatException.
            String[] parts = entry.split(":");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                return Integer.parseInt(parts[1]);
            }
        }
        // Fallback for a missing property, a missing entry or an entry without a second ":" field.
        // For example, an entry of "0" returns `Integer.MAX_VALUE`.
        return Integer.MAX_VALUE;
    }

    public int SIMSLOT1() {
        // Slot indices are zero-based: the first slot is 0 and the second is 1, matching the
        // `slot` parameters above.
        return 0;
    }

    public int SIMSLOT2() {
        return 1;
    }

    public int TYPE_DATA() {
        // Fixed type codes: default 0, voice 1, SMS 2, data 3.
        return 3;
    }

    public int TYPE_DEFAULT() {
        return 0;
    }

    public int TYPE_SMS() {
        return 2;
    }

    public int TYPE_VOICE() {
        return 1;
    }
}
