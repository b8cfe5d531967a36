/*
 * Decides when to run an automatic cloud backup: it waits until a stored per-device time has
 * passed, then requires Wi-Fi, external power and a screen that is off. Requests arrive as start
 * intents, either from initService/disableService or from alarms that AutoBackupTimer sets for the
 * waiting and inactivity actions. When the conditions hold it arms a one-hour inactivity alarm,
 * and only an inactivity alarm that still finds them true runs the backup and stores the next time
 * 24 hours ahead. Otherwise the service stays in the foreground with a receiver that tracks
 * changes, mirroring the three flags in the "auto_backup_settings" preferences that the receiver's
 * handler reads back.
 */
package com.samsung.android.hostmanager.br.scloud.autobackup;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.br.scloud.util.LifetimeLog;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.status.StatusUtils;

import java.util.Date;

public class AutoBackupTriggerService extends Service {
    private static final String TAG = "AutoBackupTriggerService";
    public static final String ACTION_INIT_AUTO_UPDATE = "com.samsung.android.hostmanager.ACTION_INIT_AUTO_UPDATE";
    public static final String ACTION_STOP_AUTO_UPDATE = "com.samsung.android.hostmanager.ACTION_STOP_AUTO_UPDATE";
    public static final String ACTION_INACTIVITY_CHECK = "com.samsung.android.hostmanager.ACTION_INACTIVITY_CHECK";
    public static final String ACTION_WAITING_INTERVAL = "com.samsung.android.hostmanager.ACTION_WAITING_INTERVAL";
    private static final long NOT_SET = -1;

    // 3600000 milliseconds in an hour
    private static final long ONE_HOUR = 3600000;
    /**
     * 24 × 3,600,000 = 86,400,000 ms, the gap between a backup and the next stored backup time.
     */
    private static final long BACKUP_INTERVAL = 24*ONE_HOUR;

    private static final String AUTO_BACKUP_SETTINGS = "auto_backup_settings";

    public static void initService(Context context){
        Intent serviceIntent = new Intent(context, AutoBackupTriggerService.class);
        serviceIntent.setAction(ACTION_INIT_AUTO_UPDATE);
        ServiceHelper.startService(context, serviceIntent);
    }

    public static void disableService(Context context){
        Intent serviceIntent = new Intent(context, AutoBackupTriggerService.class);
        serviceIntent.setAction(ACTION_STOP_AUTO_UPDATE);
        ServiceHelper.startService(context, serviceIntent);
    }

    /**
     * Non-null only while the service waits in the foreground for Wi-Fi, power or screen changes;
     * onDestroy unregisters and clears it.
     */
    Receiver mReceiver = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY_COMPATIBILITY the system may restart the service with a null intent;
        // nothing is scheduled in that case.
        if (intent == null) {
            LifetimeLog.i(
                    TAG,
                    "onStartCommand intent == null; startId = "
                            + startId);
            return Service.START_STICKY_COMPATIBILITY;
        }

        final String action = intent.getAction();
        LifetimeLog.i(TAG, "onStartCommand " + action);

        // Cancels both alarm actions and stops; onDestroy then unregisters any receiver still
        // listening.
        if(ACTION_STOP_AUTO_UPDATE.equals(action)){
            AutoBackupTimer.cancelTimer(HMApplication.getAppContext());
            stopSelf();
            return Service.START_STICKY_COMPATIBILITY;
        }

