package com.welveza.db.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.interfaces.XDBInterface;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * Whether the watch and its push id are registered with the FOTA server: the register table's first row, 0 when
 * there is none.
 */
public class XDBRegister implements XDBInterface {

    public static int xdbRegisterGetRegisterStatus() {
        return xdbRegisterGet(XDM_SQL_REGISTER_REGISTER_STATE);
    }

    public static int xdbRegisterGetPushStatus() {
        return xdbRegisterGet(XDM_SQL_REGISTER_PUSH_STATE);
    }

    public static void xdbRegisterSetRegisterStatus(int nStatus) {
        xdbRegisterSet(XDM_SQL_REGISTER_REGISTER_STATE, nStatus);
    }

    public static void xdbRegisterSetPushStatus(int nStatus) {
        xdbRegisterSet(XDM_SQL_REGISTER_PUSH_STATE, nStatus);
    }

    private static int xdbRegisterGet(String column) {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            return 0;
        }
        try (Cursor cursor = db.query(XDB_REGISTER_TABLE, new String[]{column}, null, null, null, null, XDM_SQL_DB_ROWID, "1")) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (SQLException e) {
            Log.E(e.toString());
            return 0;
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    private static void xdbRegisterSet(String column, int nValue) {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, nValue);
        try {
            if (db.update(XDB_REGISTER_TABLE, values, null, null) == 0) {
                db.insert(XDB_REGISTER_TABLE, null, values);
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }
}
