/*
 * Describes one font by id, group, preview and a list of image file names; the getters and setters
 * of the text fields log their values.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class Font {

	public static final String TAG = Font.class.getSimpleName();

	
	private String mId = "";
	private String mGroup = "";
	private String mPreview = "";
	private ArrayList<String> mImageFileNames = new ArrayList<String>();


	public String getId(){
		Log.i(TAG, "getId() : "+ mId);
		return mId; 
	}


	public String getGroup(){
		Log.i(TAG, "getGroup() : "+ mGroup);
		return mGroup; 
	}


	public String getPreview(){
		Log.i(TAG, "getPreview() : "+ mPreview);
		return mPreview; 
	}


	public ArrayList<String> getImageFileNames(){
		return mImageFileNames; 
	}


	/**
	 * The index must run from 0 to size minus one, or ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getImageFileName(int i){ 

		Log.i(TAG, "getImageFileName() : "+ i);
		return mImageFileNames.get(i); 
	}


	public void setId(String id){
		Log.i(TAG, "setId() : "+ id);
		this.mId = id;
	}


	public void setGroup(String group){
		Log.i(TAG, "setGroup() : "+ group);
		this.mGroup = group; 
	}


	public void setPreview(String preview){
		Log.i(TAG, "setPreview() : "+ preview);
		this.mPreview = preview;
	}


	/**
	 * Keeps the caller's list itself, so later changes to it show through getImageFileNames.
	 */
	public void setImageFileNames(ArrayList<String> imageFileNames){
		this.mImageFileNames = imageFileNames; 
	}


	
}
