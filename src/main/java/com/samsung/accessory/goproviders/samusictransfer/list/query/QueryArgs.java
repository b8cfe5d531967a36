package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * One content query: what ContentResolverWrapper.query runs.
 */
public class QueryArgs {
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String orderBy;
    public Bundle bundle;

    /**
     * From Android 11 the media store takes a localized order only as query arguments.
     */
    protected static boolean useQueryArg(Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * A limit below 1 sets none.
     */
    protected static Bundle makeBundle(String selection, String[] selectionArgs, String[] sortColumns, int limit,
            String locale) {
        Bundle bundle = new Bundle();
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        bundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, sortColumns);
        bundle.putString(ContentResolver.QUERY_ARG_SORT_LOCALE, locale);
        if (limit > 0) {
            bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        }
        return bundle;
    }
}
