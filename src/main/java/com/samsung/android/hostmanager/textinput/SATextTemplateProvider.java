package com.samsung.android.hostmanager.textinput;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.List;

/**
 * Content provider over the text_template_tx table. Each operation chooses its database helper
 * again on every call from CommonUtils.isQuickMessageLatest(), so calls can reach different
 * databases if that flag changes.
 */
public class SATextTemplateProvider extends ContentProvider {
    private static final String TAG = "Text/SATextTemplateProvider";

    private static final String DATABASE_TABLE = "text_template_tx";

    public static final String KEY_ID = "_id";
    public static final String KEY_BODY = "body";
    public static final String KEY_CHECKED = "checked";
    public static final String KEY_TIMESTAMP = "time";

    /**
     * These indexes follow the order of PROJECTION. deleteTemplate and updateTemplate read the id
     * with getInt(KEY_ID_INDEX), so their cursor must have _id in column 0.
     */
    public static final int KEY_ID_INDEX = 0;
    public static final int KEY_BODY_INDEX = 1;
    public static final int KEY_CHECKED_INDEX = 2;
    public static final int KEY_TIME_INDEX = 3;

    public static final String[] PROJECTION = {KEY_ID, KEY_BODY, KEY_CHECKED, KEY_TIMESTAMP};

    private SATextInputProviderDbHelper mMessageProviderDbHelper;
    private SATextInputProviderDbHelper_Fit2Pro mMessageProviderDbHelperPro;

