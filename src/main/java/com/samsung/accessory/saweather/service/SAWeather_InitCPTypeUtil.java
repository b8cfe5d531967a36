/*
 * Decides which weather content provider (CP) type the app uses when paired with a wearable, then
 * initializes the app with that type. initCpType registers a listener on a singleton wrapper and
 * binds to the host manager service. Once the service connects, the wrapper stores the wearable
 * weather app's version strings in preferences, fetches the first wearable's DeviceInfo, and hands
 * it to the listener. When DeviceUtil reports a Samsung device, the listener takes the type from
 * installed weather daemon packages; otherwise it uses the wearable's sales code, with "TWC" as
 * the fallback. It may then upgrade the database, and it saves the chosen type, calls
 * SAWeatherApp.init and unbinds.
 */
package com.samsung.accessory.saweather.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.accessory.saweather.SAWeatherApp;
import com.samsung.accessory.saweather.common.SAWeatherSharedPreferences;
import com.samsung.accessory.saweather.common.SAWeather_Util;
import com.samsung.accessory.saweather.convertdb.ConvertUpgradeDBHelper;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.weather.common.WeatherSDKCommon;
import com.samsung.android.weather.common.base.utils.DeviceUtil;
import com.samsung.android.weather.common.base.utils.SLog;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;
import com.samsung.android.weather.service.provider.util.RetrieverUtil;

import java.util.List;

class SAWeather_InitCPTypeUtil {

    /**
     * Used when no daemon type applies and the wearable sales code is not one of those searched.
     */
    private static final String DEFAULT_CPTYPE = "TWC";

    private static class HMConstants {
        public static final String[] SALES_CODE_EUR = {"BTU", "XEF"};
        public static final String[] SALES_CODE_USA = {"ATT", "XAR", "SPR", "TMB", "VZW"};
        public static final String[] SALES_CODE_CHN = {"CHC"};
        public static final String[] SALES_CODE_KOR = {"SKC", "SKO", "KOO", "K01", "KTC", "KTO", "LUC", "LUO"};

        /**
         * Only these two rows are searched, and the row index also selects the type from
         * CP_LIST_NET_V1 or CP_LIST_NET_V2: row 0 maps to CMA or HUA, and row 1 maps to KOR.
         */
        public static final String[][] SALES_CODES = {HMConstants.SALES_CODE_CHN, HMConstants.SALES_CODE_KOR};
        public static final String[] CP_LIST_NET_V1 = {"CMA", "KOR"};
        public static final String[] CP_LIST_NET_V2 = {"HUA", "KOR"};

    }

    /**
     * Pairs of package name and CP type, checked in this order; the first installed package
     * decides the type.
     */
    private static final String[][] DAEMON_CP_LIST = new String[][]{
            {"com.sec.android.widgetapp.ap.hero.accuweather", "ACC"},
            {"com.sec.android.widgetapp.ap.hero.cmaweather", "CMA"},
            {"com.sec.android.widgetapp.ap.hero.kweather", "KOR"},
            {"com.sec.android.widgetapp.ap.hero.weathernewsjp", "JPN"}
    };

