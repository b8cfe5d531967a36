/*
 * Holds one wearable settings entry as a flat record of strings plus references to the control
 * objects that render it: a check box, a switch, an apps-clock list item and a list of dynamic
 * fragments. Callers fill it through the setters, read it through the getters, and may clone the
 * basic fields into a new entry with the copy constructor. The destroy method drops most
 * references once the entry is no longer needed. No method validates or transforms a value; each
 * accessor stores or returns the field as is.
 */
package com.samsung.android.hostmanager.wearablesettings;

import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsItemCheckBox;

import java.util.ArrayList;

public class SettingsItemInfo {
	String mID = null;
	String mTitle_Type = null;
	String mSetting_Type = null;
	String mTitle = null;
	String mSubTitle = null;
	String mConditional = null;
	SettingsCondition mCondition = null;
	
	SettingsItemCheckBox mCheckBox = null;
	SettingsItemSwitchBtn mSwitchBtn = null;
	SettingsItemAppsClockListItem mAppsClockListItem = null;
	ArrayList<SettingsItemDynamicFragment> mSettingsItemDynamicFragmentList = null;
	
	public SettingsItemInfo() {
		
	}
	
	/**
	 * Copies field references rather than the objects, so the new entry shares the condition,
	 * check box and switch with baseItem. The apps-clock list item and the dynamic fragment list
	 * are not copied and stay null. A null baseItem throws NullPointerException on the first read.
	 */
	public SettingsItemInfo(SettingsItemInfo baseItem) {
		this.mID = baseItem.mID;
		this.mTitle_Type = baseItem.mTitle_Type;
		this.mSetting_Type  = baseItem.mSetting_Type;
		this.mTitle = baseItem.mTitle;
		this.mSubTitle = baseItem.mSubTitle;
		this.mConditional = baseItem.mConditional;
		this.mCondition = baseItem.mCondition;
		
		this.mCheckBox = baseItem.mCheckBox;
		this.mSwitchBtn = baseItem.mSwitchBtn;
	}
	
	public String getID() {
		return mID;
	}
	
	public String getTitleType() {
		return mTitle_Type;
	}
	
	public String getSettingType() {
		return mSetting_Type;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public String getSubTitle() {
		return mSubTitle;
	}
	
	public String getConditional() {
		return mConditional;
	}
	
	public SettingsCondition getCondition() {
		return mCondition;
	}

	public SettingsItemCheckBox getCheckBox() {
		return mCheckBox;
	}

	public SettingsItemSwitchBtn getSwitchBtn() {
		return mSwitchBtn;
	}
	
	public SettingsItemAppsClockListItem getAppsClockListItem() {
		return mAppsClockListItem;
	}
	
	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen by this entry.
	 */
	public ArrayList<SettingsItemDynamicFragment> getDynamicFragmentItemList() {
		return mSettingsItemDynamicFragmentList;

	}
	
	public void setID(String id) {
		mID = id;
	}
	
	public void setTitleType(String title_type) {
		mTitle_Type = title_type;
	}
	
	public void setSettingType(String setting_type) {
		mSetting_Type = setting_type;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}
	
	public void setConditional(String conditional) {
		mConditional = conditional;
	}
	
	public void setCondition(SettingsCondition condition) {
		mCondition = condition;
	}
	
	public void setCheckBox(SettingsItemCheckBox checkBox) {
		mCheckBox = checkBox;
	}
	
	public void setSwitchBtn(SettingsItemSwitchBtn switchBtn) {
		mSwitchBtn = switchBtn;
	}
	
	public void setAppsClockListItem(SettingsItemAppsClockListItem appsClockListItem) {
		mAppsClockListItem = appsClockListItem;
	}
	
	public void setDynamicFragmentItemList(ArrayList<SettingsItemDynamicFragment> dynamicFragmentItem) {
		mSettingsItemDynamicFragmentList = dynamicFragmentItem;
	}

	/**
	 * Sets every field except the dynamic fragment list back to null, so getters other than
	 * getDynamicFragmentItemList return null afterwards.
	 */
	public void destroy() {
		mID = null;
		mTitle_Type = null;
		mSetting_Type = null;
		mTitle = null;
		mSubTitle = null;
		mConditional = null;
		mCondition = null;
		
		mCheckBox = null;
		mSwitchBtn = null;
		mAppsClockListItem = null;
	}
}
