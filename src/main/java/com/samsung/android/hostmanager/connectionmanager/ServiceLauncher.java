/*
 * Starts the ConnectionManager service from a broadcast and then ignores all further broadcasts in
 * this process. onReceive drops null intents and actions and any Bluetooth state change other than
 * STATE_ON, stores the context in a field, and hands the intent to an AsyncTask that calls
 * StartConnectionManagerService off the receiving thread. When no ContentResolver is available
 * after a boot-completed broadcast, selfHandler calls the start again every second, up to 30
 * times. The static isRunningthread flag is set once the start returns non-null.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.service.ServiceHelper;

public class ServiceLauncher extends BroadcastReceiver {
    /**
     * The only message code selfHandler acts on; it triggers one more start attempt.
     */
    private static final int MSG_CONTENT_RESOLVER_RETRY = 1;
    private static String TAG = ServiceLauncher.class.getSimpleName();
    private ContentResolver mContentResolver = null;
    private Context mBootCompContext = null;
    /**
     * Static, so it is shared by every receiver instance in the process; set only after a
     * successful service start, never cleared here.
     */
    private static boolean isRunningthread = false;

    /**
     * Counts delayed retries; selfHandler allows at most 30 before giving up.
     */
    int mContentResolverRetryCount =0;
    private void StartConnectionManagerService(boolean isBootComp) {
        DLog.v_service(TAG,"StartConnectionManagerService was called!!");
        // The context comes from onReceive and is cleared after a start attempt, so a call with no
        // new broadcast returns here; the retry path returns before that clearing and keeps it.
        if(mBootCompContext == null)
        {
          DLog.d_service(TAG, "mBootCompContext == null. so return");
          return;
        }
        
        if (mContentResolver == null) {
            mContentResolver = mBootCompContext.getContentResolver();
        }
        if (mContentResolver ==null)
        {
            // Only the boot-completed path retries; for other broadcasts a missing resolver simply
            // ends the attempt.
            if(isBootComp)
            {
                DLog.d_service(TAG," Unable to retrieve ContentResolver, Trying after 1 sec delay, trial count = " + mContentResolverRetryCount);
                Message m  = selfHandler.obtainMessage(MSG_CONTENT_RESOLVER_RETRY);
                selfHandler.sendMessageDelayed(m, 1000);
            }
            return;
        }

        
        ComponentName ServiceName = new ComponentName(mBootCompContext.getPackageName(),
                ConnectionManager.class.getName());

        // A null result from ServiceHelper.startService is treated as failure, leaving
        // isRunningthread false so a later broadcast can try again.
        if (ServiceHelper.startService(mBootCompContext, new Intent().setComponent(ServiceName)) == null) {
            DLog.w_service(TAG, "Could not start service " + ServiceName.toString());
        } else {
            DLog.d_service(TAG, "Connection Manager Started");
            isRunningthread = true;
        }
        mBootCompContext = null;
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this receiver.
     */
    private Handler selfHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CONTENT_RESOLVER_RETRY)
            {
                // Example: after the 30th retry the count is 30, so the next message only logs and
                // no further start is attempted.
                if(mContentResolverRetryCount < 30)
                {
                    mContentResolverRetryCount++;
                    StartConnectionManagerService(true);
                }
                else
                {
                    DLog.w_service(TAG," failed to initialize CM as Content Resolver is not available");
                }
                
            }

        }
    };
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null)
        {
            DLog.d_service(TAG, "onReceive, intent msg : "+intent.getAction());
        }
        else
        {
            DLog.w_service(TAG, "onReceive, intent is null");    
            return;
        }

        // Once the service was started, every later broadcast is ignored.
        if (isRunningthread)
            return;


        String action = intent.getAction();
        if (action == null) {
            DLog.w_service(TAG, "Intent action is null");
            return;
        }

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields ERROR, which counts as not STATE_ON and is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state != BluetoothAdapter.STATE_ON) {
                return;
            }

        }
        // Passed to the background task through this field rather than through the task's
        // parameters.
        mBootCompContext = context;
        ServiceLauncherObj obj = new ServiceLauncherObj(intent);

        new ServiceLauncherTask().execute(obj);
    }

    private static class ServiceLauncherObj {
        Intent intent;

        ServiceLauncherObj(Intent intent) {
            this.intent = intent;
        }

        public void clearVar() {
            intent = null;
        }

        Intent getIntent() {
            return intent;
        }
    }

    private class ServiceLauncherTask extends AsyncTask<ServiceLauncherObj, Void, Void> {

        @Override
        protected Void doInBackground(ServiceLauncherObj... params) {
            Thread.currentThread().setName("AST:CM:ServiceLauncherTask");
            if (params[0] == null)
                return null;

            // Only ACTION_BOOT_COMPLETED enables the delayed ContentResolver retries.
            if (params[0].getIntent().getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            {
                StartConnectionManagerService(true);
            }
            else
            {
                StartConnectionManagerService(false);
            }
            // Drops the intent reference once the start attempt has finished.
            params[0].clearVar();

            Thread.currentThread().setName("AST:CM");
            return null;

        }
    }
}
