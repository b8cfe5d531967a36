/*
 * Collects the values of a permission report in static fields through setters, then sends that
 * report to a server. sendSetPermissionToServer first resolves a base URL. On builds whose version
 * name contains "ENG" and that have a test folder on external storage, the URL comes from a config
 * file. Otherwise it comes from a stored preference, or from getDomainTask when no domain is
 * stored yet. With a base URL in hand, it either broadcasts an intent to open a login activity or
 * starts sendHttpPostRequestTask, which POSTs the values form-encoded to /api/setPermission.as.
 * The setters must run before sendSetPermissionToServer, because the post task copies the static
 * fields when it starts. When the domain has to be fetched, getDomainTask repeats the same
 * send-or-login choice in onPostExecute once the domain arrives.
 */
package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.GlobalConst;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance and both nested tasks share one set of values, and the
 * setters called last win.
 */
public class SendPostRequestForPermission {
    private static final String TAG = "SendPostRequestForPermission";
    private static String URLLINK;
    private static String CID;
    private static String Connect;
    private static String PermissionGroupLebel;
    private static String accessToken;
    /**
     * Stays empty unless the config file has an accessTokenValue line. A non-empty value replaces
     * the access token in the post, and it also lets a post go out when accessToken is null.
     */
    private static String configAccessToken= "";
    private static String acl;
    private static boolean loginRequired;
    /**
     * Set to "0" only on the branch that posts with a token; on every other path it keeps its
     * previous value, which starts as null.
     */
    private static String loginResult;
    private static String PermissionLabel;
    private static String code;
    private static final String TEST_WEB_STORE_FOLDER = "test_web_store";
    /**
     * Resolved against the external storage root, giving test_web_store/test_config.txt.
     */
    private static final String PARAMETERS_FILE_LOCAL_PATH = TEST_WEB_STORE_FOLDER + File.separator + "test_config.txt";
    public static final int LOLLIPOP_MR1 = 22;
    /**
     * Kept in a field so a task that is still pending or running is reused instead of starting a
     * second domain fetch.
     */
    private static getDomainTask mgetDomainTask = new getDomainTask();

    /**
     * This method is used to set CID
     */
    public void setGearAppsUrl(String value) {
        CID = value;
    }

    /**
     * This method is used to set Connect
     */
    public void setConnect(String value, String deviceId) {
        // Stores the result of checkGMStateAndReason rather than the raw value, so value must not
        // be null.
        Connect  = checkGMStateAndReason(value, deviceId);
    }

    /**
     * This method is used to set PermissionGroupLebel
     */
    public void setPermissionGroupLebel(String value) {
        PermissionGroupLebel = value;
    }

    /**
     * This method is used to set PermissionLabel
     */
    public void setPermissionLabel(String value) {
        PermissionLabel = value;
    }

    /**
     * This method is used to set acl
     */
    public void setAcl(String value) {
        acl = value;
    }

    /**
     * This method is used to set accessToken
     */
    public void setAccessToken(String value) {
        accessToken = value;
    }

    /**
     * This method is used to set loginRequired
     */
    public void setLoginRequired(boolean value) {
        loginRequired = value;
    }

    /**
     * This method is used to set code
     */
    public void setCode(String value) {
        code = value;
    }

    /**
     * This method checks gm state and failure reason. If GM state is 1 (or the error is -400 or -1001)
     * errorMessage is returned unchanged, otherwise the GM state is returned.
     */
    public String checkGMStateAndReason(String errorMessage, String deviceId) {
        // Starts at 1 so that "-400" and "-1001" pass through unchanged. Example: errorMessage "5"
        // with checkGMState returning 1 gives "5", with it returning 0 gives "0", and a null
        // package manager also gives "0".
        int gmState = 1;
        IPackageManager pm = CommonUtils.getPackageManager(deviceId);
        // errorMessage must not be null because equals is called on it; the package manager lookup
        // above runs even when this branch is skipped.
        if (!errorMessage.equals("-400")
                && !errorMessage.equals("-1001")) {
            if (pm != null) {
                gmState = pm.checkGMState();
                Log.d(TAG, "GM status : " + gmState);
            } else {
                Log.d(TAG, "pm is null");
                gmState = 0;
            }

            if (gmState == 1) {
                return errorMessage;
            } else {
                errorMessage = Integer.toString(gmState);
            }
        }
        return errorMessage;
    }

    /**
     * This method send set permission to server
     */
    public void sendSetPermissionToServer(Context mcontext, String deviceId) {
        Log.d(TAG, "sendSetPermissionToServer");
        File configGearAppsUrlPath;

        File testWebStore = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + TEST_WEB_STORE_FOLDER);
        Log.d(TAG, " sendSetPermissionToServer() testWebStore.exists(): " + testWebStore.exists());

