// Stand-in: the messaging app's service that sends free messages.
package com.android.mms.freemessage;

interface IFreeMessageBackgroundSender {
    void startListening();
    void stopListening();
    void registerCallback(IFreeRemoteCallback callback);
    void unregisterCallback(IFreeRemoteCallback callback);
    void sendMessage(int appId, int msgId, in Intent intent);
}
