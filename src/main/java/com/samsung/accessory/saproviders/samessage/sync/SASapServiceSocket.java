package com.samsung.accessory.saproviders.samessage.sync;

import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.android.sdk.accessory.SASocket;

import java.nio.charset.StandardCharsets;

/**
 * The message agent's connection to the watch. What the watch sends reaches the reader as UTF-8 text; a lost
 * connection leaves the socket invalid.
 */
public class SASapServiceSocket extends SASocket {
    private static final String TAG = "GM/SapServiceSocket";

    private IncomingDataReader mDataReader;
    private boolean mValid = true;

    /** Who is told of the socket's data and errors. */
    public interface IncomingDataReader {
        void onDataAvailableonChannel(String data, String channel, SASapServiceSocket socket);

        void onError(int channelId, String errorString, int error, SASapServiceSocket socket);

        void onServiceConnectionLost(int reason, SASapServiceSocket socket);
    }

    public SASapServiceSocket() {
        super(SASapServiceSocket.class.getName());
    }

    public void setDataReader(IncomingDataReader reader) {
        mDataReader = reader;
    }

    public boolean isValidSocket() {
        return mValid;
    }

    public void setSocketValid(boolean valid) {
        mValid = valid;
    }

    @Override
    public void onReceive(int channelId, byte[] data) {
        if (mDataReader != null) {
            mDataReader.onDataAvailableonChannel(new String(data, StandardCharsets.UTF_8), String.valueOf(channelId),
                    this);
        } else {
            Log.e(TAG, "onReceive without a reader, channel " + channelId);
        }
    }

    @Override
    public void onError(int channelId, String errorMessage, int errorCode) {
        if (mDataReader != null) {
            mDataReader.onError(channelId, errorMessage, errorCode, this);
        }
    }

    @Override
    protected void onServiceConnectionLost(int reason) {
        mValid = false;
        if (mDataReader != null) {
            mDataReader.onServiceConnectionLost(reason, this);
        }
    }
}
