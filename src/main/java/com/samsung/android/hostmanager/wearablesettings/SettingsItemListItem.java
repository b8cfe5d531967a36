/*
 * Stores four strings describing a list entry: a screen, a display name, a package name and a
 * class name, each settable and readable independently.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemListItem {
	/**
	 * Every field starts as null until a setter or the other constructor supplies it.
	 */
	public SettingsItemListItem() {
		Screen = null;
		Name = null;
		PackageName = null;
		className = null;
	}
	
	/**
	 * The parameter order (package, class, screen, name) differs from the field declaration order,
	 * so positional arguments must follow this signature.
	 */
	public SettingsItemListItem(String packagename, String classname, String screen, String name) {
		this.Screen = screen;
		this.Name = name;
		this.PackageName = packagename;
		this.className = classname;
	}
	
	String Screen;
	String Name;
	String PackageName;
	String className;
	
	public void setScreen(String _screen) {
		Screen = _screen;
	}
	
	public void setName(String _name) {
		Name = _name;
	}
	
	public void setPackageName(String _package) {
		PackageName = _package;
	}
	
	public void setClassName(String _class) {
		className = _class;
	}
	
	public String getScreen() {
		return Screen;
	}
	
	public String getName() {
		return Name;
	}
	
	public String getPackageName() {
		return PackageName;
	}
	
	public String getClassName() {
		return className;
	}
}
