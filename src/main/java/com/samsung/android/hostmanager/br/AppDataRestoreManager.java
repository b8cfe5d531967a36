/*
 * Restores a wearable's backed-up app data and settings, reporting progress along the way.
 * startRestoreTask builds two main-looper handlers. BnRHandler is registered with PMJSONReceiver
 * and walks mAppList, reporting each entry whose package also appears in the backed-up
 * wapplist.xml. RestoreHandler runs a timed chain that restores settings and then posts progress
 * 99, progress 100 and the completion broadcast, three seconds apart. Text steps reach mListener
 * through onUpdate, and percentages reach mHandler through sendProgressUpdate; updates sent while
 * either is null are dropped, and the static mContext and mInstallFailureType are shared by every
 * instance.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.BackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.SettingsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.SettingsJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.setup.SetupManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.ProviderUtils;
import com.samsung.android.hostmanager.utils.SOSUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppDataRestoreManager implements BackupRestoreListener {

    private static final String TAG = AppDataRestoreManager.class.getSimpleName();
    /**
     * Message codes for RestoreHandler; the chain always runs RESTORE_SETTINGS, then
     * RESTORE_PROGRESS_UPDATE, then RESTORE_COMPLETE.
     */
    private static final int RESTORE_SETTINGS = 1;
    private static final int RESTORE_COMPLETE = 2;
    private static final int RESTORE_PROGRESS_UPDATE = 3;
    /**
     * Static so that the static RestoreHandler can reach it; each new instance overwrites it for
     * all instances.
     */
    static Context mContext;
    private final IBackupRestoreManager mIBackupRestoreManager;
    private BnRHandler mBnRHandler;
    /**
     * Entries BnRHandler walks in order; BnRHandler and bPkgPresent call size() and get() on it
     * with no null check, so it must be set before a message reaches BnRHandler.
     */
    private List<BackupInfo> mAppList;
    private RestoreHandler mRestoreHandler;
    private Handler mHandler;
    private BackupRestoreListener mListener;
    /**
     * Cursor into mAppList, shared by BnRHandler and bPkgPresent; the code here only ever moves it
     * forward.
     */
    private int appListIndex = 0;
    private String backupIdleClockPackage;
    /**
     * Rebuilt from wapplist.xml on every bPkgPresent call.
     */
    private ArrayList<WatchAppsInfo> restoreWAppList;
    /**
     * Static, so one value is shared by all instances; -1 means nothing recorded, and it is set
     * back to -1 after each RESTORE_COMPLETE broadcast.
     */
    private static int mInstallFailureType = -1;   //Fail to Install error type.

    /**
     * Read by RestoreHandler when it builds the completion broadcast.
     */
    public static int getInstallFailureType() {
        return mInstallFailureType;
    }

    public void setInstallFailureType(int type) {
        mInstallFailureType = type;
    }

    public AppDataRestoreManager(Context context, IBackupRestoreManager bnrManager) {
        mContext = context;
        mIBackupRestoreManager = bnrManager;
    }

    /**
     * Clock package that SetupManager.changeIdleClock applies before settings are restored; set it
     * before startRestoreTask.
     */
    public void setIdleClock(String clockPkg) {
        backupIdleClockPackage = clockPkg;
    }

    /**
     * Target of onUpdate; while it is null, text updates are only logged.
     */
    public void setListenter(BackupRestoreListener listener) {
        mListener = listener;
    }

    /**
     * Receives the what-6002 completion message and what-6004 progress messages; while it is null,
     * both are skipped.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Each message it receives reports at most one mAppList entry or finishes the walk; msg.what
     * is logged but not otherwise used.
     */
    private class BnRHandler extends Handler {
        public BnRHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage msg:" + msg.what);
            String mDeviceId = mIBackupRestoreManager.mDeviceId;
            Log.i(TAG, "NewDeviceIdAPI:handleMessage macid="+mDeviceId);
            int appCount = mAppList.size();

            // Skips entries whose package is not in wapplist.xml. Example: three entries and index
            // 0; entry 0 is absent and entry 1 present, so the loop stops at 1, onUpdate reports
            // entry 1 with progress 1, and the index becomes 2. On the next message entry 2 is
            // checked; if it is absent, the index moves to 3 and the completion branch runs.
            while(appCount > 0 && appCount > appListIndex) {

                if(!bPkgPresent()) {
                    appListIndex += 1;
                    continue;
                } else {
                    break;
                }
            }
            if (appCount > appListIndex) {
                Log.i(TAG, "Value of appListIndex: " + appListIndex);
                Log.i(TAG, "name: " + mAppList.get(appListIndex).getPkgName());
                onUpdate(mAppList.get(appListIndex).getPkgName(), appListIndex);
                appListIndex++;
            } else {
                Log.i(TAG, "App Data Restore Completed");
                Intent restoreCompleteIntent = new Intent("com.samsung.android.hostmanager.SYSTEM_RESTORE_COMPLETE");
                // One timestamp feeds both the preference and the broadcast extra, so the two
                // agree.
                String restoreTime = String.valueOf(System.currentTimeMillis());
                Log.i(TAG, "createRestoreTimePreference1" + mIBackupRestoreManager.getConnectedDeviceType());
                BackupManager.createRestoreTimePreference(mContext,
                        mIBackupRestoreManager.getConnectedDeviceType() + "_restore_time", restoreTime);
                restoreCompleteIntent.putExtra("LAST_RESTORE_TIME", restoreTime);
                BroadcastHelper.sendBroadcast(mContext,
                        restoreCompleteIntent, GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM);
                // Clears the PMJSONReceiver registration made in startRestoreTask.
                RestoreStop();
                Log.i(TAG, "sendRestoreCompleteIntent: TIME: " + restoreTime);

                // Same idle clock and setup steps 1 to 6 as initAppDataRestore, followed by the
                // same delayed settings restore.
                SetupManager setupManager = ManagerUtils.getSetupMgr(mDeviceId);
                setupManager.changeIdleClock(backupIdleClockPackage);
                for (int i = 1; i <= 6; i++) {
                    setupManager.manageSetupInfo(i);
                }

                mRestoreHandler.sendEmptyMessageDelayed(RESTORE_SETTINGS, 500);
            }
        }

    }

    /**
     * Static, so it reaches its owner only through mAppDataRestoreManager. Each message schedules
     * the next: RESTORE_SETTINGS, then 3 s later RESTORE_PROGRESS_UPDATE, then 3 s later
     * RESTORE_COMPLETE.
     */
    private static class RestoreHandler extends Handler {
        private final AppDataRestoreManager mAppDataRestoreManager;

        public RestoreHandler(AppDataRestoreManager appDataRestoreManager, Looper looper) {
            super(looper);
            mAppDataRestoreManager = appDataRestoreManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RESTORE_SETTINGS) {
                // Exceptions from the settings restore are logged here, so progress 99 and the
                // rest of the chain are still posted.
                try {
                    Log.i(TAG, "entered in the try of RESTORE_SETTINGS" );
                    if(null != mAppDataRestoreManager) {
                        mAppDataRestoreManager.restoreResoreSettings();
                    }else {
                        Log.i(TAG, "mAppDataRestoreManager is null!!!" );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(null != mAppDataRestoreManager) {
                    mAppDataRestoreManager.sendProgressUpdate(99);
                }else {
                    Log.i(TAG, "mAppDataRestoreManager is null!!!" );
                }
                sendEmptyMessageDelayed(RESTORE_PROGRESS_UPDATE, 3000);
            } else if (msg.what == RESTORE_COMPLETE) {
                // The notification is removed before the null check, so it happens even without an
                // owner.
                BNRNotificationUtil.removeNotification(mContext);
                if (null != mAppDataRestoreManager) {
                    String restoreTime = String.valueOf(System.currentTimeMillis());
                    Log.i(TAG, "createRestoreTimePreference2" + mAppDataRestoreManager.mIBackupRestoreManager.getConnectedDeviceType());
                    BackupManager.createRestoreTimePreference(mContext,
                            mAppDataRestoreManager.mIBackupRestoreManager.getConnectedDeviceType() + "_restore_time", restoreTime);
                    // Stores the same time per device id, alongside the per-type preference
                    // written above.
                    PrefUtils.updatePreference(mContext,
                            mAppDataRestoreManager.mIBackupRestoreManager .mDeviceId, "last_restore_time", restoreTime);
                    if (mAppDataRestoreManager.mHandler != null)
                        Message.obtain(mAppDataRestoreManager.mHandler, 6002).sendToTarget();
                    Intent SCloudIntent = new Intent(Constant.ACTION_SYSTEM_RESTORE_FOR_SCLOUD_COMPLETE);
                    SCloudIntent.putExtra("IsSuccess", true);
                    // Carries the failure type recorded during this restore, or -1 if none; the
                    // reset that follows makes the next restore start from -1.
                    SCloudIntent.putExtra("installFailureType", getInstallFailureType());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(SCloudIntent);
                    Log.i(TAG, "RESTORE_COMPLETE: TIME: " + restoreTime + ", installFailureType: " + getInstallFailureType());
                    mAppDataRestoreManager.setInstallFailureType(-1);
                }else {
                    Log.i(TAG, "mAppDataRestoreManager is null!!!" );
                }
            } else if( msg.what == RESTORE_PROGRESS_UPDATE) {
                if(null != mAppDataRestoreManager) {
                    mAppDataRestoreManager.sendProgressUpdate(100);
                }else {
                    Log.i(TAG, "mAppDataRestoreManager is null!!!" );
                }
                sendEmptyMessageDelayed(RESTORE_COMPLETE, 3000);
            }
        }
    }

    /**
     * Reports whether the package at appListIndex appears in the backed-up wapplist.xml, using
     * exact, case-sensitive comparison. The file is parsed afresh on each call; a missing or
     * unreadable file gives an empty list and therefore false. hPkg, read from a preference file
     * named after the stored model name of the connected "Gear" device, is only logged and does
     * not affect the result.
     */
    public boolean bPkgPresent() {
        String clockDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String hPkg = "empty";
        boolean isAvailable = false;
        String model_name = PrefUtils.getPreferenceWithFilename(mContext, clockDeviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        final String fileName = "wapplist.xml";
        String filePath = new StringBuilder(BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager)).append(File.separator).append(fileName).toString();

        restoreWAppList = new ArrayList<WatchAppsInfo>();
        // Parse errors are logged. Items read before the error stay in the list.
        try {
            readWappListXML(filePath, restoreWAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int count = restoreWAppList.size();
        Log.i(TAG, "FileName: " + fileName + " filePath: " + filePath + " count:" + count);
        for (int i = 0; i < count; i++) {
            // These exits return false when the list is empty or the cursor is past its end; the
            // loop in BnRHandler already keeps the cursor in range.
            if (mAppList.size() <= 0) {
                Log.i(TAG, "Exit 1");
                isAvailable = false;
                break;
            }
            if (mAppList.size() <= appListIndex) {
                Log.i(TAG, "Exit 2");
                isAvailable = false;
                break;
            }
            String bPkg = restoreWAppList.get(i).getPackageName();
            SharedPreferences sp = null;
            String pref_file_name = model_name + "_bnr_installed_wapp_app";
            sp = mContext.getSharedPreferences(pref_file_name, Context.MODE_PRIVATE);
            hPkg = sp.getString(bPkg, "empty");
            Log.i(TAG, " bPkg: " + bPkg + " hPkg:" + hPkg + " value of array: " + mAppList.get(appListIndex));

            if (mAppList.get(appListIndex).getPkgName().equals(bPkg)) {
                Log.i(TAG, "Exit 3  -->" + bPkg);
                isAvailable = true;
                break;
            } else {
                Log.i(TAG, "Count++  -->" + bPkg);
            }
        }
        return isAvailable;
    }

    /**
     * Entry point. Both handlers use the main looper, so their steps run on the main thread in the
     * order they are posted. A RemoteException from initAppDataRestore is only logged.
     */
    public void startRestoreTask() {

        // Initialize global variables
        Log.i(TAG, "startRestoreTask");
        mBnRHandler = new BnRHandler(Looper.getMainLooper());
        mRestoreHandler = new RestoreHandler(this, Looper.getMainLooper());
        PMJSONReceiver.getInstance().setRestoreAppDataHandler(mBnRHandler);

        try {
            initAppDataRestore();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls RestoreStop first, which clears the BnRHandler registration just made in
     * startRestoreTask. It then applies the idle clock and setup steps 1 to 6 and schedules
     * RESTORE_SETTINGS 500 ms later.
     */
    public void initAppDataRestore() throws RemoteException {
        RestoreStop();
        String mDeviceId = mIBackupRestoreManager.mDeviceId;
        Log.i(TAG, "NewDeviceIdAPI:initAutomaticBackup deviceID="+mDeviceId);

        SetupManager setupManager = ManagerUtils.getSetupMgr(mDeviceId);
        setupManager.changeIdleClock(backupIdleClockPackage);
        for(int i = 1; i <= 6; i++) {
            setupManager.manageSetupInfo(i);
        }
        mRestoreHandler.sendEmptyMessageDelayed(RESTORE_SETTINGS, 500);
    }

    /**
     * Restores device settings in a fixed order and calls onUpdate("Sync", n) after each group,
     * with n rising from 1 to 9. It returns before any update if the device id, its SetupManager
     * or its SettingsSetup is null. If hostMgr is null, only the steps that need it are skipped.
     */
    public void restoreResoreSettings() {
        String mDeviceId = mIBackupRestoreManager.mDeviceId;
        if(mDeviceId == null) {
            Log.e(TAG, "restoreResoreSettings() deviceID is null");
            return;
        }
        SetupManager setupManager = ManagerUtils.getSetupMgr(mDeviceId);
        if(setupManager == null) {
            Log.e(TAG, "restoreResoreSettings() setupMgr is null");
            return;
        }
        SettingsSetup settings = setupManager.getSettingsSetup();
        if(settings == null) {
            Log.e(TAG, "restoreResoreSettings() settingsSetup is null");
            return;
        }
        IUHostManager hostMgr = IUHostManager.getInstance();
        onUpdate("Sync", 1);
        Log.i(TAG, "restoreResoreSettings() deviceID: " + mDeviceId);
        Log.i(TAG, "restore Settings result");
        // Setup step 5 always runs; step 6 depends on the feature check below.
        setupManager.setDevcieSetupFromXML(5);

        /*
         * Font info is restored only if the wearable supports it.
         */
        if (StatusUtils.isSupportFeatureWearable(mDeviceId, "support.font")) {
            Log.i(TAG, "restore Font");
            setupManager.setDevcieSetupFromXML(6);
        }
        onUpdate("Sync", 2);

        /* Restore Smart Relay */
        boolean smartRelay = settings.getSmart();
        if (hostMgr != null) {
            try {
                Log.i(TAG, "restore Smart Relay : " + smartRelay);
                // The boolean is sent as the text "true" or "false".
                hostMgr.setSettingsSetup(mDeviceId, "smartrelay", smartRelay ? "true" : "false");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        onUpdate("Sync", 3);
        /* Sending Power Key double pressing Status to wearable */
        String pd = settings.getPDPressing();
        Log.i(TAG, "restore Double Pressing Power key : " + pd);
        SettingsJSONReceiver.getInstance().sendPowerKeyDoublePressing(mDeviceId, pd);

        onUpdate("Sync", 4);
        SharedPreferences pref = HMApplication.getAppContext().getSharedPreferences("bnr_hm_shared_preference", Context.MODE_PRIVATE);
        //Restore SOS Contacts
        String jsonSOSContactInfos = pref.getString("pref_sos_contact_infos", null);
        Log.i(TAG, "Restore SOS Contact :" + jsonSOSContactInfos);
        Gson gson = new Gson();
        Type type = new TypeToken<List<SOSUtils.ContactInfo>>() {}.getType();
        // With no stored JSON, Gson returns null for the null string, and that null is passed to
        // restoreSOSContacts.
        List<SOSUtils.ContactInfo> contactInfos = gson.fromJson(jsonSOSContactInfos, type);
        SOSUtils.restoreSOSContacts(HMApplication.getAppContext(), contactInfos);
        SettingsJSONReceiver.getInstance().sendPrimaryContactsToGear(mDeviceId, false);
        onUpdate("Sync", 5);

        //Restore SOS Status
        Log.i(TAG, "Restore SOS Status");
        int agreeDialogDoNotShow = pref.getInt("PrefSafetyAgreementsDoNotAgain", 0);
        ProviderUtils.putDBInt(HMApplication.getAppContext(), "PrefSafetyAgreementsDoNotAgain", agreeDialogDoNotShow);
        Log.i(TAG, "Restore SOS Agreement Status agreeDialogDoNotShow:" + agreeDialogDoNotShow);
        String delayTime = pref.getString("send_help_delay_timer_pref", "0");
        // Only "1", in any case, maps to 1; "0", "2" or the default "0" all give 0.
        int delayTimerValue = ("1").equalsIgnoreCase(delayTime) ? 1 : 0;
        ProviderUtils.putDBInt(HMApplication.getAppContext(), "send_help_delay_timer_pref", delayTimerValue);
        String SOSSilentCall = pref.getString("send_help_silent_call_pref", "none");
        ProviderUtils.putDBString(HMApplication.getAppContext(), "send_help_silent_call_pref", SOSSilentCall);
        Log.i(TAG, "Restore SOS delayTimeStr:" + delayTime + " SOSSilentCall:" + SOSSilentCall);
        int safetyEnable = pref.getInt("safety_enable", 0);
        Log.i(TAG, "Restore SOS Status Soser status :" + safetyEnable);
        // Example: safetyEnable 1 gives "1", and 0 or any other value gives "0". The raw int is
        // then written unchanged to three more keys.
        String sos_service_intent = safetyEnable == 1 ? "1" : "0";
        ProviderUtils.putDBString(HMApplication.getAppContext(), "send_help_pref", sos_service_intent);
        ProviderUtils.putDBInt(HMApplication.getAppContext(), "safety_enable", safetyEnable);
        ProviderUtils.putDBInt(HMApplication.getAppContext(), "user_agree_to_use_location_service", safetyEnable);
        ProviderUtils.putDBInt(HMApplication.getAppContext(), "send_b_emergency_message", safetyEnable);
        String emergencyNumber = pref.getString("send_help_emergency_contact_number_pref", "none");
        ProviderUtils.putDBString(HMApplication.getAppContext(), "send_help_emergency_contact_number_pref", emergencyNumber);
        String emergencyCallName = pref.getString("send_help_emergency_contact_name_pref", null);
        ProviderUtils.putDBString(HMApplication.getAppContext(), "send_help_emergency_contact_name_pref", emergencyCallName);
        Log.i(TAG, "Restore SOS Status emergencyCallName:" + emergencyCallName);
        int vocrec = ProviderUtils.getDBInt(HMApplication.getAppContext(), "send_vocrec", 0);
        // The value is inverted: a stored send_vocrec of 1 sends "0", and any other value sends
        // "1".
        SettingsJSONReceiver.getInstance().jsonSendSafetyOnOff(vocrec == 1 ? "0" : "1", mDeviceId, true);
        Log.i(TAG, "Restore SOS Status : agreeDialogDoNotShow:" + agreeDialogDoNotShow + " safetyEnable:" + safetyEnable + " delayTime:" + delayTime + "  SOSSilentCall:" + SOSSilentCall + "emergencyCallName:" + emergencyCallName + " SOS Contact:" + jsonSOSContactInfos);
        onUpdate("Sync", 6);

        if (hostMgr != null) {
            String smartReplyValue = hostMgr.getPreference(mDeviceId, "setting_smart_reply_pref");
            // A null or empty preference defaults smart reply to "true".
            if (TextUtils.isEmpty(smartReplyValue)) {
                smartReplyValue = "true";
            }
            Log.i(TAG, "restore Smart Reply : " + smartReplyValue);
            SettingsJSONReceiver.getInstance().sendJsonSettingSmartReply(mDeviceId, smartReplyValue);
        }

        onUpdate("Sync", 7);
        setupManager.startRestoreAppSettings(mIBackupRestoreManager.mDeviceId);
        onUpdate("Sync", 8);
        if (hostMgr != null) {
            try {
                Log.i(TAG, "restore Text Template and Call Reject message");
                hostMgr.sendMessageListToWMS(mDeviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        onUpdate("Sync", 9);

        // Notifications and the package manager backup are restored after the last step, 9, so no
        // update marks their end.
        restoreNotifications(mDeviceId);

        IPackageManager iPackageManager = CommonUtils.getPackageManager(mDeviceId);
        if (iPackageManager != null) {
            iPackageManager.restorePMBackup();
        } else {
            Log.i(TAG, "PM is null");
        }
    }

    /**
     * A failed device lookup is logged and does not stop the rest of the settings restore.
     */
    private void restoreNotifications(String deviceID) {
        Log.i(TAG, "restoring notifications...");
        try {
            WearableDeviceFactory.getInstance()
                    .getDeviceManager(deviceID)
                    .restoreNotificationManager();
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets PMJSONReceiver's restore handler to null, undoing the registration made in
     * startRestoreTask.
     */
    public void RestoreStop() {
        PMJSONReceiver.getInstance().setRestoreAppDataHandler(null);
    }

    /**
     * Appends one WatchAppsInfo per item element to the given list and returns without touching
     * the list if the file does not exist. Each tag is matched at any depth under its item.
     */
    private void readWappListXML(String fileName, ArrayList<WatchAppsInfo> installedClockList) throws Exception {
        File file = new File(fileName);
        Log.i(TAG, "readXML file = " + file);
        if (file.exists() == false) return;

        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(file));
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);

            NodeList nodeList = document.getElementsByTagName("item");
            Log.i(TAG, "nodelist size = " + nodeList.getLength());

            for (int i = 0, size = nodeList.getLength(); i < size; i++) {
                Element element = (Element)nodeList.item(i);
                // These tags are required. If one is missing, item(0) is null and the exception is
                // caught below; later items are not read, but earlier ones stay in the list.
                String appname = element.getElementsByTagName("AppName").item(0).getTextContent();
                String classname = element.getElementsByTagName("ClassName").item(0).getTextContent();
                String packagename = element.getElementsByTagName("PackageName").item(0).getTextContent();
                String imagefilename = element.getElementsByTagName("ImageFileName").item(0).getTextContent();
                String settingfilename = element.getElementsByTagName("SettingFileName").item(0).getTextContent();
                String prelaod = element.getElementsByTagName("PreLoad").item(0).getTextContent();
                String version = element.getElementsByTagName("Version").item(0).getTextContent();

                // A flag is true only for the text "true" in any case; any other text gives false.
                boolean ispreload = (prelaod.equalsIgnoreCase("true")) ? true:false;
                boolean isAppWidget = (element.getElementsByTagName("IsAppWidget").item(0).getTextContent().equalsIgnoreCase("true")) ? true:false;
                // Optional tags: a missing PreCheckSettingsCondition gives false, and a missing
                // AppCategory gives "unused".
                NodeList preCheckSettingTag = element.getElementsByTagName("PreCheckSettingsCondition");
                boolean preCheckSettingConditionState = false;
                if(preCheckSettingTag.getLength() > 0) {
                    preCheckSettingConditionState = "true".equalsIgnoreCase(preCheckSettingTag.item(0).getTextContent());
                    Log.i(TAG, "preCheckSettingConditionState" + preCheckSettingConditionState);
                }
                String appCategory = "unused";
                NodeList appCategoryTag = element.getElementsByTagName("AppCategory");
                if (appCategoryTag != null && appCategoryTag.getLength() > 0
                        && appCategoryTag.item(0) != null) {
                    appCategory = element.getElementsByTagName("AppCategory")
                            .item(0).getTextContent();
                }
                boolean isRemovable = element.getElementsByTagName("IsRemovable").item(0).getTextContent().equalsIgnoreCase("true") ? true:false;
                installedClockList.add(new WatchAppsInfo(appname, packagename, classname, imagefilename, settingfilename, isAppWidget, ispreload, preCheckSettingConditionState, version, appCategory, isRemovable));
            }
            Log.i(TAG, "readXML() installedClockList size = " + installedClockList.size());
            is.close();

        } catch(ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException e = " + e);
        } catch(Exception e) {
            Log.e(TAG, "Exception e = " + e);
        } finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Used both for per-app updates, passing the package name and list index, and for the settings
     * steps "Sync" 1 to 9.
     */
    @Override
    public void onUpdate(String desc, int progress) {
        if (mListener != null) {
            Log.i(TAG, "mListener is  NOT NULL");
            mListener.onUpdate(desc, progress);
        }else {
            Log.i(TAG, "mListener is NULL" );
        }
    }

    /**
     * Posts what 6004 to mHandler with an empty desc, the given percent and stage 2.
     * RestoreHandler is the only caller and sends only 99 and 100.
     */
    private void sendProgressUpdate(int progress){
        if(mHandler != null) {
            Message msg = Message.obtain(mHandler, 6004);
            Bundle data = new Bundle();
            data.putString("desc", "");
            data.putInt("progress", progress);
            data.putInt("stage", 2);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * This and the remaining listener callbacks do nothing here; only onUpdate is forwarded.
     */
    @Override
    public void onProgressComplete(int stage, ArrayList<String> datatypes) {

    }

    @Override
    public void onProgressCancel(int stage) {

    }

    @Override
    public void onProgressError(int stage, int code) {

    }

    @Override
    public void onProgressRetry(int stage) {

    }
}
