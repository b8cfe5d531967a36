package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;

/**
 * Tells the user that the app was updated. Closing the notice finishes the activity.
 */
public class SamsungGearUpdatedPopUpActivity extends Activity {

    private CommonDialog mCommonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCommonDialog = new CommonDialog(this, CommonDialog.Title_Type.TITLE_EXIST, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_ONLY_OK);
        mCommonDialog.createDialog();
        mCommonDialog.setTitle(getString(R.string.samsung_gear_updated_tips_title));
        mCommonDialog.setMessage(getString(R.string.samsung_gear_updated_tips_content));
        mCommonDialog.setTextToOkBtn(getString(android.R.string.ok));
        mCommonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCommonDialog.dismiss();
            }
        });
        mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
