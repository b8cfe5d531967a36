/*
 * Holds a palette setting: an id, a count kept as a string, the selectable entries and the
 * selected entry. Nothing links Number to the array length or checks that Selected is one of the
 * entries.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemPaletteItem {
	String ID;
	String Number;
	String[] Item;
	String Selected;

	public SettingsItemPaletteItem() {
		this.ID = null;
		this.Number = null;
		this.Item = new String[0];
		this.Selected = null;
	}
	
	/**
	 * Keeps the caller's array itself, whereas setItem stores a clone, so later edits to this
	 * array still show through.
	 */
	public SettingsItemPaletteItem(String id, String number, String selected, String[] item) {
		this.ID = id;
		this.Number = number;
		this.Selected = selected;
		this.Item = item;
	}

	public void setId(String id) {
		this.ID = id;
	}
	
	public void setNumber(String num) {
		this.Number = num;
	}
	
	public void setSelected(String selected_color) {
		this.Selected = selected_color;
	}
	
	public void setItem(String[] itemString) {
		this.Item = itemString.clone();
	}
	
	public String getId() {
		return ID;
	}
	
	public String getNumber() {
		return Number;
	}
	
	public String getSelected() {
		return Selected;
	}
	
	public String[] getItem() {
		return Item;
	}
	
	/**
	 * Indexes straight into the array, so an out-of-range index throws
	 * ArrayIndexOutOfBoundsException; after the no-argument constructor the array is empty and
	 * every index throws.
	 */
	public String getItemString(int index) {
		return Item[index];
	}
}
