/*
 * Routes each kind of wearable traffic to a parser chosen by DataParserFactory. Requests and
 * responses from the gear go to the parser's parseIncomingMessage, while intents from the health
 * app go to its parseOutgoingMessage. Request and response inputs that are null or have an empty
 * message are logged and dropped before the factory is consulted. Each call overwrites mDataParser
 * with the factory's result, so it holds only the most recently selected parser. Sync responses
 * can also be dumped as JSON to a file when two flags are both on.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.google.gson.Gson;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.sync.IDataAdapter;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.accessory.goproviders.shealthproviders.util.GearTypeFinder;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;

/**
 * DataParserAdapter is the class which decides about how the incoming data should be treated.
 * It sort out the data into the respective data parser objects.
 * It instantiates the respective data parser objects based upon the type of incoming data.
 */
public class DataParserAdapter implements IDataAdapter {

    private static final String TAG = "SHealth_Provider - DataParserAdapter";

    private IDataParser mDataParser;
    /**
     * Gates the JSON file dump in the response adapter; the dump also requires
     * ShealthProvidersSettingVariables.useSocket to be true.
     */
    private boolean mSaveDataIntoSdCard = false;

    /**
     * Header-only messages are acknowledged by a log line and not parsed further.
     */
    @Override
    public void adaptMessage(WearableMessageHeader wearableMessageHeader) {
        WLOG.i(TAG, "adaptMessage() : WearableMessageHeader");
    }

    @Override
    public void adaptMessage(WearableRequestData wearableRequestData, SyncManager syncManager) {

        if (null == wearableRequestData) {
            WLOG.e(TAG, "adaptMessage() : WearableRequestData is Null");
            return;
        }

        String requestMessage = wearableRequestData.getRequestMessage();
        // TextUtils.isEmpty rejects both null and "", which matters because the factory switches
        // on this string and a null switch value would throw NullPointerException.
        if (TextUtils.isEmpty(requestMessage)) {
            WLOG.e(TAG, "adaptMessage() : RequestMessage is Invalid");
            return;
        }

        WLOG.d(TAG, "adaptMessage() : RequestMessage = " + requestMessage);

        // The factory does not clear its stored parser on an unmatched message, so this can be the
        // parser from an earlier call; null is returned only before any message has matched.
        mDataParser = DataParserFactory.getInstance().getDataParser(wearableRequestData, syncManager);
        if (null != mDataParser) {
            mDataParser.parseIncomingMessage(wearableRequestData);
        }
    }

    @Override
    public void adaptMessage(WearableResponseDataHeader wearableResponseDataHeader, SyncManager syncManager) {

        if (null == wearableResponseDataHeader) {
            WLOG.e(TAG, "adaptMessage() : WearableResponseDataHeader is Null");
            return;
        }

        String responseMessage = wearableResponseDataHeader.getResponseMessage();
        if (TextUtils.isEmpty(responseMessage)) {
            WLOG.e(TAG, "adaptMessage() : ResponseMessage is Invalid");
            return;
        }

        WLOG.d(TAG, "[WEARABLE_FLOW] adaptMessage() : [7] SyncManager received Response type data from Gear");
        WLOG.d(TAG, "[WEARABLE_FLOW] adaptMessage() : [7] ResponseMessage = " + responseMessage);
        // Only the sync response message is eligible for the file dump; other responses go
        // straight to the factory.
        if (responseMessage.equals(Constants.DATA_TYPE_ACTION_GEAR_SHEALTH_SYNC)) {
            if (mSaveDataIntoSdCard && ShealthProvidersSettingVariables.useSocket) {
                // save it
                Gson mGson = new Gson();
                String s = mGson.toJson(wearableResponseDataHeader);
                Thread thread = new FunctionUtil.SaveFile("gear3_Data", s);
                thread.start();
            }
        }


        mDataParser = DataParserFactory.getInstance().getDataParser(wearableResponseDataHeader, syncManager);
        if (null != mDataParser) {
            mDataParser.parseIncomingMessage(wearableResponseDataHeader);
        }
    }

    @Override
    public void adaptMessage(Intent intent, SyncManager syncManager) {

        if (null == intent) {
            WLOG.e(TAG, "adaptMessage() : Intent is Null");
            return;
        }

        // The device type is read here because it, not the intent action, decides which outgoing
        // path is used below.
        int wearableType = GearTypeFinder.getInstance().getWearableType();

        mDataParser = DataParserFactory.getInstance().getDataParser(intent, syncManager);

        // Gear S always takes the JSON path, and Gear S2 takes it only when the health app version
        // code is at most 3899999. For example, 3899999 goes to the JWearableData branch, while
        // 3900000, like every other device type, goes to the intent branch.
        if (wearableType == Constants.DEVICE_TYPE.GEAR_S || (wearableType == Constants.DEVICE_TYPE.GEAR_S2 && FunctionUtil.getSHealthVersionCode() <= 3899999)) {
            WLOG.d(TAG, "adaptMessage() : GearSDataParser or GearS2DataParser that not support Capability");
            // The payload is read as a JSON string and mapped onto JWearableData. A missing extra
            // yields null from Gson, and the check below then skips sending.
            String convertedJson = intent.getStringExtra(Constants.DATA_TYPE_EXTRA_COACHING_RESPONSE);
            JWearableData jWearableData = new Gson().fromJson(convertedJson, JWearableData.class);
            if (null != jWearableData) {
                mDataParser.parseOutgoingMessage(jWearableData);
            }
        } else {
            WLOG.d(TAG, "adaptMessage() : GearS2dataParser that support Capability or GearFit2");
            mDataParser.parseOutgoingMessage(intent);
        }
    }
}
