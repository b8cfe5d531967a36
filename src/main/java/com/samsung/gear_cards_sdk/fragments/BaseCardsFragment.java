package com.samsung.gear_cards_sdk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.samsung.gear_cards_sdk.AddingCardsDialog;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardManager;
import com.samsung.gear_cards_sdk.serialize.FileWriter;
import com.samsung.gear_cards_sdk.serialize.ISerializator;
import com.samsung.gear_cards_sdk.serialize.Serializator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BaseCardsFragment is an abstract class. Fragment that keeps a {@link GearCardManager} and
 * persists its cards per category.
 * Extend this class to create specific solution for cards.
 */
public abstract class BaseCardsFragment extends Fragment {

  /**
   * Return value to category to make the card groupable.
   * When function is extended it allows to separate cards by groups.
   *
   * @return
   *  single category for a given feed. Cards are loaded and saved under this category.
   *  For keeping feeds separated please return different value string.
   */
  protected abstract String category();

  /**
   * Hook for subclasses; does nothing by default.
   */
  public void canVerticalScroll(boolean scrollable) {
  }

  /**
   * No-op by default; subclasses override it to receive scroll events.
   */
  public void addRecyclerScrollListener(RecyclerVerticalCardsListFragment.RecyclerScrollListener pRecyclerScrollListener) {
  }

  /**
   * No-op by default.
   */
  public void showIndicator(boolean isShow) {
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onTouchListner() {
  }


  private static final String TAG = "GearCards_SDK:" + "BaseCardsFragment";

  private GearCardManager gearCardManager;

  private ISerializator serializator;


  /**
   * Returns this fragment.
   */
  public BaseCardsFragment getFragment()
  {
    return this;
  }


  /**
   * Called when the fragment is first created.
   * Creates the serializator and the cards manager.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");

    super.onCreate(savedInstanceState);
    // Must be created before makeCardsManager, which loads the saved cards through it.
    serializator = new Serializator(new FileWriter(getActivity()));

    makeCardsManager(savedInstanceState);
  }

  /**
   * Called when this fragment is no longer in use.
   * Saves the cards and destroys the cards manager.
   */
  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
    // Saves the cards before the manager is destroyed; see destroyCardsManager.
    destroyCardsManager();
  }

  /**
   * Called when the Fragment is no longer resumed. Pauses the cards manager.
   */
  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    pauseCardsManager();
  }

  private void pauseCardsManager() {
    Log.d(TAG, "pauseCardsManager");
    // gearCardManager is set in onCreate, which the lifecycle always runs before onPause and
    // onResume.
    gearCardManager.onPause();
  }

  /**
   * Called when the fragment is visible to the user and actively running. Resumes the cards manager.
   */
  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
    resumeCardsManager();
  }

  private void resumeCardsManager() {
    Log.d(TAG, "resumeCardsManager");
    gearCardManager.onResume();
  }

  /**
   * Called when a fragment is first attached to its context.
   */
  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    Log.d(TAG, "onAttach");
  }

  /**
   * Called when the fragment is no longer attached to its activity.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    Log.d(TAG, "onDetach");
  }

  private void makeCardsManager(final Bundle savedInstanceState) {
    Log.d(TAG, "makeCardsManager");

    // category() is the key for both loading and saving, so a subclass must return the same value
    // each time or its saved cards will not be found.
    gearCardManager = new GearCardManager(this, getActivity(), category());
    // normal fragment life
    gearCardManager.onCreate(savedInstanceState);
    gearCardManager.onCreateView();

    // The cast is unchecked. Whatever the serializator returns for this category goes straight to
    // verify().
    List<com.samsung.gear_cards_sdk.model.GearCard> gearCards =
        (List<com.samsung.gear_cards_sdk.model.GearCard>) serializator.load(gearCardManager.getCategory());
    gearCardManager.verify(gearCards);
  }

  private void destroyCardsManager() {
    Log.d(TAG, "destroyCardsManager starts");
    List<GearCard> cardsToDestroy = gearCardManager.getAllCard();
    // Saves every card, hidden ones included, so visibility state is kept across sessions.
    serializator.save(cardsToDestroy, gearCardManager.getCategory());

    // Runs after the save, so the manager's cards are still available to be saved.
    gearCardManager.onDestroy();

    Log.d(TAG, "destroyCardsManager ends");
  }

  /**
   * Lets subclasses save changes straight away instead of waiting for onDestroy.
   */
  protected void saveCardChanges()
  {
    Log.d(TAG, "Saving card Changes");
    serializator.save(gearCardManager.getAllCard(), gearCardManager.getCategory());
  }

  /* Section to have some access to functions of gearCardManager
     * Also group some methods for simplification */
  //region Access to cards kept in gearCardManager

  private GearCardManager getGearCardManger() {
    return gearCardManager;
  }

  protected final List<com.samsung.gear_cards_sdk.model.GearCard> getAllCards() {
    return getGearCardManger().getAllCard();
  }

  protected final List<com.samsung.gear_cards_sdk.model.GearCard> getAllVisibleCards() {
    return getGearCardManger().getAllCard(View.VISIBLE);
  }

  protected final List<com.samsung.gear_cards_sdk.model.GearCard> getAllInvisibleCards() {
    // Hidden means GONE exactly, the value set when a card is dismissed; INVISIBLE cards are in
    // neither list.
    return getGearCardManger().getAllCard(View.GONE);
  }


  /**
   * Shows a dialog to pick hidden cards to add to list.
   * {@link #changedVisibility(Set)} will be called with the selected cards.
   */
  protected final void showDialogToAddCards() {
    Log.d(TAG, "showDialogToAddCards");

    // Only GONE cards are offered, and the dialog sets the chosen ones to VISIBLE before
    // onModified runs.
    new AddingCardsDialog().show(getAllInvisibleCards(), getActivity(), new AddingCardsDialog.ICardsListener() {
      @Override
      public void onModified(final List<com.samsung.gear_cards_sdk.model.GearCard> cards) {
        Log.d(TAG, "onModified");
        // Cancel changes nothing, and changedVisibility is not called.
        changedVisibility(new HashSet<>(cards));
      }

      @Override
      public void onCancelled() {
        Log.d(TAG, "onCancelled");
      }
    });
  }

  /**
   * Will be invoked when cards visibility state will change.
   * For example you add a new card.
   * You can make some changes here
   */
  public abstract void changedVisibility(Set<com.samsung.gear_cards_sdk.model.GearCard> insertedCardsSet);
  //endregion
}
