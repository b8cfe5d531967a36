package com.samsung.gear_cards_sdk.adapter.helper;

/**
 * View holder side of the gestures: told when its item is lifted and when it is put down.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