    /**
     * Called once the host manager is connected; mWearableInfo may be null if no wearable status
     * could be read.
     */
    private static final SAWeather_IUHostManager.OnPostConnectedListener INIT_CP_LISTENER =
            new SAWeather_IUHostManager.OnPostConnectedListener() {
                @Override
                public void onPostConnected(Context context, DeviceInfo mWearableInfo) {

                    if (mWearableInfo != null) {
                        DeviceUtil.setWearableSalesCode(mWearableInfo.getSalesCode());
                    }

                    boolean isSamsungDevice = DeviceUtil.isSamsungDevice(context);
                    // On a non-Samsung device the daemon lookup is skipped, so cpType stays null
                    // and the sales-code path below is taken.
                    String cpType = isSamsungDevice ? getCPTypeUsingDaemon(context) : null;

                    // Network V2 has no CMA provider, so the China CP type is replaced
                    if (isSamsungDevice && "CMA".equals(cpType)
                            && !SAWeather_Util.isUsingNetworkV1()) {
                        if (DeviceUtil.supportBixby()) {
                            cpType = "WCN";
                        } else {
                            cpType = SAWeatherApp.CPTYPE_HUA;
                        }
                        SLog.d("", "INIT_CP_LISTENER] Using V2. Change China CP : cpType=" + cpType);
                    }

                    // Example: a wearable sales code of "chc" matches "CHC" in row 0 ignoring
                    // case, so the type becomes CMA on network V1 or HUA on V2; an unknown code,
                    // or the empty string used when there is no wearable info, leaves "TWC".
                    if (!isSamsungDevice || cpType == null) {
                        // Set first so that it stays in effect when no sales code below matches.
                        DeviceUtil.setFakeCPType(DEFAULT_CPTYPE);
                        String wearableSalesCode = (mWearableInfo != null) ? mWearableInfo.getSalesCode() : "";

                        SLog.d("", "WerableSalesCode : " + wearableSalesCode);
                        salesCodeLoop:
                        for (int i = 0; i < HMConstants.SALES_CODES.length; i++) {
                            for (int j = 0; j < HMConstants.SALES_CODES[i].length; j++) {

                                String sales_code = HMConstants.SALES_CODES[i][j];

                                if (wearableSalesCode.equalsIgnoreCase(sales_code)) {
                                    if (SAWeather_Util.isUsingNetworkV1()) {
                                        SLog.d("", "initAppFeatureWearable] nonSamsungDevice CPType using wearable sales code : CpType : " + HMConstants.CP_LIST_NET_V1[i]);
                                        DeviceUtil.setFakeCPType(HMConstants.CP_LIST_NET_V1[i]);
                                    } else {
                                        SLog.d("", "initAppFeatureWearable] nonSamsungDevice CPType using wearable sales code : CpType : " + HMConstants.CP_LIST_NET_V2[i]);
                                        DeviceUtil.setFakeCPType(HMConstants.CP_LIST_NET_V2[i]);
                                    }
                                    // Leaves both loops at the first match.
                                    break salesCodeLoop;
                                }
                            }
                        }
                        SLog.d("", "initAppFeatureWearable] need to upgrade DB");
                        // On this path the DB upgrade runs every time, whereas the Samsung path
                        // checks the daemon division first.
                        ConvertUpgradeDBHelper.upgradeDB(context);
                    } else {
                        DeviceUtil.setFakeCPType(cpType);
                        SLog.d("", "INIT_CP_LISTENER] SamsungDevice CPTypeUsing Daemon : cpType=" + cpType);

                        // No daemon division in the DB means the DB still has to be upgraded
                        String DaemonDivision = RetrieverUtil.getDaemonDivision(context);
                        if (DaemonDivision == null) {
                            SLog.d("", "INIT_CP_LISTENER] need to upgrade DB");
                            ConvertUpgradeDBHelper.upgradeDB(context);
                        }
                    }
                    // Saving, initializing and unbinding happen on both paths, and unbinding ends
                    // this one-shot connection.
                    SAWeatherSharedPreferences.setInitCpType(context, DeviceUtil.getCPType());
                    SAWeatherApp.init(context);
                    SAWeather_IUHostManager.getInstance(context).unbindService();
                }
            };

    /**
     * Binding is asynchronous, so the CP type is only set later, when onPostConnected runs;
     * callers cannot rely on it right after this returns.
     */
    public static void initCpType(Context context) {
        SAWeather_IUHostManager mIUHostManager = SAWeather_IUHostManager.getInstance(context);
        mIUHostManager.registerListener(INIT_CP_LISTENER);
        mIUHostManager.bindService();
    }

