package com.samsung.accessory.goproviders.sacontext;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.goproviders.sacontext.SAContextModel.MessageStruct;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ProfileMessage;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ResponseCallbackListner;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which peers asked for the phone's motion context. The motion context comes from the vendor's
 * sensor-context service; a phone without it answers a start request with "error-not-supported".
 */
public class SAContextMotionListener {
    private static final String TAG = "SAContextMotionListener";
    private static final String SCONTEXT_SERVICE = "scontext";

    private final Context mContext;
    private final ResponseCallbackListner mResponseCB;
    private final Set<String> mPeers = new HashSet<>();

    public SAContextMotionListener(Context context, ResponseCallbackListner responseCB) {
        mContext = context;
        mResponseCB = responseCB;
    }

    public synchronized MessageStruct process(String peerId, String pfMsg, String msg) {
        MessageStruct response = new MessageStruct(peerId, msg, ProfileMessage.MOTION_RSP, "success");
        if (ProfileMessage.MOTION_START_REQ.equals(pfMsg)) {
            if (mContext.getSystemService(SCONTEXT_SERVICE) == null) {
                Log.d(TAG, "no sensor-context service");
                response.mCode = "error-not-supported";
            } else {
                mPeers.add(peerId);
            }
        } else {
            mPeers.remove(peerId);
        }
        return response;
    }

    public synchronized void clear(String peerId) {
        mPeers.remove(peerId);
    }

    public synchronized void stop() {
        mPeers.clear();
    }
}
