/*
 * Drives the expandable clock-settings list: getItemViewType turns each SettingsItemInfo's title
 * type and setting type into an integer code, and that code picks the group row layout and, for
 * some codes, one child holding a grid of choices. Clicks in those grids write the choice into the
 * SettingsClockPreviewInfo shared through SettingsParser, record it in the static mEditHistory,
 * set the static changed flag, redraw the matching preview view of ClockDetailSettingFragment and
 * rewrite the result XML. Construction reads screen features, decodes preset wallpapers, enables
 * gallery support, starts a media loader and parses the clock's Sampler previews. destroyAdapter
 * closes the XML stream and detaches grid listeners.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockColorAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockComplicationsAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockDetailSettingFragment;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockDialAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockDynamicFragmentAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockFontAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockHandsAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockStyleAdapter;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockUtils;
import com.samsung.android.gearfit2plugin.activity.clocks.ExpandableGridView;
import com.samsung.android.gearfit2plugin.activity.homebackground.HMHomeBGWallpapersAdapter;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.hostmanager.wallpaper.HMHomeBackgroundXML;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDividerTextItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Background;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;
import com.samsung.android.gearfit2plugin.commonui.CustomSwitch;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Expandable list adapter for the clock detail settings
 */
public class SettingsMultiAdapter extends BaseExpandableListAdapter implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SettingsMultiAdapter.class.getSimpleName();
    /**
     * Checkbox, switch and gallery-menu state strings are compared with this exact lowercase
     * value; any other value, including a differently cased one, is treated as unchecked or off.
     */
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * Keys of mEditHistory, one per kind of edit; each click handler puts its latest choice under
     * its own key, so a later choice of the same kind replaces the earlier entry.
     */
    public static final int WATCHFACE_STYLIZE_DIAL = 1;
    public static final int WATCHFACE_STYLIZE_STYLE = 2;
    public static final int WATCHFACE_STYLIZE_COMPLICATION = 3;
    public static final int WATCHFACE_STYLIZE_DIALLED = 4;
    public static final int WATCHFACE_STYLIZE_FONT_COLOR = 7;
    public static final int WATCHFACE_STYLIZE_FONT_TYPE = 6;
    public static final int WATCHFACE_STYLIZE_HAND = 9;
    /**
     * The dial click handler uses it as the group position of the color table to rebuild.
     * getChildView records a new position only while it holds -1, so each adapter records its own.
     */
    private int mColorCategoryIndex = -1;
    /**
     * Static, so it is shared by every adapter instance; each build of a color child in
     * getChildView flips it.
     */
    private static boolean mIsOpenColorCategory;
    /**
     * Static changed flag shared by all instances: every selection handler and
     * addDeleteGalleryImage set it, isSettingChanged reads it, and it returns to false only
     * through setIsSettingChanged.
     */
    private static boolean mIsSettingChanged;
    private static final String GALLERY_PACKAGENAME = "com.sec.android.gallery3d";
    /**
     * Static map from the WATCHFACE_STYLIZE_* codes to the last chosen value, which may be a group
     * name, a complication display name, a wallpaper file name or an "R G B A" color string; it
     * outlives each adapter and getEditHistory hands out this same map.
     */
    public static HashMap<Integer, String> mEditHistory = new HashMap<Integer, String>();
    /**
     * Cleared by init and set by the first onLoadFinished, so only the first cursor delivered
     * after an adapter is built updates the latest gallery thumbnail.
     */
    public static boolean isFinishedLoaded;
    protected HostManagerInterface mHostManagerInterface = null;
    private Context mContext = null;
    /**
     * Wearable screen size read from device features in setWallpapersFeature; each stays 0 when
     * its feature is absent, and both are passed to the wallpaper adapter.
     */
    public int mResolutionWidth, mResolutionHeight;
    private int mGalleryNum;
    private LayoutInflater mInflater = null;
    private SettingsMain mParentActivity = null;
    private ArrayList<SettingsItemInfo> mSettingsItemInfoList = null;
    private ArrayList<SettingsItemDynamicFragment> mSettingsItemDynamicFragmentList = null;
    private HashMap<Integer, TextView> mSubtitleComplication = null;
    private boolean mSupportGallery = false;
    private boolean mSupportSwitchbutton = false;
    /**
     * Number of leading non-image cells in the background grid, 1 with gallery support and 0
     * without; setClickImage subtracts it from a grid position to reach the image index.
     */
    private int mButtonCount = 0;
    /**
     * Grid position of the gallery button, set to 0 when gallery support is on; while it is -1 no
     * click position can match it.
     */
    private int mButtonMoreImagesPos = -1;
    private String mPackageName = null;
    /**
     * Debounce flag: true for 2 seconds after the gallery picker is launched, so repeated taps on
     * the button in that time do not launch it again.
     */
    private boolean isClickButton = false;
    private ArrayList<Bitmap> mWallpaperImage;
    private HMHomeBGWallpapersAdapter mWallpaperAdapter;
    public String sPhotoFile = null;
    public String sPhotoPath = null;
    private ArrayList<Bitmap> mGalleryImage = null;
    private ArrayList<String> mGalleryImageName = null;
    private Bitmap mLatestGalleryImage = null;
    private ClockDetailSettingFragment mClockDetailSettingFragment = null;
    private ExpandableGridView mBGGridView;
    private ExpandableGridView mCompliGridView;
    private GridView mClockHandGridView;
    private ClockComplicationsAdapter mClockComplicationsAdapter;
    private ClockDialAdapter mClockDialAdapter;
    private ClockFontAdapter mClockFontAdapter;
    private ClockHandsAdapter mClockHandsAdapter;
    private ClockColorAdapter mColorAdapter = null;
    private ClockStyleAdapter mStlyeAdapter = null;
    private LinearLayout mComplicationStyleLayout = null;
    private HMHomeBackgroundXML mHMHomeBackgroundXML = null;
    /**
     * One flag per history image, built by loadGallery and passed to the wallpaper adapter,
     * telling which images may show a checkbox.
     */
    private boolean[] mShowCheckbox = null;
    private String mWearableDeviceID = null;
    /**
     * Stream opened in the constructor and kept open after parsing; destroyAdapter closes it.
     */
    private InputStream mSettingsXML_IS = null;
    /**
     * Preview elements under the first Sampler element of the clock's settings XML; stays null
     * when the file is missing, fails to parse or has no Sampler element.
     */
    private NodeList mSamplerPreviewNL = null;
    private ScrollView mClockHandScrollView;

    /**
     * constructor for Settings Multi adapter
     */
    public SettingsMultiAdapter(SettingsMain parentActivity, ClockDetailSettingFragment clockDetailSettingFragment,
                                ArrayList<SettingsItemInfo> settingsItemInfoList, String packageName)
            throws ParserConfigurationException {
        Log.i(TAG, "SettingsMultiAdapter() constructor - START");
        // The context is the fragment's host activity rather than parentActivity;
        // showBackgroundImage later casts it to Activity for the wallpaper adapter.
        mContext = clockDetailSettingFragment.getActivity();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mParentActivity = parentActivity;
        mClockDetailSettingFragment = clockDetailSettingFragment;
        mSettingsItemInfoList = settingsItemInfoList;
        mHostManagerInterface = HostManagerInterface.getInstance();
        mPackageName = packageName;
        mSubtitleComplication = new HashMap<Integer, TextView>();

        // init runs only after the fields above are set, since it reads mContext, mPackageName and
        // mClockDetailSettingFragment; the XML parse below needs none of its results.
        init();

        // parse the clock settings XML for the sampler previews
        ClocksSetup selectedClockInfo = ClockUtils.getIdleClockSetup(mContext);
        String gmDeviceFolderPath = ClockUtils.getGMDeviceFolderFullPath(mContext);
        // The folder path and the setting file name are joined with no separator added, so the
        // folder path must end with one for the file to be found.
        String gmIdleClockCropSettingsPath = gmDeviceFolderPath + selectedClockInfo.getSettingFileName();

        File gmIdleClockCropSettingsFile = new File(gmIdleClockCropSettingsPath);
        try {
            InputStream settingsXML_IS = new BufferedInputStream(new FileInputStream(gmIdleClockCropSettingsFile));
            // The stream is stored rather than closed here; destroyAdapter is where it gets
            // closed.
            mSettingsXML_IS = settingsXML_IS;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // External general and parameter entities are turned off; a parser that rejects
                // either feature only logs a warning and parsing still goes ahead.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Log.w(TAG, "XML parser doesn't support disabling external entities");
            }
            // A null system id is passed, so relative references in the document have no base to
            // resolve against.
            Document settingsXML_Doc = factory.newDocumentBuilder().parse(settingsXML_IS, null);
            if (settingsXML_Doc != null) {
                Element rootElement = settingsXML_Doc.getDocumentElement();

                // Only the first Sampler element is read; item(0) gives null when there is none,
                // the cast of null succeeds, and mSamplerPreviewNL stays null.
                Element samplerElement = (Element) rootElement.getElementsByTagName("Sampler").item(0);
                if (samplerElement != null) {
                    mSamplerPreviewNL = samplerElement.getElementsByTagName("Preview");
                }
            } else {
                Log.e(TAG, "settingsXML_Doc is null!!!");
                Log.e(TAG, "Exit SettingsParser!!!");
            }
        } catch (FileNotFoundException e) {
            // A missing file or malformed XML is only logged; the adapter is still built, with
            // mSamplerPreviewNL left null.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "SettingsMultiAdapter() constructor - END");
    }

    /**
     * override method to get group count
     */
    @Override
    public int getGroupCount() {
        // An empty list is replaced by the parser's current list, so an adapter created before
        // parsing finished picks up the items on the next count.
        if (mSettingsItemInfoList.isEmpty()) {
            mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
        }
        return mSettingsItemInfoList.size();
    }

    public void updateSettingInfo(ArrayList<SettingsItemInfo> settingsItemInfoList) {
        Log.i(TAG, "updateSettingInfo()");
        // Only swaps the backing list; nothing is notified here, so the list view shows the new
        // items only after a notifyDataSetChanged call.
        mSettingsItemInfoList = settingsItemInfoList;
    }

    /**
     * override method to get children count
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Codes come from getItemViewType: 8 is a listbox row, 10 background, 11 dial, 12 font, 13
        // hand, 16 color and 17 style; each of these has exactly one child holding its choices,
        // every other code has none. An empty list gives -1 and so 0 children.
        int itemType = getItemViewType(groupPosition);
        Log.i(TAG, "getChildrenCount() - itemType : " + itemType);
        switch (itemType) {
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                return 1;
            default:
                Log.d(TAG, "Default itemType : " + itemType);
                break;
        }
        return 0;
    }

    /**
     * override method to get group
     */
    @Override
    public Object getGroup(int groupPosition) {
        Log.i(TAG, "getGroup() - groupPosition : " + groupPosition);
        return mSettingsItemInfoList.get(groupPosition);
    }

    /**
     * override method to get child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Log.i(TAG, "getChild() - groupPosition : " + groupPosition + ", childPosition : " + childPosition);
        // Children have no backing object; getChildView builds each child straight from the
        // parser's preview data.
        return null;
    }

    /**
     * override method to get group id
     */
    @Override
    public long getGroupId(int groupPosition) {
        Log.i(TAG, "getGroupId() - groupPosition : " + groupPosition);
        return groupPosition;
    }

    /**
     * override method to get child id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Log.i(TAG, "getChildId - groupPosition : " + groupPosition + ", childPosition : " + childPosition);
        // The child id is just its position, and each group has at most one child, so it is always
        // 0 in practice.
        return childPosition;
    }

    /**
     * override method to know that 'id' should be persistent across multiple
     * instances
     */
    @Override
    public boolean hasStableIds() {
        Log.i(TAG, "hasStableIds()");
        // False because ids are plain positions, which change whenever the list is replaced
        // through updateSettingInfo or getGroupCount.
        return false;
    }

    /**
     * override method to make a group
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so checkbox, switch and
        // conditional state always reflect the current SettingsItemInfo.
        Log.i(TAG, "getGroupView() - position : " + groupPosition + ", isExpanded : " + isExpanded);
        View view = null;
        TextView tv_item = null;
        TextView tv_subTex = null;
        int itemType = getItemViewType(groupPosition);
        Log.d(TAG, "itemType : " + itemType);
        int groupSize = 0;

        // The title-only rows, the plain input row and every code that has a child (10 to 13, 16,
        // 17) share the single-line button layout; the listbox row 8 uses the double-line setting
        // button like code 1.
        int currentLayout = R.layout.setting_item_singleline_button;
        switch (itemType) {
            case 0:
            case 6:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                currentLayout = R.layout.setting_item_singleline_button;
                break;
            case 1:
            case 8:
                currentLayout = R.layout.setting_item_doubleline_settingbutton;
                break;
            case 2:
                currentLayout = R.layout.setting_item_singlelinecheckbox;
                break;
            case 3:
                currentLayout = R.layout.setting_item_doublelinecheckbox;
                break;
            case 4:
                // Once a switch row is bound, mSupportSwitchbutton stays true for this adapter,
                // and from then on every group bind shows the footer divider.
                mSupportSwitchbutton = true;
                currentLayout = R.layout.setting_item_singlelineswitch;
                break;
            case 5:
                currentLayout = R.layout.setting_item_doublelineswitch;
                break;
            case 7:
                currentLayout = R.layout.setting_item_doubleline_button;
                break;
            case 9:
                currentLayout = R.layout.setting_item_category_textview;
                break;
            default:
                Log.d(TAG, "Apply default layout!!!");
                break;
        }

        // Checked after the layout is chosen but before inflation; with an empty list the method
        // returns null instead of a row.
        groupSize = mSettingsItemInfoList.size();
        if (groupSize == 0) {
            Log.e(TAG, "groupSize is 0!!!");
            return null;
        }

        if (mSupportSwitchbutton == false) {
            Log.d(TAG, "mSupportSwitchbutton is false.");
            if (mClockDetailSettingFragment.mFooterDividerView != null && mClockDetailSettingFragment.mSettingsListView != null) {
                // The footer divider's visibility is recomputed on every group bind, so it follows
                // whether the last group is currently expanded.
                if (mClockDetailSettingFragment.mSettingsListView.isGroupExpanded(groupSize - 1)) {
                    mClockDetailSettingFragment.mFooterDividerView.setVisibility(View.GONE);
                } else {
                    // need to check whether settings list is expanded completely or not
                    // if settings list is not expanded completely
                    // the image and divider view to fill settings list should be shown
                    // if settings list is expanded completely
                    // the image and divider view should not be shown
                    mClockDetailSettingFragment.mFooterDividerView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d(TAG, "mSupportSwitchbutton is true.");
            mClockDetailSettingFragment.mFooterDividerView.setVisibility(View.VISIBLE);
        }

        // Inflated against the parent for its layout params but not attached; the list view
        // attaches the returned row itself.
        view = mInflater.inflate(currentLayout, parent, false);

        tv_item = (TextView) view.findViewById(R.id.text);
        SettingsItemInfo recentInfo = mSettingsItemInfoList.get(groupPosition);

        switch (itemType) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 17:
                tv_item.setText(recentInfo.getTitle());
                break;
            case 1:
                tv_item.setText(recentInfo.getTitle());
                tv_subTex = (TextView) view.findViewById(R.id.text1);
                tv_subTex.setText(recentInfo.getSubTitle());
                break;
            case 2:
                // checkbox
                tv_item.setText(mClockDetailSettingFragment.getStringResourceByName(recentInfo.getTitle()));
                CheckBox cb_item = (CheckBox) view.findViewById(R.id.checkbox);
                // getChecked() must not be null here; any value other than YES leaves the box
                // unchecked.
                if (recentInfo.getCheckBox().getChecked().equals(YES)) {
                    cb_item.setChecked(true);
                } else {
                    cb_item.setChecked(false);
                }
                // The box is made non-focusable and non-clickable so a tap reaches the list row
                // instead of toggling the box; the box only shows the model's state.
                cb_item.setFocusable(false);
                cb_item.setClickable(false);
                break;
            case 3:
                // checkbox
                tv_item.setText(recentInfo.getTitle());
                tv_subTex = (TextView) view.findViewById(R.id.text1);
                tv_subTex.setText(recentInfo.getSubTitle());
                CheckBox cb_item2 = (CheckBox) view.findViewById(R.id.checkbox);
                if (recentInfo.getCheckBox().getChecked().equals(YES)) {
                    cb_item2.setChecked(true);
                } else {
                    cb_item2.setChecked(false);
                }
                cb_item2.setFocusable(false);
                cb_item2.setClickable(false);
                break;
            case 4:
            case 5:
                tv_item.setText(recentInfo.getTitle());
                if (itemType == 5) {
                    tv_subTex = (TextView) view.findViewById(R.id.text1);
                    tv_subTex.setText(recentInfo.getSubTitle());
                }
                CustomSwitch switch_button = (CustomSwitch) view.findViewById(R.id.switch_btn);
                // As with the checkbox, the switch shows YES as on and anything else as off, and
                // it cannot be toggled directly.
                if (recentInfo.getSwitchBtn().getSwitchChecked().equals(YES)) {
                    switch_button.setChecked(true);
                } else {
                    switch_button.setChecked(false);
                }
                switch_button.setFocusable(false);
                switch_button.setClickable(false);
                break;
            case 6:
            case 7:
                tv_item.setText(recentInfo.getTitle());
                if (itemType == 7) {
                    tv_subTex = (TextView) view.findViewById(R.id.text1);
                    // Input box subtitles are stored Base64-encoded and decoded before display;
                    // the bytes become a String in the platform default charset, e.g. "SGk=" is
                    // shown as "Hi".
                    String temp = new String(Base64.decode(recentInfo.getSubTitle(), Base64.DEFAULT));
                    Log.d(TAG, "decodedSubTitle : " + temp);
                    tv_subTex.setText(temp);
                }
                break;
            case 8:
                // The listbox row shows the display name of its current complication, not the
                // stored subtitle, colored as a chosen value.
                String displayName = recentInfo.getAppsClockListItem().getDisplayName();
                tv_item.setText(recentInfo.getTitle());
                tv_subTex = (TextView) view.findViewById(R.id.text1);
                tv_subTex.setText(displayName);
                tv_subTex.setTextColor(ContextCompat.getColor(mContext, R.color.choosed_subtext_orange));
                // The subtitle view is cached per group so the complication click handler can
                // change its text in place without rebinding the group.
                mSubtitleComplication.put(groupPosition, tv_subTex);
                break;
            case 9:
                Log.i(TAG, "ITEM_LISTVIEW_CATEGORY");
                tv_item.setText(recentInfo.getTitle());
                break;
            default:
                break;
        }
        //If the depending item is checked, depending on its value, enable or disable
        if (!TextUtils.isEmpty(recentInfo.getConditional())) {
            String conditional = recentInfo.getConditional();
            String conID = recentInfo.getCondition().getRelatedID();
            int IDIndex;
            int size = mSettingsItemInfoList.size();
            // The loop stops at the first item whose ID equals the related ID, leaving IDIndex on
            // that item.
            for (IDIndex = 0; IDIndex < size; IDIndex++) {
                if (mSettingsItemInfoList.get(IDIndex).getID().equals(conID)) {
                    Log.d(TAG, "getView()::RelatedItemIndex:" + IDIndex);
                    break;
                }
            }
            if (mSettingsItemInfoList.get(IDIndex).getSettingType().equals("checkbox")) {
                if (mSettingsItemInfoList.get(IDIndex).getCheckBox().getChecked().equals(YES)) {
                    if (conditional.equals("enable")) {
                        tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.list_text_disabled));
                        if (tv_subTex != null) {
                            tv_subTex.setTextColor(ContextCompat.getColor(mContext, R.color.list_text_disabled));
                        }
                        view.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        view.setOnTouchListener(null);
                        tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
                        if (tv_subTex != null) {
                            tv_subTex.setTextColor(ContextCompat.getColor(mContext, R.color.desc));
                        }
                    }
                } else {
                    if (conditional.equals("disable")) {
                        tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.list_text_disabled));
                        if (tv_subTex != null) {
                            tv_subTex.setTextColor(ContextCompat.getColor(mContext, R.color.list_text_disabled));
                        }
                        view.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        view.setOnTouchListener(null);
                        tv_item.setTextColor(ContextCompat.getColor(mContext, R.color.normal_text_color));
                        if (tv_subTex != null) {
                            tv_subTex.setTextColor(ContextCompat.getColor(mContext, R.color.desc));
                        }
                    }
                }
            }
        }
        final ImageView collapseIndicator = (ImageView) view.findViewById(R.id.colapse_indicator);
        final ImageView expandIndicator = (ImageView) view.findViewById(R.id.explist_indicator);
        // Only layouts that contain both indicator images get the rotating arrow; other rows skip
        // this block.
        if ((collapseIndicator != null) && (expandIndicator != null)) {
            // Expanding turns the expand arrow from 180 to 360 degrees about its centre in 500 ms
            // at a constant rate; anim1 turns the collapse arrow from 180 back to 0 for
            // collapsing.
            RotateAnimation anim = new RotateAnimation(180.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resetting isClicked when the animation ends makes the rotation play once;
                    // later rebinds of the same group no longer match and only set visibility.
                    ClockDetailSettingFragment.isClicked = -1;
                }
            });

            RotateAnimation anim1 = new RotateAnimation(180.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin1 = new LinearInterpolator();
            anim1.setInterpolator(lin1);
            anim1.setDuration(500);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ClockDetailSettingFragment.isClicked = -1;
                }
            });

            if (isExpanded) {
                // opening
                Log.d(TAG, "List opening");
                // Only the group the fragment recorded as clicked is animated, so rebinding other
                // groups while scrolling does not replay the rotation.
                if (ClockDetailSettingFragment.isClicked == groupPosition) {
                    expandIndicator.startAnimation(anim);
                    collapseIndicator.setVisibility(View.INVISIBLE);
                    expandIndicator.setVisibility(View.VISIBLE);
                } else {
                    collapseIndicator.setVisibility(View.INVISIBLE);
                    expandIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                // closing
                Log.d(TAG, "List closing");
                if (ClockDetailSettingFragment.isClicked == groupPosition) {
                    collapseIndicator.startAnimation(anim1);
                    expandIndicator.setVisibility(View.INVISIBLE);
                    collapseIndicator.setVisibility(View.VISIBLE);
                } else {
                    expandIndicator.setVisibility(View.INVISIBLE);
                    collapseIndicator.setVisibility(View.VISIBLE);
                }
            }
        }

        // isDailExpanded is a one-shot request from the fragment to open the first group; it is
        // cleared right after expandGroup so later binds do not reopen it after a collapse. Here
        // parent must be the ExpandableListView and the row must contain both indicators, since
        // both are used without checks.
        if (groupPosition == 0) {
            if (mClockDetailSettingFragment.isDailExpanded) {
                Log.d(TAG, "mClockDetailSettingFragment.isDailExpanded = true");
                ((ExpandableListView) parent).expandGroup(groupPosition);
                expandIndicator.setVisibility(View.VISIBLE);
                collapseIndicator.setVisibility(View.INVISIBLE);
                mClockDetailSettingFragment.isDailExpanded = false;
            }
        }
        return view;
    }

    /**
     * override method to make a child
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each call inflates a fresh child and builds a new grid adapter, replacing the adapter
        // fields, so the click handlers always update the adapter of the child shown most
        // recently.
        int itemType = getItemViewType(groupPosition);
        Log.i(TAG, "getChildView() - groupPosition : " + groupPosition + ", childPosition : " + childPosition);
        switch (itemType) {
            case 8:
                SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
                final ArrayList<ClockExtraInfo> clockExtraInfoList = settingsClockPreviewInfo.getClockExtraInfoList();
                convertView = mInflater.inflate(R.layout.fragment_clock_complication, null);

                mCompliGridView = (ExpandableGridView) convertView.findViewById(R.id.complication_gridview);

                // The complication grid lists the preview info's extra entries and is given the
                // location stored on this group's item.
                mClockComplicationsAdapter = new ClockComplicationsAdapter(mContext, clockExtraInfoList);
                mClockComplicationsAdapter.setLocation(
                        mSettingsItemInfoList.get(groupPosition).getAppsClockListItem().getLocation());

                mCompliGridView.setAdapter(mClockComplicationsAdapter);
                mCompliGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // The group is recorded in the fragment before anything is changed.
                        ClockDetailSettingFragment.setClickedIndex(groupPosition);
                        ClockExtraInfo selected = clockExtraInfoList.get(position);
                        mIsSettingChanged = true;
                        String packageName = selected.getPackageName();
                        String displayName = selected.getDisplayName();
                        String ID = selected.getID();
                        Log.d(TAG, "mCompliGridView.OnItemClickListener - displayName : " + selected.getDisplayName()
                                + " / groupPosition : " + groupPosition);

                        mEditHistory.put(WATCHFACE_STYLIZE_COMPLICATION, selected.getDisplayName());

                        Log.i(TAG, "groupPosition : " + groupPosition + " / packageName : " + packageName + " / ID : " + ID);

                        // The group's item takes the chosen ID, package and display name as its
                        // complication; its location is read and written back unchanged, so the
                        // choice stays in the same slot.
                        if ((mSettingsItemInfoList != null) && (mSettingsItemInfoList.size() > 0)) {
                            SettingsItemInfo updateItem = mSettingsItemInfoList.get(groupPosition);
                            updateItem.setSubTitle(displayName);

                            SettingsItemAppsClockListItem appsClockListItem = updateItem.getAppsClockListItem();
                            String location = appsClockListItem.getLocation();
                            appsClockListItem.setID(ID);
                            appsClockListItem.setLocation(location);
                            appsClockListItem.setPackageName(packageName);
                            appsClockListItem.setDisplayName(displayName);

                            // The cached subtitle of this group is updated directly, so the row
                            // shows the new name without a rebind.
                            if ((mSubtitleComplication != null) && (mSubtitleComplication.get(groupPosition) != null)) {
                                mSubtitleComplication.get(groupPosition).setText(displayName);
                            }
                            // The preview info is keyed by location, so the clock preview shows
                            // the new complication in that slot.
                            SettingsParser.getInstance().getSettingsClockPreviewInfo().updateComplication(location, ID);
                        }
                        try {
                            // Failures while writing the result XML are only logged; the in-memory
                            // selection stays changed either way.
                            SettingsParser.getInstance().makeResultXML();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only analog and digital previews are redrawn here; other clock types
                        // keep their current drawing.
                        if (settingsClockPreviewInfo.getSelectedClockType().equals(ClockUtils.CLOCK_TYPE_ANALOG_FIT2)) {
                            mClockDetailSettingFragment.getAnalogClockView().draw();
                        } else if (settingsClockPreviewInfo.getSelectedClockType().equals(ClockUtils.CLOCK_TYPE_DIGITAL_FIT2)) {
                            mClockDetailSettingFragment.getDigitalClockView().draw();
                        }
                        mClockComplicationsAdapter.notifyDataSetChanged();
                        // The preview's weather button is visible only while the chosen
                        // complication comes from that one package; any other choice hides it.
                        if ("com.samsung.weather".equals(packageName)) {
                            mClockDetailSettingFragment.mPreviewFragment.setWeatherBtnVisibility(View.VISIBLE);
                        } else {
                            mClockDetailSettingFragment.mPreviewFragment.setWeatherBtnVisibility(View.INVISIBLE);
                        }
                    }
                });

                // When Utilities.isTablet() is false the grid is sized to show all of its rows at
                // once; otherwise it keeps the height from its layout.
                if (!Utilities.isTablet()) {
                    int height = mContext.getResources().getDimensionPixelSize(R.dimen.compli_bg_size)
                            + mContext.getResources().getDimensionPixelSize(R.dimen.complication_bg_image_vertical_spacing);
                    // Row height is the complication background size plus its vertical spacing; 9
                    // complications in 4 columns give 3 rows.
                    resetGridViewHeight(height, 4, clockExtraInfoList.size(), mCompliGridView);
                }
                break;
            case 10:
                convertView = mInflater.inflate(R.layout.fragment_clock_color, null);
                mBGGridView = (ExpandableGridView) convertView.findViewById(R.id.clock_color_gridview);

                // Background clicks go to mOnItemClickListener; mBGGridView must be set before
                // showBackgroundImage, which attaches the wallpaper adapter to it.
                mBGGridView.setOnItemClickListener(mOnItemClickListener);

                showBackgroundImage();
                break;
            case 11:
                convertView = mInflater.inflate(R.layout.fragment_clock_dial, null);

                GridView dialGridView = (GridView) convertView.findViewById(R.id.clock_dial_gridview);
                ArrayList<Dial> dialList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getDialList();
                mClockDialAdapter = new ClockDialAdapter(mContext, dialList);
                dialGridView.setAdapter(mClockDialAdapter);
                dialGridView.setOnItemClickListener(mClockDialOnItemClickListener);
                if (!Utilities.isTablet()) {
                    int height = mContext.getResources().getDimensionPixelSize(R.dimen.hand_grid_vertical_height);
                    // Dial, font, hand and style grids all use the same row height dimension and
                    // default to 4 columns unless the grid reports its own count.
                    resetGridViewHeight(height, 4, dialList.size(), dialGridView);
                }
                break;
            case 13:
                convertView = mInflater.inflate(R.layout.fragment_clock_hand, null);
                mClockHandScrollView = (ScrollView) convertView.findViewById(R.id.clockhand_scrollview);
                mClockHandGridView = (GridView) convertView.findViewById(R.id.clockhand_gridview);
                ArrayList<ClockHand> clockHandList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
                mClockHandsAdapter = new ClockHandsAdapter(mContext, clockHandList);
                mClockHandGridView.setAdapter(mClockHandsAdapter);
                mClockHandGridView.setOnItemClickListener(mClockHandOnItemClickListener);
                if (!Utilities.isTablet()) {
                    int clockHandHeight = mContext.getResources().getDimensionPixelSize(R.dimen.hand_grid_vertical_height);
                    resetGridViewHeight(clockHandHeight, 4, clockHandList.size(), mClockHandGridView);
                    // Scrolling by zero only triggers a scroll pass after the grid height was
                    // changed; the position does not move.
                    mClockHandScrollView.smoothScrollBy(0, 0);
                }
                break;
            case 12:
                convertView = mInflater.inflate(R.layout.fragment_clock_dial, null);

                GridView fontGridView = (GridView) convertView.findViewById(R.id.clock_dial_gridview);
                ArrayList<Font> fontList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().getFontList();
                mClockFontAdapter = new ClockFontAdapter(mContext, fontList);
                fontGridView.setAdapter(mClockFontAdapter);
                fontGridView.setOnItemClickListener(mClockFontTypeOnItemClickListener);
                if (!Utilities.isTablet()) {
                    int height = mContext.getResources().getDimensionPixelSize(R.dimen.hand_grid_vertical_height);
                    resetGridViewHeight(height, 4, fontList.size(), fontGridView);
                }
                break;
            case 16:
                if (mColorCategoryIndex == -1) {
                    mColorCategoryIndex = groupPosition;
                }
                // The static open flag flips on every color child build, so its value depends on
                // how many times color children have been bound, across all adapters.
                setIsOpenColorCategory(!mIsOpenColorCategory);

                // updateColorTable inflates and fills the whole child view for this group.
                convertView = updateColorTable(groupPosition);
                break;
            case 17:
                convertView = mInflater.inflate(R.layout.fragment_clock_dial, null);

                GridView styleGridView = (GridView) convertView.findViewById(R.id.clock_dial_gridview);
                ArrayList<Style> styleList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getStyleList();
                mStlyeAdapter = new ClockStyleAdapter(mContext, styleList);
                styleGridView.setAdapter(mStlyeAdapter);
                styleGridView.setOnItemClickListener(mClockStyleOnItemClickListener);
                if (!Utilities.isTablet()) {
                    int styleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.hand_grid_vertical_height);
                    resetGridViewHeight(styleHeight, 4, styleList.size(), styleGridView);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    private AdapterView.OnItemClickListener mClockDialOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Dials dialsInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo();
            if (dialsInfo != null) {
                // The clicked position indexes the parser's dial list, matching the order
                // ClockDialAdapter was built from in getChildView.
                String selectedGroup = dialsInfo.getDialList().get(position).getGroup();
                dialsInfo.getSelectedDial();
                Log.d(TAG, "mClockDialOnItemClickListener - selectedGroup : " + selectedGroup);
                mEditHistory.put(WATCHFACE_STYLIZE_DIAL, selectedGroup);
                mIsSettingChanged = true;

                // The new dial group is set before the hand lookup below, which reads
                // getSelectedDial after this change so the hands follow the dial.
                dialsInfo.setSelectedGroup(selectedGroup);
                if (dialsInfo.getSelectedDial() != null) {
                    SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().setSelectedGroupById(
                        dialsInfo.getSelectedDial().getId());
                }

                String currentClock = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
                Log.e(TAG, "mClockDialOnItemClickListener - selectedClockType : " + currentClock);
                if (currentClock.equals(ClockUtils.CLOCK_TYPE_ANALOG_FIT2)) {
                    // For analog clocks the colors depend on the dial group; once a color group
                    // has been bound, its table is rebuilt. The returned view is dropped: the call
                    // matters because it points the shared mColorAdapter at the new dial group and
                    // reloads its colors.
                    if ((mColorCategoryIndex != -1) && (mColorAdapter != null)) {
                        updateColorTable(mColorCategoryIndex);
                        mColorAdapter.notifyDataSetChanged();
                    }
                }
                if (currentClock.equals(ClockUtils.CLOCK_TYPE_ANALOG_FIT2)) {
                    if (mClockDetailSettingFragment.getAnalogClockView() != null) {
                        mClockDetailSettingFragment.getAnalogClockView().draw();
                    }
                }
                if (currentClock.equals(ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2)) {
                    if (mClockDetailSettingFragment.getFitnessPro4View() != null) {
                        mClockDetailSettingFragment.getFitnessPro4View().draw();
                    }
                }
                mClockDialAdapter.notifyDataSetChanged();
                // notifyDataSetInvalidated makes the list rebind every group and child, so the
                // color child is rebuilt with the new dial group's color count and column setup.
                if ((mColorCategoryIndex != -1) && (mColorAdapter != null)) {
                    notifyDataSetInvalidated();
                }

                try {
                    SettingsParser.getInstance().makeResultXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mClockHandOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<ClockHand> clockHandList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
            // The clicked position indexes the parser's hand list; this matches because
            // ClockHandsAdapter is built from that same list in getChildView.
            String selectedGroup = clockHandList.get(position).getGroup();
            Log.d(TAG, "mClockHandItemClickListener - selectedGroup : " + selectedGroup);
            mEditHistory.put(WATCHFACE_STYLIZE_HAND, selectedGroup);
            mIsSettingChanged = true;

            SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().setSelectedGroup(selectedGroup);
            mClockHandsAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private AdapterView.OnItemClickListener mClockFontTypeOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shared by the font grid and the font list view built in updateColorTable; in both,
            // the clicked position is taken as an index into the parser's font list.
            ArrayList<Font> fontList = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().getFontList();
            String selectedGroup = fontList.get(position).getGroup();
            Log.d(TAG, "mClockFontTypeOnItemClickListener - selectedGroup : " + selectedGroup);

            mIsSettingChanged = true;
            mEditHistory.put(WATCHFACE_STYLIZE_FONT_TYPE, selectedGroup);

            // The selection is set by index, while the history records the group name found at
            // that index.
            SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().setSelectedGroupByIndex(position);
            if (mClockDetailSettingFragment.getDigitalClockView() != null) {
                mClockDetailSettingFragment.getDigitalClockView().draw();
            }
            mClockFontAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemClickListener mClockFontColorOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mIsSettingChanged = true;

            SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
            String currentClock = settingsClockPreviewInfo.getSelectedClockType();
            // The clicked index is stored first, then the color it resolves to for the current
            // dial group is stored as the selected value.
            settingsClockPreviewInfo.setSelectedColorIndex(position);
            String dialGroup = settingsClockPreviewInfo.getDialsInfo().getSelectedGroup();
            settingsClockPreviewInfo.setSelectedColorValue(settingsClockPreviewInfo.getSelectedColor(dialGroup));

            Color selectedColor = settingsClockPreviewInfo.getSelectedColor(dialGroup);
            if (selectedColor != null) {
                Log.d(TAG, "mClockFontColorOnItemClickListener - position : " + position + "RGB Value =" + selectedColor.getR() + " " +
                        selectedColor.getG() + " " + selectedColor.getB() + " " + selectedColor.getA());
                // History gets the color as space-separated R, G, B and A; red 255, green 0, blue
                // 0 and alpha 255 become "255 0 0 255".
                String mapColor = "" + selectedColor.getR() + " " + selectedColor.getG() + " " +
                        selectedColor.getB() + " " + selectedColor.getA();
                mEditHistory.put(WATCHFACE_STYLIZE_FONT_COLOR, mapColor);
            }

            // redraw the preview of the selected clock type
            switch (currentClock) {
                case ClockUtils.CLOCK_TYPE_DIGITAL_FIT2:
                    if (mClockDetailSettingFragment.getDigitalClockView() != null) {
                        mClockDetailSettingFragment.getDigitalClockView().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_ACTIVITY_CIRCLES_FIT2:
                    if (mClockDetailSettingFragment.getActivityCirclesView() != null) {
                        mClockDetailSettingFragment.getActivityCirclesView().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_SUMMARY1_FIT2:
                    if (mClockDetailSettingFragment.getSummary1View() != null) {
                        mClockDetailSettingFragment.getSummary1View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_ANALOG_FIT2:
                    if (mClockDetailSettingFragment.getAnalogClockView() != null) {
                        mClockDetailSettingFragment.getAnalogClockView().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_SUMMARY2_FIT2:
                    if (mClockDetailSettingFragment.getSummary2View() != null) {
                        mClockDetailSettingFragment.getSummary2View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_ACTIVITY_SPARKLES_FIT2:
                    if (mClockDetailSettingFragment.getActivitySparklesView() != null) {
                        ArrayList<String> bgLayers = new ArrayList<String>();
                        ArrayList<String> bg_list = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getBGList();
                        // For this clock type the color position also picks the background at the
                        // same index; a position beyond the background list leaves bgLayers empty,
                        // so an empty selection is stored.
                        if (bg_list.size() > position) {
                            bgLayers.add(bg_list.get(position));
                        }
                        SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().
                                setSelectedBGList(SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo(), bgLayers);

                        try {
                            // This type writes the result XML before its redraw as well as after
                            // the switch.
                            SettingsParser.getInstance().makeResultXML();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mClockDetailSettingFragment.getActivitySparklesView().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_FITNESS_PRO1_FIT2:
                    if (mClockDetailSettingFragment.getFitnessPro1View() != null) {
                        mClockDetailSettingFragment.getFitnessPro1View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_FITNESS_PRO2_FIT2:
                    if (mClockDetailSettingFragment.getFitnessPro2View() != null) {
                        mClockDetailSettingFragment.getFitnessPro2View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_FITNESS_PRO3_FIT2:
                    if (mClockDetailSettingFragment.getFitnessPro3View() != null) {
                        mClockDetailSettingFragment.getFitnessPro3View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2:
                    if (mClockDetailSettingFragment.getFitnessPro4View() != null) {
                        mClockDetailSettingFragment.getFitnessPro4View().draw();
                    }
                    break;
                case ClockUtils.CLOCK_TYPE_STEP_COUNT2_FIT2:
                    if (mClockDetailSettingFragment.getStepCount2View() != null) {
                        mClockDetailSettingFragment.getStepCount2View().draw();
                    }
                    break;
                default:
                    break;
            }
            // mColorAdapter is the adapter updateColorTable attached to the grid; this listener is
            // only installed there, so it is set whenever a click arrives.
            mColorAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemClickListener mClockStyleOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "mClockStyleOnItemClickListener - position : " + position);

            mIsSettingChanged = true;
            // The style is selected by index and the history records the group name the preview
            // info reports after the change; only the color-band preview is redrawn, and only its
            // time.
            SettingsParser.getInstance().getSettingsClockPreviewInfo().setSelectedStyleGroupByIndex(position);

            mEditHistory.put(WATCHFACE_STYLIZE_STYLE, SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedStyleGroup());

            if (mClockDetailSettingFragment.getColorBandView() != null) {
                mClockDetailSettingFragment.getColorBandView().drawTime();
            }
            mStlyeAdapter.notifyDataSetChanged();

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * set the category to be inflated multiple times with different arguments
     */
    public int getItemViewType(int mItemPosition) {
        // Rows whose title type is "title" start at 0: checkbox 2, switch 4, inputbox 6, category
        // 9, background 10, clock_dial 11, clock_hand 13, clock_font 12, clock_color 16,
        // clock_style 17. Any other title type starts at 1: checkbox 3, switch 5, inputbox 7,
        // listbox 8. Unknown setting types keep the starting 0 or 1.
        Log.d(TAG, "getItemViewType() - position : " + mItemPosition);
        int type;

        // -1 for an empty list; no switch in the layout or child code handles it, so callers fall
        // through to their defaults.
        if (mSettingsItemInfoList.size() == 0) {
            return -1;
        }

        if (mSettingsItemInfoList.get(mItemPosition).getTitleType().equals("title")) {
            type = 0;
            if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("checkbox")) {
                type = 2;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("switch")) {
                type = 4;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("inputbox")) {
                type = 6;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("category")) {
                type = 9;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("background")) {
                type = 10;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("clock_dial")) {
                type = 11;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("clock_hand")) {
                type = 13;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("clock_font")) {
                type = 12;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("clock_color")) {
                type = 16;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("clock_style")) {
                type = 17;
            }
        } else {
            type = 1;
            if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("checkbox")) {
                type = 3;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("switch")) {
                type = 5;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("inputbox")) {
                type = 7;
            } else if (mSettingsItemInfoList.get(mItemPosition).getSettingType().equals("listbox")) {
                type = 8;
            }
        }

        return type;
    }


    /**
     * method - destroyAdapter.
     */
    public void destroyAdapter() {
        Log.i(TAG, "destroyAdapter()");
        if (mSettingsXML_IS != null) {
            try {
                // Closes the stream opened in the constructor; a close failure is only logged.
                mSettingsXML_IS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mBGGridView != null) {
            // Grids have their listeners removed and their fields cleared, so the views left
            // behind no longer call into this adapter's handlers.
            mBGGridView.setOnItemClickListener(null);
            mBGGridView.setOnTouchListener(null);
            mBGGridView = null;
        }
        if (mCompliGridView != null) {
            mCompliGridView.setOnItemClickListener(null);
            mCompliGridView.setOnTouchListener(null);
            mCompliGridView = null;
        }
        if (mClockHandScrollView != null) {
            mClockHandScrollView.setOnTouchListener(null);
            mClockHandScrollView = null;
        }
        if (mClockHandGridView != null) {
            mClockHandGridView.setOnItemClickListener(null);
            mClockHandGridView.setOnTouchListener(null);
            mClockHandGridView = null;
        }

        if (mWallpaperAdapter != null) {
            // The wallpaper adapter is destroyed and dropped, so a later showBackgroundImage would
            // build a new one.
            mWallpaperAdapter.destroy();
            mWallpaperAdapter = null;
        }
    }

    /**
     * init mode
     */
    private void init() {
        Log.i(TAG, "init() - START");
        // Cleared here so the next onLoadFinished after this adapter is built handles its cursor,
        // even if an earlier adapter already set the flag.
        isFinishedLoaded = false;
        mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "mWearableBTAdr : " + mWearableDeviceID);

        // The order matters: screen size comes before any wallpaper adapter that uses it, and
        // checkClockType sets mSupportGallery before both the loader start and setButtonCount read
        // it.
        setWallpapersFeature();

        if (mClockDetailSettingFragment.mSupportWallpaper) {
            loadWallpaper();
        }
        checkClockType();
        if (mSupportGallery) {
            // Loader id 0 with this adapter as the callback; onCreateLoader queries images newest
            // first.
            mClockDetailSettingFragment.getLoaderManager().initLoader(0, null, this);
        }
        setButtonCount();
        Log.i(TAG, "init() - END");
    }

    public String getHistoryBGClockName() {
        // The clock name used for background history is owned by the fragment, not by this
        // adapter.
        return mClockDetailSettingFragment.mHistoryBGClockName;
    }

    /**
     * Set wallpaper features
     */
    private void setWallpapersFeature() {
        Log.i(TAG, "setwallpapersFeature()");
        String optionInfo = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                GlobalConst.DEVICE_FEATURE_WEARABLE_SCREEN_WIDTH);
        // Each feature is parsed only when present; Integer.valueOf throws NumberFormatException
        // on a non-numeric value.
        if (optionInfo != null) {
            mResolutionWidth = Integer.valueOf(optionInfo);
        }

        optionInfo = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                GlobalConst.DEVICE_FEATURE_WEARABLE_SCREEN_HEIGHT);
        if (optionInfo != null) {
            mResolutionHeight = Integer.valueOf(optionInfo);
        }

        optionInfo = Utilities.getSupportFeatureWearable(mWearableDeviceID,
                GlobalConst.DEVICE_FEATURE_WEARABLE_MORE_IMAGE_NUM);
        if (optionInfo != null) {
            mGalleryNum = Integer.valueOf(optionInfo);
        }
        Log.d(TAG, "mResolutionWidth : " + mResolutionWidth + ", mResolutionHeight : " + mResolutionHeight + ", mGalleryNum : "
                + mGalleryNum + ", mPackageName : " + mPackageName + ", mHistoryBGClockName : " + mClockDetailSettingFragment.mHistoryBGClockName);
    }

    private void checkClockType() {
        // Gallery support comes from the background info's gallery menu state; when it is on, the
        // gallery button takes grid position 0. Nothing here turns the flag back off.
        if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo()
                .getGalleryMenuState().equals(YES)) {
            mSupportGallery = true;
            mButtonMoreImagesPos = 0;
        }

        if (mSupportGallery && mHMHomeBackgroundXML == null) {
            // Created once, on the gallery folder path; loadGallery asks it whether a history
            // image is already set as a background for this package.
            mHMHomeBackgroundXML = new HMHomeBackgroundXML(mClockDetailSettingFragment.mGalleryFolderPath);
        }
        Log.d(TAG, "checkClockType() - mSupportGallery : " + mSupportGallery);
    }

    private void setButtonCount() {
        mButtonCount = 0;
        // Only the gallery button counts, so the count is 1 with gallery support and 0 without.
        if (mSupportGallery) {
            ++mButtonCount;
        }
        Log.d(TAG, "setButtonCount() - mButtonCount : " + mButtonCount);
    }

    public void setClickImage(int position) {
        Log.i(TAG, "setClickImage() - position : " + position);

        // Grid positions run buttons first, then preset wallpapers, then gallery history images.
        // With 1 button and 3 presets, position 2 gives preset index 1, and position 5 gives 4,
        // which is not below 3, so history index 1.
        int currrentPos = position - mButtonCount;
        // 1: dial wallpaper, 2: gallery image
        int imageType = 0;
        int imageSize = 0;
        ArrayList<String> list;

        ArrayList<String> bg_list = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getBGList();
        if (bg_list != null) {
            imageSize = bg_list.size();
        }
        if (currrentPos < imageSize) {
            imageType = 1;
        } else {
            imageType = 2;
            currrentPos = currrentPos - imageSize;
        }

        switch (imageType) {
            case 1:
                list = new ArrayList<String>();

                // The selected background list becomes just the clicked preset's file name, and
                // the same name goes into the edit history.
                if (bg_list.size() > 0) {
                    Log.d(TAG, "DIAL wallpapers: " + bg_list.get(currrentPos));
                    list.add(bg_list.get(currrentPos));
                    mEditHistory.put(WATCHFACE_STYLIZE_DIALLED, bg_list.get(currrentPos));
                }

                Background background = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo();
                Log.d(TAG, "index: " + currrentPos);
                background.setSelectedWallPaperId();
                background.setSelectedBGList(SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo(), list);

                if (mClockDetailSettingFragment.getColorBandView() != null) {
                    // Only the color-band preview redraws its background here; other preview views
                    // are not touched.
                    mClockDetailSettingFragment.getColorBandView().drawBG();
                }

                try {
                    SettingsParser.getInstance().makeResultXML();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // loadWallpaper keeps null bitmaps in place, so a preset that failed to decode
                // shows up here as null and sets mGalleryNum to 0.
                if (mWallpaperImage.get(currrentPos) == null) {
                    Log.e(TAG, "mWallpaperImage[" + currrentPos + "] is null.");
                    mGalleryNum = 0;
                }
                break;
            case 2:
                Log.d(TAG, "GALLERY");
                if ((currrentPos >= 0)) {
                    // The history index is read from the fragment's list; a negative index is only
                    // logged.
                    if (mClockDetailSettingFragment.mScreenHistoryBGList.get(currrentPos) != null) {
                        updateGalleryImage(mClockDetailSettingFragment.mScreenHistoryBGList.get(currrentPos));
                    } else {
                        Log.e(TAG, "data has null value.");
                    }
                } else {
                    Log.e(TAG, "index : " + currrentPos);
                }
                break;
            default:
                break;
        }
    }

    public void showBackgroundImage() {
        Log.d(TAG, "showBackgroundImage()");

        // With gallery support the history images are reloaded on every call, so deletions and
        // additions in the fragment's history show up when the background child is rebuilt.
        if (mSupportGallery) {
            if (mGalleryImage == null) {
                Log.d(TAG, "initializing mGalleryImage");
                mGalleryImage = new ArrayList<Bitmap>();
            }
            if (mGalleryImageName == null) {
                Log.d(TAG, "initializing mGalleryImageName");
                mGalleryImageName = new ArrayList<String>();
            }
            loadGallery();
        }

        // The wallpaper adapter is built once and reused, later calls only push the reloaded
        // gallery lists; onClickGalleryButton and destroyAdapter drop it, forcing a rebuild with
        // the current images and button count.
        if (mWallpaperAdapter == null) {
            mWallpaperAdapter = new HMHomeBGWallpapersAdapter((Activity) mContext, mResolutionWidth, mResolutionHeight,
                    mWallpaperImage, mButtonCount, this);
            if (mSupportGallery) {
                // mLatestGalleryImage may still be null here if the loader has not finished;
                // onLoadFinished then hands the thumbnail to the adapter itself.
                mWallpaperAdapter.setSupportGallery(mSupportGallery, mButtonMoreImagesPos, mGalleryImage, mLatestGalleryImage,
                        mShowCheckbox, mGalleryImageName);
            }
            mWallpaperAdapter.initAdapter();
        } else {
            if (mSupportGallery) {
                mWallpaperAdapter.setGalleryImage(mGalleryImage, mShowCheckbox, mGalleryImageName);
            }
        }
        // mBGGridView must already be set by getChildView before this method runs.
        mBGGridView.setAdapter(mWallpaperAdapter);
        mWallpaperAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick() - position : " + position);

            // A tap on the gallery button shows a toast when the loaded history images already
            // reach the maximum cropped count; otherwise it opens the picker.
            if (mSupportGallery && (position == mButtonMoreImagesPos)) {
                if (mGalleryImage.size() >= SettingsParser.getInstance().
                        getSettingsClockPreviewInfo().getBGInfo().getCroppedBGListMaxSize()) {
                    // still we need to check mgalleryimage size as this
                    // will have user uploaded images too
                    Log.d(TAG, "Max allowed wallpaper reached");
                    String maxWallPapeMsg = String.format(mClockDetailSettingFragment
                            .getString(R.string.home_bg_max_more_image_toast), 10);
                    Toast.makeText(mContext, maxWallPapeMsg, Toast.LENGTH_LONG).show();
                } else {
                    // The picker opens once, then isClickButton blocks further taps until a
                    // Handler on the current thread's looper clears it after 2000 ms.
                    if (!isClickButton) {
                        onClickGalleryButton();
                        isClickButton = true;
                        Handler resetBtnClick = new Handler();
                        resetBtnClick.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClickButton = false;
                            }
                        }, 2000);
                    }
                }
            } else {
                mIsSettingChanged = true;

                // The adapter is taken from the clicked grid; the selection is applied first, then
                // the cell is marked and the expandable list is notified so its rows rebind.
                mWallpaperAdapter = (HMHomeBGWallpapersAdapter) parent.getAdapter();
                setClickImage(position);
                mWallpaperAdapter.setSelectedItemPosition(position);
                notifyDataSetChanged();
            }
        }
    };

    /**
     * on click gallery button
     */
    private void onClickGalleryButton() {
        Log.d(TAG, "onClickGalleryButton()");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // When the HostManagerUtils device check passes, the intent is limited to
        // GALLERY_PACKAGENAME; if no activity can take it, the thrown exception is caught and only
        // logged.
        if (HostManagerUtils.isSamsungDevice()) {
            intent.setPackage(GALLERY_PACKAGENAME);
        }
        try {
            Log.d(TAG, "onClickGalleryButton() starting activity");
            mParentActivity.startActivityForResult(intent, 2914);
        } catch (Exception e) {
            Log.d(TAG, "onClickGalleryButton() exception e:" + e);
        }
        // Dropping the adapter makes the next showBackgroundImage build a fresh one with the
        // images loaded after the pick.
        mWallpaperAdapter = null;
    }

    /**
     * load wallpaper
     */
    private void loadWallpaper() {
        Log.i(TAG, "loadWallpaper()");

        ArrayList<String> bg_list = SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getBGList();
        // A missing or empty list returns early, leaving mWallpaperImage as it was, possibly null.
        if ((bg_list == null) || (bg_list.isEmpty())) {
            Log.d(TAG, "wallpaper file is not existed.");
            return;
        }

        int bgCount = bg_list.size();
        if (mWallpaperImage != null) {
            mWallpaperImage.clear();
        }
        mWallpaperImage = new ArrayList<Bitmap>(bgCount);

        String dirPath = mClockDetailSettingFragment.mWallpaperFolderPath;

        // One bitmap per file is decoded in list order, so index i matches bg_list index i;
        // decodeFile gives null for an unreadable file, and that null is still added to keep
        // indices aligned.
        for (int i = 0; i < bgCount; i++) {
            String preloadImagePath = dirPath + bg_list.get(i);
            Log.d(TAG, "preloadImagePath : " + preloadImagePath);
            mWallpaperImage.add(BitmapFactory.decodeFile(preloadImagePath));
        }
    }

    private void loadGallery() {
        Log.d(TAG, "loadGallery()");
        // An empty history leaves both lists and mShowCheckbox as they were; otherwise they are
        // rebuilt in the history list's order, so index i of each refers to history entry i.
        if ((mClockDetailSettingFragment.mScreenHistoryBGList == null) || (mClockDetailSettingFragment.mScreenHistoryBGList.size() == 0)) {
            Log.e(TAG, "historyBGList is null.");
        } else {
            int historyBGCount = mClockDetailSettingFragment.mScreenHistoryBGList.size();
            Log.d(TAG, "historyBGCount : " + historyBGCount);

            if (mGalleryImage.size() > 0) {
                mGalleryImage.clear();
            }
            if (mGalleryImageName.size() > 0) {
                mGalleryImageName.clear();
            }
            for (int i = 0; i < historyBGCount; i++) {
                // Names carry the "Backgrounds/" prefix, while bitmaps are decoded from the
                // fragment's gallery sub-path plus the same file name.
                mGalleryImageName.add("Backgrounds/" + mClockDetailSettingFragment.mScreenHistoryBGList.get(i));
                String historyBGPath = mClockDetailSettingFragment.mGallerySubPath + mClockDetailSettingFragment.mScreenHistoryBGList.get(i);
                Log.d(TAG, "historyBGPath : " + historyBGPath);
                mGalleryImage.add(BitmapFactory.decodeFile(historyBGPath));
            }

            // A lone history image always gets a checkbox; with more, an image gets none when the
            // current background name contains its file name or when the background XML reports it
            // set for this package.
            mShowCheckbox = new boolean[historyBGCount];
            if (historyBGCount == 1) {
                mShowCheckbox[0] = true;
            } else {
                // no checkbox for the current preview or for backgrounds already in use
                String cur_bg = ClockUtils.getCurBackground(SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList());
                for (int i = 0; i < historyBGCount; i++) {
                    if ((cur_bg != null) && (cur_bg.contains(mClockDetailSettingFragment.mScreenHistoryBGList.get(i)))) {
                        Log.d(TAG, "current preview : " + mClockDetailSettingFragment.mScreenHistoryBGList.get(i));
                        mShowCheckbox[i] = false;
                    } else {
                        if (mHMHomeBackgroundXML.isSetBackground(mPackageName, mClockDetailSettingFragment.mScreenHistoryBGList.get(i))) {
                            mShowCheckbox[i] = false;
                        } else {
                            mShowCheckbox[i] = true;
                        }
                    }
                }
            }
        }
    }

    public void deleteWallpaper(int position) {
        Log.d(TAG, "deleteWallpaper()");
        // Only the bitmap is removed; the name list and the fragment's history list stay as they
        // are.
        mGalleryImage.remove(position);
        mWallpaperAdapter.notifyDataSetChanged();
    }

    public String getGalleryImagePath(int position) {
        Log.d(TAG, "getGalleryImagePath(" + position + ")");
        String returningValue = "";
        // Out-of-range positions yield an empty string instead of throwing.
        if ((position >= 0) && (position < mClockDetailSettingFragment.mScreenHistoryBGList.size())) {
            returningValue = mClockDetailSettingFragment.mScreenHistoryBGList.get(position);
        }
        Log.d(TAG, "getGalleryImagePath returning - " + returningValue);
        return returningValue;
    }

    public void addDeleteGalleryImage(String deleteFileName) {
        Log.d(TAG, "addDeleteGalleryImage() - deleteFileName : " + deleteFileName);
        // The file name leaves the fragment's history, is queued in its delete list, and the
        // settings are marked changed.
        mClockDetailSettingFragment.deleteScreenHistoryBG(deleteFileName);
        mClockDetailSettingFragment.mDeleteHistoryBGList.add(deleteFileName);
        setIsSettingChanged(true);
    }

    public void setDeleteGalleryImage(String connectedDeviceId, String clockName, List<String> deletelist) {
        Log.d(TAG, "setDeleteGalleryImage() - clockName : " + clockName);
        // Forwards the delete list for the given device and clock straight to the host manager
        // interface.
        mHostManagerInterface.setDeleteGalleryImage(connectedDeviceId, clockName, deletelist);
    }

    public void updateGalleryImage(String fileName) {
        String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
        Log.d(TAG, "updateGalleryImage() - fileName : " + fileName + ", clockType : " + clockType);
        // The selected background list becomes only this file under the "Background/" prefix,
        // replacing any preset selection, and then the result XML is written.
        String backgroundName = "Background/" + fileName;
        Log.d(TAG, "backgroundName : " + backgroundName);
        ArrayList<String> backgroundList = new ArrayList<>();
        backgroundList.add(backgroundName);
        SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().setSelectedBGList(
                SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo(), backgroundList);

        try {
            SettingsParser.getInstance().makeResultXML();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Every column of external images, sorted by DATE_TAKEN descending, so the first row is
        // the most recently taken photo.
        return new CursorLoader(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished() isFinishedLoaded = " + isFinishedLoaded);
        // Only the first delivery after init is handled; later reloads of the same loader are
        // ignored.
        if (!isFinishedLoaded) {
            isFinishedLoaded = true;
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            // Only the first row, the newest image, is read; an empty cursor returns with nothing
            // shown.
            if (!cursor.moveToNext()) {
                return;
            }
            int rotate = 0;
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // A micro thumbnail is tried first; if the store has none, the full image file is
            // decoded instead, and if that also fails nothing is shown.
            mLatestGalleryImage = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (mLatestGalleryImage == null) {
                mLatestGalleryImage = BitmapFactory.decodeFile(imagePath);
            }

            if (mLatestGalleryImage == null) {
                return;
            }

            int orientation = 0;
            // The EXIF orientation becomes a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives
            // 180, ROTATE_270 gives 270; unreadable EXIF or any other value keeps 0.
            try {
                Log.d(TAG, "gallery image path : " + imagePath);
                ExifInterface ei = new ExifInterface(imagePath);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                // ignore
            }

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    Log.d(TAG, "orientation : " + orientation);
                    break;
            }
            mLatestGalleryImage = HostManagerUtils.RotateBitmap(mLatestGalleryImage, rotate);

            // The wallpaper adapter may not exist yet; in that case showBackgroundImage passes
            // mLatestGalleryImage when it builds it.
            if (mWallpaperAdapter != null) {
                mWallpaperAdapter.setLatestGallery(mLatestGalleryImage);
                mWallpaperAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void resetGridViewHeight(int height, int numColumns, int size, GridView mGridView) {
        Log.d(TAG, "resetGridViewHeight() - itemHeight : " + height + ", size : " + size);
        int totalHeight = 0;
        int row = 0;
        Log.d(TAG, "itemCount : " + size);

        // The grid's own column count wins over the argument unless it reports -1, meaning
        // auto-fit.
        int columnNum = mGridView.getNumColumns();
        if (columnNum != -1) {
            numColumns = columnNum;
        }
        Log.d(TAG, "numColumns : " + numColumns);

        // Rows are the ceiling of size over columns: height 120, 4 columns and 9 items give 9 % 4
        // = 1, so 3 rows and 360 px; zero items give height 0.
        if (size % numColumns == 0) {
            row = size / numColumns;
        } else {
            row = (size / numColumns) + 1;
        }
        totalHeight = height * row;
        Log.d(TAG, "listHeight : " + totalHeight);
        // The grid must already have layout params, as it does when inflated from a layout file.
        android.view.ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight;
        mGridView.setLayoutParams(params);
    }

    public boolean isSettingChanged() {
        return mIsSettingChanged;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable as list entries; choices are taken by the item listeners
        // of the grids inside them.
        return false;
    }

    public void setIsSettingChanged(boolean isSettingChanged) {
        mIsSettingChanged = isSettingChanged;
    }

    private void setIsOpenColorCategory(boolean isOpenTable) {
        // Only records the flag and logs it; nothing in this adapter reads it back.
        mIsOpenColorCategory = isOpenTable;
        Log.d(TAG, "mIsOpenColorCategory : " + mIsOpenColorCategory);
    }

    private View updateColorTable(int groupPosition) {
        Log.i(TAG, "updateColorTable()");
        // Builds the color child from the group's dynamic fragment list: each "listview" fragment
        // adds a font list, each "gridview" fragment a color grid for the current dial group, in
        // list order; any other view type adds nothing, and a null list leaves the layout empty.
        View view = mInflater.inflate(R.layout.fragment_clock_font, null);

        mSettingsItemDynamicFragmentList = mSettingsItemInfoList.get(groupPosition).getDynamicFragmentItemList();
        if (mSettingsItemDynamicFragmentList != null) {
            Log.e(TAG, "mSettingsItemDynamicFragmentList is not null.");
            LinearLayout scrollView_linearlayout = (LinearLayout) view.findViewById(R.id.clock_scrollview_linearlayout);
            if (scrollView_linearlayout != null) {
                scrollView_linearlayout.removeAllViews();
            }
            for (SettingsItemDynamicFragment settingsItemDynamicFragment : mSettingsItemDynamicFragmentList) {
                Log.i(TAG, "settingsItemDynamicFragment.getCategoryName() : " + settingsItemDynamicFragment.getCategoryName());
                Log.i(TAG, "settingsItemDynamicFragment.getViewType() : " + settingsItemDynamicFragment.getViewType());
                Log.i(TAG, "settingsItemDynamicFragment.getItemType() : " + settingsItemDynamicFragment.getItemType());
                Log.i(TAG, "settingsItemDynamicFragment.getSelected() : " + settingsItemDynamicFragment.getSelected());
                ArrayList<String> viewItemList = settingsItemDynamicFragment.getViewItem();
                int viewItemCount = viewItemList.size();
                for (int i = 0; i < viewItemCount; i++) {
                    Log.i(TAG, "settingsItemDynamicFragment.getViewItem(" + i + ") : " + viewItemList.get(i));
                }

                if ("listview".equals(settingsItemDynamicFragment.getViewType())) {
                    // The font list copy takes the currently selected font index in place of the
                    // fragment's stored selection, so the list marks the current font.
                    int selected = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().getSelectedGroupIndex();
                    SettingsItemDynamicFragment settingsItemDynamicFragment1 = new SettingsItemDynamicFragment(settingsItemDynamicFragment.getCategoryName(),
                            settingsItemDynamicFragment.getViewType(), settingsItemDynamicFragment.getItemType(), selected, viewItemList);

                    View listView_layout = mInflater.inflate(R.layout.fragment_listview, null);
                    if (scrollView_linearlayout != null) {
                        scrollView_linearlayout.addView(listView_layout);
                    }
                    SettingDividerTextItem settingDividerTextItem = (SettingDividerTextItem) listView_layout.findViewById(R.id.clock_font_category);
                    // The list's own category heading is hidden.
                    settingDividerTextItem.setVisibility(View.GONE);

                    ClockDynamicFragmentAdapter clockDynamicFragmentAdapter = new ClockDynamicFragmentAdapter(mContext, settingsItemDynamicFragment1);
                    ListView listView = (ListView) listView_layout.findViewById(R.id.clock_font_listview);
                    listView.setAdapter(clockDynamicFragmentAdapter);
                    listView.setOnItemClickListener(mClockFontTypeOnItemClickListener);
                } else if ("gridview".equals(settingsItemDynamicFragment.getViewType())) {
                    View colorTable_layout = mInflater.inflate(R.layout.fragment_clock_color, null);
                    if (scrollView_linearlayout != null) {
                        scrollView_linearlayout.addView(colorTable_layout);
                    }

                    ExpandableGridView gridView = (ExpandableGridView) colorTable_layout.findViewById(R.id.clock_color_gridview);

                    String selectedDialGroup = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedGroup();
                    int colorTableSize = 0;
                    // A null color list for the dial group leaves the size at 0, so the grid keeps
                    // its one-line layout.
                    if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorList(selectedDialGroup) != null) {
                        ArrayList<Color> colorList = SettingsParser.getInstance().
                                getSettingsClockPreviewInfo().getColorList(selectedDialGroup);
                        if (colorList != null) {
                            colorTableSize = colorList.size();
                        }
                    }

                    Log.d(TAG, "dialGroup : " + selectedDialGroup + ", colorTable_size : " + colorTableSize);
                    // More than 6 colors switch the grid to 5 columns at the two-line height; 8
                    // colors give one row of 5 and one of 3.
                    if (colorTableSize > 6) {
                        ViewGroup.LayoutParams mLayoutParams = gridView.getLayoutParams();
                        mLayoutParams.height = (int) mContext.getResources().getDimension(R.dimen.clocks_clock_color_gridview_2line_height);
                        gridView.setLayoutParams(mLayoutParams);
                        gridView.setNumColumns(5);
                    }

                    // One color adapter is shared across rebuilds; reusing it points it at the new
                    // dial group and reloads its colors, which the dial click handler relies on.
                    if (mColorAdapter == null) {
                        mColorAdapter = new ClockColorAdapter(mContext, selectedDialGroup);
                    } else {
                        mColorAdapter.setGroup(selectedDialGroup);
                        mColorAdapter.setColors();
                    }
                    gridView.setAdapter(mColorAdapter);

                    gridView.setOnItemClickListener(mClockFontColorOnItemClickListener);
                }
            }
        } else {
            Log.e(TAG, "mSettingsItemDynamicFragmentList is null!!!");
        }
        return view;
    }

    public static HashMap<Integer, String> getEditHistory() {
        // Returns the static map itself, not a copy, so changes made through it are seen by every
        // adapter.
        return mEditHistory;
    }
}
