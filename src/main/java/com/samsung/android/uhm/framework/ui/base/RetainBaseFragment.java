package com.samsung.android.uhm.framework.ui.base;

import android.os.Bundle;

/**
 * A BaseFragment that is kept across configuration changes of its activity.
 */
public class RetainBaseFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
