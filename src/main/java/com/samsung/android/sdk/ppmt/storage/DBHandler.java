package com.samsung.android.sdk.ppmt.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.content.CardState;
import com.samsung.android.sdk.ppmt.data.DataSender;
import com.samsung.android.sdk.ppmt.data.DataSender.CumulativeData;
import com.samsung.android.sdk.ppmt.data.DataSender.UpdateData;

import java.util.ArrayList;

/**
 * The SDK's database: collected rows waiting to be sent ("cumulative": location, IAP, app usage,
 * and the start times sent with the updated data), key/value data with its sent flag ("updated":
 * type "bs" basic, "cs" custom) and the state of marketing cards. Open, use, close.
 */
public class DBHandler {
    private static final String TAG = DBHandler.class.getSimpleName();

    private static final String DB_NAME = "ppmt.db";
    private static final String TABLE_CUMULATIVE = "cumulative";
    private static final String TABLE_UPDATED = "updated";
    private static final String TABLE_CARD = "card";

    private static final String TYPE_BASIC = "bs";
    private static final String TYPE_CUSTOM = "cs";

    private final SQLiteDatabase mDb;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_CUMULATIVE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, data TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_UPDATED + " (key TEXT, type TEXT, value TEXT, sent INTEGER, PRIMARY KEY (key, type))");
            db.execSQL("CREATE TABLE " + TABLE_CARD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT UNIQUE, targetid TEXT, state TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DBHandler(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Null when the database cannot be opened.
     */
    public static DBHandler open(Context context) {
        try {
            return new DBHandler(new Helper(context).getWritableDatabase());
        } catch (SQLException e) {
            Slog.e(TAG, "fail to open db. " + e);
            return null;
        }
    }

    public void close() {
        mDb.close();
    }

    /* collected rows */

    public void addCumulativeData(String type, String data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        mDb.insert(TABLE_CUMULATIVE, null, values);
    }

    /**
     * The rows of one type, oldest first, so the last one has the highest id.
     */
    public ArrayList<CumulativeData> getCumulativeRegSendDataList(String type) {
        ArrayList<CumulativeData> list = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE_CUMULATIVE, new String[] {"_id", "type", "data"}, "type = ?",
                new String[] {type}, null, null, "_id")) {
            while (c.moveToNext()) {
                list.add(new CumulativeData(c.getLong(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }

    public ArrayList<CumulativeData> getLocationSendDataList() {
        return getCumulativeRegSendDataList(DataSender.KEY_LOC);
    }

    public ArrayList<CumulativeData> getIapSendDataList() {
        return getCumulativeRegSendDataList(DataSender.KEY_IAP);
    }

    public ArrayList<CumulativeData> getAppUsageSendDataList() {
        return getCumulativeRegSendDataList(DataSender.KEY_UC);
    }

    /**
     * Drops the sent location, IAP and app usage rows, those up to maxId.
     */
    public void truncateCumulativeData(long maxId) {
        mDb.delete(TABLE_CUMULATIVE, "_id <= ? AND type IN (?, ?, ?)", new String[] {String.valueOf(maxId),
                DataSender.KEY_LOC, DataSender.KEY_IAP, DataSender.KEY_UC});
    }

    /**
     * Drops the sent start times, those up to lastId.
     */
    public void truncateCumulativeRegData(long lastId) {
        mDb.delete(TABLE_CUMULATIVE, "_id <= ? AND type = ?", new String[] {String.valueOf(lastId), DataSender.KEY_START});
    }

    /* key/value data */

    /**
     * Stores the value and marks it as not sent yet.
     */
    public void upsertUpdateData(String key, String value, String type) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("type", type);
        values.put("value", value);
        values.put("sent", 0);
        mDb.insertWithOnConflict(TABLE_UPDATED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long getSendYetDataCount() {
        try (Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_UPDATED + " WHERE sent = 0", null)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private ArrayList<UpdateData> getUpdateData(String selection, String[] args) {
        ArrayList<UpdateData> list = new ArrayList<>();
        try (Cursor c = mDb.query(TABLE_UPDATED, new String[] {"key", "value", "type"}, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                list.add(new UpdateData(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }

    /**
     * The values not sent yet.
     */
    public ArrayList<UpdateData> getUpdateSendData() {
        return getUpdateData("sent = 0", null);
    }

    /**
     * The basic data, sent or not, which every upload must carry.
     */
    public ArrayList<UpdateData> getUpdateSendMandatoryData() {
        return getUpdateData("type = ?", new String[] {TYPE_BASIC});
    }

    /**
     * Marks the values as sent, unless they changed after they were read.
     */
    public void sendDoneUpdateData(ArrayList<UpdateData> list) {
        ContentValues values = new ContentValues();
        values.put("sent", 1);
        for (UpdateData data : list) {
            mDb.update(TABLE_UPDATED, values, "key = ? AND type = ? AND value = ?",
                    new String[] {data.mKey, data.mType, data.mValue});
        }
    }

    /**
     * The user's marketing agreement as last stored ("bAgreement" custom data).
     */
    public boolean getMarketingAgree() {
        ArrayList<UpdateData> list = getUpdateData("key = ? AND type = ?", new String[] {"bAgreement", TYPE_CUSTOM});
        return !list.isEmpty() && Boolean.parseBoolean(list.get(0).mValue);
    }

    /* cards */

    public void setCardState(String mid, String targetId, CardState state) {
        ContentValues values = new ContentValues();
        values.put("mid", mid);
        values.put("targetid", targetId);
        values.put("state", state.name());
        if (mDb.update(TABLE_CARD, values, "mid = ?", new String[] {mid}) == 0) {
            mDb.insert(TABLE_CARD, null, values);
        }
    }

    private String getCardColumn(String mid, String column) {
        try (Cursor c = mDb.query(TABLE_CARD, new String[] {column}, "mid = ?", new String[] {mid}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public CardState getCardState(String mid) {
        String state = getCardColumn(mid, "state");
        return state == null ? null : CardState.valueOf(state);
    }

    public String getCardTargetId(String mid) {
        return getCardColumn(mid, "targetid");
    }

    /**
     * The card's row number, -1 for an unknown card.
     */
    public int getCardDisplayId(String mid) {
        String id = getCardColumn(mid, "_id");
        return id == null ? -1 : Integer.parseInt(id);
    }

    /**
     * Forgets everything collected and every card (deregistration).
     */
    public void deleteAllData() {
        mDb.delete(TABLE_CUMULATIVE, null, null);
        mDb.delete(TABLE_UPDATED, null, null);
        mDb.delete(TABLE_CARD, null, null);
    }
}
