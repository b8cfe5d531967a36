/*
 * Builds the parameter sets that the app auto-update code posts to the store server: one for an
 * update check, one for a download check of a single app, and one for a download count. Each
 * public builder fills a HashMap through its private getMapFor method and copies every entry into
 * a Uri.Builder as query parameters, so parameter order follows HashMap iteration rather than
 * insertion. The maps share helpers that flatten app collections to colon-separated strings,
 * combine host and watch model into one id, read carrier codes, and digest the app list, device id
 * and stored serial. getMCC and getMNC are public so a caller can read the carrier codes first and
 * pass them back into a builder, as PostClient does.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.hostmanager.pm.GearPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only the Context; every value is read again on each call, so preferences and system
 * services reflect their state at build time.
 */
public class POSTContentBuilder {
    private static final String TAG = "PM:" + "POSTContentBuilder";
    private static final String TYPE_MD5 = "MD5";
    private static final String TYPE_SHA_1 = "SHA-1";
    private static final String TYPE_SHA_256 = "SHA-256";
    /**
     * Appended to the app-list string before the SHA-1 digest that becomes hashValue.
     */
    private static final String HASH_VALUE_ADDITIONAL_TEXT = "GALAXYAPPSAPI";
    /**
     * Appended to the stored watch serial before the SHA-256 digest sent as stduk.
     */
    private static final String SERIAL_ADDITIONAL_TEXT = "kjk3syk6wkj5";

    private Context mContext;

    public POSTContentBuilder(Context context) {
        mContext = context;
    }


    /**
     * Returns the builder rather than a string; appendQueryParameter percent-encodes keys and
     * values, so the caller takes the encoded query as the POST body.
     */
    public Uri.Builder getContentApplicationUpdateCheckPOST(String device, IWearableAppsCollection appListInCGC, IWearableAppsCollection installedAppList,
                                                        String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationUpdateCheckPOST for device [" + device + "]");
        Uri.Builder builder = new Uri.Builder();
        Map<String, String> result = getMapForUpdateCheck(device, appListInCGC, installedAppList, mcc, mnc);
        for (String key : result.keySet()) {
            builder.appendQueryParameter(key, result.get(key));
        }

        Log.d(TAG, "getContentApplicationUpdateCheckPOST result [" + builder.toString() + "]");
        return builder;
    }

    private Map<String, String> getMapForUpdateCheck(String device, IWearableAppsCollection appListInCGC, IWearableAppsCollection installedAppList,
                                                     String mcc, String mnc)
    {
        // Carries both the installed list and the preload list with versions, but hashValue covers
        // only the installed list, and loginType is always "N".
        Map<String, String> result = new HashMap<String, String>();

        String _appList = convertCollectionToStringWithVersion(installedAppList);
        result.put("appInfo", _appList);

        String _preloadList = convertCollectionToStringWithVersion(appListInCGC);
        result.put("preloadAppInfo", _preloadList);
        result.put("deviceId", getDeviceModelFromDevice(device));
        result.put("mcc", mcc);
        result.put("mnc", mnc);
        result.put("csc", getCSC());
        result.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        result.put("pd", AutoUpdateSettings.getPD());
        // The suffix is appended before hashing, so even an empty installed list produces a
        // non-null digest.
        result.put("hashValue", createHashUsingBase64(_appList, HASH_VALUE_ADDITIONAL_TEXT, TYPE_SHA_1));
        result.put("gOSVersion", CommonUtils.getGearOSVersion(device));
        result.put("loginType", "N");

        return result;
    }

    public Uri.Builder getContentApplicationDownloadCheckPOST(String device, IWearableApplication selectedApp,
                                                          String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationDownloadCheckPOST for device [" + device + "]");
        // The single app is wrapped in a collection so the shared string helper and
        // getIsAutoUpdate, which reads element 0, can work on it.
        IWearableAppsCollection selectedAppWithCollection = new WearableAppsCollection();
        selectedAppWithCollection.add(selectedApp);

        Uri.Builder builder = new Uri.Builder();
        Map<String, String> result = getMapForDownloadCheck(device, selectedAppWithCollection, mcc, mnc);
        for (String key : result.keySet()) {
            builder.appendQueryParameter(key, result.get(key));
        }

        Log.d(TAG, "getContentApplicationDownloadCheckPOST result [" + builder.toString() + "]");
        return builder;
    }

