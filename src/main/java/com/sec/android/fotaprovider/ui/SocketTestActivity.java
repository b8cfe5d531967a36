/*
 * Drives a test screen that sends socket requests to an accessory and reports the outcome.
 * onCreate places a preference fragment whose five preferences share one click listener; a click
 * prepares a SocketConnect against the backend agent, sends the matching request action with a new
 * TestSocketReceiver and shows a progress dialog. The receiver's onResponse dismisses that dialog
 * and shows "Success" or "Fail: ..." through a dialog fragment tagged "dialog". The activity's two
 * dialog fields are shared by the fragment, the receiver and the alert fragment, and file progress
 * updates rewrite the message of the same progress dialog that showProgress created.
 */
package com.sec.android.fotaprovider.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;

import com.sec.accessory.fotaprovider.socket.request.SocketActionGetDeviceInfo;
import com.sec.accessory.fotaprovider.socket.request.SocketActionInitDevice;
import com.sec.accessory.fotaprovider.socket.request.SocketActionInstallPackage;
import com.sec.accessory.fotaprovider.socket.request.SocketActionResetDevice;
import com.sec.accessory.fotaprovider.socket.request.SocketActionSendDelta;
import com.sec.accessory.fotaprovider.socket.request.SocketConnect;
import com.sec.accessory.fotaprovider.socket.request.SocketError;
import com.sec.accessory.fotaprovider.socket.request.SocketReceiver;
import com.sec.accessory.fotaprovider.socket.request.SocketResult;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.R;
import com.sec.android.fotaprovider.common.Log;
import com.sec.android.fotaprovider.util.StringChanger;

import java.io.File;
import java.util.List;

/**
 * Hosts the socket test fragment and owns the single progress dialog and the latest result dialog
 * shown to the user.
 */
public class SocketTestActivity extends android.preference.PreferenceActivity {

    /**
     * Created lazily in showProgress and reused until dismissProgress sets it back to null, so a
     * new request after a response gets a fresh dialog.
     */
    private ProgressDialog mProgress = null;
    /**
     * Assigned in MyAlertDialogFragment.onCreateDialog to the most recently built result dialog.
     */
    private AlertDialog mAlertDialog = null;

    @Override
    public void onBuildHeaders(List<Header> target) {
        try {
            // Resolving the header resource by name at runtime lets a build without it return 0
            // instead of failing; any id of 0 or less leaves the target list as it was.
            int id = getResources().getIdentifier("admin_header", "xml", getPackageName());
            if (id <= 0) {
                return;
            }
            loadHeadersFromResource(id, target);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The fragment fills the whole content area; if the transaction throws, the error is
            // logged and the activity finishes instead of showing an empty screen.
            Fragment newFragment = new SocketPreferenceFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (ft != null) {
                ft.replace(android.R.id.content, newFragment);
                ft.commit();
            }
        } catch (Exception ex) {
            Log.E("Exception : " + ex.toString());
            finish();
        }
    }

    public static class SocketPreferenceFragment extends PreferenceFragment {

        /**
         * These keys must match the keys in the test_socketpref resource, since both
         * findPreference and the click listener branch on them.
         */
        private static final String DEVICE_INIT = "InitDevice";
        private static final String DEVICE_RESET = "ResetDevice";
        private static final String DEVICEINFO_GET = "GetDeviceInfo";
        private static final String PKG_SEND = "SendPkg";
        private static final String PKG_INSTALL = "InstallPkg";

