/*
 * Renders a preview of a digital watch face from the current time and the settings held by the
 * SettingsParser singleton. The constructor inflates the layout and binds the digit, shadow, AM/PM
 * and complication views once. drawTime splits the hour and minute into four digits and loads one
 * image per digit from the selected font group. draw does a full refresh: time, AM/PM text,
 * complication and tint. The only state kept between calls is those view references and the cached
 * date string used by the date complication.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.gearfit2plugin.util.DigitalDateStrPreference;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * WatchfaceView subclass that relies on the parent for mContext, mInflateView, TAG, init,
 * onTimeChanged and the getHourOfDay, getMinute and getAM_PM helpers; every field here is a view
 * reference set once in the constructor, apart from the date string cache.
 */
public class DigitalClockView extends WatchfaceView {
    //
    // VARIABLE
    //
    private ImageView mHourFirst;
    private ImageView mHourSecond;
    private ImageView mMinuteFirst;
    private ImageView mMinuteSecond;

    /**
     * Mask overlays stacked on the four digits. The constructor loads fixed images into them, and
     * drawTime shows exactly two at a time, only for the unique1 font group.
     */
    private ImageView mHourFirstShadow;
    private ImageView mHourSecondShadow;
    private ImageView mMinuteFirstShadow;
    private ImageView mMinuteSecondShadow;
    private ImageView mCompliImg;
    private TextView mComplicationDate;
    /**
     * Two AM/PM labels: the Korean one is used when the locale language is Korean, the other in
     * every other case. In 12-hour mode exactly one of them is visible, and in 24-hour mode
     * neither is.
     */
    private TextView mTextAmPm_kor = null;
    private TextView mTextAmPm_eng = null;
    /**
     * Holds the date text. It is shown only for complication id 8; for every other parsed id
     * mCompliImg is shown instead.
     */
    private LinearLayout mDateComplicationLayout;
    /**
     * Container of the four digits. setComplication moves it vertically through its top margin,
     * with one value for id 9 and another for every other valid id.
     */
    private RelativeLayout mDigitalTimeLayout;
    /**
     * Cached date text. It stays null until the first date complication is drawn and afterwards
     * keeps the last value shown, which then serves as the fallback when the preference holds no
     * stored value.
     */
    private String digital_date_str;

    /**
     * Font group identifiers, compared with the selected group name from the settings. setTime
     * also uses each one as the folder name under fonts/ when it builds a digit image path.
     */
    private static final String FONT_TYPE_THIN = "volt_type_digital_font_thin";
    private static final String FONT_TYPE_BOLD = "volt_type_digital_font_bold";
    private static final String FONT_TYPE_UNIQUE1 = "volt_type_digital_font_unique1";
    private static final String FONT_TYPE_UNIQUE2 = "volt_type_digital_font_unique2";

