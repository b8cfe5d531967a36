/*
 * Builds one of several popup dialogs on top of ProgressDialog, choosing the layout and the button
 * wiring from the category passed to the constructor. Callers set the title, message and Handler
 * callbacks through the setters before showing the dialog, because onCreate reads mTitle and
 * mMessage once when it builds the views. Controls report back by posting empty messages: most
 * buttons send 0, the check rows send 0 or 1, list picks send the row position and back sends -1.
 * The rename-style layouts share two input filters and invalidInputFlag, which drive the
 * over-length error display, and their OK button copies the edited text into mMessage for
 * getMessageText. List layouts get their rows from the setListAdapter variants, which share
 * mListView with onCreate.
 */
package com.samsung.android.gearfit2plugin.commonui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;

 public class CustomDialog extends ProgressDialog {
    private static final String TAG = CustomDialog.class.getSimpleName();

    /**
     * Category values for the constructor. onCreate switches on them, and any value it does not
     * handle, such as 0 or 8, makes onCreate dismiss the dialog at once.
     */
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;
    public static final int OK_CANCEL = 3;
    public static final int RENAME = 4;
    public static final int SAVE = 5;
    public static final int RENAME_NO_PRIVATE_IME = 6;
    public static final int SINGLE_SELECT = 7;
    public static final int OK_CANCEL_CHECK = 9;
    public static final int OK = 10;
    public static final int RESTORE_FAIL = 13;
    public static final int OK_CHECK = 15;
    public static final int CONTACT_INFO_FMG = 20;

    public static final int LOCATION_EULA = 19;
    public static final int NO_RADIO_SINGLE_SELECT = 26;
    public static final int PHONE_NUMBER = 24;
    public static final int OK_CANCEL_CHECK_IMAGE = 25;

    /**
     * Overwritten by the constructor and read once, in onCreate, to pick the layout.
     */
    private int mCategory = 0;
    /**
     * Visibility given to the image row in the OK_CANCEL_CHECK_IMAGE layout.
     */
    private int mImageVisible = View.GONE;
    /**
     * Placeholders that appear only if the setters are not called before onCreate. In the input
     * layouts, OK also overwrites mMessage with the edited text.
     */
    private String mTitle = "title";
    private String mMessage = "message";
    /**
     * Callback targets. Every listener checks its handler for null at click time, so a handler can
     * be set after show, and an unset handler makes its control do nothing beyond its own view
     * change.
     */
    private Handler mOkHandler = null;
    private Handler mCancelHandler = null;
    private Handler mSelectHandler = null;
    private Handler mShowCheckHandler = null;
    private Handler mDiscardHandler = null;

    /**
     * Looked up lazily by whichever of onCreate or the setListAdapter variants runs first, so both
     * share the same list view.
     */
    private ListView mListView = null;
    private String mConnectDeviceName = null;
    private boolean isVerizon = false;

    /**
     * Set by lengthFilter when input was cut short. The rename-style text watchers clear it,
     * together with the red tint and the error line, once the trimmed length drops below the
     * limit.
     */
    private boolean invalidInputFlag = false;
    /**
     * Limit used by lengthFilter and formatted into the error message text in the rename-style
     * layouts.
     */
    public static final int RENAME_MAX_INPUT_LENGTH = 32;
    public static final int FIRST_INDEX = 0;
    public InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(RENAME_MAX_INPUT_LENGTH) {
        /*
         * @description Method - filter - Event for whenever users attempt to input the characters to limit the maximum input size.
         * Also used to notify users when they have entered the maximum value into the editText field.
         * If the user exceeds the maximum input value, it shows an error message and tints the input field with the error color
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The base LengthFilter returns null when the edit fits and otherwise the part that
            // fits, which may be empty, so a non-null result means input was truncated. Example:
            // with 30 characters present, a 5-character paste gives keep = 32 - 30 = 2, so the
            // first 2 characters are returned, the flag is set and the error shows. Typing at
            // exactly 32 gives keep = 0, returns "" and also triggers the error.
            CharSequence c = super.filter(source, start, end, dest, dstart, dend);
            if (c != null) {
                invalidInputFlag = true;
                // These lookups rely on the filter being attached only to the editor in
                // dialog_rename_popup, which is the layout of every case that installs it.
                int errorColor = mContext.getResources().getColor(R.color.dialog_error_message_color);
                findViewById(R.id.editText_devicename).getBackground().setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
                findViewById(R.id.textview_error_msg).setVisibility(View.VISIBLE);
            }
            return c;
        }
    };

    /**
     * Runs before lengthFilter in every filter array built here, so rejected characters never
     * count toward the length limit.
     */
    public InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only a source that is exactly the String "\n" matches, so a lone Enter inserts
            // nothing.
            if (("\n").equals(source)) {
                return "";
            }
            if (HostManagerUtils.hasEmoji(source)) {
                Toast.makeText(mContext, mContext.getString(R.string.invalid_rename_character), Toast.LENGTH_SHORT).show();

                // Returning the span of dest being replaced makes the edit a no-op: the old text
                // is put back. Example: typing an emoji over the selected text "ab" returns "ab",
                // so the field stays as it was and only the toast appears.
                source = dest.subSequence(dstart, dend);

            }
            // Ordinary input passes through unchanged to the next filter.
            return source;
        }
    };

    ArrayList<MyAppsSetup> appList = null;
    /**
     * Set by the constructor and cleared by dismiss. The filters, toasts, resource lookups and key
     * handling all read it.
     */
    protected Context mContext;

    /**
     * Only records the context and the category. The views are built later in onCreate, so setters
     * called between construction and show still take effect.
     */
    public CustomDialog(Context context, int category) {
        super(context);
        Log.i(TAG,"CustomDialog() - Constructor");
        mContext = context;
        mCategory = category;
    }

    /**
     * Runs when the dialog is first created and builds the views for mCategory. Title and message
     * are copied into the views here, while the handler fields are read only when a control is
     * used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView gearImageView = null;
        TextView popupTitleView = null;
        TextView messageView = null;

        switch (mCategory) {
            case CONNECT: {
                setContentView(R.layout.dialog_connect_popup);
                gearImageView = (ImageView) findViewById(R.id.imageView_gear);
                // Chooses the image from mConnectDeviceName through the shared utility.
                HostManagerUtils.setImageViewBackground(gearImageView, mConnectDeviceName);
                TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });

                // On API levels above 19 (KITKAT) the cancel button is hidden, so the popup shows
                // only its text and spinner. On 19 and below it stays visible.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                    cancel_btn.setVisibility(View.GONE);

                popupTitleView = (TextView) findViewById(R.id.textView_popuptitle);
                // Null-checked, unlike the other cases, so a layout without these views still gets
                // its spinner started.
                if (popupTitleView != null) {
                    popupTitleView.setText(mTitle);
                }
                messageView = (TextView) findViewById(R.id.textView_message);
                if (messageView != null) {
                    messageView.setText(mMessage);
                }
                startConnectUI();
                break;
            }

            case DISCONNECT: {
                // No buttons are wired here, so only onBackPressed can report to mCancelHandler.
                setContentView(R.layout.dialog_disconnect_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                // Starts the rotating progress image shared with CONNECT.
                startConnectUI();
                break;
            }

            case OK:
            case OK_CANCEL:
            case RESTORE_FAIL: {
                setContentView(R.layout.dialog_ok_cancel_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                // These are the same views in all three categories; the branch below only hides or
                // relabels them.
                final Button cancel = (Button) findViewById(R.id.btn_cancel);
                final View buttonDivider = findViewById(R.id.btn_divider);

                Button Ok = ((Button) findViewById(R.id.btn_ok));

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                Ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });

                // RESTORE_FAIL keeps both buttons and relabels OK. OK hides the cancel
                // button and the divider. OK_CANCEL keeps both buttons.
                if (mCategory == RESTORE_FAIL) {
                    Ok.setText(R.string.restore_try_again);
                } else if (mCategory == OK) {
                    cancel.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                }
                break;
            }

            case RENAME: {
                // Editor setup shared in shape with RENAME_NO_PRIVATE_IME, CONTACT_INFO_FMG and
                // PHONE_NUMBER, which all reuse dialog_rename_popup.
                setContentView(R.layout.dialog_rename_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                final EditText edit = (EditText) findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                TextView error_text_view = (TextView) findViewById(R.id.textview_error_msg);
                // Fills the hidden error line with the limit, so the message reads with 32 before
                // lengthFilter ever makes it visible.
                error_text_view.setText(String.format(mContext.getResources().getString(R.string.max_length_input_text), RENAME_MAX_INPUT_LENGTH));
                edit.setText(mMessage);
                // Selecting all the prefilled text means the first keystroke replaces the whole
                // old name.
                edit.selectAll();
                // Filters run in array order, so emoji and newline rejection happen before the
                // length cap sees the text.
                edit.setFilters(new InputFilter[]{inputFilter, lengthFilter});
                // This string is handed to the input method as-is, and a keyboard that does not
                // know the keys ignores it.
                edit.setPrivateImeOptions("inputType=PredictionOff;disableEmoticonInput=true;");

                // The watcher is added after setText, so the initial text does not update the OK
                // button. The button keeps its layout default until the first edit.
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Measured after trim, so a name of only spaces counts as empty and leaves
                        // OK disabled; 0.5 alpha marks the disabled state.
                        int strLength = edit.getText().toString().trim().length();
                        // if string size is zero disable ok button
                        if (strLength == 0) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }
                        // if string length is less than maximum input value and invalidInputFlag is true, clear the error message highlighting

                        if (invalidInputFlag && strLength < RENAME_MAX_INPUT_LENGTH) {
                            // Example: after a paste was cut to 32 characters, deleting one leaves
                            // 31, which is under the limit, so the tint and error line are
                            // removed.
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }

                    }
                });

                final TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the untrimmed text before notifying, so the OK handler can read
                        // it through getMessageText.
                        mMessage = ((EditText) findViewById(R.id.editText_devicename)).getText().toString();
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                // Clearing these flags lets the dialog window take focus and connect to the input
                // method. The next line then asks for the soft keyboard whenever the window gains
                // focus.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            // Same setup as RENAME; the only difference is the longer private IME option string.
            case RENAME_NO_PRIVATE_IME: {
                setContentView(R.layout.dialog_rename_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                final EditText edit = (EditText) findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                TextView error_text_view = (TextView) findViewById(R.id.textview_error_msg);
                error_text_view.setText(String.format(mContext.getResources().getString(R.string.max_length_input_text), RENAME_MAX_INPUT_LENGTH));
                edit.setText(mMessage);
                edit.selectAll();
                edit.setFilters(new InputFilter[]{inputFilter, lengthFilter});
                edit.setPrivateImeOptions("inputType=PredictionOff;disableEmoticonInput=true;disableImage=true;disableSticker=true;disableGifKeyboard=true");

                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int strLength = edit.getText().toString().trim().length();
                        if (strLength == 0) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }
                        // if string length is less than maximum input value and invalidInputFlag is true, clear the error message highlighting
                        if (invalidInputFlag && strLength < RENAME_MAX_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }
                    }
                });

                TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessage = ((EditText) findViewById(R.id.editText_devicename)).getText().toString();
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            case SAVE: {
                // Sets no title. Its three buttons report to three handlers: cancel to
                // mCancelHandler, discard to mDiscardHandler and save to mOkHandler.
                setContentView(R.layout.dialog_save_popup);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                ((TextView) findViewById(R.id.btn_discard)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDiscardHandler != null)
                            mDiscardHandler.sendEmptyMessage(0);
                    }
                });
                ((TextView) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                break;
            }

            case SINGLE_SELECT: {
                setContentView(R.layout.dialog_single_select);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                // Reuses the list if setListAdapter already looked it up.
                if (mListView == null)
                    mListView = (ListView) findViewById(R.id.listview_single_select);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // getChildCount counts only the rows currently laid out, so only visible
                        // radios are cleared before the tapped row's radio is checked.
                        int index = parent.getChildCount();
                        for (int i = 0; i < index; i++) {
                            View item = parent.getChildAt(i);
                            RadioButton radio = (RadioButton) item.findViewById(R.id.single_select_item_radiobutton);
                            radio.setChecked(false);
                        }
                        RadioButton radio = (RadioButton) view.findViewById(R.id.single_select_item_radiobutton);
                        radio.setChecked(true);
                        // The handler gets the row position as msg.what, posted 200 ms after the
                        // radio has been checked.
                        if (mSelectHandler != null)
                            mSelectHandler.sendEmptyMessageDelayed(position, 200);
                    }
                });
                break;
            }

            case OK_CANCEL_CHECK: {
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(new ScrollingMovementMethod());
                final CheckBox checkBox = (CheckBox) findViewById(R.id.show_again_CheckBox);
                ((LinearLayout) findViewById(R.id.show_again_check_Linear)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowCheckHandler != null) {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                checkBox.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
                ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                break;
            }

            case OK_CHECK: {
                // Reuses the check layout with the cancel button and divider hidden, leaving OK as
                // the only button.
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                final CheckBox okCheckBox = (CheckBox) findViewById(R.id.show_again_CheckBox);
                findViewById(R.id.btn_divider).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_cancel)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                ((LinearLayout) findViewById(R.id.show_again_check_Linear)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Dialog CheckBox Clicked...");
                        // The values are the reverse of OK_CANCEL_CHECK: 0 when the box becomes
                        // unchecked, 1 when it becomes checked. Without a handler, the box is not
                        // toggled and only a log line is written.
                        if (mShowCheckHandler != null) {
                            if (okCheckBox.isChecked()) {
                                mShowCheckHandler.sendEmptyMessage(0);
                                okCheckBox.setChecked(false);
                            } else {
                                mShowCheckHandler.sendEmptyMessage(1);
                                okCheckBox.setChecked(true);
                            }
                        } else {
                            Log.d(TAG, "Check handler instance is null.");
                        }
                    }
                });
                break;
            }

            case LOCATION_EULA: {
                // The message is parsed as HTML and made link-clickable, capped at 12 visible
                // lines with a fading scrollbar.
                setContentView(R.layout.dialog_ok_cancel_check_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(Html.fromHtml(mMessage));
                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(LinkMovementMethod.getInstance());
                ((TextView) findViewById(R.id.textView_message)).setMaxLines(12);
                ((TextView) findViewById(R.id.textView_message)).setVerticalFadingEdgeEnabled(true);
                ((TextView) findViewById(R.id.textView_message)).setVerticalScrollBarEnabled(true);
                ((TextView) findViewById(R.id.textView_message)).setScrollBarStyle(TextView.SCROLLBARS_OUTSIDE_INSET);
                ((TextView) findViewById(R.id.textView_message)).setScrollbarFadingEnabled(true);

                final LinearLayout ll = (LinearLayout) findViewById(R.id.show_again_check_Linear);
                final CheckBox checkBox1 = (CheckBox) findViewById(R.id.show_again_CheckBox);
                final TextView mText = (TextView) findViewById(R.id.tv_dnsa);
                final Button okButton = ((Button) findViewById(R.id.btn_ok));
                // The check row's label is replaced, so the box here acts as an agreement toggle
                // rather than a do-not-show-again toggle.
                mText.setText(R.string.cmw_agree);

                // A direct tap on the box is toggled by the box's own click handling, which then
                // fires the checked-change listener; this click listener only logs.
                checkBox1.setClickable(true);
                checkBox1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick I agree chk box");
                    }
                });
                // OK's enabled state is changed only here, so before the first change it keeps its
                // layout default. Because setChecked in the row listener also fires this listener,
                // a tap on the row sends the same value to mShowCheckHandler twice, while a tap on
                // the box itself sends it once.
                checkBox1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        Log.d(TAG, "onCheckedChanged I agree");
                        // Checked enables OK and sends 0, unchecked disables it at half alpha and
                        // sends 1.
                        if (isChecked) {
                            okButton.setEnabled(true);
                            okButton.setAlpha(1.0f);
                            if (mShowCheckHandler != null)
                                mShowCheckHandler.sendEmptyMessage(0);
                        } else {
                            okButton.setEnabled(false);
                            okButton.setAlpha(0.5f);
                            if (mShowCheckHandler != null)
                                mShowCheckHandler.sendEmptyMessage(1);
                        }
                    }
                });
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowCheckHandler != null) {
                            if (checkBox1.isChecked()) {
                                checkBox1.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                checkBox1.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
                ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });

                break;
            }

            case CONTACT_INFO_FMG: {
                setContentView(R.layout.dialog_rename_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_popuptitle)).setTypeface(Typeface.create("sec-roboto-condensed", Typeface.BOLD));
                // Resets any tint left on the editor's background before the field is set up.
                findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                final EditText contactName = (EditText) findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                // An empty starting text shows a hint instead of prefilled content.
                if (mMessage.equals("")) {
                    contactName.setHint(R.string.enter_text_gear_lock);
                } else {
                    contactName.setText(mMessage);
                    contactName.selectAll();
                }
                contactName.setFilters(new InputFilter[]{inputFilter, lengthFilter});

                TextView error_text_view = (TextView) findViewById(R.id.textview_error_msg);
                error_text_view.setText(String.format(mContext.getResources().getString(R.string.max_length_input_text), RENAME_MAX_INPUT_LENGTH));
                contactName.setPrivateImeOptions("inputType=PredictionOff;disableEmoticonInput=true;disableImage=true;disableSticker=true;disableGifKeyboard=true");
                // OK starts disabled and is enabled only once the text differs from the starting
                // mMessage.
                btn_ok.setEnabled(false);
                btn_ok.setAlpha(0.5f);

                contactName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int strLength = contactName.getText().toString().trim().length();
                        // Example: starting from "abc", typing "d" enables OK and deleting back to
                        // "abc" disables it again. Emptiness is not checked, so clearing a
                        // non-empty start leaves OK enabled.
                        if (mMessage.equals(contactName.getText().toString())) {
                            btn_ok.setEnabled(false);
                            btn_ok.setAlpha(0.5f);
                        } else {
                            btn_ok.setEnabled(true);
                            btn_ok.setAlpha(1.0f);
                        }
                        // Puts the hint back when a prefilled field is emptied. When the start was
                        // empty, the hint was already set above.
                        if (strLength == 0 && (!(mMessage.equals("")))) {
                            contactName.setHint(R.string.enter_text_gear_lock);
                        }
                        // if string length is less than maximum input value and invalidInputFlag is true, clear the error message highlighting

                        if (invalidInputFlag && strLength < RENAME_MAX_INPUT_LENGTH) {
                            invalidInputFlag = false;
                            findViewById(R.id.editText_devicename).getBackground().clearColorFilter();
                            findViewById(R.id.textview_error_msg).setVisibility(View.GONE);
                        }
                    }
                });
                findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessage = ((EditText) findViewById(R.id.editText_devicename)).getText().toString();
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            case PHONE_NUMBER: {
                setContentView(R.layout.dialog_rename_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                final EditText edit = (EditText) findViewById(R.id.editText_devicename);
                final TextView btn_ok = (TextView) findViewById(R.id.ok_btn);
                // Phone input type with no filters, so the 20-character limit is enforced only by
                // the watcher below.
                edit.setInputType(InputType.TYPE_CLASS_PHONE);
                edit.setText(mMessage);
                edit.selectAll();

                edit.addTextChangedListener(new TextWatcher() {
                    String beforeText = null;

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The number is capped at 20 chars. beforeTextChanged saves the text
                        // whenever it is at most 20 long. An edit that goes past 20 is rolled
                        // back to that snapshot, with the cursor at its end. Example: 20
                        // digits plus one more typed gives 21, which is reverted to the 20 digits.
                        if (edit.getText().toString().length() > 20) {
                            if (beforeText != null) {
                                // setText re-enters this watcher. The re-entrant pass sees a length
                                // over 20 and then at most 20, so it neither takes a new snapshot
                                // nor reverts again.
                                edit.setText(beforeText);
                                // The snapshot's length is always a valid position, because the
                                // snapshot is the text that was just restored.
                                edit.setSelection(beforeText.length());
                            }
                            // If the starting text is already longer than 20, no snapshot is taken
                            // until the text is shortened to 20 or less, so until then over-long
                            // edits are kept and only this toast appears.
                            Toast.makeText(mContext, R.string.maximum_size_warning, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                        // Runs before every change, so the snapshot always holds the last text
                        // that was within the limit.
                        if (edit.getText().toString().length() <= 20)
                            beforeText = edit.getText().toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only a zero untrimmed length disables OK here, and the alpha is left
                        // unchanged.
                        if (edit.getText().toString().length() == 0) {
                            btn_ok.setEnabled(false);
                        } else {
                            btn_ok.setEnabled(true);
                        }
                    }
                });

                final TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);

                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMessage = ((EditText) findViewById(R.id.editText_devicename)).getText().toString();
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }

            case OK_CANCEL_CHECK_IMAGE: {
                // Same check and button wiring as OK_CANCEL_CHECK, with an image row added: 1 is
                // sent when the box becomes unchecked and 0 when it becomes checked.
                setContentView(R.layout.dialog_ok_cancel_check_image_popup);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.textView_message)).setText(mMessage);
                ((TextView) findViewById(R.id.textView_message)).setMovementMethod(new ScrollingMovementMethod());
                ((LinearLayout) findViewById(R.id.dialogImageLayout)).setVisibility(mImageVisible);
                // Swaps the image and caps the message height at 280 dp, converted to pixels
                // through UIUtils.
                if (isVerizon) {
                    ((ImageView) findViewById(R.id.imageView1)).setBackgroundResource(R.drawable.gm_account_image);
                    ((TextView) findViewById(R.id.textView_message)).setMaxHeight(UIUtils.convertDpToPx(mContext, 280));
                }
                final CheckBox checkBox = (CheckBox) findViewById(R.id.show_again_CheckBox);
                ((LinearLayout) findViewById(R.id.show_again_check_Linear)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mShowCheckHandler != null) {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                mShowCheckHandler.sendEmptyMessage(1);
                            } else {
                                checkBox.setChecked(true);
                                mShowCheckHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
                ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOkHandler != null)
                            mOkHandler.sendEmptyMessage(0);
                    }
                });
                break;
            }

            case NO_RADIO_SINGLE_SELECT: {
                // Only the title and cancel are set here. Row taps are wired by
                // setListAdapter(String[], boolean[]).
                setContentView(R.layout.dialog_single_select);
                ((TextView) findViewById(R.id.textView_popuptitle)).setText(mTitle);
                ((TextView) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelHandler != null)
                            mCancelHandler.sendEmptyMessage(0);
                    }
                });
                break;
            }

            default:
                // Dismisses an unknown category right away.
                dismiss();
                break;
        }
    }

    /**
     * mTitle is read only in onCreate, so this must be called before the dialog is first shown.
     */
    public void setTitleText(String text) {
        mTitle = text;
    }

    /**
     * Resolves the string now through mContext, which dismiss clears.
     */
    public void setTitleText(int resId) {
        mTitle = mContext.getResources().getString(resId);
    }

    /**
     * Read by onCreate as the message or the starting editor text. The input layouts overwrite it
     * on OK.
     */
    public void setMessageText(String text) {
        mMessage = text;
    }

    /**
     * After OK in the input layouts, this returns the edited text; otherwise it returns what was
     * set.
     */
    public String getMessageText() {
        return mMessage;
    }

    /**
     * Read at click time, so it can be set any time before the click.
     */
    public void setOkHandler(Handler handler) {
        mOkHandler = handler;
    }

    public void setCancelHandler(Handler handler) {
        mCancelHandler = handler;
    }

    /**
     * The single-select handlers receive the tapped position as msg.what.
     */
    public void setSingleSelectHandler(Handler handler) {
        mSelectHandler = handler;
    }

    /**
     * Whether 0 or 1 means checked depends on the category; see the check cases in onCreate.
     */
    public void setShowCheckHandler(Handler handler) {
        mShowCheckHandler = handler;
    }

    /**
     * Used only by the discard button of SAVE.
     */
    public void setDiscardHandler(Handler handler) {
        mDiscardHandler = handler;
    }

    /**
     * Rows come from numberList; selectIndex picks the row whose radio is drawn checked and the
     * row scrolled to the top.
     */
    public void setListAdapter(final String[] numberList, final int selectIndex) {
        if (mListView == null)
            mListView = (ListView) findViewById(R.id.listview_single_select);
        mListView.setAdapter(new ArrayAdapter<String>(mContext,
                R.layout.item_single_select, R.id.single_select_item_title,
                numberList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // The base adapter inflates item_single_select and puts the string into
                // single_select_item_title.
                View view = super.getView(position, convertView, parent);
                // The radio on the row at selectIndex is drawn checked. selectIndex also decides
                // the scroll position.
                if (position == selectIndex) {
                    RadioButton radio = (RadioButton) view.findViewById(R.id.single_select_item_radiobutton);
                    radio.setChecked(true);
                } else {
                    // The explicit false is needed because convertView may be a recycled row whose
                    // radio was checked.
                    RadioButton radio = (RadioButton) view.findViewById(R.id.single_select_item_radiobutton);
                    radio.setChecked(false);
                }
                return view;
            }

        });
        // Lists over 9 rows get a fixed height of 435 dp in pixels, rounded by adding 0.5 before
        // truncating. Example: density 2.0 gives 870.5, so 870 px; density 2.625 gives 1142.375,
        // so 1142 px. Lists of 9 or fewer keep their layout height.
        if (numberList.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            int size = 0;
            int maxHeight = 435;

            float densityIndependentPixel = metrics.density;
            int fixPixelRatio = (int) (maxHeight * densityIndependentPixel + 0.5f);

            size = fixPixelRatio;

            params.height = size;
            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
        // Places the selectIndex row at the top edge, offset 0.
        mListView.setSelectionFromTop(selectIndex, 0);// Scroll to the previously selected item position
    }


    /**
     * Each row shows the name as its title and the number at the same position as its subtitle, so
     * numberList must hold at least as many entries as nameList. This variant sets no click
     * listener.
     */
    public void setListAdapter_left(ArrayList<String> nameList, final ArrayList<String> numberList, int selectIndex) {
        final ArrayList<String> mNameList = nameList;

        if (mListView == null)
            mListView = (ListView) findViewById(R.id.listview_single_select);
        mListView.setAdapter(new ArrayAdapter<String>(mContext,
                R.layout.item_single_select_left_button, R.id.single_select_item_title,
                nameList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Inflates the row itself instead of using the base adapter's view and reuses a
                // recycled view when one is given.
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.item_single_select_left_button, null);
                }
                if (mNameList.size() > 0) {
                    TextView mTitle = (TextView) convertView.findViewById(R.id.single_select_item_title);
                    TextView mSub = (TextView) convertView.findViewById(R.id.single_select_item_sub);
                    if (mTitle != null)
                        mTitle.setText(mNameList.get(position));

                    if (mSub != null)
                        mSub.setText(numberList.get(position));
                }
                return convertView;
            }
        });
        // Same fixed-height rule as above, counted on the name list.
        if (mNameList.size() > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            int size = 0;
            int maxHeight = 435;

            float densityIndependentPixel = metrics.density;
            int fixPixelRatio = (int) (maxHeight * densityIndependentPixel + 0.5f);

            size = fixPixelRatio;

            params.height = size;
            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }


    /**
     * enabledList is parallel to numberList and must be at least as long, since getView and the
     * click listener index it by position.
     */
    public void setListAdapter(final String[] numberList, final boolean[] enabledList) {
        if (mListView == null)
            mListView = (ListView) findViewById(R.id.listview_single_select);

        mListView.setAdapter(new ArrayAdapter<String>(mContext,
                R.layout.item_no_radio_single_select, R.id.single_select_item_title,
                numberList) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Disabling the row layout and greying the title marks entries that ignore taps.
                RelativeLayout item = (RelativeLayout) view.findViewById(R.id.single_select_item_layout);
                TextView itemTitle = (TextView) view.findViewById(R.id.single_select_item_title);
                boolean enabled = enabledList[position];
                Log.d(TAG, "setListAdapter() - position : " + position + ", isEnabled : " + enabled);
                if(enabled){
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));
                }else {
                    itemTitle.setTextColor(mContext.getResources().getColor(R.color.list_text_disabled));
                }
                item.setEnabled(enabled);
                return view;
            }
        });
        // List-level click sounds are off so disabled rows stay silent; enabled rows play the
        // click themselves below.
        mListView.setSoundEffectsEnabled(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Taps on disabled rows send nothing. Enabled rows play a click and post their
                // position to mSelectHandler after 200 ms.
                if (enabledList[position]) {
                    view.setSoundEffectsEnabled(true);
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                    if (mSelectHandler != null)
                        mSelectHandler.sendEmptyMessageDelayed(position, 200);
                }
            }
        });
        // Same fixed-height rule as the other list setters.
        if (numberList.length > 9) {
            ViewGroup.LayoutParams params = mListView.getLayoutParams();

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            int size = 0;
            int maxHeight = 435;

            float densityIndependentPixel = metrics.density;
            int fixPixelRatio = (int) (maxHeight * densityIndependentPixel + 0.5f);

            size = fixPixelRatio;

            params.height = size;
            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }

    /**
     * Used by CONNECT and DISCONNECT. When the layout has no progress image or the animation fails
     * to load, nothing spins.
     */
    private void startConnectUI() {
        Log.d(TAG, "startConnectUI");
        ImageView progressImageView = (ImageView) findViewById(R.id.imageView_progressbar);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        if ((progressImageView != null) && (animation != null)) {
            animation.setFillAfter(true); // Needed to keep the result of the animation
            animation.setRepeatMode(Animation.RESTART);
            progressImageView.startAnimation(animation);
            // Animation reads the repeat count as each cycle ends, so setting it after
            // startAnimation still makes the rotation loop.
            animation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Clears the context and the OK, cancel, check and discard handlers, so those controls post
     * nothing once the dialog is gone. onCreate's default case also comes through here.
     */
    @Override
    public void dismiss() {
        mContext = null;
        mOkHandler = null;
        mCancelHandler = null;
        mShowCheckHandler = null;
        mDiscardHandler = null;
        // Any exception from the base dismiss is swallowed, so this method never throws.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // HOME is handled on key down only: it broadcasts an intent with a fixed action, starts
        // the home screen, dismisses and finishes every activity in the stack. The broadcast and
        // startActivity come before dismiss because dismiss sets mContext to null.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)) { //Home key
            Log.d(TAG, "dispatchKeyEvent :: KEYCODE_HOME");
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent intent = new Intent();
                intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                BroadcastHelper.sendBroadcast(mContext, intent);
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(homeIntent);
                dismiss();
                ActivityStackManager.getInstance().finishAllActivity();
            }

        }
        // Both key down and key up for every key still reach the base dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (mCancelHandler != null)
            mCancelHandler.sendEmptyMessage(-1);
        return;
    }

}
