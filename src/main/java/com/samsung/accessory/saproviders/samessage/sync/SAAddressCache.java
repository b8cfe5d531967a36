/*
 * Maps message thread ids to recipient address lists by querying the mms-sms content provider,
 * behind a single process-wide instance holding three maps: recipient id to address, thread id to
 * addresses from the im-info-by-thread view, and thread id to addresses from the threads table.
 * The static entry points take SYNC_OBJECT around all map work; load() prefetches on a new thread,
 * while get() and getLegacy() query the provider on the caller's thread on every call. A load
 * reads each thread's recipient id list, fetches the wanted canonical addresses in one IN query,
 * then rebuilds each thread's address list from the recipient map.
 */
package com.samsung.accessory.saproviders.samessage.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.debug.Log;

import java.util.ArrayList;
import java.util.List;

public class SAAddressCache {

    private static final String TAG = "GM/SAAddressCache";

    /**
     * Created by init, either directly or through initializeIfNot on first use.
     */
    private static SAAddressCache sInstance;

    public static final Uri URI_IM_THREAD_INFO_BY_THREAD_ID = Uri.parse("content://mms-sms/im-info-by-thread");
    public static final Uri URI_CANONICAL_ADDRESSES = Uri.parse("content://mms-sms/canonical-addresses");
    /**
     * Guards sInstance and its three maps; a background load holds it for its whole provider
     * query.
     */
    private static final Object SYNC_OBJECT = new Object();
    /**
     * Read by load() outside the lock only to skip starting a second background load; init resets
     * it to false.
     */
    private static boolean isLoading = false;

    private Context mContext = null;
    /**
     * Thread id to addresses, built from display_recipient_ids in the im-info-by-thread view.
     */
    private LongSparseArray<List<String>> mCache;
    /**
     * Canonical address row id to address string, shared by the normal and the legacy paths.
     */
    private LongSparseArray<String> mRecipientCache;
    /**
     * Thread id to addresses, built from display_recipient_ids in the threads table.
     */
    private LongSparseArray<List<String>> mLegacyCache;

    /**
     * Creating the instance, clearing and resetting isLoading all happen under SYNC_OBJECT so
     * they cannot interleave with a running load.
     */
    public static void init(boolean needToClear) {
        Log.d(TAG, "load(): needToClear=" + needToClear);
        synchronized (SYNC_OBJECT) {
            if(sInstance == null) {
                sInstance = new SAAddressCache(SAProvidersApp.getContext());
            }
            if (needToClear) {
                sInstance.clear();
            }
            isLoading = false;
        }
    }

    /**
     * The null check here is repeated inside init under the lock, so only one instance is created;
     * if the instance already exists, the call does nothing.
     */
    private static void initializeIfNot() {
        if(sInstance == null) {
            init(false);
        }
    }

