/*
 * Declares three shared string constants for the grid, list and pager view types.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

public interface IClockValues {
    public static final String TYPE_GRIDVIEW = "gridview";
    public static final String TYPE_LISTVIEW = "listview";
    public static final String TYPE_PAGERVIEW = "viewpager";
}
