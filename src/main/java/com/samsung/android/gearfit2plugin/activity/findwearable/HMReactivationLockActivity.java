package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * Reactivation lock: a locked watch asks for its owner's account before it can be set up with
 * another phone. The screen shows the lock as the watch last reported it ("scs_pref_RL"). Turning
 * it off takes the account's sign-in, which hands the watch its unlock code, as in the setup
 * wizard: the account app on a Samsung phone, the sign-in page elsewhere.
 */
public class HMReactivationLockActivity extends BaseFragment {

    private SettingDoubleTextWithSwitchItem mLockItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reactivation_lock, container, false);
        mLockItem = (SettingDoubleTextWithSwitchItem) view.findViewById(R.id.reactivation_lock_switch);
        mLockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
                SARequestAppInfo.REQUEST_MODE mode = SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_RL_UNLOCK;
                if (HostManagerUtils.isSamsungDevice()) {
                    HostManagerInterface.getInstance().procHandleReactivationLock(SARequestAppInfo.requestModeToCode(mode), deviceId);
                } else {
                    startActivity(new Intent(getActivity(), SAWebViewActivity.class).putExtra(SAWebViewActivity.REQUEST_MODE_2, mode));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String locked = HostManagerInterface.getInstance().getPreferenceWithFilename(
                HostManagerUtils.getCurrentDeviceID(getActivity()), "scs_pref_RL", "reactivation_lock_setting_value");
        mLockItem.setChecked("true".equals(locked));
        mLockItem.setEnabled(mLockItem.isChecked());
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.reactivation_lock_title);
    }
}
