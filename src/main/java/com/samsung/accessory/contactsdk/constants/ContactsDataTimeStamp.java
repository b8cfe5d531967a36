/*
 * Pairs a contact id with a timestamp of its last update. The id starts as an empty string and the
 * timestamp as 0. clone builds a new instance by hand instead of calling Object.clone.
 */
package com.samsung.accessory.contactsdk.constants;

public class ContactsDataTimeStamp {

	
	public ContactsDataTimeStamp() {
		super();
		contactId = "";
		
	}
	String contactId;
	long updatedTimeStamp;	
	
	
	
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}	
	
	public long getUpdatedTimeStamp() {
		return updatedTimeStamp;
	}
	public void setUpdatedTimeStamp(long updatedTimeStamp) {
		this.updatedTimeStamp = updatedTimeStamp;
	}
	
	
	@Override
	public ContactsDataTimeStamp clone()
	{
		// Copying the String reference is enough because strings are immutable, so the copy stays
		// independent of the original.
		ContactsDataTimeStamp contactsDataTimeStamp = new ContactsDataTimeStamp();
		contactsDataTimeStamp.contactId = this.contactId;		
		contactsDataTimeStamp.updatedTimeStamp = this.updatedTimeStamp;
		return contactsDataTimeStamp;
	}
}
