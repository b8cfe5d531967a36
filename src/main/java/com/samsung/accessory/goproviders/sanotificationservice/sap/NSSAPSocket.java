/*
 * Accessory-framework socket that hands incoming data and connection loss to one registered
 * IPeerEventListener, and only logs channel errors.
 */
package com.samsung.accessory.goproviders.sanotificationservice.sap;

import com.samsung.accessory.goproviders.sanotificationservice.util.NSLog;
import com.samsung.android.sdk.accessory.SASocket;

public class NSSAPSocket extends SASocket
{
    public  static final String TAG = "NSSAPSocket";

    /**
     * Single listener slot: a later setPeerEventListener replaces the previous one, and while it
     * is null, received data and connection-loss events are dropped.
     */
    public IPeerEventListener mListener = null;

    public interface IPeerEventListener
    {
        void onReceive(int channelId, byte[] data);

        void onServiceConnectionLost(int errorcode);

    }

    public NSSAPSocket()
    {
        super(TAG);
    }

    public void setPeerEventListener(IPeerEventListener callback)
    {
        mListener = callback;
    }

    @Override
    public void onReceive(int channelId, byte[] data)
    {
        if (mListener != null)
        {
            mListener.onReceive(channelId, data);
        }
    }

    @Override
    protected void onServiceConnectionLost(int errorCode)
    {
        if (mListener != null)
        {
            mListener.onServiceConnectionLost(errorCode);
        }
    }

    @Override
    public void onError(int channelId, String errorString, int error)
    {
        // Errors are only logged; the listener is not told.
        NSLog.e(TAG, "Connection is not alive ERROR: " + errorString  + "  " + error);
    }


}
