/*
 * One complication background image, made of an id and a file name; both getters log the value
 * before returning it.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

public class ComplicationBG {

	private static final String TAG = ComplicationBG.class.getSimpleName();
	
	
	private String mId = "";
	private String mImageFileName = "";


	public ComplicationBG(String id, String fileName){

		this.mId = id;
		this.mImageFileName = fileName;
	}


	public String getId(){
		Log.i(TAG, "ComplicationBG - getId() : " + mId);
		return mId;
	}


	public String getImageFileName(){
		Log.i(TAG, "ComplicationBG - getImageFileName() : " + mImageFileName);
		return mImageFileName;
	}
	
	
	public void setId(String Id){
		this.mId = Id;
	}
	
	
	public void setImageFileName(String imageFileName){
		this.mImageFileName = imageFileName;
	}

}
