package com.samsung.android.gearfit2plugin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.provider.GearPluginDatabaseHelper.GearPluginEventQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GearSettingsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.samsung.android.gearfit2plugin.gearfit2FT";

    private static final String TAG = GearSettingsProvider.class.getSimpleName();

    /**
     * Set in onCreate, which the framework calls before any query, insert, update or delete
     * reaches this provider.
     */
    private GearPluginDatabaseHelper mHelper = null;

    private static final UriMatcher sUriMatcher;

    private static final int GEAR_SETTINGS = 1;

    private static final int WIPE_OUT = 100;

    /**
     * Its path is the one registered for GEAR_SETTINGS in the static block, so clients using this
     * URI reach the settings table.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + GearPluginEventQuery.TABLE);

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case GEAR_SETTINGS:
                // A null selection deletes every row, and the returned count is the number of rows
                // removed.
                count =
                        db.delete(GearPluginEventQuery.TABLE, selection, selectionArgs);
                break;
            case WIPE_OUT:
                db.delete(GearPluginEventQuery.TABLE, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri for delete: " + uri);
        }

        // Observers of the URI are notified only when at least one row was removed; a delete that
        // matches nothing sends no change.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        Log.i(TAG, "openFile uri: " + uri + ", mode: " + mode);

        // For a URI ending in "a.txt", filePath becomes the files directory path, its trailing
        // separator, another separator, then "a.txt". getCanonicalPath later collapses the
        // repeated separator.
        String filePath = getGearOPath(HostManagerApplication.getAppContext());
        File baseDir = new File(filePath);
        String fileName = uri.getLastPathSegment();
        filePath = filePath + File.separator + fileName;

        Log.d(TAG, " file name from the lastpathsegment:: " + fileName + " filepath:: " + filePath);

        File file = new File(filePath);
        // Rejects a segment that resolves outside the files directory, such as one that decodes to
        // "../x". It raises the same exception as a missing file.
        if (!isInsideFolder(baseDir, file)) {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }
        if (file.exists()) {
            Log.d(TAG, "file exists");
        } else {
            throw new FileNotFoundException("No files supported by provider at "
                    + uri);
        }

        // The descriptor is opened with the mode the caller asked for.
        int m = ParcelFileDescriptor.parseMode(mode);
        return ParcelFileDescriptor.open(file, m);
    }

    /**
     * Compares canonical paths, so "..", symbolic links and repeated separators are resolved
     * before the prefix test. Any IOException counts as outside the folder.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The added separator keeps a sibling from matching. For base "/data/files" the prefix
            // is "/data/files/", so "/data/files2/x" fails and "/data/files/x" passes; the folder
            // itself also fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the absolute path of the app's files directory, always ending in File.separator.
     */
    public static String getGearOPath(Context context) {
        String path = "";
        path = context.getFilesDir().getAbsolutePath() + File.separator;
        Log.d(TAG, "file path: " + path);
        return path;
    }

    @Override
    public String getType(Uri uri) {
        // Only the settings path is registered, so callers get "settings" or an exception.
        switch (sUriMatcher.match(uri)) {
            case GEAR_SETTINGS:
                return "settings";
            case WIPE_OUT:
                return "settings/wipe_out";
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result;
        switch (sUriMatcher.match(uri)) {
            case GEAR_SETTINGS:
                SQLiteDatabase db = mHelper.getWritableDatabase();
                long added = db.insert(GearPluginEventQuery.TABLE, null, values);
                // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed
                // insert yields the URI with "/-1" appended rather than an exception.
                result = ContentUris.withAppendedId(uri, added);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri for insertion: "
                        + uri);
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "provider oncreate");
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new GearPluginDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        db = mHelper.getReadableDatabase();
        switch (sUriMatcher.match(uri)) {
            case GEAR_SETTINGS:
                // Projection, selection and arguments go straight to the database, with DISTINCT
                // off and no grouping, having clause or limit.
                cursor =
                        db.query(false, GearPluginEventQuery.TABLE, projection, selection, selectionArgs,
                                null, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int res = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case GEAR_SETTINGS:
                // Returns the number of rows changed; a null selection updates every row.
                res =
                        db.update(GearPluginEventQuery.TABLE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }

        return res;

    }

    static {
        // NO_MATCH makes match return -1 for unregistered URIs, which each switch in this class
        // sends to its default branch.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, GearPluginEventQuery.TABLE, GEAR_SETTINGS);
    }

}
