/*
 * Screen for editing the email signature: it picks a layout by device type, puts Cancel and Save
 * buttons in the action bar, and loads the starting text from the intent's "signature" extra. As
 * the user types, a TextWatcher keeps a length counter current, and MaxLengthFilter caps the text
 * at 160 characters, warning with a toast when input is cut. Save writes the text through
 * SAEmailPreferences and then leaves the screen via onBackPressed. Cancel leaves the same way
 * without saving. Both exits play the fade transition.
 */
package com.samsung.accessory.saproviders.saemail.setting.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailPreferences;

public class SAEmailSettingSignatureActvity extends Activity {

    protected Button mCancelButton = null;
    protected Button mSaveButton = null;
    private LinearLayout mCustomActionBar = null;
    private TextView mActionTextView = null;
    private EditText mSignatureEditText = null;
    /**
     * Shows the current character count, written once in onCreate and then by the watcher.
     */
    private TextView mSignLengthTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Tablets keep free rotation and choose between the
        // large-tablet and regular tablet layouts.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.saemail_activity_setting_signature);
        } else {
            if (isOver10Tablet())
                setContentView(R.layout.saemail_activity_setting_signature_10tablet);
            else
                setContentView(R.layout.saemail_activity_setting_signature_tablet);
        }

        ActionBar actionBar = getActionBar();

        LayoutInflater inflator = this.getLayoutInflater();
        mCustomActionBar = (LinearLayout) inflator.inflate(R.layout.saprovider_custom_actionbar, null);

        mActionTextView = (TextView) mCustomActionBar.findViewById(R.id.actionbar_title);
        mActionTextView.setText(R.string.device_admin_label);
        mActionTextView.setEllipsize(TruncateAt.MARQUEE);

        if (actionBar != null) {
            actionBar.setDisplayOptions((ActionBar.DISPLAY_SHOW_CUSTOM));
            actionBar.setCustomView(R.layout.saemail_action_bar_done_cancel);

            View view = actionBar.getCustomView();
            if (view != null) {
                mCancelButton = (Button) view.findViewById(R.id.menu_cancel);
                mCancelButton.setTextColor(getResources().getColor(R.color.saemail_actionbar_button_text_color));
                mCancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        SAEmailSettingSignatureActvity.this.onBackPressed();
                    }
                });
                mSaveButton = (Button) view.findViewById(R.id.menu_done);
                mSaveButton.setTextColor(getResources().getColor(R.color.saemail_actionbar_button_text_color));
                mSaveButton.setText(R.string.save);
                mSaveButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The field is assigned later in onCreate. By the time a click can arrive
                        // it is normally set, and the check only skips the save if it is not.
                        if (null != mSignatureEditText) {
                            SAEmailPreferences
                                    .getPreferences(getApplicationContext())
                                    .setSignturePref(mSignatureEditText.getText()
                                            .toString());
                        }

                        SAEmailSettingSignatureActvity.this.onBackPressed();
                    }
                });
            }
        }

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);

        // The extra may be absent, and setText then shows an empty field. The filter is attached
        // after this setText, so the incoming signature is not shortened by it.
        String filtSign = getIntent().getStringExtra("signature");
        mSignatureEditText = (EditText) findViewById(R.id.signature_editText);
        mSignatureEditText.setText(filtSign);
        // Registered after setText, so the watcher does not fire for the initial text. That is why
        // the counter is filled in by hand below.
        mSignatureEditText.addTextChangedListener(watcher);
        mSignatureEditText.setFilters(new InputFilter[] { new MaxLengthFilter(
                this) });

        mSignLengthTextView = (TextView) findViewById(R.id.signature_length_textview);
        if (filtSign == null || filtSign.length() == 0) {
            mSignLengthTextView.setText("0");
        } else {
            // Puts the cursor at the end of the loaded text, with the position clamped to at most
            // 2000.
            int selction = Math.min(filtSign.length(), 2000);
            mSignatureEditText.setSelection(selction, selction);
            mSignLengthTextView.setText(filtSign.length() + "");
        }

        mSignatureEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from stealing the touch while the signature text is scrolled
                if (v.getId() == R.id.signature_editText) {
                    // Stays in force until ACTION_UP gives interception back to the parent.
                    // Returning false lets the EditText still handle the event itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }

        });
    }

    private boolean isOver10Tablet() {
        // True only for a smallest width of at least 800dp while the device is in landscape, so
        // the same tablet can get a different layout after rotating.
        return (getApplicationContext().getResources().getConfiguration().smallestScreenWidthDp > 799)
                && (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    
    public static boolean isTablet() {
        // Counts as a tablet when the build characteristics property contains "tablet". A null
        // property means not a tablet.
        String deviceFeature = SAEmailConfig.getSystemProperties("ro.build.characteristics");
        if (deviceFeature != null && deviceFeature.contains("tablet")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the finish started by the superclass, so every exit, whether Back, Cancel or
        // Save, fades out.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the new total length after each edit, including edits already shortened by
            // MaxLengthFilter.
            mSignLengthTextView.setText(s.length() + "");
        }

    };

    public static class MaxLengthFilter implements InputFilter {
        private Context mContext;
        /**
         * Reused for every call to build the candidate text, so one filter instance must not be
         * shared across threads.
         */
        private StringBuffer mSb = new StringBuffer();
        /**
         * Created lazily on the first non-empty input and reused, so repeated rejections do not
         * pile up separate toasts.
         */
        private Toast mToast;

        public MaxLengthFilter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            if (source == null || source.length() == 0) {
                return source;
            }

            if (mToast == null) {
                mToast = Toast.makeText(mContext, R.string.max_char_reached_msg,
                        Toast.LENGTH_SHORT);
            }
            // True when the source is longer than the part being used. After a retry with a
            // shortened end, this tells the code to return that shortened slice.
            boolean isInserting = (source.length() > end - start);

            String finalText = buildText(source, start, end, dest, dstart, dend).toString();
            if (isExceedMaxLength(finalText)) {
                // Shown only when the toast is not already on screen, so fast typing at the limit
                // does not restart it.
                if (mToast != null && (mToast.getView() == null || !mToast.getView().isShown())) {
                    mToast.show();
                }
                // How many characters need to be deleted
                int excess = finalText.length() - 160;
                // Example: with 160 characters already present, typing one more gives excess 1,
                // which is at least the 1 inserted character, so the insertion is dropped
                // entirely.
                if (excess >= end - start) {
                    return "";
                }
                // Example: pasting 20 characters at the end of 150 gives 170, so excess is 10. The
                // retry uses end 10, builds exactly 160, and returns the first 10 pasted
                // characters.
                return filter(source, start, end - excess, dest, dstart, dend);
            } else {
                if (isInserting) {
                    // A retry: the shortened replacement is kept.
                    return source.subSequence(start, end);
                } else {
                    // Null tells the framework to accept the original change unchanged.
                    return null;
                }
            }
        }

        private boolean isExceedMaxLength(String text) {
            if (text.length() > 160) {
                return true;
            } else {
                return false;
            }
        }

        private CharSequence buildText(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            mSb.setLength(0);
            mSb.append(dest.toString());
            // Builds the text as it would read after the edit, replacing dest's range dstart to
            // dend with source's slice start to end.
            mSb.replace(dstart, dend, source.toString().substring(start, end));
            return mSb.toString();
        }
    }
}
