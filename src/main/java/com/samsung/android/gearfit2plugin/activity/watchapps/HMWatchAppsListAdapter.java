/*
 * Backs a list of watch items in three sections: apps, then fonts, then input methods, with a
 * header row before the font and input-method sections when they are non-empty. The constructor
 * stores the three lists, computes the section sizes in calPreloadCount, and then loads one icon
 * per entry through HostManagerInterface into icon lists that share their indices with the setup
 * lists. getCount, getItemViewType and getView all derive a row's section and index from the same
 * offsets, so any change to the layout must be made in all three. Click listeners keep only an
 * index and read the outer lists when clicked. destroyAdapter clears and drops every list.
 */
package com.samsung.android.gearfit2plugin.activity.watchapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDividerTextItem;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsPreCheckSettingCondition;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsTypeDecision;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.FontsSetup;
import com.samsung.android.hostmanager.aidl.IMESetup;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions are laid out as apps 0..N-1, an optional font header, the fonts, an optional
 * input-method header, then the input methods, where N is the app count.
 */
public class HMWatchAppsListAdapter extends BaseAdapter {
    private static final String TAG = HMWatchAppsListAdapter.class.getSimpleName();
    private Context mContext = null;
    /**
     * Holder of the row bound most recently; getView overwrites it on every call and
     * destroyAdapter clears only this one.
     */
    private ViewHolder mView = null;
    private LayoutInflater mInflater = null;
    /**
     * Its size N is the offset of every later section, so it must stay the same between
     * calPreloadCount and the calls that lay out the rows.
     */
    private ArrayList<MyAppsSetup> mWappItemsList = null;
    /**
     * Filled by saveAppsIcons with one entry per app, in app order, so position i in the app
     * section reads entry i.
     */
    private ArrayList<Drawable> mAppIconsList = null;
    private ArrayList<Drawable> mImeIconsList = null;
    private ArrayList<Drawable> mFontIconsList = null;
    private ArrayList<FontsSetup> mFontSetupList = null;
    private ArrayList<IMESetup> mIMESetupList = null;
    /**
     * mNotPreloadCount is static, so every instance shares it and it holds the value from the most
     * recently built adapter. The section sizes belong to each instance.
     */
    private static int mNotPreloadCount;
    /**
     * mFontSize, mIMESize and the two flags are set once in calPreloadCount; later changes to the
     * font or IME lists are not reflected in getCount or in the section offsets.
     */
    private int mFontSize;
    private int mIMESize;
    private boolean isFontPresent;
    private boolean isIMEPresent;
    /**
     * Android requires view types to run from 0 to getViewTypeCount() - 1, so these two values
     * must stay 0 and 1.
     */
    private final static int TYPE_SEPARATOR = 1;
    private final static int TYPE_ITEM = 0;
    /**
     * Class name of the calendar app, whose settings button also depends on a broadcast receiver
     * being present on the phone.
     */
    private static final String CLASS_NAME_CALENDAR = "com.samsung.w-calendar2";

    /**
     * calPreloadCount must run before the icon loaders because it fills in the section sizes. The
     * three icon loaders then fetch every image synchronously, so construction takes time in
     * proportion to the item count. The lists are kept by reference, not copied, and the preload
     * count is only logged.
     */
    public HMWatchAppsListAdapter(Context context, int layout, ArrayList<MyAppsSetup> wapplist, ArrayList<FontsSetup> fontList , ArrayList<IMESetup> imeList) {
        Log.i(TAG, "HMWatchAppsListAdapter() - Constructor");
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mWappItemsList = wapplist;
        mFontSetupList = fontList;
        mIMESetupList = imeList;
        int preldcnt = calPreloadCount();
        Log.d(TAG, "HMWatchAppsListAdapter() preloadCnt : " + preldcnt);
        saveAppsIcons();
        saveIMEIcons();
        saveFontIcons();
    }

