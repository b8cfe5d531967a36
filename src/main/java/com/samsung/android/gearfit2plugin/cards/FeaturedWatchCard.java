/*
 * Builds one horizontally scrolling card that lists watch face promotions, and switches it between
 * three panes: the list, a progress layout, and a clickable element layout holding a status text.
 * onCreateView inflates the layout, wires the listeners, picks a rotating title pair and starts
 * the presenter on a worker thread. The FeaturedInterface.View callbacks (setAdapter,
 * setViewDownloadCase, setViewErrorCase, clear) can be called from any thread, because each one
 * only posts a message to a main-looper Handler. That Handler then changes the views on the UI
 * thread.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.featured.FeaturedInterface;
import com.samsung.android.gearfit2plugin.activity.featured.FeaturedPresenter;
import com.samsung.android.gearfit2plugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.gearfit2plugin.commonui.UIUtils;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreConfig;
import com.samsung.android.gearfit2plugin.pm.webstore.MobileWebStoreUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.WatchFacePromotion;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// This implements a GearCard which shows "Featured Watch Face"
@SuppressWarnings("Convert2Diamond")
public class FeaturedWatchCard extends GearCardCollection implements FeaturedInterface.View<WatchFacePromotion> {

    private static final String TAG = "FeaturedWatchCard";
    private static final String FIT2_PLUGIN_NAME = "gearfit2plugin";

    /**
     * Preference file and key holding the title rotation state, which updateTitle reads and then
     * advances.
     */
    private static final String FEATURED_CARD_PREF_NAME = "featured_card_pref";
    private static final String FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS = "featured_watch_change_status";

    /**
     * Title rotation states: ONE, TWO and THREE each select one title/subtitle pair and store the
     * next state, while INIT only stores ONE.
     */
    private static final int CHANGED_STATUS_INIT = 0;
    private static final int CHANGED_STATUS_ONE = 1;
    private static final int CHANGED_STATUS_TWO = 2;
    private static final int CHANGED_STATUS_THREE = 3;

    /**
     * Message codes for mHandler. Each code maps to one private view method that runs on the main
     * thread.
     */
    private static final int FEATURED_SET_ADAPTER = 0;
    private static final int FEATURED_SET_DOWNLOAD_CASE = 1;
    private static final int FEATURED_SET_ERROR_CASE = 2;
    private static final int FEATURED_SET_VISIBLE = 3;

    /**
     * Values passed to setViewErrorCase. Any other value still changes pane visibility but leaves
     * the element text as it was.
     */
    private static final int ERROR_TYPE_NO_DATA = 0;
    private static final int ERROR_TYPE_REFERESH = 1;

    private View mFeaturedWatchView;

    /**
     * Latest promotions list. It is written in setAdapter on the caller's thread and read on the
     * main thread by setFeaturedWatchAdapter and SpacesItemDecoration.
     */
    private ArrayList<WatchFacePromotion> mWatchFaceInfo;
    private RelativeLayout mElementLayout;
    private RelativeLayout mProgressLayout;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private TextView mElementTextView;
    private RecyclerView mRecyclerView = null;
    private Context mContext;
    /**
     * Cached spacing in pixels from getMarginBetweenItems; it is null until first computed.
     */
    private Integer marginBetweenItems = null;
    private FeaturedInterface.Presenter mFeaturedPresenter;
    private FeaturedWatchAdapter mFeaturedWatchAdapter;

    // View Handler
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the main looper, so views are touched only on the UI thread
            // whatever thread posted the message. msg.obj carries a boxed Integer error type or a
            // Boolean visibility, which the casts below unbox.
            switch (msg.what) {
                case FEATURED_SET_ADAPTER: {
                    setFeaturedWatchAdapter();
                    break;
                }
                case FEATURED_SET_DOWNLOAD_CASE: {
                    setDownloadCase();
                    break;
                }
                case FEATURED_SET_ERROR_CASE: {
                    int errorType = (int) msg.obj;
                    setErrorCase(errorType);
                    break;
                }
                case FEATURED_SET_VISIBLE: {
                    boolean isVisible = (boolean) msg.obj;
                    setVisibleView(isVisible);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView()");

        // mContext must be set before init(), because init inflates with it and reads preferences
        // through updateTitle.
        this.mContext = context;
        init();
        handleUnfocusedAccessibilityEvents();
        final GearCard card1 = new GearCard("Featured Watch Card", 1000);
        card1.cardView = mFeaturedWatchView;
        // The constructed presenter is not kept here: mFeaturedPresenter is assigned only through
        // setPresenter. The start thread below dereferences it, so it must be set before that
        // thread runs.
        new FeaturedPresenter(this, mContext, 0);
        PresenterStartTask presenterStartTask = new PresenterStartTask();
        // start() runs off the main thread, and its results come back through the View callbacks,
        // which post to mHandler.
        new Thread(presenterStartTask, "FeaturedWatch::start").start();
        Log.d(TAG, "onCreateView() ends");
        // Returns a one-element set holding the card whose view is the inflated layout.
        return new HashSet<GearCard>() {{
            add(card1);
        }};
    }

    public void init() {
        Log.d(TAG, "init()");
        mFeaturedWatchView = LayoutInflater.from(mContext).inflate(R.layout.card_featured_watch, null);
        mRecyclerView  = mFeaturedWatchView.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());
        mRecyclerView.addItemDecoration(new SpacesItemDecoration());
        // Returning false leaves the touch event unconsumed, so the RecyclerView still receives it
        // and scrolls.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListner();
                return false;
            }
        });
        LargeSizeTextView viewMoreBtn = mFeaturedWatchView.findViewById(R.id.featured_card_view_more_button);
        viewMoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_LINK);
                // When isSamsungDevice is true, GalaxyApps opens a category page; inside the fit2
                // plugin package, a store-version check picks the numeric mode argument. Otherwise
                // the card opens GalaxyApps in the plugin package, or the web store at the clock
                // category outside it.
                if (HostManagerUtils.isSamsungDevice()) {
                    if (isFit2Plugin()) {
                        if (HostManagerUtils.isAvailableSamsungAppsVersion(mContext, 4_20_0000_00)) {
                            new GalaxyApps(mContext, 14, "samsungapps://categorylist/0000004252" + File.separator, null, PMConstant.WATCH_CARD_BUTTON_LOGGING);
                        } else {
                            new GalaxyApps(mContext, 13, "samsungapps://categorylist/0000004252" + File.separator, null, PMConstant.WATCH_CARD_BUTTON_LOGGING);
                        }
                    } else {
                        new GalaxyApps(mContext, 14, PMConstant.WATCH_CARD_BUTTON_LOGGING);
                    }
                } else {
                    Log.d(TAG, "is NON - Samsung device so opening Web Store");
                    if (isFit2Plugin()) {
                        new GalaxyApps(mContext, 9);
                    } else {
                        MobileWebStoreConfig config = new MobileWebStoreConfig(mContext);
                        config.setCategoryID(GlobalConst.SAMSUNGAPPS_CATEGORY_ID_CLOCK); // watchface category
                        MobileWebStoreUtils.openWebStoreForNonSamsung(mContext, config);
                    }
                }
            }
        });
        mElementLayout = mFeaturedWatchView.findViewById(R.id.featured_card_element_layout);
        mElementLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A retry runs on a new worker thread only when a network is connected. Without
                // one, a toast is shown and the current pane stays as it is.
                if (HostManagerUtils.isConnectNetwork(mContext)) {
                    PresenterRetryTask presenterRetryTask = new PresenterRetryTask();
                    new Thread(presenterRetryTask, "FeaturedWatch::retry").start();
                } else {
                    Toast.makeText(mContext, R.string.banner_card_error_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mProgressLayout = mFeaturedWatchView.findViewById(R.id.featured_card_progress_layout);
        ProgressBar progressBar = mFeaturedWatchView.findViewById(R.id.progress_bar);
        // Tints the indeterminate spinner with the primary color.
        UIUtils.setColorFilter(mContext.getResources().getColor(R.color.gm_color_primary), progressBar.getIndeterminateDrawable());
        mTitleTextView = mFeaturedWatchView.findViewById(R.id.featured_watch_title);
        mSubTitleTextView = mFeaturedWatchView.findViewById(R.id.featured_watch_sub_title);
        mElementTextView = mFeaturedWatchView.findViewById(R.id.featured_card_element_text);
        // Picks this creation's title pair and advances the stored rotation state.
        updateTitle();
    }

    private void handleUnfocusedAccessibilityEvents() {
        mFeaturedWatchView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                Log.d(TAG, "onRequestSendAccessibilityEvent event: " + event.toString());
                int eventType = event.getEventType();
                // Only scroll events are filtered. Such an event is dropped (returning false stops
                // it propagating) unless one of the card's six views holds accessibility focus;
                // every other event type goes to the default behavior.
                if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    if (!mRecyclerView.isAccessibilityFocused() && !mElementLayout.isAccessibilityFocused()
                            && !mElementTextView.isAccessibilityFocused() && !mFeaturedWatchView.isAccessibilityFocused()
                            && !mSubTitleTextView.isAccessibilityFocused() && !mTitleTextView.isAccessibilityFocused()) {
                        Log.d(TAG, "onRequestSendAccessibilityEvent unwanted event!");
                        return false;
                    }
                }
                return super.onRequestSendAccessibilityEvent(host, child,
                        event);
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Presenter teardown runs before the view and context are cleared. setFeaturedWatchAdapter
        // checks mContext for null, so an adapter message handled after this is skipped.
        mFeaturedPresenter.onDestroy();
        mFeaturedWatchView = null;
        mContext = null;
    }

    @Override
    public void setAdapter(ArrayList<WatchFacePromotion> mDataList) {
        // Copies the caller's list, so later changes to that list don't reach the adapter; the
        // view work is deferred to the main thread.
        mWatchFaceInfo = new ArrayList<>(mDataList);
        // Have to set Featured Watch Adapter in View Handler
        mHandler.sendEmptyMessage(FEATURED_SET_ADAPTER);
    }

    private void setFeaturedWatchAdapter() {
        Log.d(TAG, "setFeaturedWatchAdapter() mFeaturedWatchAdapter: " + mFeaturedWatchAdapter);
        // The first call shuffles the list once and builds a horizontal layout manager and
        // adapter. Later calls hand the new list, unshuffled, to the existing adapter and refresh
        // every item.
        if (mContext != null && mRecyclerView != null) {
            // Shows the list and hides both the progress and element panes.
            setVisibleView(true);
            if (mFeaturedWatchAdapter != null) {
                mFeaturedWatchAdapter.updateDataSet(mWatchFaceInfo);
                mFeaturedWatchAdapter.notifyDataSetChanged();
            } else {
                Collections.shuffle(mWatchFaceInfo);
                mFeaturedWatchAdapter = new FeaturedWatchAdapter(mWatchFaceInfo, mFeaturedPresenter, mContext);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mFeaturedWatchAdapter);
            }
        } else {
            Log.d(TAG, "mListView is null");
        }
    }

    @Override
    public void setViewDownloadCase() {
        mHandler.sendEmptyMessage(FEATURED_SET_DOWNLOAD_CASE);
    }

    private void setDownloadCase() {
        Log.d(TAG, "setDownloadCase()");
        // Shows the spinner in place of the element layout; the list's visibility is left
        // unchanged.
        mElementLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewErrorCase(int type) {
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_ERROR_CASE;
        msg.obj = type;
        mHandler.sendMessage(msg);
    }

    private void setErrorCase(int type) {
        Log.d(TAG, "setErrorCase() - " + type);
        // Shows the element layout as the tap target for retry, with the spinner hidden.
        mElementLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        if (type == ERROR_TYPE_NO_DATA)
            mElementTextView.setText(R.string.featured_card_watch_face_no_data);
        else if (type == ERROR_TYPE_REFERESH)
            mElementTextView.setText(R.string.featured_card_refresh);
    }

    @Override
    public void clear() {
        // Posts visibility false, which hides the list and shows the element layout.
        Message msg = Message.obtain();
        msg.what = FEATURED_SET_VISIBLE;
        msg.obj = false;
        mHandler.sendMessage(msg);
    }

    private void setVisibleView(boolean visible) {
        Log.d(TAG, "setVisibleView() - " + visible);
        // The list and the element layout are always set opposite to each other, and progress is
        // always hidden. For example, false leaves only the element layout visible.
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mElementLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPresenter(FeaturedInterface.Presenter mPresenter) {
        Log.d(TAG, "inside setPresenter() + " + mPresenter);
        mFeaturedPresenter = mPresenter;
    }

    private void updateTitle() {
        // A missing preference reads as ONE, so a first run shows the second pair and stores TWO.
        // The next creation shows the third pair and stores THREE, then the first pair and stores
        // ONE, repeating every three creations. A stored INIT keeps the layout's own text and just
        // stores ONE, and an unknown value changes nothing.
        int titleState = HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_ONE);
        Log.d(TAG, "updateTitle(): Current watch title state - " + titleState);
        switch (titleState) {
            case CHANGED_STATUS_INIT: {
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            }
            case CHANGED_STATUS_THREE: {
                mTitleTextView.setText(R.string.featured_card_watch_face_title_1);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_1);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            }
            case CHANGED_STATUS_ONE: {
                mTitleTextView.setText(R.string.featured_card_watch_face_title_2);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_2);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_TWO);
                break;
            }
            case CHANGED_STATUS_TWO: {
                mTitleTextView.setText(R.string.featured_card_watch_face_title_3);
                mSubTitleTextView.setText(R.string.featured_card_watch_face_sub_3);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME, FEATURED_CARD_PREF_KEY_WATCH_CHANGE_SATUS, CHANGED_STATUS_THREE);
                break;
            }
        }
    }

    /**
     * Records the last horizontal scroll direction and logs it to SALogUtil when scrolling stops.
     */
    public class RecyclerViewListener extends RecyclerView.OnScrollListener {
        private final int FEATURED_SCROLL_PREVIOUS = 0;
        private final int FEATURED_SCROLL_NEXT = 1;

        private int mScrollDirection;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // canVerticalScroll is called with false on every state change and with true again for
            // SETTLING and IDLE, so only the dragging state leaves it false.
            canVerticalScroll(false);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canVerticalScroll(true);
                // mScrollDirection starts at PREVIOUS, so an idle state reached before any
                // movement is logged as previous.
                if (mScrollDirection == FEATURED_SCROLL_NEXT) {
                    Log.v(TAG, "Featured watchface scroll to next");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_NEXT);
                } else {
                    Log.v(TAG, "Featured watchface scroll to previous");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_WATCH_CARD_PREVIOUS);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                canVerticalScroll(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dx of zero keeps the last recorded direction.
            if (dx > 0) {
                mScrollDirection = FEATURED_SCROLL_NEXT;
            } else if (dx < 0) {
                mScrollDirection = FEATURED_SCROLL_PREVIOUS;
            }
        }
    }

    /**
     * Sets per-item margins for the horizontal list: one or two items are spaced from the screen
     * width, and three or more use fixed margin dimensions.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int marginItemCount;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int itemCount = parent.getAdapter().getItemCount();
            Log.d(TAG, "total number of items: " + itemCount);
            int itemPosition = parent.getChildLayoutPosition(view);

            int featuredCardListViewMarginRight = (int) mContext.getResources().getDimension(R.dimen.featured_card_listview_margin_right);

            if (itemCount == 1) {
                int spacing = getMarginBetweenItems(mContext, itemCount);
                // The list's right margin dimension, truncated to int by the cast, is subtracted
                // on both sides of the single item.
                spacing = spacing - featuredCardListViewMarginRight;
                outRect.left = spacing;
                outRect.right = spacing;
            } else if (itemCount == 2) {
                int mSpace = getMarginBetweenItems(mContext, itemCount);
                int featuredCardListViewMarginRight2 = mContext.getResources().getDimensionPixelSize(R.dimen.featured_card_listview_margin_right);
                // The first item gets the reduced gap on its left and the full gap toward the
                // second item. The second item gets only a reduced right gap.
                if (itemPosition == 0) {
                    outRect.left = mSpace - featuredCardListViewMarginRight2;
                    outRect.right = mSpace;
                } else if (itemPosition == 1) {
                    outRect.right = mSpace - featuredCardListViewMarginRight2;
                }
            } else if (itemCount >= 3) {
                if (itemPosition == 0) {
                    // The first item uses the list margin on its left and the item margin on its
                    // right.
                    outRect.left = featuredCardListViewMarginRight;
                    outRect.right = mContext.getResources().getDimensionPixelSize(R.dimen.featured_card_item_watch_margin_right);
                } else {
                    // The last position is found from mWatchFaceInfo's size. It gets the list
                    // margin on the right instead of the item margin.
                    if (itemPosition == (mWatchFaceInfo.size() - 1)) {
                        outRect.right = featuredCardListViewMarginRight;
                    } else
                        outRect.right = mContext.getResources().getDimensionPixelSize(R.dimen.featured_card_item_watch_margin_right);
                }
            }
        }

        private int getMarginBetweenItems(Context context, int itemCount) {

            // Reuses the cached value only when the item count matches the one it was computed
            // for.
            if (marginBetweenItems != null && marginItemCount == itemCount) {
                return marginBetweenItems;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics give the full physical display width, including system decoration
            // areas.
            display.getRealMetrics(metrics);

            // Example: a 1080 px display with 300 px images and 2 items gives 1080 - 600 = 480,
            // then 480 / 3 gaps = 160 px after integer division.
            int contentPadding = metrics.widthPixels - (itemCount * context.getResources().getDimensionPixelSize(R.dimen.featured_card_item_watch_image_size));
            // Cached until a later call passes a different itemCount.
            marginBetweenItems = contentPadding / (itemCount + 1);
            marginItemCount = itemCount;

            return marginBetweenItems;
        }
    }

    private boolean isFit2Plugin() {
        // True when the package name contains FIT2_PLUGIN_NAME; the view-more click handler uses
        // it to choose which store entry point to open.
        return mContext.getPackageName().contains(FIT2_PLUGIN_NAME) ? true : false;
    }

    class PresenterStartTask implements Runnable {

        @Override
        public void run() {
            // Runs on the thread started in onCreateView, so mFeaturedPresenter must already be
            // set.
            mFeaturedPresenter.start();
        }
    }

    class PresenterRetryTask implements Runnable {

        @Override
        public void run() {
            // Runs on a thread started by an element layout tap, only after a network check has
            // passed.
            mFeaturedPresenter.retry();
        }
    }
}
