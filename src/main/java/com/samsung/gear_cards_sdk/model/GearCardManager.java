/*
 * Loads the card provider classes for one category, forwards lifecycle calls to them, and keeps
 * the cards they supply ordered by priority. The constructor instantiates each matching receiver
 * class by reflection from ProviderInfoHolder's list. onCreate links each provider back to this
 * manager, so provider methods that use their card manager work only after it. onCreateView
 * gathers each provider's cards through register into cardSet and gearCardMap, and getAllCard
 * returns them in ascending priority. verify rebuilds the map from the current cards; the
 * remaining methods relay provider requests to the fragment.
 */
package com.samsung.gear_cards_sdk.model;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.samsung.gear_cards_sdk.fragments.BaseCardsFragment;
import com.samsung.gear_cards_sdk.fragments.RecyclerVerticalCardsListFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Primary class that communicate internally with collection of card's providers and {@link RecyclerVerticalCardsListFragment}
 * 
 */
public class GearCardManager {

	private static final String TAG = "GearCards_SDK:" + "GearCardManager";

	/**
	 * ProviderInfoHolder queries receivers for this action.
	 */
	public static final String ACTION_CARD_UPDATE = "android.samsung.gearmanager.action.CARD_UPDATE";

	/**
	 * Meta-data key whose string value must equal the manager's category for a provider to be
	 * loaded.
	 */
	public static final String META_DATA_CATEGORY_NAME = "CARD_CATEGORY";
	
	private Context mContext;
	
	private BaseCardsFragment mFragment;

	private String mCategory;
	
	private Set<GearCardCollection> providerSet = new HashSet<GearCardCollection>();

	private Set<GearCard> cardSet = new HashSet<GearCard>();
	
	/**
	 * Created lazily; keyed by priority, so a second card with an equal priority replaces the
	 * first here while both stay in cardSet.
	 */
	private Map<Integer, GearCard> gearCardMap;

