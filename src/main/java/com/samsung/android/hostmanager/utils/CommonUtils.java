package com.samsung.android.hostmanager.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.widget.Toast;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.gearfit2plugin.util.StubCommon;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Host manager helpers shared by the whole app: phone and watch facts, Bluetooth names and
 * addresses, SIM codes, package and activity checks, images and small texts.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static final String SAMSUNG_APPS_PACKAGE = "com.sec.android.app.samsungapps";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String WATCH_APP_PERMISSION = "com.samsung.wmanager.APP";
    private static final String COMPANION_APP_PERMISSION = "com.samsung.WATCH_APP_TYPE.Companion";
    private static final String APP_RATING_PREF = "app_rating_count_pref";
    /** The web store test settings, lines of "name=value" (SendPostRequestForPermission reads it too). */
    private static final String TEST_CONFIG_PATH = "test_web_store" + File.separator + "test_config.txt";

    private static Context context() {
        return HMApplication.getAppContext();
    }

    private static String getConnectedGearId() {
        return WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
    }

    // ---- phone and build ----

    public static boolean isSamsungDevice() {
        return ServiceHelper.isSamsungDevice();
    }

    public static boolean DEBUGGABLE() {
        return com.samsung.android.hostmanager.pm.log.Log.DEBUGGABLE();
    }

    public static boolean isEngBuild() {
        return com.samsung.android.hostmanager.pm.log.Log.isEngBuild();
    }

    public static String getModelName() {
        return StubCommon.getModelName();
    }

    public static String getSalesCode() {
        return SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
    }

    public static String getCSC(Context context) {
        return getSalesCode();
    }

    public static boolean isChinaModel() {
        String salesCode = getSalesCode();
        return "CHN".equalsIgnoreCase(salesCode) || "CHM".equalsIgnoreCase(salesCode) || "CHU".equalsIgnoreCase(salesCode)
                || "CTC".equalsIgnoreCase(salesCode) || "CHC".equalsIgnoreCase(salesCode);
    }

    public static boolean isTablet(Context context) {
        String characteristics = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics");
        return characteristics != null && characteristics.contains("tablet");
    }

    /**
     * A mass (entry-level) model is told by the platform's low-RAM flag.
     */
    public static boolean isMassModel() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static boolean isMassModelforPlugin() {
        return isMassModel();
    }

    /**
     * True when the Bluetooth controller cannot filter BLE scans itself.
     */
    public static boolean isNotSupportedScanFilterModel() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isOffloadedFilteringSupported();
    }

    public static boolean isAdminUser(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isSystemUser();
    }

    /**
     * Smart Lock takes over locking from Lollipop on, except on China models, which lack it; there
     * the app's own auto-lock runs.
     */
    public static boolean isSmartLockSupport(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isChinaModel();
    }

    /**
     * True while the watch is in ultra power saving mode, stored as "2" in its status file.
     */
    public static boolean isUltraPowerSavingMode() {
        return "2".equals(PrefUtils.getPreferenceWithFilename(context(), null, GlobalConst.PREF_GEAR_WEAR_STATUS,
                GlobalConst.UPS_MODE_STATUS_PREF));
    }

    /**
     * True when the phone has Wi-Fi, so its saved networks can be synced to the watch.
     */
    public static boolean isSupportWifiSync() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    public static String getHMVersion() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCurrentDATEFORMAT(Context context) {
        String format = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
        if (format == null) {
            StringBuilder builder = new StringBuilder();
            for (char field : DateFormat.getDateFormatOrder(context)) {
                builder.append(builder.length() > 0 ? "-" : "").append(field == 'd' ? "dd" : field == 'M' ? "MM" : "yyyy");
            }
            format = builder.toString();
        }
        return format;
    }

    /**
     * The watch knows locales by language and country only, so a script ("zh_CN_#Hans") is
     * dropped, and a Chinese locale with a script and no country gets the script's country.
     */
    public static Locale handleUnsupportableLocaleUpdate(Locale locale) {
        String script = locale.getScript();
        if (TextUtils.isEmpty(script)) {
            return locale;
        }
        String country = locale.getCountry();
        if (country.isEmpty() && "zh".equals(locale.getLanguage())) {
            country = "Hant".equals(script) ? "TW" : "CN";
        }
        return new Locale(locale.getLanguage(), country);
    }

    // ---- SIM ----

    public static String getMCC(Context context) {
        return getMCC(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static String getMCC(Context context, TelephonyManager telephonyManager) {
        return getMCC(context, telephonyManager == null ? null : telephonyManager.getSimOperator());
    }

    /**
     * The first three digits of a SIM operator code such as "45005", or "" without one.
     */
    public static String getMCC(Context context, String simOperator) {
        return simOperator != null && simOperator.length() >= 3 ? simOperator.substring(0, 3) : "";
    }

    public static String getMNC(Context context) {
        return getMNC(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public static String getMNC(Context context, TelephonyManager telephonyManager) {
        return getMNC(context, telephonyManager == null ? null : telephonyManager.getSimOperator());
    }

    public static String getMNC(Context context, String simOperator) {
        return simOperator != null && simOperator.length() > 3 ? simOperator.substring(3) : "";
    }

    /**
     * The MNC as a number, 0 when there is none.
     */
    public static int _getMNC(Context context) {
        try {
            return Integer.parseInt(getMNC(context));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasTwoSim() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getActiveModemCount() > 1;
    }

    /**
     * "1" when only the second slot holds a SIM, so its number is the phone's.
     */
    public static String get2SimValue() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState(0) != TelephonyManager.SIM_STATE_READY
                && tm.getSimState(1) == TelephonyManager.SIM_STATE_READY ? "1" : "0";
    }

    /**
     * "1" on a dual-slot phone with one modem whose only SIM is in the second slot.
     */
    public static String get2ModemValue() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSupportedModemCount() == 1 && "1".equals(get2SimValue()) ? "1" : "0";
    }

    public static String getMCCFromTestconfig() {
        return readTestConfig("mcc");
    }

    /**
     * The web store host that getDomain is asked on. It is a setting ("DomainUrl" in the web store
     * test settings file); without it there is no host.
     */
    public static String getDomainUrlForWebStore() {
        String domain = readTestConfig("DomainUrl");
        return domain == null ? "" : domain;
    }

    /**
     * The app store server's address for one of its fixed URLs. The store server is a setting
     * ("StoreUrl", a scheme and host such as http://127.0.0.1:8080, in the web store test settings
     * file) that takes the place of the fixed URL's scheme and host; without it there is no store
     * server and this gives null.
     */
    public static String getStoreUrl(String fixedUrl) {
        String store = readTestConfig("StoreUrl");
        return TextUtils.isEmpty(store) ? null : store + Uri.parse(fixedUrl).getPath();
    }

    /**
     * The banner server's country-search address. It is a setting ("BannerUrl", a whole address
     * such as http://127.0.0.1:8080/ods.as, in the web store test settings file); without it the
     * given address stays.
     */
    public static String getBannerUrl(String fixedUrl) {
        String banner = readTestConfig("BannerUrl");
        return TextUtils.isEmpty(banner) ? fixedUrl : banner;
    }

    private static String readTestConfig(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), TEST_CONFIG_PATH);
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int separator = line.indexOf('=');
                if (separator > 0 && line.substring(0, separator).trim().equals(name)) {
                    return line.substring(separator + 1).trim();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "readTestConfig() no " + name + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * A TLS context that trusts the phone's system certificate authorities.
     */
    public static SSLContext createSystemCertificates() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---- Bluetooth ----

    public static boolean validateBTAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * An accessory address in any case, with or without colons, as "AA:BB:CC:DD:EE:FF".
     */
    public static String changeAddressToBTaddress(String address) {
        if (address == null) {
            return null;
        }
        String hex = address.replace(":", "").toUpperCase(Locale.US);
        if (hex.length() != 12) {
            return address.toUpperCase(Locale.US);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            builder.append(i > 0 ? ":" : "").append(hex, i, i + 2);
        }
        return builder.toString();
    }

    private static BluetoothDevice getDevice(String deviceId) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !validateBTAddress(deviceId)) {
            return null;
        }
        return adapter.getRemoteDevice(deviceId);
    }

    /**
     * The watch's Bluetooth name, or null when Bluetooth is off or the id is no address.
     */
    public static String getBTName(String deviceId) {
        BluetoothDevice device = getDevice(deviceId);
        return device == null ? null : device.getName();
    }

    public static String getOriginalBTName(String deviceId) {
        return getBTName(deviceId);
    }

    /**
     * The name the user gave the watch, else its Bluetooth name, as Android's alias falls back;
     * null when Bluetooth is off or the id is no address.
     */
    public static String getConncectedBTAliasName(String deviceId) {
        BluetoothDevice device = getDevice(deviceId);
        if (device == null) {
            return null;
        }
        return device.getAlias() != null ? device.getAlias() : device.getName();
    }

    /**
     * A watch name without its "(XXXX)" address suffix: "Gear Fit2 (1A2B)" gives "Gear Fit2".
     */
    public static String getSimpleBTName(String name) {
        if (name == null) {
            return null;
        }
        int suffix = name.indexOf(" (");
        return suffix > 0 ? name.substring(0, suffix) : name;
    }

    public static boolean isPaired(String deviceId) {
        return com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil.isPaired(deviceId);
    }

    /**
     * The address of a connected Gear Circle headset, or null.
     */
    public static String checkNeckletConnected(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null && device.getName().contains("Circle")) {
                return device.getAddress();
            }
        }
        return null;
    }

    // ---- the watch ----

    /**
     * The watch's package manager, or null for an unknown watch (ManagerUtils.getPackageManager
     * hands on to this one).
     */
    public static IPackageManager getPackageManager(String deviceId) {
        try {
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
            return deviceManager == null ? null : deviceManager.getPackageManager();
        } catch (DeviceNotSupportedException e) {
            Log.e(TAG, "getPackageManager() " + deviceId + " is not supported");
            return null;
        }
    }

    public static String getGearOSVersion(String deviceId) {
        return StatusUtils.getGearOSVersion(deviceId);
    }

    public static String getGearModelName() {
        return PrefUtils.getPreferenceWithFilename(context(), getConnectedGearId(), "bnr_wearableinfoforsamsungapps", "MODELNAME");
    }

    public static String getWGTOnlyVersion(String packageName, Context context) {
        IPackageManager packageManager = getPackageManager(getConnectedGearId());
        return packageManager == null ? null : packageManager.getWGTOnlyVersion(packageName);
    }

    /**
     * True when the connected watch handles quick messages of the latest version (2).
     */
    public static boolean isQuickMessageLatest() {
        DeviceInfo deviceInfo = StatusUtils.getDeviceInfo(getConnectedGearId());
        return deviceInfo != null && deviceInfo.getDeviceFeature() != null
                && "2".equals(deviceInfo.getDeviceFeature().get("support.quickmessage.version"));
    }

    public static boolean getGearConnectionNotiSetting() {
        return Boolean.parseBoolean(PrefUtils.getPreference(context(), GlobalConst.HM_CONNECTION_NOTI_KEY));
    }

    /**
     * True when no network is up, so a Samsung account logout cannot be followed by a new login.
     */
    public static boolean isLogOutCondition(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    /**
     * The watches in the device registry as a JSON array of their ids, names and connection states.
     */
    public static String getAllRegisteredDeviceList(Context context) {
        JSONArray devices = new JSONArray();
        List<DeviceRegistryData> list = new RegistryDbManagerWithProvider().queryAllDeviceRegistryData(context);
        try {
            for (DeviceRegistryData data : list) {
                devices.put(new JSONObject().put("deviceId", data.deviceBtID).put("deviceName", data.deviceName)
                        .put("isConnected", data.isConnected));
            }
        } catch (JSONException e) {
            Log.e(TAG, "getAllRegisteredDeviceList() " + e.getMessage());
        }
        return devices.toString();
    }

    /**
     * Adds count to the app rating count of the watch's plug-in and asks it to show the rating
     * pop-up; impactAction tells whether the count came from a user action.
     */
    public static void increaseAppRatingCount(String deviceId, int count, boolean impactAction) {
        String stored = PrefUtils.getPreferenceWithFilename(context(), deviceId, APP_RATING_PREF, PMConstant.APP_RATING_COUNT);
        int total = (TextUtils.isEmpty(stored) ? 0 : Integer.parseInt(stored)) + count;
        PrefUtils.setPreferenceWithFilename(context(), deviceId, APP_RATING_PREF, PMConstant.APP_RATING_COUNT, String.valueOf(total));
        PrefUtils.setPreferenceWithFilename(context(), deviceId, APP_RATING_PREF, PMConstant.APP_RATING_IMPACT_ACTION_VALUE, impactAction);
        PrefUtils.setPreferenceWithFilename(context(), deviceId, APP_RATING_PREF, PMConstant.APP_RATING_LAST_COUNTING_DATE,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        Intent intent = new Intent(PMConstant.SHOWN_APP_RATING_POP_UP);
        intent.putExtra(PMConstant.APP_RATING_IMPACT_ACTION_VALUE, impactAction);
        BroadcastHelper.sendBroadcast(context(), intent);
    }

    // ---- packages ----

    public static boolean isInstalledApplication(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isExistPackage(Context context, String packageName) {
        return isInstalledApplication(context, packageName);
    }

    public static int getTargetSDKVersion(String packageName) {
        try {
            return context().getPackageManager().getApplicationInfo(packageName, 0).targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    private static boolean requestsPermission(Context context, String packageName, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, packageName + " is not installed");
        }
        return false;
    }

    /**
     * A phone package that carries a watch app.
     */
    public static boolean isWgtInApkApp(Context context, String packageName) {
        return requestsPermission(context, packageName, WATCH_APP_PERMISSION);
    }

    /**
     * A phone package that declares itself the companion of a watch app.
     */
    public static boolean isCompanionApp(Context context, String packageName) {
        return requestsPermission(context, packageName, COMPANION_APP_PERMISSION);
    }

    public static CompanionApplication getCompanionAppInfo(Context context, String packageName, String status) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return new CompanionApplication(String.valueOf(info.applicationInfo.loadLabel(pm)), packageName,
                    info.versionName, "", status, StatusUtils.isPreloadedApplication(context, packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ArrayList<CompanionApplication> getCompanionAppInitList(Context context, String status) {
        ArrayList<CompanionApplication> list = new ArrayList<>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if (isCompanionApp(context, app.packageName)) {
                list.add(getCompanionAppInfo(context, app.packageName, status));
            }
        }
        return list;
    }

    /**
     * True when the uninstalled watch app is the one recorded as the consumer of the companion.
     */
    public static boolean isConsumerOfCompanion(Context context, String packageName, String companionPackageName) {
        String modelName = getGearModelName();
        for (String type : new String[] {"clock", "wapp", "font", "tts", "ime"}) {
            if (packageName.equals(context.getSharedPreferences(modelName + "_bnr_installed_" + type + "_app",
                    Context.MODE_PRIVATE).getString(companionPackageName + "_consumer_packagename", null))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInstallFromPlaystore(Context context) {
        return PLAY_STORE_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static boolean isAvailableSamsungAppsVersion(Context context, long version) {
        try {
            return context.getPackageManager().getPackageInfo(SAMSUNG_APPS_PACKAGE, 0).getLongVersionCode() >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 when the store is disabled, 1 when it is enabled, 2 when it is not installed.
     */
    public static int isDisabledSamsungApps(Context context) {
        if (!isInstalledApplication(context, SAMSUNG_APPS_PACKAGE)) {
            return 2;
        }
        return StatusUtils.isPackageEnabled(context, SAMSUNG_APPS_PACKAGE) ? 1 : 0;
    }

    // ---- activities and processes ----

    private static boolean sameActivity(ComponentName component, String activityName) {
        return component != null && (component.getClassName().equals(activityName)
                || component.getClassName().endsWith("." + activityName));
    }

    public static boolean isTopActivity(Context context, String activityName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && sameActivity(tasks.get(0).topActivity, activityName);
    }

    public static boolean isActivityRunning(Context context, String activityName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (sameActivity(info.baseActivity, activityName) || sameActivity(info.topActivity, activityName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One explicit copy of the intent for each receiver in this package that takes it.
     */
    public static List<Intent> convertImplicitToExplicitForBroadCast(Context context, Intent intent) {
        List<Intent> explicitIntents = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                Intent explicit = new Intent(intent);
                explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                explicitIntents.add(explicit);
            }
        }
        return explicitIntents;
    }

    // ---- screen, toast, log ----

    /**
     * Turns the screen on for five seconds when it is off, else dismisses the keyguard.
     */
    public static void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isInteractive()) {
            dismissKeyGuard();
        } else {
            pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG).acquire(5 * 1000);
        }
    }

    public static void dismissKeyGuard() {
        WindowManagerFactory.get().dismissKeyguard((KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE));
    }

    /**
     * A developer's message: shown on debuggable builds only.
     */
    public static void showToast(final String message) {
        Log.d(TAG, "showToast() " + message);
        if (DEBUGGABLE()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Logs a phone number, masked but for its last two digits unless the build is debuggable.
     */
    public static void printPhoneNumber(String tag, String message, String number) {
        String shown = number;
        if (number != null && !DEBUGGABLE()) {
            shown = number.length() > 2 ? number.substring(0, number.length() - 2).replaceAll(".", "*")
                    + number.substring(number.length() - 2) : "**";
        }
        Log.d(tag, message + " : " + shown);
    }

    // ---- texts and images ----

    public static String getAppNameToShow(String appName, int maxLength) {
        if (appName == null || appName.length() <= maxLength) {
            return appName;
        }
        return appName.substring(0, maxLength) + "...";
    }

    public static String getStringSize(long size) {
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1f KB", size / 1024f);
    }

    public static String getProgressString(String done, String total) {
        return done + " / " + total;
    }

    /**
     * "level%" with the number in valueStyle and the percent sign in percentStyle.
     */
    public static SpannableString getBatteryStyledString(Context context, int level, int valueStyle, int percentStyle) {
        String value = String.valueOf(level);
        SpannableString styled = new SpannableString(value + "%");
        styled.setSpan(new TextAppearanceSpan(context, valueStyle), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styled.setSpan(new TextAppearanceSpan(context, percentStyle), value.length(), styled.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    public static Bitmap decodeFile(int resourceId) {
        return BitmapFactory.decodeResource(context().getResources(), resourceId);
    }

    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap getBitmapFromBytearray(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap to path, as JPEG for format 1 and PNG for format 2 (the wallpapers).
     */
    public static boolean saveImageFile(Bitmap bitmap, String path, int format) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(path).getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveImageFile() " + path + ": " + e.getMessage());
            return false;
        }
    }
}
