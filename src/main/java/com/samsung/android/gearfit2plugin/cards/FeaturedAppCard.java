/*
 * Builds a featured-apps card for a card collection. onCreateView inflates and wires the layout,
 * creates a FeaturedPresenter for this card, and starts the presenter on a background thread. The
 * presenter calls back through the FeaturedInterface.View methods, possibly from that start thread
 * or a retry thread. Each callback only stores data or posts a message, and mHandler applies the
 * actual view change on the main looper. The card switches visibility among the horizontal app
 * list, a progress spinner and a tappable message layout that retries loading. A persisted counter
 * rotates the title and subtitle text each time the view is created.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.samsung.android.gearfit2plugin.pm.GalaxyApps;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.AppInfoPromotion;
import com.samsung.android.hostmanager.constant.PMConstant;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeaturedAppCard extends GearCardCollection implements FeaturedInterface.View {
    private static final String TAG = "FeaturedAppCard";

    private static final String FEATURED_CARD_PREF_NAME = "featured_card_pref";
    private static final String FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS = "featured_app_change_status";

    // Stored title rotation state
    private static final int CHANGED_STATUS_INIT = 0;
    private static final int CHANGED_STATUS_ONE = 1;
    private static final int CHANGED_STATUS_TWO = 2;
    private static final int CHANGED_STATUS_THREE = 3;

    /**
     * Message codes for mHandler. Each public view callback posts one of these so that its view
     * change runs on the main thread.
     */
    private static final int FEATURED_SET_ADAPTER = 0;
    private static final int FEATURED_SET_DOWNLOAD_CASE = 1;
    private static final int FEATURED_SET_ERROR_CASE = 2;
    private static final int FEATURED_SET_VISIBLE = 3;

    // Error type
    private static final int ERROR_TYPE_NO_DATA = 0;
    private static final int ERROR_TYPE_REFERESH = 1;

    private View mFeaturedAppView = null;
    private RecyclerView mRecyclerView = null;
    private FeaturedAppAdapter mFeaturedAppAdapter;
    private FeaturedInterface.Presenter mFeaturedPresenter;
    /**
     * Holds the latest dataset from the presenter. setAdapter writes it on the caller's thread,
     * and the main thread reads it when the adapter message is handled.
     */
    ArrayList<AppInfoPromotion> mAppInfo;

    private RelativeLayout mElementLayout;
    private RelativeLayout mProgressLayout;

    private Context mContext;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private TextView mElementTextView;

    /**
     * Bound to the main looper, so view updates requested from any thread run on the UI thread.
     * msg.obj carries a boxed int error type or a boxed boolean visibility, and each case unboxes
     * it back.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FEATURED_SET_ADAPTER:
                    setFeaturedAppAdapter();
                    break;
                case FEATURED_SET_DOWNLOAD_CASE:
                    setDownloadCase();
                    break;
                case FEATURED_SET_ERROR_CASE:
                    int errorType = (int) msg.obj;
                    setErrorCase(errorType);
                    break;
                case FEATURED_SET_VISIBLE:
                    boolean visible = (boolean) msg.obj;
                    setVisibleView(visible);
                    break;
                default:
                    break;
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

        // mContext must be set before init, because init inflates the views and reads preferences
        // with it.
        mContext = context;
        init();

        final GearCard card = new GearCard("Featured App Card", 2000);
        card.cardView = mFeaturedAppView;
        // The presenter instance isn't stored here. mFeaturedPresenter is assigned only through
        // setPresenter, so the start task relies on that call having already happened.
        new FeaturedPresenter(this, mContext, 1);

        // The presenter starts off the main thread, and its results come back through the View
        // callbacks, which hand the work to mHandler.
        PresenterStartTask startTask = new PresenterStartTask();
        Thread startThread = new Thread(startTask, "FeaturedApp::start");
        startThread.start();

        Log.d(TAG, "onCreateView() ends");

        // Returns a one-element set holding the card, built as an anonymous HashSet subclass with
        // an instance initializer.
        return new HashSet<GearCard>() {
            {
                add(card);
            }
        };
    }

    public void init() {
        Log.d(TAG, "init()");

        // Inflated with a null root, so the XML root's layout params aren't applied until the view
        // is attached somewhere.
        mFeaturedAppView = LayoutInflater.from(mContext).inflate(R.layout.card_featured_app, null);
        mRecyclerView = mFeaturedAppView.findViewById(R.id.recycler_view);
        mRecyclerView.addOnScrollListener(new RecyclerViewListener());
        // Calls onTouchListner and then returns false, so the RecyclerView still receives the
        // event and can scroll.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchListner();
                return false;
            }
        });

        // Block unwanted accessibility events
        handleUnfocusedAccessibilityEvents();

        LargeSizeTextView viewButton = mFeaturedAppView
                .findViewById(R.id.featured_card_view_more_button);
        // Logs an analytics event, then constructs GalaxyApps with mode 5 and the card-button
        // logging tag, without keeping the reference.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_LINK);
                new GalaxyApps(mContext, 5, PMConstant.APPS_CARD_BUTTON_LOGGING);
            }
        });

        mElementLayout = (RelativeLayout) mFeaturedAppView
                .findViewById(R.id.featured_card_element_layout);
        // The message layout doubles as a retry button. With a network connection, the presenter's
        // retry runs on a new thread for each tap. Without one, only a toast appears and nothing
        // is retried.
        mElementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HostManagerUtils.isConnectNetwork(mContext)) {
                    PresenterRetryTask retryTask = new PresenterRetryTask();
                    Thread retryThread = new Thread(retryTask, "FeaturedApp::retry");
                    retryThread.start();
                } else {
                    Toast.makeText(mContext, R.string.banner_card_error_msg,
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        mProgressLayout = (RelativeLayout) mFeaturedAppView
                .findViewById(R.id.featured_card_progress_layout);

        // Tints the spinner's indeterminate drawable with the primary color.
        ProgressBar progressBar = (ProgressBar) mFeaturedAppView.findViewById(R.id.progress_bar);
        UIUtils.setColorFilter(mContext.getResources().getColor(R.color.gm_color_primary),
                progressBar.getIndeterminateDrawable());

        mTitleTextView = (TextView) mFeaturedAppView.findViewById(R.id.featured_app_title);
        mSubTitleTextView = (TextView) mFeaturedAppView.findViewById(R.id.featured_app_sub_title);
        mElementTextView = (TextView) mFeaturedAppView.findViewById(R.id.featured_card_element_text);

        // Must run after the title views are looked up, because updateTitle writes into them.
        updateTitle();
    }

    // Handle unfocused accessibility events
    private void handleUnfocusedAccessibilityEvents() {
        // Drops TYPE_VIEW_SCROLLED events when none of the six listed views holds accessibility
        // focus. All other event types pass to the default delegate, and so do scroll events while
        // one of those views is focused.
        mFeaturedAppView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child,
                    AccessibilityEvent event) {
                Log.d(TAG, "onRequestSendAccessibilityEvent event: " + event.toString());

                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    boolean childOnAccessibilityfocused =
                            mRecyclerView.isAccessibilityFocused() || mElementLayout
                                    .isAccessibilityFocused()
                                    || mElementTextView.isAccessibilityFocused()
                                    || mFeaturedAppView.isAccessibilityFocused()
                                    || mSubTitleTextView.isAccessibilityFocused()
                                    || mTitleTextView.isAccessibilityFocused();

                    if (!childOnAccessibilityfocused) {
                        Log.d(TAG, "onRequestSendAccessibilityEvent unwanted event!");
                        return false;
                    }

                }

                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        mFeaturedPresenter.onDestroy();
        mFeaturedAppView = null;
        mContext = null;
    }

    @Override
    public void setAdapter(ArrayList dataset) {
        // Stores the list reference without copying. If setAdapter is called again before the
        // message is handled, the newer list is the one shown.
        mAppInfo = dataset;
        mHandler.sendEmptyMessage(FEATURED_SET_ADAPTER);
    }

    /**
     * The first call shuffles the list in place and creates a horizontal adapter. Later calls hand
     * the new, unshuffled list to the existing adapter and refresh it. In both paths the list is
     * shown and the spinner and message layouts are hidden.
     */
    private void setFeaturedAppAdapter() {
        Log.d(TAG, "setFeaturedAppAdapter()");
        if (mContext != null && mRecyclerView != null) {
            setVisibleView(true);
            Log.d(TAG, "setFeaturedAppAdapter mFeaturedAppAdapter: " + mFeaturedAppAdapter);
            if (null != mFeaturedAppAdapter) {
                mFeaturedAppAdapter.updateDataSet(mAppInfo);
                mFeaturedAppAdapter.notifyDataSetChanged();
            } else {
                // Shuffling reorders the same list object the presenter passed to setAdapter.
                Collections.shuffle(mAppInfo);
                mFeaturedAppAdapter = new FeaturedAppAdapter(mAppInfo, mFeaturedPresenter, mContext);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                        LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mFeaturedAppAdapter);
            }
        } else {
            Log.d(TAG, "mListView is null");
        }
    }

    @Override
    public void setViewDownloadCase() {
        mHandler.sendEmptyMessage(FEATURED_SET_DOWNLOAD_CASE);
    }

    /**
     * Shows the spinner in place of the message layout. The RecyclerView's visibility is left as
     * it was.
     */
    private void setDownloadCase() {
        Log.d(TAG, "setDownloadCase()");

        mElementLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewErrorCase(int errorType) {
        // errorType is autoboxed into msg.obj and unboxed again in handleMessage.
        Message message = Message.obtain();
        message.what = FEATURED_SET_ERROR_CASE;
        message.obj = errorType;
        mHandler.sendMessage(message);
    }

    /**
     * Any errorType other than the two known codes still shows the message layout but keeps its
     * previous text.
     */
    private void setErrorCase(int errorType) {
        Log.d(TAG, "setErrorCase() - " + errorType);
        mElementLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        if (errorType == ERROR_TYPE_NO_DATA) {
            mElementTextView.setText(R.string.featured_card_app_no_data);
        } else if (errorType == ERROR_TYPE_REFERESH) {
            mElementTextView.setText(R.string.featured_card_refresh);
        }
    }

    @Override
    public void clear() {
        Message message = Message.obtain();
        message.what = FEATURED_SET_VISIBLE;
        message.obj = false;
        mHandler.sendMessage(message);
    }

    /**
     * true shows the list and hides the spinner and message. false hides the list and spinner and
     * shows the message layout.
     */
    private void setVisibleView(boolean visible) {
        Log.d(TAG, "setVisibleView() - " + visible);
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mElementLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPresenter(Object presenter) {
        Log.d(TAG, "inside setPresenter() + " + presenter);
        // The cast accepts only a FeaturedPresenter or a subclass. Any other object throws
        // ClassCastException.
        mFeaturedPresenter = (FeaturedPresenter) presenter;
    }

    /**
     * Calls canVerticalScroll(false) on every state change and true again on SETTLING or IDLE, so
     * only the dragging state leaves it false. When scrolling goes idle, it logs a next or
     * previous event based on the last horizontal direction.
     */
    public class RecyclerViewListener extends RecyclerView.OnScrollListener {

        private int FEATURED_SCROLL_PREVIOUS = 0;
        private int FEATURED_SCROLL_NEXT = 1;

        /**
         * Starts at 0, the PREVIOUS value, so going idle before any horizontal movement logs as
         * previous.
         */
        private int mScrollDirection;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            canVerticalScroll(false);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canVerticalScroll(true);
                if (mScrollDirection == FEATURED_SCROLL_NEXT) {
                    Log.v(TAG, "Featured app scroll to next");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_NEXT);
                } else {
                    Log.v(TAG, "Featured app scroll to previous");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_APP_CARD_PREVIOUS);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                canVerticalScroll(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dx of zero keeps the prior direction, so purely vertical movement doesn't change
            // it.
            if (dx > 0) {
                mScrollDirection = FEATURED_SCROLL_NEXT;
            } else if (dx < 0) {
                mScrollDirection = FEATURED_SCROLL_PREVIOUS;
            }
        }
    }

    /**
     * Reads the stored state, which defaults to CHANGED_STATUS_ONE when unset. It shows that
     * state's title pair and stores the next state: 1 shows title 2 and stores 2, 2 shows 3 and
     * stores 3, 3 shows 1 and stores 1. For example, a first run shows title 2 and the next
     * creation shows title 3. A stored 0 only writes 1 and keeps the layout's own text. Values
     * outside 0 to 3 change nothing.
     */
    private void updateTitle() {
        int currentStatus = HostManagerUtils.getPrefInt(mContext, FEATURED_CARD_PREF_NAME,
                FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
        Log.d(TAG, "updateTitle(): Current app title state - " + currentStatus);

        switch (currentStatus) {
            case CHANGED_STATUS_INIT:
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME,
                        FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            case CHANGED_STATUS_ONE:
                mTitleTextView.setText(R.string.featured_card_app_title_2);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_2);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME,
                        FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_TWO);
                break;
            case CHANGED_STATUS_TWO:
                mTitleTextView.setText(R.string.featured_card_app_title_3);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_3);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME,
                        FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_THREE);
                break;
            case CHANGED_STATUS_THREE:
                mTitleTextView.setText(R.string.featured_card_app_title_1);
                mSubTitleTextView.setText(R.string.featured_card_app_sub_1);
                HostManagerUtils.putPrefInt(mContext, FEATURED_CARD_PREF_NAME,
                        FEATURED_CARD_PREF_KEY_APP_CHANGE_SATUS, CHANGED_STATUS_ONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the FeaturedApp::start thread and needs mFeaturedPresenter already set.
     */
    class PresenterStartTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.start();
        }
    }

    /**
     * Each tap on the message layout with a network connection starts its own thread running this
     * task.
     */
    class PresenterRetryTask implements Runnable {
        @Override
        public void run() {
            mFeaturedPresenter.retry();
        }
    }
}
