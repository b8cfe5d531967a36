/*
 * Builds the JSON change payload for one change type from a list of raw contact ids. For the
 * "delete" type it emits one delete entry per id without any query. For other types it queries the
 * contacts data table through ContactSyncManager in chunks of 200 ids, groups the returned rows by
 * contact and raw contact, and turns each raw contact with its data rows into a contact object.
 * getJsonInRawContactList wraps the array with its count and returns it, including photo rows.
 * prepareContactListModel wraps it the same way without photo rows and passes it to the listener.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.samsung.accessory.contactsdk.ContactSyncManager;
import com.samsung.accessory.contactsdk.constants.DataTableEntries;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2RawContactRowModel;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ChangeTypeDataGenerator {
    private static final String TAG = "SAContactChangeTypeDataGenerator";
    /**
     * Change type given at construction; "delete" switches every path to id-only delete entries,
     * and the value is handed back to the listener unchanged.
     */
    private final String MODEL_CHANGE_TYPE;
    private ArrayList<String> mRawContactIdsList;
    private SAContactB2ChangeTypeModelListener mChangeTypeModelListener;
    private JSONObject mChangeTypeJSONObject;
    /**
     * Count of mimetypes bound in every data query (name, phone, email, organization and the
     * sign-up type); the photo type is an optional sixth value.
     */
    private static final int NUMBER_OF_DATA_MIMETYPE_SUPPORTED = 5;
    /**
     * Maps raw contact id to display name; ids missing from the map give a null name in the raw
     * contact node.
     */
    private HashMap<String, String> mRawContactIdDisplayNames;
    /**
     * Upper bound on ids bound into one query; longer lists are split over several queries.
     */
    private static final int RAW_CONTACTS_IN_SINGLE_DATA_QUERY = 200;

    /**
     * Stores the caller's map itself, so later changes to it are seen here; call it before a load
     * so that names are present.
     */
    public void setRawContactIdDisplayNames(HashMap<String, String> mRawContactIdDisplayNames) {
        this.mRawContactIdDisplayNames = mRawContactIdDisplayNames;
    }

    /**
     * Keeps the caller's id list by reference; the name map starts empty, so names stay null until
     * setRawContactIdDisplayNames is called.
     */
    SAContactB2ChangeTypeDataGenerator(ArrayList<String> mRawContactList, String mODEL_CHANGE_TYPE) {
        this.mRawContactIdsList = mRawContactList;
        this.MODEL_CHANGE_TYPE = mODEL_CHANGE_TYPE;
        mRawContactIdDisplayNames = new HashMap();
    }

    /**
     * The listener receives prepareContactListModel's result and must be set before that call,
     * because it is invoked without a null check.
     */
    public void setContactRowMedelBuilderListener(SAContactB2ChangeTypeModelListener listener) {
        mChangeTypeModelListener = listener;
    }

    /**
     * Variant that includes photo rows and returns the payload instead of notifying the listener;
     * it returns null if the model fails to serialize.
     */
    public JSONObject getJsonInRawContactList(ContactSyncManager mSyncManager) {
        JSONArray mainJSONArray = getContactsListModelForType(mSyncManager, true);
        SAContactB1SecLog.i(TAG, "getJsonInRawContactList Number of contacts change: " + mainJSONArray.length());
        SAContactB2ChangeTypeBuilderModel model = new SAContactB2ChangeTypeBuilderModel(mainJSONArray.length(), mainJSONArray);
        JSONObject modelJSONObject = null;

        try {
            modelJSONObject = model.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelJSONObject;
    }


    /**
     * Variant without photo rows; on a serialization failure the listener is still called, with an
     * empty JSONObject and the change type.
     */
    public void prepareContactListModel(ContactSyncManager mSyncManager) {

        JSONArray mainJSONArray = getContactsListModelForType(mSyncManager, false);
        SAContactB1SecLog.i(TAG, "Number of contacts change: " + mainJSONArray.length());
        SAContactB2ChangeTypeBuilderModel model = new SAContactB2ChangeTypeBuilderModel(mainJSONArray.length(), mainJSONArray);
        mChangeTypeJSONObject = new JSONObject();

        try {
            mChangeTypeJSONObject = model.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mChangeTypeModelListener.onChangeTypeLoadComplete(mChangeTypeJSONObject, MODEL_CHANGE_TYPE);
    }

    /**
     * Returns one JSON contact object per raw contact found, appended across all chunks. Example:
     * 450 ids give 3 queries covering 200, 200 and 50 ids.
     */
    private JSONArray getContactsListModelForType(ContactSyncManager mSyncManager, boolean withPhotoInfo) {
        JSONArray mainJSONArray = new JSONArray();
        ArrayList dList = null;
        boolean isDeleteType = MODEL_CHANGE_TYPE.equals("delete");
        // Delete entries need only ids, so no query runs and withPhotoInfo has no effect.
        if (isDeleteType) {
            prepareTableRowInfoModel(null, mainJSONArray);
            SAContactB1SecLog.i(TAG, "CHANGE_TYPE_DELETE found returning.");
            return mainJSONArray;
        }

        int contactsChangedCount = mRawContactIdsList.size();
        // Ceiling division: 400 ids give 2 queries and 401 give 3. An empty list gives 0, so no
        // query runs.
        int totalQueries = contactsChangedCount % RAW_CONTACTS_IN_SINGLE_DATA_QUERY == 0 ? (contactsChangedCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) : (contactsChangedCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) + 1;


        mSyncManager.setHashmapForRepresentPhoto();
        // The mimetype placeholders follow the id placeholders in the final clause, matching their
        // order in whereArray.
        String condition = "mimetype IN (?, ?, ?, ?, ? ";
        if (withPhotoInfo) {
            condition += ", ? )";
        } else {
            condition += " )";
        }
        for (int count = 0; count < totalQueries; count++) {

            String where = "raw_contact_id IN (";
            int index = count * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            int loopCount = 0;
            // The last chunk takes only the remainder, e.g. 450 - 400 = 50 ids.
            if (index + RAW_CONTACTS_IN_SINGLE_DATA_QUERY <= contactsChangedCount) {
                loopCount = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            } else {
                loopCount = contactsChangedCount - index;
            }
            // Holds the chunk's ids first, then the five mimetypes, then optionally the photo
            // type; a full chunk with photos needs 200 + 5 + 1 = 206 values.
            String[] whereArray = new String[NUMBER_OF_DATA_MIMETYPE_SUPPORTED + loopCount + (withPhotoInfo ? 1 : 0)];
            // Writes loopCount - 1 ids, each with a "?, " placeholder; the last id gets the
            // closing "?)" below, so the clause has exactly loopCount placeholders. This needs
            // loopCount of at least 1, which holds because a chunk only exists while ids remain.
            for (int i = 0; i < loopCount - 1; i++) {
                where = where.concat("?, ");
                whereArray[i] = mRawContactIdsList.get(index + i);
            }
            whereArray[loopCount - 1] = mRawContactIdsList.get(index + loopCount - 1);
            whereArray[loopCount] = StructuredName.CONTENT_ITEM_TYPE;
            whereArray[loopCount + 1] = Phone.CONTENT_ITEM_TYPE;
            whereArray[loopCount + 2] = Email.CONTENT_ITEM_TYPE;
            whereArray[loopCount + 3] = Organization.CONTENT_ITEM_TYPE;
            whereArray[loopCount + 4] = SAContactB2JSONDBMapping.ESAYSIGNUP_MINETYPE;
            if (withPhotoInfo) {
                whereArray[loopCount + NUMBER_OF_DATA_MIMETYPE_SUPPORTED] = Photo.CONTENT_ITEM_TYPE;
            }
            where = where.concat("?)");
            where = where + " AND " + condition;
            dList = mSyncManager.getData(where, whereArray);
            // A chunk that returns null or no rows is skipped, and later chunks are still queried.
            if (dList != null && dList.size() != 0) {
                // Each chunk is grouped and flushed on its own, and its contact objects are
                // appended to the shared array.
                prepareTableRowInfoModel(dList, mainJSONArray);
            } else {
                continue;
            }
        }
        if (dList != null) {
            dList.clear();
        }
        return mainJSONArray;
    }

    /**
     * Appends contact objects to contactsArray. For deletes it ignores result and uses the id
     * list; an id that is not a number, or that fails to serialize, is skipped. Otherwise rows are
     * only joined into one contact when their contact ids are adjacent, because a group is flushed
     * whenever the contact id changes.
     */
    private void prepareTableRowInfoModel(ArrayList<DataTableEntries> result, JSONArray contactsArray) {
        JSONObject leadJSONObject = new JSONObject();


        JSONArray rawContactsArray = new JSONArray();
        // Starts empty so the first row always opens a new contact group.
        CharSequence currentContactId = "";
        String currentRawContactId = "";
        boolean isDeleteType = MODEL_CHANGE_TYPE.equals("delete");
        SAContactB2RawContactRowModel rModel;
        if (isDeleteType) {
            for (int i = 0; i < mRawContactIdsList.size(); i++) {
                String deleteRawContactId = mRawContactIdsList.get(i);
                try {
                    rModel = new SAContactB2RawContactRowModel(Integer.valueOf(deleteRawContactId).intValue());
                    leadJSONObject = rModel.toDeleteJSON();

                    JSONObject contactObject = getContactObjectFromRowsArrays(leadJSONObject, (JSONArray) null);
                    contactsArray.put(contactObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {

            JSONObject dataRowJSONObject = new JSONObject();
            HashMap<String, JSONObject> rawContactsRowArray = new HashMap();
            HashMap<String, ArrayList<JSONObject>> dataRowsByRawContactId = new HashMap();

            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    DataTableEntries dataRow = result.get(i);

                    String mimeType = dataRow.getmMIMEtype();
                    String unescapedMimeType = mimeType.replace("\\", "");
                    // Event rows are dropped, whether their mimetype is stored plain or with
                    // backslash escapes.
                    if (!mimeType.equals(Event.CONTENT_ITEM_TYPE) && !unescapedMimeType.equals(Event.CONTENT_ITEM_TYPE)) {
                        String contactId = dataRow.getmContactId();
                        String rawContactId = dataRow.getmRawContactId();
                        String displayName = mRawContactIdDisplayNames.get(rawContactId);
                        String displayRawContactId = dataRow.getDisplayRawContactId();
                        String imageRawContactId = dataRow.getImageRawContactId();
                        int starred = dataRow.getmStarred();
                        int isPrimary = dataRow.getmIsPrimary();
                        int isSuperPrimary = dataRow.getmIsSuperPrimary();
                        String data1 = dataRow.getMdata1();
                        String data2 = dataRow.getMdata2();
                        String data3 = dataRow.getMdata3();
                        String data4 = dataRow.getMdata4();
                        String data5 = dataRow.getMdata5();
                        String data6 = dataRow.getMdata6();
                        String data7 = dataRow.getMdata7();
                        String data8 = dataRow.getMdata8();
                        String data9 = dataRow.getMdata9();
                        byte[] data15 = dataRow.getMdata15();
                        int photoId = dataRow.getmPhotoId();
                        // Same contact as the previous row: a new raw contact node is added only
                        // when the raw contact id changes, so further rows of the same raw contact
                        // just add data rows.
                        if (((String) currentContactId).equals(contactId)) {
                            if (!currentRawContactId.equals(rawContactId)) {
                                rModel = new SAContactB2RawContactRowModel(Integer.valueOf(rawContactId).intValue(), contactId, starred, displayName, false, photoId, displayRawContactId, imageRawContactId);
                                try {
                                    leadJSONObject = rModel.toJSON();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                rawContactsArray.put(leadJSONObject);
                                rawContactsRowArray.put(rawContactId, leadJSONObject);
                                currentRawContactId = rawContactId;
                            }
                        } else {

                            // A new contact begins, so the previous contact's raw contacts are
                            // flushed first; the length check skips the flush on the very first
                            // row. Example: rows (contact 7, raw 10), (7, 10), (7, 11), (8, 12)
                            // give nodes 10 and 11 with 2 and 1 data rows, flushed when contact 8
                            // appears.
                            if (rawContactsArray.length() > 0) {
                                convertContactsRowsToJSON(rawContactsRowArray, dataRowsByRawContactId, contactsArray);
                            }

                            rModel = new SAContactB2RawContactRowModel(Integer.valueOf(rawContactId).intValue(), contactId, starred, displayName, false, photoId, displayRawContactId, imageRawContactId);
                            try {
                                leadJSONObject = rModel.toJSON();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Restarted so its length reflects only the current contact.
                            rawContactsArray = new JSONArray();
                            rawContactsArray.put(leadJSONObject);
                            rawContactsRowArray.put(rawContactId, leadJSONObject);
                            currentRawContactId = rawContactId;
                            currentContactId = contactId;

                        }

                        SAContactB2DataRowModel dataRowModel;
                        try {
                            dataRowModel = new SAContactB2DataRowModel(mimeType, rawContactId, isPrimary, isSuperPrimary, data1, data2, data3, data4, data5, data6, data7, data8, data9, data15);
                            dataRowJSONObject = dataRowModel.toJSON();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Data rows are grouped by raw contact id, the same key as
                        // rawContactsRowArray.
                        ArrayList listDataRows = dataRowsByRawContactId.get(rawContactId);
                        // Every processed row adds one entry here, so each raw contact in
                        // rawContactsRowArray has a non-null list by flush time.
                        if (listDataRows == null) {
                            ArrayList<JSONObject> listDataRows1 = new ArrayList();
                            listDataRows1.add(dataRowJSONObject);
                            dataRowsByRawContactId.put(rawContactId, listDataRows1);
                        } else {
                            listDataRows.add(dataRowJSONObject);
                        }
                    }
                }
            }

            // Flushes the last contact, which no later change of contact id would trigger.
            convertContactsRowsToJSON(rawContactsRowArray, dataRowsByRawContactId, contactsArray);

            rawContactsRowArray.clear();
            dataRowsByRawContactId.clear();
            if (result != null) {
                // Empties the caller's list as well.
                result.clear();
            }
        }
    }

    /**
     * Emits one contact object per raw contact, each holding its own node and data rows, so a
     * contact with two raw contacts yields two objects. HashMap iteration means their order is not
     * tied to query order. Both maps are emptied afterwards, so the next group starts clean.
     */
    private void convertContactsRowsToJSON(HashMap<String, JSONObject> rawContactsRowArray, HashMap<String, ArrayList<JSONObject>> dataRowsByRawContactId, JSONArray contactsArray) {
        if (rawContactsRowArray != null && dataRowsByRawContactId != null) {
            Iterator iterator = rawContactsRowArray.keySet().iterator();


            while (iterator.hasNext()) {
                String rawContactId = (String) iterator.next();
                System.out.println(rawContactId);
                JSONObject rawContactObject = rawContactsRowArray.get(rawContactId);
                ArrayList<JSONObject> dataArray = dataRowsByRawContactId.get(rawContactId);
                JSONArray dataRowsJSONArray = new JSONArray();

                for (JSONObject jsonObject : dataArray) {
                    dataRowsJSONArray.put(jsonObject);
                }

                JSONObject contactObject = getContactObjectFromRowsArrays(rawContactObject, dataRowsJSONArray);
                if (contactObject != null) {
                    contactsArray.put(contactObject);
                }

                dataArray.clear();
            }

            rawContactsRowArray.clear();
            dataRowsByRawContactId.clear();
        }
    }

    /**
     * Wraps a raw contact node and its data rows (null for delete entries) in a contact model; a
     * serialization failure yields an empty object rather than an exception.
     */
    private JSONObject getContactObjectFromRowsArrays(JSONObject rNode, JSONArray dataArray) {
        JSONObject contactObject = new JSONObject();
        SAContactB2ContactBuilderModel contactModel = new SAContactB2ContactBuilderModel(rNode, dataArray);

        try {
            contactObject = contactModel.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactObject;
    }
}