    private Map<String, String> getMapForDownloadCheck(String device, IWearableAppsCollection selectedApp,
                                                       String mcc, String mnc)
    {
        Map<String, String> result = new HashMap<String, String>();

        // Download checks send package names without versions, e.g. "a.b" rather than "a.b@3".
        String appList = convertCollectionToString(selectedApp);
        result.put("appInfo", appList);
        // Base64 of the MD5 of the device id, with no suffix; an empty or null id makes this value
        // null.
        result.put("encImei", getIMEI());
        result.put("deviceId", getDeviceModelFromDevice(device));
        result.put("mcc", mcc);
        result.put("mnc", mnc);
        result.put("csc", getCSC());
        result.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        result.put("hashValue", createHashUsingBase64(appList, HASH_VALUE_ADDITIONAL_TEXT, TYPE_SHA_1));
        result.put("pd", AutoUpdateSettings.getPD());
        result.put("gOSVersion", CommonUtils.getGearOSVersion(device));
        result.put("loginType", "N");
        // A missing serial defaults to "", so the digest then covers only the suffix.
        result.put("stduk", getGearSerial());
        result.put("isAutoUpdate", getIsAutoUpdate(selectedApp));

        return result;
    }

    public Uri.Builder getContentApplicationDownloadCountPOST(String device, IWearableAppsCollection appListInCGC, IWearableAppsCollection installedAppList,
                                                          String mcc, String mnc) {
        Log.d(TAG, "getContentApplicationDownloadCountPOST for device [" + device + "]");
        Uri.Builder builder = new Uri.Builder();
        Map<String, String> result = getMapForDownloadCount(device, appListInCGC, installedAppList, mcc, mnc);

        for (String key : result.keySet()) {
            builder.appendQueryParameter(key, result.get(key));
        }
        // the parameters carry the access token, so only their count is logged
        Log.d(TAG, "getContentApplicationDownloadCountPOST result built with [" + result.size() + "] params");
        return builder;
    }

    private Map<String, String> getMapForDownloadCount(String device, IWearableAppsCollection appListInCGC, IWearableAppsCollection installedAppList,
                                                       String mcc, String mnc)
    {
        Map<String, String> result = new HashMap<String, String>();

        String appList = convertCollectionToStringWithVersion(installedAppList);
        String preloadList = convertCollectionToStringWithVersion(appListInCGC);

        result.put("appInfo", appList);
        result.put("preloadAppInfo", preloadList);
        result.put("deviceId", getDeviceModelFromDevice(device));
        result.put("mcc", mcc);
        result.put("mnc", mnc);
        result.put("csc", getCSC());
        result.put("sdkVer", Integer.toString(Build.VERSION.SDK_INT));
        result.put("pd", AutoUpdateSettings.getPD());
        // The two lists are joined with no separator before hashing, e.g. "a@1" and "b@2" give
        // "a@1b@2" plus the suffix.
        result.put("hashValue", createHashUsingBase64(appList + preloadList, HASH_VALUE_ADDITIONAL_TEXT,
                TYPE_SHA_1));
        result.put("gOSVersion", CommonUtils.getGearOSVersion(device));

        // guid, token and vURL come from the "bnr_scs_pref_HM" preferences and are null when not
        // stored.
        result.put("guid", getGUID());
        result.put("token", getAccessToken());
        result.put("vURL", getVURL());
        return result;
    }

