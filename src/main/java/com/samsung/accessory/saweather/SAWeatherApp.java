/*
 * Sets up the weather SDK layers at app start. init picks a debug tag prefix for the device kind
 * and chooses internal or content-resolver database access. It derives a receiver database version
 * from the daemon package's manifest meta-data, then initializes the common, network and service
 * SDKs in that order. initNetworkService reads the common config, so WeatherSDKCommon.INITIALIZE
 * must run before it. The public helpers answer version questions: whether the daemon database
 * version exceeds 39, whether the weather package exists, the daemon's gear-mode value, and
 * whether a consumer version is recent enough for the current CP type.
 */
package com.samsung.accessory.saweather;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.accessory.saweather.common.SAWeatherSharedPreferences;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.android.weather.common.WeatherSDKCommon;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.network.WeatherSDKNetwork;
import com.samsung.android.weather.network.v1.request.RequestManagerV1;
import com.samsung.android.weather.service.WeatherSDKService;
import com.samsung.android.weather.service.provider.util.RetrieverUtil;

public class SAWeatherApp {

    /**
     * Minimum consumer versions for the second API; isConsumerWeatherUsingVersion2Api picks which
     * one applies by comparing against EXPECTED_CONSUMER_VERSION_FOR_TIZEN3.
     */
    private static final int EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN3 = 300200000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN2 = 200200000;
    /**
     * Used only in the CMA branch, and only when the daemon database is not past version 39.
     */
    private static final int EXPECTED_CONSUMER_VERSION_FOR_WCN_V1 = 200100000;

    /**
     * Compared with the daemon's model-version meta-data; a match raises the content-resolver DB
     * version floor to 35.
     */
    public static final String MODEL_DREAM = "2017A";

    /**
     * Must run before any other SDK call here; the steps are ordered so the common config exists
     * before initNetworkService reads its receiver DB version.
     */
    public static void init(Context context) {

        // From here on the application context is used, so the SDKs are initialized with it rather
        // than with the caller's context.
        context = context.getApplicationContext();

        // Defaults to the O prefix; isGearG is checked before isGearFit, so a device passing both
        // checks gets the G prefix.
        String debugTagPrefix = "WeatherGearO";
        if (DeviceUtil.isGearG(context)) {
            debugTagPrefix = "WeatherGearG";
        } else if (DeviceUtil.isGearFit(context)) {
            debugTagPrefix = "WeatherGearFit2";
        }

        String serviceName = context.getPackageName();
        SLog.d("", "PackageName : " + serviceName);

        // In standalone mode this is 99999; otherwise it comes from the daemon's meta-data, as
        // traced in getDaemonDBVersion.
        int daemonDBVersion = getDaemonDBVersion(context);

        // When the daemon reports gear mode 1 or higher, the SDK is pointed at the daemon package
        // instead of this app's own package.
        if (SAWeatherApp.getWeatherWidgetGearMode(context) >= GEARMODE_DEEPLINK_TO_WEATHERWIDGET) {
            serviceName = "com.sec.android.daemonapp";
        }

        // DB access type is 0 for internal and 1 for content resolver, as returned by getDBType.
        WeatherSDKCommon.Config config = new WeatherSDKCommon.Config()
                .setDebugTagPrefix(debugTagPrefix)
                .enableL2Cache(false)
                .setDBAccessType(getDBType(context))
                .setServicePackage(serviceName)
                .setContentResolverReceiverDBVersion(daemonDBVersion);

        SLog.d("", "Service Package : " + serviceName);

        WeatherSDKCommon.INITIALIZE(context, config);

        // A CP type stored in preferences overrides the detected one only if DeviceUtil reports it
        // as available; otherwise it is logged and ignored.
        String initCpType = SAWeatherSharedPreferences.getInitCpType(context);
        if (initCpType != null) {
            SLog.d("", "CP Type is set from pref. : " + initCpType);
            if (DeviceUtil.isAvailableCP(initCpType)) {
                DeviceUtil.setFakeCPType(initCpType);
            } else {
                SLog.d("", "CP Type is not available. : " + initCpType);
            }
        }

        initNetworkService(context);

        // Only the internal database gets ppGrantVersion seeded: a null or empty value becomes
        // "0", and the setting is written back in either case.
        if (isStandAlone(context)) {
            DBRetriever dbRetriever = DBRetriever.getInstance(context);
            SettingInfo settingInfo = dbRetriever.getSettingInfo();

            if (settingInfo.getPpGrantVersion() == null || settingInfo.getPpGrantVersion().isEmpty()) {
                SLog.d("", "init ppGrantVersion to 0");
                settingInfo.setPpGrantVersion("0");
            }
            dbRetriever.setSettingInfo(settingInfo);
        }
    }

