package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contacts message that is written to and read from a JSON object.
 */
public interface SAContactB2JsonSerializable {
    JSONObject toJSON() throws JSONException;

    void fromJSON(JSONObject obj) throws JSONException;
}
