package com.welveza.db.file;

/**
 * The fumo row: the firmware update the server offers, where to fetch it, and how far it has gone (nStatus).
 */
public class XDBFumoInfo {
    public String m_szProtocol;
    public int ObexType;
    public int AuthType;
    public int ServerPort;
    public String ServerUrl;
    public String ServerIP;
    public String m_szObjectDownloadProtocol;
    public String m_szObjectDownloadUrl;
    public String m_szObjectDownloadIP;
    public int nObjectDownloadPort;
    public String m_szStatusNotifyProtocol;
    public String m_szStatusNotifyUrl;
    public String m_szStatusNotifyIP;
    public int nStatusNotifyPort;
    public String m_szReportURI;
    public long nObjectSize;
    public int nFFSWriteSize;
    public int nStatus;
    public String m_szStatusNodeName;
    public String ResultCode;
    public int nUpdateMechanism;
    public boolean nDownloadMode;
    public String Correlator;
    public String m_szContentType;
    public String m_szAcceptType;
    public boolean bUpdateWait;
    public int nInitiatedType;
    public String szDescription;
    public boolean m_bOptionalUpdate;
    public boolean m_bOptionalCancel;
    public String szDownloadResultCode;
    public boolean m_bWifiOnlyDownload;
    public boolean m_bCheckRooting;
    public int nCurrentDownloadMode;
    public boolean m_bBigDeltaDownload;
    public int nCopyRetryCount;
    public String szNetworkConnType;
    public int nLowBatteryRetryCount;
    public String szObjectHash;
    public String szUpdateFWVer;
    public int nUiMode;
}
