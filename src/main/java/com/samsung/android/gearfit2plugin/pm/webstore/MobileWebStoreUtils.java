package com.samsung.android.gearfit2plugin.pm.webstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.gearfit2plugin.pm.webstore.activity.WebStoreWebViewActivity;
import com.samsung.android.gearfit2plugin.pm.webstore.listener.WebStoreEventListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

/**
 * The in-app web store for phones without the Galaxy store: opening it, the pages it may load and
 * the "gearmanager://" requests its pages make.
 */
public class MobileWebStoreUtils {
    private static final String TAG = "PM:MobileWebStoreUtils";

    private static WebStoreEventListener sListener;
    private static String sWebStoreHost;
    private static boolean sProgressSignning;

    /**
     * Opens the web store on the page the config names; a null config opens its main page.
     */
    public static void openWebStoreForNonSamsung(Context context, MobileWebStoreConfig config) {
        Intent intent = new Intent(context, WebStoreWebViewActivity.class);
        if (config != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("config", config);
            intent.putExtra("bundle", bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setWebStoreEventListener(WebStoreEventListener listener) {
        sListener = listener;
    }

    static void setWebStoreHost(String host) {
        sWebStoreHost = host;
    }

    /**
     * The account sign-in finished: the web store page gets the token.
     */
    public static void setLoginInfo(Context context, String token) {
        Log.d(TAG, "setLoginInfo token present: " + (token != null));
        if (sListener != null && token != null) {
            sListener.getMainURLEvent("javascript:setLoginInfo('" + Uri.encode(token) + "')");
        }
    }

    public static void setProgressSignning(boolean signedIn) {
        sProgressSignning = signedIn;
    }

    /**
     * A call into the page, or an https page on the web store's host.
     */
    public static boolean isUrlValid(String url) {
        if (url.startsWith("javascript:")) {
            return true;
        }
        Uri uri = Uri.parse(url);
        return "https".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().equalsIgnoreCase(sWebStoreHost);
    }

    /**
     * A page's request: "gearmanager://login" asks for the account sign-in, "gearmanager://close"
     * closes the web store.
     */
    public static void getHostInfoInUri(Context context, Uri uri) {
        String host = uri.getHost();
        Log.d(TAG, "getHostInfoInUri " + host);
        if ("login".equals(host)) {
            Intent intent = new Intent("com.samsung.android.gearfit2plugin.LaunchWebStoreSamsungAccountLoginActivity");
            intent.putExtra("deviceId", HostManagerUtils.getCurrentDeviceID(context));
            BroadcastHelper.sendBroadcast(context, intent);
        } else if ("close".equals(host) && WebStoreWebViewActivity.getInstance() != null) {
            WebStoreWebViewActivity.getInstance().finish();
        }
    }

    public static boolean DEBUGGABLE(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The call that moves an open web store to the page of the new request: 1 an app, 3 a target
     * page, 4 a category, any other its main page.
     */
    public static String makeMoveToPageJavaScript(MobileWebStoreConfig config, int callType) {
        String page;
        String value;
        switch (callType) {
            case 1:
                page = "detail";
                value = config.getAppID();
                break;
            case 3:
                page = "target";
                value = config.getTarget();
                break;
            case 4:
                page = "category";
                value = config.getCategoryID();
                break;
            default:
                page = "main";
                value = "";
                break;
        }
        return "javascript:moveToPage('" + page + "','" + Uri.encode(value) + "')";
    }
}
