/*
 * Holds one message-template row (id, body, checked value, time) and moves it to and from JSON
 * whose keys are the SATextTemplateProvider column names, so a provider row and its JSON form
 * share one set of keys. The object is built either from raw values or from a JSONObject, and is
 * serialized with toJSON and refilled with fromJSON.
 */
package com.samsung.android.hostmanager.textinput.datamodel;

import android.util.Log;

import com.samsung.accessory.saproviders.samessage.datamodel.SAModel;
import com.samsung.android.hostmanager.textinput.SATextTemplateProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class SACallRejectJSonRecordModel implements SAModel {

    private static final String TAG = "SACallRejectJSonRecordModel";
    private int mId;
    private String mBody;
    private int mCheckedIndex;
    private long mTimeStamp;

    public SACallRejectJSonRecordModel(int id, String body, int checkedIndex, long timeStamp) {
        Log.d(TAG, "SACallRejectJSonRecordModel body = " + body);
        // Only a body that exactly equals "emoticon_smile" is replaced, and the replacement is
        // stored; a null or any other body is kept as given.
        if (body != null && !body.equals(null) && body.equals("emoticon_smile")) {
            body = getEmijoByUnicode();
        }
        mId = id;
        mBody = body;
        mCheckedIndex = checkedIndex;
        mTimeStamp = timeStamp;
    }

    /**
     * The code point is above 0xFFFF, so Character.toChars returns a surrogate pair and the result
     * is a two-char String.
     */
    public String getEmijoByUnicode() {
        int unicode = 0x1F603;
        return new String(Character.toChars(unicode));
    }

    /**
     * A missing or mistyped key is only printed. Fields read before it keep their values and later
     * ones stay 0 or null, whereas fromJSON throws in the same case.
     */
    public SACallRejectJSonRecordModel(JSONObject jsonObject) {
        try {
            mId = jsonObject.getInt(SATextTemplateProvider.KEY_ID);
            mBody = jsonObject.getString(SATextTemplateProvider.KEY_BODY);
            mCheckedIndex = jsonObject.getInt(SATextTemplateProvider.KEY_CHECKED);
            mTimeStamp = jsonObject.getLong(SATextTemplateProvider.KEY_TIMESTAMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(SATextTemplateProvider.KEY_ID, mId);
        jsonObject.put(SATextTemplateProvider.KEY_BODY, mBody);
        jsonObject.put(SATextTemplateProvider.KEY_CHECKED, mCheckedIndex);
        jsonObject.put(SATextTemplateProvider.KEY_TIMESTAMP, mTimeStamp);
        return jsonObject;
    }

    @Override
    public void fromJSON(String jsonObjectString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonObjectString);
        mId = jsonObject.getInt(SATextTemplateProvider.KEY_ID);
        mBody = jsonObject.getString(SATextTemplateProvider.KEY_BODY);
        mCheckedIndex = jsonObject.getInt(SATextTemplateProvider.KEY_CHECKED);
        mTimeStamp = jsonObject.getLong(SATextTemplateProvider.KEY_TIMESTAMP);
    }

    @Override
    public String getAction() {
        return "db_sync_record";
    }

    @Override
    public String toString() {
        return "id:" + mId + "," +
                "body:" + mBody + "," +
                "checkedIdx:" + mCheckedIndex + "," +
                "time:" + mTimeStamp;
    }
}
