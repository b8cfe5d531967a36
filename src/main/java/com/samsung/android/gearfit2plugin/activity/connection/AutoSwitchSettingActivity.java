package com.samsung.android.gearfit2plugin.activity.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.uhm.framework.appregistry.SettingsDBProvider;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Auto switch: with it on, a watch paired with more than one phone moves its connection to the
 * phone in use. The choice is kept where the connection manager reads it when it starts ("auto_switch"
 * in the app's settings), and the connection manager is told at once.
 */
public class AutoSwitchSettingActivity extends BaseFragment {

    private static final String AUTO_SWITCH = "auto_switch";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_auto_switch_setting, container, false);
        final SettingDoubleTextWithSwitchItem autoSwitch = (SettingDoubleTextWithSwitchItem) view.findViewById(R.id.auto_switch_setting);
        autoSwitch.setChecked(Boolean.valueOf(SettingsDBProvider.Helper.getString(
                getActivity().getContentResolver(), AUTO_SWITCH, "false")));
        autoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoSwitch.toggle();
                SettingsDBProvider.Helper.putString(getActivity().getContentResolver(), AUTO_SWITCH,
                        String.valueOf(autoSwitch.isChecked()));
                HostManagerInterface.getInstance().setAutoSwitchOffOn(null, autoSwitch.isChecked());
            }
        });
        return view;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.menu_auto_switch);
    }
}
