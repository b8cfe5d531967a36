/*
 * Holds a list of Font entries and the group name of the selected one, and finds that group again
 * in the list by comparing each entry's getGroup() value. The selection is stored as a group
 * string, not a position. Replacing the list through setFontList keeps the old group, which may
 * then match nothing: getSelectedGroupIndex then returns -1 and getSelectedFont returns null.
 * setSelectedGroupByIndex needs an index that is valid for the current list.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

/**
 * Class that stores information about Font.
 * 
 * 
 */
public class Fonts {
    public static final String TAG = "Fonts";

    /**
     * Starts empty, so before any group is set only an entry whose group is the empty string can
     * match.
     */
    private String mSelectedGroup = "";
    private ArrayList<Font> mFontList = new ArrayList<Font>();

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
        return mSelectedGroup;
    }

    /**
     * 
     * Method to get the selected font's index.
     * 
     * @return font position, or -1 if no font matches the selected group.
     */
    public int getSelectedGroupIndex() {
        int font_index = 0;

        // Linear scan that stops at the first match, so duplicate groups resolve to the earliest
        // entry: for groups [A, B, B] with B selected the result is 1, and with C selected the
        // loop ends at 3 and becomes -1.
        for (font_index = 0; font_index < mFontList.size(); font_index++)
            if (mSelectedGroup.equals(mFontList.get(font_index).getGroup()))
                break;

        if (font_index >= mFontList.size()) {
            font_index = -1;
        }
        Log.i(TAG, "getSelectdGroupIndex() : " + font_index);
        return font_index;
    }

    public Font getSelectedFont() {
        for (Font font : mFontList) {
			if (font.getGroup().equals(mSelectedGroup)) {
				return font;
			}
		}
        
        Log.e(TAG, "No matched font!!!");
    	return null;
    }

    public ArrayList<Font> getFontList() {
        return mFontList;
    }

    public void setSelectedGroup(String group) {
        Log.i(TAG, "setSelectedGroup() : " + group);
        this.mSelectedGroup = group;
    }

    public void setSelectedGroupByIndex(int index) {
        Log.i(TAG, "setSelectedGroupByIndex() : " + index);
        // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException, and the
        // selection is left unchanged.
        this.mSelectedGroup = mFontList.get(index).getGroup();
    }

    public void setFontList(ArrayList<Font> fontList) {
        // The list is kept by reference, so later changes made by the caller show up here.
        this.mFontList = fontList;
    }
}
