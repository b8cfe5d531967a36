/*
 * Builds the arguments for one count(*) query over music tracks, picking the content URI and
 * selection from a playlist id. Negative ids matched by the switch pick built-in lists with their
 * own filters and row limits, and a positive id queries that playlist's members. Results go into
 * the fields inherited from TrackQueryArgs, and INDEX_COUNT names column 0 of the projection,
 * where the cursor returns the count.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.Context;
import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

public class PlaylistTrackPreviewQueryArgs extends TrackQueryArgs {
    /**
     * Column index of the count in the cursor; it matches the single entry in PROJECTION.
     */
    public static final int INDEX_COUNT = 0;
    private static final String[] PROJECTION = new String[]{"count(*)"};

    public PlaylistTrackPreviewQueryArgs(Context context, long playlistId, boolean isStorageAlive) {
        this.uri = MusicContents.Audio.Tracks.CONTENT_URI;
        this.projection = PROJECTION;
        this.selection = "title != '' AND is_music=1";
        this.orderBy = null;
        // Each case appends its filter to this copy of the base selection, so the base "title !=
        // '' AND is_music=1" always stays in front.
        StringBuilder selectionBuilder = new StringBuilder(this.selection);
        // The switch uses the id cast to int, while the default branch tests the full long value.
        switch ((int) playlistId) {
            case -14:
                // The row limit travels as a URI query parameter, not in the selection; the
                // removal filter is added only while storage is alive.
                this.uri = this.uri.buildUpon().appendQueryParameter("limit", "900").build();
                if (isStorageAlive) {
                    this.selection = selectionBuilder.append(" AND recently_added_remove_flag!=1").toString();
                    break;
                }
                break;
            case -13:
                this.uri = this.uri.buildUpon().appendQueryParameter("limit", String.valueOf(100)).build();
                this.selection = selectionBuilder.append(" AND recently_played!=0").toString();
                break;
            case -12:
                this.uri = this.uri.buildUpon().appendQueryParameter("limit", String.valueOf(100)).build();
                this.selection = selectionBuilder.append(" AND most_played!=0").toString();
                break;
            case -11:
                // When no favorite list exists (negative id), the URI stays the all-tracks URI
                // with the base selection, so every music track is counted.
                if (MusicContents.getFavoriteListId(context) >= 0) {
                    this.uri = MediaStore.Audio.Playlists.Members.getContentUri("external", MusicContents.getFavoriteListId(context));
                    break;
                }
                break;
            default:
                // Zero or other unmatched negative ids also fall back to counting all music
                // tracks.
                if (playlistId > 0) {
                    this.uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
                    break;
                }
                break;
        }
    }
}
