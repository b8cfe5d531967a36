package com.samsung.android.gearfit2plugin.activity.watchapps;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.activity.watchapps.RecyclerView.HMItemTouchHelperInterface;

/**
 * Rows move up and down while dragged, and only from their handle (the holder starts the drag);
 * nothing is swiped away. Each step is handed to the list, and the drop when the row is let go.
 */
public class HMRecyclerViewTouchHelperCallback extends ItemTouchHelper.Callback {

    private final HMItemTouchHelperInterface mAdapter;

    public HMRecyclerViewTouchHelperCallback(HMItemTouchHelperInterface adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mAdapter.drop();
    }
}
