package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.Sendable;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.multiple.MultipleItemPickerManager;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.selectmode.ISelectAll;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.IMusicMenu;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.MultipleItemPickerMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.ContentResolverWrapper;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list screen of the music transfer: it runs its query on every resume and shows the rows with
 * its adapter. When its activity is a MultipleItemPickerManager, a tap picks or drops a row, the
 * activity's select-all bar follows, and the options menu offers search and transfer.
 */
public abstract class ListViewFragment<A extends ListCursorAdapter> extends Fragment
        implements MultipleItemPickerManager.OnUpdateCheckedItemsListener {

    private MusicListView mListView;
    private FrameLayout mRoot;
    protected A mAdapter;
    private IMusicMenu mMusicMenu;

    protected abstract QueryArgs onCreateQueryArgs();

    protected abstract A onCreateAdapter();

    protected abstract int getListType();

    public abstract String getScreenId();

    /**
     * What the list is of (a playlist id, a search text); null for a whole list.
     */
    protected String getKeyWord() {
        return null;
    }

    /**
     * The options menu; null for none.
     */
    protected IMusicMenu onCreateMusicMenu() {
        return getActivity() instanceof Sendable ? new MultipleItemPickerMenuGroup(this, R.menu.music_transfer_picker) : null;
    }

    /**
     * The rows: the query's result.
     */
    protected Cursor onCreateCursor() {
        return ContentResolverWrapper.query(getActivity(), onCreateQueryArgs());
    }

    /**
     * Runs the query again and shows its rows.
     */
    public void refresh() {
        mAdapter.changeCursor(onCreateCursor());
        onUpdateCheckedItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = new FrameLayout(getActivity());
        mListView = new MusicListView(getActivity());
        mListView.setId(android.R.id.list);
        mRoot.addView(mListView);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = onCreateAdapter();
        mListView.setAdapter(mAdapter);
        if (getPicker() != null) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            getPicker().setOnUpdateCheckedItemsListener(this);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(position, id);
            }
        });
        mMusicMenu = onCreateMusicMenu();
        setHasOptionsMenu(mMusicMenu != null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        mAdapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * In a picker list a tap picks or drops the row.
     */
    protected void onListItemClick(int position, long id) {
        MultipleItemPickerManager picker = getPicker();
        if (picker != null && mListView.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
            picker.setItemChecked(id, !picker.isItemChecked(id));
            onUpdateCheckedItems();
        }
    }

    /**
     * Shows the picker's items as checked rows, and the count in the select-all bar, whose tap
     * picks every row of this list or, when all are picked, drops them.
     */
    @Override
    public void onUpdateCheckedItems() {
        final MultipleItemPickerManager picker = getPicker();
        if (picker == null || mListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            return;
        }
        final List<Long> ids = new ArrayList<>();
        boolean allChecked = mAdapter.getCount() > 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            long id = mAdapter.getItemId(i);
            ids.add(id);
            mListView.setItemChecked(i, picker.isItemChecked(id));
            allChecked &= picker.isItemChecked(id);
        }
        Activity activity = getActivity();
        if (activity instanceof ISelectAll) {
            final boolean all = allChecked;
            ISelectAll selectAll = (ISelectAll) activity;
            selectAll.updateSelectAllView(picker.getCount(), all);
            selectAll.setSelectAllViewEnabled(!ids.isEmpty());
            selectAll.setSelectAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (long id : ids) {
                        picker.setItemChecked(id, !all);
                    }
                    onUpdateCheckedItems();
                }
            });
        }
        activity.invalidateOptionsMenu();
    }

    protected MultipleItemPickerManager getPicker() {
        Activity activity = getActivity();
        return activity instanceof MultipleItemPickerManager ? (MultipleItemPickerManager) activity : null;
    }

    public MusicListView getListView() {
        return mListView;
    }

    protected void setListSpaceTop(int dimenResId) {
        mListView.setPadding(mListView.getPaddingLeft(), getResources().getDimensionPixelSize(dimenResId),
                mListView.getPaddingRight(), mListView.getPaddingBottom());
        mListView.setClipToPadding(false);
    }

    /**
     * What an empty list shows: a layout with a text and its description.
     */
    protected void setEmptyView(int layoutResId, int textResId, int descResId) {
        View empty = LayoutInflater.from(getActivity()).inflate(layoutResId, mRoot, false);
        ((TextView) empty.findViewById(R.id.text1)).setText(textResId);
        ((TextView) empty.findViewById(R.id.text2)).setText(descResId);
        mRoot.addView(empty);
        mListView.setEmptyView(empty);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (hasMenu()) {
            mMusicMenu.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (hasMenu()) {
            mMusicMenu.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (hasMenu() && mMusicMenu.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    private boolean hasMenu() {
        return mMusicMenu != null && mListView.getChoiceMode() != ListView.CHOICE_MODE_NONE;
    }
}
