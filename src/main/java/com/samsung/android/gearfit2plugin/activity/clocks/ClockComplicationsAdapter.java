/*
 * Backs a grid of complication choices. Each cell shows the bitmap at the same position in the
 * shared ClockBitmapStorage and the display name of the matching ClockExtraInfo passed in. When
 * setLocation has given a non-empty location, getView asks the SettingsParser preview info for the
 * complication currently set there. The cell whose ID matches gets an overlay, a highlight text
 * colour and focus. Clicks on a cell are re-sent to the parent ExpandableGridView as item clicks.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;

import java.util.ArrayList;

public class ClockComplicationsAdapter extends BaseAdapter {
    private static String TAG = "ClockComplicationsAdapter";
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Empty until setLocation is called, so no cell is marked as selected before then.
     */
    private String mLocation = "";
    private ArrayList<ClockExtraInfo> mClockExtraInfoList = null;
    /**
     * Bitmaps are looked up by adapter position, so the storage's complication bitmaps must be in
     * the same order as mClockExtraInfoList.
     */
    private ClockBitmapStorage mClockBitmapStorage = null;

    private static class ViewHolder {
        private ImageView mComplicaitionItemSelected;
        private ImageView mComplicationItemImage;
        private TextView mComplicationItemName;

        private ViewHolder() {
        }
    }

    public ClockComplicationsAdapter(Context context, ArrayList<ClockExtraInfo> clockExtraInfoList) {
        Log.i(TAG, "ClockComplicationsAdapter() - Constructor");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClockExtraInfoList = clockExtraInfoList;
        this.mClockBitmapStorage = SettingsParser.getInstance().getClockBitmapStorage();
    }

    public int getCount() {
        if (this.mClockExtraInfoList == null) {
            return 0;
        }
        return this.mClockExtraInfoList.size();
    }

    /**
     * Returns the list entry itself; a position outside 0 to getCount()-1 makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public ClockExtraInfo getItem(int i) {
        Log.i(TAG, "getItem(" + i + ") : " + this.mClockExtraInfoList.get(i));
        return this.mClockExtraInfoList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup group) {
        ClockExtraInfo info = this.mClockExtraInfoList.get(position);
        ViewHolder holder;
        if (view == null) {
            view = this.mLayoutInflater.inflate(R.layout.item_clock_complication, null);
            holder = new ViewHolder();
            holder.mComplicationItemImage = (ImageView) view.findViewById(R.id.complication_image);
            holder.mComplicaitionItemSelected = (ImageView) view.findViewById(R.id.complication_overlay);
            holder.mComplicationItemName = (TextView) view.findViewById(R.id.complication_grid_item_textview);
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
        // Overlay and text colour are reset on every bind, since a recycled view may carry the
        // selected look of another position.
        holder.mComplicaitionItemSelected.setVisibility(View.INVISIBLE);
        holder.mComplicationItemImage.setImageBitmap(this.mClockBitmapStorage.getCompliBitmap(position));
        holder.mComplicationItemName.setText(info.getDisplayName());
        holder.mComplicationItemName.setTextColor(ContextCompat.getColor(this.mContext, R.color.category_text));
        // A null or empty location skips the lookup, leaving every cell unselected.
        if (this.mLocation != null && !this.mLocation.isEmpty()) {
            Complication currentComplication = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                    .getCurrentComplication(this.mLocation);
            if (currentComplication != null) {
                Log.i(TAG, "currentComplication : " + currentComplication.getID());
                Log.i(TAG, "mClockExtraInfoList.get(position).getID() : " + this.mClockExtraInfoList.get(position).getID());
                // Matching is by ID string equality, so every list entry sharing the current
                // complication's ID is marked, not just the first.
                if (currentComplication.getID().equals(this.mClockExtraInfoList.get(position).getID())) {
                    holder.mComplicaitionItemSelected.setVisibility(View.VISIBLE);
                    holder.mComplicationItemName.setTextColor(ContextCompat.getColor(this.mContext,
                            R.color.dialog_cursor_color));
                    view.requestFocus();
                }
            }
        }
        return view;
    }

    /**
     * Takes effect on the next getView calls; cells already drawn keep their look until the grid
     * binds them again.
     */
    public void setLocation(String location) {
        this.mLocation = location;
    }
}
