package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.Context;

/**
 * How many tracks of one playlist the watch cannot play (column 0), told by the file extension as
 * UiUtils.isSupportType does.
 */
public class PlaylistTrackUnSupportFormatCountQueryArgs extends PlaylistTrackPreviewQueryArgs {
    private static final String SUPPORTED = "(lower(_data) LIKE '%.mp3' OR lower(_data) LIKE '%.m4a'"
            + " OR lower(_data) LIKE '%.aac' OR lower(_data) LIKE '%.ogg' OR lower(_data) LIKE '%.oga'"
            + " OR lower(_data) LIKE '%.wav' OR lower(_data) LIKE '%.amr' OR lower(_data) LIKE '%.3ga'"
            + " OR lower(_data) LIKE '%.flac' OR lower(_data) LIKE '%.wma')";

    public PlaylistTrackUnSupportFormatCountQueryArgs(Context context, long playlistId) {
        super(context, playlistId, true);
        selection = selection + " AND NOT " + SUPPORTED;
    }
}
