/*
 * Keeps a list of Font entries and which one is selected, storing the selection as a group string
 * rather than as an index. The index and Font lookups scan the list in order and stop at the first
 * entry whose group equals the selected group, so duplicate groups always resolve to the earliest
 * one. Selecting by index copies that entry's group, so the selection follows the group even if
 * the list is later replaced.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Fonts {
    public static final String TAG = "Fonts";

    private String mSelectedGroup;
    private ArrayList<Font> mFontList;

    public Fonts() {
        mSelectedGroup = "";
        mFontList = new ArrayList<Font>();
    }

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);
        return mSelectedGroup;
    }

    /**
     * Returns -1 when nothing matches, as with an empty list; e.g. groups [a, b, b] with selection
     * b gives 1.
     */
    public int getSelectedGroupIndex() {
        int selectedGroupIndex = -1;
        for (int i = 0; i < mFontList.size(); ++i) {
            if (mSelectedGroup.equals(mFontList.get(i).getGroup())) {
                selectedGroupIndex = i;
                break;
            }
        }
        Log.i(TAG, "getSelectdGroupIndex() : " + selectedGroupIndex);
        return selectedGroupIndex;
    }

    /**
     * Returns null when no group matches, so callers must check the result before using it.
     */
    public Font getSelectedFont() {
        for (Font font: mFontList) {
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

    public void setSelectedGroup(String selectedGroup) {
        Log.i(TAG, "setSelectedGroup() : " + selectedGroup);
        mSelectedGroup = selectedGroup;
    }

    /**
     * An index outside the list throws from ArrayList.get, and the selection is then left
     * unchanged.
     */
    public void setSelectedGroupByIndex(int index) {
        Log.i(TAG, "setSelectedGroupByIndex() : " + index);
        mSelectedGroup = mFontList.get(index).getGroup();
    }

    /**
     * Stores the caller's list by reference, so entries added later through that list are seen by
     * the lookups.
     */
    public void setFontList(ArrayList<Font> fontList) {
        this.mFontList = fontList;
    }

}
