/*
 * Renders a watch face preview with a digital time, AM/PM label and date over a single colour
 * image layer. The constructor inflates the layout, finds the three text views and the image view,
 * and sets the typefaces; it sets no default image on the layer. draw() calls
 * onTimeChanged(false), redraws the AM/PM label and date, then applies the image of the colour
 * selected in the shared SettingsParser preview info. drawTime() rebuilds the hh:mm text and
 * refreshes the AM/PM label in the same pass.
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

public class StepCount2ClockView extends WatchfaceView {

    /**
     * Colour layer whose background setSelectedColor sets. Nothing is set on it until a colour is
     * selected.
     */
    private ImageView mStepCount2ChangeableSubLayer;

    private TextView mDigitalTime;
    private TextView mTextAmPm = null;
    private TextView mTextDate = null;

    public StepCount2ClockView(Context context) {
        Log.i(TAG, "StepCount2ClockView constructor starts");
        // The view lookups and the mContext uses below depend on state set up by init, so init
        // runs first.
        init(context, R.layout.watchface_step_count2_clock_fit2);

        mStepCount2ChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.step_count2_changeable_sub_layer);
        mDigitalTime = (TextView) mInflateView.findViewById(R.id.step_count2_digital_time);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.step_count2_ampm);
        mTextDate = (TextView) mInflateView.findViewById(R.id.step_count2_date);

        mDigitalTime.setTypeface(getTypeface("fonts/SFitNum.ttf"));
        mTextAmPm.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf"));
        mTextDate.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf"));

        Log.i(TAG, "StepCount2ClockView constructor ends");
    }

    @Override
    public void drawTime() {
        // The 24-hour setting is read on every call, so a format change shows on the next time
        // update.
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale locale = mContext.getResources().getConfiguration().locale;

        int am_pm = getAM_PM();
        int hour = getHourOfDay();
        int minute = getMinute();

        String time = pad(hour) + ":" + pad(minute);
        Log.i(TAG, "drawTime() - is24HourFormat : " + is24HourFormat + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm + " / hour : " + hour + " / minute : " + minute);

        if (!is24HourFormat) {
            // Maps 0–23 onto 1–12: 0 becomes 12, 15 becomes 3, and 12 becomes 0 and then 12 after
            // the zero check.
            hour = hour % 12;
            hour = hour == 0 ? 12 : hour;
            time = pad(hour) + ":" + pad(minute);
        }

        mDigitalTime.setText(time);
        // The AM/PM label is refreshed with each time update, so it switches at noon and midnight
        // with the digits.
        drawAmPm();
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);

        drawAmPm();
        drawDate();
        setSelectedColor();
    }

    private void drawAmPm() {
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale locale = mContext.getResources().getConfiguration().locale;

        int am_pm = getAM_PM();

        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24HourFormat + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm);

        if (is24HourFormat) {
            // In 24-hour mode the label is removed from the layout (GONE), not just made
            // invisible.
            mTextAmPm.setVisibility(View.GONE);
        } else {
            mTextAmPm.setVisibility(View.VISIBLE);

            // Korean language is checked before the GB country, so a Korean locale in GB shows the
            // Korean strings. All other locales use the default AM/PM strings.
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

    private void drawDate() {
        Log.i(TAG, "drawDate()");
        // The date text from getDate(true) is shown unchanged.
        String day = getDate(true);
        mTextDate.setText(day);
    }

    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        // Preview settings come from the shared SettingsParser singleton, so this follows whatever
        // colour is currently selected there.
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
        Color selectedColor = settingsClockPreviewInfo.getSelectedColor();
        // With no selected colour, the layer is left unchanged.
        if (selectedColor != null) {
            // The colour id string is parsed as an integer and used directly as a position in the
            // image list; for example, id "0" selects the first ColorImage.
            int id = Integer.parseInt(selectedColor.getId());
            Log.d(TAG, "id : " + id);

            ColorImages colorImages = null;
            ArrayList<ColorImages> colorImagesList = settingsClockPreviewInfo.getColorImagesList();
            if (colorImagesList != null && !colorImagesList.isEmpty()) {
                // Only the first ColorImages set is consulted, and later sets are ignored.
                colorImages = colorImagesList.get(0);
            } else {
                Log.e(TAG, "colorImagesList is null or empty!!!");
            }

            if (colorImages != null) {
                ArrayList<ColorImage> colorImageList = colorImages.getColorImageList();
                if (colorImageList != null && !colorImageList.isEmpty()) {
                    ColorImage colorImage = colorImageList.get(id);
                    if (colorImage != null) {
                        Log.d(TAG, "colorImageList.get(" + id + ").getImageFileNameList().get(0) : " + colorImage.getImageFileNameList().get(0));
                        // The first file name is resolved through
                        // ClockUtils.getCountryImageFilepath with the context before loading, and
                        // the loaded drawable becomes the view background.
                        mStepCount2ChangeableSubLayer.setBackground(ClockUtils.getDrawableFromFile(mContext, ClockUtils.getCountryImageFilepath(mContext, colorImage.getImageFileNameList().get(0))));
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
