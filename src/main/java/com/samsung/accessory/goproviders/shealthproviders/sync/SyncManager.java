package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfoBody;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.dataparser.DataParserAdapter;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.SocketDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

import java.nio.charset.StandardCharsets;

/**
 * Runs the sync between the watch and the health app. A JSON message from the watch is read by its
 * kind (a request has "requestMessage", an answer "responseMessage", a wearable message "message")
 * and handed to the data adapter; what the health app answers goes back to the watch.
 */
public class SyncManager {
    private static final String TAG = "SHealth_Provider - SyncManager";
    private static final SyncManager sInstance = new SyncManager(new DataParserAdapter());

    private final IDataAdapter mDataAdapter;
    private final Gson mGson = new Gson();

    SyncManager(IDataAdapter dataAdapter) {
        mDataAdapter = dataAdapter;
    }

    public static SyncManager getInstance() {
        return sInstance;
    }

    /** A message from the watch. */
    public void onReceive(String json) {
        try {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            if (message.has("requestMessage")) {
                WearableRequestData request = mGson.fromJson(message, Constants.TYPE_TOKENIZER.JSON_OBJECT_TYPE.REQUEST_TYPE);
                mDataAdapter.adaptMessage(request, this);
            } else if (message.has("responseMessage")) {
                boolean deviceInfo = Constants.DATA_TYPE_ACTION_GEAR_SHEALTH_SYNC.equals(message.get("responseMessage").getAsString());
                WearableResponseDataHeader response = deviceInfo ? mGson.fromJson(message, SADeviceInfoBody.class)
                        : mGson.<WearableResponseData>fromJson(message, Constants.TYPE_TOKENIZER.JSON_OBJECT_TYPE.RESPONSE_TYPE);
                mDataAdapter.adaptMessage(response, this);
            } else if (message.has("message")) {
                WearableMessageHeader wearableMessage = mGson.fromJson(message, Constants.TYPE_TOKENIZER.JSON_OBJECT_TYPE.WEARABLEMESSAGE_TYPE);
                mDataAdapter.adaptMessage(wearableMessage);
            } else {
                WLOG.w(TAG, "onReceive() : unknown message");
            }
        } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
            WLOG.e(TAG, "onReceive() : not a message : " + e);
        }
    }

    /** An answer of the health app, for the watch. */
    public void onReceive(Intent intent) {
        mDataAdapter.adaptMessage(intent, this);
    }

    public void sendHealthResponseData(WearableResponseData data) {
        sendHealthResponseData(mGson.toJson(data));
    }

    public void sendHealthResponseData(String data) {
        sendHealthResponseData(data.getBytes(StandardCharsets.UTF_8));
    }

    public void sendHealthResponseData(byte[] data) {
        WLOG.d(TAG, "sendHealthResponseData() : " + data.length + " bytes");
        SocketDataConnection.getInstance().send(data);
    }
}