        if(ACTION_INIT_AUTO_UPDATE.equals(action)){
            // Reads the stored next-backup time for the connected device, or NOT_SET if none was
            // ever saved for that type.
            long backupTime = scheduledBackupTime(HMApplication.getAppContext(), deviceType());
            long now = System.currentTimeMillis();
            Date today = new Date(backupTime);
            LifetimeLog.i(TAG, "Needs start on " + (backupTime == NOT_SET ? "NOT_SET" : today.toString()));
            // Pending alarms are cleared first so a repeated init does not leave an older waiting
            // or inactivity alarm behind.
            AutoBackupTimer.cancelTimer(HMApplication.getAppContext());

            // Example: stored 90,000,000 and now 10,000,000 gives a waiting alarm in 80,000,000
            // ms. If the time is unset or already past, execution falls through to the condition
            // check below, as a WAITING_INTERVAL alarm does.
            if(backupTime != NOT_SET && now < backupTime) {
                AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_WAITING_INTERVAL, backupTime- now);
                stopSelf();
                return Service.START_STICKY_COMPATIBILITY;
            }
        }
        // The fresh readings are written to preferences so the broadcast handler starts from the
        // current state rather than old flags.
        boolean wifiState = isWifiConnected();
        boolean powerState = isPlugged();
        boolean screenOff = isScreenOff();
        SharedPreferences prefs = getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);

        updatePreferences(prefs, "wifi", wifiState);
        updatePreferences(prefs, "power", powerState);
        updatePreferences(prefs, "screen", screenOff);

        if((wifiState && powerState && screenOff)) {
            // Only a pass triggered by the one-hour inactivity alarm runs the backup; any other
            // action reaching here with the conditions met starts that hour instead.
            if(ACTION_INACTIVITY_CHECK.equals(action)){
                SCloudBNRManager manager = SCloudBNRManager.getInstance();
                if(manager != null) {
                    manager.doBackup(HMApplication.getAppContext());
                    // scheduleNextBackup cancels all alarms and stores the new time, so the
                    // waiting alarm set next is the only one pending.
                    long backupInterval = scheduleNextBackup(HMApplication.getAppContext(), deviceType());
                    LifetimeLog.i(TAG, "start autobackup waiting timer " + backupInterval);
                    AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_WAITING_INTERVAL, backupInterval);
                }
                else{
                    // No alarm is set on this path, so nothing is scheduled until the service is
                    // started again.
                    Log.i(TAG, "SCloudBNRManager is NULL");
                }
            }
            else {

                LifetimeLog.i(TAG, "Start inactivity timer");
                AutoBackupTimer.setTimer(HMApplication.getAppContext(), ACTION_INACTIVITY_CHECK, ONE_HOUR);

            }
            stopSelf();
            return Service.START_STICKY_COMPATIBILITY;
        }


        // The conditions are not all met, so the service stays alive in the foreground to hear the
        // system broadcasts that may change them.
        ServiceHelper.startForeground(this);
        // Prevents registering a second receiver when another start command arrives while one is
        // already listening.
        if(mReceiver == null) {
            Log.i(TAG, "Register broadcasts receiver");
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            mReceiver = new Receiver();
            registerReceiver(mReceiver, mIntentFilter);
        }
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(false);
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }


    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For network broadcasts only Wi-Fi CONNECTED and DISCONNECTED are passed on;
            // intermediate states such as CONNECTING and non-Wi-Fi info are ignored.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if(netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        Thread backgroundthread = new Thread(new HandleBroadcastsRunnaable(context, intent, netInfo.getState()), "SCLOUD_GEARMAN");
                        // run() is called directly, so the handler executes on the receiver's
                        // thread and finishes before onReceive returns.
                        backgroundthread.run();
                    }
                }
            }
            else {
                Thread backgroundthread = new Thread(new HandleBroadcastsRunnaable(context, intent, null), "SCLOUD_GEARMAN");
                backgroundthread.run();
            }
        }
    }


    /**
     * apply() writes to disk asynchronously, but later reads through the same preferences see the
     * new value at once.
     */
    private void updatePreferences(SharedPreferences prefs, String key, boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private boolean isWifiConnected(){
        ConnectivityManager  connectivityManager =  (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.i(TAG, "isWifiConnected " + networkInfo.isConnected());
        return networkInfo.isConnected();
    }

    private boolean isPlugged(){
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra yields -1, which matches no plug type and counts as unplugged.
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean plugstatus =  plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        Log.i(TAG, "isPlugged " + plugstatus);
        return plugstatus;
    }

    private boolean isScreenOff(){
        boolean isScreenOn = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive takes over from isScreenOn from Lollipop on; both report whether the
        // device is awake for the user, so "off" is their negation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isScreenOn = powerManager.isScreenOn();
        } else {
            isScreenOn = powerManager.isInteractive();
        }
        Log.i(TAG, "isScreenOff " + !isScreenOn);
        return !isScreenOn;
    }

    private long scheduleNextBackup(Context context, String deviceType){
        // Example: now 1,000,000 gives a stored time of 87,400,000; the returned delay is
        // 86,400,000 less the few milliseconds between the two clock reads.
        long nextBackupTime = System.currentTimeMillis() + BACKUP_INTERVAL;
        // Clears any alarm still pending before the caller sets the next waiting alarm.
        AutoBackupTimer.cancelTimer(context);
        SharedPreferences sharedPref = context.getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is the device type plus a suffix, e.g. type "abc" gives "abc_autobackup_time",
        // so each device type keeps its own schedule.
        editor.putLong(deviceType + "_autobackup_time", nextBackupTime);
        Date today = new Date(nextBackupTime);
        Log.i(TAG, "new backup on " + today.toString());
        editor.apply();
        return nextBackupTime - System.currentTimeMillis();
    }

    private String deviceType(){
        // Returns null when no "Gear" device is connected; otherwise the status type, falling back
        // to "MODEL" in "bnr_deviceinfo" and then to "" when that is absent too.
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String deviceType = null;
        if(connectedDeviceId != null && !connectedDeviceId.isEmpty()) {
            deviceType = StatusUtils.getDeviceType(connectedDeviceId);
            if (deviceType == null || deviceType.isEmpty()) {
                deviceType = "";
            SharedPreferences prefs = HMApplication.getAppContext().getSharedPreferences(
                    "bnr_deviceinfo", MODE_PRIVATE);
                deviceType = prefs.getString("MODEL", deviceType);
                Log.i(TAG, "AutoBackupTrigger - deviceType is NULL " + deviceType);
            }
        }
        Log.i(TAG, "deviceType() " + deviceType);
        return deviceType;
    }

    /**
     * Must be called with the same device type string that scheduleNextBackup wrote under, or the
     * stored time is not found and NOT_SET comes back.
     */
    private long scheduledBackupTime(Context context, String deviceType){
        SharedPreferences sharedPref = context.getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);
        return sharedPref.getLong(deviceType + "_autobackup_time", NOT_SET);
    }

    /**
     * Applies one broadcast to the three saved flags and, once all are true, arms the inactivity
     * alarm and stops the service.
     */
    private class HandleBroadcastsRunnaable implements Runnable {
        private Context mContext;
        private Intent mIntent;

        private NetworkInfo.State networkStateToWifi;

        public HandleBroadcastsRunnaable(Context context, Intent intent, NetworkInfo.State networkState) {
            this.mContext = context;
            this.mIntent = intent;
            networkStateToWifi =  networkState;
        }

        @Override
        public void run() {
            if (mContext == null || mIntent == null) {
                mContext = null;
                mIntent = null;
                networkStateToWifi = null;
                return;
            }
            // Starts from the flags last saved, false for any never written, and changes only the
            // one the broadcast concerns.
            SharedPreferences prefs = mContext.getSharedPreferences(AUTO_BACKUP_SETTINGS, Context.MODE_PRIVATE);

            boolean wifiState = prefs.getBoolean("wifi", false);
            boolean powerState = prefs.getBoolean("power", false);
            boolean screenOff = prefs.getBoolean("screen", false);
            if(mIntent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){

                if (networkStateToWifi == NetworkInfo.State.CONNECTED) {
                    wifiState = true;
                    updatePreferences(prefs, "wifi", true);
                } else if (networkStateToWifi == NetworkInfo.State.DISCONNECTED) {
                    wifiState = false;
                    updatePreferences(prefs, "wifi", false);
                }
            }
            else if (mIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
                updatePreferences(prefs, "screen", true);

            } else if (mIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOff = false;
                updatePreferences(prefs, "screen", false);
            }

            else if (mIntent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                powerState = true;
                updatePreferences(prefs, "power", true);
            }
            else if (mIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED )) {
                powerState = false;
                updatePreferences(prefs, "power", false);
            }

            Log.i(TAG, "wifi " + wifiState + " power " + powerState + " screen " + screenOff);
            // stopSelf acts on the enclosing service; its onDestroy unregisters the receiver, so
            // monitoring ends until an alarm restarts the service.
            if(wifiState && powerState && screenOff){
                LifetimeLog.i(TAG, "Start inactivity timer2");
                AutoBackupTimer.setTimer(mContext, ACTION_INACTIVITY_CHECK, ONE_HOUR);
                stopSelf();
            }

            // Cleared so the runnable keeps no reference to the context or intent after it
            // finishes.
            mContext = null;
            mIntent = null;
            networkStateToWifi = null;
        }
    }
}
