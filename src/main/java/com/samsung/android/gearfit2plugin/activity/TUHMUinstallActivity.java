/*
 * Shows a confirmation screen that can appear over the lock screen. The left button only closes
 * it. OK builds a list of the installed packages from PACKAGES, ending with this app's own
 * package, and asks the system to uninstall them one at a time, head first. When the list holds
 * more than the own package, a PackageBroadcastReceiver on the application context waits for each
 * removal, drops the head and requests the next one. A two-minute timeout unregisters that
 * receiver if no matching removal arrives.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.HostManagerApplication;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;

public class TUHMUinstallActivity extends Activity{
    private static final String TAG = TUHMUinstallActivity.class.getSimpleName();
    /**
     * These are checked in this order, and installed ones enter the uninstall list in the same
     * order.
     */
    private static final String[] PACKAGES = {
            "com.samsung.accessory.callprovider",
            "com.samsung.accessory.safiletransfer"
    };

    private TextView buttonLeft;
    private TextView buttonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate starts");
        super.onCreate(savedInstanceState);
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tuhm_uninstall);

        buttonOk = (TextView) findViewById(R.id.btn_ok);
        buttonLeft = (TextView) findViewById(R.id.btn_left);

        // Dismisses the keyguard, shows over the lock screen and turns the screen on, so the
        // prompt is visible on a locked device.
        activateScreen();

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "launch delete Plugin");
                ArrayList<String> packageList = new ArrayList<>();
                for(String pName : PACKAGES) {
                    if(CommonUtils.isInstalledApplication(getApplicationContext(), pName)) {
                        packageList.add(pName);
                    }
                }

                // The own package is appended last, so it is requested only after the others are
                // gone; uninstalling it stops this app's code, including the receiver that chains
                // the requests.
                packageList.add(getPackageName());
                Log.d(TAG, "packageList to uninstall:" + packageList);

                // Example: with only the first PACKAGES entry installed, the list has that entry
                // and the own package, size 2, so the receiver is registered. With neither
                // installed, the list holds only the own package, and one uninstall request is
                // sent with no receiver.
                if(packageList.size() > 1) { //more than executor app
                    PackageBroadcastReceiver receiver = new PackageBroadcastReceiver(packageList);
                    IntentFilter packageFilter = new IntentFilter();
                    packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    packageFilter.addDataScheme("package");
                    // The receiver is registered on the application context so it outlives this
                    // activity, which finishes right after the first request.
                    getApplicationContext().registerReceiver(receiver, packageFilter);
                }

                requestSystemToUninstall(packageList);
                closeActivity();
            }
        });

        Log.d(TAG, "OnCreate ends");
    }

    /**
     * Only the head of the list is requested, and an empty list sends nothing. The receiver calls
     * this again after each removal to move down the list.
     */
    private static void requestSystemToUninstall(ArrayList<String> packages) {
        if(packages.size() > 0) {
            Intent localIntent = new Intent(Intent.ACTION_DELETE);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String uri = "package:" + packages.get(0);
            Log.i(TAG, "launch delete Plugin, uri[" + uri + "]");
            localIntent.setData(Uri.parse(uri));
            try {
                HostManagerApplication.getAppContext().startActivity(localIntent);
            } catch (ActivityNotFoundException ae) {
                // A failed launch is only logged; any registered receiver stays until its timeout
                // fires.
                Log.e(TAG, "can not find activity, intent[" + localIntent + "]");
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume starts");
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        super.onResume();
        Log.d(TAG, "onResume ends");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy starts");
        super.onDestroy();
        Log.d(TAG, "onDestroy ends");
    }

    private void closeActivity(){
        Log.d(TAG, "closeActivity starts");
        finish();
        Log.d(TAG, "closeActivity ends");
    }

    private void activateScreen(){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Owns and shrinks the shared list; the head is always the package whose removal is awaited,
     * and the last entry is the own package.
     */
    private static class PackageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Message code for the timeout; it is only compared against msg.what.
         */
        private static final int UNREGISTER_RECEIVER = 5678;
        ArrayList<String> packageList;
        Handler timeoutHandler;

        public PackageBroadcastReceiver(ArrayList<String> packageList) {
            this.packageList = packageList;
            // The handler uses the main looper, so the timeout runs on the main thread whatever
            // thread builds the receiver.
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == UNREGISTER_RECEIVER) {
                        Log.d(TAG, " timeout happened unregister receiver");
                        HostManagerApplication.getAppContext().unregisterReceiver(PackageBroadcastReceiver.this);
                        // Nulling the handler stops onReceive from re-arming a timeout for a
                        // receiver that is already unregistered.
                        timeoutHandler = null;
                    }
                }
            };
            // 2 * 60 * 1000 = 120000 ms, so the receiver is dropped after two minutes without a
            // matching removal.
            timeoutHandler.sendEmptyMessageDelayed(UNREGISTER_RECEIVER, 2 * 60 * 1000);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A removal that is part of an update carries EXTRA_REPLACING=true and does not count
            // as an uninstall.
            boolean forReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            Log.i(TAG, "forReplacing=" + forReplacing + " intent=" + intent);
            if(forReplacing) {
                return;
            }

            Uri packageData = intent.getData();
            String targetPackage = packageData != null ?  packageData.getSchemeSpecificPart() : null;
            // Broadcasts for other packages are ignored, and missing data gives a null target that
            // never matches.
            if(packageList.get(0).equals(targetPackage)) {
                //got new one, reset timeout
                if(timeoutHandler != null && timeoutHandler.hasMessages(UNREGISTER_RECEIVER)) {
                    timeoutHandler.removeMessages(UNREGISTER_RECEIVER);
                }

                // Example: list [A, B, own]. Removing A leaves [B, own], requests B and re-arms
                // the timeout. Removing B leaves [own], which unregisters the receiver, requests
                // own and sets no new timeout.
                packageList.remove(0);
                if(packageList.size() == 1) {  //uninstalled all except executor app
                    HostManagerApplication.getAppContext().unregisterReceiver(PackageBroadcastReceiver.this);
                    // already unregistered, so no timeout must unregister again
                    timeoutHandler = null;
                }
                requestSystemToUninstall(packageList);
                // The timeout is re-armed only while the receiver is still registered, that is,
                // while more than the own package remains.
                if(timeoutHandler != null) {
                    timeoutHandler.sendEmptyMessageDelayed(UNREGISTER_RECEIVER, 2 * 60 * 1000);
                }
            }
        }
    }
}
