/*
 * Sends contact photos for a list of raw contact ids. preparePhotoListModel queries photo rows
 * through ContactPhotoSyncManager in chunks of 200 ids, keeping only rows whose data15 is set and
 * whose mimetype is the photo type. Each photo row becomes its own contact object without a raw
 * contact node. The listener is notified with type "photo" once per chunk that yields rows. The id
 * list is emptied after a run, and the listener must be set beforehand.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.samsung.accessory.contactsdk.ContactPhotoSyncManager;
import com.samsung.accessory.contactsdk.constants.PhotoData;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ContactBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2PhotoGenerator {
    private final String TAG = "PhotoGenerator";
    private Context mContext;
    private ContactPhotoSyncManager mSyncManager;
    private ArrayList<String> mRawContactIdsList;
    private SAContactB2ChangeTypeModelListener mChangeTypeModelListener;
    /**
     * Also forwarded to the sync manager by the setter; assigning this public field directly does
     * not reach the manager.
     */
    public boolean sendChangedPhotoOnly = false;
    private static final int RAW_CONTACTS_IN_SINGLE_DATA_QUERY = 200;

    /**
     * Keeps this field and the sync manager's flag in step; the manager is created in the
     * constructor, so the null branch only logs.
     */
    public void setSendChangedPhotoOnly(boolean sendChangedPhotoOnly) {
        this.sendChangedPhotoOnly = sendChangedPhotoOnly;
        if (this.mSyncManager != null) {
            SAContactB1SecLog.i(TAG, "mSyncManager is not null!->" + sendChangedPhotoOnly);
            this.mSyncManager.setSendChangedPhotoOnly(sendChangedPhotoOnly);
        } else {
            SAContactB1SecLog.e(TAG, "mSyncManager is null!");
        }

    }

    /**
     * Creates the photo sync manager at once with the initial flag; the id list is kept by
     * reference, so the caller sees it emptied after preparePhotoListModel.
     */
    SAContactB2PhotoGenerator(Context context, ArrayList<String> mRawContactList, boolean sendChangedPhotoOnly) {
        this.mContext = context;
        this.mRawContactIdsList = mRawContactList;
        this.mSyncManager = new ContactPhotoSyncManager(this.mContext, sendChangedPhotoOnly);
    }

    /**
     * Delegates to ContactPhotoSyncManager and needs no instance.
     */
    public static void resetPhotoData(Context context) {
        ContactPhotoSyncManager.resetPhotoData(context);
    }

    public void setContactRowMedelBuilderListener(SAContactB2ChangeTypeModelListener listener) {
        this.mChangeTypeModelListener = listener;
    }


    /**
     * Example: 250 ids give 2 queries of 200 and 50 ids, with whereArray sizes 201 and 51, and at
     * most two listener calls.
     */
    public void preparePhotoListModel() {
        SAContactB1SecLog.i(TAG, "preparePhotoListModel(): " + mRawContactIdsList.size());
        ArrayList result = null;
        int contactsChangedCount = mRawContactIdsList.size();

        int totalQueries = contactsChangedCount % RAW_CONTACTS_IN_SINGLE_DATA_QUERY == 0 ? (contactsChangedCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) : (contactsChangedCount / RAW_CONTACTS_IN_SINGLE_DATA_QUERY) + 1;

        for (int count = 0; count < totalQueries; count++) {
            String dWhere = "data15 IS NOT NULL AND raw_contact_id IN (";
            int index = count * RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            int loopCount = 0;
            if (index + RAW_CONTACTS_IN_SINGLE_DATA_QUERY <= contactsChangedCount) {
                loopCount = RAW_CONTACTS_IN_SINGLE_DATA_QUERY;
            } else {
                loopCount = contactsChangedCount - index;
            }
            String[] whereArray = new String[loopCount + 1];
            // Same placeholder scheme as the change-type generator: loopCount - 1 "?, " entries
            // plus the final "?)", with the single mimetype value bound last.
            for (int i = 0; i < loopCount - 1; i++) {
                dWhere = dWhere.concat("?, ");
                whereArray[i] = mRawContactIdsList.get(index + i);
            }
            whereArray[loopCount - 1] = mRawContactIdsList.get(index + loopCount - 1);
            whereArray[loopCount] = Photo.CONTENT_ITEM_TYPE;
            dWhere = dWhere.concat("?)");
            dWhere = dWhere + " AND " + "mimetype IN (?)";
            result = this.mSyncManager.getPhotoData(dWhere, whereArray);

            // As in the change-type generator, an empty chunk does not stop the loop; later
            // chunks are still queried.
            if (result != null) {
                if (result.size() > 0) {
                    JSONArray mainJSONArray = prepareTableRowInfoModel(result);
                    this.preparePhotoListFile(mainJSONArray);
                }
                if (result != null) {
                    result.clear();
                }
            }
        }


        SAContactB1SecLog.v(this.TAG, "Clearing the Photo raw contact ids");
        // Clears the shared list, so a second call without new ids issues no queries.
        this.mRawContactIdsList.clear();
    }

    /**
     * Null or empty arrays send nothing, so the listener is only called when at least one photo is
     * present.
     */
    private void preparePhotoListFile(JSONArray mainJSONArray) {
        if (mainJSONArray == null) {
            return;
        }

        SAContactB1SecLog.d(this.TAG, "preparePhotoListFile() Photo Array Size=" + mainJSONArray.length());
        if (mainJSONArray.length() < 1) {
            return;
        }

        SAContactB2ChangeTypeBuilderModel model = new SAContactB2ChangeTypeBuilderModel(mainJSONArray.length(), mainJSONArray);
        JSONObject mChangeTypeJSONObject = new JSONObject();

        try {
            mChangeTypeJSONObject = model.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.mChangeTypeModelListener.onChangeTypeLoadComplete(mChangeTypeJSONObject, "photo");
    }

    /**
     * Each photo row becomes a separate contact object holding one data row, even when several
     * rows share a raw contact. Rows that fail to convert are skipped, and the input list is
     * cleared before returning.
     */
    private JSONArray prepareTableRowInfoModel(ArrayList<PhotoData> result) {
        SAContactB1SecLog.i(TAG, "prepareTableRowInfoModel()");
        JSONObject dataRowJSONObject = new JSONObject();
        JSONArray localPhotoContactArray = new JSONArray();

        JSONArray arrayContactObject = new JSONArray();
        for (int i = 0; i < result.size(); i++) {
            PhotoData dataRow = result.get(i);
            String mimetype = dataRow.getMimetype();
            String rawContactId = dataRow.getRawContactId();
            SAContactB1SecLog.d(this.TAG, "Photo Model Raw contact id: " + rawContactId);

            byte[] data15 = dataRow.getData15();
            SAContactB2DataRowModel dataRowModel;
            try {
                dataRowModel = new SAContactB2DataRowModel(rawContactId, mimetype, data15);
                dataRowJSONObject = dataRowModel.toPhotoJSON();
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                continue;
            }

            JSONArray dataRowsJSONArray = new JSONArray();
            dataRowsJSONArray.put(dataRowJSONObject);

            arrayContactObject.put(this.getContactBuilderObject(dataRowsJSONArray));

        }

        result.clear();
        return arrayContactObject;
    }

    /**
     * Passes null as the raw contact node, since photo entries carry only the data row; a
     * serialization failure yields an empty object.
     */
    private JSONObject getContactBuilderObject(JSONArray dataRowsJSONArray) {
        JSONObject contactObject = new JSONObject();
        SAContactB2ContactBuilderModel contactModel = new SAContactB2ContactBuilderModel(null, dataRowsJSONArray);

        try {
            contactObject = contactModel.toJSON();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactObject;
    }
}
