/*
 * Holds the available dials and the selected group, and getSelectedDial turns that group into a
 * dial.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Dials {

	private static final String TAG = Dials.class.getSimpleName();
	
	
	/**
	 * Stays empty until setSelectedGroup is called.
	 */
	private String mSelectedGroup = "";
    private ArrayList<Dial> mDialList = new ArrayList<Dial>();
    
    
    public String getSelectedGroup(){
    	
    	Log.i(TAG, "getSelectedGroup() : "+ mSelectedGroup);
    	
    	return mSelectedGroup;
    }
    
    
	public ArrayList<Dial> getDialList(){
		return mDialList;
	}
	
	
	/**
	 * Returns the first dial in list order whose group equals the selected group, or null when
	 * none does.
	 */
	public Dial getSelectedDial(){
		
		Dial selectedDial;
		
		for( Dial dial : mDialList){
    		if(dial.getGroup().equals(mSelectedGroup)){
    			selectedDial = dial;
    			return selectedDial;
    		}
    	}
    	Log.e(TAG, "No matched dial!!!");
    	return null;
	}
	
	
	public void setSelectedGroup(String selectedGroup){
		Log.i(TAG, "setSelectedGroup() : "+ selectedGroup);
		this.mSelectedGroup = selectedGroup;
	}
	
}
