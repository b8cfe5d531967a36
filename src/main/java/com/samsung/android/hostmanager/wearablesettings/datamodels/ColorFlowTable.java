/*
 * Maps colors of one clock to colors of another, with each ColorFlow pairing a previous color with
 * the color that replaces it. isMatchedClock tells whether a clock id is this table's source or
 * target. getNextcolor finds the replacement by comparing red, green and blue.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorFlowTable {

	private static final String TAG = ColorFlowTable.class.getSimpleName();
	
	/**
	 * Return codes of isMatchedClock.
	 */
	public static final int mGroupIsNo = -1;	
	public static final int mGroupIsFrom = 0;
	public static final int mGroupIsTo = 1;
	
	
	private String mFromClock = null;
	private String mToClock = null;
	private ArrayList<ColorFlow> mColorFlowList = null;

	
	public ColorFlowTable(String fromClock, String toClock){
		
		Log.i(TAG, "ColorFlowTable() - fromClock : " + fromClock + ", toClock : " + toClock);
		
		this.mFromClock = fromClock;
		this.mToClock = toClock;
		
		mColorFlowList = new ArrayList<ColorFlow>();
	}
	
	
	public void addColorFlow(Color preColor, Color postColor){
		
		ColorFlow colorFlow = new ColorFlow(preColor, postColor);
		mColorFlowList.add(colorFlow);
	}
	
	
	/**
	 * Ids compare ignoring case, and the source is checked first, so a table whose two clocks are
	 * equal reports mGroupIsFrom.
	 */
	public int isMatchedClock(String clockId){
		
		if(mFromClock.equalsIgnoreCase(clockId)){
			return mGroupIsFrom;
			
		} else if(mToClock.equalsIgnoreCase(clockId)){
			return mGroupIsTo;
			
		} else {
			return mGroupIsNo;
		}
	}
	
	
	/**
	 * Scans the pairs in insertion order and returns the post color of the first whose pre color
	 * matches; it returns null when the list is empty or nothing matches.
	 */
	public Color getNextcolor(Color preColor){
		
		Log.d(TAG, "getNextcolor() - color : " + preColor);
		
		if(mColorFlowList == null || mColorFlowList.isEmpty()){
			return null;
		}
		
		final int colorFlowListSize = mColorFlowList.size();
		
		for(int i = 0; i < colorFlowListSize; i++){
			
			if(mColorFlowList.get(i).isSamePreColor(preColor)){
				
				return mColorFlowList.get(i).getPostColor();
			}
		}
		
		return null;
	}
	
	
	/**
	 * Empties the list but keeps it non-null, so addColorFlow still works afterwards.
	 */
	public void clearColorList(){
		if(mColorFlowList != null){
			mColorFlowList.clear();
		}
	}
	
	
	/**
	 * Two colors are equal when red, green and blue parse to the same ints, so "07" equals "7" and
	 * alpha is ignored. A null color gives false, and a non-numeric component makes parseInt throw
	 * NumberFormatException.
	 */
	public static boolean isSameColor(Color c1, Color c2){
		
		if(c1 == null || c2 == null){
			
			Log.d(TAG, "isSameColor() - c1 : " + c1 + ", c2 : " + c2);
			return false;
		}
		
		if( Integer.parseInt(c1.getR()) != Integer.parseInt(c2.getR()) ){
			return false;
		}
			
		if( Integer.parseInt(c1.getG()) != Integer.parseInt(c2.getG()) ){
			return false;
		}
		
		if( Integer.parseInt(c1.getB()) != Integer.parseInt(c2.getB()) ){
			return false;
		}
		
		return true;
	}
	
	
	public static class ColorFlow{
		
		private Color mPreColor;
		private Color mPostColor;
		
		public ColorFlow(Color preColor, Color postColor){
			
			this.mPreColor = preColor;
			this.mPostColor = postColor;
		}
		
		public boolean isSamePreColor(Color preColor){
			
			if( isSameColor(mPreColor, preColor) ){
				return true;
			}
			
			return false;
		}
		
		public Color getPostColor(){
			
			return mPostColor;
		}
	}
	
}
