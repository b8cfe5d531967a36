/*
 * Builds one card showing whether the health app is installed and opens it when the card or its
 * button is tapped. onCreateView inflates the layout, binds its child views in init, and starts a
 * presenter that reports the package state back through updateShealthCardUI. That callback stores
 * the state, and onClick reads it to choose its log events. The presenter reaches this card only
 * through setPresenter, and the view fields must be bound before any status update arrives.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ShealthStatus;
import com.samsung.android.gearfit2plugin.activity.ShealthStatusPresenter;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextItemWithNoRipple;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.gearfit2plugin.util.SALogUtil;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.util.HashSet;
import java.util.Set;

public class ShealthCard extends GearCardCollection implements View.OnClickListener, ShealthStatus.View {
    private static final String TAG = ShealthCard.class.getSimpleName();
    private static final String CARD_NAME = "Shealth Card";
    private Context mContext;
    private TextView btnText;
    private ImageView icon;
    private View shealthView;
    private RelativeLayout shealthLayout;
    private SettingDoubleTextItemWithNoRipple shealthDesc;
    /**
     * Stays null until the first updateShealthCardUI call; onClick and the UI update treat null
     * like any state other than INSTALLED.
     */
    private FunctionUtil.ShealthPackageStatus shealthPackageStatus;
    /**
     * Assigned only by setPresenter; onCreateView calls start() on it, so it must be set by then.
     */
    private ShealthStatus.Presenter mPresenter;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, " inside onCreateView");
        mContext = context;
        // The new presenter is not stored here; mPresenter is filled only through setPresenter, so
        // the start() call below depends on that having happened.
        new ShealthStatusPresenter(this, mContext);
        // Inflated without a parent, because the card framework takes the view through
        // card.cardView rather than a view group.
        shealthView = LayoutInflater.from(context).inflate(R.layout.volt_shealth_card, null);
        // Binds icon, shealthDesc and btnText, which updateShealthCardUI writes to, so it must
        // come before the presenter starts.
        init();
        mPresenter.start();
        final GearCard card = new GearCard(CARD_NAME, 3000);
        card.cardView = shealthView;
        // Anonymous HashSet subclass, filled by its initializer block, so the returned set holds
        // exactly the one card.
        return new HashSet<GearCard>()
        {{
            add(card);
        }};
    }

    private void init() {
        icon = shealthView.findViewById(R.id.health_image);
        shealthDesc = shealthView.findViewById(R.id.health_text);
        // Styling is applied once here; updateShealthCardUI later changes only the main text
        // colour, the texts and the icon.
        shealthDesc.setMainTextEllipsizeToNull();
        shealthDesc.setSubTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
        shealthDesc.setMainTextStyle(R.style.TextView_ListDescFirstLine_shealth);
        shealthDesc.setSubTextStyle(R.style.TextView_ListDescSecondLine_shealth);
        shealthDesc.resetPadding();
        btnText = shealthView.findViewById(R.id.shealth_action);
        // The whole card area and the action button share this listener; onClick tells them apart
        // only by view id.
        shealthView.findViewById(R.id.clickable_area).setOnClickListener(this);
        btnText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the clickable area logs the first analytics event; any other view, which here means
        // the button, logs the second.
        if (view.getId() == R.id.clickable_area)
            SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_SHEALTH_CARD_1);
        else
            SALogUtil.insertSALog(SALogUtil.SA_INFO_TAB_SCREEN_ID, GlobalConst.SA_LOGGING_SHEALTH_CARD_2);
        // Only the analytics label depends on the install state; the launch call below runs in
        // both cases.
        if (shealthPackageStatus == FunctionUtil.ShealthPackageStatus.INSTALLED) {
            Log.d(TAG, "onClick() installed so starting S Health app");
            LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_SHEALTH_CARD, GlobalConst.GSIM_LOGGING_SHEALTH_CARD_OPEN);
        } else {
            Log.d(TAG, "onClick() not installed so starting app store");
            LoggerUtil.insertLog(mContext, GlobalConst.GSIM_LOGGING_SHEALTH_CARD, GlobalConst.GSIM_LOGGING_SHEALTH_CARD_INSTALL);
        }
        String packageName = mContext.getPackageName();
        String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "packageName: " + packageName + " componentName: ShealthCard deviceId: " + deviceId);
        // Launch failures are logged and swallowed, so a tap never crashes the card.
        try {
            FunctionUtil.launchShealth(mContext, packageName, "ShealthCard", "app.main", deviceId, "view", "dashboard");
        } catch (Exception e) {
            Log.e(TAG, "exception while launching the SHealth application");
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(ShealthStatus.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void updateShealthCardUI(FunctionUtil.ShealthPackageStatus shealthPackageStatus) {
        Log.d(TAG, " updateShealthCardUI isInstalled: ");
        // The local btnText shadows the TextView field, which is why the field is written through
        // this.btnText at the end.
        String mainText, subText, btnText;
        // Kept so that a later tap in onClick can read the latest state.
        this.shealthPackageStatus = shealthPackageStatus;
        // The subtext does not depend on the install state; the seven category labels fill the
        // placeholders of one format string.
        subText = String.format(mContext.getResources().getString(R.string.shealth_card_subtext),
                mContext.getResources().getString(R.string.shealth_card_steps),
                mContext.getResources().getString(R.string.shealth_card_floors),
                mContext.getResources().getString(R.string.shealth_card_exercise),
                mContext.getResources().getString(R.string.shealth_card_heart_rate),
                mContext.getResources().getString(R.string.shealth_card_water),
                mContext.getResources().getString(R.string.shealth_card_caffeine),
                mContext.getResources().getString(R.string.shealth_card_sleep));
        // Any state other than INSTALLED, including null, gets the dimmed icon, the disabled text
        // colour and install wording.
        if (shealthPackageStatus == FunctionUtil.ShealthPackageStatus.INSTALLED) {
            Log.d(TAG, " Shealth package is installed");
            shealthDesc.setMainTextColor(mContext.getResources().getColor(R.color.list_item_primary_text_color));
            icon.setBackground(mContext.getResources().getDrawable(R.drawable.gm_info_health));
            mainText = String.format(mContext.getResources().getString(R.string.shealth_card_check_data),
                    mContext.getResources().getString(R.string.menu_samsung_health));
            btnText = String.format(mContext.getResources().getString(R.string.shealth_card_open_shealth),
                    mContext.getResources().getString(R.string.menu_samsung_health));
        } else {
            Log.d(TAG, " Shealth package is not installed");
            shealthDesc.setMainTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
            icon.setBackground(mContext.getResources().getDrawable(R.drawable.gm_info_health_dim));
            mainText = String.format(mContext.getResources().getString(R.string.shealth_card_install_desc),
                    mContext.getResources().getString(R.string.menu_samsung_health));
            btnText = String.format(mContext.getResources().getString(R.string.shealth_card_install_shealth),
                    mContext.getResources().getString(R.string.menu_samsung_health));
        }
        shealthDesc.setText(mainText);
        shealthDesc.setSubText(subText);
        this.btnText.setText(btnText);
    }
}
