/*
 * Shows the backup and restore screen for the connected wearable, where two tappable rows start a
 * local backup or a system restore through the HostManagerInterface singleton, and per-device
 * preferences decide which rows are enabled and what times they show. Results come back on two
 * paths: a broadcast receiver registered in onCreateView handles backup completion, restore
 * failure and watch-face loading, while restore progress and completion arrive as Messages to
 * UIHandler, which doLocalRestore registers as the restore listener. The clicks, dialogs, receiver
 * and handler all share the mIsIdleNow flag, so a second operation cannot start while one runs. A
 * background thread keeps the backup progress dialog up until mBackupProgress is cleared. Views
 * are looked up in onStart, so onResume and the receiver's UI updates rely on onStart having run
 * first.
 */
package com.samsung.android.gearfit2plugin.activity.backuprestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.br.BackupRestoreManager;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class HMBackupRestoreActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
    public static final String TAG = HMBackupRestoreActivity.class.getSimpleName();
    /**
     * Message code that UIHandler answers by clearing mFilesList and refilling it from the
     * EXTRAS_SYSTEM_BACKUP_LOCATION path in the message data.
     */
    public static final int MSG_BACKUP_INTENT_RECEIVED = 1;
    /**
     * Volatile because the "THR:HMBackup" thread polls it in a loop while the main thread writes
     * it. Without volatile, that thread might never see the false write and would never dismiss
     * the progress dialog.
     */
    private volatile boolean mBackupProgress = false;
    /**
     * Absolute paths of every regular file found under a backup location. The list is appended to
     * by readFilesList and cleared only by UIHandler.
     */
    private final ArrayList<String> mFilesList = new ArrayList<>();
    /**
     * True from doLocalRestore until the restore fails or completes; while it is false, UIHandler
     * ignores progress messages.
     */
    private boolean mRestoreOn = false;
    private RelativeLayout mBackupRestoreBackupNow;
    private RelativeLayout mBackupRestoreRestoreNow;
    private CommonDialog bakupNowCommonDialog;
    private CommonDialog restoreNowCommonDialog;
    /**
     * Device ID of the current wearable, refreshed in onCreateView and again before each backup
     * request.
     */
    private String mConnBTAddrss;
    private RestoreCommonDialog mRestoreCommonDialog;
    private Context mContext;
    private TextView restoreTimeTV;
    private TextView backupTimeTV;
    private TextView backupText;
    private TextView restoreText;
    /**
     * Busy guard: each click handler returns early while this is false. It is set false when an
     * operation starts and set true again on backup completion, restore failure or completion,
     * onResume and onDestroy.
     */
    private boolean mIsIdleNow = true;

    /**
     * Registered with HostManagerInterface as the restore listener while a restore runs, and
     * unregistered (set to null) on failure, completion and destroy.
     */
    private final UIHandler mUIHandler = new UIHandler(this);

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:action=" + action);
            // The previous last_backup_time is read before this broadcast's time is stored below,
            // so the G022/G023 log code reflects whether a backup existed before this one. G022 is
            // logged for an empty value and G023 for a non-empty one.
            if (action != null && action.equals(Constant.ACTION_SYSTEM_BACKUP_COMPLETE)) {
                mIsIdleNow = true;
                String device = HostManagerUtils.getCurrentDeviceID(mContext);
                String value = HostManagerInterface.getInstance().getPreference(device, "last_backup_time");

                if (value != null){
                    if (value.length() == 0){
                        LoggerUtil.insertLog(mContext, "G022");
                    }else{
                        LoggerUtil.insertLog(mContext, "G023");
                    }
                }

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Assumes the broadcast carries BACKUP_LOCAL_OR_CLOUD as an Integer and
                    // LAST_BACKUP_TIME as a String, because the casts and the unboxing require
                    // those types.
                    int mBackupRestoreType = (Integer) bundle.get("BACKUP_LOCAL_OR_CLOUD");
                    String lastBackupTm = (String) bundle.get("LAST_BACKUP_TIME");
                    Log.i(TAG, "Backup Type received as: " + mBackupRestoreType);
                    Log.i(TAG, "backup time recevied as: " + lastBackupTm);

                    // 2 = local backup
                    if (mBackupRestoreType  == 2) {
                        Log.i(TAG, "SYSTEM_BACKUP_LOCAL");
                        // For a local backup, the broadcast's time is stored first, so that
                        // updateRestoreAndBackupTime and updateText read the new value. The
                        // restore row is then enabled because a backup now exists. Any other type
                        // leaves the screen as it was.
                        HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", lastBackupTm);
                        updateRestoreAndBackupTime();
                        updateText();
                        changeRestoreLayout(true);
                    }
                } else {
                    // A completion broadcast with no extras counts as a failed backup and shows
                    // the error dialog.
                    alertDialogForConfirmation(null,ALERT_DIALOG_TYPE_CLOUD_UNKNOWN_ERROR_DURING_BACKUP);
                }

                // Clearing the flag ends the progress thread's loop, which then dismisses the
                // backup progress dialog; this happens whether or not the bundle was present.
                mBackupProgress = false;
            } else if (action != null && action.equals(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED)) {
                // On restore failure the busy guard is released, the retry dialog is shown, and
                // the handler is detached. mRestoreOn is also cleared, so progress messages that
                // arrive late are ignored.
                mIsIdleNow = true;
                alertDialogForConfirmation(null,
                        ALERT_DIALOG_TYPE_LOCAL_ERROR_RESTORE_FAIL);
				Log.i(TAG, "Restore Failed.");
				HostManagerInterface.getInstance().setRestoreListener(null);
				mRestoreOn = false;
            }else if(action !=null && action.equals("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE")) {
                Log.i(TAG, "Watchfaces loaded");
                // Watch-face previews arriving enables the backup row, which onResume keeps
                // disabled until watch faces are marked loaded.
                changeBackupLayout(true);
            }
        }
    };


    @Override
    protected void customizeActionBar() {
        // Clears any inherited buttons before setting the title, and registers this fragment so
        // the action bar's back action reaches closeScreen.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_backup_restore2);
        mActionBarHelper.setActionBarListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();
        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);

        View rootView = inflater.inflate(
                R.layout.activity_hostmanager_backup_restore_activity, container, false);

        IntentFilter mBackupIntent = new IntentFilter();
        mBackupIntent.addAction(Constant.ACTION_SYSTEM_BACKUP_COMPLETE);
        mBackupIntent.addAction(Constant.ACTION_APP_BACKUP_COMPLETE);
        mBackupIntent.addAction(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED);
        mBackupIntent.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");
        // With a broadcast permission set, only senders holding
        // GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM get their intents delivered. The receiver
        // stays registered until onDestroy.
        getActivity().registerReceiver(mReceiver, mBackupIntent,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i(TAG, "onStart");

        mContext = getActivity();

        // Views are found through the activity, not rootView, so they must already be in the
        // activity's hierarchy by onStart. changeBackupLayout, changeRestoreLayout and
        // updateRestoreAndBackupTime all depend on these fields.
        backupTimeTV = (TextView) getActivity().findViewById(R.id.tv_backup_time);
        restoreTimeTV = (TextView) getActivity().findViewById(R.id.tv_restore_time);

        backupText = (TextView) getActivity().findViewById(R.id.tv_backup);
        restoreText = (TextView) getActivity().findViewById(R.id.tv_restore);

        mBackupRestoreBackupNow = (RelativeLayout) getActivity().findViewById(
                R.id.BackupRestoreBackupNowLayout);
        mBackupRestoreBackupNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsIdleNow){
                    Log.i(TAG, "Work is in the progress now. Exit.");
                    return;
                }
                // Marks the screen busy before the backup starts, so a second tap made before
                // completion is rejected.
                mIsIdleNow = false;

                if(bakupNowCommonDialog != null && bakupNowCommonDialog.isShowing()){
                    Log.i(TAG, "bakupNowCommonDialog is showing so cancel the old dialog");
                    bakupNowCommonDialog.cancel();
                }
                // The backup starts straight away, without a confirmation dialog; any confirmation
                // dialog still showing is cancelled first.
                onClickBackupResoreBackupNow(null);
            }
        });

        mBackupRestoreRestoreNow = (RelativeLayout) getActivity().findViewById(
                R.id.BackupRestoreRestoreNowLayout);
        mBackupRestoreRestoreNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsIdleNow) {
                    Log.i(TAG, "Work is in the progress now. Exit.");
                    return;
                }
                mIsIdleNow = false;
                if(restoreNowCommonDialog != null && restoreNowCommonDialog.isShowing()){
                    Log.i(TAG, "restoreNowCommonDialog is showing so cancel the old dialog");
                    restoreNowCommonDialog.cancel();
                }
                // Like the backup row, this starts the restore directly after cancelling any
                // leftover confirmation dialog.
                onClickBackupResoreRestoreNow(null);

            }
        });
    }

    /**
     * A disabled row gets setEnabled(false), so its click listener no longer fires, and its two
     * labels are dimmed to alpha 0.37; enabling restores full opacity.
     */
    private void changeBackupLayout(boolean enable) {

        Log.i(TAG, " changeBackupLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreBackupNow.setEnabled(true);
            backupTimeTV.setAlpha(1f);
            backupText.setAlpha(1f);
        } else {
            mBackupRestoreBackupNow.setEnabled(false);
            backupTimeTV.setAlpha(0.37f);
            backupText.setAlpha(0.37f);
        }
    }

    private void changeRestoreLayout(boolean enable) {
        Log.i(TAG, " changeRestoreLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreRestoreNow.setEnabled(true);
            restoreTimeTV.setAlpha(1f);
            restoreText.setAlpha(1f);
        } else {
            mBackupRestoreRestoreNow.setEnabled(false);
            restoreTimeTV.setAlpha(0.37f);
            restoreText.setAlpha(0.37f);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        String value = null;
        // mContext comes from onStart, so this lookup relies on onStart having run before
        // onResume.
        String currentWVDevice = HostManagerUtils.getCurrentDeviceID(mContext);
        value = HostManagerInterface.getInstance().getPreference(currentWVDevice, GlobalConst.PREF_BACKUP_DONE);
        Log.i(TAG, "value of backup :: " + value);

        boolean watchfaceLoaded = isWatchfacesLoaded(currentWVDevice);
        // The backup row is enabled only once watch faces have loaded; the receiver's
        // preview-received branch can enable it later.
        changeBackupLayout(watchfaceLoaded);
        
        boolean bIsBackupAvailable = HostManagerInterface.getInstance().isBackupAvailable(currentWVDevice);
		
        // The restore row needs both PREF_BACKUP_DONE equal to "true" and isBackupAvailable. The
        // constant-first equals also handles a null preference.
        if("true".equals(value) && bIsBackupAvailable) {
            Log.i(TAG, "backup is present so enabling the restore button");
            changeRestoreLayout(true);
        } else {
            Log.i(TAG, "there is no backup present so disabiling the restore button backup = " + value + " backupAvailable = " + bIsBackupAvailable);
            changeRestoreLayout(false);		
            // With no usable backup, both time preferences are set to "", so
            // updateRestoreAndBackupTime below shows the two "no information" strings. For
            // example, a null PREF_BACKUP_DONE disables restore and blanks both times.
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", "");
            HostManagerInterface.getInstance().updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_restore_time", "");
        }
        // Resuming always releases the busy guard, even if an operation started before the pause
        // is still running.
        mIsIdleNow = true;

        updateRestoreAndBackupTime();
        updateText();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught and logged here.
        try {
            if (mReceiver != null) {
                Log.i(TAG, "inside onDestroy() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }

        // The receiver is gone, so no completion broadcast can end the progress thread's loop.
        mBackupProgress = false;
        mContext = null;

        if (mBackupRestoreBackupNow != null) {
            mBackupRestoreBackupNow.setOnClickListener(null);
            mBackupRestoreBackupNow = null;
        }

        if (mBackupRestoreRestoreNow != null) {
            mBackupRestoreRestoreNow.setOnClickListener(null);
            mBackupRestoreRestoreNow = null;
        }
        // Detaching the handler stops restore messages from reaching this fragment once it is torn
        // down.
        HostManagerInterface.getInstance().setRestoreListener(null);

        if (bakupNowCommonDialog != null) {
            Log.i(TAG, "making bakupNowCommonDialog NULL");
            // A backup dialog still on screen means work was pending, so both flags are reset
            // before it is cancelled.
            if (bakupNowCommonDialog.isShowing()) {
                mBackupProgress = false;
                mIsIdleNow = true;
                bakupNowCommonDialog.cancel();
            }
            bakupNowCommonDialog = null;
        }

        if (mRestoreCommonDialog != null) {
			Log.i(TAG, "making mRestoreCommonDialog NULL");
            if (mRestoreCommonDialog.isShowing()) {
                mIsIdleNow = true;
                mRestoreCommonDialog.cancel();
            }
            mRestoreCommonDialog = null;
        }

        if (restoreNowCommonDialog != null) {
            Log.i(TAG, "making restoreNowCommonDialog NULL");
            if(restoreNowCommonDialog.isShowing()) {
                restoreNowCommonDialog.cancel();
            }
            restoreNowCommonDialog = null;
        }

        super.onDestroy();
    }

    /**
     * For each preference: null leaves the label unchanged, an empty string shows the "no
     * information" text, and any other value is parsed with Long.valueOf and formatted by
     * HostManagerUtils.getStringTime. A non-numeric value would throw NumberFormatException.
     */
    private void updateRestoreAndBackupTime(){
        String device = HostManagerUtils.getCurrentDeviceID(mContext);
        String valueBackup = HostManagerInterface.getInstance().getPreference(device, "last_backup_time");
        String valueRestore = HostManagerInterface.getInstance().getPreference(device, "last_restore_time");

        if (valueBackup != null) {
            if (valueBackup.length() == 0){
                backupTimeTV.setText(getString(R.string.bnr_backup_no_information));
            }else{
                backupTimeTV.setText(HostManagerUtils.getStringTime(mContext, Long.valueOf(valueBackup)));
            }
        }

        if (valueRestore != null) {
            if (valueRestore.length() == 0){
                restoreTimeTV.setText(getString(R.string.bnr_restore_no_information));
            }else{
                restoreTimeTV.setText(HostManagerUtils.getStringTime(mContext, Long.valueOf(valueRestore)));
            }
        }
    }

    /**
     * Builds one CommonDialog chosen by dialogType, and ignores unknown types. The two
     * confirmation dialogs are kept in fields so the click handlers and onDestroy can cancel them;
     * the error dialogs live in final locals that their own OK listeners dismiss.
     */
    protected void alertDialogForConfirmation(View v, int dialogType) {
        switch (dialogType) {
            case ALERT_DIALOG_TYPE_LOCAL_BACKUP:
                bakupNowCommonDialog = new CommonDialog(mContext, 1, 0, 3);
                bakupNowCommonDialog.createDialog();

                bakupNowCommonDialog.setTitle(getString(R.string.cloud_backup_restore_backup_now));
                bakupNowCommonDialog.setMessage(getString(R.string.gear2_backup_confirm_text));

                bakupNowCommonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK marks the screen busy and starts the backup before closing the
                        // confirmation.
                        mIsIdleNow = false;
                        onClickBackupResoreBackupNow(v);
                        bakupNowCommonDialog.dismiss();
                    }
                });

                bakupNowCommonDialog.setCancelBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bakupNowCommonDialog.cancel();
                    }
                });
                break;
            case ALERT_DIALOG_TYPE_LOCAL_RESTORE:
                restoreNowCommonDialog = new CommonDialog(mContext, 1, 0, 3);
                restoreNowCommonDialog.createDialog();

                restoreNowCommonDialog.setTitle(getString(R.string.cloud_backup_restore_restore_now));
                restoreNowCommonDialog.setMessage(getString(R.string.gear2_restore_confirm_text));

                restoreNowCommonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK marks the screen busy and starts the restore before closing the
                        // confirmation.
                        mIsIdleNow = false;
                        onClickBackupResoreRestoreNow(v);
                        restoreNowCommonDialog.dismiss();
                    }
                });

                restoreNowCommonDialog.setCancelBtnListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        restoreNowCommonDialog.cancel();
                    }
                });

                break;
            case ALERT_DIALOG_TYPE_CLOUD_UNKNOWN_ERROR_DURING_BACKUP:
                final  CommonDialog dialog = new CommonDialog(mContext, 1, 0, 1);
                dialog.createDialog();

                // Not cancellable, so the user has to acknowledge the error with OK.
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.cloud_backup_error));
                dialog.setMessage(getString(R.string.backup_not_done));
                dialog.setTextToOkBtn(getString(R.string.ok));
                dialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;

            case ALERT_DIALOG_TYPE_LOCAL_ERROR_RESTORE_FAIL:
                final  CommonDialog cDialog = new CommonDialog(mContext, 1, 0, 1);
                cDialog.createDialog();

                cDialog.setCancelable(false);
                cDialog.setTitle(getString(R.string.error_occurred));
                cDialog.setMessage(getString(R.string.restore_some_error));
                cDialog.setTextToOkBtn(getString(R.string.restore_try_again));
                cDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// The OK button on this failure dialog is a retry: it marks the screen
						// busy and starts a new restore straight away.
						mIsIdleNow = false;
						onClickBackupResoreRestoreNow(null);
                        cDialog.dismiss();
                    }
                });
                break;

            case ALERT_DIALOG_TYPE_LOCAL_RESTORE_FAIL:
                // Closes the restore progress and confirmation dialogs before
                // restoreNowCommonDialog is replaced, so neither is left showing behind the
                // failure message.
                if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                    mRestoreCommonDialog.dismiss();
                }
                if (restoreNowCommonDialog != null && restoreNowCommonDialog.isShowing()) {
                    restoreNowCommonDialog.dismiss();
                }
                restoreNowCommonDialog = new CommonDialog(mContext, 1, 0, 1);
                restoreNowCommonDialog.createDialog();

                restoreNowCommonDialog.setTitle(getString(R.string.status_coundnt_restore_title));
                restoreNowCommonDialog.setMessage(getString(R.string.message_couldnt_restore_data));
                restoreNowCommonDialog.setCanceledOnTouchOutside(false);

                restoreNowCommonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreNowCommonDialog.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds the description texts from feature flags and from last_backup_time. It looks the
     * views up through the activity, so it needs the layout to be attached.
     */
    private void updateText() {
        String deviceName = HostManagerUtils.getCurrentDeviceID(mContext);
        String value = HostManagerInterface.getInstance().getPreference(deviceName, "last_backup_time");

        TextView exceptions = (TextView) getActivity().findViewById(
                R.id.BackupRestoreDescriptionExceptions);
        TextView bottom_string1 = (TextView) getActivity().findViewById(
                R.id.BackupRestoreDescriptionBottomString1);
        TextView bottom_string2 = (TextView) getActivity().findViewById(
                R.id.BackupRestoreDescriptionBottomString2);

        boolean RC = Utilities.isSupportFeatureWearable(deviceName, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS);
        boolean AL = Utilities.isSupportFeatureHost(GlobalConst.DEVICE_FEATURE_HOST_AUTOLOCK);
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

        // Builds the list of excluded items. For example, with both features supported, excelp
        // becomes the remote-connection text, ", ", then the auto-lock text; with neither, it
        // stays empty.
        String excelp = "";

        if (RC) {
            excelp += getString(R.string.bnr_except_remoteconnection);
        }

        if (AL) {
            if (!TextUtils.isEmpty(excelp)) {
                excelp += ", ";
            }

            excelp += getString(R.string.bnr_except_autolock);
        }

        // A non-empty exclusion list is formatted into bnr_except together with
        // gear2_text_import3; otherwise only gear2_text_import3 follows the " - " prefix.
        exceptions.setText(" - "+ (!TextUtils.isEmpty(excelp) ? getString(R.string.bnr_except, getString(R.string.gear2_text_import3), excelp) : getString(R.string.gear2_text_import3)));

        // Once a backup time exists, two bottom lines are shown (restore hint and duration hint);
        // without one, a single backup-duration line is shown and the second view is hidden.
        if (value != null && !value.isEmpty()) {
            bottom_string1.setText((R.string.bnr_select_restore_to_restore_current_backup));
            bottom_string2.setText(R.string.bnr_backing_up_or_restoring_may_take_some_time);
            bottom_string2.setVisibility(View.VISIBLE);
        } else {
            bottom_string1.setText((R.string.bnr_backing_up_data_may_take_some_time));
            bottom_string2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the same drawable for every device; mConnBTAddrss is only written to the log.
     */
    private int getNotificationIcon() {
        Log.w(TAG, "getNotificationIcon starts for device [" + mConnBTAddrss + "]");

        int resId = R.drawable.quickpanel_ic_volt_conncected;

        Log.w(TAG, "getNotificationIcon ends [" + resId + "]");
        return resId;
    }

    public void onClickBackupResoreBackupNow(View v) {

    	// In debuggable builds, a tap is ignored while the backup label shows the backing-up text
    	// or the restore label contains the restoring text. Any exception from these checks is
    	// logged and does not block the backup.
    	try {
			if (backupTimeTV.getText().equals(getString(R.string.backing_up)) && Utilities.DEBUGGABLE()) {
				return;
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}

		try {
			if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring)) && Utilities.DEBUGGABLE()) {
				return;
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}
		
        Log.w(TAG, "onClickBackupResoreBackupNow -------->");
        // The progress dialog is launched before the backup request, so mBackupProgress is already
        // true when the completion broadcast clears it.
        launchProgressDialog();
        doLocalBackup("");        
    }


    public void onClickBackupResoreRestoreNow(View v) {
		// Same debuggable-build guards as the backup path. Exceptions are logged and never stop
		// the restore.
		try {
			if (backupTimeTV.getText().equals(getString(R.string.backing_up)) && Utilities.DEBUGGABLE()) {
				return;
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}

		try {
			if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring)) && Utilities.DEBUGGABLE()) {
				return;
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
		}

        doLocalRestore();        
    }

    private void doLocalBackup(String backupName) {
        Log.i(TAG, "doLocalBackup Type :" + backupName + ":");

        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);
        // The device ID is refreshed before each request. The type 2 passed here matches the
        // local-backup type that the receiver checks in the completion broadcast.
        HostManagerInterface.getInstance().backupWearable(mConnBTAddrss, backupName, 2);
    }

    private void doLocalRestore() {

        // mRestoreOn is set before the restore starts, so UIHandler accepts the first progress
        // message. A restore dialog left from an earlier run is shown again.
        mRestoreOn = true;
        if(mRestoreCommonDialog != null) {
            mRestoreCommonDialog.show();
            
        }
        HostManagerInterface.getInstance().startSystemRestore(0);
        // The listener is registered right after startSystemRestore; from then on, progress and
        // completion arrive as Messages on mUIHandler.
        HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
    }

    /**
     * Walks the tree depth-first and appends the absolute path of each regular file. A null
     * listFiles result is skipped, and a path that is neither a file nor a directory adds nothing.
     * The list is not cleared here, so callers clear it first.
     */
    void readFilesList(String path) {

        File root = new File(path);
        if (root.isFile()) {
            Log.i(TAG, "file=" + root.getAbsolutePath());
            mFilesList.add(root.getAbsolutePath());

        } else if (root.isDirectory()) {
            File[] listFile = root.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    readFilesList(listFile[i].getAbsolutePath());
                }
            }
        }
    }

    public void prepareRestoreProgressDialog(){
        // Creates a fresh dialog on each call, replacing any earlier one. createDialog runs only
        // if the new dialog is not already showing.
        mRestoreCommonDialog = new RestoreCommonDialog(mContext);

        if(!mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.createDialog();
        }
    }

    protected void onProgressUpdate(int value, String desc) {
        // Progress only moves forward. For example, with the bar at 40, an update of 35 is dropped
        // and an update of 60 moves both the bar and the text to 60.
        if(mRestoreCommonDialog.getProgress() < value){
            mRestoreCommonDialog.updateProgressOnProgressBar(value);
            mRestoreCommonDialog.updateProgressOnTextView(value);
        }
    }

    public void launchProgressDialog() {
        // Final, so the background thread can dismiss this dialog; no field holds it.
        final CommonDialog progressDialog = new CommonDialog(mContext, 1, 4, 4);
        progressDialog.createDialog();
        progressDialog.setTitle(getString(R.string.bnr_bakcup_title));
        progressDialog.setMessage(getString(R.string.bnr_backup));
        // Set before the thread starts, so the loop cannot see a stale false and dismiss the
        // dialog at once.
        mBackupProgress = true;

        // Keep the progress dialog up until the backup-complete broadcast clears the flag
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mBackupProgress) {
                    }
                } catch (Exception e) {
                }
                progressDialog.dismiss();
            }
        }, "THR:HMBackup").start();
    }

    /**
     * Dialog type codes that alertDialogForConfirmation switches on; they only need to be distinct
     * from one another.
     */
    static final int ALERT_DIALOG_TYPE_LOCAL_BACKUP = 0;
    static final int ALERT_DIALOG_TYPE_LOCAL_RESTORE = 1;
    static final int ALERT_DIALOG_TYPE_CLOUD_UNKNOWN_ERROR_DURING_BACKUP = 4;
    static final int ALERT_DIALOG_TYPE_LOCAL_ERROR_RESTORE_FAIL = 3;
    static final int ALERT_DIALOG_TYPE_LOCAL_RESTORE_FAIL = 14;

    class UIHandler extends Handler {
        /**
         * Holds the fragment weakly; when it has been collected, handleMessage skips every case.
         */
        private final WeakReference<HMBackupRestoreActivity> mActivity;

         public UIHandler(HMBackupRestoreActivity activity) {
            mActivity = new WeakReference<HMBackupRestoreActivity>(activity);
         }

        @Override
        public void handleMessage(Message msg) {
            HMBackupRestoreActivity activity = mActivity.get();
            if (activity != null) {

            switch (msg.what) {
            case MSG_BACKUP_INTENT_RECEIVED:
                Bundle bundle = msg.getData();
                String msgg = bundle.getString("EXTRAS_SYSTEM_BACKUP_LOCATION");
                activity.mFilesList.clear();
                activity.readFilesList(msgg);
                break;
             // restore progress
             case HostManagerInterface.RESTORE_SETTINGS_PROGRESS_UPDATE:
                if (activity.mRestoreOn){
                    Bundle cloudBundle = msg.getData();

                    String desc = cloudBundle.getString("desc");
                    int progress = cloudBundle.getInt("progress");

                    // Progress -1 with desc "Error" marks a failed restore: the retry dialog is
                    // shown and the listener detached. desc must be non-null for this check.
                    if (desc.equals("Error") && progress == -1){
                        mIsIdleNow = true;
                        activity.alertDialogForConfirmation(null,
                                ALERT_DIALOG_TYPE_LOCAL_ERROR_RESTORE_FAIL);
                        Log.i(TAG, "Restore Failed.");
                        mIsIdleNow = true;
                        HostManagerInterface.getInstance().setRestoreListener(null);
                        break;
                    }

                    // If the restore dialog is showing, the progress is forwarded to it.
                    // Otherwise, any value below 100 creates the dialog if needed and shows it.
                    // For example, a first message with progress 10 opens the dialog, and later
                    // messages move its bar; a 100 arriving while no dialog is showing opens
                    // nothing.
                    if (activity.mRestoreCommonDialog != null && activity.mRestoreCommonDialog.isShowing()){
                        activity.onProgressUpdate(progress, desc);
                    }
                    else if(progress < 100){
                        if(activity.mRestoreCommonDialog == null) {
                            prepareRestoreProgressDialog();
                        }

                        if(activity.mRestoreCommonDialog != null) {
                            activity.mRestoreCommonDialog.show();
                        }else{
                            Log.i(TAG, "activity.mRestoreCommonDialog is null");
                        }
                    }
                }
                break;
            // restore complete
            case HostManagerInterface.RESTORE_COMPLETE:
                // On completion the dialog is closed and the guard released. The labels are then
                // refreshed from the preferences, the listener detached and mRestoreOn cleared,
                // before the toast and the G024 log.
                if(mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                    mRestoreCommonDialog.dismiss();
                }

                mIsIdleNow = true;
                updateRestoreAndBackupTime();
                updateText();
				Log.i(TAG, "Restore Completed.");
				HostManagerInterface.getInstance().setRestoreListener(null);
				mRestoreOn = false;
				Toast.makeText(getActivity().getBaseContext(), getText(R.string.bnr_restored), Toast.LENGTH_LONG).show();
                LoggerUtil.insertLog(mContext, "G024");
                break;
              }
            }
          }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and re-attaching rebuilds this fragment's view for the new configuration.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        updateText();
    }

    /**
     * Looks up the key "<device type>_isFileLoaded" in the watch-face preference file for this
     * wearable; any non-empty value counts as loaded, and null or "" counts as not loaded.
     */
    private boolean isWatchfacesLoaded(String wearable){
        String device = HostManagerUtils.getDeviceType(wearable);
        String file = device+"_isFileLoaded";
        String bFileLoded = HostManagerInterface.getInstance()
                .getPreferenceWithFilename(wearable, GlobalConst.WATCH_FACE_PREF, file);
        return bFileLoded != null && !bFileLoded.isEmpty();
    }

     @Override
        public void closeScreen() {
            Log.i(TAG, "closeScreen");
            // When the screen was opened from the info tab, the about-device screen is started
            // before this activity finishes.
            if(HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
                Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
            }
            getActivity().finish();
        }
}
