/*
 * Keeps the watch-face background choices as parallel lists: mBGList and mBGIdList line up by
 * index, and mClockHandIdList and mComplicationBGIdList are read at that same index.
 * setSelectedBGList stores the chosen backgrounds and maps the first one to a background id
 * through mBGList. When clock hands may change, it also pushes the matching clock hand group into
 * a ClockHands model. The selected id then drives getSelectedClockHandId and
 * getSelectedComplicationBGId, and ComplicationBGs uses the second to find its selected entry.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Background {

	private static final String TAG = Background.class.getSimpleName();
	/**
	 * The changeable states count as true only for this exact lowercase text, since the checks use
	 * equals, so "Yes" reads as false.
	 */
	private static final String YES = "yes";

	private boolean mIsSetAsColor = false;
	private static final int mCroppedBGListMaxSize = 10;

	private String mGalleryMenu = "";
	private String mColorMenu = "";		// Not used now.
	
	private String mChangeableClockHand = "";
	private String mChangeableDateButton = "";
	private String mChangeableComplicationBG = "";

	/**
	 * Set by setSelectedWallPaperId, and kept at its previous value when no background matches.
	 */
	private String mSelectedId = "";
	
	private ArrayList<String> mBGIdList = new ArrayList<String>();
	private ArrayList<String> mPreviewList = new ArrayList<String>();
	
	private ArrayList<String> mClockHandIdList = new ArrayList<String>();
	private ArrayList<String> mDateButtonIdList = new ArrayList<String>();
	private ArrayList<String> mComplicationBGIdList = new ArrayList<String>();

	private ArrayList<String> mBGList = new ArrayList<String>();
	private ArrayList<String> mSelectedBGList = new ArrayList<String>();
	private ArrayList<String> mCroppedBGList = new ArrayList<String>();


	public int getCroppedBGListMaxSize(){
		Log.i(TAG, "getCroppedBGListMaxSize() : "+ mCroppedBGListMaxSize);
		return mCroppedBGListMaxSize;
	}


	public String getGalleryMenuState(){
		return mGalleryMenu;
	}
	
	
	public boolean isChangeableClockHand(){
		return mChangeableClockHand.equals(YES);
	}
	
	
	public boolean isChangeableDateButton(){
		return mChangeableDateButton.equals(YES);
	}
	
	
	public boolean isChangeableComplicationBG(){
		return mChangeableComplicationBG.equals(YES);
	}
	
	
	
	/**
	 * The list getters return the held list itself, so callers fill and edit these lists in place.
	 */
	public ArrayList<String> getBGIdList(){
		return mBGIdList;
	}
	
	public ArrayList<String> getPreviewList(){
		return mPreviewList;
	}
	
	
	public ArrayList<String> getClockHandIdList(){
		return mClockHandIdList;
	}
	
	
	public ArrayList<String> getDateButtonIdList(){
		return mDateButtonIdList;
	}
	
	
	public ArrayList<String> getComplicationBGIdList(){
		return mComplicationBGIdList;
	}
	
	
	public ArrayList<String> getBGList(){
		return mBGList;
	}
	
	
	public ArrayList<String> getSelectedBGList(){
		return mSelectedBGList;
	}
	
	
	public ArrayList<String> getCroppedBGList(){
		return mCroppedBGList;
	}
	
	
	public String getSelectedWallPaperId(){
		Log.i(TAG, "getSelectedWallPaperId() : "+ mSelectedId);
		return mSelectedId;
	}
	
	
	/**
	 * Searches mBGIdList in order and returns the first index equal to mSelectedId, or -1 when it
	 * is absent; for example, ids [a, b, c] with b selected give 1.
	 */
	private int getIndexOfSelectedWallPaperId(){
		
		String selectedId = mSelectedId;
		
		int indexOfSelectedWallPaperId = -1;
		int backgroundListSize = mBGIdList.size();

		for(int i=0; i<backgroundListSize; i++){
			if(mBGIdList.get(i).equals(selectedId)){
				indexOfSelectedWallPaperId = i;
				Log.i(TAG, "getIndexOfSelectedWallPaperId() - indexOfSelectedWallPaperId : "+ indexOfSelectedWallPaperId);
				return indexOfSelectedWallPaperId;
			}
		}
		Log.e(TAG, "getIndexOfSelectedWallPaperId() - No matched index!!!");
		return indexOfSelectedWallPaperId;
	}
	
	
	/**
	 * Reads mClockHandIdList at the selected id's index, so that id must be in mBGIdList and this
	 * list must be at least as long; otherwise get throws IndexOutOfBoundsException.
	 */
	public String getSelectedClockHandId(){
		String selectedClockHandId = mClockHandIdList.get(getIndexOfSelectedWallPaperId());
		return selectedClockHandId;
	}
	
	
	/**
	 * Uses the same index lookup and precondition as getSelectedClockHandId, on the complication
	 * background id list.
	 */
	public String getSelectedComplicationBGId(){
		return mComplicationBGIdList.get(getIndexOfSelectedWallPaperId());
	}
	


	/**
	 * Finds the first mBGList entry equal to the first selected background and takes the id at
	 * that index; for example, mBGList [p0, p1, p2] with selection [p2] gives mBGIdList.get(2).
	 * mSelectedBGList must not be empty when mBGList has entries.
	 */
	public void setSelectedWallPaperId(){
		
		int bgListSize = mBGList.size();
		
		for(int i=0; i<bgListSize; i++){
			
			if(mBGList.get(i).equals(mSelectedBGList.get(0))){
				mSelectedId = getBGIdList().get(i);
				Log.i(TAG, "setSelectedWallPaperId() : "+ mSelectedId);
				break;
			}
		}
	}
	

	public void setSelectedBGList(ClockHands clockHands, ArrayList<String> selectedBGList){
		// The wallpaper id must be derived from the new selection before the index check below
		// reads it.
		this.mSelectedBGList = selectedBGList;
		setSelectedWallPaperId();
		
		// The index check keeps getSelectedClockHandId from running when the selected id is not in
		// mBGIdList.
		if(isChangeableClockHand() && getIndexOfSelectedWallPaperId() >= 0){
			String clockHandGroup = clockHands.findClockHandGroupById(getSelectedClockHandId());
			clockHands.setSelectedGroup(clockHandGroup);
		}
	}
	
	public void setGalleryMenuState(String galleryMenu){
		Log.i(TAG, "setGalleryMenuState() : "+ galleryMenu);
		this.mGalleryMenu = galleryMenu;
	}
	
	
	public void setCroppedBGList(ArrayList<String> croppedBGList){
		this.mCroppedBGList = croppedBGList;
	}
	

	
	public void setClockHandChangeableState(String clockHandChangeableState){
		Log.i(TAG, "setClockHandChangeableState() : "+ clockHandChangeableState);
		this.mChangeableClockHand = clockHandChangeableState;
	}
	
	
	public void setDateButtonChangeableState(String dateButtonChangeableState){
		Log.i(TAG, "setDateButtonChangeableState() : "+ dateButtonChangeableState);
		this.mChangeableDateButton = dateButtonChangeableState;
	}
	
	
	public void setComplicationBGChangeableState(String complicationBGChangeableState){
		Log.i(TAG, "setComplicationBGChangeableState() : "+ complicationBGChangeableState);
		this.mChangeableComplicationBG = complicationBGChangeableState;
	}
	


}
