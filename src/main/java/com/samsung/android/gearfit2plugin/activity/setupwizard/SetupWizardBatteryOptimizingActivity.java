package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.uhm.framework.ui.base.BaseActivity;

/**
 * Setup wizard step: the accessory service keeps the link to the watch, so the phone is asked to
 * leave it out of battery optimisation. Next asks Android for the exemption (when the service has
 * none yet), and then the wizard goes on to the plug-in, with the notification step unless a
 * backup was done, as the steps before this one do.
 */
public class SetupWizardBatteryOptimizingActivity extends Activity {

    private static final String ACCESSORY_PACKAGE = "com.samsung.accessory";
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 5001;

    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceId = getIntent().getStringExtra("deviceId");
        setContentView(R.layout.activity_setupwizard_info);
        ((TextView) findViewById(R.id.setupwizard_info_title)).setText(R.string.keep_gear_connected_title);
        ((TextView) findViewById(R.id.setupwizard_info_message)).setText(
                getString(R.string.keep_gear_connected_body_first) + "\n\n"
                        + getString(R.string.keep_gear_connected_body_third, "\u202a" + getString(R.string.gearmanager_app_name)));
        ((SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button)).setOnClickButtonListener(
                SetupwizardBottomLayout.BOTTOM_NEXT_BUTTON, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        if (powerManager.isIgnoringBatteryOptimizations(ACCESSORY_PACKAGE)) {
                            launchNextActivity();
                        } else {
                            startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:" + ACCESSORY_PACKAGE)), REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            launchNextActivity();
        }
    }

    private void launchNextActivity() {
        String targetPage = null;
        if (!"true".equals(HostManagerInterface.getInstance().getPreference(mDeviceId, GlobalConst.PREF_BACKUP_DONE))) {
            targetPage = "SimpleFragmentActivity";
        }
        BaseActivity.startPluginActivity(getApplicationContext(), HostManagerApplication.getAppContext().getPackageName(),
                mDeviceId, false, targetPage, 1000);
        finish();
    }
}
