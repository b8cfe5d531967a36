/*
 * Plain holder for an app's type, package name and display name, filled either by the
 * three-argument constructor or by the setters after the empty constructor; every field starts
 * null and nothing is checked.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsAppInfo {
	String mType = null;
	String mPackageName = null;
	String mDisplayName = null;
	
	public SettingsAppInfo(String type, String packageName, String displayName)
	{
		mType = type;
		mPackageName = packageName;
		mDisplayName = displayName;
	}
	
	public SettingsAppInfo()
	{
		
	}

	public String getType()
	{
		return this.mType;
	}
	
	public String getPackageName()
	{
		return this.mPackageName;
	}
	
	public String getDisplayName()
	{
		return this.mDisplayName;
	}
	
	public void setType(String type)
	{
		mType = type;
	}
	
	public void setPackageName(String packageName)
	{
		mPackageName = packageName;
	}
	
	public void setDisplayName(String displayName)
	{
		mDisplayName = displayName;
	}

}
