/*
 * Shows tips on a card in the Gear cards list. It also sets the card's indicator and the tip
 * view's top and bottom margins from the connection type and the ultra power saving state.
 * onCreateView inflates the layout and subscribes to connection events, the update-check listener
 * and the power-saving broadcasts. onResume then runs init, which finds the views, builds the
 * TipsManager if none exists and subscribes to state changes, and hands two handlers to
 * HostManagerInterface. Several triggers rebuild the tips, but each one first yields to a current
 * tip that outranks its own priority level. onDestroy undoes these registrations, and onCreateView
 * must run before onResume because init reads tipsCardView.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsManager;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.tips.ui.SamsungGearUpdateInfoTip;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.appupdatecheck.UpdateCheckListener;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.gear_cards_sdk.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds a single card whose view, tips and listeners are kept in the fields below across the card
 * lifecycle callbacks.
 */
public class TipsCard extends GearCardCollection {
    private static final String TAG = TipsCard.class.getSimpleName();
    private static final String CARD_NAME = "Tips Card";
    /**
     * One receiver is registered for both actions, so a broadcast of either kind takes the same
     * path.
     */
    private static final String UPS_MODE_ON = "com.samsung.android.gearfit2plugin.wearable.upsmode";
    private static final String UPS_MODE_OFF = "com.samsung.android.gearfit2plugin.wearable.upsmode_off";
    /**
     * Both handlers are created in onCreateView, given to HostManagerInterface in onResume, and
     * cleared of pending messages in onDestroy.
     */
    private AppInfoChangedHandler mAppInfoChangedHandler;
    private GearFotaResultHandler mGearFotaResultHandler;
    Context mContext;
    String mDeviceId;
    /**
     * Fetched on the first onResume, so onDestroy has to guard against it still being null.
     */
    private HostManagerInterface mHostManagerInterface = null;
    /**
     * Null until init or deviceConnected builds it via initTips, which is why every callback
     * checks it first.
     */
    private TipsManager mTipsManager;
    private View tipsCardView;

    /**
     * Looked up in init; deviceConnected looks them up again when null, because a connection event
     * can arrive before the first onResume.
     */
    TipView tipview;
    View bottomMargin;

    public interface TipsVisibilitylistener {
        /**
         * Called when the visibility of tip card changes.
         */
        void onVisibilityChanged(boolean shown);
    }

    /**
     * Reacts to update-check results. A failed check, or any call before onCreateView sets
     * mContext, is ignored.
     */
    private UpdateCheckListener listener = new UpdateCheckListener() {
        @Override
        public void onDataChanged(boolean success) {
            if (mContext!=null) {
                if (!success) {
                    return;
                }
                Log.d(TAG, "onDataChanged()");
                if (mTipsManager != null) {
                    // Tips are reset and shown again only when no tip is showing, or when the
                    // showing tip does not outrank level 7 according to isShowingHigherPriority.
                    if (!mTipsManager.isShowingCurrentTips() || !TipsSetting.isShowingHigherPriority(
                            mTipsManager.getCurrentTipsPriority(), 7)) {
                        mTipsManager.reset();
                        mTipsManager.show();
                    } else {
                        Log.d(TAG, "onDataChanged() : another tips is shown. skip.");
                    }
                }
            }
        }
    };

    /**
     * Forwards connect and disconnect to the card's own handlers and ignores received data.
     */
    ConnectionManager.IEvents mConnectionEvents = new ConnectionManager.IEvents() {
        @Override
        public void onConnected() { TipsCard.this.deviceConnected(); }

        @Override
        public void onDisconnected() { TipsCard.this.deviceDisconnected(); }

        @Override
        public void onReceived(Intent data) { /* empty */ }
    };