        // The config-file path is taken only when both the build check and the folder check pass;
        // otherwise the preference path runs.
        if (isEngBuild() && testWebStore.exists()) {
            configGearAppsUrlPath = new File(Environment.getExternalStorageDirectory() + File.separator
                    + PARAMETERS_FILE_LOCAL_PATH);
            Log.d(TAG, "sendSetPermissionToServer() localParametersFile.exists()" + configGearAppsUrlPath.exists());
            if (configGearAppsUrlPath.exists()) {
                // Cleared so that a config file without a UrlLink line falls back to the
                // preference instead of keeping a URL from an earlier call. If the file itself is
                // missing, URLLINK keeps whatever value it had before.
                URLLINK = null;
                processLinebyLine(configGearAppsUrlPath);
                if (TextUtils.isEmpty(URLLINK)) {
                    URLLINK = PrefUtils.getWebStoreDomianPref(mcontext, GlobalConst.WEB_STORE_DOMAIN);
                    if (!TextUtils.isEmpty(URLLINK)) {
                        // A config UrlLink is used as written, scheme included, while the
                        // preference holds a bare domain, so the scheme is added only here.
                        URLLINK = "https://" + URLLINK;
                    }
                }
            }
        } else {
            URLLINK = PrefUtils.getWebStoreDomianPref(mcontext, GlobalConst.WEB_STORE_DOMAIN);
            // With no stored domain, URLLINK stays null or empty, the check below fails, and the
            // send decision is left to getDomainTask.onPostExecute.
            if (URLLINK == null || (URLLINK != null && URLLINK.equals(""))) {
                // an AsyncTask can only be executed once
                if (mgetDomainTask == null || mgetDomainTask.getStatus() == AsyncTask.Status.FINISHED) {
                    mgetDomainTask = new getDomainTask();
                }
                // A FINISHED task was replaced just above, so this skips only a fetch already in
                // flight and runs a PENDING one.
                if (mgetDomainTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mgetDomainTask.execute();
                }
            } else {
                URLLINK = "https://" + URLLINK;
            }
        }

