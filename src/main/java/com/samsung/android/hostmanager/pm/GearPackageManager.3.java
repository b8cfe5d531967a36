package com.samsung.android.hostmanager.pm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.service.SAPHolder;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GearPackageManager extends PackageManager {
    private static final String TAG = "PM:" + "GearPackageManager";
    private Handler mInstallHandler;
    private Context mContext;

    private void installWearableConsumerApp(String macAddress,
                                            String packageName, int installType, String wgtApkPath,
                                            String wappPath, String receivedAppVersion) {
        Log.d(TAG, "installWearableConsumerApp()");
        String consumerAppPath = saveConsumerApp(macAddress, packageName,
                receivedAppVersion);
        String requestId = null;
        // Without a saved consumer app the provider app is removed. Only install type 1 reports
        // this to the handler, as 1981 with returnCode -1000.
        if (consumerAppPath == null) {
            removeProviderApp(packageName);
            if (mInstallHandler != null) {
                if (installType == 1) {
                    Log.d(TAG, "Install failed, unable to extract consumer.");
                    Message message = mInstallHandler
                            .obtainMessage(1981);
                    Bundle data = new Bundle();
                    data.putString("hPackageName", packageName);
                    data.putInt("returnCode", -1000);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        } else {
            String consumerAppPackageName = null;
            String consumerAppExtension = getFileExtension(consumerAppPath);
            if (consumerAppExtension != null) {
                if (consumerAppExtension.equalsIgnoreCase("apk")) {
                    Log.d(TAG, "Extracting package name from apk file");
                    consumerAppPackageName = getAndroidPackageName(consumerAppPath);
                    Log.d(TAG, "Android consumer app package name: " + consumerAppPackageName);
                } else if (consumerAppExtension.equalsIgnoreCase("wgt")
                        || consumerAppExtension.equalsIgnoreCase("tpk")) {
                    Log.d(TAG, "Extracting package name from Tizen app");
                    // For wgt and tpk files the package name is not read from the file; a
                    // generated one is used instead, together with its request id.
                    try {
                        String[] requestIdInfo = createRequestIdInfo();
                        if (requestIdInfo != null) {
                            consumerAppPackageName = requestIdInfo[0];
                            requestId = requestIdInfo[3];
                            Log.d(TAG, "consumerAppPackageName = " + consumerAppPackageName
                                    + ", requestId = " + requestId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (wgtApkPath != null) {
                        Log.d(TAG, "wgtInApk Installation case.");
                        // From here on consumerAppPath is the compressed copy. If that returns
                        // null, the check below treats the install as failed.
                        consumerAppPath = saveCompressedConsumerApp(consumerAppPath, wgtApkPath,
                                installType);
                        if (installType == 1 && mInstallHandler != null) {
                            Message msg = mInstallHandler
                                    .obtainMessage(1988);
                            Bundle data = new Bundle();
                            data.putString("hPackageName", packageName);
                            data.putString("filePath", consumerAppPath);
                            msg.setData(data);
                            msg.sendToTarget();
                        }

                    } else {
                        Log.d(TAG, "Other than wgtInApk Installation case.");
                    }
                }
            } else {
                Log.d(TAG, "Consumer file extension is null.");
            }

            // An extension other than apk, wgt or tpk leaves the package name null and ends here
            // as a failure.
            if (consumerAppPackageName != null && consumerAppPath != null) {
                saveAppMetaData(macAddress, packageName, consumerAppPath, consumerAppPackageName,
                        wgtApkPath, installType, requestId, wappPath);
            } else {
                Log.d(TAG, "consumerAppPackageName or, consumerAppPath is null.");
                removeProviderApp(packageName);
                if (mInstallHandler != null) {
                    if (installType == 1) {
                        Log.d(TAG, "Notifying app store for wgtInAPK install fail.");
                        // Message 1982 with state -1000 is queued before 1981 with returnCode
                        // -1000 on the same handler, so it is handled first.
                        Message message = mInstallHandler
                                .obtainMessage(1982);
                        Bundle data = new Bundle();
                        data.putString("hPackageName", packageName);
                        data.putInt("state", -1000);
                        message.setData(data);
                        mInstallHandler.sendMessage(message);

                        message = mInstallHandler.obtainMessage(1981);
                        data = new Bundle();
                        data.putString("hPackageName", packageName);
                        data.putInt("returnCode", -1000);
                        message.setData(data);
                        message.sendToTarget();
                    }
                }

                return;
            }

            // These two checks only post 1983 (-401 in ultra power saving mode, -402 for connect
            // type 16); the install below still goes ahead.
            if (CommonUtils.isUltraPowerSavingMode()) {
                if (mInstallHandler != null) {
                    mInstallHandler.obtainMessage(1983,
                            -401, -1)
                            .sendToTarget();
                } else {
                    Log.d(TAG, "Install handler null, gear is in UPS MODE.");
                }

            } else if (16 ==
                    SAPHolder.getCMConnectType(macAddress)) {
                if (mInstallHandler != null) {
                    mInstallHandler.obtainMessage(1983,
                            -402,
                            -1).sendToTarget();
                } else {
                    Log.d(TAG, "Install handler null, gear is in SCS connected.");
                }
            }

            String connectedMacAddress = getConnectedMACAddress();
            // With no connected device this check is skipped; when the feature is missing the
            // method returns without notifying the handler.
            if (connectedMacAddress != null
                    && !StatusUtils
                    .isSupportFeatureWearable(connectedMacAddress,
                            "support.packagemanager")) {
                Log.d(TAG, "Package management is not supported for this device!");
                return;
            }

            // An address containing all zeros counts as not connected.
            if (connectedMacAddress != null
                    && !connectedMacAddress
                    .contains("00:00:00:00:00:00")) {

                // Install type 5 is passed on as type 2.
                if (installType == 5) {
                    installAppInternal(requestId, connectedMacAddress, consumerAppPath,
                                    consumerAppPackageName,
                            2);
                } else {
                    installAppInternal(requestId, connectedMacAddress, consumerAppPath,
                                    consumerAppPackageName, installType);
                }
            } else {
                if (installType == 1) {
                    Log.d(TAG, "No SAP connection while installing wgtInAPK from Samsung App store.");
                    if (mInstallHandler != null) {
                        mInstallHandler.obtainMessage(1983,
                                -1002,
                                -1).sendToTarget();
                    } else {
                        Log.d(TAG, "Install handler null, can't notify SAP disconnected to Samsung app store.");
                    }
                }

                // Every type except 5 gets the connection-lost broadcast, including type 1, which
                // has already had 1983 with -1002.
                if (mContext != null && installType != 5) {
                    Log.d(TAG, "Notify user about connection lost; app will be installed on next connection.");
                    Bundle bundle = new Bundle();
                    String notiMsg = mContext.getString(R.string.install_fail_dueto_connection_lost);
                    Log.d(TAG, "Show Notification: " + notiMsg);
                    bundle.putString("notiMessage", notiMsg);
                    Intent intent = new Intent("com.samsung.android.gear2plugin.ACTION_INSTALL_FAIL_CONNECTION_LOST");
                    intent.putExtras(bundle);
                    BroadcastHelper.sendBroadcast(mContext, intent);
                } else if (mContext == null) {
                    Log.d(TAG, "context is null; can't send broadcast.");
                }
            }
        }
    }

    @Override
    public int executeApp(String packageName) {
        Log.d(TAG, "execApp(), PackageName:  " + packageName);
        // The app is run on whichever device is connected at the time of the call.
        return executeAppInternal(packageName, getConnectedMACAddress());
    }



    /**
     * Install WGT from Samsung App store directly - no consumer app required
     *
     * @param wgtFileURI         wgt file path
     * @param installMethodState installation Type
     */
    @Override
    public void installWGT(Uri wgtFileURI, int installMethodState) {
        Log.d(TAG, "installWGT(), wgtFilePath: " + wgtFileURI);
        if (wgtFileURI != null) {
            String wgtPackageName = null;
            // Message 1986 is sent before the package name is generated, so hPackageName is always
            // null in it.
            if (mInstallHandler != null && installMethodState == 1) {
                Message message = mInstallHandler.obtainMessage(1986);
                Bundle data = new Bundle();
                data.putString("hPackageName", wgtPackageName);
                data.putString("filePath", wgtFileURI.getPath());
                message.setData(data);
                message.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
            }
            boolean wgtOnlyInstallStatus = false;
            ParcelFileDescriptor filePath = null;
            try {
                // A missing file throws FileNotFoundException, which skips the 1981 failure report
                // below. The descriptor is closed in finally on every path.
                filePath = mContext.getContentResolver().openFileDescriptor(wgtFileURI, "r");

                FileDescriptor fileDescriptor = filePath.getFileDescriptor();

                if (fileDescriptor != null && fileDescriptor.valid()) {
                    Log.d(TAG, "uri is valid : " + wgtFileURI.getPath());
                    String appVersion = null;
                    String appId = null;
                    String requestId = null;

                    try {
                        String[] requestIdInfo = createRequestIdInfo();
                        if (requestIdInfo != null) {
                            wgtPackageName = requestIdInfo[0];
                            appId = requestIdInfo[1];
                            appVersion = requestIdInfo[2];
                            requestId = requestIdInfo[3];
                            Log.d(TAG, "handleWappsInstallResultResponse() : consumerPackageName = " + wgtPackageName + ", appId = " + appId
                                    + ", appVersion = " + appVersion + ", requestId = " + requestId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The app id is made up from the package name only when no app id was set but
                    // a package name exists.
                    if (appId == null && wgtPackageName != null) {
                        Log.d(TAG, "appId not present in config.xml, so creating custom appId.");
                        appId = "http://yourdomain/" + wgtPackageName;
                    }
                    // A null result makes the install take the failure branch below.
                    appVersion = changeWGTVersionFormat(appVersion);
                    Log.d(TAG, "appId: " + appId + ", formatted appVersion: " + appVersion);
                    String wgtDeviceMAC = getConnectedMACAddress();
                    if (wgtDeviceMAC != null && appId != null && appVersion != null &&
                            wgtPackageName != null) {
                        // Only state 1 installs from a Uri. With any other state the method ends
                        // here without installing or reporting.
                        if (installMethodState == 1) {
                            Log.d(TAG, "wgtOnly app installation from SamsungAppStore.");
                            String extension = "";
                            // Any name not ending in "wgt", in any letter case, is treated as tpk.
                            if (wgtFileURI.getPath().toLowerCase().endsWith("wgt")) {
                                extension = "wgt";
                            } else {
                                extension = "tpk";
                            }
                            String backupFilePath = getSavedTizenFilePath(wgtPackageName, getDeviceType(wgtDeviceMAC), wgtFileURI, extension);
                            Log.d(TAG, "installwgt backupfilepath:" + backupFilePath);
                            saveDummyInstallPreferences(requestId, appId, backupFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, backupFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, backupFilePath, wgtPackageName,
                                    installMethodState);
                            wgtOnlyInstallStatus = true;
                        }
                    } else {
                        Log.d(TAG, "WGT only app install failed.");
                        // With no connected device the method returns, even when there is no
                        // handler, so the generic 1981 report is never sent. A missing id, version
                        // or name falls through to that report instead.
                        if (wgtDeviceMAC == null) {
                            if (mInstallHandler != null) {
                                Log.d(TAG, "No SAP connection while installing  wgtonly from Samsung App store");
                                mInstallHandler.obtainMessage(1983,
                                        -1002,
                                        -1).sendToTarget();
                                autoUpdateInstallResponse("", 0,
                                        2);
                            }
                            return;
                        }
                    }
                } else {
                    Log.d(TAG, "uri is invalid : " + wgtFileURI.getPath());
                }

                // Only state 1 gets a failure report. hPackageName is null when no name was
                // generated.
                if (wgtOnlyInstallStatus == false && installMethodState == 1) {
                    if (mInstallHandler != null) {
                        Log.d(TAG, "Wgt only install failed due to unknown reasons");
                        Message message = mInstallHandler.obtainMessage(1981);
                        Bundle data = new Bundle();
                        data.putString("hPackageName", wgtPackageName);
                        data.putInt("returnCode", -1000);
                        message.setData(data);
                        message.sendToTarget();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (filePath != null) {
                        filePath.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "wgtOnly file path is null from samsung app store.");
        }
    }

    /**
     * Install WGT from Samsung App store directly - no consumer app required
     *
     * @param wgtFilePath        wgt file path
     * @param installMethodState installation Type
     */
    @Override
    public void installWGT(String wgtFilePath, int installMethodState) {
        Log.d(TAG, "installWGT(), wgtFilePath: " + wgtFilePath);
        if (wgtFilePath != null) {
            String wgtPackageName = null;
            if (mInstallHandler != null && installMethodState == 1) {
                Message message = mInstallHandler.obtainMessage(1986);
                Bundle data = new Bundle();
                data.putString("hPackageName", wgtPackageName);
                data.putString("filePath", wgtFilePath);
                message.setData(data);
                message.sendToTarget();
            } else {
                Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT-->mInstallHandler is null.");
            }
            boolean wgtOnlyInstallStatus = false;
            File tempFile = new File(wgtFilePath);
            // The file must exist, be a regular file and be non-empty. Otherwise it counts as a
            // failed install.
            if (tempFile.exists() && tempFile.length() > 0 && tempFile.isFile()) {
                String appVersion = null;
                String appId = null;
                String requestId = null;

                try {
                    String[] requestIdInfo = createRequestIdInfo();
                    if (requestIdInfo != null) {
                        wgtPackageName = requestIdInfo[0];
                        appId = requestIdInfo[1];
                        appVersion = requestIdInfo[2];
                        requestId = requestIdInfo[3];
                        Log.d(TAG, "consumerPackageName = " + wgtPackageName + ", appId = " + appId
                                + ", appVersion = " + appVersion + ", requestId = " + requestId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (appId == null && wgtPackageName != null) {
                    Log.d(TAG, "appId not present in config.xml, so creating custom appId.");
                    appId = "http://yourdomain/" + wgtPackageName;
                }
                appVersion = changeWGTVersionFormat(appVersion);
                Log.d(TAG, "appId: " + appId + ", formatted appVersion: " + appVersion);
                String wgtDeviceMAC = getConnectedMACAddress();
                if (wgtDeviceMAC != null && appId != null && appVersion != null &&
                        wgtPackageName != null) {
                    switch (installMethodState) {
                        // Store installs, states 1 and 6, copy the file to a saved path and
                        // install from that copy. The given path is still stored as the app path.
                        case 1:
                        case 6:
                            Log.d(TAG, "wgtOnly app installation from SamsungAppStore.");
                            String extension = "";
                            // Any name not ending in "wgt", in any letter case, is treated as tpk.
                            if(wgtFilePath.toLowerCase().endsWith("wgt")) {
                                extension = "wgt";
                            } else {
                                extension = "tpk";
                            }
                            String backupFilePath = getSavedTizenFilePath(wgtPackageName, getDeviceType(wgtDeviceMAC), wgtFilePath, extension);
                            Log.d(TAG, "installwgt backupfilepath:" + backupFilePath);
                            saveDummyInstallPreferences(requestId, appId, wgtFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, backupFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, backupFilePath, wgtPackageName,
                                    installMethodState);
                            wgtOnlyInstallStatus = true;
                            break;
                        // Restore, state 4, installs straight from the given path and stores it as
                        // both the app path and the backup path. Any other state installs nothing
                        // and, unless it is 1, reports nothing.
                        case 4:
                            Log.d(TAG, "wgtOnly app installation from Restore.");
                            saveDummyInstallPreferences(requestId, appId, wgtFilePath, wgtPackageName, "empty", "empty", "empty", null,
                                    installMethodState, wgtFilePath);
                            installAppInternal(requestId, wgtDeviceMAC, wgtFilePath, wgtPackageName, installMethodState);
                            wgtOnlyInstallStatus = true;
                            break;
                    }
                } else {
                    Log.d(TAG, "WGT only app install failed.");
                    // With no connected device this returns before the generic 1981 report. With a
                    // device but missing values it falls through to that report.
                    if (wgtDeviceMAC == null) {
                        if (mInstallHandler != null) {
                            Log.d(TAG, "No SAP connection while installing  wgtonly from Samsung App store");
                            mInstallHandler.obtainMessage(1983,
                                    -1002,
                                    -1).sendToTarget();
                            autoUpdateInstallResponse("", 0,
                                    2);
                        }
                        return;
                    }
                }
            } else {
                Log.d(TAG, "wgt file doesn't exist at path: " + wgtFilePath);
            }

            // Failures are reported only for state 1, so a failed state 6 install is silent.
            if (wgtOnlyInstallStatus == false && installMethodState == 1) {
                if (mInstallHandler != null) {
                    Log.d(TAG, "Wgt only install failed due to unknown reasons");
                    Message message = mInstallHandler.obtainMessage(1981);
                    Bundle data = new Bundle();
                    data.putString("hPackageName", wgtPackageName);
                    data.putInt("returnCode", -1000);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        } else {
            Log.d(TAG, "wgtOnly file path is null from samsung app store.");
        }
    }

    /**
     * It creates the package name, requestID, appId, appVersion using a timestamp value and
     * returns them in an array.
     */
    private String[] createRequestIdInfo() {
        Log.d(TAG, "createRequestIdInfo");
        String requestIdInfo[] = new String[4];
        String currentTime = String.valueOf(System.currentTimeMillis());
        String consumerAppPackageName = "tizenapp" + "_" + currentTime;
        String appId = "http://yourdomain/" + consumerAppPackageName;
        String appVersion = "0.0.0";
        String requestId = "requestId" + "_" + currentTime;
        requestIdInfo[0] = consumerAppPackageName;
        requestIdInfo[1] = appId;
        requestIdInfo[2] = appVersion;
        requestIdInfo[3] = requestId;

        return requestIdInfo;
    }

    /**
     * Save meta data of the installed app
     *
     * @param macAddress
     * @param packageName
     * @param consumerAppPath
     * @param consumerAppPackageName
     * @param wgtApkPath
     * @param installType
     * @param requestId
     * @param backupFilePath
     */
    private void saveAppMetaData(String macAddress, String packageName, String consumerAppPath,
                                 String consumerAppPackageName, String wgtApkPath, int installType, String requestId,
                                 String backupFilePath) {
        Log.d(TAG, TAG + ": saveAppMetadata(" + macAddress + ", " + packageName + ", "
                + consumerAppPath + ", " + consumerAppPackageName + ", " + wgtApkPath + ", "
                + installType + ", " + requestId + ")");
        // The application context is kept in mContext, so later calls use it too.
        if (mContext == null) {
            mContext = HMApplication.getAppContext();
        }
        ApplicationInfo appInfo = null;
        try {
            if (mContext != null) {
                // 128: meta data flag of the Android package manager
                appInfo = mContext.getPackageManager().getApplicationInfo(packageName,
                        128);
            } else {
                Log.d(TAG, "HMApplication context is null.");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Bundle metaData = null;
        // Meta data comes from the provider app's own manifest. If the app is not found or has no
        // meta data, every field stays "empty".
        if (appInfo != null) {
            metaData = appInfo.metaData;
        }
        String master_app_name = "empty";
        String master_app_packageName = "empty";
        String deep_link = "empty";
        // The master package name is read only when a master app name exists, and it can be null
        // if its own key is absent.
        if (metaData != null && metaData.getString("master_app_name") != null) {
            Log.d(TAG, "installed watch app has master app.");
            master_app_name = metaData.getString("master_app_name");
            master_app_packageName = metaData.getString("master_app_packagename");
            Log.d(TAG, "masterAppName = " + master_app_name
                    + ", masterAppPackageName =" + master_app_packageName);
        }


        // Deep link priority depends on the model. China models try the third-party URL first and
        // then "master_app_samsungapps_deeplink". Others try "master_app_samsungapps_deeplink",
        // then "master_app_playstore_deeplink", then the third-party URL. The first key present
        // wins.
        if (CommonUtils.isChinaModel()) {
            if (metaData != null && metaData.getString("master_app_3rd_url_deeplink") != null) {
                deep_link = metaData.getString("master_app_3rd_url_deeplink");
            } else if (metaData != null && metaData.getString("master_app_samsungapps_deeplink") != null) {
                deep_link = metaData.getString("master_app_samsungapps_deeplink");
            }
        } else {
            if (metaData != null && metaData.getString("master_app_samsungapps_deeplink") != null) {
                deep_link = metaData.getString("master_app_samsungapps_deeplink");
            } else if (metaData != null && metaData.getString("master_app_playstore_deeplink") != null) {
                deep_link = metaData.getString("master_app_playstore_deeplink");
            } else if (metaData != null && metaData.getString("master_app_3rd_url_deeplink") != null) {
                deep_link = metaData.getString("master_app_3rd_url_deeplink");
            }
        }

        // backupFilePath here is the wappPath handed in by installWearableConsumerApp.
        saveDummyInstallPreferences(requestId, packageName, consumerAppPath, consumerAppPackageName,
                master_app_name, master_app_packageName, deep_link, wgtApkPath, installType,
                backupFilePath);
    }

}
