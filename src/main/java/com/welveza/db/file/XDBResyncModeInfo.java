package com.welveza.db.file;

/**
 * The resyncmode row.
 */
public class XDBResyncModeInfo {
    public boolean nNoceResyncMode;
}