        // Chooses between login and post: login when login is required and there is no token; a
        // post with no token only when there is no code, login is not required and CID is set; and
        // otherwise a post with LoginResult "0".
        if (URLLINK != null && !URLLINK.equals("")) {
            if (loginRequired && (accessToken == null)) {
                launchSamsungAccountLoginActivity(deviceId);
            } else if (accessToken == null && configAccessToken.equals("")) {
                if (code == null && !loginRequired && CID != null) {
                    // THREAD_POOL_EXECUTOR runs the post in parallel rather than on the default
                    // serial AsyncTask executor.
                    new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                loginResult = Integer.toString(0);
                new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * This method gets the domain from the server using the getDomain URL.
     */
    public static class getDomainTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String returnCode;
            String errorCode;
            String domainUrl;
            // A value from the test config wins; null means none is configured, and then the
            // device MCC is used, with null or empty becoming "".
            String mcc = CommonUtils.getMCCFromTestconfig(); // check configuration from testconfig
            if (mcc == null) {
                mcc = CommonUtils.getMCC(HMApplication.getAppContext());
                if (TextUtils.isEmpty(mcc)) {
                    mcc = "";
                }
            }
            StringBuilder urlBuilder = new StringBuilder();
            String url = null;
            URL obj = null;
            InputStream in = null;
            String domain = null;
            HttpsURLConnection con = null;
            String getDomainURLTestConfig = CommonUtils.getDomainUrlForWebStore();
            int currentOSVersion = Build.VERSION.SDK_INT;
            Log.d(TAG, "getDomainForWebStore curreentOSVersion:" + currentOSVersion);
            Log.d(TAG, "getDomainForWebStore getDomainURLTestConfig:" + getDomainURLTestConfig);

            urlBuilder = urlBuilder.append("https://");
            url = (urlBuilder.append(getDomainURLTestConfig)).toString();

            urlBuilder = new StringBuilder(url);
            urlBuilder = urlBuilder.append("/api/getDomain.as?mcc=" + mcc + "");
            url = urlBuilder.toString();
            Log.d(TAG, "getDomainTask doInBackground Excuting normal API for M OS and higher.");

            File configAccessTokenPath = new File(Environment.getExternalStorageDirectory() + File.separator
                    + PARAMETERS_FILE_LOCAL_PATH);

            try {
                obj = new URL(url);
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("GET");

                // Uses the socket factory from the system-certificate SSL context built by
                // CommonUtils instead of the connection's default.
                SSLSocketFactory sslSocketFactory = CommonUtils.createSystemCertificates().getSocketFactory();
                con.setSSLSocketFactory(sslSocketFactory);

                int responseCode = con.getResponseCode();
                // Only a 200 response is parsed; any other code is logged and domain stays null.
                if (responseCode == HttpURLConnection.HTTP_OK) { // 200
                    in = con.getInputStream();
                    String strResponse = convertHttpStreamToString(in);
                    Log.d(TAG, "getDomainForWebStore() strResponse" + strResponse);
                    JSONObject json = new JSONObject(strResponse);
                    // getString throws when a key is missing, so a domain is returned only if
                    // returnCode, errorCode and domain are all present; the first two are only
                    // logged.
                    returnCode = json.getString("returnCode");
                    errorCode = json.getString("errorCode");
                    domain = json.getString("domain");
                    Log.d(TAG, "getDomainTask doInBackground returnCode" + returnCode);
                    Log.d(TAG, "getDomainTask doInBackground errorCode" + errorCode);
                    Log.d(TAG, "getDomainTask doInBackground domain" + domain);
                    // Stores the bare domain and the mcc used, so the next
                    // sendSetPermissionToServer reads the preference and skips this fetch.
                    PrefUtils.updateWebStoreDomainPref(HMApplication.getAppContext(),
                            GlobalConst.WEB_STORE_DOMAIN, domain);
                    PrefUtils.updateWebStoreDomainPref(HMApplication.getAppContext(),
                            GlobalConst.WEB_STORE_MCC, mcc);
                    URLLINK = "https://" + domain;
                } else {
                    Log.d(TAG, "Http error " + responseCode);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            // Null after any failure, which onPostExecute treats as no domain available.
            return domain;
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                Log.d(TAG, "getDomainTask domain not available");
                return;
            }
            // Same decision as in sendSetPermissionToServer, but the device ID is looked up again
            // from the connected "Gear" device because the caller's deviceId is not passed to this
            // task.
            if (loginRequired && (accessToken == null)) {
                launchSamsungAccountLoginActivity(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                        "Gear"));
            } else if (accessToken == null && configAccessToken.equals("")) {
                if (code == null && !loginRequired && CID != null) {
                    new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                loginResult = Integer.toString(0);
                new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * This method send set permission to server using setPermission URL.
     */
    public static class sendHttpPostRequestTask extends AsyncTask<Void, Void, Void> {
        private String mUrlLink;
        private String mCID;
        private String mConnect;
        private String mLoginResult;
        private String mCode;
        private String mPermissionGroupLebel;
        private String mPermissionLabel;
        private String mAccessToken;
        private String mAcl;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work and copies the shared fields, so
            // setter calls made after the task starts do not change this request.
            // configAccessToken is still read live in doInBackground.
            mUrlLink = URLLINK;
            mCID = CID;
            mConnect = Connect;
            mLoginResult = loginResult;
            mCode = code;
            mPermissionGroupLebel = PermissionGroupLebel;
            mPermissionLabel = PermissionLabel;
            mAccessToken = accessToken;
            mAcl = acl;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = null;
            URL obj;
            OutputStream os = null;
            HttpsURLConnection con = null;
            Thread.currentThread().setName("AST:sendHttpPostRequestTask");
            Log.d(TAG, "sendHttpPOSTTask doInBackground");
            url = mUrlLink + "/api/setPermission.as";
            Log.d(TAG, "sendHttpPOSTTask doInBackground setPermission URL =" + url);
            Log.d(TAG, "sendHttpPostRequestTask for Permissions Excuting Noraml API for M Os and higher");
            File localParametersFile = new File(Environment.getExternalStorageDirectory() + File.separator
                    + PARAMETERS_FILE_LOCAL_PATH);
            try {

                obj = new URL(url);
                con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                SSLSocketFactory sslSocketFactory = CommonUtils.createSystemCertificates().getSocketFactory();
                con.setSSLSocketFactory(sslSocketFactory);
                con.setDoOutput(true);
                // A token from the config file takes precedence over the one given through
                // setAccessToken.
                if (!configAccessToken.equals("")) {
                    mAccessToken = configAccessToken;
                }
                
                String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                // With no connected device, Connect is forced to "-1001", overriding what
                // setConnect stored.
                if (deviceId == null) {
                    mConnect = Integer.toString(-1001);
                }
                Log.d(TAG, "sendHttpPOSTTask doInBackground CID=" + mCID);
                Log.d(TAG, "sendHttpPOSTTask doInBackground Connect=" + mConnect);
                Log.d(TAG, "sendHttpPOSTTask doInBackground loginResult=" + mLoginResult);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionCode=" + mCode);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionGroupLebel=" + mPermissionGroupLebel);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionLabel=" + mPermissionLabel);
                Log.d(TAG, "sendHttpPOSTTask doInBackground accessTokenValue="
                        + (mAccessToken == null ? "null" : "<hidden>"));
                Log.d(TAG, "sendHttpPOSTTask doInBackground acl=" + mAcl);
                // Uri.Builder percent-encodes each pair, and getEncodedQuery yields a body such as
                // cID=abc&Connect=0&LoginResult=0 with the remaining keys appended in the same
                // order.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("cID", mCID)
                        .appendQueryParameter("Connect", mConnect)
                        .appendQueryParameter("LoginResult", mLoginResult)
                        .appendQueryParameter("PermissionCode", mCode)
                        .appendQueryParameter("PermissionGroupLabel", mPermissionGroupLebel)
                        .appendQueryParameter("PermissionLabel", mPermissionLabel)
                        .appendQueryParameter("at", mAccessToken).appendQueryParameter("acl", mAcl);

                String query = builder.build().getEncodedQuery();

                // The body is written as UTF-8 text; the request is completed when getResponseCode
                // is read.
                os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // The response is only logged; a non-200 reply or an exception is not reported to
                // the caller and not retried.
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "SendPermission is sent successfully");

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;

        }
    }

    /**
     * This method converts http stream to String
     */
    private static String convertHttpStreamToString(InputStream is) {
        String returnString = "";
        // The "\\A" delimiter matches only the start of input, so next returns the whole stream as
        // one token; an empty stream gives "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        returnString = s.hasNext() ? s.next() : "";
        return returnString;
    }

    /**
     * This method process file line by line and it calls processLinebyLine(String line)
     */
    private static void processLinebyLine(File fileName) {
        try {
            // A missing file is caught and logged, leaving URLLINK and configAccessToken as they
            // were.
            Scanner sc = new Scanner(fileName);
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                processLinebyLine(line);
            }
            sc.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method process through the line and sets values to it.
     */
    private static void processLinebyLine(String line) {
        Scanner processedScanner = new Scanner(line);
        processedScanner.useDelimiter("=");
        if (processedScanner.hasNext()) {
            String filed_name = null;
            try {
                filed_name = processedScanner.next();
                String filed_value = processedScanner.next();
                setValuesForParameters(filed_name, filed_value);
            } catch (NoSuchElementException e) {
                String warning = "";
                setValuesForParameters(filed_name, warning);
            }
        } else {
            Log.d("TAG", "Empty or invalid line. Unable to process.");
        }
    }

    /**
     * This method set values from test_config.txt
     */
    private static void setValuesForParameters(String filed_name, String filed_value) {
        // Only these two keys are recognized and other names are ignored. Matching is exact and
        // case-sensitive, so "UrlLink =x" is not matched. A later line overwrites an earlier one.
        if (filed_name.equals("UrlLink")) {
            URLLINK = filed_value;
        }
        if (filed_name.equals("accessTokenValue")) {
            configAccessToken = filed_value;
        }

    }

    /**
     * This method launches SamsungAccountLoginActivity
     */
    private static void launchSamsungAccountLoginActivity(String deviceId) {
        // Account is not configured
        Bundle samsungsWebStoreParams = new Bundle();
        // The bundle carries the current static values, nested under the "bundle" extra next to a
        // separate "deviceId" extra; accessToken, acl and loginResult are not included.
        samsungsWebStoreParams.putString("cID", CID);
        samsungsWebStoreParams.putString("Connect", Connect);
        samsungsWebStoreParams.putString("PermissionGroupLabel", PermissionGroupLebel);
        samsungsWebStoreParams.putString("PermissionLabel", PermissionLabel);
        samsungsWebStoreParams.putString("URLLINK", URLLINK);
        samsungsWebStoreParams.putString("Code", code);

        Intent startSamsungAccountLoginActivity = new Intent(
                "com.samsung.android.gearfit2plugin.LaunchWebStoreSamsungAccountLoginActivity");
        startSamsungAccountLoginActivity.putExtra("deviceId", deviceId);

        startSamsungAccountLoginActivity.putExtra("bundle", samsungsWebStoreParams);
        // Sent through BroadcastHelper as a broadcast with this action, not started directly as an
        // activity.
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), startSamsungAccountLoginActivity);
    }

    /**
     * This method returns true if build is Eng build.
     */
    private static boolean isEngBuild() {
        // Reads this app's own package info; if the lookup fails, the build counts as non-ENG.
        PackageInfo manager = null;
        try {
            manager = HMApplication.getAppContext().getPackageManager().getPackageInfo(
                    HMApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (manager == null) {
            return false;
        }
        String name = manager.versionName;
        Log.d(TAG, "GM Version :" + name);
        // The check is a case-sensitive substring match, so any version name containing "ENG"
        // anywhere enables the config-file path.
        if (name != null && name.contains("ENG")) {
            return true;
        }
        return false;

    }
}