    /**
     * Returns an empty string for every position; rows are bound by position in getView, not
     * through this value.
     */
    public String getItem(int position) {
        return "";
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type for item rows and one for section headers, matching the two values
        // getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView() - position : " + position);
        View v = convertView;
        int type = getItemViewType(position);
        // The list passes back a convertView only from a row of the same view type, so a recycled
        // view already holds a ViewHolder with the right fields filled in.
        if (v == null) {
            mView = new ViewHolder();

            switch (type) {
                case TYPE_ITEM:
                    Log.d(TAG, "TYPE_ITEM position: " + position);
                    // Inflated with no parent, so the layout params on the root of the XML layout
                    // are not applied, unlike the header rows below.
                    v = mInflater.inflate(R.layout.item_watchapplist, null);
                    v.setBackgroundResource(R.xml.xml_listitem_selector);
                    mView.appImage = (ImageView) v.findViewById(R.id.watchapp_icon);
                    mView.downloadAppImage = (ImageView) v.findViewById(R.id.watchapp_icon_downloaded);
                    mView.appName = (TextView) v.findViewById(R.id.watchapp_name);
                    mView.wappsSettingLayout = (LinearLayout) v.findViewById(R.id.settingLayout);
                    mView.applicationsSetting = (LinearLayout) v.findViewById(R.id.application_setting);
                    mView.wappsSettingsLayout = (RelativeLayout) v.findViewById(R.id.settingsLayout);
                    mView.updateBadge = (ImageView) v.findViewById(R.id.txtCount);
                    // In a right-to-left layout direction the name is aligned to the end so that
                    // it follows the reading direction.
                    if (mContext.getApplicationContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        mView.appName.setGravity(Gravity.END);
                    }
                    break;
                case TYPE_SEPARATOR:
                    Log.d(TAG, "TYPE_SEPARATOR position: " + position);
                    // Only headerText is set for header rows; the item fields of this holder stay
                    // null.
                    v = mInflater.inflate(R.layout.separator, parent, false);
                    mView.headerText = (SettingDividerTextItem) v.findViewById(R.id.textSeparator);
                    break;
            }

            // v stays null only if type were neither of the two cases; otherwise the holder is
            // stored on the view so it can be recycled.
            if (v != null) {
                v.setTag(mView);
            }
        } else {
            // returns mView after already identified type
            mView = (ViewHolder) v.getTag();
        }

        // The branches below follow getItemViewType's layout. Example: 3 apps, 2 fonts and 2 input
        // methods give apps at 0-2, the font header at 3, fonts at 4-5, the input-method header at
        // 6 and input methods at 7-8.
        if (position < mWappItemsList.size()) {
            appsSetupInListItem(position);
        } else if (position > mWappItemsList.size() && position < mWappItemsList.size() + mFontSize + 1) {
            Log.d(TAG, "font item at position " + position);
            mView.appImage.setVisibility(View.VISIBLE);
            mView.appName.setText(mFontSetupList.get(position - (mWappItemsList.size() + 1)).getName());

            // Only the non-empty check guards this lookup. The font icon list holds one entry per
            // font, null when its image bytes did not arrive.
            if (mFontIconsList != null && mFontIconsList.size() > 0) {
                Log.d(TAG, "setting font image ");
                mView.appImage.setImageDrawable(mFontIconsList.get(position - (mWappItemsList.size() + 1)));
            }

            // The listener keeps the font index, not the position, so the click reads
            // mFontSetupList directly.
            mView.wappsSettingLayout.setOnClickListener(new fontDetailClickListener(mContext, position - (mWappItemsList.size() + 1)));
            mView.applicationsSetting.setVisibility(View.GONE);
            mView.updateBadge.setVisibility(View.GONE);
        }else if(position > (mWappItemsList.size()+mFontSize+(isFontPresent?1:0))) {
            Log.d(TAG, "ime item at position " + position);
            mView.appName.setText(mIMESetupList.get(position - (mWappItemsList.size() + mFontSize+(isFontPresent?1:0)+(isIMEPresent?1:0))).getName());
            mView.appImage.setVisibility(View.VISIBLE);

            if (mImeIconsList != null && mImeIconsList.size() > 0) {
                Log.d(TAG, "setting ime image ");
                mView.appImage.setImageDrawable(mImeIconsList.get(position - (mWappItemsList.size() + mFontSize+(isFontPresent?1:0) + (isIMEPresent?1:0))));
            }

            mView.applicationsSetting.setVisibility(View.GONE);
            mView.updateBadge.setVisibility(View.GONE);
            mView.wappsSettingLayout.setOnClickListener(new IMEDetailClickListener(mContext, position - (mWappItemsList.size() + mFontSize+(isFontPresent?1:0) + (isIMEPresent?1:0))));
        }else if(position == (mWappItemsList.size()) && (isFontPresent)){
            Log.d(TAG, "FONT HEADER :" +position);
            mView.headerText.setText(R.string.font_heading);
        }else if(position == (mWappItemsList.size()+mFontSize+(isFontPresent?1:0))){
            Log.d(TAG, "IME HEADER :" +position);
            mView.headerText.setText(R.string.ime_heading);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // The two separator positions coincide when there are no fonts. With no fonts and no input
        // methods, getCount is N, so neither position is ever reached.
        if(position == (mWappItemsList.size()) || (position == (mWappItemsList.size()+mFontSize+(isFontPresent?1:0)))){
            return TYPE_SEPARATOR;
        }else{
            return TYPE_ITEM;
        }

    }

    @Override
    public int getCount() {
        // Example: 3 apps, 2 fonts and 2 input methods give 3 + 2 + 2 + 1 + 1 = 9 rows, one for
        // each item and one for each non-empty section's header.
        int count = mWappItemsList.size()+mFontSize+mIMESize;
        if(isFontPresent){
            count+=1;
        }

        if(isIMEPresent){
            count+=1;
        }

        Log.d(TAG, "getCount = " + count);
        return count;
    }

    private void appsSetupInListItem(int position) {
        // Rows for positions past the list or for null entries are left as the recycled view had
        // them.
        if ((mWappItemsList != null) && (mWappItemsList.size() > position) && (null != mWappItemsList.get(position))) {
            // Icons are added for every app, null when its image bytes did not arrive, so the
            // indices of this list line up with the app list.
            if (mAppIconsList != null && mAppIconsList.size() > position)
                mView.appImage.setImageDrawable(mAppIconsList.get(position));
            // The downloaded-app marker is always hidden for app rows.
            mView.downloadAppImage.setVisibility(View.GONE);
            mView.appImage.setVisibility(View.VISIBLE);
            try {
                if (mAppIconsList != null) {
                    mView.appImage.setImageDrawable(mAppIconsList.get(position));
                }
            } catch (IndexOutOfBoundsException iofbe) {
                iofbe.printStackTrace();
            }
            mView.appName.setText(mWappItemsList.get(position).getName());

            // Apps that do not ask for a precheck count as passing. Those that do have their
            // setting file checked under the "AppSetting" condition.
            boolean isSetPreconditionOfSetting = false;
            if (mWappItemsList.get(position).getPreCheckSettingCondition()) {
                SettingsPreCheckSettingCondition precondition = new SettingsPreCheckSettingCondition(mContext);
                isSetPreconditionOfSetting = precondition.getResultParsingMotherConditionOfSetting(mWappItemsList.get(position).getSettingFileName(), "AppSetting");
            } else {
                isSetPreconditionOfSetting = true;
            }

            // Music player and gallery never show the settings button, whatever their precheck
            // result.
            if ((mWappItemsList.get(position).getClassName().equals("com.samsung.w-music-player"))
                    || (mWappItemsList.get(position).getClassName().equals("com.samsung.w-gallery"))) {
                isSetPreconditionOfSetting = false;
            }

            // If calendar does not receive broadcast then dont set the setting file
            boolean isBroadcastReceiverAvailable = true;
            if (mWappItemsList.get(position).getClassName().equals(CLASS_NAME_CALENDAR)) {
                // The calendar's settings button is shown only if some receiver on the phone
                // handles this broadcast action. An empty or null result hides it.
                Intent checkSettingIntent = new Intent("com.sec.android.app.view.calendars");
                List<ResolveInfo> list = mContext.getPackageManager().queryBroadcastReceivers(
                        checkSettingIntent, PackageManager.GET_SIGNATURES);
                if (list == null || list.isEmpty()) {
                    isBroadcastReceiverAvailable = false;
                }
            }

            // The settings button needs every one of these: a setting file name other than the
            // literal text "null", a passing precondition, the calendar receiver check, a category
            // other than FONT, and an app that is displayable.
            if (!("null".equals(mWappItemsList.get(position).getSettingFileName())) && isSetPreconditionOfSetting && isBroadcastReceiverAvailable
                    && !("FONT".equals(mWappItemsList.get(position).getAppCategory())) && !mWappItemsList.get(position).isNotDisplayable()) {

                Log.d(TAG, "enter applications menu :: onClick");
                mView.applicationsSetting.setVisibility(View.VISIBLE);
                mView.applicationsSetting.setOnClickListener(new wappsSettingClickListener(mContext, position));
            } else {
                mView.applicationsSetting.setVisibility(View.GONE);
            }

            // The update badge shows when the per-device "updateAppList_tempfile" preference holds
            // an entry for this package name. If HostManagerInterface has no instance, the badge
            // keeps whatever visibility the recycled view had.
            String currentDevice = HostManagerUtils.getCurrentDeviceID(mContext);
            if (HostManagerInterface.getInstance() != null) {
                String state = HostManagerInterface.getInstance().getPreferenceWithFilename(currentDevice, "updateAppList_tempfile", mWappItemsList.get(position).getPackageName());
                if (state != null) {
                    mView.updateBadge.setVisibility(View.VISIBLE);
                } else {
                    mView.updateBadge.setVisibility(View.GONE);
                }
            }

            // A click anywhere on the row opens the app's detail screen; the settings button has
            // its own listener.
            mView.wappsSettingLayout.setOnClickListener(new wappsDetailClickListener(mContext, position));
        }
    }

    /**
     * Holds only the position and reads mWappItemsList when clicked, so the list must still hold
     * the same app at that index.
     */
    private class wappsSettingClickListener implements View.OnClickListener {
        private Context mContext;
        private int mPosition;

        public wappsSettingClickListener(Context context, int pos) {
            mContext = context;
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "wappsSettingClickListener - mPosition: " + mPosition);
            boolean isCustomized = false;
            String filename = mWappItemsList.get(mPosition).getImageName();
            String setfile = mWappItemsList.get(mPosition).getSettingFileName();
            String packageName = mWappItemsList.get(mPosition).getName();
            LoggerUtil.insertLog(mContext, "G016", null, packageName);

            // The setting file is copied for the current device before the paths are built. Both
            // paths point into the app's files directory, where the settings screen expects to
            // find the setting file and the image.
            HostManagerUtils.copyAppSettingFile(mContext, HostManagerUtils.getCurrentDeviceID(mContext), setfile);
            String imgfilepath = mContext.getFilesDir() + File.separator + filename;
            String setfilepath = mContext.getFilesDir() + File.separator + setfile;

            // isCustomized is always false here. The app's preload state is passed through so that
            // SettingsTypeDecision can choose which settings screen to start.
            new SettingsTypeDecision(mWappItemsList.get(mPosition).getName(), mWappItemsList.get(mPosition).getPackageName(), setfilepath, imgfilepath, false,
                    mWappItemsList.get(mPosition).getPreloadState(), isCustomized, mContext).startSetting();

        }
    }

