/*
 * Describes one settings entry with its id, title type, setting type, title, subtitle and a
 * conditional string. Optional parts hang off it: a condition, a checkbox, a switch button, an
 * apps clock list item and a list of dynamic fragments. Callers fill it through setters and read
 * it back through getters; any part never set reads as null. destroy drops most references when
 * the entry is no longer needed.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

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
    /**
     * Stays null until setDynamicFragmentItemList is called, so getDynamicFragmentItemList may
     * return null.
     */
    ArrayList<SettingsItemDynamicFragment> mSettingsItemDynamicFragmentList = null;

    public SettingsItemInfo() {
    }

    /**
     * Shallow copy: the new entry shares the same condition, checkbox and switch button objects
     * with the source. The apps clock list item and the dynamic fragment list are not copied and
     * stay null in the copy.
     */
    public SettingsItemInfo(SettingsItemInfo mInfo) {
        mID = mInfo.mID;
        mTitle_Type = mInfo.mTitle_Type;
        mSetting_Type = mInfo.mSetting_Type;
        mTitle = mInfo.mTitle;
        mSubTitle = mInfo.mSubTitle;
        mConditional = mInfo.mConditional;
        mCondition = mInfo.mCondition;
        mCheckBox = mInfo.mCheckBox;
        mSwitchBtn = mInfo.mSwitchBtn;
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

    public ArrayList<SettingsItemDynamicFragment> getDynamicFragmentItemList() {
        return mSettingsItemDynamicFragmentList;
    }

    public void setID(String idStr) {
        mID = idStr;
    }

    public void setTitleType(String item) {
        mTitle_Type = item;
    }

    public void setSettingType(String item) {
        mSetting_Type = item;
    }

    public void setTitle(String item) {
        mTitle = item;
    }

    public void setSubTitle(String item) {
        mSubTitle = item;
    }

    public void setConditional(String item) {
        mConditional = item;
    }

    public void setCondition(SettingsCondition mItem) {
        mCondition = mItem;
    }

    public void setCheckBox(SettingsItemCheckBox mItem) {
        mCheckBox = mItem;
    }

    public void setSwitchBtn(SettingsItemSwitchBtn mItem) {
        mSwitchBtn = mItem;
    }

    public void setAppsClockListItem(SettingsItemAppsClockListItem mItem) {
        mAppsClockListItem = mItem;
    }

    public void setDynamicFragmentItemList(ArrayList<SettingsItemDynamicFragment> mItem) {
        mSettingsItemDynamicFragmentList = mItem;
    }

    /**
     * After this, every getter except getDynamicFragmentItemList returns null. The dynamic
     * fragment list reference is left as it was.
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
