/*
 * Adapts the item strings of a SettingsItemDynamicFragment for display. In list mode each row is a
 * single-choice item with its icon hidden and its radio button checked when its index equals the
 * fragment's selected index. The view type is read from the fragment on every getView call, and
 * only the "listview" type builds or binds a row.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;

import java.util.ArrayList;

public class ClockDynamicFragmentAdapter extends BaseAdapter {
    private static final String TAG = "ClockDynamicFragmentAdapter";
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private SettingsItemDynamicFragment mSettingsItemDynamicFragment = null;
    /**
     * Snapshot taken in the constructor and used by getCount and getItem; getView reads the row
     * titles from the fragment again.
     */
    private ArrayList<String> mViewItem = null;

    private static class ViewHolder {
        private ImageView mClockFont_IV;
        private RadioButton mClockFont_RB;
        private TextView mClockFont_TV;

        private ViewHolder() {
        }
    }

    public ClockDynamicFragmentAdapter(Context context, SettingsItemDynamicFragment settingsItemDynamicFragment) {
        Log.i(TAG, "ClockDynamicFragmentAdapter() - Constructor");
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSettingsItemDynamicFragment = settingsItemDynamicFragment;
        this.mViewItem = settingsItemDynamicFragment.getViewItem();
    }

    public int getCount() {
        if (this.mViewItem == null) {
            return 0;
        }
        return this.mViewItem.size();
    }

    public String getItem(int i) {
        Log.i(TAG, "getItem(" + i + ") : " + this.mViewItem.get(i));
        return this.mViewItem.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Literal first, so a null view type falls through instead of throwing.
        if ("listview".equals(this.mSettingsItemDynamicFragment.getViewType())) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = this.mLayoutInflater.inflate(R.layout.notification_alerttype_item, viewGroup, false);
                ViewHolder newHolder = new ViewHolder();
                newHolder.mClockFont_RB = (RadioButton) view.findViewById(R.id.single_select_item_radiobutton);
                newHolder.mClockFont_TV = (TextView) view.findViewById(R.id.single_select_item_title);
                newHolder.mClockFont_IV = (ImageView) view.findViewById(R.id.image_view_icon);
                view.setTag(newHolder);
                viewHolder = newHolder;
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Checked state is set for every row, so a recycled row never keeps the check of the
            // row it showed before.
            viewHolder.mClockFont_RB.setChecked(this.mSettingsItemDynamicFragment.getSelected() == i);
            viewHolder.mClockFont_TV.setText(this.mSettingsItemDynamicFragment.getViewItem().get(i));
            // The row layout's icon view is hidden on every bind, recycled or new.
            viewHolder.mClockFont_IV.setVisibility(View.GONE);
        } else if ("gridview".equals(this.mSettingsItemDynamicFragment.getViewType())) {
        }
        // For "gridview" or any other type, the view passed in is returned as is, without
        // inflating or binding anything.
        return view;
    }
}
