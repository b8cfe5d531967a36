/*
 * Pairs an id with a list of image file names; the getter returns the list itself, so callers add
 * names to it in place.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorImage {

	private static final String TAG = ColorImage.class.getSimpleName();
	
	
	private String mId = "";
	private ArrayList<String> mImageFileNameList = new ArrayList<String>();

	
	public String getId(){
		Log.i(TAG, "getId() : "+ mId);
		return mId;
	}
	
	
	public ArrayList<String> getImageFileNameList(){
		
		return mImageFileNameList;
	}

	
	public void setId(String id){
		Log.i(TAG, "setId() : "+ id);
		this.mId = id;
	}
	
	
	
}
