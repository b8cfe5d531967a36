package com.samsung.accessory.goproviders.samusictransfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.SearchView;

import com.samsung.accessory.goproviders.samusictransfer.list.AllTrackFragment;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.search.ISearchView;
import com.samsung.accessory.goproviders.samusictransfer.list.search.SearchViewImpl;
import com.samsung.accessory.goproviders.samusictransfer.service.TransferService;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;

import java.util.List;

/**
 * Track search of the manual picker. It opens with the picker's items ("extra_checked_item_ids")
 * and hands them back, changed, when it closes; sending from here sends them and closes both
 * screens (RESULT_OK).
 */
public class SearchActivity extends BaseActivity implements MultipleItemPickerManager, Sendable, ISearchView {
    private static final String EXTRA_CHECKED_ITEM_IDS = "extra_checked_item_ids";

    private final MultipleItemPickerManager mMultipleItemPickerManager = new MultipleItemPickerManagerImpl();
    private ISearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMultipleItemPickerManager.updateCheckedItems(savedInstanceState != null
                ? savedInstanceState.getLongArray(EXTRA_CHECKED_ITEM_IDS)
                : getIntent().getLongArrayExtra(EXTRA_CHECKED_ITEM_IDS));
        mSearchView = new SearchViewImpl(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AllTrackFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLongArray(EXTRA_CHECKED_ITEM_IDS, UiUtils.toArray(getCheckedItemIds()));
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_CHECKED_ITEM_IDS, UiUtils.toArray(getCheckedItemIds()));
            setResult(RESULT_CANCELED, data);
        }
        super.finish();
    }

    @Override
    public void send() {
        getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);
        Intent intent = new Intent(getApplicationContext(), SendActivity.class);
        intent.setAction(SendActivity.ACTION_MANUAL_SEND);
        intent.putExtra(TransferService.EXTRA_SEND_TRACK_IDS, UiUtils.toArray(getCheckedItemIds()));
        startActivity(intent);
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void addOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mSearchView.addOnQueryTextListener(listener);
    }

    @Override
    public void removeOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        mSearchView.removeOnQueryTextListener(listener);
    }

    @Override
    public String getQueryText() {
        return mSearchView.getQueryText();
    }

    @Override
    public void setQueryText(String queryText) {
        mSearchView.setQueryText(queryText);
    }

    @Override
    public void setItemChecked(long itemId, boolean checked) {
        mMultipleItemPickerManager.setItemChecked(itemId, checked);
    }

    @Override
    public boolean isItemChecked(long itemId) {
        return mMultipleItemPickerManager.isItemChecked(itemId);
    }

    @Override
    public int getCount() {
        return mMultipleItemPickerManager.getCount();
    }

    @Override
    public List<Long> getCheckedItemIds() {
        return mMultipleItemPickerManager.getCheckedItemIds();
    }

    @Override
    public void removeCheckedItemIds(List<Long> itemIds) {
        mMultipleItemPickerManager.removeCheckedItemIds(itemIds);
    }

    @Override
    public void updateCheckedItems(long[] itemIds) {
        mMultipleItemPickerManager.updateCheckedItems(itemIds);
    }

    @Override
    public void setOnUpdateCheckedItemsListener(OnUpdateCheckedItemsListener l) {
        mMultipleItemPickerManager.setOnUpdateCheckedItemsListener(l);
    }
}
