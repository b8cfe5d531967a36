/*
 * Shows the download confirmation screen. It builds a presenter over the shared model, lets the
 * base classes lay out the screen, and then starts the presenter. It keeps the live instance in a
 * static field so other code can close it through xuiFinish.
 */
package com.welveza.ui.downloadconfirm;

import android.os.Bundle;
import android.view.ViewStub;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsActivity;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIDownloadConfirmActivity extends XUIFullscreenWithBottomButtonsActivity implements XUIDownloadConfirmContract.View {
    /**
     * Holds the most recently created instance. It is cleared in xuiFinish and onDestroy, so a
     * screen that has already finished is not finished a second time.
     */
    private static XUIDownloadConfirmActivity downloadConfirmActivity = null;
    private XUIDownloadConfirmContract.Presenter presenter = null;

    @Override
    public XUIDownloadConfirmContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");
        downloadConfirmActivity = this;
        presenter = new XUIDownloadConfirmPresenter(this, XUIDownloadConfirmModel.getInstance());
        // The presenter starts only after super.onCreate has looked up and inflated the views that
        // the presenter will fill.
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    public static void xuiFinish() {
        Log.I("");
        try {
            if (downloadConfirmActivity != null) {
                downloadConfirmActivity.finish();
                downloadConfirmActivity = null;
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub viewStubBody) {
        viewStubBody.setLayoutResource(R.layout.xfotaui_accessory_activity_body_wifi_settings);
        viewStubBody.inflate();
    }

    @Override
    protected void onDestroy() {
        Log.D("");
        super.onDestroy();
        downloadConfirmActivity = null;
    }
}
