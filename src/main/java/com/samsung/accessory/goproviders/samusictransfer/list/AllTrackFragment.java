package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.SearchTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.TrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.search.ISearchView;

/**
 * All tracks by title. In a search screen (an ISearchView) only the tracks whose title or artist
 * hold the search text, listed again as the text changes.
 */
public class AllTrackFragment extends ListViewFragment<TrackAdapter> {

    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            refresh();
            return false;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ISearchView) {
            ((ISearchView) getActivity()).addOnQueryTextListener(mOnQueryTextListener);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof ISearchView) {
            ((ISearchView) getActivity()).removeOnQueryTextListener(mOnQueryTextListener);
        }
        super.onDestroyView();
    }

    @Override
    protected String getKeyWord() {
        Activity activity = getActivity();
        return activity instanceof ISearchView ? ((ISearchView) activity).getQueryText() : null;
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        String keyWord = getKeyWord();
        return TextUtils.isEmpty(keyWord) ? onCreateTrackQueryArgs() : new SearchTrackQueryArgs(keyWord);
    }

    protected QueryArgs onCreateTrackQueryArgs() {
        return new TrackQueryArgs(MediaStore.Audio.Media.TITLE);
    }

    /**
     * The column shown under the title.
     */
    protected String getText2Col() {
        return MediaStore.Audio.Media.ARTIST;
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        return new TrackAdapter.Builder(this).setText1Col(MediaStore.Audio.Media.TITLE).setText2Col(getText2Col())
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID).setAudioIdCol(MediaStore.Audio.Media._ID)
                .setSizeCol(MediaStore.Audio.Media.SIZE).build();
    }

    @Override
    protected int getListType() {
        return 1114113;
    }

    @Override
    public String getScreenId() {
        return "404";
    }
}
