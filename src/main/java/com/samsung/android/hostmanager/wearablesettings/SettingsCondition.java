package com.samsung.android.hostmanager.wearablesettings;

/**
 * The condition of a settings item: its type and the id of the item it depends on (the Condition
 * element's text).
 */
public class SettingsCondition {
	String mType = null;
	String mRelatedID = null;

	public SettingsCondition (String type, String counterType)
	{
		mType = type;
		mRelatedID = counterType;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	public String getType()
	{
		return this.mType;
	}

	public String getRelatedID()
	{
		return this.mRelatedID;
	}
}
