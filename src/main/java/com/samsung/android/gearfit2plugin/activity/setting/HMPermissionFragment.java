/*
 * Builds the permissions screen by setting the activity title, inflating the permission layout and
 * making optional permission rows visible depending on the device. The notification and
 * system-alert rows are shown only when CommonUtils.isChinaModel() returns true. The
 * nearby-devices row is shown only on API level S (31) and above, and its description is filled in
 * at runtime.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.Objects;

public class HMPermissionFragment extends BaseFragment {
    private static String TAG = "HMPermissionFragment";

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // requireNonNull throws a NullPointerException if the fragment has no activity, so this
        // view must only be created while the fragment is attached.
        Objects.requireNonNull(getActivity()).setTitle(getActivity().getApplicationContext().getString(R.string.oobe_permissions));

        rootView = inflater.inflate(R.layout.fragment_permission, container, false);

        // Only these branches change visibility; otherwise each row keeps the visibility its
        // layout declares.
        if (CommonUtils.isChinaModel()) {
            rootView.findViewById(R.id.permission_notification_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.permission_system_alert_layout).setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TextView nearbyDevicesContents = (TextView) rootView.findViewById(R.id.oobe_permissions_nearby_desc_text_view);
            // The description is a format string, with the watch label string inserted as its
            // argument.
            nearbyDevicesContents.setText(getString(R.string.oobe_permissions_nearby_desc, getString(R.string.oobe_permissions_nearby_watch)));
            rootView.findViewById(R.id.permission_nearby_devices_layout).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void customizeActionBar() {
        // Clears any buttons left by a previous screen before setting the same title used for the
        // window above.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.oobe_permissions);
    }
}
