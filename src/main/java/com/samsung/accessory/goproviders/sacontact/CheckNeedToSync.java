/*
 * Decides whether a contact change needs a sync. It keeps one integer hash per raw contact id,
 * covering that contact's name, phone, email, photo, organization and one custom mimetype, and
 * compares fresh hashes of recently updated rows against them. startServiceIfNeeded goes through
 * changeHandlerInternal, which starts a one-time background build of the stored map and, on later
 * calls, uses isDataChanged to rehash contacts updated after the stored time and to find deleted
 * raw contacts. The stored map and its time live in shared preferences and in fields of one shared
 * instance, so getInstance(Context) must run before getInstanceWithNoContext. Newly found hashes
 * wait in a candidate map until a later call passes a different sync timestamp.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2JSONDBMapping;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class CheckNeedToSync {
    /**
     * Set by an exception in startServiceIfNeeded or in the background map build; from then on
     * every startServiceIfNeeded call answers true without checking, and this class never resets
     * it.
     */
    public static boolean isDisabled = false;
    public static String disabledMessage;
    static Object lock = new Object();
    /**
     * Marks a diff in progress; a caller that finds it set records isPending and returns false, so
     * the caller already running the diff makes one more pass for it.
     */
    static boolean isBusy = false;
    /**
     * Set by clearCurrentContext; the next diff reloads stored state, which is then empty so
     * mHashMap becomes null, and reports that a sync is needed.
     */
    static boolean isCleared = false;
    static Context mContext;
    public boolean isPending = false;
    static CheckNeedToSync mInstance;
    /**
     * Baseline mapping raw contact id, as a string, to the hash of its data rows; while it is null
     * changeHandlerInternal treats the checker as needing init.
     */
    HashMap<String, Integer> mHashMap = null;
    /**
     * Sync timestamp the baseline is tagged with; buildHashMap rehashes only contacts whose
     * last-updated timestamp is above it.
     */
    Long mLast_sync_time = null;
    /**
     * Columns hashed by buildHashMap; the raw contact id must stay first because hashing starts at
     * column 1. Changing this list or its order changes every hash, so all contacts then differ
     * from the stored baseline.
     */
    String[] mProjectionMapForBig = {
            Data.RAW_CONTACT_ID,
            Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
            Data.DATA6,
            Data.DATA7,
            Data.DATA15,
            ContactsContract.Data.STARRED,
    };
    String[] mProjectionMapForSmall = {
            Data.RAW_CONTACT_ID,
            Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            ContactsContract.Data.STARRED,
    };
    /**
     * The baseline plus the changes found by the latest isDataChanged call, tagged with the
     * timestamp that call got; it becomes mHashMap when a later call brings a different timestamp.
     */
    HashMap<String, Integer> mCandidateHashMap = null;
    Long mCandidateLast_sync_time = null;
    boolean isInitiating = false;

    /**
     * Sorts descending and limits the query to one row to get the newest contact update time;
     * returns 0 when there are no contacts or the cursor is null.
     */
    private long GETMAXTIMESTAMP() {
        long prevTimestamp = 0;
        Cursor contactsCursor = null;
        try {
            contactsCursor = mContext
                    .getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI
                                    .buildUpon()
                                    .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, "1").build(),
                            new String[]{ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP},
                            null,
                            null,
                            ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC ");
            if (contactsCursor != null && contactsCursor.moveToNext()) {
                prevTimestamp = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
            }
        } finally {
            if (contactsCursor != null) contactsCursor.close();
        }
        return prevTimestamp;
    }


    /**
     * Overwrites LAST_UPDATED_TIME, the value the data change receiver reads and passes back as
     * gearSyncTimeStamp on the next broadcast.
     */
    private void SETFORCEGEARTIMESTAMP(long setValue) {


        SharedPreferences prefer = mContext
                .getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
        DebugLog.i("prev timestamp : " + mCandidateLast_sync_time + " set the last update time to " + setValue);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(SAContactB2Constants.LAST_UPDATED_TIME, setValue);
        editor.commit();
    }


    /**
     * Fills mHashMap and mLast_sync_time (0 when absent) from storage; returns false when no map
     * is stored or the stored map is empty, since loadHashMap returns null for both.
     */
    private synchronized boolean loadCurrentContext() {

        SharedPreferences prefer = mContext
                .getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);
        mHashMap = loadHashMap();
        mLast_sync_time = prefer.getLong("mLast_sync_time", 0);
        return mHashMap != null;
    }

    /**
     * Deletes both persisted values but leaves the in-memory map alone; the isCleared flag makes
     * the next diff reload from storage.
     */
    private void clearCurrentContext() {

        mContext.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE)
                .edit()
                .remove("mLast_sync_time")
                .commit();
        mContext.getSharedPreferences("mHashMap", Context.MODE_PRIVATE)
                .edit()
                .remove("My_map")
                .commit();
        isCleared = true;

    }


    /**
     * Replaces the baseline in memory and in storage together so both agree; hashMap must be
     * non-null because its size is logged first.
     */
    private synchronized void setCurrentContext(HashMap<String, Integer> hashMap, Long time) {
        SharedPreferences prefer = mContext
                .getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);

        DebugLog.e("STORE mHashMap " + hashMap.size() + " mHashMap keys," + Arrays.toString(hashMap.keySet().toArray()));
        mHashMap = hashMap;
        saveHashMap(hashMap);
        mLast_sync_time = time;
        prefer.edit().putLong("mLast_sync_time", mLast_sync_time).commit();
    }

    /**
     * Returns true when a sync should start; any exception from the check also returns true and
     * switches later checks off through isDisabled.
     */
    public boolean startServiceIfNeeded(long gearSyncTimeStamp, long profileSyncTimeStamp) {
        boolean isSyncRequired = false;
        try {
            if (isDisabled) {
                DebugLog.e("Disabled because " + disabledMessage);
                isSyncRequired = true;
                return isSyncRequired;
            } else {
                return changeHandlerInternal(gearSyncTimeStamp, profileSyncTimeStamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isDisabled = true;
            disabledMessage = e.toString();
            isSyncRequired = true;
        }
        return isSyncRequired;
    }


    /**
     * Loops so the caller running the diff can repeat it for callers that arrived while isBusy was
     * set, and leaves once a sync is required or nobody is pending. Precedence is: no baseline
     * yet, then a profile change, then an init still running, each answering true without a diff.
     */
    private boolean changeHandlerInternal(long gearSyncTimeStamp, final long profileSyncTimeStamp) {
        boolean isSyncRequired;
        while (true) {
            isSyncRequired = false;
            // The flags are read once per pass, and cleared is captured before the diff, so a
            // clear made during the diff is seen by a later pass or call.
            boolean needToInit = mHashMap == null && !isInitiating;
            boolean nowInitializing = isInitiating;
            boolean profileChanged = checkProfileChanged(profileSyncTimeStamp);
            boolean cleared = isCleared;

            if (needToInit) {
                DebugLog.e("needToInit");
                // The map is built on another thread, so this call answers true instead of
                // waiting.
                initMapInBackground(gearSyncTimeStamp);
                isSyncRequired = true;
            } else if (profileChanged) {
                DebugLog.e("profileChanged!");
                isSyncRequired = true;
            } else if (nowInitializing) {
                DebugLog.e("nowInitializing");
                isSyncRequired = true;
            } else {
                DebugLog.e("isBusy : " + isBusy + " isInitiating : " + isInitiating + " isPending : " + isPending);
                if (isBusy) {
                    isPending = true;
                    return isSyncRequired;
                }
                if (!isInitiating) {
                    synchronized (this) {
                        isBusy = true;
                        isPending = false;

                        long maxTimeStamp = GETMAXTIMESTAMP();
                        isSyncRequired = isDataChanged(gearSyncTimeStamp);

                        isBusy = false;
                        if (cleared) {
                            isCleared = false;
                            loadCurrentContext();
                            isSyncRequired = true;
                        }
                        // With nothing to sync, no provider service running and a candidate
                        // present, the stored sync timestamp is raised to the newest contact
                        // update time. The local copy changes too, so a repeat pass compares with
                        // the new value and promotes the candidate when it differs.
                        if(false==isSyncRequired && false==isServiceRunning(SAContactB2ContactProviderImpl.class.getName())
                                && null != mCandidateLast_sync_time){
                            SETFORCEGEARTIMESTAMP(maxTimeStamp);
                            gearSyncTimeStamp = maxTimeStamp;
                        }
                    }
                } else {
                    isSyncRequired = true;
                }


            }

            if (isSyncRequired) {
                DebugLog.e("Start service for sending file!!");
                break;
            }

            // Reached only when the diff found nothing; another caller set isPending during this
            // pass, so the diff runs again.
            if (!isPending) {
                break;
            }
        }

        return isSyncRequired;
    }

    /**
     * Matches the class name against the running services; if the lookup throws it answers true,
     * which stops the stored timestamp from being forced.
     */
    private boolean isServiceRunning(String serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.equals(service.service.getClassName())) {
                    DebugLog.i("Service is running");
                    return true;
                }
            }
            DebugLog.i("Service is died");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checked on this instance and again under mInstance so that only one build thread starts;
     * isInitiating stays true until that thread ends, and callers get true meanwhile.
     */
    private synchronized void initMapInBackground(final long gearSyncTimeStamp) {

        if (mHashMap == null && !isInitiating) {
            synchronized (mInstance) {
                if (mHashMap == null) {
                    isInitiating = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.time("init map");
                            try {
                                // A gearSyncTimeStamp of -1 skips both load and build and leaves
                                // mHashMap null, so the next call starts init again. A stored map
                                // is loaded as it is; otherwise every contact is hashed from time
                                // 0 and saved, tagged with gearSyncTimeStamp.
                                if (gearSyncTimeStamp != -1 && !loadCurrentContext()) {
                                    long prevSyncTime = gearSyncTimeStamp;
                                    HashMap<String, Integer> tempMap = buildHashMap(0);
                                    setCurrentContext(tempMap, prevSyncTime);

                                }
                            } catch (Exception e) {
                                // A failed build switches the checker off; isInitiating is still
                                // cleared below.
                                isDisabled = true;

                            }
                            isInitiating = false;
                            DebugLog.time("init map");

                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Needs mHashMap to be non-null. It first promotes the previous candidate if the sync
     * timestamp has moved, then copies the baseline as the new candidate and applies this call's
     * findings to it, so the candidate holds the baseline plus the latest changes.
     */
    private synchronized boolean isDataChanged(long gearSyncTimeStamp) {
        boolean isSyncRequired = false;
        DebugLog.time("Check Diff time");
        DebugLog.d("gear Sync time : " + (gearSyncTimeStamp % 1000000) + " prevSyncTime :" + (null == mCandidateLast_sync_time ? "null" : mCandidateLast_sync_time % 1000000) + " currentSyncTime " + (null == mLast_sync_time ? "null" : mLast_sync_time % 1000000));
        // Comparing Long with long unboxes, so this is a numeric test; a null candidate, as on the
        // first diff, skips promotion.
        if (mCandidateLast_sync_time != null && mCandidateLast_sync_time != gearSyncTimeStamp) {
            DebugLog.d("save prefernce FROM mHashMap.size() : " + mHashMap.size() + " TO " + mCandidateHashMap.size());
            setCurrentContext(mCandidateHashMap, mCandidateLast_sync_time);
        }
        HashMap<String, Integer> tempMap = new HashMap<String, Integer>(mHashMap);
        mCandidateLast_sync_time = gearSyncTimeStamp;
        mCandidateHashMap = tempMap;
        DebugLog.time("hashMake");

        // Only contacts updated after the baseline time are hashed, so unchanged contacts are
        // missing from currentMap and keep their baseline entries in the candidate copy.
        HashMap<String, Integer> currentMap = buildHashMap(mLast_sync_time == null ? 0 : mLast_sync_time);

        DebugLog.time("hashMake");

        DebugLog.time("diffMake");
        // A rid whose hash differs from the baseline, or that the baseline lacks, needs a sync;
        // the scan stops at the first one because the answer is then known.
        for (String rid : currentMap.keySet()) {
            if (mHashMap.containsKey(rid)) {
                if (!mHashMap.get(rid).equals(currentMap.get(rid))) {
                    DebugLog.d("sync requried because " + mHashMap.get(rid) + " / " + currentMap.get(rid) + " is different with rid " + rid);
                    isSyncRequired = true;
                    break;
                }
            } else {
                DebugLog.d("sync requried because mHashMap don't have new rid" + rid + " mHashMap Size " + mHashMap.size() + " currentMap Size " + currentMap.size());
                isSyncRequired = true;
                break;
            }
        }
        DebugLog.time("diffMake");

        DebugLog.time("checkDeleted");
        // Deleted contacts have no rows in the data query, so baseline ids missing from the live
        // raw contact ids are marked -1 in currentMap.
        HashSet<String> currentRIDSet = getRawContactIds();

        for (String rid : mHashMap.keySet()) {
            if (!currentRIDSet.contains(rid)) {
                currentMap.put(rid, -1);
                isSyncRequired = true;
            }
        }

        // Applies results to the candidate: -1 removes an entry, any other hash replaces it.
        // Example: baseline {5:A, 7:B}, fresh hashes {7:C}, live ids {7}; 7 differs, 5 is marked
        // -1, the candidate becomes {7:C}, and a sync is required.
        for (String rid : currentMap.keySet()) {
            int state = currentMap.get(rid);
            if (state == -1) {
                DebugLog.v("raw contact deleted! : " + rid);
                tempMap.remove(rid);
            } else {
                tempMap.put(rid, state);
            }
        }
        DebugLog.time("checkDeleted");


        DebugLog.time("Check Diff time");
        DebugLog.e("isSyncRequired " + isSyncRequired + " total HashMap : " + mHashMap.size());
        return isSyncRequired;
    }


    /**
     * True whenever the profile's last-updated timestamp differs from the given one; with no
     * profile row the value read is 0, so any nonzero time also counts as changed.
     */
    private boolean checkProfileChanged(long time) {
        Cursor cursor = null;
        long timeStamp = 0;
        try {
            cursor = mContext
                    .getContentResolver()
                    .query(
                            ContactsContract.Profile.CONTENT_URI,
                            new String[]{Contacts.CONTACT_LAST_UPDATED_TIMESTAMP},
                            null,
                            null,
                            null
                            );
            if (cursor != null && cursor.moveToNext()) {

                timeStamp = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (time == timeStamp) {
            return false;
        }

        return true;
    }

    /**
     * Stores the whole map as one JSON string under My_map; the old key is removed and committed
     * before the new one is written.
     */
    private void saveHashMap(HashMap<String, Integer> mHashMap) {
        SharedPreferences prefer = mContext.getSharedPreferences("mHashMap", Context.MODE_PRIVATE);

        if (prefer != null) {
            JSONObject aJSON = new JSONObject(mHashMap);
            String newText = aJSON.toString();
            SharedPreferences.Editor editor = prefer.edit();
            editor.remove("My_map").commit();
            editor.putString("My_map", newText);
            editor.commit();
        }
    }

    /**
     * With nothing stored, an empty JSON object is parsed and null is returned, just as for a
     * stored empty map. A parse error or a value that is not an Integer stops reading and returns
     * whatever was read so far, which may be null.
     */
    private HashMap<String, Integer> loadHashMap() {
        SharedPreferences prefer = mContext.getSharedPreferences("mHashMap", Context.MODE_PRIVATE);
        HashMap<String, Integer> tempMap = null;
        if (prefer != null) {
            try {
                String tempString = prefer.getString("My_map", new JSONObject().toString());
                JSONObject aJSON = new JSONObject(tempString);
                Iterator<String> logit = aJSON.keys();

                while (logit.hasNext()) {
                    String key = logit.next();
                    Integer hash = (Integer) aJSON.get(key);
                    if (tempMap == null) {
                        tempMap = new HashMap<String, Integer>();
                    }
                    tempMap.put(key, hash);
                }
                DebugLog.e("Hash map load completed! mHashMap.size" + (tempMap == null ? 0 : tempMap.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempMap;

    }

    /**
     * Data rows of the six hashed mimetypes, only for raw contacts not flagged deleted and only
     * where the contact's last-updated timestamp is above time; sorting by raw contact id keeps
     * each contact's rows together, which buildHashMap's grouping needs.
     */
    private Cursor getDataCursor(long time) {

        Cursor mDataCursor = mContext
                .getContentResolver()
                .query(
                        Data.CONTENT_URI,
                        mProjectionMapForBig,
                        "mimetype in (?,?,?,?,?,?) AND  raw_contact_id in ( select _id from view_raw_contacts where deleted is 0 ) AND " + Data.CONTACT_LAST_UPDATED_TIMESTAMP + " > ? ",
                        new String[]{
                                Photo.CONTENT_ITEM_TYPE,
                                StructuredName.CONTENT_ITEM_TYPE,
                                Phone.CONTENT_ITEM_TYPE,
                                Email.CONTENT_ITEM_TYPE,
                                Organization.CONTENT_ITEM_TYPE,
                                SAContactB2JSONDBMapping.ESAYSIGNUP_MINETYPE,
                                String.valueOf(time)

                        }, Data.RAW_CONTACT_ID
                );
        return mDataCursor;
    }

    /**
     * Returns the ids as strings so they match the map keys, which buildHashMap reads with
     * getString; the set is empty when the cursor is null.
     */
    private HashSet<String> getRawContactIds() {
        Cursor cursor = null;
        HashSet<String> idList = null;
        try {
            cursor =
                    mContext.getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, "deleted is 0 ", null, null);
            idList = new HashSet<String>();
            while (cursor != null && cursor.moveToNext()) {
                idList.add(cursor.getString(0));

            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return idList;
    }


    /**
     * Each non-null column after the id is hashed, blobs through their Base64 text, multiplied by
     * a counter and XORed into the contact's hash. The counter restarts at 1234 for each contact
     * and rises once per column across all of its rows, so the same value in another column or row
     * gives a different hash. With 11 hashed columns, row one uses 1235 to 1245 and row two uses
     * 1246 to 1256.
     */
    private HashMap<String, Integer> buildHashMap(long gearSyncTime) {
        int rowNum = 1234;
        HashMap<String, Integer> mMap = new HashMap<String, Integer>();
        DebugLog.time("make Data Cursor time");
        Cursor mDataCursor = getDataCursor(gearSyncTime);
        DebugLog.time("make Data Cursor time");
        DebugLog.time("CURSORS COUNT : " + mDataCursor.getCount());
        // Position -1 is before the first row, so the first moveToNext lands on row 0.
        mDataCursor.moveToPosition(-1);
        String[] mData = mDataCursor.getColumnNames();
        boolean isChanged = false;
        String prevrid = null;
        int hash = 0;
        int prevhash = 0;

        int mVersionIdx = mDataCursor.getColumnIndex(Data.DATA_VERSION);
        int ridIdx = mDataCursor.getColumnIndex(Data.RAW_CONTACT_ID);
        // An empty cursor skips the loop and returns an empty map.
        while (mDataCursor.getCount() != 0) {
            String rid = null;
            boolean isEnd;
            try {
                // Running past the last row, or failing to read the id, ends the loop after
                // storing the last contact's hash.
                isEnd = !mDataCursor.moveToNext();
                rid = mDataCursor.getString(ridIdx);
            } catch (Exception e) {
                isEnd = true;
            }

            if (isEnd) {
                mMap.put(prevrid, prevhash);
                break;
            }

            if (prevrid == null || !rid.equals(prevrid)) {
                // a new raw contact starts from its stored hash or a seed derived from its id
                int seed;
                // An id already in the map keeps folding from its stored hash instead of starting
                // from a fresh seed.
                if (mMap.containsKey(rid)) {
                    seed = mMap.get(rid);
                } else {
                    seed = (rid.hashCode() << 3) ^ 0x12345678;
                }
                isChanged = true;

                // The finished contact's hash moves to prevhash, and the current row starts from
                // the seed with the counter restarted.
                prevhash = hash;
                hash = seed;
                rowNum = 1234;
            } else {
                isChanged = false;
            }

            for (int i = 1; i < mData.length; i++) {
                rowNum++;
                if (mDataCursor.isNull(i) == false) {
                    if (mDataCursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        hash = ((mDataCursor.getString(i).hashCode()) * rowNum) ^ hash;
                    } else {
                        hash = hash ^ ((Base64.encodeToString(mDataCursor.getBlob(i), Base64.DEFAULT).hashCode()) * rowNum);
                    }
                }
            }
            // A finished contact is stored only after the first row of the next one has been
            // hashed.
            if (isChanged && prevrid != null) {
                if (gearSyncTime != 0) {

                    DebugLog.d("Map Put : prevRid : " + prevrid + " prevHash : " + prevhash);
                }
                mMap.put(prevrid, prevhash);
            }
            prevhash = hash;
            prevrid = rid;

        }
        mDataCursor.close();

        if (gearSyncTime != 0) {

            DebugLog.d("Final > rid : " + Arrays.toString(mMap.keySet().toArray()) + " value : " + Arrays.toString(mMap.values().toArray()));
        }
        DebugLog.d("mMap.size() : " + mMap.size());
        return mMap;
    }


    /**
     * Throws until getInstance(Context) has created the instance.
     */
    public static CheckNeedToSync getInstanceWithNoContext() {
        if (mInstance == null) {
            throw new RuntimeException("context is not ready call getInstance(Context context) method first!");
        }
        return mInstance;
    }

    /**
     * Created once under lock; only the first caller's context is kept, and contexts passed later
     * are ignored.
     */
    public static CheckNeedToSync getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new CheckNeedToSync(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the context captured by the first getInstance call.
     */
    public static Context getContext() {
        return mContext;
    }

    private CheckNeedToSync(Context context) {
        mContext = context;

    }
}
