package com.samsung.android.hostmanager.textinput.datamodel;

import android.database.Cursor;

import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A template table as the watch's sync message carries it: one record per cursor row, in the
 * cursor's order. The cursor holds the columns of the providers' PROJECTION.
 */
public class SACallRejectJSonTableModel {
    private final Cursor mCursor;

    public SACallRejectJSonTableModel(Cursor cursor) {
        mCursor = cursor;
    }

    public JSONArray getJSONArray() throws JSONException {
        JSONArray records = new JSONArray();
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                records.put(new SACallRejectJSonRecordModel(mCursor.getInt(SATextTemplateProvider.KEY_ID_INDEX),
                        mCursor.getString(SATextTemplateProvider.KEY_BODY_INDEX),
                        mCursor.getInt(SATextTemplateProvider.KEY_CHECKED_INDEX),
                        mCursor.getLong(SATextTemplateProvider.KEY_TIME_INDEX)).toJSON());
            } while (mCursor.moveToNext());
        }
        return records;
    }
}
