/*
 * Shows a read-only permissions screen. onCreateView sets the activity title, inflates the layout
 * and hands the root view to setPermissionTitle, which fills four text views with the location,
 * storage, phone and contacts permission titles. customizeActionBar clears the action bar buttons
 * and shows the same title string.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public class HMPermissonFragment extends BaseFragment {
    private static String TAG = HMPermissonFragment.class.getSimpleName();
    private View rootView = null;
    private TextView mPermissionTitle1;
    private TextView mPermissionTitle2;
    private TextView mPermissionTitle3;
    private TextView mPermissionTitle4;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        getActivity().setTitle(getActivity().getApplicationContext().getString(R.string.oobe_permissions));

        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // framework.
        rootView = inflater.inflate(R.layout.fragment_permission, container, false);

        // This must follow inflation because setPermissionTitle looks up its views inside
        // rootView.
        setPermissionTitle(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void customizeActionBar() {
        // Buttons are removed first, so the action bar shows only the title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.oobe_permissions);
    }

    /**
     * If the layout lacks any of the four ids, findViewById returns null and the matching setText
     * call throws.
     */
    private void setPermissionTitle(View root) {
        mPermissionTitle1 = (TextView) root.findViewById(R.id.permission_title_1);
        mPermissionTitle2 = (TextView) root.findViewById(R.id.permission_title_2);
        mPermissionTitle3 = (TextView) root.findViewById(R.id.permission_title_3);
        mPermissionTitle4 = (TextView) root.findViewById(R.id.permission_title_4);

        // The "- " prefix turns each title into a dashed list line.
        mPermissionTitle1.setText("- " + getString(R.string.oobe_permission_location_title));
        mPermissionTitle2.setText("- " + getString(R.string.oobe_permission_storage_title));
        mPermissionTitle3.setText("- " + getString(R.string.oobe_permission_phone_title));
        mPermissionTitle4.setText("- " + getString(R.string.oobe_permission_contacts_title));
    }
}
