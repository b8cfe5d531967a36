package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

/**
 * All music tracks, in the given order.
 */
public class TrackQueryArgs extends QueryArgs {
    public static final String[] PROJECTION = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE};

    protected TrackQueryArgs() {
    }

    public TrackQueryArgs(String orderBy) {
        uri = MusicContents.Audio.Tracks.CONTENT_URI;
        projection = PROJECTION;
        selection = "title != '' AND is_music=1";
        this.orderBy = orderBy;
    }
}
