package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.util.Log;

import com.samsung.gear_cards_sdk.fragments.RecyclerVerticalCardsListFragment;

/**
 * Tab 0 of the main screen: the watch's cards in a vertical list. The cards are the CARD_UPDATE
 * receivers of this app whose CARD_CATEGORY meta-data is {@link #CATEGORY}; each card follows the
 * connection through its own presenter.
 */
public class HMInfoTab extends RecyclerVerticalCardsListFragment implements InfoTab.View {
    private static final String TAG = "GearFit2Plugin::HMInfoTab";
    public static final String CATEGORY = "gearfit2plugin_info";

    private InfoTab.Presenter mPresenter;

    public static HMInfoTab newInstance() {
        return new HMInfoTab();
    }

    @Override
    protected String category() {
        return CATEGORY;
    }

    @Override
    public void setPresenter(InfoTab.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.prepare();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");
    }

    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");
    }

    @Override
    public void showFullSyncStatus() {
        Log.d(TAG, "showFullSyncStatus");
    }
}
