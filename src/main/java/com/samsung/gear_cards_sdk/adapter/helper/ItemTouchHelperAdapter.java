package com.samsung.gear_cards_sdk.adapter.helper;

/**
 * Adapter side of the drag and swipe gestures.
 */
public interface ItemTouchHelperAdapter {
    /**
     * @return false when the item may not move there
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
