package com.samsung.accessory.goproviders.samusictransfer.list;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.TrackQueryArgs;

/**
 * The Folders tab: the tracks, by folder, each row naming its folder.
 */
public class FolderFragment extends AllTrackFragment {

    @Override
    protected QueryArgs onCreateTrackQueryArgs() {
        return new TrackQueryArgs(MediaStore.Audio.Media.DATA + ", " + MediaStore.Audio.Media.TITLE);
    }

    @Override
    protected String getText2Col() {
        return MediaStore.Audio.Media.DATA;
    }

    @Override
    protected int getListType() {
        return 65543;
    }
}
