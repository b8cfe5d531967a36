package com.samsung.accessory.goproviders.samusictransfer.list;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.TrackQueryArgs;

/**
 * The Artists tab: the tracks, by artist, each row naming its artist.
 */
public class ArtistFragment extends AllTrackFragment {

    @Override
    protected QueryArgs onCreateTrackQueryArgs() {
        return new TrackQueryArgs(MediaStore.Audio.Media.ARTIST + ", " + MediaStore.Audio.Media.TITLE);
    }

    @Override
    protected String getText2Col() {
        return MediaStore.Audio.Media.ARTIST;
    }

    @Override
    protected int getListType() {
        return 65539;
    }
}
