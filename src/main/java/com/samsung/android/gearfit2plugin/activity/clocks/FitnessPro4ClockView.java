/*
 * Renders a watch face preview with a digital time, date and AM/PM label over two image layers: a
 * fixed background layer and a colour layer. The constructor inflates the layout, finds the views,
 * loads a default background from a file and sets the typefaces. draw() calls
 * onTimeChanged(false), redraws the AM/PM label and date, then applies the selected colour image
 * and the selected dial background, both read from the shared SettingsParser preview info.
 * drawTime() rebuilds the hh:mm text and refreshes the AM/PM label in the same pass.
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
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FitnessPro4ClockView extends WatchfaceView {

    /**
     * Background layer. It starts with the default file image set in the constructor and is
     * replaced by drawSelectedBG when a dial is selected.
     */
    private ImageView mFitnessPro4FixedSubLayer;
    /**
     * Colour layer. setSelectedColor sets its background, not its image drawable, from the
     * selected colour's image.
     */
    private ImageView mFitnessPro4ChangeableSubLayer;
    private TextView mDigitalTime;
    private TextView mTextDate = null;
    private TextView mTextAmPm = null;

    public FitnessPro4ClockView(Context context) {
        Log.i(TAG, "FitnessPro4ClockView constructor starts");
        // The view lookups and the mContext uses below depend on state set up by init, so init
        // runs first.
        init(context, R.layout.watchface_fitness_pro4_clock_fit2);

        mFitnessPro4FixedSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro4_fixed_sub_layer);
        mFitnessPro4ChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.fitness_pro4_changeable_sub_layer);
        mDigitalTime = (TextView) mInflateView.findViewById(R.id.fitness_pro4_digital_time);
        mTextDate = (TextView) mInflateView.findViewById(R.id.fitness_pro4_date);
        mTextAmPm = (TextView) mInflateView.findViewById(R.id.fitness_pro4_ampm);

        // Default background. It stays in place when drawSelectedBG finds no selected dial.
        mFitnessPro4FixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "GM_complication_select/gearmanager_preview_watch_e_bg.png"));

        mDigitalTime.setTypeface(getTypeface("fonts/SFitNum.ttf"));
        mTextDate.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf"));
        mTextAmPm.setTypeface(getTypeface("fonts/BreezeSans-Regular.ttf"));

        Log.i(TAG, "FitnessPro4ClockView constructor ends");
    }

    @Override
    public void drawTime() {
        // The 24-hour setting is read on every call, so a change to the system format shows on the
        // next time update.
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale locale = mContext.getResources().getConfiguration().locale;

        int am_pm = getAM_PM();
        int hour = getHourOfDay();
        int minute = getMinute();

        // time first holds the 24-hour form and is used as is when the device is in 24-hour
        // format.
        String time = pad(hour) + ":" + pad(minute);
        Log.i(TAG, "drawTime() - is24HourFormat : " + is24HourFormat + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm + " / hour : " + hour + " / minute : " + minute);

        if (!is24HourFormat) {
            // Maps 0–23 onto 1–12: 0 becomes 12, 13 becomes 1, and 12 becomes 0 and then 12 after
            // the zero check.
            hour = hour % 12;
            hour = hour == 0 ? 12 : hour;
            time = pad(hour) + ":" + pad(minute);
        }

        mDigitalTime.setText(time);
        // The AM/PM label is refreshed with every time update, so it changes at noon and midnight
        // together with the digits.
        drawAmPm();
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);

        drawAmPm();
        drawDate();
        setSelectedColor();
        drawSelectedBG();
    }

    private void drawAmPm() {
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale locale = mContext.getResources().getConfiguration().locale;

        int am_pm = getAM_PM();

        Log.i(TAG, "drawAmPm() - is24HourFormat : " + is24HourFormat + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm);

        // In 24-hour mode the label is removed from the layout (GONE), not just made invisible.
        if (is24HourFormat) {
            mTextAmPm.setVisibility(View.GONE);
        } else {
            mTextAmPm.setVisibility(View.VISIBLE);

            // The Korean language check comes before the GB country check, so a Korean locale set
            // in GB gets the Korean strings. Every other locale falls through to the default AM/PM
            // strings.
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
        // Preview settings come from the shared SettingsParser singleton, so this reflects
        // whichever colour is currently selected there.
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
        Color selectedColor = settingsClockPreviewInfo.getSelectedColor();
        // With no selected colour, the colour layer is left as it was.
        if (selectedColor != null) {
            // The colour id string is parsed as an integer and used directly as a position in the
            // image list; for example, id "2" selects the third ColorImage.
            int id = Integer.parseInt(selectedColor.getId());
            Log.d(TAG, "id : " + id);

            ColorImages colorImages = null;
            ArrayList<ColorImages> colorImagesList = settingsClockPreviewInfo.getColorImagesList();
            if (colorImagesList != null && !colorImagesList.isEmpty()) {
                // Only the first ColorImages set is consulted, and any further sets are ignored.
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
                        // Only the first file name of the chosen ColorImage is loaded, and it
                        // becomes the view background.
                        mFitnessPro4ChangeableSubLayer.setBackground(ClockUtils.getDrawableFromFile(mContext, colorImage.getImageFileNameList().get(0)));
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

    private void drawSelectedBG() {
        Log.i(TAG, "drawSelectedDial()");

        // The selected dial comes from the shared preview settings. With no selected dial, the
        // constructor's default background stays.
        Dial dial = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedDial();

        if (dial == null) {
            return;
        }

        // File names are matched by substring in this order. The first match picks a bundled
        // drawable, and any other name is loaded from file through ClockUtils.
        if (dial.getImageFileName().contains("shealth_e_basic_bg")) {
            mFitnessPro4FixedSubLayer.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shealth_e_basic_bg));
        } else if (dial.getImageFileName().contains("shealth_e_dot_bg")) {
            mFitnessPro4FixedSubLayer.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shealth_e_dot_bg));
        } else if (dial.getImageFileName().contains("shealth_e_solid_bg")) {
            mFitnessPro4FixedSubLayer.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shealth_e_solid_bg));
        } else if (dial.getImageFileName().contains("shealth_e_line_bg")) {
            mFitnessPro4FixedSubLayer.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shealth_e_line_bg));
        } else {
            mFitnessPro4FixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, dial.getImageFileName()));
        }
    }
}
