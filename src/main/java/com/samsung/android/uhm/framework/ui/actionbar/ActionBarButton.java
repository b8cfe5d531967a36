package com.samsung.android.uhm.framework.ui.actionbar;

import android.view.View;

/**
 * An icon or text button for ActionBarHelper.addActionButton. Resource ids of 0 mean none;
 * mBtnBackground 0 keeps the action bar's button selector.
 */
public class ActionBarButton {
    public int iconResId;
    public int textResId;
    public int descriptionResId;
    public View.OnClickListener listener;
    public boolean capital;
    public int mBtnBackground;

    public ActionBarButton(int iconResId, int textResId, int descriptionResId, View.OnClickListener listener) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.descriptionResId = descriptionResId;
        this.listener = listener;
    }
}
