/*
 * Keeps a peer's copy of the phone's contacts current by working out which raw contacts were
 * inserted, updated or deleted and passing JSON models of them to a
 * SAContactB2DBModelChangeListener. Requests arrive as messages on a private HandlerThread. A
 * first-time prepare runs handleFirstTimeModelPrepare, while change and resume messages run
 * fetchData. Both fill three pending id lists by comparing ContactSyncManager results against a
 * persisted map from raw contact id to timestamp, then call handleDBJsonSend. That method starts
 * change type generators, which call back onChangeTypeLoadComplete to build one combined object or
 * one object per chunk. When the listener reports a finished transfer through
 * isDataModelFileTransferComplete, the sent ids leave the lists and inserted or updated ids are
 * queued for startPhotoModelPrepare; the map and watermarks are saved by setSharedPreference and
 * reloaded by initParams.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.accessory.contactsdk.ContactSyncManager;
import com.samsung.accessory.contactsdk.constants.ContactsDataTimeStamp;
import com.samsung.accessory.contactsdk.constants.DataTableEntries;
import com.samsung.accessory.contactsdk.constants.ProfileData;
import com.samsung.accessory.contactsdk.constants.RawContactsData;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2BuddyListModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ChangeTypeModelListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DBModelChangeListener;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2DataRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2ProfileTypeBuilderModel;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2ModelProvider implements SAContactB2ChangeTypeModelListener {
    private static final int NUMBER_OF_CONTACTS_IN_FIRST_FILE = 50;
    /**
     * Largest number of ids one generator receives. prepareModelForType splits a longer list into
     * chunks of this size, and onChangeTypeLoadComplete passes the value to the listener with each
     * chunk.
     */
    public static final int NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE = 1001;
    private static final String TAG = "SAModelProvider";
    private Context mContext;
    private Handler mHandler;
    private SAContactB2DBModelChangeListener mDBModelChangeListener;
    /**
     * Every contacts query goes through this object. It is built with the host and SDK flags, and
     * those flags also pick the query style used here: creation-time raw contact queries, or
     * contact-id timestamp queries.
     */
    ContactSyncManager contactSyncManager;

    /**
     * Raw contact ids waiting to be sent as inserts. handleDBJsonSend reads the whole list, and
     * the sent prefix is later removed from the front by removeChangeTypeEntries or
     * clearChangeTypeAndInitPhotoList.
     */
    private ArrayList<String> mInsertContactIds;

    /**
     * Raw contact ids waiting to be sent as deletes. handleDeleteType removes a deleted id from
     * the insert and update lists before adding it here.
     */
    private ArrayList<String> mRemoveContactIds;

    /**
     * Raw contact ids waiting to be sent as updates. One id can also be in the insert list when
     * its new timestamp is not newer than the stored one.
     */
    private ArrayList<String> mUpdateContactIds;

    /**
     * Persisted map from raw contact id to the last timestamp recorded for it. Its keys are the
     * contacts already reported to the peer: a key missing from the database becomes a delete, and
     * an id missing from the keys becomes an insert.
     */
    private HashMap<String, Long> mRawContactIdToCreationTimeHash;

    /**
     * Map from contact id to updated timestamp. Every getAllContacts(sync, resumeSync) call
     * rebuilds it from that query's result, so it only covers the latest query.
     */
    private HashMap<String, Long> mContactIdToCreationTimeHashMap;

    /**
     * Display names keyed by raw contact id, handed to every change type generator. An entry is
     * dropped when its id is queued for delete.
     */
    private HashMap<String, String> mRawContactIdDisplayNames;

    /**
     * Combined object for a single-file send. It is recreated when no change type has reported
     * yet, and keyed by change type.
     */
    private JSONObject mJSONObjectToSend;

    /**
     * Temporary wrapper for a photo result. It is set to null again right after delivery.
     */
    private JSONObject mPhotoJSONObjectToSend;

    /**
     * Watermark passed to ContactSyncManager so incremental queries return only newer changes. It
     * reads 0 when nothing was saved.
     */
    private long mLastUpdateTime;

    /**
     * Profile update time last reported. It reads -1 when never saved, so on the first fetchData
     * any update time of 0 or more counts as newer.
     */
    private long mProfileLastUpdateTime;

    /**
     * Kept after creation so setSendChangedPhotoOnly can update the running photo generator.
     */
    SAContactB2PhotoGenerator tableModelBuilder;

    /**
     * Ids whose photos are checked after a data transfer. It is filled from sent insert and update
     * ids only, without duplicates.
     */
    private ArrayList<String> mContactIdsToCheckForPhotos;
    /**
     * While this is false, contactsDataOnChange drops notifications instead of queuing work.
     */
    private boolean mIsValidConnection = false;

    private boolean sendChangedPhotoOnly = false;

    /**
     * Index of the last insert id included in the current send, set to size - 1 in
     * handleDBJsonSend. The value -1 means none in flight. Removal loops take index + 1 items from
     * the front.
     */
    private int mInsertListIndexHandled;

    private int mRemoveListIndexHandled;

    private int mUpdateListIndexHandled;

    /**
     * Number of non-empty change types in the current send, from 0 to 3. A combined object is
     * delivered once mNumberOfChangeTypeHandle reaches it.
     */
    private int mNumberOfChangeTypeToHandle;

    /**
     * Message codes handled by DBChangeHandler: change, resume and first-time prepare.
     */
    private final int MSG_CHANGE = 0;

    private final int MSG_RESUME_SYNC = 1;

    private final int MSG_FIRST_TIME_PREPARE = 2;

    /**
     * Change types whose JSON has arrived for the current send. handleDBJsonSend resets it to 0.
     */
    private int mNumberOfChangeTypeHandle;

    /**
     * Number of full chunks for the type being split, computed as size / 1001 with integer
     * division. For example, 2500 ids give 2.
     */
    private int mNumberOfMultipleFilesForAType;

    /**
     * True while a list longer than one file is being sent in chunks. It routes
     * onChangeTypeLoadComplete to per-chunk delivery.
     */
    private boolean mIsMultipleFileTransferInProgress = false;

    private int mNumberOfMultipleFilesForATypeHandled;

    /**
     * Contact id and timestamp pairs from the latest getAllContacts(sync, resumeSync) call, in
     * query order. handleInsertAndUpdateType takes element 0's timestamp as the new watermark.
     */
    private ArrayList<SAContactB2ContactIdTimeStampModel> ContactIdTimeStampModelList = new ArrayList();

    /**
     * Together with isAndroidSdkBelow18, when both are true every query uses raw contact creation
     * times instead of contact id timestamps.
     */
    private boolean isHostSamsung = true;

    boolean isAndroidSdkBelow18 = true;

    /**
     * Worker thread behind mHandler. It is recreated whenever callers find it null or dead.
     */
    HandlerThread lHandlerThread;

    private static final String HANDLER_THREAD_FOR_DB_MODEL = "handler_thread_for_Contact_Send_db_model";

    /**
     * All model building runs on the worker thread's looper, so prepare, change and resume
     * requests are handled one at a time in arrival order.
     */
    private class DBChangeHandler extends Handler {
        public DBChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SAContactB1SecLog.i(SAContactB2ModelProvider.TAG, "DBChangeHandler handleMessage()");
            // initParams runs before the full prepare, so lists and indexes left from an earlier
            // session are dropped and the persisted map is reloaded.
            if (SAContactB2ModelProvider.this.MSG_FIRST_TIME_PREPARE == msg.what) {
                SAContactB2ModelProvider.this.initParams();
                SAContactB2ModelProvider.this.handleFirstTimeModelPrepare(true);
            } else if (msg.what == SAContactB2ModelProvider.this.MSG_CHANGE) {
                // A change message queries with resumeSync false, and a resume message passes true
                // down to ContactSyncManager.getAllContactsData.
                SAContactB2ModelProvider.this.fetchData(false, false);
            } else if (SAContactB2ModelProvider.this.MSG_RESUME_SYNC == msg.what) {
                SAContactB2ModelProvider.this.fetchData(false, true);
            }
        }
    }

    /**
     * Holder that lets Gson write the map as a named field. setSharedPreference serialises it and
     * initParams reads it back.
     */
    class MapWrapper {
        private HashMap<String, Long> myMap;

        MapWrapper() {
        }

        public HashMap<String, Long> getMyMap() {
            return myMap;
        }

        public void setMyMap(HashMap<String, Long> myMap) {
            this.myMap = myMap;
        }
    }


    /**
     * isSamsungHost marks a Samsung host, isSdkBelow18 an SDK below 18, and changedPhotoOnly sends changed photos only. mContext must
     * be non-null because initParams reads preferences. The handler thread starts before any state
     * is loaded.
     */
    public SAContactB2ModelProvider(Context context, boolean isSamsungHost, boolean isSdkBelow18, boolean changedPhotoOnly, SAContactB2DBModelChangeListener sAContactDBModelChangeListener) {
        SAContactB1SecLog.v(TAG, "---SAModelProvider constructor--- isHostSamsung->" + isSamsungHost);
        mContext = context;
        isHostSamsung = isSamsungHost;
        isAndroidSdkBelow18 = isSdkBelow18;
        // The handler thread runs before initParams, so messages can be posted as soon as
        // construction ends.
        initHandler();
        contactSyncManager = new ContactSyncManager(mContext, isHostSamsung, isAndroidSdkBelow18);
        mDBModelChangeListener = sAContactDBModelChangeListener;
        initParams();
        SAContactB1SecLog.d(TAG, "---SAContactB2ModelProvider constructor setSendChangedPhotoOnly---" + changedPhotoOnly);
        // No photo generator exists yet, so this call only stores the flag for the first one
        // created later.
        setSendChangedPhotoOnly(changedPhotoOnly);
    }

    /**
     * Posts work and returns at once; fetchData then runs later on the worker thread. Without a
     * valid connection nothing is queued and the change is not remembered.
     */
    public void contactsDataOnChange(boolean resumeSync) {
        SAContactB1SecLog.i(TAG, "inside contactsDataOnChange");
        if (isValidConnection()) {
            SAContactB1SecLog.v(TAG, "Valid Connection, onChange()");
            // stopHandler nulls both the thread and mHandler. Recreating the thread here also
            // recreates mHandler, so the sendMessage below has a handler.
            if (lHandlerThread == null || !lHandlerThread.isAlive()) {
                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }
                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: " + lHandlerThread);
                initHandlerThread();
            }
            if (resumeSync) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESUME_SYNC));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CHANGE));
            }
        } else {
            SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the JSON instead of going through the
     * listener. It looks up raw contacts for the buddy list's contact ids and adds names only for
     * ids without one, so existing names are kept. The generator then builds the rows under change
     * type "NONE".
     */
    public JSONObject BuddyDataOnChange(Object buddyList) {
        SAContactB1SecLog.i(TAG, "BuddyDataOnChange");
        SAContactB2BuddyListModel sAContactB2BuddyListModel = (SAContactB2BuddyListModel) buddyList;
        ArrayList updatedRawContactsDataUsingContactIds = getRawContactArrayListUsingContactId(sAContactB2BuddyListModel.getContactsIdList());
        for (int i = 0; i < updatedRawContactsDataUsingContactIds.size(); i++) {
            String id = ((RawContactsData) updatedRawContactsDataUsingContactIds.get(i)).getRawContactId();
            String displayName = ((RawContactsData) updatedRawContactsDataUsingContactIds.get(i)).getDisplayName();
            if (!mRawContactIdDisplayNames.containsKey(id)) {
                mRawContactIdDisplayNames.put(id, displayName);
            }
        }
        SAContactB2ChangeTypeDataGenerator sAContactB2ChangeTypeDataGenerator = new SAContactB2ChangeTypeDataGenerator(sAContactB2BuddyListModel.getRawContactIdArrayList(), "NONE");
        sAContactB2ChangeTypeDataGenerator.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
        return sAContactB2ChangeTypeDataGenerator.getJsonInRawContactList(contactSyncManager);
    }

    public boolean isValidConnection() {
        return mIsValidConnection;
    }

    public void setValidConnection(boolean validConnection) {
        mIsValidConnection = validConnection;
    }

    /**
     * A false argument does nothing. A true argument restarts a dead worker and queues the
     * first-time prepare, which resets all pending state.
     */
    public void initContactModelProvider(boolean isFirstTimeLoad) {
        SAContactB1SecLog.d(TAG, "initContactModelProvider() isFirstTimeLoad:" + isFirstTimeLoad);
        if (isFirstTimeLoad) {
            if (lHandlerThread == null || !lHandlerThread.isAlive()) {
                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }
                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: " + lHandlerThread);
                initHandlerThread();
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FIRST_TIME_PREPARE));
        }
    }

    /**
     * Persists the raw contact map, both watermarks and the log count with a synchronous commit.
     * Any exception is logged and dropped, which leaves the previously saved values in place.
     */
    public void setSharedPreference() {
        SharedPreferences.Editor edit;
        if (mContext != null && mRawContactIdToCreationTimeHash != null) {
            try {
                SAContactB1SecLog.i(TAG, "setSharedPreference. model save");
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
                edit = sharedPreferences.edit();
                MapWrapper mapWrapper = new MapWrapper();
                mapWrapper.setMyMap(mRawContactIdToCreationTimeHash);
                String json = new Gson().toJson(mapWrapper);
                edit.putString(SAContactB2Constants.RAW_CONTACTS_LIST_SP, json);
                edit.putLong(SAContactB2Constants.LAST_UPDATED_TIME, mLastUpdateTime);
                edit.putLong(SAContactB2Constants.LAST_UPDATED_TIME_PROFILE, mProfileLastUpdateTime);
                edit.putInt(SAContactB2Constants.SEND_LOG_COUNT, SAContactB1SecLog.sendLogCount);
                edit.commit();
            } catch (Exception e) {
                SAContactB1SecLog.e(TAG, "Exception at saving shared preference: " + e.getMessage());
            }
        }
    }

    /**
     * Resets all in-flight send state, then reloads the map and watermarks saved by
     * setSharedPreference.
     */
    private void initParams() {
        SAContactB1SecLog.i(TAG, "initParams()");
        mInsertContactIds = new ArrayList(0);
        mRemoveContactIds = new ArrayList(0);
        mUpdateContactIds = new ArrayList(0);
        mRawContactIdToCreationTimeHash = new HashMap();
        mContactIdToCreationTimeHashMap = new HashMap();
        mRawContactIdDisplayNames = new HashMap();
        // An index of -1 makes the removal loops run zero times until handleDBJsonSend sets a real
        // index.
        mInsertListIndexHandled = -1;
        mRemoveListIndexHandled = -1;
        mUpdateListIndexHandled = -1;
        mContactIdsToCheckForPhotos = new ArrayList(0);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
        mLastUpdateTime = sharedPreferences.getLong(SAContactB2Constants.LAST_UPDATED_TIME, 0);
        mProfileLastUpdateTime = sharedPreferences.getLong(SAContactB2Constants.LAST_UPDATED_TIME_PROFILE, -1L);
        SAContactB1SecLog.v(TAG, "mLastUpdateTime: " + mLastUpdateTime);
        // When no map was saved or the JSON holds no map, the empty map created above stays. Every
        // contact then classifies as an insert.
        String mapJson = sharedPreferences.getString(SAContactB2Constants.RAW_CONTACTS_LIST_SP, "");
        Gson gson = new Gson();
        try {
            MapWrapper mapWrapper = gson.fromJson(mapJson, MapWrapper.class);
            if (!(mapWrapper == null || mapWrapper.getMyMap() == null)) {
                mRawContactIdToCreationTimeHash = mapWrapper.getMyMap();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (mRawContactIdToCreationTimeHash == null) {
            mRawContactIdToCreationTimeHash = new HashMap();
        }
        SAContactB1SecLog.i(TAG, "init read");
        // Chunk counters restart at 0, so a split interrupted in an earlier session does not carry
        // over.
        mNumberOfMultipleFilesForAType = 0;
        mNumberOfMultipleFilesForATypeHandled = 0;
    }

    /**
     * Sends the profile first, delivered with count 0, then every current contact as an insert.
     * The profile time is stored whatever its value, so the next fetchData only resends it after a
     * newer update.
     */
    private void handleFirstTimeModelPrepare(boolean isFirstTime) {
        SAContactB1SecLog.i(TAG, "handleFirstTimeModelPrepare()...");
        ArrayList data = null;
        if (!(contactSyncManager == null)) {
            long profileUpdateTime = contactSyncManager.getProfileUpdateTime();
            SAContactB1SecLog.i(TAG, "-----inside fetch data----- profileUpdateTime =" + profileUpdateTime);
            SAContactB1SecLog.i(TAG, "-----inside fetch data----- need to profile update ");
            mProfileLastUpdateTime = profileUpdateTime;
            // Profile data rows and the profile summary are both needed. The profile model is sent
            // only when neither is null.
            data = contactSyncManager.getData(null, null);
            ProfileData profileRepresentData = contactSyncManager.getProfileRepresentData();
            if (!(profileRepresentData == null || data == null)) {
                mDBModelChangeListener.onDataModelLoadComplete(sendProfileData(data, profileRepresentData), 0);
            }
        }
        // On Samsung hosts below SDK 18 raw contacts come from a creation-time query. Elsewhere
        // they come from getAllContactsCursor, which also rebuilds the contact id map used to
        // classify them.
        ArrayList allContactsCursor = (!(contactSyncManager == null) && isHostSamsung && isAndroidSdkBelow18) ? contactSyncManager.getRawContactsData(false, -1) : getAllContactsCursor(false);
        if (allContactsCursor != null) {
            // With no contacts, the peer still gets an insert entry holding a model built from 0
            // and an empty array, delivered with count 0.
            if (allContactsCursor.size() == 0) {
                JSONObject jSONObject = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                mJSONObjectToSend = new JSONObject();
                SAContactB1SecLog.i(TAG, "handleFirstTimeModelPrepare() Contact count = 0");
                try {
                    mJSONObjectToSend.put(SAContactB2Constants.CHANGE_TYPE_INSERT, new SAContactB2ChangeTypeBuilderModel(0L, jSONArray).toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDBModelChangeListener.onDataModelLoadComplete(mJSONObjectToSend, 0);
            } else {
                if (isHostSamsung && isAndroidSdkBelow18) {
                    // isFirstTime is true here, so the insert handlers send an early file once 50
                    // inserts are queued. The rest follow in the handleDBJsonSend below.
                    handleInsertAndUpdateTypeSamsungDevices(allContactsCursor, isFirstTime, true);
                } else {
                    handleInsertAndUpdateType(allContactsCursor, isFirstTime, true);
                }
                // The same restart check as contactsDataOnChange, run again before the final send
                // in case the worker was stopped during the build.
                if (lHandlerThread == null || !lHandlerThread.isAlive()) {
                    if (mHandler != null) {
                        SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                    }
                    SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: " + lHandlerThread);
                    initHandlerThread();
                }
                handleDBJsonSend();
            }
        }
        // Clearing releases the row objects once classification has copied what it needs into the
        // id lists and maps.
        if (allContactsCursor != null) {
            allContactsCursor.clear();
        }
    }

    /**
     * Queries contacts changed since mLastUpdateTime and rebuilds ContactIdTimeStampModelList and
     * the contact id map from the result, in list order. Any exception is logged and the possibly
     * partial list built so far is returned. A Throwable is rethrown after cleanup.
     */
    private ArrayList<SAContactB2ContactIdTimeStampModel> getAllContacts(boolean sync, boolean resumeSync) {
        ArrayList<ContactsDataTimeStamp> list = null;
        this.ContactIdTimeStampModelList = new ArrayList();
        try {
            if (sync) {
                list = contactSyncManager.getAllContactsData(sync, this.mLastUpdateTime, resumeSync);
                // On a sync query that finds nothing, the watermark jumps to the manager's own
                // time, unless that time is -1. For example, a watermark of 100 with manager time
                // 180 becomes 180, so the next query starts there.
                if (list != null && list.size() == 0 && contactSyncManager.getmLastUpdateTime() != -1) {
                    SAContactB1SecLog.i(TAG, "Updating the last update time, mLastUpdateTime:" + this.mLastUpdateTime + ", new time: " + contactSyncManager.getmLastUpdateTime());
                    this.mLastUpdateTime = contactSyncManager.getmLastUpdateTime();
                }
            } else {
                list = contactSyncManager.getAllContactsData(sync, this.mLastUpdateTime, resumeSync);
            }
            // The map is emptied first so it holds only this query's contacts. The later full-list
            // query in fetchData replaces it again.
            if (this.mContactIdToCreationTimeHashMap != null) {
                SAContactB1SecLog.i(TAG, "---inside getAllContacts Clearing mContactIdToCreationTimeHashMap---");
                this.mContactIdToCreationTimeHashMap.clear();
            } else {
                this.mContactIdToCreationTimeHashMap = new HashMap();
                SAContactB1SecLog.i(TAG, "---inside getAllContacts new initialization mContactIdToCreationTimeHashMap---");
            }
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    ContactsDataTimeStamp contactsDataTimeStamp = list.get(i);
                    String contactId = contactsDataTimeStamp.getContactId();
                    long updatedTimeStamp = contactsDataTimeStamp.getUpdatedTimeStamp();
                    // Both structures receive the same pairs, so element 0 of the list and the map
                    // agree on that contact's timestamp.
                    this.ContactIdTimeStampModelList.add(new SAContactB2ContactIdTimeStampModel(updatedTimeStamp, contactId));
                    this.mContactIdToCreationTimeHashMap.put(contactId, Long.valueOf(updatedTimeStamp));
                }
            } else {
                SAContactB1SecLog.i(TAG, "allContactsList is null or empty:");
            }
            if (list != null) {
                list.clear();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (list != null) {
                list.clear();
            }
        } catch (ConcurrentModificationException e2) {
            SAContactB1SecLog.e(TAG, "---Concurrent exception inside getAllContacts : " + e2.getMessage());
            if (list != null) {
                list.clear();
            }
        } catch (Exception e3) {
            SAContactB1SecLog.e(TAG, "---Exception inside getAllContacts : " + e3.getMessage());
            if (list != null) {
                list.clear();
            }
        } catch (Throwable th) {
            if (list != null) {
                list.clear();
            }
            throw th;
        }
        return this.ContactIdTimeStampModelList;
    }

    /**
     * A two-step lookup: contact ids with timestamps come from getAllContacts, then the raw
     * contacts for those ids are fetched through a comma-separated id string. An empty id list
     * gives an empty string to the manager.
     */
    private ArrayList<RawContactsData> getAllContactsCursor(boolean sync) {
        SAContactB1SecLog.d(TAG, "getAllContactsCursor() isHostSamsung" + isHostSamsung);
        if (contactSyncManager != null) {
            return contactSyncManager.getUpdatedRawContactsDataUsingContactIds(getIdsString(getAllContacts(sync, false)));
        }
        return null;
    }

    /**
     * Builds a set of raw contact ids so handleDeleteType can test each map key in constant time.
     */
    private HashSet<String> getAllContactLookupHashSet(ArrayList<RawContactsData> rawContacts) {
        HashSet<String> hashSet = new HashSet(0);
        for (int i = 0; i < rawContacts.size(); i++) {
            hashSet.add(rawContacts.get(i).getRawContactId());
        }
        return hashSet;
    }

    /**
     * Turns each profile data row into a data row model and wraps the array with the profile
     * summary. A row that throws JSONException or NumberFormatException is skipped. The result is
     * null when the entry list is null or the wrapper fails.
     */
    private JSONObject sendProfileData(ArrayList<DataTableEntries> dataEntries, ProfileData profileData) {
        JSONArray jSONArray = new JSONArray();
        if (dataEntries != null) {
            for (int i = 0; i < dataEntries.size(); i++) {
                DataTableEntries dataTableEntries = dataEntries.get(i);
                String mimetype = dataTableEntries.getmMIMEtype();
                String rawContactId = dataTableEntries.getmRawContactId();
                int isPrimary = dataTableEntries.getmIsPrimary();
                int isSuperPrimary = dataTableEntries.getmIsSuperPrimary();
                String data1 = dataTableEntries.getMdata1();
                String data2 = dataTableEntries.getMdata2();
                String data3 = dataTableEntries.getMdata3();
                String data4 = dataTableEntries.getMdata4();
                String data5 = dataTableEntries.getMdata5();
                String data6 = dataTableEntries.getMdata6();
                String data7 = dataTableEntries.getMdata7();
                String data8 = dataTableEntries.getMdata8();
                String data9 = dataTableEntries.getMdata9();
                byte[] data15 = dataTableEntries.getMdata15();
                try {
                    SAContactB1SecLog.e(TAG, "sendProfileData : " + mimetype + " " + rawContactId + " " + isPrimary + " " + isSuperPrimary + " " + data1 + " " + data2 + " " + data3 + " " + data4 + " " + data5 + " " + data6 + " " + data7 + " " + data8 + " " + data9 + " ");
                    jSONArray.put(new SAContactB2DataRowModel(mimetype, rawContactId, isPrimary, isSuperPrimary, data1, data2, data3, data4, data5, data6, data7, data8, data9, data15).toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
            try {
                return new SAContactB2ProfileTypeBuilderModel(profileData, jSONArray).toJSON();
            } catch (JSONException e3) {
                e3.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * An incremental sync in three steps. First the profile is reported. Then changed raw contacts
     * are classified and deletions are found. Finally the full contact list is compared with the
     * map to catch missed inserts or past-date updates, and handleDBJsonSend runs when anything
     * was found.
     */
    public void fetchData(boolean isFirstTime, boolean resumeSync) {
        JSONObject sendProfileData;
        long profileUpdateTime = contactSyncManager.getProfileUpdateTime();
        SAContactB1SecLog.d(TAG, "-----inside fetch data----- profileUpdateTime =" + profileUpdateTime);
        // For example, a stored time of 100 and a current time of 150 send the profile tagged
        // PROFILE_CHANGED and store 150. A current time of 0 after 150 sends the profile-deleted
        // message and stores 0.
        if (profileUpdateTime > mProfileLastUpdateTime) {
            SAContactB1SecLog.i(TAG, "-----inside fetch data----- need to profile update ");
            mProfileLastUpdateTime = profileUpdateTime;
            ArrayList<DataTableEntries> data = contactSyncManager.getData(null, null);
            ProfileData profileRepresentData = contactSyncManager.getProfileRepresentData();
            if (!(profileRepresentData == null || data == null || (sendProfileData = sendProfileData(data, profileRepresentData)) == null)) {
                try {
                    sendProfileData.put(SAContactB2Constants.STRING_MSGID, SAContactB2Constants.PROFILE_CHANGED);
                } catch (JSONException e) {
                    SAContactB1SecLog.e(TAG, e.toString());
                }
                mDBModelChangeListener.onSecureSendMessage(sendProfileData.toString());
            }
        } else if (profileUpdateTime == 0 && mProfileLastUpdateTime != 0) {
            SAContactB1SecLog.i(TAG, "profile is deleted");
            mProfileLastUpdateTime = 0;
            mDBModelChangeListener.onSendMessage(SAContactB2Constants.PROFILE_DELTED);
        }
        SAContactB1SecLog.e(TAG, "-----inside fetch data-----isHostSamsung---" + isHostSamsung + ",isAndroidSdkBelow18: " + isAndroidSdkBelow18);
        SAContactB1SecLog.d(TAG, "fetchData() mLastUpdateTime=" + mLastUpdateTime + ", resumeSync: " + resumeSync);
        // Both branches are incremental. The creation-time query uses the watermark directly, and
        // the other branch passes it through getAllContacts with sync true.
        ArrayList rawContactsData = (isHostSamsung && isAndroidSdkBelow18) ? contactSyncManager.getRawContactsData(true, mLastUpdateTime) : contactSyncManager.getUpdatedRawContactsDataUsingContactIds(getIdsString(getAllContacts(true, resumeSync)));
        if (rawContactsData != null) {
            SAContactB1SecLog.d(TAG, "fetchData() cursor count=" + rawContactsData.size());
            // Deletions never appear as changed rows, so handleDeleteType also runs when nothing
            // changed.
            if (rawContactsData.size() == 0) {
                handleDeleteType();
            } else {
                if (isHostSamsung && isAndroidSdkBelow18) {
                    handleInsertAndUpdateTypeSamsungDevices(rawContactsData, isFirstTime, true);
                } else {
                    handleInsertAndUpdateType(rawContactsData, isFirstTime, true);
                }
                handleDeleteType();
            }
            // Full current list for the checks below. Outside the creation-time path it also
            // rebuilds the contact id map from a non-sync query.
            ArrayList contacts = getAllContacts();
            boolean hasMissedContacts = false;
            boolean hasPastDateUpdates = false;
            if (contacts != null) {
                SAContactB1SecLog.d(TAG, "--check for missing contacts--all contacts count -->" + contacts.size() + "<-mRawContactIdToCreationTimeHash.size()->" + mRawContactIdToCreationTimeHash.size());
                // For example, a map of 98 ids against 100 contacts looks for the 2 missing ones.
                // With equal sizes, past-date updates are checked only when no change is already
                // pending.
                if (mRawContactIdToCreationTimeHash.size() < contacts.size()) {
                    SAContactB1SecLog.d(TAG, "--found missing contacts--");
                    hasMissedContacts = (!isHostSamsung || !isAndroidSdkBelow18) ? fillMissedContactsSdkAbove18(contacts) : fillMissedContactsSdkBelow18(contacts);
                } else if (mUpdateContactIds.size() == 0 && mInsertContactIds.size() == 0 && mRemoveContactIds.size() == 0) {
                    SAContactB1SecLog.d(TAG, "--check updated past date contacts--");
                    hasPastDateUpdates = (!isHostSamsung || !isAndroidSdkBelow18) ? getPastDateUpdatedDataAbove18(contacts) : getPastDateUpdatedDataBelow18(contacts);
                }
            }
            // Nothing changed and nothing was removed, so a send happens only if a check above
            // queued ids. Otherwise the pending counts are logged.
            if (rawContactsData.size() == 0 && mRemoveContactIds.size() == 0) {
                if (hasMissedContacts || hasPastDateUpdates) {
                    SAContactB1SecLog.d(TAG, "handleDBJsonSend for missing data");
                    handleDBJsonSend();
                } else {
                    SAContactB1SecLog.d(TAG, "Number of DB changes UpdateIdSize=" + mUpdateContactIds.size() + " insertIdSize=" + mInsertContactIds.size() + " removeIdSize=" + mRemoveContactIds.size());
                }
            } else {
                handleDBJsonSend();
            }
            if (contacts != null) {
                contacts.clear();
            }
            rawContactsData.clear();
        }
    }

    /**
     * Joins the contact ids with commas and no trailing comma. For example, ids 3, 7 and 9 give
     * "3,7,9"; an empty list gives an empty builder.
     */
    private StringBuilder getIdsString(ArrayList<SAContactB2ContactIdTimeStampModel> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                sb.append(list.get(i).getContactId());
            } else {
                sb.append(list.get(i).getContactId() + ",");
            }
        }
        return sb;
    }

    /**
     * Starts one send of everything pending. The type counters are reset first, so
     * onChangeTypeLoadComplete starts a fresh combined object. Each non-empty list then records
     * its last index and goes to a generator, in the order insert, update, delete. For example, 5
     * inserts and 2 removes give 2 types, an insert index of 4 and a remove index of 1.
     */
    private void handleDBJsonSend() {
        SAContactB1SecLog.i(TAG, "handleDBJsonSend()");
        mNumberOfChangeTypeToHandle = 0;
        mNumberOfChangeTypeHandle = 0;
        int updateSize = mUpdateContactIds.size();
        boolean hasUpdates = updateSize > 0;
        int insertSize = mInsertContactIds.size();
        boolean hasInserts = insertSize > 0;
        int removeSize = mRemoveContactIds.size();
        boolean hasRemoves = removeSize > 0;
        SAContactB1SecLog.d(TAG, "handleDBJsonSend() UpdateIdSize=" + updateSize + " insertIdSize=" + insertSize + " removeIdSize=" + removeSize);
        SAContactB1SecLog.d(TAG, "handleDBJsonSend() mInsertOrUpdateListIndexHandled=" + mUpdateListIndexHandled + " mInsertListIndexHandled=" + mInsertListIndexHandled + " mRemoveListIndexHandled=" + mRemoveListIndexHandled);
        if (hasUpdates) {
            this.mNumberOfChangeTypeToHandle++;
        }
        if (hasInserts) {
            this.mNumberOfChangeTypeToHandle++;
        }
        if (hasRemoves) {
            this.mNumberOfChangeTypeToHandle++;
        }
        SAContactB1SecLog.d(TAG, "handleDBJsonSend(), mNumberOfChangeTypeToHandle: " + this.mNumberOfChangeTypeToHandle);
        if (hasInserts) {
            // The index records how many ids this send covers, so ids added later stay in the list
            // for the next send when the transfer completes.
            this.mInsertListIndexHandled = mInsertContactIds.size() - 1;
            prepareModelForType(mInsertContactIds, SAContactB2Constants.CHANGE_TYPE_INSERT);
        }
        if (hasUpdates) {
            this.mUpdateListIndexHandled = mUpdateContactIds.size() - 1;
            prepareModelForType(mUpdateContactIds, SAContactB2Constants.CHANGE_TYPE_UPDATE);
        }
        if (hasRemoves) {
            this.mRemoveListIndexHandled = mRemoveContactIds.size() - 1;
            prepareModelForType(mRemoveContactIds, SAContactB2Constants.CHANGE_TYPE_DELETE);
        }
    }

    /**
     * Lists of up to 1001 ids go to one generator. Longer lists are cut into chunks of 1001 plus a
     * remainder, each passed to its own generator with this object as listener.
     */
    private void prepareModelForType(ArrayList<String> contactIds, String changeType) {
        SAContactB1SecLog.i(TAG, "-SAModel change tpe called for -->" + changeType);
        int size = contactIds.size();
        // For example, 2500 ids give 2 full chunks of 1001, and the remaining 498 go to a final
        // generator after the loop.
        this.mNumberOfMultipleFilesForAType = size / NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE;
        if (size <= NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE) {
            SAContactB2ChangeTypeDataGenerator sAContactB2ChangeTypeDataGenerator = new SAContactB2ChangeTypeDataGenerator(contactIds, changeType);
            sAContactB2ChangeTypeDataGenerator.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
            sAContactB2ChangeTypeDataGenerator.setContactRowMedelBuilderListener(this);
            sAContactB2ChangeTypeDataGenerator.prepareContactListModel(contactSyncManager);
        } else {
            // The flag is set before any generator starts, so every chunk result is routed as a
            // separate file.
            mIsMultipleFileTransferInProgress = true;
            mNumberOfMultipleFilesForATypeHandled = 0;
            ArrayList chunk = new ArrayList(0);
            int chunkIndex = 0;
            for (int i = 0; i < size; i++) {
                try {
                    chunk.add(contactIds.get(i));
                    // chunkIndex is one less than the number of ids in the current chunk. The chunk is
                    // flushed when chunkIndex reaches 1000, that is when it holds 1001 ids, which matches
                    // NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE.
                    if (chunkIndex == 1000) {
                        SAContactB2ChangeTypeDataGenerator sAContactB2ChangeTypeDataGenerator = new SAContactB2ChangeTypeDataGenerator(chunk, changeType);
                        sAContactB2ChangeTypeDataGenerator.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
                        sAContactB2ChangeTypeDataGenerator.setContactRowMedelBuilderListener(this);
                        sAContactB2ChangeTypeDataGenerator.prepareContactListModel(contactSyncManager);
                        chunk.clear();
                        chunkIndex = 0;
                    } else {
                        chunkIndex++;
                    }
                } catch (IndexOutOfBoundsException e) {
                    SAContactB1SecLog.e(TAG, "IndexOutOfBoundsException");
                    return;
                }
            }
            // The whole list of this type is dropped from the front here, because the index covers
            // it all, and insert and update ids are queued for photos. The remainder chunk is a
            // separate list and is not touched.
            removeChangeTypeEntries(changeType);
            if (chunk.size() > 0) {
                SAContactB2ChangeTypeDataGenerator sAContactB2ChangeTypeDataGenerator = new SAContactB2ChangeTypeDataGenerator(chunk, changeType);
                sAContactB2ChangeTypeDataGenerator.setRawContactIdDisplayNames(mRawContactIdDisplayNames);
                sAContactB2ChangeTypeDataGenerator.setContactRowMedelBuilderListener(this);
                sAContactB2ChangeTypeDataGenerator.prepareContactListModel(contactSyncManager);
            }
            SAContactB1SecLog.v(TAG, "mNumberOfChangeTypeHandle: " + mNumberOfChangeTypeHandle + ", changeType: " + changeType + ", mIsMultipleFileTransferInProgress: " + mIsMultipleFileTransferInProgress);
            // The type counts as handled only while the split is still marked in progress at this
            // point.
            if (mIsMultipleFileTransferInProgress) {
                mNumberOfChangeTypeHandle++;
            }
        }
    }

    /**
     * Builds a new photo generator with the current photo-only flag. Its result returns through
     * onChangeTypeLoadComplete under "photo". A null list does nothing.
     */
    private void preparePhotoModelForType(ArrayList<String> contactIds) {
        SAContactB1SecLog.i(TAG, "preparePhotoModelForType()");
        if (contactIds != null) {
            SAContactB1SecLog.d(TAG, "preparePhotoModelForType(): " + contactIds.toString());
            this.tableModelBuilder = new SAContactB2PhotoGenerator(mContext, contactIds, sendChangedPhotoOnly);
            this.tableModelBuilder.setContactRowMedelBuilderListener(this);
            this.tableModelBuilder.preparePhotoListModel();
        }
    }

    /**
     * Compares the keys of the persisted map with the raw contacts now in the database. Every key
     * not found is queued for delete once, taken off the insert and update lists, and removed from
     * the name map. A null query result changes nothing.
     */
    private void handleDeleteType() {
        ArrayList rawContactsData;
        if (!isHostSamsung || !isAndroidSdkBelow18) {
            rawContactsData = getAllContactsCursor(false);
        } else {
            rawContactsData = contactSyncManager.getRawContactsData(false, mLastUpdateTime);
        }
        if (rawContactsData != null) {
            if (rawContactsData.size() > 0) {
                HashSet allContactLookupHashSet = getAllContactLookupHashSet(rawContactsData);
                Iterator it = mRawContactIdToCreationTimeHash.keySet().iterator();
                while (it.hasNext()) {
                    String rawContactId = (String) it.next();
                    // A key whose id is no longer present leaves the map through the iterator, so
                    // the loop can go on. The key is dropped even when the id was already queued,
                    // so it is not reported twice.
                    if (isDeleteContentUriNeeded(allContactLookupHashSet, rawContactId)) {
                        if (!mRemoveContactIds.contains(rawContactId)) {
                            if (mInsertContactIds.contains(rawContactId)) {
                                mInsertContactIds.remove(rawContactId);
                            }
                            if (mUpdateContactIds.contains(rawContactId)) {
                                mUpdateContactIds.remove(rawContactId);
                            }
                            mRemoveContactIds.add(rawContactId);
                            SAContactB1SecLog.i(TAG, "Delete RawContactID: " + rawContactId);
                            mRawContactIdDisplayNames.remove(rawContactId);
                        }
                        it.remove();
                    }
                }
            } else {
                // An empty database means every known raw contact was deleted, so all keys are
                // queued for removal and the map is emptied.
                Iterator it2 = mRawContactIdToCreationTimeHash.keySet().iterator();
                while (it2.hasNext()) {
                    String rawContactId = (String) it2.next();
                    if (!mRemoveContactIds.contains(rawContactId)) {
                        if (mInsertContactIds.contains(rawContactId)) {
                            mInsertContactIds.remove(rawContactId);
                        }
                        if (mUpdateContactIds.contains(rawContactId)) {
                            mUpdateContactIds.remove(rawContactId);
                        }
                        mRemoveContactIds.add(rawContactId);
                        mRawContactIdDisplayNames.remove(rawContactId);
                    }
                    it2.remove();
                }
            }
            rawContactsData.clear();
        }
    }

    /**
     * True when the raw contact id is absent from the current set, which marks it deleted.
     */
    private boolean isDeleteContentUriNeeded(HashSet<String> hashSet, String rawContactId) {
        return !hashSet.contains(rawContactId);
    }

    /**
     * Classifies rows on the contact-id timestamp path. A row is an insert when its raw id is not
     * in the persisted map or its contact id is not in this query's map; otherwise it is an update
     * stamped with the contact's timestamp. Each row's display name is refreshed either way.
     */
    private void handleInsertAndUpdateType(ArrayList<RawContactsData> rawContacts, boolean isFirstTime, boolean updateLastTime) {
        // The new watermark is the timestamp of element 0 of the latest query list, so that list's
        // order decides how far the watermark moves.
        if (updateLastTime && ContactIdTimeStampModelList.size() > 0) {
            mLastUpdateTime = ContactIdTimeStampModelList.get(0).getLastUpdatedTimeStamp();
        }
        SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Now mLastUpdateTime=" + mLastUpdateTime + "<-isHostSamsung->" + isHostSamsung);
        for (int i = 0; i < rawContacts.size(); i++) {
            RawContactsData rawContactsData = rawContacts.get(i);
            String rawContactId = rawContactsData.getRawContactId();
            String contactId = rawContactsData.getContactId();
            boolean containsKey = mRawContactIdToCreationTimeHash.containsKey(rawContactId);
            String displayName = rawContactsData.getDisplayName();
            mRawContactIdDisplayNames.put(rawContactId, displayName);
            if (!containsKey || !mContactIdToCreationTimeHashMap.containsKey(contactId)) {
                SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Case insert rawContactId=" + rawContactId);
                if (!mInsertContactIds.contains(rawContactId)) {
                    mInsertContactIds.add(rawContactId);
                }
                // A new raw contact takes its contact's timestamp when known, otherwise the
                // current watermark, so the later past-date check has a value to compare.
                if (mContactIdToCreationTimeHashMap.containsKey(contactId)) {
                    mRawContactIdToCreationTimeHash.put(rawContactId, mContactIdToCreationTimeHashMap.get(contactId));
                } else {
                    mRawContactIdToCreationTimeHash.put(rawContactId, mLastUpdateTime);
                }
            } else {
                long updatedTimeStamp = mContactIdToCreationTimeHashMap.get(contactId).longValue();
                SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
                if (!mUpdateContactIds.contains(rawContactId)) {
                    mUpdateContactIds.add(rawContactId);
                    // An id already queued as insert is taken off the insert list only when the
                    // new timestamp is newer than the stored one. For example, stored 100 and new
                    // 120 leave it only in updates.
                    if (mInsertContactIds.contains(rawContactId) && updatedTimeStamp > mRawContactIdToCreationTimeHash.get(rawContactId).longValue()) {
                        mInsertContactIds.remove(rawContactId);
                    }
                }
                mRawContactIdToCreationTimeHash.put(rawContactId, Long.valueOf(updatedTimeStamp));
            }
            // With the first-time flag set, the first 50 inserts
            // (NUMBER_OF_CONTACTS_IN_FIRST_FILE) are sent at once, so the peer gets an early file.
            // Clearing isFirstTime limits this to one early send per call.
            if (isFirstTime && mInsertContactIds.size() == NUMBER_OF_CONTACTS_IN_FIRST_FILE) {
                handleDBJsonSend();
                isFirstTime = false;
            }
        }
    }

    /**
     * Classifies rows on the creation-time path purely by whether the raw id is already a key,
     * then stores each row's creation time. The watermark becomes the first row's creation time,
     * and callers pass a non-empty list.
     */
    private void handleInsertAndUpdateTypeSamsungDevices(ArrayList<RawContactsData> rawContacts, boolean isFirstTime, boolean updateLastTime) {
        if (rawContacts != null) {
            RawContactsData rawContactsData = rawContacts.get(0);
            if (updateLastTime) {
                mLastUpdateTime = rawContactsData.getCreation_time();
            }
            SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Now mLastUpdateTime=" + mLastUpdateTime + "<--isHostSamsung-->" + isHostSamsung);
            for (int i = 0; i < rawContacts.size(); i++) {
                RawContactsData rawContactsData2 = rawContacts.get(i);
                String rawContactId = rawContactsData2.getRawContactId();
                long creation_time = rawContactsData2.getCreation_time();
                boolean containsKey = mRawContactIdToCreationTimeHash.containsKey(rawContactId);
                String displayName = rawContactsData2.getDisplayName();
                mRawContactIdDisplayNames.put(rawContactId, displayName);
                if (containsKey) {
                    SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
                    if (!mUpdateContactIds.contains(rawContactId)) {
                        mUpdateContactIds.add(rawContactId);
                        // As in handleInsertAndUpdateType, a queued insert stays queued unless the
                        // creation time is newer than the stored one.
                        if (mInsertContactIds.contains(rawContactId) && creation_time > mRawContactIdToCreationTimeHash.get(rawContactId).longValue()) {
                            mInsertContactIds.remove(rawContactId);
                        }
                    }
                } else {
                    SAContactB1SecLog.d(TAG, "handleInsertAndUpdateType() Case insert rawContactId=" + rawContactId);
                    if (!mInsertContactIds.contains(rawContactId)) {
                        mInsertContactIds.add(rawContactId);
                    }
                }
                mRawContactIdToCreationTimeHash.put(rawContactId, Long.valueOf(creation_time));
                if (isFirstTime && mInsertContactIds.size() == NUMBER_OF_CONTACTS_IN_FIRST_FILE) {
                    handleDBJsonSend();
                    isFirstTime = false;
                }
            }
            return;
        }
        SAContactB1SecLog.d(TAG, "handleInsertAndUpdateTypeSamsungDevices cursor is null");
    }

    /**
     * Receives generator results. Photo results are wrapped under the update key and delivered at
     * once. Other results either collect into one combined object, delivered once every expected
     * type has arrived, or, during a split, go out immediately as a chunk object with metadata.
     */
    @Override
    public void onChangeTypeLoadComplete(JSONObject jSONObject, String changeType) {
        if (changeType.equals("photo")) {
            SAContactB1SecLog.i(TAG, "onChangeTypeLoadComplete() Case:Photo");
            mPhotoJSONObjectToSend = new JSONObject();
            try {
                mPhotoJSONObjectToSend.put(SAContactB2Constants.CHANGE_TYPE_UPDATE, jSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mDBModelChangeListener != null) {
                mDBModelChangeListener.onContactPhotoLoadComplete(mPhotoJSONObjectToSend);
            }
            mPhotoJSONObjectToSend = null;
            return;
        }
        SAContactB1SecLog.d(TAG, "mNumberOfChangeTypeHandle: " + mNumberOfChangeTypeHandle + ", mNumberOfChangeTypeToHandle: " + mNumberOfChangeTypeToHandle);
        // A count of 0 marks the first result of a send, so earlier results cannot leak into the
        // new object.
        if (mNumberOfChangeTypeHandle == 0) {
            mJSONObjectToSend = new JSONObject();
        }
        if (!mIsMultipleFileTransferInProgress) {
            SAContactB1SecLog.d(TAG, "onChangeTypeLoadComplete() Case:SINGLE FILE TRANSFER");
            try {
                mJSONObjectToSend.put(changeType, jSONObject);
                SAContactB1SecLog.d(TAG, "mJSONObjectToSend: " + mJSONObjectToSend.length());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            this.mNumberOfChangeTypeHandle++;
            if (this.mNumberOfChangeTypeHandle == this.mNumberOfChangeTypeToHandle && mDBModelChangeListener != null) {
                // The second argument is the number of inserts in this send. For example, an
                // insert index of 4 reports 5, and -1 reports 0.
                mDBModelChangeListener.onDataModelLoadComplete(mJSONObjectToSend, this.mInsertListIndexHandled + 1);
            }
        } else {
            SAContactB1SecLog.d(TAG, "onChangeTypeLoadComplete() Case:MULTIPLE FILE TRANSFER");
            this.mNumberOfMultipleFilesForATypeHandled++;
            JSONObject chunkObject = new JSONObject();
            try {
                // Every chunk carries metadata built from the insert index, whatever the change
                // type of the chunk.
                JSONObject metaData = new SAContactB2MetaDataBuilderModel(mInsertListIndexHandled, 1, 0).toJSON();
                chunkObject.put(changeType, jSONObject);
                chunkObject.put(SAContactB2Constants.META_DATA, metaData);
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            if (mDBModelChangeListener != null) {
                mDBModelChangeListener.onMultipleFileChangeTypeLoadComplete(chunkObject, NUMBER_OF_CONTACTS_TO_SEND_IN_ONE_FILE);
            }
            // Once as many chunks as size / 1001 have arrived, the split is marked done and later
            // results take the single-file route. For example, with 2500 ids that happens after
            // the second chunk.
            if (this.mNumberOfMultipleFilesForAType == this.mNumberOfMultipleFilesForATypeHandled) {
                this.mNumberOfMultipleFilesForATypeHandled = 0;
                mIsMultipleFileTransferInProgress = false;
            }
        }
    }

    /**
     * Removes the covered ids from the front of one type's list. The count is the handled index +
     * 1, and the loop stops early if the list runs out. Insert and update ids move to the photo
     * list; delete ids are simply dropped. An unknown type changes nothing.
     */
    private void removeChangeTypeEntries(String changeType) {
        if (mContactIdsToCheckForPhotos == null) {
            mContactIdsToCheckForPhotos = new ArrayList(0);
        }
        int i;
        if (SAContactB2Constants.CHANGE_TYPE_INSERT.equals(changeType)) {
            for (i = 0; i <= mInsertListIndexHandled; i++) {
                if (mInsertContactIds.size() > 0) {
                    if (!mContactIdsToCheckForPhotos.contains(mInsertContactIds.get(0))) {
                        mContactIdsToCheckForPhotos.add(mInsertContactIds.get(0));
                    }
                    mInsertContactIds.remove(0);
                }
            }
            return;
        } else if (SAContactB2Constants.CHANGE_TYPE_UPDATE.equals(changeType)) {
            for (i = 0; i <= mUpdateListIndexHandled; i++) {
                if (mUpdateContactIds.size() > 0) {
                    if (!mContactIdsToCheckForPhotos.contains(mUpdateContactIds.get(0))) {
                        mContactIdsToCheckForPhotos.add(mUpdateContactIds.get(0));
                    }
                    mUpdateContactIds.remove(0);
                }
            }
            return;
        } else if (SAContactB2Constants.CHANGE_TYPE_DELETE.equals(changeType)) {
            for (i = 0; i <= mRemoveListIndexHandled; i++) {
                if (mRemoveContactIds.size() > 0) {
                    mRemoveContactIds.remove(0);
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Runs after the peer finished a transfer. For each list it removes the ids that send covered,
     * queues insert and update ids for photos and resets the index to -1, so a second call removes
     * nothing. Ids added after the send stay queued. For example, 7 inserts with index 4 leave the
     * last 2.
     */
    private void clearChangeTypeAndInitPhotoList() {
        int i;
        SAContactB1SecLog.d(TAG, "clearChangeTypeAndInitPhotoList() FRESH data sets");
        if (mContactIdsToCheckForPhotos == null) {
            mContactIdsToCheckForPhotos = new ArrayList(0);
        }
        if (mInsertContactIds != null && mInsertContactIds.size() > 0) {
            for (i = 0; i <= mInsertListIndexHandled; i++) {
                if (mInsertContactIds.size() > 0) {
                    if (mInsertContactIds.get(0) != null && !mContactIdsToCheckForPhotos.contains(mInsertContactIds.get(0))) {
                        mContactIdsToCheckForPhotos.add(mInsertContactIds.get(0));
                    }
                    mInsertContactIds.remove(0);
                }
            }
            // An index is reset only when its list was non-empty, so an empty list keeps its old
            // index.
            mInsertListIndexHandled = -1;
        }
        if (mUpdateContactIds != null && mUpdateContactIds.size() > 0) {
            for (i = 0; i <= mUpdateListIndexHandled; i++) {
                if (mUpdateContactIds.size() > 0) {
                    if (mUpdateContactIds.get(0) != null && !mContactIdsToCheckForPhotos.contains(mUpdateContactIds.get(0))) {
                        mContactIdsToCheckForPhotos.add(mUpdateContactIds.get(0));
                    }
                    mUpdateContactIds.remove(0);
                }
            }
            mUpdateListIndexHandled = -1;
        }
        if (mRemoveContactIds != null && mRemoveContactIds.size() > 0) {
            for (i = 0; i <= mRemoveListIndexHandled; i++) {
                if (mRemoveContactIds.size() > 0) {
                    mRemoveContactIds.remove(0);
                }
            }
            mRemoveListIndexHandled = -1;
        }
    }

    /**
     * Starts photo preparation for the collected ids. The list is not emptied here, so later
     * completions add to it and calling again rechecks the same ids.
     */
    public void startPhotoModelPrepare() {
        SAContactB1SecLog.d(TAG, "startPhotoModelPrepare()");
        if (mContactIdsToCheckForPhotos.size() > 0) {
            preparePhotoModelForType(mContactIdsToCheckForPhotos);
        } else {
            mPhotoJSONObjectToSend = null;
        }
    }

    /**
     * Only a completed transfer drops the sent ids. A failed one leaves them queued for the next
     * handleDBJsonSend.
     */
    public void isDataModelFileTransferComplete(boolean isFileTransferComplete) {
        SAContactB1SecLog.d(TAG, "isDataModelFileTransferComplete()");
        if (isFileTransferComplete) {
            clearChangeTypeAndInitPhotoList();
        }
    }

    /**
     * Only the first call creates the worker. Later restarts go through initHandlerThread
     * directly.
     */
    private void initHandler() {
        if (mHandler == null) {
            SAContactB1SecLog.d(TAG, "--inside initHandler--");
            initHandlerThread();
        }
    }

    /**
     * Every call starts a new thread and builds a new handler on its looper.
     * HandlerThread.getLooper waits until that looper exists, so the handler is ready when this
     * returns.
     */
    private void initHandlerThread() {
        SAContactB1SecLog.d(TAG, "--inside initHandlerThread--");
        if (mHandler != null) {
            SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
        }
        lHandlerThread = new HandlerThread(HANDLER_THREAD_FOR_DB_MODEL);
        lHandlerThread.start();
        mHandler = new DBChangeHandler(lHandlerThread.getLooper());
    }

    /**
     * Full current raw contact list used by fetchData's checks. The query is non-sync, and outside
     * the creation-time path it also rebuilds the contact id map.
     */
    private ArrayList<RawContactsData> getAllContacts() {
        ArrayList rawContactsData;
        if (!isHostSamsung || !isAndroidSdkBelow18) {
            rawContactsData = contactSyncManager.getUpdatedRawContactsDataUsingContactIds(getIdsString(getAllContacts(false, false)));
        } else {
            rawContactsData = contactSyncManager.getRawContactsData(false, mLastUpdateTime);
        }
        return rawContactsData;
    }

    /**
     * Walks the list from the end, queuing each raw id missing from the map as an insert with its
     * creation time. It stops once the map size equals the list size; for example, with 98 keys
     * and 100 rows it stops after the second missing id. It returns whether anything was queued.
     */
    private boolean fillMissedContactsSdkBelow18(ArrayList<RawContactsData> rawContacts) {
        SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkBelow18--");
        boolean hasMissedContacts = false;
        if (rawContacts.size() > 0) {
            for (int i = rawContacts.size() - 1; i >= 0; i--) {
                RawContactsData rawContactsData = rawContacts.get(i);
                String rawContactId = rawContactsData.getRawContactId();
                long creation_time = rawContactsData.getCreation_time();
                if (!mRawContactIdToCreationTimeHash.containsKey(rawContactId)) {
                    mInsertContactIds.add(rawContactId);
                    SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: " + rawContactId);
                    mRawContactIdToCreationTimeHash.put(rawContactId, Long.valueOf(creation_time));
                    SAContactB1SecLog.d(TAG, "--this is missed id--" + rawContactId);
                    hasMissedContacts = true;
                    if (mRawContactIdToCreationTimeHash.size() == rawContacts.size()) {
                        SAContactB1SecLog.d(TAG, "--size of map and cursos is same calling break--");
                        break;
                    }
                }
            }
        } else {
            SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkBelow18-- cursor size is 0");
        }
        SAContactB1SecLog.d(TAG, "fillMissedData mLastUpdateTime " + mLastUpdateTime);
        return hasMissedContacts;
    }

    /**
     * Same walk as the creation-time version, but a missing id enters the map only when its
     * contact id is in the latest query's map. Otherwise the id is queued without growing the map,
     * and the size-based early stop is not reached through it.
     */
    private boolean fillMissedContactsSdkAbove18(ArrayList<RawContactsData> rawContacts) {
        SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkAbove18--");
        boolean hasMissedContacts = false;
        if (rawContacts.size() > 0) {
            for (int i = rawContacts.size() - 1; i >= 0; i--) {
                RawContactsData rawContactsData = rawContacts.get(i);
                String rawContactId = rawContactsData.getRawContactId();
                String contactId = rawContactsData.getContactId();
                if (!mRawContactIdToCreationTimeHash.containsKey(rawContactId)) {
                    mInsertContactIds.add(rawContactId);
                    SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: " + rawContactId);
                    if (mContactIdToCreationTimeHashMap.containsKey(contactId)) {
                        mRawContactIdToCreationTimeHash.put(rawContactId, mContactIdToCreationTimeHashMap.get(contactId));
                    }
                    SAContactB1SecLog.d(TAG, "--this is missed id--" + rawContactId);
                    hasMissedContacts = true;
                    if (mRawContactIdToCreationTimeHash.size() == rawContacts.size()) {
                        SAContactB1SecLog.d(TAG, "--size of map and cursos is same calling break--");
                        break;
                    }
                }
            }
        } else {
            SAContactB1SecLog.d(TAG, "--fillMissedContactsSdkAbove18--cursor size is 0");
        }
        SAContactB1SecLog.d(TAG, "fillMissedData mLastUpdateTime " + mLastUpdateTime);
        return hasMissedContacts;
    }

    /**
     * Queues an update for each raw contact whose stored timestamp differs from its contact's
     * current timestamp, unless the contact id is in the manager's skipped list. Ids missing from
     * either map are only logged. A null skipped list counts as empty.
     */
    private boolean getPastDateUpdatedDataAbove18(ArrayList<RawContactsData> rawContacts) {
        SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataAbove18-");
        ArrayList skippedContacts = contactSyncManager.getmSkippedContacts();
        if (skippedContacts == null) {
            skippedContacts = new ArrayList();
        }
        boolean hasUpdates = false;
        if (rawContacts.size() > 0) {
            for (int i = rawContacts.size() - 1; i >= 0; i--) {
                RawContactsData rawContactsData = rawContacts.get(i);
                String rawContactId = rawContactsData.getRawContactId();
                String contactId = rawContactsData.getContactId();
                if (!mRawContactIdToCreationTimeHash.containsKey(rawContactId) || !mContactIdToCreationTimeHashMap.containsKey(contactId)) {
                    SAContactB1SecLog.e(TAG, "second elserawContactId-->" + rawContactId + "<-contactId->" + contactId);
                } else if (!(mContactIdToCreationTimeHashMap.get(contactId).longValue() == mRawContactIdToCreationTimeHash.get(rawContactId).longValue() || skippedContacts.contains(contactId))) {
                    SAContactB1SecLog.d(TAG, "past time handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
                    mUpdateContactIds.add(rawContactId);
                    mRawContactIdToCreationTimeHash.put(rawContactId, mContactIdToCreationTimeHashMap.get(contactId));
                    hasUpdates = true;
                }
            }
        } else {
            SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataAbove18- cursor size is 0");
        }
        return hasUpdates;
    }

    /**
     * Queues an update for each known raw contact whose creation time differs from the stored one,
     * and stores the new time. Unknown ids are ignored because fillMissedContactsSdkBelow18
     * handles them.
     */
    private boolean getPastDateUpdatedDataBelow18(ArrayList<RawContactsData> rawContacts) {
        SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataBelow18-");
        boolean hasUpdates = false;
        if (rawContacts.size() > 0) {
            for (int i = rawContacts.size() - 1; i >= 0; i--) {
                RawContactsData rawContactsData = rawContacts.get(i);
                String rawContactId = rawContactsData.getRawContactId();
                long creation_time = rawContactsData.getCreation_time();
                if (mRawContactIdToCreationTimeHash.containsKey(rawContactId) && creation_time != mRawContactIdToCreationTimeHash.get(rawContactId).longValue()) {
                    SAContactB1SecLog.d(TAG, "past time handleInsertAndUpdateType() Case UPDATE rawContactId=" + rawContactId);
                    mUpdateContactIds.add(rawContactId);
                    mRawContactIdToCreationTimeHash.put(rawContactId, Long.valueOf(creation_time));
                    hasUpdates = true;
                }
            }
        } else {
            SAContactB1SecLog.d(TAG, "-getPastDateUpdatedDataBelow18-cursor size is 0");
        }
        return hasUpdates;
    }

    /**
     * Stores the flag for the next photo generator and also pushes it to the current one if one
     * exists.
     */
    public void setSendChangedPhotoOnly(boolean changedPhotoOnly) {
        sendChangedPhotoOnly = changedPhotoOnly;
        if (tableModelBuilder != null) {
            SAContactB1SecLog.d(TAG, "tableModelBuilder not null!->" + changedPhotoOnly);
            tableModelBuilder.setSendChangedPhotoOnly(changedPhotoOnly);
            return;
        }
        SAContactB1SecLog.d(TAG, "tableModelBuilder is null!");
    }

    /**
     * Passes a comma-separated contact id string to the manager and returns its raw contact rows
     * unchanged.
     */
    public ArrayList<RawContactsData> getRawContactArrayListUsingContactId(StringBuilder sb) {
        return contactSyncManager.getUpdatedRawContactsDataUsingContactIds(sb);
    }

    public StringBuilder getValidRawContactIds(StringBuilder sb) {
        return contactSyncManager.getValidRawContactIds(sb);
    }

    /**
     * Quits the looper, so queued messages never run, then clears the handler.
     * contactsDataOnChange and initContactModelProvider create a new thread when needed, while
     * setValidConnection alone does not.
     */
    public void stopHandler() {
        if (lHandlerThread != null) {
            lHandlerThread.getLooper().quit();
            lHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
