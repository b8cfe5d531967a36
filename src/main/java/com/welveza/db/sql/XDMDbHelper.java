package com.welveza.db.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welveza.interfaces.XDBInterface;

/**
 * Opens welveza.db and creates the tables XDBInterface describes.
 */
public class XDMDbHelper extends SQLiteOpenHelper implements XDBInterface {
    public XDMDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_PROFILE_CREATE);
        db.execSQL(DATABASE_NETWORK_CREATE);
        db.execSQL(DATABASE_PROFILELIST_CREATE);
        db.execSQL(DATABASE_FUMO_CREATE);
        db.execSQL(DATABASE_POSTPONE_CREATE);
        db.execSQL(DATABASE_SIMINFO_CREATE);
        db.execSQL(DATABASE_ACCXLISTNODE_CREATE);
        db.execSQL(DATABASE_POLLING_CREATE);
        db.execSQL(DATABASE_RESYNCMODE_CREATE);
        db.execSQL(DATABASE_DM_AGENT_INFO_CREATE);
        XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlCreate(db);
        XDMRegisterDbSqlQuery.xdmregisterDbSqlCreate(db);
    }

    /**
     * Every create statement keeps existing tables, so an older database only gains the tables it lacks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
