package com.samsung.accessory.goproviders.samusictransfer.utils;

import com.samsung.accessory.goproviders.R;

/**
 * List types of the track picker. The low 16 bits name the kind of item (1 tracks, 2 albums,
 * 3 artists, 4 playlists, 7 folders); 0x10000 marks a list of such groups, 0x100000 a list of
 * tracks. So 65538 (0x10002) is the album list and 1048578 (0x100002) the tracks of one album;
 * 1114113 (0x110001) is the list of all tracks.
 */
public class ListUtils {
    private static final int TRACK_LIST = 0x100000;

    public static int getMatchedTrackListType(int listType) {
        return TRACK_LIST | (listType & 0xFFFF);
    }

    public static int getListTypeTextResId(int listType) {
        switch (listType & 0xFFFF) {
            case 2:
                return R.string.albums;
            case 3:
                return R.string.artists;
            case 4:
                return listType == 0x10004 ? R.string.playlists : R.string.recently_added;
            case 7:
                return R.string.folders;
            default:
                return R.string.tracks;
        }
    }

    /**
     * The names of the default playlists (-11 favourites, -12 most played, -13 recently played,
     * -14 recently added); -1 for any other id.
     */
    public static int getListItemTextResId(long playlistId) {
        switch ((int) playlistId) {
            case -11:
                return R.string.favourite_tracks;
            case -12:
                return R.string.most_played;
            case -13:
                return R.string.recently_played;
            case -14:
                return R.string.recently_added;
            default:
                return -1;
        }
    }
}
