/*
 * Presents a card that sends the user to backup and restore, choosing either the cloud restore
 * screen or the local one when the button is pressed. initView wires the handlers and picks the
 * content string through model checks. canShow requires the TipsSetting index 4 setting, a
 * Bluetooth connection, and the wearable not being in ultra power saving mode. Both the button and
 * the close handler clear the index 4 flag, and only closing calls doNextTip.
 */
package com.samsung.android.gearfit2plugin.activity.tips.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreActivity;
import com.samsung.android.gearfit2plugin.activity.backuprestore.HMBackupRestoreCloudActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.RecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

public class RestoreTip extends RecommendationTip {

    private static final String TAG = RestoreTip.class.getSimpleName();
    private static final String TIPS_NAME = "Restore";

    /**
     * Recomputed on every button press from the current device's features, so the initial false
     * only holds until the first click.
     */
    private boolean mIsSCloudBackupSupported = false;
    private int mPriority;
    public RestoreTip(TipView tipView, TipInterface tipEnv, int priority) {
        super(tipView, tipEnv);
        mPriority = priority;
    }

    @Override
    protected void initView() {
        final Context context = mTipView.getContext();
        mTipView.setListener(new TipView.IHandler() {
            @Override
            public void onButtonClick() {
                Log.d(TAG, "onButtonClick");
                sendOnButtonClickLog(TIPS_NAME);
                // Cleared before the feature check and navigation, so the flag is already off even
                // if a later call in this handler throws.
                TipsSetting.setFlag(context, false, 4);
                // Asks Utilities whether the current device reports
                // DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1; the result picks the target activity
                // below.
                mIsSCloudBackupSupported = Utilities.isSupportFeatureWearable(HostManagerUtils.getCurrentDeviceID(mTipView.getContext()), GlobalConst.DEVICE_FEATURE_WEARABLE_CLOUDBACKUP_PHS1);
                // True opens HMBackupRestoreCloudActivity and false opens HMBackupRestoreActivity.
                // Both carry the same from_info_tab extra.
                if (mIsSCloudBackupSupported) {
                    Navigator.startSecondLvlFragment(mTipView.getContext(), HMBackupRestoreCloudActivity.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("from_info_tab", true);
                        }
                    });
                } else {
                    Navigator.startSecondLvlFragment(mTipView.getContext(), HMBackupRestoreActivity.class, new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra("from_info_tab", true);
                        }
                    });
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                sendCancelButtonClickLog(TIPS_NAME);
                TipsSetting.setFlag(context, false, 4);
                doNextTip();
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
            }
        });
        mTipView.setTitle(R.string.restore_tips_title);
        // The checks run in order, so a build matching isUSModel gets the US text even if
        // isJPNModel would also match. Any other build falls through to the GB text.
        if (Utilities.isUSModel()) {
            mTipView.setContent(R.string.restore_tips_content_US);
        } else if (Utilities.isJPNModel()) {
            mTipView.setContent(R.string.restore_tips_content_JP);
        } else {
            mTipView.setContent(R.string.restore_tips_content_GB);
        }
        mTipView.setButtonText(R.string.bottom_button_restore);
        mTipView.setButtonVisibility(View.VISIBLE);

    }

    @Override
    protected void show_() {
        mTipView.show();
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public boolean isShown() {
        return mTipView.isShown();
    }

    @Override
    protected boolean canShow() {
        // All three conditions must hold. Ultra power saving mode is checked for the device ID
        // looked up at call time.
        return (TipsSetting.canShow(mTipView.getContext(), 4) && HostManagerUtils.isBTConnected(mTipView.getContext())
                && !Utilities.isUltraPowerSavingMode(HostManagerUtils.getCurrentDeviceID(mTipView.getContext())));
    }

    @Override
    public TipInterface getInstance() {
        return (TipInterface) this;
    }
}
