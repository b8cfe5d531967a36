/*
 * Maps a color on one clock to its counterpart on another. A table is built for a pair of clock
 * names, filled with pre/post color pairs, and then asked for the post color that follows a given
 * color. isMatchedClock tells a caller whether a clock name is the table's "from" side, its "to"
 * side, or neither.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

public class ColorFlowTable {

    private static final String TAG = ColorFlowTable.class.getSimpleName();

    /**
     * Return codes of isMatchedClock.
     */
    public static final int mGroupIsNo = -1;
    public static final int mGroupIsFrom = 0;
    public static final int mGroupIsTo = 1;

    private String mFromClock = null;
    private String mToClock = null;

    private ArrayList<ColorFlow> mColorFlowList = null;

    public ColorFlowTable(String fromClock, String toClock) {
        Log.i(TAG, "ColorFlowTable() - fromClock : " + fromClock + ", toClock : " + toClock);

        mFromClock = fromClock;
        mToClock = toClock;

        mColorFlowList = new ArrayList<>();
    }

    public void addColorFlow(Color precolor, Color postcolor){
        ColorFlow in = new ColorFlow(precolor,postcolor);
        mColorFlowList.add(in);
    }

    /**
     * Compares ignoring case and checks the "from" clock first, so if both names equal the
     * argument the result is mGroupIsFrom.
     */
    public int isMatchedClock(String clock){
        if(mFromClock.equalsIgnoreCase(clock))
            return mGroupIsFrom;
        else if(mToClock.equalsIgnoreCase(clock))
            return mGroupIsTo;
        else
            return mGroupIsNo;
    }

    /**
     * Scans pairs in insertion order and returns the post color of the first pair whose pre color
     * matches by RGB; returns null when the list is empty or nothing matches. Example: with pairs
     * (red to blue) and (red to green), red yields blue.
     */
    public Color getNextcolor(Color color) {
        Log.d(TAG, "getNextcolor() - color : " + color.getColorCode());

        if(mColorFlowList == null || mColorFlowList.isEmpty()) {
            Log.e(TAG, "mColorFlowList is null or empty.");
            return null;
        }

        int size = mColorFlowList.size();
        int i;

        for( i=0; i < size; i++) {
            if (mColorFlowList.get(i).isSamePreColor(color)) {
                //means "finding post color"
                Log.d(TAG, "finding precolor - i : " + i);
                return mColorFlowList.get(i).getPostColor();
            }
        }
        return null;
    }

    public void clearColorList() {
        if (mColorFlowList != null)
            mColorFlowList.clear();
    }


    /**
     * Equality is numeric on R, G and B only: "255" and "0255" match, and alpha is not compared. A
     * null argument gives false. Each channel must be a decimal integer string, or
     * Integer.parseInt throws NumberFormatException.
     */
    public static boolean isSameColor (Color c1, Color c2) {
        if(c1 == null || c2 == null) {
            Log.d(TAG, "isSameColor() - c1 : " + c1 + ", c2 : " + c2);

            return false;
        }

        if( (Integer.parseInt(c1.getR()) == Integer.parseInt(c2.getR())) &&
            (Integer.parseInt(c1.getG()) == Integer.parseInt(c2.getG())) &&
            (Integer.parseInt(c1.getB()) == Integer.parseInt(c2.getB())) )
            return true;
        else
            return false;
    }

    /**
     * One pre-to-post color pair held by the table.
     */
    public static class ColorFlow {

        private Color mPreColor;
        private Color mPostColor;

        public ColorFlow(Color precolor, Color postcolor){
            mPreColor = precolor;
            mPostColor = postcolor;
        }

        public boolean isSamePreColor (Color color){
            Log.d(TAG, "color : " + color.getColorCode());
            Log.d(TAG, "mPreColor : " + mPreColor.getColorCode());

            return isSameColor(mPreColor, color);
        }
        public Color getPostColor(){
            return mPostColor;
        }
    }
}
