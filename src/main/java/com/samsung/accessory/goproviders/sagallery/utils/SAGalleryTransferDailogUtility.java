/*
 * Keeps one transfer popup on screen at a time: low memory, send failure, file details or a
 * preparing spinner. It records which one is up in mEnablePopup as a DialogType code. Each show
 * method returns early if its own type is already recorded. Otherwise it calls dismissAllDialog to
 * reset the state and close open popups before building a fresh one. Button clicks, back-key
 * cancels and the spinner's dismissal set the state back to NONE, and the file-details popup
 * yields while an error or preparing popup is recorded.
 */
package com.samsung.accessory.goproviders.sagallery.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.samsung.accessory.goproviders.R;

public class SAGalleryTransferDailogUtility {

    private final String TAG = "SAGalleryTransferDailogUtility";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process, so all
     * callers share the popup state.
     */
    private static SAGalleryTransferDailogUtility mInstance = null;

    private SAGalleryTransferAlertDialog mErrorDlg = null;
    private SAGalleryTransferImageInfoDialog mImageInfoDlg = null;
    private ProgressDialog mPreparingDialog = null;
    /**
     * Holds the DialogType code of the popup this class last showed, and 0 (NONE) when none is
     * recorded.
     */
    private int mEnablePopup = 0;

    public interface DialogType {
        int NONE = 0;
        int LOW_MEMORY = 1;
        int SEND_FAIL = 2;
        int FILE_INFO = 3;
        int PREPAREING = 4;
    }

    public static SAGalleryTransferDailogUtility getInstance() {
        if (mInstance == null) {
            mInstance = new SAGalleryTransferDailogUtility();
        }
        return mInstance;
    }

    public void showLowMemoryDialog(final Context context,
                                    final SAGalleryTransferAlertDialog.OnDialogButtonClickListener listener) {
        // A repeated request while this popup is recorded is ignored; a different recorded popup
        // is closed and replaced.
        if (getPopupState() == DialogType.LOW_MEMORY) {
            return;
        }
        dismissAllDialog();

        if (mErrorDlg == null || !mErrorDlg.isShowing()) {
            mEnablePopup = DialogType.LOW_MEMORY;
            mErrorDlg = new SAGalleryTransferAlertDialog(context);
            mErrorDlg.setTitle(context.getString(R.string.unable_to_send_files));
            mErrorDlg.setMessage(context.getString(R.string.unable_to_send_low_memory));
            mErrorDlg.setPositiveButton(context.getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is cleared before the caller's listener runs, so a popup the
                    // listener asks for is not blocked by the duplicate check.
                    mEnablePopup = DialogType.NONE;
                    listener.onPositiveButtonClick();
                    mErrorDlg.dismiss();
                }
            });

            // Cancelling with the back key bypasses the buttons, so the state has to be cleared
            // here as well.
            mErrorDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mEnablePopup = DialogType.NONE;
                }
            });

            mErrorDlg.create();
            mErrorDlg.show();

        }
        Log.d(TAG, "showLowMemoryDialog Created");
    }

    public void showSendFailDialog(final Context context,
                                   final SAGalleryTransferAlertDialog.OnDialogButtonClickListener listener) {
        if (getPopupState() == DialogType.SEND_FAIL) {
            return;
        }
        dismissAllDialog();

        if (mErrorDlg == null || !mErrorDlg.isShowing()) {
            mErrorDlg = new SAGalleryTransferAlertDialog(context);

            mEnablePopup = DialogType.SEND_FAIL;
            mErrorDlg = new SAGalleryTransferAlertDialog(context);
            mErrorDlg.setTitle(context.getString(R.string.sending_failed));
            mErrorDlg.setMessage(context.getString(R.string.failed_to_send_image));

            mErrorDlg.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    listener.onPositiveButtonClick();
                    mErrorDlg.dismiss();
                }
            });

            mErrorDlg.setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    listener.onNegativeButtonClick();
                    mErrorDlg.dismiss();
                }
            });

            mErrorDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mEnablePopup = DialogType.NONE;
                }
            });

            mErrorDlg.create();
            mErrorDlg.show();

        }
    }

    /**
     * Error and preparing popups take priority: while one is recorded, this request is dropped. An
     * existing details popup is replaced with the new text.
     */
    public void showImageInfoDialog(final Context context, String imageName, String resolution, String size) {
        if (getPopupState() == DialogType.LOW_MEMORY
                || getPopupState() == DialogType.SEND_FAIL
                || getPopupState() == DialogType.PREPAREING) {
            return;
        }
        dismissAllDialog();

        if (mImageInfoDlg == null || !mImageInfoDlg.isShowing()) {
            mImageInfoDlg = new SAGalleryTransferImageInfoDialog(context);

            mEnablePopup = DialogType.FILE_INFO;
            mImageInfoDlg = new SAGalleryTransferImageInfoDialog(context);
            mImageInfoDlg.setTitle(context.getString(R.string.file_details));

            mImageInfoDlg.setMessage(imageName, resolution, size);
            mImageInfoDlg.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEnablePopup = DialogType.NONE;
                    mImageInfoDlg.dismiss();
                }
            });

            mImageInfoDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mEnablePopup = DialogType.NONE;
                }
            });

            mImageInfoDlg.create();
            mImageInfoDlg.show();
        }
    }

    public void showPreparingDialog(Context context) {
        if (getPopupState() == DialogType.PREPAREING) {
            return;
        }

        dismissAllDialog();

        mPreparingDialog = new ProgressDialog(context);
        mPreparingDialog.setMessage(context.getString(R.string.checking_files_to_send));
        mPreparingDialog.setCancelable(true);
        mPreparingDialog.setCanceledOnTouchOutside(false);
        mPreparingDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_spinner));

        mEnablePopup = DialogType.PREPAREING;
        // Dismiss callbacks can arrive after a newer spinner has replaced this one. Checking the
        // instance and the state keeps an old spinner from clearing the newer one's state.
        mPreparingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == mPreparingDialog && mEnablePopup == DialogType.PREPAREING) {
                    mEnablePopup = DialogType.NONE;
                }
            }
        });
        mPreparingDialog.show();
    }

    public int getPopupState() {
        return mEnablePopup;
    }

    /**
     * The state is cleared first, so cancel or dismiss callbacks fired by these dismissals find it
     * already NONE and change nothing.
     */
    public void dismissAllDialog() {
        mEnablePopup = DialogType.NONE;

        if (mErrorDlg != null && mErrorDlg.isShowing()) {
            mErrorDlg.dismiss();
        }

        if (mImageInfoDlg != null && mImageInfoDlg.isShowing()) {
            mImageInfoDlg.dismiss();
        }

        if (mPreparingDialog != null && mPreparingDialog.isShowing()) {
            mPreparingDialog.dismiss();
        }
    }

}
