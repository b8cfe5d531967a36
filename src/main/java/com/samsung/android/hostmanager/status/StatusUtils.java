/*
 * Answers static questions about a connected wearable and about the host phone. Wearable-side
 * queries turn a peer agent ID into an IStatusManager (through WearableDeviceFactory or
 * ManagerUtils) and read the DeviceInfo it reports: device type, feature map, app list with
 * per-app feature maps and platform version. Host-side checks instead consult the package manager,
 * telephony and sensor services, system properties and the filesystem. A few helpers store
 * per-device values in shared preferences keyed by the type from getDeviceType, so they do nothing
 * when that type cannot be resolved. Lookup failures are logged rather than thrown and end as
 * false, null or empty results.
 */
package com.samsung.android.hostmanager.status;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.watchmanager.plugin.libfactory.floatingfeature.FloatingFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.pm.PMFeatureFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.AppInfo;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.callforward.APIChecker;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.DeviceManager;
import com.samsung.android.hostmanager.manager.IStatusManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static helpers and no per-instance state; the single static field is the log tag.
 */
public final class StatusUtils {

    private static final String TAG = StatusUtils.class.getSimpleName();

    /**
     * Follows the chain factory, device manager, status manager, wearable DeviceInfo, stopping at
     * the first null link. Returns the reported device type, or null when any link is missing or
     * the factory throws DeviceNotSupportedException. Later methods use this value as a
     * preference-key prefix and as a directory name, so a null here disables them.
     */
    public static String getDeviceType(String peerAgentID) {
        String deviceType = null;
        try {
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(peerAgentID);
            IStatusManager statusManager = (deviceManager != null) ? deviceManager.getStatusManager() : null;
            DeviceInfo deviceInfo = (statusManager != null) ? statusManager.getWearableStatus() : null;
            if (deviceInfo != null) {
                deviceType = deviceInfo.getDeviceType();
            } else {
                Log.e(TAG,"ST::StatusUtils::getDeviceType::deviceInfo is null");
            }
        } catch (DeviceNotSupportedException e) {
            // The exception is only printed; deviceType stays null, so the caller gets null
            // instead of an exception.
            e.printStackTrace();
        }
        Log.d(TAG, "ST::StatusUtils::getDeviceType::deviceType = " + deviceType);
        return deviceType;
    }
    /**
     * Uses the same chain as getDeviceType but returns the whole wearable DeviceInfo, or null in
     * the same failure cases.
     */
    public static DeviceInfo getDeviceInfo(String deviceId) {
        Log.i(TAG, "ST::StatusUtils::getDeviceInfo()::deviceID = " + deviceId);
        DeviceInfo deviceInfo = null;
        try {
            DeviceManager deviceManager = WearableDeviceFactory.getInstance().getDeviceManager(deviceId);
            IStatusManager statusManager = (deviceManager != null) ? deviceManager.getStatusManager() : null;
            deviceInfo = (statusManager != null) ? statusManager.getWearableStatus() : null;
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "ST::StatusUtils::getDeviceInfo::deviceType = " + deviceInfo);
        return deviceInfo;
    }
    /**
     * Scans the wearable's reported app list for a package name that matches ignoring case,
     * skipping null entries and entries with a null name. Returns false when the status manager,
     * DeviceInfo or list is missing. For example, a reported 'a.B.c' matches a query of 'a.b.C'.
     */
    public static boolean isSupportAppPackageWearable(String peerAgentID, String packageName) {
        boolean ret = false;

        Log.d(TAG, "ST::StatusUtils::isSupportAppPackageWearable()::deviceID = " + peerAgentID + " packageName = "+packageName);
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                if (appInfoList != null) {
                    Iterator<AppInfo> iter = appInfoList.iterator();
                    while (iter.hasNext()) {
                        AppInfo info = iter.next();
                        if (info !=null) {
                            String gear_package = info.getPackageName();
                            // The reported name is the receiver of equalsIgnoreCase, so a null
                            // packageName argument does not throw; it never matches.
                            if (null != gear_package && gear_package.equalsIgnoreCase(packageName)) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::isSupportAppPackageWearable::deviceInfo = null");
            }
        }
        Log.d(TAG, "ST::StatusUtils::isSupportAppPackageWearable::ret = "+ret);
        return ret;
    }
    /**
     * Looks up the feature key in the wearable's device feature map and returns true only when the
     * stored string equals 'true' ignoring case. A missing key, map or DeviceInfo gives false, and
     * so does any other value such as 'yes' or '1'.
     */
    public static boolean isSupportFeatureWearable(String peerAgentID, String feature) {
        boolean ret = false;
        String value = null;
        Log.i(TAG, "ST::StatusUtils::isSupportFeatureWearable()::deviceID=[" + peerAgentID + "] feature=["+feature+"]");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                HashMap<String, String> deviceFeature = deviceInfo.getDeviceFeature();
                if (deviceFeature != null) {
                    value = deviceFeature.get(feature);
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::isSupportFeatureWearable::deviceInfo is null");
            }
        }
        Log.d(TAG, "ST::StatusUtils::isSupportFeatureWearable::feature=["+feature+"] value=["+value+"]");
        // A null value means the key was absent or some lookup step failed; both cases end as
        // false.
        if (null != value){
            if (value.equalsIgnoreCase("true")) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            Log.e(TAG, "ST::StatusUtils::isSupportFeatureWearable value is null");
            ret = false;
        }

        return ret;
    }
    /**
     * Walks every app reported by the wearable and, in each app's feature map, every key starting
     * with 'requiredPackage' or 'RequiredPackage'. The value for such a key is a nested map, read
     * with the same key. Returns true at the first value exactly equal to packageName, otherwise
     * false. Unlike the feature lookups above, it requires hasWearableStatus() before reading the
     * status.
     */
    public static boolean isRequiredPacakgeWearable(String peerAgentID, String packageName) {
        boolean ret = false;
        Log.i(TAG,"ST::StatusUtils::isRequiredPacakgeWearable()::deviceID=[" + peerAgentID + "] packageName=[" + packageName + "]");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if ((statusManager != null) && statusManager.hasWearableStatus()) {
            // peerAgentID is checked only after the status manager lookup, so a null ID still
            // reaches ManagerUtils.getStatusManager first.
            if (peerAgentID != null) {
                int i = 0;
                DeviceInfo deviceInfo = statusManager.getWearableStatus();
                Log.i(TAG,"ST::StatusUtils::isRequiredPacakgeWearable:: Start to check RequiredPackage");
                if (deviceInfo != null) {
                    // The size is read once, which fixes the loop bound before iterating; each
                    // pass then fetches the list again through getAppInfoList().
                    int appInfoListSize = deviceInfo.getAppInfoList().size();
                    i = 0;
                    while(i < appInfoListSize) {
                        Iterator it = deviceInfo.getAppInfoList().get(i).getFeatures().keySet().iterator();
                        while (it.hasNext()) {
                            String feature = (String)it.next();
                            // Only these two capitalisations of the prefix count:
                            // 'requiredPackage1' and 'RequiredPackage_x' both qualify, while
                            // 'REQUIREDPACKAGE' does not.
                            if (feature.startsWith("requiredPackage") || feature.startsWith("RequiredPackage")) {
                                String li = deviceInfo.getAppInfoList().get(i).getFeatures().get(feature).get(feature);
                                Log.i(TAG,"ST::StatusUtils::isRequiredPacakgeWearable:: Checking list of RequiredPackage=[" + li + "]");
                                // The comparison is case-sensitive, unlike the match in
                                // isSupportAppPackageWearable, and a null packageName never
                                // matches.
                                if (packageName != null && packageName.equals(li)) {
                                    ret = true;
                                    Log.d(TAG,"ST::StatusUtils::isRequiredPacakgeWearable:: packageName=[" + packageName + "] ret="+ret);
                                    return ret;
                                }
                            }
                        }
                        i++;
                    }
                } else {
                    Log.e(TAG,"ST::StatusUtils::isRequiredPacakgeWearable:: deviceInfo is null");
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::isRequiredPacakgeWearable:: deviceID is null");
            }
        }
        Log.d(TAG,"ST::StatusUtils::isRequiredPacakgeWearable::packageName=[" + packageName + "] ret="+ret);
        return ret;
    }
    /**
     * Scans the wearable's app list for entries whose package name equals packageName exactly.
     * Returns true as soon as one of them reports its preloaded flag as the string 'true' in any
     * case. A matching entry with another preloaded value does not end the scan, so a later
     * duplicate entry can still produce true.
     */
    public static boolean isPreloadedPackageWearable(String peerAgentID, String packageName) {
        boolean ret = false;
        Log.i(TAG,"ST::StatusUtils::isPreloadedPackageWearable()::deviceID=[" + peerAgentID + "] packageName=[" + packageName + "]");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if ((statusManager != null) && statusManager.hasWearableStatus()) {
            if (peerAgentID != null) {
                int i = 0;
                DeviceInfo deviceInfo = statusManager.getWearableStatus();
                Log.i(TAG,"ST::StatusUtils::isPreloadedPackageWearable:: Start to check PreloadedPackage");
                if (deviceInfo != null) {
                    int appInfoListSize = deviceInfo.getAppInfoList().size();
                    i = 0;
                    while(i < appInfoListSize) {
                        String li = deviceInfo.getAppInfoList().get(i).getPackageName();
                        // The reported name is the receiver of equals, so a null packageName
                        // argument gives false here rather than throwing.
                        if (li.equals(packageName)) {
                            Log.d(TAG,"ST::StatusUtils::isPreloadedPackageWearable:: package detected");
                            // The preloaded flag is held as a string, so only text equal to 'true'
                            // ignoring case counts.
                            if (deviceInfo.getAppInfoList().get(i).getPreloaded().equalsIgnoreCase("true")) {
                                ret = true;
                                Log.d(TAG,"ST::StatusUtils::isPreloadedPackageWearable::packageName=[" + packageName + "] ret="+ret);
                                return ret;
                            }
                        }
                        i++;
                    }
                } else {
                    Log.e(TAG,"ST::StatusUtils::isPreloadedPackageWearable:: deviceInfo is null");
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::isPreloadedPackageWearable:: deviceID is null");
            }
        }
        Log.d(TAG,"ST::StatusUtils::isPreloadedPacakgeWearable::packageName=[" + packageName + "] ret="+ret);
        return ret;
    }
    /**
     * Mirrors isSupportFeatureWearable but reads the host-side DeviceInfo (getHostStatus) from the
     * wearable's status manager. The peer agent ID still selects which status manager is
     * consulted, and the same rule applies: only the value 'true' counts.
     */
    public static boolean isSupportFeatureHost(String peerAgentID, String feature) {
        boolean ret = false;
        String value = null;
        Log.i(TAG, "ST::StatusUtils::isSupportFeatureHost()::deviceID=[" + peerAgentID + "] feature=[" +feature + "]");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getHostStatus();
            if (deviceInfo != null) {
                HashMap<String, String> deviceFeature = deviceInfo.getDeviceFeature();
                if (deviceFeature != null) {
                    value = deviceFeature.get(feature);
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::isSupportFeatureHost::deviceInfo is null");
            }
        }
        Log.d(TAG, "ST::StatusUtils::isSupportFeatureHost::feature=["+feature+"] value=["+value+"]");
        if (null != value){
            if (value.equalsIgnoreCase("true")) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            Log.e(TAG, "ST::StatusUtils::isSupportFeatureHost value is null");
            ret = false;
        }

        return ret;
    }
    /**
     * Searches each app's feature map for keys starting with 'feature'. Each such key maps to a
     * nested map that holds an 'id' entry plus a value stored under the key itself. The first
     * entry whose id equals appFeatureID ignoring case supplies the result. For example, key
     * 'feature1' mapping to {id='X', feature1='on'} makes a query for 'x' return 'on'. Returns
     * null when nothing matches or a lookup step fails.
     */
    public static String getAppFeatureWearable(String peerAgentID, String appFeatureID) {
        String value = null;
        Log.i(TAG, "ST::StatusUtils::getAppFeatureWearable()::deviceID=[" + peerAgentID + "] feature=[" + appFeatureID + "]");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                ArrayList<AppInfo> appInfoList = deviceInfo.getAppInfoList();
                if (appInfoList != null) {
                    int appInfoListSize = appInfoList.size();
                    for (int i = 0; i < appInfoListSize; i++) {
                        Iterator<String> iter = appInfoList.get(i).getFeatures().keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (key.startsWith("feature")) {
                                Log.i(TAG,"ST::StatusUtils::getAppFeatureWearable::id="+appInfoList.get(i).getFeatures().get(key).get("id")+" found");
                                // The stored id is the receiver, so the comparison ignores case
                                // and a null appFeatureID never matches.
                                if (appInfoList.get(i).getFeatures().get(key).get("id").equalsIgnoreCase(appFeatureID)) {
                                    value = appInfoList.get(i).getFeatures().get(key).get(key);
                                    Log.i(TAG,"ST::StatusUtils::getAppFeatureWearable::ret="+value);
                                    break;
                                }
                            }
                        }
                        // The inner break only leaves the key loop; this check stops the app loop
                        // once a value is found. If the matched entry's stored value is null, the
                        // search goes on into later apps.
                        if (null != value) {
                            break;
                        }
                    }
                }
            } else {
                Log.e(TAG,"ST::StatusUtils::getAppFeatureWearable::deviceInfo is null");
            }
        }
        Log.d(TAG, "ST::StatusUtils::getAppFeatureWearable::appFeatureID=["+appFeatureID+"] value=["+value+"]");
        return value;
    }
    /**
     * Returns the platform version reported by the wearable, or an empty string when the status
     * manager or DeviceInfo cannot be obtained. The result can still be null if the DeviceInfo
     * itself holds null there.
     */
    public static String getGearOSVersion(String peerAgentID) {
        String ret = "";
        Log.d(TAG, "getGearOSVersion()");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                ret = deviceInfo.getDevicePlatformVersion();
            } else {
                Log.e(TAG, "getGearOSVersion::deviceInfo is null");
            }
        }
        return ret;
    }

    /**
     * Combines the host model name with the given wearable model. An empty host model name gives
     * an empty result whatever the inputs. The one special-cased model literal, on the platform
     * literal compared below (any case), is replaced by its variant with a trailing 'T'. Any other
     * non-empty model is appended after an underscore, and a null or empty model leaves the host
     * name alone. For example, host 'H1' with model 'M2' gives 'H1_M2'.
     */
    public static String getGearFakeModel(String devicePlatform , String gearModel) {
        String FakeModel = "";
        String HostModelName = "";
        Log.d(TAG, "getGearFakeModel()2");
        HostModelName = CommonUtils.getModelName();
        Log.d(TAG, "Host model name: " + HostModelName);
        if (!HostModelName.isEmpty()) {
            if (("SM-V700".equals(gearModel))
                    && "tizen".equalsIgnoreCase(devicePlatform)) {
                FakeModel = HostModelName + "_SM-V700T";
            } else if (gearModel != null && !gearModel.isEmpty()) {
                FakeModel = HostModelName + "_" + gearModel;
            } else {
                Log.d(TAG, "getGearFakeModel::gearModel is null or empty");
                FakeModel = HostModelName;
            }
        }
        Log.d(TAG, "getGearFakeModel()-->FakeModel: " + FakeModel);
        return FakeModel;
    }
    /**
     * Builds the same combination as the two-argument overload, but takes the platform from the
     * wearable's DeviceInfo and the model from a per-device preference read through PrefUtils
     * under MODELNAME. If the status lookup fails, the platform stays empty, so the special-cased
     * model falls through to the plain underscore form.
     */
    public static String getGearFakeModel(String peerAgentID) {
        String devicePlatform = "";
        String gearModel = "";
        String HostModelName = "";
        String FakeModel = "";
        Log.d(TAG, "getGearFakeModel()");
        IStatusManager statusManager = null;
        try {
            statusManager = ManagerUtils.getStatusManager(peerAgentID);
        } catch (DeviceNotSupportedException e) {
            e.printStackTrace();
        }
        if (statusManager != null) {
            DeviceInfo deviceInfo = statusManager.getWearableStatus();
            if (deviceInfo != null) {
                devicePlatform = deviceInfo.getDevicePlatform();
            } else {
                Log.e(TAG, "getGearFakeModel::deviceInfo is null");
            }
        }
        // The model comes from stored preferences rather than DeviceInfo, so it depends on a value
        // written earlier to that file for this ID.
        gearModel = PrefUtils.getPreferenceWithFilename(
                HMApplication.getAppContext(), peerAgentID,
                "bnr_wearableinfoforsamsungapps",
                "MODELNAME");
        HostModelName = CommonUtils.getModelName();
        Log.d(TAG, "Host model name: " + HostModelName);
        if (!HostModelName.isEmpty()) {
            if (("SM-V700".equals(gearModel))
                    && "tizen".equalsIgnoreCase(devicePlatform)) {
                FakeModel = HostModelName + "_SM-V700T";
            } else if (gearModel != null && !gearModel.isEmpty()) {
                FakeModel = HostModelName + "_" + gearModel;
            } else {
                Log.d(TAG, "getGearFakeModel::gearModel is null or empty");
                FakeModel = HostModelName;
            }
        }
        Log.d(TAG, "getGearFakeModel()-->FakeModel: " + FakeModel);
        return FakeModel;
    }
    /**
     * Stores value under '<deviceType>_timestamp' in the hmStatus_timestamp preference file; for
     * example, type 'T1' stores under 'T1_timestamp'. When the type cannot be resolved, only an
     * error is logged and nothing is written. apply() writes to disk asynchronously.
     */
    public static void putTimeStampFromPref(String peerAgentID,String value){
        Log.d(TAG,"ST::putTimeStampFromPref TIMESTAMP PUT!!::"+value);
        String deviceType = getDeviceType(peerAgentID);
        if (deviceType != null) {
            SharedPreferences settings = HMApplication.getAppContext().
                    getSharedPreferences("hmStatus_timestamp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(deviceType + "_timestamp", value);
            editor.apply();
        } else {
            Log.e(TAG,"ST::deviceType is null");
        }
    }
    /**
     * Writes value under '<deviceType>_gmVer' in hmStatus_property, the same file and key that
     * getGMVerPref reads. Devices that share a type therefore share one stored value.
     */
    public static void putGMVerPref(String peerAgentID,String value) {
        Log.d(TAG,"ST::putGMVerPref::"+value);
        String deviceType = getDeviceType(peerAgentID);
        if (deviceType != null) {
            SharedPreferences settings = HMApplication.getAppContext().
                    getSharedPreferences("hmStatus_property", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(deviceType + "_gmVer", value);
            editor.apply();
        } else {
            Log.e(TAG,"ST::deviceType is null");
        }
    }
    /**
     * Returns null when the device type is unknown, but an empty string when the type is known and
     * nothing has been stored, so callers see two different empty results.
     */
    public static String getGMVerPref(String peerAgentID) {
        String value = null;
        String deviceType = getDeviceType(peerAgentID);
        if (deviceType != null) {
            SharedPreferences settings = HMApplication.getAppContext().
                    getSharedPreferences("hmStatus_property", Context.MODE_PRIVATE);
            value = settings.getString(deviceType + "_gmVer", "");
        } else {
            Log.e(TAG,"ST::deviceType is null");
        }
        return value;
    }
    /**
     * Decides whether the host can handle voice calls. When CommonUtils.isSamsungDevice() is true,
     * voice capability comes from the system-property helper: tablets need only that, while other
     * devices also need the telephony system feature. On other hosts, any phone type other than
     * PHONE_TYPE_NONE counts as voice capable, and both that and the telephony feature must hold.
     */
    public static boolean supportTelephony(Context context) {
        boolean ret = false;
        boolean supportVoiceCall = false;
        boolean hasSystemFeatureTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        if (CommonUtils.isSamsungDevice()) {
            if (SystemPropertyFactory.getAndroidSystemProperty().isVoiceCapable(context) == true) {				// work on both phone and tablet
                supportVoiceCall = true;
            }
            // On this branch tablets ignore the telephony feature flag; only the voice-capable
            // result decides.
            if (CommonUtils.isTablet(context)) {
                ret = supportVoiceCall;
            } else {
                if (hasSystemFeatureTelephony && supportVoiceCall) {
                    ret = true;
                }
            }
        } else {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                supportVoiceCall = false;
            } else {
                supportVoiceCall = true;
            }
            Log.i(TAG, "ST::StatusUtils::supportTelephony::supportVoiceCall others " + supportVoiceCall);

            if (hasSystemFeatureTelephony && supportVoiceCall) {
                ret = true;
            }
        }

        Log.i(TAG, "ST::StatusUtils::supportTelephony::hasSystemFeatureTelephony " + hasSystemFeatureTelephony+" supportVoiceCall "+supportVoiceCall);
        return ret;
    }
    /**
     * Returns the telephony system feature flag, except on tablets for which
     * CommonUtils.isSamsungDevice() is true. There the answer is whether the messaging package
     * chosen by getMessagePackageName is installed. The install check runs on every call, even
     * when its result goes unused.
     */
    public static boolean supportMessaging(Context context) {
        boolean hasSystemFeatureTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        boolean installMessageApp = CommonUtils.isInstalledApplication(context, getMessagePackageName(context));

        if (CommonUtils.isTablet(context) && CommonUtils.isSamsungDevice()) {
            hasSystemFeatureTelephony = installMessageApp;
        }

        Log.i(TAG, "ST::StatusUtils::supportMessaging "+hasSystemFeatureTelephony);
        return hasSystemFeatureTelephony;
    }
    /**
     * Starts from the fixed default package and, only when CommonUtils.isSamsungDevice() is true,
     * asks the floating-feature store for a configured name, with the default as fallback. A
     * configured name equal to the default returns at once. A different name is adopted only if
     * the package manager finds it installed; otherwise the default is kept. Any other exception
     * also leaves the default in place.
     */
    public static String getMessagePackageName(Context context) {
        String MessagePackageName = "com.android.mms"; // default == M OS

        if (CommonUtils.isSamsungDevice()) {
            try {
                Log.d(TAG, "getMessagePackageName");
                String checkPkgName = FloatingFeatureFactory.get().getString("SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME", MessagePackageName);
                if(MessagePackageName.equals(checkPkgName)) {
                    Log.d(TAG, "getMessagePackageName M OS ");
                    return MessagePackageName;
                }

                try {
                    Log.d(TAG, "getMessagePackageName N OS ");
                    // getPackageInfo serves only as an existence probe: NameNotFoundException
                    // skips the assignment below and leaves the default.
                    context.getPackageManager().getPackageInfo(checkPkgName, 0);
                    MessagePackageName = checkPkgName;
                }catch(PackageManager.NameNotFoundException e) {
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return MessagePackageName;
    }
    /**
     * Returns true only on a device for which CommonUtils.isSamsungDevice() holds and that: has
     * default accelerometer, gyroscope and proximity sensors; has an accelerometer name containing
     * neither listed fragment; is not a tablet; and does not report both the folder-type and
     * dual-LCD features from PMFeatureFactory. Each failed condition returns early or leaves ret
     * false, with a log line naming the reason.
     */
    public static boolean supportSmartRelay(Context context) {
        boolean ret = false;

        boolean isSamsung = CommonUtils.isSamsungDevice();
        if (!isSamsung) {
            return ret;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // A single missing sensor ends the check with false; the order only affects which reason
        // is logged.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            Log.i(TAG, "ST::StatusUtils::supportSmartRelay::ACCELEROMETER sensor is null");
            return ret;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            Log.i(TAG, "ST::StatusUtils::supportSmartRelay::GYROSCOPE sensor is null");
            return ret;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            Log.i(TAG, "ST::StatusUtils::supportSmartRelay::PROXIMITY sensor is null");
            return ret;
        }

        String sensorName = null;
        // The accelerometer is fetched again for its name; the earlier check has already returned
        // if it was null.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null) {
            sensorName = accelerometerSensor.getName();
        } else {
            Log.i(TAG, "ST::StatusUtils::supportSmartRelay::accelerometerSensor is null");
        }

        Boolean sensorNameContains = false;
        if (sensorName != null) {
            // A substring match anywhere in the name counts, so any name containing either
            // fragment disables the feature.
            sensorNameContains = (sensorName.contains("MPU-6050") || sensorName.contains ("LSM330"));
        }
        Log.d(TAG, "ST::StatusUtils::supportSmartRelay::accelerometerSensor.getName() = "+sensorName);
        if (sensorNameContains) {
            Log.d(TAG, "ST::StatusUtils::supportSmartRelay::accelerometerSensor name contained true so will return false");
        } else {
            if (CommonUtils.isTablet(context)) {
                Log.d(TAG, "ST::StatusUtils::supportSmartRelay::this is tablet model, so will return false");
            } else if (!CommonUtils.isSamsungDevice()) {
                Log.d(TAG, "ST::StatusUtils::supportSmartRelay::this is not samsung device , so will return false");
            } else if (Boolean.valueOf(
                    context.getPackageManager().hasSystemFeature(PMFeatureFactory.get().FEATURE_FOLDER_TYPE()) &&
                            context.getPackageManager().hasSystemFeature(PMFeatureFactory.get().FEATURE_DUAL_LCD()))) {
                Log.d(TAG, "ST::StatusUtils::supportSmartRelay::this is folder type device , so will return false");
            } else {
                ret = true;
            }
        }
        return ret;
    }
    /**
     * Derives the shared app-data base by cutting this app's files path just before its own
     * package name. It then checks whether a fixed subdirectory inside another package's data
     * directory exists. For example, '<base>/<this package>/files' becomes '<base>/', and the
     * checked path is that base plus the input-method package and subdirectory named below. Only
     * existence is tested; nothing inside is read.
     */
    public static boolean supportSwiftKey(Context context) {
        boolean ret = false;
        String appDataDir = context.getFilesDir().getAbsolutePath();
        // Precondition: the files path must contain the application context's package name, since
        // an index of -1 makes substring throw StringIndexOutOfBoundsException.
        String mBasePath = appDataDir.substring(0,
                appDataDir.indexOf(HMApplication.getAppContext()
                        .getPackageName()));
        String sipDir =
                mBasePath + "com.sec.android.inputmethod" + "/app_SwiftKey";

        File sipDirFile = new File(sipDir);
        if (sipDirFile.exists()) {
            ret = true;
            Log.d(TAG, "ST::StatusUtils::supportSwiftKey::WordsTransfer: sipDir exists");
        } else {
            ret = false;
            Log.d(TAG,
                    "ST::StatusUtils::isSupportSwiftKey::WordsTransfer: sipDir NOT exists, sipDir="
                            + sipDirFile);
        }
        return ret;
    }
    /**
     * Tablets always get false. When Build.MANUFACTURER matches the literal below ignoring case,
     * support requires two things: a broadcast receiver guarded by either the granted or the plain
     * private permission, and the assurance package being enabled. The granted query runs first;
     * the plain one runs only when the granted query finds nothing. Every other manufacturer gets
     * true without any checks.
     */
    public static boolean supportSafetyAssistance(Context context) {
        boolean ret = false;
        boolean grantedAvailable = false;
        boolean isManufactureSamsung = false;

        if (CommonUtils.isTablet(context)) {
            return ret;
        }

        isManufactureSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");
        if (isManufactureSamsung) {
            grantedAvailable = isSafetyAssistanceReceiverRegisteredGrant(context);
            if (!grantedAvailable) {
                ret = isSafetyAssistanceReceiverRegistered(context);
            } else {
                ret = true;
            }
            // && short-circuits, so the enabled check runs only when a receiver was found; a found
            // receiver whose package the user disabled still ends as false.
            if (ret && isPackageEnabled(context, "com.sec.android.app.safetyassurance")) {
                ret = true;
            } else {
                ret = false;
            }
            Log.d(TAG, "ST::StatusUtils::supportSafetyAssistance " + ret);
        } else {
            ret = true;
            Log.d(TAG, "ST::StatusUtils::supportSafetyAssistance true for non-samsung");
        }
        return ret;
    }

    /**
     * Queries receivers for the granted trigger action with the granted MIME type. Returns true if
     * any resolved receiver declares exactly the granted private permission. Receivers with
     * another permission or none are ignored, and the loop continues after a match without
     * changing the result.
     */
    private static boolean isSafetyAssistanceReceiverRegisteredGrant(Context context) {
        boolean ret = false;

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA_GRANTED");
        intent.setType("emergencymessage/granted/URI");
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0);

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
            while (iterator.hasNext()) {
                ResolveInfo info = iterator.next();
                if (info.activityInfo != null 
					&& "com.sec.android.app.safetyassurance.permission.PRIVATE_GRANTED".equals(info.activityInfo.permission)) {
                    ret = true;
                }
            }
        }

        Log.i(TAG, "ST::StatusUtils::isSafetyAssistanceReceiverRegisteredGrant " + ret);
        return ret;
    }
    /**
     * Runs the same query as the granted variant but with the plain trigger action, MIME type and
     * permission; supportSafetyAssistance calls it only when the granted query returned false.
     */
    private static boolean isSafetyAssistanceReceiverRegistered(Context context) {
        boolean ret = false;

        Intent intent = new Intent();
        intent.setAction("android.intent.action.SAFETY_MESSAGE_TRIGGER_WITH_MEDIA");
        intent.setType("emergencymessage/URI");
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 0);

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
            while(iterator.hasNext()) {
                ResolveInfo info = iterator.next();
                if (info.activityInfo != null && "com.sec.android.app.safetyassurance.permission.PRIVATE".equals(info.activityInfo.permission)) {
                    ret = true;
                }
            }
        }

        Log.i(TAG,"ST::StatusUtils::isSafetyAssistanceReceiverRegistered " + ret);
        return ret;
    }
    /**
     * Treats every enabled setting other than DISABLED and DISABLED_USER as enabled, so DEFAULT,
     * ENABLED and DISABLED_UNTIL_USED all return true. The package manager reports an unknown
     * package with IllegalArgumentException, which becomes false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            int setting = context.getPackageManager().getApplicationEnabledSetting(packageName);
            if(PackageManager.COMPONENT_ENABLED_STATE_DISABLED != setting && PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER != setting) { 
                Log.v(TAG, "StatusUtils::isPackageEnabled::"+packageName+" is enabled");
                return true;
            } else {
                Log.v(TAG, "StatusUtils::isPackageEnabled::"+packageName+" is diabled");
                return false;
            }
        } catch(IllegalArgumentException e) {
            Log.v(TAG, "StatusUtils::isPackageEnabled::"+packageName+" is not installed");
            return false;
        }
    }
    /**
     * Counts a package as preloaded when its flags include FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP,
     * so an updated system app still qualifies; a package the manager cannot find gives false.
     */
    public static boolean isPreloadedApplication(Context context, String packageName) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null; 
        try {
            info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            result = ((info.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0) ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }
    /**
     * The TelephonyManager comes from the application context rather than the passed one; the
     * passed context is only forwarded to CommonUtils.
     */
    public static String getMCC(Context context){
        return CommonUtils.getMCC(context, ((TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)));
    }
    /**
     * Gets its TelephonyManager the same way as getMCC, from the application context.
     */
    public static String getMNC(Context context){
        return CommonUtils.getMNC(context, ((TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)));
    }
    /**
     * Reads the line-1 number from the default TelephonyManager, and checkCorrectPhoneNumer turns
     * a null or empty result into 'unknown'. On dual-SIM hosts where CommonUtils.get2SimValue() is
     * '1', that result is replaced by the second SIM's number. This number comes from the service
     * name APIChecker supplies and is normalised the same way. Every path passes through
     * checkCorrectPhoneNumer, so the result is never null or empty.
     */
    public static String getPhoneNumber(Context ctx){
        String ret = null;
        Log.i(TAG,"StatusUtils::getPhoneNumber()::getPhoneNumber starts");
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            ret = telephonyManager.getLine1Number();
        } else {
            Log.e(TAG,"StatusUtils::getPhoneNumber::telephonyManager is null");
        }
        CommonUtils.printPhoneNumber(TAG, "StatusUtils::getPhoneNumber::getPhoneNumber before checking", ret);
        ret = checkCorrectPhoneNumer(ret);
        CommonUtils.printPhoneNumber(TAG, "StatusUtils::getPhoneNumber::getPhoneNumber after checking", ret);

        boolean hasTwoSim = CommonUtils.hasTwoSim();
        Log.d(TAG, "StatusUtils::getPhoneNumber::hasTwoSim ["+hasTwoSim+"]");
        if (hasTwoSim){
            // Only the value '1' switches to the second SIM; any other value keeps the first SIM's
            // normalised number.
            if(CommonUtils.get2SimValue().equals("1"))	{
                Log.d(TAG, "StatusUtils::getPhoneNumber::SIM2 :: try to get phone number");
                TelephonyManager telephonyManager2= (TelephonyManager) ctx.getSystemService(APIChecker.getTelephonyService2());
                if (telephonyManager2 != null) {
                    ret = telephonyManager2.getLine1Number();
                } else {
                    Log.e(TAG,"StatusUtils::getPhoneNumber::SIM2 :: telephonyManager is null");
                    ret = null;
                }
                CommonUtils.printPhoneNumber(TAG, "StatusUtils::getPhoneNumber::SIM2 :: getPhoneNumber before checking", ret);

                ret = checkCorrectPhoneNumer(ret);
                CommonUtils.printPhoneNumber(TAG, "StatusUtils::getPhoneNumber::SIM2 :: getPhoneNumber after checking", ret);
                Log.d(TAG, "StatusUtils::getPhoneNumber::SIM2 :: lets change phone number");
            }
        }

        CommonUtils.printPhoneNumber(TAG, "StatusUtils::getPhoneNumber::getPhoneNumber return", ret);
        return ret;
    }
    /**
     * TextUtils.isEmpty covers both null and the empty string, so either becomes 'unknown'; any
     * other string, including whitespace only, passes through unchanged.
     */
    private static String checkCorrectPhoneNumer(String phoneNumber) {
        String result = phoneNumber;
        if (TextUtils.isEmpty(result)) {
            result = "unknown";
        }
        return result;
    }
    /**
     * Builds '<filesDir>/<deviceType>/<filename>', giving each device type its own subdirectory;
     * for example, files dir '/f', type 'T1' and file 'a.xml' give '/f/T1/a.xml'. Returns null
     * when the type cannot be resolved. Only the path string is built; no directory is created.
     */
    public static String getDataFileDirAsType(Context context, String filename,
            String peerAgentID) {
        String fileDir = null;
        String deviceType = StatusUtils.getDeviceType(peerAgentID);
        if (deviceType == null) {
            Log.e(
                    TAG,
                    "getDataFileDir() deviceType is null... cannot get data file path!!");
            return null;
        }
        fileDir = context.getFilesDir().getAbsolutePath() + File.separator
                + deviceType + File.separator + filename;
        Log.i(TAG, "getDataFileDirAsType() : " + fileDir);
        return fileDir;
    }
    /**
     * Reads DEFAULT_PD_CLASSNAME from the bnr_deviceinfo preference file and returns an empty
     * string when nothing was stored.
     */
    public static String getDefaultPDPressingClassName(Context context) {
        return context.getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE).getString("DEFAULT_PD_CLASSNAME", "");
    }
    /**
     * Reads the country property by reflection on the hidden SystemProperties class. Any failure,
     * including a missing class or method, is logged and returns the literal text 'null' rather
     * than a Java null.
     */
    public static String getCountryCode() {
        String csc_model = "null";
        try {
            Class<?> c = null;
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // get is static, so Method.invoke ignores the receiver argument; only the key matters.
            csc_model = (String) get.invoke(c, "ro.csc.countryiso_code");
            Log.d(TAG, "country code:" + csc_model);
        } catch (Exception e) {
            // Reflection wraps failures in InvocationTargetException, so the log prefers the
            // underlying cause; when there is none, it logs the current csc_model value instead.
            Throwable cause = e.getCause();
            Log.e(TAG, "exception occurs by "
                    + (cause != null ? cause.toString() : csc_model));
        }
        return csc_model;
    }
}
