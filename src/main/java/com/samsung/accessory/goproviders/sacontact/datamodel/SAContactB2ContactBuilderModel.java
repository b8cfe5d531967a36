package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contact for the watch: its raw contact node and its data rows. Either may be null and is
 * then left out (a deleted contact has no rows, a photo no node).
 */
public class SAContactB2ContactBuilderModel {
    private final JSONObject mRawContact;
    private final JSONArray mDataRows;

    public SAContactB2ContactBuilderModel(JSONObject rawContact, JSONArray dataRows) {
        mRawContact = rawContact;
        mDataRows = dataRows;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2Constants.RAW_CONTACTS_ROW, mRawContact);
        obj.put(SAContactB2Constants.DATA_LIST, mDataRows);
        return obj;
    }
}
