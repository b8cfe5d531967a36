package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import java.util.List;

/**
 * The items picked in a list screen, by id, in the order they were picked.
 */
public interface MultipleItemPickerManager {

    void setItemChecked(long itemId, boolean checked);

    boolean isItemChecked(long itemId);

    int getCount();

    List<Long> getCheckedItemIds();

    void removeCheckedItemIds(List<Long> itemIds);

    /**
     * Replaces the picked items, and tells the listener.
     */
    void updateCheckedItems(long[] itemIds);

    void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener l);

    interface OnUpdateCheckedItemsListener {
        void onUpdateCheckedItems();
    }
}
