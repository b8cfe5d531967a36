/*
 * Describes one complication slot by location and id, with optional D-day hint text, a UTC time
 * and a shortcut app class name; each getter and setter logs the value.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

public class Complication {

	
	private static final String TAG = Complication.class.getSimpleName();

	private String mLocation;
	private String mID;
	/**
	 * Both D-day values stay null until their setters run, so readers must allow for null.
	 */
	private String mHintText_D_day = null;
	private String mUTC_Time_D_day = null;
	/**
	 * This default is used until setShortcutAppClassName replaces it.
	 */
	private String mShortcutAppClassName = "com.samsung.shealth";
	
	

	/**
	 * Only location and id are set here; the other fields keep their defaults.
	 */
	public Complication(String location,String id){

		this.mLocation = location;
		this.mID = id;
	}


	public  String getLocation(){
		
		Log.i(TAG, "getLocation() : "+ mLocation);
		return mLocation;
	}


	public String getID(){
		
		Log.i(TAG, "getID() : "+ mID);
		return mID;
	}


	public String getHintText_D_day(){
		
		Log.i(TAG, "getHintText_D_day() : "+ mHintText_D_day);
		return mHintText_D_day;
	}


	public String getUTC_D_day(){
		
		Log.i(TAG, "getUTC_D_day() : "+ mUTC_Time_D_day);
		return mUTC_Time_D_day;
	}


	public String getShortcutAppClassName(){
		
		Log.i(TAG, "getShortcutAppClassName() : "+ mShortcutAppClassName);
		return mShortcutAppClassName;
	}
	
	
	public void setLocation(String location){
		
		Log.i(TAG, "setLocation() : "+ location);
		this.mLocation = location;
	}
	
	
	public void setID(String id){
		
		Log.i(TAG, "setID() : "+ id);
		this.mID = id;
	}
	
	
	public void setHintText_D_day(String hintText_D_day){
		
		Log.i(TAG, "setHintText_D_day() : "+ hintText_D_day);
		this.mHintText_D_day = hintText_D_day;
	}
	
	
	public void setUTC_D_day(String UTC_Time_D_day){
		
		Log.i(TAG, "setUTC_D_day() : "+ UTC_Time_D_day);
		this.mUTC_Time_D_day = UTC_Time_D_day;
	}
	
	
	public void setShortcutAppClassName(String shortcutAppClassName){
		
		Log.i(TAG, "setShortcutAppClassName() : "+ shortcutAppClassName);
		this.mShortcutAppClassName = shortcutAppClassName;
	}
	

}
