package com.samsung.android.app.watchmanager.plugin.libinterface.sim;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM slot queries for single and dual SIM phones.
 */
public interface MultiSimManagerInterface {
    SubscriptionManager getSubscriptionManager(Context context);

    int getSimState(TelephonyManager telephonyManager, int slot);

    int getCurrentPhoneType(int slot);

    boolean isMultiSimSlot(TelephonyManager telephonyManager);

    int getSimSlotCount(TelephonyManager telephonyManager);

    boolean isNetworkRoaming(int slot);

    String getLine1Number(int slot);

    String getSimOperator(int slot);

    int getCallState(int slot);

    int[] getSubscriptionId(SubscriptionManager subscriptionManager, int slot);

    int SIMSLOT1();

    int SIMSLOT2();
}
