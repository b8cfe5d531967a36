package com.welveza.db.file;

/**
 * The polling row: where and how often the watch's version is checked.
 */
public class XDBPollingInfo {
    public String m_szOrginalUrl;
    public String m_szUrl;
    public String m_szPeriodUnit;
    public int m_nPeriod;
    public int m_nTime;
    public int m_nRange;
    public int m_nCycleOfDeviceHeartbeat;
    public String m_szServiceURL;
    public long m_nNextPollingTime;
    public long m_nNextReportTime;
    public String m_szVersionFileName;
}
