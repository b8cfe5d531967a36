/*
 * Base for clock editing screens. It replaces the action bar with a cancel/save view and tracks
 * the result XML paths. doInit must run before saving or cancelling, or the paths stay empty
 * strings. Save calls doSave, clears the detail history, removes its own listener and finishes the
 * activity after 100 ms. Cancel deletes the temp files and clears the history. Back is handed to a
 * child ClockDetailSettingFragment when one is present; otherwise the temp files are deleted.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;

public abstract class ClockBaseFragment extends BaseFragment {
    private static final String TAG = ClockBaseFragment.class.getSimpleName();

    protected String mOriginalXMLPath = "";
    protected String mTempXMLPath = "";
    protected String mPackageName = null;

    private View mCustomActionBarView = null;

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar() - START");

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        // The custom view is inflated once per fragment and reused on later calls; onDestroy drops
        // it.
        if (mCustomActionBarView == null){
            mCustomActionBarView =  ((LayoutInflater)actionBar.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_cancel_save, null);
        }

        final View saveButton = mCustomActionBarView.findViewById(R.id.actionbar_button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!doSave()) {
                    return;
                }
                ClockDetailSettingFragment.clearHistory();
                // Removing the listener stops a second tap from saving again before the activity
                // finishes.
                saveButton.setOnClickListener(null);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached by the time the delayed task runs, so the
                        // activity is checked first.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 100);
            }
        });

        mCustomActionBarView.findViewById(R.id.actionbar_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
                ClockDetailSettingFragment.clearHistory();
            }
        });

        // The mask shows the custom view and hides the home and title parts.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(mCustomActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        ViewParent parent = actionBar.getCustomView().getParent();
        // Zero insets let the custom view span the whole toolbar width.
        if (parent instanceof Toolbar) {
            ((Toolbar) parent).setContentInsetsAbsolute(0,0);
        }

        Log.i(TAG, "customizeActionBar() - END");
    }

    protected void doInit(String packageName, boolean isCreateClock) {
        Log.i(TAG, "doInit() - packageName : "+packageName+", isFromCreateClock : "+isCreateClock);

        FragmentActivity activity = getActivity();
        mPackageName = packageName;

        // makeTempXML runs only when editing an existing clock.
        if (!isCreateClock) {     //if is Edit, then make temp xml
            ClockUtils.makeTempXML(activity, (mPackageName + "_result.xml"));
        }

        // For package "com.x" the paths end in "com.x_result.xml" and "com.x_result_temp.xml"
        // under the device folder.
        mOriginalXMLPath = ClockUtils.getGMDeviceFolderFullPath(activity) + mPackageName + "_result.xml";
        mTempXMLPath = ClockUtils.getGMDeviceFolderFullPath(activity) + mPackageName + "_result_temp.xml";
    }

    /**
     * When editing, sends the modified settings for the idle clock type. When creating, builds the
     * result XML, and a failure there is printed and returns false. Otherwise the temp file is
     * deleted, its delete result is only logged, and the method returns true.
     */
    protected boolean doSave() {
        Log.i(TAG, "doSave()");

        if(!ClockDetailSettingFragment.isFromCreateClock()){
            ClocksSetup clockSetup = ClockUtils.getIdleClockSetup(getActivity());
            if (clockSetup != null){
                SettingsParser.getInstance().sendSettingResultInfoForModify(clockSetup.getClockType());
            }

        }else{
            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        File tempXML = new File(mTempXMLPath);
        boolean is_deleted = tempXML.delete();

        Log.i(TAG, "doSave() - " + mTempXMLPath + " file delete is " + is_deleted);

        return true;
    }

    /**
     * Always returns true.
     */
    protected boolean doCancel() {
        Log.i(TAG, "doCancel()");

        deleteTempFiles();

        return true;
    }

    protected void deleteTempFiles() {
        ClockUtils.deleteTempFiles(mOriginalXMLPath, mTempXMLPath);
    }

    /**
     * Returns the child's result when a ClockDetailSettingFragment is present; otherwise deletes
     * the temp files and returns true.
     */
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");

        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.clock_detail_setting_fragment);
        boolean result = true;
        if (fragment instanceof ClockDetailSettingFragment) {
            Log.i(TAG, "onBackPressed() calling ClockDetailSettingFragment back press");
            result = ((ClockDetailSettingFragment) fragment).onBackPressed();
        } else {
            Log.i(TAG, "onBackPressed() else ");
            deleteTempFiles();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        mCustomActionBarView = null;
        super.onDestroy();
    }
}
