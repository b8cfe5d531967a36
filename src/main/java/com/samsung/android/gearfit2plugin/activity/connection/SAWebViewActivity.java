/*
 * Runs the account sign-in page in a full-screen WebView and reports how it ended through the
 * activity result. onCreate reads the request mode and whether the current wearable has the
 * account feature, then asks PermissionHelper to check permissions. permissionGranted builds the
 * gate URL with initWebViewInfo, attaches the chrome and web clients, and loads the page. The
 * activity finishes with RESULT_OK when the page signals a close or sends a JSON message; that
 * message goes to SCSConnectionManager together with mState and mSerial. It finishes with
 * SCS_WEBVIEW_NETWORK_ERROR when no server URL is available or a load fails.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.PermissionHelper;
import com.samsung.android.gearfit2plugin.util.PermissionInterface;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Shows the Samsung account sign-in page and retrieves a token or authCode.
 */

public class SAWebViewActivity extends Activity implements PermissionInterface {

    private static final String TAG = SAWebViewActivity.class.getSimpleName();

    /**
     * Gate URLs chosen by mobile country code in initWebViewInfo: the _CHN one for 460, the _US
     * one for 310 or 450, and the plain one otherwise, before SCSConnectionManager.getServerUrl
     * adjusts the choice.
     */
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL = "https://account.samsung.com/accounts/wmanager/signInGate?";
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL_US = "https://us.account.samsung.com/accounts/wmanager/signInGate?";
    public static final String SCS_TOKEN_REQUEST_HTTPGET_URL_CHN = "https://account.samsung.cn/accounts/wmanager/signInGate?";

    public static final String SCS_TOKEN_APP_ALIAS = "wmanager";

    /**
     * Stays null when the intent has no requestMode extra, and initWebViewInfo then picks
     * tokenType from mIsGearHasSAClient alone.
     */
    private SARequestAppInfo.REQUEST_MODE mRequestMode;
    public static final String REQUEST_MODE_2 = "requestMode";
    private SAWebChromeClient mSAWebChromeClient;

    /**
     * Full gate URL with its query, built by initWebViewInfo; null means there is no sign-in
     * server. It is loaded again when the page asks to close without a closedAction.
     */
    private String mServerUrl;

    /**
     * Set to ANDROID_ID in initWebViewInfo, sent as devicePhysicalAddressText, and passed to
     * SCSConnectionManager with the page's reply.
     */
    private String mSerial = "";
    /**
     * Holds the same ANDROID_ID value as mSerial, sent as deviceUniqueID.
     */
    private String mUid;

    /**
     * Random value from 0 to 99999999, sent as the state parameter and handed to
     * SCSConnectionManager when the page replies.
     */
    private int mState;

    /**
     * Built by setPageLoadingDialog, shown on message 50, and dismissed on message 100 or in
     * onDestroy.
     */
    private Dialog mPageLoadingDialog;

    private PermissionHelper permissionHelper;
    private WebView wv;
    private String mDeviceId = null;

    /**
     * When true and the mode is not account linking, the middle tokenType entry becomes CODE
     * instead of TOKEN.
     */
    private boolean mIsGearHasSAClient = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onCreate()");

        Intent requestIntent = getIntent();
        // The extra is optional; without it mRequestMode keeps its null default.
        if (requestIntent != null && requestIntent.hasExtra(REQUEST_MODE_2))
            mRequestMode = (SARequestAppInfo.REQUEST_MODE) requestIntent.getSerializableExtra(REQUEST_MODE_2);

