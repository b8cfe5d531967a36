package com.samsung.android.gearfit2plugin.activity.watchapps.RecyclerView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the row's drag starts.
 */
public interface HMStartDragListenerInterface {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
