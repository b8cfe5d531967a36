/*
 * Builds a tab strip in the activity's TabHost, one tab per library list type, and reports tab
 * changes to a listener as that list type. The constructor picks the list types from
 * LIBRARY_ITEM_IDS and the device manager's checks, and adds them in order to mTabIds. Tab
 * position i therefore holds list type mTabIds.get(i), and each tab's tag is that type's decimal
 * string. On a change the listener receives the parsed tag, the strip scrolls to center the
 * selected tab, and, on API 21 and later, TabTalkBack rewrites the spoken descriptions and delays
 * focus moves. Reflection on TabHost's current index stops the first addTab from selecting a tab,
 * so the first selection comes from setTabSelected.
 */
package com.samsung.accessory.goproviders.samusictransfer.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.utils.ListUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TabController {

    static final String TAG = "TabController";

    /**
     * Order here is tab order; each value reaches ListUtils for the title and the listener as the
     * list type.
     */
    private static final int LIBRARY_ITEM_IDS[] = {
      65540,
      1114113,
      65538,
      65539,
      65543,
    };

    private final Activity mActivity;

    private final TabHost mTabHost;

    /**
     * Reassigned in the constructor; indexOf on it turns a list type into a widget position,
     * giving -1 for a type with no tab.
     */
    private List<Integer> mTabIds = new ArrayList<Integer>();

    /**
     * Stays 0 until the first tab change, and then holds the parsed tag of the selected tab.
     */
    private int mCurrentTabId;

    private OnTabSelectedItemChangedListener mOnTabSelectedItemListener;

    private TabTalkBack mTalkBack;

    public interface OnTabSelectedItemChangedListener {
        void onTabSelectedItemChanged(int listType);
    }

    public TabController(Activity activity) {
        mActivity = activity;
        mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
        // setup() must come before addTab, and the change listener is set before tabs exist so
        // that every later selection reaches it.
        mTabHost.setup();

        mTabHost.setOnTabChangedListener(mOnTabChangeListener);
        TabWidget tabWidget = mTabHost.getTabWidget();
        tabWidget.setFocusable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTalkBack = new TabTalkBack(activity, mTabHost);
        }

        // TabHost's addTab selects tab 0 only while its index is -1, so an out-of-range marker
        // keeps the tabs unselected while they are added.
        resetCurrentTab(Integer.MAX_VALUE);

        mTabIds = new ArrayList<Integer>();
        // With no device manager, mTabIds stays empty and no tab is added.
        DeviceManager deviceManager = DeviceManager.getInstance(activity);
        if (deviceManager != null) {
            // The first id is replaced by 1048580 when the music check fails, and 65543 is skipped
            // entirely when the device check fails, so there can be four or five tabs.
            for (int itemId : LIBRARY_ITEM_IDS) {
                switch(itemId) {
                    case 65540:
                        // Without Samsung Music the alternative list type is used
                        if (!deviceManager.hasSamsungMusic()) {
                            itemId = 1048580;
                        }
                        break;
                    case 65543:
                        if (!deviceManager.isSamsungDevice()) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                mTabIds.add(itemId);
            }
        }

        for(int id : mTabIds) {
            addTabInternal(id);
        }

        if (mTalkBack != null) {
            // -1 means no tab gets a second pass; every tab gets its "n of count" description.
            mTalkBack.setTabsTts(-1);
        }
    }

    public void setOnTabSelectedItemChangedListener(OnTabSelectedItemChangedListener listener) {
        mOnTabSelectedItemListener = listener;
    }

    private void addTabInternal(int type) {
        final int listTextId = ListUtils.getListTypeTextResId(type);

        // Inflated with no parent; TabHost attaches the indicator as a child of its TabWidget.
        View tabIndicator = mActivity.getLayoutInflater().inflate(R.layout.music_transfer_tab_widget, null);
        final TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(listTextId);

        // The tag is the list type as a string, which onTabChanged parses back with
        // Integer.parseInt.
        final TabHost.TabSpec spec = mTabHost.newTabSpec(Integer.toString(type)).setIndicator(tabIndicator);
        spec.setContent(new DummyTabFactory(mActivity));
        mTabHost.addTab(spec);

        // findPosition succeeds because the constructor fills mTabIds completely before adding any
        // tab.
        View tabWidgetView = mTabHost.getTabWidget().getChildAt(findPosition(type));
        tabWidgetView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                }
        });
        tabWidgetView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    return false;
                }
        });
    }

    private int findPosition(int type) {
        return mTabIds.indexOf(type);
    }

    public final void setTabSelected(int type) {
        int position = findPosition(type);
        // A type with no tab falls back to the first tab.
        setTabSelectedInternal(position < 0 ? 0 : position);
        if (mTalkBack != null) {
            mTalkBack.speechCurrentTab();
        }
    }

    private void setTabSelectedInternal(int index) {
        // TabHost skips closing the previous tab only when its index is -1, so the out-of-range
        // marker must be cleared before the first real selection.
        if (mTabHost.getCurrentTab() == Integer.MAX_VALUE) {
            resetCurrentTab(-1);
        }
        mTabHost.setCurrentTab(index);

        int tabCount = mTabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final TextView title = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            // Only the selected index is bold; every other title is set back to normal weight.
            title.setTypeface(Typeface.create(title.getTypeface(), i == index ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    private TabHost.OnTabChangeListener mOnTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabTag) {
            // A change delivered after the activity is destroyed is ignored, so no views or
            // listeners are touched.
            if (mActivity.isDestroyed()) {
                return;
            }
            int currentTabCount = mTabIds.size();
            if (mTalkBack != null) {
                // mCurrentTabId still holds the previous tab here, so this refreshes the tab being
                // left. On the first change, position -1 yields no view and the call does nothing.
                mTalkBack.setTabViewTts(findPosition(mCurrentTabId), currentTabCount);
            }
            // Tabs lose focusability now and regain it only in the delayed runnable; without
            // TabTalkBack they stay unfocusable until setFocusable is called.
            changeFocus(false);

            mCurrentTabId = Integer.parseInt(tabTag);
            if (mOnTabSelectedItemListener != null) {
                mOnTabSelectedItemListener.onTabSelectedItemChanged(mCurrentTabId);
            }

            // Posting defers the scroll until after this change has been handled.
            mTabHost.post(new Runnable() {
                @Override
                public void run() {
                    scrollSelector();
                }
            });
            if (mTalkBack != null) {
                mTalkBack.setTabViewTts(findPosition(mCurrentTabId), currentTabCount);
                // After 300 ms, focus moves forward into the content area before the tabs become
                // focusable again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTabHost.getTabContentView().requestFocus(View.FOCUS_FORWARD);
                        changeFocus(true);
                    }
                }, 300);
            }
        }
    };

    private void changeFocus(boolean capable) {
        int tabCount = mTabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            mTabHost.getTabWidget().getChildAt(i).setFocusable(capable);
        }
    }

    private void scrollSelector() {
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mActivity.findViewById(R.id.horizontal_tab_scroll);
        if (horizontalScrollView == null) {
            return;
        }

        int tabScrollWidth = horizontalScrollView.getWidth();
        View currentTabView = mTabHost.getCurrentTabView();

        if (currentTabView != null) {
            // Centers the tab in the scroll view: for width 1080, tab left 900 and tab width 200,
            // it scrolls to 900 - (1080 - 200) / 2 = 460.
            int stopPosition = currentTabView.getLeft();
            int selectorWidth = currentTabView.getWidth();
            stopPosition -= (tabScrollWidth - selectorWidth) / 2;
            horizontalScrollView.smoothScrollTo(stopPosition, horizontalScrollView.getScrollY());

        }
    }

    /**
     * Gives each tab an empty View with zero minimum size, so the TabHost content area shows
     * nothing of its own.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public void setFocusable(boolean focusable, boolean clearFocus) {
        // Focus moves into the content area only when the tabs are being made focusable and a
        // clear was asked for.
        if (focusable && clearFocus) {
            mTabHost.getTabContentView().requestFocus(View.FOCUS_FORWARD);
        }
        int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCount; i++) {
            mTabHost.getTabWidget().getChildAt(i).setFocusable(focusable);
        }
    }

    // Writes TabHost's private current tab index through reflection
    private void resetCurrentTab(int index) {
        // Each failure is only logged and leaves TabHost's index unchanged.
        try {
            Field currentTab = mTabHost.getClass().getDeclaredField("mCurrentTab");
            currentTab.setAccessible(true);
            currentTab.setInt(mTabHost, index);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "resetCurrentTab() - NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "resetCurrentTab() - IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "resetCurrentTab() - IllegalAccessException");
        }
    }

    /**
     * Sets each tab's content description to its title plus its "n of count" position, and
     * announces the current tab by sending a focused accessibility event after a delay.
     */
    private static final class TabTalkBack {

        private static final int INVALID_POSITION = -1;

        private static final String COMMA = ", ";

        private final Context mContext;
        private final TabHost mTabHost;
        private final Handler mHandler = new Handler();
        private Runnable mAccessibilityEventRunnable;

        public TabTalkBack(Context context, TabHost tabHost) {
            mContext = context;
            mTabHost = tabHost;

            setAccessibilityEventRunnable(new Runnable() {
                @Override
                public void run() {
                    final View currentTabView = mTabHost.getCurrentTabView();
                    if (currentTabView != null) {
                        currentTabView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                }
            });
        }

        private void setTabsTts(int currentTab) {
            int tabCount = mTabHost.getTabWidget().getTabCount();
            for (int i = 0; i < tabCount; i++) {
                setTabViewTts(i, tabCount);
            }
            // After all tabs are set, a valid currentTab is written once more.
            if (currentTab > -1) {
                setTabViewTts(currentTab, tabCount);
            }
        }

        private void setTabViewTts(int position, int tabCount) {
            View tabView = mTabHost.getTabWidget().getChildTabViewAt(position);
            // Positions outside the widget, such as -1, give a null child and are skipped.
            if (tabView == null) {
                return;
            }

            final TextView title = (TextView) tabView.findViewById(R.id.title);
            final CharSequence titleText = title.getText();
            tabView.setContentDescription(getTabTts(titleText, position, tabCount));
        }

        private String getTabTts(CharSequence tabTitle, int position, int tabCount) {
            // The tts_tab text with the title is joined by ", " to the order text.
            return String.format(mContext.getString(R.string.tts_tab), tabTitle) + COMMA + getTabOrderText(position, tabCount);
        }

        private String getTabOrderText(int position, int tabCount) {
            // Position is zero-based, so the third of five tabs passes 3 and 5 to tts_tab_n_of_n.
            return String.format(mContext.getString(R.string.tts_tab_n_of_n), (position+1), tabCount);
        }

        private void speechCurrentTab() {
            // Each call queues another run of the same runnable, 1000 ms later.
            mHandler.postDelayed(mAccessibilityEventRunnable, 1000);
        }

        private void setAccessibilityEventRunnable(Runnable runnable) {
            mAccessibilityEventRunnable = runnable;
        }
    }
}
