/*
 * Backs a grid of clock hand styles: each cell shows the hand bitmap stored at the same position
 * in the shared ClockBitmapStorage and marks the hand whose group matches the selected hand in
 * SettingsParser's preview info. getItem returns the group string rather than the hand object.
 * Taps are forwarded as grid item clicks.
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

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;

import java.util.ArrayList;

public class ClockHandsAdapter extends BaseAdapter {

    private static String TAG = ClockHandsAdapter.class.getSimpleName();

    private Context mContext = null;
    private ArrayList<ClockHand> mClockHandList = null;
    private LayoutInflater mLayoutInflater = null;


    private ClockBitmapStorage mClockBitmapStorage = null;

    public ClockHandsAdapter(Context context, ArrayList<ClockHand> list) {
        Log.i(TAG, "ClockHandsAdapter() - Constructor");
        mContext = context;
        mClockHandList = list;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Bitmaps are fetched by position, so the storage must hold hands in the same order as
        // mClockHandList.
        mClockBitmapStorage = SettingsParser.getInstance().getClockBitmapStorage();
    }


    @Override
    public int getCount() {
        return (mClockHandList == null) ? 0 : mClockHandList.size();
    }

    @Override
    public String getItem(final int position) {
        Log.i(TAG, "getItem("+position+") : " + mClockHandList.get(position));
        // Returns the group name, which is what selection compares on.
        return mClockHandList.get(position).getGroup();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_clock_hand_style, null);
            holder = new ViewHolder();
            holder.mClockHandItemImage = (ImageView) convertView.findViewById(R.id.clock_hand_style_imageview);
            holder.mClockHandItemSelected = (ImageView) convertView.findViewById(R.id.clock_hand_style_imageview_overlay);

            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GridView grid = (GridView) view.getParent();
                    // The cell must be a direct child of a GridView for this cast and the position
                    // lookup.
                    grid.performItemClick(view, grid.getPositionForView(view), view.getId());
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets the overlay and background first, because a recycled cell may still show another
        // hand's selected state.
        holder.mClockHandItemSelected.setVisibility(View.INVISIBLE);
        holder.mClockHandItemImage.setBackground(mContext.getResources().getDrawable(R.drawable.gearmanager_watch_bg));
        ClockHand selectedClockHand = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHand();
        if (selectedClockHand != null) {
            // Matching is by group string, so every hand that shares the selected group is marked
            // selected.
            if (selectedClockHand.getGroup().equals(mClockHandList.get(position).getGroup())) {
                holder.mClockHandItemSelected.setVisibility(View.VISIBLE);
                convertView.requestFocus();
            }
        }
        // The preview path is only logged; the image displayed comes from the bitmap storage at
        // this position.
        String imageFullPathName = mClockHandList.get(position).getPreview();
        Log.d(TAG, "imageFullPathName : " + imageFullPathName);
        holder.mClockHandItemImage.setImageBitmap(mClockBitmapStorage.getHandsBitmap(position));
        return convertView;
    }

    private static class ViewHolder {
        private ImageView mClockHandItemImage;
        private ImageView mClockHandItemSelected;
    }
}