        private Preference mDeviceInitPref = null;
        private Preference mDeviceResetPref = null;
        private Preference mDeviceInfoGetPref = null;
        private Preference mPackageSendPref = null;
        private Preference mPackageInstallPref = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.STR_TEST_SOCKET_SOCKET_TEST);
            }

            addPreferencesFromResource(R.xml.test_socketpref);

            // Must run after addPreferencesFromResource; before that findPreference returns null
            // and the listener calls below would throw.
            initSocketComponent();
        }

        /**
         * One listener serves all five preferences and picks the request type from the clicked
         * preference's key.
         */
        private Preference.OnPreferenceClickListener mPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();
                SocketTestActivity activity = (SocketTestActivity) getActivity();

                SocketConnect conn = new SocketConnect();
                // A false result from onPrepare means an earlier request is still running;
                // returning false leaves the click unconsumed and shows no progress dialog.
                if (!conn.onPrepare(FotaProviderApplication.getBackendAgent())) {
                    Log.W("Previous Progress is not finished..");
                    return false;
                }

                if (DEVICE_INIT.equals(key)) {
                    SocketActionInitDevice initDev = new SocketActionInitDevice();
                    // Each receiver is an inner instance of the activity, so its callbacks reach
                    // that activity's dialogs and its showMsg and dismissProgress.
                    initDev.setSocketReceiver(activity.new TestSocketReceiver());
                    conn.onRequest(initDev);

                    // The progress dialog appears only after the request has been handed to the
                    // connection.
                    activity.showProgress(R.string.STR_TEST_SOCKET_REQ_INIT_DEVICE);
                } else if (DEVICE_RESET.equals(key)) {
                    SocketActionResetDevice resetDev = new SocketActionResetDevice();
                    resetDev.setSocketReceiver(activity.new TestSocketReceiver());
                    conn.onRequest(resetDev);

                    activity.showProgress(R.string.STR_TEST_SOCKET_REQ_RESET_DEVICE);
                } else if (DEVICEINFO_GET.equals(key)) {
                    SocketActionGetDeviceInfo getDevInfo = new SocketActionGetDeviceInfo();
                    getDevInfo.setSocketReceiver(activity.new TestSocketReceiver());
                    conn.onRequest(getDevInfo);

                    activity.showProgress(R.string.STR_TEST_SOCKET_REQ_GET_DEVICE_INFO);
                } else if (PKG_SEND.equals(key)) {
                    SocketActionSendDelta sendPkg = new SocketActionSendDelta();
                    // The delta package is always read from this fixed path, the same one shown as
                    // the preference summary.
                    sendPkg.setFilePath(new File("/data/log/update.zip").getPath());
                    sendPkg.setSocketReceiver(activity.new TestSocketReceiver());
                    conn.onRequest(sendPkg);

                    activity.showProgress(R.string.STR_TEST_SOCKET_REQ_SEND_PACKAGE);
                } else if (PKG_INSTALL.equals(key)) {
                    SocketActionInstallPackage installPkg = new SocketActionInstallPackage();
                    installPkg.setSocketReceiver(activity.new TestSocketReceiver());
                    conn.onRequest(installPkg);

                    activity.showProgress(R.string.STR_TEST_SOCKET_REQ_INSTALL_PACKAGE);
                } else {
                    return false;
                }

                return true;
            }
        };

        private void initSocketComponent() {
            mDeviceInitPref = findPreference(DEVICE_INIT);
            mDeviceResetPref = findPreference(DEVICE_RESET);
            mDeviceInfoGetPref = findPreference(DEVICEINFO_GET);
            mPackageSendPref = findPreference(PKG_SEND);
            mPackageInstallPref = findPreference(PKG_INSTALL);

            mDeviceInitPref.setOnPreferenceClickListener(mPreferenceClickListener);
            mDeviceResetPref.setOnPreferenceClickListener(mPreferenceClickListener);
            mDeviceInfoGetPref.setOnPreferenceClickListener(mPreferenceClickListener);
            mPackageSendPref.setOnPreferenceClickListener(mPreferenceClickListener);
            mPackageInstallPref.setOnPreferenceClickListener(mPreferenceClickListener);

            // Shows the fixed package path so the tester knows which file the send request uses.
            mPackageSendPref.setSummary("/data/log/update.zip");
        }

    }

    /**
     * Reuses an existing dialog and only replaces its title and message; cancelling it with back
     * finishes the whole activity, and any exception is logged and also finishes it.
     */
    private void showProgress(int id) {
        try {
            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
            }
            mProgress.setTitle(StringChanger.STR_ACCESSORY_SWUPDATE_TITLE);
            mProgress.setMessage(getString(id));
            // Touches outside cannot close the dialog, so it stays until a response arrives or the
            // user cancels with back.
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            mProgress.show();
        } catch (Exception ex) {
            Log.E("Exception : " + ex.toString());
            finish();
        }
    }

    private void dismissProgress() {
        try {
            if (mProgress != null) {
                // Clearing the field after dismissing makes the next showProgress build a new
                // dialog.
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception ex) {
            Log.E("Exception : " + ex.toString());
        }
    }

    private void showMsg(String message) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Any earlier result dialog under the same tag is removed first, so at most one result
            // dialog is shown at a time.
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack lets a back press undo this transaction and remove the
            // dialog fragment.
            ft.addToBackStack(null);
            // Create and show the dialog.
            DialogFragment newFragment = MyAlertDialogFragment.newInstance(message);
            newFragment.show(ft, "dialog");
        } catch (Exception ex) {
            Log.E("Exception : " + ex.toString());
        }
    }
    
    public static class MyAlertDialogFragment extends DialogFragment {

        /**
         * The message travels in the arguments bundle under "msg", so it is still there when the
         * framework re-creates the fragment.
         */
        public static MyAlertDialogFragment newInstance(String msg) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putString("msg", msg);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A missing message falls back to empty text rather than null.
            String msg = getArguments().getString("msg", "");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.STR_TEST_SOCKET_REQ_SOCKET_API);
            alertDialogBuilder.setMessage(msg);

            alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down events are checked; swallowing back and menu leaves the OK
                    // button as the way to close the dialog.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
                        return true; // consume back and menu key presses
                    }
                    return false;
                }
            });

            // The handler is empty because an AlertDialog button already dismisses the dialog when
            // pressed.
            alertDialogBuilder.setPositiveButton(R.string.STR_BTN_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            SocketTestActivity act = ((SocketTestActivity) getActivity());
            // The created dialog is also stored on the hosting activity before being returned to
            // the framework.
            act.mAlertDialog = alertDialogBuilder.create();
            return act.mAlertDialog;
        }
    }

    /**
     * Receives the socket callbacks for one request and turns them into dialog updates on the
     * activity.
     */
    private class TestSocketReceiver implements SocketReceiver {
        @Override
        public void onResponse(SocketResult result, SocketError error) {
            dismissProgress();
            // Success needs a non-null result reporting success; otherwise a failure message is
            // shown only when an error is given, and with both null the progress dialog simply
            // closes.
            if (result != null && result.isSuccess()) {
                showMsg("Success");
            } else if (error != null) {
                showMsg("Fail: " + error.displayError());
            }
        }

        @Override
        public void onFileTransferStart() {
            // Not used
        }

        @Override
        public void onFileProgress(int progress) {
            // The send-package text gets the percentage appended, so a progress of 42 shows as
            // that text followed by ": 42%".
            mProgress.setMessage(getString(R.string.STR_TEST_SOCKET_REQ_SEND_PACKAGE) + ": " + Integer.toString(progress) + "%");
        }
    }
}
