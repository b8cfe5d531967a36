package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.SetupwizardBottomLayout;

/**
 * Setup wizard step shown when the watch still holds contacts of its own ("number_of_contacts"):
 * it tells that they stay on the watch, and next goes on to the battery step.
 */
public class SetupWizardMoveGearContactsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupwizard_info);
        int count = getIntent().getIntExtra("number_of_contacts", 0);
        ((TextView) findViewById(R.id.setupwizard_info_title)).setText(R.string.setupwizard_gear_contacts_title);
        ((TextView) findViewById(R.id.setupwizard_info_message)).setText(
                getString(R.string.setupwizard_gear_contacts_message, count));
        ((SetupwizardBottomLayout) findViewById(R.id.layout_bottom_button)).setOnClickButtonListener(
                SetupwizardBottomLayout.BOTTOM_NEXT_BUTTON, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent next = new Intent(getIntent());
                        next.setClass(SetupWizardMoveGearContactsActivity.this, SetupWizardBatteryOptimizingActivity.class);
                        startActivity(next);
                        finish();
                    }
                });
    }
}
