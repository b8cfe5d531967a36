package com.samsung.accessory.goproviders.samusictransfer.list;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.ContentResolverWrapper;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;

/**
 * The playlists tab: the default playlists, then the stored ones. A tap opens the playlist's
 * tracks to pick from.
 */
public class PlaylistManualFragment extends ListViewFragment<TrackAdapter> {
    private static final long[] DEFAULT_PLAYLISTS = {-14L, -11L, -12L, -13L};

    /**
     * Rows of _id and name: the default playlists, then the media store's.
     */
    static Cursor queryPlaylists(Context context) {
        MatrixCursor defaults = new MatrixCursor(new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME});
        for (long id : DEFAULT_PLAYLISTS) {
            defaults.addRow(new Object[]{id, UiUtils.getDefaultPlaylistName(context.getResources(), id)});
        }
        QueryArgs args = new QueryArgs();
        args.uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        args.projection = new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        args.orderBy = MediaStore.Audio.Playlists.NAME;
        Cursor stored = ContentResolverWrapper.query(context, args);
        return stored == null ? defaults : new MergeCursor(new Cursor[]{defaults, stored});
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    @Override
    protected Cursor onCreateCursor() {
        return queryPlaylists(getActivity());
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
    protected void onListItemClick(int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        String tag = String.valueOf(1048580);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.tabcontent, PlaylistManualDetailFragment.getNewInstance(String.valueOf(id),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME))), tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    protected int getListType() {
        return 65540;
    }

    @Override
    public String getScreenId() {
        return "406";
    }
}
