package com.samsung.accessory.contactsdk.constants;

/**
 * A whole call log row as the watch gets it. All values are text as the provider gives them; the
 * Samsung log provider adds the log type, contact, CNAP, name-part and SIM columns.
 */
public class AllCallLogs {
	String id;
	String date;
	String type;
	String number;
	String cachedName;
	String duration;
	String presentation;
	String logtype;
	String contactId;
	String rawContactId;
	String lookupUri;
	String cnapName;
	String fName;
	String lName;
	String bName;
	String simId;
	String simNum;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getCachedName() {
		return cachedName;
	}
	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getPresentation() {
		return presentation;
	}
	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}
	public String getLogtype() {
		return logtype;
	}
	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}
	public String getLookupUri() {
		return lookupUri;
	}
	public void setLookupUri(String lookupUri) {
		this.lookupUri = lookupUri;
	}
	public String getCnapName() {
		return cnapName;
	}
	public void setCnapName(String cnapName) {
		this.cnapName = cnapName;
	}
	public String getfName() {
		return fName;
	}
	public void setfName(String fName) {
		this.fName = fName;
	}
	public String getlName() {
		return lName;
	}
	public void setlName(String lName) {
		this.lName = lName;
	}
	public String getbName() {
		return bName;
	}
	public void setbName(String bName) {
		this.bName = bName;
	}
	public String getSimId() {
		return simId;
	}
	public void setSimId(String simId) {
		this.simId = simId;
	}
	public String getSimNum() {
		return simNum;
	}
	public void setSimNum(String simNum) {
		this.simNum = simNum;
	}

	@Override
	public AllCallLogs clone()
	{
		AllCallLogs allCallLogs = new AllCallLogs();
		allCallLogs.id = this.id;
		allCallLogs.date = this.date;
		allCallLogs.type = this.type;
		allCallLogs.number = this.number;
		allCallLogs.cachedName = this.cachedName;
		allCallLogs.duration = this.duration;
		allCallLogs.presentation = this.presentation;
		allCallLogs.logtype = this.logtype;
		allCallLogs.contactId = this.contactId;
		allCallLogs.rawContactId = this.rawContactId;
		allCallLogs.lookupUri = this.lookupUri;
		allCallLogs.cnapName = this.cnapName;
		allCallLogs.fName = this.fName;
		allCallLogs.lName = this.lName;
		allCallLogs.bName = this.bName;
		allCallLogs.simId = this.simId;
		allCallLogs.simNum = this.simNum;
		return allCallLogs;
	}
}
