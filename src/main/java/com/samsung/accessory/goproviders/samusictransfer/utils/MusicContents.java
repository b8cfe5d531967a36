package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Where the tracks are read from (the phone's MediaStore) and where the transfer list is kept
 * (MusicTransferProvider).
 */
public class MusicContents {
    public static final String AUTHORITY = "com.samsung.android.GearFit2.musictransfer";
    /** The name the music player gives its favourites playlist. */
    public static final String FAVORITE_PLAYLIST_NAME = "FavoriteList#";

    public static Uri getMediaContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * The id of the favourites playlist, -1 when there is none.
     */
    public static long getFavoriteListId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{FAVORITE_PLAYLIST_NAME}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return -1;
    }

    /**
     * The column that holds a track's id in the list the key word names: a playlist's members
     * keep it in audio_id, the track list in _id.
     */
    public static String getMatchedAudioCol(String keyWord) {
        long playlistId = Long.parseLong(keyWord);
        return (playlistId > 0 || playlistId == -11) ? MediaStore.Audio.Playlists.Members.AUDIO_ID
                : MediaStore.Audio.Media._ID;
    }

    public static class Audio {
        public static class Tracks {
            public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
    }

    /**
     * The transfer list: one row per track handed to the watch, with its state.
     */
    public static class MusicTransfer {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/music_transfer");
        public static final String AUDIO_ID = "audio_id";
        public static final String TITLE = "title";
        public static final String DATA = "_data";
        public static final String STATE = "state";

        public static final int STATE_WAITING = 0;
        public static final int STATE_SENDING = 1;
        public static final int STATE_SENT = 2;
        public static final int STATE_FAILED = 3;
    }
}
