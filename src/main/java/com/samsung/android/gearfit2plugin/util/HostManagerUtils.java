package com.samsung.android.gearfit2plugin.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothDeviceFactory;
import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.constant.ChannelConstant;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.SSLContext;

/**
 * Helpers of the plug-in screens: which watch is shown, its names and state, the phone's network
 * and region, preferences and settings of the plug-in, and the screens of other apps it opens.
 * Watch facts come from the host manager (HostManagerInterface) or the app registry, so they hold
 * in the plug-in's own process.
 */
public class HostManagerUtils {
    private static final String TAG = "HostManagerUtils";

    /** isPaired: the phone has no bond with the watch. */
    public static final int BT_UNPAIRED = 0;
    private static final int BT_PAIRED = 1;

    private static final String HM_SHARED_PREFERENCE = "bnr_hm_shared_preference";
    private static final String WEARABLE_INFO_PREFERENCE = "bnr_wearableinfoforsamsungapps";
    private static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
    private static final String WELCOME_ACTIVITY = "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity";
    private static final int LOCATION_NOTIFICATION_ID = 2103;

    private static String sCurrentDeviceID = null;

    public static final Comparator<MyAppsSetup> sortMyAppsSetupListIntoAlphabetComparator = new Comparator<MyAppsSetup>() {
        @Override
        public int compare(MyAppsSetup lhs, MyAppsSetup rhs) {
            return String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
        }
    };

    /* the watch shown */

    public static void setCurrentDeviceID(String deviceId) {
        sCurrentDeviceID = deviceId;
    }

    /**
     * The watch set by the main screen, else the one this plug-in showed last.
     */
    public static String getCurrentDeviceID(Context context) {
        if (sCurrentDeviceID != null && !sCurrentDeviceID.isEmpty()) {
            return sCurrentDeviceID;
        }
        String deviceId = getLastDisconnectedDeviceIDFromDB(context, context.getPackageName());
        return deviceId != null ? deviceId : getLastDisconnectedDeviceIDFromDB(context);
    }

    public static String getLastDisconnectedDeviceIDFromDB(Context context, String packageName) {
        return HostManagerInterface.getInstance().getWearableDeviceIDByPackageNamae(packageName, context);
    }

    public static String getLastDisconnectedDeviceIDFromDB(Context context) {
        List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryLastLaunchDeviceRegistryData(context);
        return list.isEmpty() ? null : list.get(0).deviceBtID;
    }

    /**
     * The registry's connection state of the watch (0 unpaired, 1 disconnected, 2 connected).
     */
    public static int getConnectedByDeviceID(Context context, String deviceId) {
        List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
        return list.isEmpty() ? BT_UNPAIRED : list.get(0).isConnected;
    }

    public static List<DeviceRegistryData> getSupportAutoSwitchDevice(Context context) {
        List<DeviceRegistryData> devices = new ArrayList<>();
        for (DeviceRegistryData data : new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(context)) {
            if (data.deviceFeatureAutoSwitch == 1) {
                devices.add(data);
            }
        }
        return devices;
    }

    /**
     * 1 over Bluetooth, 2 remotely, -1 when not connected or the host is not bound.
     */
    public static int getConnectedType(String deviceId) {
        return HostManagerInterface.getInstance().getConnectedType(deviceId);
    }

    public static String getDeviceType(String deviceId) {
        return HostManagerInterface.getInstance().getDeviceType(deviceId);
    }

    public static boolean isBTConnected(Context context) {
        return HostManagerInterface.getInstance().isConnectedWithBT(getCurrentDeviceID(context));
    }

