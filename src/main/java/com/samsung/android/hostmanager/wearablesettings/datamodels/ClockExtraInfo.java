/*
 * Holds one clock's id, package name, display name and image file name, exposed both as public
 * fields and through getters and setters.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

public class ClockExtraInfo {

	private static final String TAG = "ClockExtraInfo";
	
	
	
	public String mID;
	public String mPackageName;
	public String mDisplayName;
	public String mImageFileName;

    
	/**
	 * The previewName argument is stored as the image file name, which getImageFileName and
	 * setImageFileName then read and replace.
	 */
	public ClockExtraInfo(String id,String packageName, String displayName, String previewName){
		
		this.mID = id;
		this.mPackageName = packageName;
		this.mDisplayName = displayName;
		this.mImageFileName = previewName;
		
	}
	
	
	public  String getID(){
		
		return mID;
	}
	
	
	public  String getPackageName(){
		
		return mPackageName;
	}
	
	
	public String getDisplayName(){
		
		return mDisplayName;
	}
	
	
	public String getImageFileName(){
		
		return mImageFileName;
	}

	
	
	
	public void setID(String id){

		this.mID = id;
	}


	public void setPackageName(String packageName){

		this.mPackageName = packageName;
	}


	public void setDisplayName(String displayName){

		this.mDisplayName = displayName;
	}


	public void setImageFileName(String imageFileName){

		this.mImageFileName = imageFileName;
	}

	
}
