/*
 * Builds a static preview of a watch face by inflating a layout, filling separate hour and minute
 * text views, an AM/PM label and a date, and setting a color-dependent image behind one layer. The
 * constructor must run first: it looks up every view, loads the fixed layer image and assigns
 * fonts, and all later methods write into those fields. draw() does a full refresh (onTimeChanged,
 * AM/PM, date, then the selected color), while the drawTime override rewrites only the time and
 * AM/PM. The selected color and its image list are read from the SettingsParser singleton each
 * time setSelectedColor runs.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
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
import java.util.Locale;

/**
 * Fitness Pro 1 Clock View.
 */
public class FitnessPro1ClockView extends WatchfaceView {
    /**
     * Receives one fixed preview image in the constructor and is not touched again.
     */
    private ImageView mFitnessPro1FixedSubLayer;
    /**
     * Its background is replaced in setSelectedColor by the image file matching the selected color
     * id; this class never sets an image drawable on it.
     */
    private ImageView mFitnessPro1ChangeableSubLayer;
    /**
     * Hour and minute are separate views, so drawTime pads and sets each one alone instead of
     * building an "hh:mm" string.
     */
    private TextView mDigitalTime_hour, mDigitalTime_min;
    private TextView mTextDate = null;
    private TextView mTextAmPm = null;

    public FitnessPro1ClockView(Context context) {
        Log.i(TAG, "FitnessPro1ClockView constructor starts");

        // Must come first, since the lookups and drawable loads below read mInflateView and
        // mContext.
        init(context, R.layout.watchface_fitness_pro1_clock_fit2);
        mFitnessPro1FixedSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro1_fixed_sub_layer);
        mFitnessPro1ChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro1_changeable_sub_layer);
        mDigitalTime_hour = (TextView) mInflateView.findViewById(R.id.fitness_pro1_digital_time_hour);
        mDigitalTime_min = (TextView) mInflateView.findViewById(R.id.fitness_pro1_digital_time_min);
        mTextDate = (TextView) mInflateView.findViewById(R.id.fitness_pro1_date);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.fitness_pro1_ampm);

        mFitnessPro1FixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                "GM_complication_select/gearmanager_preview_watch_a_default.png"));

        mDigitalTime_hour.setTypeface(getTypeface("fonts/SFitNum.ttf")); // fitness pro1 : 시계 hour 폰트
        mDigitalTime_min.setTypeface(getTypeface("fonts/SFitNum.ttf")); // fitness pro1 : 시계 minute 폰트
        mTextDate.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf")); // fitness pro1 : 날짜
        mTextAmPm.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf")); // fitness pro1 : AM/PM

        Log.i(TAG, "FitnessPro1ClockView constructor ends");
    }

    @Override
    public void drawTime() {
        // Read on every call, so a 12/24-hour setting change shows on the next drawTime without
        // rebuilding the view.
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(mContext);
        final Locale currentLocale = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM();

        int hour = getHourOfDay();
        int minutes = getMinute();
        Log.i(TAG, "drawTime() - is24HourFormat : " + is24HourFormat +
                " / locale : " + currentLocale.getLanguage() +
                " / am_pm : " + am_pm +
                " / hour : " + hour +
                " / minute : " + minutes);

        // 12-hour conversion: 13 becomes 1, 0 (midnight) and 12 (noon) both give 0 and are mapped
        // to 12, so the shown hour stays in 1..12.
        if (!is24HourFormat) {
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
        }
        mDigitalTime_hour.setText(pad(hour));
        mDigitalTime_min.setText(pad(minutes));
        // AM/PM is refreshed here as well, so a time change across noon or midnight updates the
        // label without a full draw().
        drawAmPm();
    }

    /**
     * Full refresh: unlike drawTime, this also rewrites the date and re-reads the selected color,
     * so settings changes show only after draw() runs.
     */
    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);
        drawAmPm();
        drawDate();
        setSelectedColor();
    }

    private void drawAmPm() {
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(mContext);
        final Locale currentLocale = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM(); // am_pm : 0 - AM / am_pm : 1 - PM

        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24HourFormat +
                " / locale : " + currentLocale.getLanguage() +
                " / am_pm : " + am_pm);

        // GONE rather than INVISIBLE, so the label takes no layout space in 24-hour mode.
        if (is24HourFormat) { // 24시간 모드일때는 AM/PM 텍스트 안보임
            mTextAmPm.setVisibility(View.GONE);
        } else { // AM 모드, PM 모드
            mTextAmPm.setVisibility(View.VISIBLE);

            // Language is tested before country, so a Korean locale set to the GB region gets the
            // Korean strings; every other locale uses time_am/time_pm. Any am_pm value other than
            // 0 counts as PM.
            if (currentLocale.getLanguage().equals("ko")) { // 폰이 한국어 일 경우
                if (am_pm == 0) { // 오전
                    mTextAmPm.setText(R.string.am_kor);
                } else { // 오후
                    mTextAmPm.setText(R.string.pm_kor);
                }
            } else if (currentLocale.getCountry().equals("GB")) { // 폰이 UK 일 경우
                if (am_pm == 0) { // 오전
                    mTextAmPm.setText(R.string.am_uk);
                } else { // 오후
                    mTextAmPm.setText(R.string.pm_uk);
                }
            } else {
                if (am_pm == 0) { // 오전
                    mTextAmPm.setText(R.string.time_am);
                } else { // 오후
                    mTextAmPm.setText(R.string.time_pm);
                }
            }
        }
    }

    private void drawDate() {
        Log.i(TAG, "drawDate()");
        mTextDate.setText(getDate(false));
    }

    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();

        Color color = settingsClockPreviewInfo.getSelectedColor();

        // With no selected color the method does nothing, leaving whatever background the layer
        // already had.
        if (color != null) {
            // The id must be a decimal integer string; parseInt throws NumberFormatException
            // otherwise, and nothing here catches it. The value is used below as a list index, so
            // "0" picks the first color image.
            int id = Integer.parseInt(color.getId());
            Log.d(TAG, "id : " + id);

            ArrayList<ColorImages> colorImagesList = settingsClockPreviewInfo.getColorImagesList();

            ColorImages colorImages = null;
            if (colorImagesList != null && !colorImagesList.isEmpty()) {
                // Only the first ColorImages entry is consulted; later entries are ignored.
                colorImages = colorImagesList.get(0);
            } else {
                Log.e(TAG, "colorImagesList is null or empty!!!");
            }


            if (colorImages != null) {

                ArrayList<ColorImage> colorImageList = colorImages.getColorImageList();

                if (colorImageList != null && !colorImageList.isEmpty()) {
                    // The id must lie in 0..size-1, or ArrayList.get throws
                    // IndexOutOfBoundsException; the null check below only covers a null element
                    // stored at a valid index.
                    ColorImage colorImage = colorImageList.get(id);

                    if (colorImage != null) {
                        Log.d(TAG, "colorImageList.get(" + id + ").getImageFileNameList().get(0) : " + colorImage.getImageFileNameList().get(0));
                        // Only the first file name of the matched entry is loaded, so that entry's
                        // name list must not be empty.
                        mFitnessPro1ChangeableSubLayer.setBackground(ClockUtils.getDrawableFromFile(mContext, colorImage.getImageFileNameList().get(0)));

                    } else {
                        Log.e(TAG, "colorImage is null!!!");
                    }
                } else {
                    Log.e(TAG, "colorImageList is null or empty!!!");
                }
            } else {
                Log.e(TAG, "colorImages is null!!!");
            }

        }
    }
}