    //
    // CONSTRUCTOR
    //
    public DigitalClockView(Context context) {
        // init receives the layout id before any lookup, because every findViewById below reads
        // from mInflateView.
        Log.i(TAG, "DigitalClockView constructor starts");
        init(context, R.layout.watchface_digital_clock_fit2);

        mHourFirst = (ImageView)mInflateView.findViewById(R.id.edit_hour_left);
        mHourSecond = (ImageView)mInflateView.findViewById(R.id.edit_hour_right);
        mMinuteFirst = (ImageView)mInflateView.findViewById(R.id.edit_minute_left);
        mMinuteSecond = (ImageView)mInflateView.findViewById(R.id.edit_minute_right);

        mHourFirstShadow = (ImageView)mInflateView.findViewById(R.id.edit_hour_left_shadow);
        mHourSecondShadow = (ImageView)mInflateView.findViewById(R.id.edit_hour_right_shadow);
        mMinuteFirstShadow = (ImageView)mInflateView.findViewById(R.id.edit_minute_left_shadow);
        mMinuteSecondShadow = (ImageView)mInflateView.findViewById(R.id.edit_minute_right_shadow);

        mTextAmPm_kor = (TextView)mInflateView.findViewById(R.id.ampm_kor);
        mTextAmPm_eng = (TextView)mInflateView.findViewById(R.id.ampm_eng);

        mCompliImg = (ImageView)mInflateView.findViewById(R.id.complication_layout);
        mDigitalTimeLayout = (RelativeLayout)mInflateView.findViewById(R.id.digital_clock_time);
        mDateComplicationLayout = (LinearLayout)mInflateView.findViewById(R.id.digital_clock_complication_date);
        mComplicationDate = (TextView)mInflateView.findViewById(R.id.complication_date);
        // The shadow masks get fixed asset images no matter which font is selected; whether they
        // show is decided later, on each drawTime.
        mHourFirstShadow.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "common/watch_faces_digital_unique1_mask_hour_01.png"));
        mHourSecondShadow.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "common/watch_faces_digital_unique1_mask_hour_02.png"));
        mMinuteFirstShadow.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "common/watch_faces_digital_unique1_mask_minute_01.png"));
        mMinuteSecondShadow.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "common/watch_faces_digital_unique1_mask_minute_02.png"));
        Log.i(TAG, "DigitalClockView constructor ends");
    }

    @Override
    public void drawTime() {
        Log.i(TAG, "drawTime()");
        // 12-hour conversion maps 0 to 12 and 13..23 to 1..11. For example, 0 gives 0 % 12 = 0,
        // which becomes 12; 13 gives 1; 12 gives 0, which becomes 12 again. In 24-hour mode the
        // value is used unchanged.
        int hour = getHourOfDay();
        if (!DateFormat.is24HourFormat(mContext)) {
            hour = hour % 12;
            hour = hour == 0 ? 12 : hour;
        }
        int min = getMinute();

        // Splits into tens and ones digits for the four image slots. For example, 9:05 gives 0 and
        // 9 for the hour and 0 and 5 for the minute. The hour tens digit is 0 or 1 in 12-hour mode
        // and 0 to 2 in 24-hour mode.
        int hourFirstValue = hour / 10; // ten
        int hourSecondValue = hour % 10; // one
        int minFirstValue = min / 10;
        int minSecondValue = min % 10;
        // The font group is read again on every call, so a font change made in the settings shows
        // on the next redraw without rebuilding the view.
        String fontType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getFontsInfo().getSelectedGroup();

        setTime(mHourFirst, hourFirstValue, fontType);
        setTime(mHourSecond, hourSecondValue, fontType);

        // unique1 draws its minutes from a separate image set through setUnique1MinTime, while its
        // hours still go through setTime. Every other group uses setTime for all four digits.
        if (fontType.equals(FONT_TYPE_UNIQUE1)) {
            setUnique1MinTime(mMinuteFirst, minFirstValue);
            setUnique1MinTime(mMinuteSecond, minSecondValue);
        } else {
            setTime(mMinuteFirst, minFirstValue, fontType);
            setTime(mMinuteSecond, minSecondValue, fontType);
        }
        // All four masks are hidden first so that a pair shown on an earlier minute, or under an
        // earlier font, does not stay on screen.
        mHourFirstShadow.setVisibility(View.GONE);
        mHourSecondShadow.setVisibility(View.GONE);
        mMinuteFirstShadow.setVisibility(View.GONE);
        mMinuteSecondShadow.setVisibility(View.GONE);
        // minute % 4 walks a pair of masks across adjacent digit positions and wraps around: 0
        // masks both hour digits, 1 masks the hour ones and minute tens digits, 2 masks both
        // minute digits, and 3 masks the minute ones and hour tens digits. For example, minute 37
        // gives 1. For fonts other than unique1 all four stay hidden.
        int time = min % 4;
        if (fontType.equals(FONT_TYPE_UNIQUE1)) {
            switch (time) {
                case 0:
                    mHourFirstShadow.setVisibility(View.VISIBLE);
                    mHourSecondShadow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mHourSecondShadow.setVisibility(View.VISIBLE);
                    mMinuteFirstShadow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mMinuteFirstShadow.setVisibility(View.VISIBLE);
                    mMinuteSecondShadow.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mMinuteSecondShadow.setVisibility(View.VISIBLE);
                    mHourFirstShadow.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // The AM/PM label is refreshed on every time redraw, so it flips when the hour crosses
        // noon or midnight.
        drawAmPm();
    }


    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        // Full refresh in this order: digits through onTimeChanged, AM/PM label, complication
        // views and layout margin, and finally the colour tint over the views updated before it.
        // drawAmPm is called here as well as at the end of drawTime.
        onTimeChanged(false);
        drawAmPm();
        drawSelectedComplication();
        setSelectedColor();
    }

    //
    // PRIVATE
    //
    private void drawAmPm() {
        // The 24-hour setting hides both labels. Otherwise the locale picks the label and the
        // string set, and am_pm chooses between AM and PM: 0 selects the AM string and any other
        // value selects the PM string.
        boolean mIs24HourFormat = DateFormat.is24HourFormat(mContext);

        Locale locale = mContext.getResources().getConfiguration().locale;
        int am_pm = getAM_PM();
        Log.i(TAG, "drawAmPm() - is24HourFormat : " + mIs24HourFormat + " / locale : " + locale.getLanguage() + " / am_pm : " + am_pm);

        if (mIs24HourFormat) {
            mTextAmPm_kor.setVisibility(View.GONE);
            mTextAmPm_eng.setVisibility(View.GONE);
        } else {
            // The Korean case checks only the language, and the British case checks only the
            // country. So en_GB, and any other language with country GB, gets the UK strings,
            // while ko_KR and any other Korean locale get the Korean strings.
            if (locale.getLanguage().equals("ko")) { //korean
                mTextAmPm_kor.setVisibility(View.VISIBLE);
                mTextAmPm_eng.setVisibility(View.GONE);
                if (am_pm == 0) {
                    mTextAmPm_kor.setText(R.string.am_kor);
                } else {
                    mTextAmPm_kor.setText(R.string.pm_kor);
                }
            } else {
                if (locale.getCountry().equals("GB")) { //british
                    mTextAmPm_kor.setVisibility(View.GONE);
                    mTextAmPm_eng.setVisibility(View.VISIBLE);
                    if (am_pm == 0) {
                        mTextAmPm_eng.setText(R.string.am_uk);
                    } else {
                        mTextAmPm_eng.setText(R.string.pm_uk);
                    }
                } else { //others
                    mTextAmPm_kor.setVisibility(View.GONE);
                    mTextAmPm_eng.setVisibility(View.VISIBLE);
                    if (am_pm == 0) {
                        mTextAmPm_eng.setText(R.string.time_am);
                    } else {
                        mTextAmPm_eng.setText(R.string.time_pm);
                    }
                }
            }
        }
    }

    private void drawSelectedComplication() {
        Log.i(TAG, "drawSelectedComplication()");
        // Each non-null entry is applied in list order. Every entry writes to the same views, so
        // when several are selected the last one decides the visibility, the image and the margin.
        // A null list leaves the views as they were.
        ArrayList<Complication> complicationlist = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedComplicationList();
        if (complicationlist != null) {
            for (Complication complication : complicationlist) {
                if (complication != null) {
                    setComplication(complication.getID());
                } else {
                    Log.d(TAG, "drawSelectedComplication() complication is null");
                }
            }
        }
    }

    private void setComplication(String compID) {
        Log.i(TAG, "setComplication() - compID : " + compID);
        int id;
        // A non-numeric id becomes -1. That still hides the date layout and shows the image view,
        // but the block further down is skipped, so the image and the margin stay unchanged.
        try {
            id = Integer.parseInt(compID);
        } catch (NumberFormatException e) {
            id = -1;
            e.printStackTrace();
        }

        // 8: date complication
        if (id == 8) {
            // Date complication: the date text replaces the complication image.
            mDateComplicationLayout.setVisibility(View.VISIBLE);
            mCompliImg.setVisibility(View.GONE);
            final DigitalDateStrPreference mPreference = new DigitalDateStrPreference(mContext);
            // The date is formatted from the current time with the default locale only while
            // nothing is cached yet. Later calls skip this and reuse the previous value.
            if(digital_date_str == null) {
                String formattedDate = new SimpleDateFormat("EEE, MMM d").format(Calendar.getInstance().getTime());
                Log.e(TAG,"formatted date string: "+formattedDate);
                digital_date_str = formattedDate;
            }
            // A value stored under the digital_date_str key takes priority; the computed or cached
            // string is only the default when no value is stored. The result is kept in the field,
            // so it also becomes the fallback for the next call.
            digital_date_str = mPreference.getValue("digital_date_str", digital_date_str);
            Log.i(TAG,"digital_date_str: "+digital_date_str);
            mComplicationDate.setText(digital_date_str);
        }
        else {
            mDateComplicationLayout.setVisibility(View.GONE);
            mCompliImg.setVisibility(View.VISIBLE);
        }

        if (id != -1) {
            // 6: weather complication
            if(id==6) {

                DBRetriever dbRetriever = DBRetriever.getInstance(mContext);
                if (null != dbRetriever) {
                    SettingInfo info = dbRetriever.getSettingInfo();
                    if (info != null) {
                        int tScaleValue;
                        tScaleValue = info.getTempScale();
                        Log.e(TAG,"tempScale Value: "+tScaleValue);
                        if (tScaleValue == 0) {
                            String filePath = ClockUtils.getClockRscFolderFullPath(mContext)+"GM_complication_select/gearmanager_complications_weather_f.png";
                            Log.e(TAG,"weather complication filePath: "+filePath);
                            Bitmap compImg = BitmapFactory.decodeFile(filePath);
                            if(compImg != null) {
                                mCompliImg.setImageBitmap(compImg);
                            }
                        }
                        else {
                            mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
                        }
                    }
                    else {
                        mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
                    }
                }
            }
            else {
                // Every other valid id loads its stored bitmap, ids 8 and 9 included, even though
                // for 8 the image view was hidden above.
                mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
            }

            // The existing layout parameters are changed in place and then set again, so the view
            // picks up the new top margin.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDigitalTimeLayout.getLayoutParams();
            int topValue = 0;
            // 9: no complication
            if(id == 9) {
                // getDimension returns a pixel value as a float, and the int cast truncates it.
                // Only the top margin is set; left, right and bottom are set to zero.
                topValue =  (int) mContext.getResources().getDimension(R.dimen.digital_no_compli_top_margin);
            }
            else {
                topValue =  (int) mContext.getResources().getDimension(R.dimen.digital_compli_top_margin);
            }
            layoutParams.setMargins(0, topValue, 0, 0);
            mDigitalTimeLayout.setLayoutParams(layoutParams);
        }
    }


    private void setSelectedColor() {
        Log.i(TAG, "setSelectedColor()");
        // The A, R, G and B strings are parsed as decimal integers and packed by argb. For
        // example, "255", "255", "0", "0" gives opaque red, 0xFFFF0000. A null colour leaves any
        // earlier tint in place.
        Color colorInfo = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedColor();
        if (colorInfo != null) {
            int colorValue = android.graphics.Color.argb(Integer.parseInt(colorInfo.getA()), Integer.parseInt(colorInfo.getR()), Integer.parseInt(colorInfo.getG()),
                    Integer.parseInt(colorInfo.getB()));
            setColor(colorValue);
        }
    }

    private void setColor(int color) {
        Log.i(TAG, "setColor, color [" + color + "]");
        // The tint goes to the four digit images, the complication image, the date text and both
        // AM/PM labels. The shadow masks are never tinted.
        mHourFirst.setColorFilter(color);
        mHourSecond.setColorFilter(color);
        mMinuteFirst.setColorFilter(color);
        mMinuteSecond.setColorFilter(color);
        mCompliImg.setColorFilter(color);
        mComplicationDate.setTextColor(color);
        mTextAmPm_eng.setTextColor(color);
        mTextAmPm_kor.setTextColor(color);
    }

    /**
     * Maps a digit from 0 to 9 to fonts/<group>/<prefix>_NN.png, where NN is the zero-padded digit
     * and the prefix depends on the group; unique1 uses its hour image set here. A digit outside 0
     * to 9, or a group that matches none of the four constants, leaves the current image
     * unchanged.
     */
    private void setTime(ImageView image, int time, String fontType) {
        Log.d(TAG, "setTime() - group : " + fontType);
        // A switch on a String compares with equals, so the group name must match a constant
        // exactly, including case.
        switch (fontType) {
            case FONT_TYPE_BOLD:
                    switch (time) {
                        case 0:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_00.png"));
                            break;
                        case 1:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_01.png"));
                            break;
                        case 2:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_02.png"));
                            break;
                        case 3:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_03.png"));
                            break;
                        case 4:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_04.png"));
                            break;
                        case 5:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_05.png"));
                            break;
                        case 6:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_06.png"));
                            break;
                        case 7:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_07.png"));
                            break;
                        case 8:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_08.png"));
                            break;
                        case 9:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_bold_09.png"));
                            break;
                    }
                break;
            case FONT_TYPE_THIN:
                    switch (time) {
                        case 0:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_00.png"));
                            break;
                        case 1:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_01.png"));
                            break;
                        case 2:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_02.png"));
                            break;
                        case 3:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_03.png"));
                            break;
                        case 4:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_04.png"));
                            break;
                        case 5:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_05.png"));
                            break;
                        case 6:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_06.png"));
                            break;
                        case 7:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_07.png"));
                            break;
                        case 8:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_08.png"));
                            break;
                        case 9:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_thin_09.png"));
                            break;
                    }
                break;
            case FONT_TYPE_UNIQUE1:
                    switch (time) {
                        case 0:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_00.png"));
                            break;
                        case 1:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_01.png"));
                            break;
                        case 2:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_02.png"));
                            break;
                        case 3:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_03.png"));
                            break;
                        case 4:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_04.png"));
                            break;
                        case 5:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_05.png"));
                            break;
                        case 6:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_06.png"));
                            break;
                        case 7:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_07.png"));
                            break;
                        case 8:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_08.png"));
                            break;
                        case 9:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique1_hour_09.png"));
                            break;
                    }
                break;
            case FONT_TYPE_UNIQUE2:
                    switch (time) {
                        case 0:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_00.png"));
                            break;
                        case 1:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_01.png"));
                            break;
                        case 2:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_02.png"));
                            break;
                        case 3:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_03.png"));
                            break;
                        case 4:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_04.png"));
                            break;
                        case 5:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_05.png"));
                            break;
                        case 6:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_06.png"));
                            break;
                        case 7:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_07.png"));
                            break;
                        case 8:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_08.png"));
                            break;
                        case 9:
                            image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontType + "/watch_faces_digital_unique2_09.png"));
                            break;
                    }
                break;
            default:
                break;
        }
    }

    /**
     * Same digit-to-file mapping as setTime, but always reads the fixed unique1 minute folder and
     * file prefix. drawTime calls it only for the two minute digits when the unique1 group is
     * selected; a digit outside 0 to 9 leaves the image unchanged.
     */
    private void setUnique1MinTime(ImageView image, int time) {
        Log.d(TAG, "setUnique1MinTime()");
        String fontTyp = "volt_type_digital_font_unique1_minute";
        switch (time) {
            case 0:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_00.png"));
                break;
            case 1:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_01.png"));
                break;
            case 2:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_02.png"));
                break;
            case 3:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_03.png"));
                break;
            case 4:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_04.png"));
                break;
            case 5:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_05.png"));
                break;
            case 6:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_06.png"));
                break;
            case 7:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_07.png"));
                break;
            case 8:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_08.png"));
                break;
            case 9:
                image.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, "fonts/" + fontTyp + "/watch_faces_digital_unique1_minute_09.png"));
                break;
        }
    }
}
