package com.welveza.db.file;

/**
 * The accxlistnode row: an application account on the server.
 */
public class XDBAccXNodeInfo {
    public String m_szAccount;
    public String m_szAppAddr;
    public String m_szAppAddrPort;
    public String m_szClientAppAuth;
    public String m_szServerAppAuth;
    public String m_szToConRef;
}
