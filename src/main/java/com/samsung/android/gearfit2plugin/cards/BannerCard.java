/*
 * Shows a rotating banner card built from downloaded image files, with a dot indicator and timed
 * auto-scroll. onCreateView inflates the view, registers a broadcast receiver that starts or stops
 * scrolling, and starts the presenter on a background thread. The presenter answers through
 * setImageFromDevice, setAdapterWithoutSync or the error and disable setters. Those methods choose
 * which stored files fill the banner slots and then post a message to mHandler, which installs the
 * adapter, schedules auto-scroll or hides the card. The flags mIsHandlerStop and mIsNetworkError
 * are shared by the handler, the receiver, the lifecycle callbacks and the page listener, and
 * decide whether a pending auto-scroll message moves the pager.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.banner.BannerInterface;
import com.samsung.android.gearfit2plugin.activity.banner.BannerPresenter;
import com.samsung.android.gearfit2plugin.util.FileUtils;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.gear_cards_sdk.adapter.CardsAdapter;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class BannerCard extends GearCardCollection implements BannerInterface.View, ViewPager.OnPageChangeListener {
    private static final String TAG = BannerCard.class.getSimpleName();
    private GearCard mBannerCard = null;
    private View mBannerView;

    private Context mContext;
    CustomViewPager mViewPager;
    LinearLayout mIndicator;

    /**
     * Sizes the slot arrays below and the indicator dot array; the loops themselves are bounded by
     * CardUtil.getMaxBannerCount instead.
     */
    private final int MAX_BANNER_COUNT = 5;

    private BannerInterface.Presenter mBannerPresenter;

    private static final String FIT2_PLUGIN_NAME = "gearfit2plugin";
    public static final String BANNER_CARD_PREF_NAME = "banner_card_pref_";
    public static final String BANNER_CARD_PREF_KEY_TOTAL = "banner_total";
    private static final String BANNER_FOLDER_NAME = "Banner";
    private static final String BANNER_IMG_NAME_PRIFIX = "banner_";

    /**
     * Files in display order, one per pager slot; setRealBanner fills them and setAdapter hands
     * them to the adapter.
     */
    File[] mBannerFilePathReal = new File[MAX_BANNER_COUNT];
    /**
     * Indexed by stored banner index j in setRealBanner, and by download position in
     * setImageFromDevice.
     */
    File[] mBannerFilePath = new File[MAX_BANNER_COUNT * 6];

    private ImageView[] mIndicatorDots;
    /**
     * Accessibility text per display slot, read in onPageSelected through the page position modulo
     * the max count.
     */
    private String[] mBannerImageDescription = new String[MAX_BANNER_COUNT];

    /**
     * Previous position plus offset seen by onPageScrolled, used to tell forward from backward
     * scrolling.
     */
    private float mSumPositionAndPositionOffset;
    private int mScrollDirection;

    private BroadcastReceiver mReceiver;

    private boolean mIsNetworkError = false;

    // Auto scroll
    private static final int BANNER_AUTO_SCROLL = 0;
    /**
     * These two share values with BANNER_AUTO_SCROLL and BANNER_SET_ADAPTER, but they are only
     * compared with mScrollDirection and are never used as message codes.
     */
    private static final int BANNER_SCROLL_PREVIOUS = 0;
    private static final int BANNER_SCROLL_NEXT = 1;
    private static final int BANNER_SET_ADAPTER = 1;
    private static final int BANNER_SET_ADAPTER_WITHOUT_SYNC = 2;
    private static final int BANNER_SET_NETWORK_ERROR = 3;
    private static final int BANNER_SET_DISABLE = 4;

    private static final int BANNER_SCROLL_SPPED = 400;
    private static final int BANNER_SET_VISIBLE_SPEED = 2000;

    private static final int BANNER_ANY_PAGE = 5000;
    /**
     * Starts true, so auto-scroll ticks do nothing until an adapter message or onResume clears it.
     */
    boolean mIsHandlerStop = true;

    private static final int BANNER_CARD_PRIORITY = 91;

    private static final int BANNER_AUTO_SCROLL_DELAY_TIME = 5 * 1000; //5s

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * card; the presenter thread reaches the views only by posting these message codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case BANNER_AUTO_SCROLL:
                    // Each BANNER_AUTO_SCROLL message is one tick, and startScroll queues the next
                    // one, so the chain ends once a tick finds either flag set or the message is
                    // removed.
                    if(!mIsHandlerStop && !mIsNetworkError) {
                        startScroll();
                    }
                    return;
                case BANNER_SET_ADAPTER:
                    Log.d(TAG, "set viewPage & adpater");
                    // Fades the pager in, then falls into the next case so both adapter messages
                    // share the setup below.
                    visibleViewWithAnimation();
                    // fall through
                case BANNER_SET_ADAPTER_WITHOUT_SYNC:
                    mIsHandlerStop = false;
                    // Cleared before setAdapter, so the adapter gets false and the indicator dots
                    // are built.
                    mIsNetworkError = false;

                    setAdapter(mIsNetworkError);
                    mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
                    break;
                case BANNER_SET_NETWORK_ERROR:
                    // The pager fades in and is then hidden by setBannerVisibility below, after
                    // the stored banner preferences are cleared through the presenter.
                    visibleViewWithAnimation();

                    if (mBannerPresenter != null) {
                        mBannerPresenter.clearSharedPref();
                    }

                    mIsHandlerStop = true;
                    // While this is set, queued ticks do not scroll and onPageSelected skips the
                    // indicator updates.
                    mIsNetworkError = true;

                    setBannerVisibility(View.GONE);
                    break;
                case BANNER_SET_DISABLE:
                    if (mBannerPresenter != null) {
                        mBannerPresenter.clearSharedPref();
                    }
                    // Unlike the error case, mIsNetworkError keeps its current value here.
                    mIsHandlerStop = true;
                    setBannerVisibility(View.GONE);
                    break;
                default:
                    return;
            }
        }
    };


    public BannerCard() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView()");
        mContext = context;

        initView();

        handleUnfocusedAccessibilityEvents();

        // Returns null before any presenter exists, so on this path no card is added and no banner
        // data is loaded; the receiver registered in initView stays registered.
        if (!HostManagerUtils.isSamsungDevice() && mContext.getPackageName().contains(FIT2_PLUGIN_NAME)) {
            Log.d(TAG, "Do not support band type gear(fit series) among non-samsung device");
            return null;
        }

        // The presenter is not stored here; mBannerPresenter is assigned only in setPresenter, and
        // the thread below dereferences it, so it must already be set when run() executes.
        new BannerPresenter(this, mContext);

        // The presenter's start work runs off the calling thread; its results come back through
        // the BannerInterface.View methods, which post to mHandler.
        new Thread() {
            @Override
            public void run() {
                mBannerPresenter.start();
            }
        }.start();

        Log.d(TAG, "onCreateView() ends");
        return new HashSet<GearCard>() {
            {
                add(mBannerCard);
            }
        };
    }

    /**
     * Filters accessibility events that the pager sends up through the card's root view.
     */
    private void handleUnfocusedAccessibilityEvents() {
        mBannerView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                Log.d(TAG, "onRequestSendAccessibilityEvent: " + event.toString());

                // This check and the next one together drop every TYPE_VIEW_SCROLLED event from
                // the pager, whether or not it has accessibility focus; page changes are announced
                // instead by sendScrollAccessibilityEvent from onPageSelected.
                if(child.getId() == R.id.bannerViewPager
                        && mViewPager != null
                        && !mViewPager.isAccessibilityFocused()
                        && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    Log.d(TAG, "onRequestSendAccessibilityEvent: banner pager scroll event when unfocused!");
                    return false;
                }

                if(child.getId() == R.id.bannerViewPager
                        && mViewPager != null
                        && mViewPager.isAccessibilityFocused()
                        && event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                    Log.d(TAG, "onRequestSendAccessibilityEvent: banner pager scroll event when focused!");
                    return false;
                }

                // Events from other children, and other event types, pass through unchanged.
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });
    }

    private void initView() {
        // Inflated without a parent; the view reaches the card framework through
        // mBannerCard.cardView.
        mBannerView = LayoutInflater.from(mContext).inflate(R.layout.card_banner, null);
        mIndicator = (LinearLayout) mBannerView.findViewById(R.id.viewPagerIndicator);
        mViewPager = (CustomViewPager)mBannerView.findViewById(R.id.bannerViewPager);
        // Sets the speed of the animated page change that startScroll uses.
        mViewPager.setScrollSpeed(BANNER_SCROLL_SPPED);

        mBannerCard = new GearCard("Banner Card", BANNER_CARD_PRIORITY);
        mBannerCard.cardView = mBannerView;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CardsAdapter.ACTION_BANNERCARD_AUTOSCROLL);
        // A true isStopScroll extra marks the handler stopped and removes pending ticks. Otherwise
        // the receiver waits BANNER_SET_VISIBLE_SPEED ms, clears the flag and advances once, which
        // also restarts the tick chain.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d(TAG, "com.samsung.gear_cards_sdk.fragments.startorstop_scroll======  "
                        + intent.getBooleanExtra("isStopScroll", false));

                if (intent.getBooleanExtra("isStopScroll", false)) {
                    mIsHandlerStop = true;
                    stopScroll();
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mIsHandlerStop = false;
                            startScroll();
                        }
                    }, BANNER_SET_VISIBLE_SPEED);
                }

            }

        };

        // Paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Builds a new adapter over mBannerFilePathReal on every call, so setRealBanner must have
     * filled the slots first.
     */
    private void setAdapter(boolean isNetworkError){
        BannerAdapter mAdapter = new BannerAdapter(
                mContext,
                mBannerFilePathReal,
                isNetworkError);
        mViewPager.setAdapter(mAdapter);
        // Starts far from page 0 so the user can swipe backwards as well as forwards.
        // onPageSelected maps any page to a slot by taking it modulo the max count; with a max of
        // 5, page 5000 maps to slot 0, which matches the dot selected below.
        mViewPager.setCurrentItem(BANNER_ANY_PAGE);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setVisibility(View.VISIBLE);

        if (!isNetworkError) {
            mIndicatorDots = new ImageView[MAX_BANNER_COUNT];
            // Adds one dot per slot, each with equal left and right margins taken from the same
            // dimension.
            for (int i = 0; i < CardUtil.getMaxBannerCount(mContext); i++) {
                mIndicatorDots[i] = new ImageView(mContext);
                mIndicatorDots[i].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_default_white_bg));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int left = (int) mContext.getResources().getDimension(R.dimen.banner_card_indicator_margin_left_right);
                int right = left;
                params.setMargins(left, 0, right, 0);
                mIndicator.addView(mIndicatorDots[i], params);
            }

            // The first dot starts selected to match the initial page.
            mIndicatorDots[0].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_selected_white_bg));
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            // In the error case no dots are created, and onPageSelected skips indicator updates
            // because mIsNetworkError is set.
            mIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Advances one page with animation and schedules the next tick, so each call extends the
     * auto-scroll chain by one step.
     */
    private void startScroll(){
        int itemId = mViewPager.getCurrentItem() + 1;
        mViewPager.setCurrentItem(itemId, true);
        mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);

    }

    /**
     * Sends an accessibility event for when the view has been swiped
     *
     * @param text to be announced
     */
    private void sendScrollAccessibilityEvent(String text) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        final AccessibilityEvent event =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SELECTED);
        // The announced text is the slot's description; if the accessibility service is
        // unavailable, the event is built but not sent.
        event.setClassName(getClass().getName());
        event.setPackageName(mContext.getPackageName());
        event.getText().add(text);
        if (accessibilityManager != null) {
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void stopScroll(){
        Log.d(TAG, "calling stopScroll");
        // Only removes queued ticks; callers also set mIsHandlerStop so that any tick queued later
        // does nothing.
        mHandler.removeMessages(BANNER_AUTO_SCROLL);
    }

    @Override
    public void setPresenter(BannerInterface.Presenter presenter) {
        Log.v(TAG, "setPresenter() +" + presenter);
        mBannerPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        if (mHandler != null) {
            // Pending ticks are removed and the stop flag is set before the receiver is
            // unregistered.
            mHandler.removeMessages(BANNER_AUTO_SCROLL);
            mIsHandlerStop = true;
        }

        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        if (mHandler != null) {
            Log.d(TAG, "restart auto scroll");
            // Resumes the tick chain; a tick still does nothing while mIsNetworkError is set.
            mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
            mIsHandlerStop = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        if (mHandler != null) {
            Log.d(TAG, "stop auto scroll");
            // Drops pending ticks so the pager stays still while the card is paused.
            mHandler.removeMessages(BANNER_AUTO_SCROLL);
            mIsHandlerStop = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Restart the auto scroll delay while the user is scrolling
        if (mHandler != null) {
            // Each scroll callback pushes the next tick back by the full delay, so auto-scroll
            // fires only 5 s after the pager stops moving.
            if (!mIsHandlerStop) {
                mHandler.removeMessages(BANNER_AUTO_SCROLL);
                mHandler.sendEmptyMessageDelayed(BANNER_AUTO_SCROLL, BANNER_AUTO_SCROLL_DELAY_TIME);
            }
        }

        // Compares with the previous call. For example, moving from 3.0 to 3.4 counts as next and
        // from 3.0 to 2.6 as previous; an equal sum also counts as previous.
        if (position + positionOffset > mSumPositionAndPositionOffset) {
            mScrollDirection = BANNER_SCROLL_NEXT;
        } else {
            mScrollDirection = BANNER_SCROLL_PREVIOUS;
        }

        //Save sum of position and positionOffset
        mSumPositionAndPositionOffset = position + positionOffset;
    }

    @Override
    public void onPageSelected(int position) {

        int maxBannerCount = CardUtil.getMaxBannerCount(mContext);
        // Maps the virtual page to a slot, the same way setRealBanner filled
        // mBannerImageDescription and mBannerFilePathReal.
        int index = position % maxBannerCount;

        // Send accessibility announcement for banner description
        if (mViewPager.isAccessibilityFocused()) {
            sendScrollAccessibilityEvent(mBannerImageDescription[index]);
        }

        if (!mIsNetworkError) {
            // Banner indicator
            for (int i = 0; i < maxBannerCount; i++) {
                // Resets every dot, then highlights the one for the current slot below; the null
                // checks cover pages selected before setAdapter built the dots.
                if (mIndicatorDots != null && mIndicatorDots[i] != null) {
                    mIndicatorDots[i].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_default_white_bg));
                }
            }

            if (mIndicatorDots != null && mIndicatorDots[index] != null) {
                mIndicatorDots[index].setImageDrawable(mBannerView.getResources().getDrawable(R.drawable.banner_indicator_selected_white_bg));
            }
        }

        // Banner Log
        if (mScrollDirection == BANNER_SCROLL_NEXT) {
            Log.v(TAG, "Banner scroll to next");
            SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_BANNER_NEXT);
        } else {
            Log.v(TAG, "Banner scroll to previous");
            SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, SALogUtil.SA_INFO_BANNER_PREVIOUS);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Vertical scrolling of the container is turned back on at every state change and turned
        // off only while the user drags the pager.
        canVerticalScroll(true);
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            onTouchListner();
            canVerticalScroll(false);
        }
    }

    @Override
    public void setImageFromDevice(int position, String uri) {
        // The total is read from preferences on each call, before the file for this position is
        // stored.
        int totalBannerCount = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME,
                BANNER_CARD_PREF_KEY_TOTAL);

        File file = FileUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME,
                uri);
        mBannerFilePath[position] = file;

        // Only the call for the last position triggers slot assignment; with a max of 5, position
        // 4 completes the set and the slots are filled starting from stored banner 0.
        if (position + 1 == CardUtil.getMaxBannerCount(mContext)) {
            Log.d(TAG, "Finish banner image download");
            // The adapter message is posted only when every slot got an existing file; a failure
            // inside setRealBanner has already posted BANNER_SET_DISABLE.
            if (setRealBanner(0, totalBannerCount)) {
                mHandler.sendEmptyMessage(BANNER_SET_ADAPTER);
            }
        }
    }

    /**
     * Fills the shown banners from the stored banner files, starting at the given index
     * and wrapping around the total count.
     *
     * @param startNumber index of the first banner to show
     * @param totalBant total number of stored banners
     * @return true if all banners were set, false otherwise
     */
    private boolean setRealBanner(int startNumber, int totalBant) {
        Log.i(TAG, "Start banner index is " + startNumber + " and total count is " + totalBant);

        int start = 0;
        int count = startNumber;
        int bannerCount = totalBant;

        // With no stored banners the card is disabled, which also keeps the modulo below from
        // dividing by zero.
        if (bannerCount == 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
            }

            return false;
        }

        try{
            for (int i = start; i < CardUtil.getMaxBannerCount(mContext); i++) {

                // Walks the stored banners in a cycle from startNumber, with j as the zero-based
                // index and count as the one-based file number. For example, startNumber 2 and a
                // total of 3 over 5 slots give banner_3, banner_1, banner_2, banner_3, banner_1.
                int j = count % bannerCount;
                count = j + 1;

                mBannerFilePath[j] = FileUtils.getFileFromDevice(mContext, BANNER_FOLDER_NAME,
                        BANNER_IMG_NAME_PRIFIX + count);

                // One missing file disables the whole card rather than showing a partial set.
                if (!mBannerFilePath[j].exists()) {

                    Log.e(TAG, "banner file not exists");

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
                    }

                    return false;
                }

                mBannerFilePathReal[i] = mBannerFilePath[j];

                // Descriptions are read from a preferences file named with the stored index j and
                // placed in slot i; the presenter is then given both indices through
                // copyBannerViewPref.
                String bannerImageDescriptionSharedPrefsName = BANNER_CARD_PREF_NAME + j;
                String bannerImageDescriptionKey = "banner_image_description";
                String defaultValue = "Banner Image";
                mBannerImageDescription[i] = HostManagerUtils.getPrefString(mContext,
                        bannerImageDescriptionSharedPrefsName, bannerImageDescriptionKey,
                        defaultValue);

                mBannerPresenter.copyBannerViewPref(i, j);

                Log.v(TAG, i + "- real path = " + mBannerFilePathReal[i].toString());
            }

            return true;

        }catch (Exception e) {
            // Any exception in the loop, including one from the presenter call, disables the card.
            Log.i(TAG, "setRealBanner error: " + e.getMessage());
            e.printStackTrace();

            if(mHandler != null) {
                mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
            }

            return false;
        }

    }

    /**
     * Sets the adapter with the banner images already in internal storage, without syncing
     */
    @Override
    public void setAdapterWithoutSync() {
        Log.d(TAG, "Set adpater without sync");

        try {
            int totalBannerCount = HostManagerUtils.getPrefInt(mContext, BANNER_CARD_PREF_NAME,
                    BANNER_CARD_PREF_KEY_TOTAL);

            Log.d(TAG, "current total banner count = " + totalBannerCount);

            // The start is drawn at random from the total, so launches without sync can begin at
            // different stored banners. With a total of 0, startNumber stays 0 and setRealBanner
            // disables the card.
            int startNumber =
                    (totalBannerCount > 0) ? HostManagerUtils.getRandomNumber(totalBannerCount) : 0;

            if(setRealBanner(startNumber, totalBannerCount)) {
                // Uses the message that skips the fade-in performed by BANNER_SET_ADAPTER.
                mHandler.sendEmptyMessage(BANNER_SET_ADAPTER_WITHOUT_SYNC);
            }
        } catch(ArrayIndexOutOfBoundsException e) {
            // Index and null errors while slots are chosen are reported as the network error case,
            // which hides the card.
            handleException(e.toString());
        } catch(NullPointerException e) {
            handleException(e.toString());
        }
    }

    private void handleException(String exception) {
        // Logs the exception text and moves the card to the same hidden error state the presenter
        // can request.
        Log.e(TAG, exception);
        setViewNetworkErrorCase();
    }

    @Override
    public void setViewNetworkErrorCase() {
        // Only posts a message, so it can be called from the presenter thread; the view work
        // happens in handleMessage.
        mHandler.sendEmptyMessage(BANNER_SET_NETWORK_ERROR);
    }

    @Override
    public void setViewDisableCase() {
        // Posts the disable message, which clears the stored preferences and hides the card on the
        // handler's thread.
        mHandler.sendEmptyMessage(BANNER_SET_DISABLE);
    }

    private void visibleViewWithAnimation() {
        // Fades from transparent to opaque over BANNER_SET_VISIBLE_SPEED ms.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(BANNER_SET_VISIBLE_SPEED);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAnimation(animation);
    }

    private void setBannerVisibility(int visibility) {
        Log.d(TAG, "setCardVisibility " + visibility);
        mViewPager.setVisibility(visibility);
        mIndicator.setVisibility(visibility);
        // The card manager is told only when the visibility really changes, so repeated error or
        // disable messages do not send duplicate updates.
        if (visibility != mBannerCard.visibility) {
            mBannerCard.visibility = visibility;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {
                    add(mBannerCard);
                }
            });
        }
    }
}
