package com.welveza.db.file;

/**
 * One row of the network table: the access point and the proxy the connection goes through.
 */
public class XDBConRefInfo {
    public String m_szHomeUrl;
    public int nService;
    public boolean Active;
    public boolean bProxyUse;
    public XDBConRefNAP NAP = new XDBConRefNAP();
    public XDBConRefPX PX = new XDBConRefPX();
    public XDBConRefAdvSetting tAdvSetting = new XDBConRefAdvSetting();

    public static class XDBConRefAuth {
        public String PAP_ID;
        public String PAP_Secret;
    }

    public static class XDBConRefNAP {
        public String NetworkProfileName;
        public int nBearer;
        public int nAddrType;
        public String Addr;
        public XDBConRefAuth Auth = new XDBConRefAuth();
    }

    public static class XDBConRefPX {
        public int nPortNbr;
        public int nAddrType;
        public String Addr;
        public XDBConRefAuth Auth = new XDBConRefAuth();
    }

    public static class XDBConRefAdvSetting {
        public boolean bStaticIpUse;
        public String m_szStaticIp;
        public boolean bStaticDnsUse;
        public int szStaticDns1;
        public int szStaticDns2;
        public int nTrafficClass;
    }
}
