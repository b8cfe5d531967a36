package com.welveza.db.file;

/**
 * A server URL taken apart by XTPHttpUtil.xtpURLParser.
 */
public class XDBUrlInfo {
    public String pURL;
    public String pAddress;
    public int nPort;
    public String pProtocol;
}
