/*
 * Mutable record of five text fields (id, location, package name, display name and screen), all
 * given to the constructor and each replaceable through its own setter. No field is checked or
 * defaulted, so a null passed in is returned as it is.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemAppsClockListItem {

	String mID;
	String mLocation;
	String mPackageName;
	String mDisplayName;
	String mScreen;
	
	public SettingsItemAppsClockListItem(String id, String location, String packageName, String displayName, String screen)
	{
		this.mID = id;
		this.mLocation = location;
		this.mPackageName = packageName;
		this.mDisplayName = displayName;
		this.mScreen = screen;
	}

	public String getID(){
		return this.mID;
	}
	public String getLocation(){
		return this.mLocation;
	}
	public String getPackageName(){
		return this.mPackageName;
	}
	public String getDisplayName(){
		return this.mDisplayName;
	}
	public String getScreen(){
		return this.mScreen;
	}

	public void setID(String id){
		this.mID = id;
	}
	public void setLocation(String location){
		this.mLocation = location;
	}
	public void setPackageName(String packageName){
		this.mPackageName = packageName;
	}
	public void setDisplayName(String displayName){
		this.mDisplayName = displayName;
	}
	public void setScreen(String screen){
		this.mScreen = screen;
	}
}
