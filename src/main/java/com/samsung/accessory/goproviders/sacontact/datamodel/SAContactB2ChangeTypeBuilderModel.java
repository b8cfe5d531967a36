package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contacts of one change type: their number and their objects (SAContactB2ContactBuilderModel).
 */
public class SAContactB2ChangeTypeBuilderModel {
    private final long mNumberOfRawContacts;
    private final JSONArray mRawContacts;

    public SAContactB2ChangeTypeBuilderModel(long numberOfRawContacts, JSONArray rawContacts) {
        mNumberOfRawContacts = numberOfRawContacts;
        mRawContacts = rawContacts;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SAContactB2Constants.NUMBER_OF_RAW_CONTACTS, mNumberOfRawContacts);
        obj.put(SAContactB2Constants.RAW_CONTACTS_LIST, mRawContacts);
        return obj;
    }
}