    private final Context mTextTmplateDBContext;

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }


    public SATextTemplateProvider(Context context) {
        mTextTmplateDBContext = context;
    }

    /**
     * Insert function. Please use specified function : {@link #createTemplate(String, int)} for insertion.
     *
     * @param uri    {@link android.content.ContentProvider}
     * @param values {@link android.content.ContentValues}
     * @return the new row's Uri, or null when it was not written
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every row goes into DATABASE_TABLE, whatever the uri. Failures are only logged, and the
        // result is null when the row was not written.
        Log.d(TAG, "insert()");
        Uri result = null;
        try {
            SQLiteDatabase db;
            // The flag is checked on each call, not once in onCreate, so the database used follows
            // the flag's current value.
            if (CommonUtils.isQuickMessageLatest()) {
                mMessageProviderDbHelperPro = SATextInputProviderDbHelper_Fit2Pro.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelperPro.getWritableDatabase();
            } else {
                mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelper.getWritableDatabase();
            }
            long rowId = db.insert(DATABASE_TABLE, null, values);
            if (rowId != -1) {
                result = ContentUris.withAppendedId(uri != null ? uri : Uri.EMPTY, rowId);
            }
        } catch (Exception e) {
            Log.e(TAG, "insert() - ERROR " + e.getMessage());
        }

        return result;
    }

    /**
     * Default function. Call {@link #insert(android.net.Uri, android.content.ContentValues)}.
     *
     * @param body         template text
     * @param checkedValue checked value of the template
     * @return result of {@link #insert(android.net.Uri, android.content.ContentValues)}
     */
    public Uri createTemplate(String body, int checkedValue) {
        Log.d(TAG, "createTemplate body: " + body + " checkedValue: " + checkedValue);

        ContentValues cv = new ContentValues();
        cv.put(KEY_BODY, body);
        cv.put(KEY_CHECKED, checkedValue);
        // Creation time in epoch milliseconds.
        cv.put(KEY_TIMESTAMP, System.currentTimeMillis());

        return insert(null, cv);
    }

    public Uri createTemplate(String newTemplate) {
        Log.d(TAG, "createTemplate body: " + newTemplate);
        ContentValues cv = new ContentValues();
        cv.put(KEY_BODY, newTemplate);
        // With no checked value given, -1 is stored. updateTemplate with reset writes the same -1.
        cv.put(KEY_CHECKED, -1);
        cv.put(KEY_TIMESTAMP, System.currentTimeMillis());

        return insert(null, cv);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(TAG, "delete()");
        // count stays 0 if the database cannot be opened or the delete throws.
        int count = 0;
        try {
            SQLiteDatabase db;
            if (CommonUtils.isQuickMessageLatest()) {
                mMessageProviderDbHelperPro = SATextInputProviderDbHelper_Fit2Pro.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelperPro.getWritableDatabase();
            } else {
                mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelper.getWritableDatabase();
            }
            // A null selection deletes every row of the table.
            count = db.delete(DATABASE_TABLE, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete() - ERROR " + e.getMessage());
        }
        return count;
    }

    /**
     * Delete selected item.
     *
     * @param cursor   cursor data
     * @param position position to be deleted
     * @return number of deleted item
     */
    public int deleteTemplate(Cursor cursor, int position) {
        // Returns 0 for a null cursor. The row's id is put into the where clause as an integer
        // literal.
        int deletedNumber = 0;
        if (cursor != null) {
            cursor.moveToPosition(position);
            deletedNumber = delete(null, KEY_ID + " = " + cursor.getInt(KEY_ID_INDEX), null);
        }
        return deletedNumber;
    }

    public int deleteTemplateTable() {
        Log.d(TAG, "deleteTemplateTable()");
        // A null selection removes all rows.
        return delete(null, null, null);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        // Both helpers are fetched here, but every operation fetches the one it needs again.
        mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
        mMessageProviderDbHelperPro = SATextInputProviderDbHelper_Fit2Pro.getInstance(mTextTmplateDBContext);
        return true;
    }

    /**
     * Query template data from DB.
     *
     * @param uri           unused
     * @param projection    database column name for output
     * @param selection     selection clause
     * @param selectionArgs arguments for the selection clause
     * @param sortOrder     database column name for sort order
     * @return cursor for template data with projection type
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query()");
        SQLiteDatabase db;
        // Stays null on failure, so callers must null-check the result.
        Cursor cursor = null;
        try {
            if (CommonUtils.isQuickMessageLatest()) {
                mMessageProviderDbHelperPro = SATextInputProviderDbHelper_Fit2Pro.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelperPro.getReadableDatabase();
            } else {
                mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelper.getReadableDatabase();
            }
            cursor = db.query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }

        return cursor;
    }

    /**
     * Update selected item.
     *
     * @param cursor   cursor data
     * @param position position of item to update
     * @param body     data to be changed
     * @param reset    boolean to reset check state
     * @return number of updated item
     */
    public int updateTemplate(Cursor cursor, int position, String body, boolean reset) {
        // Only the body changes unless reset is true, which also sets checked back to -1. The
        // timestamp is left as it was.
        int updatedNumber = 0;
        ContentValues cv = new ContentValues();
        cv.put(KEY_BODY, body);
        if (reset) {
            cv.put(KEY_CHECKED, -1);
        }
        if (cursor != null) {
            cursor.moveToPosition(position);
            updatedNumber = update(null, cv, KEY_ID + " = " + cursor.getInt(KEY_ID_INDEX), null);
        }
        return updatedNumber;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(TAG, "update()");
        int count = 0;
        try {
            SQLiteDatabase db;
            if (CommonUtils.isQuickMessageLatest()) {
                mMessageProviderDbHelperPro = SATextInputProviderDbHelper_Fit2Pro.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelperPro.getWritableDatabase();
            } else {
                mMessageProviderDbHelper = SATextInputProviderDbHelper.getInstance(mTextTmplateDBContext);
                db = mMessageProviderDbHelper.getWritableDatabase();
            }
            count = db.update(DATABASE_TABLE, values, selection, selectionArgs);
        } catch (Exception e) {
            Log.e(TAG, "update() - ERROR " + e.getMessage());
        }

        return count;
    }

    /**
     * Create default templates, inserted from the last one to the first one.
     *
     * @param tempmlateList list of default template
     * @param checkedValue  checked value for each template
     */
    public void createTemplate(List<String> tempmlateList, int[] checkedValue) {

        Log.d(TAG, "createTemplate textList: " + tempmlateList.size() + " checkedValueList: " + checkedValue.length);
        // Inserts run from the end of the list to the start. checkedValue needs at least as many
        // entries as the list, or an ArrayIndexOutOfBoundsException is thrown. Each row's time is at
        // least 1 ms past the one before, so the last item gets the earliest time.
        int offset = 0;
        for (int i = tempmlateList.size() - 1; i >= 0; i--) {
            Log.d(TAG, "going to insert item: " + tempmlateList.get(i) + " with checked value: " + checkedValue[i]);
            ContentValues cv = new ContentValues();
            cv.put(KEY_BODY, tempmlateList.get(i));
            cv.put(KEY_CHECKED, checkedValue[i]);
            cv.put(KEY_TIMESTAMP, System.currentTimeMillis() + offset++);
            insert(null, cv);
        }
    }
}
