/*
 * Renders the color band watch face preview, showing either a small analog or a small digital
 * clock depending on the group of the style selected in SettingsParser's clock preview info. The
 * constructor inflates the layout through init and loads the analog dial and hand images from
 * files via ClockUtils. draw refreshes the time through onTimeChanged and then sets the background
 * from the first selected background entry. The analog clock is driven by endlessly repeating
 * one-minute rotation animations. The digital clock writes hour and minute as text, with an AM/PM
 * label that follows the device's 12/24-hour setting and locale.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ColorBandClockView extends WatchfaceView {

    private TextView mTextAmPm = null;
    private RelativeLayout mColorBandLayout = null;
    private RelativeLayout mSmallAnalogLayout = null;
    private RelativeLayout mSmallDigitalLayout = null;
    private ImageView mSmall_analog_dial = null;
    private ImageView mSmall_analog_minute_hand = null;
    private ImageView mSmall_analog_hour_hand = null;
    private TextView mSmallDigitaltime = null;

    public ColorBandClockView(Context context) {
        Log.i(TAG, "ColorBandClockView constructor starts");
        // Every lookup below reads mInflateView, so they come after init with this layout.
        init(context, R.layout.watchface_colorband_clock_fit2);
        mColorBandLayout = (RelativeLayout) mInflateView.findViewById(R.id.colorband_clock_bg);
        mSmallAnalogLayout = (RelativeLayout) mInflateView
                .findViewById(R.id.small_analog_layout);
        mSmallDigitalLayout = (RelativeLayout) mInflateView
                .findViewById(R.id.small_digital_layout);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.ampm_eng);
        mSmallDigitaltime = (TextView) mInflateView.findViewById(R.id.small_digital_time);
        // Init resources for analog
        mSmall_analog_dial = (ImageView) mInflateView
                .findViewById(R.id.small_analog_dial);
        mSmall_analog_minute_hand = (ImageView) mInflateView
                .findViewById(R.id.small_analog_minute_hand);
        mSmall_analog_hour_hand = (ImageView) mInflateView
                .findViewById(R.id.small_analog_hour_hand);
        // set hands image for Clock 1
        mSmall_analog_dial.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                "color_band/watch_faces_color_band_analog_index.png"));
        mSmall_analog_minute_hand.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                "color_band/watch_faces_color_band_analog_minute.png"));
        mSmall_analog_hour_hand.setImageDrawable(ClockUtils.getDrawableFromFile(mContext,
                "color_band/watch_faces_color_band_analog_hour.png"));
        Log.i(TAG, "ColorBandClockView constructor ends");

    }

    @Override
    public void drawTime() {
        Log.i(TAG, "drawTime()");
        // refresh hands
        // based on clock style
        Style curStyle = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                .getSelectedStyle();
        if (curStyle != null) {
            // Clock1 shows only the analog layout and Clock2 only the digital one. Any other
            // group, or no selected style, leaves both layouts and their contents as they were.
            if (curStyle.getGroup().equals("Clock1")) {
                mSmallAnalogLayout.setVisibility(View.VISIBLE);
                mSmallDigitalLayout.setVisibility(View.GONE);
                drawAnalogTime();
            } else if (curStyle.getGroup().equals("Clock2")) {
                mSmallDigitalLayout.setVisibility(View.VISIBLE);
                mSmallAnalogLayout.setVisibility(View.GONE);
                drawDigitalTime();
            }
        }
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);
        drawBG();

    }

    public void drawBG() {
        Log.i(TAG, "drawBG()");
        // based on default selected backgound
        ArrayList<String> selectedBGList = SettingsParser.getInstance()
                .getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
        // Only the first entry of the selected background list is used. A null or empty list keeps
        // the current background and only logs an error.
        if (selectedBGList != null && !selectedBGList.isEmpty()) {
            Log.d(TAG, "selectedBGList.get(0) : " + selectedBGList.get(0));
            mColorBandLayout.setBackground(ClockUtils.getDrawableFromFile(mContext,
                    selectedBGList.get(0)));
        } else
            Log.e(TAG, "selectedBGList is null or empty!!!");
    }

    private void drawAnalogTime() {
        Log.i(TAG, "drawAnalogTime()");
        int minLoc = getMinute();
        // The hour hand moves 30 degrees per hour plus half a degree per minute. hourLoc uses
        // integer division, for example 15:41 gives 3 * 30 + 41 / 2 = 110, so an odd minute adds
        // the half degree below (110.5).
        int hourLoc = (getHourOfDay() % 12) * 30 + minLoc / 2;


        float from = 0, to = 0;
        // An odd minute adds the half degree lost to integer division. The end angle sits 0.5
        // degree further on, the distance the hour hand covers in one minute.
        from = hourLoc + (minLoc % 2) * 0.5f;
        to = from + 0.5f;
        Log.d(TAG, "from degrees : " + from + " to degrees : " + to);

        // The minute hand sweeps one minute's 6 degrees over 60 seconds; for example, minute 41
        // runs from 246 to 252 degrees.
        RotateAnimation minuteAnim = new RotateAnimation(minLoc * 6, (minLoc + 1) * 6,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        minuteAnim.setInterpolator(new LinearInterpolator());
        minuteAnim.setDuration(60000);
        minuteAnim.setFillAfter(true);
        // With INFINITE and RESTART the sweep jumps back to its start angle every 60 seconds, so
        // the hand gets past the next minute only when drawAnalogTime builds new animations.
        minuteAnim.setRepeatCount(Animation.INFINITE);
        minuteAnim.setRepeatMode(Animation.RESTART);
        mSmall_analog_minute_hand.startAnimation(minuteAnim);

        // The hour hand uses the same 60-second cycle over its half degree; for example, 15:41
        // spans 110.5 to 111 degrees.
        RotateAnimation hourAnim = new RotateAnimation(from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hourAnim.setInterpolator(new LinearInterpolator());
        hourAnim.setDuration(60000);
        hourAnim.setFillAfter(true);
        hourAnim.setRepeatCount(Animation.INFINITE);
        hourAnim.setRepeatMode(Animation.RESTART);
        mSmall_analog_hour_hand.startAnimation(hourAnim);
    }

    private void drawDigitalTime() {
        Log.i(TAG, "drawDigitalTime()");
        drawAmPm();
        int hourOfDay = getHourOfDay();
        // In 12-hour mode hours 13 to 23 fold to 1 to 11 and hour 0 becomes 12; for example, hour
        // 15 is shown as 3.
        if (!DateFormat.is24HourFormat(mContext)) {
            hourOfDay = hourOfDay % 12;
            if (hourOfDay == 0) {
                hourOfDay = 12; // 0:15 -> 12:15
            }
        }
        int minute = getMinute();
        String time = pad(hourOfDay) + ":" + pad(minute);

        // setting for the normal digital font
        mSmallDigitaltime.setText(time);
    }

    private void drawAmPm() {
        // isAmPm holds the 24-hour setting: when it is true the label is hidden, otherwise the
        // label is shown with locale-specific text.
        boolean isAmPm = DateFormat.is24HourFormat(mContext);
        Locale locale = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM();
        Log.i(TAG, "drawAmPm() - is24HourFormat : " + isAmPm + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm);
        if (isAmPm) {
            mTextAmPm.setVisibility(View.GONE);
        } else {
            mTextAmPm.setVisibility(View.VISIBLE);
            // Language ko is checked before country GB, so a Korean-language locale gets the
            // Korean strings whatever its country. All other locales fall back to the default
            // AM/PM strings.
            if (locale.getLanguage().equals("ko")) {
                if (am_pm == Calendar.AM) {
                    mTextAmPm.setText(R.string.am_kor);
                } else {
                    mTextAmPm.setText(R.string.pm_kor);
                }
            } else if (locale.getCountry().equals("GB")) {
                if (am_pm == Calendar.AM) {
                    mTextAmPm.setText(R.string.am_uk);
                } else {
                    mTextAmPm.setText(R.string.pm_uk);
                }
            } else {
                if (am_pm == Calendar.AM) {
                    mTextAmPm.setText(R.string.time_am);
                } else {
                    mTextAmPm.setText(R.string.time_pm);
                }
            }
        }
    }

}
