package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.IBackPressListener;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockBaseFragment;

/**
 * Settings screen of a face or app whose settings come from its settings XML, opened by
 * SettingsTypeDecision with the file and package in the intent's extras. It holds the face's
 * preview (ClockPreviewFragment) above the list of parsed items (ClockDetailSettingFragment),
 * which reads the extras, sets the action bar, saves and handles the back key.
 */
public class SettingsMain extends ClockBaseFragment implements IBackPressListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_settings_main, container, false);
    }

    /** The action bar is the list's. */
    @Override
    protected void customizeActionBar() {
    }

    /** The gallery and crop pages the list starts through this screen answer to the list. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getChildFragmentManager().findFragmentById(R.id.clock_detail_setting_fragment)
                .onActivityResult(requestCode, resultCode, data);
    }
}
