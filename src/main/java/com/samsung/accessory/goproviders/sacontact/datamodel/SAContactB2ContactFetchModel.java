package com.samsung.accessory.goproviders.sacontact.datamodel;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact list the watch fetches (contacts, favourites, search matches) and its
 * acknowledgement.
 */
public class SAContactB2ContactFetchModel {

    /** One contact of the list. State 1 marks a contact the watch is to take, 0 one it holds already. */
    public static class CtListModelJson {
        private final String mId;
        private final String mName;
        private final JSONArray mNumbers = new JSONArray();
        private final boolean mFavorite;
        private final int mState;

        public CtListModelJson(String id, String name, boolean favorite, int state) {
            mId = id;
            mName = name;
            mFavorite = favorite;
            mState = state;
        }

        public void addNumber(String number) {
            mNumbers.put(number);
        }

        public String getId() {
            return mId;
        }

        public int getState() {
            return mState;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(SAContactB2JSONDBMapping.CONTACT_ID, mId);
            obj.put(SAContactB2JSONDBMapping.DISPLAY_NAME, mName);
            obj.put(SAContactB2JSONDBMapping.PHONE_NUMBER, mNumbers);
            obj.put(SAContactB2JSONDBMapping.IS_FAVOURITE, mFavorite);
            return obj;
        }
    }

    /**
     * The answer to a fetch or search request: its msgId is the request's with "-rsp" for "-req",
     * and a requestId the request gave comes back. unique tells how it travels (0 the last or only
     * file, 1 a file with more to come, 2 favourites and 3 search matches on the connection); index
     * lists the ids of all the phone's contacts of that kind, and from/to the update times covered.
     */
    public static class ContactsFetchResponse {
        private final int mCount;
        private final List<CtListModelJson> mContacts;
        private final int mResult;
        private final int mAppend;
        private final String mRequest;
        private final int mUnique;
        private final String mIndex;
        private final long mTimeStampFrom;
        private final long mTimeStampTo;

        public ContactsFetchResponse(int count, List<CtListModelJson> contacts, int result, int append, String request,
                int unique, String index, long timeStampFrom, long timeStampTo) {
            mCount = count;
            mContacts = contacts;
            mResult = result;
            mAppend = append;
            mRequest = request;
            mUnique = unique;
            mIndex = index;
            mTimeStampFrom = timeStampFrom;
            mTimeStampTo = timeStampTo;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject obj = new JSONObject();
            String msgId = mRequest;
            try {
                JSONObject request = new JSONObject(mRequest);
                msgId = request.getString(SAContactB2Constants.STRING_MSGID);
                obj.put(SAContactB2Constants.STRING_REQUESTID, request.opt(SAContactB2Constants.STRING_REQUESTID));
            } catch (JSONException e) {
                // a plain request id
            }
            obj.put(SAContactB2Constants.STRING_MSGID, msgId.replace("-req", "-rsp"));
            obj.put("result", mResult);
            obj.put("count", mCount);
            obj.put("append", mAppend);
            obj.put("unique", mUnique);
            obj.put("index", mIndex);
            obj.put("timestamp_from", mTimeStampFrom);
            obj.put("timestamp_to", mTimeStampTo);
            JSONArray contacts = new JSONArray();
            for (CtListModelJson contact : mContacts) {
                contacts.put(contact.toJSON());
            }
            obj.put("contacts", contacts);
            return obj;
        }
    }

    /**
     * The watch's acknowledgement of a fetch: the index it got up to (-1 when the sync failed), the
     * end of the list, the number of contacts it holds and the update time they are up to.
     */
    public static class ContactsAck {
        private int mStart;
        private int mEnd;
        private int mAmount;
        private long mTimeStamp;

        public void fromJSON(String json) throws JSONException {
            JSONObject obj = new JSONObject(json);
            mStart = obj.getInt("start");
            mEnd = obj.optInt("end");
            mAmount = obj.optInt("amount");
            mTimeStamp = obj.optLong("timestamp");
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }

        public int getAmount() {
            return mAmount;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }
    }
}
