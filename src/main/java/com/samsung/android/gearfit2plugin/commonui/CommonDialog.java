/*
 * Builds and shows a configurable popup from one inflated template layout. The constructor only
 * records title, message and button type codes. createDialog inflates the template, caches its
 * views in getResourceID, and shows or hides sections in makeDialogForm according to those codes.
 * It then wraps the view in an AlertDialog with key handling and shows it. The setters that follow
 * fill in text, images and listeners, and they need createDialog to have run first, because every
 * view field stays null until then. Dismissal clears mContext and mDialog through the shared
 * dismiss listener, so show() and isShowing() see no dialog afterwards.
 */
package com.samsung.android.gearfit2plugin.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.watchmanager.plugin.libfactory.settings.SystemSettingsFactory;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.ActivityStackManager;
import com.samsung.android.gearfit2plugin.activity.setting.items.LargeSizeTextView;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class CommonDialog {

    private static final String TAG = "CommonDialog";

    // Type Values
    public interface Title_Type {
        int TITLE_NOTHING       = 0;
        int TITLE_EXIST         = 1;
    }

    /**
     * Codes are neither consecutive nor in numeric order, and 6 is absent. A code that matches no
     * case in makeDialogForm leaves the template's default visibilities untouched.
     */
    public interface Message_Type {
        int MESSAGE_ONLY_TEXT           = 0;
        int MESSAGE_TEXT_CHECKBOX       = 1;
        int MESSAGE_IMAGE_TEXT          = 2;
        int MESSAGE_IMAGE_TEXT_CHECKBOX = 3;
        int MESSAGE_CIRCLE_PROGRESS     = 4;
        int MESSAGE_PROGRESS_BAR        = 5;
        int MESSAGE_APP_RATING          = 8;
        int MESSAGE_WITH_SCROLL         = 9;
        int MESSAGE_LINK_TEXT           = 10;
        int MESSAGE_NO_NETWORK          = 7;
    }

    /**
     * Only some codes change button labels. BUTTON_OK_CANCEL keeps the template's OK and Cancel
     * buttons exactly as inflated.
     */
    public interface Button_Type {
        int BUTTON_NOTHING          = 0;
        int BUTTON_ONLY_OK          = 1;
        int BUTTON_ONLY_CANCEL      = 2;
        int BUTTON_OK_CANCEL        = 3;
        int BUTTON_NOTHING_BOTTOM_MARGIN = 4;
        int BUTTON_ADD_CANCEL       = 5;
        int BUTTON_CANCEL_DISCARD_SAVE  = 6;
    }

    /**
     * Set by the constructor and cleared by dismiss() and the dismiss listener, so methods that
     * read it (setTitle, the HOME key branch) only work while the dialog is alive.
     */
    protected Context mContext = null;
    /**
     * Null until createDialog runs and null again once the dialog has been dismissed; show,
     * cancel, isShowing and the two setters that null-check it rely on this.
     */
    protected AlertDialog mDialog = null;

    private int mTitleType = 0;

    /**
     * Read at build time by makeDialogForm, and again later by setMessage and getMessageTextView
     * to decide which text view receives the message.
     */
    protected int mMessageType = 0;

    private int mButtonType = 0;

    protected TextView mTitleTV = null;

    private RelativeLayout mPopupMessageLayout = null;

    protected TextView mMessageTV = null;
    protected LinkSpanTextView mLinkMessageTV = null;

    protected ImageView mMessageIV = null;

    /**
     * Row holding the checkbox and its label. setCheckBoxListener attaches to this row, not to the
     * box itself.
     */
    protected LinearLayout mLayout_CB_TV = null;
    protected CheckBox mCB = null;
    protected TextView mCBMessageTV = null;

    /**
     * Spacer views whose visibility makeDialogForm sets per title and button type; either may be
     * absent from the template, hence the null checks.
     */
    private View mBottomMargin_IV_TV = null;
    private View mBottomMargin_TV_CB = null;

    /**
     * Looked up inside the bottom container by setBottomButtonLayouts, together with the three
     * buttons.
     */
    private LinearLayout mPopupBtnLayout = null;
    private View mPopupButtonBottomMargin = null;

    protected TextView mOkBtn = null;
    protected View mDividerBtn = null;
    protected TextView mCancelBtn = null;
    protected TextView mDiscardBtn = null;

    private RelativeLayout mCircleProgressLayout = null;
    private TextView mCircleProgressTV = null;

    protected RelativeLayout mProgressBarLayout = null;
    protected TextView mProgressBarMessageTV = null;
    protected TextView mProgressBarPercentTV = null;
    protected ProgressBar mProgressBar = null;

    /**
     * Filler shown only for BUTTON_NOTHING_BOTTOM_MARGIN, in place of the hidden button bar.
     */
    protected View mNoButtonsView = null;
    /**
     * Read by the BACK handler in createDialog(). setCancelable() sets it.
     */
    private boolean mCancelable = true;

    /**
     * Default dismiss listener; clearing both fields makes later show(), cancel() and isShowing()
     * treat the dialog as gone.
     */
    protected DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.i(TAG, "DialogInterface.OnDismissListener - onDismiss()");
            mContext = null;
            mDialog = null;
        }
    };

    protected RelativeLayout mRootView = null;

    /**
     * Caller-assigned tag; setDialogType stores it and getDialogType returns it, and nothing in
     * layout building reads it.
     */
    private int mDialogType = 0;

    /**
     * Root of the inflated template; getLayout and the MESSAGE_WITH_SCROLL case search it
     * directly.
     */
    private View mView = null;

    protected TextView mRatingText = null;
    protected FrameLayout mRatingFrameLayout = null;

    /**
     * Alternate legal-notice button row and its OK button, swapped in by
     * changeButtonTypeForLegalDialog. bottom is the standard button container, or the whole dialog
     * view if the template lacks one.
     */
    private LinearLayout mBottomButtonLayout;
    private LargeSizeTextView mButtonOK;
    private View bottom;

    /**
     * Stores the three type codes only; no view is inflated and no dialog exists until
     * createDialog is called.
     */
    public CommonDialog(Context context, int title_type, int message_type, int button_type) {
        this.mContext = context;
        this.mTitleType = title_type;
        this.mMessageType = message_type;
        this.mButtonType = button_type;
    }

    /**
     * The order matters: getResourceID must fill the view fields before makeDialogForm reads them,
     * and the form is finished before the view is handed to the AlertDialog builder.
     */
    public void createDialog() {
        Log.i(TAG, "createDialog()");

        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_dialog_template, null);

        getResourceID(mView);

        makeDialogForm();

        mDialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.WManagerDialogBase))
                .setView(mView)
                .create();
        // The dialog always starts cancelable; setCancelable can change this only after this
        // point, because it needs mDialog.
        mDialog.setCancelable(true);

        // Progress dialogs lock out keys. For example, MESSAGE_CIRCLE_PROGRESS with BUTTON_NOTHING
        // takes this branch, while MESSAGE_CIRCLE_PROGRESS with BUTTON_ONLY_CANCEL gets the normal
        // handler below. MESSAGE_PROGRESS_BAR takes this branch with any button type.
        if (((mMessageType == Message_Type.MESSAGE_CIRCLE_PROGRESS) && (mButtonType != Button_Type.BUTTON_ONLY_CANCEL))
                || (mMessageType == Message_Type.MESSAGE_PROGRESS_BAR)) {
            Log.i(TAG, "mMessageType : " + mMessageType);
            Log.i(TAG, "Ignore key input!!!");

            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming every key, BACK included, means only code can close this dialog.
                    return true;
                }
            });

        } else {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // HOME sends the shutdown action as a broadcast, starts the launcher home
                    // screen, dismisses the dialog, and finishes every activity the stack manager
                    // tracks.
                    if (keyCode == KeyEvent.KEYCODE_HOME) {
                        Log.i(TAG, "handling KEYCODE_HOME");
                        Intent intent = new Intent();
                        intent.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                        BroadcastHelper.sendBroadcast(mContext,intent);
                        Intent addIntent = new Intent(Intent.ACTION_MAIN);
                        addIntent.addCategory(Intent.CATEGORY_HOME);
                        mContext.startActivity(addIntent);
                        mDialog.dismiss();
                        ActivityStackManager.getInstance().finishAllActivity();
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && mCancelable) {
                        cancel();
                    } else if ((KeyEvent.KEYCODE_DPAD_UP <= keyCode && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    // Every other key is consumed, so it never reaches the activity behind the
                    // dialog.
                    return true;
                }
            });
        }
        mDialog.setOnDismissListener(mOnDismissListener);

        // When the activity is finishing, the dialog is built but never shown, and mDialog stays
        // set.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                Log.d(TAG, "current activity is finishing, can't show the dialog");
                return;
            }
        }

        // show() throws BadTokenException when the window token is no longer valid; it is only
        // logged, so the caller continues with a dialog that is not showing.
        try {
            mDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * findViewById returns null for any id the template lacks, which is why makeDialogForm
     * null-checks the optional views.
     */
    protected void getResourceID(View dialogView) {
        Log.i(TAG, "getResourceID()");

        mRootView = (RelativeLayout) dialogView.findViewById(R.id.common_dialog_root_view);
        mTitleTV = (TextView) dialogView.findViewById(R.id.popup_title_textview);

        mPopupMessageLayout = (RelativeLayout) dialogView.findViewById(R.id.popup_message_layout);
        mMessageTV = (TextView) dialogView.findViewById(R.id.popup_message_textview);

        mLinkMessageTV = (LinkSpanTextView) dialogView.findViewById(R.id.popup_message_link_textview);
        mMessageIV = (ImageView) dialogView.findViewById(R.id.popup_message_imageview);

        mLayout_CB_TV = (LinearLayout) dialogView.findViewById(R.id.checkbox_textview_layout);
        mCB = (CheckBox) dialogView.findViewById(R.id.do_not_show_again_checkbox);
        mCBMessageTV = (TextView) dialogView.findViewById(R.id.do_not_show_again_textview);

        mBottomMargin_IV_TV = dialogView.findViewById(R.id.between_imageview_to_textview_padding_view);
        mBottomMargin_TV_CB = dialogView.findViewById(R.id.between_textview_to_checkbox_padding_view);
        this.bottom = dialogView.findViewById(R.id.bottom_button_container);
        this.mBottomButtonLayout = (LinearLayout) dialogView.findViewById(R.id.legal_button_layout);
        this.mButtonOK = (LargeSizeTextView) dialogView.findViewById(R.id.legal_ok_btn);
        // Without a dedicated container, the buttons are searched for in the whole dialog view.
        if (this.bottom == null)
            this.bottom = dialogView;
        // Must run here so the button fields exist before makeDialogForm hides or relabels them.
        setBottomButtonLayouts(bottom);
        this.mCircleProgressLayout = (RelativeLayout) dialogView.findViewById(R.id.circle_progress_popup_layout);
        mCircleProgressTV = (TextView) dialogView.findViewById(R.id.circle_progress_message_textview);

        mProgressBarLayout = (RelativeLayout) dialogView.findViewById(R.id.progress_bar_popup_layout);
        mProgressBarMessageTV = (TextView) dialogView.findViewById(R.id.progress_bar_popup_message_textview);
        mProgressBarPercentTV = (TextView) dialogView.findViewById(R.id.progress_bar_popup_percent_textview);
        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar_popup_progressbar);

        mNoButtonsView = dialogView.findViewById(R.id.nobuttons_view);

        mRatingText = (TextView) dialogView.findViewById(R.id.app_rating_text);
        mRatingFrameLayout = (FrameLayout) dialogView.findViewById(R.id.selectableItem);
    }

    /**
     * Three independent switches apply the title, message and button codes in turn; a code without
     * a case leaves that part of the template as inflated.
     */
    protected void makeDialogForm() {
        Log.i(TAG, "makeDialogForm()");

        switch (mTitleType) {
            // Without a title, the circle progress block gets 24dp above and 16dp below, and the
            // image-to-text spacer is shown. With a title, the top margin is 0 and the spacer is
            // hidden.
            case Title_Type.TITLE_NOTHING:
                mTitleTV.setVisibility(View.GONE);
                RelativeLayout.LayoutParams noTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                noTitleParams.setMargins(0, UIUtils.convertDpToPx(mContext, 24), 0, UIUtils.convertDpToPx(mContext, 16));

                if (mCircleProgressLayout != null) {
                    mCircleProgressLayout.setLayoutParams(noTitleParams);
                }

                if (mBottomMargin_IV_TV != null) {
                    mBottomMargin_IV_TV.setVisibility(View.VISIBLE);
                }
                break;
            case Title_Type.TITLE_EXIST:
                mTitleTV.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams existTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                existTitleParams.setMargins(0, 0, 0, UIUtils.convertDpToPx(mContext, 16));

                if (mCircleProgressLayout != null) {
                    mCircleProgressLayout.setLayoutParams(existTitleParams);
                }

                if (mBottomMargin_IV_TV != null) {
                    mBottomMargin_IV_TV.setVisibility(View.GONE);
                }
                break;
        }
        switch (mMessageType) {
            // Falls through on purpose: the link view is swapped in for the plain one, then the
            // text-only case hides the image, checkbox, progress and rating sections.
            case Message_Type.MESSAGE_LINK_TEXT:
                mMessageTV.setVisibility(View.GONE);
                mLinkMessageTV.setVisibility(View.VISIBLE);
                // falls through to the plain text layout
            case Message_Type.MESSAGE_ONLY_TEXT:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;
            case Message_Type.MESSAGE_TEXT_CHECKBOX:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.VISIBLE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;
            case Message_Type.MESSAGE_IMAGE_TEXT:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.VISIBLE);
                mLayout_CB_TV.setVisibility(View.GONE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;
            case Message_Type.MESSAGE_IMAGE_TEXT_CHECKBOX:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.VISIBLE);
                mLayout_CB_TV.setVisibility(View.VISIBLE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;
            // The whole message layout is hidden here, so the image and checkbox row inside it are
            // left as they are.
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mPopupMessageLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.VISIBLE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mPopupMessageLayout.setVisibility(View.GONE);
                mCircleProgressLayout.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.VISIBLE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }

                break;

            // Same as text only, but it also forces the plain message view visible in case the
            // template hides it.
            case Message_Type.MESSAGE_NO_NETWORK:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);

                mMessageTV.setVisibility(View.VISIBLE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }
                
                break;
            // Text plus the rating frame below it; the image-to-text spacer is hidden even when a
            // title is absent.
            case Message_Type.MESSAGE_APP_RATING:
                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);

                mBottomMargin_IV_TV.setVisibility(View.GONE);

                mMessageTV.setVisibility(View.VISIBLE);
                mLayout_CB_TV.setVisibility(View.GONE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.VISIBLE);
                }
                
                break;


            // The scroll container is not cached by getResourceID, so it is looked up directly in
            // mView.
            case Message_Type.MESSAGE_WITH_SCROLL:
                mView.findViewById(R.id.popup_scroll_layout).setVisibility(View.VISIBLE);

                mPopupMessageLayout.setVisibility(View.VISIBLE);
                mProgressBarLayout.setVisibility(View.GONE);
				mCircleProgressLayout.setVisibility(View.GONE);
                mMessageIV.setVisibility(View.GONE);
                mLayout_CB_TV.setVisibility(View.GONE);

                if (mRatingFrameLayout != null) {
                    mRatingFrameLayout.setVisibility(View.GONE);
                }
                
                break;
        }
        switch (mButtonType) {
            // Hides the button bar and its spacer but shows the text-to-checkbox spacer, keeping
            // some space below the content.
            case Button_Type.BUTTON_NOTHING:
                mPopupBtnLayout.setVisibility(View.GONE);
                if (mPopupButtonBottomMargin != null) {
                    mPopupButtonBottomMargin.setVisibility(View.GONE);
                }

                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.VISIBLE);
                }
                break;

            // Removes the circle progress padding and shows mNoButtonsView as filler where the
            // button bar was.
            case Button_Type.BUTTON_NOTHING_BOTTOM_MARGIN:
                mPopupBtnLayout.setVisibility(View.GONE);

                if (mCircleProgressLayout != null) {
                    mCircleProgressLayout.setPadding(0, 0, 0, 0);
                }
                if (mNoButtonsView != null) {
                    mNoButtonsView.setVisibility(View.VISIBLE);
                }
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.VISIBLE);
                }
                break;

            case Button_Type.BUTTON_ONLY_OK:
                mCancelBtn.setVisibility(View.GONE);
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;

            case Button_Type.BUTTON_ONLY_CANCEL:
                mOkBtn.setVisibility(View.GONE);
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;

            case Button_Type.BUTTON_OK_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                break;
            // Same two buttons as OK/Cancel, with the OK label replaced by the add-contact string.
            case Button_Type.BUTTON_ADD_CANCEL:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                mOkBtn.setText(R.string.add_contact);
                break;
            // Shows the middle discard button between Cancel and OK, and relabels OK as save.
            case Button_Type.BUTTON_CANCEL_DISCARD_SAVE:
                if (mBottomMargin_TV_CB != null) {
                    mBottomMargin_TV_CB.setVisibility(View.GONE);
                }
                mDiscardBtn.setVisibility(View.VISIBLE);
                mOkBtn.setText(R.string.save);
                break;
            default:
                break;
        }
        Log.i(TAG, "mTitleType : " + mTitleType);
        Log.i(TAG, "mMessageType : " + mMessageType);
        Log.i(TAG, "mButtonType : " + mButtonType);
    }

    /**
     * Re-shows an already built dialog; it does nothing before createDialog or after dismissal has
     * nulled mDialog.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Skipped entirely while the activity is finishing. Otherwise the finally block clears both
     * fields even when dismiss throws IllegalArgumentException, so the object is unusable
     * afterwards.
     */
    public void dismiss() {
        if (mDialog != null && !((Activity) mContext).isFinishing()) {

            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                mDialog = null;
                mContext = null;
            }

        }
    }

    /**
     * AlertDialog.cancel also dismisses, so mOnDismissListener still clears the fields afterwards.
     */
    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * Reads the global font size setting, defaulting to -1. At level 5 or above the title is fixed
     * at 22.8dp, which does not scale with the user's font scale; at 4, or when the setting is
     * unset (-1), it uses 19sp.
     */
    public void setTitle(String str) {
        mTitleTV.setText(str);
		if (Settings.Global.getInt(mContext.getContentResolver(), SystemSettingsFactory.get().FONT_SIZE(), -1) >= 5) {
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.8f) ;
		} else {
			mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}
    }

    /**
     * Returns the view that setMessage would target: MESSAGE_CIRCLE_PROGRESS gives the circle
     * text, MESSAGE_PROGRESS_BAR gives the progress bar message, MESSAGE_LINK_TEXT gives the link
     * view, and any other code gives the plain message view.
     */
    public TextView getMessageTextView() {
        return mMessageType != Message_Type.MESSAGE_CIRCLE_PROGRESS ?
                (mMessageType != Message_Type.MESSAGE_PROGRESS_BAR ?
                     (mMessageType != Message_Type.MESSAGE_LINK_TEXT ? mMessageTV: mLinkMessageTV):
                        mProgressBarMessageTV):
                    mCircleProgressTV ;
    }

    /**
     * After the switch, the plain message view always gets clickable links and LinkMovementMethod.
     * In the default case this replaces the ScrollingMovementMethod set just before; for the
     * progress types it changes a view that did not receive the text.
     */
    public void setMessage(SpannableStringBuilder messageStr) {
        switch(mMessageType) {
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mCircleProgressTV.setText(messageStr);
                mCircleProgressTV.setMovementMethod(new ScrollingMovementMethod());
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mProgressBarMessageTV.setText(messageStr);
                break;
            case Message_Type.MESSAGE_NO_NETWORK:
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(messageStr);
                break;
            default:
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(messageStr);
                mMessageTV.setMovementMethod(new ScrollingMovementMethod());
                break;
        }
        mMessageTV.setLinksClickable(true);
        mMessageTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Unlike the spannable overload, this leaves the movement method as set in the switch.
     * MESSAGE_LINK_TEXT falls into the default case and writes to the plain view, not the link
     * view.
     */
    public void setMessage(String messageStr) {
        switch(mMessageType) {
            case Message_Type.MESSAGE_CIRCLE_PROGRESS:
                mCircleProgressTV.setText(messageStr);
                mCircleProgressTV.setMovementMethod(new ScrollingMovementMethod());
                break;
            case Message_Type.MESSAGE_PROGRESS_BAR:
                mProgressBarMessageTV.setText(messageStr);
                break;
            case Message_Type.MESSAGE_NO_NETWORK:
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(messageStr);
                break;
            default:
                mMessageTV.setVisibility(View.VISIBLE);
                mMessageTV.setText(messageStr);
                mMessageTV.setMovementMethod(new ScrollingMovementMethod());
                break;

        }
    }

    /**
     * Always targets the plain message view, whatever the message type, and leaves its visibility
     * unchanged; LinkMovementMethod makes anchors in the parsed HTML clickable.
     */
    public void setMessageFromHtml(String messageStr) {
        mMessageTV.setLinksClickable(true);
        mMessageTV.setMovementMethod(LinkMovementMethod.getInstance());
        mMessageTV.setText(Html.fromHtml(messageStr));
    }

    public void setTextToCheckBox(String messageStr) {
        mCBMessageTV.setText(messageStr);
    }

    public void setTextToOkBtn(String btnStr) {
        mOkBtn.setText(btnStr);
    }

    public void setTextToCancelBtn(String btnStr) {
        mCancelBtn.setText(btnStr);
    }

	public void setTextToMidBtn(String btnStr) {
        mDiscardBtn.setText(btnStr);
    }

    /**
     * A disabled Cancel button is drawn at half opacity; enabling it restores full opacity.
     */
    public void setCancelBtnEnable(boolean isEnable) {
        mCancelBtn.setEnabled(isEnable);
        mCancelBtn.setAlpha(isEnable ? 1.0f : 0.5f);
    }

    public void setImageToImageView(int resID) {
        mMessageIV.setImageResource(resID);
    }

    public void setMaxHeightToTextView(int pixel) {
        mMessageTV.setMaxHeight(pixel);
    }

    /**
     * Mirrors setCancelBtnEnable: disabled means 0.5 alpha and enabled means 1.0.
     */
    public void setOkBtnEnable(boolean isEnable) {
        mOkBtn.setEnabled(isEnable);
        mOkBtn.setAlpha(isEnable ? 1.0f : 0.5f);
    }

    /**
     * setCheckCB flips the box, so a row listener can call it to mirror a tap anywhere on the row.
     */
    public void setCheckBoxListener(View.OnClickListener listener) {
        mLayout_CB_TV.setOnClickListener(listener);
    }

    public void setOkBtnListener(View.OnClickListener listener) {
        mOkBtn.setOnClickListener(listener);
    }

    /**
     * Lets the DPAD keys passed through by the key handler move focus onto the OK and Cancel
     * buttons.
     */
    public void setFocusToButtons() {
        mOkBtn.setFocusable(true);
        mCancelBtn.setFocusable(true);
    }

    public void setAppRatingBtn(String btnStr) {
        mRatingText.setText(btnStr);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    public void setDiscardBtnListener(View.OnClickListener listener) {
        mDiscardBtn.setOnClickListener(listener);
    }

    /**
     * Needs createDialog first. It replaces mOnDismissListener, so mContext and mDialog are no
     * longer cleared on dismiss unless the new listener does so.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener  listener) {
        mDialog.setOnDismissListener(listener);
    }

    public void setAppRatingBtnListener(View.OnClickListener listener) {
        mRatingFrameLayout.setOnClickListener(listener);
    }

    /**
     * Needs createDialog first. It replaces the handler installed there, dropping the HOME
     * handling, the BACK-versus-mCancelable rule and the progress key lock.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mDialog.setOnKeyListener(listener);
    }

    /**
     * Toggles: a checked box becomes unchecked and vice versa.
     */
    public void setCheckCB() {
        if (mCB.isChecked()) {
            mCB.setChecked(false);
        } else {
            mCB.setChecked(true);
        }
    }

    /**
     * Hides only the box and its label; the row and any listener set on it remain.
     */
    public void setHideCB() {
        mCB.setVisibility(View.GONE);
        mCBMessageTV.setVisibility(View.GONE);
    }

    public boolean isCheckedCB() {
        return mCB.isChecked();
    }

    /**
     * False before createDialog and after dismissal has nulled mDialog.
     */
    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    /**
     * Searches the whole template, so it can reach views that are not cached in fields; null
     * before createDialog.
     */
    public View getLayout(int res_id) {
        if(mView != null) {
            return mView.findViewById(res_id);
        } else {
            return null;
        }
    }

    /**
     * Only takes effect after createDialog. Called earlier, it just logs, and mCancelable keeps
     * its default of true.
     */
    public void setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
            // Also decides whether the BACK key handler set in createDialog() cancels the dialog.
            mCancelable = cancelable;
        } else {
            Log.d(TAG, "mDialog is null. please create dialog first.");
        }
    }

    /**
     * Passing true lets a touch outside the window cancel the dialog; it only logs if createDialog
     * has not run.
     */
    public void setCanceledOnTouchOutside(boolean isBlockTouch) {
        if (mDialog != null)
            mDialog.setCanceledOnTouchOutside(isBlockTouch);
        else
            Log.d(TAG, "mDialog is null. please create dialog first.");
    }

    /**
     * The parameter shadows the field and is either the bottom container or the whole dialog view.
     */
    private void setBottomButtonLayouts(View mView) {
        mPopupBtnLayout = (LinearLayout) mView.findViewById(R.id.popup_button_layout);
        mPopupButtonBottomMargin = mView.findViewById(R.id.bottom_margin_for_button_layout);

        mOkBtn = (TextView) mView.findViewById(R.id.ok_btn);
        mDiscardBtn = (TextView) mView.findViewById(R.id.discard_btn);
        mCancelBtn = (TextView) mView.findViewById(R.id.cancel_btn);
    }

    /**
     * Same view that setTextToMidBtn and setDiscardBtnListener act on.
     */
    public TextView getMidBtn() {
        return mDiscardBtn;
    }

    public void setDialogType(int type){
        mDialogType = type;
    }

    public int getDialogType(){
        return mDialogType;
    }

    /**
     * Root layout of the template; null before createDialog.
     */
    public RelativeLayout getView(){
        return mRootView;
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE and overrides the choice made by
     * makeDialogForm.
     */
    public void setVisibilityToPopupMessageLayout(int visiblity) {
        mPopupMessageLayout.setVisibility(visiblity);
    }

    /**
     * Swaps the standard bottom container for the legal button row; call it after createDialog,
     * since both fields are filled there.
     */
    public void changeButtonTypeForLegalDialog() {
        bottom.setVisibility(View.GONE);
        mBottomButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The legal OK button is only visible after changeButtonTypeForLegalDialog has run.
     */
    public void setLegalDialogOkBtnListener(View.OnClickListener listener) {
        mButtonOK.setOnClickListener(listener);
    }
}
