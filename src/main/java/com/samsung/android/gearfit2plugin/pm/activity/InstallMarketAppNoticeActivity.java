/*
 * Shows a one-button notice that no store app is available to install from, using the shared
 * dialog component, and ties the activity's lifetime to that dialog. onCreate builds and
 * configures the dialog at once. The OK button dismisses it, and the dismiss listener finishes the
 * activity, so the activity ends whenever the dialog is dismissed.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.log.Log;

public class InstallMarketAppNoticeActivity extends Activity {

    private static final String TAG = InstallMarketAppNoticeActivity.class.getSimpleName();
    private Context mContext = null;

    private CommonDialog commonDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "onCreate()");
        mContext = this;
        showInstallMarketAppNotice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showInstallMarketAppNotice() {
        Log.d(TAG, "showDisableSamsungappsPopup()");

        // The dialog is built with no title, a text-only message and a single OK button, and it is
        // configured only after createDialog has run.
        commonDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_NOTHING, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_ONLY_OK);
        commonDialog.createDialog();
        commonDialog.setMessage(getString(R.string.nomarketapp_notice));
        commonDialog.setTextToOkBtn(getString(R.string.ok));
        // An outside touch neither dismisses the dialog nor ends the activity.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    commonDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    commonDialog.dismiss();
                }
            }
        });
        // Finishing here rather than in the OK handler covers every way the dialog can be
        // dismissed.
        commonDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
