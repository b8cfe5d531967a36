package com.welveza.db.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.interfaces.XDBInterface;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * The stored watch: the accessory table holds one row, which each set replaces.
 */
public class XDBAccessory implements XDBInterface {

    /**
     * Null when no watch is stored or the table cannot be read.
     */
    public static XDBAccessoryInfo xdbAccessoryGetInfo() {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            return null;
        }
        XDBAccessoryInfo info = null;
        try (Cursor cursor = db.query(XDB_ACCESSORY_TABLE, null, null, null, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                info = new XDBAccessoryInfo();
                info.m_deviceid = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_DEVICEID));
                info.m_model = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_MODEL));
                info.m_cc = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_CC));
                info.m_fwv = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_FWVERSION));
                info.m_hwv = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_HWVERSION));
                info.m_unique = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_UNIQUE));
                info.m_serial = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_SERIAL));
                info.m_status = cursor.getInt(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_STATUS));
                info.m_mcc = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_MCC));
                info.m_pushtype = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_PUSHTYPE));
                info.m_country = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_OPERATOR));
                info.m_name = cursor.getString(cursor.getColumnIndexOrThrow(XDM_SQL_ACCESSORY_NAME));
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return info;
    }

    public static void xdbAccessorySetInfo(XDBAccessoryInfo info) {
        SQLiteDatabase db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(XDM_SQL_ACCESSORY_DEVICEID, info.m_deviceid);
        values.put(XDM_SQL_ACCESSORY_MODEL, info.m_model);
        values.put(XDM_SQL_ACCESSORY_CC, info.m_cc);
        values.put(XDM_SQL_ACCESSORY_FWVERSION, info.m_fwv);
        values.put(XDM_SQL_ACCESSORY_HWVERSION, info.m_hwv);
        values.put(XDM_SQL_ACCESSORY_UNIQUE, info.m_unique);
        values.put(XDM_SQL_ACCESSORY_SERIAL, info.m_serial);
        values.put(XDM_SQL_ACCESSORY_STATUS, info.m_status);
        values.put(XDM_SQL_ACCESSORY_MCC, info.m_mcc);
        values.put(XDM_SQL_ACCESSORY_PUSHTYPE, info.m_pushtype);
        values.put(XDM_SQL_ACCESSORY_OPERATOR, info.m_country);
        values.put(XDM_SQL_ACCESSORY_NAME, info.m_name);
        try {
            db.delete(XDB_ACCESSORY_TABLE, null, null);
            db.insert(XDB_ACCESSORY_TABLE, null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    public static String xdbAccessoryGetFwVersion() {
        XDBAccessoryInfo info = xdbAccessoryGetInfo();
        return info != null ? info.m_fwv : null;
    }

    public static String xdbAccessoryGetName() {
        XDBAccessoryInfo info = xdbAccessoryGetInfo();
        return info != null ? info.m_name : null;
    }

    public static void xdbAccessorySetName(String name) {
        XDBAccessoryInfo info = xdbAccessoryGetInfo();
        if (info == null) {
            info = new XDBAccessoryInfo();
        }
        info.m_name = name;
        xdbAccessorySetInfo(info);
    }
}
