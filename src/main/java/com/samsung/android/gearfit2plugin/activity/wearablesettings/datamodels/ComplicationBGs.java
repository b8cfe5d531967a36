/*
 * Holds every complication background and picks the one that matches the current Background
 * selection.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ComplicationBGs {
    private static final String TAG = ComplicationBGs.class.getSimpleName();

    private ArrayList<ComplicationBG> mComplicationBGs = new ArrayList<>();

    public ArrayList<ComplicationBG> getComplicationBGsList() {
        return mComplicationBGs;
    }

    /**
     * Background takes the index of the selected wallpaper id in its id list and reads the
     * complication background id at the same index. This method then returns the first entry with
     * that id, or null when none matches. The id is fetched anew on each loop pass.
     */
    public ComplicationBG getSelectedComplicationBG(Background background) {
        Log.i(TAG, "getSelectedComplicationBG()");

        for(ComplicationBG item : mComplicationBGs) {
            if(item.getId().equals(background.getSelectedComplicationBGId())) {
                return item;
            }
        }
        Log.e(TAG, "getSelectedComplicationBG() - No selected complicationBG!!!");
        return null;
    }
}
