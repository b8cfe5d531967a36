package com.samsung.gear_cards_sdk.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.gear_cards_sdk.R;
import com.samsung.gear_cards_sdk.adapter.helper.ItemTouchHelperAdapter;
import com.samsung.gear_cards_sdk.adapter.helper.ItemTouchHelperViewHolder;
import com.samsung.gear_cards_sdk.adapter.helper.OnStartDragListener;
import com.samsung.gear_cards_sdk.model.GearCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Allows put cards into a RecyclerView based on list of {@see GearCard}.
 * Handles also item remove operation in response to card dismiss.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.ViewHolder>
    implements ItemTouchHelperAdapter {

  /**
   * Log tag, also used by the static ViewHolder.
   */
  private static final String TAG = "GearCards_SDK:" + "CardsAdapter";

  /**
   * Implement this interface if you want to get information about item remove events.
   */
  public interface IItemRemoveListener {
    /**
     *  Called when an item was removed from list through {@link CardsAdapter#remove(GearCard)}.
     *
     * @param position
     *  Position of the item in list.
     */
    void onItemRemoved(int position);
    /**
     *  Called when user removed an item from list by swipe.
     *
     * @param position
     *  Position of the item in list.
     */
    void onItemDismiss(int position);
    /**
     *  Called when user move an item from list by drag and drop.
     *
     * @param fromPosition
     *  Previous position of the item in list.
     * @param toPosition
     *  New position of the item in list.
     */
    void onItemMove(int fromPosition, int toPosition);
  }

  /**
   * An intent action to stop or resume banner card auto scroll while a card is dragged.
   */
  public static final String ACTION_BANNERCARD_AUTOSCROLL =
      "com.samsung.gear_cards_sdk.fragments.BANNERCARD_AUTOSCROLL";

  private List<com.samsung.gear_cards_sdk.model.GearCard> mCards;
  /**
   * mContext is static, so every ViewHolder uses the application context of the most recently
   * constructed adapter.
   */
  private OnStartDragListener mDragStartListener;
  private IItemRemoveListener mItemRemoveListener;
  private static Context mContext;

  /**
   * Set an observer to be notified of certain item remove events.
   * Implementation of {@see IItemRemoveListener} will receive callbacks.
   *
   * @param pItemRemoveListener
   *            IItemRemoveListener impementation.
   * @see IItemRemoveListener
   */
  public void setItemRemoveListener(final IItemRemoveListener pItemRemoveListener) {
    mItemRemoveListener = pItemRemoveListener;
  }

  /**
   * CardsAdapter constructor.
   *
   * @param cards
   *          List of cards to display on screen.
   * @param dragStartListener
   *          Listener to start drag.
   * @param context
   *          Context used to send broadcasts.
   */
  public CardsAdapter(List<com.samsung.gear_cards_sdk.model.GearCard> cards,
                      final OnStartDragListener dragStartListener, final Context context) {
    mCards = cards;
    mDragStartListener = dragStartListener;
    mContext = context.getApplicationContext();
  }

  /**
   * Get data from adapter.
   */
  public List<com.samsung.gear_cards_sdk.model.GearCard> getData() {
    return mCards;
  }

  @Override public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    Log.d(TAG, "onCreateViewHolder");

    // attachToRoot is false because RecyclerView attaches the holder view itself.
    CardView cardView =
        (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_container, parent, false);

    return new ViewHolder(cardView);
  }

  @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
    Log.d(TAG, "onBindViewHolder, position [" + position + "]");

    GearCard card = mCards.get(position);

    // A View can have only one parent, so the holder's previous card must be detached before this
    // card's view is added.
    holder.mCardView.removeAllViews();
    holder.mCardView.addView(card.cardView);
  }

  @Override public void onViewRecycled(final ViewHolder holder) {
    super.onViewRecycled(holder);
    Log.d(TAG, "onViewRecycled");
    // Detaching the card's view on recycle frees it, so the same card can be bound into another
    // holder later.
    holder.mCardView.removeAllViews();
  }

  @Override public int getItemCount() {
    return mCards.size();
  }

  /**
   * Inserts {@see GearCard} into adapter.
   *
   * @param position
   *          Position of the item which is inserted.
   * @param card
   *          {@see GearCard} which is inserted.
   */
  public void insert(final int position, final GearCard card) {
    Log.d(TAG, "insert, position [" + position + "], card [" + card + "]");

    // The list must change before the notify call so RecyclerView reads the new size and contents.
    mCards.add(position, card);
    notifyItemInserted(position);
  }

  /**
   * Removes {@see GearCard} from adapter.
   *
   * @param removeCard
   *          Item to remove from adapter.
   */
  public void remove(final GearCard removeCard) {
    Log.d(TAG, "remove, card [" + removeCard + "]");

    // Stays -1 when the card is absent; the method then does nothing.
    int position = -1;
    for (int i = 0, size = mCards.size(); i < size; i++) {
      // Matches on identity, not equals(), and only the first match is taken.
      if (mCards.get(i) == removeCard) {
        position = i;
        break;
      }
    }

    if (position >= 0) {
      mCards.remove(position);
      if (mItemRemoveListener != null) {
        // The listener runs after the list shrinks but before RecyclerView is notified.
        mItemRemoveListener.onItemRemoved(position);
      }

      notifyItemRemoved(position);
    }
  }

  @Override public void onItemDismiss(final int position) {
    Log.d(TAG, "onItemDismiss, position [" + position + "]");
    GearCard card = mCards.get(position);
    // The card is marked GONE so it still exists for the manager and shows up again among the
    // cards that can be re-added.
    card.visibility = View.GONE;

    // Removes the card by object, which here is the card that was at position.
    mCards.remove(card);

    if (mItemRemoveListener != null) {
      mItemRemoveListener.onItemDismiss(position);
    }

    notifyItemRemoved(position);
  }

  @Override public boolean onItemMove(final int fromPosition, final int toPosition) {
    // Position 0 is treated as fixed: nothing moves into or out of it, and returning false tells
    // the touch helper the move was refused.
    if (fromPosition > 0 && toPosition > 0) {
      // Swap first, so the listener and notifyItemMoved see the new order.
      swapCards(fromPosition, toPosition);
      if (mItemRemoveListener != null) {
        mItemRemoveListener.onItemMove(fromPosition, toPosition);
      }
      notifyItemMoved(fromPosition, toPosition);
      return true;
    } else {
      Log.d(TAG, "Trying to drag static item, from " + fromPosition + " to " + toPosition);
      return false;
    }
  }

  /**
   * Priorities stay with positions, not cards. For example, A at 2 with priority 5 and B at 3 with
   * priority 7 become B at 2 with priority 5 and A at 3 with priority 7.
   */
  private void swapCards(final int fromPosition, final int toPosition) {
    Collections.swap(mCards, fromPosition, toPosition);

    com.samsung.gear_cards_sdk.model.GearCard card = mCards.get(fromPosition);
    int fromPriority = card.getPriority();
    card.setPriority(mCards.get(toPosition).getPriority());
    mCards.get(toPosition).setPriority(fromPriority);
  }

  static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public CardView mCardView;

    public ViewHolder(final CardView cardView) {
      super(cardView);
      mCardView = cardView;
    }

    /**
     * Pauses banner auto-scroll while a card is lifted; onItemClear sends the matching resume.
     */
    @Override public void onItemSelected() {
      Log.d(TAG, "onItemSelected");
      Intent intent = new Intent();
      intent.setAction(ACTION_BANNERCARD_AUTOSCROLL);
      intent.putExtra("isStopScroll", true);

      BroadcastHelper.sendBroadcast(mContext, intent);

      // PathInterpolator exists only from API 21, so older devices get the broadcast without the
      // animation.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        List<Animator> animatorList = new ArrayList<>();

        ObjectAnimator ans = ObjectAnimator.ofFloat(mCardView, "scaleX", .95f);
        ObjectAnimator ans1 = ObjectAnimator.ofFloat(mCardView, "scaleY", .95f);
        ans.setDuration(100);
        ans1.setDuration(100);

        // Starts once the 100 ms shrink ends, so the card dips to 0.95 and then grows to 1.05,
        // taking 300 ms in all.
        ObjectAnimator ans2 = ObjectAnimator.ofFloat(mCardView, "scaleX", 1.05f);
        ObjectAnimator ans3 = ObjectAnimator.ofFloat(mCardView, "scaleY", 1.05f);
        ans2.setStartDelay(100);
        ans2.setDuration(200);
        ans3.setStartDelay(100);
        ans3.setDuration(200);

        mCardView.setCardBackgroundColor(Color.parseColor("#B3ffffff"));

        int count = mCardView.getChildCount();
        for (int i = 0; i < count; i++) {
          // Child alpha animators keep the default duration and run together with the scale
          // animators.
          animatorList.add(ObjectAnimator.ofFloat(mCardView.getChildAt(i), "alpha", 0.7F));
        }
        animatorList.add(ans);
        animatorList.add(ans2);
        animatorList.add(ans1);
        animatorList.add(ans3);

        AnimatorSet animatorSet = new AnimatorSet();
        // An interpolator set on the AnimatorSet applies to every child animator.
        animatorSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animatorSet.playTogether(animatorList);
        animatorSet.start();
      }
    }

    @Override public void onItemClear() {
      Log.d(TAG, "onItemClear");

      Intent intent = new Intent();
      intent.setAction(ACTION_BANNERCARD_AUTOSCROLL);
      intent.putExtra("isStopScroll", false);

      BroadcastHelper.sendBroadcast(mContext, intent);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        List<Animator> animatorList = new ArrayList<>();

        // Returns the card to normal scale and full child alpha over 333 ms, undoing
        // onItemSelected.
        ObjectAnimator ans = ObjectAnimator.ofFloat(mCardView, "scaleX", 1f);
        ObjectAnimator ans1 = ObjectAnimator.ofFloat(mCardView, "scaleY", 1f);

        ans.setDuration(333);
        ans1.setDuration(333);

        int count = mCardView.getChildCount();
        for (int i = 0; i < count; i++) {
          animatorList.add(ObjectAnimator.ofFloat(mCardView.getChildAt(i), "alpha", 1.0F));
        }

        mCardView.setCardBackgroundColor(Color.parseColor("#fafafa"));

        animatorList.add(ans);
        animatorList.add(ans1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        animatorSet.playTogether(animatorList);
        animatorSet.start();
      }
    }
  }

}
