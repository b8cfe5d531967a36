/*
 * Backs a list of apps running on a connected wearable, where each row shows an icon, a name, RAM
 * and CPU use, and a checkbox. The checked state is stored on each WearableRamUsageAppInfo. A row
 * click flips that state and reports the new checked total to a listener. Icons are fetched as
 * bytes from HostManagerInterface for the current device, decoded, and kept in a drawable list
 * that lines up index for index with the app list. destroyAdapter must be the last call, since
 * getCount, getItem and getView all read mAppList, which it nulls.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.WearableRamUsageAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HMSmartManagerRAMListAdapter extends ArrayAdapter<WearableRamUsageAppInfo> {
    private static final String TAG = HMSmartManagerRAMListAdapter.class.getSimpleName();
    private ArrayList<WearableRamUsageAppInfo> mAppList;
    /**
     * Holds one drawable per row, at the same index as its entry in mAppList; getView relies on
     * this alignment to pick a row's icon.
     */
    private ArrayList<Drawable> mAppIconList = null;
    private Context mContext;
    private LayoutInflater inflater;
    private onListViewCheckedNumberChangedListener mOnListViewCheckedNumberChangedListener;

    /**
     * Holds the row most recently bound in getView and is overwritten on each call, so
     * destroyAdapter can clear only this one row's icon.
     */
    private ViewHolder mView = null;

    /**
     * Called with the number of checked rows after a click, or after updateList rebuilds the rows.
     */
    public interface onListViewCheckedNumberChangedListener {
        void onNumberChanged(int number);
    }

    /**
     * saveAppsIcons first fills one entry per row, using the placeholder where needed, and
     * saveAppReorderIcons then fetches the icons again and writes them over those entries.
     */
    public HMSmartManagerRAMListAdapter(Context context, int resId, ArrayList<WearableRamUsageAppInfo> list, onListViewCheckedNumberChangedListener onListViewCheckedNumberChangedListener) {
        super(context, resId, list);
        this.mContext = context;
        this.mAppList = list;
        this.mAppIconList = new ArrayList();
        this.inflater = LayoutInflater.from(this.mContext);
        saveAppsIcons();
        saveAppReorderIcons();
        this.mOnListViewCheckedNumberChangedListener = onListViewCheckedNumberChangedListener;
    }

    /**
     * Every incoming row starts checked, and the count starts equal to the list size. Each row
     * whose class name matches a row left unchecked in the current list is unchecked instead, and
     * the count drops by one. For example, if the old list has A unchecked and B checked, and the
     * new list is A and C, then A becomes unchecked, C becomes checked, and the listener gets 1.
     */
    public void updateList(ArrayList<WearableRamUsageAppInfo> list) {
        int count = 0;
        // Apps that were unchecked before stay unchecked in the new list
        List<String> checkedAppList = getCheckedAppList(false);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(true);
            count++;
            Log.i(TAG, "updateList() " + i + " className = " + list.get(i).getClassName() + " , " + list.get(i).isChecked());
            int j = 0;
            while (true) {
                if (j < checkedAppList.size()) {
                    Log.i(TAG, "updateList() checkedAppList " + j + "target className = " + checkedAppList.get(j));
                    // A row with a null class name never matches, so it stays checked. Each
                    // matched name is removed, so one unchecked name unchecks at most one new row
                    // even when class names repeat.
                    if (!(list.get(i).getClassName() == null || !list.get(i).getClassName().equals(checkedAppList.get(j)))) {
                        Log.i(TAG, "updateList() checkedAppList matched");
                        list.get(i).setChecked(false);
                        checkedAppList.remove(j);
                        count--;
                        break;
                    }
                    j++;
                } else {
                    break;
                }
            }
        }
        // The listener runs before mAppList is swapped, so it gets the computed count and never
        // calls getCheckedAppNumber on the old list.
        if (!(this.mOnListViewCheckedNumberChangedListener == null)) {
            this.mOnListViewCheckedNumberChangedListener.onNumberChanged(count);
        }
        // The old list is emptied in place before the field is pointed at the new one; getCount
        // and getItem are overridden to read mAppList, so the adapter follows the swap.
        this.mAppList.clear();
        this.mAppList = list;
        // saveAppsIcons builds a new list anyway, so this clear only empties the old icon list
        // first.
        this.mAppIconList.clear();
        saveAppsIcons();
        saveAppReorderIcons();
    }

    /**
     * Returns the class names of rows whose checked state equals checked, which may include null
     * names. Returns null once destroyAdapter has run.
     */
    public List<String> getCheckedAppList(boolean checked) {
        Log.i(TAG, "getCheckedAppList() checked = " + checked);
        if (this.mAppList == null) {
            return null;
        }
        ArrayList classNames = new ArrayList();
        for (int i = 0; i < this.mAppList.size(); i++) {
            Log.i(TAG, "getCheckedAppList() " + i + " className = " + this.mAppList.get(i).getClassName() + " , " + this.mAppList.get(i).isChecked());
            if (this.mAppList.get(i).isChecked() == checked) {
                classNames.add(this.mAppList.get(i).getClassName());
            }
        }
        return classNames;
    }

    /**
     * Returns 0 when mAppList is null; otherwise i is reused to hold the count of checked rows.
     */
    public int getCheckedAppNumber() {
        int i = 0;
        if (this.mAppList != null) {
            int count = 0;
            while (i < this.mAppList.size()) {
                if (this.mAppList.get(i).isChecked()) {
                    count++;
                }
                i++;
            }
            i = count;
        }
        Log.i(TAG, "getCheckedAppNumber = " + i);
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_ramapplist, null);
            this.mView = new ViewHolder();
            this.mView.mMaintextView = (TextView) view.findViewById(R.id.maintext_RAM);
            this.mView.mSubtextView = (TextView) view.findViewById(R.id.subtext_RAM);
            this.mView.mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            this.mView.mIconImage = (ImageView) view.findViewById(R.id.icon_RAM);
            this.mView.mItemLayout = view;
            view.setTag(this.mView);
        } else {
            this.mView = (ViewHolder) view.getTag();
        }
        if (this.mAppList.get(position).isChecked()) {
            this.mView.mCheckBox.setChecked(true);
        } else {
            this.mView.mCheckBox.setChecked(false);
        }
        // The listener is set again on each bind, so a recycled row toggles the position it now
        // shows rather than the one it was first built for.
        this.mView.mItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(HMSmartManagerRAMListAdapter.TAG, "onClick() view = " + v + " position = " + position);
                if (v != null) {
                    ViewHolder tag = (ViewHolder) v.getTag();
                    if (tag != null) {
                        // The model gets the inverse of the checkbox's current state before the
                        // checkbox itself is flipped, so both end up equal. The listener then
                        // recounts from the model.
                        mAppList.get(position).setChecked(!tag.mCheckBox.isChecked());
                        tag.mCheckBox.setChecked(!tag.mCheckBox.isChecked());
                    }
                    if (mOnListViewCheckedNumberChangedListener != null) {
                        mOnListViewCheckedNumberChangedListener.onNumberChanged(getCheckedAppNumber());
                    }
                }
            }
        });
        // Text is filled only for a valid, non-null entry. The icon is set only when the icon list
        // reaches this position.
        if (!(this.mAppList.size() <= position || this.mAppList.get(position) == null)) {
            if (!(this.mAppIconList == null || this.mAppIconList.size() <= position)) {
                this.mView.mIconImage.setImageDrawable(this.mAppIconList.get(position));
                this.mView.mIconImage.setContentDescription(this.mAppList.get(position).appName);
            }
            this.mView.mMaintextView.setText(this.mAppList.get(position).appName);
            // The RAM value is divided by 1024 before the MB label is added, and the CPU ratio is
            // shown followed by a percent sign.
            String str = ((this.mContext.getString(R.string.ram_text) + " : ") + (this.mAppList.get(position).getRamUsed() / 1024)) + this.mContext.getString(R.string.common_body_mb);
            str = (str + ", ") + this.mContext.getString(R.string.cpu_text) + " " + this.mAppList.get(position).getCpuUsageRatio() + "%";
            this.mView.mSubtextView.setText(str);
        }
        return view;
    }

    @Override
    public void remove(WearableRamUsageAppInfo object) {
        // Changes mAppList directly and refreshes the view; the icon list is not touched.
        this.mAppList.remove(object);
        notifyDataSetChanged();
    }

    public void add(int index, WearableRamUsageAppInfo object) {
        this.mAppList.add(index, object);
        notifyDataSetChanged();
    }

    public void replace(int index, WearableRamUsageAppInfo object) {
        // The old entry is removed and the new one is put back at the same index. For example,
        // replacing index 2 removes that entry and inserts the new object at 2, so the other rows
        // keep their places.
        this.mAppList.remove(index);
        add(index, object);
    }

    @Override
    public int getCount() {
        return this.mAppList.size();
    }

    @Override
    public WearableRamUsageAppInfo getItem(int position) {
        return this.mAppList.get(position);
    }

    /**
     * Releases the context, both lists and the last bound icon. A second call would fail on the
     * null lists.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (this.mView != null) {
            this.mView.mIconImage.setImageDrawable(null);
            this.mView = null;
        }
        this.mContext = null;
        this.mAppList.clear();
        this.mAppList = null;
        this.mAppIconList.clear();
        this.mAppIconList = null;
        System.gc();
    }

    /**
     * For each row with an icon file name, fetches the bytes again, copies them to an app file,
     * and decodes them. The drawable overwrites the entry at that row's index, or is appended when
     * the list is still shorter than that index.
     */
    public void saveAppReorderIcons() {
        if (this.mAppList != null) {
            for (int i = 0; i < getCount(); i++) {
                String appIcon = this.mAppList.get(i).getAppIcon();
                if (appIcon == null) {
                    continue;
                }
                // The resolved path is used only in the log line below.
                File fileStreamPath = this.mContext.getFileStreamPath(appIcon);
                byte[] imageByteArray = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(this.mContext.getApplicationContext()), appIcon);
                Log.d(TAG, "Apps image file = " + fileStreamPath);
                if (imageByteArray != null) {
                    HostManagerUtils.copyAppImageFile(this.mContext.getApplicationContext(), appIcon, imageByteArray);
                    Drawable icon = new BitmapDrawable(this.mContext.getApplicationContext().getResources(), BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length));
                    if (i < this.mAppIconList.size()) {
                        this.mAppIconList.set(i, icon);
                    } else {
                        this.mAppIconList.add(i, icon);
                    }
                }
            }
        }
    }

    /**
     * Always rebuilds the icon list with exactly one drawable per row, so indices stay aligned.
     * The placeholder mainmenu drawable is used when a row has no icon file name or no bytes come
     * back.
     */
    public void saveAppsIcons() {
        Log.i(TAG, "saveAppsIcons()");
        if (this.mAppIconList != null) {
            this.mAppIconList.clear();
            this.mAppIconList = null;
            System.gc();
        }
        this.mAppIconList = new ArrayList();
        if (this.mAppList != null) {
            int size = this.mAppList.size();
            Log.d(TAG, "saveAppsIcons() mAppList count = " + size);
            // loadedCount counts only the decoded icons and appears only in the logs.
            int loadedCount = 0;
            int position = 0;
            while (position < size) {
                String appIcon = this.mAppList.get(position).getAppIcon();
                Log.d(TAG, "saveAppsIcons() mAppIconList size = " + this.mAppIconList.size() + " :: imgFileName :: " + appIcon);
                if (appIcon == null) {
                    Log.e(TAG, this.mAppList.get(position).getAppName() + " icon file name is null");
                    this.mAppIconList.add(position, ContextCompat.getDrawable(this.mContext, R.drawable.mainmenu));
                } else {
                    Log.d(TAG, "saveAppsIcons() count = " + size + " :: index = " + position);
                    byte[] imageByteArray = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(this.mContext), appIcon);
                    if (imageByteArray != null) {
                        Log.d(TAG, "saveAppsIcons() imgData is not null i = " + position + " :: index = " + loadedCount);
                        HostManagerUtils.copyAppImageFile(this.mContext, appIcon, imageByteArray);
                        this.mAppIconList.add(position, new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length)));
                        loadedCount++;
                    } else {
                        Log.d(TAG, "saveAppsIcons() imgData is null i = " + position + " :: index = " + loadedCount);
                        this.mAppIconList.add(position, ContextCompat.getDrawable(this.mContext, R.drawable.mainmenu));
                    }
                }
                position++;
            }
        }
    }

    /**
     * Caches a row's child views. mItemLayout is the row root, which gets the click listener, so
     * v.getTag() in onClick returns this holder.
     */
    private static class ViewHolder {
        private CheckBox mCheckBox;
        private ImageView mIconImage;
        public View mItemLayout;
        private TextView mMaintextView;
        private TextView mSubtextView;
    }
}
