package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactFetchModel.CtListModelJson;
import com.samsung.accessory.goproviders.sacontact.datastructures.SAContactB2FetchInfoDS;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the contact lists the watch fetches from the phone's numbers, each contact with all its
 * numbers, by name: every contact, the favourites, or the matches of a dialer search. The listener
 * gets the list at once, on the caller's thread.
 */
public class SAContactB2ContactLoader {
    private static final String TAG = "SAContactLoader";
    /** The text a search request looks for. */
    private static final String KEYWORD = "keyword";
    private static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.STARRED,
            Phone.CONTACT_LAST_UPDATED_TIMESTAMP };
    private final Context mContext;
    private ContactsLoaderListener mListener;

    public interface ContactsLoaderListener {
        void fetch(List<CtListModelJson> aContacts, int transportType, String consumerMessage, SAContactB2FetchInfoDS finfo);
    }

    public SAContactB2ContactLoader(Context context) {
        mContext = context;
    }

    public void setListener(ContactsLoaderListener listener) {
        mListener = listener;
    }

    /**
     * Every contact. Once the watch confirmed holding a whole list, only the contacts updated since
     * are marked for it; the rest are listed by id.
     */
    public void loadContacts(String consumerMessage, int transportType) {
        SAContactB2FetchInfoDS fetched = SAContactB2ContactProviderImpl.mFetchedInfoCt;
        SAContactB2FetchInfoDS finfo = new SAContactB2FetchInfoDS();
        finfo.mTimeStamp_from = fetched.getFetchedAmount() > 0 ? fetched.getFetchedTimeStamp() : 0;
        finfo.mReason = finfo.mTimeStamp_from > 0 ? SAContactB2FetchInfoDS.REASON_CHANGES : SAContactB2FetchInfoDS.REASON_ALL;
        load(null, null, finfo, consumerMessage, transportType);
    }

    public void loadFavourites(String consumerMessage, int transportType) {
        SAContactB2FetchInfoDS finfo = new SAContactB2FetchInfoDS();
        finfo.mReason = SAContactB2FetchInfoDS.REASON_FAVOURITES;
        load(Phone.STARRED + " = 1", null, finfo, consumerMessage, transportType);
    }

    /**
     * Names (smartname-search-req), numbers (smartnumber-search-req) or either (smart-search-req)
     * that hold the request's keyword; for lastcall-req, the contacts of the last call's number.
     */
    public void smartSearch(String consumerMessage, int transportType) {
        String selection;
        String[] args;
        if (consumerMessage.contains("lastcall-req")) {
            selection = Phone.NUMBER + " = ?";
            args = new String[] { String.valueOf(lastCallNumber()) };
        } else {
            String like = "%" + keyword(consumerMessage) + "%";
            if (consumerMessage.contains("smartname-search-req")) {
                selection = Phone.DISPLAY_NAME + " LIKE ?";
                args = new String[] { like };
            } else if (consumerMessage.contains("smartnumber-search-req")) {
                selection = Phone.NUMBER + " LIKE ?";
                args = new String[] { like };
            } else {
                selection = "(" + Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?)";
                args = new String[] { like, like };
            }
        }
        SAContactB2FetchInfoDS finfo = new SAContactB2FetchInfoDS();
        finfo.mReason = SAContactB2FetchInfoDS.REASON_SEARCH;
        load(selection, args, finfo, consumerMessage, transportType);
    }

    private void load(String selection, String[] args, SAContactB2FetchInfoDS finfo, String consumerMessage, int transportType) {
        LinkedHashMap<String, CtListModelJson> contacts = new LinkedHashMap<>();
        long to = finfo.mTimeStamp_from;
        Cursor cur = mContext.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, selection, args,
                Phone.DISPLAY_NAME + ", " + Phone.CONTACT_ID);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String id = cur.getString(0);
                    CtListModelJson contact = contacts.get(id);
                    if (contact == null) {
                        long updated = cur.getLong(4);
                        to = Math.max(to, updated);
                        boolean take = finfo.mReason != SAContactB2FetchInfoDS.REASON_CHANGES || updated > finfo.mTimeStamp_from;
                        contact = new CtListModelJson(id, cur.getString(1), cur.getInt(3) == 1, take ? 1 : 0);
                        contacts.put(id, contact);
                    }
                    contact.addNumber(cur.getString(2));
                }
            } finally {
                cur.close();
            }
        }
        finfo.mTimeStamp_to = to;
        SAContactB1SecLog.i(TAG, "load: " + contacts.size() + " contacts, reason " + finfo.mReason);
        mListener.fetch(new ArrayList<>(contacts.values()), transportType, consumerMessage, finfo);
    }

    private static String keyword(String consumerMessage) {
        try {
            return new JSONObject(consumerMessage).optString(KEYWORD);
        } catch (JSONException e) {
            return "";
        }
    }

    private String lastCallNumber() {
        Cursor cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
                null, null, CallLog.Calls.DATE + " DESC");
        if (cur == null) {
            return null;
        }
        try {
            return cur.moveToFirst() ? cur.getString(0) : null;
        } finally {
            cur.close();
        }
    }
}
