package com.samsung.accessory.goproviders.samusictransfer.list;

import android.os.Bundle;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.list.adapter.TrackAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

/**
 * The tracks of one playlist (the key word is its id), to pick from.
 */
public class PlaylistManualDetailFragment extends ListViewFragment<TrackAdapter> {

    public static PlaylistManualDetailFragment getNewInstance(String keyWord, String title) {
        PlaylistManualDetailFragment fragment = new PlaylistManualDetailFragment();
        Bundle args = new Bundle();
        args.putString("args_key_word", keyWord);
        args.putString("args_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getKeyWord() {
        return getArguments().getString("args_key_word");
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        return new PlaylistTrackQueryArgs(getActivity().getApplicationContext(), Long.parseLong(getKeyWord()));
    }

    @Override
    protected TrackAdapter onCreateAdapter() {
        return new TrackAdapter.Builder(this).setText1Col(MediaStore.Audio.Media.TITLE)
                .setText2Col(MediaStore.Audio.Media.ARTIST).setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .setAudioIdCol(MusicContents.getMatchedAudioCol(getKeyWord()))
                .setSizeCol(MediaStore.Audio.Media.SIZE).build();
    }

    @Override
    protected int getListType() {
        return 1048580;
    }

    @Override
    public String getScreenId() {
        return "407";
    }
}
