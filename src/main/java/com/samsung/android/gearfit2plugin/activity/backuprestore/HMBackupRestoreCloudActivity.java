/*
 * Screen fragment that lets the user back up the connected wearable's settings to cloud storage,
 * restore them, and switch automatic cloud backup on or off. On start it shows backup info cached
 * in per-device preferences or, when Wi-Fi or mobile data is up, asks the host manager for fresh
 * info. Answers, restore progress and errors come back as Messages on UIHandler, while backup
 * completion and restore failure arrive as broadcasts on mReceiver. Both paths update the shared
 * state (mStatus, isRestoring, isBackingup, mBackupProgress) and then redraw through
 * setupCloudBackupLayout, updateRestoreAndBackupTime and updateText. Background threads poll the
 * volatile mBackupProgress flag and close progress dialogs or spinners once a result clears it.
 */
package com.samsung.android.gearfit2plugin.activity.backuprestore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.activity.setting.HMAboutDeviceActivity;
import com.samsung.android.gearfit2plugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearfit2plugin.activity.tips.setting.TipsSetting;
import com.samsung.android.gearfit2plugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearfit2plugin.commonui.CommonDialog;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.gearfit2plugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.br.BackupRestoreManager;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the action bar listener in customizeActionBar, so the host calls closeScreen
 * on this fragment.
 */
public class HMBackupRestoreCloudActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {
    public static final String TAG = HMBackupRestoreCloudActivity.class.getSimpleName();
    /**
     * Message code for a backup-location message; UIHandler handles it by collecting every file
     * under the given path into mFilesList.
     */
    public static final int MSG_BACKUP_INTENT_RECEIVED = 1;
    /**
     * Set from getActivity() in onCreateView and again in onStart, and cleared in onDestroy, so it
     * is only valid between those calls.
     */
    private Context mContext;
    /**
     * Device id of the current wearable, read once in onCreateView; it keys every preference read
     * and write on this screen and the connection check.
     */
    private String mConnBTAddrss;
    private SettingDoubleTextWithSwitchItem mAutoBackupSetting;
    private RelativeLayout mBackupRestoreBackupNow, mBackupRestoreRestoreNow;
    /**
     * Volatile because worker threads started by launchProgressDialog and
     * launchProgressCloudDataUpdate spin on it; setting it false from the UI thread is what
     * releases them.
     */
    private volatile boolean mBackupProgress = false;
    private boolean isJapanModel = false;
    private boolean isUSModel = false;
    /**
     * True from the moment a restore is started or resumed until completion, failure or an error
     * message; UIHandler uses it to decide whether progress and error messages apply.
     */
    private boolean isRestoring = false;
    /**
     * Set by doCloudBackup so that a later SCLOUD_DATA_RECEIVED error is reported as a backup
     * error; cleared when a cloud backup result or error arrives.
     */
    private boolean isBackingup = false;
    /**
     * Filled only by readFilesList, and cleared before each refill on MSG_BACKUP_INTENT_RECEIVED.
     */
    private final ArrayList<String> mFilesList = new ArrayList<String>();
    /**
     * Preference file name under which the last cloud backup record is stored per device id.
     */
    private static final String BACKUP_SCLOUD_SETTINGS = "backupSCloudSettings";
    private TextView backupTimeTV, restoreTimeTV, backupText, restoreText;
    private ProgressBar restorePB,backupPB;
    /**
     * Last known cloud backup record; null means no backup is known, which keeps the restore
     * button disabled and the times showing "no information".
     */
    private CloudBackupInfo mCloudBackupInfo = null;
    /**
     * Holds a RequestStatus value for the backup-info request; SUCCESS is required before
     * setupCloudBackupLayout enables either button.
     */
    private int mStatus = 0;
    private RestoreCommonDialog mRestoreCommonDialog;
    /**
     * Last accepted restore stage, app counts and description; onProgressUpdate keeps them so
     * stale or out-of-order updates can be dropped or replaced.
     */
    private int mCurrentRestoreStage = 0, mAppCnt = 0, mAppNum = 0;
    private String mDesc = "";
    private CommonDialog bakupNowCommonDialog;
    private CommonDialog restoreNowCommonDialog;

    /**
     * Error codes passed to alertDialogForConfirmation; each one selects a title and body pair of
     * string resources.
     */
    private static final int SA_NO_NETWORK = 301;
    private static final int SA_SSL_ERROR = 302;
    private static final int SA_AUTH_TOKEN_EXPIRED = 402;
    private static final int SA_INTERNAL_ERROR = 401;
    private static final int SA_UPGRADE_PROCESS = 203;

    /**
     * Screen-local codes, chosen here and not received from the host, for network and
     * disconnection errors during backup or restore.
     */
    private static final int NETWORK_BACKUP_ERROR = 10;
    private static final int NETWORK_RESTORE_ERROR = 11;

    private static final int GEAR_RESTORE_DISCONNECTED_ERROR = 12;
    private static final int GEAR_BACKUP_DISCONNECTED_ERROR = 13;
    private static final int GEAR_RESTORE_UNKNOWN_ERROR = 14;

    /**
     * Kept so onDestroy can dismiss a data-connection prompt that is still open.
     */
    private DataConnectionDialog mDataConnectionDialog = null;

    /**
     * Created once by createGDPRErrorDialog and reused on later errors, so at most one such dialog
     * exists at a time.
     */
    private CommonDialog mGDPRErrorDialog = null;

    /**
     * Progress of the backup-info request stored in mStatus.
     */
    private static class RequestStatus {
        public static final int NONE = 0;
        public static final int SUCCESS = 1;
        public static final int FAILURE = -1;
        public static final int PROGRESS = 2;
    }

    /**
     * Values compared with HostManagerInterface.getCurrentBNRState() to refuse a new backup or
     * restore while another one runs.
     */
    private static class STATE {
        public static final int IDLE = 0;
        public static final int BACKUP = 2;
        public static final int RESTORE = 3;
        public static final int GET_DATA = 4;
    }

    /**
     * Handed to the host through setRestoreListener; the host posts restore progress, completion
     * and cloud info messages to it.
     */
    private final UIHandler mUIHandler = new UIHandler(this);

    /**
     * Runs on the thread whose Looper was current at construction, here the UI thread, so it can
     * touch views directly.
     */
    class UIHandler extends Handler {
        /**
         * The weak reference lets a queued message find that the fragment is gone and be dropped
         * instead of being handled.
         */
        private final WeakReference<HMBackupRestoreCloudActivity> mActivity;

