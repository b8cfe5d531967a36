/*
 * Hosts the clock settings screen. onCreateView sets up the watch-face file paths through
 * ClockUtils before inflating the layout, and onStart marks the screen as second depth on
 * non-tablets. Back presses go to a ClockListFragment when one fills the clock_setting_fragment
 * container.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.IBackPressListener;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class ClockFragment extends BaseFragment implements IBackPressListener {
    private static final String TAG = "ClockFragment";

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i(TAG, "onCreateView()");
        // Runs before the layout is inflated, so anything created during inflation already sees
        // the paths.
        ClockUtils.initWatchfaceFilePath();
        return layoutInflater.inflate(R.layout.fragment_clock, viewGroup, false);
    }

    public void onStart() {
        Log.i(TAG, "onStart()");
        if (!Utilities.isTablet()) {
            // Set before super.onStart() runs; tablets skip it.
            setSecondDepth(true);
        }
        super.onStart();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.clock_setting_fragment);
        if (fragment instanceof ClockListFragment) {
            Log.i(TAG, "onBackPressed() calling ClockListFragment back press");
            return ((ClockListFragment) fragment).onBackPressed();
        }
        Log.i(TAG, "onBackPressed() else ");
        // With no ClockListFragment in the container, true is returned without any further action.
        return true;
    }
}
