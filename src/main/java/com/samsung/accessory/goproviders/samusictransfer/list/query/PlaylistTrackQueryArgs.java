package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.Context;
import android.provider.MediaStore;

/**
 * The tracks of one playlist: the members of a stored playlist (positive id, or -11 the
 * favourites), or a default list built from the tracks: -12 most played, -13 recently played,
 * -14 recently added.
 */
public class PlaylistTrackQueryArgs extends PlaylistTrackPreviewQueryArgs {

    public PlaylistTrackQueryArgs(Context context, long playlistId) {
        super(context, playlistId, true);
        boolean members = uri.getPath().contains("/members");
        projection = members ? new String[]{MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE} : TrackQueryArgs.PROJECTION;
        switch ((int) playlistId) {
            case -14:
                orderBy = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                break;
            case -13:
                orderBy = "recently_played DESC";
                break;
            case -12:
                orderBy = "most_played DESC";
                break;
            default:
                orderBy = members ? MediaStore.Audio.Playlists.Members.PLAY_ORDER : MediaStore.Audio.Media.TITLE;
                break;
        }
    }
}
