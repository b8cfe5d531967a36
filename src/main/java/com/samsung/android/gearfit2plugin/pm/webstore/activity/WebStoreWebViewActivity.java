/*
 * Hosts a web store page in one WebView and links it to the host side. onCreate reads launch
 * extras through openDetailPage into mConfig, sets up the WebView, and shows a loading dialog that
 * onPageFinished dismisses. It then registers a broadcast receiver and has mConfig send apps info,
 * connecting to the host manager first when it is not available. URLs and JavaScript calls reach
 * the WebView through getMainURLEvent, which posts to a main-looper handler, so the receiver,
 * onNewIntent and listener callers all load content on the main thread. Navigation from the main
 * view and from pop-up windows both goes through UrlLoadingProcess, which keeps web URLs in the
 * WebView and sends other schemes to other activities.
 */
package com.samsung.android.gearfit2plugin.pm.webstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.pm.webstore.listener.WebStoreEventListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Implements WebStoreEventListener so that mConfig and MobileWebStoreUtils, which are both handed
 * this instance, can deliver URLs through getMainURLEvent.
 */
public class WebStoreWebViewActivity extends Activity implements WebStoreEventListener {
    static final String TAG = "WebStoreWebViewActivity";
    public WebView Wv1;

    private Context mContext = this;
    /**
     * Set by openDetailPage before any other use; onCreate, the host-manager callback and
     * onNewIntent all dereference it without a null check.
     */
    private MobileWebStoreConfig mConfig;

