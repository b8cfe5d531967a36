package com.samsung.android.app.watchmanager.plugin.libfactory.widget;

import android.widget.ListView;

/**
 * The vendor "go to top" button of a list; plain Android has none.
 */
public class ListViewFactory {
    private static final ListViewFactory sInstance = new ListViewFactory();

    public static ListViewFactory get() {
        return sInstance;
    }

    public void setGoToTopEnabled(ListView listView, boolean enabled) throws NoSuchMethodException {
        throw new NoSuchMethodException("setGoToTopEnabled");
    }
}
