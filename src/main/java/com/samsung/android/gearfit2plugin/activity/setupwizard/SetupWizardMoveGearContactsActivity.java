package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;

/**
 * Setup wizard step shown when the watch still holds contacts of its own ("number_of_contacts"):
 * next asks the contacts provider to move them to the phone's own contacts, and once it reports
 * the move finished the page goes on to the battery step.
 */
public class SetupWizardMoveGearContactsActivity extends Activity {

    private final BroadcastReceiver mFinishMoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent next = new Intent(getIntent());
            next.setClass(SetupWizardMoveGearContactsActivity.this, SetupWizardBatteryOptimizingActivity.class);
            startActivity(next);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard_info);
        int count = getIntent().getIntExtra("number_of_contacts", 0);
        ((TextView) findViewById(R.id.setupwizard_info_title)).setText(R.string.setupwizard_gear_contacts_title);
        ((TextView) findViewById(R.id.setupwizard_info_message)).setText(
                getString(R.string.setupwizard_gear_contacts_message, count));
        registerReceiver(mFinishMoveReceiver, new IntentFilter(SAContactB2Constants.ACTION_FINISH_MOVE_CONTACTS));
        ((SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button)).setOnClickButtonListener(
                SetupwizardBottomLayout.BOTTOM_NEXT_BUTTON, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No account: the contacts go to the phone's own contacts.
                        sendBroadcast(new Intent(SAContactB2Constants.ACTION_START_MOVE_CONTACTS)
                                .setPackage(getPackageName())
                                .putExtra("account_name", (String) null)
                                .putExtra("account_type", (String) null));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishMoveReceiver);
        super.onDestroy();
    }
}