    private static final int FROM_ONCREATE = 1;
    private static final int FROM_ONNEWINTENT = 2;
    private Dialog mPageLoadingDialog;
    /**
     * Static and bound to the main looper, so runnables posted from broadcast or listener threads
     * touch views on the UI thread; onDestroy clears its queue.
     */
    private static Handler mWebViewHandler;
    /**
     * Device ID read in onCreate and reused by the host-manager connect callback when it sends
     * apps info.
     */
    private static String mBTAddress = "";
    /**
     * Static handle returned by getInstance; it is set in onCreate and cleared in onDestroy.
     */
    private static WebStoreWebViewActivity mWebStoreWebViewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webstorewebview);
        Log.d(TAG, "onCreate()");
        mWebViewHandler = new Handler(Looper.getMainLooper());
        mWebStoreWebViewActivity = this;
        // Runs before Wv1 is assigned; with FROM_ONCREATE it only fills mConfig and never touches
        // the WebView, so this order works.
        openDetailPage(getIntent(), FROM_ONCREATE);
        Wv1 = (WebView) findViewById(R.id.webView);
        setPageLoadingDialog();
        // The dialog is shown only while the activity is not finishing, because showing a dialog
        // for a finishing activity can fail.
        if (!isFinishing() && mPageLoadingDialog !=null && !mPageLoadingDialog.isShowing()) {
            mPageLoadingDialog.show();
        }

        Wv1.getSettings().setDefaultTextEncodingName("UTF-8");
        Wv1.getSettings().setJavaScriptEnabled(true);
        Wv1.getSettings().setDomStorageEnabled(true);
        Wv1.getSettings().setUseWideViewPort(true);
        Wv1.getSettings().setAllowFileAccess(true);
        Wv1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        Wv1.setVerticalScrollBarEnabled(false);
        Wv1.setHorizontalScrollBarEnabled(false);

        // Together with setSupportMultipleWindows, pages that open new windows trigger
        // onCreateWindow below instead of loading in place.
        Wv1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        Wv1.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Wv1.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(Wv1, true);
        }
        Wv1.setWebChromeClient(new WebChromeClient() {
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The pop-up WebView is never added to the layout here; it exists only so that its
                // client can catch the first URL and route it through UrlLoadingProcess.
                WebView subWebView = new WebView(view.getContext());
                subWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading() download getUrl="+url);
                        return UrlLoadingProcess(view, url);
                    }
                });
                // Handing the new view back through the transport and sending the message
                // completes the window-creation handshake; returning true tells WebView a window
                // was supplied.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(subWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        Wv1.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Takes the filename as the text after the last slash, so a URL ending in
                // /files/app.apk saves as app.apk in the public Downloads directory.
                String[] arrtemp = url.split("/");
                String filename = arrtemp[arrtemp.length - 1];
                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(filename);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                // Creates the Downloads directory if needed before the request is enqueued.
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .mkdirs();
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                manager.enqueue(request);
                Toast.makeText(mContext, R.string.downloading_app, Toast.LENGTH_LONG)
                        .show();
            }
        });
        Wv1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading() download getUrl=" + url);
                return UrlLoadingProcess(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished" + url);
                // Dismisses only if the dialog is still up, so later page loads in the same view
                // do nothing here; scroll bars, off during loading, are turned back on.
                if (mPageLoadingDialog != null && mPageLoadingDialog.isShowing()) {
                    mWebViewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPageLoadingDialog.dismiss();
                            Wv1.setVerticalScrollBarEnabled(true);
                            Wv1.setHorizontalScrollBarEnabled(true);
                        }

                    });
                }
            }
        });
        // Remote debugging of web contents is enabled only on builds whose type is eng.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isEngBuild()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mBTAddress = HostManagerUtils.getCurrentDeviceID(this);
        // Registers this activity as the event listener in MobileWebStoreUtils, so its events come
        // back through getMainURLEvent.
        MobileWebStoreUtils.setWebStoreEventListener(this);
        makeInstallStateListener();
        mConfig.setContext(this);
        BaseHostManagerInterface hostManDevInterface = BaseHostManagerInterface.getObject();
        // When the host manager is already available, apps info goes out now; otherwise
        // connectHostManager sends it from its onConnected callback.
        if (hostManDevInterface != null && hostManDevInterface.IsAvailable()) {
            mConfig.sendAppsinfoToWebserver(mBTAddress);
        } else {
            Log.d(TAG, "Hostmanager is null");
            connectHostManager();
        }
    }

    /**
     * Maps install-state broadcasts to JavaScript calls into the loaded page, each routed through
     * getMainURLEvent so it runs on the main thread.
     */
    BroadcastReceiver mInstallStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appID = intent.getStringExtra("appID");
            String GMState = intent.getStringExtra("GMState");
            Log.d(TAG, "appID_ReCevier:" + appID);

            // Each of the three install actions needs a non-null appID; the GMState action is
            // checked separately and passes even a null state.
            if (appID != null && intent.getAction().equals("com.samsung.android.gearfit2plugin.WebViewUIControl.setInstalled")) {
                Log.d(TAG, "setInstalled");
                getMainURLEvent("javascript:setInstalled('" + toJavaScriptStringContent(appID) + "')");
            } else if (appID != null && intent.getAction().equals("com.samsung.android.gearfit2plugin.WebViewUIControl.cancelInstalling")) {
                Log.d(TAG, "cancelInstalling");
                getMainURLEvent("javascript:cancelInstalling('" + toJavaScriptStringContent(appID) + "')");
            } else if (appID != null && intent.getAction().equals("com.samsung.android.gearfit2plugin.WebViewUIControl.setDeleted")) {
                Log.d(TAG, "setDeleted");
                getMainURLEvent("javascript:setDeleted('" + toJavaScriptStringContent(appID) + "')");
            }

            // A null GMState becomes setGearStatus('null') through toJavaScriptStringContent.
            if (intent.getAction().equals("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState")) {
                getMainURLEvent("javascript:setGearStatus('" + toJavaScriptStringContent(GMState) + "')");
            }
        }
    };

    private static String toJavaScriptStringContent(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The c < 128 test keeps non-ASCII letters, which isLetterOrDigit would accept, on the
            // escape path.
            if ((c < 128 && Character.isLetterOrDigit(c)) || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Listens for the same four actions that the receiver handles; registration lasts until
     * onDestroy.
     */
    private void makeInstallStateListener(){
        IntentFilter callViewFilter = new IntentFilter();
        callViewFilter.addAction("com.samsung.android.gearfit2plugin.WebViewUIControl.setInstalled");
        callViewFilter.addAction("com.samsung.android.gearfit2plugin.WebViewUIControl.cancelInstalling");
        callViewFilter.addAction("com.samsung.android.gearfit2plugin.WebViewUIControl.getGMState");
        callViewFilter.addAction("com.samsung.android.gearfit2plugin.WebViewUIControl.setDeleted");
        registerReceiver(mInstallStateListener, callViewFilter);
    }

    /**
     * Swallows the exception that unregisterReceiver throws when the receiver is not registered,
     * so onDestroy can always call this.
     */
    private void destroyInstallStateListener(){
        try {
            unregisterReceiver(mInstallStateListener);
        } catch (Exception e) {
            //The receiver was not registered or is being unregistered by another caller.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Wv1 !=null) {
            // Restarts WebView JavaScript timers, which are process-wide and may have been paused
            // elsewhere.
            Wv1.resumeTimers();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it, then asks the running page
        // to move via JavaScript.
        setIntent(intent);
        Log.d(TAG, "webstore_onNewIntent");
        openDetailPage(intent, FROM_ONNEWINTENT);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and leaves the activity only when no history
        // remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && Wv1.canGoBack()) {
            Wv1.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged()");
    }

    @Override
    public void getMainURLEvent(final String url) {
        Log.d(TAG, "URL returned");
        // Posted to the main handler, because callers such as broadcast receivers or listeners may
        // call from other threads.
        mWebViewHandler.post(new Runnable() {
            @Override
            public void run() {
                if (url != null) {
                    HostManagerInterface.getInstance().PMlogging(TAG,"getMainURL :"+url);
                    // Sentinel strings: "timeout" shows a network error and "unknown" a generic
                    // error, and both finish the activity.
                    if (url.equals("timeout") || url.equals("unknown")) {
                        if (url.equals("timeout")) {
                            Toast.makeText(mContext, getResources().getString(R.string.sa_network_error_text), Toast.LENGTH_LONG).show();
                            finish();
                        } else if (url.equals("unknown")) {
                            Toast.makeText(mContext, getResources().getString(R.string.sa_error_0401_desc), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if (MobileWebStoreUtils.isUrlValid(url)) {
                        // Only URLs accepted by MobileWebStoreUtils.isUrlValid are loaded; any
                        // other non-null string closes the activity with an error toast.
                        Wv1.loadUrl(url);
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.sa_error_0401_desc), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // A null URL also ends the activity, so the user never sees an empty page.
                    HostManagerInterface.getInstance().PMlogging(TAG,"URL is null. Finish the webview");
                    Toast.makeText(mContext, getResources().getString(R.string.sa_error_0401_desc), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the static instance, removes every pending handler runnable (a null token matches
     * all), closes the dialog and unregisters the receiver before the base teardown.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        mWebStoreWebViewActivity = null;

        // Clearing the shared handler keeps queued runnables from touching Wv1 or the dialog after
        // destruction.
        if (mWebViewHandler != null) {
            mWebViewHandler.removeCallbacksAndMessages(null);
        }
        if (mPageLoadingDialog != null) {
            mPageLoadingDialog.dismiss();
        }

        destroyInstallStateListener();

        super.onDestroy();
    }

    public static WebStoreWebViewActivity getInstance() {
        return mWebStoreWebViewActivity;
    }

    /**
     * Compares the system build type with "eng"; the result gates WebView debugging in onCreate.
     */
    private static boolean isEngBuild() {
        Log.d(TAG, "Build.Type : " + Build.TYPE);
        return Build.TYPE.equals("eng");
    }

    /**
     * Builds, but does not show, the modal loading dialog from the dialog_webview_loading layout.
     */
    private void setPageLoadingDialog() {

        View mProgrammingView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_webview_loading, null);
        mPageLoadingDialog = new AlertDialog.Builder(this).setView(mProgrammingView).create();
        mPageLoadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Touches outside the dialog do not dismiss it; only a key press or onPageFinished does.
        mPageLoadingDialog.setCanceledOnTouchOutside(false);
        mPageLoadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                //On back without webview history, dismiss mPageLoadingDialog to prevent leakage; any key finishes this activity(return main activity)
                if (keyCode == KeyEvent.KEYCODE_BACK && Wv1 != null && !Wv1.canGoBack()) {
                    if (mPageLoadingDialog != null && mPageLoadingDialog.isShowing())
                        mPageLoadingDialog.dismiss();
                }
                // Any key press while the dialog is up finishes the activity, not just back; back
                // with no history also dismisses the dialog first.
                finish();
                return true;
            }
        });
    }

    /**
     * When the launch came from a notification, broadcasts Clear_Noti_WebStore so the notification
     * data is cleared; otherwise nothing is sent.
     */
    private void clearNotiData(boolean isFromNotification) {
        Log.d(TAG, "clearNotiData isFromNotification:" + isFromNotification);
        if (isFromNotification) {
            Intent intent = new Intent("com.samsung.android.hostmanager.pm.Clear_Noti_WebStore");
            BroadcastHelper.sendBroadcast(mContext, intent);
        }
    }

    /**
     * Shared navigation policy for both WebView clients. The return value follows
     * shouldOverrideUrlLoading: true means the WebView must not load the URL itself.
     */
    private boolean UrlLoadingProcess(WebView view, String url) {
        Log.d(TAG, "UrlLoadingProcess() download getUrl=" + url);
        // URIs with this custom scheme are parsed and passed to
        // MobileWebStoreUtils.getHostInfoInUri; any exception is only logged, and the WebView
        // never loads them.
        if (url.startsWith("gearmanager://")) {
            try {
                Uri detailUri = Uri.parse(url);
                MobileWebStoreUtils.getHostInfoInUri(mContext, detailUri);
            } catch (Exception e) {
                Log.d(TAG, "Error" + e);
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("JAVA-SCRIPT:")) {
            // Web URLs and the JAVA-SCRIPT: prefix are loaded in the calling view, so a pop-up
            // window's URL ends up in the pop-up WebView.
            view.loadUrl(url);
            return false;
        } else {
            Intent intent = null;
            try {
                // Any other scheme is parsed as an intent URI; a syntax error leaves intent null
                // and, on debuggable builds, shows a toast.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.e("<Intent>", url + ":" + e.getMessage());
                if (MobileWebStoreUtils.DEBUGGABLE(mContext)) {
                    Toast.makeText(getApplicationContext(), "URISyntaxException", Toast.LENGTH_LONG).show();
                }
            }
            // Without a parsed intent or a data string there is nothing to open, so the URL is
            // dropped and the page stays put.
            if (intent == null || intent.getDataString() == null) {
                return true;
            }
            Log.d(TAG, "intent uri : " + intent.getDataString());
            Uri uri = Uri.parse(intent.getDataString());
            // Only the data URI of the parsed intent is kept, opened as a plain VIEW in a new
            // task; its other fields, such as package or component, are not used.
            Intent startActivityIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(startActivityIntent);
            } catch (ActivityNotFoundException ex) {
                if (url.startsWith("intent://")) {
                    try {
                        Intent playStoreIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String packageName = playStoreIntent.getPackage();
                        playStoreIntent = new Intent(Intent.ACTION_VIEW);
                        playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        playStoreIntent.setData(Uri.parse("market://search?q=" + packageName));
                        startActivity(playStoreIntent);
                    } catch (URISyntaxException exss) {
                        Log.e("<PlayStore> ", url + ":" + exss.getMessage());
                        if (MobileWebStoreUtils.DEBUGGABLE(mContext)) {
                            Toast.makeText(getApplicationContext(), "URISyntaxException", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Every branch here tells the WebView not to load the URL itself.
            return true;
        }
    }

    /**
     * Fills mConfig from the launch intent and, for a new intent, tells the running page where to
     * go.
     */
    private void openDetailPage(Intent intent, int from) {
        Log.d(TAG, "openDetailPage() : " + intent.getDataString());
        int callType = 0;
        boolean isFromNotification = intent.getBooleanExtra("isFromNotification", false);

        // The parcelled config is read only on creation; on a new intent the existing mConfig is
        // kept and only its target fields change.
        if (from != FROM_ONNEWINTENT) {
            Bundle infoBundle = intent.getBundleExtra("bundle");
            if (infoBundle != null) {
                mConfig = infoBundle.getParcelable("config");
            }
        }
        // Falls back to a default config when the intent carries no bundle or no config in it.
        if (mConfig == null) {
            Log.d(TAG, "info is null.");
            mConfig = new MobileWebStoreConfig(mContext);
        }

        mConfig.setContext(this);
        mConfig.setWebStoreEventListener(this);
        clearNotiData(isFromNotification);

        // If none of the three extras is present, the fields in mConfig stay as they were and
        // callType stays 0. Otherwise missing extras are reset to null and later checks override
        // callType. With appID and target both present, callType ends up 3.
        if (intent.getStringExtra("appID") != null || intent.getStringExtra("categoryID") != null || intent.getStringExtra("target") != null) {
            if (intent.getStringExtra("appID") != null) {
                String appID = intent.getStringExtra("appID");
                mConfig.setAppID(appID);
                callType = 1;
            } else {
                mConfig.setAppID(null);
            }

            if (intent.getStringExtra("categoryID") != null) {
                String categoryID = intent.getStringExtra("categoryID");
                mConfig.setCategoryID(categoryID);
                callType = 4;
            } else {
                mConfig.setCategoryID(null);
            }

            if (intent.getStringExtra("target") != null) {
                String target = intent.getStringExtra("target");
                mConfig.setTarget(target);
                callType = 3;
            } else {
                mConfig.setTarget(null);
            }
        }
        //if app is running, call javascript method
        if (from == FROM_ONNEWINTENT) {
            // Only a running activity gets a JavaScript move command; on creation the page load
            // depends on the apps info sent from onCreate.
            getMainURLEvent(MobileWebStoreUtils.makeMoveToPageJavaScript(mConfig, callType));
        }
    }

    protected void closeSecondWebView() {
        Log.d(TAG, "closeSecondWebView");
        // Asks the loaded page to run its closeWebview function; nothing here closes a WebView
        // directly.
        Wv1.loadUrl("javascript:closeWebview()");
    }

    protected void connectHostManager() {
        Log.d(TAG, "gearoplugin connectHostManager");

        // Replaces any earlier connect callback on the shared HostManagerInterface instance, so
        // only this activity reacts to the next connection.
        HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {

            @Override
            public void onConnected() {
                Log.d(TAG, "gearoplugin onConnected!");
                mConfig.sendAppsinfoToWebserver(mBTAddress);
            }

        };
        // Connects the host manager with this activity as context; onConnected then sends apps
        // info using the stored device ID.
        HostManagerInterface.getInstance().init(this);
    }
}
