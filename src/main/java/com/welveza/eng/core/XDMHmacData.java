package com.welveza.eng.core;

/**
 * The x-syncml-hmac header of a server response, taken apart.
 */
public class XDMHmacData {
    public String m_szHmacAlgorithm;
    public String m_szHmacUserName;
    public String m_szHmacDigest;
    public long httpContentLength;
}
