/*
 * Holds a radio-group setting: an id, a count as a string, the option strings, the selected option
 * and a conditional value. Setters and getters pass values through unchanged; only setItem copies
 * its input, and setItem throws NullPointerException when given null.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemRadioBox {
	String ID;
	String Number;
	String[] Item;
	String Selected;
	String Conditional_Value;

	/**
	 * Starts with an empty option array rather than null, so getItem never returns null unless the
	 * other constructor is given null.
	 */
	public SettingsItemRadioBox() {
		this.ID = null;
		this.Number = null;
		this.Item = new String[0];
		this.Selected = null;
		this.Conditional_Value = null;
	}
	
	/**
	 * Stores the item array by reference, unlike setItem, which clones it.
	 */
	public SettingsItemRadioBox(String id, String number, String selected, String conditional_value, String[] item) {
		this.ID = id;
		this.Number = number;
		this.Selected = selected;
		this.Conditional_Value = conditional_value;
		this.Item = item;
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
	
	public String getConditionalValue() {
		return Conditional_Value;
	}
	
	public String[] getItem() {
		return Item;
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for an index outside 0 to Item.length - 1; Number is
	 * not consulted.
	 */
	public String getItemString(int index) {
		return Item[index];
	}
}
