/*
 * Shows an account sign-in page in a dialog WebView and notifies a listener once sign-in has
 * finished. showSALoginWebView builds the dialog, resolves the start URL through getServerUrl and
 * loads it. When a finished page's URL starts with the success URL, mLoginSucceeded is set and the
 * dialog is dismissed. Page data then arrives as message 101 on the handler given to
 * SAWebChromeClient, which stores it with getCommonInformation and setTokenInfoToPref and fires
 * onLoggedIn only while the flag is set.
 */
package com.samsung.android.gearfit2plugin.activity.connection;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSConnManagerForFMG extends SCSConnectionManager {

    private static final String TAG = SCSConnManagerForFMG.class.getSimpleName();

    private WebView mSALoginWebView;
    private String serverUrl = null;
    /**
     * Read once when the object is built, so a later locale change does not reach the URL.
     */
    private String languageCode = Locale.getDefault().getLanguage();
    private String countryCode = Locale.getDefault().getCountry();
    private Dialog mSALoginWebViewDialog;

    private static final String SA_WEBVIEW_LOGINSUCCESS_URL = "https://account.samsung.com/mobile/account/signInSuccessOAuth2";

    private IListener mListener;
    /**
     * Set in onPageFinished on the success URL and cleared just before onLoggedIn is called, so
     * each success notifies at most once, and only if page data arrives after the flag is set.
     */
    private boolean mLoginSucceeded = false;
    private String mUid;
    private String mDeviceIMEI = HostManagerUtils.getIMEI(mContext);
    private SAWebChromeClient mSAWebChromeClient;

    public SCSConnManagerForFMG(Context context, String deviceID) {
        super(context);
        mUid = deviceID;
        // The Handler is created without an explicit Looper, so it binds to the looper of the
        // constructing thread, which must have one.
        mSAWebChromeClient = new SAWebChromeClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // page content received from the login web view
                    case 101:
                        try {
                            getCommonInformation((JSONObject) msg.obj);
                            setTokenInfoToPref();
                            // If parsing throws, token storage and the listener are skipped for
                            // this message, and the flag stays set for a later one.
                            if (mLoginSucceeded && mListener != null) {
                                mLoginSucceeded = false;
                                mListener.onLoggedIn();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A null listener leaves the handler storing data without notifying anyone.
     */
    public void setListener(IListener listener) {
        mListener = listener;
    }

    /**
     * Each call builds a new Dialog and WebView and overwrites the previous references. The
     * context must be able to host a dialog.
     */
    public void showSALoginWebView() {
        mSALoginWebViewDialog = new Dialog(mContext);
        mSALoginWebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSALoginWebViewDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mSALoginWebViewDialog.setContentView(R.layout.webview_dialog);
        mSALoginWebView = (WebView) mSALoginWebViewDialog.findViewById(R.id.webv);
        if (mSALoginWebView != null) {
            mSALoginWebView.getSettings().setJavaScriptEnabled(true);

            mSALoginWebView.addJavascriptInterface(this, "android");

            // The scheme and host come from the sign-in server setting; without it no page is loaded.
            serverUrl = getServerUrl(mContext, "https://account.samsung.com/mobile/account/check.do?serviceID={YOUR_SERVICE_ID}"
                    + "&secondServiceID={YOUR_SECOND_SERVICE_ID}" + "&actionID=StartOAuth2" + "&serviceType=HOMESYNC"
                    + "&accessToken=Y" + "&secondAccessToken=Y" + "&serviceChannel=MOBILE_3RD_PARTY" + "&deviceModelID="
                    + Build.MODEL + "&deviceUniqueID=" + mUid + "&devicePhysicalAddressText=" + "IMEI:"
                    + mDeviceIMEI + "&serviceRequired=N" + "&competitorDeviceYNFlag=N" + "&countryCode=" + countryCode
                    + "&languageCode=" + languageCode);
            if (serverUrl == null) {
                return;
            }

            // The fixed path of serverUrl is longer than 60 characters, so this substring cannot
            // throw. The device ID and IMEI that come later in the URL stay out of the log.
            HostManagerInterface.getInstance().logging(TAG,
                    "SCS::serverurl : " + serverUrl.substring(0, 60));

            mSALoginWebView.setWebChromeClient(mSAWebChromeClient);
            mSALoginWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    HostManagerInterface.getInstance().logging(TAG,
                            "SCS::webview::onPageFinished, url :" + url);
                    // Asks the page to write the markup of its html element to the JavaScript
                    // console, and this happens for every finished page, not only the success
                    // page.
                    view.loadUrl("javascript:console.log(document.getElementsByTagName('html')[0].innerHTML);");
                    // Login is judged by URL prefix alone. The listener is notified once the
                    // page content has been stored.
                    if (url.startsWith(SA_WEBVIEW_LOGINSUCCESS_URL)) {
                        HostManagerInterface.getInstance().logging(TAG, "login success");
                        mLoginSucceeded = true;
                        mSALoginWebViewDialog.dismiss();
                    }
                }
            });

            mSALoginWebView.loadUrl(serverUrl);
        }
        // Reached only when the WebView was missing or the URL was loaded, because a null
        // serverUrl returns earlier and no dialog is shown.
        mSALoginWebViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mSALoginWebViewDialog.dismiss();
                }
                // Only Back is consumed, and it closes the dialog. This listener still
                // handles Back even though the dialog is made non-cancelable below.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        mSALoginWebViewDialog.show();
        mSALoginWebViewDialog.setCancelable(false);

    }

    /**
     * Single callback, invoked from the handler after the data of a successful sign-in has been
     * stored.
     */
    public interface IListener {
        public abstract void onLoggedIn();
    }

}
