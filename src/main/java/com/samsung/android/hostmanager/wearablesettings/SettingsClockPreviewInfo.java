/*
 * Keeps the clock-preview design data (background, complication backgrounds, dials, hands, fonts,
 * complications, extra info, colour tables, colour flow tables, styles and colour images) along
 * with the current colour and style choices. Every field is static, so all instances share one
 * state, and each new instance wipes it through clearAllInfoData. The colour choice lives in the
 * nested SelectedColor class as a group, an index into that group's colour table and the colour
 * value itself. When the clock group switches, checkColorTableChanged decides whether the old
 * index still names the same RGB colour; if not, setColorTableChanged remaps it, using a colour
 * flow table when one matches.
 */
package com.samsung.android.hostmanager.wearablesettings;

import android.util.Log;

import com.samsung.android.hostmanager.wearablesettings.datamodels.Background;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHands;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorFlowTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBGs;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Fonts;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;

import java.util.ArrayList;

public class SettingsClockPreviewInfo {
    public final static String TAG = "SettingsClockPreviewInfo";
    
    /**
     * Set to empty text by the constructor and replaced only by setSelectedClockType.
     */
    private static String mSelectedClockType;
    /**
     * Group text that getSelectedStyle matches against each style's group; clearClockStyle sets it
     * to null, and after that no style matches until a group is set again.
     */
    private static String mSelectedStyleGroup = "";
    
    private static String mUsableSubLayer = "";
    
    private static Background mBGInfo;
    private static ComplicationBGs mComplicationBGsInfo;
    private static Dials mDialsInfo;
    private static ClockHands mClockHandsInfo;
    private static Fonts mFontsInfo;
    /**
     * Complications in insertion order; a lookup by location returns the first entry with that
     * location, while updateComplication changes every entry that has it.
     */
    private static ArrayList<Complication> mSelectedComplicationList;
    private static ArrayList<ClockExtraInfo> mClockExtraInfoList;
    
    /**
     * Colour tables per group; the entry at index 0 serves as the default whenever a group lookup
     * fails, and its share flag governs the group-free getSelectedColor().
     */
    private static ArrayList<ColorTable> mColorTableList;

    private static ArrayList<ColorFlowTable> mColorFlowTable;

    private static ArrayList<Style> mStyleList;
    
    private static ArrayList<ColorImages> mColorImagesList;

    /**
     * Because the state is static, constructing an instance resets what every other instance sees;
     * until the first construction the static lists and holders are still null.
     */
    public SettingsClockPreviewInfo() {
        Log.i(TAG, "SettingsClockPreviewInfo()");
        mSelectedClockType = "";
        clearAllInfoData();
    }

    public String getSelectedClockType() {
        Log.i(TAG, "getSelectedClockType() : " + mSelectedClockType);
        return mSelectedClockType;
    }

    public Background getBGInfo() {
        return mBGInfo;
    }

    public ComplicationBGs getComplicationBGsInfo() {
        return mComplicationBGsInfo;
    }

    public Dials getDialsInfo() {
        return mDialsInfo;
    }

    public ClockHands getClockHandsInfo() {
        return mClockHandsInfo;
    }

    public Fonts getFontsInfo() {
        return mFontsInfo;
    }

    public ArrayList<Complication> getSelectedComplicationList() {
        return mSelectedComplicationList;
    }

    /**
     * Returns the first complication whose location equals the argument exactly (case-sensitive),
     * or null when none does.
     */
    public Complication getCurrentComplication(String location) {
        for (Complication complication : mSelectedComplicationList) {
            if (complication.getLocation().equals(location)) {
                return complication;
            }
        }
        Log.e(TAG, "No matched complication!!!");
        return null;
    }

    /**
     * Changes the id of every complication at the given location, not just the first; nothing
     * happens when the location is absent.
     */
    public void updateComplication(String selectedLocation, String id) {
        Log.i(TAG, "updateComplication" + "(" + selectedLocation + ", " + id + ")");
        if (mSelectedComplicationList == null) {
            return;
        }
        for (Complication complication : mSelectedComplicationList) {
            if (complication.getLocation().equals(selectedLocation)) {
                complication.setID(id);
            }
        }
    }

    public ArrayList<ClockExtraInfo> getClockExtraInfoList() {
        return mClockExtraInfoList;
    }

    public ArrayList<ColorTable> getColorTablesList() {
        return mColorTableList;
    }

    /**
     * A table list counts only when it exists and has at least one entry, which is what lets the
     * callers below read index 0 as a default.
     */
    public boolean isExistedColorTableList() {
        if (mColorTableList == null || mColorTableList.isEmpty()) {
            Log.e(TAG, "mColorTableList is null or empty");
            return false;
        }
        return true;
    }

