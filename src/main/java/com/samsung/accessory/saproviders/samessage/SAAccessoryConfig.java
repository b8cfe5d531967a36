package com.samsung.accessory.saproviders.samessage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.event.SAEventType;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.utils.SAEasySignUpManager;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SATelephonyUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.hostmanager.service.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the message part knows of the phone: its build, maker and region, its SIM slots, the columns its message
 * tables have, and how the watch is linked (transport type 0 Bluetooth, 1 through the server).
 */
public class SAAccessoryConfig {
    private static final List<String> SALES_CODE_USA = Arrays.asList("ATT", "XAR", "SPR", "TMB", "VZW");
    private static final List<String> SALES_CODE_KOR = Arrays.asList("SKC", "SKO", "KOO", "K01", "KTC", "KTO",
            "LUC", "LUO");
    private static final int TRANSPORT_TYPE_SCS = 1;

    private static int sTransportType = 0;
    private static final boolean[] sExistSimSlotColumn = new boolean[SAEventType.TOKEN.length];
    private static final boolean[] sExistSimImsiColumn = new boolean[SAEventType.TOKEN.length];

    public static boolean isEngBuild() {
        return "eng".equals(Build.TYPE);
    }

    public static boolean isSecDevice() {
        return ServiceHelper.isSamsungDevice();
    }

    public static boolean isUSA() {
        return SALES_CODE_USA.contains(SAMiniMsgUtils.getSalesCodeProperty());
    }

    public static boolean isCTCDevice() {
        return "CTC".equals(SAMiniMsgUtils.getSalesCodeProperty());
    }

    /** Korean phones show the emergency alert's own sender. */
    public static boolean isKORCMASFeatureEnabled() {
        return SALES_CODE_KOR.contains(SAMiniMsgUtils.getSalesCodeProperty());
    }

    /** 0: no carrier-specific alert names. */
    public static int getCMASProvider() {
        return 0;
    }

    public static boolean isOverLollipopDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOverLollipopMR1Device() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isOverPeaceDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static void setTransportType(int type) {
        sTransportType = type;
    }

    public static int getTransportType() {
        return sTransportType;
    }

    public static boolean isScsConnected() {
        return sTransportType == TRANSPORT_TYPE_SCS;
    }

    /** Messages that wait for the watch's acknowledgement are kept in the pending queue and sent again by alarm. */
    public static boolean isScsRetrySupported() {
        return true;
    }

    /** Free messages go through the free-message service while its easy sign-up has it on. */
    public static boolean getEnableFreeMessage(Context context) {
        return isSecDevice() && SAEasySignUpManager.getServiceStatus(context,
                SAEasySignUpManager.SERVICE_ID_FREE_MESSAGE) == SAEasySignUpManager.SERVICE_ON;
    }

    /** Messages are synced without notifications when the watch has that feature. */
    public static boolean getEnableNewNotiSyncConcpet() {
        return SASapNotificationCheckManager.getInstance().isSupportNewSyncConcept(
                SASapNotificationCheckManager.MESSAGING_SYNC_NOTIFICATION, 0);
    }

    public static boolean getEnableSendMultiSimInfo() {
        return true;
    }

    public static boolean getEnableSendImsiInfo() {
        return true;
    }

    /** Sent messages from the watch go into the phone's call and message history. */
    public static boolean getEnableSupportCallLogs() {
        return true;
    }

    /** No message store server is synced. */
    public static boolean getmStoreEnabled() {
        return false;
    }

    private static Context context() {
        return SAProvidersApp.getContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isMultiSimDevice() {
        return MultiSimManagerFactory.get().isMultiSimSlot(telephony());
    }

    public static int getSimSlotCount() {
        return MultiSimManagerFactory.get().getSimSlotCount(telephony());
    }

    public static boolean getSimSlotInserted(int slot) {
        int state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony().getSimState(slot)
                : slot == 0 ? telephony().getSimState() : TelephonyManager.SIM_STATE_ABSENT;
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** Whether each slot holds a SIM, by slot. */
    public static List<Boolean> getSimSlotInserted() {
        List<Boolean> inserted = new ArrayList<>();
        for (int slot = 0; slot < getSimSlotCount(); slot++) {
            inserted.add(getSimSlotInserted(slot));
        }
        return inserted;
    }

    public static int getInsertedSimNum() {
        int count = 0;
        for (boolean inserted : getSimSlotInserted()) {
            count += inserted ? 1 : 0;
        }
        return count;
    }

    public static boolean isOneSIMcardsInsertedInSlot2() {
        return getInsertedSimNum() == 1 && getSimSlotCount() > 1 && getSimSlotInserted(1);
    }

    /** The subscriber id of each slot's SIM, by slot; "" where there is none or it may not be read. */
    public static List<String> getSimSlotImsi() {
        List<String> imsi = new ArrayList<>();
        for (int slot = 0; slot < getSimSlotCount(); slot++) {
            String id = null;
            try {
                id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? telephony().createForSubscriptionId(
                        SATelephonyUtils.getSubscriptionId(context(), slot)).getSubscriberId()
                        : slot == 0 ? telephony().getSubscriberId() : null;
            } catch (SecurityException e) {
                // the phone state permission is missing
            }
            imsi.add(id == null ? "" : id);
        }
        return imsi;
    }

    public static int getDefaultSmsSubId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    public static int getCallDefaultSimSlot() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? SATelephonyUtils.getSlotId(context(), SubscriptionManager.getDefaultVoiceSubscriptionId()) : 0;
    }

    public static SmsManager getSmsManagerForSubscriptionId(int subscriptionId) {
        return SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
    }

    public static SmsManager getSmsManagerGetDefault(int simSlot) {
        return getSmsManagerForSubscriptionId(SATelephonyUtils.getSubscriptionId(context(), simSlot));
    }

    public static SmsManager getMultiSimSmsGetDefault(int simSlot) {
        return getSmsManagerGetDefault(simSlot);
    }

    /** Finds whether the table of that message type has the sim_slot and sim_imsi columns. */
    public static void fillExistSimSlotByMessageType(Context context, int type) {
        sExistSimSlotColumn[type] = hasColumn(context, type, "sim_slot");
        sExistSimImsiColumn[type] = hasColumn(context, type, "sim_imsi");
    }

    private static boolean hasColumn(Context context, int type, String column) {
        if (SAEventType.URI[type] == null) {
            return false;
        }
        try (Cursor cursor = context.getContentResolver().query(SAEventType.URI[type], new String[] {column},
                "0", null, null)) {
            return cursor != null;
        } catch (SQLiteException | SecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean getExistSimSlotColumn(int type) {
        return sExistSimSlotColumn[type];
    }

    public static boolean getExistSimImsiColumn(int type) {
        return sExistSimImsiColumn[type];
    }
}
