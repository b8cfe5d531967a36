/*
 * Reads the name, display text and description from one JSON object, and getters expose the
 * display text and description.
 */
package com.samsung.android.hostmanager.jsoncontroller;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WebStorePrivilegeClass {
    private static final String TAG = WebStorePrivilegeClass.class.getSimpleName();

    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String DISPLAY = "display";

    private String mName;
    private String mDescription;
    private String mDispay;

    /**
     * Keys are read in the order name, display, description; a missing key makes getString throw,
     * and since the exception is caught, that field and any read after it stay null.
     */
    public WebStorePrivilegeClass(JSONObject jObj) {
        try
        {
            mName = jObj.getString(NAME);
            mDispay = jObj.getString(DISPLAY);
            mDescription = jObj.getString(DESCRIPTION);
            Log.d(TAG, "values getting added are:: NAME: "+mName+" DESCRIPTION: "+mDescription+ " DISPLAY: "+mDispay);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getDisplay() {
        return mDispay;
    }

    public String getDescription() {
        return mDescription;
    }
}
