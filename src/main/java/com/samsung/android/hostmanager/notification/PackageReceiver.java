/*
 * Handles package-removal broadcasts and tears down wearable connection state when either of two
 * specific packages is uninstalled. onReceive accepts only ACTION_PACKAGE_REMOVED and uses
 * isReplacing to skip removals that are part of an update, then branches on the removed package
 * name. For the first name it clears two wearable settings when the stored device name matches,
 * may start an uninstall-notice activity, and closes the SAP connection. For the second name it
 * only closes the connection.
 */
package com.samsung.android.hostmanager.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.utils.CommonUtils;

public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = "HMPackageReceiver";

    @Override
    public void onReceive(Context context, Intent oIntent) {
        // A null intent, or any action other than package removal, falls through with no effect.
        if (oIntent != null) {
            String action = oIntent.getAction();

            Log.d(TAG, "onReceive:" + action);

            if (action != null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Uri intentData = oIntent.getData();
                if (intentData != null) {
                    // The scheme-specific part of a "package:" data URI is the bare package name.
                    String removedPackage = intentData.getSchemeSpecificPart();

                    // During an update the platform sends a removal with EXTRA_REPLACING set
                    // before the package is added again. Skipping that removal keeps an upgrade
                    // from wiping the connection state.
                    if (isReplacing(oIntent)) {
                        Log.e(TAG, "This package will be replaced = " + removedPackage);
                    } else {
                        Log.d(TAG, "ACTION_PACKAGE_REMOVED = " + removedPackage);
                        Log.d("CrossConnection", "Package removed : " + removedPackage);
                        // Package names are compared ignoring case. Any other removed package is
                        // only logged.
                        if ("com.samsung.android.app.watchmanager".equalsIgnoreCase(removedPackage)) {
                            String device = null;
                            // On API 23 and above the value is read through the project's own
                            // Settings.System class, whose getString can throw
                            // SettingNotFoundException. If it does, device stays null and the
                            // clearing step below is skipped. Older releases read the platform
                            // setting directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    device = Settings.System.getString(context.getContentResolver(), "connected_wearable");
                                } catch (android.provider.Settings.SettingNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                device = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
                            }
                            // Both keys are overwritten with empty strings only when the stored
                            // name is non-empty and, after lowercasing, contains the checked
                            // substring. The writes use the same provider choice by API level as
                            // the read.
                            if (device != null && device.length() > 0
                                    && device.toLowerCase().contains("gear")) {
                                Log.d("CrossConnection", "Gear Manager removed. Write null");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Settings.System.putString(context.getContentResolver(),
                                            "connected_wearable", "");
                                    Settings.System.putString(context.getContentResolver(),
                                            "connteced_wearable_id", "");
                                } else {
                                    android.provider.Settings.System.putString(context.getContentResolver(),
                                            "connected_wearable", "");
                                    android.provider.Settings.System.putString(context.getContentResolver(),
                                            "connteced_wearable_id", "");

                                }
                            }

                            // When the stub package is absent, an activity for the
                            // "UHM.UNINSTALLED" action is started. FLAG_ACTIVITY_NEW_TASK is
                            // required because a receiver's context is not an activity.
                            // ActivityNotFoundException is caught in case nothing handles the
                            // action.
                            if(!CommonUtils.isInstalledApplication(context, "com.samsung.android.app.watchmanagerstub")) {
                                Intent intentUHMActivity = new Intent("UHM.UNINSTALLED");
                                intentUHMActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intentUHMActivity);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            //close sap connection
                            String deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                            // The disconnect runs whether or not the settings were cleared or the
                            // activity was started.
                            SAPHolder.disconnectDevice(deviceid);

                        } else if ("com.samsung.android.app.twatchmanager".equalsIgnoreCase(removedPackage)) {
                            //close SAP connection

                            String deviceid = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                            SAPHolder.disconnectDevice(deviceid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when EXTRA_REPLACING is present and true; a missing extra counts as a
     * plain removal.
     */
    private boolean isReplacing(Intent intent) {
        boolean result = false;
        if (intent.hasExtra(Intent.EXTRA_REPLACING) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Log.e(TAG, "this package will be replased, skip this package");
            result = true;
        }
        return result;
    }
}
