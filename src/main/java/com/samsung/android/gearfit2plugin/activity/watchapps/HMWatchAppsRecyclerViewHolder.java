/*
 * Holds the icon, downloaded-icon and name views of one watch-app row, looked up once when the
 * holder is built. Pressing the row's drag handle asks the owning layout to start dragging this
 * row.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.R;

public class HMWatchAppsRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
    public ImageView appImage;
    public ImageView downloadAppImage;
    public TextView appName;

    /**
     * Receives the onStartDrag call with this holder when the handle is pressed.
     */
    private HMWatchAppsLayout mHMWatchAppsLayout;

    public HMWatchAppsRecyclerViewHolder(View view, HMWatchAppsLayout itemTouchHelperAdapter) {
        super(view);
        mHMWatchAppsLayout = itemTouchHelperAdapter;
        appImage = view.findViewById(R.id.watchapp_icon);
        downloadAppImage = view.findViewById(R.id.watchapp_icon_downloaded);
        appName = view.findViewById(R.id.watchapp_name);

        // Only the handle gets the listener, so touches elsewhere on the row never start a drag.
        ImageView handle = view.findViewById(R.id.drag_handle);
        handle.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first press starts the drag; later move and up events do nothing here.
        if (MotionEventCompat.getActionMasked(event) ==  MotionEvent.ACTION_DOWN) {
            mHMWatchAppsLayout.onStartDrag(this);
        }
        // Returning false leaves the event unconsumed, so the handle's own touch handling still
        // runs.
        return false;
    }
}