    /**
     * Dereferences tipview and bottomMargin without a null check, so it relies on init subscribing
     * it only after both views are found.
     */
    private ConnectionManager.IUPSEvents mUPSEvents = new ConnectionManager.IUPSEvents() {
        @Override
        public void onStateCanged(boolean isUpsmode) {
            // Entering power saving shows the indicator and collapses the top margin, and the
            // bottom margin stays only while a tip is visible. Leaving it restores the margins and
            // does not hide the indicator.
            if (isUpsmode) {
                TipsCard.this.showIndicator(true);
                if (tipview.isShown()) {
                    tipview.setTopMarginVisibilty(View.GONE);
                    bottomMargin.setVisibility(View.VISIBLE);
                } else {
                    bottomMargin.setVisibility(View.GONE);
                }
            } else {
                if (tipview.isShown()) {
                    tipview.setTopMarginVisibilty(View.VISIBLE);
                }
                bottomMargin.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Called by the TipView when its visibility changes. It uses the same rule as onResume: only
     * connection type 1 without power saving counts as normal.
     */
    private TipsVisibilitylistener tipsVisibilitylistener = new TipsVisibilitylistener() {
        @Override
        public void onVisibilityChanged(boolean shown) {
            boolean isupsmode = Utilities.isUltraPowerSavingMode(mDeviceId);
            int connectedType = HostManagerUtils.getConnectedType(mDeviceId);
            Log.d(TAG, "isConnected:" + connectedType + " isshowmn:" + tipview.isShown() + "isupsmode:" + isupsmode);
            // Example: type 2 with shown=true hides the top margin and shows the bottom one, while
            // shown=false returns and leaves both margins unchanged.
            if (connectedType != 1 || isupsmode) {
                if (shown) {
                    tipview.setTopMarginVisibilty(View.GONE);
                    bottomMargin.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (shown) {
                tipview.setTopMarginVisibilty(View.VISIBLE);
            }
            bottomMargin.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles both power-saving broadcasts. The shown tip must not outrank level 2, and
     * TipsSetting.canShow must accept level 4, before tips are rebuilt.
     */
    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "PowerSavingModeReceiver: " + action);
            if (mTipsManager != null) {
                if (!mTipsManager.isShowingCurrentTips() || !TipsSetting.isShowingHigherPriority(
                        mTipsManager.getCurrentTipsPriority(), 2)) {
                    if (TipsSetting.canShow(context, 4)) {
                        mTipsManager.reset();
                        mTipsManager.show();
                    }
                } else {
                    Log.d(TAG, "PowerSavingModeReceiver() : another tips is shown. skip.");
                }
            }
        }
    };

    @Override
    public Set<GearCard> onCreateView(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        mAppInfoChangedHandler = new AppInfoChangedHandler(mContext);
        mGearFotaResultHandler = new GearFotaResultHandler(mContext);

        tipsCardView = inflater.inflate(R.layout.tip_card, null);
        // The card set returned below holds this single card, whose view is the inflated tip
        // layout.
        final GearCard card = new GearCard(CARD_NAME, 1);
        card.cardView = tipsCardView;


        // Paired with the unsubscribe call in onDestroy.
        ConnectionManager.getInstance().subscribe(mConnectionEvents);
        Log.d(TAG, " returning the SmartManagerCard view from onCreateView");
        TipsSetting.setUpdateCheckListener(listener);
        // Read once here, so every later connection and power-saving check uses this device id.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        // Both registrations use the same receiver object, so the single unregisterReceiver call
        // in onDestroy removes them together.
        mContext.registerReceiver(mPowerSavingModeReceiver,
                new IntentFilter(UPS_MODE_ON));
        mContext.registerReceiver(mPowerSavingModeReceiver,
                new IntentFilter(UPS_MODE_OFF));

        addRecyclerScrollListener(new RecyclerVerticalCardsListFragment.RecyclerScrollListener() {
            @Override
            public void onScrolled(int dy) {
                // Only a value of exactly 1 is logged as a swipe down; any other value, including
                // 0, is logged as a swipe up.
                if (dy == 1) {
                    Log.d(TAG, "swipe down");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_INFOTAB_SWIPEDOWN);
                } else {
                    Log.d(TAG, "swipe up");
                    SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_INFOTAB_SWIPEUP);
                }
            }
        });
        // Double-brace initialisation: an anonymous HashSet subclass that holds only the one card.
        return new HashSet<GearCard>() {{
            add(card);
        }};
    }

    /**
     * Runs on every onResume. The TipsManager is built only once, but it is shown again and both
     * listeners are reattached each time.
     */
    private void init() {
        tipview = (TipView) tipsCardView.findViewById(R.id.tipView);
        bottomMargin = tipsCardView.findViewById(R.id.bottom_margin);
        if (mTipsManager == null) {
            initTips(tipview);
        }
        // After initTips this always holds, so a freshly built manager is shown at once.
        if (mTipsManager != null) {
            mTipsManager.show();
        }
        tipview.setTipVisibilitylistener(tipsVisibilitylistener);
        ConnectionManager.getInstance().subscribeupslistener(mUPSEvents);
    }

    private void initTips(TipView tipView) {
        Log.d(TAG, "initTips");
        mTipsManager = new TipsManager(TipsSetting.createTips(mContext, tipView));
    }

    /**
     * Rebuilds the tips when there is no manager, or when the current one reports showing tips.
     * Otherwise it just shows the existing manager.
     */
    public void deviceConnected() {
        Log.d(TAG, "onconnected");
        if (tipview == null) {
            tipview = (TipView) tipsCardView.findViewById(R.id.tipView);
        }
        if (bottomMargin == null) {
            bottomMargin = tipsCardView.findViewById(R.id.bottom_margin);
        }
        if (mTipsManager == null || mTipsManager.isShowingCurrentTips()) {
            initTips(tipview);
            if (mTipsManager != null) {
                mTipsManager.show();
            }
        } else {
            mTipsManager.show();
        }
        boolean isupsmode = Utilities.isUltraPowerSavingMode(mDeviceId);
        // Here the normal branch accepts any connection type except 2 without power saving. Type
        // 0, for example, hides the indicator here, while onResume would show it.
        if (HostManagerUtils.getConnectedType(mDeviceId) != 2  && !isupsmode) {
            super.showIndicator(false);
            tipview.setTopMarginVisibilty(View.VISIBLE);
            bottomMargin.setVisibility(View.VISIBLE);
            return;
        }
        super.showIndicator(true);
        if (tipview.isShown()) {
            tipview.setTopMarginVisibilty(View.GONE);
            bottomMargin.setVisibility(View.VISIBLE);
        } else {
            bottomMargin.setVisibility(View.GONE);
        }
    }

    public void deviceDisconnected() {
        Log.d(TAG, "ondisconnected");
        // A SamsungGearUpdateInfoTip stays visible through a disconnect; any other tip is hidden.
        if (mTipsManager != null && !(mTipsManager.getCurrentTips() instanceof SamsungGearUpdateInfoTip)) {
            mTipsManager.hide();
        }
        super.showIndicator(true);
        // The bottom margin is collapsed only when the view exists and no tip is visible.
        if (tipview != null && !tipview.isShown()) {
            bottomMargin.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the registrations made in onCreateView and onResume. Clearing the handler queues
     * stops pending FOTA or app-info messages from rebuilding tips after teardown.
     */
    @Override
    public void onDestroy() {
        TipsSetting.removeUpdateListener(listener);
        ConnectionManager.getInstance().unsubscribe(mConnectionEvents);
        if (mTipsManager != null) {
            mTipsManager.hide();
        }
        ConnectionManager.getInstance().unsubscribeupslistener(mUPSEvents);
        // Throws if onCreateView never registered the receiver, so this relies on the usual
        // create-then-destroy order.
        mContext.unregisterReceiver(mPowerSavingModeReceiver);
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMainPageListener(null);
            mHostManagerInterface.setUpdateFOTABadgeCountHandler(null);
        }
        if (mAppInfoChangedHandler != null) {
            mAppInfoChangedHandler.removeCallbacksAndMessages(null);
        }
        if (mGearFotaResultHandler != null) {
            mGearFotaResultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    /**
     * init must run first, because the margin logic below dereferences tipview and bottomMargin.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        init();
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMainPageListener(mAppInfoChangedHandler);
            mHostManagerInterface.setUpdateFOTABadgeCountHandler(mGearFotaResultHandler);
        }
        boolean isupsmode = Utilities.isUltraPowerSavingMode(mDeviceId);
        int connectedType = HostManagerUtils.getConnectedType(mDeviceId);
        Log.d(TAG, "isConnected:" + connectedType + " isshowmn:" + tipview.isShown() + "isupsmode:" + isupsmode);
        // Only connection type 1 without power saving hides the indicator. Any other type, or
        // power saving, shows it and collapses the top margin, or the bottom margin when no tip is
        // visible.
        if (connectedType != 1 || isupsmode) {
            super.showIndicator(true);
            if (tipview.isShown()) {
                tipview.setTopMarginVisibilty(View.GONE);
                bottomMargin.setVisibility(View.VISIBLE);
            } else {
                bottomMargin.setVisibility(View.GONE);
            }
            return;
        }
        super.showIndicator(false);

        if (tipview.isShown()) {
            tipview.setTopMarginVisibilty(View.VISIBLE);
        }
        bottomMargin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A non-static inner class, so it can reach mTipsManager on the card.
     */
    private class GearFotaResultHandler extends Handler {
        private final WeakReference<Context> con;

        public GearFotaResultHandler(Context context) {
            con = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (con == null) {
                Log.e(TAG, "GearFotaResultHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "GearFotaResultHandler() - " + msg.what);
            // msg.obj is expected to carry the badge count as an Integer. Only a positive count
            // can trigger a rebuild, and only if the shown tip does not outrank level 1.
            int badgecount = (Integer) msg.obj;
            if (!(con == null || badgecount <= 0 || mTipsManager == null)) {
                if (!mTipsManager.isShowingCurrentTips() || !TipsSetting.isShowingHigherPriority(
                        mTipsManager.getCurrentTipsPriority(), 1)) {
                    mTipsManager.reset();
                    mTipsManager.show();
                } else {
                    Log.d(TAG, "GearFotaResultHandler() : another tips is shown. skip.");
                }
            }
        }
    }

    /**
     * Static, so it holds the context only weakly. It acts only on install or uninstall responses
     * for the main page, passing them to TipsSetting.notifyAllListener(true).
     */
    private static class AppInfoChangedHandler extends Handler {
        private final WeakReference<Context> con;

        public AppInfoChangedHandler(Context context) {
            con = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (con == null) {
                Log.e(TAG, "AppInfoChangedHandler handleMessage() activity is finishing...");
                return;
            }
            Log.i(TAG, "AppInfoChangedHandler() - " + msg.what);
            if (con != null && msg.what == GlobalConst.JSON_MESSAGE_INSTALLED_OR_UNINSTALL_APP_RES_FOR_MAINPAGE) {
                TipsSetting.notifyAllListener(true);
            }
        }
    }
}
