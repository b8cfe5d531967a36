/*
 * Shows two settings rows, one for general text templates and one for call-reject templates, and
 * opens the matching second-level screen when a row is tapped. onCreateView inflates the layout
 * and sets the title, and onActivityCreated then finds both rows through the hosting activity and
 * attaches click listeners. Each tap writes a usage log entry and then navigates. onDestroy
 * detaches the listeners again, but only if onActivityCreated has stored mContext.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SACallRejectTemplateListActivity;
import com.samsung.android.gearfit2plugin.activity.setting.textinput.SATextTemplateListActivity;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMSettingTextTemplates extends BaseFragment {

    private static String TAG = "HMSettingTextTemplates";
    private SettingSingleTextItem mTextManagementLayout = null;
    private SettingSingleTextItem mCallRejectManagementLayout = null;

    /**
     * Set once in onActivityCreated. onDestroy treats null here as a sign that the rows were never
     * wired.
     */
    private Activity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_setting_text_templates, container, false);
        ((Activity)getActivity()).setTitle(getActivity().getApplicationContext().getString(R.string.bnr_except_texttemplate));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Keeps the first activity seen if onActivityCreated runs again.
        if (mContext == null) {
            mContext = getActivity();
        }

        // The lookup goes through the activity, so it relies on the view from onCreateView already
        // being attached to it. A null result would make the setOnClickListener calls below throw.
        mTextManagementLayout = (SettingSingleTextItem) ((Activity)getActivity()).findViewById(R.id.WatchSettingTextmanageLayout);
        mCallRejectManagementLayout = (SettingSingleTextItem) ((Activity)getActivity()).findViewById(R.id.WatchSettingTextmanageLayout2);

        mTextManagementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from logging or navigation is caught and logged, so a failed tap
                // does not crash the screen.
                try {
                    onTextManagement(v);
                }catch(Exception e) {
                    Log.e(TAG, "Exception e = " +e);
                }
            }
        });

        mCallRejectManagementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    onCallRejectManagement(v);
                }catch(Exception e) {
                    Log.e(TAG, "Exception e = " +e);
                }
            }
        });

        mTextManagementLayout.setVisibility(View.VISIBLE);
        mCallRejectManagementLayout.setVisibility(View.VISIBLE);
    }


    public void onTextManagement(View button) {
        Log.d(TAG, "onClicked TextManagement");
        // LoggerUtil gets the event code and a description. Call-reject uses a different code
        // below.
        LoggerUtil.insertLog(mContext, "S016", "Start General message activity");
        Navigator.startSecondLvlFragment(getActivity(), SATextTemplateListActivity.class);
    }
    public void onCallRejectManagement(View button) {
        Log.d(TAG, "onClicked TextManagement");
        LoggerUtil.insertLog(mContext, "S014", "Start Call reject activity");
        Navigator.startSecondLvlFragment(getActivity(), SACallRejectTemplateListActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is only logged here. The call still falls through to super, so the base handling
        // applies.
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected home");

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // If setup never ran, there are no listeners to detach.
        if (mContext == null) {
            return;
        }

        // Clearing the listeners drops the anonymous classes that hold a reference to this
        // fragment.
        if (mTextManagementLayout != null) {
            mTextManagementLayout.setOnClickListener(null);
            mTextManagementLayout = null;
        }
        if (mCallRejectManagementLayout != null) {
            mCallRejectManagementLayout.setOnClickListener(null);
            mCallRejectManagementLayout = null;
        }

    }

    @Override
    protected void customizeActionBar() {
        // Clears any buttons already on the shared helper, then sets the same title string used in
        // onCreateView.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.bnr_except_texttemplate);
    }


}
