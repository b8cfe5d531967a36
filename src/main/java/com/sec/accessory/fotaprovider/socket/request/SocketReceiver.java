package com.sec.accessory.fotaprovider.socket.request;

/**
 * Gets the outcome of one SocketConnect request, and the progress of its file if it sends one.
 */
public interface SocketReceiver {
    void onResponse(SocketResult result, SocketError error);

    void onFileTransferStart();

    void onFileProgress(int progress);
}
