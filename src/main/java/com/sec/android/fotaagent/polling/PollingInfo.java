/*
 * Holds a device's polling settings in memory and copies them to and from the polling store
 * through XDBPollingAdp. A new object starts with period 7, time 15, range 3, heartbeat 0, empty
 * strings and zero timestamps. getPollingDB loads the stored record into the fields. The setters
 * change only this in-memory copy, and setPollingDB writes the whole set back, so the expected
 * order is load, change, then save.
 */
package com.sec.android.fotaagent.polling;

import com.welveza.db.file.XDBPollingAdp;
import com.welveza.db.file.XDBPollingInfo;

public class PollingInfo {
    private String mUrl = "";                  // Polling preloaded URL
    /**
     * Has no setter, so, like the two timestamps and the version file name, it changes only when
     * getPollingDB loads it, and setPollingDB writes back whatever value it holds.
     */
    private String mOriginUrl = "";            // Polling preloaded original URL
    private String mPeriodUnit = "";           // Polling period unit
    private int mPeriod = 7;                   // Polling period
    private int mTime = 15;                    // Polling time
    private int mRange = 3;                    // Polling range
    private int mHeartBeat = 0;                // Device heartbeat cycle
    private String mHeartBeatUrl = "";         // Heartbeat service URL
    private long mNextPollingTime = 0;         // Next polling timestamp
    private long mNextReportTime = 0;          // Next report timestamp
    private String mVersionFileName = "";      // Preloaded version file name

    public String getPreUrl() {
        return mUrl;
    }
    public String getOrgPreUrl() {
        return mOriginUrl;
    }
    public String getPeriodUnit() {
        return mPeriodUnit;
    }
    public int getPeriod() {
        return mPeriod;
    }
    public int getTime() {
        return mTime;
    }
    public int getRange() {
        return mRange;
    }
    public int getHeartBeat() {
        return mHeartBeat;
    }
    public String getHeartBeatUrl() {
        return mHeartBeatUrl;
    }
    public String getVersionFileName() {
        return mVersionFileName;
    }
    public long getNextPollingTime() {
        return mNextPollingTime;
    }
    public long getNextReportTime() {
        return mNextReportTime;
    }

    /**
     * Replaces only the preloaded URL; the original URL in mOriginUrl keeps its loaded value.
     */
    public void setPreUrl(String url) {
        this.mUrl = url;
    }
    public void setPeriodUnit(String unit) {
        this.mPeriodUnit = unit;
    }
    public void setPeriod(int period) {
        this.mPeriod = period;
    }
    public void setTime(int time) {
        this.mTime = time;
    }
    public void setRange(int range) {
        this.mRange = range;
    }
    public void setHeartBeat(int heartBeat) {
        this.mHeartBeat = heartBeat;
    }
    public void setHeartBeatUrl(String url) {
        this.mHeartBeatUrl = url;
    }

    /**
     * If the store returns null, every field keeps its current value, such as the defaults on a
     * fresh object. Otherwise all eleven fields are replaced, and a null string in the record
     * becomes null here.
     */
    public void getPollingDB() {
        XDBPollingInfo poll = XDBPollingAdp.xdbGetPollingInfo();
        if (poll != null) {
            mOriginUrl = poll.m_szOrginalUrl;
            mUrl = poll.m_szUrl;
            mPeriodUnit = poll.m_szPeriodUnit;
            mPeriod = poll.m_nPeriod;
            mTime = poll.m_nTime;
            mRange = poll.m_nRange;
            mHeartBeat = poll.m_nCycleOfDeviceHeartbeat;
            mHeartBeatUrl = poll.m_szServiceURL;
            mVersionFileName = poll.m_szVersionFileName;
            mNextPollingTime = poll.m_nNextPollingTime;
            mNextReportTime = poll.m_nNextReportTime;
        }
    }

    /**
     * Builds a new record from all eleven fields, so every stored value is overwritten. Calling
     * this before getPollingDB saves the defaults, with empty URLs and zero timestamps.
     */
    public void setPollingDB() {
        XDBPollingInfo poll = new XDBPollingInfo();
        poll.m_szOrginalUrl = mOriginUrl;
        poll.m_szUrl = mUrl;
        poll.m_szPeriodUnit = mPeriodUnit;
        poll.m_nPeriod = mPeriod;
        poll.m_nTime = mTime;
        poll.m_nRange = mRange;
        poll.m_nCycleOfDeviceHeartbeat = mHeartBeat;
        poll.m_szServiceURL = mHeartBeatUrl;
        poll.m_nNextPollingTime = mNextPollingTime;
        poll.m_nNextReportTime = mNextReportTime;
        poll.m_szVersionFileName = mVersionFileName;
        XDBPollingAdp.xdbSetPollingInfo(poll);
    }
}
