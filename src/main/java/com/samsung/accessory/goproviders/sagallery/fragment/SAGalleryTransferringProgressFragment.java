/*
 * Shows the progress of the current send and offers a Cancel action. A Handler polls the
 * file-transfer service every 500 ms with UPDATE_DIALOG and, by the service's send status, draws
 * the file, count and percent, shows a checking title, keeps waiting, or posts a finish or dismiss
 * message. The service comes from the host activity in onResume or from mConnection once bound.
 * Callers forward broadcast actions through updateProgess(String), which re-reads the total and
 * restarts polling. onDestroy clears pending messages and unbinds.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.goproviders.HostManagerConnection;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;

/**
 * This Fragment displays the information of currently transferring file's status.
 */
public class SAGalleryTransferringProgressFragment extends Fragment {

    private static final String TAG = "SAGalleryTransferringProgressFragment";

    private ProgressBar mProgressBar;
    private TextView mCurProgress;
    private TextView mTotalprogress;
    private TextView mFileName;
    private TextView mTitle;

    /**
     * This is null until onResume or onServiceConnected supplies it, and it is reset to null on
     * disconnect. The handler does nothing while it is null.
     */
    private SAGalleryTransferFTService mService;
    /**
     * Holds the total file count from getSendTotal. The progress view is not updated while it is
     * 0.
     */
    private int mCount;

    private static final int MENU_CANCEL = 1;
    /**
     * Delay in milliseconds between polls, which gives two polls per second.
     */
    private final int SendFreq = 500;
    private final static int UPDATE_DIALOG = 1;
    private final static int DISMISS_DIALOG = 2;
    private final static int ACTIVITY_FINISH = 3;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment.
     */
    private Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // With no service, polling stops. It restarts only when onResume, onServiceConnected
            // or updateProgess(String) sends UPDATE_DIALOG again.
            if (mService == null)
                return;
            int SendStatus = mService.getSendStatus();
            switch (msg.what) {
            case UPDATE_DIALOG:
                // Statuses 3, 6 and 7 draw progress, status 2 shows the checking title, and status
                // 1 only waits; these three keep polling. Status 4 posts ACTIVITY_FINISH at once.
                // Any other status posts DISMISS_DIALOG after 500 ms and ends the poll chain.
                if (SendStatus == 3
                        || SendStatus == 7
                        || SendStatus == 6) {
                    updateProgess(mService.getSendFile(), mService.getSendFileCount(),
                            mService.getSendProgress());
                    sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                } else if (SendStatus == 2) {
                    updateCheckfiles();
                    sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                } else if (SendStatus == 1) {
                    sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                } else if (SendStatus == 4) {
                    sendEmptyMessage(ACTIVITY_FINISH);
                } else {
                    sendEmptyMessageDelayed(DISMISS_DIALOG, SendFreq);
                }
                break;
            }
        }

    };

    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(
                R.layout.gallery_transfer_sending_dialog, container, false);
        mActivity = getActivity();
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mCurProgress = (TextView) view.findViewById(R.id.sendperc);
        mTotalprogress = (TextView) view.findViewById(R.id.remaining);
        mFileName = (TextView) view.findViewById(R.id.file);
        mTitle = (TextView) view.findViewById(R.id.title);
        // This makes the framework call onCreateOptionsMenu so the Cancel item is added.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_CANCEL:
            ((SAGalleryTransferSendActivity) mActivity).cancelSendOperation();
            mActivity.finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Order 1, shown as an action at all times.
        menu.add(Menu.NONE, MENU_CANCEL, 1, R.string.cancel).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void updateProgess(final String file, final int cur, final int progress) {
        // Visibility is checked before posting and again inside run, because the fragment can be
        // hidden or detached in between. The isAdded check keeps getResources from failing on a
        // detached fragment.
        if (isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && isVisible() && (mCount > 0)) {
                        mTitle.setText(getResources().getString(R.string.sending_files_to_gear));
                        mFileName.setText(file);
                        // For example, cur 2, mCount 5 and progress 40 show "2/5" and "40%".
                        mTotalprogress.setText(String.format("%d/%d",cur ,mCount));
                        mCurProgress.setText(String.format("%d%%", progress));
                        mProgressBar.setProgress(progress);
                    }
                }
            });
        }
    }

    private void updateCheckfiles() {
        if (isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && isVisible()) {
                        mTitle.setText(getResources().getString(R.string.checking_files_to_send));
                        // Clears the texts left over from earlier progress; the progress bar keeps
                        // its value.
                        mFileName.setText("");
                        mTotalprogress.setText("");
                        mCurProgress.setText("");
                    }
                }
            });
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // The cast works only for the local binder of an in-process service.
            SAGalleryTransferFTService.LocalBinder binder = (SAGalleryTransferFTService.LocalBinder) iBinder;
            mService = binder.getService();
            // The total is read before the first poll so that progress can be drawn straight away.
            mCount = mService.getSendTotal();
            mUpdateHandler.sendEmptyMessage(UPDATE_DIALOG);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mService = null;
        }
    };

    public void updateProgess(String action) {
        // Matching by suffix lets an action carry any prefix.
        if (action.endsWith(SAGalleryTransferFTService.ACTION_UPDATEDIALOG)) {
            if (mService != null) {
                // The total is re-read so that a changed file count shows on the next poll.
                mCount = mService.getSendTotal();
            }
            mUpdateHandler.sendEmptyMessage(UPDATE_DIALOG);
        } else if (action
                .endsWith(SAGalleryTransferFTService.ACTION_DISMISSDIALOG)
                || action
                        .endsWith(SAGalleryTransferFTService.ACTION_LOWMEMDIALOG)) {
            mUpdateHandler.sendEmptyMessage(DISMISS_DIALOG);
        } else if (action
                .endsWith(SAGalleryTransferFTService.ACTION_FINISH)) {
            if (mActivity != null) {
                // Only runs when an activity is known: creates a HostManagerConnection with
                // argument 1, sets its count to 1 and binds it before finish is posted.
                HostManagerConnection hmc = new HostManagerConnection(mActivity, 1);
                hmc.setCountNumber(1);
                hmc.bindHostManager();
            }
            mUpdateHandler.sendEmptyMessage(ACTIVITY_FINISH);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The service is taken from the host activity on each resume. If it is null, mCount keeps
        // its previous value.
        mService = ((SAGalleryTransferSendActivity) getActivity()).getFTServie();
        if (mService != null) {
            mCount = mService.getSendTotal();
        }
        // Rebuilds the options menu so that the Cancel item appears.
        getActivity().invalidateOptionsMenu();
        // Restarts polling; the handler drops this message if the service is still null.
        mUpdateHandler.sendEmptyMessage(UPDATE_DIALOG);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // A null token removes every pending message, so no poll touches views after destruction.
        mUpdateHandler.removeCallbacksAndMessages(null);
        try {
            // unbindService throws IllegalArgumentException when mConnection is not bound. The
            // exception is logged so that teardown still reaches super.onDestroy.
            mActivity.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException " + e.getMessage());
        }
        super.onDestroy();
    }

}
