/*
 * Shows the visible cards in a vertically scrolling RecyclerView with swipe and drag-to-reorder
 * through ItemTouchHelper, and shows or hides the add-card menu item by comparing the visible
 * count with the total count. onCreateView builds the list from getAllVisibleCards and wires an
 * adapter whose move callback persists order through saveCardChanges. It also installs a scroll
 * listener that toggles an indicator view and reports the scroll direction once scrolling goes
 * idle. changedVisibility inserts newly visible cards at their priority position and removes
 * hidden ones. validateOptionMenu then stores the menu decision and invalidates the options menu
 * so that onPrepareOptionsMenu applies it.
 */
package com.samsung.gear_cards_sdk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.gear_cards_sdk.R;
import com.samsung.gear_cards_sdk.adapter.CardsAdapter;
import com.samsung.gear_cards_sdk.adapter.helper.OnStartDragListener;
import com.samsung.gear_cards_sdk.adapter.helper.SimpleItemTouchHelperCallback;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.utils.DensityUtils;

import java.util.List;
import java.util.Set;

/**
 * Public class for the cards' vertical fragment in which the cards are arranged in a vertical list.
 */
public abstract class RecyclerVerticalCardsListFragment extends BaseCardsFragment implements OnStartDragListener {

	private static final String TAG = "GearCards_SDK:" + "RecyclerVerticalCardsListFragment";
	
    /**
     * Add and remove animation length in milliseconds; during a swipe dismissal the remove
     * duration is set to 0, and it is restored to this value in onItemRemoved and onItemMove.
     */
    private static final int ANIMATION_DURATION = 1000;
    
	private RecyclerView mRecyclerView;

	private CardsAdapter mAdapter;
	private ItemTouchHelper mItemTouchHelper;
	private LinearLayoutManager mLayoutManager;
	RecyclerScrollListener recyclerScrollListener;
	
