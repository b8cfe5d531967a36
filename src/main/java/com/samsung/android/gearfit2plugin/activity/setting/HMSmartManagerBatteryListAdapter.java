/*
 * Adapter for a list of per-app battery usage entries from a wearable. Each row shows an icon, a
 * name, a percentage and a progress bar. It keeps two parallel lists, items and icon Drawables,
 * and the icon at index i belongs to item i. The constructor and setMyAppsList build icons for the
 * whole list, while insertItem and removeItem edit both lists at one index. Icons are image bytes
 * fetched through HostManagerInterface for the current device ID, copied to a local file via
 * HostManagerUtils and decoded in memory. destroyAdapter clears and nulls both lists, the context
 * and the inflater.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HMSmartManagerBatteryListAdapter extends ArrayAdapter<WearableBatteryUsageAppInfo>  {

    private static final String CLASS_NAME_CALENDAR = "com.samsung.w-calendar2";

    private static final String TAG = "HMGearBatteryAppsListAdapter";
    private Context mContext = null;
    /**
     * Holder of the row most recently bound in getView. It is shared across calls, so
     * destroyAdapter can only release this last one.
     */
    private HMSmartManagerBatteryListAdapter.ViewHolder mView = null;
    private LayoutInflater mInflater = null;
    /**
     * Fixed at construction and read only by isEnabled.
     */
    private boolean isUPSMode = false;
    /**
     * The same list object is handed to super and kept here. getCount, getItem and the edit
     * methods all read this field.
     */
    private ArrayList<WearableBatteryUsageAppInfo> mBatteryUsageAppItemsList = null;
    /**
     * Parallel to the item list, where null means the row shows no icon.
     */
    private ArrayList<Drawable> mBatteryUsageAppIconsList = null;
    private ImageView bgImage;
    private ImageView appUsedImage;

    public static int mNotPreloadCount = 0;

    public HMSmartManagerBatteryListAdapter(Context context, int id,
            ArrayList<WearableBatteryUsageAppInfo> BatteryUsageAppItemsList, boolean isUpsModeOn) {
        // The id goes to ArrayAdapter, but getView inflates item_batteryapplist itself.
        super(context, id, BatteryUsageAppItemsList);

        Log.i(TAG, "HMSmartManagerBatteryListAdapter() - Constructor");
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mBatteryUsageAppItemsList = BatteryUsageAppItemsList;
        isUPSMode = isUpsModeOn;
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();
        // Icons are built eagerly, so construction does the fetch and decode for every item.
        saveAppReorderIcons();
    }

    /**
     * The watchface item gets a bundled drawable. Every other item is decoded from image bytes
     * fetched for the current device and inserted at the item's own index. An item whose bytes
     * come back null, or whose icon name is null, gets a null icon.
     */
    public void saveAppReorderIcons() {
        if (mBatteryUsageAppItemsList != null) {
            int count = getCount();
            String appPackageName = null;
            for (int i = 0; i < count; i++) {
                appPackageName = mBatteryUsageAppItemsList.get(i).getPackageName();
                Log.d(TAG, "appPackageName : " + appPackageName);
                if (appPackageName != null && "com.samsung.watchface".equals(appPackageName)) {
                    Drawable watchfaceIconDrawable = null;
                    // Context.getDrawable(int) exists from API 21. Older releases go through
                    // Resources.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        watchfaceIconDrawable = mContext.getDrawable(R.drawable.gear_manager_watchface);

                    } else {
                        watchfaceIconDrawable = mContext.getResources()
                        .getDrawable(R.drawable.gear_manager_watchface);
                    }
                    // The icon list starts empty here, so its size equals i at each step and
                    // add(i, ...) appends. That keeps icon i aligned with item i.
                    mBatteryUsageAppIconsList.add(i, watchfaceIconDrawable);
                } else {
                    BitmapDrawable intimate = null;
                    String imgFileName = mBatteryUsageAppItemsList.get(i).getAppIcon();
                    if (imgFileName == null) {
                        mBatteryUsageAppIconsList.add(i, null);
                        // Skips the fetch, and the null placeholder still holds the index.
                        continue;
                    }
                    // The file is used only in the log line below.
                    File file = mContext.getFileStreamPath(imgFileName);
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgFileName);
                    Log.d(TAG, "Battery Apps image file = " + file);

                    if (imgData != null) {
                        HostManagerUtils.copyAppImageFile(mContext. getApplicationContext(), imgFileName, imgData);
                        // decodeByteArray returns null for bytes it cannot decode, and the
                        // drawable then wraps no bitmap.
                        Bitmap src = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        intimate = new BitmapDrawable(mContext.getApplicationContext().getResources(), src);
                    }
                    mBatteryUsageAppIconsList.add(i, intimate);

                }
            }
        }
    }

    /**
     * Single-item version of the decode in saveAppReorderIcons. An OutOfMemoryError while decoding
     * is caught, so the item stays inserted with a null icon.
     */
    public void addAppReorderIcons(int position, WearableBatteryUsageAppInfo info) {
        if (mBatteryUsageAppItemsList != null) {

            BitmapDrawable intimate = null;
            String imgFileName = info.getAppIcon();
            // There is no watchface branch here, so every inserted item goes through the byte
            // fetch.
            File file = mContext.getFileStreamPath(imgFileName);
            byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                    HostManagerUtils.getCurrentDeviceID(mContext.getApplicationContext()), imgFileName);
            Log.d(TAG,  "addAppReorderIcons() : WatchApps image file = " + file);

            if (imgData != null) {
                try {
                    HostManagerUtils.copyAppImageFile(mContext. getApplicationContext(), imgFileName, imgData);
                    Bitmap src = BitmapFactory.decodeByteArray(imgData,
                            0, imgData.length);
                    intimate = new BitmapDrawable(mContext.getApplicationContext().getResources(), src);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // Pads with nulls so add(position, ...) cannot go past the end. Example: with size 2
            // and position 4, two nulls are added to reach size 4, then the icon goes in at index
            // 4, giving size 5.
            while (mBatteryUsageAppIconsList.size() < position) {
                mBatteryUsageAppIconsList.add(null);
            }
            mBatteryUsageAppIconsList.add( position, intimate);
        }
    }

    /**
     * densityDpi / 160 gives the scale factor, and pixels are divided by it. At 480 dpi the scale
     * is 3.0, so 100 px gives 33.33, which the int cast truncates to 33. Any exception leaves the
     * result at 0.
     */
    public static int getPixelToDp(Context context, int pixel) {
        float density = 0.0f;
        float dp = 0.0f;
        try {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.densityDpi / 160f;
            dp = (pixel / density);
        } catch (Exception ex) {
        }
        return (int) dp;

    }

    /**
     * Inverse of getPixelToDp with no rounding, so 10 dp at 480 dpi gives 30.0. An exception
     * returns 0.
     */
    public static float getDpToPixel(Context context, int dp) {
        float density = 0.0f;
        float pixel = 0.0f;
        try {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.densityDpi / 160f;
            pixel = dp * density;
        } catch (Exception ex) {
        }
        return pixel;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i(TAG, "getView() - position : " + position);
        // A new row is inflated only when no recycled view is supplied. The holder is stored as
        // the view's tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            mView = new HMSmartManagerBatteryListAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.item_batteryapplist, null);
            mView.appImage = (ImageView) convertView.findViewById(R.id.watchapp_icon);
            mView.downloadAppImage = (ImageView) convertView.findViewById(R.id.watchapp_icon_downloaded);

            mView.appName = (TextView) convertView.findViewById(R.id.watchapp_name);
            mView.appRatio = (TextView) convertView.findViewById(R.id.watchapp_ratio);
            mView.appProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar_popup_progressbar);
            mView.wappsSettingLayout = (LinearLayout) convertView.findViewById(R.id.settingLayout);
            bgImage = (ImageView)convertView.findViewById(R.id.bg1);

            // Applied only when the row is inflated. Recycled rows keep the gravity they were
            // created with.
            if (mContext.getApplicationContext().getResources()
                    .getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mView.appName.setGravity(Gravity.RIGHT);
            }

            convertView.setTag(mView);

        } else {
            mView = (HMSmartManagerBatteryListAdapter.ViewHolder) convertView.getTag();
        }

        // If the position is outside the item list or the entry is null, the row is returned as it
        // was, still showing whatever it last held.
        if (mBatteryUsageAppItemsList != null &&
                mBatteryUsageAppItemsList.size() > position &&
                mBatteryUsageAppItemsList.get(position) != null) {
            String ratioStr = "";
            // The ratio is a whole percent, and the percent formatter multiplies by 100. So 37
            // becomes 0.37, which formats as "37%" in an English locale.
            ratioStr = NumberFormat.getPercentInstance(Locale.getDefault()).format(mBatteryUsageAppItemsList.get(position).getAppRatio() / 100f);

            if (mBatteryUsageAppIconsList != null &&
                    mBatteryUsageAppIconsList.size() > position) {

                mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
            }
            // The downloaded marker is hidden on every bound row.
            mView.downloadAppImage.setVisibility(View.GONE);
            mView.appImage.setVisibility(View.VISIBLE);

            // This icon lookup is guarded by catching IndexOutOfBoundsException, and in that case
            // the row shows no icon.
            try {
                if (mBatteryUsageAppIconsList != null) {
                    mView.appImage.setImageDrawable(mBatteryUsageAppIconsList.get(position));
                }
            }
            catch(IndexOutOfBoundsException e) {
                e.printStackTrace();
                mView.appImage.setImageDrawable(null);
            }

            mView.appName.setText(mBatteryUsageAppItemsList.get(position).getAppName());
            mView.appProgressBar.setProgress(0);
            mView.appRatio.setText(ratioStr);
                // The progress gets the same raw ratio shown as text, e.g. 37.
                int ratioStrInt = mBatteryUsageAppItemsList.get(position).getAppRatio();
                mView.appProgressBar.setProgress(ratioStrInt);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView appImage;
        private ImageView downloadAppImage;
        private TextView appName;
        private TextView appRatio;
        private ProgressBar appProgressBar;
        private LinearLayout wappsSettingLayout;
    }

    @Override
    public int getCount() {
        // The count comes from this adapter's own field, not from ArrayAdapter's storage.
        return mBatteryUsageAppItemsList.size();
    }

    @Override
    public WearableBatteryUsageAppInfo getItem(int position) {
        return mBatteryUsageAppItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after insertItem or removeItem.
        return position;
    }

    // Items are not selectable while UPS mode is on
    public boolean isEnabled(int position) {
        // Returns false for every row while isUPSMode is set, and true otherwise.
        return isUPSMode?false:true;
    }

    /**
     * Removes at the same index in both lists to keep them aligned. The position must be valid in
     * each list, and neither call notifies observers, so the caller has to refresh the list view.
     */
    public void removeItem(int position) {
        mBatteryUsageAppItemsList.remove(position);
        mBatteryUsageAppIconsList.remove(position);
    }

    /**
     * The item is always inserted, with a null icon when no image bytes are returned.
     */
    public void insertItem(int position, WearableBatteryUsageAppInfo info) {
        // The item is inserted before its icon, and the position must be between 0 and the current
        // size. No observer is notified here.
        mBatteryUsageAppItemsList.add( position, info);
        addAppReorderIcons(position, info);
    }

    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");

        // Only the last bound holder is released. Other rows keep their drawables until their
        // views are dropped.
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

        // System.gc only requests a collection.
        System.gc();
    }

    public void setMyAppsList(ArrayList<WearableBatteryUsageAppInfo> BatteryUsageAppItemsList) {
        // Replaces the reference without notifying observers. Every icon is then fetched again.
        mBatteryUsageAppItemsList = BatteryUsageAppItemsList;
        saveAppsIcons();
    }

    /**
     * Rebuilds the icon list from scratch. Items with a null file name or null image bytes get a
     * null icon, so each icon stays at its item's index.
     */
    public void saveAppsIcons() {
        Log.i(TAG, "saveAppsIcons()");

        // Old drawables are released before the new list is built.
        if (mBatteryUsageAppIconsList != null) {
            mBatteryUsageAppIconsList.clear();
            mBatteryUsageAppIconsList = null;
            System.gc();
        }
        mBatteryUsageAppIconsList = new ArrayList<Drawable>();

        if (mBatteryUsageAppItemsList != null) {
            int count = mBatteryUsageAppItemsList.size();
            // index advances once per item, so it always equals i and icons stay aligned with
            // items.
            int index = 0;

            Log.d(TAG, "saveAppsIcons() mBatteryUsageAppItemsList count = " + count);
            for (int i = 0; i < count; i++) {
                BitmapDrawable intimate = null;
                String imgFileName = mBatteryUsageAppItemsList.get(i).getAppIcon();

                Log.d(TAG, "saveAppsIcons() mBatteryUsageAppIconsList size = " + mBatteryUsageAppIconsList.size() + " :: imgFileName :: " + imgFileName);

                if (imgFileName != null) {
                    Log.d(TAG, "saveAppsIcons() count = " + count + " :: index = " + i);
                    byte[] imgData = HostManagerInterface.getInstance().getImageByteArray(
                            HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);

                    if (imgData != null) {
                        Log.d(TAG, "saveAppsIcons() imgData is not null i = " + i + " :: index = " + index);
                        HostManagerUtils.copyAppImageFile(mContext, imgFileName, imgData);
                        Bitmap src = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                        // getContext() returns the context passed to the constructor through
                        // ArrayAdapter.
                        intimate = new BitmapDrawable(getContext().getResources(), src);
                    } else {
                        Log.d(TAG, "saveAppsIcons() imgData is null i = " + i + " :: index = " + index);
                    }
                }
                mBatteryUsageAppIconsList.add(index, intimate);
                index++;
            }
        }
    }
}
