/*
 * Shows a rating prompt in a portrait activity with no title bar, and finishes the activity once
 * the prompt is dismissed. onCreate picks one of two flows from the stored remind-me count. One
 * flow is a first-step question; its Yes or Not Really answer animates the same dialog out and
 * back in as a positive or negative follow-up. The other is a single rate-now prompt. The dialog's
 * type value decides what each button and the back key do. Each final choice logs the answer,
 * updates AppRatingSettings and dismisses the dialog; the dismiss listener then nulls the shared
 * dialog and finishes the activity.
 */
package com.samsung.android.gearfit2plugin.pm.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;

/**
 * Exists only to host one CommonDialog at a time, and its lifetime is tied to that dialog through
 * the dismiss listeners set in both show methods.
 */
public class AppRatingPopUpActivity extends Activity
{
    private static final String TAG = "AppRatingPopUpActivity";

    /**
     * Sent as the extra on log events to record which choice was made. The same key, such as
     * GSIM_YES or GSIM_NO_THANKS, is reused across different steps and told apart by the event
     * constant.
     */
    private static final String GSIM_RATE_NOW = "Rate now";
    private static final String GSIM_LATER = "Later";
    private static final String GSIM_NO_THANKS = "No, Thanks";
    private static final String GSIM_NOT_REALLY = "Not Really";
    private static final String GSIM_YES = "Yes";
    private static final String GSIM_BACK_KEY = "Back key";

    /**
     * Stored on the dialog with setDialogType and read back at click time. INIT is the first-step
     * question, POSITIVE follows Yes, and NEGATIVE follows Not Really. showAppRatingPopup never
     * sets a type.
     */
    private static final int DIALOG_TYPE_INIT = 0;
    private static final int DIALOG_TYPE_POSITIVE_ANSWER = 1;
    private static final int DIALOG_TYPE_NEGATIVE_ANSWER = 2;

