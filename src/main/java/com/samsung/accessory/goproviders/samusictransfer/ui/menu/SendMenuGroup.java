/*
 * Options menu with a cancel item. Selecting it logs an event, cancels the transfer through
 * ServiceSendUtils, shows a toast and finishes the hosting activity.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

public class SendMenuGroup implements IMusicMenu {

    private final Fragment mFragment;

    private final int mMenuResId;

    public SendMenuGroup(Fragment fragment, int menuId) {
        mFragment = fragment;
        mMenuResId = menuId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_cancel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_cancel) {
            SAMTransferLogUtil.insertSALog(
                    "409",
                    "4049");

            Activity activity = mFragment.getActivity();
            // A fragment that is detached skips the cancel but still consumes the selection.
            if (activity != null) {
                // The application context is passed, so the cancel does not depend on the activity
                // that is about to finish.
                ServiceSendUtils.cancel(activity.getApplicationContext());
                Toast.makeText(activity, R.string.transfer_cancelled, Toast.LENGTH_SHORT).show();
                // Activities that are already finishing are not finished a second time.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            return true;
        }
        return false;
    }
}
