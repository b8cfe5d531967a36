/*
 * Pairs a presenter that adds nothing to BasePresenter with a view that redraws its card from a
 * FunctionUtil package status.
 */
package com.samsung.android.gearfit2plugin.activity;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface ShealthStatus {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<ShealthStatus.Presenter> {
        void updateShealthCardUI(FunctionUtil.ShealthPackageStatus pkgStatus);
    }
}
