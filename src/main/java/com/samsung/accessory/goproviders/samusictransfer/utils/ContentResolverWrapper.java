package com.samsung.accessory.goproviders.samusictransfer.utils;

import android.content.Context;
import android.database.Cursor;

import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

/**
 * Runs a QueryArgs: with the query bundle when it has one, else with the plain selection and
 * order. A failing query is logged and gives null.
 */
public class ContentResolverWrapper {
    private static final String TAG = ContentResolverWrapper.class.getSimpleName();

    public static Cursor query(Context context, QueryArgs args) {
        try {
            if (args.bundle != null) {
                return context.getContentResolver().query(args.uri, args.projection, args.bundle, null);
            }
            return context.getContentResolver().query(args.uri, args.projection, args.selection,
                    args.selectionArgs, args.orderBy);
        } catch (RuntimeException e) {
            iLog.e(TAG, "query " + args.uri + " failed: " + e);
            return null;
        }
    }
}