    // get the colorTable of matched group. If not, null is returned.
    private ColorTable getColorTableOfGroup(String group) {
        // Matching ignores case and the first table with the group wins, e.g. group "Analog" finds
        // a table stored as "analog".
        for (ColorTable colorTable : mColorTableList) {
            if (colorTable.getGroup().equalsIgnoreCase(group)) {
                return colorTable;
            }
        }
        Log.e(TAG, "getColorTableOfGroup() - " + group + " is not searched.");
        return null;
    }

    public ArrayList<Color> getColorList(String group) {
        Log.i(TAG, "getColorList() - group : " + group);
        if (isExistedColorTableList() == false) {
            return null;
        }
        // if not found colorTable of matching group, get default colorTable.
        ColorTable colorTable = getColorTableOfGroup(group);
        // An unknown group falls back to the first table's colours; only an absent or empty table
        // list yields null.
        if (colorTable == null) {
            colorTable = mColorTableList.get(0);
        }
        ArrayList<Color> colorList = colorTable.getColorList();
        return colorList;
    }
    
    // for getting selected color value regardless of group
    public Color getSelectedColorValue() {
        return SelectedColor.mSelectedColorValue;
    }

    // for setting selected color value regardless of group
    public void setSelectedColorValue(Color color) {
        Log.d(TAG, "setSelectedColorValue() - color : " + color.getColorCode());
        SelectedColor.mSelectedColorValue = color;
    }