    /**
     * Produces "package@version" entries joined by ':', e.g. apps a (version 3) and b (version 7)
     * give "a@3:b@7"; an empty collection gives "". While the fake-upgrade setting is on, every
     * version is reported as "0".
     */
    private String convertCollectionToStringWithVersion(IWearableAppsCollection appList) {
        Log.d(TAG, "convertCollectionToStringWithVersion starts");
        boolean isFakeUpgrade = AutoUpdateSettings.isFakeUpgrade();

        StringBuilder strBuilder = new StringBuilder();
        for (IWearableApplication app : appList) {
            // A separator precedes every entry except the first, because the builder is empty only
            // before the first append.
            if (strBuilder.length() > 0) {
                strBuilder.append(":");
            }
            strBuilder.append(app.getPackageName());
            strBuilder.append("@");
            String versionCode = app.getVersionCode();
            if (isFakeUpgrade) {
                versionCode = "0";
            }
            strBuilder.append(versionCode);

        }

        String r = strBuilder.toString();
        Log.d(TAG, "convertCollectionToStringWithVersion ends [" + r + "]");
        return r;
    }

    private String convertCollectionToString(IWearableAppsCollection apps) {
        Log.d(TAG, "convertCollectionToString starts");

        StringBuilder strBuilder = new StringBuilder();
        for (IWearableApplication app : apps) {
            if (strBuilder.length() > 0) {
                strBuilder.append(":");
            }
            strBuilder.append(app.getPackageName());
        }

        String r = strBuilder.toString();
        Log.d(TAG, "convertCollectionToString ends [" + r + "]");
        return r;
    }

