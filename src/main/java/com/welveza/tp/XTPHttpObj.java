package com.welveza.tp;

/**
 * One HTTP exchange of XTPAdapter: the server, the request's headers and the response read so far.
 */
public class XTPHttpObj {
    public int appId;
    public int protocol;
    public String m_szServerURL;
    public String m_szServerAddr;
    public int nServerPort;
    public String m_szProxyAddr;
    public int proxyPort;
    public String m_szRequestUri;
    public String m_szHttpOpenMode;
    public String m_szHttpVersion;
    public String m_szHttpConnection;
    public int nHttpConnection;
    public String m_szHttpMimeType;
    public String m_szHttpAccept;
    public String m_szHttpUserAgent;
    public String m_szHttpcookie;
    public String m_szContentRange;
    public byte[] pHmacData;
    public int nHttpReturnStatusValue;
    public int nHeaderLength;
    public long nContentLength;
    public long lDLContentLength;
    public int nTransferCoding;
    public byte[] pReceiveBuffer;
    public byte[] pChunkBuffer;
}
