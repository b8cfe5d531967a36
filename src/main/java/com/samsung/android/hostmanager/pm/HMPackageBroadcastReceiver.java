/*
 * Reacts to platform package broadcasts (added, removed, replaced, data cleared) and mirrors each
 * change into the connected wearable's package bookkeeping. onReceive runs two dispatch chains on
 * the same action, one after the other. The first handles companion-app sync, queueing watch-app
 * installs, provider and consumer uninstalls, the settings reset and the self-update broadcast.
 * The second handles the metadata-driven agreement broadcast, status-sync requests and the
 * uninstall-state messages posted to the PMJSONReceiver handler. Shared state lives in
 * SharedPreferences files, many prefixed with the device's model name, and uninstallProviderApp
 * consumes the category and source entries that the removal branch leaves behind.
 */
package com.samsung.android.hostmanager.pm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.jsoncontroller.ConnectionExchangeJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.HMSAPProviderService;
import com.samsung.android.hostmanager.service.HMSamsungAppStoreService;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps no fields of its own: each broadcast resolves the connected "Gear" device id and its
 * package manager again, so only SharedPreferences and the singletons it calls carry state between
 * broadcasts.
 */
public class HMPackageBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "PM:" + "HMPackageBroadcastReceiver";
    /**
     * Broadcast when an added package's metadata carries METADATA_FOR_EULA_AGREEMENT; the metadata
     * value, not the added package name, is sent as "pkg_name".
     */
    private static final String ACTION_FOR_EULA_AGREEMENT = "com.samsung.android.app.watchmanager.action.INSTALL_COMPLETE";
    private static final String METADATA_FOR_EULA_AGREEMENT = "NeedIntentFromGearManager";

    /**
     * Status strings passed to checkForCompanionWatchApp: APP_REMOVED selects the stored-set path,
     * while the other two select version sync and are also passed into the companion app info.
     */
    private static final String APP_INSTALLED = "installed";
    private static final String APP_REMOVED = "removed";
    private static final String APP_UPDATED = "updated";

    /**
     * The setup-wizard dialog opens only when PACKAGE_NAME_GEAR_O_PLUGIN is added and the platform
     * reports this installer package as its installer; the number below is passed unchanged as the
     * "dialog_mode" extra.
     */
    private static final String PACKAGE_NAME_PACKAGE_INSTALLER = "com.google.android.packageinstaller";
    private static final String PACKAGE_NAME_GEAR_O_PLUGIN = "com.samsung.android.gearoplugin";
    private static final int DIALOG_MODE_SIDE_LOADING = 8001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The model name read here prefixes the per-device preference file names used below, so
        // every lookup in this call reads the files for the device connected right now.
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        if (intent == null) {
            Log.d(TAG, "Intent is null.");
            return;
        }
        String action = intent.getAction();
        // The package name is the scheme-specific part of the data URI, e.g.
        // "package:com.example.app" gives "com.example.app".
        Uri intentData = intent.getData();
        Log.d(TAG, "onReceive()-->" + action);
        String packageName = null;
        if (intentData != null) {
            packageName = intentData.getSchemeSpecificPart();
        }

        // Every branch below keys on the package name, so an intent without action or data is
        // dropped before any preference is touched.
        if (action == null || packageName == null) {
            Log.d(TAG, "Invalid intent received.");
            return;
        }

        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // The manager can be null, and each call on it below checks for that first and only logs
        // when it is missing.
        IPackageManager manager = CommonUtils.getPackageManager(deviceId);
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // getInstallerPackageName returns null for a package with no recorded installer, and
            // the equals call on the constant handles that without throwing.
            if (PACKAGE_NAME_GEAR_O_PLUGIN.equals(packageName) && PACKAGE_NAME_PACKAGE_INSTALLER.equals(context.getPackageManager().getInstallerPackageName(packageName))) {
                Intent setupWizardIntent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity; any failure to start it is caught so
                // the rest of the ADDED handling still runs.
                setupWizardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                setupWizardIntent.setComponent(new ComponentName("com.samsung.android.gearfit2plugin", "com.samsung.android.gearfit2plugin.activity.setupwizard.SetupWizardAlertDialogActivity"));
                setupWizardIntent.putExtra("deviceId", connectedDeviceId);
                setupWizardIntent.putExtra("dialog_mode", DIALOG_MODE_SIDE_LOADING);
                try {
                    HMApplication.getAppContext().startActivity(setupWizardIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Packages listed in GlobalConst.providerPkgNames skip both companion-app sync and the
            // install queue below.
            boolean ignoreQueue = isEssentialProvider(packageName);
            if (!ignoreQueue) {
                // EXTRA_REPLACING is true when this ADDED follows a removal of the same package
                // during an update, which is how an update is told apart from a fresh install.
                boolean forReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                Log.i(TAG, "forReplacing = " + forReplacing + ", intent = " + intent);
                if (forReplacing) {
                    Log.i(TAG, "App Updated Case.");
                    checkForCompanionWatchApp(context, packageName, manager, APP_UPDATED);
                } else {
                    Log.i(TAG, "App Installed Case.");
                    checkForCompanionWatchApp(context, packageName, manager, APP_INSTALLED);
                }
            }
            // Only packages that request the permission checked in isWatchApp are queued for
            // install on the wearable.
            if (isWatchApp(context, packageName) && !ignoreQueue) {
                SharedPreferences sharedPreferencesSignPath = context.getSharedPreferences(modelName + "_bnr_gearstore_wgtinapk_signature_path", Context.MODE_PRIVATE);
                // When the signature-path file flags this package, it is installed with its stored
                // signature path and onReceive returns here, so the second ADDED block (metadata
                // broadcast and status sync) never runs for it.
                boolean inAPKSignPath = sharedPreferencesSignPath.getBoolean(packageName, false);
                String signPath = sharedPreferencesSignPath.getString(packageName + "_signPath", "");
                if (inAPKSignPath) {
                    Log.d(TAG, "Provider installed from gear store, packageName: " + packageName);
                    if (manager != null) {
                        manager.installAppWithSignature("", packageName, GearPackageManager.INSTALL_FROM_SAMSUNGAPPS, signPath);
                    } else {
                        Log.d(TAG, "installAppWithSignature()--> packageManager instance is null.");
                    }
                    return;
                }
                SharedPreferences sharedPreferencesPreparedInstall = context.getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE);
                //Instalation from SamsungApps adding Queue.
                String packageNameFromPref = packageName;
                // The prepared-install flag means the install was already queued elsewhere; it is
                // removed once seen, so a later reinstall of the same package takes the
                // INSTALL_FROM_OTHER path instead.
                boolean inPrepareInstalledSamsungApps = sharedPreferencesPreparedInstall.getBoolean(packageNameFromPref, false);
                if (!inPrepareInstalledSamsungApps) {
                    if (manager != null) {
                        manager.installApp("", packageName, null, GearPackageManager.INSTALL_FROM_OTHER);
                    } else {
                        Log.d(TAG, "installApp()--> packageManager instance is null.");
                    }
                } else {
                    SharedPreferences.Editor editor = sharedPreferencesPreparedInstall.edit();
                    editor.remove(packageNameFromPref);
                    editor.apply();
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // A removal that is part of an update returns here, skipping uninstallProviderApp and
            // the second REMOVED block; the ADDED broadcast with EXTRA_REPLACING that follows does
            // the update work.
            boolean forReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            Log.i(TAG, "forReplacing = " + forReplacing + ", intent = " + intent);
            if (forReplacing) {
                Log.i(TAG, "App will be updated Case.");
                return;
            } else {
                boolean ignoreQueue = isEssentialProvider(packageName);
                if (!ignoreQueue) {
                    Log.i(TAG, "App Removed Case.");
                    checkForCompanionWatchApp(context, packageName, manager, APP_REMOVED);
                }
                // Removing the package named by getTuhmPackageName writes -2 to "UHMVersion" and
                // returns, so neither uninstallProviderApp nor the later status sync runs for it;
                // from API level M the app's own Settings class does the write, otherwise the
                // platform one.
                if (packageName.equalsIgnoreCase(HMApplication.getTuhmPackageName())) {
                    boolean isWritten = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isWritten = Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "UHMVersion", -2);
                    } else {
                        isWritten = android.provider.Settings.System.putInt(HMApplication.getAppContext().getContentResolver(), "UHMVersion", -2);
                    }
                    Log.d(TAG, "Reset the UHMVersion to settings: isWritten = "+isWritten);

                    return;
                }
                // Each category file maps a package name to an app id, plus keys derived from
                // either of them; "empty" is the not-found sentinel for every read below.
                SharedPreferences sharedPreferencesClockApp = context.getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferencesWappApp = context.getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferencesFontApp = context.getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferencesTTSApp = context.getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
                SharedPreferences sharedPreferencesIMEApp = context.getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);
                String appId = sharedPreferencesClockApp.getString(packageName, "empty");
                String wappId = sharedPreferencesWappApp.getString(packageName, "empty");
                String fontId = sharedPreferencesFontApp.getString(packageName, "empty");
                String ttsId = sharedPreferencesTTSApp.getString(packageName, "empty");
                String imeId = sharedPreferencesIMEApp.getString(packageName, "empty");
                String masterPackageId = null;
                // Categories are checked in the order clock, wapp, font, tts, ime, and the first
                // match wins: a package recorded in both the clock and font files yields the clock
                // app id.
                if (!appId.equals("empty")) {
                    masterPackageId = appId;
                } else if (!wappId.equals("empty")) {
                    masterPackageId = wappId;
                } else if (!fontId.equals("empty")) {
                    masterPackageId = fontId;
                } else if (!ttsId.equals("empty")) {
                    masterPackageId = ttsId;
                } else if (!imeId.equals("empty")) {
                    masterPackageId = imeId;
                } else {
                    masterPackageId = null;
                }

                if (masterPackageId != null) {
                    Log.d(TAG, "uninstalled watch app - provider apk... " + packageName);
                    if (manager != null) {
                        // Unless handleIfUninstallFromGearManager returns true for this package,
                        // uninstallApp is asked to remove the matching app from the wearable.
                        if(!manager.handleIfUninstallFromGearManager(packageName)){
                            Log.d(TAG, "uninstalling consumer app for provider..." + packageName);
                            manager.uninstallApp("", packageName, 1, false);
                        }
                    } else {
                        Log.d(TAG, "Uninstallation from ApplicationManager; PackageManager instance is null.");
                    }
                } else {
                    // When the package is not a provider, each category is checked for a
                    // "<package>_consumer_packagename" entry, whose value is the consumer package
                    // that this removed package served as master for.
                    String uninstalledAppPackage = sharedPreferencesClockApp.getString(packageName + "_consumer_packagename", "empty");
                    String wuninstalledAppPackage = sharedPreferencesWappApp.getString(packageName + "_consumer_packagename", "empty");
                    String funinstalledAppPackage = sharedPreferencesFontApp.getString(packageName + "_consumer_packagename", "empty");
                    String tuninstalledAppPackage = sharedPreferencesTTSApp.getString(packageName + "_consumer_packagename", "empty");
                    String iuninstalledAppPackage = sharedPreferencesIMEApp.getString(packageName + "_consumer_packagename", "empty");
                    String masterAppName = "empty";
                    String bAppName = "empty";

                    // The names are read with the consumer package as key prefix, e.g. consumer
                    // "c.pkg" gives "c.pkg_master_app_name" and "c.pkg_slave_app_name"; each
                    // branch also copies its consumer into uninstalledAppPackage so the check
                    // below sees whichever category matched.
                    if (!uninstalledAppPackage.equals("empty")) {
                        Log.d(TAG, "master app of clock was unisntalled.");
                        masterAppName = sharedPreferencesClockApp.getString(uninstalledAppPackage + "_master_app_name", "empty");
                        bAppName = sharedPreferencesClockApp.getString(uninstalledAppPackage + "_slave_app_name", "empty");
                    } else if (!wuninstalledAppPackage.equals("empty")) {
                        Log.d(TAG, "master app of wapp was uninstalled.");
                        masterAppName = sharedPreferencesWappApp.getString(wuninstalledAppPackage + "_master_app_name", "empty");
                        bAppName = sharedPreferencesWappApp.getString(wuninstalledAppPackage + "_slave_app_name", "empty");
                        uninstalledAppPackage = wuninstalledAppPackage;
                    } else if (!funinstalledAppPackage.equals("empty")) {
                        Log.d(TAG, "master app of font was uninstalled.");
                        masterAppName = sharedPreferencesFontApp.getString(funinstalledAppPackage + "_master_app_name", "empty");
                        bAppName = sharedPreferencesFontApp.getString(funinstalledAppPackage + "_slave_app_name", "empty");
                        uninstalledAppPackage = funinstalledAppPackage;
                    } else if (!tuninstalledAppPackage.equals("empty")) {
                        Log.d(TAG, "master app of tts was uninstalled.");
                        masterAppName = sharedPreferencesTTSApp.getString(tuninstalledAppPackage + "_master_app_name", "empty");
                        bAppName = sharedPreferencesTTSApp.getString(tuninstalledAppPackage + "_slave_app_name", "empty");
                        uninstalledAppPackage = tuninstalledAppPackage;
                    } else if (!iuninstalledAppPackage.equals("empty")) {
                        Log.d(TAG, "master app of ime was uninstalled.");
                        masterAppName = sharedPreferencesIMEApp.getString(iuninstalledAppPackage + "_master_app_name", "empty");
                        bAppName = sharedPreferencesIMEApp.getString(iuninstalledAppPackage + "_slave_app_name", "empty");
                        uninstalledAppPackage = iuninstalledAppPackage;
                    } else {
                        uninstalledAppPackage = null;
                    }

                    Log.d(TAG, "Possible masterPackageName: " + packageName + ", consumerPackageName: " + uninstalledAppPackage);
                    if (uninstalledAppPackage != null) {
                        Log.d(TAG, "Master app might be uninstalled, masterAppName: " + masterAppName + ", bAppName : " + bAppName);
                        // The notification broadcast goes out only when both the master name and
                        // the installed app name were found; a partial record sends nothing.
                        if (!masterAppName.equals("empty")) {
                            Log.d(TAG, "Master app uninstallation confirmed, show notification.");
                            if (!bAppName.equals("empty")) {
                                Intent installIntent = new Intent("com.samsung.android.gearfit2plugin.ACTION_MASTER_APP_UNINSTALLED_NOTI");
                                installIntent.putExtra("masterAppName", masterAppName);
                                installIntent.putExtra("installedAppName", bAppName);
                                BroadcastHelper.sendBroadcast(context, installIntent);
                            }
                        }
                    }
                }
                // Runs for every non-update removal that reaches this point, whether or not a
                // provider entry was found; uninstallProviderApp handles the no-entry case itself.
                uninstallProviderApp(packageName);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Log.d(TAG, "Updated package: " + packageName);
            // Only an update of this application's own package sends the setup-wizard-complete
            // action; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages get it too.
            if (isPluginupdatecase(packageName)) {
                Intent installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                installIntent.setAction("com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE");
                installIntent.putExtra("sub_action", "ACTION_PACKAGE_REPLACED");
                installIntent.putExtra("hPackageName", packageName);
                BroadcastHelper.sendBroadcast(context, installIntent);
                Log.d(TAG, "sendBroadcast : WSETUPWIZARD_COMPLETE ");
            }
        }
        // Second chain: runs after the first for the same action unless the first returned early.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            //preapk install
            SharedPreferences preferences = context.getSharedPreferences("preapkinstall", Context.MODE_PRIVATE);
            // "finished" defaults to true, so a missing preference does not block the metadata
            // check or the sync request.
            boolean isFinished = preferences.getBoolean("finished", true);
            if(isFinished) {
                PackageManager tempPackageManager = context.getPackageManager();
                if (tempPackageManager != null) {
                    ApplicationInfo appInfo = null;
                    try {
                        // A NameNotFoundException leaves appInfo null, which takes the "has not
                        // METADATA" branch below.
                        appInfo = tempPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    }catch(PackageManager.NameNotFoundException e){
                        e.printStackTrace();
                    }

                    if(appInfo != null) {
                        Bundle bundle = appInfo.metaData;

                        if(bundle != null) {
                            String packageNameForEULA = bundle.getString(METADATA_FOR_EULA_AGREEMENT);
                            if(packageNameForEULA != null) {
                                Log.d(TAG, packageName + " has a METADATA for EULA agreement");
                                Intent installIntent = new Intent(ACTION_FOR_EULA_AGREEMENT);
                                installIntent.putExtra("pkg_name", packageNameForEULA);
                                BroadcastHelper.sendBroadcast(context, installIntent);
                                Log.d(TAG, "sendBroadcast() for EULA agreement : packageName = " + packageNameForEULA);
                            }
                            else {
                                Log.d(TAG, packageName + " has not METADATA for EULA agreement");
                            }
                        }
                    } else {
                        Log.d(TAG, packageName + " has not METADATA");
                    }

                }
                Log.d(TAG, "onReceive(), " + packageName + " is installed, requesting to sync...");
                // The marker is the current millis followed by the device id, e.g. 12345 and
                // "dev1" give "package added12345dev1", stored through StatusUtils.
                String timestamp = Long.toString(System.currentTimeMillis()) + deviceId;
                StatusUtils.putTimeStampFromPref(deviceId, "package added" + timestamp);
                // A status sync is requested only for packages StatusUtils counts as required for
                // the wearable, and only when the connection type is not CONNECT_TYPE_SCS; under
                // SCS it is left to the next reconnection.
                if (StatusUtils.isRequiredPacakgeWearable(deviceId, packageName)) {
                    int currentConnectedType = ICHostManager.getInstance().getConnectedType(deviceId);

                    Log.d(TAG, "ST::connectedType : " + currentConnectedType);
                    if (currentConnectedType != GlobalConst.CONNECT_TYPE_SCS) {
                        Log.d(TAG, "ST::Package installed. Status Sync perform");
                        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);
                    } else {
                        Log.d(TAG, "ST::Package installed. Status Sync postponed until next reconnection");
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            //preapk install
            if(packageName.equals(HMApplication.getTuhmPackageName())) {
                Log.e(TAG, "onReceive(), uhm is deleting. Ignoring this...");
                SharedPreferences preferences = context.getSharedPreferences("preapkinstall", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("finished", false);
                editor.apply();
            }
            // Read again here, after the write above, so a removal of that package sees the flag
            // as false and skips the sync and handler messages.
            SharedPreferences preferences = context.getSharedPreferences("preapkinstall", Context.MODE_PRIVATE);
            boolean isFinished = preferences.getBoolean("finished", true);
            // The handler can be null, in which case no uninstall messages are posted even though
            // the sync request above still goes out.
            Handler pmJsonReceiveHandler = PMJSONReceiver.getInstance().getHandler();
            if(isFinished) {
                Log.d(TAG, "onReceive() " + packageName + " is deleted, requesting to sync...");
                String timestamp = Long.toString(System.currentTimeMillis()) + deviceId;
                StatusUtils.putTimeStampFromPref(deviceId, "package removed" + timestamp);

                if (StatusUtils.isRequiredPacakgeWearable(deviceId, packageName)) {
                    int currentConnectedType = ICHostManager.getInstance().getConnectedType(deviceId);

                    Log.d(TAG, "ST::connectedType : " + currentConnectedType);
                    if (currentConnectedType != GlobalConst.CONNECT_TYPE_SCS) {
                        Log.d(TAG, "ST::Package removed. Status Sync perform");
                        ConnectionExchangeJSONReceiver.getInstance().requestGetWearableStatus("sync", deviceId);
                    } else {
                        Log.d(TAG, "ST::Package removed. Status Sync postponed until next reconnection");
                    }
                }
                if (pmJsonReceiveHandler != null) {
                    // Four messages go to the same handler in order: create the uninstall state
                    // object, set the package name, report uninstalling state 0, then report
                    // result code 0; "_appId" carries the same "empty" sentinel the preference
                    // lookups use.
                    Message ackMessage = pmJsonReceiveHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_CREATE_UNINSTALL_STATE_OBJECT);
                    Bundle bundle = new Bundle();
                    bundle.putString("hPackageName", packageName);
                    bundle.putString("_appId", "empty");
                    ackMessage.setData(bundle);
                    ackMessage.sendToTarget();

                    ackMessage = pmJsonReceiveHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY);
                    bundle = new Bundle();
                    bundle.putString("hPackageName", packageName);
                    bundle.putString("_appId", "empty");
                    ackMessage.setData(bundle);
                    ackMessage.sendToTarget();

                    ackMessage = pmJsonReceiveHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_UNINSTALLING_STATE);
                    bundle = new Bundle();
                    bundle.putString("hPackageName", packageName);
                    bundle.putInt("state", 0);
                    ackMessage.setData(bundle);
                    Log.d(TAG, "MESSAGE_BAPP_UNINSTALLING_STATE :" + 0);
                    // sendMessage on the handler and sendToTarget on the message both queue on
                    // that one handler, so the four messages keep their order.
                    pmJsonReceiveHandler.sendMessage(ackMessage);

                    ackMessage = pmJsonReceiveHandler.obtainMessage(HMSamsungAppStoreService.MESSAGE_BAPP_UNINSTALL_RESULT);
                    bundle = new Bundle();
                    bundle.putString("hPackageName", packageName);
                    bundle.putInt("returnCode", 0);
                    ackMessage.setData(bundle);
                    Log.d(TAG, "MESSAGE_BAPP_UNINSTALL_RESULT :" + 0);
                    pmJsonReceiveHandler.sendMessage(ackMessage);
                }
            }
        } else if ((action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED))) {
            Log.d(TAG, "IU::SystemEventReceiver, ACTION_PACKAGE_DATA_CLEARED");
            Log.e(TAG, "Intent.ACTION_PACKAGE_DATA_CLEARED   Broadcast Received..!!");
            String data = intent.getDataString();
            if(data != null) {
                // Strips the scheme up to the first colon, e.g. "package:a.b" gives "a.b"; with no
                // colon indexOf returns -1, so the whole string is kept.
                data = data.substring(data.indexOf(":") + 1);
            }
            Log.d(TAG, "data::====================================");
            Log.d(TAG, "data: data cleared " + data);
            Log.d(TAG, "data::====================================");
            if (data != null && data.equals(HMApplication.getTuhmPackageName())) {
                Log.d(TAG, "data cleared : " + data);

                // Clearing the data of the package named by getTuhmPackageName disconnects the
                // current "Gear" device, stops the provider service and then cancels this app's
                // notifications.
                SAPHolder.disconnectDevice(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));

                context.stopService(new Intent(context, HMSAPProviderService.class));
                Log.d(TAG, "stopForeground finished");

                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll removes only notifications posted by this application; any
                    // exception is logged so the receiver still returns normally.
                    notificationManager.cancelAll();
                    Log.d(TAG, "all notification cancelled");
                }catch(Exception e) {
                    Log.e(TAG, "Exception while cancelling notifications " + e);
                }

            }
        }
    }

    /**
     * Returns true only if the installed package requests "com.samsung.wmanager.APP"; an unknown
     * package or one requesting no permissions gives false.
     */
    private boolean isWatchApp(Context context, String packageName) {
        boolean isCorrectPermissionExist = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info != null && info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (permission.equals("com.samsung.wmanager.APP")) {
                        isCorrectPermissionExist = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isWatchApp(" + packageName + ") = " + isCorrectPermissionExist);
        return isCorrectPermissionExist;
    }

    /**
     * Exact, case-sensitive linear scan of GlobalConst.providerPkgNames; the package name must be
     * non-null, which onReceive has already checked.
     */
    private boolean isEssentialProvider(String packageName) {

        boolean isRequiredPresenceProvider = false;
        for (String packageNameprovider : GlobalConst.providerPkgNames) {
            if (packageName.equals(packageNameprovider)) {
                isRequiredPresenceProvider = true;
                break;
            }
        }
        Log.d(TAG, "isEssentialProvider(" + packageName + ") = " + isRequiredPresenceProvider);
        return isRequiredPresenceProvider;
    }

    /**
     * On removal, drops the package from the stored installed-companion set and tells the
     * wearable; on install or update, asks CommonUtils whether it is a companion app and, if so,
     * sends version-sync info built with the given status.
     */
    private void checkForCompanionWatchApp(Context context, String packageName,
                                           IPackageManager manager, String packageUpdateStatus) {
        Log.d(TAG, "isCompanionApp START");
        boolean isCompanionApp = false;
        if (APP_REMOVED.equalsIgnoreCase(packageUpdateStatus)) {
            Log.d(TAG, "isCompanionApp " + packageName + " status = " + packageUpdateStatus);

            SharedPreferences sharedPreferencesInstalledList = context.getSharedPreferences("installed_companion_applist", Context.MODE_PRIVATE);
            // The default empty set means removing a package that was never recorded leaves the
            // preference untouched and sends nothing to the wearable.
            Set<String> companionAppsInstalledSet = sharedPreferencesInstalledList.getStringSet("InstalledPackageName", new HashSet<String>());
            // The stored set is copied into a new HashSet before it is changed, because a set
            // returned by getStringSet must not be modified in place, and putStringSet needs a new
            // set to store the change.
            Set<String> updateSet = new HashSet<String>();
            for (Iterator<String> it = companionAppsInstalledSet.iterator(); it.hasNext(); ) {
                String name = it.next();
                Log.d(TAG, "isCompanionApp: name - " + name + " in [set_origin] updating to [set_update]");
                updateSet.add(name);
            }

            int size = updateSet.size();
            Log.d(TAG, "isCompanionApp: Companion App List Size = " + size);

            Iterator<String> iterator = updateSet.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (name.equals(packageName)) {
                    isCompanionApp = true;
                    Log.d(TAG, "isCompanionApp package found " + name);
                    break;
                }
            }
            if (isCompanionApp) {
                // The updated set is written back before the wearable is told, so the stored list
                // drops the package even when the manager is null.
                updateSet.remove(packageName);
                //Updating updateSet list with removed package of Companion App and
                // putting it in shared pref "InstalledPackageName".
                SharedPreferences.Editor editor = sharedPreferencesInstalledList.edit();
                editor.putStringSet("InstalledPackageName", updateSet);
                editor.apply();
                Log.d(TAG, "isCompanionApp: " + packageName + " removed from INSTALLED_COMPANION_APP_LIST");

                if (manager != null) {
                    // Only the package name and the status are filled in; the other string fields
                    // are empty and the flag is false.
                    CompanionApplication companionApp = new CompanionApplication("", packageName, "", "", packageUpdateStatus, false);
                    manager.sendCompanionAppInfoToWearable(companionApp);
                } else {
                    Log.d(TAG, "isCompanionApp: packageManager is null");
                }
            }
        } else {
            Log.d(TAG, "isCompanionApp package " + packageUpdateStatus + " case.");
            // The companion check is repeated on each install and update, so doVersionSync runs
            // only for packages CommonUtils recognises at that moment.
            isCompanionApp = CommonUtils.isCompanionApp(context, packageName);
            if (isCompanionApp) {
                if (manager != null) {
                    manager.doVersionSync(CommonUtils.getCompanionAppInfo(HMApplication.getAppContext(), packageName, packageUpdateStatus));
                } else {
                    Log.d(TAG, "isCompanionApp: packageManager is null");
                }
            }
        }
        Log.d(TAG, "isCompanionApp" + "(" + packageName + ") = " + isCompanionApp);
    }

    private boolean isPluginupdatecase(String packageName) {
        // True only when the replaced package is this application itself.
        boolean isPluginupdatecase = HMApplication.getAppContext().getPackageName().equals(packageName);

        Log.d(TAG, "isPluginupdatecase" + "(" + packageName + ") = " + isPluginupdatecase);
        return isPluginupdatecase;
    }

    /**
     * Clears the category entries for a removed package, consumes its recorded uninstall source,
     * and reports the result through the package manager when the source or the uninstall state
     * calls for it; device, model and manager are looked up again rather than passed in.
     */
    private void uninstallProviderApp(String uninstalledApp) {
        String connectedDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        String modelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), connectedDeviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
        int uninstallRequestType = 0;
        SharedPreferences sharedPrefUsingForUninstall = null;
        IPackageManager manager = CommonUtils.getPackageManager(connectedDeviceId);
        SharedPreferences sharedPreferencesClockApp = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_clock_app", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesWappApp = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_wapp_app", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesFontApp = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_font_app", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesTTSApp = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_tts_app", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferencesIMEApp = HMApplication.getAppContext().getSharedPreferences(modelName + "_bnr_installed_ime_app", Context.MODE_PRIVATE);

        String appId = sharedPreferencesClockApp.getString(uninstalledApp, "empty");
        String wappId = sharedPreferencesWappApp.getString(uninstalledApp, "empty");
        String fontId = sharedPreferencesFontApp.getString(uninstalledApp, "empty");
        String ttsId = sharedPreferencesTTSApp.getString(uninstalledApp, "empty");
        String imeId = sharedPreferencesIMEApp.getString(uninstalledApp, "empty");

        // Request type: 1 clock, 2 wapp, 3 font, 4 tts, 5 ime, 0 unknown
        if (!appId.equals("empty")) {
            sharedPrefUsingForUninstall = sharedPreferencesClockApp;
            uninstallRequestType = 1;
        } else if (!wappId.equals("empty")) {
            sharedPrefUsingForUninstall = sharedPreferencesWappApp;
            appId = wappId;
            uninstallRequestType = 2;
        } else if (!fontId.equals("empty")) {
            sharedPrefUsingForUninstall = sharedPreferencesFontApp;
            appId = fontId;
            uninstallRequestType = 3;
        } else if (!ttsId.equals("empty")) {
            sharedPrefUsingForUninstall = sharedPreferencesTTSApp;
            appId = ttsId;
            uninstallRequestType = 4;
        } else if (!imeId.equals("empty")) {
            sharedPrefUsingForUninstall = sharedPreferencesIMEApp;
            appId = imeId;
            uninstallRequestType = 5;
        } else {
            sharedPrefUsingForUninstall = null;
            appId = "empty";
        }

        SharedPreferences sharedPreferencesUninstall = HMApplication.getAppContext().getSharedPreferences(
                "uninstall_from_where", Context.MODE_PRIVATE);
        // The recorded source is read and then removed at once, so each source is used by a single
        // uninstall; with no matching category the lookup uses "empty" as its key.
        int uninstallReqSource = sharedPreferencesUninstall.getInt(appId, 0);

        SharedPreferences.Editor uninstallPref = sharedPreferencesUninstall.edit();
        uninstallPref.remove(appId);
        uninstallPref.apply();

        // Get package uninstall request type
        if (uninstallRequestType == 0) {
            // No category pref holds the app, so derive the category from the request source
            if (uninstallReqSource == 2) {
                uninstallRequestType = 1;
            } else if (uninstallReqSource == 3) {
                uninstallRequestType = 2;
            } else if (uninstallReqSource == 4) {
                uninstallRequestType = 3;
            } else if (uninstallReqSource == 5) {
                uninstallRequestType = 4;
            } else if (uninstallReqSource == 6) {
                uninstallRequestType = 5;
            } else {
                Log.d(TAG, "uninstallProviderApp(), package uninstall req source can't be determined");
            }
        }

        boolean isUninstallEligibleForSendingResultToUI = true;
        // Sources 0 and 1 mark the uninstall as not reported to the UI, unless the state is 3.
        if(uninstallReqSource == 0 || uninstallReqSource == 1){
            isUninstallEligibleForSendingResultToUI = false;
        }

        // Entries are removed only when a category file held the package, so a package with no
        // category leaves every file unchanged.
        if (sharedPrefUsingForUninstall != null && !appId.equals("empty")) {
            Log.d(TAG, "uninstallProviderApp(): removing entries from shared pref for app: " + appId);
            SharedPreferences.Editor editor = sharedPrefUsingForUninstall.edit();
            editor.remove(appId);
            editor.remove(uninstalledApp);
            // The master and consumer keys are looked up in the wapp file but removed through the
            // editor of the matched category file, keyed by appId and by the found master package.
            String bAppPackage = sharedPreferencesWappApp.getString(appId + "_master_app_packagename", "empty");
            if (!bAppPackage.equals("empty")) {
                editor.remove(appId + "_master_app_name");
                editor.remove(appId + "_slave_app_name");
                editor.remove(appId + "_master_app_packagename");
                editor.remove(appId + "_master_app_deeplink");
                editor.remove(bAppPackage + "_consumer_packagename");
            }
            editor.apply();
        } else {
            Log.d(TAG, "uninstallProviderApp(): no entry was found in shared pref for app: " + appId);
        }

        SharedPreferences appPref = HMApplication.getAppContext().getSharedPreferences("bside_uninstall_finish_checker", Context.MODE_PRIVATE);
        Set<String> uninstallSet = appPref.getStringSet("packageName", new HashSet<String>());
        // Membership of the app id in the checker set sets the uninstall state to 3 and triggers
        // the app-list update; an exception from that update is printed and the result reporting
        // below still runs.
        boolean isSapDisconnected = uninstallSet.contains(appId);
        Log.d(TAG, "uninstallProviderApp(): isSapDisconnected = " + isSapDisconnected);

        int uninstallState = 0;
        if(isSapDisconnected){
            uninstallState = 3;
        }

        if (isSapDisconnected) {
            Log.d(TAG, "uninstallProviderApp(): removing app entry from applist.xml");
            try {
                PMJSONReceiver.getInstance().updateAppListOnUninstalled(uninstallReqSource, appId, uninstallRequestType, connectedDeviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result is reported when the source is neither 0 nor 1, or when the state is 3:
        // source 0 with the app id in the checker set is therefore reported, while source 1
        // without it is not.
        if (!isUninstallEligibleForSendingResultToUI && uninstallState != 3) {
            Log.d(TAG, "uninstallProviderApp() : no need to send uninstall result to UI.");
        } else {
            if (uninstallReqSource == 0) {
                Log.d(TAG, "uninstallProviderApp(): need to get exact app menu (e.g. HMClocks, HMWapps, HMFonts etc.) to update respective UI");
                // Source 0 is replaced by the category-specific source, type 1 to 5 becoming
                // source 2 to 6, the reverse of the mapping above; an unknown type becomes -1 and
                // nothing is sent.
                if (uninstallRequestType == 1) {
                    uninstallReqSource = 2;
                } else if (uninstallRequestType == 2) {
                    uninstallReqSource = 3;
                } else if (uninstallRequestType == 3) {
                    uninstallReqSource = 4;
                } else if (uninstallRequestType == 4) {
                    uninstallReqSource = 5;
                } else if (uninstallRequestType == 5) {
                    uninstallReqSource = 6;
                } else {
                    Log.d(TAG, "uninstallRequestType is unknwon for wgtOnly app: " + appId);
                    uninstallReqSource = -1;
                }
            }
            // no result is sent for apps of unknown category
            if (uninstallReqSource != -1) {
                Log.d(TAG, "uninstallProviderApp() : need to send uninstall result to UI.");
                if (manager != null) {
                    Log.d(TAG, "uninstallProviderApp() : sending uninstallation result to UI.");
                    Log.d(TAG, "uninstallProviderApp() : sending uninstallation result to Plugin.");
                    // With a null manager nothing is reported, and no log entry marks the skip.
                    manager.onWearableAppUninstallResultReceived(connectedDeviceId, appId, uninstallReqSource, uninstallState);
                }
            }
        }
    }
}
