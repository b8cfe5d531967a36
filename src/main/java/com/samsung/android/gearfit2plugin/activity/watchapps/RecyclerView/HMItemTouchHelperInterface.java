package com.samsung.android.gearfit2plugin.activity.watchapps.RecyclerView;

/**
 * A list whose rows the reorder screen's touch helper moves: each step of a drag moves one row,
 * and the drop ends the drag.
 */
public interface HMItemTouchHelperInterface {

    boolean onItemMove(int fromPosition, int toPosition);

    void drop();
}
