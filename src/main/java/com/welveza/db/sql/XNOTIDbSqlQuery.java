package com.welveza.db.sql;

import android.database.sqlite.SQLiteDatabase;

/**
 * The push-notification tables' create and drop. This version keeps no notification rows (XDBInterface lists no
 * such table), so a full reset has nothing to create or drop here.
 */
public class XNOTIDbSqlQuery {
    public static void xnotiDbSqlCreate(SQLiteDatabase db) {
    }

    public static void xnotiDbSqlDrop(SQLiteDatabase db) {
    }
}
