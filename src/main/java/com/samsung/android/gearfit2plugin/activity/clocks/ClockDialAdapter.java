/*
 * Feeds a GridView of clock dials. Each cell shows the dial preview bitmap held at the same
 * position in the shared ClockBitmapStorage and hides its text label. A cell shows an overlay and
 * takes focus when its dial group equals the group of the dial that the SettingsParser preview
 * info reports as selected. getItem hands out the dial's group string rather than the Dial, and
 * cell clicks are forwarded to the parent GridView as item clicks.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;

import java.util.ArrayList;

public class ClockDialAdapter extends BaseAdapter {
    private static String TAG = "ClockDialAdapter";
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<Dial> mClockDialList = null;
    /**
     * Taken from the SettingsParser singleton at construction; dial bitmaps are fetched by adapter
     * position, so they must follow mClockDialList order.
     */
    private ClockBitmapStorage mClockBitmapStorage = null;

    private static class ViewHolder {
        private ImageView mClockDialItemImage;
        private ImageView mClockDialItemSelected;
        private TextView mClockDialTextView;

        private ViewHolder() {
        }
    }

    public ClockDialAdapter(Context context, ArrayList<Dial> clockDialList) {
        Log.i(TAG, "ClockDialAdapter() - Constructor");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClockDialList = clockDialList;
        this.mClockBitmapStorage = SettingsParser.getInstance().getClockBitmapStorage();
    }

    public int getCount() {
        if (this.mClockDialList == null) {
            return 0;
        }
        return this.mClockDialList.size();
    }

    /**
     * Returns the group name, the same key getView compares to mark the selected dial.
     */
    public String getItem(int i) {
        Log.i(TAG, "getItem(" + i + ") : " + this.mClockDialList.get(i));
        return this.mClockDialList.get(i).getGroup();
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = this.mLayoutInflater.inflate(R.layout.item_clock_gridview, null);
            holder = new ViewHolder();
            holder.mClockDialItemImage = (ImageView) view.findViewById(R.id.clock_grid_item_imageview);
            holder.mClockDialItemSelected = (ImageView) view.findViewById(R.id.clock_grid_item_imageview_overlay);
            holder.mClockDialTextView = (TextView) view.findViewById(R.id.clock_grid_item_textview);
            view.setTag(holder);
            // Forward the click to the grid so its item click listener is notified
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The cast needs the item's parent to be a GridView; any other parent throws
                    // ClassCastException.
                    GridView grid = (GridView) clicked.getParent();
                    grid.performItemClick(clicked, grid.getPositionForView(clicked), clicked.getId());
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mClockDialItemImage.setImageBitmap(this.mClockBitmapStorage.getDialBitmap(position));
        // Overlay is reset on every bind so a recycled view does not keep the selection mark of
        // its previous position.
        holder.mClockDialItemSelected.setVisibility(View.INVISIBLE);
        holder.mClockDialTextView.setVisibility(View.GONE);
        Dial selectedDial = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedDial();
        // Selection is decided by group equality, so every dial sharing the selected dial's group
        // is marked. A selected dial whose group is null throws NullPointerException here.
        if (selectedDial != null && selectedDial.getGroup().equals(this.mClockDialList.get(position).getGroup())) {
            holder.mClockDialItemSelected.setVisibility(View.VISIBLE);
            view.requestFocus();
        }
        return view;
    }
}