    /**
     * Returns the first installed legacy daemon's type. Failing that, when the unified daemon
     * package is present, it returns the initial CP type from its DB (DB version 35 or later) or
     * else DeviceUtil's CP type. Otherwise it returns null, which sends the caller down the
     * sales-code path.
     */
    private static String getCPTypeUsingDaemon(Context context) {
        String cpType;
        boolean isDefaultDaemon = false;
        PackageManager pm = context.getPackageManager();

        for (int i = 0; i < DAEMON_CP_LIST.length; i++) {
            try {
                // A missing package throws NameNotFoundException, which is logged before the next
                // entry is tried.
                final PackageInfo pi = pm.getPackageInfo(DAEMON_CP_LIST[i][0], PackageManager.GET_META_DATA);
                if (pi != null) {
                    SLog.d("", "getCPTypeUsingDaemon] " + DAEMON_CP_LIST[i][1]);
                    return DAEMON_CP_LIST[i][1];
                }
            } catch (PackageManager.NameNotFoundException e) {
                SLog.d("", "getCPTypeUsingDaemon] NameNotFoundException > " + e.getLocalizedMessage());
            }
        }

        try {
            final PackageInfo piDaemon
                    = pm.getPackageInfo("com.sec.android.daemonapp", PackageManager.GET_META_DATA);
            SLog.d("", "getCPTypeUsingDaemon] ONE PACKAGE exist=" + piDaemon);
            if (piDaemon != null) {
                try {
                    // Any failure reading the DB is caught, so the method still falls back to
                    // DeviceUtil.getCPType below.
                    if (WeatherSDKCommon.getConfig().getContentResolverReceiverDBVersion() >= 35) {
                        String initDBCPType
                                = DBRetriever.getInstance(context).getSettingInfo().getInitialCpType();
                        if (initDBCPType != null) {
                            SLog.d("", "Daemon has init db cptype column, so we'll use this. initDBCPType : " + initDBCPType);
                            return initDBCPType;
                        }
                    }
                } catch (Exception e2) {
                    SLog.d("", "getCPTypeUsingDaemon] DB Exception..");
                }
                // Reached whenever the unified daemon package exists but its DB gave no type.
                isDefaultDaemon = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SLog.d("", "getCPTypeUsingDaemon] NameNotFoundException > " + e.getLocalizedMessage());
        }

        if (isDefaultDaemon) {
            cpType = DeviceUtil.getCPType();
            SLog.d("", "getCPTypeUsingDaemon] com.sec.android.daemonapp, cpType=" + cpType);
            return cpType;
        }

        SLog.d("", "getCPTypeUsingDaemon] not found cp type, return default cp type ACCU");
        return null;
    }

    /**
     * Singleton wrapper around the host manager binding; it keeps the Context from the first
     * getInstance call and only the listener registered last.
     */
    private static class SAWeather_IUHostManager {

        private static final String CONSUMER_WETHER_PACKAGE = "com.samsung.weather";
        private static SAWeather_IUHostManager instance;
        /**
         * Static, so it is shared across instances; it is cleared when the service disconnects.
         */
        private static IUHostManagerInterface mIUHostManager;
        private boolean mIsBound = false;
        private Context mContext;
        private OnPostConnectedListener mOnConnectedListener = null;
        private DeviceInfo mWearableInfo = null;

        private final ServiceConnection mHMServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                SLog.d("", "mHMServiceConn_onServiceDisconnected]");
                mIUHostManager = null;
                // Also unbinds and clears the flag, so the next bindService call binds again.
                mContext.unbindService(mHMServiceConn);
                mIsBound = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SLog.d("", "mHMServiceConn_onServiceConnected]");
                mIUHostManager = IUHostManagerInterface.Stub.asInterface(service);

                // Versions and device info are loaded before the listener runs because the
                // listener reads mWearableInfo.
                initConsumerWeatherVersion(mContext);
                initConsumerDeviceInfo();

                if (mOnConnectedListener != null) {
                    mOnConnectedListener.onPostConnected(mContext, mWearableInfo);
                }
            }
        };

        private SAWeather_IUHostManager(Context context) {
            SLog.d("", "SAWeather_DeviceCheck] calling constructor register listener of Manager");
            mContext = context;
        }

        public static synchronized SAWeather_IUHostManager getInstance(Context context) {
            if (instance == null) {
                instance = new SAWeather_IUHostManager(context);
            }
            return instance;
        }

        public void registerListener(OnPostConnectedListener listener) {
            mOnConnectedListener = listener;
        }

