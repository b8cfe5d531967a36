/*
 * Runs a Samsung account sign-in for the web store and then reports the outcome to the store's
 * setPermission endpoint. onCreate fills static fields with the device id, client id, permission
 * labels and store URL, taken from the intent and from host manager preferences. onStart opens the
 * sign-in web view on non-Samsung devices. Its result, or a token pushed through the SCS observer,
 * leads to closeActivity, which reads the stored access token and sets the login result before
 * finishing. onDestroy then starts sendHttpPostRequestTask, which posts those static values, so
 * they must be set before the activity is destroyed.
 */
package com.samsung.android.gearfit2plugin.pm.webstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.connection.SCSObserver;
import com.samsung.android.gearfit2plugin.activity.connection.SCSSubscriber;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Request state lives in static fields so the static nested task can still read it after this
 * instance is destroyed; a later instance overwrites the same fields.
 */
public class WebStoreSamsungAccountLoginActivity extends Activity {
    static final String TAG = WebStoreSamsungAccountLoginActivity.class.getSimpleName();

    private static String URLLINK;
    private static String webStoreDomain;
    private static String CID;
    private static String Connect;
    private static String PermissionLabel;
    private static String PermissionGroupLabel;
    /**
     * Holds "0" when closeActivity found an access token and "1" for no token, cancel or network
     * error; the task treats null as "1".
     */
    private static String loginResult;
    private static String accessTokenValue;
    private static String acl;
    private static String Code;
    /**
     * Static, so it is reset in onCreate; closeActivity sets it, which stops the timeout runnable
     * from closing the activity a second time.
     */
    private static boolean isCloseActivtyStarts = false;

    /**
     * 20 * 1000 = 20000 ms, so the RESULT_OK path waits 20 seconds for a token before closing
     * anyway.
     */
    private static int ACCESS_TOKEN_TIME_OUT = 20 * 1000;
    private Activity mContext;

    private Dialog mPageLoadingDialog;


    private Bundle extraBundle;

    /**
     * Set before the web view launches so the onStart that follows its return does not launch it
     * again.
     */
    private boolean mWebViewStarted = false;

    private static String mDeviceId;

    /**
     * Sends the login outcome, token and permission fields as a form-encoded POST; it reads only
     * the outer class's static fields, which is why it can run from onDestroy.
     */
    public static class sendHttpPostRequestTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("AST:sendHttpPostRequestTask");
            Log.d(TAG, "sendHttpPOSTTask doInBackground");
            int sdkInt = android.os.Build.VERSION.SDK_INT;

            String urls;

            // Covers destruction before any path set a result, such as finishing while the network
            // error dialog was open; the server then gets "1".
            if(loginResult == null) {
                loginResult = Integer.toString(1);
            }
            urls = URLLINK + "/api/setPermission.as";

            Log.d(TAG, "sendHttpPOSTTask doInBackground setPermission URL =" + urls);
            // Skips the request unless the built URL is https on the same host as webStoreDomain;
            // for example, a URLLINK taken from the bundle that points at another host sends
            // nothing.
            if (!isWebStoreUrl(urls)) {
                Log.d(TAG, "sendHttpPOSTTask doInBackground URL is not on the web store domain");
                return null;
            }
            Log.d(TAG, "sendHttpPOSTTask doInBackground CID" + CID);
            Log.d(TAG, "sendHttpPOSTTask doInBackground Connect:" + Connect);
            Log.d(TAG, "sendHttpPOSTTask doInBackground loginResult:" + loginResult);
            Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionCode:" + Code);
            Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionGroupLabel:" + PermissionGroupLabel);
            Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionLabel:" + PermissionLabel);
            Log.d(TAG, "sendHttpPOSTTask doInBackground accessTokenValue present:" + (accessTokenValue != null));
            Log.d(TAG, "sendHttpPOSTTask doInBackground acl:" + acl);

            Log.d(TAG, "sendHttpPostRequestTask for Permissions Excuting Noraml API for M Os");

