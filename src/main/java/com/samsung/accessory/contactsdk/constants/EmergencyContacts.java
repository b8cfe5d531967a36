package com.samsung.accessory.contactsdk.constants;

/**
 * An emergency contact: its id, name, number and default-emergency kind.
 */
public class EmergencyContacts {
	int id;
	String name;
	String number;
	String defaultEmergency;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getDefaultEmergency() {
		return defaultEmergency;
	}
	public void setDefaultEmergency(String defaultEmergency) {
		this.defaultEmergency = defaultEmergency;
	}

	@Override
	public EmergencyContacts clone()
	{
		EmergencyContacts emergencyContacts = new EmergencyContacts();
		emergencyContacts.id = this.id;
		emergencyContacts.name = this.name;
		emergencyContacts.number = this.number;
		emergencyContacts.defaultEmergency = this.defaultEmergency;
		return emergencyContacts;
	}
}
