/*
 * Holds a two-state switch: an id, the pair of item values it alternates between, and a checked
 * flag stored as the string "yes" or otherwise.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemSwitchBtn {
	String ID;
	/**
	 * Starts as an empty array, so ChangeSwitchCheckedStatus needs setItem called first with at
	 * least two entries.
	 */
	String[] Item;
	String SwitchChecked;
	public SettingsItemSwitchBtn() {
		this.ID = null;
		this.Item = new String[0];
		this.SwitchChecked = null;
	}
	
	public String getId() {
		return ID;
	}
	
	public void setId(String id) {
		this.ID = id;
	}
	
	public String[] getItem() {
		return Item;
	}

	public void setItem(String[] item) {
		this.Item = item.clone();
	}

	public String getSwitchChecked() {
		return SwitchChecked;
	}
	
	public void setSwitchChecked(String switchChecked) {
		this.SwitchChecked = switchChecked;
	}
	
	// Toggles the checked state and returns the item value opposite to the given one
	public String ChangeSwitchCheckedStatus(String switchChecked) {
		String returnString = null;
	
		// An empty first item returns null and leaves the checked flag untouched.
		if (Item[0].isEmpty()) {
			return returnString;
		}
		
		// Both branches flip the flag the same way; only the returned value differs. With Item
		// {"on","off"}, passing "on" returns "off" and any other value returns "on". Any checked
		// value other than "yes" becomes "yes", and a null checked flag throws
		// NullPointerException.
		if (Item[0].equals(switchChecked)) {
			if (getSwitchChecked().equals("yes")) {
				setSwitchChecked("no");
			} else {
				setSwitchChecked("yes"); 
			} 
			returnString = Item[1];
		} else {
			if (getSwitchChecked().equals("yes")) {
				setSwitchChecked("no");
			} else {
				setSwitchChecked("yes"); 
			}
			returnString = Item[0];
		}
		return returnString;
	}
}