	/**
	 * Written only by validateOptionMenu and read in onPrepareOptionsMenu, so a change becomes
	 * visible only after the menu is invalidated.
	 */
	private boolean mVisibleAddCardMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
		// onOptionsItemSelected are not called.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	private boolean showIndicator;
	/**
	 * Read on every scroll attempt by the layout manager below, so canVerticalScroll(false) blocks
	 * vertical scrolling from the next gesture on without rebuilding the list.
	 */
	private boolean canVerticalScroll = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_verticallist2, container, false);

		//  Get reference to the recyclerView
		mRecyclerView = (RecyclerView) v.findViewById(R.id.listView);
		// Create the LinearLayoutManager
		mLayoutManager = new LinearLayoutManager(getActivity()){
			@Override
			public boolean canScrollVertically() {
				if(canVerticalScroll){
					return true;
				}else{
					return false;
				}
			}
		};
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Get the data from hidden layer.
		List<GearCard> items = getAllVisibleCards();
		Log.d(TAG, "Size of visible cards " + items.size());
		// Create the Adapter and pass the data needed.
		mAdapter = new CardsAdapter(items, this, getActivity());
		// The adapter calls back here on swipe dismissal, removal and reorder.
		mAdapter.setItemRemoveListener(new CardsAdapter.IItemRemoveListener() {
			
			@Override
			public void onItemDismiss(int position) {
				Log.d(TAG, "onItemDismiss ["+position+"]");
				
				// Removal duration 0 makes the dismissed card leave without a further remove
				// animation; the dismissal may change the visible count, so the menu state is
				// recomputed.
				mRecyclerView.getItemAnimator().setRemoveDuration(0); 
				validateOptionMenu();
			}

			@Override
			public void onItemRemoved(int position){
				Log.d(TAG, "onItemRemoved ["+position+"]");
				// Restores the normal remove animation for removals that do not come from a swipe
				// dismissal.
				mRecyclerView.getItemAnimator().setRemoveDuration(ANIMATION_DURATION);
			}
			
			@Override
			public void onItemMove(int fromPosition, int toPosition) {

				Log.d(TAG, "onItemMove, fromPosition ["+fromPosition+"], toPosition ["+toPosition+"]");

				// Persist the new card order
				saveCardChanges();
				mRecyclerView.getItemAnimator().setRemoveDuration(ANIMATION_DURATION);
			}
		});
		
		mRecyclerView.setAdapter(mAdapter);
		
		
		// The adapter callbacks above call getItemAnimator() when an event fires, so they adjust
		// this animator.
		RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
		animator.setAddDuration(ANIMATION_DURATION);
		animator.setRemoveDuration(ANIMATION_DURATION);
		mRecyclerView.setItemAnimator(animator);
		
		// add item decorator
		CardItemDecorator itemDecorator = new CardItemDecorator(DensityUtils.convertDpToPixel(8, getActivity()));
		mRecyclerView.addItemDecoration(itemDecorator);

		// The callback routes swipe and drag gestures to the adapter; mItemTouchHelper is also
		// used by onStartDrag.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mRecyclerView);
		// Sets the initial menu state for the list just loaded.
		validateOptionMenu();
		
		// Looked up in the hosting activity's view hierarchy, not in the inflated fragment layout
		// v.
		final View indicatorView = getActivity().findViewById(R.id.indicator_below);
		
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			// Holds the last vertical delta from onScrolled, because onScrollStateChanged receives
			// no delta; the parameter of the same name shadows it, hence this.dy.
			int dy;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			
				super.onScrolled(recyclerView, dx, dy);
				this.dy = dy;
				 // When the indicator is enabled, it is hidden only while item 0 is fully on
				 // screen; e.g. after scrolling down so the first card is partly cut off,
				 // findFirstCompletelyVisibleItemPosition returns 1 and the indicator is shown.
				 if(! showIndicator) return;
		            //check for need to hide below indicator.
		            if(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0){
		                indicatorView.setVisibility(View.GONE);
		            }else{
		                indicatorView.setVisibility(View.VISIBLE);
		            }
				}
			
		            @Override
		            public void onScrollStateChanged(RecyclerView recyclerView,
		                    int newState) {
		            	Log.d(TAG, "newState:"+newState);
		        		// State 0 means idle. A negative last dy reports 1, and any other value,
		        		// including 0, reports 2. Nothing is reported while no listener is set
		        		// through addRecyclerScrollListener.
		        		if(newState == RecyclerView.SCROLL_STATE_IDLE && recyclerScrollListener != null){
		        			if (dy <0 )
		        			{
		        			    Log.d(TAG, "swipe down");
		        			    recyclerScrollListener.onScrolled(1);
		        			}
		        			else
		        			{
		        				Log.d(TAG, "swipe UP");
		        				recyclerScrollListener.onScrolled(2);
		        			}
		        		}	
		            }
		});
		return v;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, "onDetach");
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// The adapter receives this fragment as its OnStartDragListener, so a drag started by an
		// item is handed to the ItemTouchHelper.
		mItemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * called when some cards become visible or invisible 
	 */
	@Override
	public final void changedVisibility(Set<GearCard> becameVisible) {

		// Before onCreateView has created the adapter, visibility changes are ignored.
		if(mAdapter == null || becameVisible == null){
			return;
		}

		final List<GearCard> currentVisibleCardList = mAdapter.getData();
		
		if(null == currentVisibleCardList){
			return ;
		}
		
		// A visible card goes before the first entry whose priority is greater or equal, keeping
		// ascending order; e.g. priorities [1, 4, 7] and a new card with 5 stop the scan at index
		// 2, giving [1, 4, 5, 7], and a card larger than all gets position size and is appended.
		for(GearCard card : becameVisible){
			if(card.visibility == View.VISIBLE){
				Log.d(TAG, "changedVisibility: card ["+card+"] became visible");
				int position = 0;
				int temp = currentVisibleCardList.size();
				for(; position < temp; position++){
					int priority = currentVisibleCardList.get(position).getPriority();
					if(priority >= card.getPriority()) break;
				}
				Log.d(TAG, "changedVisibility: card ["+card+"] shall be inserted at ["+position+"] position");
				mAdapter.insert(position, card);
			}else{
				Log.d(TAG, "changedVisibility: card ["+card+"] became INvisible");
				mAdapter.remove(card);
			}
		}
		
		// Runs once after the whole set is applied, not once per card.
		validateOptionMenu();
	}

	private void validateOptionMenu() {
		
		// Counts only entries in the adapter that are VISIBLE, against the full card count from
		// getAllCards.
		List<GearCard> allVisibleCards = mAdapter == null ? null : mAdapter.getData();
		
		int size = getAllCards().size();
		int visible = 0;
		for(GearCard card : allVisibleCards){
			if(card.visibility == View.VISIBLE){
				visible++;
			}
		}
		Log.d(TAG, "validateOptionMenu, size ["+size+"], visible ["+visible+"]");
		// E.g. 5 cards with 3 visible gives true and the add-card item is shown; 5 of 5 gives
		// false and it is hidden; no cards at all gives true.
		mVisibleAddCardMenu = size <= 0 || visible != size ? true : false;
		
		// invalidateOptionsMenu leads to onPrepareOptionsMenu running again; a failure here, such
		// as having no attached activity, is logged instead of thrown.
		try {
			//Declared way to change toolbar items 
			getActivity().invalidateOptionsMenu();
		} catch (Exception e) {
			Log.e(TAG, "getActivity().invalidateOptionsMenu : " + e.getMessage().toString());
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		Log.d(TAG, "onOptionsItemSelected() selected item ["+item+"]"); 
		// Returning true consumes the add-card selection; false leaves other items to other
		// handlers.
		if (isAddCardMenu(item)) {
			showDialogToAddCards();
			return true;
		}
		return false;
	}

	/**
	 * Every item titled like the add-card entry is shown or hidden by mVisibleAddCardMenu each
	 * time the menu is prepared.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu, mVisibleAddCardMenu ["+mVisibleAddCardMenu+"]");
		super.onPrepareOptionsMenu(menu);
		
		int size = menu.size();
		for(int i = 0; i < size; i++){
			MenuItem menuItem = menu.getItem(i);
			if (isAddCardMenu(menuItem)) {
				menuItem.setVisible(mVisibleAddCardMenu);
			}
		}
	}

	/**
	 * Matches by title text, not by item id, so any item whose title equals the add-card string
	 * counts.
	 */
	private boolean isAddCardMenu(MenuItem item) {
		return item.getTitle().equals(getResources().getString(R.string.menu_add_card));
	}

	@Override
	public void showIndicator (boolean show){
		// Only stores the flag; it takes effect at the next onScrolled call.
		this.showIndicator = show;
	}
	
	/**
	 * Lets parent views intercept touch events on the list again.
	 */
	@Override
	public void onTouchListner() {
		Log.d(TAG, "onTouchListner:");
		// Request disallow Intercept Touch Event to False
		mRecyclerView.requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void canVerticalScroll(boolean canVerticalScroll) {
		this.canVerticalScroll = canVerticalScroll;
	}

	@Override
	public void addRecyclerScrollListener(RecyclerScrollListener recyclerScrollListener) {
		// Holds a single listener, so each call replaces the previous one, and null stops the
		// reports.
		this.recyclerScrollListener = recyclerScrollListener;
	}

	/**
	 * Reached from providers through GearCardCollection and GearCardManager, which forward
	 * addRecyclerScrollListener to this fragment.
	 */
	public interface RecyclerScrollListener {
		void onScrolled(int scrollState);
	}
}
