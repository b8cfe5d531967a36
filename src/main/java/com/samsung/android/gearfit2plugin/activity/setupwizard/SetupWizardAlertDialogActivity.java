package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;

/**
 * A notice the host manager opens over whatever is on screen while a watch is set up
 * ("dialog_mode"): 8001 when the plug-in was installed from a file rather than from the store,
 * 9001 when the watch carries on the setup on itself and the phone only syncs its data. OK
 * closes it.
 */
public class SetupWizardAlertDialogActivity extends Activity {

    private static final int DIALOG_MODE_SIDE_LOADING = 8001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean sideLoading = getIntent().getIntExtra("dialog_mode", 0) == DIALOG_MODE_SIDE_LOADING;
        final CommonDialog dialog = new CommonDialog(this, 1, 0, 1);
        dialog.createDialog();
        dialog.setTitle(getString(sideLoading ? R.string.setupwizard_side_loading_title : R.string.setupwizard_show_on_gear_title));
        dialog.setMessage(getString(sideLoading ? R.string.setupwizard_side_loading_message : R.string.setupwizard_show_on_gear_message));
        dialog.setCancelable(false);
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
