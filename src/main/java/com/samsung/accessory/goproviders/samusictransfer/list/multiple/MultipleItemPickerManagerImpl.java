package com.samsung.accessory.goproviders.samusictransfer.list.multiple;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class MultipleItemPickerManagerImpl implements MultipleItemPickerManager {
    private final LinkedHashSet<Long> mCheckedItemIds = new LinkedHashSet<>();
    private OnUpdateCheckedItemsListener mOnUpdateCheckedItemsListener;

    @Override
    public void setItemChecked(long itemId, boolean checked) {
        if (checked) {
            mCheckedItemIds.add(itemId);
        } else {
            mCheckedItemIds.remove(itemId);
        }
    }

    @Override
    public boolean isItemChecked(long itemId) {
        return mCheckedItemIds.contains(itemId);
    }

    @Override
    public int getCount() {
        return mCheckedItemIds.size();
    }

    @Override
    public List<Long> getCheckedItemIds() {
        return new ArrayList<>(mCheckedItemIds);
    }

    @Override
    public void removeCheckedItemIds(List<Long> itemIds) {
        mCheckedItemIds.removeAll(itemIds);
    }

    @Override
    public void updateCheckedItems(long[] itemIds) {
        mCheckedItemIds.clear();
        if (itemIds != null) {
            for (long itemId : itemIds) {
                mCheckedItemIds.add(itemId);
            }
        }
        if (mOnUpdateCheckedItemsListener != null) {
            mOnUpdateCheckedItemsListener.onUpdateCheckedItems();
        }
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener l) {
        mOnUpdateCheckedItemsListener = l;
    }
}