    /**
     * Standalone mode yields 99999, so this is true there. In content-resolver mode it follows the
     * meta-data; for example, 38 gives false and 40 gives true.
     */
    public static boolean checkUpdatingGearWeatherConsumer(Context context) {
        return getDaemonDBVersion(context) > 39;
    }

    /**
     * Standalone means this app uses its own database. The result is true when the DeviceUtil
     * device check fails or there is no daemon division. With a division, it is true only if the
     * division is not "2016" (case-insensitive) and the API level is below O. For example,
     * division "2016" gives false, and so does any division on O or later.
     */
    private static boolean isStandAlone(Context context) {

        if (DeviceUtil.isSamsungDevice(context)) {

            String daemonDivision = RetrieverUtil.getDaemonDivision(context);
            boolean isDaemonDivision = daemonDivision != null;

            if (isDaemonDivision) {
                boolean match = "2016".equalsIgnoreCase(daemonDivision);
                boolean oos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                SLog.d("", "daemonVersion : " + daemonDivision + " , match : " + match + " , oos : " + oos);
                return !match && !oos;
            }
        }

        return true;
    }

    /**
     * Maps isStandAlone to the access type passed to the SDK config: 0 is internal, 1 is content
     * resolver.
     */
    private static int getDBType(Context context) {
        if (isStandAlone(context)) {
            SLog.d("", "internal");
            return 0;
        } else {
            SLog.d("", "content resolver");
            return 1;
        }
    }

    /**
     * Standalone returns 99999. Content-resolver mode starts at 0, becomes 35 when the model
     * meta-data equals MODEL_DREAM, and takes the DB-version meta-data instead when that is 35 or
     * more. Example: model match with DB version 20 gives 35; DB version 38 gives 38 with or
     * without a match; no match with 20 gives 0.
     */
    private static int getDaemonDBVersion(Context context) {
        int daemonDBVersion = 99999;
        if (getDBType(context) == 1) {
            daemonDBVersion = 0;
            if (getRevisionMetadata(context).equals(MODEL_DREAM)) {
                daemonDBVersion = 35;
            }

            int DBRevisionMetadata = getDBRevisionMetadata(context);
            if (DBRevisionMetadata >= 35) {
                daemonDBVersion = DBRevisionMetadata;
            }
            return daemonDBVersion;
        }
        return daemonDBVersion;
    }

