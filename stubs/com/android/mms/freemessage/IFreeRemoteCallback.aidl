// Stand-in: the messaging app's send result callback.
package com.android.mms.freemessage;

interface IFreeRemoteCallback {
    void onResponse(int appId, int msgId, int value);
}