        mDeviceId = HostManagerUtils.getCurrentDeviceID(SAWebViewActivity.this);
        mIsGearHasSAClient = Utilities.isSupportFeatureWearable(mDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SAMSUNG_ACCOUNT);

        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onCreate() requestMode : " + mRequestMode);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        permissionHelper = PermissionHelper.getInstance(this, this);
        // Only the permission check happens here: the layout and the page load wait for
        // permissionGranted, and permissionDenied just finishes.
        permissionHelper.checkForPermissionNeedToGuide(false);
    }


    /**
     * Percent-encodes one query value as UTF-8 in form encoding, so '|' becomes %7C and a space
     * becomes '+'; for example "TOKEN|CODE|CODE" becomes "TOKEN%7CCODE%7CCODE". Every platform
     * must support UTF-8, so the catch branch, which returns the raw value, is not reached in
     * practice.
     */
    private String encodeURLParam(String param) {
        String ret = param;
        try {
            ret = URLEncoder.encode( param, "utf-8");
        } catch ( UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fills mSerial, mUid, mState and mServerUrl, and stores auth and API hosts for the device in
     * two preference files. It leaves mServerUrl null when no server URL is available, and
     * permissionGranted checks for that.
     */
    private void initWebViewInfo() {
        String locale;
        mSerial = Settings.Secure.getString(SAWebViewActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        locale = Locale.getDefault().toString();
        mUid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String requestUrl ;
        Random mRandom = new SecureRandom();
        mState = mRandom.nextInt(100000000);


        // Sign-in server depends on the mobile country code
        String defaultURL;
        String mCountry = HostManagerUtils.getMCC(SAWebViewActivity.this);
        // A code of 460 selects the _CHN gate and the cn- hosts. Codes 310 and 450 differ from the
        // default branch only in the gate URL, because both branches write the same hosts.
        if ("460".equals(mCountry)) {
            defaultURL = SCS_TOKEN_REQUEST_HTTPGET_URL_CHN;
            // The same two keys are written to both bnr_scs_pref_HM and bnr_scs_pref_WMS under
            // mDeviceId.
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "auth_server_url", "cn-auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "api_server_url", "cn-api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "auth_server_url", "cn-auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "api_server_url", "cn-api.samsungosp.com");
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::this model using Chinese server..." + defaultURL);
        } else if ("310".equals(mCountry) || "450".equals(mCountry)) {
            defaultURL = SCS_TOKEN_REQUEST_HTTPGET_URL_US;
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "api_server_url", "api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "api_server_url", "api.samsungosp.com");
        } else {
            defaultURL = SCS_TOKEN_REQUEST_HTTPGET_URL;
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "api_server_url", "api.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "auth_server_url", "auth.samsungosp.com");
            HostManagerInterface.getInstance().setPreferenceWithFilename(mDeviceId, "bnr_scs_pref_WMS", "api_server_url", "api.samsungosp.com");
        }


        // The gate's scheme and host come from the sign-in server setting; without it the page
        // is not loaded.
        defaultURL = SCSConnectionManager.getServerUrl(this, defaultURL);
        if (defaultURL == null) {
            mServerUrl = null;
            return;
        }

        // The clientId goes with three pipe-joined replaceable ids, and each tokenType below has
        // three pipe-joined entries, the same count.
        requestUrl = defaultURL + "&clientId="
                + "YOUR_CLIENT_ID" + "&replaceableClientId="
                + encodeURLParam("YOUR_CLIENT_ID|YOUR_CLIENT_ID_2|YOUR_CLIENT_ID_3");

        // Account linking asks for codes only. For any other mode, including a null one, the
        // middle entry depends on the feature check.
        if (mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_ACCOUNT_LINKING) {
            requestUrl += "&tokenType=" + encodeURLParam("CODE|CODE|CODE");
        }else if(mIsGearHasSAClient){
            requestUrl += "&tokenType=" + encodeURLParam("TOKEN|CODE|CODE");
        }else {
            requestUrl += "&tokenType=" + encodeURLParam("TOKEN|TOKEN|CODE");
        }
        // Every free-text value is encoded, while SDK_INT is a number and the fixed flags need no
        // encoding.
        requestUrl += "&state=" + mState
                + "&deviceType=APP"
                + "&deviceModelID=" + encodeURLParam(Build.MODEL)
                + "&deviceUniqueID=" + encodeURLParam(mUid)
                + "&devicePhysicalAddressText=" + encodeURLParam(mSerial)
                + "&deviceOSVersion=" + Build.VERSION.SDK_INT
                + "&competitorDeviceYNFlag=" + "Y"
                + "&rgtRtnHttpMethod=" + "GET"
                + "&locale="+encodeURLParam(locale);
        mServerUrl = requestUrl;
        HostManagerInterface.getInstance().logging(TAG, "RL::locale = " + locale +" state : "+ mState + "deviceModelID : "+ Build.MODEL + " deviceOSVersion : "+  Build.VERSION.SDK_INT + " serial : " + mSerial);
    }

    /**
     * Builds the dialog without showing it; the handler's messages 50 and 100 show and dismiss it.
     * FLAG_LAYOUT_IN_SCREEN lays its window out against the whole screen, matching the full-screen
     * activity.
     */
    private void setPageLoadingDialog() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View loadingView = inflater.inflate(R.layout.dialog_webview_loading, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(loadingView);

        mPageLoadingDialog = builder.create();
        mPageLoadingDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    /**
     * Sets up the sign-in in a fixed order: the URL first, so a missing server can end the
     * activity before any layout is inflated, then the WebView and its clients, then the load.
     */
    @Override
    public void permissionGranted() {
        Log.d(TAG, "permissionGranted() all permission is granted, start to show a");
        initWebViewInfo();
        if (mServerUrl == null) {
            // No sign-in server: ends as a page that fails to load does.
            setResult(GlobalConst.SCS_WEBVIEW_NETWORK_ERROR);
            finish();
            return;
        }
        setContentView(R.layout.webview_dialog);
        wv = findViewById(R.id.webv);
        WebSettings ws = wv.getSettings();
        // JavaScript must be on for the page to run and to reach the object registered as
        // "android" on the next line.
        ws.setJavaScriptEnabled(true);

        wv.addJavascriptInterface(this, "android");

        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // WebSettings Reset
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);



        // WebChromeClient build with Handler
        mSAWebChromeClient = new SAWebChromeClient(new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // page loading ended
                    case 100:
                        // The isFinishing checks keep the dialog from being shown or dismissed
                        // while the activity is going away.
                        if (!isFinishing() && mPageLoadingDialog.isShowing())
                            mPageLoadingDialog.dismiss();
                        break;
                    // page loading started
                    case 50:
                        if (!isFinishing())
                            mPageLoadingDialog.show();
                        break;
                    // JSON message from the page
                    case 101:
                        JSONObject jsonMsg = (JSONObject) msg.obj;
                        // A new manager is built for each reply and gets the mode, the ANDROID_ID
                        // and the same state value that was sent in the URL.
                        SCSConnectionManager scsConnectionMgr = new SCSConnectionManager(SAWebViewActivity.this, mRequestMode, mSerial, mState);
                        scsConnectionMgr.startTokenOrAuthCodeProcess(jsonMsg);
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });
        wv.setWebChromeClient(mSAWebChromeClient);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::webview::onPageFinished...");
                // A finished URL containing closedAction=signInSuccess counts as success: the page
                // HTML is logged to the console, the signing flag is set, and the activity closes
                // without a transition animation. Any other finished page clears the flag.
                if (!TextUtils.isEmpty(url) && url.contains("closedAction=signInSuccess")) {
                    view.loadUrl("javascript:console.log(document.getElementsByTagName('html')[0].innerHTML);");

                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::chrome::onConsoleMsg : finish webview activity!!");

                    MobileWebStoreUtils.setProgressSignning(true);
                    setResult(RESULT_OK);
                    finish();
                    overridePendingTransition(0, 0);
                }
                else {
                    MobileWebStoreUtils.setProgressSignning(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::webview::shouldOver : " + url);
                // Example: a URL without close=true returns false and loads in place. With
                // close=true and closedAction=signInSuccess, the flag ends true and the activity
                // finishes with RESULT_OK. With close=true and no closedAction, mServerUrl is
                // loaded again and true cancels the requested URL.
                if (!url.contains("close=true"))
                    return false;
                if (url.contains("closedAction")) {
                    // The flag is cleared first and set only when the URL also names
                    // signInSuccess, so any other closedAction leaves it false.
                    MobileWebStoreUtils.setProgressSignning(false);
                    if (url.contains("signInSuccess")) {
                        MobileWebStoreUtils.setProgressSignning(true);
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    view.loadUrl(mServerUrl);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                // Any reported load error ends the sign-in with SCS_WEBVIEW_NETWORK_ERROR, the
                // same result as a missing server URL.
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::onReceivedError : errCode " +errorCode + ", desc : "  + description);
                setResult(GlobalConst.SCS_WEBVIEW_NETWORK_ERROR);
                finish();
            }

        });

        // WebView timers are shared across the process, so they are resumed in case another
        // WebView paused them.
        wv.resumeTimers();
        wv.loadUrl(mServerUrl);

        setPageLoadingDialog();
    }
    /**
     * Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void permissionDenied() {
        Log.d(TAG, "permissionDenied() finish the activity");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mPageLoadingDialog != null && mPageLoadingDialog.isShowing())
            mPageLoadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode);
        // Hands the outcome to PermissionHelper, which was created with this activity as its
        // PermissionInterface.
        permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

}
