/*
 * Describes one clock-hand set: its id, the group used to select it, a preview, and hour, minute
 * and second textures. ClockHands finds a hand by id to get its group, then finds the first hand
 * in the selected group.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

public class ClockHand {
    private static final String TAG = ClockHand.class.getSimpleName();

    private String mClockHandId = "";
    private String mGroup = "";
    private String mPreview = "";
    /**
     * The three textures are created here and have no setters, so callers fill them in place
     * through the getters' returned objects; they are never null.
     */
    private ClockTexture mHour = new ClockTexture();
    private ClockTexture mMin = new ClockTexture();
    private ClockTexture mSec = new ClockTexture();

    public String getClockHandId() {
        return mClockHandId;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getPreview() {
        return mPreview;
    }

    public ClockTexture getHourTexture() {
        return mHour;
    }

    public ClockTexture getMinTexture() {
        return mMin;
    }

    public ClockTexture getSecTexture() {
        return mSec;
    }

    public void setId(String clockHandId) {
        mClockHandId = clockHandId;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public void setPreview(String preview) {
        mPreview = preview;
    }
}
