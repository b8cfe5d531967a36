/*
 * Renders an analog watch face preview by inflating a layout and painting the dial, hands,
 * complications and color chosen in the SettingsParser singleton's clock preview info. draw() runs
 * these steps in a fixed order: onTimeChanged, dial, hands, complications, then color.
 * setSelectedColor runs last so its color filters, and any color-specific dial image, apply on top
 * of the textures just set. drawTime() turns the minute and hour hands with one-minute rotation
 * animations. A background thread started in the constructor calls onTimeChanged under mLock once
 * a minute until stop() interrupts it.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.gearfit2plugin.util.DigitalDateStrPreference;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AnalogClockView extends WatchfaceView {

    private ImageView mAnalogClockDial;
    private ImageView mAnalogClockHourHand;
    private ImageView mAnalogClockMinuteHand;
    /**
     * Shows the minute hand's shadow texture; it gets the same color filter as the minute hand,
     * but drawTime does not animate it.
     */
    private ImageView mAnalogClockMinuteEfHand;
    private ImageView mCompliImg;
    private TextView mComplicationDate;
    /**
     * Date complication text; once filled it stays non-null, so later calls skip the formatting
     * step and only reread the stored preference with this value as the fallback.
     */
    private String digital_date_str;
    private LinearLayout  mDateComplicationLayout;

    /**
     * Held by the background runner around each onTimeChanged call; the shown code takes it
     * nowhere else.
     */
    private Object mLock = new Object();

    private Thread mThread;

    public AnalogClockView(Context context) {
        Log.i(TAG, "AnalogClockView constructor starts");

        init(context, R.layout.watchface_analog_clock_fit2); // set analog fit2 WatchfaceView layout

        mAnalogClockDial = mInflateView.findViewById(R.id.analog_clock_dial);
        mAnalogClockHourHand = mInflateView.findViewById(R.id.analog_clock_hour_hand);
        mAnalogClockMinuteHand = mInflateView.findViewById(R.id.analog_clock_minute_hand);
        mAnalogClockMinuteEfHand = mInflateView.findViewById(R.id.analog_clock_minute_ef_hand);
        mCompliImg = mInflateView.findViewById(R.id.complication_layout);
        mDateComplicationLayout = mInflateView.findViewById(R.id.analog_clock_complication_date);
        mComplicationDate = mInflateView.findViewById(R.id.analog_complication_date);
        // One thread is started per view instance. It runs until stop() interrupts it.
        mThread = new Thread(new CountDownRunner(), "THR:AnalogClock");
        // A RuntimeException from start is printed and construction still finishes, leaving the
        // view without its per-minute updates.
        try {
            mThread.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "AnalogClockView constructor ends");
    }

    /**
     * Ends the thread; the owner calls it when the view is discarded.
     */
    public void stop() {
        mThread.interrupt();
    }

    /**
     * Color goes by the selected hand's group. For analog1_hands and analog2_hands the hour hand,
     * complication image and date text take the color. Only analog1_hands colors the minute hand
     * and its shadow. Every other part gets white. Example: analog2_hands with red gives a red
     * hour hand and a white minute hand. If no hand is selected, nothing changes.
     */
    private void setColor(int color) {
        Log.i(TAG, "setColor, color [" + color + "]");

        ClockHand hand = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHand();
        if (hand != null) {
            if(hand.getGroup().equals("analog1_hands") || hand.getGroup().equals("analog2_hands") ) {
                mAnalogClockHourHand.setColorFilter(color);
                mCompliImg.setColorFilter(color);
                mComplicationDate.setTextColor(color);
            }
            else {
                mAnalogClockHourHand.setColorFilter(ContextCompat.getColor(mContext,android.R.color.white));
                mCompliImg.setColorFilter(ContextCompat.getColor(mContext,android.R.color.white));
                mComplicationDate.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
            }

            if (hand.getGroup().equals("analog1_hands")) {
                mAnalogClockMinuteHand.setColorFilter(color);
                mAnalogClockMinuteEfHand.setColorFilter(color);
            }
            else {
                mAnalogClockMinuteHand.setColorFilter(ContextCompat.getColor(mContext,android.R.color.white));
                mAnalogClockMinuteEfHand.setColorFilter(ContextCompat.getColor(mContext,android.R.color.white));
            }
        }
    }

    private void setSelectedColor(){
        Log.i(TAG, "setSelectedColor()");

        Dial dial = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedDial();
        if (dial != null) {
            String tableGroupName = dial.getGroup();
            SettingsParser.getInstance().getSettingsClockPreviewInfo().setInitialSelectedClockGroup(tableGroupName);
            SettingsParser.getInstance().getSettingsClockPreviewInfo().checkColorTableChanged(tableGroupName);
            Color color = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedColor(tableGroupName);
            if (color != null) {
                // Each channel is a decimal string; for example "255","0","128","255" gives
                // 0xFF0080FF. A non-numeric value throws NumberFormatException, which this method
                // does not catch.
                int a = Integer.parseInt(color.getA());
                int r = Integer.parseInt(color.getR());
                int g = Integer.parseInt(color.getG());
                int b = Integer.parseInt(color.getB());
                int colorValue = android.graphics.Color.argb(a, r, g, b);

                //set selected hand's color
                setColor(colorValue);

                //set selected dial image
                if (dial.isUsableImage()) {
                    // The color id is used as an index into the group's color image list, and must
                    // be in range. The first file name of that entry replaces the dial image that
                    // drawSelectedDial set.
                    int selectedIdx = Integer.parseInt(color.getId());

                    ArrayList<ColorImage> list = null;
                    ColorImages colorImages = SettingsParser.getInstance().getSettingsClockPreviewInfo().getColorImagesByGroup(tableGroupName);
                    if (colorImages != null) {
                        list = colorImages.getColorImageList();
                    }

                    if (list != null) {
                        mAnalogClockDial.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, list.get(selectedIdx).getImageFileNameList().get(0)));
                    }
                }
            }
        }
    }

    /**
     * The minute hand turns 6 degrees per minute. The hour hand turns 30 degrees per hour plus
     * half a degree per minute. For example, at 15:45 the minute hand runs from 270 to 276 over 60
     * s, and the hour hand from 90 + 22.5 = 112.5 to 113.
     */
    @Override
    public void drawTime() {
        Log.i(TAG,"drawTime()");

        int minutes = getMinute();
        int hours = getHourOfDay();


        // This is the hour hand's extra offset of half a degree per minute. At 9:20 it is 10, so
        // the hour hand starts at 270 + 10 = 280.
        float minuteDegrees = (minutes / 2f);
        // hours % 12 folds 0–23 onto the dial, so hour 14 gives 2 * 30 = 60 degrees.
        float hourDegrees = (hours % 12) * 30;

        hourDegrees+=minuteDegrees;

        Log.d(TAG,"from degrees : "+hourDegrees+" to degrees : "+(hourDegrees+0.5f));


        // Pivots at 0.5 of the view's own size rotate each hand image about its center. With
        // RESTART and INFINITE, the 6-degree sweep replays every 60 s from the same start angle.
        // The start angle changes only when drawTime runs again.
        RotateAnimation clockAnimationMin = new RotateAnimation(
                (minutes * 6), ((minutes+1) * 6),
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );

        clockAnimationMin.setInterpolator(new LinearInterpolator());
        clockAnimationMin.setDuration(60*1000);
        clockAnimationMin.setFillAfter(true);
        clockAnimationMin.setRepeatCount(RotateAnimation.INFINITE);
        clockAnimationMin.setRepeatMode(RotateAnimation.RESTART);

        mAnalogClockMinuteHand.startAnimation(clockAnimationMin);


        // The hour hand covers 0.5 degree per one-minute cycle, matching 30 degrees per 60
        // minutes.
        RotateAnimation clockAnimationHour = new RotateAnimation(
                hourDegrees, hourDegrees+0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );

        clockAnimationHour.setInterpolator(new LinearInterpolator());
        clockAnimationHour.setDuration(60*1000);
        clockAnimationHour.setFillAfter(true);
        clockAnimationHour.setRepeatCount(RotateAnimation.INFINITE);
        clockAnimationHour.setRepeatMode(RotateAnimation.RESTART);

        mAnalogClockHourHand.startAnimation(clockAnimationHour);


    }

    /**
     * The order matters. setSelectedColor must follow drawSelectedDial and drawSelectedHand,
     * because it may replace the dial image and it tints the textures those calls set.
     */
    @Override
    public void draw() {
        Log.i(TAG, "draw()");
        onTimeChanged(false);
        drawSelectedDial();
        drawSelectedHand();
        drawSelectedComplication();
        setSelectedColor();
    }

    /**
     * Sets the base dial image from the selected dial's file; when the dial has usable color
     * images, setSelectedColor later replaces it.
     */
    private void drawSelectedDial() {
        Log.i(TAG, "drawSelectedDial()");

        Dial dial = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDialsInfo().getSelectedDial();
        if (dial != null) {
            mAnalogClockDial.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, dial.getImageFileName()));
        }
    }

    /**
     * Loads three images from the selected hand: the hour main texture, the minute main texture
     * and the minute shadow texture.
     */
    private void drawSelectedHand() {
        Log.i(TAG, "drawSelectedHand()");

        ClockHand hand = SettingsParser.getInstance().getSettingsClockPreviewInfo().getClockHandsInfo().getSelectedClockHand();
        if (hand != null) {
            mAnalogClockHourHand.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, hand.getHourTexture().getMainTexture()));
            mAnalogClockMinuteHand.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, hand.getMinTexture().getMainTexture()));
            mAnalogClockMinuteEfHand.setImageDrawable(ClockUtils.getDrawableFromFile(mContext, hand.getMinTexture().getShadowTexture()));
        }
    }

    /**
     * Each entry calls setComplication, and every call reassigns the same image and date views.
     * With several entries, the last one in list order decides what shows.
     */
    private void drawSelectedComplication() {
        Log.i(TAG, "drawSelectedComplication()");

        ArrayList<Complication> compl = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedComplicationList();
        if (compl != null) {
            Iterator<Complication> it = compl.iterator();
            while (it.hasNext()) {
                setComplication(it.next().getID());
            }
        }

    }

    private void setComplication(String compID){
        Log.i(TAG, "setComplication() - compID : "+compID);

        // A non-numeric id leaves -1 after the stack trace. The date layout is then hidden and the
        // image shown, but the image itself is not updated.
        int id = -1;
        int temp_id;
        try {
            id = Integer.parseInt(compID);
        } catch(NumberFormatException e){
            e.printStackTrace();
        }

        temp_id = id;

        // Id 8 swaps the complication image for the date text; any other id does the reverse.
        if(temp_id == 8){
            mDateComplicationLayout.setVisibility(View.VISIBLE);
            mCompliImg.setVisibility(View.GONE);
            DigitalDateStrPreference ddsPreference = new DigitalDateStrPreference(mContext);

            // On the first call, the current date is formatted as a short weekday, month and day
            // in the default locale.
            if (digital_date_str == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");
                Date date = Calendar.getInstance().getTime();
                String formattedDate = sdf.format(date);
                Log.e(TAG, "formatted date string: " + formattedDate);
                digital_date_str = formattedDate;
            }
            // A value stored under "digital_date_str" takes precedence; the formatted date is only
            // the default.
            digital_date_str = ddsPreference.getValue("digital_date_str", digital_date_str);
            Log.i(TAG, "digital_date_str: " + digital_date_str);

            mComplicationDate.setText(digital_date_str);

        }else{
            mDateComplicationLayout.setVisibility(View.GONE);
            mCompliImg.setVisibility(View.VISIBLE);
        }

        if(id != -1) {
            // weather complication: Fahrenheit image when temp scale is 0
            if(temp_id == 6){
                // When the weather setting info is null, the stored bitmap for this id is used.
                // When the retriever itself is null, the image is left unchanged.
                DBRetriever dbr = DBRetriever.getInstance(mContext);
                if(dbr!=null) {
                    SettingInfo setting = dbr.getSettingInfo();

                    if (setting != null) {
                        int tempScaleValue = setting.getTempScale();
                        Log.e(TAG, "tempScale Value: " + tempScaleValue);
                        if (tempScaleValue == 0) {
                            String complicationFilePath = ClockUtils.getClockRscFolderFullPath(mContext) + "GM_complication_select/" + "gearmanager_complications_weather_f.png";
                            Log.e(TAG, "weather complication filePath: " + complicationFilePath);
                            Bitmap b = BitmapFactory.decodeFile(complicationFilePath);
                            // If decoding fails, the previous image stays.
                            if (b != null) {
                                mCompliImg.setImageBitmap(b);
                            }
                        } else {
                            mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
                        }
                    } else {
                        mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
                    }
                }
            }
            else {
                // The id is an index into the complication bitmaps in add order; with an empty
                // storage the getter returns null, which clears the image.
                mCompliImg.setImageBitmap(SettingsParser.getInstance().getClockBitmapStorage().getCompliBitmap(id));
            }
        }
    }

    /**
     * Runs on the background thread. Catching InterruptedException clears the interrupt flag, so
     * it is set again to end the while loop. Other exceptions are logged and the loop continues.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    synchronized (mLock) {
                        onTimeChanged(false);
                    }
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.e(TAG, "run() Error is "+e.toString());
                }
            }
        }
    }
}