            OutputStream outputStream = null;
            HttpsURLConnection connection = null;
            try {
                URL mURL = new URL(urls);
                connection = (HttpsURLConnection) mURL.openConnection();
                connection.setRequestMethod("POST");
                // The socket factory comes from the system certificate context built by
                // HostManagerUtils rather than the connection's default.
                SSLContext scont = HostManagerUtils.createSystemCertificates();
                connection.setSSLSocketFactory(scont.getSocketFactory());
                connection.setDoOutput(true);
                // The builder is used only for encoding: getEncodedQuery returns the joined
                // key=value pairs without scheme or path, which becomes the POST body.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("cID", CID).appendQueryParameter("Connect", Connect)
                        .appendQueryParameter("LoginResult", loginResult)
                        .appendQueryParameter("PermissionCode", Code)
                        .appendQueryParameter("PermissionGroupLabel", PermissionGroupLabel)
                        .appendQueryParameter("PermissionLabel", PermissionLabel)
                        .appendQueryParameter("at", accessTokenValue)
                        .appendQueryParameter("acl", acl);
                String query = builder.build().getEncodedQuery();

                outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Closing the writer also closes the underlying output stream, so the later close
                // calls act on a stream that is already closed.
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
                // Reading the response code waits for the server's reply; only HTTP 200 is logged,
                // and any other code is ignored.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "SendPermission is sent successfully");
                }

            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on success and on every exception, so the connection is released whatever
                // happens.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;
        // Cleared because the static flag may still be true from an earlier instance that closed.
        isCloseActivtyStarts = false;

        // The device id selects which device's preference file is read here and in closeActivity.
        mDeviceId = getIntent().getStringExtra("deviceId");
        extraBundle = getIntent().getBundleExtra("bundle");
        CID = getIntent().getStringExtra("cID");