    private class wappsDetailClickListener implements View.OnClickListener {
        private Context mContext;
        private int mPosition;

        public wappsDetailClickListener(Context context, int pos) {
            mContext = context;
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "wappsSettingClickListener - mPosition: " + mPosition);
            // An app with a null package name only logs, and no screen opens.
            if (mWappItemsList.get(mPosition).getPackageName() != null) {
                Navigator.startSecondLvlFragment(mContext, HMGearAppInfo.class, new Navigator.IntentHandler() {
                    @Override
                    public void addDataToIntent(Intent i) {
                        // The detail screen receives the app's class name under the "packagename"
                        // extra, while the usage log gets the real package name.
                        i.putExtra("packagename", mWappItemsList.get(mPosition).getClassName());
                        new LoggerUtil.Builder(mContext, "G001").setExtra(mWappItemsList.get(mPosition).getPackageName()).buildAndSend();
                    }
                });
            } else {
                Log.i(TAG, "Package is null");
            }
        }
    }

    /**
     * Item rows fill every field except headerText, and header rows fill only headerText. The
     * branches in getView must touch only the fields that belong to their row type.
     */
    private static class ViewHolder {
        private ImageView appImage;
        private ImageView downloadAppImage;
        private TextView appName;
        private LinearLayout wappsSettingLayout;
        private LinearLayout applicationsSetting;
        private RelativeLayout wappsSettingsLayout;
        private ImageView updateBadge;
        private SettingDividerTextItem headerText;
    }

    /**
     * Counts apps that are both preloaded and displayable, and counts all the others into
     * mNotPreloadCount. It also sets the font and input-method section sizes and flags that every
     * position calculation depends on.
     */
    private int calPreloadCount() {
        Log.i(TAG, "calPreloadCount()");
        int cnt = 0;
        mNotPreloadCount = 0;
        if (mWappItemsList != null) {
            for (int i = 0; i < mWappItemsList.size(); i++) {
                // An app that is preloaded but not displayable lands in the not-preloaded count.
                if (mWappItemsList.get(i).getPreloadState() && !mWappItemsList.get(i).isNotDisplayable()) {
                    cnt++;
                } else {
                    mNotPreloadCount++;
                }
            }
        }

        // A null font or IME list leaves the matching size at its initial zero, since these fields
        // are not reset here.
        if (mFontSetupList != null) {
            if (mFontSetupList.size() == 0) {
                mFontSize = 0;
                isFontPresent = false;
            } else {
                mFontSize = mFontSetupList.size();
                isFontPresent = true;
            }

        }

        // isIMEPresent is only ever set to true. An empty list leaves it at its initial false, so
        // the header is counted only when there is at least one input method.
        if (mIMESetupList != null) {
            if (mIMESetupList.size() == 0) {
                mIMESize = 0;
            } else {
                mIMESize = mIMESetupList.size();
                isIMEPresent = true;
            }

        }

        Log.i(TAG, "mFontSize= " + mFontSize + "mIMESize " + mIMESize);

        return cnt;
    }

    /**
     * Returns 0 until some adapter has been built, because the static field starts at zero.
     */
    public static int getNotPreloadCount() {
        Log.i(TAG, "getNotPreloadCount()");
        return mNotPreloadCount;
    }

    /**
     * Releases the adapter's references; call it only after the list has stopped using the
     * adapter, since getCount and getView dereference mWappItemsList.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (mView != null) {
            if (mView.appImage != null) {
                mView.appImage.setImageDrawable(null);
            }
            if (mView.wappsSettingLayout != null) {
                mView.wappsSettingLayout.setOnClickListener(null);
            }
            mView = null;
        }
        mContext = null;
        // The stored list is the caller's own list object, so clear() empties it for the caller as
        // well.
        mWappItemsList.clear();
        mWappItemsList = null;
        mInflater = null;
        // The three icon lists are not null-checked here because each save*Icons method always
        // assigns a new list during construction.
        mAppIconsList.clear();
        mAppIconsList = null;
        if (mFontSetupList != null) {
            mFontSetupList.clear();
        }
        mFontSetupList = null;

        if (mIMESetupList != null) {
            mIMESetupList.clear();
        }
        mIMESetupList = null;

        mFontIconsList.clear();
        mFontIconsList = null;

        mImeIconsList.clear();
        mImeIconsList = null;

        // Only asks the VM to collect; it does not wait for the freed bitmaps.
        System.gc();
    }

    /**
     * Rebuilds the app icon list from image bytes fetched per app image name. Apps whose bytes are
     * null get a null entry.
     */
    private void saveAppsIcons() {
        Log.i(TAG, "saveClockIcons() mWappItemsList");
        byte[] bytearray;
        Bitmap bitmap;
        // Drops any icons from an earlier load so that the new list lines up with the current app
        // list from index 0.
        if (null != mAppIconsList) {
            mAppIconsList.clear();
            mAppIconsList = null;
            System.gc();
        }
        mAppIconsList = new ArrayList<Drawable>();
        if (null != mWappItemsList) {
            int count = mWappItemsList.size();
            Log.d(TAG, " count = " + count);
            String imgFileName;

            for (int i = 0; i < count; i++) {
                imgFileName = mWappItemsList.get(i).getImageName();
                Log.d(TAG, "saveAppsIcons() mWappItemsList count = " + i + " :: imgFileName :: " + imgFileName);
                // Bytes are looked up by image name for the device connected now. The device ID is
                // read again for each item.
                bytearray = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);

                if (null != bytearray) {
                    // HostManagerUtils writes the bytes under the same image name before they are
                    // decoded. The settings listener builds its image path from that name in the
                    // files directory.
                    HostManagerUtils.copyAppImageFile(mContext, imgFileName, bytearray);

                    // BitmapFactory returns null for bytes it cannot decode, so an entry can hold
                    // a drawable with no bitmap.
                    bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
                    Drawable drawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bitmap);
                    mAppIconsList.add(drawable);
                } else {
                    mAppIconsList.add(null);
                }
            }
        } else {
            Log.d(TAG, "saveAppsIcons() mWappItemsList is null");
        }
    }

    /**
     * Builds mImeIconsList, with one entry per input method in list order. Input methods name
     * their image through getImageFileName, while apps and fonts use getImageName.
     */
    private void saveIMEIcons() {
        Log.i(TAG, "saveIMEIcons() mWappItemsList");
        byte[] bytearray;
        Bitmap bitmap;
        if (null != mImeIconsList) {
            mImeIconsList.clear();
            mImeIconsList = null;
            System.gc();
        }
        mImeIconsList = new ArrayList<Drawable>();
        if (null != mIMESetupList) {
            int count = mIMESetupList.size();
            Log.d(TAG, " count = " + count);
            String imgFileName;

            for (int i = 0; i < count; i++) {
                imgFileName = mIMESetupList.get(i).getImageFileName();
                Log.d(TAG, "count = " + i + " :: Font imgFileName :: " + imgFileName);
                bytearray = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);

                if (null != bytearray) {
                    HostManagerUtils.copyAppImageFile(mContext, imgFileName, bytearray);

                    bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
                    Drawable drawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bitmap);
                    try {
                        mImeIconsList.add(drawable);
                    } catch (IndexOutOfBoundsException iofbe) {
                        iofbe.printStackTrace();
                    }
                } else {
                    // The null placeholder keeps the icon indices aligned with mIMESetupList,
                    // since getView uses the same index for both.
                    mImeIconsList.add(null);
                }
            }
        } else {
            Log.d(TAG, "saveAppsIcons() mIMESetupList is null");
        }
    }

    /**
     * Opens the shared detail screen for the font at the stored font index, passing its package
     * name.
     */
    private class fontDetailClickListener implements View.OnClickListener {
        private Context mContext;
        private int mPosition;

        public fontDetailClickListener(Context context, int pos) {
            mContext = context;
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "fontDetailClickListener - mPosition: " + mPosition);

            Navigator.startSecondLvlFragment(mContext, HMGearAppInfo.class, new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent i) {
                    // If the font list is gone or the entry is null, the screen still opens, with
                    // no extra and no log.
                    if (mFontSetupList != null && mFontSetupList.get(mPosition) != null) {
                        i.putExtra("packagename", mFontSetupList.get(mPosition).getPackageName());
                        new LoggerUtil.Builder(mContext, "G001").setExtra(mFontSetupList.get(mPosition).getPackageName()).buildAndSend();
                    }
                }
            });

        }
    }

    /**
     * Opens the same detail screen as fonts, using the input method's package name at the stored
     * index.
     */
    private class IMEDetailClickListener implements View.OnClickListener {
        private Context mContext;
        private int mPosition;
        public IMEDetailClickListener(Context context, int pos) {
            mContext = context;
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "IMEDetailClickListener - mPosition: " + mPosition);
            Navigator.startSecondLvlFragment(mContext, HMGearAppInfo.class, new Navigator.IntentHandler() {
                @Override
                public void addDataToIntent(Intent i) {
                    // Same guard as for fonts: without an entry the screen opens with no
                    // "packagename" extra.
                    if (mIMESetupList != null && mIMESetupList.get(mPosition) != null) {
                        i.putExtra("packagename", mIMESetupList.get(mPosition).getPackageName());
                        new LoggerUtil.Builder(mContext, "G001").setExtra(mIMESetupList.get(mPosition).getPackageName()).buildAndSend();
                    }
                }
            });
        }
    }

    /**
     * Builds mFontIconsList in the same way as the other icon loaders: one entry per font, decoded
     * from bytes fetched by image name, or null when no bytes arrive.
     */
    private void saveFontIcons() {
        Log.i(TAG, "saveFontIcons() mFontsItemsList");
        byte[] bytearray;
        Bitmap bitmap;
        if (null != mFontIconsList) {
            mFontIconsList.clear();
            mFontIconsList = null;
            System.gc();
        }
        mFontIconsList = new ArrayList<Drawable>();
        if (null != mFontSetupList) {
            int count = mFontSetupList.size();
            Log.d(TAG, " count = " + count);
            String imgFileName;

            for (int i = 0; i < count; i++) {
                imgFileName = mFontSetupList.get(i).getImageName();
                Log.d(TAG, "count = " + i + " :: Font imgFileName :: " + imgFileName);
                bytearray = HostManagerInterface.getInstance().getImageByteArray(HostManagerUtils.getCurrentDeviceID(mContext), imgFileName);

                if (null != bytearray) {
                    HostManagerUtils.copyAppImageFile(mContext, imgFileName, bytearray);

                    bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);
                    Drawable drawable = new BitmapDrawable(mContext.getApplicationContext().getResources(), bitmap);
                    try {
                        mFontIconsList.add(drawable);
                    } catch (IndexOutOfBoundsException iofbe) {
                        iofbe.printStackTrace();
                    }
                } else {
                    mFontIconsList.add(null);
                }
            }
        } else {
            Log.d(TAG, "saveAppsIcons() mFontSetupList is null");
        }
    }
}
