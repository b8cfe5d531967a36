/*
 * Builds a static preview of a watch face with one "hh:mm" time view, an AM/PM label, a date and
 * two image layers, where the color choice recolors all three text views and one layer. The
 * constructor looks up the views, loads the background and the color layer and sets fonts; draw()
 * reloads the background, refreshes time, AM/PM and date, then applies the selected color, while
 * the drawTime override rewrites only the time and AM/PM. The color comes from the SettingsParser
 * singleton as four string components packed into one ARGB int.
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

import java.util.Locale;

/**
 * Fitness Pro 3 Clock View.
 */
public class FitnessPro3ClockView extends WatchfaceView {
    /**
     * Its image path is resolved through ClockUtils.getCountryImageFilepath and reloaded on every
     * draw(), not just at construction.
     */
    private ImageView mFitnessPro3FixedSubLayer;
    /**
     * Keeps the color artwork loaded in the constructor; only its tint changes afterwards.
     */
    private ImageView mFitnessPro3ChangeableSubLayer;
    private TextView mDigitalTime;
    private TextView mTextDate = null;
    private TextView mTextAmPm = null;

    public FitnessPro3ClockView(Context context) {
        Log.i(TAG, "FitnessPro3ClockView constructor starts");

        // Must run before the lookups, since they and every drawable load use mInflateView and
        // mContext.
        init(context, R.layout.watchface_fitness_pro3_clock_fit2);
        mFitnessPro3FixedSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro3_fixed_sub_layer);
        mFitnessPro3ChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro3_changeable_sub_layer);
        mDigitalTime = (TextView) mInflateView.findViewById(R.id.fitness_pro3_digital_time);
        mTextDate = (TextView) mInflateView.findViewById(R.id.fitness_pro3_date);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.fitness_pro3_ampm);

        // Loads the background once here, so the view has one even before the first draw().
        updateBackgroundImage();
        mFitnessPro3ChangeableSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                "GM_complication_select/gearmanager_preview_watch_c_color.png"));

        mDigitalTime.setTypeface(getTypeface("fonts/SFitNum.ttf")); // fitness pro3 : 시계 폰트( format: "18:16" )
        mTextDate.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf")); // fitness pro3 : 날짜
        mTextAmPm.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf")); // fitness pro3 : AM/PM

        Log.i(TAG, "FitnessPro3ClockView constructor ends");
    }

    @Override
    public void drawTime() {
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

        // 24-hour string first, replaced in 12-hour mode; 18:16 becomes hour 6, and hours 0 and 12
        // both become 12.
        String digitalTime = pad(hour) + ":" + pad(minutes);
        if (!is24HourFormat) {
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
            digitalTime = pad(hour) + ":" + pad(minutes);
        }

        mDigitalTime.setText(digitalTime);
        drawAmPm();
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        // Re-resolving the path on each draw lets the background follow whatever
        // getCountryImageFilepath returns at that moment.
        updateBackgroundImage(); // 배경화면 업데이트
        onTimeChanged(false);
        drawAmPm();
        drawDate();
        setSelectedColor();
    }

    /* 배경화면 업데이트 하는 함수 */
    private void updateBackgroundImage() {
        // The default asset name is passed to getCountryImageFilepath, and the path it returns is
        // what gets loaded.
        mFitnessPro3FixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                ClockUtils.getCountryImageFilepath(mContext,
                        "GM_complication_select/gearmanager_preview_watch_c_default.png")));
    }

    private void drawAmPm() {
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(mContext);
        final Locale currentLocale = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM(); // am_pm : 0 - AM / am_pm : 1 - PM

        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24HourFormat +
                " / locale : " + currentLocale.getLanguage() +
                " / am_pm : " + am_pm);

        // GONE removes the label from layout in 24-hour mode instead of leaving a blank gap.
        if (is24HourFormat) { // 24시간 모드일때는 AM/PM 텍스트 안보임
            mTextAmPm.setVisibility(View.GONE);
        } else { // AM 모드, PM 모드
            mTextAmPm.setVisibility(View.VISIBLE);

            // Korean language is tested before the GB country; other locales use time_am/time_pm,
            // and any am_pm other than 0 is PM.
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
        mTextDate.setText(getDate(true));
    }

    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
        Color mStringColor = settingsClockPreviewInfo.getSelectedColor();

        // With no selection, all four views keep their current colors.
        if (mStringColor != null) {
            // Components must parse as integers and should fit 0..255; for A=255, R=255, G=0, B=0
            // argb yields 0xFFFF0000, opaque red.
            int color = android.graphics.Color.argb(
                    Integer.parseInt(mStringColor.getA()),
                    Integer.parseInt(mStringColor.getR()),
                    Integer.parseInt(mStringColor.getG()),
                    Integer.parseInt(mStringColor.getB()));

            setColor(color);
        }
    }

    /* 색상 바꾸는 함수 */
    private void setColor(int color) {
        Log.i(TAG, "setColor, color [" + color + "]");

        // SRC_ATOP tint from ImageView.setColorFilter(int); unlike the other two faces, date and
        // AM/PM are recolored along with the time.
        mFitnessPro3ChangeableSubLayer.setColorFilter(color);
        mDigitalTime.setTextColor(color);
        mTextDate.setTextColor(color);
        mTextAmPm.setTextColor(color);
    }
}
