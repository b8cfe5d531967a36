package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of one table, as the watch gets and sends them: {"rows": [...], "table": "logs"}.
 */
public class SAContactB2LogsTableBuilderModel {
    private final JSONArray mRows;
    private final String mTable;

    public SAContactB2LogsTableBuilderModel(JSONArray rows, String table) {
        mRows = rows;
        mTable = table;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2Constants.ROWS, mRows);
        obj.put(SAContactB2Constants.TABLE, mTable);
        return obj;
    }
}
