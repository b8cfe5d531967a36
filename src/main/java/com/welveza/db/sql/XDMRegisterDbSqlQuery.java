package com.welveza.db.sql;

import android.database.sqlite.SQLiteDatabase;

import com.welveza.interfaces.XDBInterface;

/**
 * Creates and drops the register table.
 */
public class XDMRegisterDbSqlQuery implements XDBInterface {
    public static void xdmregisterDbSqlCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_REGISTER_INFO_CREATE);
    }

    public static void xdmregisterDbSqlDrop(SQLiteDatabase db) {
        db.execSQL(DATABASE_REGISTER_INFO_DROP);
    }
}
