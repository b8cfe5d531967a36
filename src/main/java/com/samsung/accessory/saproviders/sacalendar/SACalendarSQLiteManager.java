/*
 * Keeps a singleton store of uid and OldData string pairs in one SQLite table. connect or
 * connectAndReset must run before the other methods, because they all use the connection field,
 * and connectAndReset also empties the table. Rows are read back as CalendarModelJson values,
 * added one at a time, or cleared together. Before any connect, insert and delete catch the
 * NullPointerException and do nothing, and getAllOldData returns null.
 */
package com.samsung.accessory.saproviders.sacalendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SACalendarSQLiteManager {
    protected final static int DATABASE_VERSION = 1;
    protected static final String DATABASE_NAME = "SACalendarData.db";
    static String TABLE_NAME = "SACalendarData";
    
    private Context context;
    
    private String COL_UID = "UID";
    private String COL_OLD_DATA = "OldData";
    
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase connection;
    
    private static SACalendarSQLiteManager instance = null;
    
    /**
     * The constructor is private, so the instance is obtained only through getInstance.
     */
    private SACalendarSQLiteManager() {};
    public void connectAndReset(Context c){
    	Log.d("SACalndarData","connectAndReset()");
    	context = c;
    	dbHelper = new SACalendarSQLiteHelper(context);
        // Each connect call creates a new helper and replaces the connection field.
        // getWritableDatabase runs onCreate the first time the database file is made.
        connection = dbHelper.getWritableDatabase();
        deleteAllData();
    }
    public void connect(Context c){
    	Log.d("SACalndarData","connect()");
    	context = c;
    	dbHelper = new SACalendarSQLiteHelper(context);
        connection = dbHelper.getWritableDatabase();
    }
    /**
     * After close, the field still points to the closed database, so later calls fail inside their
     * own try blocks until connect runs again.
     */
    public void disconnect(Context c){
    	Log.d("SACalndarData","disconnect()");
        try{
            if(connection != null)
                connection.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private static class SACalendarSQLiteHelper extends SQLiteOpenHelper{
        /**
         * The column order _id, UID, OldData puts UID at index 1 and OldData at index 2, which
         * getAllOldData relies on.
         */
        private final static String CREATE_CALENDAR_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY autoincrement, UID TEXT, OldData TEXT );";
        private final static String DROP_CALENDAR_TABLE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME;
        
        public SACalendarSQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Drops any leftover table first, so the create statement cannot fail on an existing
            // table.
            db.execSQL(DROP_CALENDAR_TABLE_QUERY);
            db.execSQL(CREATE_CALENDAR_TABLE_QUERY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Only this method is synchronized. It stops concurrent first calls from creating two
     * instances but does not guard the database methods.
     */
    public static synchronized SACalendarSQLiteManager getInstance()
    {
        if (instance == null) instance = new SACalendarSQLiteManager();
        return instance;
    }

    public List<SACalendarFetchModel.CalendarModelJson> getAllOldData() {
        List<SACalendarFetchModel.CalendarModelJson> list = new ArrayList<SACalendarFetchModel.CalendarModelJson>();
        String query = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = null;
        try {
            cursor = connection.rawQuery(query, null);
            if(cursor.moveToFirst()) {
                do{
                    // Cursor index 1 is UID and index 2 is OldData, following the create
                    // statement.
                    list.add(new SACalendarFetchModel.CalendarModelJson(cursor.getString(1), cursor.getString(2)));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null connection, returns null rather than an empty list, so
            // callers must handle null.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public void insertOldData(String m_uid, String m_oldvcs) {
        ContentValues values = new ContentValues();
        values.put(COL_UID, m_uid);
        values.put(COL_OLD_DATA, m_oldvcs);
        try {
            connection.insert(TABLE_NAME, null, values);
        } catch (NullPointerException e){
            Log.d("SACalendarData", "insert() NullPointerException");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    public void deleteAllData() {
        Log.d("SACalendarData", "delete all data");
        try {
            // A null where clause removes every row. The table itself stays in place.
            connection.delete(TABLE_NAME, null, null);
        } catch (NullPointerException e){
            Log.d("SACalendarData", "delete() NullPointerException");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
