/*
 * Holds the package name, class name, display name and screen of a clock entry as plain strings
 * with matching getters and setters.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemStyleClockListItem {
	String mPackageName;	// Package Name
	String mClassName;		// Class Name
	String mDisplayName;	// Display Name
	String mScreen;			// Screen

	/**
	 * All four fields start as null until set.
	 */
	public SettingsItemStyleClockListItem() {
		mPackageName = null;
		mClassName = null;
		mDisplayName = null;
		mScreen = null;
	}
	
	/**
	 * Arguments map to fields in declaration order: package, class, display name, screen.
	 */
	public SettingsItemStyleClockListItem(String package_name, String class_name, String display_name, String screen) {
		mPackageName = package_name;
		mClassName = class_name;
		mDisplayName = display_name;
		mScreen = screen;
	}

	public String getPackageName() {
		return mPackageName;
	}
	
	public String getClassName() {
		return mClassName;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public String getScreen() {
		return mScreen;
	}
	
	public void setPackageName(String package_name) {
		mPackageName = package_name;
	}

	public void setClassName(String class_name) {
		mClassName = class_name;
	}
	
	public void setDisplayName(String display_name) {
		mDisplayName = display_name;
	}
	
	public void setScreen(String screen) {
		mScreen = screen;
	}
}
