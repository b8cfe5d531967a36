package com.welveza.db.sql;

import android.database.sqlite.SQLiteDatabase;

import com.welveza.interfaces.XDBInterface;

/**
 * Creates and drops the accessory table.
 */
public class XDMAccessoryDbSqlQuery implements XDBInterface {
    public static void xdmaccessoryDbSqlCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_ACCESSORY_INFO_CREATE);
    }

    public static void xdmaccessoryDbSqlDrop(SQLiteDatabase db) {
        db.execSQL(DATABASE_ACCESSORY_INFO_DROP);
    }
}
