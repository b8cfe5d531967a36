/*
 * Base for the music transfer screens, with shared startup, broadcast handling and lifecycle
 * fan-out. onCreate requests the one required permission when it is missing on API 23 and up,
 * initializes the shared DeviceManager, and registers a local receiver for two actions. One action
 * adds a single cool-down dialog; the other cancels sending and closes the screen. Each lifecycle
 * step is passed to a LifeCycleCallbacksManager, so observers added through
 * addActivityLifeCycleCallbacks get the same steps. setContentView and finish both apply the same
 * fade transition.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManager;
import com.samsung.accessory.goproviders.samusictransfer.dialog.AlertDialogFragment;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.AgentUtils;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.PermissionCheckUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BaseActivity extends Activity implements ActivityLifeCycleObservable {
    private static final String TAG = "BaseActivity";
    
    /**
     * Request code checked in onRequestPermissionsResult so only this request's result is handled.
     */
    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    private DeviceManager mDeviceManager;
    private final LifeCycleCallbacksManager mLifeCycleCallbacksManager = new LifeCycleCallbacksManager();
    /**
     * True only between onResume and onPause; read through isResumedState.
     */
    private boolean mResumed;

    private final BroadcastReceiver mGearManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            iLog.d(TAG, "mDialogReceiver - action : " + action);

            FragmentManager fm = getFragmentManager();
            // The cool-down dialog is shown at most once at a time, keyed by its tag. Added allowing
            // state loss, so one that comes while the screen is stopped shows when it is back.
            if ("com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog".equals(action)) {
                if (fm.findFragmentByTag(GearMessageFactory.COOL_DOWN_TAG) == null) {
                    fm.beginTransaction().add(AlertDialogFragment.newInstance(intent.getExtras()),
                            GearMessageFactory.COOL_DOWN_TAG).commitAllowingStateLoss();
                }
            } else if ("com.samsung.android.gearfit2plugin.wearable.upsmode".equalsIgnoreCase(action)) {
                // Stops any send in progress before closing this screen.
                ServiceSendUtils.cancel(context);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iLog.d(TAG, "onCreate");
        Context context = getApplicationContext();

        // Runtime permission requests exist only from API 23; below that, permissions are granted
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionCheckUtil.hasPermission(context, PermissionCheckUtil.REQUIRED_PERMISSION))
                requestPermissions(new String[] {PermissionCheckUtil.REQUIRED_PERMISSION}, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
        }
        
        // The shared instance gets the application context, not this activity, and init runs on
        // every activity creation.
        mDeviceManager = DeviceManager.getInstance(context.getApplicationContext());
        mDeviceManager.init();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.accessory.goproviders.samusictransfer.action_cool_down_dialog");
        filter.addAction("com.samsung.android.gearfit2plugin.wearable.upsmode");
        // Registered for the whole life of the activity, from here to onDestroy, so broadcasts
        // that come while the screen is stopped are still handled.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mGearManagerReceiver, filter);

        // Dispatched after the activity's own setup, so queued observers see a ready activity. A
        // subclass that adds callbacks after calling super.onCreate gets onActivityCreated at once
        // from addCallbacks.
        mLifeCycleCallbacksManager.onActivityCreated(this, savedInstanceState);

        AgentUtils.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifeCycleCallbacksManager.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after the framework's onResume and before observers run, so they already read true.
        mResumed = true;
        iLog.d(TAG, "onResume");
        mLifeCycleCallbacksManager.onActivityResumed(this);
    }
    
    public final boolean isResumedState() {
        return mResumed;
    }
    
    @Override
    protected void onPause() {
        iLog.d(TAG, "onPause");
        // Cleared before observers' onActivityPaused runs, so isResumedState reads false inside
        // those callbacks.
        mResumed = false;
        mLifeCycleCallbacksManager.onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLifeCycleCallbacksManager.onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onStop() {
        iLog.d(TAG, "onStop");
        mLifeCycleCallbacksManager.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        iLog.d(TAG, "onDestroy");
        // Observers are told of destruction before this activity's own receiver is unregistered;
        // the manager empties its set afterwards.
        mLifeCycleCallbacksManager.onActivityDestroyed(this);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(mGearManagerReceiver);

        super.onDestroy();
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only when called right after finish, so the order
        // here matters.
        super.finish();
        setExitActivityAnimation();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        iLog.d(TAG, "onRequestPermissionsResult");
        if (requestCode == PERMISSIONS_REQUEST_ALL_PERMISSIONS) {
            // An empty result means the request was interrupted
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                iLog.d(TAG, "Storage permission is not granted - finish activity");
                finish();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The enter transition is set after the content, which is the same fade pair used when
        // finishing.
        super.setContentView(layoutResID);
        setEnterActivityAnimation();
    }

    private void setEnterActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    private void setExitActivityAnimation() {
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    public boolean hasNativeMusicPlayer() {
        // Depends on mDeviceManager, which is set in onCreate, so this can only be called after
        // that.
        return mDeviceManager.hasSamsungMusic();
    }

    @Override
    public void addActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks) {
        mLifeCycleCallbacksManager.addCallbacks(this, callbacks);
    }

    @Override
    public void removeActivityLifeCycleCallbacks(ActivityLifeCycleCallbacks callbacks) {
        mLifeCycleCallbacksManager.removeCallbacks(callbacks);
    }

    /**
     * Fans lifecycle steps out to observers and replays onActivityCreated to late observers. An
     * observer added before onActivityCreated runs is queued and called when it does. One added
     * after that but before onStart is called at once with the saved bundle. One added after
     * onStart gets only the later steps. Every observer also joins the main set for later steps.
     */
    private static class LifeCycleCallbacksManager implements ActivityLifeCycleCallbacks {
        /**
         * Copy-on-write sets allow observers to be added or removed while a dispatch loop runs,
         * and ignore duplicate adds.
         */
        private final Set<ActivityLifeCycleCallbacks> mActivityLifeCycleCallbacks;
        private final Set<ActivityLifeCycleCallbacks> mPendingOnCreateCallbacks;
        /**
         * Set on the first onStart and never reset, which ends all onActivityCreated replays.
         */
        private boolean mOnCreatedFinished;
        private boolean mOnCreatedCalled;
        /**
         * Kept so observers that are added late receive the same bundle that onCreate got.
         */
        private Bundle mSavedInstanceState;

        public LifeCycleCallbacksManager() {
            mActivityLifeCycleCallbacks = new CopyOnWriteArraySet<>();
            mPendingOnCreateCallbacks = new CopyOnWriteArraySet<>();
        }

        public void addCallbacks(Activity activity, ActivityLifeCycleCallbacks callbacks) {
            // Added to the main set in every case, so the observer gets all later steps whatever
            // happens with the created replay.
            mActivityLifeCycleCallbacks.add(callbacks);
            if (!mOnCreatedFinished) {
                if (!mOnCreatedCalled) {
                    mPendingOnCreateCallbacks.add(callbacks);
                } else {
                    callbacks.onActivityCreated(activity, mSavedInstanceState);
                }
            }
        }

        public void removeCallbacks(ActivityLifeCycleCallbacks callbacks) {
            mActivityLifeCycleCallbacks.remove(callbacks);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mOnCreatedCalled = true;
            mSavedInstanceState = savedInstanceState;
            for (ActivityLifeCycleCallbacks callbacks : mPendingOnCreateCallbacks) {
                callbacks.onActivityCreated(activity, savedInstanceState);
            }
            // Emptied after the replay so each queued observer gets onActivityCreated only once.
            mPendingOnCreateCallbacks.clear();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Set before dispatch, so an observer added from inside onActivityStarted is not given
            // onActivityCreated.
            mOnCreatedFinished = true;
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifeCycleCallbacks callbacks : mActivityLifeCycleCallbacks) {
                callbacks.onActivityDestroyed(activity);
            }
            // Observers are dropped after destruction, and because mOnCreatedFinished stays true,
            // any added later get no created call.
            mActivityLifeCycleCallbacks.clear();
        }
    }
}
