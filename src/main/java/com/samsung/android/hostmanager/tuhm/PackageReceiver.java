/*
 * Reacts to package-removed broadcasts and skips removals that are part of a replacement. If the
 * removed package is the one named by HMApplication.getTuhmPackageName(), it clears the stored
 * connected-wearable settings when they mention "gear", and may start the UHM.UNINSTALLED
 * activity. Then it disconnects the connected "Gear" device. If the removed package is
 * GlobalConst.THIN_UNIFIED_HOST_MANAGER, it only disconnects. Every other action or package is
 * ignored.
 */
package com.samsung.android.hostmanager.tuhm;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.provider.Settings;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.log.Log;

public class PackageReceiver extends BroadcastReceiver {
    private final String TAG = "HMPackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent==null){
            return;
        }

        String action = intent.getAction();
        Log.d(TAG, "onReceive:" + action);
        if(action == null){
            return;
        }
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            String packageName = data.getSchemeSpecificPart();

            // An update sends a removal with EXTRA_REPLACING set to true, and returning here keeps
            // an update from clearing settings or disconnecting the device.
            if (isReplacing(intent)) {
                Log.e(TAG, "This package will be replaced = " + packageName);
                return;
            }

            Log.d(TAG, "ACTION_PACKAGE_REMOVED = " + packageName);
            Log.d("CrossConnection", "Package removed : " + packageName);

            if (HMApplication.getTuhmPackageName().equalsIgnoreCase(packageName)) {
                String connectedSpp = null;
                // On M and above the value is read through the app's Settings wrapper. If it
                // throws SettingNotFoundException, connectedSpp stays null and nothing is cleared,
                // but the disconnect below still runs.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                    try {
                        connectedSpp = Settings.System.getString(context, "connected_wearable");
                    } catch (android.provider.Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    connectedSpp = android.provider.Settings.System.getString(context.getContentResolver(), "connected_wearable");
                }
                // The match is a case-insensitive substring, so "Gear S" matches. A null or empty
                // value skips the clearing.
                if (connectedSpp != null && connectedSpp.length() > 0 && connectedSpp.toLowerCase().contains("gear")) {
                    Log.d("CrossConnection", "Gear Manager removed. Write null");
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                        // Both keys are set to empty strings rather than removed, under the key
                        // names exactly as written.
                        Settings.System.putString(context, "connected_wearable", "");
                        Settings.System.putString(context, "connteced_wearable_id", "");
                        // A failure here is only logged, so the later steps and the disconnect
                        // still run.
                        if (CommonUtils.isSamsungDevice()) {
                            // Also clear the platform system settings on Samsung devices
                            try {
                                android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                                android.provider.Settings.System.putString(context.getContentResolver(), "connteced_wearable_id", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                com.samsung.android.hostmanager.log.Log.d("HMPackageReceiver", "CM::write setting exeption = " + e.toString());
                            }
                        }
                    }else{
                        android.provider.Settings.System.putString(context.getContentResolver(), "connected_wearable", "");
                        android.provider.Settings.System.putString(context.getContentResolver(), "connteced_wearable_id", "");
                    }
                }
                // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start the activity. If nothing handles "UHM.UNINSTALLED", the exception is
                // caught so the receiver does not crash before the disconnect.
                if (!CommonUtils.isInstalledApplication(context, "com.samsung.android.app.watchmanagerstub")) {
                    Intent uninstalledIntent = new Intent("UHM.UNINSTALLED");
                    uninstalledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(uninstalledIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The disconnect runs whether or not any settings were cleared.
                SAPHolder.disconnectDevice(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));

            } else if (GlobalConst.THIN_UNIFIED_HOST_MANAGER.equalsIgnoreCase(packageName)) {
                SAPHolder.disconnectDevice(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
            }
        }
    }





    /**
     * Returns true only when EXTRA_REPLACING is present and true. A missing extra counts as a real
     * removal.
     */
    private boolean isReplacing(Intent intent) {
        boolean isReplaced = false;
        if (intent.hasExtra(Intent.EXTRA_REPLACING)) {
            isReplaced = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (isReplaced) {
                Log.e(TAG, "this package will be replased, skip this package");
                return true;
            }
        }
        return false;
    }

}
