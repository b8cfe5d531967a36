/*
 * Holds the available complication backgrounds and picks the one whose id matches the complication
 * background id that Background has selected.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ComplicationBGs {

	
	private static final String TAG = ComplicationBGs.class.getSimpleName();

	
	private ArrayList<ComplicationBG> mComplicationBGs = new ArrayList<ComplicationBG>();


	public ArrayList<ComplicationBG> getComplicationBGsList(){
		return mComplicationBGs;
	}
	
	
	public ComplicationBG getSelectedComplicationBG(Background backgrounds){
		
		Log.i(TAG, "getSelectedComplicationBG()");
		
		for( ComplicationBG complicationBG : mComplicationBGs){
			
			// The selected id is asked of Background on each pass, which needs Background's
			// selected wallpaper id to be in its id list; the first match wins.
			if(complicationBG.getId().equals(backgrounds.getSelectedComplicationBGId())){
				return complicationBG;
			}
		}
		Log.e(TAG, "getSelectedComplicationBG() - No selected complicationBG!!!");
		return null;
	}
	
}
