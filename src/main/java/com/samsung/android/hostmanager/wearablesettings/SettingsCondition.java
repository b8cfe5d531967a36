package com.samsung.android.hostmanager.wearablesettings;

/**
 * Holds only a type string, null until the constructor or setType sets it.
 */
public class SettingsCondition {
	String mType = null;

	public SettingsCondition (String type, String counterType)
	{
		mType = type;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	public String getType()
	{
		return this.mType;
	}
}
