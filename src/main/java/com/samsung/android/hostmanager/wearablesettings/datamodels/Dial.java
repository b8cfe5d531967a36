/*
 * Describes one dial by id, group, preview and image file name, with a flag for whether the image
 * can be used that stays false until setUsableImageState runs. Dials matches on the group.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

public class Dial {

	private static final String TAG = Dial.class.getSimpleName();
	
	
	private String mId = "";
	private String mGroup = "";
	private String mPreview = "";
	private boolean mIsUsableImage = false;
	private String mImageFileName = "";


	public String getId(){
		return mId;
	}


	public String getGroup(){
		return mGroup;
	}


	public String getPreview() { 
		return mPreview;
	}


	public boolean isUsableImage(){
		return mIsUsableImage;
	}


	public String getImageFileName(){
		return mImageFileName;
	}


	public void setId(String id){
		this.mId = id;
	}


	public void setGroup(String group){
		this.mGroup = group;
	}


	public void setPreview(String preview){
		this.mPreview = preview;
	}


	public void setUsableImageState(boolean isUsableImage){
		this.mIsUsableImage = isUsableImage;
	}


	public void setImageFileName(String imageFileName){
		this.mImageFileName = imageFileName;
	}

}
