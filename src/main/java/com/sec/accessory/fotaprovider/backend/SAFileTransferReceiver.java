package com.sec.accessory.fotaprovider.backend;

/**
 * What FotaSAAgent reports of a file it sends to the peer.
 */
public interface SAFileTransferReceiver {
    void onFileTransferStart();

    void onFileTransferProgress(int percent);

    void onFileTransferSendComplete(boolean result, int errorCode);
}
