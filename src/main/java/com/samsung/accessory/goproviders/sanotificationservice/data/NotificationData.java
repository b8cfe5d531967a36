package com.samsung.accessory.goproviders.sanotificationservice.data;

import android.content.Context;

import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListenerWrapper;
import com.samsung.accessory.goproviders.sanotificationservice.others.WearableManager;

import java.util.HashMap;

/**
 * The notification service's shared state in this process: the context, the store, the running
 * listener, the watch link and what the phone and the watch last reported.
 */
public class NotificationData {
    private static NotificationData mInstance = null;

    private Context mContext = null;
    private DBProvider mDBProvider = null;
    private NotificationListenerWrapper mNotificationListener = null;
    private WearableManager mWearableManager = null;
    private volatile boolean mSocketAvailable = false;
    /**
     * "" until a watch connects in this process.
     */
    private String mLastConnectedDevice = "";
    private boolean mGearOnHand = false;
    private boolean mScreenOn = false;
    private boolean mWakeUpFromNS = false;
    private long mLastNotificationTime = 0;
    /**
     * Knox user id to whether that user's notifications are sanitized.
     */
    private final HashMap<Integer, Boolean> mKnoxHash = new HashMap<Integer, Boolean>();

    public static synchronized NotificationData getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationData();
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public DBProvider getDBProvider() {
        return mDBProvider;
    }

    public void setDBProvider(DBProvider dbProvider) {
        mDBProvider = dbProvider;
    }

    public NotificationListenerWrapper getNotificationListener() {
        return mNotificationListener;
    }

    public void setNotificationListener(NotificationListenerWrapper listener) {
        mNotificationListener = listener;
    }

    public WearableManager getWearableManager() {
        return mWearableManager;
    }

    public void setWearableManager(WearableManager wearableManager) {
        mWearableManager = wearableManager;
    }

    public boolean isSocketAvailable() {
        return mSocketAvailable;
    }

    public void setSocketAvailable(boolean available) {
        mSocketAvailable = available;
    }

    public String getLastConnectedDevice() {
        return mLastConnectedDevice;
    }

    public void setLastConnectedDevice(String deviceId) {
        mLastConnectedDevice = deviceId;
    }

    public boolean isGearOnHand() {
        return mGearOnHand;
    }

    public void setGearOnHand(boolean onHand) {
        mGearOnHand = onHand;
    }

    public void setScreenOn(boolean screenOn) {
        mScreenOn = screenOn;
    }

    /**
     * No cover reports its state to this service, so the cover counts as open.
     */
    public boolean isCoverOpen() {
        return true;
    }

    /**
     * No desktop mode reports itself to this service.
     */
    public boolean isDesktopMode() {
        return false;
    }

    /**
     * While the watch is worn the listener turns the phone's own alerts off, so the phone alerts
     * for the apps the watch does not get.
     */
    public boolean isSupportBlockedAppNoti() {
        return true;
    }

    public void putKnoxHash(int userId, boolean sanitize) {
        mKnoxHash.put(userId, sanitize);
    }

    public HashMap<Integer, Boolean> getKnoxHash() {
        return mKnoxHash;
    }

    public long getLastNotificationTime() {
        return mLastNotificationTime;
    }

    public void setLastNotificationTime(long time) {
        mLastNotificationTime = time;
    }

    public boolean isWakeUpFromNS() {
        return mWakeUpFromNS;
    }

    public void setWakeUpFromNS(boolean wakeUp) {
        mWakeUpFromNS = wakeUp;
    }

    @Override
    public String toString() {
        return "NotificationData[socket=" + mSocketAvailable + ", lastDevice=" + mLastConnectedDevice
                + ", gearOnHand=" + mGearOnHand + ", screenOn=" + mScreenOn
                + ", listener=" + (mNotificationListener != null)
                + ", lastNotificationTime=" + mLastNotificationTime + ", knox=" + mKnoxHash + "]";
    }
}
