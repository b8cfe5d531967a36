/*
 * Exposes the call-reject template table through a ContentProvider-style API backed by the shared
 * SACallRejectInputProviderDbHelper. The createTemplate, deleteTemplate and updateTemplate helpers
 * build ContentValues or an _id where clause and pass them to insert, delete and update. Those
 * methods, like query, fetch the singleton helper again on each call and use its writable
 * database. The Uri argument never selects a table, so every call targets the one template table.
 * Database errors are logged and reported as 0 rows or a null Uri or Cursor instead of being
 * thrown.
 */
package com.samsung.android.hostmanager.textinput;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;

public class SACallRejectTemplateProvider extends ContentProvider {

    private static final String TAG = "Text/SATextTemplateProvider";

    /**
     * Must match the template table that SACallRejectInputProviderDbHelper creates, because no
     * schema is created here.
     */
    private static final String DATABASE_TABLE = "call_reject_template_3";

    /**
     * These are column positions within PROJECTION. deleteTemplate and updateTemplate read the row
     * id at KEY_ID_INDEX, so any cursor passed to them must list _id first.
     */
    public final static int KEY_ID_INDEX = 0;
    public final static int KEY_BODY_INDEX = 1;
    public final static int KEY_CHECKED_INDEX = 2;
    public final static int KEY_TIME_INDEX = 3;

    final public static String KEY_ID = BaseColumns._ID;
    final public static String KEY_BODY = "body";
    final public static String KEY_CHECKED = "checked";
    final public static String KEY_TIMESTAMP = "time";

    final public static String[] PROJECTION = new String[] { KEY_ID, KEY_BODY, KEY_CHECKED, KEY_TIMESTAMP};

    private final Context mTextTmplateDBContext;

    private SACallRejectInputProviderDbHelper mCallRejectPRoviderDbHelper;

    /**
     * Every database call hands this context, not getContext(), to getInstance.
     */
    public SACallRejectTemplateProvider(Context context) {
        mTextTmplateDBContext = context;
    }

    /**
     * checked -1 matches the column default; time is the current epoch milliseconds, so later
     * templates get larger times.
     */
    public Uri createTemplate(String textInput) {
        Log.d(TAG, "createTemplate body: " + textInput);

        ContentValues values = new ContentValues();
        values.put(KEY_BODY, textInput);
        values.put(KEY_CHECKED, -1);
        Long tTime = System.currentTimeMillis();
        values.put(KEY_TIMESTAMP, tTime);
        Log.d(TAG, "createTemplate body: " + tTime);
        return insert(null, values);
    }

    /**
     * Works like the one-argument form but stores tIndex as the checked value.
     */
    public Uri createTemplate(String textInput, int tIndex) {
        Log.d(TAG, "createTemplate body: " + textInput);

        ContentValues values = new ContentValues();
        values.put(KEY_BODY, textInput);
        values.put(KEY_CHECKED, tIndex);
        Long tTime = System.currentTimeMillis();
        Log.d(TAG, "createTemplate body: " + tTime);
        values.put(KEY_TIMESTAMP, tTime);
        return insert(null, values);
    }

    /**
     * Inserts the list backwards and adds one more millisecond to each timestamp, so the first
     * item ends up newest. For three items at time T, item 2 gets about T, item 1 T+1 and item 0
     * T+2, plus any clock advance. checkedValues must be at least as long as textList, or indexing
     * throws.
     */
    public void createTemplate( List<String> textList, int[] checkedValues) {

        Log.d(TAG, "createTemplate textList: " + textList.size() + " checkedValueList: " + checkedValues.length);
        int offset = 0;

        for(int i = textList.size() - 1; i >= 0 ; i--) {

            ContentValues values = new ContentValues();
            values.put(KEY_BODY, textList.get(i));
            values.put(KEY_CHECKED, checkedValues[i]);
            Long tTime = System.currentTimeMillis() + offset;
            offset++;

            Log.d(TAG, "going to insert item: " + textList.get(i) + " with checked value: " + checkedValues[i] + " " + tTime);
            values.put(KEY_TIMESTAMP, tTime);
            insert(null, values);
        }
    }

    /**
     * Moves c to position and deletes the row whose _id is in column 0; a null cursor deletes
     * nothing and returns 0.
     */
    public int deleteTemplate(Cursor c, int position) {
        int result = 0;
        if(c != null) {
            c.moveToPosition(position);
            result = delete(null, KEY_ID + " = "  + c.getInt(KEY_ID_INDEX) , null );
        }
        return result;
    }

    /**
     * Updates the body of the row at position; with updateCheckValue true, the same update also
     * resets checked to -1. Returns the number of rows changed, or 0 for a null cursor.
     */
    public int updateTemplate(Cursor c, int position, String textInput, boolean updateCheckValue) {
        ContentValues values = new ContentValues();
        values.put(KEY_BODY, textInput);
        if(updateCheckValue) {
            values.put(KEY_CHECKED, -1);
        }
        int result = 0;
        if(c != null) {
            c.moveToPosition(position);
            result = update(null, values, KEY_ID + " = "  + c.getInt(KEY_ID_INDEX), null );
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int result = 0;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            result = mCallRejectPRoviderDbHelper.getWritableDatabase().delete(DATABASE_TABLE, where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete() - ERROR " + e.getMessage());
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            long rowId = mCallRejectPRoviderDbHelper.getWritableDatabase().insert(DATABASE_TABLE, null, values);
            if (rowId != -1) {
                // A null uri is replaced by Uri.EMPTY, so the result is only the row id appended
                // as a path segment; a rowId of -1 means the insert failed and leaves the result
                // null.
                result = ContentUris.withAppendedId(uri != null ? uri : Uri.EMPTY, rowId);
            }
        } catch (Exception e){
            Log.e(TAG, "insert() - ERROR " + e.getMessage());
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");
        mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper.getInstance(mTextTmplateDBContext);
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            result = mCallRejectPRoviderDbHelper.getWritableDatabase().update(DATABASE_TABLE, values, selection, selectionArgs);
        } catch (Exception e){
            Log.e(TAG, "update() - ERROR " + e.getMessage());
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {
        Cursor cursor = null;
        try {
            mCallRejectPRoviderDbHelper = SACallRejectInputProviderDbHelper.getInstance(mTextTmplateDBContext);
            // Reads also go through the writable database, with no group-by or having clause.
            cursor = mCallRejectPRoviderDbHelper.getWritableDatabase().query(DATABASE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e){
            Log.e(TAG, "query() - ERROR " + e.getMessage());
        }
        return cursor;
    }
}
