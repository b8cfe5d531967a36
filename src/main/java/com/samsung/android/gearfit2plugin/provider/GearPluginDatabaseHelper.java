/*
 * SQLite open helper for the gearSettings.db database, at version 1, whose only table is a
 * two-column text key/value settings table. onCreate runs the CREATE_TABLE statement built in the
 * nested query interface. GearSettingsProvider reuses the table name from that interface for its
 * URIs and queries.
 */
package com.samsung.android.gearfit2plugin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GearPluginDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = GearPluginDatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "gearSettings.db";

    private static final int DATABASE_VERSION = 1;

    public GearPluginDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate() => Database version: " + DATABASE_VERSION);
        Log.d(TAG, "onCreate() query:: " + GearPluginEventQuery.CREATE_TABLE);
        db.execSQL(GearPluginEventQuery.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Constants describing the settings table, shared between this helper and the content
     * provider.
     */
    public interface GearPluginEventQuery {
        public static final String TABLE = "settings";

        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;

        public static final String[] COLUMNS = new String[] {
                "keyField", "keyValue"
        };

        /**
         * KEY_FIELD and KEY_VALUE are indexes into COLUMNS, so they must stay in step with its
         * order.
         */
        public static final int KEY_FIELD = 0;

        public static final int KEY_VALUE = 1;

        /**
         * Expands to "CREATE TABLE IF NOT EXISTS settings(keyField TEXT, keyValue TEXT )". With no
         * key or unique constraint, the same keyField can be stored in several rows.
         */
        public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
                + "(" + COLUMNS[KEY_FIELD] + " TEXT, " + COLUMNS[KEY_VALUE]
                + " TEXT )";

    }

}