        public void bindService() {
            // The intent is limited to this app's own package.
            Intent hmIntent = new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            String pkgName = mContext.getPackageName();
            hmIntent.setPackage(pkgName);

            SLog.d("", "bindService] mIsBound = " + mIsBound);

            // Binds again if an earlier bind failed or the interface was lost; mIsBound records
            // whether bindService accepted the request.
            if (!mIsBound || mIUHostManager == null) {
                SLog.d("", "bindService] do bind service");
                mIsBound = mContext.bindService(hmIntent, mHMServiceConn, Context.BIND_AUTO_CREATE);
            }
        }

        public void unbindService() {
            SLog.d("", "unbindService] unbind called");

            if (mIsBound && mContext != null) {
                try {
                    // Cleared before unbinding, so even a failing unbind leaves the wrapper ready
                    // to bind again.
                    mIsBound = false;
                    SLog.d("", "unbindService] do unbind");
                    mContext.unbindService(mHMServiceConn);
                } catch (Exception e) {
                    SLog.d("", "unbindService] " + e.getMessage());
                }
            }
        }

        private void initConsumerDeviceInfo() {
            SLog.d("", "initConsumerDeviceInfo]");

            // Without the interface the wrapper is marked unbound, so a later bindService retries.
            if (mIUHostManager == null) {
                SLog.e("", "initConsumerDeviceInfo] mIUHostManager IS NULL");
                mIsBound = false;
                return;
            }

            List<DeviceInfo> deviceInfoList = null;
            try {
                deviceInfoList = mIUHostManager.getAllWearableStatus();
            } catch (RemoteException e) {
                SLog.e("",e.getMessage(),e);
            }

            if (deviceInfoList == null) {
                SLog.d("", "initConsumerDeviceInfo] Unable to retrieve device list, so return");
                return;
            }

            if (deviceInfoList.size() > 0) {
                try {
                    // Only the first wearable in the list is used, and if this call throws,
                    // mWearableInfo keeps its previous value.
                    mWearableInfo = mIUHostManager.getWearableStatus(deviceInfoList.get(0).getDeviceID());

                    if (mWearableInfo == null) {
                        SLog.d("", "initConsumerDeviceInfo] Unable to retrieve deviceInfo, so return");
                        return;
                    }
                } catch (RemoteException e) {
                    SLog.e("",e.getMessage(),e);
                }
            }
        }

        private void initConsumerWeatherVersion(Context context) {
            if (mIUHostManager==null) {
                SLog.e("","initConsumerWeatherVersion: mIUHostManager is null");
                return;
            }
            try {
                // The model name read first forms the preference file name for the next two reads:
                // a model name M gives the file "M_bnr_installed_wgt_only_app" with the keys
                // "com.samsung.weather_appVersion" and "com.samsung.weather_appUpdateVersion".
                String wearableModelName = mIUHostManager.getPreferenceWithFilename(null, "bnr_wearableinfoforsamsungapps", "MODELNAME");
                String consumerVersion = mIUHostManager.getPreferenceWithFilename(null, wearableModelName + "_bnr_installed_wgt_only_app", CONSUMER_WETHER_PACKAGE + "_appVersion");
                String consumerUpdateVersion = mIUHostManager.getPreferenceWithFilename(null, wearableModelName + "_bnr_installed_wgt_only_app", CONSUMER_WETHER_PACKAGE + "_appUpdateVersion");

                SAWeatherSharedPreferences.setConsumerVersion(context, consumerVersion);
                SAWeatherSharedPreferences.setConsumerUpdateVersion(context, consumerUpdateVersion);

                SLog.d("", "initConsumerWeatherVersion : " + wearableModelName + " " + consumerVersion + " " + consumerUpdateVersion);

            } catch (Exception e) {
                SLog.d("", "initConsumerWeatherVersion Failed");
                // On any failure both stored versions are reset to null, so stale values are not
                // kept.
                if (context != null) {
                    SAWeatherSharedPreferences.setConsumerVersion(context, null);
                    SAWeatherSharedPreferences.setConsumerUpdateVersion(context, null);
                }
                SLog.e("",e.getMessage(),e);
            }

        }

        /**
         * Invoked from onServiceConnected after the device info has been loaded.
         */
        interface OnPostConnectedListener {
            void onPostConnected(Context context, DeviceInfo mWearableInfo);
        }

    }

}