        public UIHandler(HMBackupRestoreCloudActivity activity) {
            mActivity = new WeakReference<HMBackupRestoreCloudActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HMBackupRestoreCloudActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The location extra names either one file or a directory; readFilesList walks the
                // directory recursively.
                case MSG_BACKUP_INTENT_RECEIVED: {
                    final String path = msg.getData().getString(
                            "EXTRAS_SYSTEM_BACKUP_LOCATION");
                    activity.mFilesList.clear();
                    activity.readFilesList(path);
                    break;
                }
                case HostManagerInterface.RESTORE_SETTINGS_PROGRESS_UPDATE: {
                    Bundle receivingData = msg.getData();
                    String desc = receivingData.getString("desc");
                    int progress = receivingData.getInt("progress");
                    int stage = receivingData.getInt("stage");
                    int app_cnt = receivingData.getInt("app_count");
                    int app_num = receivingData.getInt("app_number");

                    // Progress messages are ignored unless this screen started or resumed a
                    // restore.
                    if (activity.isRestoring) {
                        // The host signals a failed restore with desc "Error" and progress -1; the
                        // dialog is closed, the listener removed and the generic restore-failed
                        // dialog shown.
                        if (desc.equals("Error") && progress == -1) {
                            if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                                mRestoreCommonDialog.dismiss();
                            }
                            HostManagerInterface hmInt = HostManagerInterface.getInstance();
                            hmInt.setRestoreListener(null);
                            isRestoring = false;
                            activity.alertDialogForConfirmation(GEAR_RESTORE_UNKNOWN_ERROR);
                            hmInt.setRestoreListener(null);
                        } else {
                            // With the progress dialog showing, the update is applied;
                            // onProgressUpdate may still drop it if it is older than what is
                            // already shown.
                            if (activity.mRestoreCommonDialog != null && activity.mRestoreCommonDialog.isShowing()) {
                                activity.onProgressUpdate(progress, desc, stage, app_cnt, app_num);
                            } else {
                                // If the dialog is not showing, it is only reopened while progress
                                // is below 100, so a late final update does not bring up a dialog
                                // that would then stay open; this message's own percent is not
                                // applied, the next update will be.
                                if (progress < 100) {
                                    if (activity.mRestoreCommonDialog == null) {
                                        prepareRestoreProgressDialog();
                                    }
                                    if (activity.mRestoreCommonDialog != null) {
                                        activity.mRestoreCommonDialog.show();
                                    } else {
                                        Log.i(TAG, "activity.mRestoreCommonDialog is null");
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Restore finished: close the dialog, refresh times and texts, and stop receiving
                // restore messages before the success toast.
                case HostManagerInterface.RESTORE_COMPLETE: {
                    if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                        mRestoreCommonDialog.dismiss();
                    }
                    updateRestoreAndBackupTime();
                    updateText();
                    Log.i(TAG, "Restore Completed.");
                    HostManagerInterface hmInt = HostManagerInterface.getInstance();
                    hmInt.setRestoreListener(null);
                    isRestoring = false;
                    // getActivity() is not checked here, so this assumes the fragment is still
                    // attached when the message is handled.
                    Toast.makeText(getActivity().getBaseContext(), getText(R.string.bnr_restored), Toast.LENGTH_LONG).show();
                    LoggerUtil.insertLog(HMBackupRestoreCloudActivity.this.mContext, "G024");
                    break;
                }
                case HostManagerInterface.SCLOUD_DATA_RECEIVED: {
                    Log.i(TAG, "MSG_SCLOUD_BACKUP_INFO_RECEIVED, mStatus: " + mStatus);
                    Bundle bundle = msg.getData();
                    CloudBackupInfo cloudInfo = bundle.getParcelable("backupToRestore");
                    Log.i(TAG, "cloudInfo: " + cloudInfo);
                    // PROGRESS means this message answers the info request sent from onStart; the
                    // other branches treat it as the outcome of a restore or backup this screen
                    // started.
                    if (mStatus == RequestStatus.PROGRESS) {
                        mCloudBackupInfo = cloudInfo;
                        // A null record or error code 0 both count as success; only a non-null
                        // record is cached, so "no backup yet" is not stored and the request is
                        // sent again on the next start.
                        if (mCloudBackupInfo == null || (mCloudBackupInfo == null || mCloudBackupInfo.getErrorCode() == 0)) {
                            mStatus = RequestStatus.SUCCESS;
                            if (mCloudBackupInfo != null) {
                                saveCloudBackupInfoToSharedPreferences(cloudInfo);
                            }
                        } else {
                            mStatus = RequestStatus.FAILURE;
                            int errorCode = mCloudBackupInfo.getErrorCode();
                            // Each error code below picks its own feedback; codes without a case
                            // fall through to alertDialogForConfirmation, which shows a dialog
                            // only for codes it knows and shows nothing otherwise.
                            if(errorCode == 33000) {
                               alertDialogForConfirmation(-1);
                            }
                            else if(errorCode == 19012) {
                                // The dormant-account message has regional variants; Japan is
                                // checked before the US, so a device matching both gets the Japan
                                // text.
                                String toastMsg = getString(R.string.cloud_dormant_mode_error_backup);
                                if (isJapanModel) {
                                    toastMsg = getString(R.string.cloud_dormant_mode_error_backup_jp);
                                } else if(isUSModel) {
                                    toastMsg = getString(R.string.cloud_dormant_mode_error_backup_us);
                                }
                                showToast(toastMsg);
                            } else if(errorCode == 101902) {//GDPR
                                createGDPRErrorDialog();
                            }
                            else{
                                alertDialogForConfirmation(errorCode);
                            }
                        }
                    } else if (isRestoring) {
                        // No error during a restore means the restore is still running, so nothing
                        // changes until RESTORE_COMPLETE or a progress error arrives.
                        if (cloudInfo == null || (cloudInfo != null && cloudInfo.getErrorCode() == 0)) {
                            // Waiting for restore to  complete
                        } else {
                             Log.i(TAG, "Show error restoring");
                            if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
                                mRestoreCommonDialog.dismiss();
                            }
                            // Error 101902 has its own dialog, whose close button finishes the
                            // activity; any other error shows the generic cloud restore error.
                            if (cloudInfo.getErrorCode() == 101902){
                                createGDPRErrorDialog();
                            } else {
                                alertDialogForConfirmation(NETWORK_RESTORE_ERROR);
                            }

                            isRestoring = false;
                        }
                    } else if (isBackingup) {
                         Log.i(TAG, "Show error backing up");
                        // isBackingup is cleared even when the message carries no error, so the
                        // flag lasts for only one message.
                        if (cloudInfo != null && cloudInfo.getErrorCode() != 0) {

                            if (cloudInfo.getErrorCode() == 101902){
                                createGDPRErrorDialog();
                            } else {
                                alertDialogForConfirmation(NETWORK_BACKUP_ERROR);
                            }
                        }
                        isBackingup = false;
                    }
                    // Every branch ends here: clearing the flag stops the spinner and dialog
                    // threads, and the layout is redrawn from the new mStatus and
                    // mCloudBackupInfo.
                    mBackupProgress = false;
                    setupCloudBackupLayout();
                    break;
                }
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.setting_backup_restore2);
        mActionBarHelper.setActionBarListener(HMBackupRestoreCloudActivity.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        mContext = getActivity();
        mConnBTAddrss = HostManagerUtils.getCurrentDeviceID(mContext);
        View rootView = inflater.inflate(R.layout.activity_hostmanager_backup_restore_cloud_activity, container, false);

        // If the host already runs a restore, for example after the screen was closed and
        // reopened, the handler attaches again and a generic progress dialog is shown until the
        // next progress update fills in the stage.
        boolean isRestoreOngoing = HostManagerInterface.getInstance().getIsRestoreInProgress();
        Log.i(TAG, "onCreateView() - isRestoreOngoing : " + isRestoreOngoing);
        if (isRestoreOngoing) {
            HostManagerInterface hmInt = HostManagerInterface.getInstance();
            hmInt.setRestoreListener(mUIHandler);
            prepareRestoreProgressDialogOnCreate();
            isRestoring = true;
            if (mRestoreCommonDialog != null) {
                mRestoreCommonDialog.show();
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_SYSTEM_BACKUP_COMPLETE);
        filter.addAction(Constant.ACTION_SYSTEM_SCLOUD_GM_BACKUP_COMPLETE);
        filter.addAction(Constant.ACTION_APP_BACKUP_COMPLETE);
        filter.addAction(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED);

        // The clock-preview action is only used to enable the backup button once the wearable's
        // watch faces have loaded.
        filter.addAction("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE");

        getActivity().registerReceiver(mReceiver, filter,
                GlobalConst.ACCESS_UNIFIED_HOST_MANAGER_PERM, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        mContext = getActivity();
        backupTimeTV = (TextView) getActivity().findViewById(R.id.tv_backup_time);
        restoreTimeTV = (TextView) getActivity().findViewById(R.id.tv_restore_time);
        backupText = (TextView) getActivity().findViewById(R.id.tv_backup);
        restoreText = (TextView) getActivity().findViewById(R.id.tv_restore);
        restorePB = (ProgressBar) getActivity().findViewById(R.id.progressbar_restore);
        backupPB = (ProgressBar) getActivity().findViewById(R.id.progressbar_backup);
        // The tint uses a color-matrix filter on the spinner drawables and is applied only from
        // API 21 up.
        if (restorePB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColorFilter(mContext.getResources().getColor(R.color.progressbar_color), restorePB.getIndeterminateDrawable());
        }
        if (backupPB != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColorFilter(mContext.getResources().getColor(R.color.progressbar_color), backupPB.getIndeterminateDrawable());
        }

        mBackupRestoreBackupNow = (RelativeLayout) getActivity().findViewById(R.id.BackupRestoreBackupNowLayout);
        // A tap first cancels a stale confirmation dialog, then needs a live connection; when
        // disconnected the user gets the backup-disconnected error instead.
        mBackupRestoreBackupNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bakupNowCommonDialog != null && bakupNowCommonDialog.isShowing()) {
                    Log.i(TAG, "bakupNowCommonDialog is showing so cancel the old dialog");
                    bakupNowCommonDialog.cancel();
                }

                if(isBTConnected(mConnBTAddrss)) {
                    onClickBackupRestoreBackupNow(null);
                } else {
                    alertDialogForConfirmation(GEAR_BACKUP_DISCONNECTED_ERROR);
                }
            }
        });

        mBackupRestoreRestoreNow = (RelativeLayout) getActivity().findViewById(R.id.BackupRestoreRestoreNowLayout);
        // Same flow as the backup button, with the restore-disconnected error when there is no
        // connection.
        mBackupRestoreRestoreNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restoreNowCommonDialog != null && restoreNowCommonDialog.isShowing()) {
                    Log.i(TAG, "restoreNowCommonDialog is showing so cancel the old dialog");
                    restoreNowCommonDialog.cancel();
                }
                if(isBTConnected(mConnBTAddrss)) {
                    onClickBackupRestoreRestoreNow(null);
                } else {
                    alertDialogForConfirmation(GEAR_RESTORE_DISCONNECTED_ERROR);
                }
            }
        });
        mAutoBackupSetting = (SettingDoubleTextWithSwitchItem) getActivity().findViewById(R.id.auto_cloud_backup);
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        // The preference is stored as the text "true" or "false"; a missing value parses to false.
        boolean autoBackup = Boolean.parseBoolean(hmInt.getPreference(mConnBTAddrss, "auto_cloud_backup"));
        mAutoBackupSetting.setChecked(autoBackup);
        mAutoBackupSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item does not flip itself, so the click handler flips the check, saves the
                // new value and tells the host to switch automatic backup.
                boolean changedState = !mAutoBackupSetting.isChecked();
                mAutoBackupSetting.setChecked(changedState);
                HostManagerInterface hmInt = HostManagerInterface.getInstance();
                hmInt.updatePreference(mConnBTAddrss, "auto_cloud_backup", String.valueOf(changedState));
                hmInt.setCloudBNRAutobackup(changedState);
            }
        });
        isJapanModel = HostManagerUtils.isJapanModel(mContext);
        isUSModel = HostManagerUtils.isUSModel(mContext);
        // A cached record lets the screen draw right away as SUCCESS; otherwise, with Wi-Fi or
        // mobile data, the info is requested and spinners run until SCLOUD_DATA_RECEIVED. With
        // neither, mStatus keeps its old value and both buttons stay disabled.
        CloudBackupInfo cloudInfo = getCloudBackupInfoFromSharedPreferences();
        if (cloudInfo != null) {
            mCloudBackupInfo = cloudInfo;
            mStatus = RequestStatus.SUCCESS;
        } else if (HostManagerUtils.isWiFiConnected(mContext) || HostManagerUtils.isMobileConnected(mContext)) {
            mCloudBackupInfo = null;
            mStatus = RequestStatus.PROGRESS;
            launchProgressCloudDataUpdate();
            hmInt.getCloudBNRInfo();
            // The listener is registered after the request is sent; the answer arrives as a
            // Message, so it waits in the handler's queue instead of being lost.
            hmInt.setRestoreListener(mUIHandler);
        }
    }

    /**
     * Disabled rows stay visible but are dimmed to 37 percent opacity; the same pattern is used
     * for restore below.
     */
    private void changeBackupLayout(final boolean enable) {
        Log.i(TAG, " changeBackupLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreBackupNow.setEnabled(true);
            backupTimeTV.setAlpha(1.0f);
            backupText.setAlpha(1.0f);

        } else {
            mBackupRestoreBackupNow.setEnabled(false);
            backupTimeTV.setAlpha(0.37f);
            backupText.setAlpha(0.37f);
        }
    }

    private void changeRestoreLayout(final boolean enable) {
        Log.i(TAG, " changeRestoreLayout enable:: " + enable);
        if (enable) {
            mBackupRestoreRestoreNow.setEnabled(true);
            restoreTimeTV.setAlpha(1.0f);
            restoreText.setAlpha(1.0f);
        } else {
            mBackupRestoreRestoreNow.setEnabled(false);
            restoreTimeTV.setAlpha(0.37f);
            restoreText.setAlpha(0.37f);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        // Runs before super.onResume so the buttons reflect the latest state as soon as the screen
        // is shown; the views were bound in onStart.
        setupCloudBackupLayout();
        super.onResume();
    }

    private void setupCloudBackupLayout() {
        Log.i(TAG, "setupCloudBackupLayout() " + mStatus + " " + mConnBTAddrss);
        boolean isDeviceConnected;
        // A null or empty device id counts as disconnected without asking the connection manager.
        if (mConnBTAddrss != null && !mConnBTAddrss.isEmpty()) {
            isDeviceConnected = isBTConnected(mConnBTAddrss);
        } else {
            isDeviceConnected = false;
        }
        if (isDeviceConnected) {
            // Backup needs only a successful info request, while restore also needs a known
            // backup; for example, connected with SUCCESS and a null record gives backup enabled
            // and restore disabled.
            if (mStatus == RequestStatus.SUCCESS) {
                changeBackupLayout(true);
                changeRestoreLayout(mCloudBackupInfo != null);
                updateRestoreAndBackupTime();
            } else {
                changeBackupLayout(false);
                changeRestoreLayout(false);
                // While the request is pending or has failed, both times read "no information".
                restoreTimeTV.setText(R.string.bnr_restore_no_information);
                backupTimeTV.setText(R.string.bnr_backup_no_information);
            }
        } else {
            changeBackupLayout(false);
            changeRestoreLayout(false);
        }
        updateText();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Cleared first; callbacks that arrive later and use mContext, such as showToast, then
        // find it null.
        mContext = null;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught so teardown can go on.
        try {
            if (mReceiver != null) {
                Log.i(TAG, "inside onPause() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            // If receiver is not registered then handling exception.
            Log.i(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }
        if (mBackupRestoreBackupNow != null) {
            mBackupRestoreBackupNow.setOnClickListener(null);
            mBackupRestoreBackupNow = null;
        }
        if (mBackupRestoreRestoreNow != null) {
            mBackupRestoreRestoreNow.setOnClickListener(null);
            mBackupRestoreRestoreNow = null;
        }
        if(mDataConnectionDialog != null) {
            mDataConnectionDialog.dismiss();
            mDataConnectionDialog = null;
        }
        if (mGDPRErrorDialog != null) {
            if (mGDPRErrorDialog.isShowing()) mGDPRErrorDialog.dismiss();
            mGDPRErrorDialog = null;
        }
        // Detaching the handler stops the host from posting more restore messages to this
        // fragment.
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        hmInt.setRestoreListener(null);
        // Releases any worker thread still spinning on the flag, so its progress dialog is
        // dismissed and the thread ends.
        mBackupProgress = false;
        if (bakupNowCommonDialog != null) {
            Log.i(TAG, "making bakupNowCommonDialog NULL");
            if (bakupNowCommonDialog.isShowing()) {
                mBackupProgress = false;
                bakupNowCommonDialog.cancel();
            }
            bakupNowCommonDialog = null;
        }
        if (mRestoreCommonDialog != null) {
            Log.i(TAG, "making mRestoreCommonDialog NULL");
            if (mRestoreCommonDialog.isShowing()) {
                mRestoreCommonDialog.cancel();
            }
            mRestoreCommonDialog = null;
        }
        if (restoreNowCommonDialog != null) {
            Log.i(TAG, "making restoreNowCommonDialog NULL");
            if (restoreNowCommonDialog.isShowing()) {
                restoreNowCommonDialog.cancel();
            }
            restoreNowCommonDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Handles completion broadcasts from the host; each branch updates the shared flags that the
     * progress threads and UIHandler also use.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive:action=" + action);
            if (action != null && action.equals(Constant.ACTION_SYSTEM_BACKUP_COMPLETE)) {
                String deviceId = HostManagerUtils.getCurrentDeviceID(mContext);
                HostManagerInterface hmInt = HostManagerInterface.getInstance();
                // The stored backup time is read before this branch overwrites it, so the G022 or
                // G023 log tells whether an earlier time was recorded.
                String value = hmInt.getPreference(deviceId, "last_backup_time");
                if (value != null) {
                    if(value.length() == 0) {
                        LoggerUtil.insertLog(mContext, "G022");
                    } else {
                        LoggerUtil.insertLog(mContext, "G023");
                    }
                }

                isRestoring = false;
                // If the intent has no extras, the flag stays -1 and the local branch below still
                // runs, storing a null backup time.
                int backupFlag = -1;
                String backupTime = null;
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    backupFlag = intent.getIntExtra("BACKUP_LOCAL_OR_CLOUD", -1);
                    backupTime = intent.getStringExtra("LAST_BACKUP_TIME");

                    Log.i(TAG, "Backup Type received as: " + backupFlag);
                    Log.i(TAG, "backup time recevied as: " + backupTime);
                }
                // 4 marks a cloud backup, which is handled by the SCloud completion action
                if (backupFlag != 4) {
                    Log.i(TAG, "SYSTEM_BACKUP_LOCAL");
                    HostManagerInterface hmInt2 = HostManagerInterface.getInstance();
                    hmInt2.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", backupTime);
                    updateRestoreAndBackupTime();
                    updateText();
                    changeRestoreLayout(true);
                    TipsSetting.setFlag(mContext, true, 4);
                    mBackupProgress = false;
                }
            } else if (action != null && action.equals(Constant.ACTION_SYSTEM_SCLOUD_GM_BACKUP_COMPLETE)) {
                // The cloud result carries success, the new file id, the backup time, the
                // reinstall app count and an error code; missing extras default to false, null, 0
                // and 0.
                boolean flag = intent.getBooleanExtra("isSuccess", false);
                String fileId = intent.getStringExtra("file_id");
                String backupTime = intent.getStringExtra("LAST_BACKUP_TIME");
                int appsCount = intent.getIntExtra("appsCount", 0);
                int errorCode = intent.getIntExtra("bnr_error", 0);
                Log.i(TAG, "backup success received as: " + flag);
                Log.i(TAG, "backup time recevied as: " + backupTime);
                Log.i(TAG, "fileid recevied as: " + fileId);

                if (backupTime != null) {
                    if (backupTime.length() == 0) {
                        LoggerUtil.insertLog(HMBackupRestoreCloudActivity.this.mContext, "G022");
                    } else {
                        LoggerUtil.insertLog(HMBackupRestoreCloudActivity.this.mContext, "G023");
                    }
                }

                if (flag) {
                    HostManagerInterface hmInt3 = HostManagerInterface.getInstance();
                    hmInt3.updatePreference(HostManagerUtils.getCurrentDeviceID(mContext), "last_backup_time", backupTime);
                    long bTime;
                    // An unparsable or null time becomes 0, and the backup time view then shows
                    // whatever getStringTime makes of 0.
                    try{
                        bTime = Long.parseLong(backupTime);
                    } catch(Exception e) {
                        bTime = 0;
                    }
                    // Builds a fresh record from the broadcast with the other fields empty; the
                    // restore button enables only if mStatus is already SUCCESS, because
                    // setupCloudBackupLayout checks it.
                    mCloudBackupInfo = new CloudBackupInfo(fileId, "", "", 0L, bTime, "", "");
                    mCloudBackupInfo.setReinstallAppsCount(appsCount);
                    setupCloudBackupLayout();
                    updateRestoreAndBackupTime();
                    updateText();
                }else{
                    // A failed backup only gives feedback for error 101902; other failures just
                    // clear the flags below.
                    if(errorCode == 101902){//GDPR
                        createGDPRErrorDialog();
                    }
                }
                // Clearing the flag dismisses the backup progress dialog started in doCloudBackup.
                mBackupProgress = false;
                isBackingup = false;
            } else if (action != null && action.equals(BackupRestoreManager.ACTION_SYSTEM_RESTORE_FAILED)) {
                // Code 3 shows the dialog that offers to start the restore again.
                alertDialogForConfirmation(3);
                Log.i(TAG, "Restore Failed.");
                HostManagerInterface hmInt4 = HostManagerInterface.getInstance();
                hmInt4.setRestoreListener(null);
                isRestoring = false;
            } else if (action != null && action.equals("JSON_MESSAGE_RECEIVE_CLOCK_PREVIEW__FROM_WEARABLE")) {
                Log.i(TAG, "Watchfaces loaded");
                changeBackupLayout(true);
            }
        }
    };

    /**
     * The backup time comes from mCloudBackupInfo and the restore time from the
     * "last_restore_time" preference; a null restore preference leaves the restore text unchanged.
     */
    private void updateRestoreAndBackupTime() {
        Log.i(TAG, "updateRestoreAndBackupTime ");
        String currentDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        HostManagerInterface hmInt3 = HostManagerInterface.getInstance();
        String restoreTime = hmInt3.getPreference(currentDeviceId, "last_restore_time");
        Log.i(TAG, "updateRestoreAndBackupTime restoreTime : " + restoreTime);
        if (mCloudBackupInfo == null) {
            backupTimeTV.setText(R.string.bnr_backup_no_information);
            restoreTimeTV.setText(R.string.bnr_restore_no_information);
        } else {
            long cloudBackupTime = mCloudBackupInfo.getTime();
            Log.i(TAG, "updateRestoreAndBackupTime cloudBackupTime : " + cloudBackupTime);
            backupTimeTV.setText(HostManagerUtils.getStringTime(mContext, cloudBackupTime));
            if (restoreTime != null) {
                if (restoreTime.length() == 0) {
                    restoreTimeTV.setText(getString(R.string.bnr_restore_no_information));
                } else {
                    // The stored restore time is parsed as a long; a non-numeric value would throw
                    // NumberFormatException here.
                    restoreTimeTV.setText(
                            HostManagerUtils.getStringTime(mContext, Long.valueOf(restoreTime).longValue()));
                }
            }
        }
    }
    /**
     * Maps a code to an error dialog; codes not listed, such as an unknown server error code
     * passed straight through, show nothing.
     */
    protected void alertDialogForConfirmation(int code) {
        switch (code) {
            // -1 is also used for server error 33000 in UIHandler.
            case -1:
                showErrorDialog(getString(R.string.error_occurred),getString(R.string.sa_network_error_text));
                break;
            //Network error from SA
            case SA_NO_NETWORK:
                showErrorDialog(getString(R.string.sa_error_0301_title), getString(R.string.sa_error_0301_desc));
                break;
            case SA_SSL_ERROR:
                showErrorDialog(getString(R.string.sa_error_0302_title), getString(R.string.sa_error_0302_desc));
                break;
            case SA_INTERNAL_ERROR:
            case SA_AUTH_TOKEN_EXPIRED:
                showErrorDialog(getString(R.string.sa_error_0401_title), getString(R.string.sa_error_0401_desc));
                break;
            case SA_UPGRADE_PROCESS:
                showErrorDialog(getString(R.string.sa_error_0203_title), getString(R.string.sa_error_0203_desc));
                break;
            //Network error at backup
            case NETWORK_BACKUP_ERROR:
                showErrorDialog(getString(R.string.cloud_backup_error), getString(R.string.cloud_backup_error_body));
                break;
            case NETWORK_RESTORE_ERROR:
                showErrorDialog(getString(R.string.cloud_restore_error), getString(R.string.cloud_restore_error_body));
                break;
            case GEAR_RESTORE_DISCONNECTED_ERROR:
                showErrorDialog(getString(R.string.cloud_restore_error), getString(R.string.cloud_bnr_error_gear_disconnected));
                break;
            case GEAR_BACKUP_DISCONNECTED_ERROR:
                showErrorDialog(getString(R.string.cloud_backup_error), getString(R.string.cloud_bnr_error_gear_disconnected));
                break;
            case GEAR_RESTORE_UNKNOWN_ERROR:
                showErrorDialog(getString(R.string.status_coundnt_restore_title), getString(R.string.message_couldnt_restore_data));
                break;
            // Restore failed: offer to try again
            case 3:
                 // Unlike showErrorDialog this dialog cannot be cancelled, so the user must press
                 // the button, which starts the restore flow again and closes the dialog.
                 final CommonDialog dialog = new CommonDialog(mContext, 1, 0, 1);
                dialog.createDialog();
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.error_occurred));
                dialog.setMessage(getString(R.string.restore_some_error));
                dialog.setTextToOkBtn(getString(R.string.restore_try_again));

                dialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickBackupRestoreRestoreNow(null);
                        dialog.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-button dialog whose button only dismisses it; touches outside do not close it.
     */
    private void showErrorDialog(String title, String desc) {
        Log.i(TAG, "showErrorDialog = " + desc);
        final CommonDialog dialog = new CommonDialog(mContext, 1, 0, 1);
        dialog.createDialog();
        dialog.setTitle(title);
        dialog.setMessage(desc);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Views are looked up through the activity on each call, so this needs the fragment's view to
     * be attached.
     */
    private void updateText() {
        String currentDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        TextView tv1 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescription);
        TextView tv2 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionExceptions);
        TextView tv3 = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_watchscreen);
        TextView tv4 = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_notifications);
        TextView tv5 = (TextView) getActivity().findViewById(R.id.BackupRestoreRestoreData_downladedapps);
        TextView tvDescription1 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionBottomString1);
        TextView tvDescription2 = (TextView) getActivity().findViewById(R.id.BackupRestoreDescriptionBottomString2);

        // Each feature found adds one exclusion to the exceptions line below.
        boolean hasGmsciLuckyDraw = Utilities.isSupportFeatureWearable(currentDeviceId, GlobalConst.DEVICE_FEATURE_WEARABLE_SCS);
        boolean isAutoLockSupported = Utilities.isSupportFeatureHost(GlobalConst.DEVICE_FEATURE_HOST_AUTOLOCK);

        tv3.setText(" - " + getString(R.string.menu_home_screen));
        tv4.setText(" - " + getString(R.string.menu_notification));
        tv5.setText(" - " + getString(R.string.bnr_restore_data_downloaded_apps));

        String excptString = "";
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        // In right-to-left locales the line starts with U+202B, the right-to-left embedding mark,
        // so the leading " - " is laid out on the correct side.
        String bitStreamStr = (layoutDirection == View.LAYOUT_DIRECTION_RTL ? "\u202B" : "");
        if (hasGmsciLuckyDraw) {
            excptString += getString(R.string.bnr_except_remoteconnection);
        }

        // A comma separates the two exclusions only when both are present; with both, the
        // exclusions read "remote connection, auto lock" inside the bnr_except format.
        if (isAutoLockSupported) {
            if (!TextUtils.isEmpty(excptString)) {
                excptString += ", ";
            }
            excptString += getString(R.string.bnr_except_autolock);
        }

        // With no exclusions the plain import text is shown without the except wrapper.
        if (!TextUtils.isEmpty(excptString)) {
            excptString = bitStreamStr + " - " + getString(R.string.bnr_except, getString(R.string.gear2_text_import3), excptString);
        } else {
            excptString = bitStreamStr + " - " + getString(R.string.gear2_text_import3);
        }

        // Only the Japan and US models replace the layout's default description text.
        if (isJapanModel) {
            tv1.setText(R.string.cloud_you_can_backup_following_data_jp);
        } else if (isUSModel) {
            tv1.setText(R.string.cloud_you_can_backup_following_data_us);
        }
        tv2.setText(excptString);

        // A known backup shows the restore hint and makes the second line visible; this method
        // never hides that line again.
        if (mCloudBackupInfo != null) {
            tvDescription1.setText(R.string.bnr_select_restore_to_restore_current_backup);
            tvDescription2.setText(R.string.bnr_backing_up_or_restoring_may_take_some_time);
            tvDescription2.setVisibility(View.VISIBLE);
        } else {
            tvDescription1.setText(R.string.bnr_backing_up_data_may_take_some_time);
        }
    }

    /**
     * Entry point for the backup row and for the retry button of the data-connection dialog; the
     * argument is not used.
     */
    public void onClickBackupRestoreBackupNow(View v) {
        try {
            // The text checks stop a second request only in debuggable builds; otherwise the host
            // state check below decides.
            if (backupTimeTV.getText().equals(getString(R.string.backing_up))) {
                if (Utilities.DEBUGGABLE())
                    return;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }

        try {
            if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring))) {
                if (Utilities.DEBUGGABLE())
                    return;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }

        // Host state BACKUP or RESTORE means a backup or restore is already running, so a toast
        // explains why nothing starts.
        if (HostManagerInterface.getInstance().getCurrentBNRState() == STATE.BACKUP) {
            String toastMsg = mContext.getResources().getString(R.string.backing_up);
            showToast(toastMsg);
            return;
        } else if (HostManagerInterface.getInstance().getCurrentBNRState() == STATE.RESTORE) {
            String toastMsg = mContext.getResources().getString(R.string.cant_backup_while_restoring);
            showToast(toastMsg);
            return;
        }

        // Without Wi-Fi, and with no mobile-data prompt to offer, the request stops with a toast
        // and nothing is sent.
        boolean wifi = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean dataConnectionDailog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
        if (!wifi && !dataConnectionDailog) {
            String toastMsg = mContext.getResources().getString(R.string.cloud_nowifi_error_restore);
            showToast(toastMsg);
            return;
        }

        // When mobile data needs confirmation, OK starts the backup and retry runs this whole
        // check again.
        if(dataConnectionDailog) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doCloudBackup();
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBackupRestoreBackupNow(null);
                }
            });

            mDataConnectionDialog.showDataConnectionDialog();
        } else {
            doCloudBackup();
        }
    }

    /**
     * Mirror of the backup entry point with restore-specific toasts; the restore uses the id of
     * the last known backup, or null when none is known.
     */
    public void onClickBackupRestoreRestoreNow(View v) {
        try {
            if (backupTimeTV.getText().equals(getString(R.string.backing_up))) {
                if (Utilities.DEBUGGABLE())
                    return;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }

        try {
            if (restoreTimeTV.getText().toString().contains(getString(R.string.setting_restoring))) {
                if (Utilities.DEBUGGABLE())
                    return;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.toString());
        }

        if (HostManagerInterface.getInstance().getCurrentBNRState() == STATE.BACKUP) {
            String toastMsg = mContext.getResources().getString(R.string.cant_restore_while_backing_up);
            showToast(toastMsg);
            return;
        } else if (HostManagerInterface.getInstance().getCurrentBNRState() == STATE.RESTORE) {
            String toastMsg = mContext.getResources().getString(R.string.setting_restoring);
            showToast(toastMsg);
            return;
        }

        boolean wifi = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean dataConnectionDailog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
        if (!wifi && !dataConnectionDailog) {
            String toastMsg = mContext.getResources().getString(R.string.cloud_nowifi_error_restore);
            showToast(toastMsg);
            return;
        }

        if(dataConnectionDailog) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doCloudRestore(mCloudBackupInfo != null ? mCloudBackupInfo.getId() : null);
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBackupRestoreRestoreNow(null);
                }
            });

            mDataConnectionDialog.showDataConnectionDialog();
        } else {
            doCloudRestore(mCloudBackupInfo != null ? mCloudBackupInfo.getId() : null);
        }
    }

    private void doCloudBackup() {
        Log.i(TAG, "doCloudBackup");
        // The progress dialog is shown before the request so the user sees it at once; it closes
        // when a result clears mBackupProgress.
        launchProgressDialog(getString(R.string.bnr_bakcup_title), getString(R.string.bnr_backup));
        isBackingup = true;
        HostManagerInterface.getInstance().doCloudBNRBackup();
    }

    /**
     * The dialog is prepared and shown, and isRestoring set, before the request is sent, so the
     * first progress message finds the dialog showing and is applied directly.
     */
    private void doCloudRestore(String backupFileId){
        Log.i(TAG, "doCloudRestore");
        prepareRestoreProgressDialog();
        isRestoring = true;
        if (mRestoreCommonDialog != null) {
            mRestoreCommonDialog.show();
        }
        HostManagerInterface.getInstance().doCloudBNRRestore(backupFileId, false);
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        // The handler is registered after the request is started; progress arrives as queued
        // Messages that are handled later on the UI thread.
        hmInt.setRestoreListener(mUIHandler);
    }

    /**
     * Walks depth first: a file is added, a directory is descended into, and a path that is
     * neither, such as one that does not exist, adds nothing.
     */
    void readFilesList(final String dirPath) {
        final File f = new File(dirPath);
        if (f.isFile()) {
            Log.i(TAG, "file=" + f.getAbsolutePath());
            mFilesList.add(f.getAbsolutePath());
        } else if (f.isDirectory()) {
            final File[] files = f.listFiles();
            // listFiles returns null on an I/O error or when the path stops being a directory, so
            // such a directory is skipped.
            if (files != null) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    readFilesList(files[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Always makes a new dialog and replaces the field, titled as stage 1 of 3 with the
     * downloading message, before any progress is known.
     */
    public void prepareRestoreProgressDialog() {
        mRestoreCommonDialog = new RestoreCommonDialog(mContext);
        if (!mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.createDialog();
            mRestoreCommonDialog.setTitle(mContext.getString(R.string.cloud_restore_dialog_header, 1, 3));
            mRestoreCommonDialog.setMessage(mContext.getString(R.string.cloud_restore_dialog_content_downloading));
        }
    }



    /**
     * Used when reattaching to a restore that is already running: any old dialog is dismissed and
     * the new one gets a generic title, because the current stage is not known until the next
     * update.
     */
    public void prepareRestoreProgressDialogOnCreate() {
        if (mRestoreCommonDialog != null && mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.dismiss();
        }
        mRestoreCommonDialog = new RestoreCommonDialog(mContext);
        if (!mRestoreCommonDialog.isShowing()) {
            mRestoreCommonDialog.createDialog();
            mRestoreCommonDialog.setTitle(mContext.getString(R.string.setting_restoring));
        }
    }


    /**
     * Called only from UIHandler while mRestoreCommonDialog is showing, so the dialog is non-null
     * here.
     */
    protected void onProgressUpdate(int percent, String desc, int stage, int app_cnt, int app_num) {
        Log.i(TAG, "onProgressUpdate " + percent + " " + desc + " " + stage + " " + mCurrentRestoreStage);
         // Once stage 3 is reached, a late stage-2 update is replaced by the saved stage-3 values,
         // so the dialog never goes back a stage.
         if (mCurrentRestoreStage == 3 && stage == 2) {
            stage = mCurrentRestoreStage;
            app_cnt = mAppCnt;
            app_num = mAppNum;
            desc = mDesc;
        }
        // Drops an update that neither raises the percent nor advances the stage; for example, at
        // stage 2 and 60 percent, a stage-2 update at 40 percent is ignored, while a stage-3
        // update at 10 percent is shown.
        if (mRestoreCommonDialog.getProgress() >= percent && mCurrentRestoreStage >= stage) {
            // To avoid miss ordering for different Message/Handler.
            return;
        }
        mCurrentRestoreStage = stage;
        mAppCnt = app_cnt;
        mAppNum = app_num;
        mDesc = desc;
        String message = mContext.getString(R.string.cloud_restore_dialog_content_downloading);
        switch (stage) {
            case 1:
                message = mContext.getString(R.string.cloud_restore_dialog_content_downloading);
                break;
            case 2:
                message = mContext.getString(R.string.cloud_restore_dialog_content_restoring);
                break;
            case 3:
                message = mContext.getString(R.string.cloud_restore_dialog_content_reinstalling,
                        app_num, app_num == app_num ? app_cnt : app_cnt, desc);
                break;
        }
        // 2 stages when there is no app reinstallation, otherwise 3.
        int step = (mCloudBackupInfo == null ? 0 : mCloudBackupInfo.getReinstallAppsCount()) > 0 ? 3 : 2;
        mRestoreCommonDialog.setTitle(
                mContext.getString(R.string.cloud_restore_dialog_header, stage, step));
        mRestoreCommonDialog.setMessage(message);
        // The bar and the percent text are updated together from the same value.
        mRestoreCommonDialog.updateProgressOnProgressBar(percent);
        mRestoreCommonDialog.updateProgressOnTextView(percent);
    }

    /**
     * The worker thread spins until mBackupProgress is cleared by a cloud result, an info message
     * or onDestroy, then dismisses the dialog from that thread.
     */
    public void launchProgressDialog(String title, String message) {
        final CommonDialog dialog = new CommonDialog(mContext, 1, 4, 0);
        dialog.createDialog();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        mBackupProgress = true;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait until the backup result arrives
                    while (mBackupProgress);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        }, "THR:HMBackup");
        t.start();
    }

    /**
     * Hides both time texts behind spinners until the info answer clears mBackupProgress; the UI
     * changes are posted back with runOnUiThread.
     */
    public void launchProgressCloudDataUpdate() {
        mBackupProgress = true;
        restorePB.setVisibility(View.VISIBLE);
        backupPB.setVisibility(View.VISIBLE);
        backupTimeTV.setVisibility(View.INVISIBLE);
        restoreTimeTV.setVisibility(View.INVISIBLE);


        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The activity is captured when the thread starts; if the fragment was detached by
                // then it is null and the spinners are not reset.
                Activity ac = getActivity();
                try {
                    // Wait until the cloud backup info arrives
                    while (mBackupProgress);
                } catch (Exception e) {
                }
                if (ac != null) {
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restorePB.setVisibility(View.GONE);
                            backupPB.setVisibility(View.GONE);
                            backupTimeTV.setVisibility(View.VISIBLE);
                            restoreTimeTV.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, "THR:HMBackup");
        t.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and attaching again recreates the fragment's view for the new configuration;
        // updateText then rebuilds the locale- and direction-dependent texts.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        updateText();
    }

    /**
     * Returns true when the watch face preference for this device type holds any non-empty value.
     */
    private boolean isWatchfacesLoaded(String bddeId) {
        String deviceType = HostManagerUtils.getDeviceType(bddeId);
        String isLoaded = HostManagerInterface.getInstance().getPreferenceWithFilename(bddeId, GlobalConst.WATCH_FACE_PREF, deviceType + "_isFileLoaded");
        return (isLoaded != null && !isLoaded.isEmpty()) ? true : false;
    }

    private void showToast(final String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Connected only when the connection manager reports a connection and the connection type for
     * this device is 1.
     */
    private boolean isBTConnected(String bddeName) {
        int conType = HostManagerUtils.getConnectedType(bddeName);
        if (!ConnectionManager.getInstance().getConnectionStatus() || conType != 1) {
            return false;
        }
        return true;
    }

    /**
     * Replaces every pixel's color with the given one and keeps its alpha: the matrix zeroes the
     * color inputs and uses the last column as the output. For example, color 0xFF33AA55 gives red
     * 51, green 170 and blue 85.
     */
    private static void setColorFilter(int color, Drawable drawable) {
        if (null != drawable) {
            int red = (color & 0xFF0000) / 0xFFFF;
            int green = (color & 0xFF00) / 0xFF;
            int blue = color & 0xFF;

            float[] matrix = {0, 0, 0, 0, red
                    , 0, 0, 0, 0, green
                    , 0, 0, 0, 0, blue
                    , 0, 0, 0, 1, 0};

            ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(colorFilter);
        }
    }

    // Stores the last backup cloud information in the shared preferences
    private void saveCloudBackupInfoToSharedPreferences(CloudBackupInfo cloudInfo) {
        Log.i(TAG, "saveCloudBackupInfoToSharedPreferences");
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        if (hmInt != null) {
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "id", cloudInfo.getId());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "hash", cloudInfo.getHash());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "path", cloudInfo.getPath());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "size_str", Long.valueOf(cloudInfo.getSize()).toString());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "gearModel", cloudInfo.getGearModel());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "HMVer", cloudInfo.getHmVersion());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "time_str", Long.valueOf(cloudInfo.getTime()).toString());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneModel", cloudInfo.getDeviceModel());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneName", cloudInfo.getDeviceName());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "deviceId", cloudInfo.getDeviceId());
            hmInt.setPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "reinstallApps_str", Integer.valueOf(cloudInfo.getReinstallAppsCount()).toString());
        } else {
            Log.e(TAG, "saveCloudBackupInfoToSharedPreferences hmInt is NULL");
        }
    }

    /**
     * Rebuilds the cached record; size, time and app count are parsed in one try block, so a
     * failure in an earlier parse leaves the later values at 0.
     */
    private CloudBackupInfo getCloudBackupInfoFromSharedPreferences() {
        String id = null;
        String hash = null;
        String path = null;
        long size = 0;
        long time = 0;
        String gearModel = null;
        String phoneModel = null;
        String phoneName = null;
        String deviceId = null;
        int reinstallApps = 0;
        HostManagerInterface hmInt = HostManagerInterface.getInstance();
        if (hmInt != null) {
            id = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "id");
            hash = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "hash");
            path = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "path");
            String sizeStr = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "size_str");
            gearModel = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "gearModel");
            hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "HMVer");
            String timeStr = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "time_str");
            phoneModel = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneModel");
            phoneName = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "phoneName");
            deviceId = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "deviceId");
            String reinstallAppsStr = hmInt.getPreferenceWithFilename(mConnBTAddrss, BACKUP_SCLOUD_SETTINGS, "reinstallApps_str");
            try {
                size = Long.parseLong(sizeStr);
                time = Long.parseLong(timeStr);
                reinstallApps = Integer.parseInt(reinstallAppsStr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        // A missing id or a zero time means no usable record, so null is returned and onStart
        // requests fresh info.
        if (id == null || id.isEmpty() || time == 0) {
            Log.i(TAG, "Stored CloudBackupInfo is empty");
            return null;
        }
        // The cached record is rebuilt with the device parameters and the reinstall count restored
        // separately through setters.
        CloudBackupInfo cloudInfo = new CloudBackupInfo(id, hash, path, size, time, gearModel, null);
        cloudInfo.setDeviceParams(phoneModel, phoneName, deviceId);
        cloudInfo.setReinstallAppsCount(reinstallApps);
        Log.i(TAG, "getCloudBackupInfoFromSharedPreferences " + cloudInfo.toString());

        return cloudInfo;
    }

    @Override
    public void closeScreen() {
        Log.i(TAG, "closeScreen");
        if (HostManagerUtils.isOpenedFromInfoTab(getActivity())) {
            Navigator.startSecondLvlFragment(mContext, HMAboutDeviceActivity.class);
        }
        getActivity().finish();
    }

    /**
     * Built only once; each later call shows the same dialog again, and its close button finishes
     * the activity if it is still attached.
     */
    private void createGDPRErrorDialog() {
        if (mGDPRErrorDialog == null) {
            mGDPRErrorDialog = new CommonDialog(mContext, 1, 0, 1);
            mGDPRErrorDialog.createDialog();

            mGDPRErrorDialog.setTitle(mContext.getString(R.string.bnr_processing_personal_data_restricted_popup_title));
            mGDPRErrorDialog.setMessage(mContext.getString(R.string.bnr_processing_personal_data_restricted_popup_body));
            mGDPRErrorDialog.setCanceledOnTouchOutside(false);
            mGDPRErrorDialog.setTextToOkBtn(mContext.getString(R.string.close));
            mGDPRErrorDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }

        mGDPRErrorDialog.show();
    }

}
