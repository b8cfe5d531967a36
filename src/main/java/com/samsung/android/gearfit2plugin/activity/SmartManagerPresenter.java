/*
 * Shows a paired wearable's battery, storage and RAM figures on a SmartManager view, acting as its
 * presenter. The constructor checks a device feature and, if it is present, subscribes to
 * connection events and registers a handler for the host manager's response messages. start() can
 * schedule cached values from shared preferences for display after two seconds, then requests
 * fresh card data and listens for screen-on broadcasts that request it again. The handler turns
 * each response into display strings and units, caches the full card response, and posts view
 * updates; a full response stops any pending cached display. onDestroy undoes the registrations
 * and clears the handler queue.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableRamUsageInfo;
import com.samsung.android.hostmanager.aidl.WearableSmartManagerInfo;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;

import java.text.DecimalFormat;

/**
 * Keeps the view and context for its whole lifetime; every view update is posted through
 * mSmartManagerSetupHandler, so all of them run on that handler's looper.
 */
public class SmartManagerPresenter implements SmartManager.Presenter{
    private static final String TAG = "SmartManagerPresenter";
    private SmartManager.View mView;
    private Context mContext;
    /**
     * Name of the private preferences file that caches the last accepted full card response; the
     * keys below are its entries.
     */
    private static final String SMART_MANAGER_PREF = "smart_manager_pref";
    private static final String BATTERY = "battery";
    private static final String CHARGING_MODE = "charging";
    private static final String REMAINING_TIME = "remtime";
    private static final String STORAGE_TOTAL = "storagetotal";
    private static final String STORAGE_USED = "storageused";
    private static final String STORAGE_FREE = "storagefree";
    private static final String RAM_TOTAL = "ramtotal";
    private static final String RAM_FREE = "ramfree";
    private static final String RAM_USED = "ramused";
    /**
     * Key for the wall-clock millis at which the cache was written; start() compares it with the
     * current time to decide whether cached values may be shown.
     */
    private static final String TIME = "time";
    /**
     * Cache preferences; they stay null until the constructor passes the feature check or start()
     * runs.
     */
    SharedPreferences sp;
    private String mBTAddress;
    /**
     * Set once in the constructor from the device feature flag; when false, the constructor
     * returns before subscribing or registering the listener.
     */
    boolean isSupportBatteryUsage = false;
    /**
     * Set by any full card response, even one that was not requested, and reset by start(); the
     * delayed cached-value runnables check it so they don't overwrite data that has already come
     * from the device.
     */
    private boolean responseRecievedFromGear = false;

    private HostManagerInterface mHostManagerInterface;
    private SmartManagerPresenter.PowerButtonReceiver mPowerButtonReceiver;

    /**
     * True from getSmartManagerCardData() until the next full card response; a full response
     * arriving while it is false is dropped after marking responseRecievedFromGear.
     */
    private boolean smartCardInfoRequested;

    /**
     * Forwards connection state changes to the view; received intents are ignored.
     */
    ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() { mView.deviceConnected(); }

        @Override
        public void onDisconnected() { mView.deviceDisconnected(); }

