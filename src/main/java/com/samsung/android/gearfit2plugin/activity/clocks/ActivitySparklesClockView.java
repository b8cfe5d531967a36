/*
 * Renders a watch face preview for the activity sparkles clock. The time is drawn as four digit
 * images, two bold for the hour and two light for the minute, with an AM/PM label beside them in
 * 12-hour mode. drawTime converts the hour, splits hour and minute into digits and maps each digit
 * to a drawable, then updates the label. draw also loads the background from the first entry of
 * the selected background list in the parsed clock settings. The label text depends on the
 * language and country of the current locale.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;

import java.util.ArrayList;
import java.util.Locale;

public class ActivitySparklesClockView extends WatchfaceView {
    /**
     * Background image, set in drawBG from a file path held in the settings.
     */
    private ImageView mAS_BG;
    private ImageView mHourFirst;
    private ImageView mHourSecond;
    private ImageView mMinuteFirst;
    private ImageView mMinuteSecond;
    /**
     * AM/PM label, hidden in 24-hour mode.
     */
    private TextView mTextAmPm = null;

    public ActivitySparklesClockView(Context context) {
        Log.i(TAG, "ActivitySparklesClockView constructor starts");
        // init must run before the lookups below, because they search mInflateView for these ids.
        init(context, R.layout.watchface_activity_sparkles_clock_fit2);
        mAS_BG = (ImageView) mInflateView.findViewById(R.id.activity_sparkles_clock_bg);
        mHourFirst = (ImageView) mInflateView.findViewById(R.id.edit_hour_left);
        mHourSecond = (ImageView) mInflateView.findViewById(R.id.edit_hour_right);
        mMinuteFirst = (ImageView) mInflateView.findViewById(R.id.edit_minute_left);
        mMinuteSecond = (ImageView) mInflateView.findViewById(R.id.edit_minute_right);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.sparkles_ampm);
        Log.i(TAG, "ActivitySparklesClockView constructor ends");
    }

    @Override
    public void drawTime() {
        Log.i(TAG, "drawTime()");
        int hour = getHourOfDay();
        // In 12-hour mode 0..23 becomes 1..12, so 0 becomes 12 and 21 becomes 9.
        if (!DateFormat.is24HourFormat(mContext)) {
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
        }
        int minute = getMinute();

        // Integer division and remainder split each value into tens and units. For 9:07 the hour
        // digits are 0 and 9 and the minute digits are 0 and 7, so a single-digit hour still shows
        // a leading 0 image.
        int firstDigitHour = hour/10;
        int lastDigitHour = hour%10;
        int firstDigitMinute = minute/10;
        int lastDigitMinute = minute%10;

        // Hour digits use the bold digit set and minute digits the light set.
        setHour(mHourFirst, firstDigitHour);
        setHour(mHourSecond, lastDigitHour);
        setMin(mMinuteFirst, firstDigitMinute);
        setMin(mMinuteSecond, lastDigitMinute);
        // The label is also updated here, so a time-only refresh switches between AM and PM too.
        drawAmPm();
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);
        // The background is drawn in draw only, so a call to drawTime alone leaves it unchanged.
        drawAmPm();
        drawBG();
    }

    private void drawAmPm() {
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale lc = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM();
        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24HourFormat + " / locale : " + lc.getLanguage()
                + " / am_pm : " + am_pm);

        // The 12/24-hour choice is read from the system setting on every call.
        if(is24HourFormat) {
            mTextAmPm.setVisibility(View.GONE);
        } else {
            mTextAmPm.setVisibility(View.VISIBLE);
            // Korean is chosen by language alone. GB is checked only for non-Korean locales, and
            // every other locale uses the default strings. An am_pm of 0 shows AM and any other
            // value PM.
            if (lc.getLanguage().equals("ko")) {
                if (am_pm == 0) {
                    mTextAmPm.setText(R.string.am_kor);
                } else {
                    mTextAmPm.setText(R.string.pm_kor);
                }
            } else {
                if (lc.getCountry().equals("GB")) {
                    if (am_pm == 0) {
                        mTextAmPm.setText(R.string.am_uk);
                    } else {
                        mTextAmPm.setText(R.string.pm_uk);
                    }
                } else {
                    if (am_pm == 0) {
                        mTextAmPm.setText(R.string.time_am);
                    } else {
                        mTextAmPm.setText(R.string.time_pm);
                    }
                }
            }
        }
    }

    private void drawBG() {
        Log.i(TAG, "drawBG()");
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
        // Only the first selected background path is used.
        ArrayList<String> bg = settingsClockPreviewInfo.getBGInfo().getSelectedBGList();
        // With a null or empty list, the previous background stays in place.
        if (bg == null || bg.isEmpty()) {
            Log.e(TAG, "selectedBGList is null or empty!!!");
        } else {
            Log.d(TAG, "selectedBGList.get(0) : " + bg.get(0));
            mAS_BG.setBackground(ClockUtils.getDrawableFromFile(mContext, bg.get(0)));
        }
    }

    private void setHour(ImageView imageView, int value) {
        Log.i(TAG, "setHour()");
        // Values outside 0..9 match no case and leave the view's current image unchanged. drawTime
        // passes only single digits, and the hour's tens digit is at most 2.
        switch(value) {
            case 0:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_0));
                break;
            case 1:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_1));
                break;
            case 2:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_2));
                break;
            case 3:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_3));
                break;
            case 4:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_4));
                break;
            case 5:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_5));
                break;
            case 6:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_6));
                break;
            case 7:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_7));
                break;
            case 8:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_8));
                break;
            case 9:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_num_9));
                break;
        }
    }
    private void setMin(ImageView imageView, int value) {
        Log.i(TAG, "setMin()");
        // Same mapping as setHour but with the light digit drawables; a minute's tens digit is at
        // most 5.
        switch(value) {
            case 0:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_0));
                break;
            case 1:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_1));
                break;
            case 2:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_2));
                break;
            case 3:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_3));
                break;
            case 4:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_4));
                break;
            case 5:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_5));
                break;
            case 6:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_6));
                break;
            case 7:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_7));
                break;
            case 8:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_8));
                break;
            case 9:
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.shealth_inactive_light_num_9));
                break;
        }
    }
}
