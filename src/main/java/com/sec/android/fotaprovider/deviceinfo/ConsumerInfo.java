/*
 * Holds one accessory's identity, firmware and status values as plain fields, moves a subset of
 * them to and from the record kept by XDBAccessory, and turns a status code into a display label.
 * getConsumerDB overwrites the string fields and the status from the stored record, and
 * setConsumerDB writes those same fields back as a new record, so a caller typically loads,
 * changes values through the setters, then saves. Memory size, cache size, battery level, syscope
 * status and the background-update flag are never read from or written to the record here; they
 * live only in this object.
 */
package com.sec.android.fotaprovider.deviceinfo;

import com.welveza.db.file.XDBAccessory;
import com.welveza.db.file.XDBAccessoryInfo;

/**
 * DataBase에서 정보를 가져와서 User App에서 쓰도록.
 */
public class ConsumerInfo
{
	/**
	 * Status codes kept in mConsumerStatus and the record's m_status. The numbers are not
	 * consecutive (for example 40 has no constant), and displayConsumerStatus gives text only for
	 * these seven.
	 */
	public static final int CONSUMER_STATE_NONE = 0;
	public static final int CONSUMER_STATE_INIT = 10;
	public static final int CONSUMER_STATE_DOWNLOAD_FAILED = 20;
	public static final int CONSUMER_STATE_DOWNLOAD_IN_PROGRESS = 30;
	public static final int CONSUMER_STATE_READY_TO_UPDATE = 50;
	public static final int CONSUMER_STATE_UPDATE_IN_PROGRESS = 60;
	public static final int CONSUMER_STATE_UPDATE_TO_REPORTING = 65;
	
	/**
	 * Named values for mSysScopeStatus; setSyscopeStatus stores any int without checking it
	 * against them.
	 */
	public static final int SYSTEM_SYSSCOPE_SCANNING = 0;
	public static final int SYSTEM_SYSSCOPE_OFFICIAL = 1;   
	public static final int SYSTEM_SYSSCOPE_MODIFIED = 2;   
    
    /**
     * setRunBgUpdate also accepts any int; only 0 and 1 are named.
     */
    public static final int RUNBGUPDATE_NO_UPDATE = 0;		// 0 : No update
    public static final int RUNBGUPDATE_EXIST_UPDATE = 1;	// 1 : Exist update
	
    /**
     * String fields start as empty strings rather than null, so getters return that until a setter
     * or getConsumerDB replaces them with whatever it is given.
     */
    private String mDeviceID = "";
    private String mCustomerCode = "";
    private String mModelName = "";
    private String mDeviceName = "";
    private String mFWVersion = "";
    private String mHWVersion = "";
    private String mUN = "";
    private String mSN = "";
    private String mMCC = "";
    private String mPushType = "";
    private String mCountry = "";
    /**
     * Numeric fields start at 0, which for the status equals CONSUMER_STATE_NONE and for the
     * background flag equals RUNBGUPDATE_NO_UPDATE.
     */
    private int mConsumerStatus;
    private int mSysScopeStatus;
    private long mInternalMemorySize;
    private long mCacheSize;
    private int mBatteryLevel;
    private int mRunBgUpdate;
    
    
    public ConsumerInfo()
    {
    }

    public String getDeviceID()
    {
        return mDeviceID;
    }

    public String getCustomerCode()
    {
        return mCustomerCode;
    }

    public String getModelName()
    {
        return mModelName;
    }
    
    public String getDeviceName(String country)
    {
        return mDeviceName;
    }

    public String getFWVersion()
    {
        return mFWVersion;
    }
 
    public String getHWVersion()
    {
        return mHWVersion;
    }
    
    public String getUN()
    {
        return mUN;
    }
    
    public String getSN()
    {
        return mSN;
    }

    public String getMCC()
    {
        return mMCC;
    }

    public String getPushType()
    {
        return mPushType;
    }

    public String getCountry()
    {
        return mCountry;
    }

    public int getStatus()
    {
    	return mConsumerStatus;
    }

    public int getSyscopeStatus()
    {
    	return mSysScopeStatus;
    }

    public long getMemorySize()
    {
    	return mInternalMemorySize;
    }
    
    public long getCacheSize()
    {
    	return mCacheSize;
    }
    
    public int getBatteryLevel()
    {
    	return mBatteryLevel;
    }
    
    public int getRunBgUpdate()
    {
    	return mRunBgUpdate;
    }
    
