/*
 * Holds a radio-group setting that also carries popup data: an id, a count as a string, the option
 * strings, the selected option, a conditional value, a popup index and popup contents. Each field
 * is stored and returned unchanged. Nothing checks that the popup index, the count or the
 * selection match the option array.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemRadioBoxEx {
	String ID;
	String Number;
	String[] Item;
	String Selected;
	String Conditional_Value;
	String Popup_Index;
	String Popup_Contents;

	/**
	 * Leaves the option array empty rather than null and every string field null.
	 */
	public SettingsItemRadioBoxEx() {
		this.ID = null;
		this.Number = null;
		this.Item = new String[0];
		this.Selected = null;
		this.Conditional_Value = null;
		this.Popup_Index = null;
		this.Popup_Contents = null;
	}
	
	/**
	 * Keeps the caller's item array by reference, so the caller and this object share it; setItem
	 * instead stores a private clone.
	 */
	public SettingsItemRadioBoxEx(String id, String number, String selected, String conditional_value, String[] item, String popup_index, String popup_contents) {
		this.ID = id;
		this.Number = number;
		this.Selected = selected;
		this.Conditional_Value = conditional_value;
		this.Item = item;
		this.Popup_Index = popup_index;
		this.Popup_Contents = popup_contents;
	}

	public void setId(String id) {
		this.ID = id;
	}
	
	public void setNumber(String number) {
		this.Number = number;
	}
	
	public void setSelected(String selected) {
		this.Selected = selected;
	}
	
	public void setConditionalValue(String conditional_value) {
		this.Conditional_Value = conditional_value;
	}
	
	/**
	 * Cloning means later edits to itemString do not reach this object; a null argument throws
	 * NullPointerException.
	 */
	public void setItem(String[] itemString) {
		this.Item = itemString.clone();
	}
	
	public void setPopupIndex(String popup_index) {
		this.Popup_Index = popup_index;
	}
	
	public void setPopupContents(String popup_contents) {
		this.Popup_Contents = popup_contents;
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
	
	public String getConditionalValue() {
		return Conditional_Value;
	}
	
	public String[] getItem() {
		return Item;
	}
	
	/**
	 * Reads the array directly, so any index at or beyond Item.length, or any negative index,
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getItemString(int index) {
		return Item[index];
	}
	
	public String getPopupIndex() {
		return Popup_Index;
	}
	
	public String getPopupContents() {
		return Popup_Contents;
	}
}
