/*
 * Keeps an in-memory mirror of call-log ids and their cached names, and turns call-log changes
 * into JSON change sets (insert, update, delete) for a listener; it also answers requests for the
 * full id list and for the records of given ids over a provider connection. The public entry
 * points post messages to one background HandlerThread, and its LogsHandler runs fetchData,
 * fetchAllLogID or fetchRecordsForLogID, so queued work touches the id lists, the name map and
 * mLastUpdateTime on that thread. fetchData compares LogsSyncManager results with
 * mLogsIdToCachedNameHashMap and fills mInsertIds, mUpdateIds and mRemoveIds. handleDBJsonSend
 * then builds mLogsJSONToSend from those lists and empties them. The map's keys and
 * mLastUpdateTime are saved to shared preferences by setSharedPreference and read back by
 * initParams, and multi-SIM detection decides the sim id written on each row.
 */
package com.samsung.accessory.goproviders.sacontact.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.samsung.accessory.contactsdk.LogsSyncManager;
import com.samsung.accessory.contactsdk.SAContactSecurityManager;
import com.samsung.accessory.contactsdk.constants.AllCallLogs;
import com.samsung.accessory.contactsdk.constants.CallLogsInfo;
import com.samsung.accessory.goproviders.sacontact.SAContactB2ContactProviderImpl;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2LogRowModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2LogsTableBuilderModel;
import com.samsung.accessory.goproviders.sacontact.datamodel.SAContactB2MetaDataBuilderModel;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2ContactFile;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Utils;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2LogsModelLoader {

    private static final String TAG = "SALogsModelLoader";
    private static final String LOG_HANDLER_THREAD_FOR_DB_MODEL = "log_handler_thread_for_Send_db_model";

    /**
     * System property read by isMultiSimConfigEnabled on API levels above 20; the config counts as
     * multi-SIM when its value matches one of the three mode strings below.
     */
    private static final String PROPERTY_MULTI_SIM_CONFIG = "persist.radio.multisim.config";
    private static final String DSDA = "dsda";
    private static final String DSDS = "dsds";
    private static final String TSTS = "tsts";
    /**
     * System service names probed by isMultiSimConfigEnabled on API level 20 and below; multi-SIM
     * is assumed when either service is present.
     */
    private static final String MULTISIM_PHONE = "phone" + "_msim";
    private static final String SECONDARY_PHONE = "phone2";

    /**
     * Both flags are static, so every loader instance shares them; the constructor sets
     * isSamsungDevice and initParams sets sMultiSimDevice, so the last instance to initialise
     * decides the values for all.
     */
    private static boolean sMultiSimDevice;
    private static boolean isSamsungDevice;

    /**
     * Largest number of ids placed in one IN (...) selection by getLogsListModelForType; larger id
     * lists are split into batches of this size.
     */
    private static final int LOGS_IN_SINGLE_DATA_QUERY = 200;

    private Context mContext;
    private boolean mIsValidConnection = false;
    /**
     * -1 is the value before any sync and after every log has been removed. It is raised by
     * handleInsertType, fillMissedData and the row builders, and passed to
     * LogsSyncManager.getAllLogs on each fetch.
     */
    private long mLastUpdateTime = -1L; //initial updated to last time calllog synced
    /**
     * Pending change ids, filled by fetchData and emptied by freshLogsChangeTypeIdsList once
     * handleDBJsonSend has handed them to the listener.
     */
    private ArrayList<String> mInsertIds;
    private ArrayList<String> mUpdateIds;
    private ArrayList<String> mRemoveIds;
    private JSONObject mLogsJSONToSend;
    /**
     * Mirror of the logs already known here, mapping id to cached name; a null name is stored as
     * "". Ids restored from preferences start with "", so the first comparison can report them as
     * updated.
     */
    private HashMap<String /*id*/, String /*cached name*/> mLogsIdToCachedNameHashMap;

    /**
     * Index of the last entry of each list that went into the current JSON;
     * freshLogsChangeTypeIdsList removes entries 0 through this index, then resets it to -1.
     */
    private int mInsertListIndexHandled;
    private int mUpdateListIndexHandled;
    private int mRemoveListIndexHandled;

    private LogsSyncManager logsSyncManager;

    /**
     * Message codes 0 to 3, dispatched by LogsHandler.handleMessage.
     */
    private final int MSG_CHANGE = 0;
    private final int MSG_FETCH_ALL_LOG_IDS = MSG_CHANGE + 1;
    private final int MSG_FETCH_REC_FOR_LOG_IDS = MSG_FETCH_ALL_LOG_IDS + 1;
    private final int MSG_FIRST_TIME_PREPARE = MSG_FETCH_REC_FOR_LOG_IDS + 1;

    private HandlerThread lHandlerThread;
    private Handler mHandler;

    private LogsModelBuilderListener mLogsModelBuilderListener;

    /**
     * Bundles the requested id string with its connection, because Message.obj carries a single
     * object to fetchRecordsForLogID.
     */
    private static class LogConnection {
        String mLogIDStr;
        SAContactB2ContactProviderImpl.SAContactsProviderConnection mSocketCurrentConnection;
        public LogConnection(String idStr, SAContactB2ContactProviderImpl.SAContactsProviderConnection conn) {
            mLogIDStr = idStr;
            mSocketCurrentConnection = conn;
        }
    }

    /**
     * Callbacks to the owner. onLogsModelLoadComplete receives the change-set JSON,
     * sendLogsFileInSocket receives the path of an encrypted record file, and
     * sendResponseMissedCallNotification receives the result of the missed-call check.
     */
    public interface LogsModelBuilderListener {
        void onLogsModelLoadComplete(JSONObject jMsg);
        void sendLogsFileInSocket(String filePath);
        void sendResponseMissedCallNotification(boolean shouldNotify);
    }

    public long getmLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setmLastUpdateTime(long mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }

    public boolean isValidConnection() {
        return mIsValidConnection;
    }

    public void setValidConnection(boolean isValidConnection) {
        this.mIsValidConnection = isValidConnection;
    }

    /**
     * isSamsungDevice is set before LogsSyncManager is built, because the manager takes it as an
     * argument. initParams runs last, on the calling thread, and reads preferences and the
     * multi-SIM state; MSG_FIRST_TIME_PREPARE runs it again on the handler thread.
     */
    public SAContactB2LogsModelLoader(Context context,
            LogsModelBuilderListener listener) {
        SAContactB1SecLog.v(TAG, "LogsModelLoader Constructor");
        mContext = context;
        isSamsungDevice = SAContactB2Utils.isSamsungDevice();
        logsSyncManager = new LogsSyncManager(context, isSamsungDevice);
        initHandler();
        mLogsModelBuilderListener = listener;
        initParams();
    }

    /**
     * Queues an incremental sync (MSG_CHANGE) only while the connection is flagged valid;
     * otherwise the change notice is dropped and not replayed later.
     */
    public void logsDataOnChange() {
        SAContactB1SecLog.d(TAG, "inside logsDataOnChange");
        if (isValidConnection()) {
            SAContactB1SecLog.d(TAG, "onChange() Valid Connection");

            // The thread may have been stopped by stopHandler or may have died, so a new
            // HandlerThread and LogsHandler are created before the message is posted; otherwise
            // mHandler could be null or bound to a dead looper.
            if (lHandlerThread == null || !lHandlerThread.isAlive()) {

                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }

                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
                        + lHandlerThread);

                initHandlerThread();
            }

            Message msg = mHandler.obtainMessage(MSG_CHANGE);
            mHandler.sendMessage(msg);
        } else {
            SAContactB1SecLog.e(TAG, "No Connection , onChange() will not be performed");
        }
    }

    /**
     * With a false flag nothing is queued. With true, MSG_FIRST_TIME_PREPARE resets state from
     * preferences and runs fetchData(true) on the handler thread.
     */
    public void initLogModelLoader(boolean isValidConnection) {
        SAContactB1SecLog.d(TAG, "-----inside---initLogModelLoader------" + isValidConnection);
        if (isValidConnection) {

            if (lHandlerThread == null || !lHandlerThread.isAlive()) {

                if (mHandler != null) {
                    SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
                }

                SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
                        + lHandlerThread);

                initHandlerThread();
            }

            Message msg = mHandler.obtainMessage(MSG_FIRST_TIME_PREPARE);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Resets every pending list and the name map, then restores the saved state. For example, a
     * saved id set {"5","9"} becomes the map {5:"", 9:""}, and mLastUpdateTime takes the saved
     * value, or -1 if none was saved.
     */
    private void initParams() {
        SAContactB1SecLog.d(TAG, "initParams");
        sMultiSimDevice = isMultiSimDevice();
        SAContactB1SecLog.d(TAG, "sMultiSimDevice-->" + sMultiSimDevice);
        mLastUpdateTime = -1L;
        mInsertIds = new ArrayList<String>(0);
        mUpdateIds = new ArrayList<String>(0);
        mRemoveIds = new ArrayList<String>(0);
        mLogsJSONToSend = new JSONObject();
        mLogsIdToCachedNameHashMap = new HashMap<String, String>(0);
        SharedPreferences preference = mContext.getSharedPreferences(
                SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
        mLastUpdateTime = preference.getLong(SAContactB2Constants.LAST_UPDATED_TIME_CALL_LOGS, -1L);
        Set<String> logsIdList = preference.getStringSet(SAContactB2Constants.LOGS_ID_LIST,
                null);
        // With no saved id set, the map stays empty, so a later non-first fetch treats every
        // current log as missing and fillMissedData queues them as inserts.
        if (null != logsIdList) {
            Iterator<String> iterator = logsIdList.iterator();
            while (iterator.hasNext()) {
                mLogsIdToCachedNameHashMap.put(iterator.next(), "");
            } 
        }
    }
    /**
     * Gets the logs returned by getAllLogs for mLastUpdateTime plus the full log list. A non-empty
     * first result is handled as inserts or updates; an empty one makes the full list drive delete
     * and rename detection. It then backfills unknown ids and hands any pending changes to the
     * listener.
     */
    public void fetchData(boolean isFirstTimeLoad) {

        SAContactB1SecLog.d(TAG, "fetchData() isFirstTimeLoad " + isFirstTimeLoad);

        ArrayList<CallLogsInfo> c = logsSyncManager.getAllLogs(
                isFirstTimeLoad, mLastUpdateTime);

        if (null == c) {
            return;
        }

        SAContactB1SecLog.d(TAG, "fetchData() c.getCount()" + c.size()
                + "<--mLastUpdateTime-->" + mLastUpdateTime);

        ArrayList<CallLogsInfo> allLogsCursor = logsSyncManager.getAllLogsCursor();

        // Deletes and renames are detected only on passes where getAllLogs returned nothing; a
        // pass with new rows handles only those rows.
        if (c.size() == 0) {
            handleDeleteAndUpdateType(allLogsCursor);
        } else {
            handleInsertType(c);
        }
        c.clear();
        if (allLogsCursor != null && allLogsCursor.size() > 0) {
            SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.size()->"
                            + mLogsIdToCachedNameHashMap.size() + "<--allLogsCursor.getCount()-->"
                            + allLogsCursor.size() + "<--mLastUpdateTime-->" + mLastUpdateTime);
            if (!isFirstTimeLoad) {
                // An empty mirror with a non-empty full list resets the time to -1 before
                // fillMissedData sets it again from the full list.
                if (mLogsIdToCachedNameHashMap.size() == 0) {
                    SAContactB1SecLog.d(TAG, "setmLastUpdateTime(-1) when mLogsIdToCachedNameHashMap.size() == 0");
                    setmLastUpdateTime(-1L);
                }
                // Example: a mirror of 3 ids against 5 current logs means at least 2 logs were
                // never seen, so fillMissedData adds them as inserts.
                if (mLogsIdToCachedNameHashMap.size() < allLogsCursor.size()) {
                    SAContactB1SecLog.d(TAG, "calling fillMissedData");
                    fillMissedData(allLogsCursor);
                }
            }
            allLogsCursor.clear();
        } else {
            SAContactB1SecLog.d(TAG, "allLogsCursor is null or size is empty ");
        }

        // Runs even when no list changed; the listener is still called if mLogsJSONToSend exists.
        handleDBJsonSend();
    }

    /**
     * Builds id to cached-name pairs from the full log list. An exception stops the loop, and the
     * entries added so far are still returned.
     */
    private HashMap<String, String> getAllLogsIdHashMap(
            ArrayList<CallLogsInfo> allLogsCursor) {
        HashMap<String, String> logsHashMap = new HashMap<String, String>(0);

        try {
            for (int i = 0; i < allLogsCursor.size(); i++) {
                CallLogsInfo CallLogsInfo = allLogsCursor.get(i);
                String logId = CallLogsInfo.getId();
                String cachedName = CallLogsInfo.getCachedName();
                logsHashMap.put(logId, cachedName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logsHashMap;
    }

    /**
     * True when the id is no longer in the current log list.
     */
    private boolean isDeleteIdNeeded(HashMap<String, String> remainingContactHashMap,
            String logsId) {
        return !remainingContactHashMap.containsKey(logsId);
    }

    /**
     * Walks the mirror against the current logs. Ids that are gone move to mRemoveIds and leave
     * the mirror, and any pending insert or update for them is dropped. Ids still present are
     * checked for a changed cached name.
     */
    private void handleDeleteAndUpdateType(ArrayList<CallLogsInfo> allLogsCursor) {

        if (allLogsCursor == null) {
            return;
        }

        SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType() allLogsCursor.getCount()"
                + allLogsCursor.size());

        // An empty current list means every log was removed, so the else branch queues every
        // mirrored id for deletion.
        if (allLogsCursor.size() > 0) {

            SAContactB1SecLog.d(TAG, "hallLogsCursor.getCount() > 0");

            HashMap<String, String> remainingContactHashMap = getAllLogsIdHashMap(allLogsCursor);

            Iterator<String> iterator = mLogsIdToCachedNameHashMap.keySet().iterator();
            while (iterator.hasNext()) {

                String id = iterator.next();

                if (isDeleteIdNeeded(remainingContactHashMap, id)) {
                    // An id already queued for removal is not added twice, but it still leaves the
                    // mirror below.
                    if (!mRemoveIds.contains(id)) {
                        if (mInsertIds.contains(id)) {
                            mInsertIds.remove(id);
                        }
                        if (mUpdateIds.contains(id)) {
                            mUpdateIds.remove(id);
                        }
                        mRemoveIds.add(id);
                        SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType Case:REMOVE: " + id);
                    }
                    // Removing through the iterator is needed because the loop walks the map's own
                    // key set; calling map.remove here would throw
                    // ConcurrentModificationException.
                    iterator.remove();
                } else {
                    handleUpdateType(remainingContactHashMap, id);
                }
            }
            if(remainingContactHashMap != null) {
                remainingContactHashMap.clear();
            }
        } else {
            SAContactB1SecLog.d(TAG, "handleDeleteAndUpdateType Case:REMOVE ALL");
            Iterator<String> iterator = mLogsIdToCachedNameHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (!mRemoveIds.contains(id)) {
                    if (mInsertIds.contains(id)) {
                        mInsertIds.remove(id);
                    }
                    if (mUpdateIds.contains(id)) {
                        mUpdateIds.remove(id);
                    }
                    mRemoveIds.add(id);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Queues an update only when the cached name differs. Example: a stored "" and a current "Ann"
     * store "Ann" and add the id; a current null becomes "" and matches a stored "".
     */
    private void handleUpdateType(HashMap<String, String> remainingContactHashMap, String id) {
        if (mLogsIdToCachedNameHashMap.containsKey(id)) {
            String newName = remainingContactHashMap.get(id);
            if (newName == null) {
                newName = "";
            }

            if (!newName.equals(mLogsIdToCachedNameHashMap.get(id))) {
                SAContactB1SecLog.d(TAG, "handleUpdateType Case:UPDATE, name: "
                                + newName + ", old name: "
                                + mLogsIdToCachedNameHashMap.get(id));
                mLogsIdToCachedNameHashMap.put(id, newName);
                SAContactB1SecLog.d(TAG, "handleUpdateType Case:UPDATE: " + id);
                mUpdateIds.add(id);
            }
        }
    }

    /**
     * Ids already in the mirror are queued as updates and unknown ids as inserts, each at most
     * once per pending list. Every row's cached name, or "" for null, is then written into the
     * mirror.
     */
    private void handleInsertType(ArrayList<CallLogsInfo> c) {
        SAContactB1SecLog.d(TAG, "handleInsertType() c.getCount()" + c.size());
        // mLastUpdateTime takes the date of the first row returned, whatever the other rows hold.
        mLastUpdateTime = c.get(0).getDate();
        for (int i = 0; i < c.size(); i++) {

            CallLogsInfo logInfo = c.get(i);
            String logId = logInfo.getId();
            String cachedName = logInfo.getCachedName();

            if (mLogsIdToCachedNameHashMap.containsKey(logId)) {
                if (!mUpdateIds.contains(logId)) {
                    SAContactB1SecLog.d(TAG, "handleInsertType Case:UPDATE: " + logId);
                    mUpdateIds.add(logId);
                }
            } else {
                SAContactB1SecLog.d(TAG, "handleInsertType Case:INSERT before if");
                if (!mInsertIds.contains(logId)) {
                    mInsertIds.add(logId);
                    SAContactB1SecLog.d(TAG, "handleInsertType Case:INSERT: " + logId);
                }
            }
            cachedName = cachedName == null ? "" : cachedName;
            mLogsIdToCachedNameHashMap.put(logId, cachedName);
        }
        c.clear();
    }

    /**
     * Each non-empty list adds one key to mLogsJSONToSend, named by its change type. The listener
     * gets the object, the handled ids are cleared, and the field is set to null, so a later pass
     * with no changes calls nothing.
     */
    private void handleDBJsonSend() {

        int updateListSize = mUpdateIds.size();
        int insertListSize = mInsertIds.size();
        int removeListSize = mRemoveIds.size();
        SAContactB1SecLog.d(TAG, "mUpdateIds.size()-->" + mUpdateIds.size()
                + "mInsertIds.size()-->" + mInsertIds.size() + "mRemoveIds.size()-->"
                + mRemoveIds.size());

        // populate data for std changeType messages
        mInsertListIndexHandled = insertListSize - 1;
        // Size minus one marks the last handled index; for example, 3 pending inserts give 2, and
        // freshLogsChangeTypeIdsList later removes all 3.
        mUpdateListIndexHandled = updateListSize - 1;
        mRemoveListIndexHandled = removeListSize - 1;
        if (insertListSize > 0) {
            SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_INSERT");
            prepareModelForType(mInsertIds,
                    SAContactB2Constants.CHANGE_TYPE_INSERT);
        }

        if (updateListSize > 0) {
            SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_UPDATE");
            prepareModelForType(mUpdateIds,
                    SAContactB2Constants.CHANGE_TYPE_UPDATE);
        }

        if (removeListSize > 0) {
            SAContactB1SecLog.d(TAG, "handleDBJsonSend CHANGE_TYPE_DELETE");
            prepareModelForType(mRemoveIds,
                    SAContactB2Constants.CHANGE_TYPE_DELETE);
        }
        // send the json model to the listener
        if (mLogsJSONToSend != null) {
            // Called on the handler thread; the object is not reused here after the call, because
            // the field is set to null right after.
            mLogsModelBuilderListener.onLogsModelLoadComplete(mLogsJSONToSend);
            freshLogsChangeTypeIdsList();
            mLogsJSONToSend = null;
        }
    }

    /**
     * Builds the rows for one change type, wraps them in a table model under LOGS_TABLE, and
     * stores its JSON under the change-type key. A JSON failure leaves that key unset.
     */
    private void prepareModelForType(ArrayList<String> logIds, String changeType) {
        SAContactB1SecLog.d(TAG, "-SALogs change type called for -->" + changeType);

        // Recreated here because handleDBJsonSend sets the field to null after each send.
        if (mLogsJSONToSend == null) {
            mLogsJSONToSend = new JSONObject();
        }
        // prepare LogsListModel For Type
        JSONArray ltmJsonArray = getLogsListModelForType(logIds,
                changeType);
        SAContactB2LogsTableBuilderModel ltm = new SAContactB2LogsTableBuilderModel(ltmJsonArray,
                SAContactB2Constants.LOGS_TABLE);
        // convert Model into json object
        try {
            JSONObject jsonLogsForChangType = ltm.toJSON();
            mLogsJSONToSend.put(changeType, jsonLogsForChangType);
            SAContactB1SecLog.d(TAG, "Json data = " + mLogsJSONToSend.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Delete rows are built from the ids alone, with no database query. Insert and update rows are
     * fetched in batches of LOGS_IN_SINGLE_DATA_QUERY ids and appended to one array in batch
     * order.
     */
    private JSONArray getLogsListModelForType(ArrayList<String> logIds, String changeType) {
        SAContactB1SecLog.d(TAG, "getLogsListModelForType()");
        JSONArray listJson = new JSONArray();

        if (changeType
                .equals(SAContactB2Constants.CHANGE_TYPE_DELETE)) {

            // create row info model for type delete
            for (int i = 0; i < logIds.size(); i++) {

                SAContactB2LogRowModel rowModel = new SAContactB2LogRowModel(
                        logIds.get(i));

                try {
                        listJson.put(rowModel.toDeleteJSON());
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            return listJson;
        }

        int logIdsSize = logIds.size();
        if (logIds.size() == 0) {
            SAContactB1SecLog.d(TAG, "logIds.size() is 0 return from here");
            return listJson;
        }

        // Ceiling division: 450 ids give 450/200 = 2 remainder 50, so 3 batches covering [0,200),
        // [200,400) and [400,450).
        int noOfThreads = (logIdsSize % LOGS_IN_SINGLE_DATA_QUERY == 0) ? (logIdsSize / LOGS_IN_SINGLE_DATA_QUERY)
                : ((logIdsSize / LOGS_IN_SINGLE_DATA_QUERY) + 1);
        ArrayList<AllCallLogs> externalCursor = null;

        //To fetch more than 200 logs from DB.
        for (int count = 0; count < noOfThreads; count++) {
            int initialWorkIndex = count * LOGS_IN_SINGLE_DATA_QUERY;
            int finalWorkIndex = 0;

            if ((initialWorkIndex + LOGS_IN_SINGLE_DATA_QUERY) <= logIdsSize) {
                finalWorkIndex = initialWorkIndex + LOGS_IN_SINGLE_DATA_QUERY;
            } else {
                finalWorkIndex = logIdsSize;
            }

            int queryStringsSize = finalWorkIndex - initialWorkIndex;

            String[] queryStrings = new String[queryStringsSize];
            int queryStringsIndex = 0;
            // Builds one placeholder per id. The loop adds "?, " for all but the last id, and the
            // last gets "?)", so 3 ids give "_id IN (?, ?, ?)" with queryStrings holding the 3 ids
            // in the same order.
            String selection_args_temp = "_id IN (";
            for (int i = initialWorkIndex; i < finalWorkIndex - 1;) {
                selection_args_temp = selection_args_temp
                        + "?, ";
                queryStrings[queryStringsIndex] = logIds.get(i);
                queryStringsIndex++;
                i++;
            }
            // The last id of the batch fills the final slot, matching the closing "?)"; a batch
            // always holds at least one id, because the list was checked for emptiness above.
            queryStrings[queryStringsIndex] = logIds.get(finalWorkIndex - 1);

            selection_args_temp = selection_args_temp
                    + "?)";

            // The ids are passed as selection arguments, not written into the SQL text, so each id
            // is bound to one "?" placeholder.
            externalCursor = logsSyncManager.getLogsListModelForTypeCursor(selection_args_temp,queryStrings);

            // A null or empty batch result is skipped, and later batches are still fetched.
            if (externalCursor == null || externalCursor.size() < 1) {
                continue;
            }

            prepareTableRowInfoModel(externalCursor,
                    listJson);
            externalCursor.clear();
        }
        if(externalCursor != null) {
            externalCursor.clear();
        }

        return listJson;
    }

    /**
     * Converts each queried row into a JSON row and appends it to listJson. It also raises
     * mLastUpdateTime to the newest parsable date, so a later incremental fetch starts from there.
     */
    private void prepareTableRowInfoModel(ArrayList<AllCallLogs> allLogsCursor,
            JSONArray listJson) {
        SAContactB1SecLog.d(TAG, "prepareTableRowInfoModel()");
        for (int index = 0; index < allLogsCursor.size(); index++) {
            AllCallLogs logCursor = allLogsCursor.get(index);
            String logId = logCursor.getId();
            String callTime = logCursor.getDate();
            // An unparsable date is logged and skipped for the time update; the row is still
            // built.
            Long lastCallTime = new Long(0); 
            try {
                lastCallTime = Long.parseLong(callTime);
                if (mLastUpdateTime < lastCallTime) {
                    mLastUpdateTime = lastCallTime;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String callType = logCursor.getType();
            String number = logCursor.getNumber();
            String cachedName = logCursor.getCachedName();
            String duration = logCursor.getDuration();
            String isEmergency = getEmergencyNumber(number);
            String presentation = logCursor.getPresentation();
            // The reported time is the call's date plus its duration in milliseconds; for example,
            // date 1000 and duration "5" give 6000. If either value fails to parse, the time stays
            // 0.
            Long calltime = 0L;
            try {
                calltime = Long.valueOf(callTime)
                        + Long.valueOf(duration) * 1000L;
            } catch (NumberFormatException e) {
            }
            SAContactB2LogRowModel rowModel = null;
            // Samsung devices carry extra columns (log type, contact ids, lookup uri, CNAP and
            // split names, sim id), so the longer row constructor is used.
            if (isSamsungDevice) {
                String type = logCursor.getLogtype();
                String contactId = logCursor.getContactId();
                String rawContactId = logCursor.getRawContactId();
                String lookupUri = logCursor.getLookupUri();
                String cnapName = logCursor.getCnapName();
                String fName = logCursor.getfName();
                String lName = logCursor.getlName();
                String bName = logCursor.getbName();
                String simId = logCursor.getSimId();
                String simNum = logCursor.getSimNum();
                // Collapses the raw sim id or sim number into the "0", "1" or "2" form, or null,
                // as getSimId decides.
                simId = getSimId(simId, simNum);

                rowModel = new SAContactB2LogRowModel(logId,
                        String.valueOf(calltime), callType, number, cachedName,
                        type, duration, contactId, rawContactId, lookupUri,
                        isEmergency, cnapName, fName, lName, bName, simId, presentation);
            } else {
                rowModel = new SAContactB2LogRowModel(logId,
                        String.valueOf(calltime), callType, number, cachedName,
                        duration, isEmergency, presentation);
            }

            try {
                listJson.put(rowModel.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empties the caller's batch list after use; getLogsListModelForType clears it again,
        // which does no harm.
        allLogsCursor.clear();
    }

    /**
     * Returns "1" when PhoneNumberUtils.isEmergencyNumber accepts the number, else "0"; the string
     * form goes straight into the row model.
     */
    public static String getEmergencyNumber(String number) {
        String emergencyNumber;
        if (PhoneNumberUtils.isEmergencyNumber(number)) {
            SAContactB1SecLog.i(TAG, "EmergencyNumber---->" + number);
            emergencyNumber = "1";
        } else {
            emergencyNumber = "0";
        }
        return emergencyNumber;
    }

    /*
     * AFTER THE CHANGES ARE HANDED TO THE LISTENER, CLEAR THE HANDLED IDS
     * AND RESET THE POINTERS
     */
    public void freshLogsChangeTypeIdsList() {

        SAContactB1SecLog.d(TAG, "freshLogsChangeTypeIdsList()");

        // Removes from the head of each list as many entries as were handled. The size check
        // inside stops the loop early if the list is shorter than the recorded index.
        if ((mInsertIds != null) && (mInsertIds.size() > 0)) {
            for (int i = 0; i <= mInsertListIndexHandled; i++) {
                if(mInsertIds.size() > 0)
                    mInsertIds.remove(0);
            }
            mInsertListIndexHandled = -1;
        }

        if ((mUpdateIds != null) && (mUpdateIds.size() > 0)) {
            for (int i = 0; i <= mUpdateListIndexHandled; i++) {
                if(mUpdateIds.size() > 0)
                    mUpdateIds.remove(0);
            }
            mUpdateListIndexHandled = -1;
        }

        if ((mRemoveIds != null) && (mRemoveIds.size() > 0)) {
            for (int i = 0; i <= mRemoveListIndexHandled; i++) {
                if(mRemoveIds.size() > 0)
                    mRemoveIds.remove(0);
            }
            mRemoveListIndexHandled = -1;
        }
    }

    /**
     * Queues MSG_FETCH_ALL_LOG_IDS with the connection as Message.obj. Unlike logsDataOnChange, it
     * does not check isValidConnection.
     */
    public void prepareAllLogIds(SAContactB2ContactProviderImpl.SAContactsProviderConnection currentSocketConnection) {
        if (lHandlerThread == null || !lHandlerThread.isAlive()) {

            if (mHandler != null) {
                SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
            }

            SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again: "
                    + lHandlerThread);

            initHandlerThread();
        }

        Message msg = mHandler.obtainMessage(MSG_FETCH_ALL_LOG_IDS);
        msg.obj = currentSocketConnection;
        mHandler.sendMessage(msg);
    }

    /*
     * Fetching All Log Ids
     */
    private void fetchAllLogID(SAContactB2ContactProviderImpl.SAContactsProviderConnection currentSocketConnection) {

        // Replies on the given connection with "<RES_GET_ALL_CALL_LOG_IDS>:" followed by each id
        // and a comma, for example "…:4,7,9,". With no logs, only the prefix and colon are sent.
        SAContactB1SecLog.d(TAG, "[Fetching All Log IDs]");

        if (null == currentSocketConnection) {
            return;
        }

        StringBuilder allLogIdString = null;
        ArrayList<CallLogsInfo> allLogsIds = null;
        try {
            allLogsIds = logsSyncManager.getAllLogsIds();
            allLogIdString = new StringBuilder(
                    SAContactB2Constants.RES_GET_ALL_CALL_LOG_IDS);
            allLogIdString.append(":");
            StringBuilder logIDs = allLogIdString;

            // Both branches send the same UTF-8 bytes on CHANNEL_ID; with no logs, the reply
            // carries no ids.
            if (null != allLogsIds && allLogsIds.size() > 0) {

                for (int i = 0; i < allLogsIds.size(); i++) {
                    logIDs.append(allLogsIds.get(i).getId());
                    logIDs.append(",");
                }

                SAContactB1SecLog.d(TAG, "[RESPONSE: REQ_GET_ALL_CALL_LOG_IDS]["
                        + allLogIdString.toString() + "]");

                if (currentSocketConnection != null) {
                    // getBytes("UTF8") names the charset as a string, hence the
                    // UnsupportedEncodingException handler.
                    try {currentSocketConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID,
                            new String(allLogIdString.toString())
                                    .getBytes("UTF8"));
                    SAContactB1SecLog.d(TAG,
                            "Send message = "
                                    + new String(allLogIdString.toString()
                                    .getBytes("UTF8")));
                } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                SAContactB1SecLog.d(TAG,
                        "[RESPONSE: REQ_GET_ALL_CALL_LOG_IDS]["
                                + allLogIdString.toString() + "]");

                if (currentSocketConnection != null) {
                    try {
                        currentSocketConnection.send(SAContactB2ContactProviderImpl.CHANNEL_ID,
                                new String(allLogIdString.toString()).getBytes("UTF8"));
                    SAContactB1SecLog.d(TAG,
                            "Send message = "
                                    + new String(allLogIdString.toString()
                                    .getBytes("UTF8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (allLogsIds != null) {
                allLogsIds.clear();
            }
        }
    }

    /*
     * Queues the request for records of the given log ids
     */
    public void prepareRecordsForLogIds(String log_IDStr, SAContactB2ContactProviderImpl.SAContactsProviderConnection connection) {
        // Recreates the worker thread if needed, then queues MSG_FETCH_REC_FOR_LOG_IDS with the id
        // string and connection bundled in a LogConnection.
        if ((lHandlerThread == null) || !lHandlerThread.isAlive()) {

            if (mHandler != null) {
                SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
            }

            SAContactB1SecLog.e(TAG, "lHandlerThread is null or not alive, initializing it again");

            initHandlerThread();
        }

        Message msg = mHandler.obtainMessage(MSG_FETCH_REC_FOR_LOG_IDS);
        msg.obj = new LogConnection(log_IDStr, connection);
        mHandler.sendMessage(msg);
    }

    /*
     * Fetching Records for Log ID's
     */
    private void fetchRecordsForLogID(LogConnection logConnection) {

        // Looks up the records for the requested id string and records each id and cached name in
        // the mirror. It builds a JSON object holding the table under "REQUEST" plus metadata,
        // encrypts it, writes it to a file, and gives the file path to the listener.
        SAContactB1SecLog.d(TAG, "[Fetching Records for Log ID's][" + logConnection.mLogIDStr + "]");

        if (logConnection.mSocketCurrentConnection == null) {
            return;
        }

        ArrayList<AllCallLogs> infoList = null;
        String log_IDStr = logConnection.mLogIDStr;
        SAContactB2ContactProviderImpl.SAContactsProviderConnection currentSocketConnection = logConnection.mSocketCurrentConnection;
        try {
            infoList = logsSyncManager.fetchRecordsForLogIDCursor(log_IDStr);

            if (null == infoList) {
                return;
            }

            SAContactB2LogRowModel rowModel = null;
            JSONArray logIdArray = new JSONArray();

            for (int i = 0; i < infoList.size(); i++) {

                AllCallLogs logInfo = infoList.get(i);
                String logId = logInfo.getId();
                String callTime = logInfo.getDate();
                Long lastCallTime = new Long(0); 
                try {
                    lastCallTime = Long.parseLong(callTime);
                    // Requested records also advance mLastUpdateTime, so the next incremental
                    // fetch starts after the newest record sent here.
                    if (mLastUpdateTime < lastCallTime) {
                        mLastUpdateTime = lastCallTime;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String callType = logInfo.getType();
                String number = logInfo.getNumber();
                String cachedName = logInfo.getCachedName();
                String duration = logInfo.getDuration();
                String isEmergency = getEmergencyNumber(number);
                String presentation = logInfo.getPresentation();
                Long calltime = 0L;
                try {
                    calltime = Long.valueOf(callTime)
                            + Long.valueOf(duration) * 1000L;
                } catch (NumberFormatException e) {
                }
                if (isSamsungDevice) {
                    String type = logInfo.getLogtype();
                    String contactId = logInfo.getContactId();
                    String rawContactId = logInfo.getRawContactId();
                    String lookupUri = logInfo.getLookupUri();
                    String cnapName = logInfo.getCnapName();
                    String fName = logInfo.getfName();
                    String lName = logInfo.getlName();
                    String bName = logInfo.getbName();
                    String simId = logInfo.getSimId();
                    String simNum = logInfo.getSimNum();
                    simId = getSimId(simId, simNum);

                    rowModel = new SAContactB2LogRowModel(logId,
                            String.valueOf(calltime), callType, number,
                            cachedName, type, duration, contactId,
                            rawContactId, lookupUri, isEmergency,
                            cnapName, fName, lName, bName, simId, presentation);
                } else {
                    rowModel = new SAContactB2LogRowModel(logId,
                            String.valueOf(calltime), callType, number,
                            cachedName, duration, isEmergency, presentation);
                }

                // Each sent record joins the mirror, so a later fetchData sees these ids as known
                // and queues changes to them as updates, not inserts.
                mLogsIdToCachedNameHashMap.put(logId, cachedName == null ? "" : cachedName);

                try {
                    logIdArray.put(rowModel.toJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                rowModel = null;
            }

            SAContactB1SecLog.d(TAG, "[Fetching Records for Log ID's Count]["
                        + infoList.size() + "]<mLastUpdateTime->" + mLastUpdateTime);

            SAContactB2LogsTableBuilderModel model = new SAContactB2LogsTableBuilderModel(
                    logIdArray, SAContactB2Constants.LOGS_TABLE);
            JSONObject allContactsjsonObject = new JSONObject();

            JSONObject jsonLogsJsonObject = model.toJSON();
            // Metadata is built with the fixed values 1, 1, 1 for every such reply.
            JSONObject jsonMetaDataJson = new SAContactB2MetaDataBuilderModel(
                    1, 1, 1).toJSON();

            SAContactB1SecLog.v(TAG, "Request ids info: " + jsonLogsJsonObject.toString());

            allContactsjsonObject
                    .put("REQUEST",
                            jsonLogsJsonObject);
            allContactsjsonObject.put(
                    SAContactB2Constants.META_DATA, jsonMetaDataJson);

            // The JSON text is UTF-8 encoded, then passed through
            // SAContactSecurityManager.encryptData with the shared encryption flag. The file is
            // made with the shared compression flag.
            byte[] _encodedData = SAContactSecurityManager.encryptData(
                    allContactsjsonObject.toString().getBytes("UTF8"), SAContactSecurityManager.isEncryptionSupported);
            SAContactB2ContactFile logFile = new SAContactB2ContactFile(_encodedData,
                    true, SAContactSecurityManager.isComPressionRequired);

            boolean isFileCreated = logFile.makeFile();

            // If the file is not created, nothing is sent, and the only trace is the debug log.
            if (isFileCreated && currentSocketConnection != null) {

                SAContactB1SecLog.d(TAG, "Sending Log file for Fetching Records for Log ID");
                mLogsModelBuilderListener.sendLogsFileInSocket(logFile.getPath());

            } else {

                SAContactB1SecLog.d(TAG, "logFile creation has the problem, "
                                + "Or Socket connection is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (infoList != null) {
                infoList.clear();
            }
        }
    }

    /**
     * Drops the given ids from the mirror; ids not present are only logged. Once the mirror is
     * empty, mLastUpdateTime returns to -1, as before any sync.
     */
    public void removeIdFromMap(ArrayList<String> log_id) {
        SAContactB1SecLog.d(TAG, "inside removeIdFromMap -->"
                        + mLogsIdToCachedNameHashMap);
        for (int idIndex = 0; idIndex < log_id.size(); idIndex++) {
            String currentId = log_id.get(idIndex);
            if (mLogsIdToCachedNameHashMap.containsKey(currentId)) {
                mLogsIdToCachedNameHashMap.remove(currentId);
                SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.containsKey -- >"
                                + currentId);
            } else {
                SAContactB1SecLog.d(TAG,
                        "mLogsIdToCachedNameHashMap. not containsKey -- >"
                                + currentId);
            }
        }
        SAContactB1SecLog.d(TAG, "mLogsIdToCachedNameHashMap.size() -->"
                        + mLogsIdToCachedNameHashMap.size()
                        + "<--getmLastUpdateTime()-->" + getmLastUpdateTime());
        if (mLogsIdToCachedNameHashMap.size() == 0) {
            SAContactB1SecLog.d(TAG, "all logs deleted mLogsIdToCachedNameHashMap.size() == 0  setmLastUpdateTime(-1)");
            setmLastUpdateTime(-1L);
        }
    }

    /**
     * Saves the mirror's id set and mLastUpdateTime under the keys initParams reads. Cached names
     * are not saved, so they come back as "".
     */
    public void setSharedPreference() {
        if (mContext != null && mLogsIdToCachedNameHashMap != null) {
            try {
                SharedPreferences preference = mContext
                        .getSharedPreferences(
                                SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE,
                                Context.MODE_PRIVATE);
                // The key set is a live view of the map, handed straight to putStringSet, and the
                // edit is written synchronously by commit().
                Set<String> logsIdList = mLogsIdToCachedNameHashMap.keySet();
                SharedPreferences.Editor editor = preference.edit();
                editor.putStringSet(SAContactB2Constants.LOGS_ID_LIST,
                        logsIdList);
                editor.putLong(SAContactB2Constants.LAST_UPDATED_TIME_CALL_LOGS,
                        mLastUpdateTime);
                editor.commit();
            } catch (Exception e) {
                SAContactB1SecLog.e(TAG, "Exception at setSharedPreference: "
                                + e.getMessage());
            }
        }
    }

    /**
     * Returns LogsSyncManager's unread missed-call list; a null result is treated by
     * checkUnReadMissedCalls the same as a non-empty one.
     */
    public ArrayList<CallLogsInfo> getUnreadMissedCalls() {
        return logsSyncManager.getUnreadMissedCallsCursor();
    }

    /**
     * Remembers whether the previous check found missed calls, so a non-reconnect check can tell
     * whether the state changed.
     */
    private boolean hasMissedCalls = false;
    /**
     * On reconnect: an empty list returns false; a null or non-empty list returns true. Otherwise:
     * an empty list returns true if the previous check had none and false if it had some; a null
     * or non-empty list returns true. Every path updates hasMissedCalls.
     */
    private boolean checkUnReadMissedCalls(boolean isReConnecting) {
        boolean sendMissedCallNotification = false;
        ArrayList<CallLogsInfo> missedCalls = getUnreadMissedCalls();
        if (missedCalls != null) {
            SAContactB1SecLog.d(TAG, "---size of cursor-->"
                    + missedCalls.size() + "<--isReConnect-->" + isReConnecting);
        }
        if (isReConnecting) {
            if (missedCalls != null && missedCalls.size() == 0) {
                hasMissedCalls = false;
            } else {
                hasMissedCalls = true;
                sendMissedCallNotification = true;
            }
        } else {
            if (missedCalls != null && missedCalls.size() == 0) {
                if (hasMissedCalls) {
                    SAContactB1SecLog.d(TAG, "--no missed call notificaiton send msg to B device--");
                    sendMissedCallNotification = false;
                } else {
                    sendMissedCallNotification = true;
                }
                hasMissedCalls = false;
            } else {
                if (missedCalls != null) {
                    SAContactB1SecLog.d(TAG, "--missed calls are present-->" + missedCalls.size());
                }
                hasMissedCalls = true;
                sendMissedCallNotification = true;
            }
        }
        if (missedCalls != null) {
            missedCalls.clear();
            missedCalls = null;
        }
        return sendMissedCallNotification;
    }

    /**
     * Runs the missed-call check and always passes its result to the listener, whether true or
     * false. MSG_CHANGE calls it after each incremental fetch with isReConnect false.
     */
    public void updateMissedCallsNotificaiton(boolean isReConnect) {
        boolean isMissedCalls = checkUnReadMissedCalls(isReConnect);
        mLogsModelBuilderListener.sendResponseMissedCallNotification(isMissedCalls);
    }

    /**
     * Creates the thread only if no handler exists yet. Later calls go through the isAlive checks
     * in the public methods.
     */
    private void initHandler() {
        if (mHandler == null) {

            SAContactB1SecLog.d(TAG, "--inside initHandler--");
            initHandlerThread();
        }
    }

    /**
     * Starts a fresh HandlerThread and binds a new LogsHandler to its looper. The old handler
     * reference is replaced, so messages still queued on it are not moved over.
     */
    private void initHandlerThread() {

        SAContactB1SecLog.d(TAG, "--inside initHandlerThread--");
        if (mHandler != null){
            SAContactB1SecLog.e(TAG, "mHandler looper: " + mHandler.getLooper());
        }
        lHandlerThread = new HandlerThread(LOG_HANDLER_THREAD_FOR_DB_MODEL);
        lHandlerThread.start();
        mHandler = new LogsHandler(lHandlerThread.getLooper());
    }

    /**
     * Runs each queued request on the worker thread in arrival order, so the shared lists, map and
     * time are not changed by two of these tasks at once.
     */
    private class LogsHandler extends Handler {
        LogsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Incremental sync: fetch and send changes first, then recheck unread missed calls
                // as a non-reconnect check.
                case MSG_CHANGE:
                    fetchData(false);
                    updateMissedCallsNotificaiton(false);
                    break;
                case MSG_FETCH_ALL_LOG_IDS:
                    fetchAllLogID((SAContactB2ContactProviderImpl.SAContactsProviderConnection) msg.obj);
                    break;
                case MSG_FETCH_REC_FOR_LOG_IDS:
                    fetchRecordsForLogID((LogConnection) msg.obj);
                    break;
                // Reloads saved ids and time before the first fetch, so any state built since
                // construction is discarded.
                case MSG_FIRST_TIME_PREPARE:
                    SAContactB1SecLog.d(TAG, "processing message" + "----MSG_FIRST_TIME_PREPARE-->");
                    initParams();
                    fetchData(true);
                    break;
                default:
            }
        }
    }

    /**
     * Walks the full list from its last element to its first and queues every id missing from the
     * mirror as an insert, storing its cached name as given. The walk stops once the mirror holds
     * as many ids as the list.
     */
    private void fillMissedData(ArrayList<CallLogsInfo> allLogsCursor) {
        String id;
        String name;
        for (int i = allLogsCursor.size() - 1; i >= 0; i--) {
            CallLogsInfo logInfo = allLogsCursor.get(i);
            id = logInfo.getId();
            name = logInfo.getCachedName();
            if (!mLogsIdToCachedNameHashMap.containsKey(id)) {
                mInsertIds.add(id);
                SAContactB1SecLog.d(TAG, "fillMissedData Case:INSERT: " + id);
                mLogsIdToCachedNameHashMap.put(id, name);
                SAContactB1SecLog.d(TAG, "--this is missed id--" + id);
                // Example: a mirror of 3 and a list of 5 stop after the second missing id is
                // added. If the mirror holds ids not in the list, the sizes may never match and
                // the whole list is walked.
                if (mLogsIdToCachedNameHashMap.size() == allLogsCursor.size()) {
                    SAContactB1SecLog.d(TAG, "--size of map and cursos is same calling break--");
                    break;
                }
            }
        }
        // Sets the time from the first element of the full list, regardless of which ids were
        // added above.
        mLastUpdateTime = allLogsCursor.get(0).getDate();
        SAContactB1SecLog.d(TAG, "fillMissedData mLastUpdateTime " + mLastUpdateTime);
    }

    /**
     * Passes the id string to LogsSyncManager.deleteLogs and returns its result unchanged; the -1
     * is always overwritten by that call.
     */
    public int deleteLogs(String logId) {
        SAContactB1SecLog.d(TAG, "-inside deleteLogs-");
        int delLogs = -1;
        delLogs = logsSyncManager.deleteLogs(logId);
        return delLogs;
    }

    /**
     * Returns null for a single-SIM device or when both inputs are null. Otherwise it returns "0",
     * or, if the multi-SIM config is on, "1" for sim id 1 or sim number 2 and "2" for sim id 2 or
     * sim number 3. Example: simId "2" gives "2", and simNum "3" with a null simId also gives "2".
     */
    private String getSimId(String simId, String simNum) {
        String _defaultSubscription = "0";
        SAContactB1SecLog.d(TAG, "getSimId-simId-" + simId + "--number---" + simNum);
        SAContactB1SecLog.d(TAG, "is multisim device->" + sMultiSimDevice);
        if (!sMultiSimDevice) {
            SAContactB1SecLog.d(TAG, "This is a single sim device return null");
            return null;
        }else{
            if (simId == null && simNum == null) {
                return null;
            } else {
                boolean isMultiSimEnabled = isMultiSimConfigEnabled();
                if (isMultiSimEnabled) {
                    SAContactB1SecLog.d(TAG, "multi sim configuration is enabled");
                    int simIdValue = 0;
                    int simNumValue = 0;
                    // A non-null simId takes precedence, and simNum is parsed only when simId is
                    // null.
                    if (simId != null) {
                        simIdValue = Integer.valueOf(simId);
                    } else if (simNum != null) {
                        simNumValue = Integer.valueOf(simNum);
                    }
                    // sim id 1 or sim number 2 maps to "1", sim id 2 or sim number 3 maps to "2"
                    if (simNumValue == 2 || simIdValue == 1) {
                        _defaultSubscription = "1";
                    } else if (simNumValue == 3 || simIdValue == 2) {
                        _defaultSubscription = "2";
                    }
                }
            }
        }
        return _defaultSubscription;
    }

    /**
     * On API 20 and below, checks for either multi-SIM system service. Above that, compares the
     * multi-SIM property with the dsds, dsda and tsts values. Any other value gives false.
     */
    private boolean isMultiSimConfigEnabled() {
        int currentApiVersion = SAContactB2Utils.getSDK(mContext);
        boolean isMultiSimConfigEnabled = false;
        if (currentApiVersion <= 20) {
            return (mContext.getSystemService(SECONDARY_PHONE) != null)
                    || (mContext.getSystemService(MULTISIM_PHONE) != null) ? true
                    : isMultiSimConfigEnabled;
        } else {
            String multiSimConfig = SystemPropertyFactory.getAndroidSystemProperty().get(PROPERTY_MULTI_SIM_CONFIG);
            return multiSimConfig.equals(DSDS) || multiSimConfig.equals(DSDA)
                    || multiSimConfig.equals(TSTS) ? true : isMultiSimConfigEnabled;
        }
    }

    /**
     * Picks the slot-detection method by API level, with 20 and below using the older check; the
     * result is cached in sMultiSimDevice by initParams.
     */
    private boolean isMultiSimDevice() {
        SAContactB1SecLog.d(TAG, "isMultiSimDevice");
        int currentApiVersion = SAContactB2Utils.getSDK(mContext);
        boolean isMultiSimDevice;
        if (currentApiVersion <= 20) {
            isMultiSimDevice = isMultiSimSupportBefore21();
        } else {
            isMultiSimDevice = isMultiSimSupportFrom21();
        }
        return isMultiSimDevice;
    }

    /**
     * Non-Samsung devices are reported as single-SIM without asking the telephony service.
     */
    private boolean isMultiSimSupportBefore21() {
        SAContactB1SecLog.d(TAG, "isMultiSimSupportBefore21 sdk <= 20");
        if(!isSamsungDevice) {
            return false;
        }
        Context context = HMApplication.getAppContext();
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = MultiSimManagerFactory.get().isMultiSimSlot(telMgr);
        SAContactB1SecLog.d(TAG,
                "isMultiSimSupportBefore21 sdk <= 20 isMultiSimSupportEnabled : " + result);
        return result;
    }

    /**
     * Counts SIM slots through MultiSimManagerFactory using the application context's
     * TelephonyManager. More than one slot counts as multi-SIM, and 0 or 1 slots give false.
     */
    private boolean isMultiSimSupportFrom21() {
        SAContactB1SecLog.d(TAG, "isMultiSimSupportFrom21 sdk > 20");
        if (!isSamsungDevice) {
            return false;
        }
        Context context = HMApplication.getAppContext();
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int slotCount = MultiSimManagerFactory.get().getSimSlotCount(telMgr);
        SAContactB1SecLog.d(TAG,
                "isMultiSimSupportFrom21 sdk > 20 slotCount : " + slotCount);
        if (slotCount > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops the worker looper and drops queued messages. Both references become null, so the next
     * public request creates a new thread through initHandlerThread.
     */
    public void stopHandler() {
        if (lHandlerThread != null) {
            // quit() ends the looper without running messages still queued;
            // removeCallbacksAndMessages below clears them from the handler too.
            lHandlerThread.getLooper().quit();
            lHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
