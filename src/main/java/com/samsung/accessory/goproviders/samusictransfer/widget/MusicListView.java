package com.samsung.accessory.goproviders.samusictransfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the music transfer screens; its divider can be given as a drawable resource.
 */
public class MusicListView extends ListView {

    public MusicListView(Context context) {
        super(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivider(int resId) {
        setDivider(getContext().getDrawable(resId));
    }
}
