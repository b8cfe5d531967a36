/*
 * Abstract base for clock preview views that shares a Calendar, a context, an inflated layout and
 * two asset typefaces with its subclasses. Subclasses must call init before anything else, because
 * every other member reads the fields it sets. onTimeChanged sets the calendar to now, optionally
 * pins it to the capture time, and then calls the subclass's drawTime, which reads the calendar
 * through getHourOfDay, getMinute and getAM_PM. The getDate helpers build locale-dependent date
 * text.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class WatchfaceView {
    /**
     * Static and shared by all subclasses. Each init overwrites it with its own class name, so log
     * lines carry the name of the most recently initialized view.
     */
    protected static String TAG = "WatchfaceView";

    protected final static String DATE_TYPE_DD_MM_YYYY = "dd/MM/yyyy";
    protected final static String DATE_TYPE_EEE_DD = "EEE dd";
    protected final static String DATE_TYPE_EEE_DD_MMM = "EEE dd MMM";

    protected static final String TYPEFACE_BREEZESANS_REGULAR = "fonts/BreezeSans-Regular.ttf";
    protected static final String TYPEFACE_SFIT_NUM = "fonts/SFitNum.ttf";

    /**
     * Hour and minute forced by captureMode, so a capture always shows 10:08.
     */
    private static final int DEFAULT_HOUR = 10;
    private static final int DEFAULT_MIN = 8;

    /**
     * Characters spliced into the formatted text by getDate(boolean) in place of the first space.
     */
    private final static char KO_CHAR = (char) 0xC77C;
    private final static char CH_CHAR = (char) 0x65E5;

    /**
     * Created in init and changed only by onTimeChanged. All time getters and getDate(String) read
     * it.
     */
    private Calendar mCalendar;

    /** The context. */
    protected Context mContext;
    protected View mInflateView;

    private Typeface mTF_SFitNum = null;
    private Typeface mTF_BreezeSans_Regular = null;

    /**
     * The resource is a layout id. It is inflated with no parent and not attached, so the caller
     * must add getView() to a hierarchy itself.
     */
    protected void init(Context context, int resource) {
        TAG = getClass().getSimpleName();

        mContext = context;
        mInflateView = LayoutInflater.from(context).inflate(resource, null, false);
        mCalendar = Calendar.getInstance();
        mTF_SFitNum = Typeface.createFromAsset(mContext.getAssets(), TYPEFACE_SFIT_NUM);
        mTF_BreezeSans_Regular = Typeface.createFromAsset(mContext.getAssets(), TYPEFACE_BREEZESANS_REGULAR);
    }

    /**
     * Gets the view.
     *
     * @return the view
     */
    protected View getView() {
        return mInflateView;
    }

    /**
     * Pad.
     *
     * @param n the n
     * @return the string
     */
    protected String pad(int n) {
        // Zero-pads to at least two characters. For example, 7 gives "07" and 12 gives "12", but
        // -3 gives "0-3", because negatives also take the prefix.
        return (n >= 10) ? String.valueOf(n) : String.valueOf("0" + n);
    }

    /**
     * On time changed.
     *
     * @param isCaptureReq if true, the fixed capture time is used instead of the current time
     */
    public void onTimeChanged(boolean isCaptureReq) {
        Log.i(TAG, "onTimeChanged() - isCaptureReq : " + isCaptureReq);
        // The reset to now comes before the capture override, so a capture replaces only the hour
        // and minute and keeps today's date and seconds.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        captureMode(isCaptureReq);
        drawTime();
    }

    private void captureMode(boolean isCaptureReq) {
        if(isCaptureReq) {
            Log.d(TAG, "isCaptureReq is true.");
            // Setting HOUR_OF_DAY to 10 also makes AM_PM read AM, so captures always draw an AM
            // label in 12-hour mode.
            mCalendar.set(Calendar.HOUR_OF_DAY, DEFAULT_HOUR);
            mCalendar.set(Calendar.MINUTE, DEFAULT_MIN);
        }
    }

    /**
     * Draw.
     */
    protected abstract void draw();

    /**
     * Draw time.
     */
    protected abstract void drawTime();

    protected int getAM_PM() {
        return mCalendar.get(Calendar.AM_PM);
    }

    protected int getHourOfDay() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    protected int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * The pattern argument is ignored when the default language is "ko" or the default locale is
     * exactly en_US. The choice uses Locale.getDefault, but formatting uses the resources' locale.
     * Since it formats mCalendar, it follows capture mode.
     */
    protected String getDate(String pattern) {
        Locale l = mContext.getResources().getConfiguration().locale;
        String format = pattern;
        if (Locale.getDefault().getLanguage().equals("ko")) {
            format = "yyyy.MM.dd.";

        } else if (Locale.getDefault().toString().equals("en_US")) {
            format = "MM/dd/yyyy";
        }
        return new SimpleDateFormat(format, l).format(mCalendar.getTime());
    }

    /**
     * Uses a fresh Date rather than mCalendar, so it ignores capture mode. Each SimpleDateFormat
     * here is built without a locale, so it formats in the default locale.
     */
    public String getDate(boolean isMonthReq) {
        Log.d(TAG, "isMonthRequired: " + isMonthReq);

        Date date = new Date();
        Log.d(TAG, "date: " + date);

        String currentLocale = Locale.getDefault().getLanguage();
        Log.i(TAG, "current locale: " + currentLocale);
        String formatChar = "d EEE";
        String result = "";

        if (currentLocale.equals("ko")) {
            result = "";
            SimpleDateFormat simpleDateFormat;
            if (isMonthReq) {
                formatChar = "MMMd";
            } else {
                formatChar = "d";
            }
            formatChar += "  EEE ";
            simpleDateFormat = new SimpleDateFormat(formatChar);
            result = simpleDateFormat.format(date);
            // The format has two spaces after the day and a trailing space. The first space
            // becomes KO_CHAR, the second becomes '(' and the trailing space becomes ')', wrapping
            // the weekday.
            char[] arr = result.toCharArray();
            int index = result.indexOf(" ");
            arr[index] = KO_CHAR;
            arr[index + 1] = '(';
            arr[arr.length - 1] = ')';
            result = new String(arr);
        } else if (currentLocale.equals("zh") || currentLocale.equals("cn")
                || currentLocale.equals("tw")) {
            result = "";
            SimpleDateFormat simpleDateFormat;
            if (isMonthReq) {
                formatChar = "MMMd";
            } else {
                formatChar = "d";
            }
            formatChar += " EEEE";
            simpleDateFormat = new SimpleDateFormat(formatChar);
            result = simpleDateFormat.format(date);
            // There is only one space in this format, and it is replaced by CH_CHAR; the full
            // weekday name follows directly.
            char[] arr = result.toCharArray();
            int index = result.indexOf(" ");
            arr[index] = CH_CHAR;
            result = new String(arr);
        } else if (currentLocale.equals("jp") || currentLocale.equals("ja")) {
            result = "";
            SimpleDateFormat simpleDateFormat;
            formatChar = "d   EEE ";
            simpleDateFormat = new SimpleDateFormat(formatChar);
            result = simpleDateFormat.format(date);
            // The format has three spaces after the day and a trailing space. The first space
            // becomes CH_CHAR, the third becomes '(' and the last character becomes ')', so one
            // plain space stays between CH_CHAR and '('.
            char[] arr = result.toCharArray();
            int index = result.indexOf(" ");
            arr[index] = CH_CHAR;
            arr[index + 2] = '(';
            arr[arr.length - 1] = ')';
            result = new String(arr);
        } else {
            SimpleDateFormat simpleDateFormat;
            String currentLoc = Locale.getDefault().toString();
            Log.i(TAG, "isMonthReq true current locale: " + currentLoc);
            // With a month, en_US puts the month before the day after a comma, en_GB uses no
            // comma, and other locales use a comma with the day first. Without a month, only en_US
            // puts the day first.
            if (isMonthReq) {
                if (currentLoc.equals("en_US")) {
                    formatChar = "EEE, MMM d";
                } else if (currentLoc.equals("en_GB")) {
                    formatChar = "EEE d MMM";
                } else {
                    formatChar = "EEE, d MMM";
                }
            } else {
                if (currentLoc.equals("en_US")) {
                    formatChar = "d EEE";
                } else if (currentLoc.equals("en_GB")) {
                    formatChar = "EEE d";
                } else {
                    formatChar = "EEE d";
                }
            }
            simpleDateFormat = new SimpleDateFormat(formatChar);
            result = simpleDateFormat.format(date);
        }
        return result;
    }

    /**
     * Any name other than the two asset paths falls back to the SFitNum typeface. A null name
     * throws NullPointerException in the String switch.
     */
    protected Typeface getTypeface(String name) {
        switch(name) {
            case TYPEFACE_BREEZESANS_REGULAR:
                return mTF_BreezeSans_Regular;
            case TYPEFACE_SFIT_NUM:
                return mTF_SFitNum;
            default:
                return mTF_SFitNum;
        }
    }
}
