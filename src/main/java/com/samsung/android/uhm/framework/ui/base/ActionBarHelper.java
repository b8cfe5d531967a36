/*
 * Builds a custom action bar from one inflated layout and lets the screen change it afterwards.
 * The constructor inflates the layout, finds its title, up button, spinner and button and switch
 * containers, and gets the activity's support action bar; createActionBar then installs that
 * layout as the bar's custom view. Later calls edit those same views in place: buttons and
 * dividers go into one container, switches into another, and the spinner is filled from device
 * menu items whose labels are chosen by refactorSpinnerItemList. A tap on the up-button area calls
 * the registered ActionBarListener, so setActionBarListener must be called before the user can tap
 * it.
 */
package com.samsung.android.uhm.framework.ui.base;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButton;
import com.samsung.android.uhm.framework.ui.actionbar.ActionBarButtonView;
import com.samsung.android.uhm.framework.ui.drawermenu.SpinnerMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Action Bar
 */
public class ActionBarHelper {
    private static String TAG = ActionBarHelper.class.getSimpleName();
    private CustomSpinner mSpinner;
    private ArrayAdapter<CustomSpinner.AdapterItem> mSpinnerAdapter;
    private Context mContext;
    private RelativeLayout mButtonLayout;
    private LinearLayout mActionBarButtonContainer;
    private LinearLayout mActionBarSwitchContainer;
    private View mActionBarLayout;
    private ImageView mSpinnerArrow;
    private ActionBar mActionBar = null;
    /**
     * Pixel sizes read from dimension resources once in the constructor and rounded to whole
     * pixels; they size the dividers and the icon buttons.
     */
    private final int ACTIONBAR_DIVIDER_WIDTH;
    private final int ACTIONBAR_DIVIDER_HEIGHT;
    private final int ACTIONBAR_BUTTON_MARGIN;
    private final int ACTIONBAR_BUTTON_WIDTH;
    private ImageView mUpButton;
    private LinearLayout mUpButtonLayout;
    private TextView mTitleText;
    private ImageView mImageView;
    /**
     * Only stored and returned through its getter; the code here never reads it for its own
     * layout.
     */
    private boolean mDisableDefaultButton = false;
    private ActionBarListener mActionBarListener;
    /**
     * Decides whether addActionButton puts a divider between consecutive buttons. It starts as
     * true and no setter is shown.
     */
    private boolean mDividerSet = true;
    /**
     * Background used for the button area and for any button without its own background. It is
     * read when createActionBar and addActionButton run, so setActionBarButtonSelectorId has to
     * come before those calls to take effect.
     */
    private int mActionBarButtonSelectorId = R.drawable.action_bar_button_background_selector_transparent;
    /**
     * Attached to the up-button layout by createActionBar; a tap ends in the listener's
     * closeScreen.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            setOriginTitleClick();
        }
    };
    private float mActionButtonTextSize = 15f;

    /**
     * Callback through which the hosting screen closes itself when the up area is tapped.
     */
    public interface ActionBarListener {

        void closeScreen();
    }

    /**
     * Needs a listener from setActionBarListener first, because mActionBarListener is dereferenced
     * without a check.
     */
    public void setOriginTitleClick() {
        mActionBarListener.closeScreen();
    }

    /**
     * The context must be an AppCompatActivity, because the last step casts it to get the support
     * action bar. The layout is inflated without a parent, so it gets one only when
     * createActionBar installs it.
     */
    ActionBarHelper(Context context) {
        mContext = context;
        ACTIONBAR_DIVIDER_WIDTH = Math.round(mContext.getResources().getDimension(
                com.samsung.accessory.goproviders.R.dimen.actionbar_divider_width));
        ACTIONBAR_DIVIDER_HEIGHT = Math.round(mContext.getResources().getDimension(
                com.samsung.accessory.saweather.R.dimen.actionbar_divider_height));
        ACTIONBAR_BUTTON_MARGIN = Math.round(mContext.getResources().getDimension(
                com.samsung.accessory.goproviders.R.dimen.actionbar_button_margin));
        ACTIONBAR_BUTTON_WIDTH = Math.round(mContext.getResources().getDimension(
                com.samsung.accessory.goproviders.R.dimen.actionbar_button_width));
        mActionBarLayout = LayoutInflater.from(mContext).inflate(R.layout.plugin_custom_actionbar,
                null);

        mButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.ly_action_bar_button);