    public static String getGearOSVersion(String deviceId) {
        DeviceInfo deviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceId);
        return deviceInfo == null ? "" : deviceInfo.getDevicePlatformVersion();
    }

    public static String getGearModelName(String deviceId) {
        return HostManagerInterface.getInstance().getPreferenceWithFilename(deviceId, WEARABLE_INFO_PREFERENCE, "MODELNAME");
    }

    public static String getGearModelName(Context context, String deviceId) {
        return getGearModelName(deviceId);
    }

    /**
     * The model the stores know this phone and watch by ("phone model_watch model").
     */
    public static String getGearFakeModel(String deviceId) {
        DeviceInfo deviceInfo = HostManagerInterface.getInstance().getWearableStatus(deviceId);
        return StatusUtils.getGearFakeModel(deviceInfo == null ? "" : deviceInfo.getDevicePlatform(), getGearModelName(deviceId));
    }

    public static boolean isPushAppInstalled(ArrayList<MyAppsSetup> myAppsSetups) {
        if (myAppsSetups != null) {
            for (MyAppsSetup app : myAppsSetups) {
                if (app.getPushPrivilege()) {
                    return true;
                }
            }
        }
        return false;
    }

    /* Bluetooth names */

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static int isPaired(String deviceId) {
        return CommonUtils.isPaired(deviceId) ? BT_PAIRED : BT_UNPAIRED;
    }

    public static boolean isValidBTAddress(String address) {
        return CommonUtils.validateBTAddress(address);
    }

    public static String getBTName(String deviceId) {
        return CommonUtils.getBTName(deviceId);
    }

    public static String getBTName(Context context) {
        return getBTName(getCurrentDeviceID(context));
    }

    public static String getOriginalBTName(String deviceId, Context context) {
        return CommonUtils.getOriginalBTName(deviceId);
    }

    public static String getAliasName(String deviceId) {
        return CommonUtils.getConncectedBTAliasName(deviceId);
    }

    public static String getSimpleBTName(String name) {
        return CommonUtils.getSimpleBTName(name);
    }

    /**
     * The Bluetooth name, or the name the registry kept when the phone no longer knows the watch.
     */
    public static String getBTNameOnDisconnectedCase(Context context, String deviceId) {
        String name = getBTName(deviceId);
        if (name == null || name.isEmpty()) {
            List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryDevicebyDeviceIdRegistryData(deviceId, context);
            name = list.isEmpty() ? null : list.get(0).deviceFixedName;
        }
        return name;
    }

    public static void setBluetoothAlias(String alias, String deviceId, Context context) {
        try {
            BluetoothDeviceFactory.get().setAlias(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceId), alias);
        } catch (RuntimeException e) {
            Log.w(TAG, "setBluetoothAlias : " + e);
        }
    }

    /* watch images (one placeholder for every model) */

    public static int getTopImageDrawable(String deviceName) {
        return R.drawable.samsung_gear;
    }

    public static int getImageForSpinnerLogo(Context context, String deviceName, ImageView imageView) {
        return getTopImageDrawable(deviceName);
    }

    public static void setLayoutWidthForSpinnerLogo(Context context, ImageView imageView, String deviceName) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }
    }

    public static void setImageViewBackground(ImageView imageView, String deviceName) {
        imageView.setBackgroundResource(getTopImageDrawable(deviceName));
    }

    /**
     * In landscape the logo gives up its top margin so the screen's content still fits.
     */
    public static void adjustLogoMargin(View logo) {
        if (logo != null && logo.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                && logo.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).topMargin = 0;
            logo.requestLayout();
        }
    }

    /* images and files */

    public static Drawable getDrawableFromByteArray(Context context, byte[] data) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes the image at the smallest power-of-two scale that still covers the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Keeps an icon sent by the watch in the files folder under its file name.
     */
    public static void copyAppImageFile(Context context, String fileName, byte[] data) {
        if (fileName == null || data == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "copyAppImageFile " + fileName + " : " + e);
        }
    }

    /**
     * Copies a watch app's setting file from the watch's data folder (files/<device type>) to the
     * files folder, where the setting screens read it.
     */
    public static void copyAppSettingFile(Context context, String deviceId, String fileName) {
        File source = new File(new File(context.getFilesDir(), String.valueOf(getDeviceType(deviceId))), fileName);
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyAppSettingFile " + source + " : " + e);
        }
    }

    public static ArrayList<String> getFileList(String[] fileNames, String prefix) {
        ArrayList<String> list = new ArrayList<>();
        if (fileNames != null) {
            for (String name : fileNames) {
                if (name != null && name.startsWith(prefix)) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    /**
     * The local backup folder of the watch's type.
     */
    public static String getInternalPathForDeviceTypeBackupSubFolder(Context context, String deviceId) {
        return BackupRestoreUtils.getInternalPathForDeviceTypeBackupNew(context) + getDeviceType(deviceId) + File.separator;
    }

    /* preferences of the plug-in */

    public static void putPrefInt(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static int getPrefInt(Context context, String fileName, String key) {
        return getPrefInt(context, fileName, key, 0);
    }

    public static int getPrefInt(Context context, String fileName, String key, int defaultValue) {
        return prefs(context, fileName).getInt(key, defaultValue);
    }

    public static void putPrefLong(Context context, String fileName, String key, long value) {
        prefs(context, fileName).edit().putLong(key, value).apply();
    }

    public static long getPrefLong(Context context, String fileName, String key) {
        return prefs(context, fileName).getLong(key, 0L);
    }

    public static void putPrefString(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static String getPrefString(Context context, String fileName, String key, String defaultValue) {
        return prefs(context, fileName).getString(key, defaultValue);
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A per-watch flag kept by the host, in the file RecommendationTip reads it from.
     */
    public static void setPref(String deviceId, String key, boolean value) {
        HostManagerInterface.getInstance().setPreferenceBooleanWithFilename(deviceId, HM_SHARED_PREFERENCE, key, value);
    }

    /* settings shared with the host manager (its settings store; the phone's own on Samsung phones) */

    /**
     * Writes the setting and keeps a copy in the named preference file, which the backup reads.
     * getDBString reads the setting back.
     */
    public static void putDBString(Context context, String fileName, String key, String value) {
        if (CommonUtils.isSamsungDevice()) {
            Settings.System.putString(context.getContentResolver(), key, value);
        } else {
            com.samsung.android.hostmanager.provider.Settings.System.putString(context.getContentResolver(), key, value);
        }
        putPrefString(context, fileName, key, value);
    }

    public static String getDBString(Context context, String key, String defaultValue) {
        if (CommonUtils.isSamsungDevice()) {
            String value = Settings.System.getString(context.getContentResolver(), key);
            return value == null ? defaultValue : value;
        }
        return com.samsung.android.hostmanager.provider.Settings.System.getString(context.getContentResolver(), key, defaultValue);
    }

    public static void putDBInt(Context context, String key, int value) {
        if (CommonUtils.isSamsungDevice()) {
            Settings.System.putInt(context.getContentResolver(), key, value);
        } else {
            com.samsung.android.hostmanager.provider.Settings.System.putInt(context.getContentResolver(), key, value);
        }
    }

    public static int getDBInt(Context context, String key, int defaultValue) {
        if (CommonUtils.isSamsungDevice()) {
            return Settings.System.getInt(context.getContentResolver(), key, defaultValue);
        }
        return com.samsung.android.hostmanager.provider.Settings.System.getInt(context.getContentResolver(), key, defaultValue);
    }

    /* the phone */

    public static boolean isSamsungDevice() {
        return CommonUtils.isSamsungDevice();
    }

    public static boolean DEBUGGABLE() {
        return CommonUtils.DEBUGGABLE();
    }

    public static boolean isVersionLowerThan_L_OS() {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportWifiSync() {
        return CommonUtils.isSupportWifiSync();
    }

    public static String getMCC(Context context) {
        return CommonUtils.getMCC(context);
    }

    public static String getMNC(Context context) {
        return CommonUtils.getMNC(context);
    }

    public static String getCSC(Context context) {
        return CommonUtils.getCSC(context);
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager == null ? null : telephonyManager.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            Log.w(TAG, "getIMEI : " + e);
            return "";
        }
    }

    public static boolean isChinaModel(Context context) {
        return CommonUtils.isChinaModel();
    }

    public static boolean isJapanModel(Context context) {
        return "JP".equalsIgnoreCase(StatusUtils.getCountryCode());
    }

    public static boolean isUSModel(Context context) {
        return "US".equalsIgnoreCase(StatusUtils.getCountryCode());
    }

    /**
     * Another maker's phone on a Chinese network (country code 460).
     */
    public static boolean isNonSamsungChinaPhone() {
        return !isSamsungDevice() && "460".equals(getMCC(HostManagerApplication.getAppContext()));
    }

    public static Locale handleUnsupportableLocaleUpdate(Locale locale) {
        return CommonUtils.handleUnsupportableLocaleUpdate(locale);
    }

    public static SSLContext createSystemCertificates() throws IOException {
        return CommonUtils.createSystemCertificates();
    }

    /* network and location */

    private static boolean hasNetwork(Context context, int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && (transport < 0 || capabilities.hasTransport(transport));
    }

    public static boolean isConnectNetwork(Context context) {
        return hasNetwork(context, -1);
    }

    public static boolean getConnectivityStatus(Context context) {
        return isConnectNetwork(context);
    }

    public static boolean isDataNetworkAvailable(Context context) {
        return isConnectNetwork(context);
    }

    public static boolean isWiFiConnected(Context context) {
        return hasNetwork(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return hasNetwork(context, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isLocationEnabled();
    }

    /**
     * Asks the user to turn location on (Wi-Fi Direct file transfer needs it); the notification
     * opens the location settings.
     */
    public static void showTurnOnLocationNotification(Context context) {
        PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelConstant.GENERAL_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.samsung_gear)
                .setContentTitle(context.getString(R.string.location_off_notification_title))
                .setContentText(context.getString(R.string.location_off_notification_text))
                .setContentIntent(settings)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(LOCATION_NOTIFICATION_ID, builder.build());
    }

    public static void cancelTurnOnLocationNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(LOCATION_NOTIFICATION_ID);
    }

    /* packages and activities */

    public static boolean isApplicationEnabled(Context context, String packageName) {
        return StatusUtils.isPackageEnabled(context, packageName);
    }

    public static boolean isExistPackage(Context context, String packageName) {
        return CommonUtils.isExistPackage(context, packageName);
    }

    public static boolean isTopActivity(Context context, String activityName) {
        return CommonUtils.isTopActivity(context, activityName);
    }

    public static boolean isAvailableSamsungAppsVersion(Context context, long version) {
        return CommonUtils.isAvailableSamsungAppsVersion(context, version);
    }

    /**
     * 0 when the store is disabled, 1 when enabled, 2 when not installed.
     */
    public static int isDisabledSamsungApps(Context context) {
        return CommonUtils.isDisabledSamsungApps(context);
    }

    /**
     * Android 8.0 refuses an orientation request from a translucent activity (these dialogs), so
     * there the activity keeps the orientation it has.
     */
    public static void setRequestedOrientation(Activity activity, int orientation) {
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static boolean isOpenedFromInfoTab(Activity activity) {
        return activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra(GlobalConst.FROM_INFO_TAB, false);
    }

    /**
     * Opens the companion app's welcome screen, the start of its setup wizard, for this watch.
     */
    public static void startTUHMWelcomeActivity(Activity activity, String deviceId) {
        startSetupwizardWithAddress(activity, deviceId);
    }

    public static void startSetupwizardWithAddress(Context context, String deviceId) {
        Intent intent = new Intent();
        intent.setPackage(HostManagerApplication.getTuhmPackageName());
        intent.putExtra("isFromPlugin", true);
        intent.putExtra("classname", WELCOME_ACTIVITY);
        intent.putExtra("device_address", deviceId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity, intent[" + intent + "]");
        }
    }

    /**
     * Tells the firmware-update part that the setup wizard is done, so it registers the watch.
     */
    public static void sendFOTAStart(Context context) {
        Intent intent = new Intent("com.sec.android.app.secwmanagersetupwizard.WSETUPWIZARD_COMPLETE");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Whether the host found a firmware update for the watch (the flag the update tip shows).
     */
    public static boolean isAvailableFOTA(Context context) {
        return HostManagerInterface.getInstance().getPreBooleanWithFilename(getCurrentDeviceID(context), HM_SHARED_PREFERENCE,
                "gear_fota_recommendation_tip_show");
    }

    /* Samsung account (its app does the sign-in) */

    public static boolean isSignedIn(Context context) {
        return AccountManager.get(context).getAccountsByType(SAMSUNG_ACCOUNT_TYPE).length > 0;
    }

    public static Intent getSamsungAccountIntent() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{SAMSUNG_ACCOUNT_TYPE});
        return intent;
    }

    public static Intent getSamsungAccountIntentPopupInterface() {
        return getSamsungAccountIntent();
    }

    public static void launchSamsungAccountLogin(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(getSamsungAccountIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "launchSamsungAccountLogin : " + e);
        }
    }

    /* texts, numbers and logs */

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getStringTime(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static String truncString(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    public static boolean hasEmoji(CharSequence text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            if (Character.isSupplementaryCodePoint(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static int getRandomNumber(int bound) {
        return new Random().nextInt(bound);
    }

    public static int convertDpToPx(Context context, int dp) {
        return UIUtils.convertDpToPx(context, dp);
    }

    /**
     * A watch app version "major.minor.patch" as the number the weather part compares:
     * "3.2.0" gives "300200000".
     */
    public static String changeWGTVersionFormat(String version) {
        String[] parts = version.split("\\.");
        long number = 0;
        long[] weights = {100000000L, 100000L, 1L};
        for (int i = 0; i < parts.length && i < weights.length; i++) {
            number += Long.parseLong(parts[i].trim()) * weights[i];
        }
        return String.valueOf(number);
    }

    public static void sendGSIMlogWithValue(Context context, String eventId, int value) {
        new LoggerUtil.Builder(context, eventId).setValue(value).buildAndSend();
    }
}