    public void setDeviceID(String id)
    {
        mDeviceID = id;
    }

    public void setCustomerCode(String customercode)
    {
        mCustomerCode = customercode;
    }

    public void setModelName(String model)
    {
        mModelName = model;
    }

    public void setDeviceName(String name)
    {
        mDeviceName = name;
    }

    public void setFWVersion(String fwver)
    {
        mFWVersion = fwver;
    }
 
    public void setHWVersion(String hwver)
    {
        mHWVersion = hwver;
    }
    
    public void setUN(String un)
    {
    	mUN = un;
    }

    public void setSN(String sn)
    {
    	mSN = sn;
    }
    
    public void setMCC(String mcc)
    {
        mMCC = mcc;
    }

    public void setPushType(String pushtype)
    {
        mPushType = pushtype;
    }

    public void setCountry(String country)
    {
        mCountry = country;
    }

    public void setStatus(int st)
    {
    	mConsumerStatus = st;
    }

    public void setSyscopeStatus(int sysscope)
    {
    	mSysScopeStatus = sysscope;
    }

    public void setMemorySize(long memorysize)
    {
    	mInternalMemorySize = memorysize;
    }
    
    public void setCacheSize(long cachesize)
    {
    	mCacheSize = cachesize;
    }
    
    public void setBatteryLevel(int level)
    {
    	mBatteryLevel = level;
    }
        
    public void setRunBgUpdate(int value)
    {
    	mRunBgUpdate = value;
    }
    
    /**
     * When the store returns null, a freshly constructed record is used, so every copied field
     * takes that record's default value rather than keeping what was set before.
     */
    public void getConsumerDB()
    {
    	XDBAccessoryInfo accinfo = XDBAccessory.xdbAccessoryGetInfo();
    	if(accinfo == null)
    	{
    		accinfo = new XDBAccessoryInfo();
    	}
    	mDeviceID = accinfo.m_deviceid;
    	mCustomerCode = accinfo.m_cc;
    	mModelName = accinfo.m_model;
    	mDeviceName = accinfo.m_name;
    	mFWVersion = accinfo.m_fwv;
    	mHWVersion = accinfo.m_hwv;
    	mUN = accinfo.m_unique;
    	mSN = accinfo.m_serial;
        mCountry = accinfo.m_country;
        mMCC = accinfo.m_mcc;
        mPushType = accinfo.m_pushtype;
        mConsumerStatus = accinfo.m_status;
    }
    
    /**
     * Builds a new record instead of editing the stored one, then passes it to
     * xdbAccessorySetInfo; any record field not assigned here is left at its constructor default
     * in the object passed.
     */
    public void setConsumerDB()
    {
    	XDBAccessoryInfo accinfo = new XDBAccessoryInfo();
    	accinfo.m_deviceid = mDeviceID;
    	accinfo.m_cc = mCustomerCode;
    	accinfo.m_model = mModelName;
    	accinfo.m_name = mDeviceName;
    	accinfo.m_fwv = mFWVersion;
    	accinfo.m_hwv = mHWVersion;
    	accinfo.m_unique = mUN;
    	accinfo.m_serial = mSN;
        accinfo.m_country = mCountry;
        accinfo.m_mcc = mMCC;
        accinfo.m_pushtype = mPushType;
        accinfo.m_status = mConsumerStatus;
        
        XDBAccessory.xdbAccessorySetInfo(accinfo);
    }
    
    /**
     * Any value outside the seven constants, such as 40, matches no case and yields the empty
     * string.
     */
    public static String displayConsumerStatus(int state)
    {
    	String status = "";
		switch (state)
		{
		    case ConsumerInfo.CONSUMER_STATE_NONE: status = "None"; break;
		    case ConsumerInfo.CONSUMER_STATE_INIT: status = "Init"; break;
		    case ConsumerInfo.CONSUMER_STATE_DOWNLOAD_FAILED: status = "Download Failed"; break;
		    case ConsumerInfo.CONSUMER_STATE_DOWNLOAD_IN_PROGRESS: status = "Downloading"; break;
		    case ConsumerInfo.CONSUMER_STATE_READY_TO_UPDATE: status = "Ready to update"; break;
		    case ConsumerInfo.CONSUMER_STATE_UPDATE_IN_PROGRESS: status = "Updating"; break;
		    case ConsumerInfo.CONSUMER_STATE_UPDATE_TO_REPORTING: status = "Update Report"; break;
		}
    	
    	return status;
    }
}
