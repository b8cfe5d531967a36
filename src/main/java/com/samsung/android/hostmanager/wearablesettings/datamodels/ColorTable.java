/*
 * Holds a list of colors for an id and group, with a share flag kept as text.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import java.util.ArrayList;

public class ColorTable {

	private static final String TAG = "ColorTable";


	private String mId = "";
	private String mGroup = "";
	private String mShare = "";
	private ArrayList<Color> mColorList = null;


	public ColorTable(String id, String group, String share){

		// mColorList starts null, so this call creates the list before getColorList can be used.
		clearColorList();

		this.mId = id;
		this.mGroup = group;
		this.mShare = share;
	}

	/**
	 * Empties the old list before replacing it, so any list a caller got earlier ends up empty and
	 * detached.
	 */
	public void clearColorList(){

		if( mColorList != null){
			mColorList.clear();
		}

		mColorList = null;
		mColorList = new ArrayList<Color>();
	}

	public String getGroup(){
		return mGroup;
	}

	public ArrayList<Color> getColorList(){
		return this.mColorList;
	}

	public Boolean getIsShare(){

		// The match ignores case, so "YES" also counts as shared.
		if(mShare.equalsIgnoreCase("yes")){
			return true;

		} else{
			return false;
		}
	}

	
}
