package com.samsung.accessory.contactsdk.constants;

/**
 * A call log row as the sync compares it: id, date and cached name.
 */
public class CallLogsInfo {
	String id;
	long date;
	String cachedName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public String getCachedName() {
		return cachedName;
	}
	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}

	@Override
	public CallLogsInfo clone()
	{
		CallLogsInfo callLogsInfo = new CallLogsInfo();
		callLogsInfo.id = this.id;
		callLogsInfo.date = this.date;
		callLogsInfo.cachedName = this.cachedName;
		return callLogsInfo;
	}
}
