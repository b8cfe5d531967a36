/*
 * Fragment for the gallery transfer main screen, with a manual-transfer entry, an auto-sync switch
 * and an album-folder entry. onCreateView loads the shared preferences, hides the auto-sync rows
 * when the feature is unsupported, restores the saved state and then attaches the listeners.
 * Turning the switch on goes through showAutoSyncConfirmDialog, which may show a confirmation
 * dialog before startAutoSync runs. Turning it off saves the off state and stops auto sync. The
 * public static mIsAutoSyncEnabled mirrors the current state for the whole process.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.samsung.accessory.goproviders.HostManagerConnection;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryAlbumListActivity;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.ui.CommonDialog;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryCustomSwitch;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryDoubleTextItem;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryDoubleTextWithSwichItem;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;

public class SAGalleryTransferMainFragment extends Fragment implements View.OnClickListener {

    SAGalleryDoubleTextItem mManulSelect;
    SAGalleryDoubleTextWithSwichItem mEnableAutoSync;
    SAGalleryDoubleTextItem mSelectFolder;
    private Activity mActivity;
    /**
     * Starts as true for each fragment instance; once it turns false, later enables skip both the
     * dialog and the preference lookup for the rest of this instance's life.
     */
    private boolean mShouldShowAutoSyncConfirmDialog = true;
    protected SharedPreferences mSettings;
    private static final String TAG = "SAGalleryTransferMainFragment";

    /**
     * Static and public, so every instance and any other class share one value; it is written by
     * setInitialValues, the switch-off branch and startAutoSync.
     */
    public static boolean mIsAutoSyncEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.gallery_transfer_main, container, false);

        mActivity = this.getActivity();
        // mSettings has to be set here, before setInitialValues and onResume read album settings
        // through it.
        mSettings = mActivity.getSharedPreferences(SAGalleryAppFeatures.PREFS_NAME, Context.MODE_PRIVATE);

        mManulSelect = (SAGalleryDoubleTextItem) view
                .findViewById(R.id.manual_image_transfer);
        mManulSelect.setSubTextSingleLine(true);

        mEnableAutoSync = (SAGalleryDoubleTextWithSwichItem) view
                .findViewById(R.id.enable_image_autosync);
        mSelectFolder = (SAGalleryDoubleTextItem) view
                .findViewById(R.id.selected_folder);
        SAGalleryCustomSwitch mCustlsSwitch = (SAGalleryCustomSwitch) view
                .findViewById(R.id.widget_frame);
        mSelectFolder.setSubTextSingleLine(true);
        // When auto sync is unsupported, the switch row, the folder row and the divider between
        // them are all hidden.
        if (SAGalleryAppFeatures.isSupoortAutoSync()) {
            mEnableAutoSync.setVisibility(View.VISIBLE);
            mSelectFolder.setVisibility(View.VISIBLE);
        } else {
            mEnableAutoSync.setVisibility(View.GONE);
            mSelectFolder.setVisibility(View.GONE);
            ImageView divider = (ImageView) view
                    .findViewById(R.id.divider_enable_image_autosync);
            divider.setVisibility(View.GONE);
        }
        // Runs before any listener is attached, so the checked-change listener is not yet
        // registered when the saved checked state is restored.
        setInitialValues();
        mManulSelect.setOnClickListener(this);
        mEnableAutoSync.setOnClickListener(this);
        mCustlsSwitch.setOnClickListener(this);
        mCustlsSwitch.setOnCheckedChangeListener(mAutoSyncSwitchCheckedChangeListener);
        mSelectFolder.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored album selection again on each resume, so the folder subtext matches the
        // settings after returning from another screen.
        String selectedFolderName = SAGallerySettings.getAlbumSettings(mSettings).getSelectedAlbumsList(mActivity);
        mSelectFolder.setSubText(selectedFolderName);

    }

    private void setInitialValues() {
        // On the first run after install, the camera album is enabled and the flag is cleared, so
        // this block runs only once.
        boolean isFirstAfterInstall = SAGallerySettings.getAlbumSettings(mSettings).readIsFirstAfterInstallLocked();
        if (isFirstAfterInstall) {
            String cameraAlbumString = "SAGalleryLocalAlbum:"
                    + SAGalleryAppFeatures
                    .getBucketId(SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_NAME);
            SAGallerySettings.getAlbumSettings(mSettings).setAlbumEnabled(cameraAlbumString, true);
            SAGallerySettings.getAlbumSettings(mSettings).writeIsFirstAfterInstall(false);
        }

        // The folder row is enabled only while auto sync is on, both here and at every later state
        // change.
        mIsAutoSyncEnabled = SAGallerySettings.getAlbumSettings(mSettings).readAutoSyncLocked();
        mEnableAutoSync.setChecked(mIsAutoSyncEnabled);
        mSelectFolder.setEnabled(mIsAutoSyncEnabled);
    }

    /**
     * A check does not enable auto sync directly but goes through the dialog path; an uncheck
     * disables it right away.
     */
    CompoundButton.OnCheckedChangeListener mAutoSyncSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                showAutoSyncConfirmDialog();
            } else {
                // The order is: clear the flag, log, disable the folder row, save the off state,
                // then stop auto sync.
                mIsAutoSyncEnabled = false;
                SAGalleryLoggerUtil.insertLog(getActivity().getApplication(),
                        "G035", null,
                        "0");
                mSelectFolder.setEnabled(mIsAutoSyncEnabled);
                SAGallerySettings.getAlbumSettings(mSettings).writeAutoSyncLocked(mIsAutoSyncEnabled);
                SAGalleryAppFeatures.stoptAutoSync(
                        getActivity().getApplicationContext(), false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A click on the auto-sync row flips the switch, which lets the checked-change listener
        // handle the rest; clicks on the manual and folder rows open their own activities.
        if (v.getId() == R.id.enable_image_autosync)
            mEnableAutoSync.setChecked(!mEnableAutoSync.isChecked());
        else if (v.getId() == R.id.widget_frame)
            mEnableAutoSync.setChecked(mEnableAutoSync.isChecked());
        else if (v.getId() == R.id.manual_image_transfer) {
            Intent imageSelectIntent = new Intent(mActivity, SAGalleryTransferSendActivity.class);
            startActivity(imageSelectIntent);
        } else if (v.getId() == R.id.selected_folder) {
            Intent folderSelectIntent = new Intent(mActivity, SAGalleryAlbumListActivity.class);
            startActivity(folderSelectIntent);
        }
    }

    /**
     * The only path that turns auto sync on. It sets the flag, binds a HostManagerConnection, logs
     * the change, enables the folder row, saves the on state and starts auto sync.
     */
    private void startAutoSync() {
        mIsAutoSyncEnabled = true;

        HostManagerConnection mHMConn = new HostManagerConnection(
                getActivity().getApplicationContext(), 1);
        mHMConn.setCountNumber(2);
        mHMConn.bindHostManager();

        SAGalleryLoggerUtil.insertLog(getActivity().getApplication(),
                "G035", null,
                "1000");
        mSelectFolder.setEnabled(mIsAutoSyncEnabled);
        SAGallerySettings.getAlbumSettings(mSettings).writeAutoSyncLocked(mIsAutoSyncEnabled);
        SAGalleryAppFeatures.startAutoSync(
                getActivity().getApplicationContext(), false);
    }

    private void showAutoSyncConfirmDialog() {
        // The in-memory flag is checked first and the stored preference only when that flag is
        // still true; if either says not to show the dialog, auto sync starts at once.
        if (mShouldShowAutoSyncConfirmDialog) {
            mShouldShowAutoSyncConfirmDialog = SAGallerySettings.getAlbumSettings(mSettings)
                        .readShouldShowAutoSyncConfirmDialog();

            if (mShouldShowAutoSyncConfirmDialog) {
                final CommonDialog autoSyncConfirmDialog = new CommonDialog(getActivity(), 1, 1, 3);
                autoSyncConfirmDialog.createDialog();
                autoSyncConfirmDialog.setTitle(getString(R.string.auto_sync_while_charging_title));
                autoSyncConfirmDialog.setMessage(getString(R.string.power_consumption_message));
                autoSyncConfirmDialog.setTextToCheckBox(getString(R.string.do_not_show_again));
                autoSyncConfirmDialog.setTextToOkBtn(getString(R.string.ok));
                autoSyncConfirmDialog.setTextToCancelBtn(getString(R.string.cancel));
                autoSyncConfirmDialog.setCanceledOnTouchOutside(true);
                autoSyncConfirmDialog.setCheckBoxListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoSyncConfirmDialog != null) {
                            autoSyncConfirmDialog.setCheckCB();
                        }
                    }
                });

                // The OK path is the only place in the dialog that saves the do-not-show choice
                // and starts auto sync.
                autoSyncConfirmDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoSyncConfirmDialog != null) {
                            // The checkbox means "do not show again", so a ticked box stores false
                            // and later enables skip the dialog.
                            mShouldShowAutoSyncConfirmDialog = !autoSyncConfirmDialog.isCheckedCB();
                            autoSyncConfirmDialog.dismiss();
                        }
                        SAGallerySettings.getAlbumSettings(mSettings)
                                    .writeShouldShowAutoSyncConfirmDialog(mShouldShowAutoSyncConfirmDialog);
                        startAutoSync();
                    }
                });

                autoSyncConfirmDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoSyncConfirmDialog != null) {
                            autoSyncConfirmDialog.dismiss();
                        }
                        // Leaves the switch unchecked; startAutoSync is not called on this path,
                        // so nothing is saved as enabled.
                        mEnableAutoSync.setChecked(false);
                    }
                });

                // Covers a dialog that is cancelled rather than answered, such as by a touch
                // outside it, so the switch does not stay checked without auto sync having
                // started.
                autoSyncConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mEnableAutoSync.setChecked(false);
                    }
                });

                autoSyncConfirmDialog.show();
            } else {
                startAutoSync();
            }
        } else {
            startAutoSync();
        }
    }
}
