/*
 * Builds the media-store query for tracks whose title or artist contains the user's text, as a
 * substring match. The constructor fills the inherited uri, projection, selection, selectionArgs
 * and orderBy fields. When useQueryArg accepts the uri, makeBundle folds these into a bundle and
 * the plain fields are nulled, so only the bundle carries them.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.provider.MediaStore;

import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;

import java.util.Locale;

public class SearchTrackQueryArgs extends QueryArgs {

    private static final String[] LIKE_SPECIAL_CHARACTERS = new String[] { "_", "%" };
    private static final String ESCAPE = "\\";

    public SearchTrackQueryArgs(String queryText) {
        // escape special character
        for (String specialCharacter : LIKE_SPECIAL_CHARACTERS) {
            // Escapes the LIKE wildcards so they match literally: "50%_off" becomes "50%\_off"
            // after the first pass and "50\%\_off" after the second.
            queryText = queryText.replace(specialCharacter, ESCAPE + specialCharacter);
        }
        // Wraps the text in % on both sides for a contains match, so "rock" becomes "%rock%".
        String newQueryText = '%' + queryText + '%';

        // projection
        uri = MusicContents.getMediaContentUri();
        projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE };

        // selection
        StringBuilder sb = new StringBuilder();
        if (queryText != null) {
            // Produces (title LIKE ? ESCAPE '\') OR (artist LIKE ? ESCAPE '\'). The ESCAPE clause
            // makes the backslashes added above count, and the two placeholders take the two equal
            // selectionArgs below.
            sb.append('(');
            sb.append(MediaStore.Audio.Media.TITLE);
            sb.append(" LIKE ? ESCAPE '");
            sb.append(ESCAPE);
            sb.append('\'');
            sb.append(')');
            sb.append(" OR ");
            sb.append('(');
            sb.append(MediaStore.Audio.Artists.ARTIST);
            sb.append(" LIKE ? ESCAPE '");
            sb.append(ESCAPE);
            sb.append('\'');
            sb.append(')');
        }
        selection = sb.toString();

        // selectionArgs
        selectionArgs = new String[] { newQueryText, newQueryText };

        // orderBy
        orderBy = MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ";

        // options
        if (useQueryArg(uri)) {
            // Sorting goes in as the title column plus the default locale string, in place of the
            // COLLATE LOCALIZED clause.
            bundle = makeBundle(selection, selectionArgs, new String[] { MediaStore.Audio.Media.TITLE }, -1, Locale.getDefault()
                    .toString());
            // Cleared so that the query is driven only by the bundle.
            selection = null;
            selectionArgs = null;
            orderBy = null;
        } else {
            bundle = null;
        }
    }
}
