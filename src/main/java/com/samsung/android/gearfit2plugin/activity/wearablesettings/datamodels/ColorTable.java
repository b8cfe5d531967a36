/*
 * Holds a list of colors for one id and group, plus a share flag. The constructor allocates an
 * empty list through clearColorList.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import java.util.ArrayList;

public class ColorTable {

    private static final String TAG = ColorTable.class.getSimpleName();

    private String mId = "";
    private String mGroup = "";
    private String mShare = "";

    private ArrayList<Color> mColorList = null;

    public ColorTable( String id, String group, String share) {
        clearColorList();

        mId = id;
        mGroup = group;
        mShare = share;
    }

    /**
     * Replaces the list with a new instance after emptying the old one, so a reference taken
     * earlier from getColorList is left empty and is no longer the table's list.
     */
    public void clearColorList() {
        if (mColorList != null) {
            mColorList.clear();
            mColorList = null;
        }

        mColorList = new ArrayList<>();
    }


    public String getGroup() {
        return mGroup;
    }

    public ArrayList<Color> getColorList() {
        return mColorList;
    }

    /**
     * True only when the share text is "yes" in any letter case.
     */
    public Boolean getIsShare() {
        return mShare.equalsIgnoreCase("yes");
    }

}
