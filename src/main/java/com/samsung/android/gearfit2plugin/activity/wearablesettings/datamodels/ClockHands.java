/*
 * Keeps the list of clock hands and which group is selected, and resolves that group back to a
 * hand. Selection is stored as a group string, not an index. Background.setSelectedBGList turns a
 * hand id into a group with findClockHandGroupById and passes it to setSelectedGroup.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ClockHands {
    private static final String TAG = ClockHands.class.getSimpleName();

    private String mSelectedGroup = "";
    private ArrayList<ClockHand> mClockHandList = new ArrayList<>();

    public String getSelectedGroup() {
        Log.i(TAG, "getSelectedGroup() : " + mSelectedGroup);

        return mSelectedGroup;
    }

    /**
     * Returns the first hand whose group equals the selected group, so when several hands share a
     * group the earliest in the list wins; returns null when nothing matches.
     */
    public ClockHand getSelectedClockHand() {
        for( ClockHand item : mClockHandList) {
            if(item.getGroup().equals(mSelectedGroup)) {
                return item;
            }
        }

        Log.e(TAG, "No matched clockHand!!!");
        return null;
    }

    public ArrayList<ClockHand> getClockHandList() {
        return mClockHandList;
    }
    /**
     * Linear search by id: returns the group of the first matching hand, or an empty string when
     * no hand has that id.
     */
    public String findClockHandGroupById(String clockHandId) {
        for( ClockHand item : mClockHandList) {
            if(item.getClockHandId().equals(clockHandId)) {
                Log.i(TAG, "findClockHandGroupById() : " + item.getGroup());

                return item.getGroup();
            }
        }

        return "";
    }

    public void setSelectedGroup(String group) {
        Log.i(TAG, "setSelectedGroup() : " + group);

        mSelectedGroup = group;
    }

    /**
     * An unknown id therefore stores an empty group, and getSelectedClockHand then finds a hand
     * only if some hand's group is also empty.
     */
    public void setSelectedGroupById(String clockHandId) {
        Log.i(TAG, "setSelectedGroupById() : " + clockHandId);

        mSelectedGroup = findClockHandGroupById(clockHandId);
    }
}
