/*
 * On start, reads a package status through FunctionUtil and hands it to the view. The constructor
 * registers itself with the view, so the view must be non-null.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.content.Context;
import android.util.Log;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;

public class ShealthStatusPresenter implements ShealthStatus.Presenter{

    private static final String TAG = ShealthStatusPresenter.class.getSimpleName();

    private Context mContext;
    private ShealthStatus.View mView;


    public ShealthStatusPresenter(ShealthStatus.View view, Context context) {
        mContext = context;
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        Log.d(TAG, "onStart()");
        FunctionUtil.ShealthPackageStatus pkgStatus = FunctionUtil.getShealthPackageStatus(mContext);
        mView.updateShealthCardUI(pkgStatus);
    }
}
