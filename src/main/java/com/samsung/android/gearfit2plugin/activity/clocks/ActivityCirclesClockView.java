/*
 * Renders a watch face preview for the activity circles clock. The constructor inflates a fixed
 * layout and caches its image and text views. drawTime shows the current time in one of three
 * mutually exclusive blocks: a small 24-hour label, or a large 12-hour label with separate AM/PM
 * text in a Korean or an English variant. draw refreshes the time and then applies the color
 * selected in the parsed clock settings. That color both tints the fixed layer and picks which
 * color image the changeable layer shows.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityCirclesClockView extends WatchfaceView {
    /**
     * Layer that gets the selected color as a color filter; its image depends on the 12/24-hour
     * setting.
     */
    private ImageView mACFixedSubLayer;
    /**
     * Layer whose background is the image chosen by the selected color's id.
     */
    private ImageView mACChangeableSubLayer;
    private TextView mTextAmPm_kor = null;
    private TextView mTextAmPm_eng = null;
    private TextView mDigitalTimeEng = null;
    private TextView mDigitalTimeKor = null;
    /**
     * Small label used only in 24-hour mode. The two RelativeLayouts below hold the large 12-hour
     * time with its AM/PM text, one for Korean and one for every other language.
     */
    private TextView mDigitalTime;
    private RelativeLayout mDigitalTimeEngAmPm;
    private RelativeLayout mDigitalTimeKorAmPm;

    public ActivityCirclesClockView(Context context) {
        Log.i(TAG, "ActivityCirclesClockView constructor starts");
        // init must run before the lookups below, because they search mInflateView for these ids.
        init(context, R.layout.watchface_activity_circles_clock_fit2);
        mACFixedSubLayer = (ImageView) mInflateView.findViewById(R.id.activity_circles_clock_fixed_sub_layer);
        mACChangeableSubLayer = (ImageView) mInflateView.findViewById(R.id.activity_circles_clock_changeable_sub_layer);
        mDigitalTime = (TextView) mInflateView.findViewById(R.id.small_digital_time);
        mDigitalTimeEngAmPm = (RelativeLayout) mInflateView.findViewById(R.id.large_digital_time_eng);
        mDigitalTimeKorAmPm = (RelativeLayout) mInflateView.findViewById(R.id.large_digital_time_kor);
        mTextAmPm_kor = (TextView) mInflateView.findViewById(R.id.ampm_kor);
        mTextAmPm_eng = (TextView) mInflateView.findViewById(R.id.ampm_eng);
        mDigitalTimeEng = (TextView) mInflateView.findViewById(R.id.large_digital_time);
        mDigitalTimeKor = (TextView) mInflateView.findViewById(R.id.large_digital_timekor);

        Log.i(TAG, "ActivityCirclesClockView constructor ends");
    }

    @Override
    public void drawTime() {
        // The 12/24-hour choice follows the device's system setting and is read on every call, so
        // a settings change shows on the next draw.
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        Locale lc = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM();
        int hour = getHourOfDay();
        int minute = getMinute();

        // The 24-hour string is built from the raw hour of day, before any 12-hour conversion.
        String shortTime = pad(hour) + ":" + pad(minute);
        Log.i(TAG, "drawTime() - is24HourFormat : " + is24HourFormat + " / locale : " + lc.getLanguage()
                + " / am_pm : " + am_pm + " / hour : " + hour + " / minute : " + minute);

        if (!is24HourFormat) {
            // Maps 0..23 to 1..12. Midnight (0) and noon (12) both give 0 here and become 12, and
            // 15 gives 3.
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }

            String time12 = pad(hour) + ":" + pad(minute);

            // Only the language picks the Korean layout, so any country with language ko takes it.
            if (lc.getLanguage().equals("ko")) {
                mDigitalTimeKorAmPm.setVisibility(View.VISIBLE);
                mDigitalTime.setVisibility(View.GONE);
                mDigitalTimeEngAmPm.setVisibility(View.GONE);

                mDigitalTimeKor.setText(time12);

                // An am_pm of 0 is treated as AM and any other value as PM.
                if (am_pm == 0) {
                    mTextAmPm_kor.setText(R.string.am_kor);
                } else {
                    mTextAmPm_kor.setText(R.string.pm_kor);
                }
            } else { //other than Korean
                // Among non-Korean locales, only country GB uses the UK AM/PM strings. Both
                // branches use the same English block.
                if (lc.getCountry().equals("GB")) {
                    mDigitalTimeEngAmPm.setVisibility(View.VISIBLE);
                    mDigitalTime.setVisibility(View.GONE);
                    mDigitalTimeKorAmPm.setVisibility(View.GONE);

                    mDigitalTimeEng.setText(time12);

                    if (am_pm == 0) {
                        mTextAmPm_eng.setText(R.string.am_uk);
                    } else {
                        mTextAmPm_eng.setText(R.string.pm_uk);
                    }
                } else {
                    mDigitalTimeEngAmPm.setVisibility(View.VISIBLE);
                    mDigitalTime.setVisibility(View.GONE);
                    mDigitalTimeKorAmPm.setVisibility(View.GONE);

                    mDigitalTimeEng.setText(time12);

                    if (am_pm == 0) {
                        mTextAmPm_eng.setText(R.string.time_am);
                    } else {
                        mTextAmPm_eng.setText(R.string.time_pm);
                    }
                }
            }
        } else {
            // Each branch shows exactly one of the three time blocks and hides the other two, so
            // switching modes never leaves two visible.
            mDigitalTime.setVisibility(View.VISIBLE);
            mDigitalTime.setText(shortTime);
            mDigitalTimeKorAmPm.setVisibility(View.GONE);
            mDigitalTimeEngAmPm.setVisibility(View.GONE);
        }
    }

    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);

        setSelectedColor();
    }

    /**
     * Tints only the fixed layer; the changeable layer takes its color from an image instead. The
     * argument is a packed ARGB int, as built in setSelectedColor.
     */
    public void setColor(int color) {
        Log.i(TAG, "setColor, color [" + color + "]");
        mACFixedSubLayer.setColorFilter(color);
    }

    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        // If the settings hold no selected color, nothing here changes, including the fixed
        // layer's image.
        SettingsClockPreviewInfo settingsClockPreviewInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo();
        Color color = settingsClockPreviewInfo.getSelectedColor();
        if (color != null) {
            // The A, R, G and B fields are strings, and each must parse as an integer. Color.argb
            // packs them, so 255, 255, 0, 0 becomes opaque red.
            setColor(android.graphics.Color.argb(Integer.parseInt(color.getA()),
                    Integer.parseInt(color.getR()),
                    Integer.parseInt(color.getG()),
                    Integer.parseInt(color.getB())));
            // The id is used directly as an index into the first color image set, so id 2 selects
            // the third ColorImage.
            int id = Integer.parseInt(color.getId());
            Log.d(TAG, "id : " + id);
            ArrayList<ColorImages> colorImagesList = settingsClockPreviewInfo.getColorImagesList();
            ColorImages colorImages = null;
            if (colorImagesList == null || colorImagesList.isEmpty()) {
                Log.e(TAG, "colorImagesList is null or empty!!!");
            } else {
                // Only the first ColorImages entry is consulted; later entries are ignored.
                colorImages = colorImagesList.get(0);
            }
            if (colorImages != null) {
                ArrayList<ColorImage> colorImageList = colorImages.getColorImageList();
                if (colorImageList == null || colorImageList.isEmpty()) {
                    Log.e(TAG, "colorImageList is null or empty!!!");
                } else {
                    ColorImage colorImage = colorImageList.get(id);
                    if (colorImage != null) {
                        Log.d(TAG, "colorImageList.get("+ id +").getImageFileNameList().get(0) : " + colorImage.getImageFileNameList().get(0));
                        // Only the first file name of the chosen image is loaded, as the
                        // changeable layer's background.
                        mACChangeableSubLayer.setBackground(ClockUtils.getDrawableFromFile(mContext, colorImage.getImageFileNameList().get(0)));
                    } else {
                        Log.e(TAG, "colorImage is null!!!");
                    }
                }
            } else {
                Log.e(TAG, "colorImages is null!!!");
            }
            // The fixed layer's image follows the same system 12/24-hour setting that drawTime
            // reads, so the time layout and this image stay in step.
            if (DateFormat.is24HourFormat(mContext)) {
                mACFixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "GM_complication_select/gearmanager_preview_inactiveline_time_01.png"));
            } else {
                mACFixedSubLayer.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "GM_complication_select/gearmanager_preview_inactiveline_time_02.png"));
            }
        }
    }
}
