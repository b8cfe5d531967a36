/*
 * Edits one call-reject quick reply template, capped at 30 characters, for the current wearable.
 * onCreate loads the existing template names, builds a custom action bar with cancel and save,
 * fills the editor from the launching intent and registers two receivers. Cancel and save both
 * broadcast ACTION_EDIT_QUICK_REJECT_MESSAGE_SUCCESS with the activity type, hide the soft
 * keyboard and finish 100 ms later. Two input filters and a text watcher keep the text within the
 * cap and the counter current. The receivers close the screen on a power saving mode broadcast, or
 * on a connection update when no Gear A or Gear S2 is found connected.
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

public class SACallRejectTemplateEditActivity extends AppCompatActivity {
    public static final String TAG = "Text/SACallRejectEditActivity";
    /**
     * These three fields are static, so every instance of this activity shares them; onCreate
     * assigns them and onDestroy sets them back to null.
     */
    protected static ActionBar mActionBar;
    protected static TextView mCancelButton;
    protected static TextView mSaveButton;
    private EditText mEditor;
    private Handler IMEHandler = null;
    private TextView mTextCounter;
    private static final int SMS_PAGE_COUNT = 0;
    private Toast mToast = null;
    /**
     * This is the cap used by the length filter, the counter, the toast text and the truncation of
     * an incoming template.
     */
    private static final int SMS_MAX_CHARS_GSM7BITS = 30;
    private static final int SMS_MAX_CHARS_UNICODE = 30;
    private static final int EDIT_SMS_TEMPLATE = 1;
    private static final int CREATE_SMS_TEMPLATE = 2;
    private static final int ADD_SMS_TEMPLATE_FAB = 3;
    private Context mContext;
    private CharSequence mMsgText;
    /**
     * Read from the "activity_type" extra, defaulting to 0, and copied into every result broadcast
     * so the receiver can tell which flow produced it.
     */
    private int activityType = 0;
    private Toast toast;
    public HostManagerInterface mHostManagerInterface;
    /**
     * Existing template names, fetched once in onCreate; checkAlreadyInUse compares the typed text
     * against this list.
     */
    private ArrayList<String> txtTemplateList;
    private String mWearableDeviceID = null;
    private final String ACTION_CONNECTION_UPDATED = "com.samsung.android.uhm.db.CONNECTION_UPDATED";
    private final String ACTION_UPS_MODE_UPDATED = "com.samsung.android.gearoplugin.wearable.upsmode";
    private final String KEY_EXTRA_CONNECTION = "conntected";
    private final int DISCONNECTION_STATE = 1;
    private final BroadcastReceiver mConnectionUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.samsung.android.uhm.db.CONNECTION_UPDATED".equals(action)) {
                // The extra defaults to 0 when absent, so only an explicit value of 1 leads to the
                // model check.
                int conntected = intent.getIntExtra("conntected", 0);
                Log.i(TAG, "mConnectionUpdateReceiver - action:" + action + ", conntected : " + conntected);
                if (conntected == 1) {
                    // getModelName returns null when no connected row is a Gear A or Gear S2, and
                    // in that case the editor closes.
                    if ((getModelName(context) == null) || getModelName(context).equals("")) {
                        SACallRejectTemplateEditActivity.this.finish();
                    }
                }
            }
        }

    };
    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "PowerSavingModeReceiver: " + action);
            // Any broadcast with this action closes the screen; its extras are not read.
            if ("com.samsung.android.gearoplugin.wearable.upsmode".equals(action)) {
                SACallRejectTemplateEditActivity.this.finish();
            }
        }
    };
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // This reads the editor itself rather than s, but both refer to the same text.
            updateCounter(mEditor.getText());
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity and is used for the result broadcasts and
        // the max-length toast.
        mContext = getApplication();
        mHostManagerInterface = HostManagerInterface.getInstance();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        // The field starts out null in a new instance, so the current device ID is always fetched
        // here.
        if (mWearableDeviceID == null) mWearableDeviceID = HostManagerUtils.getCurrentDeviceID(this);
        // The same second argument, 2, is passed to getTextupdateCount in checkAlreadyInUse, so
        // the list and the count describe the same set of templates.
        txtTemplateList = mHostManagerInterface.getTextinputNames(mWearableDeviceID, 2);

        Intent intent = getIntent();
        activityType = intent.getIntExtra("activity_type", 0);
        Log.i(TAG, "SACallRejectTemplateEditActivity onCreate - type:" + activityType);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.call_reject_custom_action_bar_done_cancel);
            View cusView = mActionBar.getCustomView();
            if (cusView != null) {
                mCancelButton = (TextView) cusView.findViewById(R.id.menu_cancel);
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A cancel result carries no template text, only the activity type and a
                        // result_type of -1.
                        Intent editIntent = new Intent("ACTION_EDIT_QUICK_REJECT_MESSAGE_SUCCESS");
                        editIntent.putExtra("activity_type", activityType);
                        editIntent.putExtra("result_type", -1);
                        BroadcastHelper.sendBroadcast(mContext, editIntent);
                        SACallRejectTemplateEditActivity.this.TextTemplateSipHide();
                        // finish runs 100 ms after the request to hide the keyboard, not in the
                        // same step.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                });

                mSaveButton = (TextView) cusView.findViewById(R.id.menu_done);
                mSaveButton.setText(R.string.save);
                mSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LoggerUtil.insertLog(mContext, "S013", "Create call msg");
                        // Because the text is trimmed, text made only of spaces counts as empty.
                        // The toast is built once and reused, and it is not shown again while it
                        // is still visible.
                        if (TextUtils.isEmpty(mEditor.getText().toString().trim())) {
                            if (mToast == null) {
                                mToast = Toast.makeText(SACallRejectTemplateEditActivity.this, R.string.Unable_to_save_template_without_content, Toast.LENGTH_SHORT);
                            }
                            if (mToast != null && (mToast.getView() == null || !mToast.getView().isShown())) {
                                mToast.show();
                            }
                        } else {
                            Intent editIntent = new Intent("ACTION_EDIT_QUICK_REJECT_MESSAGE_SUCCESS");
                            editIntent.putExtra("android.intent.extra.TEMPLATE", mEditor.getText().toString());
                            editIntent.putExtra("activity_type", activityType);

                            // A duplicate still sends the broadcast with its text, but with
                            // result_type -1; a new template carries no result_type at all. For
                            // example, if "Call later" exists, saving "Call later" shows this
                            // toast and sends -1.
                            if (checkAlreadyInUse(mEditor.getText().toString())) {
                                Toast.makeText(getApplicationContext(), "\"" + mEditor.getText().toString() + "\"\n" + getString(R.string.already_use), Toast.LENGTH_LONG).show();
                                editIntent.putExtra("result_type", -1);
                            }
                            BroadcastHelper.sendBroadcast(mContext, editIntent);
                            SACallRejectTemplateEditActivity.this.TextTemplateSipHide();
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
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.setup_callreject_edit, null);
        setContentView(v);
        mTextCounter = (TextView) v.findViewById(R.id.text_count);
        mEditor = (EditText) v.findViewById(R.id.text_template_editor);
        mEditor.setFocusable(true);
        mEditor.addTextChangedListener(mTextEditorWatcher);
        // Filters run in array order, so inputFilter sees the input first and lengthFilter then
        // enforces the 30-character cap.
        mEditor.setFilters(new InputFilter[]{inputFilter, lengthFilter});
        // On keyboards that honour these options, this turns off prediction and image, sticker and
        // GIF input, while emoticon input stays allowed.
        mEditor.setPrivateImeOptions("inputType=PredictionOff;disableImage=true;disableSticker=true;disableGifKeyboard=true;disableEmoticonInput=false");

        mMsgText = intent.getStringExtra("android.intent.extra.TEMPLATE");

        if (null != mMsgText) {
            // An incoming template longer than the cap is cut to its first 30 characters; a
            // 45-character template keeps characters 0 to 29.
            if (mMsgText.length() > SMS_MAX_CHARS_GSM7BITS) {
                Log.i(TAG, "length of the string is greater than 30 so taking upto 30 characters");
                mMsgText = mMsgText.subSequence(0, SMS_MAX_CHARS_GSM7BITS);
            }
            mEditor.setText(mMsgText);
            // Places the cursor after the last character of the prefilled text.
            mEditor.setSelection(mMsgText.length());
            mEditor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        // Covers the case with no incoming template, where no text change fires the watcher; the
        // counter then reads "0/30".
        mTextCounter.setText(String.format("%d/%d", mEditor.length(), SMS_MAX_CHARS_GSM7BITS));

        // Both receivers are registered here and unregistered in onDestroy, so the registration
        // lasts for the whole life of the activity.
        registerReceiver(mConnectionUpdateReceiver, new IntentFilter("com.samsung.android.uhm.db.CONNECTION_UPDATED"));
        registerReceiver(mPowerSavingModeReceiver, new IntentFilter("com.samsung.android.gearoplugin.wearable.upsmode"));
    }

    /**
     * Returns true only when the exact text matches an existing name within the first count
     * entries; a null or empty list gives false.
     */
    private boolean checkAlreadyInUse(String s) {
        boolean value = false;
        // The loop count comes from the host manager, bounded by the size of txtTemplateList, which
        // is read once in onCreate. The match is exact and case-sensitive.
        for (int i = 0; i < mHostManagerInterface.getTextupdateCount(mWearableDeviceID, 2)
                && txtTemplateList != null && i < txtTemplateList.size(); i++) {
            if (txtTemplateList != null && !txtTemplateList.isEmpty()) {
                if (txtTemplateList.get(i).equals(s)) {
                    value = true;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Gives the fixed name of a connected Gear A or Gear S2, or null when no such device is found.
     */
    public static String getModelName(Context context) {
        String fixedName = getConntectedDeviceName(context);
        Log.i(TAG, "getModelName - fixedName : " + fixedName);
        return fixedName;
    }

    /**
     * Walks every row of the device table. A connected row with another model name resets the
     * result to null and the loop goes on; a Gear A or Gear S2 match stops the loop. For example,
     * given rows [disconnected Gear S2, connected other model, connected Gear A], the result is
     * Gear A. A null or empty cursor gives null.
     */
    private static String getConntectedDeviceName(Context context) {
        String fixedName = null;
        Cursor cursor = context.getContentResolver().query(SATransferActivity.DeviceInfo.DEVICE_CONTENT_URI, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
            do {
                int mconnected = cursor.getInt(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_CONNECTED));
                if (mconnected == SATransferActivity.DeviceBTState.BT_CONNECTED) {

                    fixedName = cursor.getString(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_FIXED_NAME));

                    if (SATransferActivity.DeviceName.MODEL_NAME_GEARA.equals(fixedName) || SATransferActivity.DeviceName.MODEL_NAME_GEARS2.equals(fixedName)) {
                        Log.i(TAG, "getConntectedDeviceName  fixedName " + fixedName);
                        break;
                    } else {
                        Log.i(TAG, "getConntectedDeviceName - find gear name : " + fixedName);
                        // Only a Gear A or Gear S2 counts as a match
                        fixedName = null;
                    }
                }
                // Logs each row visited, except the matching row, whose break skips this line.
                Log.i(TAG, "getConntectedDeviceName - device name : " + cursor.getString(cursor.getColumnIndex(SATransferActivity.DeviceInfo.DEVICE_FIXED_NAME)) + ",connected: " + mconnected);
            } while (cursor.moveToNext());

        // The cursor is closed whether or not the loop broke early.
        if (cursor != null) cursor.close();
        return fixedName;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the options menu after a configuration change.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware menu key so it has no effect on this screen; all other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the input method manager to hide the keyboard tied to the editor's window.
     */
    private void TextTemplateSipHide() {
        SASipHandler.getInputMethodManager(this)
                .hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard 500 ms later, but only if the editor has focus when this is called; each
     * call creates a new Handler.
     */
    private void TextTemplateSipShow() {
        IMEHandler = new Handler();
        if(mEditor.isFocused())
            IMEHandler.postDelayed(new Runnable() {
                public void run() {
                    SASipHandler.getInputMethodManager(
                            SACallRejectTemplateEditActivity.this).showSoftInput(
                            mEditor, 0);
                }
            }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Applies the same fade animations when the activity pauses as when it opens.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested first, because TextTemplateSipShow only posts its show request when
        // the editor is focused.
        mEditor.requestFocus();
         if(mEditor.isFocused()) TextTemplateSipShow();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        if (mConnectionUpdateReceiver != null)
            unregisterReceiver(mConnectionUpdateReceiver);
        if (mPowerSavingModeReceiver != null)
            unregisterReceiver(mPowerSavingModeReceiver);
        // Clears the shared static views so they do not keep this destroyed activity's action bar
        // alive.
        mActionBar = null;
        mCancelButton = null;
        mSaveButton = null;
    }

    /**
     * The text argument is not used. The count is mEditor.length(), which counts UTF-16 chars, so
     * one emoji made of a surrogate pair adds 2.
     */
    protected void updateCounter(CharSequence text) {
        String counterText = String.format("%d/%d", mEditor.length(), SMS_MAX_CHARS_GSM7BITS);
        mTextCounter.setText(counterText);
    }

    public InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(SMS_MAX_CHARS_GSM7BITS) {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range is removed. For example, with 28 chars
            // in the field, nothing selected and "hello" pasted, keep = 30 - 28 = 2, which is less
            // than 5, so "he" is inserted and the toast is shown.
            int keep = SMS_MAX_CHARS_GSM7BITS - (dest.length() - (dend - dstart));

            Log.e(TAG, "source: " + source.toString() + " \nstart: " + start + " \nend: " + end + " \ndest: " + dest.toString() + " \ndstart: " + dstart + " \ndend: " + dend);
            if (keep <= 0) {
                showToastForMaxLength();
                return "";
            } else if (keep >= end - start) {
                // Returning null accepts the input unchanged when it fits.
                return null;
            } else {
                showToastForMaxLength();
                // This tests the first char of source, not the char at start. If it is a surrogate
                // of either kind, the whole insertion is dropped.
                int type = Character.getType(source.charAt(0));

                if (type == Character.SURROGATE) {
                    Log.i(TAG, "type is Character SURROGATE");
                    return "";
                }
                // Dropping a trailing high surrogate keeps a surrogate pair from being split at
                // the cut; if that leaves no room, nothing is inserted.
                if (Character.isHighSurrogate(source.charAt(start + keep - 1))) {
                    --keep;
                    if (keep == 0) {
                        return "";
                    }
                }
                CharSequence temp = source.subSequence(start, start + keep);
                Log.e(TAG, "subsequence returning: " + temp.toString() + " keep value: " + keep);
                return temp;
            }
        }
    };

    /**
     * Cancels the previous toast so that repeated rejected input replaces the message rather than
     * queuing another one.
     */
    private void showToastForMaxLength(){
        Log.i(TAG, "showToastForMaxLength()");
        if (toast != null) {
            Log.i(TAG, "canceling the old toast to show the new toast");
            toast.cancel();
        }
        // The message is formatted with the 30-character cap.
        toast = Toast.makeText(mContext, mContext.getString(R.string.max_char_reached_quick_responses_new, SMS_MAX_CHARS_GSM7BITS), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns an empty source unchanged and null otherwise, so in both cases the input passes
     * through as it is.
     */
    public InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && source.length() == 0) {
                return source;
            }
            return null;
        }
    };
}
