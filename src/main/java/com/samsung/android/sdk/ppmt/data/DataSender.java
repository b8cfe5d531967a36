/*
 * Reads stored rows from DBHandler, builds JSON bodies and posts them through NetworkManager.
 * There are three flows: cumulative location, IAP and app-usage data go out as a TrackingRequest,
 * while updated key/value data and the dereg request each go out as an UploadRequest. On success,
 * each flow deletes or marks the rows it sent and resets its retry state through DataManager. On
 * failure, it asks DataManager to schedule a retry; the cumulative and updated flows first filter
 * the response code through needRetry.
 */
package com.samsung.android.sdk.ppmt.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.ppmt.Ppmt;
import com.samsung.android.sdk.ppmt.common.Constants;
import com.samsung.android.sdk.ppmt.common.Slog;
import com.samsung.android.sdk.ppmt.network.NetworkManager;
import com.samsung.android.sdk.ppmt.network.NetworkResult;
import com.samsung.android.sdk.ppmt.network.request.TrackingRequest;
import com.samsung.android.sdk.ppmt.network.request.UploadRequest;
import com.samsung.android.sdk.ppmt.storage.DBHandler;
import com.samsung.android.sdk.ppmt.storage.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSender {
    private static final String TAG =  DataSender.class.getSimpleName();

    /**
     * One stored row. mId is the row id that sendCumulativeData and sendUpdatedData use as the
     * truncation bound, and mType is a tag such as KEY_START.
     */
    public static class CumulativeData {
        public long mId;
        public String mType;
        public String mData;

        public CumulativeData(long id , String type, String data ) {
            this.mId = id ;
            this.mType = type ;
            this.mData = data ;
        }
    }
    /**
     * A key/value pair whose mType, either "bs" or "cs", decides whether getUpdatedDataBody places
     * it under basics or customs; it is Parcelable so it can be carried in a Parcel.
     */
    public static class UpdateData implements Parcelable {
        public String mKey;
        public String mValue;
        public String mType;

        public UpdateData(String key, String value, String type) {
            value = (null == key)? "": value;
            // Replacing null with "" keeps the mType switch in getUpdatedDataBody from throwing
            // NullPointerException, because a string switch on null throws.
            value = (null == value)? "": value;
            type = (null == type)? "": type;

            this.mKey = key ;
            this.mValue = value ;
            this.mType = type ;
        }

        /**
         * Fields are read in the same order writeToParcel writes them; changing one order without
         * the other mixes up the fields.
         */
        protected UpdateData(Parcel in) {
            mKey = in.readString();
            mValue = in.readString();
            mType = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mKey);
            dest.writeString(mValue);
            dest.writeString(mType);
        }

        public static final Creator<UpdateData> CREATOR = new Creator<UpdateData>() {
            @Override
            public UpdateData createFromParcel(Parcel in) {
                return new UpdateData(in);
            }

            @Override
            public UpdateData[] newArray(int size) {
                return new UpdateData[size];
            }
        };
    }

    /**
     * These strings serve both as top-level keys in the outgoing JSON and, for KEY_START, as the
     * row type passed to getCumulativeRegSendDataList.
     */
    public static final String KEY_LOC = "loc";
    public static final String KEY_IAP = "iap";
    public static final String KEY_UC = "uc";
    public static final String KEY_DTS = "dts";
    public static final String KEY_START = "start";

    public static final String KEY_BASICS = "basics";
    public static final String KEY_CUSTOMS = "customs";
    /**
     * Flag key added to every basics object, holding "true" or "false" as a string.
     */
    public static final String KEY_DEREG = "deregi";

    /**
     * Returns early when TnC is not agreed, when the DB cannot be opened, when the dereg state is
     * set, or when all three lists are empty. The DB is closed on every path after it is opened.
     */
    public static void sendCumulativeData(final Context context, final boolean isRetry) {
        if(!Ppmt.getTncAgreement(context)) {
            Slog.e(TAG, "cumulative data send. not initialized or tnc agreement is false.");
            return;
        }

        if(isRetry) {
            Slog.d(TAG, "retry send Cumulative data.");
        }

        DBHandler db = DBHandler.open(context);
        if(null == db){
            Slog.e(TAG,"send cumulative data. db handler returns null." );
            return;
        }
        ArrayList<CumulativeData> locationList = db.getLocationSendDataList() ;
        ArrayList<CumulativeData> iapList = db.getIapSendDataList() ;
        ArrayList<CumulativeData> appUsageList = db.getAppUsageSendDataList() ;

        PrefManager pref = PrefManager.getInstance(context);
        if(pref.getDeregState()){
            Slog.d(TAG,"sendCumulative data. dereg state.");
            db.close();
            return;
        }

        // Example: 0 location rows, 2 IAP rows and 0 app-usage rows give a total of 2, so the
        // method goes on, and only the iap key ends up in the body.
        if( (locationList.size() + iapList.size() + appUsageList.size()) <= 0 ) {
            Slog.d(TAG,"there is no cumulative data to send.");
            db.close();
            return;
        }

        // -1 marks a list with no rows, so it can never win the Math.max comparison below.
        long [] maxId = new long[] { -1, -1, -1 } ;
        JSONObject locData = getLocationDataBody(locationList);
        JSONObject iapData = getIapDataBody(iapList);
        JSONArray appUsageData = getAppUsageDataArray(appUsageList);

        JSONObject body = new JSONObject() ;
        try{
            if( locationList.size() > 0 ) {
                body.put(KEY_LOC, locData ) ;
            }
            if( iapList.size() > 0 ) {
                body.put(KEY_IAP, iapData) ;
            }
            if( appUsageList.size() > 0 ) {
                body.put(KEY_UC, appUsageData);
            }
        }catch(JSONException e){
            Slog.w(TAG,"get cumulative data error. "+e.toString() );
        }

        // The last row of each list is taken as that list's highest id. Example: location ends at
        // id 7, IAP is empty (-1) and app usage ends at 12, so dbMaxId is 12.
        if( locationList.size() > 0 ) {
            maxId[0] = locationList.get( locationList.size() -1 ).mId ;
        }
        if( iapList.size() > 0 ) {
            maxId[1] = iapList.get( iapList.size() -1 ).mId ;
        }
        if( appUsageList.size() > 0 ) {
            maxId[2] = appUsageList.get( appUsageList.size() -1 ).mId ;
        }
        long dbMaxId = Math.max(Math.max( maxId[0], maxId[1] ), maxId[2]) ;

        TrackingRequest request = new TrackingRequest(context, body) ;
        NetworkResult result = NetworkManager.request(context, request, 60) ;
        if(result.isSuccess) {
            Slog.d(TAG, "cumulative data sending succeeded. Code:"+result.responseCode+", Message:"+result.responseMsg);
            // Truncation happens only after a successful response, so rows survive a failed send
            // and can be sent again by a retry.
            db.truncateCumulativeData(dbMaxId) ;
            DataManager.initRetryCountAndAlarm(context, Constants.EXTRA_ACTION_SEND_COLLECTED_DATA);
        } else { //fail
            Slog.e(TAG, "cumulative data sending failed. Code:"+result.responseCode+", Message:"+result.responseMsg);
            if(needRetry(result.responseCode)) {
                DataManager.retryCumulativeDataSend(context, isRetry);
            }
        }

        db.close();
    }

    /**
     * Follows the same early-return order as sendCumulativeData, then sends pending updated data
     * together with any stored start rows in one UploadRequest.
     */
    public static void sendUpdatedData(final Context context, final boolean isRetry){
        if(!Ppmt.getTncAgreement(context)) {
            Slog.e(TAG, "updated data send. not initialized or tnc agreement is false.");
            return ;
        }

        if(isRetry) {
            Slog.d(TAG, "retry send updated data.");
        }

        DBHandler db = DBHandler.open(context) ;
        if( null == db ){
            Slog.e(TAG, "send updated data. db handler returns null.");
            return ;
        }
        long updateDataCount = db.getSendYetDataCount() ;
        ArrayList<CumulativeData> startList = db.getCumulativeRegSendDataList(KEY_START) ;

        PrefManager pref = PrefManager.getInstance(context);
        if(pref.getDeregState()){
            Slog.d(TAG,"sendCumulative data. dereg state.");
            db.close();
            return;
        }

        // Sending goes ahead when either unsent updated data or start rows exist.
        if( (updateDataCount <= 0) && (startList.size() <= 0) ){
            Slog.d(TAG,"there is no updated data to send.");
            db.close();
            return ;
        }

        ArrayList<UpdateData> updatedDatas = db.getUpdateSendData() ;

        boolean isDereg = false;
        JSONObject body = getUpdatedDataBody(context, updatedDatas, startList, isDereg);

        UploadRequest request = new UploadRequest(context, body) ;
        NetworkResult result = NetworkManager.request(context, request, 60) ;
        if(result.isSuccess) {
            // On success, the first-init flag is cleared, the sent items are marked done, start
            // rows up to the last sent id are truncated, and the retry state is reset.
            PrefManager.getInstance(context).setIsFirstInit(false);
            Slog.d(TAG, "updated data sending succeeded. Code:"+result.responseCode+", Message:"+result.responseMsg);
            db.sendDoneUpdateData(updatedDatas) ;
            if( startList.size() > 0 ) {
                long lastId = startList.get( startList.size() -1 ).mId ;
                db.truncateCumulativeRegData( lastId ) ;
            }
            DataManager.initRetryCountAndAlarm(context, Constants.EXTRA_ACTION_SEND_UPDATED_DATA);
        } else { //fail
            Slog.e(TAG, "updated data sending failed. Code:"+result.responseCode+", Message:"+result.responseMsg);
            if(needRetry(result.responseCode)) {
                DataManager.retryUpdatedDataSend(context, isRetry);
            }
        }

        db.close() ;
    }

    /**
     * Skips the send entirely once a previous dereg succeeded; DataManager.sendDereg clears that
     * flag when a new dereg is needed.
     */
    public static void sendDereg(final Context context, final boolean isRetry) {
        PrefManager pref = PrefManager.getInstance(context);
        if(pref.getDeregSendDone()) {
            return ;
        }

        DBHandler db = DBHandler.open(context) ;
        if( null == db ){
            Slog.e(TAG, "send dereg. db handler returns null.");
            return ;
        }
        ArrayList<UpdateData> updatedDatas = db.getUpdateSendMandatoryData() ;
        // The DB is closed before the network call because the mandatory data is already held in
        // memory.
        db.close() ;
        if(updatedDatas == null) {
            Slog.e(TAG, "send dereg. mandatory data is null.");
            return ;
        }

        boolean isDereg = true;
        // Passing null for startList leaves the start array out of the dereg body.
        JSONObject body = getUpdatedDataBody( context, updatedDatas, null, isDereg);

        UploadRequest request = new UploadRequest(context, body) ;
        NetworkResult result = NetworkManager.request(context, request, 60) ;
        if(result.isSuccess) {
            Slog.d(TAG, "dereg success.");
            DataManager.initRetryCountAndAlarm(context, Constants.EXTRA_ACTION_SEND_DEREGISTRATION_REQUEST);
            // The done flag is set before the DELETE_DATA job is queued, so a later
            // SEND_DEREG_REQUEST job returns at the guard above.
            pref.setDeregSendDone(true);
            DataManager.deleteData(context);
        } else {
            Slog.e(TAG, "dereg fail. Code:"+result.responseCode+", Message:"+result.responseMsg);
            // This flow does not consult needRetry, so every failure code leads to a retry
            // request.
            DataManager.retryDeregSend(context, isRetry);
        }
    }

    /**
     * Builds basics from the "bs" items and customs from the "cs" items, ignoring other types. It
     * adds defaults, a dts timestamp and, when present, start times. Any exception stops the
     * building, and the keys added so far are still returned.
     */
    private static JSONObject getUpdatedDataBody(final Context context, final ArrayList<UpdateData> list, final ArrayList<CumulativeData> startList, final boolean isDereg){
        JSONObject mainBody = new JSONObject() ;
        JSONObject basics = new JSONObject();
        JSONObject customs= new JSONObject();
        JSONArray start = new JSONArray();
        try{
            basics.put(KEY_DEREG,String.valueOf(isDereg));
            for(UpdateData item : list){
                switch(item.mType){
                    case "bs":
                        basics.put(item.mKey, item.mValue);
                        break;
                    case "cs":
                        customs.put(item.mKey, item.mValue);
                        break;
                }
            }
            // Missing agreement fields get defaults: "false" for the agreement and the stored push
            // agreement time for its date.
            if(!customs.has("bAgreement")){
                customs.put("bAgreement", String.valueOf(false));
            }
            if(!customs.has("bAgreementDate")){
                customs.put("bAgreementDate", PrefManager.getInstance(context).getPushAgreementTime());
            }
            // basics always contains the deregi flag and customs always contains bAgreement, so
            // both keys are always put into the body.
            if(basics.length() > 0) mainBody.put(KEY_BASICS, basics);
            if(customs.length() > 0) mainBody.put(KEY_CUSTOMS, customs);

            String dataTimeStamp = String.valueOf(System.currentTimeMillis());
            mainBody.put(KEY_DTS, dataTimeStamp);

            if( startList != null ){
                for(CumulativeData item : startList){
                    switch(item.mType){
                        case KEY_START:
                            // A non-numeric mData throws NumberFormatException, which the broad
                            // catch absorbs; dts is already in the body by then, but the start key
                            // is not.
                            start.put( Long.parseLong(item.mData) );
                            break;
                    }
                }
                if( startList.size() > 0 ) mainBody.put(KEY_START, start);
            }
        }catch(Exception e){
            Slog.e(TAG,"json parsing error. getUpdatedDataBody. "+e.toString());
        }
        return mainBody;
    }

    /**
     * Each row's mData is pasted between braces as an object member, so every row must be a member
     * fragment. Example: rows "a":1 and "b":2 give {"a":1,"b":2}. If any row fails to parse, the
     * whole result is an empty object.
     */
    private static JSONObject getLocationDataBody( ArrayList<CumulativeData> list ) {
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("{");

        String kDelimiter = "" ;
        for( CumulativeData item : list ) {
            jsonString.append(kDelimiter).append(item.mData) ;
            kDelimiter = "," ;
        }
        jsonString.append("}");

        JSONObject data = null ;
        try{
            data = new JSONObject(jsonString.toString()) ;
        }catch(JSONException e){
            e.printStackTrace();
            data = new JSONObject();
        }
        return data;
    }

    /**
     * Built the same way as the location body, so one bad IAP row makes the whole IAP object
     * empty.
     */
    private static JSONObject getIapDataBody(final ArrayList<CumulativeData> iapList){
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("{");

        String kDelimiter = "" ;
        for(CumulativeData item : iapList) {
            jsonString.append(kDelimiter).append(item.mData) ;
            kDelimiter = "," ;
        }
        jsonString.append("}");

        JSONObject data = null;
        try{
            data = new JSONObject(jsonString.toString()) ;
        }catch(JSONException e){
            e.printStackTrace();
            data = new JSONObject();
        }
        return data;
    }
    /**
     * Unlike the location and IAP bodies, each row is parsed on its own and a bad row is skipped.
     * A null mData becomes "", which fails to parse and is therefore skipped.
     */
    private static JSONArray getAppUsageDataArray(final ArrayList<CumulativeData> appUsageList){
        JSONArray appUsageArray = new JSONArray();
        for( CumulativeData item : appUsageList ) {
            try{
                JSONObject itemObj = null ;
                itemObj = new JSONObject( (item.mData== null)?"":item.mData );
                appUsageArray.put( itemObj ) ;
            }catch (JSONException e){
                Slog.w(TAG, "getAppUsageDataArray json error. ");
                e.printStackTrace();
            }
        }
        return appUsageArray;
    }

    /**
     * Only responses 462 and 560 stop a retry; every other code, success codes included, returns
     * true.
     */
    private static boolean needRetry(final int responseCode){
        if( (responseCode == 462)
                || (responseCode == 560) )
            return false;
        else
            return true;
    }
}
