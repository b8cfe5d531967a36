package com.samsung.accessory.contactsdk.constants;

/**
 * One raw contact: its id, its contact's id, its display name and, on Samsung hosts below SDK 18,
 * its creation time.
 */
public class RawContactsData {
	String rawContactId;
	String contactId;
	String displayName;
	long creation_time;

	public String getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(String rawContactId) {
		this.rawContactId = rawContactId;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public long getCreation_time() {
		return creation_time;
	}
	public void setCreation_time(long creation_time) {
		this.creation_time = creation_time;
	}

	@Override
	public RawContactsData clone()
	{
		RawContactsData rawContactsData = new RawContactsData();
		rawContactsData.rawContactId = this.rawContactId;
		rawContactsData.contactId = this.contactId;
		rawContactsData.displayName = this.displayName;
		rawContactsData.creation_time = this.creation_time;
		return rawContactsData;
	}
}
