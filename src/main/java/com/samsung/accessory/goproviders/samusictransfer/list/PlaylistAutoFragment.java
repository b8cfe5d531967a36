package com.samsung.accessory.goproviders.samusictransfer.list;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.IMusicMenu;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.SaveMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;

/**
 * The playlists to pick for auto transfer; the ones saved before start picked. A long tap shows a
 * playlist's tracks.
 */
public class PlaylistAutoFragment extends ListViewFragment<TrackAdapter> {
    public static final String TAG = PlaylistAutoFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getPicker() != null) {
            int size = TransferPreferenceUtils.getPreferences(getActivity()).getInt(TransferPreferenceUtils.PLAYLISTS_SIZE, 0);
            long[] ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = TransferPreferenceUtils.getPreferences(getActivity()).getLong(TransferPreferenceUtils.PLAYLISTS_IDS + i, 0);
            }
            getPicker().updateCheckedItems(ids);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor cursor = mAdapter.getCursor();
                cursor.moveToPosition(position);
                getFragmentManager().beginTransaction()
                        .replace(R.id.list_content, PlaylistAutoDetailFragment.getNewInstance(String.valueOf(id),
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME))),
                                PlaylistAutoDetailFragment.TAG)
                        .addToBackStack(null)
                        .commit();
                return true;
            }
        });
    }

    @Override
    protected IMusicMenu onCreateMusicMenu() {
        return new SaveMenuGroup(this, R.menu.music_transfer_save);
    }

    @Override
    protected Cursor onCreateCursor() {
        return PlaylistManualFragment.queryPlaylists(getActivity());
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return null;
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        return new TrackAdapter.Builder(this).setText1Col(MediaStore.Audio.Playlists.NAME).build();
    }

    @Override
    protected int getListType() {
        return 65540;
    }

    @Override
    public String getScreenId() {
        return "401";
    }
}
