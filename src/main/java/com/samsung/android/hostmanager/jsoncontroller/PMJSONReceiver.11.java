package com.samsung.android.hostmanager.jsoncontroller;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.DeviceInfo;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.CompanionApplication;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.utils.SendPostRequestForPermission;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMJSONReceiver implements JSONReceiver {

    private static ArrayList<String> appNameForWebstore;
    private static final String TAG = "PM:" + "PMJSONReceiver";
    private static boolean mSkipDeepLink = false;
    private String CID;
    private boolean loginRequired;

    private void handleDeepLinkAppRequest(String deepLinkMsg, String deviceID) {
        Log.d(TAG, "handleDeepLinkAppRequest()");

        boolean isInstalled = false, status = false;

        isInstalled = (boolean) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "version_sync");
        // TZ APP PACKAGE NAME
        String packageName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "packageName");

        // 3P App name
        String tizenAppName = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "tizenapp_name");
        Log.d(TAG, "handleDeepLinkAppRequest tizenAppName:" + tizenAppName);

        /**
         * Auto Update on Companion App, if App is already installed - Update
         * the same App
         **/
        Log.d(TAG, "handleDeepLinkAppRequest skipDeepLink:" + false);
        // mSkipDeepLink is static, so a skip set elsewhere applies to the next request handled by
        // any instance. It is reset after the response is sent, so it covers one request only.
        if (mSkipDeepLink) {
            Log.d(TAG, "Auto Update case... Skipping the deeplink execution");
            status = true;
        } else if (isInstalled == false
                && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), packageName) == true) {
            if (isInstalled == false && packageName != null) {
                IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
                if (gearPm != null) {
                    // Sending version sync for the updated app alone
                    Log.d(TAG, "handleDeepLinkAppRequest: calling doVersionSync");
                    gearPm.doVersionSync(CommonUtils.getCompanionAppInfo(HMApplication.getAppContext(),packageName,
                            "installed"));
                } else {
                    Log.d(TAG, "handleDeepLinkAppRequest: GearPM is null");
                }
            }
            status = true;
        } else {
            String mThirdPartySpecificPackageName = null;
            // "3rd_store_packagename" is optional. It stays null when the field is missing or
            // unreadable.
            try {
                mThirdPartySpecificPackageName = (String) JSONUtil.fromJSON(
                        JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ, deepLinkMsg, "3rd_store_packagename");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : 3rd_store_packagename is not present");
            }
            Log.d(TAG, "handleDeepLinkAppRequest: mThirdPartySpecificPackageName = "
                    + mThirdPartySpecificPackageName);
            JSONArray urlsArray = null;
            // The lookup may throw when "urls" is missing. That is treated as absent, and the
            // conventional fields are used instead.
            try {
                urlsArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                        deepLinkMsg, "urls");
            } catch (Exception e) {
                Log.d(TAG, "handleDeepLinkAppRequest : urlsArray is not present");
            }

            String finalUrl = null;

            // A one-element array serves as an out-parameter, since a plain boolean argument can't
            // be changed by the callee. Either URL helper may set it to true.
            boolean[] is_3rd_url_deeplink = new boolean[1];
            is_3rd_url_deeplink[0] = false;

            // The "urls" array takes precedence. The flat *_deeplink fields are read only when
            // that array is absent.
            if (urlsArray != null) {
                finalUrl = getUrlByDeeplinkOrder(urlsArray, is_3rd_url_deeplink);
            } else {
                finalUrl = getUrlByConventionalMethod(deepLinkMsg, is_3rd_url_deeplink);
            }

            if (finalUrl == null) {
                Log.d(TAG, "finalURL is null");
                status = false;
            } else {
                Log.d(TAG, "finalURL:" + finalUrl);
                try {
                    Intent intent = new Intent("com.samsung.android.gearfit2plugin.ACTION_COMPANION_APP_INSTALL_NOTI");
                    intent.putExtra("finalURL", finalUrl);
                    intent.putExtra("mThirdPartySpecificPackageName", mThirdPartySpecificPackageName);
                    intent.putExtra("installedAppName", tizenAppName);
                    intent.putExtra("is3rdURLDeeplink", is_3rd_url_deeplink[0]);
                    //Register wake up receiver
                    registerWakeUpReceiver();
                    //Wake up screen as soon as possible.
                    CommonUtils.wakeUpScreen(HMApplication.getAppContext());
                    BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
                    status = true;
                    Log.d(TAG, "Attempted to open available deeplink store");
                } catch (Exception e) {
                    Log.d(TAG, "Could not launch the respective store" + e);
                }
            }
        }

        // A response is always sent to the wearable. It reports whether the skip, the version
        // sync, or the store broadcast path was taken without failure.
        if (status) {
            JSONSender.getInstance()
                    .sendNotSecureMessage(JSONUtil
                            .toJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "true").toString());
        } else {
            JSONSender.getInstance()
                    .sendNotSecureMessage(JSONUtil
                            .toJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_RES, deviceID, "false").toString());
        }

        // Cleared after every request, whatever path was taken.
        mSkipDeepLink = false;

    }

    /**
     * Walks every entry in "urls". Each store kind keeps the first usable link found across all
     * entries. The result is the Samsung Apps link if any, else the Play Store link, else the
     * third-party link, else null.
     */
    String getUrlByDeeplinkOrder(JSONArray urlsArray, boolean[] is_3rd_url_deeplink) {
        String samsungAppsUrl = null;
        String playStoreUrl = null;
        String url3rd = null;
        JSONObject deeplinkObj = null;
        for (int i = 0; i < urlsArray.length(); i++) {
            try {
                deeplinkObj = urlsArray.getJSONObject(i);
                Log.d(TAG, "i :" + i + ", deepLink :" + deeplinkObj.toString());
            } catch (JSONException e) {
                Log.d(TAG, "handleDeepLinkAppRequest : deeplinkObj not found");
            }
            if (deeplinkObj != null) {
                if (samsungAppsUrl == null) {
                    try {
                        samsungAppsUrl = deeplinkObj.getString("master_app_samsungapps_deeplink");
                    } catch (JSONException e) {
                        samsungAppsUrl = null;
                    }
                    // Keep the Samsung Apps link only when Samsung Apps can open it
                    if (samsungAppsUrl != null && !TextUtils.isEmpty(samsungAppsUrl)) {
                        if (CommonUtils.isSamsungDevice()
                                && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps")) {
                            // Skips the rest of this entry once its Samsung Apps link is kept.
                            // Later entries can still fill the Play Store and third-party slots,
                            // but the Samsung Apps link already wins the final choice.
                            continue;
                        }
                    }
                    // An empty link, or one that Samsung Apps can't open here, is cleared so a
                    // later entry in the array can supply one.
                    samsungAppsUrl = null;
                }

                if (playStoreUrl == null) {
                    try {
                        playStoreUrl = deeplinkObj.getString("master_app_playstore_deeplink");
                    } catch (JSONException e) {
                        playStoreUrl = null;
                    }
                    // Keep the Play Store link only when the Play Store is installed
                    if (playStoreUrl != null && !TextUtils.isEmpty(playStoreUrl)) {
                        if (CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending")) {
                            continue;
                        }
                    }
                    playStoreUrl = null;
                }

                // The third-party link is taken without checking any installed app. The flag is
                // set only when the field is actually present.
                if (url3rd == null) {
                    try {
                        url3rd = deeplinkObj.getString("master_app_3rd_url_deeplink");
                        is_3rd_url_deeplink[0] = true;
                    } catch (JSONException e) {
                        url3rd = null;
                    }
                }
            }
        }

        Log.d(TAG, "samsungAppsUrl :" + samsungAppsUrl);
        Log.d(TAG, "playStoreUrl :" + playStoreUrl);
        Log.d(TAG, "url_3rd :" + url3rd);

        if (samsungAppsUrl != null) {
            return samsungAppsUrl;
        } else if (playStoreUrl != null) {
            return playStoreUrl;
        } else {
            return url3rd;
        }

    }

    private String getUrlByConventionalMethod(String deepLinkMsg, boolean[] is_3rd_url_deeplink) {
        String mSamsunAppDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "samsungapps_deeplink");
        String mPlaystoreDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "playstore_deeplink");
        String mThirdPartyDeepLink = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_MASTER_APP_DEEPLINK_REQ,
                deepLinkMsg, "3rd_url_deeplink");
        Log.d(TAG, "handleDeepLinkAppRequest() Response from WMS : mSamsunAppDeepLink = " + mSamsunAppDeepLink
                + ", mPlaystoreDeepLink = " + mPlaystoreDeepLink + ", mThirdPartyDeepLink = "
                + mThirdPartyDeepLink);

        // Priority order: Samsung Apps, used only on a Samsung device with a non-empty link and
        // Samsung Apps installed. Then Play Store, used only when non-empty and the Play Store is
        // installed. Then the third-party link. Null if none applies.
        String finalUrl = mSamsunAppDeepLink;
        // Fall back to Play Store, then to the third-party link, when Samsung Apps can't be used
        if (!CommonUtils.isSamsungDevice() || mSamsunAppDeepLink.isEmpty()
                || !CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.sec.android.app.samsungapps")) {
            if (!mPlaystoreDeepLink.isEmpty()
                    && CommonUtils.isInstalledApplication(HMApplication.getAppContext(), "com.android.vending")) {
                finalUrl = mPlaystoreDeepLink;
            } else if (!mThirdPartyDeepLink.isEmpty()) {
                is_3rd_url_deeplink[0] = true;
                finalUrl = mThirdPartyDeepLink;
            } else {
                finalUrl = null;
            }
        }
        return finalUrl;
    }

    /**
     * Sends one app's details. A null or "none" minimum version becomes "0.0.1" in the array form.
     * Nothing is sent when the details are null or no package manager exists for the device.
     */
    public void sendCompanionAppInfoToWearable(String deviceID, CompanionApplication companionAppDetails) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if (companionAppDetails != null) {
            String[] appName = new String[1];
            String[] appID = new String[1];
            String[] appVersion = new String[1];
            String[] minSupportedBandVersion = new String[1];
            String[] appStatus = new String[1];
            String[] appPreloadStatus = new String[1];
            appName[0] = companionAppDetails.getAppName();
            appID[0] = companionAppDetails.getHPackageName();
            appVersion[0] = companionAppDetails.getAppVersion();
            minSupportedBandVersion[0] = companionAppDetails.getMinVersion();
            if (minSupportedBandVersion[0] == null || "none".equals(minSupportedBandVersion[0]))
                minSupportedBandVersion[0] = "0.0.1";
            appStatus[0] = companionAppDetails.getStatus();
            appPreloadStatus[0] = String.valueOf(companionAppDetails.getIsPreloaded());
            IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
            if (gearPm != null) {
                JSONObject json = null;
                // Wearables with the sync-all feature get the array message with the "update"
                // action, here holding a single element. Others get the per-app message with the
                // raw minimum version.
                boolean isSyncTag = StatusUtils.isSupportFeatureWearable(deviceID, "support.companionapplist.syncall");
                if (isSyncTag) {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceID, "update",
                            JSONUtil.getJSONArray(appName), JSONUtil.getJSONArray(appID),
                            JSONUtil.getJSONArray(appVersion), JSONUtil.getJSONArray(minSupportedBandVersion),
                            JSONUtil.getJSONArray(appStatus), JSONUtil.getJSONArray(appPreloadStatus));
                } else {
                    json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ, deviceID,
                            companionAppDetails.getAppName(), companionAppDetails.getHPackageName(),
                            companionAppDetails.getAppVersion(), companionAppDetails.getMinVersion(),
                            companionAppDetails.getStatus(), companionAppDetails.getIsPreloaded());
                }
                JSONSender.getInstance().sendNotSecureMessage(json.toString());
            }
        }
    }

    /**
     * Sends the whole list as parallel arrays with the "sync" action, where index i in each array
     * describes the same app. An empty list sends empty arrays. A null list sends nothing. Unlike
     * the single-app overload, this is sent without checking for a package manager.
     */
    public void sendCompanionAppInfoToWearable(String deviceID, ArrayList<CompanionApplication> list) {
        Log.d(TAG, "sendCompanionAppInfoToWearable");
        if (list != null) {
            String[] appName = new String[list.size()];
            String[] appID = new String[list.size()];
            String[] appVersion = new String[list.size()];
            String[] minSupportedBandVersion = new String[list.size()];
            String[] appStatus = new String[list.size()];
            String[] appPreloadStatus = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                appName[i] = list.get(i).getAppName();
                appID[i] = list.get(i).getHPackageName();
                appVersion[i] = list.get(i).getAppVersion();
                minSupportedBandVersion[i] = list.get(i).getMinVersion();
                // The same "0.0.1" default as the single-app overload applies when the minimum
                // version is null or "none".
                if (minSupportedBandVersion[i] == null || "none".equals(minSupportedBandVersion[i]))
                    minSupportedBandVersion[i] = "0.0.1";
                appStatus[i] = list.get(i).getStatus();
                appPreloadStatus[i] = String.valueOf(list.get(i).getIsPreloaded());
            }
            JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_REQ_ALL, deviceID, "sync",
                    JSONUtil.getJSONArray(appName), JSONUtil.getJSONArray(appID), JSONUtil.getJSONArray(appVersion),
                    JSONUtil.getJSONArray(minSupportedBandVersion), JSONUtil.getJSONArray(appStatus),
                    JSONUtil.getJSONArray(appPreloadStatus));
            JSONSender.getInstance().sendNotSecureMessage(json.toString());
        }
    }

    private void handlePermissionForWebstore(String permissionMsg, String deviceID) {
        Log.d(TAG, "handlePermissionForWebstore: deviceID = " + deviceID);
        int reason = 0;
        // reason stays 0 when the field is missing or isn't an Integer. It is sent as a string
        // such as "0".
        try {
            reason = (Integer) JSONUtil.fromJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES, permissionMsg, "reason");
            Log.d(TAG, "handlePermissionForWebstore:: Reason:: " + reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray privilegeArray = (JSONArray) JSONUtil.fromJSON(JSONUtil.HMMessage.PRIVILEGE_INFO_LIST_RES,
                permissionMsg, "privilege_list");
        List<WebStorePrivilegeClass> privilegeList = new ArrayList<>();
        // Entries that aren't JSON objects are skipped, so privilegeList can be shorter than
        // privilegeArray.
        for (int i = 0; i < privilegeArray.length(); i++) {
            try {
                JSONObject privilegeObj = privilegeArray.getJSONObject(i);
                privilegeList.add(new WebStorePrivilegeClass(privilegeObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int size = privilegeList.size();
        Log.d(TAG, "handlePermissionForWebstore privilegeList:: " + size);
        // Join display names and descriptions with "||"
        StringBuilder groupLabel = new StringBuilder();
        StringBuilder label = new StringBuilder();
        int last = size - 1;
        for (int i = 0; i < last; i++) {
            groupLabel.append(privilegeList.get(i).getDisplay());
            label.append(privilegeList.get(i).getDescription());
            groupLabel.append("||");
            label.append("||");
        }
        groupLabel.append(privilegeList.get(last).getDisplay());
        label.append(privilegeList.get(last).getDescription());
        Log.d(TAG, "Final string for GroupLabel is:: " + groupLabel.toString());
        Log.d(TAG, "Final string for Label is:: " + label.toString());
        SendPostRequestForPermission permissionRequest = new SendPostRequestForPermission();
        permissionRequest.setGearAppsUrl(CID);
        permissionRequest.setConnect(String.valueOf(reason), deviceID);
        permissionRequest.setPermissionGroupLebel(groupLabel.toString());
        permissionRequest.setPermissionLabel(label.toString());
        permissionRequest.setLoginRequired(loginRequired);
        boolean loginCondition = HMApplication.getAppContext().getSharedPreferences("bnr_scs_pref_HM", 0)
                .getBoolean("login_condition", false);
        String aclValue = null;
        String accessTokenValue;
        // The server URL and access token are read only when login_condition is stored as true.
        // Otherwise both are passed as null.
        if (loginCondition) {
            aclValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_scs_pref_HM", "api_server_url");
            accessTokenValue = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceID,
                    "bnr_scs_pref_HM", "access_token");
        } else {
            accessTokenValue = null;
        }
        Log.d(TAG, "preference value from acl :: " + aclValue);
        Log.d(TAG, "preference value from accessTokenValue :: " + (accessTokenValue != null ? "present" : "null"));
        permissionRequest.setAcl(aclValue);
        permissionRequest.setAccessToken(accessTokenValue);
        permissionRequest.sendSetPermissionToServer(HMApplication.getAppContext(), deviceID);
    }

    /**
     * Passes the wearable's "result" field to the device's package manager. It is dropped when
     * there is no package manager.
     */
    private void handleCompanionAppInfoResult(String resultMsg, String deviceID) {
        Log.d(TAG, "handleCompanionAppInfoResult: deviceID = " + deviceID);
        String result = (String) JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_GEAR_PACKAGE_UPDATE_RES, resultMsg, "result");
        Log.d(TAG, "handleCompanionAppInfoResult: result = " + result);
        IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
        if (gearPm != null) {
            Log.d(TAG, "handleCompanionAppInfoResult: sending to GearPM");
            gearPm.handleCompanionAppInfoResult(result);
        } else {
            Log.d(TAG, "handleCompanionAppInfoResult: GearPM is null");
        }
    }

    /**
     * Passes the connection state to the device's package manager. It is dropped when there is no
     * package manager.
     */
    private void handleCompanionAppConnectionReset(String deviceID, boolean isConnected) {
        Log.d(TAG, "handleCompanionAppConnectionReset: deviceId = " + deviceID + ", isConnected = " + isConnected);
        IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
        if (gearPm != null) {
            Log.d(TAG, "handleCompanionAppConnectionReset: sending to GearPM");
            gearPm.handleCompanionAppConnectionReset(isConnected);
        } else {
            Log.d(TAG, "handleCompanionAppConnectionReset: GearPM is null");
        }
    }

    private void checkAppsForYouSharedPref(String packageName) {
        Log.d(TAG, "bPackageName:: " + packageName);
        String lastAppForYou = PrefUtils.getLastAppForYouPreference(HMApplication.getAppContext(), "afy_wapp_id");
        Log.d(TAG, "App Package name in the preference is :: " + lastAppForYou);
        // The stored Apps For You entries are cleared only when this package matches the last one
        // saved.
        if (packageName.equals(lastAppForYou)) {
            Log.d(TAG, "remove the entries from shared preference");
            PrefUtils.clearAppsForYouSHaredPreference();
        }
    }

    // Reads the whole stream at once ("\\A" matches only the start of input)
    private static String convertHttpStreamToString(InputStream inputStream) {
        // Returns an empty string for an empty stream instead of throwing.
        Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * appNameForWebstore is static, so names accumulate across all instances until cleared. It is
     * created on first use, and duplicates are kept in insertion order.
     */
    public void setAppnameForWebstore(String appName) {
        Log.d(TAG, "setAppnameForWebstore() appName=" + appName);
        if (appNameForWebstore == null) {
            appNameForWebstore = new ArrayList<>();
        }
        int position = appNameForWebstore.size();
        appNameForWebstore.add(position, appName);
    }

    /**
     * Does nothing when no name was ever added.
     */
    public void clearWebStoreInstalledAppNames() {
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        if (appNameForWebstore == null) {
            return;
        }

        appNameForWebstore.clear();
    }

    /**
     * Stores the platform version only when none is saved yet. Later calls keep the first stored
     * value, whichever device is passed. Nothing is written when the package manager or device
     * info is null.
     */
    public void saveGearOSVersion(String deviceID) {
        Log.d(TAG, "saveGearOSVersion");
        SharedPreferences prefForWearableInfo = HMApplication.getAppContext().getSharedPreferences(
                "bnr_wearableinfoforsamsungapps", 0);
        String storedGearOSVersion = prefForWearableInfo.getString("gearOSVersion", null);
        Log.d(TAG, "saveGearOSVersion gearOSVersion:" + storedGearOSVersion);
        if (storedGearOSVersion == null) {
            IPackageManager gearPm = CommonUtils.getPackageManager(deviceID);
            if (gearPm != null) {
                DeviceInfo deviceInfo = gearPm.getWearableStatus(deviceID);
                if (deviceInfo != null) {
                    String gearOSversion = deviceInfo.getDevicePlatformVersion();
                    Log.d(TAG, "saveGearOSVersion gearOSVersion:" + gearOSversion);
                    SharedPreferences.Editor prefsEditor = prefForWearableInfo.edit();
                    prefsEditor.putString("gearOSVersion", gearOSversion);
                    prefsEditor.apply();
                }
            } else {
                Log.d(TAG, "Can't install Retail Mode App since PM is null.");
            }
        }
    }
}
