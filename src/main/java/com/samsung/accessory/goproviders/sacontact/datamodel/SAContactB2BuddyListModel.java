package com.samsung.accessory.goproviders.sacontact.datamodel;

import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buddy list the buddy app shares for a watch request (BR_EXTRA_BUDDY_DATA): the request's id,
 * whether the watch wants the raw contacts too, and the buddies' contact ids, as
 * {"requestId": "3", "withRawContact": "true", "buddyList": ["12", "40"]}. strRawContactId gets,
 * for each contact id, its raw contact ids, comma separated.
 */
public class SAContactB2BuddyListModel {
    private static final String WITH_RAW_CONTACT = "withRawContact";
    public String str_requestId;
    public boolean isWithRawContact;
    public String str_ContactId_list;
    public String[] strRawContactId;
    private final String[] mContactIds;

    public SAContactB2BuddyListModel(Intent intent) {
        String[] contactIds = new String[0];
        try {
            JSONObject buddy = new JSONObject(intent.getStringExtra(SAContactB2Constants.BR_EXTRA_BUDDY_DATA));
            str_requestId = buddy.optString(SAContactB2Constants.STRING_REQUESTID);
            isWithRawContact = buddy.optBoolean(WITH_RAW_CONTACT);
            JSONArray list = buddy.getJSONArray(SAContactB2Constants.STRING_BUDDYLIST);
            contactIds = new String[list.length()];
            for (int i = 0; i < contactIds.length; i++) {
                contactIds[i] = list.getString(i);
            }
        } catch (JSONException | NullPointerException e) {
            str_requestId = null;
        }
        mContactIds = contactIds;
        strRawContactId = new String[contactIds.length];
        str_ContactId_list = TextUtils.join(",", contactIds);
    }

    public String[] getContactId() {
        return mContactIds;
    }

    public StringBuilder getContactsIdList() {
        return new StringBuilder(str_ContactId_list);
    }

    public ArrayList<String> getRawContactIdArrayList() {
        ArrayList<String> rawContactIds = new ArrayList<>();
        for (String ids : strRawContactId) {
            if (!TextUtils.isEmpty(ids)) {
                rawContactIds.addAll(Arrays.asList(ids.split(",")));
            }
        }
        return rawContactIds;
    }

    /** Each buddy: its contact id and its raw contact ids. */
    public JSONArray toJSONArray() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mContactIds.length; i++) {
            array.put(new JSONObject().put(SAContactB2JSONDBMapping.CONTACT_ID, mContactIds[i])
                    .put(SAContactB2JSONDBMapping.DATA_RAW_CONTACT_ID, strRawContactId[i]));
        }
        return array;
    }
}
