/*
 * A dialog for editing a D-day complication: a name of up to 20 characters and a target date as
 * "yyyy-MM-dd" text. The date is chosen through a DatePickerDialog seeded from mYear/mMonth/mDay,
 * which updateDatePicker derives from mDdate. Save is disabled while the name is blank. Reset
 * clears the name and sets today's date. On save, the date must lie within ±99999 days of today.
 * It is then turned into UTC millis, the name is Base64-encoded, both go into the complication at
 * mLocation through the SettingsParser singleton, and the result XML is rewritten. The dialog
 * closes after save or cancel.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.clocks.DigitalClockView;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SettingsSelectDday extends ProgressDialog {
    private static final String TAG = SettingsSelectDday.class.getSimpleName();
    private DigitalClockView mDigitalClockView;
    private String mLocation = null;
    private TextView mCancel;
    private TextView mReset;
    private TextView mSave;
    private String mDdayname = null;
    /**
     * Date text in "yyyy-MM-dd" form; null or empty means no stored date.
     */
    private String mDdate = null;

    /**
     * Date fields used to seed the picker; the month is zero-based as in Calendar (March is 2).
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private SimpleDateFormat mDateFormat;
    /**
     * Bounds, in whole days from today, that isOverLimit accepts.
     */
    private static final int MAX_D_DAY = 99999;
    private static final int MIN_D_DAY = -99999;
    private Context mContext;
    /**
     * Stores the picked date for the next picker opening and writes it to the date text. That text
     * is what save later parses.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    TextView tv = (TextView) findViewById(R.id.textView_date);
                    // monthOfYear is zero-based, so March (2) is shown as "03". The trailing space
                    // is harmless because DateFormat.parse(String) stops once a full date is read.
                    tv.setText(new StringBuilder().append(year).append("-").append(pad(monthOfYear + 1)).append("-").append(pad(dayOfMonth)).append(" "));
                }

                // Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
                private String pad(int c) {
                    if (c >= 10) {
                        return String.valueOf(c);
                    } else {
                        return "0" + String.valueOf(c);
                    }
                }
            };

    public SettingsSelectDday(Context context, String location, String ddayname, String d_date, DigitalClockView digitalClockView) {
        super(context);
        Log.i(TAG, "CustomDialog() - Constructor");
        mContext = context;
        mLocation = location;
        mDdayname = ddayname;
        mDdate = d_date;
        mDigitalClockView = digitalClockView;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate()");

        setContentView(R.layout.settings_dday_popup);

        mCancel = (TextView) findViewById(R.id.cancel_btn);
        mReset = (TextView) findViewById(R.id.reset_btn);
        mSave = (TextView) findViewById(R.id.ok_btn);
        // Must be created before updateDatePicker, which parses mDdate with this format.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        updateDatePicker();

        Log.d(TAG, "onCreate() -  mLocation : " + mLocation);
        Log.d(TAG, "onCreate() -  mDdayname : " + mDdayname);
        Log.d(TAG, "onCreate() -  mDdate : " + mDdate);

        final EditText editname = (EditText) findViewById(R.id.editText_ddayname);
        final TextView datetext = (TextView) findViewById(R.id.textView_date);

        datetext.setText(mDdate);
        if (mDdate == null || mDdate.length() == 0) {
            // With no stored date, show today's date, which the picker fields already hold.
            datetext.setText(mDateFormat.format(Calendar.getInstance().getTime()));
        }
        editname.setText(mDdayname);
        // Selects the whole existing name so that typing replaces it.
        editname.selectAll();
        editname.addTextChangedListener(new TextWatcher() {
            String beforeText = null;

            // Disables Save and dims it to half opacity while the name is empty or only
            // whitespace.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editname.getText().toString().trim().length() == 0) {
                    mSave.setEnabled(false);
                    mSave.setAlpha(0.50f);
                } else {
                    mSave.setEnabled(true);
                    mSave.setAlpha(1.0f);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Takes a snapshot whenever the text is within the 20-character limit, so
                // afterTextChanged has a within-limit value to restore.
                if (editname.getText().toString().length() <= 20) {
                    beforeText = editname.getText().toString();
                }
            }

            // Text of 21 or more characters is reverted to the last snapshot of 20 or fewer, with
            // the cursor placed at the end. The setText call fires the watcher again, but the
            // restored text is within the limit, so it does not repeat.
            public void afterTextChanged(Editable s) {
                if (editname.getText().toString().length() >= 21) {
                    if (beforeText != null) {
                        editname.setText(beforeText);
                        editname.setSelection(beforeText.length());
                    }
                    Toast.makeText(mContext, R.string.maximum_size_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        datetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on mYear/mMonth/mDay, which hold either the last picked date or
                // the result of updateDatePicker.
                DatePickerDialog dialog = new DatePickerDialog(mContext, mOnDateSetListener, mYear, mMonth, mDay);
                dialog.show();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closefragment();
            }
        });
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.editText_ddayname);
                // Clearing the name fires the text watcher, which disables Save.
                editText.getText().clear();
                Calendar calendar = Calendar.getInstance();
                Date date = calendar.getTime();
                mDdayname = "";
                mDdate = mDateFormat.format(date);
                TextView tv = (TextView) findViewById(R.id.textView_date);
                tv.setText(mDdate);
                // Hides Reset after use, and updateDatePicker then moves the picker seed to today.
                mReset.setVisibility(View.GONE);

                updateDatePicker();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText editText = (EditText) findViewById(R.id.editText_ddayname);
                mDdayname = editText.getText().toString();

                TextView tv = (TextView) findViewById(R.id.textView_date);
                mDdate = tv.getText().toString();

                // From here the shared format reads and writes in UTC, so "yyyy-MM-dd" parses to
                // midnight UTC. This also holds for isOverLimit and any later reset in this
                // dialog.
                mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // When the date is out of range, isOverLimit shows the warning, nothing is stored,
                // and the dialog still closes below.
                if (!isOverLimit()) {

                    Date date;
                    try {
                        date = mDateFormat.parse(mDdate);
                        Calendar dateCalender = Calendar.getInstance();
                        dateCalender.setTime(date);
                        long dDayUtc = dateCalender.getTimeInMillis();

                        // Reads the UTC-midnight instant as local wall-clock fields, then treats
                        // those same fields as UTC. In a UTC+9 zone, 00:00 UTC reads as 09:00
                        // local, so the stored value is 09:00 UTC of that day.
                        Time d_time = new Time();
                        d_time.timezone = Time.getCurrentTimezone();
                        d_time.set(dDayUtc);
                        d_time.timezone = "UTC";
                        long utc_d_date = d_time.normalize(true);
                        String utc_d_date_text = Long.toString(utc_d_date);

                        Log.i(TAG, "Hint text : " + mDdayname + ", UTC time : " + utc_d_date);

                        // Uses the platform default charset, and the DEFAULT flag appends line
                        // breaks to the encoded text.
                        String encodeText = Base64.encodeToString(mDdayname.getBytes(), Base64.DEFAULT);

                        Complication comp = SettingsParser.getInstance().getSettingsClockPreviewInfo().getCurrentComplication(mLocation);
                        // With no complication at mLocation, nothing is stored, but makeResultXML
                        // still runs.
                        if (comp != null) {
                            comp.setHintText_D_day(encodeText);
                            comp.setUTC_D_day(utc_d_date_text);
                        }
                        try {
                            SettingsParser.getInstance().makeResultXML();
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (ParseException e) {
                        // unparsable date: the complication is left unchanged
                    }
                }
                // Runs on every path through Save, whether the date was stored or rejected.
                closefragment();
            }
        });

        // Clearing both flags lets the window take focus and work with the soft keyboard. The next
        // line asks for the keyboard to show.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Counts whole days by dividing each epoch-millisecond value by 86,400,000 and subtracting. A
     * date 100000 days ahead gives 100000 > 99999 and is rejected. A parse failure returns false,
     * so the caller goes on to its own parse.
     */
    private boolean isOverLimit() {
        Calendar todayCalender = Calendar.getInstance();
        long mToday = 86400 * 1000;

        Date date;
        try {
            date = mDateFormat.parse(mDdate);
            Calendar dDayCalender = Calendar.getInstance();
            dDayCalender.setTime(date);

            int dDay = (int) ((dDayCalender.getTimeInMillis() / mToday) - (todayCalender.getTimeInMillis() / mToday));

            Log.d(TAG, "D-day : " + dDay);

            if ((dDay > MAX_D_DAY) || (dDay < MIN_D_DAY)) {
                Toast.makeText(mContext, R.string.clock_d_day_warning, Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses today's date when mDdate is null or cannot be parsed; an empty string fails to parse
     * and falls back the same way.
     */
    private void updateDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Date date;
        if (mDdate != null) {
            try {
                date = this.mDateFormat.parse(mDdate);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.mYear = calendar.get(Calendar.YEAR);
        this.mMonth = calendar.get(Calendar.MONTH);
        this.mDay = calendar.get(Calendar.DATE);
    }

    /**
     * Dismisses the dialog, which ends both cancel and save.
     */
    private void closefragment() {
        this.dismiss();
    }
}
