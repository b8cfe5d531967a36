/*
 * Groups ColorImage entries under one group name; callers fill the returned list directly, and
 * reads and writes of the group are logged.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorImages {

	private static final String TAG = ColorImages.class.getSimpleName();
	
	private String mGroup = "";
	private ArrayList<ColorImage> mColorImageList = new ArrayList<ColorImage>();

	
	public String getGroup(){
		Log.i(TAG, "getGroup() : "+ mGroup);
		return mGroup;
	}
	
	
	public ArrayList<ColorImage> getColorImageList(){
		return mColorImageList;
	}

	
	public void setGroup(String group){
		Log.i(TAG, "setGroup() : "+ group);
		
		this.mGroup = group;
		
	}
	
	
	
}
