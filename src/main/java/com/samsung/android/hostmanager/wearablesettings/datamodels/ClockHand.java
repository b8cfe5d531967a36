/*
 * Describes one set of clock hands: an id, the group that ClockHands selects by, a preview, and
 * one ClockTexture each for the hour, minute and second hands.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

public class ClockHand {
	
	private static final String TAG = "ClockHand";


	private String mClockHandId = "";
	private String mGroup = "";
	private String mPreview = "";

	private ClockTexture mHour = new ClockTexture();
	private ClockTexture mMin = new ClockTexture();
	private ClockTexture mSec = new ClockTexture();


	public String getClockHandId(){
		return mClockHandId;
	}

	public String getGroup(){
		return mGroup;
	}

	public String getPreview(){
		return mPreview;
	}

	/**
	 * The texture objects are created with the hand and have no setters, so callers change
	 * textures through these returned objects.
	 */
	public ClockTexture getHourTexture(){
		return mHour;
	}

	public ClockTexture getMinTexture(){
		return mMin;
	}

	public ClockTexture getSecTexture(){
		return mSec;
	}


	public void setId(String id){
		this.mClockHandId = id;
	}

	public void setGroup(String group){
		this.mGroup = group;
	}

	public void setPreview(String preview){
		this.mPreview = preview;
	}

}
