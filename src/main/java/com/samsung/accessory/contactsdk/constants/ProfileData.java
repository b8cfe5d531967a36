package com.samsung.accessory.contactsdk.constants;

/**
 * The user's own profile: its display name, the raw contact that gives the name, and its photo file.
 */
public class ProfileData {
	String displayName;
	String displayName_id;
	String displayPhoto_id;

	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName_id() {
		return displayName_id;
	}
	public void setDisplayName_id(String displayName_id) {
		this.displayName_id = displayName_id;
	}
	public String getDisplayPhoto_id() {
		return displayPhoto_id;
	}
	public void setDisplayPhoto_id(String displayPhoto_id) {
		this.displayPhoto_id = displayPhoto_id;
	}
}
