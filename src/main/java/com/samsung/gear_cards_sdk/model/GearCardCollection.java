package com.samsung.gear_cards_sdk.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.gear_cards_sdk.fragments.RecyclerVerticalCardsListFragment;

import java.util.Set;

/**
 * Must extend by all application which are providing their cards. 
 * 
 * To provide/add cards from application the shall subscribe to custom Intent action "android.samsung.gearmanager.action.CARD_UPDATE" (defined as a static final string under {@link GearCardManager#ACTION_CARD_UPDATE}) and declare their implementation class in the Manifest
 *
 */
public abstract class GearCardCollection extends BroadcastReceiver{
	
	private static final String TAG = "GearCards_SDK:" + "GearCardCollection";	
	
	/**
	 * Set by GearCardManager.onCreate. Until then, every method that forwards to the manager
	 * dereferences null.
	 */
	private GearCardManager mCardManager;

	/**
	 * @return Return set of {@link GearCard}. This method will be invoked to fetch the available cards during creation of User Interface.  
	 * @param context  {@link android.content.Context}, from which the GearCollection is called
	 */
	public abstract Set<GearCard> onCreateView(Context context);

	/**
	 * The lifecycle hooks do nothing by default. GearCardManager calls them from its own matching
	 * methods.
	 */
	public void onCreate(Bundle savedInstanceState){
		
	}
	
	public void onResume(){
		
	}
	
	public void onPause(){
		
	}
	
	public void onDestroy(){
		
	}

	
	/**
	 * Final and log-only: cards are collected through onCreateView, not from the broadcast itself.
	 */
	@Override
	final public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"onReceive()");
	}

	public void showIndicator(boolean showIndicator) {
		Log.d(TAG, "show indicator:"+showIndicator);
		mCardManager.showIndicator(showIndicator);
	}
	
	void setCardManager(GearCardManager cardManager) {
		this.mCardManager = cardManager;
	}
	
	protected GearCardManager getCardManager(){
		return mCardManager;
	}
	
	public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener recyclerScrollListener) {
		mCardManager.addRecyclerScrollListener(recyclerScrollListener);
	}
	
	public void onTouchListner() {
		Log.d(TAG, "onTouchListner:");
		mCardManager.onTouchListner();
	}
	
	public void canVerticalScroll(boolean canVerticalScroll) {
		Log.d(TAG, "canVerticalScroll:");
		mCardManager.canVerticalScroll(canVerticalScroll);
	}
	
	
}
