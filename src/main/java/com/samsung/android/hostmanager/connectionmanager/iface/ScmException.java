package com.samsung.android.hostmanager.connectionmanager.iface;

/**
 * Thrown by a controller call that needs the connection manager service while it is not
 * connected (error 1).
 */
public class ScmException extends RuntimeException {
    public ScmException(int error) {
        super("connection manager error " + error);
    }
}
