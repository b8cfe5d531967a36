package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

import android.util.Log;

import java.util.ArrayList;

/**
 * Model for the watch-face background settings. Several id lists here are used as parallel lists,
 * matched index for index with mBGIdList.
 */
public class Background {
    private static final String TAG = Background.class.getSimpleName();

    /**
     * Only reported to callers through getCroppedBGListMaxSize(); nothing in this class limits
     * mCroppedBGList to it.
     */
    private static final int mCroppedBGListMaxSize = 10;

    private boolean mIsSetAsColor = false;

    private static final String YES = "yes";
    /**
     * The menu state is stored as given. Nothing in this class parses or checks it.
     */
    private String mGalleryMenu = "";

    private String mColorMenu = "";
    // * [begin] Make that whether component can be changeable or not.
    private String mChangeableClockHand = "";
    private String mChangeableDateButton = "";
    private String mChangeableComplicationBG = "";
    // * [end] Make that whether component can be changeable or not.

    private String mSelectedId = "";

    /**
     * mBGIdList, mClockHandIdList and mComplicationBGIdList share indexes. mBGList also lines up
     * with mBGIdList. Entry i of each list belongs to the same background.
     */
    private ArrayList<String> mBGIdList = new ArrayList<>();
    private ArrayList<String> mPreviewList = new ArrayList<>();
    private ArrayList<String> mClockHandIdList= new ArrayList<>();
    // * [begin] Make that whether component can be changeable or not.
    private ArrayList<String> mDateButtonIdList = new ArrayList<>();
    private ArrayList<String> mComplicationBGIdList = new ArrayList<>();
    // * [end] Make that whether component can be changeable or not.

    private ArrayList<String> mBGList = new ArrayList<>();

    private ArrayList<String> mSelectedBGList = new ArrayList<>();
    private ArrayList<String> mCroppedBGList = new ArrayList<>();

    public int getCroppedBGListMaxSize() {
        Log.i(TAG, "getCroppedBGListMaxSize() : " + mCroppedBGListMaxSize);

        return mCroppedBGListMaxSize;
    }


    public String getGalleryMenuState() {
        return mGalleryMenu;
    }

    // * [begin] Make that whether component can be changeable or not.

    public boolean isChangeableClockHand() {
        return mChangeableClockHand.equals(YES);
    }

    public boolean isChangeableDateButton() {
        return mChangeableDateButton.equals(YES);
    }

    public boolean isChangeableComplicationBG() {
        return mChangeableComplicationBG.equals(YES);
    }

    /**
     * Every list getter returns the live list, not a copy. Callers fill or edit the model through
     * these references.
     */
    public ArrayList<String> getBGIdList() {
        return mBGIdList;
    }

    public ArrayList<String> getPreviewList() {
        return mPreviewList;
    }

    public ArrayList<String> getClockHandIdList() {
        return mClockHandIdList;
    }

    public ArrayList<String> getDateButtonIdList() {
        return mDateButtonIdList;
    }

    public ArrayList<String> getComplicationBGIdList() {
        return mComplicationBGIdList;
    }

    // * [end] Make that whether component can be changeable or not.


    public ArrayList<String> getBGList() {
        return mBGList;
    }

    public ArrayList<String> getSelectedBGList() {
        return mSelectedBGList;
    }

    public ArrayList<String> getCroppedBGList() {
        return mCroppedBGList;
    }

    public String getSelectedWallPaperId() {
        Log.i(TAG, "getSelectedWallPaperId() : " + mSelectedId);

        return mSelectedId;
    }

    /**
     * Returns the first index whose id equals mSelectedId, so a duplicate id later in the list is
     * never chosen. Returns -1 when nothing matches, including when the list is empty.
     */
    private int getIndexOfSelectedWallPaperId() {
        int indexOfSelectedWallPaperId;

        int size = mBGIdList.size();

        for (indexOfSelectedWallPaperId = 0; indexOfSelectedWallPaperId < size; indexOfSelectedWallPaperId++) {
            if (mBGIdList.get(indexOfSelectedWallPaperId).equals(mSelectedId))
                break;
        }

        if(indexOfSelectedWallPaperId < size) {
            Log.i(TAG, "getIndexOfSelectedWallPaperId() - indexOfSelectedWallPaperId : " + indexOfSelectedWallPaperId);
            return indexOfSelectedWallPaperId;
        }

        Log.e(TAG, "getIndexOfSelectedWallPaperId() - No matched index!!!");
        return -1;
    }

    // * [begin] Make that whether component can be changeable or not.

    public String getSelectedClockHandId() {
        return mClockHandIdList.get(getIndexOfSelectedWallPaperId());
    }
    public String getSelectedComplicationBGId() {
        return mComplicationBGIdList.get(getIndexOfSelectedWallPaperId());
    }


    // * [end] Make that whether component can be changeable or not.


    public void setSelectedWallPaperId() {
        int idx_BG = 0;
        int size = mBGList.size();

        // Leaves the selected id unchanged when no background matches
        for( ; idx_BG < size; idx_BG++) {
            if(mBGList.get(idx_BG).equals(mSelectedBGList.get(0))) {
                mSelectedId = getBGIdList().get(idx_BG);

                Log.i(TAG, "setSelectedWallPaperId() : " + mSelectedId);
                return;
            }
        }
    }

    /**
     * Keeps a reference to bgList rather than a copy. The selected id must be updated first,
     * because the clock-hand lookup below reads it.
     */
    public void setSelectedBGList(ClockHands settingsClockHands, ArrayList<String> bgList) {
        mSelectedBGList = bgList;
        setSelectedWallPaperId();

        // The clock-hand group is synced only when clock hands are changeable and the selected id
        // is found. Otherwise the group already selected in settingsClockHands is left as it is.
        if(isChangeableClockHand() && getIndexOfSelectedWallPaperId() >= 0) {
            settingsClockHands.setSelectedGroup( settingsClockHands.findClockHandGroupById(getSelectedClockHandId()) );
        }
    }

    public void setGalleryMenuState(String galleryMenu) {
        Log.i(TAG, "setGalleryMenuState() : " + galleryMenu);

        mGalleryMenu = galleryMenu;
    }

    public void setCroppedBGList(ArrayList<String> croppedBGList) {
        mCroppedBGList = croppedBGList;
    }

    public void setClockHandChangeableState(String clockHandChangeableState) {
        Log.i(TAG, "setClockHandChangeableState() : " + clockHandChangeableState);

        mChangeableClockHand = clockHandChangeableState;
    }

    public void setDateButtonChangeableState(String dateButtonChangeableState) {
        Log.i(TAG, "setDateButtonChangeableState() : " + dateButtonChangeableState);

        mChangeableDateButton = dateButtonChangeableState;
    }

    public void setComplicationBGChangeableState(String complicationBGChangeableState) {
        Log.i(TAG, "setComplicationBGChangeableState() : " + complicationBGChangeableState);

        mChangeableComplicationBG = complicationBGChangeableState;
    }

}
