/*
 * Holds the main, shadow and bar texture names for one clock hand; each getter and setter logs the
 * value it reads or writes.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

public class ClockTexture {
	
	private static final String TAG = ClockTexture.class.getSimpleName();
	
	
	private String mMainTexture = "";
	private String mShadowTexture = "";
	private String mBarTexture = "";
		
	
	public String getMainTexture(){
		Log.i(TAG, "getMainTexture() : "+ mMainTexture);
		return mMainTexture;
	}
	
	
	public String getShadowTexture(){
		Log.i(TAG, "getShadowTexture() : "+ mShadowTexture);
		return mShadowTexture;
	}
	
	
	public String getBarTexture(){
		Log.i(TAG, "getBarTexture() : "+ mBarTexture);
		return mBarTexture;
	}
	
	
	/**
	 * Values are stored as given, with no check on format or null.
	 */
	public void setMainTexture(String mainTexture){
		Log.i(TAG, "setMainTexture() : "+ mainTexture);
		this.mMainTexture = mainTexture;
	}
	
	public void setShadowTexture(String shadowTexture){
		Log.i(TAG, "setShadowTexture() : "+ shadowTexture);
		this.mShadowTexture = shadowTexture;
	}
	
	public void setBarTexture(String barTexture){
		Log.i(TAG, "setBarTexture() : "+ barTexture);
		this.mBarTexture = barTexture;
	}

}
