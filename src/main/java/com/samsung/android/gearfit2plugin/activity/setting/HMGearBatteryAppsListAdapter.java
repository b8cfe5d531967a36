/*
 * Binds a list of wearable battery-usage entries to rows that show each app's icon, name and
 * percentage, with a progress bar set to that percentage. Icons are fetched as bytes from
 * HostManagerInterface for the current device, copied to an app image file through
 * HostManagerUtils, decoded, and kept in a separate Drawable list. getView reads that list by
 * position, in step with the item list. saveAppsIcons rebuilds the icon list from scratch, while
 * saveAppReorderIcons and addAppReorderIcons insert into it, and removeItem and insertItem edit
 * both lists together. destroyAdapter releases the context, the inflater and both lists, so it has
 * to be the last call made on the adapter.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.WearableBatteryUsageAppInfo;

import java.io.File;
import java.util.ArrayList;

public class HMGearBatteryAppsListAdapter extends ArrayAdapter<WearableBatteryUsageAppInfo> {

    private static final String CLASS_NAME_CALENDAR = "com.samsung.w-calendar2";
    private static final String TAG = HMGearBatteryAppsListAdapter.class.getSimpleName();
    public static int mNotPreloadCount;
    private Context mContext = null;
    /**
     * Holder of the row bound most recently. getView reassigns it on every call, and
     * destroyAdapter uses it to clear that row.
     */
    private ViewHolder mView = null;
    private LayoutInflater mInflater = null;
    /**
     * Held by reference: the list given to the constructor or to setMyAppsList is the same object
     * that removeItem and insertItem change and that destroyAdapter clears.
     */
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryUsageAppItemsList = null;
    /**
     * Icons indexed by item position. getView reads the entry at position, so this list has to
     * stay aligned with the item list.
     */
    private ArrayList<Drawable> mBatteryUsageAppIconsList = null;
    /**
     * Points at the progress bar of the row currently being bound, and is replaced on each getView
     * call.
     */
    protected ProgressBar mProgressBar = null;
    private ImageView appUsedImage;
    private ImageView bgImage;

    public HMGearBatteryAppsListAdapter(
          Context context,
          int textViewResourceId,
          ArrayList<WearableBatteryUsageAppInfo> objects) {
        // The superclass receives the same list, but getCount and getItem are overridden to read
        // mBatteryUsageAppItemsList directly.
        super(context, textViewResourceId, objects);
        Log.i(TAG, "HMGearBatteryAppsListAdapter() - Constructor");
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        mBatteryUsageAppItemsList = objects;
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();
        // The icon list is first rebuilt by saveAppsIcons, and then saveAppReorderIcons runs over
        // that same list, inserting at each item index. Both fetch the image bytes once per item
        // that has a file name.
        saveAppsIcons();
        saveAppReorderIcons();
    }

    /**
     * Fetches each item's icon bytes for the current device, saves a copy to an app file, then
     * inserts the decoded icon at the item's index. Items whose bytes are null get a null icon.
     */
    public void saveAppReorderIcons() {
        // With no items there is nothing to do, and the icon list stays as saveAppsIcons left it.
        if (mBatteryUsageAppItemsList == null) {
            return;
        }

        // getCount reads the item list size, so this loop visits every item.
        int count = getCount();

        for (int listIndex = 0; listIndex < count; listIndex++) {
            String imgFileName = mBatteryUsageAppItemsList.get(listIndex).getAppIcon();
            if (imgFileName == null) {
                mBatteryUsageAppIconsList.add(listIndex, null);
                continue;
            }
            // The File is only used in the log line below; the copy itself is written by
            // copyAppImageFile.
            File file = mContext.getFileStreamPath(imgFileName);
            byte[] imgDataIcon = HostManagerInterface.getInstance().getImageByteArray(
                  HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgFileName);
            Log.d(TAG, "Battery Apps image file = " + file);
            if (imgDataIcon == null) {
                mBatteryUsageAppIconsList.add(listIndex, null);
                continue;
            } else {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), imgFileName, imgDataIcon);
                Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgDataIcon, 0, imgDataIcon.length);
                BitmapDrawable bitmap = new BitmapDrawable(mContext.getApplicationContext().getResources(), imgBitmap);
                // add(index, ...) shifts any entry already at listIndex one place to the right; it
                // does not replace that entry.
                mBatteryUsageAppIconsList.add(listIndex ,bitmap);
            }
        }
    }

    /**
     * Fetches and decodes the icon for one newly inserted item and inserts it into the icon list.
     * When no bytes come back, nothing is inserted. insertItem calls this after it has added the
     * item itself.
     */
    public void addAppReorderIcons(int index, WearableBatteryUsageAppInfo appInfo) {
        if (mBatteryUsageAppItemsList == null) {
            return;
        }

        String imgFileName = appInfo.getAppIcon();
        File file = mContext.getFileStreamPath(imgFileName);
        byte[] imgDataIcon = HostManagerInterface.getInstance().getImageByteArray(
                HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgFileName);
        Log.d(TAG, "addAppReorderIcons() : WatchApps image file = " + file);
        try {
            if (imgDataIcon == null) {
                return;
            } else {
                HostManagerUtils.copyAppImageFile(mContext.getApplicationContext(), imgFileName, imgDataIcon);
                Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgDataIcon, 0, imgDataIcon.length);
                BitmapDrawable bitmap = new BitmapDrawable(mContext.getApplicationContext().getResources(), imgBitmap);
                // The index is clamped to the icon list size so the insert cannot throw. With 3
                // icons and index 5, the icon is appended at position 3.
                mBatteryUsageAppIconsList.add(Math.min(index, mBatteryUsageAppIconsList.size()), bitmap);
            }
        } catch (OutOfMemoryError e) {
            // If decoding runs out of memory, the error is printed and the icon list is left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Converts pixels to dp by dividing by densityDpi/160. At 480 dpi the rate is 3, so 1080 px
     * gives 360. The result is truncated toward zero, and 0 is returned if reading the display
     * metrics throws.
     */
    public static int getPixelToDp(Context context, int pixel) {
        int dp = 0;
        try {
            float rate = (float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            dp = (int)((float) pixel / rate);
        } catch (Exception e) { }

        return dp;
    }


    /**
     * The inverse of getPixelToDp, without truncation: at 480 dpi, 16 dp gives 48.0. Returns 0 if
     * the metrics cannot be read.
     */
    public static float getDpToPixel(Context context, int dp) {
        float px = 0;
        try {
            float rate = (float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            px = dp * rate;
        } catch (Exception e) { }
        return px;
    }


    /**
     * Recycles rows through a ViewHolder stored as the view tag, so the findViewById lookups run
     * only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView() - position : " + position);
        if (convertView == null) {
            mView = new ViewHolder();
            // With a null parent, the root layout_ attributes of the row layout are not applied.
            convertView = mInflater.inflate(R.layout.item_batteryapplist, null);
            mView.appImage = (ImageView) convertView.findViewById(R.id.watchapp_icon);
            mView.downloadAppImage = (ImageView) convertView.findViewById(R.id.watchapp_icon_downloaded);
            mView.appName = (TextView) convertView.findViewById(R.id.watchapp_name);
            mView.appRatio = (TextView) convertView.findViewById(R.id.watchapp_ratio);
            mView.wappsSettingLayout = (LinearLayout) convertView.findViewById(R.id.settingLayout);
            mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_popup_progressbar);
            bgImage = (ImageView) convertView.findViewById(R.id.bg1);
            // App names are right-aligned for right-to-left locales.
            if(mContext.getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
                 mView.appName.setGravity(Gravity.RIGHT);
             }
            convertView.setTag(mView);

        } else {
            mView = (ViewHolder) convertView.getTag();
            // The progress bar must belong to the recycled row being bound
            mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_popup_progressbar);
        }

        // These guards return the row without binding it, so a recycled row keeps the previous
        // item's name, ratio and icon.
        if (mBatteryUsageAppItemsList == null || mBatteryUsageAppItemsList.size() <= position ) {
            return convertView;
        }

        if (mBatteryUsageAppItemsList.get(position) == null) {
            return convertView;
        }

        // The bounds check stops a shorter icon list from throwing here. The try block below sets
        // the same icon again and falls back to no icon on an out-of-range index.
        if(mBatteryUsageAppIconsList != null && mBatteryUsageAppIconsList.size() > position) {
            mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
        }
        // The downloaded-app icon is hidden and the regular icon is shown.
        mView.downloadAppImage.setVisibility(View.GONE);
        mView.appImage.setVisibility(View.VISIBLE);

        try {
            if (mBatteryUsageAppIconsList != null) {
                mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            mView.appImage.setImageDrawable(null);
        }

        mView.appName.setText(mBatteryUsageAppItemsList.get(position).getAppName());

        // The ratio is an int percentage. For example, 12 shows "12%" and sets the bar's progress
        // to 12.
        mView.appRatio.setText(mBatteryUsageAppItemsList.get(position).getAppRatio()+"%");
        int progressbarValue = mBatteryUsageAppItemsList.get(position).getAppRatio();
        mProgressBar.setProgress(progressbarValue);

        return convertView;
    }

    /**
     * Reads the adapter's own list. After destroyAdapter that list is null and this call throws
     * NullPointerException.
     */
    @Override
    public int getCount() {
        return mBatteryUsageAppItemsList.size();
    }

    @Override
    public WearableBatteryUsageAppInfo getItem(int position) {
        return mBatteryUsageAppItemsList.get(position);
    }

    /**
     * The id is the position itself, so ids change whenever items are removed or inserted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the item and the icon at the same position. The icon is removed only when one exists
     * there, because the icon list can be shorter than the item list. No change notification is
     * sent here, so the caller must refresh the view.
     */
    public void removeItem(int position) {
        mBatteryUsageAppItemsList.remove(position);
        if (position < mBatteryUsageAppIconsList.size()) {
            mBatteryUsageAppIconsList.remove(position);
        }
    }

    /**
     * Adds the item first, then its icon at the same position, which addAppReorderIcons clamps.
     */
    public void insertItem(int position, WearableBatteryUsageAppInfo appInfo) {
        mBatteryUsageAppItemsList.add(position, appInfo);
        addAppReorderIcons(position ,appInfo);
    }

    /**
     * Clears the last bound row's image and click listener, then releases the context, the
     * inflater and both lists. The other methods use these fields, so none of them can be called
     * afterwards.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (mView != null) {
            mView.appImage.setImageDrawable(null);
            mView.wappsSettingLayout.setOnClickListener(null);
            mView = null;
        }

        mContext = null;
        mBatteryUsageAppItemsList.clear();
        mBatteryUsageAppItemsList = null;
        mInflater = null;
        mBatteryUsageAppIconsList.clear();
        mBatteryUsageAppIconsList = null;
        System.gc();
    }

    /**
     * Swaps in a new list reference and rebuilds every icon for it.
     */
    public void setMyAppsList(ArrayList<WearableBatteryUsageAppInfo> myAppsList) {
        this.mBatteryUsageAppItemsList = myAppsList;
        saveAppsIcons();
    }


    /**
     * Discards the old icon list and builds a new one from the current item list, with one image
     * fetch per item that has a file name.
     */
    public void saveAppsIcons() {
        Log.i(TAG, "saveAppsIcons()");
        if (mBatteryUsageAppIconsList != null) {
            mBatteryUsageAppIconsList.clear();
            mBatteryUsageAppIconsList = null;
            System.gc();
        }
        // A fresh list is created before the item null check, so after this call the icon list is
        // never null, even when there are no items.
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();
        if (mBatteryUsageAppItemsList == null) {
            return;
        }

        // index advances for each item with a file name, so the icon list holds one entry per
        // such item, in item order, with null where the image data is missing.
        int index = 0;
        int count = mBatteryUsageAppItemsList.size();
        Log.d(TAG, "saveAppsIcons() mBatteryUsageAppItemsList count = " + count);
        for (int i = 0; i < count; i++) {

            String imgFileName = mBatteryUsageAppItemsList.get(i).getAppIcon();

            Log.d(TAG, "saveAppsIcons() mBatteryUsageAppIconsList size = " + mBatteryUsageAppIconsList.size()
                    + " :: imgFileName :: " + imgFileName);

            if (imgFileName != null) {
                Log.d(TAG, "saveAppsIcons() count = " + count + " :: index = " + i);
                byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                        HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);
                if (imgData == null) {

                    Log.d(TAG, "saveAppsIcons() imgData is null i = " + i + " :: index = " + index);
                    mBatteryUsageAppIconsList.add(index, null);
                    index++;
                    continue;
                } else {

                    Log.d(TAG, "saveAppsIcons() imgData is not null i = " + i + " :: index = "
                            + index);
                    // The bytes are written to an app image file before decoding, as in the other
                    // icon paths.
                    HostManagerUtils.copyAppImageFile(mContext, imgFileName, imgData);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                    BitmapDrawable icon = new BitmapDrawable(getContext().getResources(),bitmap);
                    mBatteryUsageAppIconsList.add(index, icon);
                    index++;
                }
            }
        }
    }

    /**
     * Per-row view cache stored with setTag. In this code wappsSettingLayout is kept only so that
     * destroyAdapter can clear its click listener.
     */
    private static class ViewHolder {
        private ImageView appImage;
        private ImageView downloadAppImage;
        private TextView appName;
        private TextView appRatio;
        private LinearLayout wappsSettingLayout;
    }
}