        @Override
        public void onReceived(Intent intent) { }
    };

    /**
     * Binds the view to this presenter and resolves the current device ID first, because the
     * feature check needs it. mView and mContext are set even on the unsupported path, so
     * getIsSupportBatteryUsage() and start() still work, but mHostManagerInterface and the
     * listener stay unset.
     */
    public SmartManagerPresenter(SmartManager.View view, Context context) {
        com.samsung.android.hostmanager.log.Log.d(TAG, " inside SmartManagerPresenter constructor");

        mView = view;
        mContext = context;
        mView.setPresenter(this);
        this.mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "mBTAddress : " + mBTAddress);
        isSupportBatteryUsage = Utilities.
                isSupportFeatureWearable(mBTAddress,
                        GlobalConst.DEVICE_FEATURE_BATTERY_CARDINFO);
        Log.d(TAG, "isSupportBatteryUsage : " + isSupportBatteryUsage);
        // Unsupported device: this return leaves sp and mHostManagerInterface null, so
        // getSmartManagerCardData() only logs and onDestroy skips removing the listener.
        if (isSupportBatteryUsage == false) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "not going to create Smart Manager Presenter");
            return;
        }


        ConnectionManager.getInstance().subscribe(mConnectionManager);
        mHostManagerInterface = HostManagerInterface.getInstance();
        // Opened here as well as in start(), so the handler can cache responses that arrive before
        // start() runs.
        sp = mContext.getSharedPreferences(SMART_MANAGER_PREF, Context.MODE_PRIVATE);
        if (mHostManagerInterface != null) {
            try {
                // Registers the handler as the receiver of card info messages; a
                // NullPointerException from the registration is printed and construction goes on
                // without a listener.
                mHostManagerInterface.setSmartManagerCardInfoListener(mSmartManagerSetupHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter. Field initializers run before the constructor body, which is why the
     * constructor can already register it. Each case posts its view update back to this same
     * handler, which defers the update until after the current message.
     */
    private Handler mSmartManagerSetupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "mSmartManagerSetupHandler");

            // connection types 1 and 2 are the Bluetooth connections
            int connectType;
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_BATTERY_USAGE_RESPONSE:
                    // Only connection types 1 and 2 are handled; any other type drops the message
                    // without logging.
                    connectType = getConnectedType();
                    if(connectType == 1 || connectType == 2) {
                        WearableBatteryUsageInfo batteryUsageInfo;
                        com.samsung.android.hostmanager.log.Log.d(TAG, "mBatteryUsageSetupHandler CONNECT_TYPE_BT");

                        batteryUsageInfo =
                                (WearableBatteryUsageInfo)msg.getData().
                                        getParcelable("WearableBatteryUsageInfo");

                        // A message without the parcelable is dropped; returning here also skips
                        // super.handleMessage.
                        if (batteryUsageInfo == null) return;

                        final String BatteryLevel = batteryUsageInfo.getBatteryLevel();
                        // The charging mode arrives as a string, and the level is parsed later in
                        // the posted runnable; a non-numeric value throws NumberFormatException
                        // out of the handler.
                        final int BatteryCharge = Integer.parseInt(batteryUsageInfo.getChargingMode());
                        final int RemainTime = batteryUsageInfo.getRemainTime();

                        com.samsung.android.hostmanager.log.Log.d(TAG, "BatteryLevel = " + BatteryLevel);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "ChargingMode = " + BatteryCharge);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RemainTime = " + RemainTime);

                        mSmartManagerSetupHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setBatteryInformation(Integer.parseInt(BatteryLevel), BatteryCharge, RemainTime);
                            }
                        });
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE:
                    connectType = getConnectedType();
                    if(connectType == 1 || connectType == 2) {
                        Bundle bundle = new Bundle();
                        final WearableStatusInfo wearableStatusInfo;
                        final long memoryTotal;
                        final long memoryUsed;
                        final long memoryRemain;
                        final String usedStorageValue;
                        final String totalStorageValue;
                        final String freeStorageValue;
                        final String usedStorageUnit;
                        final String totalStorageUnit;
                        final String freeStorageUnit;

                        wearableStatusInfo = (WearableStatusInfo) msg.getData().getParcelable("WearableStorageInfo");

                        if (wearableStatusInfo == null) return;

                        // The size strings are parsed to longs; the helpers below treat them as
                        // bytes, so 2^30 or more shows in GB.
                        memoryTotal = Long.parseLong(wearableStatusInfo.getMemoryTotal());
                        memoryUsed = Long.parseLong(wearableStatusInfo.getMemoryUsed());
                        memoryRemain = Long.parseLong(wearableStatusInfo.getMemoryRemain());

                        // Value and unit come from separate helpers with the same thresholds, e.g.
                        // 1,610,612,736 gives "1.5" with the GB string.
                        usedStorageValue = getStorageValue(memoryUsed);
                        totalStorageValue = getStorageValue(memoryTotal);
                        freeStorageValue = getStorageValue(memoryRemain);
                        usedStorageUnit = getStorageUnit(memoryUsed);
                        totalStorageUnit = getStorageUnit(memoryTotal);
                        freeStorageUnit = getStorageUnit(memoryRemain);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "memoryTotal = " + memoryTotal);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "memoryUsed = " + memoryUsed);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "memoryRemain = " + memoryRemain);

                        // A zero or negative total skips the view update, so the percentage is
                        // never computed against a zero total.
                        if (memoryTotal <= 0f) {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "inside mSmartManagerSetupHandler StorageTotal value is less than or equal to zero");
                        } else {
                            // Float division and then truncation: 1 of 4 used gives 0.25 * 100 =
                            // 25, and 2 of 3 gives 66.
                            final int percentUsedStorage = (int) (((float) memoryUsed / memoryTotal) * 100);
                            com.samsung.android.hostmanager.log.Log.d(TAG, "percentUsedStorage: " + percentUsedStorage);
                            mSmartManagerSetupHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setStorageInformation(usedStorageValue, usedStorageUnit, totalStorageValue,
                                            totalStorageUnit, freeStorageValue, freeStorageUnit,
                                            memoryTotal, memoryUsed, percentUsedStorage);
                                }
                            });
                        }
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE:
                    // Marked before the request check, so even an unsolicited response stops
                    // start()'s cached values from being shown.
                    responseRecievedFromGear = true;
                    if(!smartCardInfoRequested) {
                        return;
                    } else {
                        smartCardInfoRequested = false;
                        // Clears every pending runnable and message on this handler, including
                        // start()'s delayed cached-value updates, before the fresh values are
                        // posted.
                        mSmartManagerSetupHandler.removeCallbacksAndMessages(null);
                    }

                    connectType = getConnectedType();
                    if(connectType == 1 || connectType == 2) {

                        com.samsung.android.hostmanager.log.Log.d(TAG, "mSmartManagerSetupHandler CONNECT_TYPE_BT:" + System.currentTimeMillis());
                        final WearableSmartManagerInfo smartManagerInfo = (WearableSmartManagerInfo)
                                                            msg.getData().getParcelable("WearableSmartManagerInfo");

                        if(smartManagerInfo == null) return;

                        // These locals are only logged; the posted runnable reads battery and time
                        // again from smartManagerInfo.
                        final String batteryLevel = smartManagerInfo.getBatteryLevel();
                        final int chargingMode = smartManagerInfo.getChargingMode();
                        final int remTimeMin = smartManagerInfo.getRemainTime();
                        final String storageTotal = smartManagerInfo.getStorageTotal();
                        final String storageUsedStr = smartManagerInfo.getStorageUsed();
                        final String storageFreeStr = smartManagerInfo.getStorageRemain();

                        final int ramTotal = smartManagerInfo.getRamTotal();
                        final int ramUsed = smartManagerInfo.getRamUsed();
                        final int ramRemain = smartManagerInfo.getRamRemain();

                        com.samsung.android.hostmanager.log.Log.d(TAG, "BatteryLevel = " + batteryLevel);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RemainTime = " + remTimeMin);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "BatteryCharge = " + chargingMode);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "StorageTotal = " + storageTotal);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "StorageUsed = " + storageUsedStr);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "StorageRemain = " + storageFreeStr);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamTotal = " + ramTotal);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamUsed = " + ramUsed);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamRemain = " + ramRemain);

                        // The storage strings are parsed again for each helper call; a non-numeric
                        // string throws NumberFormatException before anything is cached or shown.
                        final String usedStorageValue = getStorageValue(Long.parseLong(smartManagerInfo.getStorageUsed()));
                        final String totalStorageValue = getStorageValue(Long.parseLong(smartManagerInfo.getStorageTotal()));
                        final String freeStorageValue = getStorageValue(Long.parseLong(smartManagerInfo.getStorageRemain()));
                        final String usedStorageUnit = getStorageUnit(Long.parseLong(smartManagerInfo.getStorageUsed()));
                        final String totalStorageUnit = getStorageUnit(Long.parseLong(smartManagerInfo.getStorageTotal()));
                        final String freeStorageUnit = getStorageUnit(Long.parseLong(smartManagerInfo.getStorageRemain()));

                        // Both totals must be positive, so a valid storage figure with a zero RAM
                        // total neither caches nor shows anything.
                        if (ramTotal <= 0 || Long.parseLong(smartManagerInfo.getStorageTotal()) <= 0f) {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "inside mSmartManagerSetupHandler RamTotal" +
                                    " or StorageTotal value is less than or equal to zero");
                        } else {
                            final int percentUsedStorage = (int) (((float) Long.parseLong(smartManagerInfo.getStorageUsed()) /
                                    Long.parseLong(smartManagerInfo.getStorageTotal())) * 100);
                            com.samsung.android.hostmanager.log.Log.d(TAG, "percentUsedStorage: " + percentUsedStorage);

                            final String usedRamValue = getRamValue(ramUsed);
                            final String totalRamValue = getRamValue(ramTotal);
                            final String freeRamValue = getRamValue(ramRemain);
                            final String usedRamUnit = getRamUnit(ramUsed);
                            final String totalRamUnit = getRamUnit(ramTotal);
                            final String freeRamUnit = getRamUnit(ramRemain);
                            // RAM figures are ints; e.g. 1,048,576 used of 2,097,152 gives 0.5 *
                            // 100 = 50.
                            final int percentUsedRam = (int) (((float) ramUsed / (float) ramTotal) * 100);
                            com.samsung.android.hostmanager.log.Log.d(TAG, "mSmartManagerSetupHandler" +
                                    " usedRamValue: " + usedRamValue + " usedRamUnit: " + usedRamUnit +
                                    " totalRamValue: " + totalRamValue + " totalRamUnit: " + totalRamUnit +
                                    " percentUsedRam: " + percentUsedRam);

                            // Caches the whole response together with the current time; start()
                            // replays these values only when it runs within five minutes of this
                            // write. Charging mode is stored as a string to match start()'s
                            // parseInt read.
                            if (sp != null) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(BATTERY, smartManagerInfo.getBatteryLevel());
                                editor.putString(CHARGING_MODE, Integer.toString(smartManagerInfo.getChargingMode()));
                                editor.putInt(REMAINING_TIME, smartManagerInfo.getRemainTime());
                                editor.putString(STORAGE_USED, smartManagerInfo.getStorageUsed());
                                editor.putString(STORAGE_TOTAL, smartManagerInfo.getStorageTotal());
                                editor.putString(STORAGE_FREE, smartManagerInfo.getStorageRemain());
                                editor.putInt(RAM_TOTAL, ramTotal);
                                editor.putInt(RAM_USED, ramUsed);
                                editor.putInt(RAM_FREE, ramRemain);
                                editor.putLong(TIME, System.currentTimeMillis());
                                // apply() updates the in-memory preferences at once and writes to
                                // disk asynchronously.
                                editor.apply();
                            } else {
                                com.samsung.android.hostmanager.log.Log.d(TAG, " mSmartManagerSetupHandler SP is null");
                            }
                            // One runnable pushes all three sections, so the view receives
                            // battery, storage and RAM in a single pass.
                            mSmartManagerSetupHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The battery level string is parsed here, on the handler's
                                    // looper, when the runnable runs.
                                    mView.setBatteryInformation(Integer.parseInt(smartManagerInfo.getBatteryLevel()),
                                            smartManagerInfo.getChargingMode(), smartManagerInfo.getRemainTime());
                                    mView.setStorageInformation(usedStorageValue, usedStorageUnit,
                                            totalStorageValue, totalStorageUnit, freeStorageValue,
                                            freeStorageUnit, Long.parseLong(smartManagerInfo.getStorageTotal()),
                                            Long.parseLong(smartManagerInfo.getStorageUsed()), percentUsedStorage);
                                    mView.setRAMInformation(usedRamValue, usedRamUnit, totalRamValue,
                                            totalRamUnit, freeRamValue, freeRamUnit, smartManagerInfo.getRamTotal(),
                                            smartManagerInfo.getRamUsed(), percentUsedRam);

                                }
                            });
                        }
                    }else {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "mSmartManagerSetupHandler NOT BT CONNECTED");
                    }

                    break;
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_RAM_USAGE_RESPONSE:
                    connectType = getConnectedType();
                    if(connectType == 1 || connectType == 2) {
                        Bundle mbundle = new Bundle();

                        WearableRamUsageInfo ramUsageInfo;

                        ramUsageInfo = (WearableRamUsageInfo)
                                msg.getData().getParcelable("WearableRamUsageInfo");

                        if(ramUsageInfo == null) return;

                        final int RamTotal = ramUsageInfo.getRamTotal();
                        final int RamUsed = ramUsageInfo.getRamUsed();
                        int RamRemain = ramUsageInfo.getRamRemain();

                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamTotal = " + RamTotal);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamUsed = " + RamUsed);
                        com.samsung.android.hostmanager.log.Log.d(TAG, "RamRemain = " + RamRemain);

                        final String usedRamValue = getRamValue(RamUsed);
                        final String totalRamValue = getRamValue(RamTotal);
                        final String freeRamValue = getRamValue(RamRemain);
                        final String usedRamUnit = getRamUnit(RamUsed);
                        final String totalRamUnit = getRamUnit(RamTotal);
                        final String freeRamUnit = getRamUnit(RamRemain);

                        // Only the RAM total is checked here; the log text is the same as in the
                        // full card case.
                        if (RamTotal <= 0) {
                            com.samsung.android.hostmanager.log.Log.d(TAG, "inside mSmartManagerSetupHandler RamTotal or StorageTotal value is less than or equal to zero");
                        } else {
                            final int percentUsedRam = (int) (((float) RamUsed / (float) RamTotal) * 100);
                            com.samsung.android.hostmanager.log.Log.d(TAG, "mSmartManagerSetupHandler usedRamValue: " + usedRamValue + " usedRamUnit: " +
                                    usedRamUnit + " totalRamValue: " + totalRamValue + " totalRamUnit: " + totalRamUnit +
                                    " percentUsedRam: " + percentUsedRam);

                            mSmartManagerSetupHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setRAMInformation(usedRamValue, usedRamUnit, totalRamValue,
                                            totalRamUnit, freeRamValue, freeRamUnit, RamTotal, RamUsed, percentUsedRam);
                                }

                            });
                        }
                    }
                    break;
            }

            // Reached after the break of every case; the early returns above bypass it.
            super.handleMessage(msg);
        }
    };

    /**
     * Shows cached values if they are recent, then requests fresh data and starts listening for
     * screen-on. The cached display is delayed two seconds so that a quick device response can
     * suppress it.
     */
    @Override
    public void start() {
        com.samsung.android.hostmanager.log.Log.d(TAG, "start of Smart Manager Presenter");
        // Reset so the delayed runnables below can tell whether a fresh response arrived during
        // the delay.
        responseRecievedFromGear = false;
        // Reopened here because the constructor returns before opening it on unsupported devices.
        sp = mContext.getSharedPreferences(SMART_MANAGER_PREF, Context.MODE_PRIVATE);
        // The value -1 means nothing has been cached yet.
        Long time = sp.getLong(TIME, -1l);
        // The recent-cache test uses Math.abs, so a timestamp in the future also counts as recent;
        // 5 * 60 * 1000 = 300,000 ms. Older caches fall through to the final else, and no old
        // values are shown.
        if (time == -1l) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "first time connection is happening");
        } else if (Math.abs(System.currentTimeMillis() - time) < 5 * 60 * 1000) {
            com.samsung.android.hostmanager.log.Log.d(TAG, "value is less than 5 minutes:" + System.currentTimeMillis());

            // Delay in milliseconds shared by every cached-value runnable.
            final int tryShowOldVal = 2000;

            // When keys are missing, the defaults reach the view unchanged: battery "-1" parses to
            // -1, charging "0" to 0, and remaining time is -10.
            mSmartManagerSetupHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!responseRecievedFromGear) {
                        mView.setBatteryInformation(Integer.parseInt(sp.getString(BATTERY, "-1")),
                                Integer.parseInt(sp.getString(CHARGING_MODE, "0")),
                                sp.getInt(REMAINING_TIME, -10));//show the old values
                    }
                }
            }, tryShowOldVal);

            // The "-2" default makes a missing total fail the positive check, so no storage update
            // is scheduled.
            final long totalStorage = Long.parseLong(sp.getString(STORAGE_TOTAL, "-2"));
            if (totalStorage <= 0) {
                com.samsung.android.hostmanager.log.Log.d(TAG, " STORAGE_TOTAL value is less than or equal to zero");
            } else {
                com.samsung.android.hostmanager.log.Log.d(TAG, " STORAGE_TOTAL value is fine proceeding further");
                final String usedStorageValue = getStorageValue(Long.parseLong(sp.getString(STORAGE_USED, "-1")));
                final String totalStorageValue = getStorageValue(Long.parseLong(sp.getString(STORAGE_TOTAL, "-2")));
                final String freeStorageValue = getStorageValue(Long.parseLong(sp.getString(STORAGE_FREE, "-1")));
                final String usedStorageUnit = getStorageUnit(Long.parseLong(sp.getString(STORAGE_USED, "-1")));
                final String totalStorageUnit = getStorageUnit(Long.parseLong(sp.getString(STORAGE_TOTAL, "-2")));
                final String freeStorageUnit = getStorageUnit(Long.parseLong(sp.getString(STORAGE_FREE, "-1")));
                // The percentage uses the same truncating float division as the live path, e.g. 3
                // of 4 gives 75.
                final int percentUsedStorage = (int) (((float) Long.parseLong(sp.getString(STORAGE_USED, "-1")) /
                        Long.parseLong(sp.getString(STORAGE_TOTAL, "-2"))) * 100);
                com.samsung.android.hostmanager.log.Log.d(TAG, "percentUsedStorage: " + percentUsedStorage);

                mSmartManagerSetupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The totals passed to the view are read from sp again at run time, not
                        // taken from the values captured above.
                        if (!responseRecievedFromGear)
                            mView.setStorageInformation(usedStorageValue, usedStorageUnit,
                                    totalStorageValue, totalStorageUnit, freeStorageValue,
                                    freeStorageUnit, Long.parseLong(sp.getString(STORAGE_TOTAL, "-2")),
                                    Long.parseLong(sp.getString(STORAGE_USED, "-1")), percentUsedStorage);
                    }
                }, tryShowOldVal);
            }

            // The -101 defaults make a missing RAM total fail the check below, so no RAM update is
            // scheduled.
            final int RamTotal = sp.getInt(RAM_TOTAL, -101);
            final int RamUsed = sp.getInt(RAM_USED, -101);
            final int RamRemain = sp.getInt(RAM_FREE, -101);

            if (RamTotal <= 0) {
                com.samsung.android.hostmanager.log.Log.d(TAG, "RAMTOTAL is less than or equal to zero");
            } else {
                com.samsung.android.hostmanager.log.Log.d(TAG, "RAMTOTAL is fine so proceed further");
                final String usedRamValue = getRamValue(RamUsed);
                final String totalRamValue = getRamValue(RamTotal);
                final String freeRamValue = getRamValue(RamRemain);
                final String usedRamUnit = getRamUnit(RamUsed);
                final String totalRamUnit = getRamUnit(RamTotal);
                final String freeRamUnit = getRamUnit(RamRemain);
                final int percentUsedRam = (int) (((float) RamUsed / (float) RamTotal) * 100);
                com.samsung.android.hostmanager.log.Log.d(TAG, "mSmartManagerSetupHandler usedRamValue: " + usedRamValue + " usedRamUnit: " +
                        usedRamUnit + " totalRamValue: " + totalRamValue + " totalRamUnit: " + totalRamUnit +
                        " percentUsedRam: " + percentUsedRam);

                mSmartManagerSetupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!responseRecievedFromGear)
                            mView.setRAMInformation(usedRamValue, usedRamUnit, totalRamValue,
                                    totalRamUnit, freeRamValue, freeRamUnit,
                                    sp.getInt(RAM_TOTAL, -101), sp.getInt(RAM_USED, -101), percentUsedRam);
                    }
                }, tryShowOldVal);
            }
        } else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "value is more than 5 minutes so do not set the old values. ");
        }
        // Runs whether or not cached values were scheduled; the request flag it sets lets the next
        // full response through the handler.
        getSmartManagerCardData();
        registerPowerButton();
    }

    /**
     * Marks a request as outstanding and asks the host manager for the full card; the answer
     * arrives as a JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE message on the handler.
     * Without an interface, the flag stays unchanged and nothing is requested.
     */
    public void getSmartManagerCardData() {
        com.samsung.android.hostmanager.log.Log.d(TAG, "getSmartManagerCardData()");
        if(mHostManagerInterface != null) {
            smartCardInfoRequested = true;
            mHostManagerInterface.getWearableSmartManagerInfo();
        }else {
            com.samsung.android.hostmanager.log.Log.d(TAG, "getSmartManagerCardData mHostManagerInterface is null");
        }
    }

    /**
     * Registers a new ACTION_SCREEN_ON receiver on each call and keeps it in mPowerButtonReceiver,
     * so onDestroy can unregister it.
     */
    public void registerPowerButton() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mPowerButtonReceiver = new PowerButtonReceiver();
        mContext.registerReceiver(mPowerButtonReceiver, filter);
    }


    @Override
    public boolean getIsSupportBatteryUsage() {
        Log.d(TAG, "inside getIsSupportBatteryUsage() " + isSupportBatteryUsage);
        return isSupportBatteryUsage;
    }

    /**
     * Delegates to HostManagerUtils with the device ID captured in the constructor; the handler
     * and the receiver accept only results 1 and 2.
     */
    @Override
    public int getConnectedType() {
        com.samsung.android.hostmanager.log.Log.d(TAG, "inside getConnectedType() mBTAddress: " +mBTAddress);
        return HostManagerUtils.getConnectedType(mBTAddress);
    }

    // Requests fresh card data whenever the screen turns on
    class PowerButtonReceiver extends BroadcastReceiver {
        public PowerButtonReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked even though only screen-on is registered; each screen-on while
            // connected repeats the full card request.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                int connectedType = getConnectedType();
                Log.d(TAG, "ACTION_SCREEN_ON connectedType: " +connectedType);
                if(connectedType == 1 ||
                        connectedType == 2){
                    getSmartManagerCardData();
                } else {
                    Log.d(TAG, "connectedType is not TYPE BT");
                }
            }
        }
    }

    /**
     * Formats a byte count with at most one decimal in the largest unit it reaches: 2^30 and above
     * in GB, 2^20 and above in MB, otherwise KB. Integer division picks the unit and float
     * division gives the value. Zero or negative input, or any exception, returns "0".
     */
    private String getStorageValue(long storage) {

        String roundRam = "0";
        try {
            // "#.#" drops a trailing zero, so exactly 3 GB formats as "3"; DecimalFormat's default
            // HALF_EVEN rounding turns 1.25 into "1.2".
            DecimalFormat df = new DecimalFormat("#.#");
            float displayRamFree;
            if(storage > 0){
                if ((storage/(1024*1024*1024)) > 0) {
                    displayRamFree = (float) storage / (float) (1024 * 1024 * 1024);
                    roundRam = df.format(displayRamFree);
                    Log.d(TAG, "getStorageValue setstorageused: " + roundRam + "GB");
                } else if ((storage/(1024*1024)) > 0) {
                    displayRamFree = (float) storage / (float) (1024 * 1024);
                    roundRam = df.format(displayRamFree);
                    Log.d(TAG, "getStorageValue setstorageused: " + roundRam + "MB");
                } else {
                    // The KB branch uses Float.toString instead of the formatter, so 512 bytes
                    // gives "0.5" and 1000 gives "0.9765625".
                    displayRamFree = (float) storage / (float) 1024;
                    roundRam = Float.toString(displayRamFree);
                    Log.d(TAG, "getStorageValue setstorageused: " + roundRam + "KB");
                }
            } else {
                displayRamFree = 0;
                com.samsung.android.hostmanager.log.Log.d(TAG, "getStorageValue value is less than or equal to zero");
            }

            Log.d(TAG, "getStorageValue setstorageused: displayRamFree value= "
                    +displayRamFree+" roundRam: "+roundRam);

        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        return roundRam;
    }

    /**
     * Returns the unit string from app resources using the same thresholds as getStorageValue;
     * zero or negative input leaves it null, as does an exception.
     */
    private String getStorageUnit(long stOrage){
        String displayStorageUnit = null;
        try{
            if(stOrage > 0){
                if ((stOrage/(1024*1024*1024)) > 0) {
                    displayStorageUnit = mContext.getResources().getString(R.string.common_body_gb);
                } else if ((stOrage/(1024*1024)) > 0) {
                    displayStorageUnit = mContext.getResources().getString(R.string.common_body_mb);
                } else {
                    displayStorageUnit = mContext.getResources().getString(R.string.common_body_kb);
                }
            }
            Log.d(TAG, "getStorageUnit display setstorageused unit: " + displayStorageUnit);
        } catch(Exception e){
            Log.e(TAG, "Exception e = " + e);
        }
        return displayStorageUnit;
    }

    /**
     * Same shape as getStorageValue but one step lower: the input is treated as KB, so 2^20 and
     * above shows in GB and 2^10 and above in MB. For example, 1,572,864 gives "1.5" and 524,288
     * gives "512"; zero, negative input or an exception gives "0".
     */
    private  String getRamValue(int ram) {

        String roundRam = "0";
        try{
            DecimalFormat df = new DecimalFormat("#.#");
            float displayRamFree;
            if(ram > 0){
                if (ram/(1024*1024) > 0) {
                    displayRamFree = (float) ram/(float) (1024 * 1024);
                    roundRam = df.format(displayRamFree);
                    Log.d(TAG, "getRamValue setRamUsed: " + roundRam+"GB");
                } else if ((ram/ 1024) > 0) {
                    displayRamFree = (float) ram / (float) (1024);
                    roundRam = df.format(displayRamFree);
                    Log.d(TAG, "getRamValue setRamUsed: " + roundRam+"MB");
                } else {
                    // Below 1024 the raw number is printed with Float.toString, e.g. 300 gives
                    // "300.0".
                    displayRamFree = (float) ram;
                    roundRam = Float.toString(displayRamFree);
                    Log.d(TAG, "getRamValue setRamUsed: " + roundRam +"KB");
                }
            } else {
                displayRamFree = 0f;
                com.samsung.android.hostmanager.log.Log.d(TAG, "getRamValue value is less than or equal to zero");
            }

            Log.d(TAG, "getRamValue setRamUsed: displayRamFree value = " +displayRamFree+" roundRam: "+roundRam);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        return roundRam;
    }

    /**
     * Picks the unit for a RAM figure; the GB test matches getRamValue. The MB test looks at the
     * remainder below 2^20, which equals the value itself once the GB test has failed, so both
     * methods always agree. Returns null for zero, negative input or an exception.
     */
    private String getRamUnit(int ramUnit){
        String displayRamUnit = null;
        try{
            if(ramUnit > 0){
                if (ramUnit/(1024 * 1024) > 0) {
                    displayRamUnit = mContext.getResources().getString(R.string.common_body_gb);
                } else if ((ramUnit % (1024 * 1024)/ 1024) > 0) {
                    displayRamUnit = mContext.getResources().getString(R.string.common_body_mb);
                } else {
                    displayRamUnit = mContext.getResources().getString(R.string.common_body_kb);
                }
            }
            Log.d(TAG, "display ram unit: " + displayRamUnit);
        } catch (Exception e) {
            Log.e(TAG, "Exception e = " + e);
        }
        return displayRamUnit;
    }

    /**
     * Unregisters the screen-on receiver, unsubscribes from connection events and removes the
     * handler as listener. It then clears every queued message and runnable, so no pending cached
     * or fresh update reaches the view afterwards.
     */
    @Override
    public void onDestroy() {
        com.samsung.android.hostmanager.log.Log.d(TAG, "onDestroy()");
        if(mContext != null && mPowerButtonReceiver != null) {
            mContext.unregisterReceiver(mPowerButtonReceiver);
        }
        ConnectionManager.getInstance().unsubscribe(mConnectionManager);
        if(mHostManagerInterface != null ) {
            if (mSmartManagerSetupHandler != null) {
                Log.d(TAG, "mSmartManagerSetupHandler is not null");
                mHostManagerInterface.removeSmartManagerCardInfoListener(mSmartManagerSetupHandler);
                // The removeCallbacksAndMessages(null) call on the next line also removes these
                // messages; both calls run.
                mSmartManagerSetupHandler.removeMessages(GlobalConst.JSON_MESSAGE_SETTING_GEAR_SMART_MANAGER_RESPONSE);
                mSmartManagerSetupHandler.removeCallbacksAndMessages(null);
            }
        }
        else{
            Log.d(TAG, "mHostManagerInterface is null");
        }
    }
}