    /**
     * Returns at once; a null threadId makes the background load read every row of the im-info
     * view.
     */
    public static void load(final Long threadId) {
        initializeIfNot();
        Log.d(TAG, "load(): threadId=" + threadId);
        // While a load is running the request is not started, so that threadId is not fetched by
        // this call.
        if (!isLoading) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadInner(threadId);
                }
            }, "THR:SAAddressCache").start();
        }
    }

    /*
    This should be called in background thread
    */
    private static void loadInner(Long threadId) {
        // Holding the lock for the whole load makes get() and getLegacy() callers wait until it
        // ends.
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "loadInner(): threadId=" + threadId);
            isLoading = true;
            // forceLoad true skips a thread already in mCache and recipient ids already in
            // mRecipientCache.
            sInstance.load(threadId, true);
            isLoading = false;
        }
    }

    /**
     * Returns the list object stored in mCache, or null when the provider has no row for the
     * thread.
     */
    public static List<String> get(long threadId) {
        initializeIfNot();
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "get(): threadId=" + threadId);
            return sInstance.getAddresses(threadId);
        }
    }

    public static List<String> getLegacy(long threadId) {
        initializeIfNot();
        synchronized (SYNC_OBJECT) {
            Log.d(TAG, "getLegacy(): threadId=" + threadId);
            return sInstance.getLegacyAddresses(threadId);
        }
    }

    private SAAddressCache(Context context) {
        mContext = context;

        mCache = new LongSparseArray<>();
        mRecipientCache = new LongSparseArray<>();
        mLegacyCache = new LongSparseArray<>();
    }

    /**
     * Example: with forceLoad true, a thread already in mCache returns early; a null threadId
     * never returns early and reloads every thread.
     */
    private void load(Long threadId, boolean forceLoad) {
        if (forceLoad && threadId != null && (mCache.indexOfKey(threadId) >= 0)) {
            Log.d(TAG, "load(): already loaded, threadId=" + threadId);
            return;
        }

        Log.d(TAG, "load(): thread=" + threadId + ", forceLoad=" + forceLoad);
        LongSparseArray<List<Long>> threadRecipientIds = new LongSparseArray<>();
        loadRecipientIdsList(threadId, threadRecipientIds);

        loadAddresses(threadRecipientIds, forceLoad, false);
    }

    private void loadRecipientIdsList(Long threadId, LongSparseArray<List<Long>> outThreadRecipientIds) {
        Uri targetUri = URI_IM_THREAD_INFO_BY_THREAD_ID;
        // Without a threadId the query has no filter and every thread row is read.
        if (threadId != null) {
            targetUri = targetUri.buildUpon()
                    .appendQueryParameter(SASapServiceManager.NORMAL_THREAD_ID, threadId.toString()).build();
        }

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(targetUri,
                    new String[] {"normal_thread_id", "display_recipient_ids"}, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                int threadIdIndex = cursor.getColumnIndex("normal_thread_id");
                int recipientIdsIndex = cursor.getColumnIndex("display_recipient_ids");
                while (cursor.moveToNext()) {
                    Long aThreadId = cursor.getLong(threadIdIndex);
                    String recipientIdsStr = cursor.getString(recipientIdsIndex);
                    List<Long> recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(recipientIdsStr)) {
                        // Example: "12;15,20 7" parses to 12, 15, 20, 7; "3, 4" also yields an
                        // empty token between the comma and the space, which fails to parse and is
                        // skipped.
                        for (String recipientId : recipientIdsStr.split(";|,| ")) {
                            try {
                                recipientIds.add(Long.parseLong(recipientId));
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "loadRecipientIdsList(): Parsing error, " + recipientId);
                            }
                        }
                    }
                    // A thread whose id list is empty is still stored, with an empty list.
                    outThreadRecipientIds.put(aThreadId, recipientIds);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "loadRecipientIdsList(): failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * With forceLoad false every id is requested again even when already cached; with true only
     * unknown ids are. An id shared by several threads is listed once per thread.
     */
    private void loadAddresses(LongSparseArray<List<Long>> threadRecipientIds, boolean forceLoad, boolean isLegacy) {
        List<Long> uniqueRecipientIds = new ArrayList<>();
        for (int i = 0; i < threadRecipientIds.size(); i++) {
            for (Long recipientId : threadRecipientIds.valueAt(i)) {
                if (!forceLoad || (mRecipientCache.indexOfKey(recipientId) < 0)) {
                    uniqueRecipientIds.add(recipientId);
                }
            }
        }

        // Returning here also skips the per-thread rebuild below, so no thread entries are written
        // on this path.
        if (uniqueRecipientIds.isEmpty()) {
            Log.d(TAG, "loadAddresses(): nothing to load");
            return;
        } else {
            Log.v(TAG, "loadAddresses(): load new " + uniqueRecipientIds.size() + " recipients=" + uniqueRecipientIds);

            Uri targetUri = URI_CANONICAL_ADDRESSES;
            // Example: ids 12 and 15 give the clause "_id IN (12,15)"; the ids are longs, so only
            // digits, minus signs and commas are placed in it.
            String where = Telephony.CanonicalAddressesColumns._ID + " IN (" + TextUtils.join(",", uniqueRecipientIds) + ")";

            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(targetUri, null, where, null, null, null);
                if (cursor != null && !cursor.isClosed()) {
                    while (cursor.moveToNext()) {
                        long recipientId = cursor.getLong(cursor.getColumnIndex(Telephony.CanonicalAddressesColumns._ID));
                        String address = cursor.getString(cursor.getColumnIndex(Telephony.CanonicalAddressesColumns.ADDRESS));

                        // Empty addresses are not cached, so the matching recipients are left out
                        // of the thread lists.
                        if (!TextUtils.isEmpty(address)) {
                            mRecipientCache.put(recipientId, address);
                        }
                    }
                } else {
                    // No usable cursor: leave the thread caches untouched
                    return;
                }
            } catch (Exception e) {
                // The exception is logged and the method still falls through to the rebuild, which
                // uses whatever addresses reached mRecipientCache.
                Log.d(TAG, "loadAddresses(): failed!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Each thread's list keeps the order of its recipient ids, skips ids with no cached
        // address and replaces any earlier list for that thread.
        for (int i = 0; i < threadRecipientIds.size(); i++) {
            Long threadId = threadRecipientIds.keyAt(i);
            ArrayList<String> addresses = new ArrayList<>();
            for (Long recipientId : threadRecipientIds.valueAt(i)) {
                int recipientIndex = mRecipientCache.indexOfKey(recipientId);
                if (recipientIndex >= 0) {
                    addresses.add(mRecipientCache.valueAt(recipientIndex));
                }
            }

            if (isLegacy) {
                mLegacyCache.put(threadId, addresses);
            } else {
                mCache.put(threadId, addresses);
            }

            Log.v(TAG, "loaded, threadId=" + threadId + ", addresses=" + addresses);
        }
    }

    /**
     * forceLoad false makes each call query both provider tables again and overwrite this thread's
     * entry before it is read.
     */
    private List<String> getAddresses(long threadId) {
        load(threadId, false);

        int idx = mCache.indexOfKey(threadId);
        if (idx < 0) {
            Log.d(TAG, "getAddresses(): thread's addresses not cached, threadId=" + threadId);
            return null;
        }

        Log.v(TAG, "threadId=" + threadId + ", cached addresses=" + mCache.valueAt(idx));
        return mCache.valueAt(idx);
    }

    private void loadLegacy(Long threadId, boolean forceLoad) {
        // With forceLoad true a thread already in mLegacyCache is not reloaded.
        if (forceLoad && (mLegacyCache.indexOfKey(threadId) >= 0)) {
            Log.d(TAG, "loadLegacy(): already loaded, threadId=" + threadId);
            return;
        }

        Log.d(TAG, "loadLegacy(): thread=" + threadId + ", forceLoad=" + forceLoad);
        LongSparseArray<List<Long>> threadRecipientIds = new LongSparseArray<>();
        loadLegacyRecipientIdsList(threadId, threadRecipientIds);

        loadAddresses(threadRecipientIds, forceLoad, true);
    }

    private void loadLegacyRecipientIdsList(Long threadId, LongSparseArray<List<Long>> outThreadRecipientIds) {
        // Without a threadId no rows are read, so nothing is added to mLegacyCache.
        if (threadId == null) {
            Log.d(TAG, "loadLegacyRecipientIdsList threadId null");
            return;
        }
        Uri targetUri = Telephony.Threads.CONTENT_URI.buildUpon()
                    .appendQueryParameter("simple", "true")
                    .appendQueryParameter("integrated", "true")
                    .build();

        // The clause is built from a long, so it holds only digits and an optional minus sign.
        String where = "_id = " + Long.toString(threadId);

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(targetUri,
                    new String[]{"_id", "display_recipient_ids"}, where, null, null);
            if (cursor != null && !cursor.isClosed()) {
                int threadIdIndex = cursor.getColumnIndex("_id");
                int recipientIdsIndex = cursor.getColumnIndex("display_recipient_ids");
                while (cursor.moveToNext()) {
                    Long aThreadId = cursor.getLong(threadIdIndex);
                    String recipientIdsStr = cursor.getString(recipientIdsIndex);
                    List<Long> recipientIds = new ArrayList<>();
                    if (!TextUtils.isEmpty(recipientIdsStr)) {
                        for (String recipientId : recipientIdsStr.split(";|,| ")) {
                            try {
                                recipientIds.add(Long.parseLong(recipientId));
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "loadLegacyRecipientIdsList(): Parsing error, " + recipientId);
                            }
                        }
                        Log.d(TAG, "loadLegacyRecipientIdsList recipientId ");
                    } else {
                        Log.d(TAG, "recipient_ids is empty");
                    }
                    outThreadRecipientIds.put(aThreadId, recipientIds);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "loadLegacyRecipientIdsList(): failed!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like getAddresses, but reads the threads table and mLegacyCache; null means the table
     * returned no row for the thread.
     */
    private List<String> getLegacyAddresses(long threadId) {
        loadLegacy(threadId, false);

        int idx = mLegacyCache.indexOfKey(threadId);
        if (idx < 0) {
            Log.d(TAG, "getLegacyAddresses(): thread's addresses not cached, threadId=" + threadId);
            return null;
        }

        Log.v(TAG, "threadId=" + threadId + ", cached addresses=" + mLegacyCache.valueAt(idx));
        return mLegacyCache.valueAt(idx);
    }

    /**
     * Called only from init, under SYNC_OBJECT; empties all three maps so the next lookups query
     * the provider again.
     */
    private void clear() {
        mCache.clear();
        mRecipientCache.clear();
        mLegacyCache.clear();
    }
}
