/*
 * Lets the user type or edit one text template of at most 30 chars and sends the result to the
 * rest of the app as a local "ACTION_EDIT_QUICK_RESPONSE_MESSAGE_SUCCESS" broadcast; the result is
 * not stored here. onCreate builds an action bar with cancel and save buttons, fills the editor
 * from the launching intent, and fetches the existing template names once for the duplicate check.
 * Two filters and a TextWatcher keep the text within the limit and keep the "n/30" counter
 * current. Two broadcast receivers, registered in onCreate and unregistered in onDestroy, close
 * the screen when the watch connection or its power-saving mode changes.
 */
package com.samsung.android.gearfit2plugin.activity.setting.textinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.accessory.goproviders.samusictransfer.SATransferActivity;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;

/**
 * Each of cancel, save with text, and the two receivers ends by calling finish; save with only
 * whitespace keeps the screen open.
 */
public class SATextTemplateEditActivity extends AppCompatActivity {
 
    public static final String TAG = "Text/SATextTemplateEditActivity";
    private static final int EDIT_SMS_TEMPLATE = 0x1;

    private Handler IMEHandler = null;
    /**
     * Static, so each new instance overwrites it and onDestroy sets it back to null; the same
     * holds for mCancelButton and mActionBar.
     */
    protected static TextView mSaveButton = null;
    private TextView mTextCounter = null;
    protected static TextView mCancelButton = null;
    private EditText mEditor;
    private Toast mToast = null;
    private String mWearableDeviceID = null;
    private CharSequence mMsgText;
    public HostManagerInterface mHostManagerInterface;
    private Context mContext;
    protected static ActionBar mActionBar;
    private static final int SMS_PAGE_COUNT = 0;
    /**
     * All counting, truncation and the max-length toast use SMS_MAX_CHARS_GSM7BITS; this Unicode
     * limit has the same value, 30.
     */
    private static final int SMS_MAX_CHARS_UNICODE = 30;
    private static final int SMS_MAX_CHARS_GSM7BITS = 30;
    private final String ACTION_CONNECTION_UPDATED = "com.samsung.android.uhm.db.CONNECTION_UPDATED";
    private final String ACTION_UPS_MODE_UPDATED = "com.samsung.android.gearoplugin.wearable.upsmode";
    private final String KEY_EXTRA_CONNECTION = "conntected";
    private final int DISCONNECTION_STATE = 1;
    private static final int ADD_SMS_TEMPLATE_FAB = 0x03;
    private int activityType = 0;
    private View mCustomActionBarView = null;
    private int lengthOfEnteredText;
    private int lengthafter;
    private int lengthbefore;
    private ArrayList<String> txtTemplateList;
    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        mContext = getApplication();
        mHostManagerInterface = HostManagerInterface.getInstance();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        if (mWearableDeviceID == null) {
            mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(this);
        }
        // Fetched once, so templates added after the screen opens are not seen by
        // checkAlreadyInUse.
        txtTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 1);
        final Intent intent = getIntent();
        // Defaults to 0 when the caller sets no "activity_type"; the value is copied unchanged
        // into every result broadcast.
        this.activityType = intent.getIntExtra("activity_type", 0);
        Log.i(TAG, "SATextTemplateEditActivity onCreate - type:" + this.activityType);
        mActionBar = getSupportActionBar();
	 
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.custom_action_bar_done_cancel_tx);

            View customView;
            customView = mActionBar.getCustomView();
            if (customView != null) {
                mCancelButton = (TextView) customView.findViewById(R.id.menu_cancel_tx);
                mCancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A cancel sends the same action as a save but carries result_type -1 and
                        // no template text.
                        final Intent intent = new Intent("ACTION_EDIT_QUICK_RESPONSE_MESSAGE_SUCCESS");
                        intent.putExtra("activity_type", SATextTemplateEditActivity.this.activityType);
                        intent.putExtra("result_type", -1);
                        BroadcastHelper.sendBroadcast(mContext, intent);
                        TextTemplateSipHide();
                        // finish runs 100 ms later on a new Handler, after the keyboard hide
                        // request has been made.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                });
                mSaveButton = (TextView) customView.findViewById(R.id.menu_done_tx);
                mSaveButton.setText(R.string.save);

                mSaveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LoggerUtil.insertLog(mContext, "G028", "General message Added", "Count: " + mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1));
                        // Whitespace-only text counts as empty, but a saved template keeps its
                        // leading and trailing spaces, because the broadcast gets the untrimmed
                        // text.
                        if (TextUtils.isEmpty(mEditor.getText().toString().trim())) {
                            if (mToast == null) {
                                mToast = Toast.makeText(SATextTemplateEditActivity.this,
                                        R.string.Unable_to_save_template_without_content, Toast.LENGTH_SHORT);
                            }
                            // The toast is created once and reused; it is shown again only when it
                            // has no view or its view is not on screen, so repeated taps do not
                            // stack toasts.
                            if (mToast != null && (mToast.getView() == null || !mToast.getView().isShown())) {
                                mToast.show();
                            }
                        } else {
                            final Intent intent = new Intent(
                                    "ACTION_EDIT_QUICK_RESPONSE_MESSAGE_SUCCESS");
                            intent.putExtra("android.intent.extra.TEMPLATE", mEditor.getText().toString());
                            intent.putExtra("activity_type", SATextTemplateEditActivity.this.activityType);
                            // On a duplicate the broadcast is still sent, but with result_type -1;
                            // a new, unique template is sent with no result_type extra at all.
                            if (checkAlreadyInUse(mEditor.getText().toString())) {
                                Toast.makeText(SATextTemplateEditActivity.this.getApplicationContext(), "\"" + mEditor.getText().toString() + "\"" + "\n"
                                        + getString(R.string.already_use), Toast.LENGTH_LONG).show();
                                intent.putExtra("result_type", -1);
                            }
                            BroadcastHelper.sendBroadcast(mContext, intent);
                            TextTemplateSipHide();
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 100);
                        }
                    }
                });
            }
	     }

        View parent = LayoutInflater.from(this).inflate(R.layout.setup_template_edit_tx, null);
        setContentView(parent);
        mTextCounter = ((TextView) parent.findViewById(R.id.text_count_tx));

        mEditor = (EditText) parent.findViewById(R.id.text_template_editor_tx);
        mEditor.setFocusable(true);
        mEditor.addTextChangedListener(mTextEditorWatcher);
        // inputFilter runs first and lengthFilter gets its output, so lengthFilter makes the final
        // cut to 30 chars.
        mEditor.setFilters(new InputFilter[]{inputFilter, lengthFilter});
        // These IME-private options ask the keyboard to turn prediction off and to block image,
        // sticker and GIF input, while leaving emoticon input on.
        mEditor.setPrivateImeOptions("inputType=PredictionOff;disableImage=true;disableSticker=true;"
                + "disableGifKeyboard=true;disableEmoticonInput=false");

        mMsgText = intent.getStringExtra("android.intent.extra.TEMPLATE");

        if (mMsgText != null) {
            // The text is cut here before setText; setText then also goes through lengthFilter,
            // which would otherwise show the max-length toast when the screen opens.
            if (mMsgText.length() > SMS_MAX_CHARS_GSM7BITS) {
                Log.i(TAG, "length of the string is greater than 20 so taking upto 20 characters");
                mMsgText = mMsgText.subSequence(0, SMS_MAX_CHARS_GSM7BITS);
            }
            mEditor.setText(mMsgText);
            mEditor.setSelection(mMsgText.length());
            mEditor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        // Sets the counter once for the initial text, e.g. a 12-char template shows "12/30"; after
        // this the watcher keeps it current.
        mTextCounter.setText(String.format("%d/%d", mEditor.length(), SMS_MAX_CHARS_GSM7BITS));
   
        registerReceiver(mConnectionUpdateReceiver, new IntentFilter("com.samsung.android.uhm.db.CONNECTION_UPDATED"));
        registerReceiver(mPowerSavingModeReceiver, new IntentFilter("com.samsung.android.gearoplugin.wearable.upsmode"));
    }
    /**
     * Checks for an exact, case-sensitive match among the first min(count, list size) names; with
     * a count of 3 and 5 names, only indices 0 to 2 are compared. It returns false when the list
     * is null or the count is 0 or less.
     */
    private boolean checkAlreadyInUse(String msgTxt) {
        boolean flag = false;
        int cursorCount = mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 1);
        if (txtTemplateList != null) {
            Log.i(TAG, "checkAlreadyInUse cursorCount: " + cursorCount + " txtTemplateList size(): "+ txtTemplateList.size());

            for (int i = 0; i < cursorCount && i < txtTemplateList.size(); i++) {
                if (!txtTemplateList.isEmpty() && txtTemplateList.get(i).equals(msgTxt)) {
                    flag = true;
                    break;
                }
            }
        } else {
            Log.i(TAG, "txtTemplateList is NULL!!");
        }
        return flag;
    }
   
    private final BroadcastReceiver mConnectionUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int connection;
            if ("com.samsung.android.uhm.db.CONNECTION_UPDATED".equals(action)) {
                // The extra key is spelled "conntected", matching KEY_EXTRA_CONNECTION; a missing
                // extra reads as 0 and never closes the screen.
                connection = intent.getIntExtra("conntected", 0);
                Log.i(TAG, "mConnectionUpdateReceiver - action:" + action + ", conntected : " + connection);
                // The screen closes only when the extra is 1 and no connected watch with one of
                // the two listed model names is found.
                if (connection == 1 && (getModelName(context) == null || getModelName(context).equals(""))) {
                    finish();
                }
            }
        }
    };

    public static String getModelName(Context context) {
        String fixedName = getConntectedDeviceName(context);
        Log.i(TAG, "getModelName - fixedName : " + fixedName);
        return fixedName;
    }

    /**
     * Walks the device rows and returns a fixed name only for a Bluetooth-connected row whose name
     * equals MODEL_NAME_GEARA or MODEL_NAME_GEARS2. A connected row with any other name is logged,
     * and then the name is reset to null. Returns null when the query returns no cursor or no
     * rows.
     */
    private static String getConntectedDeviceName(Context context) {
        String fixedName = null;
        int connected = 0;
        Cursor cursor = context.getContentResolver().query(SATransferActivity.DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                connected = cursor.getInt(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_CONNECTED));
                if (connected == SATransferActivity.DeviceBTState.BT_CONNECTED) {
                    fixedName = cursor.getString(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_FIXED_NAME));
                    if (SATransferActivity.DeviceName.MODEL_NAME_GEARA.equals(fixedName) || SATransferActivity.DeviceName.MODEL_NAME_GEARS2.equals(fixedName)) {
                        Log.i(TAG, "getConntectedDeviceName  fixedName " + fixedName);
                        // break skips the reset to null at the end of the loop body, so the
                        // matched name survives and is returned.
                        break;
                    }
                    Log.i(TAG, "getConntectedDeviceName - find gear name : " + fixedName);
                }
                Log.i(TAG, "getConntectedDeviceName - device name : " + cursor.getString(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_FIXED_NAME)) + ",connected: " + connected);
                fixedName = null;
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether the loop broke early or ran out of rows.
        if (cursor != null) {
            cursor.close();
        }
        return fixedName;
    }

 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged()");
        // Rebuilds the options menu after a configuration change; the screen's buttons live in the
        // custom action bar view, not in that menu.
        invalidateOptionsMenu();
    }
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // The menu key is consumed, so pressing it does nothing on this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void TextTemplateSipHide() {
        Log.i(TAG, "TextTemplateSipHide()");
        final InputMethodManager imm = SASipHandler.getInputMethodManager(this);
        // Uses the editor's window token, so mEditor must already be set by onCreate.
        imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
    }

    /**
     * The keyboard is asked to show 500 ms after the call, and only if the editor has focus at
     * that moment.
     */
    private void TextTemplateSipShow() {
        Log.i(TAG, "TextTemplateSipShow()");
        IMEHandler = new Handler();
        if (mEditor.isFocused()) {
            IMEHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final InputMethodManager imm = SASipHandler.getInputMethodManager(SATextTemplateEditActivity.this);
                    imm.showSoftInput(mEditor, 0);
                }
            }, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // Focus is requested first, because TextTemplateSipShow does nothing for an editor without
        // focus.
        mEditor.requestFocus();
        if (mEditor.isFocused()) {
            TextTemplateSipShow();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        mSaveButton = null;
        mCancelButton = null;
        mActionBar = null;
        // Both receivers are final fields built when the object is created, so these checks always
        // pass and each unregister matches the register in onCreate.
        if (mConnectionUpdateReceiver != null) {
            unregisterReceiver(mConnectionUpdateReceiver);
        }
        if (mPowerSavingModeReceiver != null) {
            unregisterReceiver(mPowerSavingModeReceiver);
        }
    }

    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "PowerSavingModeReceiver: " + action);
            // Any broadcast with this action closes the screen, whatever its extras say.
            if ("com.samsung.android.gearoplugin.wearable.upsmode".equals(action)) {
                finish();
            }
        }
    };
    
    private boolean flag = true;

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the setText in onCreate and every cut made by
            // lengthFilter, so the counter shows the filtered length.
            updateCounter(mEditor.getText());
        }
    };

    /**
     * Reads the length from mEditor rather than from input, so the argument does not affect the
     * result.
     */
    protected void updateCounter(CharSequence input) {
        String counterText = String.format("%d/%d", mEditor.length(), SMS_MAX_CHARS_GSM7BITS);
        mTextCounter.setText(counterText);
    }

    // Truncates input to the remaining room and warns when the limit is hit
    public InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(SMS_MAX_CHARS_GSM7BITS) {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            // keep is the room left after the replaced range [dstart, dend) is removed. With 28
            // chars in the editor and "hello" typed at the end (dstart = dend = 28), keep = 30 -
            // 28 = 2.
            int keep = SMS_MAX_CHARS_GSM7BITS - (dest.length() - (dend - dstart));

            Log.e(TAG, "source: " + source.toString() + " \nstart: " + start + " \nend: " + end + " \ndest: "
                    + dest.toString() + " \ndstart: " + dstart + " \ndend: " + dend);

            // No room left: the whole insertion is dropped and the toast is shown. A pure deletion
            // has an empty source, so end - start is 0, keep is at least 0, and the edit passes
            // through the next branch.
            if (keep <= 0) {
               showToastForMaxLength();
                return "";
            } else if (keep >= end - start) {
                // The whole insertion fits, e.g. a keep of 4 for 3 new chars, so it is accepted
                // unchanged.
                return null; // keep original
            } else {
                showToastForMaxLength();
                // When the cut would split a surrogate pair, the cut moves back one char so the
                // pair is dropped whole.
                if (Character.isHighSurrogate(source.charAt(start + keep - 1))) {
                    Log.i(TAG, "type is Character SURROGATE");
                    keep--;
                }
                // With the "hello" example, keep = 2 gives "he" and the editor reaches exactly 30.
                // If 'e' were the high half of a pair, keep would drop to 1 and only "h" would go
                // in.
                CharSequence subStr = source.subSequence(start, start + keep);
                Log.e(TAG, "subsequence returning: " + subStr.toString() + " keep value: " + keep);
                return subStr;
            }
        }
    };

    /**
     * Cancels the previous max-length toast before making a new one, so fast typing at the limit
     * shows one toast, not a queue.
     */
    private void showToastForMaxLength() {
        Log.i(TAG, "showToastForMaxLength()");
        if (toast != null) {
            Log.i(TAG, "canceling the old toast to show the new toast");
            toast.cancel();
        }
        // The limit value is passed into the string resource as its format argument.
        toast = Toast.makeText(mContext, mContext.getString(R.string.max_char_reached_quick_responses_new, SMS_MAX_CHARS_GSM7BITS),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returns null for non-empty input, which keeps it as typed, and returns the empty or
            // null source itself for deletions; in both cases the text passes on to lengthFilter
            // unchanged.
            return source == null || source.length() == 0 ? source : null;
        }
    };

}
