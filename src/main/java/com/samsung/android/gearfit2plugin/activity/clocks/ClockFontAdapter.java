/*
 * Feeds a GridView of clock fonts. Each cell decodes its font's preview image from the folder that
 * ClockUtils.getClockRscFolderFullPath returns and hides its text label. A cell shows an overlay
 * when the font's group equals that of the font the SettingsParser preview info reports as
 * selected. getItem returns the font's group string, and cell clicks are forwarded to the parent
 * GridView as item clicks. Unlike the dial grid, the selected cell does not request focus.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;

import java.util.ArrayList;

public class ClockFontAdapter extends BaseAdapter {
    private static String TAG = "ClockFontAdapter";
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<Font> mClockFontList = null;

    private static class ViewHolder {
        private ImageView mClockFontItemImage;
        private ImageView mClockFontItemSelected;
        private TextView mClockFontTextView;

        private ViewHolder() {
        }
    }

    public ClockFontAdapter(Context context, ArrayList<Font> clockFontList) {
        Log.i(TAG, "ClockDialAdapter() - Constructor");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClockFontList = clockFontList;
    }

    public int getCount() {
        if (this.mClockFontList == null) {
            return 0;
        }
        return this.mClockFontList.size();
    }

    /**
     * Returns the group name, the same key getView compares to mark the selected font.
     */
    public String getItem(int i) {
        Log.i(TAG, "getItem(" + i + ") : " + this.mClockFontList.get(i));
        return this.mClockFontList.get(i).getGroup();
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = this.mLayoutInflater.inflate(R.layout.item_clock_gridview, null);
            holder = new ViewHolder();
            holder.mClockFontItemImage = (ImageView) view.findViewById(R.id.clock_grid_item_imageview);
            holder.mClockFontItemSelected = (ImageView) view.findViewById(R.id.clock_grid_item_imageview_overlay);
            holder.mClockFontTextView = (TextView) view.findViewById(R.id.clock_grid_item_textview);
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
        // The path is the folder string joined directly with getPreview(), so a separator must end
        // the one or start the other. The file is decoded again on each bind; when it is missing
        // or unreadable, BitmapFactory.decodeFile returns null and the cell shows no image.
        Bitmap bitmap = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(this.mContext)
                + this.mClockFontList.get(position).getPreview());
        holder.mClockFontItemImage.setImageBitmap(bitmap);
        // Overlay is reset on every bind so a recycled view does not keep the selection mark of
        // its previous position.
        holder.mClockFontItemSelected.setVisibility(View.INVISIBLE);
        holder.mClockFontTextView.setVisibility(View.GONE);
        Font selectedFont = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().getSelectedFont();
        // A selected font whose group is null throws NullPointerException here; otherwise every
        // font sharing the selected group is marked.
        if (selectedFont != null && selectedFont.getGroup().equals(this.mClockFontList.get(position).getGroup())) {
            holder.mClockFontItemSelected.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