    private Context mContext = null;
    /**
     * Static, so it is shared by every instance of this activity in the process. Both show methods
     * reuse it when it is non-null, and it is set back to null on dismiss and in onDestroy.
     */
    private static CommonDialog mCommonDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "onCreate()");

        mContext = this;

        // The remind count is written through setRemindMeCount on the Later and back-key paths
        // below. At 1 or more the first-step question is skipped and the direct rate-now prompt is
        // shown; at 0 the first step is shown.
        if (AppRatingSettings.getRemindMeCount(this) >= 1) {
            showAppRatingPopup(mContext);
        } else {
            showFirstStepPopup(mContext);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Shows the dialog again when it exists but is hidden, for example when the activity comes
        // back to the foreground. A finishing activity, or a BadTokenException from an invalid
        // window, ends the activity instead of crashing.
        if (mCommonDialog != null && !mCommonDialog.isShowing()) {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                try {
                    mCommonDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dismiss listener is removed before dismissing so that its finish() call does not run
        // again during destroy. The static field is then cleared so that a later instance builds a
        // dialog bound to its own context.
        if (mCommonDialog != null) {
            mCommonDialog.setOnDismissListener(null);
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the first-step dialog, with Yes on OK, Not Really on cancel and the mid button
     * hidden. The listeners branch on the dialog type when clicked, so the same listeners serve
     * the first step and both follow-ups without being set again.
     */
    public void showFirstStepPopup (Context context) {
        Log.d(TAG, "showFirstStepPopup()");

        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_EXIST, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_CANCEL_DISCARD_SAVE);
        }

        mCommonDialog.createDialog();
        mCommonDialog.setTitle(
                mContext.getResources().getString(R.string.step_1_0_app_rating_title,
                        mContext.getResources().getString(R.string.samsung_gear)));

        mCommonDialog.setMessage(
                mContext.getResources().getString(R.string.step_1_0_app_rating_content,
                        mContext.getResources().getString(R.string.samsung_gear)));
        mCommonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.app_rating_yes_button));
        mCommonDialog.setTextToCancelBtn(mContext.getResources().getString(R.string.step_1_0_not_really_button));
        mCommonDialog.setTextToMidBtn(mContext.getResources().getString(R.string.app_rating_remid_me_later));
        mCommonDialog.setDialogType(DIALOG_TYPE_INIT);
        // Hidden during the first step. FlowAnimationListener makes it visible only for the
        // positive follow-up, which matches the discard listener acting only in that state.
        mCommonDialog.getMidBtn().setVisibility(View.GONE);
        // Taps outside the dialog do not dismiss it, so the only exits are the buttons and the
        // back key, each of which records a choice.
        mCommonDialog.setCanceledOnTouchOutside(false);

        mCommonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes at the first step does not close the dialog. It logs the answer, loads the
                // out-animation (the v21 resource on Lollipop and later), and swaps the content
                // when that animation ends.
                if (mCommonDialog.getDialogType() == DIALOG_TYPE_INIT) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_0_POP_UP).setExtra(GSIM_YES).buildAndSend();

                    Animation animation;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animation = AnimationUtils.loadAnimation(
                                context, R.anim.app_rating_pop_up_animation_out_v21);
                    } else {
                        animation = AnimationUtils.loadAnimation(
                                context, R.anim.app_rating_pop_up_animation_out);
                    }
                    animation.setAnimationListener(new FlowAnimationListener(context));

                    // The type must be changed before the animation ends, because
                    // FlowAnimationListener.onAnimationEnd reads it to choose the follow-up text.
                    mCommonDialog.setDialogType(DIALOG_TYPE_POSITIVE_ANSWER);
                    mCommonDialog.getView().startAnimation(animation);

                } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_POSITIVE_ANSWER) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_1_POP_UP).setExtra(GSIM_RATE_NOW).buildAndSend();

                    // Rate now resets the counters and clears the rating flag before leaving for
                    // the store.
                    AppRatingSettings.clearCount(mContext);
                    AppRatingSettings.setAppRatingFlag(mContext, false);
                    // A market URI for the package name from getTuhmPackageName. If no app can
                    // handle it, the ActivityNotFoundException is only printed, and the dialog is
                    // still dismissed on the next line.
                    try {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + HostManagerApplication.getTuhmPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    mCommonDialog.dismiss();

                } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_NEGATIVE_ANSWER) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_2_POP_UP).setExtra(GSIM_YES).buildAndSend();

                    // Yes on the negative follow-up resets the counters and flag the same way as
                    // Rate now, then launches through AppRatingSettings instead of the store.
                    AppRatingSettings.clearCount(mContext);
                    AppRatingSettings.setAppRatingFlag(mContext, false);
                    AppRatingSettings.startSamsungMembers(context);
                    mCommonDialog.dismiss();
                }
            }
        });

        mCommonDialog.setDiscardBtnListener(new View.OnClickListener() {
                @Override
            public void onClick(View view) {
                // Acts only in the positive follow-up, the one state where the mid button is
                // visible. Later subtracts 5 from the count and records the remind count that
                // onCreate checks, so the next launch goes to the direct prompt.
                if (mCommonDialog.getDialogType() == DIALOG_TYPE_POSITIVE_ANSWER) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_1_POP_UP).setExtra(GSIM_LATER).buildAndSend();

                    AppRatingSettings.subCount(mContext, 5);
                    AppRatingSettings.setRemindMeCount(context);
                    mCommonDialog.dismiss();
                }
            }
        });

        mCommonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the Yes path of the OK listener, except that the type becomes NEGATIVE,
                // so the animation ends on the negative follow-up.
                if (mCommonDialog.getDialogType() == DIALOG_TYPE_INIT) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_0_POP_UP).setExtra(GSIM_NOT_REALLY).buildAndSend();

                    Animation animation;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animation = AnimationUtils.loadAnimation(
                                context, R.anim.app_rating_pop_up_animation_out_v21);
                    } else {
                        animation = AnimationUtils.loadAnimation(
                                context, R.anim.app_rating_pop_up_animation_out);
                    }
                    animation.setAnimationListener(new FlowAnimationListener(context));

                    mCommonDialog.setDialogType(DIALOG_TYPE_NEGATIVE_ANSWER);
                    mCommonDialog.getView().startAnimation(animation);

                } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_POSITIVE_ANSWER) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_1_POP_UP).setExtra(GSIM_NO_THANKS).buildAndSend();

                    // No Thanks resets the counters, clears the rating flag and sets the no-thanks
                    // flag. The negative branch below does the same.
                    AppRatingSettings.clearCount(mContext);
                    AppRatingSettings.setAppRatingFlag(mContext, false);
                    AppRatingSettings.setNoThanksFlag(mContext, true);
                    mCommonDialog.dismiss();

                } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_NEGATIVE_ANSWER) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_2_POP_UP).setExtra(GSIM_NO_THANKS).buildAndSend();

                    AppRatingSettings.clearCount(mContext);
                    AppRatingSettings.setAppRatingFlag(mContext, false);
                    AppRatingSettings.setNoThanksFlag(mContext, true);
                    mCommonDialog.dismiss();
                }
            }
        });

        // The back key acts differently in each state. At the first step it only clears the count.
        // In the positive follow-up it matches Later, and in the negative follow-up it matches No
        // Thanks. The dialog is dismissed in every case.
        mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCommonDialog.getDialogType() == DIALOG_TYPE_INIT) {
                        new LoggerUtil.Builder(
                                mContext,
                                GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_0_POP_UP).setExtra(GSIM_BACK_KEY).buildAndSend();

                        AppRatingSettings.clearCount(context);

                    } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_POSITIVE_ANSWER) {
                        new LoggerUtil.Builder(
                                mContext,
                                GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_1_POP_UP).setExtra(GSIM_BACK_KEY).buildAndSend();

                        AppRatingSettings.subCount(mContext, 5);
                        AppRatingSettings.setRemindMeCount(context);

                    } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_NEGATIVE_ANSWER) {
                        new LoggerUtil.Builder(
                                mContext,
                                GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_1_2_POP_UP).setExtra(GSIM_BACK_KEY).buildAndSend();

                        AppRatingSettings.clearCount(mContext);
                        AppRatingSettings.setAppRatingFlag(mContext, false);
                        AppRatingSettings.setNoThanksFlag(mContext, true);
                    }
                    mCommonDialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's default key
                // handling still sees it.
                return false;
            }
        });

        // Clearing the static field and finishing here ties the activity's lifetime to the dialog,
        // whichever path dismissed it.
        mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCommonDialog = null;
                finish();
            }
        });
    }

    /**
     * Builds the one-step prompt shown once the remind count is 1 or more. OK means rate now,
     * cancel means no and the mid/discard button means later. None of these listeners read the
     * dialog type.
     */
    public void showAppRatingPopup(Context context) {
        Log.d(TAG, "showAppRatingPopup()");

        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext, CommonDialog.Title_Type.TITLE_EXIST, CommonDialog.Message_Type.MESSAGE_ONLY_TEXT, CommonDialog.Button_Type.BUTTON_CANCEL_DISCARD_SAVE);
        }

        mCommonDialog.createDialog();
        mCommonDialog.setTitle(
                mContext.getResources().getString(R.string.step_2_0_app_rating_title));

        mCommonDialog.setMessage(
                mContext.getResources().getString(R.string.step_2_0_app_rating_content));
        mCommonDialog.setTextToMidBtn(mContext.getResources().getString(R.string.app_rating_remid_me_later));
        mCommonDialog.setTextToCancelBtn(mContext.getResources().getString(R.string.app_rating_no));
        mCommonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.app_rating_rate_now_button));
        mCommonDialog.setCanceledOnTouchOutside(false);

        mCommonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoggerUtil.Builder(
                        mContext,
                        GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_2_0_POP_UP).setExtra(GSIM_RATE_NOW).buildAndSend();
                // The same reset and store launch as the positive follow-up's Rate now, including
                // printing the exception when no store app handles the URI.
                AppRatingSettings.clearCount(mContext);
                AppRatingSettings.setAppRatingFlag(mContext, false);
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + HostManagerApplication.getTuhmPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                mCommonDialog.dismiss();
            }
        });

        mCommonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoggerUtil.Builder(
                        mContext,
                        GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_2_0_POP_UP).setExtra(GSIM_NO_THANKS).buildAndSend();

                AppRatingSettings.clearCount(mContext);
                AppRatingSettings.setAppRatingFlag(mContext, false);
                AppRatingSettings.setNoThanksFlag(mContext, true);
                mCommonDialog.dismiss();
            }
        });

        mCommonDialog.setDiscardBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoggerUtil.Builder(
                        mContext,
                        GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_2_0_POP_UP).setExtra(GSIM_LATER).buildAndSend();

                // Later subtracts 5 and records the remind count again, so the next launch shows
                // this prompt again rather than the first step.
                AppRatingSettings.subCount(mContext, 5);
                AppRatingSettings.setRemindMeCount(mContext);
                mCommonDialog.dismiss();
            }
        });

        mCommonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    new LoggerUtil.Builder(
                            mContext,
                            GlobalConst.GSIM_GENERAL_LOGGING_APP_RATING_STEP_2_0_POP_UP).setExtra(GSIM_BACK_KEY).buildAndSend();

                    // The back key here is treated exactly like Later.
                    AppRatingSettings.subCount(mContext, 5);
                    AppRatingSettings.setRemindMeCount(context);
                    mCommonDialog.dismiss();
                }
                return false;
            }
        });

        mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCommonDialog = null;
                finish();
            }
        });
    }

    // Once the out-animation ends, fills the dialog with the next step's content and animates it in.
    private class FlowAnimationListener implements Animation.AnimationListener {

        /**
         * This listener's own copy of the context, which is used to load the in-animation and the
         * string resources.
         */
        private Context mContext;
        public FlowAnimationListener(Context _context) {
            mContext = _context;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            Log.d("ddd", "Animation Start");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs when the out-animation finishes. The null check covers a dialog that was
            // dismissed or destroyed while the animation ran, since both paths null the static
            // field. For example, Yes at the first step sets the type to 1, so this method starts
            // the in-animation and loads the step 1.1 title and message, Rate now on OK, No on
            // cancel, and shows the mid button.
            Animation animation2;
            if (mCommonDialog != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animation2 = AnimationUtils.loadAnimation(mContext, R.anim.app_rating_pop_up_animation_in_v21);
                } else {
                    animation2 = AnimationUtils.loadAnimation(mContext, R.anim.app_rating_pop_up_animation_in);
                }
                if (mCommonDialog.getDialogType() == DIALOG_TYPE_POSITIVE_ANSWER) {
                    mCommonDialog.getView().startAnimation(animation2);
                    mCommonDialog.setTitle(mContext.getResources().getString(
                            R.string.step_1_1_app_rating_title));
                    mCommonDialog.setMessage(mContext.getResources().getString(
                            R.string.step_1_1_app_rating_content));
                    mCommonDialog.setTextToOkBtn(mContext.getResources().getString(
                            R.string.app_rating_rate_now_button));

                    mCommonDialog.getMidBtn().setVisibility(View.VISIBLE);
                    mCommonDialog.setTextToCancelBtn(mContext.getResources().getString(
                            R.string.app_rating_no));

                } else if (mCommonDialog.getDialogType() == DIALOG_TYPE_NEGATIVE_ANSWER) {
                    // The negative follow-up keeps the mid button hidden, which leaves only Yes
                    // and No, and the discard listener ignores this state anyway.
                    mCommonDialog.getView().startAnimation(animation2);
                    mCommonDialog.setTitle(mContext.getResources().getString(
                            R.string.step_1_2_app_rating_title));
                    mCommonDialog.setMessage(mContext.getResources().getString(
                            R.string.step_1_2_app_rating_content));
                    mCommonDialog.setTextToOkBtn(mContext.getResources().getString(
                            R.string.app_rating_yes_button));
                    mCommonDialog.setTextToCancelBtn(mContext.getResources().getString(
                            R.string.app_rating_no));
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.d("ddd", "Animation Repeat");
        }
    }
}
