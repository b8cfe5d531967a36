/*
 * Holds a favourites entry: an id, a number, a selected value and three parallel string arrays of
 * items, class names and app-widget flags, each readable whole or by index.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemFavorites {
	String ID = null;
	String Number = null;
	/**
	 * The arrays start empty, so calling an index accessor before its setter throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String[] Item = new String[0];
	String[] ClassNameItem = new String[0];
	String[] IsAppWidget = new String[0];
	String Selected = null;

    public SettingsItemFavorites(String _Id, String _Number, String _Selected, String[] _Item) {
		ID = _Id;
		Number = _Number;
		Selected = _Selected;
		// The array is stored by reference, unlike setItem, which copies it; this constructor
		// leaves the class name and widget arrays empty.
		Item = _Item;
	}
    
    public SettingsItemFavorites() { }
    
    public void setId(String _Id){
		ID = _Id;
	}
    public void setNumber(String _Number){
		Number = _Number;
	}
	public void setSelected(String _Selected){
		Selected = _Selected;
	}
	public void setItem(String[] _Item)
	{
		// clone makes a shallow copy, so later changes to the caller's array do not reach this
		// object; a null argument throws NullPointerException.
		Item = _Item.clone();
	}

	public void setClassNameItem(String[] _Item)
	{
		ClassNameItem = _Item.clone();
	}

    public void setIsAppWidgetItem(String[] _Item)
    {
        IsAppWidget = _Item.clone();
    }

	public String getId(){
		return ID;
	}
	public String getNumber(){
		return Number;
	}
	public String getSelected(){
		return Selected;
	}
	public String[] getItem()
	{
		// Returns the stored array itself, so changes made by the caller alter this object.
		return Item;
	}
	public String getItemString(int index)
	{
		return Item[index];
	}
	
	public String[] getClassNameItem()
	{
		return ClassNameItem;
	}
	public String getClassName(int index)
	{
		return ClassNameItem[index];
	}

    public String[] getIsAppWidgetItem()
    {
        return IsAppWidget;
    }
    public String getIsAppWidget(int index)
    {
        return IsAppWidget[index];
    }
}
