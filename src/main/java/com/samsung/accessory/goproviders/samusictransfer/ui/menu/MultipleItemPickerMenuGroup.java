/*
 * Options menu handling for a multi-item picker screen. It inflates the given menu resource, tints
 * the search icon, and shows the transfer item only while the hosting activity reports a picked
 * count above zero. Selecting search launches it on the fragment, or else on its activity,
 * whichever implements SearchLaunchable. Selecting transfer logs an event and asks a Sendable
 * activity to send.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.ui.SearchLaunchable;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;

public class MultipleItemPickerMenuGroup implements IMusicMenu {

    private final Fragment mFragment;

    private final SearchLaunchable mSearchLaunchable;

    private final int mMenuResId;

    public MultipleItemPickerMenuGroup(Fragment fragment, int menuId) {
        mFragment = fragment;
        mMenuResId = menuId;

        // Read once at construction, so a fragment not yet attached gives a null activity and only
        // the fragment itself can supply search.
        Activity activity = fragment.getActivity();
        if (fragment instanceof SearchLaunchable) {
            mSearchLaunchable = (SearchLaunchable)fragment;
        } else if (activity instanceof SearchLaunchable) {
            mSearchLaunchable = (SearchLaunchable)activity;
        } else {
            mSearchLaunchable = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateMenuVisiblePickerSearch(menu, R.id.menu_search);
        updateMenuVisiblePickerDone(menu, R.id.menu_transfer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // With no search target, search is not consumed here and the call falls through to return
        // false.
        if (itemId == R.id.menu_search && mSearchLaunchable != null) {
            mSearchLaunchable.launchSearch();
            return true;
        }

        if (itemId == R.id.menu_transfer) {
            if (mFragment instanceof ListViewFragment) {
                // The event is logged only when the fragment can supply a screen id.
                SAMTransferLogUtil.insertSALog(
                    ((ListViewFragment) mFragment).getScreenId(),
                    "4018");
            }

            Activity activity = mFragment.getActivity();
            if (activity instanceof Sendable){
                Sendable sendable = (Sendable)activity;
                sendable.send();
            }
            // Consumed even when the activity is not Sendable and nothing is sent.
            return true;
        }

        return false;
    }

    private void updateMenuVisiblePickerSearch(Menu menu, int menuId) {
        MenuItem searchMenu = menu.findItem(menuId);
        if (searchMenu == null) {
            return;
        }

        final Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }

        final Drawable iconDrawable = searchMenu.getIcon();
        if (iconDrawable != null) {
            final Resources res = activity.getResources();
            // mutate() gives this item its own drawable state, so the tint does not spread to
            // other users of the same icon.
            iconDrawable.mutate();
            iconDrawable.setColorFilter(res.getColor(R.color.music_transfer_color_primary), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void updateMenuVisiblePickerDone(Menu menu, int menuId) {
        MenuItem doneMenu = menu.findItem(menuId);
        if (doneMenu == null) {
            return;
        }

        final Activity activity = mFragment.getActivity();
        if (activity == null) {
            return;
        }

        // An activity that is not a MultipleItemPickerManager never shows the transfer item;
        // otherwise a count of 0 hides it and 1 or more shows it.
        if (activity instanceof MultipleItemPickerManager) {
            int count = ((MultipleItemPickerManager)activity).getCount();
            boolean visible = count > 0;
            doneMenu.setVisible(visible);
        } else {
            doneMenu.setVisible(false);
        }

    }
}
