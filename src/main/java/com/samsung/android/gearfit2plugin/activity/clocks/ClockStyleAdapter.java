/*
 * Supplies a GridView with one cell per clock Style, each showing a preview image decoded from the
 * clock resource folder. getView reuses cells through a ViewHolder kept in the view tag and hides
 * the check overlay on every bind. It then shows the overlay only on the cell whose group matches
 * the style currently selected in SettingsParser's clock preview info. Taps on a cell are passed
 * on to the grid's own item-click handling, and getItem returns the style's group name rather than
 * the Style object.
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
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;

import java.util.ArrayList;

public class ClockStyleAdapter extends BaseAdapter {
    private static String TAG = "ClockStyleAdapter";

    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<Style> mClockStyleList = null;

    /**
     * Each bind first sets the overlay to this value, so a recycled cell that was checked for an
     * earlier position does not stay checked.
     */
    private static final int IMAGE_OVERLAY_CHECK_VISIBILITY = View.INVISIBLE;
    private static final int TEXTVIEW_VISIBILITY = View.GONE;

    public ClockStyleAdapter(Context context, ArrayList<Style> clockStyleList) {
        Log.i(TAG, "ClockDialAdapter() - Constructor");
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClockStyleList = clockStyleList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return (mClockStyleList == null) ? 0 : mClockStyleList.size();
    }

    @Override
    public String getItem(int position) {
        Log.i(TAG, "getItem(" + position + ") : " + mClockStyleList.get(position));
        // Callers receive the group string, the same key getView uses to match the selected style.
        return mClockStyleList.get(position).getGroup();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; the click forwarding in getView passes the view's own id
        // instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // create a new item view
            convertView = mLayoutInflater.inflate(R.layout.item_clock_gridview, null);
            // configure viewHolder
            viewHolder = new ViewHolder();
            viewHolder.mClockStyleItemImage = (ImageView) convertView
                    .findViewById(R.id.clock_grid_item_imageview);
            viewHolder.mClockStyleItemSelected = (ImageView) convertView
                    .findViewById(R.id.clock_grid_item_imageview_overlay);
            viewHolder.mClockStyleTextView = (TextView) convertView
                    .findViewById(R.id.clock_grid_item_textview);
            convertView.setTag(viewHolder);

            // to set Item Click Listener for Each item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast assumes the cell sits directly in a GridView. performItemClick then
                    // fires the grid's item-click handling with the cell's current position, so a
                    // tap on a cell acts like an ordinary grid item click.
                    GridView grid = (GridView) v.getParent();
                    grid.performItemClick(v, grid.getPositionForView(v), v.getId());
                }
            });
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // fill data
        Bitmap bm = BitmapFactory.decodeFile(ClockUtils.getClockRscFolderFullPath(mContext)
                + mClockStyleList.get(position).getPreview());
        viewHolder.mClockStyleItemImage.setImageBitmap(bm);
        // Selection overlay is hidden by default
        viewHolder.mClockStyleItemSelected.setVisibility(IMAGE_OVERLAY_CHECK_VISIBILITY);
        // The text label is not shown
        viewHolder.mClockStyleTextView.setVisibility(TEXTVIEW_VISIBILITY);

        // Set the selected dial.
        Style curStyle = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                .getSelectedStyle();
        // Selection is matched by group name, not object identity, so an equal group in a
        // different Style instance still counts. A null selected style leaves every cell
        // unchecked.
        if (curStyle != null && curStyle.getGroup().equals(mClockStyleList.get(position).getGroup())) {
            viewHolder.mClockStyleItemSelected.setVisibility(View.VISIBLE);
            convertView.requestFocus();
        }

        return convertView;

    }

    private static class ViewHolder {
        private ImageView mClockStyleItemImage;
        private ImageView mClockStyleItemSelected;
        private TextView mClockStyleTextView;
    }

}