	public GearCardManager(BaseCardsFragment fragment, Context context, String category) {
		Log.d(TAG, "init starts");
		mFragment = fragment;
		mContext = context;
		mCategory = category;
		providerSet.clear();
		List<ResolveInfo> providerInfoCollection = ProviderInfoHolder.getInstance(context).filter(category);

		for (ResolveInfo packageInfo : providerInfoCollection) {

			Log.d(TAG, "Provider :" + packageInfo.activityInfo.name);

			try {
				// asSubclass throws when the class does not extend GearCardCollection, and
				// newInstance needs a public no-argument constructor; any failure is printed and
				// that provider is skipped.
				Class<? extends GearCardCollection> clazz = Class.forName(packageInfo.activityInfo.name).asSubclass(GearCardCollection.class);
				providerSet.add(clazz.newInstance());
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState){
		for (GearCardCollection provider : providerSet) {
			// Linking comes before provider.onCreate so a provider can already reach the manager
			// inside its own onCreate.
			provider.setCardManager(this);
			provider.onCreate(savedInstanceState);
		}
	}
	
	public void onDestroy(){
		for (GearCardCollection provider : providerSet) {
			provider.onDestroy();
		}
		
		// onDestroy must be the last call, since providerSet and cardSet are null afterwards.
		providerSet.clear();
		providerSet = null;
		
		cardSet.clear();
		cardSet = null;
		
		if (gearCardMap != null) {
			gearCardMap.clear();
		}
		gearCardMap = null;
	}
	
	public void onPause(){
		for (GearCardCollection provider : providerSet) {
			provider.onPause();
		}
	}
	
	public void onResume(){
		for (GearCardCollection provider : providerSet) {
			provider.onResume();
		}
	}
	
	public void onCreateView() {
		for (GearCardCollection provider : providerSet) {
			// The local set shadows the field cardSet; a provider returning null contributes no
			// cards.
			Set<GearCard> cardSet = provider.onCreateView(mContext);
			if (cardSet != null) {
				for (GearCard card : cardSet) {
					register(card);
				}
			}
		}
	}

	/**
	 * Returns false for a null card or one already in cardSet (by equals), true after adding it to
	 * both cardSet and gearCardMap.
	 */
	private boolean register(GearCard card, boolean verify) {
		
		Log.d(TAG, "register() card:" + card);
		boolean result = true;
		if (card != null) {
			result = !cardSet.contains(card);
			if (result) {
				cardSet.add(card);
				
				if (gearCardMap == null) {
					gearCardMap = getMapInstance();
				}
				gearCardMap.put(card.getPriority(), card);
				
			} else {
				Log.e(TAG, "Card with same id already defined");
			}
		} else {
			result = false;
		}
		Log.w(TAG, "register() result:" + result);
		return result;
	}

	private boolean register(GearCard card) {
		return register(card, true);
	}

	public List<GearCard> getAllCard() {

		Log.d(TAG, "getAllCard() category:" + mCategory);
		
		if (gearCardMap == null) {
			gearCardMap = getMapInstance();
		}
		
		// A new list in ascending key order, so callers may change it, as getAllCard(int) does,
		// without touching the map.
		List<GearCard> list = new ArrayList<GearCard>(gearCardMap.values());
		return list;
	}
	
	/**
	 * @param visibility
	 * @return List<GearCard>
	 */
	public List<GearCard> getAllCard(int visibility) {
		// Filters that copy; e.g. cards with visibility VISIBLE, GONE and VISIBLE and an argument
		// of VISIBLE leave two cards.
		List<GearCard> list = getAllCard();
		Iterator<GearCard> iterator = list.iterator();
		while (iterator.hasNext()) {
			
			GearCard gearCard = iterator.next();
			
			if (gearCard.visibility != visibility) {
				iterator.remove();
			}
		}
		
		return list;
	}

	public String getCategory() {
		return mCategory;
	}

	/**
	 * For each held card, the first equal provider card is copied into it through clone only when
	 * both have the same visibility. Every held card then goes into a fresh map that replaces
	 * gearCardMap. Provider cards not already held are not added.
	 */
	public void verify(List<GearCard> providerCards) {
		
		Log.d(TAG, "verify for ["+providerCards+"]");
		
		if(providerCards == null){
			return;
		}
		
		List<GearCard> originalCards = getAllCard();
		Log.d(TAG, "verify for original ["+originalCards+"]");
		
		Map<Integer, GearCard> mapInstance = getMapInstance();
		
		for(GearCard one : originalCards){
			Log.d(TAG, "verify, one ["+one.id+"]");
			for(GearCard two : providerCards){
				Log.d(TAG, "verify, two ["+two.id+"]");
				if(one.equals(two)){
					// clone lasted stuff
					if (one.visibility != two.visibility) {
						Log.d(TAG, "Skip clone.");
					} else {
						one.clone(two);						
					}
					Log.d(TAG, "verify, one ["+one.visibility+"]");
					Log.d(TAG, "verify, two ["+two.visibility+"]");
					// put
					mapInstance.put(one.getPriority(), one);
					break;
				} else {
					Log.d(TAG, "verify not equals, one ["+one.visibility+"]");
					Log.d(TAG, "verify not equals, two ["+two.visibility+"]");
				}
			}	
			mapInstance.put(one.getPriority(), one);
		}

		// getAllCard above has already created gearCardMap when it was null.
		gearCardMap.clear();
		gearCardMap = mapInstance;
		
		Set<Map.Entry<Integer, GearCard>> cards = mapInstance.entrySet();
		
		for(Map.Entry<Integer, GearCard> e: cards){			
			Log.d(TAG, "GearCardManager after verify ["+ e.getKey() +"]:::::::::::"+ e.getValue().getId()+":::::::"+e.getValue().getPriority());
		}
	}

	/**
	 * The comparator orders keys ascending, so a TreeMap built with it iterates the lowest
	 * priority first.
	 */
	private Map<Integer, GearCard> getMapInstance() {

		Log.d(TAG, "getMapInstance");

		// provide custom comparator.
		Comparator<Integer> comparator = new Comparator<Integer>() {

			@Override
			public int compare(Integer lhs, Integer rhs) {
				return lhs - rhs;
			}
		};

		return new TreeMap<Integer, GearCard>(comparator);
	}
	
	/**
	 * The fragment inserts or removes the given cards and updates its menu.
	 */
	public void changedVisibility(Set<GearCard> becameVisible) {
		mFragment.changedVisibility(becameVisible);
	}	
	
	public BaseCardsFragment getFragment(){
		return mFragment;
	}
	
	public void showIndicator(boolean showIndicator) {
		mFragment.showIndicator(showIndicator);
		
	}
	
	public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener recyclerScrollListener){
		mFragment.addRecyclerScrollListener(recyclerScrollListener);
	}
	
	public void onTouchListner() {
		Log.d(TAG, "onTouchListner:");
		mFragment.onTouchListner();
	}

	public void canVerticalScroll(boolean canVerticalScroll) {
		Log.d(TAG, "canVerticalScroll:");
		mFragment.canVerticalScroll(canVerticalScroll);
	}
}
