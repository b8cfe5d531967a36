/*
 * Holds the available clock hands and the selected group. Background.setSelectedBGList sets the
 * group after mapping a background's clock hand id with findClockHandGroupById, and
 * getSelectedClockHand turns the group back into a hand.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ClockHands {

	private static final String TAG = ClockHands.class.getSimpleName();
	
	private String mSelectedGroup = "";
    private ArrayList<ClockHand> mClockHandList = new ArrayList<ClockHand>();
    
    
    public String getSelectedGroup(){
    	
    	Log.i(TAG, "getSelectedGroup() : "+ mSelectedGroup);
    	return mSelectedGroup;
    }
    
    
    /**
     * Returns the first hand in list order whose group equals the selected group, or null when
     * none matches.
     */
    public ClockHand getSelectedClockHand(){
    	
    	ClockHand selectedClockHand;
    	for( ClockHand clockHand : mClockHandList){
    		if(clockHand.getGroup().equals(mSelectedGroup)){
    			selectedClockHand = clockHand;
    			return selectedClockHand;
    		}
    	}
    	Log.e(TAG, "No matched clockHand!!!");
    	return null;
    }
    
	

	public ArrayList<ClockHand> getClockHandList(){
		return mClockHandList;
	}
	
	
	public String findClockHandGroupById(String clockHandId){
		
		for( ClockHand clockHand : mClockHandList){
			
			if(clockHand.getClockHandId().equals(clockHandId)){
				Log.i(TAG, "findClockHandGroupById() : "+ clockHand.getGroup());
				return clockHand.getGroup();
			}
		}
		// An unknown id gives an empty group rather than null, and setSelectedGroupById stores it
		// as the selection.
		return "";
	}
	
	
	public void setSelectedGroup(String selectedGroup){
		Log.i(TAG, "setSelectedGroup() : "+ selectedGroup);
		this.mSelectedGroup = selectedGroup;
	}
	
	
	public void setSelectedGroupById(String clockHandId){
		Log.i(TAG, "setSelectedGroupById() : "+ clockHandId);
		this.mSelectedGroup = findClockHandGroupById(clockHandId);
	}
	
}
