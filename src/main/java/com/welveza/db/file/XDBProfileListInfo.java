package com.welveza.db.file;

/**
 * The profilelist row: which profile is in use, the profile names and the session's saved state.
 */
public class XDBProfileListInfo {
    public String m_szNetworkConnName;
    public int nProxyIndex;
    public int Profileindex;
    public String[] ProfileName = new String[2];
    public String m_szSessionID;
    public int nNotiEvent;
    public int nNotiOpMode;
    public int nNotiJobId;
    public int nDestoryNotiTime;
    public int nNotiReSyncMode;
    public int nDDFParserNodeIndex;
    public boolean bSkipDevDiscovery;
    public int MagicNumber;
    public XDBNotiResumeState NotiResumeState = new XDBNotiResumeState();
    public XDBUicResultKeep tUicResultKeep = new XDBUicResultKeep();
    public boolean bWifiOnly;
    public boolean bAutoUpdate;
    public boolean bPushMessage;
    public int nSaveDeltaFileIndex;
    public int nDeviceRegister;

    public static class XDBNotiResumeState {
        public int nSessionSaveState;
        public int nNotiUiEvent;
        public int nNotiRetryCount;
    }

    public static class XDBUicResultKeep {
        public int eStatus;
        public int appId;
        public int UICType;
        public int result;
        public int number;
        public String m_szText;
        public int nLen;
        public int nSize;
    }
}
