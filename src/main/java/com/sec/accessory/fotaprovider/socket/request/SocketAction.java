/*
 * Describes one request sent to the accessory. Each subclass supplies the message name, the
 * payload bytes and an optional file path. It also supplies factories that turn a JSON reply, or a
 * file-transfer outcome, into a SocketResult.
 */
package com.sec.accessory.fotaprovider.socket.request;

public abstract class SocketAction {
    /**
     * getType returns one of these to tell a plain command from an action that sends a file.
     */
    public static final int TYPE_COMMAND = 10;
    public static final int TYPE_FILE_TRANSFER = 20;

    protected SocketReceiver mSocketReceiver = null;

    public abstract String getSocketName();
    public abstract int getType();
    public abstract String getRequestFilePath();
    public abstract byte[] getRequestData();
    public abstract SocketResult getCmdResult(String jsonString, String deviceName);
    public abstract SocketResult getFilTransResult(boolean bSuccess);

    public SocketReceiver getSocketReceiver() {
        return mSocketReceiver;
    }

    public void setSocketReceiver(SocketReceiver socketReceiver) {
        mSocketReceiver = socketReceiver;
    }
}
