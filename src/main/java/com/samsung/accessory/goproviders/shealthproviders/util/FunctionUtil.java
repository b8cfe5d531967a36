package com.samsung.accessory.goproviders.shealthproviders.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.view.ShealthProvidersApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Facts about the health app on this phone (installed, version, what it supports), launching it,
 * and small helpers of the health provider.
 */
public class FunctionUtil {
    private static final String TAG = "SHealth_Provider - FunctionUtil";
    private static long sLastTime;

    public enum ShealthPackageStatus {
        INSTALLED, DISABLED, UNINSTALLED
    }

    public static ShealthPackageStatus getShealthPackageStatus(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(Constants.SHEALTH_PACKAGE_NAME, 0);
            return info.enabled ? ShealthPackageStatus.INSTALLED : ShealthPackageStatus.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ShealthPackageStatus.UNINSTALLED;
        }
    }

    /**
     * Opens the health app at the given place (destination, action and target, for the device),
     * telling it who asked; without the app, its store page.
     */
    public static void launchShealth(Context context, String callerPackage, String callerComponent,
                                     String destination, String deviceId, String action, String target) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(Constants.SHEALTH_PACKAGE_NAME);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Constants.SHEALTH_PACKAGE_NAME));
        } else {
            intent.putExtra("caller_package", callerPackage);
            intent.putExtra("caller_component", callerComponent);
            intent.putExtra("destination", destination);
            intent.putExtra(Constants.EXTRA_DEVICE_ID, deviceId);
            intent.putExtra("action", action);
            intent.putExtra("target", target);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WLOG.e(TAG, "launchShealth() : " + e);
        }
    }

    /** Whether the health app offers sharing to social networks straight from the watch. */
    public static boolean isSupportDirectShare(Context context) {
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(Constants.ACTION_CALL_SHEALTH_DIRECT_SHARE), 0).isEmpty();
    }

    /** The health app's version code; SHEALTH_VERSION_NAME_EMPTY when it is missing. */
    public static int getSHealthVersionCode() {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            return Constants.SHEALTH_VERSION_NAME_EMPTY;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(Constants.SHEALTH_PACKAGE_NAME, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Constants.SHEALTH_VERSION_NAME_EMPTY;
        }
    }

    /** An installed health app older than the oldest one the watches work with. */
    public static boolean isShealthUpdateRequired() {
        int version = getSHealthVersionCode();
        return version != Constants.SHEALTH_VERSION_NAME_EMPTY && version < Constants.VOLT_SUPPORT_VERSION;
    }

    /**
     * The sync protocol version the health app speaks with the watch, by its version; 0 when it is
     * missing or too old to sync.
     */
    public static double getProtocolVersion(int wearableType) {
        int version = getSHealthVersionCode();
        double protocol = Constants.VERSION_0;
        if (version >= Constants.VOLT_SUPPORT_VERSION) {
            protocol = Constants.VERSION_4_51;
        } else if (version >= Constants.SHEALTH_4_0_VERSION) {
            protocol = Constants.VERSION_4_01;
        } else if (version >= Constants.SHEALTH_3_0_VERSION) {
            protocol = Constants.VERSION_3_01;
        }
        WLOG.d(TAG, "getProtocolVersion() : wearableType = " + wearableType + ", protocol = " + protocol);
        return protocol;
    }

    /**
     * 1 when the health app syncs with the watch itself (it sets the system setting
     * Gear2_SHealth_Sync), so the provider's own sync stays off; 0 otherwise.
     */
    public static int isShealthSyncStatusForGear() {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return Settings.System.getInt(context.getContentResolver(), Constants.GEAR_SHEALTH_SYNC, 0);
    }

    /** The model name in a device's fixed name, without the "(XXXX)" that tells devices apart. */
    public static String getModelName(String fixedName) {
        if (fixedName == null) {
            return null;
        }
        int bracket = fixedName.indexOf('(');
        return (bracket >= 0 ? fixedName.substring(0, bracket) : fixedName).trim();
    }

    /** A value for the log with all but its first and last characters hidden. */
    public static String getUnidentifiableString(String value) {
        if (value == null || value.length() <= 2) {
            return value;
        }
        StringBuilder hidden = new StringBuilder().append(value.charAt(0));
        for (int i = 1; i < value.length() - 1; i++) {
            hidden.append('*');
        }
        return hidden.append(value.charAt(value.length() - 1)).toString();
    }

    /** Hands an action to the app's own screens and parts, as a local broadcast. */
    public static void sendDataToInternal(String action) {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    public static void printProviderVersion() {
        Context context = ShealthProvidersApplication.getAppContext();
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            WLOG.i(TAG, "provider version : " + info.versionName + " (" + info.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            WLOG.e(TAG, "printProviderVersion() : " + e);
        }
    }

    /** For the performance test: logs the time since the previous step. */
    public static void showTimeGap() {
        long now = SystemClock.elapsedRealtime();
        WLOG.d(TAG, Constants.PERFORMANCE_TAG + " step " + ShealthProvidersSettingVariables.syncIndex + " : "
                + (sLastTime == 0 ? 0 : now - sLastTime) + " ms");
        sLastTime = now;
    }

    /** Writes data to a file of that name in the app's external files folder, on its own thread. */
    public static class SaveFile extends Thread {
        private final String mName;
        private final String mData;

        public SaveFile(String name, String data) {
            mName = name;
            mData = data;
        }

        @Override
        public void run() {
            Context context = ShealthProvidersApplication.getAppContext();
            if (context == null) {
                return;
            }
            try (FileOutputStream out = new FileOutputStream(new File(context.getExternalFilesDir(null), mName))) {
                out.write(mData.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                WLOG.logThrowable(TAG, e);
            }
        }
    }
}
