package com.samsung.accessory.goproviders.samusictransfer.list;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.TrackQueryArgs;

/**
 * The Albums tab: the tracks, by album, each row naming its album.
 */
public class AlbumFragment extends AllTrackFragment {

    @Override
    protected QueryArgs onCreateTrackQueryArgs() {
        return new TrackQueryArgs(MediaStore.Audio.Media.ALBUM + ", " + MediaStore.Audio.Media.TITLE);
    }

    @Override
    protected String getText2Col() {
        return MediaStore.Audio.Media.ALBUM;
    }

    @Override
    protected int getListType() {
        return 65538;
    }
}
