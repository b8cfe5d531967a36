/*
 * Builds a preview of a digital clock face from a view layout inflated by the base class's init.
 * The constructor calls init and then looks up the digit images, two sub-layers and an AM/PM
 * label. draw() first refreshes the time through the base onTimeChanged(false), which calls back
 * into drawTime, and then applies the colour image chosen in the parsed settings. drawTime splits
 * hour and minute into four digits, and each digit is shown as a PNG asset: bold for hours, thin
 * for minutes.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Summary2ClockView extends WatchfaceView {

    /**
     * Gets a fixed preview image in setSelectedColor and is the only layer that setColor tints.
     */
    private ImageView mSummary2FixedSubLayer;
    /**
     * Its background is replaced by the first image file of the selected colour entry.
     */
    private ImageView mSummary2ChangeableSubLayer;

    /**
     * The four digit images, filled left to right by drawTime: hour tens, hour ones, minute tens,
     * minute ones.
     */
    private ImageView mSummary2HourFirst;
    private ImageView mSummary2HourSecond;
    private ImageView mSummary2MinuteFirst;
    private ImageView mSummary2MinuteSecond;
    /**
     * Shown only in 12-hour mode. Its text is chosen by drawAmPm.
     */
    private TextView mTextAmPm = null;
    /**
     * Keys that setTime switches on to pick the asset folder: bold for hour digits and thin for
     * minute digits.
     */
    private static final String FONT_TYPE_BOLD = "Bold";
    private static final String FONT_TYPE_THIN = "Thin";

    /**
     * Instantiates a new summary 2 clock view.
     *
     * @param context the context
     */
    public Summary2ClockView(Context context) {
        Log.i(TAG, "Summary2ClockView constructor starts");
        // Must come first, because init sets mContext and mInflateView, and every lookup below
        // reads mInflateView.
        init(context, R.layout.watchface_summary2_clock_fit2);

        mSummary2FixedSubLayer = (ImageView) mInflateView.findViewById(R.id.summary2_clock_fixed_sub_layer);
        mSummary2ChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.summary2_clock_changeable_sub_layer);
        mSummary2HourFirst = (ImageView) mInflateView.findViewById(R.id.summary2_edit_hour_left);
        mSummary2HourSecond = (ImageView) mInflateView.findViewById(R.id.summary2_edit_hour_right);
        mSummary2MinuteFirst = (ImageView) mInflateView.findViewById(R.id.summary2_edit_minute_left);
        mSummary2MinuteSecond = (ImageView) mInflateView.findViewById(R.id.summary2_edit_minute_right);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.summary2_ampm);
        Log.i(TAG, "Summary2ClockView constructor ends");
    }


    /**
     * Runs after onTimeChanged has set the base calendar. In 12-hour mode, 13:05 becomes hour 1,
     * which is drawn as digits 0 and 1, and minute digits 0 and 5. A leading hour zero is still
     * drawn as an image.
     */
    @Override
    public void drawTime() {
        Log.i(TAG, "drawTime()");

        drawAmPm();

        int hours = getHourOfDay();
        if (!DateFormat.is24HourFormat(mContext)) {
            // hours % 12 sends both 0 and 12 to 0, and the next check turns that 0 into 12. So
            // 00:30 shows 12:30 and 12:15 stays 12:15.
            hours = hours % 12;
            if(hours == 0) {
                hours = 12;
            }
        }
        int mins = getMinute();
        // Both values are below 100, so /10 and %10 give exactly two digits, each in 0–9. For
        // example, 9 gives 0 and 9.
        int hours_10 = hours / 10;
        int hours_1 = hours % 10;
        int mins_10 = mins / 10;
        int mins_1 = mins % 10;

        setTime(mSummary2HourFirst, hours_10, FONT_TYPE_BOLD);
        setTime(mSummary2HourSecond, hours_1, FONT_TYPE_BOLD);
        setTime(mSummary2MinuteFirst, mins_10, FONT_TYPE_THIN);
        setTime(mSummary2MinuteSecond, mins_1, FONT_TYPE_THIN);
        Log.i(TAG, "onTimeChanged ends");
    }

    /**
     * Checks the language "ko" before the country "GB", so a Korean-language locale always gets
     * the Korean strings. Any getAM_PM value other than Calendar.AM is treated as PM.
     */
    private void drawAmPm() {
        boolean is24Format = DateFormat.is24HourFormat(mContext);
        Locale l = mContext.getResources().getConfiguration().locale;
        int amPm = getAM_PM();

        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24Format + " / locale : " + l.getLanguage() + " / am_pm : " + amPm);
        if(is24Format) {
            mTextAmPm.setVisibility(View.GONE);
        } else {
            mTextAmPm.setVisibility(View.VISIBLE);
            if (l.getLanguage().equals("ko")) {
                if (amPm == Calendar.AM) {
                    mTextAmPm.setText(R.string.am_kor);
                } else {
                    mTextAmPm.setText(R.string.pm_kor);
                }
            } else if (l.getCountry().equals("GB")) {
                if (amPm == Calendar.AM) {
                    mTextAmPm.setText(R.string.am_uk);
                } else {
                    mTextAmPm.setText(R.string.pm_uk);
                }
            } else {
                if (amPm == Calendar.AM) {
                    mTextAmPm.setText(R.string.time_am);
                } else {
                    mTextAmPm.setText(R.string.time_pm);
                }
            }
        }
    }

    /**
     * Time is drawn before colour. The false argument means the real current time is shown, not
     * the fixed capture time.
     */
    @Override
    public void draw() {
        Log.i(TAG, "draw()");

        onTimeChanged(false);
        setSelectedColor();
    }

    /**
     * Maps one digit 0–9 to an image asset under the folder for the font type. A digit outside
     * 0–9, or a font type equal to neither constant, falls to a default branch and leaves the
     * view's previous drawable in place. A String switch compares with equals, so any equal string
     * matches, not just the constant instance.
     */
    private void setTime(ImageView view, int time, String fontType) {
        Log.d(TAG, "setTime() - group : " + fontType);

        switch (fontType) {
            case FONT_TYPE_BOLD:
                switch(time) {
                    case 0: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_0.png"));
                        break;
                    case 1: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_1.png"));
                        break;
                    case 2: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_2.png"));
                        break;
                    case 3: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_3.png"));
                        break;
                    case 4: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_4.png"));
                        break;
                    case 5: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_5.png"));
                        break;
                    case 6: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_6.png"));
                        break;
                    case 7: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_7.png"));
                        break;
                    case 8: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_8.png"));
                        break;
                    case 9: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_hour/shealth_summary_bold_num_9.png"));
                        break;
                    default:
                        break;
                }
                break;
            case FONT_TYPE_THIN:
                switch(time) {
                    case 0: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_0.png"));
                        break;
                    case 1: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_1.png"));
                        break;
                    case 2: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_2.png"));
                        break;
                    case 3: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_3.png"));
                        break;
                    case 4: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_4.png"));
                        break;
                    case 5: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_5.png"));
                        break;
                    case 6: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_6.png"));
                        break;
                    case 7: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_7.png"));
                        break;
                    case 8: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_8.png"));
                        break;
                    case 9: view.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/volt_type_digital_summary_minute/shealth_summary_light_num_9.png"));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the color.
     *
     * @param color the new color
     */
    public void setColor(int color) {
        // Only the fixed sub-layer is tinted. The changeable layer and the digits keep their own
        // colours.
        Log.i(TAG, "setColor, color [" + color + "]");
        mSummary2FixedSubLayer.setColorFilter(color);
    }

    /**
     * Reads the preview info from the SettingsParser singleton. If no colour is selected, it
     * returns before either layer is touched. Otherwise, the selected colour's id is used as an
     * index into the first colour-image group, and the first file name of that entry becomes the
     * changeable layer's background.
     */
    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();

        Color selectedColor = settingsClockPreviewInfo.getSelectedColor();
        if (selectedColor == null) {
            return;
        }
        // The id must be a decimal integer string, or parseInt throws NumberFormatException. It is
        // used directly as a list index, so "2" selects the third ColorImage.
        int id = Integer.parseInt(selectedColor.getId());
        Log.d(TAG, "id : " + id);

        ArrayList<ColorImages> colorImagesList = settingsClockPreviewInfo.getColorImagesList();
        ColorImages colorImages = null;

        if (colorImagesList == null || colorImagesList.isEmpty()) {
            Log.e(TAG, "colorImagesList is null or empty!!!");
        } else {
            // Only the first ColorImages group is ever consulted; any further groups are ignored.
            colorImages = colorImagesList.get(0);
        }

        if (null != colorImages) {
            ArrayList<ColorImage> colorImageList = colorImages.getColorImageList();
            if (colorImageList == null || colorImageList.isEmpty()) {
                Log.e(TAG, "colorImageList is null or empty!!!");
            } else {
                // Requires 0 <= id < colorImageList.size(); otherwise get throws
                // IndexOutOfBoundsException.
                ColorImage colorImage = colorImageList.get(id);
                if (null != colorImage) {
                    Log.d(TAG, "colorImageList.get(" + id + ").getImageFileNameList().get(0) : " + colorImage.getImageFileNameList().get(0));
                    mSummary2ChangeableSubLayer.setBackground(
                            ClockUtils.getDrawableFromFile(mContext, colorImage.getImageFileNameList().get(0)));
                } else {
                    Log.e(TAG, "colorImage is null!!!");
                }
            }
        } else {
            Log.e(TAG, "colorImages is null!!!");
        }
        // Reached on every path past the null-colour return, including the logged error paths, so
        // the fixed layer gets its image even when the colour lookup fails.
        mSummary2FixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "GM_complication_select/gearmanager_preview_summary.png"));
    }
}
