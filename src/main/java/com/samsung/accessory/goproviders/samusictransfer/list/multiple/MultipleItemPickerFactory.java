/*
 * Maps a numeric list type to a new list fragment for picking several items, and throws for any
 * type it does not recognise. The default-music-player flag only matters for the two playlist
 * types: with a player it opens the playlist list, and without one it goes straight to the detail
 * view of playlist -14.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import android.app.Fragment;

import com.samsung.accessory.goproviders.samusictransfer.list.AlbumFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.AllTrackFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.ArtistFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.FolderFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.ListViewFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualDetailFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.PlaylistManualFragment;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

public class MultipleItemPickerFactory {

    private static final String TAG = MultipleItemPickerFactory.class.getSimpleName();

    /**
     * Returns a new fragment on every call, and an unlisted listType raises
     * IllegalArgumentException instead of returning null.
     */
    public static Fragment newInstance(int listType, boolean hasDefaultMusicPlayer) {
        iLog.d(TAG, "newInstance listType: " + listType + ", hasNativeMusicPlayer: " + hasDefaultMusicPlayer);

        ListViewFragment playList;

        switch (listType) {
            case 1114113:
                playList = new AllTrackFragment();
                break;
            case 65538:
                playList = new AlbumFragment();
                break;
            case 65539:
                playList = new ArtistFragment();
                break;
            case 65543:
                playList = new FolderFragment();
                break;
            case 65540:
            // Both playlist codes share this one branch and are treated the same way.
            case 1048580: {
                if (hasDefaultMusicPlayer) {
                    playList = new PlaylistManualFragment();
                } else {
                    // without a native music player only the fixed playlist -14 is offered
                    int playlistItemTextResId = ListUtils.getListItemTextResId(-14L);
                    // The detail fragment gets the playlist id as a string, and the text resource
                    // id as its decimal string, not the resolved text.
                    playList = PlaylistManualDetailFragment.getNewInstance(Long.toString(-14L), String.valueOf(playlistItemTextResId));
                }
                break;
            }
            default:
                throw new IllegalArgumentException("not matched listType: " + listType);
        }
        return playList;
    }
}
