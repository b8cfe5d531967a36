package com.welveza.db.file;

/**
 * The network profile being edited in XUINetProfileActivity.
 */
public class XDBNetworkProfileList {
    public int ActivateID;
    public XDBConRefInfo ConRef;
}
