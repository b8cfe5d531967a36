package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONObject;

/**
 * Hears the JSON of one change type ("insert", "update", "delete" or "photo") once it is built.
 */
public interface SAContactB2ChangeTypeModelListener {
    void onChangeTypeLoadComplete(JSONObject changeTypeJSON, String changeType);
}
