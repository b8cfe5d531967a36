/*
 * Shows the install confirmation as a full-screen page with a cautions text body, and hands all
 * logic to a presenter built on the shared model singleton. The presenter is created before
 * super.onCreate, and presenter.onCreate runs only after the base setup has finished. A static
 * reference to the live instance lets other code close the screen through xuiFinish; onDestroy
 * clears that reference.
 */
package com.welveza.ui.installconfirm;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import com.welveza.ui.fullscreen.fullscreenwithbottombuttons.XUIFullscreenWithBottomButtonsActivity;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;

public class XUIInstallConfirmActivity extends XUIFullscreenWithBottomButtonsActivity implements XUIInstallConfirmContract.View {

    /**
     * Set in onCreate and cleared by xuiFinish and onDestroy, so it is null whenever no
     * confirmation screen is alive.
     */
    private static XUIInstallConfirmActivity installConfirmActivity = null;

    private XUIInstallConfirmContract.Presenter presenter;
    private TextView tvCautionsDescription = null;

    @Override
    public XUIInstallConfirmContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.I("");
        installConfirmActivity = this;
        // The presenter exists before the base onCreate runs, so getPresenter already returns it
        // during that setup.
        presenter = new XUIInstallConfirmPresenter(this, XUIInstallConfirmModel.getInstance());
        super.onCreate(savedInstanceState);
        presenter.onCreate();
    }

    /**
     * Closes the current screen from outside it; a second call does nothing because the reference
     * is nulled, and any failure is only logged.
     */
    public static void xuiFinish() {
        Log.I("");
        try {
            if (installConfirmActivity != null) {
                installConfirmActivity.finish();
                installConfirmActivity = null;
            }
        } catch (Exception e) {
            Log.E(e.toString());
        }
    }

    @Override
    protected void xuiGenerateBodyLayout(ViewStub stub) {
        stub.setLayoutResource(R.layout.xfotaui_accessory_activity_body_cautions);
        stub.inflate();

        // This field is set only after the stub is inflated, so xuiSetCautionsDescriptionText must
        // not run before this method.
        tvCautionsDescription = (TextView) findViewById(R.id.activity_body_caution_tv_description);
    }

    @Override
    public void xuiSetCautionsDescriptionText(String text) {
        tvCautionsDescription.setText(insertBulletIfNeeded(text));
    }

    @Override
    protected void onDestroy() {
        Log.D("");
        super.onDestroy();
        installConfirmActivity = null;
    }
}
