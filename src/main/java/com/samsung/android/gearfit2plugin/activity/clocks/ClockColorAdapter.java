/*
 * Supplies a grid of colour chips for one clock setting group. setColors reads the group's colour
 * list from the SettingsParser singleton's clock preview info and packs each entry into an ARGB
 * int. getView tints a chip with that int and shows an overlay on the chip whose colour matches
 * the group's selected colour. The group must be set before setColors runs, which the constructor
 * does; changing it later with setGroup needs a following setColors call. Chip clicks are passed
 * up to the hosting ExpandableGridView as item clicks.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;

import java.util.ArrayList;

public class ClockColorAdapter extends BaseAdapter {
    private static class ViewHolder {
        private ImageView mColorChip;
        private ImageView mColorChipSelected;

        private ViewHolder() {
        }
    }

    public static final String TAG = "ClockColorAdapter";
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * ARGB colours in list order; it stays null, and getCount returns 0, until setColors finds a
     * colour list for the group.
     */
    private int[] mColors = null;
    private String mGroup = null;

    public ClockColorAdapter(Context context, String group) {
        Log.i(TAG, "ClockColorAdapter() - Constructor");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGroup = group;
        setColors();
    }

    public int getCount() {
        if (this.mColors != null) {
            return this.mColors.length;
        }
        return 0;
    }

    /**
     * Always null; callers read a chip's colour through getSelectedColor(position) instead.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = this.mLayoutInflater.inflate(R.layout.clock_color_chip, group, false);
            holder = new ViewHolder();
            holder.mColorChip = (ImageView) view.findViewById(R.id.clock_color_chip_image);
            holder.mColorChipSelected = (ImageView) view.findViewById(R.id.clock_color_chip_image_overlay);
            view.setTag(holder);
            // Forward the click to the grid so its item click listener is notified
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The cast needs the item's parent to be an ExpandableGridView; any other
                    // parent throws ClassCastException.
                    ExpandableGridView grid = (ExpandableGridView) clicked.getParent();
                    grid.performItemClick(clicked, grid.getPositionForView(clicked), clicked.getId());
                }
            });
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reset on every bind because a recycled view may still show the overlay from the position
        // it held before.
        holder.mColorChipSelected.setVisibility(View.INVISIBLE);
        // White (0xFFFFFFFF) gets its own chip drawable; every other colour uses the font chip
        // drawable, and both are tinted with the colour below.
        if (getSelectedColor(position) == ContextCompat.getColor(this.mContext, android.R.color.white)) {
            holder.mColorChip.setImageResource(R.drawable.gearmanager_watch_dial_chip_ffffff);
        } else {
            holder.mColorChip.setImageResource(R.drawable.gearmanager_watch_font_chip);
        }
        holder.mColorChip.setColorFilter(getSelectedColor(position));
        Color selectedColor = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedColor(this.mGroup);
        // The selected colour is rebuilt through ClockUtils.rgbtoint from its R, G and B strings
        // only. The overlay therefore appears only when that result equals the stored ARGB value,
        // alpha included.
        if (selectedColor != null && ClockUtils.rgbtoint(selectedColor.getR(), selectedColor.getG(),
                selectedColor.getB()) == getSelectedColor(position)) {
            Log.d(TAG, position + " item is selected.");
            holder.mColorChipSelected.setVisibility(View.VISIBLE);
            view.requestFocus();
        }
        return view;
    }

    public int getSelectedColor(int i) {
        return this.mColors[i];
    }

    /**
     * Only stores the group; the colour array still belongs to the old group until setColors runs
     * again.
     */
    public void setGroup(String group) {
        this.mGroup = group;
    }

    public void setColors() {
        Log.d(TAG, "setColors() - mGroup : " + this.mGroup);
        ArrayList<Color> colorList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorList(this.mGroup);
        // With no list for the group, mColors keeps whatever it held before.
        if (colorList != null) {
            int size = colorList.size();
            this.mColors = new int[size];
            Log.d(TAG, "color's size : " + size);
            for (int i = 0; i < size; i++) {
                // Each component is a decimal string; for example A "255", R "255", G "0", B "0"
                // packs to 0xFFFF0000. A non-numeric string makes Integer.parseInt throw
                // NumberFormatException, leaving the rest of the new array at 0.
                this.mColors[i] = android.graphics.Color.argb(Integer.parseInt(colorList.get(i).getA()), Integer.parseInt(colorList.get(i).getR()), Integer.parseInt(colorList.get(i).getG()), Integer.parseInt(colorList.get(i).getB()));
            }
        }
    }
}
