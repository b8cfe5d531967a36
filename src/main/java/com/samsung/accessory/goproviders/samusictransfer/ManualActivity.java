/*
 * Hosts the manual track-picking screen: a tab bar whose selection swaps a picker list fragment
 * into the tab content area, with a select-all view in the action bar. Checked-track state lives
 * in one MultipleItemPickerManagerImpl and select-all display in one SelectAllImpl, and the
 * activity forwards each interface call to them, so its fragments share that state through the
 * activity. Search runs as a child activity started with request code 0; its result either
 * finishes this screen or restores the checked ids. Sending clears the transfer content table,
 * hands the checked ids to SendActivity and finishes. Two broadcast receivers close the screen,
 * and a preference listener shows an auto-transfer dialog.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceConnectionReceiver;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualDetailFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.SelectAllViewHolder;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.ui.SearchLaunchable;
import com.samsung.accessory.goproviders.samusictransfer.ui.TabController;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TipsCardUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.List;

public class ManualActivity extends BaseActivity implements MultipleItemPickerManager,
        ISelectAll, SearchLaunchable, Sendable {
    private static final String TAG = ManualActivity.class.getSimpleName();

    /**
     * Starts false so the first fragment created in attachLibraryListFragment appears without the
     * custom enter animation; every later newly created fragment gets it.
     */
    private boolean mIsAddedCustomFragmentAnimation = false;

    /**
     * Delegates behind the MultipleItemPickerManager and ISelectAll methods below; both are
     * created in onCreate before any fragment is attached, so fragments calling back into the
     * activity find them set.
     */
    private MultipleItemPickerManager mMultipleItemPickerManager;
    private ISelectAll mSelectAll;
    private SelectAllViewHolder mSelectAllViewHolder;
    private TabController mTabController;

    /**
     * Closes this screen when a FinishedReceiver.ACTION_FINISHED broadcast arrives, once its
     * listener is set in onCreate.
     */
    private final FinishedReceiver mFinishedReceiver = new FinishedReceiver();
    private final DeviceConnectionReceiver mDeviceConnectionReceiver = new DeviceConnectionReceiver();
    /**
     * Reacts only to the send-state key; when the stored state reads 2 it shows the auto-transfer
     * dialog, looking it up by tag first so repeated preference changes never stack a second copy.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TransferPreferenceUtils.SEND_STATE.equalsIgnoreCase(key)) {
                if (TransferPreferenceUtils.getSendState(getApplicationContext()) == 2) {
                    Bundle args = new Bundle();
                    args.putInt(AlertDialogFragment.EXTRA_RESULT_CODE, AlertDialogFragment.RESULT_AUTO_TRANSFERRING);
                    FragmentManager fm = getFragmentManager();
                    if (fm.findFragmentByTag("com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog") == null) {
                        AlertDialogFragment.newInstance(args).show(fm, "com.samsung.accessory.goproviders.samusictransfer.action_auto_transfer_dialog");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("404");
        setContentView(R.layout.music_transfer_tab_common);

        // The select-all view holder is made once here and reused both as the action bar's custom
        // view and as the return value of onCreateSelectAllViewHolder.
        mSelectAll = new SelectAllImpl(this);
        mSelectAllViewHolder = mSelectAll.onCreateSelectAllViewHolder();
        mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(mSelectAllViewHolder.itemView);
        mTabController = new TabController(this);
        mTabController.setOnTabSelectedItemChangedListener(new TabController.OnTabSelectedItemChangedListener() {
            @Override
            public void onTabSelectedItemChanged(int id) {
                // The log id depends on whether a native music player is present, and ids without
                // a case keep tab id 4019; for example id 65538 logs ("404" or "405", "4021").
                String logID = hasNativeMusicPlayer() ? "404" : "405";
                String tabID = "4019";
                switch (id) {
                    case 65538:
                        tabID = "4021";
                        break;
                    case 65539:
                        tabID = "4022";
                        break;
                    case 65543:
                        tabID = "4023";
                        break;
                    case 1048580:
                        tabID = "4032";
                        break;
                    case 1114113:
                        tabID = "4020";
                        break;
                    default :
                        break;
                }
                SAMTransferLogUtil.insertSALog(logID, tabID);

                // Any existing fragment for the chosen tab is removed and the removal executed at
                // once, so attachLibraryListFragment finds no tag match and builds a fresh
                // fragment.
                FragmentManager fm = getFragmentManager();
                String tag = Integer.toString(id);
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commit();
                    fm.executePendingTransactions();
                }
                attachLibraryListFragment(id);
            }
        });
        // Entry from a tips card starts on tab 65540 instead of 1114113; with a native player it
        // also pushes the recently-added playlist detail, id -14, onto the back stack under tag
        // 1048580.
        boolean isFromTips = getIntent().getBooleanExtra("isFromTips", false);
        int initialTabID = isFromTips ? 65540 : 1114113;
        mTabController.setTabSelected(initialTabID);
        attachLibraryListFragment(initialTabID);
        if (isFromTips) {
            if (hasNativeMusicPlayer()) {
                String id = String.valueOf(-14L);
                String name = getApplicationContext().getString(R.string.recently_added);
                PlaylistManualDetailFragment fragment = PlaylistManualDetailFragment.getNewInstance(id, name);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(android.R.id.tabcontent, fragment, String.valueOf(1048580));
                transaction.addToBackStack(String.valueOf(1048580));
                transaction.commit();
            }
            // The flag is written with commit, which is synchronous, before the tips card is
            // disabled.
            SharedPreferences.Editor editor = getSharedPreferences(TransferPreferenceUtils.PREFERENCE_NAME, MODE_PRIVATE).edit();
            editor.putBoolean(" music_transfer_changed", false);
            editor.commit();
            TipsCardUtils.setDisableTipsCard(getApplicationContext());
        }

        mFinishedReceiver.setOnFinishedListener(new FinishedReceiver.OnFinishedListener() {
            @Override
            public void onFinished() {
                finish();
            }
        });
        registerReceiver(mFinishedReceiver, new IntentFilter(FinishedReceiver.ACTION_FINISHED));

        // Disconnect closes the screen only if it is not already finishing or destroyed, so finish
        // is not called twice.
        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(new DeviceConnectionReceiver.OnDeviceDisconnectListener() {
            @Override
            public void onDisconnected() {
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            }
        });
        // Either the connection-updated or the wearable-disconnected broadcast reaches the
        // receiver; whether it fires onDisconnected is decided inside DeviceConnectionReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.uhm.db.CONNECTION_UPDATED");
        filter.addAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_DISCONNECTED");
        registerReceiver(mDeviceConnectionReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        iLog.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Request code 0 is the search activity from launchSearch. OK passes its data up as this
        // activity's result and finishes; cancel with data replaces the checked set with the ids
        // search held, so selections made there carry back.
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case RESULT_CANCELED:
                    if (data != null) {
                        long[] checkedIds = data.getExtras().getLongArray("extra_checked_item_ids");
                        updateCheckedItems(checkedIds);
                    }
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so the auto-transfer
        // dialog appears only while this screen is in the foreground.
        TransferPreferenceUtils.registerOnSharedPreferenceChangeListener(getApplicationContext(),
                mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void onPause() {
        TransferPreferenceUtils.unregisterOnSharedPreferenceChangeListener(getApplicationContext(),
                mOnSharedPreferenceChangeListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared and both receivers registered in onCreate are unregistered here,
        // each exactly once per activity instance.
        mFinishedReceiver.setOnFinishedListener(null);
        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(null);
        unregisterReceiver(mFinishedReceiver);
        unregisterReceiver(mDeviceConnectionReceiver);
        super.onDestroy();
    }

    /**
     * Attaches the list fragment for a tab unless a sub-list for that tab is already added or the
     * activity is destroyed. popBackStack first drops any detail fragment pushed on top, such as
     * the tips playlist; a fragment already tagged with the tab id is reused, otherwise
     * MultipleItemPickerFactory creates one.
     */
    private void attachLibraryListFragment(int id) {
        if (!hasSubListFragment(id) && !isDestroyed()) {
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            String tag = Integer.toString(id);
            Fragment fragment = fm.findFragmentByTag(tag);
            FragmentTransaction transaction = fm.beginTransaction();
            if (fragment == null) {
                fragment = MultipleItemPickerFactory.newInstance(id, hasNativeMusicPlayer());
                if (!mIsAddedCustomFragmentAnimation) {
                    // The first fragment is shown without animation
                    mIsAddedCustomFragmentAnimation = true;
                } else {
                    transaction.setCustomAnimations(R.animator.music_transfer_library_fragment_visible, 0);
                }
            }
            transaction.replace(android.R.id.tabcontent, fragment, tag).commit();
            // Keeps the tab bar in step when this is called directly rather than from a tab
            // selection.
            mTabController.setTabSelected(id);
        }
    }

    /**
     * Id 1114113 never counts as having a sub-list; for other ids the tag is the track-list type
     * from ListUtils.getMatchedTrackListType, and it counts only if a fragment with that tag is
     * currently added.
     */
    private boolean hasSubListFragment(int id) {
        if (id == 1114113) {
            return false;
        }
        int listID = ListUtils.getMatchedTrackListType(id);
        int type = listID;
        String tag = String.valueOf(type);
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    /**
     * The selection methods below forward unchanged to the shared picker manager, so every
     * fragment sees the same checked set.
     */
    @Override
    public void setItemChecked(long id, boolean checked) {
        mMultipleItemPickerManager.setItemChecked(id, checked);
    }

    @Override
    public boolean isItemChecked(long id) {
        return mMultipleItemPickerManager.isItemChecked(id);
    }

    @Override
    public int getCount() {
        return mMultipleItemPickerManager.getCount();
    }

    @Override
    public List<Long> getCheckedItemIds() {
        return mMultipleItemPickerManager.getCheckedItemIds();
    }

    @Override
    public void removeCheckedItemIds(List<Long> ids) {
        mMultipleItemPickerManager.removeCheckedItemIds(ids);
    }

    @Override
    public void updateCheckedItems(long[] checkedIds) {
        mMultipleItemPickerManager.updateCheckedItems(checkedIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(MultipleItemPickerManager.OnUpdateCheckedItemsListener l) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(l);
    }

    /**
     * Returns the holder made in onCreate rather than creating another, keeping the action bar
     * view and callers on one instance.
     */
    @Override
    public SelectAllViewHolder onCreateSelectAllViewHolder() {
        return mSelectAllViewHolder;
    }

    @Override
    public void updateSelectAllView(int count, boolean isAllSelected) {
        mSelectAll.updateSelectAllView(count, isAllSelected);
    }

    @Override
    public void setSelectAllClickListener(View.OnClickListener l) {
        mSelectAll.setSelectAllClickListener(l);
    }

    @Override
    public void setSelectAllViewEnabled(boolean enabled) {
        mSelectAll.setSelectAllViewEnabled(enabled);
    }

    @Override
    public void launchSearch() {
        SAMTransferLogUtil.insertSALog("404", "4017");
        iLog.d(TAG, "launchSearch");
        Intent intent = new Intent(ManualActivity.this, SearchActivity.class);
        long[] checkedIds = UiUtils.convertListToArray(getCheckedItemIds());
        intent.putExtra("extra_checked_item_ids", checkedIds);
        startActivityForResult(intent, 0);
    }

    @Override
    public void send() {
        List<Long> checkedIdList = getCheckedItemIds();
        long[] checkedIds = UiUtils.toArray(checkedIdList);
        iLog.d(TAG, "send size: " + checkedIds.length);
        getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);
        Intent intent = new Intent(getApplicationContext(), SendActivity.class);
        intent.setAction(SendActivity.ACTION_MANUAL_SEND);
        intent.putExtra(TransferService.EXTRA_SEND_TRACK_IDS, checkedIds);
        startActivity(intent);
        finish();
    }
}