    /**
     * A missing package, a missing meta-data bundle or a missing key all yield "Meta-Fail", so
     * callers can call equals on the result without a null check.
     */
    private static String getRevisionMetadata(Context context) {
        String revision = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.sec.android.daemonapp", PackageManager.GET_META_DATA);
            revision = appInfo.metaData.getString("com.samsung.android.weather.model.version");
        } catch (PackageManager.NameNotFoundException nExec) {
            SLog.e("", "Failed to load meta-data, NameNotFound: " + nExec.getMessage());
            revision = "Meta-Fail";
        } catch (NullPointerException npExec) {
            SLog.e("", "Failed to load meta-data, NullPointer: " + npExec.getMessage());
            revision = "Meta-Fail";
        }
        return (revision != null) ? revision : "Meta-Fail";
    }

    /**
     * The DB-version meta-data may be a String or an Integer; any other type leaves 0. A
     * non-numeric string throws in Integer.valueOf before assignment, so the generic handler also
     * leaves 0.
     */
    private static int getDBRevisionMetadata(Context context) {
        int DBRevision = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.sec.android.daemonapp", PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get("com.samsung.android.weather.model.DBVersion");
            if (object instanceof String) {
                DBRevision = Integer.valueOf((String) object);
                SLog.d("", "metadata String type : " + DBRevision);
            } else if (object instanceof Integer) {
                DBRevision = (int) object;
                SLog.d("", "metadata Integer type : " + DBRevision);
            }
        } catch (PackageManager.NameNotFoundException nExec) {
            SLog.e("", "Failed to load meta-data, NameNotFound: " + nExec.getMessage());
        } catch (NullPointerException npExec) {
            SLog.e("", "Failed to load meta-data, NullPointer: " + npExec.getMessage());
        } catch (Exception e) {
            SLog.e("", "Failed to load meta-data : " + e.getMessage(), e);
        }

        // On API level 24 exactly, values above 38 are capped at 38; for example, 41 becomes 38,
        // which makes checkUpdatingGearWeatherConsumer false in content-resolver mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && DBRevision > 38) {
            DBRevision = 38;
        }
        return DBRevision;
    }

    /**
     * AccessType is read from the common config but is only logged. The V1 request manager is
     * plugged in only when SAWeather_Util selects network V1; otherwise no plugin is set here. The
     * service SDK is initialized after the network SDK.
     */
    protected static void initNetworkService(Context context) {
        int AccessType = WeatherSDKCommon.getConfig().getContentResolverReceiverDBVersion();
        WeatherSDKNetwork.Config config = new WeatherSDKNetwork.Config();
        if (SAWeather_Util.isUsingNetworkV1()) {
            config.setNetworkPlugin(RequestManagerV1.getInstance(context));
            SLog.d("", "network plugin version 1 : " + AccessType);
        } else {
            SLog.d("", "network plugin version 2 : " + AccessType);
        }
        config.setAppID("WeatherWidget");
        WeatherSDKNetwork.INITIALIZE(context, config);
        WeatherSDKService.Config  svc_config = new WeatherSDKService.Config();
        svc_config.setSettingObserverBroadcastType(1);
        WeatherSDKService.INITIALIZE(context, svc_config);
    }

    /**
     * On O and later it returns false without looking, leaving callers to use the daemon. Below O
     * it is true only when the package lookup succeeds, and any lookup failure gives false.
     */
    public static boolean checkWeatherAppExist(Context context) {

        boolean oos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (oos) {
            SLog.d("", "over oos, so send to daemonapp, no need to check the exist of weather package.");
            return false;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.samsung.android.weather", PackageManager.GET_META_DATA);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            SLog.e("", "Failed to check weather package : " + e.getMessage(), e);
        }
        return false;
    }

    public static final int GEARMODE_DEEPLINK_TO_WEATHERWIDGET = 1;
    public static final String CPTYPE_HUA = "HUA";

    /**
     * Returns the integer gear mode from the daemon's meta-data, or 0 when the key is absent. A
     * missing package or meta-data bundle also returns 0 through the catch.
     */
    public static int getWeatherWidgetGearMode(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo("com.sec.android.daemonapp", PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("com.samsung.android.weather.gearmode", 0);
        } catch (Exception e) {
            SLog.e("", "Failed to load meta-data : " + e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Decides per CP type whether consumerVersion needs no update. KOR and JPN need the version-2
     * API only when the daemon DB is past 39. CMA passes when DeviceUtil.isWCN is false; otherwise
     * it needs 200100000 without a daemon update, or the version-2 API with one. TWC follows the
     * same rule with 200000000 as the bound. Other types always pass. Example: TWC in standalone
     * mode (DB 99999, so updating) with version 300100000 fails, since that version is below
     * 300200000.
     */
    public static boolean isWeatherConsumerAlreadyUpdated(Context context, int consumerVersion) {
        String cpType = DeviceUtil.getCPType();
        SLog.d("", "checkWeatherAppVersion : " + cpType);

        boolean updatingDaemonDB = SAWeatherApp.checkUpdatingGearWeatherConsumer(context);
        boolean isConsumerWeatherUsingVersion2Api = isConsumerWeatherUsingVersion2Api(consumerVersion);

        switch (cpType) {
            case "KOR":
            case "JPN":
                return !updatingDaemonDB || isConsumerWeatherUsingVersion2Api;

            case "CMA":
                return !DeviceUtil.isWCN() ||
                        (!updatingDaemonDB && consumerVersion >= EXPECTED_CONSUMER_VERSION_FOR_WCN_V1)
                        || (updatingDaemonDB && isConsumerWeatherUsingVersion2Api);
            case "TWC":
                return (!updatingDaemonDB && consumerVersion >= EXPECTED_CONSUMER_VERSION_FOR_TWC_V1)
                        || (updatingDaemonDB && isConsumerWeatherUsingVersion2Api);

            default:
                return true;
        }
    }

    private static final int EXPECTED_CONSUMER_VERSION_FOR_TWC_V1 = 200000000;
    private static final int EXPECTED_CONSUMER_VERSION_FOR_TIZEN3 = 300000000;

    /**
     * Versions from 300000000 up must reach 300200000, and lower versions must reach 200200000. So
     * 250000000 gives true, while 300100000 gives false even though it is larger.
     */
    private static boolean isConsumerWeatherUsingVersion2Api(int consumerVersion) {
        if (consumerVersion >= EXPECTED_CONSUMER_VERSION_FOR_TIZEN3) {
            return consumerVersion >= EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN3;
        } else {
            return consumerVersion >= EXPECTED_CONSUMER_VERSION_FOR_API_V2_TIZEN2;
        }
    }
}