        BaseHostManagerInterface hostManagerInterface = BaseHostManagerInterface.getObject();
        // When the host manager is ready, the store domain is read at once; the raw preference
        // value, without scheme, is kept in webStoreDomain for isWebStoreUrl.
        if ((hostManagerInterface != null) && hostManagerInterface.IsAvailable()) {
            Log.d(TAG, "Hostmanager " + "URLLINK " + URLLINK);
            URLLINK = (com.samsung.android.gearfit2plugin.HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, GlobalConst.HM_SHARED_PREFERENCE, GlobalConst.WEB_STORE_DOMAIN));
            webStoreDomain = URLLINK;
        } else {
            Log.d(TAG, "Hostmanager is null");

            // Otherwise the domain is read later, when the connection callback fires, and both
            // fields are set from it there.
            HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
                @Override
                public void onConnected() {

                    webStoreDomain = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, GlobalConst.HM_SHARED_PREFERENCE, GlobalConst.WEB_STORE_DOMAIN);
                    URLLINK = "https://" + webStoreDomain;
                    Log.d(TAG, "Hostmanager " + "URLLINK " + URLLINK);
                }
            };
        }
        // The https scheme is prepended here, and the callback above prepends it as well.
        URLLINK = "https://"+URLLINK;

        // Bundle values override what was read above, including CID from the intent and URLLINK,
        // which is replaced outright rather than prefixed.
        if(extraBundle != null) {
            CID = extraBundle.getString("cID");
            Connect = extraBundle.getString("Connect");
            PermissionGroupLabel = extraBundle.getString("PermissionGroupLabel");
            PermissionLabel = extraBundle.getString("PermissionLabel");
            URLLINK = extraBundle.getString("URLLINK");
            Code = extraBundle.getString("Code");
        }

        // Registered before any sign-in starts so a token delivered early is not missed; it is
        // removed again in the observer and in onDestroy.
        SCSSubscriber.getInstance().subscribe(mSCSObserver);

        // The dialog is built here but shown only after the web view returns RESULT_OK.
        setPageLoadingDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart called");

        // Samsung devices skip the web view; for them this activity relies only on the SCS
        // observer or other callers to finish.
        if (!CommonUtils.isSamsungDevice() && !mWebViewStarted) {
            Log.d(TAG, "SCS::UI::Other devices : at least one of them doesn't exist : request new ones");
            Log.d(TAG,
                    "SCS::Redirect to SCS for other devices...uid : " + Settings.Secure
                            .getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

            Intent intent = new Intent(mContext, SAWebViewActivity.class);
            intent.putExtra("requestMode", SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL);
            mWebViewStarted = true;
            startActivityForResult(intent, GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW);

        }
    }

    /**
     * Turns the stored sign-in state into the values the task posts; for example, a non-null
     * access_token in bnr_scs_pref_HM gives loginResult "0", a null one gives "1".
     */
    private void closeActivity() {
        Log.d(TAG, "closeActivity starts");
        isCloseActivtyStarts = true;
        accessTokenValue = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "access_token");
        acl = HostManagerInterface.getInstance().getPreferenceWithFilename(mDeviceId, "bnr_scs_pref_HM", "api_server_url");
        Log.d(TAG, "closeActivity accessTokenValue present :" + (accessTokenValue != null));
        Log.d(TAG, "closeActivity accessTokenValue :" + acl);

        if(accessTokenValue !=  null) {
            loginResult = Integer.toString(0);
        } else {
            loginResult = Integer.toString(1);
        }
        Log.d(TAG, "closeActivity starts success loginResult" + loginResult);

        // close the loading dialog
        if (!isFinishing() && !isDestroyed() && mPageLoadingDialog != null && mPageLoadingDialog.isShowing()) {
            mPageLoadingDialog.dismiss();
        }
        // finish leads to onDestroy, which sends the values set just above.
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, final int resultcode, Intent data) {
        Log.d(TAG, "onActivityResult result code:" + resultcode);
        // Only the sign-in web view request code is handled; other request codes fall through
        // without effect.
        switch (requestCode) {
            case GlobalConst.SCS_REQUEST_CODE_SA_SIGNIN_WEBVIEW:
                switch (resultcode) {
                    case RESULT_OK:
                        // the access token is expected to arrive soon;
                        // close the activity anyway once the timeout passes.
                        if (!mPageLoadingDialog.isShowing()) {
                            mPageLoadingDialog.show();
                        }
                        // Starts the timeout in case the observer never receives a token.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "Access Token not arrived. Dissmissing the loading dialog");
                                // Does nothing if the token path already began closing, or if
                                // onStop dismissed the dialog in the meantime.
                                if(!isCloseActivtyStarts) {
                                    if (mPageLoadingDialog.isShowing()) {
                                        closeActivity();
                                    }
                                }
                            }
                        }, ACCESS_TOKEN_TIME_OUT);
                        break;
                    // Clears the token fields so the task posts an empty token with loginResult
                    // "1".
                    case RESULT_CANCELED:
                        Log.d(TAG, "In Samsung Account WebView back key is press case "); //If Samsung Account Login Cancel
                        accessTokenValue = null;
                        acl = null;
                        loginResult = Integer.toString(1);

                        finish();
                        break;
                    // Unlike the cancel case, the activity is not finished here; tapping OK only
                    // closes the error dialog, and the result posted on destroy stays "1".
                    case GlobalConst.SCS_WEBVIEW_NETWORK_ERROR: {
                        final CommonDialog errorDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_EXIST, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_ONLY_OK);
                        errorDialog.createDialog();
                        errorDialog.setTitle(getResources().getString(R.string.title_dialog_pm_error));
                        errorDialog.setMessage(getResources().getString(R.string.sa_network_error_text));
                        accessTokenValue = null;
                        acl = null;
                        loginResult = Integer.toString(1);
                        errorDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorDialog.dismiss();
                            }
                        });
                        errorDialog.show();
                        break;
                    }
                }
                break;
        }
    }
    /**
     * Receives the token from the SCS subscriber; this is the normal way closeActivity is reached
     * after a successful sign-in.
     */
    private SCSObserver mSCSObserver = new SCSObserver() {
        @Override
        public void onReceivedToken(String token) {
            Log.d(TAG, "onReceivedToken :" + (token != null));
                // Stores the token for the web store through MobileWebStoreUtils before the
                // activity closes.
                MobileWebStoreUtils.setLoginInfo(WebStoreSamsungAccountLoginActivity.this.mContext, token);
                // close loading dialog and close this activity
                SCSSubscriber.getInstance().unsubscribe(this);
                // The 1000 ms delay comes before closeActivity reads the access token back from
                // preferences.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run the postdelayed");
                        closeActivity();
                    }
                }, 1000);
        }
    };

    /**
     * Dismissing here also means a pending timeout runnable finds the dialog hidden and skips
     * closeActivity.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // need to dismiss the loading dialog here.
        // otherwise, the alertdialog can make warning "dialog has been leaked"
        if (!isFinishing() && !isDestroyed() && mPageLoadingDialog != null && mPageLoadingDialog.isShowing()) {
            mPageLoadingDialog.dismiss();
        }
    }

    /**
     * The report goes out on every destruction, whichever path finished the activity.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy called");
        new sendHttpPostRequestTask().execute();

        SCSSubscriber.getInstance().unsubscribe(mSCSObserver);
        // Nulled after unsubscribing so this instance no longer holds the observer.
        mSCSObserver = null;
        super.onDestroy();
    }
    private static boolean isWebStoreUrl(String url) {
        if (url == null || webStoreDomain == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        // webStoreDomain holds a bare domain, so a scheme is added before parsing; otherwise
        // getHost would return null.
        String host = Uri.parse("https://" + webStoreDomain).getHost();
        return "https".equalsIgnoreCase(target.getScheme()) && host != null && host.equalsIgnoreCase(target.getHost());
    }

    /**
     * Builds the loading dialog from the dialog_webview_loading layout with no title or buttons,
     * so it can only be closed by code.
     */
    private void setPageLoadingDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_webview_loading, null);
        mPageLoadingDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // FLAG_LAYOUT_IN_SCREEN lays the dialog window out against the whole screen.
        mPageLoadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

}
