package com.samsung.android.gearfit2plugin.activity.connection;

import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the sign-in screen's handler about the page: 50 when a page starts loading, 100 when it
 * is loaded, and 101 with the JSON object of the page the sign-in ends on. That page's text is
 * written to the console by the screen, so the object is read from the console message.
 */
public class SAWebChromeClient extends WebChromeClient {

    private static final String TAG = SAWebChromeClient.class.getSimpleName();

    private final Handler mHandler;
    private boolean mLoading = false;

    public SAWebChromeClient(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress < 100 && !mLoading) {
            mLoading = true;
            mHandler.sendEmptyMessage(50);
        } else if (newProgress == 100) {
            mLoading = false;
            mHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String text = consoleMessage.message();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start >= 0 && end > start) {
            try {
                mHandler.obtainMessage(101, new JSONObject(text.substring(start, end + 1))).sendToTarget();
            } catch (JSONException e) {
                Log.d(TAG, "onConsoleMessage() no JSON in the page");
            }
        }
        return true;
    }
}
