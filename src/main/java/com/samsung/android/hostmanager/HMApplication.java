/*
 * Keeps process-wide static state for a host app: a Context stored by init, a wearable connection
 * manager, and a set of content observers plus a screen-off receiver that turn system data changes
 * into broadcasts. init must run first, because most observers and helpers read mContext without a
 * null check. init registers the screen-off receiver and the message and default-SMS observers,
 * records the first launch, and copies two settings once on some devices. initObserver separately
 * registers call log, contacts and emergency contact observers when permissions allow, and runs
 * each one once right away. Contact changes also reconcile a preference file of emergency contact
 * ids, and they turn a safety setting off when no ids remain.
 */
package com.samsung.android.hostmanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.bugreport.BugReportManager;
import com.samsung.android.hostmanager.connection.IWConnectionManager;
import com.samsung.android.hostmanager.connection.WearableConnectionManager;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.BaseContentProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class HMApplication {
    private static final String TAG = HMApplication.class.getSimpleName();

    /**
     * Watched by mLogsObserver. It is also the extra attached to the call log DATA_CHANGED
     * broadcast.
     */
    private static final Uri CALL_LOGS_URI = CallLog.Calls.CONTENT_URI;
    /**
     * A second call log URI, watched by mLogsObserverSec. Both observers are LogsObserver
     * instances and behave the same way.
     */
    private static final Uri LOGS_URI = Uri.parse("content://logs/allcalls");
    private static final Uri RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    private static final Uri EMERGENCY_CONTACTS_URI = Uri.parse("content://com.android.contacts/emergency");

    /**
     * Set to 0 on first launch in init. It is also one of the two keys copied by
     * updateGearPluginSettingsDBUnderMOS.
     */
    private static final String FOTA_PROVIDER_EULA_SETTINGS_STATE = "wmanager_eula_agree";
    /**
     * Boolean key in the bnr_is_first_launched preferences that checkAlreadyLaunched reads and
     * sets.
     */
    private static final String IS_ALREADY_LAUNCHED_KEY = "launched";
    /**
     * Secure settings name. The URI of its value is watched by mDefaultSmsSettingObserver.
     */
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";

    /**
     * init always replaces this. getWearableConnectionMgr creates it only when it is still null.
     */
    private static IWConnectionManager sWConnectionMgr = null;
    /**
     * These observer fields stay null until initObserver passes its permission check. The null
     * test in each init method stops a second registration.
     */
    private static LogsObserver mLogsObserver = null;
    private static LogsObserver mLogsObserverSec = null;
    private static ContactsObserver mContactsObserver = null;
    private static ContactsEmergencyObserver  mContactsEmergencyObserver = null;
    /**
     * Hold the display name and number from the last row read by getUpdatedDataFromContact. They
     * are shared by every caller and only logged here.
     */
    private static String phName;
    private static String phnumber;

    /**
     * Assigned in init. Observers registered before init would find it null.
     */
    private static Context mContext;
    public static final Object sPMLock = new Object();

    /**
     * This receiver is used to detect the screen OFF event.
     */
    private static BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in init with an ACTION_SCREEN_OFF filter only, so every delivery is
            // relayed as the custom screen-off action through BroadcastHelper.
            Log.d(TAG, "mScreenReceiver :: onReceive");
            Intent screenOff = new Intent("com.samsung.accessory.saproviders.SCREEN_OFF");
            BroadcastHelper.sendBroadcast(context, screenOff);
        }
    };

    /**
     * Registered only on debuggable builds, on the app and device URIs, descendants included. Its
     * work is logging only. With a null handler, onChange runs on a binder thread.
     */
    private static ContentObserver UHMContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "UHMContentObserver :: onChange [" + selfChange + "]");
            Log.d(TAG, "DB::printDB starts");

            // Returns before calling super when init has not stored a context yet.
            if (mContext == null) {
                Log.d(TAG, "DB::mContext is null");
                return;
            }

            super.onChange(selfChange); Log.d(TAG, "UHMContentObserver :: onChange ends");
        }

    };

    /**
     * Registered on the MmsSms URI with descendants, so a change to any message row sends one
     * DATA_CHANGED broadcast. It logs and sends nothing when the context is missing.
     */
    private static ContentObserver messageContentObserver = new ContentObserver(null) {
        @Override public void onChange(boolean selfChange) {
            Log.d(TAG, "messageContentObserver :: onChange = " + selfChange);
            if (mContext != null) {
                Intent intent = new Intent("com.samsung.accessory.saproviders.samessage.DATA_CHANGED");
                BroadcastHelper.sendBroadcast(mContext, intent);
                Log.d(TAG, "sent broadcast Intent [com.samsung.accessory.saproviders.samessage.DATA_CHANGED]");
            } else {
                Log.e(TAG, "context is NULL, so we did not send broadcast Intent [com.samsung.accessory.saproviders.samessage.DATA_CHANGED]");
            }

            super.onChange(selfChange);
        }

    };

    /**
     * Overrides the two-argument onChange, which is what the resolver delivers. Unlike
     * messageContentObserver, it uses mContext with no null check. It is registered in init after
     * mContext is set.
     */
    private static class DefaultSmsApplicatProviderObserver extends ContentObserver {

        public DefaultSmsApplicatProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "Sms Default application changed");
            Intent intent = new Intent("com.samsung.accessory.saproviders.samessage.ACTION_DEFAULT_SMS_CHANGED");
            // setPackage limits delivery to that single receiving package.
            intent.setPackage("com.samsung.android.gearfit2plugin");
            mContext.sendBroadcast(intent);
            super.onChange(selfChange);
        }
    };

    /**
     * Built during class initialization. new Handler() binds to the looper of the thread that
     * loads the class, and it throws on a thread without one. Notifications are then posted to
     * that looper.
     */
    private static DefaultSmsApplicatProviderObserver mDefaultSmsSettingObserver =
            new DefaultSmsApplicatProviderObserver(new Handler());

    /**
     * Decides whether the call log really changed since the last sync before it broadcasts. When
     * the device check or the permission check fails, every check is skipped and the broadcast
     * always goes out.
     */
    private static class LogsObserver extends ContentObserver {

        /**
         * Static, so both LogsObserver instances share it. Once a query fails and it is switched
         * to " calls ", it stays that way for all later changes in the process.
         */
        public static String logTable = "logs";

        public LogsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "Log changed");

           // hasPermissions requires READ_CONTACTS and READ_CALL_LOG on M and later. Without them,
           // control falls through to the broadcast.
           if(CommonUtils.isSamsungDevice() && HMApplication.hasPermissions(mContext)){
            Cursor logCursor = null;
            Cursor logCursorPlain = null;
            // isNeedToWakeUp() uses the same preference file.
            SharedPreferences logIdList = mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);
            // Stored id set of entries already synced. A missing set counts as size 0.
            Set<String> logIds = logIdList.getStringSet("logs_id_list", null);
            int size = 0;
            if (logIds != null) {
                size = logIds.size();
            }
            // The -1 default makes "date > -1" match every row, so a first run always finds rows.
            long lastUpdatedCalLogs = logIdList.getLong("lastUpdatedTimeCallLogs", -1);
            try {
                Uri uri = Uri.parse("content://logs/call");
                // Example: lastUpdatedCalLogs 1000 and size 5 give "date > 1000 OR 5 != ( select
                // count(*) from logs WHERE logtype is not 200 AND logtype is not 300 )". Rows are
                // returned if any entry is newer than the last sync, or, when the counted total
                // differs from the stored id count, every row is returned.
                String selection = "date > " + lastUpdatedCalLogs
                        + " OR " + size + " != ( select count(*) from " + logTable + " WHERE logtype is not 200 AND logtype is not 300 )";
                try {
                    logCursor = HMApplication.mContext.getContentResolver().query(uri, new String[] {"_id"}, selection , null, null);
                    // Skips the broadcast only if the log is non-empty, no wake-up is needed, and
                    // the query returned zero rows. Because of short-circuiting, isNeedToWakeUp,
                    // which updates its stored flag, runs only when the call log is not empty.
                    if (!HMApplication.isEmptyCallLog() && !HMApplication.isNeedToWakeUp() && logCursor != null && logCursor.getCount() == 0) {
                        Log.d(TAG, "Log not changed");
                        return;
                    }
                } catch (SQLiteException e) {
                    // the query failed on the logs table, retry against the calls table
                    logTable = " calls ";
                    String selection1 = "date > " + lastUpdatedCalLogs
                            + " OR " + size + " != ( select count(*) from " + logTable + " WHERE logtype is not 200 AND logtype is not 300 )";
                    // Same URI and same test, with the subquery now counting the calls table. A
                    // second SQLiteException here escapes onChange after the finally block closes
                    // the cursors.
                    logCursorPlain = HMApplication.mContext.getContentResolver().query(uri, new String[] {"_id"}, selection1 , null, null);
                    if (!HMApplication.isEmptyCallLog() && !HMApplication.isNeedToWakeUp() && logCursorPlain != null && logCursorPlain.getCount() == 0) {
                        Log.d(TAG, "Log not changed");
                        return;
                    }
                }
            }
            finally {
                // Runs on the early returns too, so both cursors are closed on every path.
                if (logCursor != null) {
                    logCursor.close();
                }
                if (logCursorPlain != null) {
                    logCursorPlain.close();
                }

            }
            }
            // Reached when the checks were skipped or a change was found. The receiving package is
            // the same single package as in the other observers.
            Intent intent = new Intent("com.samsung.accessory.saproviders.sacontact.DATA_CHANGED");
            intent.putExtra("URI", CALL_LOGS_URI);
            intent.setPackage("com.samsung.android.gearfit2plugin");
            mContext.sendBroadcast(intent);
            super.onChange(selfChange);
        }
    }

    /**
     * Keeps the emergency contact preferences in step with the contacts database, then tells the
     * connected device and the receiving package that contacts changed.
     */
    private static class ContactsObserver extends ContentObserver {

        public ContactsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "Contacts changed");

            int resREAD_CONTACTS = mContext.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
            int resWRITE_CONTACTS = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS);
            Log.d(TAG, "resREAD_CONTACTS: " + resREAD_CONTACTS + " resWRITE_CONTACTS: " + resWRITE_CONTACTS);
            // Both contact permissions are needed. Without either one, onChange returns with no
            // device message and no broadcast.
            if (resREAD_CONTACTS != PackageManager.PERMISSION_GRANTED
                    || resWRITE_CONTACTS != PackageManager.PERMISSION_GRANTED){
                return;
            }

            Log.d(TAG, "Contacts changed host");

            // Keys are contact phone data ids and values are the numbers stored for them.
            SharedPreferences soscntPrefs =
                    mContext.getSharedPreferences("EMERGENCY_CONTACT_ID_SEETINGS",0);
            Log.d(TAG, "prefs:" + soscntPrefs.toString());
            Map<String,?> sosKeys = soscntPrefs.getAll();
            if (sosKeys != null) {
                for(Map.Entry<String,?> entry : sosKeys.entrySet()){
                    Log.d(TAG,entry.getKey() + ": " +
                        entry.getValue().toString());

                    String id = entry.getKey();
                    String number = entry.getValue().toString();
                    boolean existsornot = false;

                    // isExist returns false on a null cursor, on zero rows, or when the query
                    // throws IllegalArgumentException. Each of those cases sends the entry to the
                    // removal branch.
                    existsornot = isExist(id, mContext);

                    if (existsornot) {
                        Log.d(TAG, " exist");
                        // Refreshes phName and phnumber. The entry is then written back with the
                        // number that was already stored, and the refreshed values appear only in
                        // the log line.
                        getUpdatedDataFromContact(id, mContext);

                        SharedPreferences.Editor editor = soscntPrefs.edit();
                        Log.d(TAG, "added new pref with _id = " + id + phName + " " + phnumber);
                        editor.putString(id, number);
                        editor.apply();

                    } else {
                        try {
                            Log.d(TAG, "do not exist");
                            Log.d(TAG,entry.getKey() + ": " +
                                    entry.getValue().toString());
                            // The device id is looked up by type on each call. The message payload
                            // is empty.
                            IUHostManager.getInstance().sendJSONDataFromApp(
                                    WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"), GlobalConst.JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS, ""
                            );
                            // removing soscntPrefs for contacts that don't exist anymore
                            soscntPrefs.edit().remove(entry.getKey()).apply();

                            // Runs once the last stored id is removed. It turns safety assistance
                            // off in four places: the device preference, the safety setting (the
                            // app's Settings class on M and later, the platform one below M), the
                            // cached SettingsSetup if present, and a JSON message to the device.
                            if (soscntPrefs.getAll().size() == 0) {
                                Log.d(TAG, "All contacts deleted");
                                IUHostManager hostMgr = IUHostManager.getInstance();
                                final String deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                                hostMgr.updatePreference(deviceid, GlobalConst.SEND_HELP_PREF, String.valueOf(0));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Settings.System.putInt(
                                            mContext.getContentResolver(),
                                            GlobalConst.PREF_SAFETY_ENABLE,
                                            0);
                                } else {
                                    android.provider.Settings.System.putInt(
                                            mContext.getContentResolver(),
                                            GlobalConst.PREF_SAFETY_ENABLE,
                                            0);
                                }

                                SettingsSetup setup = hostMgr
                                        .getSettingsSetup(deviceid);
                                if (setup != null) {
                                    setup.setSafety(false);
                                }
                                hostMgr.setSettingsSetup(deviceid, "safety", "false");
                                hostMgr.sendJSONDataFromApp(deviceid, GlobalConst.JSON_MESSAGE_SET_SETTING_SAFETY_ASSISTANCE_FROM_APPSIDE,
                                        String.valueOf(0));

                            }


                        } catch (Exception e) {
                            // Any exception in the removal branch is printed, and the loop goes on
                            // to the next entry.
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Sent after every permitted change, even when the preference file is empty, so the
            // device is always told to refresh its primary contacts.
            IUHostManager.getInstance().sendJSONDataFromApp(
                    WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"), GlobalConst.JSON_MESSAGE_SET_PRIMARY_CONTACTS_FROM_APPSIDE_NS, ""
            );
            Log.i(TAG, "queryEmergencyContactSize() size");
            Intent intent = new Intent("com.samsung.accessory.saproviders.sacontact.DATA_CHANGED");
            intent.putExtra("URI", RAW_CONTACTS_URI);
            intent.setPackage("com.samsung.android.gearfit2plugin");
            mContext.sendBroadcast(intent);
            super.onChange(selfChange);
        }
    }

    /**
     * Does no filtering. Each change to the emergency URI sends DATA_CHANGED carrying that URI.
     */
    private static class ContactsEmergencyObserver extends ContentObserver {

        public ContactsEmergencyObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "ContactsEmergency changed");
            Intent intent = new Intent("com.samsung.accessory.saproviders.sacontact.DATA_CHANGED");
            intent.putExtra("URI", EMERGENCY_CONTACTS_URI);
            intent.setPackage("com.samsung.android.gearfit2plugin");
            mContext.sendBroadcast(intent);
            super.onChange(selfChange);

        }
    }

    /**
     * Returns the manager from init, or builds one from getAppContext(). That context is still
     * null if init has not run.
     */
    public static IWConnectionManager getWearableConnectionMgr() {
        if (sWConnectionMgr != null) {
            return sWConnectionMgr;
        } else {
            sWConnectionMgr = new WearableConnectionManager(
                    HMApplication.getAppContext());
            return sWConnectionMgr;
        }
    }

    /**
     * Needs all four call log and contact permissions on M and later. A refused check registers
     * nothing, and a later call can try again.
     */
    public static void initObserver() {
        if (canInitObserver()) {
            initLogsObserver();
            initContactsObserver();
            initEmergencyObserver();
        }
    }

    public static void init(Context context) {
        Log.i(TAG, "G1G2swtich::IU:: HMApplication is onCreate() " + context);
        mContext = context;
        // Replaces any manager that getWearableConnectionMgr created earlier.
        sWConnectionMgr = new WearableConnectionManager(mContext);
        mContext.registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerMessageContentObserver(mContext);
        // checkAlreadyLaunched also sets the flag, so the EULA setting is reset to 0 only on the
        // very first launch. The unqualified Settings here is the app's own provider class, not
        // android.provider.Settings.
        if (checkAlreadyLaunched(mContext) == false) {
            Log.d(TAG, "FOTA Setting DB set to 0");
            Settings.System.putInt(mContext.getContentResolver(),
                    "wmanager_eula_agree", 0);
        }
        // On devices that fail isSamsungDevice, the two settings are copied once. The marker
        // written afterwards makes checkSettingsDBIsRestoredUnderMOS return true on later starts.
        if (!CommonUtils.isSamsungDevice() && !checkSettingsDBIsRestoredUnderMOS()) {
            updateGearPluginSettingsDBUnderMOS();
            Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "isDBRestoredUnderMOS", 1);
        }
    }

    public static void initBugReport(Context context) {
        BugReportManager.init(context);
    }

    /**
     * Returns the stored flag from before this call, then sets it to true. The first call ever
     * returns false, and every later call returns true.
     */
    private static boolean checkAlreadyLaunched(Context context) {
        SharedPreferences IsFirstLaunched =
                context.getSharedPreferences("bnr_is_first_launched", Context.MODE_PRIVATE);
        boolean isAlreadyLaunched =
                IsFirstLaunched.getBoolean(IS_ALREADY_LAUNCHED_KEY, false);

        if (isAlreadyLaunched == false) {
            Log.d(TAG, "HostManager is first Launch...");
            SharedPreferences.Editor IsFirstLaunchedEditor =
                    IsFirstLaunched.edit();
            IsFirstLaunchedEditor.putBoolean(IS_ALREADY_LAUNCHED_KEY, true);
            IsFirstLaunchedEditor.apply();
        }
        return isAlreadyLaunched;
    }

    private static void registerMessageContentObserver(Context context) {
        Log.d(TAG, "registerMessageContentObserver");
        if (context != null) {
            // Registered with descendants, so changes under any MmsSms sub-URI notify the
            // observer.
            context.getContentResolver().registerContentObserver(Telephony.MmsSms.CONTENT_URI, true, messageContentObserver);
            // Registered without descendants, on the exact URI of the default SMS setting.
            context.getContentResolver().registerContentObserver(android.provider.Settings.Secure.getUriFor(SMS_DEFAULT_APPLICATION), false, mDefaultSmsSettingObserver);
            if (CommonUtils.DEBUGGABLE()) {
                 context.getContentResolver().registerContentObserver(BaseContentProvider.APP_CONTENT_URI, true,  UHMContentObserver);
                 context.getContentResolver().registerContentObserver(BaseContentProvider.DEVICE_CONTENT_URI, true,  UHMContentObserver);
            }
        }
    }

    /**
     * initLogsObserver used to initialize the LogsObserver This is used to
     * register content observer on the Logs
     */
    private static void initLogsObserver() {
        if (mLogsObserver == null) {
            mLogsObserver = new LogsObserver();
            // Registers and then calls onChange(true) right away, so the current call log state is
            // processed once at start-up.
            mContext.getContentResolver().registerContentObserver(CALL_LOGS_URI, false, mLogsObserver);
            mLogsObserver.onChange(true);
        }
        if (mLogsObserverSec == null) {
            mLogsObserverSec = new LogsObserver();
            mContext.getContentResolver().registerContentObserver(LOGS_URI, false, mLogsObserverSec);
            // The second instance runs the same check, so start-up can send two call log
            // broadcasts.
            mLogsObserverSec.onChange(true);
        }
    }

    /**
     * initContactsObserver used to initialize the ContactsObserver This is used
     * to register content observer on the contacs
     */
    private static void initContactsObserver() {
        if (mContactsObserver == null) {
            mContactsObserver = new ContactsObserver();
            mContext.getContentResolver().registerContentObserver(RAW_CONTACTS_URI, false, mContactsObserver);
            // The immediate run reconciles the stored emergency ids and notifies the device at
            // once.
            mContactsObserver.onChange(true);
        }
    }

    private static void initEmergencyObserver() {
        if (mContactsEmergencyObserver == null) {
            mContactsEmergencyObserver = new ContactsEmergencyObserver();
            mContext.getContentResolver().registerContentObserver(EMERGENCY_CONTACTS_URI, false, mContactsEmergencyObserver);
            // Sends the initial emergency contact broadcast right after registering.
            mContactsEmergencyObserver.onChange(true);
        }
    }

    /**
     * Checks is there is no call logs in the phone
     *
     * @return true, if call logs are empty return false, if call logs are not
     * empty
     */
    private static boolean isEmptyCallLog() {
        // A null cursor leaves isEmpty false, so a failed query counts as a non-empty log.
        boolean isEmpty = false;
        Cursor cr = null;
        try {
            cr = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    null, null, null);
            if (cr != null && cr.getCount() == 0) {
                isEmpty = true;
            }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        return isEmpty;
    }

    /**
     * Check the presence of missed call logs with new flag as true in the
     * phone. If the missed call logs with new as 1 are marked as old (should
     * not show the missed call notification) after sending send data message
     * just once to gear.
     *
     * @return Boolean True if above case is satisfied, false if missed call
     * logs still present in phone or no missed call with new as true
     */
    private static boolean isNeedToWakeUp() {
        // Detects the change from having new missed calls to having none. Example: stored flag
        // true and zero new missed calls now returns true and stores false, so an identical next
        // call returns false.
        boolean needToWakeUp = false;
        SharedPreferences notified =
                mContext.getSharedPreferences("skipped_contacts_preference", Context.MODE_PRIVATE);

        boolean hasMissedCall_before =
                notified.getBoolean("hasMissedCall_before", false);
        Cursor cr = null;
        try {
            // Selects rows of missed type that are still flagged as new.
            cr = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID},
                    CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + " = " + 1
                            + " ", null, null);
            // A null cursor counts as no missed call.
            boolean hasMissedCall = (cr != null && cr.getCount() > 0);

            if (hasMissedCall_before && !hasMissedCall) {
                Log.i(TAG, "Need to wake up the provider");
                needToWakeUp = true;
            }
            SharedPreferences.Editor notifyEditor = notified.edit();
            notifyEditor.putBoolean("hasMissedCall_before", hasMissedCall);
            notifyEditor.apply();
        } finally {
            if (cr != null) {
                cr.close();
            }
        }

        return needToWakeUp;
    }

    /**
     * Returns true only when at least one phone data row has this _id. The early return inside try
     * still closes the cursor in finally.
     */
    public static boolean isExist(String id, Context context) {
        boolean exist = true;
        Log.d(TAG, "isexist ,id :" + id);
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone._ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);

            if (cursor != null) {
                Log.d(TAG, "getCount() " + cursor.getCount());
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "contact still exists in contact DB");
                    return exist;
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        Log.d(TAG, "contact does not exist in contact DB");
        return false;
    }

    /**
     * Walks every matching row, so the last row's values win. When no row matches, phName and
     * phnumber keep the values from an earlier call.
     */
    public static void getUpdatedDataFromContact(String id, Context context) {
        Log.d(TAG, "getUpdatedDataFromContact ,id " + id);
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone._ID + " = ? AND " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);

            if (cursor != null) {
                Log.d(TAG, "RAW_CONTACT_ID - getCount() " + cursor.getCount());
                while (cursor.moveToNext()) {
                    Log.d(TAG, "cursor.moveToNext()");

                    phName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    phnumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.d(TAG, "index : " + phName + " " + phnumber);
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * For each key, reads the platform System setting with -1 as the missing marker and writes it
     * into the app's Settings provider. Example: a stored value of 1 is copied as 1, while a
     * missing key, or one actually stored as -1, is skipped.
     */
    private static void transferIntDBContents(String[] strings) {
        Log.d(TAG, "transferIntDBContents();");
        Context context = HMApplication.getAppContext();
        int tempValue = 0;
        ContentResolver tempResolver = context.getContentResolver();
        for (String tempString : strings) {
            tempValue =
                    android.provider.Settings.System.getInt(tempResolver, tempString, -1);
            if (tempValue != -1) {
                Settings.System.putInt(
                        tempResolver,
                        tempString,
                        android.provider.Settings.System.getInt(tempResolver, tempString,
                                -1));
            }

        }
    }

    /**
     * Copies only the EULA state and the auto-update flag.
     */
    public static void updateGearPluginSettingsDBUnderMOS() {
        Log.d(TAG, "updateGearPluginSettingsDBUnderMOS();");
        String tempStrings[] =
                {FOTA_PROVIDER_EULA_SETTINGS_STATE, "FOTAPROVIDER_UPDATE_AUTO_UPDATE"};
        transferIntDBContents(tempStrings);
    }

    private static boolean checkSettingsDBIsRestoredUnderMOS() {
        Log.d(TAG, "checkSettingsDBIsRestoredUnderMOS");
        // Any value other than the -1 default, including 0, counts as restored.
        if (Settings.System.getInt(HMApplication.getAppContext().getContentResolver(),
                "isDBRestoredUnderMOS", -1) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public static final String ACCESS_BACKGROUND_LOCATION =
            "android.permission.ACCESS_BACKGROUND_LOCATION";

    /**
     * Checked by hasPermissions before LogsObserver runs its queries.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Below M, permissions are granted at install time, so it returns true. Otherwise it returns
     * false at the first permission not granted.
     */
    private static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String packageName = context.getPackageName();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike hasPermissions, this also requires the two write permissions. If any one of the four
     * is missing, no observers are registered.
     */
    private static boolean canInitObserver() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ret;
        }
        if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED
                || mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ret = false;
        }
        return ret;
    }


    /**
     * Returns null until init has run.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Set only when a matching package is found. When nothing matches, the launcher query runs
     * again on every call.
     */
    private static String mTuhmPackageName = null;
    private final static String TUHM_PACKAGE_NAME_PREFIX = "com.samsung.android.app.watchmanager";
    /**
     * Searches launcher activities for the first package whose name contains the prefix, so a name
     * that adds a suffix to the prefix also matches. It returns the prefix itself when nothing
     * matches or no context is set.
     */
    public static String getTuhmPackageName() {

        if (mTuhmPackageName != null && !mTuhmPackageName.isEmpty()) {
            return mTuhmPackageName;
        }

        List<ResolveInfo> packageInfo = null;

        if (mContext != null) {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                final Intent queryIntent = new Intent(Intent.ACTION_MAIN, null);
                queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                packageInfo = pm.queryIntentActivities(queryIntent, 0);
            }
        }

        if (packageInfo != null) {
            for (ResolveInfo ri : packageInfo) {
                try {
                    String packageName = ri.activityInfo.applicationInfo.packageName;

                    if (packageName.contains(TUHM_PACKAGE_NAME_PREFIX)) {
                        com.samsung.android.hostmanager.log.Log.d(TAG, "getTuhmPackageName() set tUHM package name : " + packageName);
                        mTuhmPackageName = packageName;
                        return mTuhmPackageName;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();

                }
            }
        }
        // The prefix fallback is not cached, so a package installed later can still be found.
        com.samsung.android.hostmanager.log.Log.d(TAG, "getTuhmPackageName() unexpected case ... it will return default package name");
        return TUHM_PACKAGE_NAME_PREFIX;
    }
}
