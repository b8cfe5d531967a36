package com.welveza.db.file;

/**
 * The postpone row: when the install was put off, until when, and how often.
 */
public class XDBPostPoneInfo {
    public long tCurrentTime;
    public long tEndTime;
    public boolean nAfterDownLoadBatteryStatus;
    public long nPostPoneTime;
    public int nPostPoneCount;
    public int nPostPoneMaxCount;
    public int nPostPoneDownload;
    public String CurrentVersion;
    public boolean bAutoInstall;
    public int nForce;
    public int nWifiPostPoneCount;
}
