package com.samsung.gear_cards_sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.samsung.gear_cards_sdk.model.GearCard;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class responsible for showing cards list which you can add to list view.
 * Selected cards are reported through {@link ICardsListener}.
 */
public final class AddingCardsDialog {

  /**
   * Interface allows user to get cards added to list. onModified is called after user has selected some cards to add.
   * If user cancels onCancelled is called.
   */
  public interface ICardsListener {
    void onModified(List<com.samsung.gear_cards_sdk.model.GearCard> cards);

    void onCancelled();
  }

  /**
   * Log tag shared by every message from this dialog.
   */
  private static final String TAG = "GearCards_SDK:" + "AddingCardsDialog";

  private List<GearCard> mCards;

  /**
   * Invoke to show dialog. Gives list of cards to choose from.
   * Cards selected list is returned as {@link ICardsListener} onModified method.
   * If user has cancelled onCancelled method is called.
   *
   * @param cards
   *          List of cards to choose from
   * @param context
   *          Context from which show is called
   * @param pListener
   *          Listener
   */
  public void show(final List<com.samsung.gear_cards_sdk.model.GearCard> cards, final Context context,
      final ICardsListener pListener) {
    Log.d(TAG, "show");

    // Kept so the OK handler resolves the selected indices against the list that was shown; a
    // later show() replaces it.
    mCards = cards;

    // Each row shows the card's id, and row i stands for cards.get(i), so selections map straight
    // back to list indices.
    final CharSequence[] titles = getTitles(cards);

    // Holds positions in the order they were checked, so the cards reach onModified in selection
    // order.
    final List<Integer> selectedItems = new ArrayList<>();

    new AlertDialog.Builder(context)
        .setTitle("Select cards:")
        .setMultiChoiceItems(titles, null, new DialogInterface.OnMultiChoiceClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            if (isChecked) {
              selectedItems.add(which);
            } else if (selectedItems.contains(which)) {
              // Boxed so that List.remove(Object) drops the value; remove(int) would drop whatever
              // sits at that index instead.
              selectedItems.remove(Integer.valueOf(which));
            }
          }
        })
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // With a null listener, OK and Cancel only close the dialog.
            if (pListener != null) {
              pListener.onModified(updateCards(mCards, selectedItems));
            }
          }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (pListener != null) {
              pListener.onCancelled();
            }
          }
        })
        .create()
        .show();
  }

  private CharSequence[] getTitles(final List<com.samsung.gear_cards_sdk.model.GearCard> cards) {
    List<CharSequence> titles = new LinkedList<>();
    for (com.samsung.gear_cards_sdk.model.GearCard card : cards) {
      // A card whose id is null gives a blank row.
      titles.add(card.id);
    }
    return titles.toArray(new CharSequence[titles.size()]);
  }

  /**
   * The returned cards are the same objects as in the source list, now marked VISIBLE. With
   * nothing checked, the list is empty.
   */
  private List<com.samsung.gear_cards_sdk.model.GearCard> updateCards(final List<com.samsung.gear_cards_sdk.model.GearCard> cards,
      final List<Integer> indices) {
    List<com.samsung.gear_cards_sdk.model.GearCard> newCards = new LinkedList<>();
    for (final Integer index : indices) {
      com.samsung.gear_cards_sdk.model.GearCard card = cards.get(index);
      // This changes the caller's card in place, not a copy.
      card.visibility = View.VISIBLE;
      newCards.add(card);
    }
    return newCards;
  }

}
