package com.samsung.android.uhm.framework.ui.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.samsung.android.gearfit2plugin.R;

/**
 * Base of the plug-in's screens. On start it takes the action bar of its host (GeneralActivity or
 * BaseActivity), shows the up button on a second-depth screen and lets the subclass fill the bar
 * in customizeActionBar. The host hands it an optional string extra.
 */
public class BaseFragment extends Fragment {
    protected ActionBarHelper mActionBarHelper;
    private boolean mSecondDepth = false;
    private String mExtra;

    public void setSecondDepth(boolean secondDepth) {
        mSecondDepth = secondDepth;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity instanceof GeneralActivity) {
            mActionBarHelper = ((GeneralActivity) activity).getActionBarHelper();
        } else if (activity instanceof BaseActivity) {
            mActionBarHelper = ((BaseActivity) activity).getActionBarHelper();
        }
        if (mActionBarHelper != null) {
            if (mSecondDepth) {
                mActionBarHelper.setActionBarUpButton(R.drawable.plugin_winset_ic_ab_back);
            }
            customizeActionBar();
        }
    }

    protected void customizeActionBar() {
    }
}