        mActionBarButtonContainer = (LinearLayout) mActionBarLayout
                .findViewById(R.id.ly_action_btn_holder);
        mActionBarSwitchContainer = (LinearLayout) mActionBarLayout
                .findViewById(R.id.ly_action_switch_holder);

        mUpButton = (ImageView) mActionBarLayout.findViewById(
                com.samsung.accessory.saproviders.R.id.action_up_button);
        mUpButtonLayout = (LinearLayout) mActionBarLayout.findViewById(R.id.layout_drawer);
        mTitleText = (TextView) mActionBarLayout.findViewById(R.id.tvActionTitle);
        mImageView = (ImageView) mActionBarLayout.findViewById(R.id.actionbar_welcome_image);
        mSpinner = (CustomSpinner) mActionBarLayout.findViewById(R.id.pluginListSpinner);
        mSpinnerArrow = (ImageView) mActionBarLayout.findViewById(R.id.pluginSpinnerArrow);

        mActionBar = ((AppCompatActivity) mContext).getSupportActionBar();
    }

    /**
     * Call this once after construction. restoreDefaultCustomView must run before the Toolbar
     * check, because the inflated layout has no parent until setCustomView attaches it. On
     * Lollipop and later the Toolbar's content insets are set to zero so the custom view can fill
     * the bar, and elevation is cleared.
     */
    public void createActionBar() {
        mUpButtonLayout.setOnClickListener(mOnClickListener);

        mActionBarButtonContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            // On Jelly Bean MR2 and older, DISPLAY_SHOW_HOME is kept alongside the custom view;
            // newer versions show only the custom view.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            } else {
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            mActionBar.setBackgroundDrawable(new ColorDrawable(mContext.getResources()
                    .getColor(R.color.l_os_actionbar_color)));
        } else {
            Log.i(TAG, "action bar is null");
        }
        restoreDefaultCustomView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewParent parent = mActionBarLayout.getParent();
            if (parent != null && parent instanceof Toolbar) {
                ((Toolbar) parent).setContentInsetsAbsolute(0, 0);
            }
            if (mActionBar != null) {
                mActionBar.setElevation(0);
            }
        }
        mButtonLayout.setBackgroundResource(mActionBarButtonSelectorId);
    }

    /**
     * On KitKat and older, the separate arrow image follows the spinner's visibility, and the
     * spinner background is tinted black with SRC_ATOP.
     */
    public void setSpinnerVisibility(int value) {
        Log.i(TAG, "setSpinnerVisibility()::value = " + value);
        if (mSpinner != null) {
            mSpinner.setVisibility(value);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (mSpinnerArrow != null) {
                mSpinnerArrow.setVisibility(value);
            }
            mSpinner.getBackground().setColorFilter(
                    mContext.getResources().getColor(com.samsung.accessory.goproviders.R.color.black),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Turns device menu items into spinner entries in two passes. The first pass resolves each
     * device's fixed name, first from HostManagerUtils and then from the first registry row, and
     * counts how often each simple name occurs. The second pass picks the label to show. Items
     * with neither an alias nor a fixed name are dropped, so adapterItems can end up shorter than
     * the input. A null or empty input adds nothing.
     */
    public void refactorSpinnerItemList(ArrayList<SpinnerMenuItem> mSpinnerItemList,
            ArrayList<CustomSpinner.AdapterItem> adapterItems) {
        Log.d(TAG, "refactorSpinnerItemList()");
        if (mSpinnerItemList == null || mSpinnerItemList.isEmpty()) return;
        // fixedNames and simpleNames are parallel to mSpinnerItemList, so index i in the second
        // loop refers to the same device in all three lists.
        ArrayList<String> fixedNames = new ArrayList<String>();
        ArrayList<String> simpleNames = new ArrayList<String>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (SpinnerMenuItem spinnerMenuItem : mSpinnerItemList) {
            String deviceId = spinnerMenuItem.getDeviceId();
            String fixedName = HostManagerUtils.getOriginalBTName(deviceId, mContext);
            // If the first lookup gives nothing, the device registry is queried by device id, and
            // only the first matching row's fixed name is used.
            if (TextUtils.isEmpty(fixedName)) {
                List<DeviceRegistryData> registryDataList = new RegistryDbManagerWithProvider()
                        .queryDevicebyDeviceIdRegistryData(deviceId, mContext);
                if (!registryDataList.isEmpty()) {
                    fixedName = registryDataList.get(0).deviceFixedName;
                }
            }

            String simpleBTName = HostManagerUtils.getSimpleBTName(fixedName);
            simpleNames.add((simpleBTName == null) ? "" : simpleBTName);
            fixedNames.add((fixedName == null) ? "" : fixedName);

            // Counts devices per simple name, so the second loop can tell whether a shortened name
            // would be ambiguous.
            Integer value = map.get(simpleBTName);
            if (value == null) {
                map.put(simpleBTName, 1);
            } else {
                map.put(simpleBTName, value + 1);
            }
        }

        for (int i = 0, end = mSpinnerItemList.size(); i < end; i++) {
            String aliasName = mSpinnerItemList.get(i).getDisplayName();
            String fixedName = fixedNames.get(i);
            boolean emptyAlias = TextUtils.isEmpty(aliasName);
            boolean emptyName = TextUtils.isEmpty(fixedName);

            if (!emptyAlias && !emptyName) {
                // name types: 0 = simple name, 1 = alias name, 2 = fixed name
                int type;
                // Both names are compared lowercased and trimmed, and the alias also has Unicode
                // control characters removed. For example, " Gear Fit2 " and "gear fit2" count as
                // equal.
                String equalCheckAlias = aliasName.toLowerCase().trim()
                        .replaceAll("\\p{C}", "");                  // Delete Control characters
                String equalCheckName = fixedName.toLowerCase().trim();

                if (TextUtils.equals(equalCheckAlias, equalCheckName)) {
                    String simpleName = simpleNames.get(i);
                    // When the alias just repeats the fixed name, the simple name is shown only if
                    // it is unique. Two devices that share a simple name get count 2 and keep
                    // their fixed names (type 2), so the user can still tell them apart.
                    if (map.get(simpleName) == 1) {
                        Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i
                                + "), apply simpleName");
                        aliasName = simpleName;
                        type = 0;
                    } else {
                        type = 2;
                    }
                } else {
                    Log.d(TAG, "refactorSpinnerItemList()::mSpinnerItemList(" + i
                            + "), apply aliasName because it is different aliasName and fixedName");
                    type = 1;
                }

                adapterItems.add(new CustomSpinner.AdapterItem(aliasName, fixedName, type));
            } else {
                Log.d(TAG, "refactorSpinnerItemList() Is aliasName empty? " + emptyAlias
                        + " Is fixedName empty? " + emptyName);
                // If only one name exists, it is used: the alias as type 1, or the fixed name as
                // type 2.
                if (!emptyAlias) {
                    adapterItems.add(new CustomSpinner.AdapterItem(aliasName, fixedName, 1));
                } else if (!emptyName) {
                    adapterItems.add(new CustomSpinner.AdapterItem(aliasName, fixedName, 2));
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from scratch on each call. spinner_item lays out the closed spinner and
     * spinner_custom_item the drop-down rows. If the spinner field is null, it is looked up again
     * in the inflated layout.
     */
    public void setSpinner(ArrayList<SpinnerMenuItem> mSpinnerItemList) {
        ArrayList<CustomSpinner.AdapterItem> adapterItems = new ArrayList<>();
        refactorSpinnerItemList(mSpinnerItemList, adapterItems);

        mSpinnerAdapter = new ArrayAdapter<CustomSpinner.AdapterItem>(mContext, R.layout.spinner_item,
                adapterItems);
        mSpinnerAdapter.setDropDownViewResource(R.layout.spinner_custom_item);
        Log.d(TAG, "setSpinner()::mSpinner = " + mSpinner);
        if (mSpinner == null) {
            mSpinner = (CustomSpinner) mActionBarLayout.findViewById(R.id.pluginListSpinner);
        }
        mSpinner.setPopupBackgroundResource(R.drawable.manager_menu_popup_panel);
        mSpinner.setAdapter(mContext, mSpinnerAdapter, adapterItems);
    }

    public void setSpinnerSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Inserting at index 0 puts each new switch ahead of the switches added before it.
     */
    public void addSwitchView(View view) {
        mActionBarSwitchContainer.addView(view, 0);
    }

    /**
     * Reinstalls the inflated layout as the bar's custom view, full width and wrap-content height,
     * after setActionCustomView has put another view there.
     */
    public void restoreDefaultCustomView() {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        setActionCustomView(mActionBarLayout, layoutParams);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void setActionCustomView(View view, ActionBar.LayoutParams layoutParams) {
        if (mActionBar != null) {
            mActionBar.setCustomView(view, layoutParams);
        }
    }

    /**
     * Each divider is a plain View. getButtonByIndex skips these because they are not Buttons, so
     * they never count toward a button index.
     */
    private void addDivider() {
        LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(
                ACTIONBAR_DIVIDER_WIDTH, ACTIONBAR_DIVIDER_HEIGHT);
        divider_params.topMargin = ACTIONBAR_BUTTON_MARGIN;
        divider_params.bottomMargin = ACTIONBAR_BUTTON_MARGIN;

        View mDivider = new View(mContext);
        mDivider.setLayoutParams(divider_params);
        mDivider.setBackgroundResource(R.drawable.manager_divider_ab);
        mActionBarButtonContainer.addView(mDivider);
    }

    /**
     * Each button is inflated and added to the container in argument order. A button with an icon
     * gets the fixed button width; a button with text gets wrap-content width, styled text and
     * side padding. If a button has both, the text settings come later and replace the icon's
     * width. Dividers go only between buttons, so three buttons get two dividers.
     */
    public void addActionButton(ActionBarButton... actionBarButtons) {
        int length = actionBarButtons.length;
        for (int i = 0; i < length; i++) {
            int imgResId;
            ActionBarButtonView mActionBarButton = (ActionBarButtonView) LayoutInflater.from(mContext)
                    .inflate(R.layout.action_bar_button, null);
            mActionBarButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            mActionBarButton.setFocusable(true);

            // A positive background id from the button overrides the shared selector.
            if (actionBarButtons[i].mBtnBackground > 0) {
                mActionBarButton.setBackgroundResource(actionBarButtons[i].mBtnBackground);
            } else {
                mActionBarButton.setBackgroundResource(mActionBarButtonSelectorId);
            }
            mActionBarButtonContainer.addView(mActionBarButton);

            imgResId = actionBarButtons[i].iconResId;
            if (imgResId > 0) {
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ACTIONBAR_BUTTON_WIDTH,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                mActionBarButton.setLayoutParams(mLayoutParams);
                mActionBarButton.setActionIcon(imgResId);
            }
            if (actionBarButtons[i].listener != null) {
                mActionBarButton.setOnClickListener(actionBarButtons[i].listener);
            }
            if (actionBarButtons[i].textResId > 0) {
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mActionBarButton.setLayoutParams(mLayoutParams);
                mActionBarButton.setTextSize(mActionButtonTextSize);
                mActionBarButton.setText(actionBarButtons[i].textResId);
                mActionBarButton
                        .setTextAppearance(mContext, R.style.TextViewActionBarMoreButtonText);
                mActionBarButton.setTextColor(mContext.getResources().getColor(R.color.actionbar_more_button_color));
                mActionBarButton.setPadding(ACTIONBAR_BUTTON_MARGIN, 0, ACTIONBAR_BUTTON_MARGIN, 0);
                mActionBarButton.setAllCaps(actionBarButtons[i].capital);
            }
            if (mDividerSet) {
                if (i != (length - 1)) {
                    addDivider();
                }
            }
        }
    }

    /**
     * Shows the up button with the given image and labels it with the navigate-up string for
     * accessibility.
     */
    public void setActionBarUpButton(int drawableId) {
        if (mUpButton == null) {
            return;
        }
        mUpButton.setVisibility(View.VISIBLE);
        mUpButton.setBackground(null);
        mUpButton.setImageResource(drawableId);
        mUpButton.setContentDescription(mContext.getResources().getString(
                com.samsung.accessory.saweather.R.string.navigate_up));
        float layoutDirection = mContext.getResources().getConfiguration()
                .getLayoutDirection();
        // LAYOUT_DIRECTION_RTL is 1, so the horizontal scale becomes -1 and the image is mirrored
        // for right-to-left layouts.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            mUpButton.setScaleX(layoutDirection * -1);
        }
        setActionBarTitleStartMargin(0);
    }

    /**
     * Hides both the tappable layout and the image, then moves the title: a start margin of 0 dp
     * on Jelly Bean MR2 and older, and 16 dp on newer versions.
     */
    public void hideActionBarUpButton() {
        if (mUpButtonLayout != null) {
            mUpButtonLayout.setVisibility(View.GONE);
        }
        if (mUpButton != null) {
            mUpButton.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.v(TAG, "isVersionLowerThan_KK_OS" + " current version is lower than KK OS");
            setActionBarTitleStartMargin(0);
        } else {
            setActionBarTitleStartMargin(16);
        }
    }
    public void removeAllActionBarButtons() {
        mActionBarButtonContainer.removeAllViews();
        mActionBarSwitchContainer.removeAllViews();
    }
    /**
     * Clears every switch but removes button-container children only from the last one down to
     * index 1, so the first child stays. An empty container leaves the loop at once.
     */
    public void removeActionBarButtons() {
        mActionBarSwitchContainer.removeAllViews();
        for (int i = mActionBarButtonContainer.getChildCount() - 1; i >= 0; i--) {
            if (i == 0) {
                break;
            }
            mActionBarButtonContainer.removeViewAt(i);
        }
    }

    /**
     * Greys out the button at 40% opacity and disables it. Indexes count buttons only, not
     * dividers; an index with no matching button is ignored.
     */
    public void disableActionBarButton(int index) {
        Button button = getButtonByIndex(index);
        if (button != null) {
            button.setAlpha(0.4f);
            button.setEnabled(false);
        }
    }

    public void disableActionBarButtonNoAlpha(int index) {
        Button button = getButtonByIndex(index);
        if (button != null) {
            button.setEnabled(false);
        }
    }

    public void enableActionBarButton(int index) {
        Button button = getButtonByIndex(index);
        if (button != null) {
            button.setAlpha(1.0f);
            button.setEnabled(true);
        }
    }

    /**
     * Walks the container's children and counts only Button instances. With children [button,
     * divider, button], index 1 returns the third child. Returns null when fewer buttons exist
     * than the index needs.
     */
    private Button getButtonByIndex(int btnIndex) {
        Button button = null;
        int buttonCount = mActionBarButtonContainer.getChildCount();

        int index = -1;
        for (int i = 0; i < buttonCount; i++) {
            View child = mActionBarButtonContainer.getChildAt(i);
            if (child instanceof Button) {
                index++;
                if (index == btnIndex) {
                    button = ((Button) child);
                    break;
                }
            }
        }
        return button;
    }

    /**
     * Looks up the button layout again from the inflated view before setting its gravity.
     */
    public void setActionBarTitleGravity(int titleGravity) {
        mButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.ly_action_bar_button);
        mButtonLayout.setGravity(titleGravity);
    }

    /**
     * Adds 16 raw pixels to the requested width, so 200 gives 216. Passing MATCH_PARENT (-1) gives
     * wrap-content width instead of a width of 15.
     */
    public void setActionBarTitleWidth(int mWidth) {
        Log.i(TAG, "setActionBarTitleWidth()");
        mButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.ly_action_bar_button);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth + 16,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        if (mWidth == RelativeLayout.LayoutParams.MATCH_PARENT) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        mButtonLayout.setLayoutParams(params);
    }

    /**
     * Returns the last measured width, which is 0 until a layout pass has measured the view.
     */
    public int getActionBarWidth() {
        int mWidth = mButtonLayout.getMeasuredWidth();
        Log.i(TAG, "getActionBarWidth() : " + mWidth);
        return mWidth;
    }

    public void setActionBarTitleVisibility(int value) {
        Log.i(TAG, "setActionBarTitleVisibility()::value = " + value);
        if (mTitleText != null) {
            mTitleText.setVisibility(value);
        }
    }

    public void setActionBarTitleIcon(int value) {

    }

    /**
     * A null title hides the logo image. Otherwise the title sets both the logo's width and its
     * image, and the visibility passed in is applied.
     */
    public void setActionBarTitleIcon(int value, String title) {
        if (title != null) {
            Log.d(TAG, "setActionBarTitleIcon() - visibility :" + value + ", title : " + title);
            HostManagerUtils.setLayoutWidthForSpinnerLogo(mContext, mImageView, title);
            mImageView.setImageResource(HostManagerUtils.getImageForSpinnerLogo(mContext, title, mImageView));
            mImageView.setVisibility(value);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title from a string resource. The string is also loaded so the accessibility
     * description matches the text.
     */
    public void setActionBarTitle(int resId) {
        Log.i(TAG, "setActionBarTitle()");
        mTitleText.setText(resId);
        setActionBarTitleTalkBack(mContext.getResources().getString(resId));
    }

    public void setActionBarTitleAllCaps(boolean value) {
        Log.i(TAG, "setActionBarTitleFont()::value = " + value);
        if (mTitleText != null) {
            mTitleText.setAllCaps(value);
        }
    }

    /**
     * Also resets the colour to actionbar_title_color, so setActionBarTitleColor must come after
     * this call to last.
     */
    public void setActionBarTitle(String title) {
        Log.i(TAG, "setActionBarTitle()");
        mTitleText.setText(title);
        mTitleText.setTextColor(mContext.getResources().getColor(R.color.actionbar_title_color));
        setActionBarTitleTalkBack(title);
    }

    public void setActionBarTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * The spoken description is the title followed by ", " and the navigate-up string.
     */
    private void setActionBarTitleTalkBack(String string) {
        mTitleText.setContentDescription(string
                + ", " + mContext.getResources().getString(com.samsung.accessory.saweather.R.string.navigate_up));
    }

    /**
     * Caps the title width to the space left after its x position, both containers and a 16-pixel
     * gap. For example, 1080 − (100 + 300 + 0) − 16 gives a maximum of 664. If the result is zero
     * or less, the cap is left as it was. It needs views that are already laid out, since the
     * widths are 0 before that.
     */
    public void setActionBarTitleRightPadding() {
        Log.i(TAG, "setActionBarTitleRightPadding()");
        int width = mActionBarLayout.getWidth() - (
                (int) mTitleText.getX() + mActionBarButtonContainer.getWidth()
                        + mActionBarSwitchContainer.getWidth());
        width = width - 16;

        if (width > 0) {
            mTitleText.setMaxWidth(width);
        }
    }

    public void hideActionBar() {
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }

    public void setActionBarListener(ActionBarListener listener) {
        mActionBarListener = listener;
    }

    /**
     * Moves focus to the button area, for example for keyboard or accessibility navigation.
     */
    public void setFocusOntheRootView() {
        if (mButtonLayout != null) {
            mButtonLayout.requestFocus();
        }
    }

    /**
     * Turns both clicking and focus on or off for the button area as a whole.
     */
    public void setUpButtonClickable(boolean value) {
        if (mButtonLayout != null) {
            mButtonLayout.setClickable(value);
            mButtonLayout.setFocusable(value);
        }
    }

    /**
     * The margin is given in dp and converted to pixels. The title must sit in a RelativeLayout,
     * because its layout params are cast to that type.
     */
    public void setActionBarTitleStartMargin(int startMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleText
                .getLayoutParams();
        params.setMarginStart(HostManagerUtils.convertDpToPx(mContext, startMargin));
        mTitleText.setLayoutParams(params);
    }

    public void setDisabelDefaultButton(boolean value) {
        mDisableDefaultButton = value;
    }

    public boolean getDisableDefaultButton() {
        return mDisableDefaultButton;
    }

    public void setActionBarButtonSelectorId(int resId) {
        mActionBarButtonSelectorId = resId;
    }

    public LinearLayout getActionBarButtonContainer() {
        return mActionBarButtonContainer;
    }

    /**
     * Package-private. It forwards the spinner's own open and close event callbacks to the
     * listener.
     */
    void setSpinnerListener(CustomSpinner.OnSpinnerEventsListener listener) {
        mSpinner.setSpinnerEventsListener(listener);
    }

    /**
     * Calls the spinner's detach hook directly; it does nothing when no spinner was found.
     */
    public void closeSpinner() {
        if (mSpinner != null) {
            mSpinner.onDetachedFromWindow();
        }
    }
}
