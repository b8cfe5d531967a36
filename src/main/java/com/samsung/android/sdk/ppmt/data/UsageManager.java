/*
 * Buffers screen names in a JSONObject keyed by millisecond timestamps and hands the buffer to
 * DataManager.save. Every 10 entries it saves a chunk; at 500 entries in total, or on an explicit
 * send, it appends an END marker and sends the buffer. The single shared instance and its buffer
 * state are not guarded except inside getInstance.
 */
package com.samsung.android.sdk.ppmt.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageManager {
    private final String VALUE_TRANSACTION_END = "END";
    /**
     * Buffer length at which a chunk is handed over with the save-only flag set.
     */
    private final int USAGE_MAX_COUNT_TO_BE_SAVED = 10;
    /**
     * Entry count since the last send at which the buffer is sent.
     */
    private final int USAGE_MAX_COUNT_TO_BE_SENT = 500;

    private static UsageManager sUsageBuilder;

    private JSONObject mUsageFlow = new JSONObject();
    /**
     * Counts entries across chunks since the last send, while the buffer length counts only the
     * current chunk.
     */
    private int mUsageCount = 0;

    public static synchronized UsageManager getInstance() {
        if (sUsageBuilder == null)
            sUsageBuilder = new UsageManager();

        return sUsageBuilder;
    }

    private UsageManager(){
    }

    public void save(Context context, String screenName){
        if(context == null) return;

        if(mUsageFlow == null) mUsageFlow = new JSONObject();

        try {
            // Two calls within the same millisecond share a key, so the later name replaces the
            // earlier one, but mUsageCount still rises.
            mUsageFlow.put(Long.toString(System.currentTimeMillis()), screenName);
            mUsageCount++;
        } catch (JSONException e) {
            // entry is skipped
        }

        if (mUsageCount >= USAGE_MAX_COUNT_TO_BE_SENT) { // send
            handleUsageTransaction(context, false);
            // The buffer is dropped even when handleUsageTransaction returns early for lack of
            // permission.
            mUsageFlow = null;
            mUsageCount = 0;
        } else if( mUsageFlow.length() >= USAGE_MAX_COUNT_TO_BE_SAVED ){    // save
            handleUsageTransaction(context, true);
            mUsageFlow = null;
        }
    }

    public void send(Context context){
        if(mUsageFlow!=null && context !=null) {
            handleUsageTransaction(context, false);
        }
        mUsageFlow = null;
        mUsageCount = 0;
    }

    private void  handleUsageTransaction(Context context, boolean onlyData){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From API 23 (M) on, nothing is handed to DataManager unless WRITE_EXTERNAL_STORAGE
            // is granted.
            int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                return;
        }

        // mark the end of the transaction before sending
        if(!onlyData){
            try {
                long endTime = System.currentTimeMillis();
                while (mUsageFlow.has(Long.toString(endTime))) endTime++;
                mUsageFlow.put(Long.toString(endTime), VALUE_TRANSACTION_END);
            } catch (JSONException e) {
                return;
            }
        }

        // Example: the first chunk is saved when the count reaches 10, so the first-packet flag is
        // true; at a count of 20 it is false.
        boolean isFirstPacket = mUsageCount<=USAGE_MAX_COUNT_TO_BE_SAVED;
        DataManager.save(context, mUsageFlow, onlyData, isFirstPacket);
    }
}
