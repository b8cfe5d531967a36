/*
 * Shows a message-only dialog in a portrait activity with no title bar, offering to open the
 * system application settings. OK opens settings and Cancel closes the dialog. Both dismiss the
 * dialog, and the dismiss listener finishes the activity, so the activity lasts only as long as
 * the dialog.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.log.Log;

public class DisabledSamsungAppsActivity extends Activity
{
    private static final String TAG = "DisabledSamsungAppsActivity";

    private Context mContext = null;
    private CommonDialog commonDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "onCreate()");

        mContext = this;

        showDisableSamsungappsPopup();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showDisableSamsungappsPopup() {
        Log.d(TAG, "showDisableSamsungappsPopup()");

        // No title and OK/Cancel buttons; only the OK label is changed, to the settings string.
        commonDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_NOTHING, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_OK_CANCEL);

        commonDialog.createDialog();
        commonDialog.setMessage(getString(R.string.disable_samsungapps));
        commonDialog.setTextToOkBtn(getString(R.string.settings));
        // Outside taps are ignored, so the dialog closes only through OK, Cancel, or whatever
        // default back handling CommonDialog keeps.
        commonDialog.setCanceledOnTouchOutside(false);

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK opens settings in its own task. The finally block
                    // dismisses the dialog even when no activity handles the intent, so this
                    // activity always finishes.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                finally {
                    commonDialog.dismiss();
                }
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        // Finishing on dismiss covers every way the dialog can close.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