    private String getVURL() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
        String preferenceString = sharedPreferences.getString("api_server_url", null);
        if (preferenceString == null || preferenceString.startsWith("https://")) {
            return preferenceString;
        }
        return "https://" + preferenceString;
    }

    private String getAccessToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
        return sharedPreferences.getString("access_token", null);
    }

    private String getGUID() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("bnr_scs_pref_HM", Context.MODE_PRIVATE);
        return sharedPreferences.getString("user_id", null);
    }

    /**
     * Tries CommonUtils first and falls back to the telephony network operator, whose string
     * begins with the three-digit MCC followed by the MNC, e.g. "45005" gives "450". An empty
     * result matters to PostClient, which then takes carrier codes from the redirect response.
     */
    public String getMCC() {
        String mcc = CommonUtils.getMCC(mContext);
        if (TextUtils.isEmpty(mcc)) {
            final TelephonyManager tm = (TelephonyManager) ((mContext.getApplicationContext())).getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                String networkOperator = tm.getNetworkOperator();
                mcc = networkOperator;
                Log.d(TAG, " getMCC() networkOperator:" + networkOperator);
                if (!TextUtils.isEmpty(networkOperator)) {
                    // An operator string of three or fewer characters is kept whole.
                    if (networkOperator.length() > 3) {
                        mcc = networkOperator.substring(0, 3);
                    }
                }
            }
        }
        // Both of these values are reported as no MCC at all.
        if ("000".equals(mcc) || "nul".equals(mcc)) {
            return "";
        }
        return mcc;
    }

    public String getMNC() {
         String mnc = CommonUtils.getMNC(mContext);
         return mnc;
    }

    private String getCSC() {
        String csc = CommonUtils.getCSC(mContext);
        // A null or empty CSC is sent as "ETC".
        if (TextUtils.isEmpty(csc)) {
            csc = "ETC";
        }
        return csc;
    }

    /**
     * From Android Q onward, apps without privileged access cannot read the hardware device id, so
     * the settings ANDROID_ID is used instead.
     */
    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    private String getIMEI() {
        return createHashUsingBase64(getDeviceId(), null, TYPE_MD5);
    }

    private String getGearSerial() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences
                ("bnr_wearableinfoforsamsungapps", 0);
        String preferenceString = sharedPreferences.getString("SERIAL", "");
        return createHashUsingHexConverter(preferenceString, SERIAL_ADDITIONAL_TEXT, TYPE_SHA_256);
    }

    /**
     * Combines a host part and the watch model, which is cut to 7 characters, e.g. "ABCDEFGHI"
     * becomes "ABCDEFG". A missing model is concatenated as "null".
     */
    private String getDeviceModelFromDevice(String device) {
        Log.d(TAG, "getDeviceModelFromDevice()");
        String gearModel = PrefUtils.getPreferenceWithFilename(mContext, device, "bnr_wearableinfoforsamsungapps",
                "MODELNAME");
        if (gearModel != null && gearModel.length() > 7) {
            gearModel = gearModel.substring(0, 7);
        }
        Log.d(TAG, "getDeviceModelFromDevice gearModel:" + gearModel);
        String res = null;
        if(CommonUtils.isSamsungDevice()) {
            String hostModel = Build.MODEL;
            if (hostModel.startsWith("SAMSUNG-")) {
                int start = 8, end = hostModel.length();
                // The guard leaves a model that is exactly the prefix unchanged instead of
                // reducing it to an empty string.
                if (start < end) {
                    hostModel = hostModel.substring(8, hostModel.length());
                }
            }
            res = hostModel + "_" + gearModel;
        } else {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            Log.d(TAG, "getDeviceModelFromDevice width and height of the device are:: " + width + "x" + height);
            // Height comes first, e.g. a 1080x2400 portrait screen gives "2400x1080_ABCDEFG";
            // getRealMetrics includes system bars, so the value reflects the full panel.
            res = height + "x" + width + "_" + gearModel;
        }
        Log.d(TAG, "getDeviceModelFromDevice(), res [" + res + "]");
        return res;
    }

    /**
     * Returns null when the algorithm is unavailable, when the combined input is empty, or when
     * encoding fails; otherwise the digest is Base64 with NO_WRAP, so no line breaks appear in the
     * parameter.
     */
    private String createHashUsingBase64(String str, String addition, String hashType) {
        if (addition != null) {
            str += addition;
        }

        MessageDigest msgDigest = null;
        String result = null;

        try {
            msgDigest = MessageDigest.getInstance(hashType);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(str) && msgDigest != null) {

            try {
                // ISO-8859-1 maps each char to one byte, so str.length() equals the byte count
                // passed as the length.
                msgDigest.update(str.getBytes("iso-8859-1"), 0, str.length());
                byte[] magnitude = msgDigest.digest();
                String sig = new String(Base64.encodeToString(magnitude, Base64.NO_WRAP));
                result = sig;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Produces lowercase hex from the default-charset bytes of str plus addition; for SHA-256 this
     * is 64 characters.
     */
    private String createHashUsingHexConverter(String str, String addition, String hashType) {
        String message = str + addition;
        // the input holds the serial and its salt, so it is not logged
        Log.d(TAG, "createHashUsingHexConverter()");
        String digestStr = null;
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        byte[] b;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance(hashType);
            if (msgDigest != null) {
                msgDigest.update(message.getBytes());
                b = msgDigest.digest();
                StringBuffer hexString = new StringBuffer();
                String hex;

                if (b != null) {
                    for (int i = 0; i < b.length; i++) {
                        // two lowercase hex digits per byte, leading zero kept
                        hex = Integer.toString((b[i] & 0xFF) + 0x100, 16);
                        // Adding 0x100 always yields three hex digits, so dropping the first keeps
                        // two, e.g. byte 0x0A gives "10a" and then "0a".
                        hex = hex.substring(1);
                        hexString.append(hex);
                    }
                }
                digestStr = hexString.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestStr;
    }

    private String getIsAutoUpdate(IWearableAppsCollection selectedApp) {
        // Stays "N" unless the first app's origin equals the auto-update install constant.
        String isAutoUpdate = "N";
        if (selectedApp != null && selectedApp.get(0) != null) {
            int fromWhere = selectedApp.get(0).getFromWhere();
            // origin 6 marks a request coming from auto update
            if (fromWhere == GearPackageManager.INSTALL_FROM_AUTO_UPDATE) {
                isAutoUpdate = "Y";
            }
        }
        return isAutoUpdate;
    }
}
