/*
 * Lets the user pick playlists to sync automatically and saves that choice. It hosts
 * PlaylistAutoFragment in the list container and keeps the checked playlist ids in a
 * MultipleItemPickerManagerImpl, and every MultipleItemPickerManager method here forwards to it,
 * so the fragment reaches the selection through the activity. send first counts, across all
 * checked playlists, the tracks in an unsupported format. If any are found it shows an alert
 * dialog carrying the checked ids instead of saving; otherwise it saves the ids with
 * ServiceSendUtils.saveAuto and closes the screen.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistAutoFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackUnSupportFormatCountQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.ContentResolverWrapper;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.List;

public class AutoActivity extends BaseActivity implements MultipleItemPickerManager, Sendable {
    private static final String TAG = AutoActivity.class.getSimpleName();

    /**
     * Key under which send puts the checked ids, as a long array, into the unsupported-format
     * dialog's arguments, so the dialog gets the same selection.
     */
    public static final String CHECKED_ITEM_IDS = "checked_item_ids";

    private MultipleItemPickerManager mMultipleItemPickerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SAMTransferLogUtil.insertSALog("401");
        setContentView(R.layout.music_transfer_activity_auto);

        // Created before the list fragment is committed below, so the forwarding methods have a
        // target when the fragment calls them.
        mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The title is shown in a custom action bar view, so it is set on that view's own TextView
        // rather than through setTitle.
        actionBar.setCustomView(R.layout.music_transfer_action_bar_home_title);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        title.setText(R.string.playlists_to_sync_body);

        FragmentManager fragmentManager = getFragmentManager();
        PlaylistAutoFragment playlistAutoFragment = new PlaylistAutoFragment();
        // replace removes any fragment already in list_content, such as one restored after
        // recreation, so only one list is shown.
        fragmentManager.beginTransaction()
                .replace(R.id.list_content, playlistAutoFragment, PlaylistAutoFragment.TAG)
                .commit();
    }

    // MultipleItemPickerManager Start
    @Override
    public void setItemChecked(long itemId, boolean checked) {
        // The activity holds no selection state itself; every picker call goes to this one
        // instance.
        mMultipleItemPickerManager.setItemChecked(itemId, checked);
    }

    @Override
    public boolean isItemChecked(long itemId) {
        return mMultipleItemPickerManager.isItemChecked(itemId);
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
    public void removeCheckedItemIds(List<Long> itemIds) {
        mMultipleItemPickerManager.removeCheckedItemIds(itemIds);
    }

    @Override
    public void updateCheckedItems(long[] itemIds) {
        mMultipleItemPickerManager.updateCheckedItems(itemIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener l) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(l);
    }
    // MultipleItemPickerManager End

    @Override
    public void send() {
        // Runs one count query per checked playlist before anything is saved.
        int unsupportedFileCount = getUnsupportedFormatCount(getApplicationContext());
        iLog.d(TAG, "unsupportedFileCount: " + unsupportedFileCount);

        List<Long> checkedItemIds = mMultipleItemPickerManager.getCheckedItemIds();
        // For example, three checked playlists with 0, 2 and 1 unsupported tracks give 3, so the
        // dialog is shown and nothing is saved; if all give 0, the ids are saved.
        if (unsupportedFileCount > 0) {
            Bundle args = new Bundle();
            args.putInt(AlertDialogFragment.EXTRA_RESULT_CODE, AlertDialogFragment.RESULT_UNSUPPORTED_FORMAT);
            args.putLongArray(CHECKED_ITEM_IDS, UiUtils.toArray(checkedItemIds));

            FragmentManager fm = getFragmentManager();
            // The tag lookup keeps repeated send calls from stacking a second copy of the dialog.
            if (fm.findFragmentByTag("com.samsung.accessory.goproviders.samusictransfer.action_show_unformat_file_check_dialog") == null) {
                AlertDialogFragment
                        .newInstance(args)
                        .show(fm, "com.samsung.accessory.goproviders.samusictransfer.action_show_unformat_file_check_dialog");
            }
        } else {
            SAMTransferLogUtil.insertSALog("401", "4007");
            // Only reached when no checked playlist has an unsupported track; the ids go as a long
            // array.
            ServiceSendUtils.saveAuto(getApplicationContext(), UiUtils.toArray(checkedItemIds));
            finish();
        }
    }

    private int getUnsupportedFormatCount(Context context) {
        // Reads the current selection again rather than taking it from send.
        long[] playlistIds = UiUtils.toArray(mMultipleItemPickerManager.getCheckedItemIds());
        int count = 0;
        for (int i = 0; i < playlistIds.length; i++) {
            long playlistId = playlistIds[i];
            // Each query is expected to give the playlist's unsupported-track count in the first
            // column of its first row.
            Cursor cursor = ContentResolverWrapper.query(
                    context,
                    new PlaylistTrackUnSupportFormatCountQueryArgs(context, playlistId));
            try {
                // A null cursor or one with no rows adds nothing to the total.
                if (cursor != null && cursor.moveToFirst()) {
                    count += cursor.getInt(0);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the count throws.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        iLog.d(TAG, "getUnsupportedFormatCount count: " + count);
        return count;
    }
}
