/*
 * Options menu with a save item that asks the hosting activity to send when the activity
 * implements Sendable.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui.menu;

import android.app.Activity;
import android.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;

public class SaveMenuGroup implements IMusicMenu {

    private final Fragment mFragment;

    private final int mMenuResId;

    public SaveMenuGroup(Fragment fragment, int menuId) {
        mFragment = fragment;
        mMenuResId = menuId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(mMenuResId, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_save);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_save) {
            Activity activity = mFragment.getActivity();
            if (activity instanceof Sendable){
                Sendable sendable = (Sendable)activity;
                sendable.send();
            }
        }

        // Returns false in every case, including after a save has been sent, so the selection is
        // never reported as consumed.
        return false;
    }
}
