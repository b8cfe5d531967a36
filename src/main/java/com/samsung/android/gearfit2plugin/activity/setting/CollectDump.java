/*
 * A debug screen that collects diagnostic logs. One button asks the connected watch for its log
 * dump through HostManagerInterface and shows a spinner until the
 * "com.samsung.android.gearlog_sm_response" broadcast reports the result. Another button captures
 * phone logs: on Samsung devices it launches the service-mode SysDump activity, and elsewhere it
 * runs "logcat -d" and writes the output to a timestamped file under external storage. A third
 * button opens SATokenTestFragment. onStart sets mContext and registers the response receiver, and
 * the click handlers and receiver rely on both being in place.
 */
package com.samsung.android.gearfit2plugin.activity.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.ConnectionManager;
import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.Navigator;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;


public class CollectDump extends BaseFragment {

    /**
     * The hosting activity, assigned in onStart. Toasts, the progress dialog and the receiver all
     * use it.
     */
    Context mContext;
    View rootView;

    /**
     * A new dialog is created for each watch dump request. The response receiver only cancels the
     * most recent one.
     */
    ProgressDialog ringProgressDialog;

    private static String TAG = CollectDump.class.getSimpleName();
    String mDeviceId = "";
    long phoneDumpStartTime;

    /**
     * Only a "success" extra equal to exactly "1" counts as success. A missing extra or any other
     * value shows the failure toast. The spinner is cancelled in both cases.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "com.samsung.android.gearlog_sm_response:"
                    + intent.getStringExtra("success"));

            // The dialog exists only once sendGeardumpRequest() has run.
            if (ringProgressDialog != null) {
                ringProgressDialog.cancel();
            }
            String isSuccess = intent.getStringExtra("success");

            if ("1".equals(isSuccess)) {
                Toast.makeText(mContext, "Gear Logs successfully collected at " + Environment.getExternalStorageDirectory() + "/log/GearLog/SM_Log/gear_dump.zip", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Gear Log Dump failed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.gear_dump, container, false);

        return rootView;
    }

    @Override
    protected void customizeActionBar() {
        // With no action bar helper, the title and buttons are left untouched.
        if (mActionBarHelper == null) {
            Log.d(TAG, "customizeActionBar::mActionBarHelper is null.. return.");
            return;
        }
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("Get Dump");
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final View sendRequestButton = rootView.findViewById(R.id.button2);
        final View phonedump = rootView.findViewById(R.id.button3);
        View sa_token_textView = rootView.findViewById(R.id.btn_sa_token);

        sa_token_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSATokenTestScreen();
            }
        });

        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When the watch is disconnected, the request is skipped before any spinner is
                // shown, so no dialog is left waiting for a response.
                if (ConnectionManager.getInstance().getConnectionStatus() == false) {
                    Toast.makeText(mContext, "Gear is disconnected", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendGeardumpRequest();
            }
        });

        phonedump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getPhoneDump();
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mContext must be set here before any click or broadcast can use it.
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mContext.registerReceiver(broadcastReceiver, new IntentFilter("com.samsung.android.gearlog_sm_response"));
    }

    public void openSATokenTestScreen() {
        Log.d(TAG, "openSATokenTestScreen() starts...");
        Navigator.startSecondLvlFragment(getActivity(), SATokenTestFragment.class);
    }

    /**
     * Order matters: the spinner is shown before the request is sent, and because it is not
     * cancelable, only the response broadcast dismisses it.
     */
    public void sendGeardumpRequest() {
        Toast.makeText(mContext, "Gear Log Dump started", Toast.LENGTH_SHORT).show();
        showProgressDialog("Collecting Gear Dump...");
        HostManagerInterface.getInstance().requestGearLog();
    }

    /**
     * On devices that are not Samsung, readLogs runs synchronously on the thread that delivered
     * the click.
     */
    public void getPhoneDump() {
        if (HostManagerUtils.isSamsungDevice()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.sec.android.app.servicemodeapp", "com.sec.android.app.servicemodeapp.SysDump"));
            startActivity(intent);
            phoneDumpStartTime = Calendar.getInstance().getTimeInMillis();
        } else {
            readLogs("logcat -d");
        }
    }

    /**
     * The whole output is held in memory and then written out. If exec fails, no file is
     * written.
     */
    public void readLogs(String cmd) {
        // The whole command output is collected in memory first and only then written to disk. If
        // exec or reading fails, the method returns early and no file is written.
        StringBuilder log = new StringBuilder();
        String line;
        BufferedReader br = null;
        Log.d(TAG, "ReadingLogs");

        // The result of mkdirs is only logged. If the folder still does not exist, the FileWriter
        // below throws IOException, which is caught.
        File path = new File(Environment.getExternalStorageDirectory() + "/log");
        if (!path.exists()) {
            boolean created = path.mkdirs();
            Log.d(TAG, "Create temp folder " + path.getPath() + " Created = " + created);
        }

        // Path to File to be created
        String fileName = Environment.getExternalStorageDirectory() + "/log/dumpstate_" + System.currentTimeMillis() + ".txt";

        Process process = null;
        try {
            // Runtime.exec splits the command on whitespace. "logcat -d" dumps the current buffer
            // and exits, which lets the read loop reach end of stream.
            process = Runtime.getRuntime().exec(cmd);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // readLine returns null once the process closes its output, which ends the loop.
            while ((line = br.readLine()) != null) {
                log.append(line + '\n');

            }

            Log.d(TAG, "Done reading logs");

        } catch (IOException e) {
            e.printStackTrace();
            // The finally block below still runs after this return, so the reader and the process
            // are released on failure too.
            return;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // The process is destroyed only after its stream has been closed.
                process.destroy();
            }
        }

        BufferedWriter out = null;
        FileWriter fstream = null;
        try {
            // Create FileWriter Object
            fstream = new FileWriter(fileName);
            // Create BufferedWriter Object
            out = new BufferedWriter(fstream);
            // Write Logs to File
            out.write(log.toString());
            Log.d(TAG, "Done");
            showToast(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffered text and closes the underlying
                // FileWriter. Closing fstream afterwards has no further effect.
                if (out != null) {
                    out.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgressDialog(String message) {
        ringProgressDialog = new ProgressDialog(mContext);
        // The dialog is a spinner that the back button cannot dismiss.
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setMessage(message);
        ringProgressDialog.show();
    }

    public void showToast(final String filepath) {
        // The toast is posted through runOnUiThread so that it also works when showToast is called
        // from a thread other than the UI thread.
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, "phone log dump finished:" + filepath, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions are caught here, such as unregistering a receiver that is no longer
        // registered, so that they do not propagate out of onDestroy.
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