    // check if rgb color value is the same or not.
    private boolean isSameColor(Color c1, Color c2) {
        if (c1 == null || c2 == null) {
            Log.d(TAG, "isSameColor() - c1 : " + c1 + ", c2 : " + c2);
            return false;
        }
        // Channels are parsed as integers, so texts such as "07" and "7" compare equal, and alpha
        // is not compared; a non-numeric channel makes Integer.parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(c1.getR()) == Integer.parseInt(c2.getR())
                && Integer.parseInt(c1.getG()) == Integer.parseInt(c2.getG())
                && Integer.parseInt(c1.getB()) == Integer.parseInt(c2.getB())) {
            return true;
        }
        return false;
    }

    // for checking if selected index is in the range of count of color picker
    private boolean checkValidIndexInColorTable(String group) {
        Log.i(TAG, "checkValidIndexInColorTable() - group : " + group + ", SelectedColor.mSelectedColorIndex : "
                + SelectedColor.mSelectedColorIndex);
        if (isExistedColorTableList() == false) {
            return false;
        }
        ColorTable colorTable = getColorTableOfGroup(group);
        // Index -1 (nothing selected) passes whenever the group has a table, because a list size
        // is never below zero; e.g. index 5 against a 4-colour table fails, as does a group with
        // no table.
        if (colorTable != null && colorTable.getColorList().size() > SelectedColor.mSelectedColorIndex) {
            return true;
        }
        return false;
    }
    
    public void setInitialSelectedClockGroup(String group)
    {
    	// Only the first call has an effect; later calls keep the group already stored.
    	if (SelectedColor.mSelectedClockGroup == null)
    	{
    		SelectedColor.mSelectedClockGroup = group;
    	}
    }

    // check if color table is changed when clock group is changed
    public void checkColorTableChanged(String clockGroup) {
        Log.i(TAG, "checkColorTableChanged()");
        // The stored group must already be set, for example through setInitialSelectedClockGroup,
        // since equals is called on it.
        if (SelectedColor.mSelectedClockGroup.equals(clockGroup)) {
            Log.d(TAG, "same group : " + clockGroup);
            return;
        }
        // The current colour value is read before anything changes so that it can be carried over
        // into the new group's table.
        Color clockColor = getSelectedColorValue();
        if (checkValidIndexInColorTable(clockGroup) == false) {
            // Means colorTable is changed.
            Log.d(TAG, "Color table is changed.");
            setColorTableChanged(clockGroup, clockColor);
            return;
        }
        // compare each color value
        Color color = getSelectedColor(clockGroup);
        if (isSameColor(clockColor, color) == true) {
            Log.d(TAG, "Color table is not changed.");
        } else {
            Log.d(TAG, "Color table is changed.");
            setColorTableChanged(clockGroup, clockColor);
        }
    }
    
    

    // set selected color depending on next color table
    public void setColorTableChanged(String clockGroup, Color clockColor) {
        Log.i(TAG, "setColorTableChanged()");
        // getting next color
        Color nextColor = getNextColor(SelectedColor.mSelectedClockGroup, clockGroup, clockColor);
        // Without a flow-table mapping the old colour is searched for in the new table, otherwise
        // the mapped colour is; either lookup yields index 0 when nothing matches.
        if (nextColor == null) {
            // This case, selected color of previous clock should be set.
            setSelectedColorIndex(getColorPickerIndex(clockGroup, clockColor));
        } else {
            // It might be better to get index info when getting nextColor.
            setSelectedColorIndex(getColorPickerIndex(clockGroup, nextColor));
        }
        // The value is re-read from the new table at the new index so that the stored value and
        // index agree; a null result leaves the old value in place.
        Color selectedColor = getSelectedColor(clockGroup);
        if (selectedColor != null) {
            setSelectedColorValue(selectedColor);
        }
        // This must follow getNextColor above, which needs the previous group as the from clock.
        SelectedColor.mSelectedClockGroup = clockGroup; // update clockGroup immediately
    }

    // for getting exact index of matched color value
    private int getColorPickerIndex(String group, Color color) {
        Log.i(TAG, "getColorPickerIndex() - group : " + group);
        if (isExistedColorTableList() == false) {
            return 0;
        }
        ColorTable colorTable = getColorTableOfGroup(group);
        if (colorTable != null) {
            // Returns the position of the first colour in the group's table with the same RGB,
            // e.g. searching [red, green, blue] for green gives 1; a missing table list, an
            // unknown group or no match all give 0, so 0 alone does not prove a match.
            int index = 0;
            for (Color colorPicker : colorTable.getColorList()) {
                if (isSameColor(colorPicker, color) == true) {
                    Log.d(TAG, "completed finding same color");
                    return index;
                }
                ++index;
            }
        }
        Log.d(TAG, "color is no matched. Default index is 0.");
        return 0; // default colorIndex (maybe this case does not happen)
    }
    
    public Color getSelectedColor() {
        Log.i(TAG, "getSelectedColor() - SelectedColor.mSelectedColorIndex : " + SelectedColor.mSelectedColorIndex);
        if (isExistedColorTableList() == false) {
            return null;
        }
        // Reads only the first table: the stored index applies to it when its share flag is true,
        // and the result is null when the flag is false or there are no tables.
        boolean share = mColorTableList.get(0).getIsShare();
        if (share == true) {
            return mColorTableList.get(0).getColorList().get(SelectedColor.mSelectedColorIndex);
        } else {
            Log.d(TAG, "share : " + share);
        }
        return null;
    }

    public Color getSelectedColor(String group) {
        Log.i(TAG, "getSelectedColor() - group : " + group + ", mSelectedColorIndex : "
                + SelectedColor.mSelectedColorIndex);
        if (isExistedColorTableList() == false) {
            return null;
        }
        // A group with its own table reads the stored index there, with -1 mapped to the first
        // colour; an unknown group reads the stored index in the first table instead.
        ColorTable colorTable = getColorTableOfGroup(group);
        if (colorTable != null) {
            // mSelectedColorIndex could be "-1" now.
            if (SelectedColor.mSelectedColorIndex == -1) {
                return colorTable.getColorList().get(0);        
            }
            return colorTable.getColorList().get(SelectedColor.mSelectedColorIndex);
        } else {
            return mColorTableList.get(0).getColorList().get(SelectedColor.mSelectedColorIndex);
        }
    }
    
    public ArrayList<ColorFlowTable> getColorFlowTable() {
        return mColorFlowTable;
    }

    // get index info of matched clock in color flow table
    public int isMatchedClock(String group, int type) {
        // Returns the position of the first flow table whose isMatchedClock answer for the group
        // equals type, or -1 when none does or the list is empty.
        if (mColorFlowTable == null || mColorFlowTable.isEmpty()) {
            return -1;
        }
        int colorFlowTableSize = mColorFlowTable.size();
        for (int i = 0; i < colorFlowTableSize; i++) {
            if (mColorFlowTable.get(i).isMatchedClock(group) == type) {
                return i;
            }
        }
        return -1;
    }

    // get next color of clock in color flow table
    public Color getNextColor(String group, String clockGroup, Color clockColor) {
        Color nextColor = null;
        Log.d(TAG, "getNextColor() - fromClock : " + group + ", toClock : " + clockGroup);
        int isFromClock = isMatchedClock(group, 0); // "0" means from clock
        int isToClock = isMatchedClock(clockGroup, 1); // "1" means to clock
        // The from side is checked first, so when both the old and the new group match, the old
        // group's flow table supplies the colour; with no match on either side the result stays
        // null.
        if (isFromClock > -1 || isToClock > -1) {
            Log.d(TAG, "analog - clock3 is involved.");
            if (isFromClock > -1) {
                Log.d(TAG, "From clock is clock3 - isFromClock : " + isFromClock);
                nextColor = mColorFlowTable.get(isFromClock).getNextcolor(clockColor);
            } else {
                Log.d(TAG, "To clock is clock3 - isToClock : " + isToClock);
                nextColor = mColorFlowTable.get(isToClock).getNextcolor(clockColor);
            }
        }
        return nextColor;
    }

    public ArrayList<Style> getStyleList() {
        return mStyleList;
    }

    public String getSelectedStyleGroup() {
        Log.i(TAG, "getSelectedStyleGroup() - mSelectedStyleGroup : " + mSelectedStyleGroup);
        return mSelectedStyleGroup;
    }

    public Style getSelectedStyle() {
        Log.i(TAG, "getSelectedStyle() - mSelectedStyleGroup : " + mSelectedStyleGroup);
        // Returns the first style whose group equals the selected group exactly, or null.
        for (Style style : mStyleList) {
            if (style.getGroup().equals(mSelectedStyleGroup)) {
                return style;
            }
        }
        Log.e(TAG, "No matched style!!!");
        return null;
    }

    public ArrayList<ColorImages> getColorImagesList() {
        return mColorImagesList;
    }

    public ColorImages getColorImagesByGroup(String group) {
        // Case-sensitive, unlike the colour table lookup, and the first match wins.
        for (ColorImages colorImages : mColorImagesList) {
            if (colorImages.getGroup().equals(group)) {
                return colorImages;
            }
        }
        Log.e(TAG, "No matched colorImages!!!");
        return null;
    }
    
    // Get the color image at the given index of the first color images entry.
    public ColorImage getColorImageByIndex(int selectedColorImageIndex) {
        Log.i(TAG, "getColorImageByIndex() - selectedColorImageIndex : " + selectedColorImageIndex);
        if (mColorImagesList == null || mColorImagesList.isEmpty()) {
            Log.e(TAG, "No matched colorImages!!!");
            return null;
        }
        // Only the first colour images entry is searched; an index outside its list prints the
        // stack trace, and any other error is dropped without a trace, both ending in null.
        try {
            ColorImage colorImage = mColorImagesList.get(0).getColorImageList().get(selectedColorImageIndex);
            return colorImage;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return null;
    }

    public void setSelectedClockType(String selectedClockType) {
        Log.i(TAG, "setSelectedClockType() : " + selectedClockType);
        mSelectedClockType = selectedClockType;
    }

    public void setSelectedColorIndex(String selectedColorIndex) {
        Log.i(TAG, "setSelectedColorIndex() - selectedColorIndex : " + selectedColorIndex);
        // The text must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException and the stored index stays as it was.
        SelectedColor.mSelectedColorIndex = Integer.parseInt(selectedColorIndex);
    }
    
    public void setSelectedColorIndex(int selectedColorIndex) {
        Log.i(TAG, "setSelectedColorIndex() - selectedColorIndex : " + selectedColorIndex);
        SelectedColor.mSelectedColorIndex = selectedColorIndex;
    }

    public void setSelectedColor(String group, Color color) {
        Log.i(TAG, "setSelectedColor()");
        if (isExistedColorTableList() == false) {
            return;
        }
        ColorTable colorTable = getColorTableOfGroup(group);
        if (colorTable == null) {
            colorTable = mColorTableList.get(0);
        }
        int countColor = colorTable.getColorList().size();
        Log.d(TAG, "countColor : " + countColor);
        // Unlike isSameColor, this compares the channel texts exactly and includes alpha, so "7"
        // and "07" differ here; the first hit sets both value and index, and no hit leaves the
        // selection unchanged. An unknown group is searched in the first table.
        for (int colorCount = 0; colorCount < countColor; colorCount++) {
            Color colorTemp = colorTable.getColorList().get(colorCount);
            if (colorTemp.getR().equals(color.getR()) 
                    && colorTemp.getG().equals(color.getG())
                    && colorTemp.getB().equals(color.getB()) 
                    && colorTemp.getA().equals(color.getA())) {
                setSelectedColorValue(colorTemp);
                setSelectedColorIndex(String.valueOf(colorCount));
                return;
            }
        }
    }

    public void setSelectedStyleGroup(String selectedStyleGroup) {
        Log.i(TAG, "setSelectedStyleGroup() - selectedStyleGroup : " + selectedStyleGroup);
        mSelectedStyleGroup = selectedStyleGroup;
    }

    public void setSelectedStyleGroupByIndex(int selectedStyleIndex) {

        // The index is matched against each style id as decimal text, e.g. 2 matches id "2"; the
        // loop does not stop early, so the last matching style sets the group, and no match leaves
        // it unchanged.
        for (Style style : mStyleList) {
            if(style.getId().equals(String.valueOf(selectedStyleIndex))) {
                Log.i(TAG, "setSelectedStyleByIndex() - selectedStyleIndex : " + selectedStyleIndex);
                mSelectedStyleGroup = style.getGroup();
            }
        }
    }

    public void addComplication(String complication, String id) {
        Log.i(TAG, "addComplication() - location : " + complication + " / id : " + id);
        // Appends without checking for an existing entry at the same location.
        mSelectedComplicationList.add(new Complication(complication, id));
    }

    public void addClockExtraInfo(String packageName, String viewType, String itemType, String intent) {
        Log.i(TAG, "addClockExtraInfo() - id : " + packageName + " / packageName : " + viewType + " / displayName : "
                + itemType + " / imageFileName : " + intent);
        mClockExtraInfoList.add(new ClockExtraInfo(packageName, viewType, itemType, intent));
    }
    
    /*
     * Methods to clear the existing data of clock design info.
     */
    public void clearAllInfoData() {
        Log.i(TAG, "clearAllInfoData()");

        // Each clear method assigns a new empty object or list instead of emptying the old one, so
        // references returned earlier by the getters keep their previous contents.
        clearBGInfo();
        clearComplicationBGsInfo();
        clearDialsInfo();
        clearClockHandsInfo();
        clearFontsInfo();
        clearComplicationList();
        clearClockExtraInfoList();
        clearColorTable();
        clearColorFlowTable();
        clearClockStyle();
        clearColorImages();
    }

    public void clearBGInfo() {
        Log.i(TAG, "clearBGInfo()");
        mBGInfo = null;
        mBGInfo = new Background();
    }

    public void clearComplicationBGsInfo() {
        Log.i(TAG, "clearComplicationBGsInfo()");
        mComplicationBGsInfo = null;
        mComplicationBGsInfo = new ComplicationBGs();
    }

    public void clearDialsInfo() {
        Log.i(TAG, "clearDialsInfo()");
        mDialsInfo = null;
        mDialsInfo = new Dials();
    }

    public void clearClockHandsInfo() {
        Log.i(TAG, "clearClockHandsInfo()");
        mClockHandsInfo = null;
        mClockHandsInfo = new ClockHands();
    }

    public void clearFontsInfo() {
        Log.i(TAG, "clearFontsInfo()");
        mFontsInfo = null;
        mFontsInfo = new Fonts();
    }

    public void clearComplicationList() {
        Log.i(TAG, "clearComplicationList()");
        mSelectedComplicationList = null;
        mSelectedComplicationList = new ArrayList<Complication>();
    }

    public void clearClockExtraInfoList() {
        Log.i(TAG, "clearClockExtraInfoList()");
        mClockExtraInfoList = null;
        mClockExtraInfoList = new ArrayList<ClockExtraInfo>();
    }

    public void clearColorTable() {
        Log.i(TAG, "clearColorTable()");
        // The colour index goes back to -1 along with the tables, because an old index may not fit
        // the tables loaded next; the stored colour value and group are kept.
        SelectedColor.mSelectedColorIndex = -1;
        mColorTableList = null;
        mColorTableList = new ArrayList<ColorTable>();
    }

    public void clearColorFlowTable() {
        Log.i(TAG, "clearColorFlowTable()");
        mColorFlowTable = null;
        mColorFlowTable = new ArrayList<ColorFlowTable>();
    }

    public void clearClockStyle() {
        Log.i(TAG, "clearClockStyle()");
        mStyleList = null;
        mStyleList = new ArrayList<Style>();
        mSelectedStyleGroup = null;
    }

    public void clearColorImages() {
        Log.i(TAG, "clearColorImages()");
        mColorImagesList = null;
        mColorImagesList = new ArrayList<ColorImages>();
    }
    
    // for storing selected color data regardless of group.
    // Need to update clockGroup info when only group is switched.
    public static class SelectedColor {
        /**
         * Starts null, is first set by setInitialSelectedClockGroup and is afterwards changed only
         * by setColorTableChanged.
         */
        private static String mSelectedClockGroup;
        /**
         * -1 means no index has been chosen; getSelectedColor(group) maps it to the first colour
         * of the group's table.
         */
        private static int mSelectedColorIndex = -1; // index for SelectedColor.mSelectedColorValue
        private static Color mSelectedColorValue; // selected color regardless of group
    }
}
