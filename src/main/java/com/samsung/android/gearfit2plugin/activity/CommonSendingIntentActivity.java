/*
 * Launches a host-side app activity on behalf of a remote app and reports the outcome back through
 * the host manager. onCreate reads the target package and class, ids and extra data from its
 * intent. It then sends at once if the host manager is available, or connects first and sends from
 * the connect callback, in which case onDestroy disconnects again. Without a reply request the
 * target is started in a new task and this activity finishes. With a reply request,
 * onActivityResult forwards success with extra data or a user-cancel failure.
 */
package com.samsung.android.gearfit2plugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class CommonSendingIntentActivity extends Activity {
    /**
     * Identifies the reply in onActivityResult; results with other request codes are ignored.
     */
    private static final int REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY = 1991;
    private static String TAG = CommonSendingIntentActivity.class.getSimpleName();
    public HostManagerInterface mHostManagerInterface;
    private String mDeviceId = null;
    private String mHostPackageName = null;
    private String mHostClassName = null;
    private String mRemoteAppId = null;
    private String mRemoteClassName = null;
    private String mExtraData = null;
    private boolean mReplyRequested = false;

    /**
     * True only when this activity started the host-manager connection itself, so it knows to
     * disconnect in onDestroy.
     */
    private boolean mIsConnectedHostmanagerFromHere = false;
    /**
     * Set after the first response is sent, so the catch block and onActivityResult send no second
     * one.
     */
    private boolean mIsSentRes = false;

    /**
     * The ordinal is sent as the error code, so the constant order fixes the numbers: NONE 0,
     * PACKAGE_NAME 1, CLASS_NAME 2, USER_CANCEL 3. Reordering them changes what the remote side
     * receives.
     */
    public enum ERROR_CODE {
        ERROR_NONE,
        ERROR_PACKAGE_NAME,
        ERROR_CLASS_NAME,
        ERROR_USER_CANCEL,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        HostManagerUtils.setRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getWindow() != null) {
            // Lets this activity appear over the lock screen and dismiss the keyguard when
            // launched.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        Intent receivedintent = getIntent();

        // Extras that are missing leave the fields null, and reply_requested defaults to false.
        if (receivedintent.hasExtra("device_id")) {
            mDeviceId = receivedintent.getStringExtra("device_id");
        }

        if (receivedintent.hasExtra("host_package_name")) {
            mHostPackageName = receivedintent.getStringExtra("host_package_name");
        }

        if (receivedintent.hasExtra("host_class_name")) {
            mHostClassName = receivedintent.getStringExtra("host_class_name");
        }

        if (receivedintent.hasExtra("remote_app_id")) {
            mRemoteAppId = receivedintent.getStringExtra("remote_app_id");
        }

        if (receivedintent.hasExtra("extra_data")) {
            mExtraData = receivedintent.getStringExtra("extra_data");
        }

        if (receivedintent.hasExtra("reply_requested")) {
            mReplyRequested = receivedintent.getBooleanExtra("reply_requested", false);
        }

        // When a host manager object exists and reports itself available, the send happens now;
        // otherwise it waits for the connect callback.
        if (BaseHostManagerInterface.getObject() != null && BaseHostManagerInterface.getObject().IsAvailable()) {
            mHostManagerInterface = HostManagerInterface.getInstance();
            sendIntent();
        } else {
            mIsConnectedHostmanagerFromHere = true;
            connectHostManager();
        }
    }

    private void sendIntent() {
        // A null or uninstalled package is reported with ERROR_PACKAGE_NAME. A missing class is
        // thrown as ActivityNotFoundException so it is reported with ERROR_CLASS_NAME.
        if (mHostPackageName != null && HostManagerUtils.isExistPackage(this, mHostPackageName)) {
            try {
                if (mHostClassName == null) {
                    throw new ActivityNotFoundException("Class name missing for " + mHostPackageName);
                }
                ComponentName componentName = new ComponentName(mHostPackageName, mHostClassName);
                Intent intent = new Intent();
                // The new-task flag is set only when no reply is wanted, because a result is not
                // delivered back to a caller across a new task.
                if (!mReplyRequested) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(componentName);
                intent.putExtra("remote_device_id", mDeviceId);
                intent.putExtra("remote_app_id", mRemoteAppId);
                intent.putExtra("remote_extra_data", mExtraData);

                // The target must resolve and be exported. Otherwise it is treated like a missing
                // activity and reported as ERROR_CLASS_NAME.
                ActivityInfo targetInfo = intent.resolveActivityInfo(getPackageManager(), 0);
                if (targetInfo == null || !targetInfo.exported) {
                    throw new ActivityNotFoundException("Component not exported: " + componentName);
                }

                if (mReplyRequested) {
                    this.startActivityForResult(intent, REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY);
                } else {
                    this.startActivity(intent);
                    finish();
                }

            } catch (ActivityNotFoundException | SecurityException e) {
                e.printStackTrace();
                if (!mIsSentRes) {
                    mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure", ERROR_CODE.ERROR_CLASS_NAME.ordinal());
                    mIsSentRes = true;
                }
                finish();
            }
        } else {
            mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure", ERROR_CODE.ERROR_PACKAGE_NAME.ordinal());
            finish();
        }
    }

    protected void connectHostManager() {
        Log.d(TAG, "gearoplugin connectHostManager");
        // The callback is stored on the shared instance before init, so it is in place when the
        // connection completes and triggers sendIntent.
        HostManagerInterface.getInstance().connectCallback = new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                mHostManagerInterface = HostManagerInterface.getInstance();
                sendIntent();
            }
        };
        HostManagerInterface.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String extraData = null;
        // Only RESULT_OK and RESULT_CANCELED are handled here.
        if (requestCode == REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // The package and app-id extras are only logged; only remote_extra_data is
                    // forwarded, and it stays null when absent.
                    if (data != null && data.hasExtra("host_package_name")) {
                        String packageName = data.getStringExtra("host_package_name");
                        Log.d(TAG, "onActivityResult()::package_name = " + packageName);
                    }
                    if (data != null && data.hasExtra("remote_app_id")) {
                        String className = data.getStringExtra("remote_app_id");
                        Log.d(TAG, "onActivityResult()::class_name = " + className);
                    }
                    if (data != null && data.hasExtra("remote_extra_data")) {
                        extraData = data.getStringExtra("remote_extra_data");
                        Log.d(TAG, "onActivityResult()::extra_data = " + extraData);
                    }
                    if (!mIsSentRes && mHostManagerInterface != null) {
                        mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, extraData, "success", ERROR_CODE.ERROR_NONE.ordinal());
                        mIsSentRes = true;
                    }
                    finish();
                    break;
                case Activity.RESULT_CANCELED:
                    Log.d(TAG, "onActivityResult()::RESULT_CANCELD");
                    if (!mIsSentRes && mHostManagerInterface != null) {
                        mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure", ERROR_CODE.ERROR_USER_CANCEL.ordinal());
                        mIsSentRes = true;
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Finishes without sending any response to the remote app.
     */
    public void OnClickCancelButton(View v) {

        Log.d(TAG, "OnClickCancelButton");
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        mIsSentRes = false;

        // Disconnects only a connection this activity opened, leaving one made elsewhere
        // untouched.
        if (mIsConnectedHostmanagerFromHere) {
            HostManagerInterface.getInstance().disconnect(this);
            mIsConnectedHostmanagerFromHere = false;
        }
    }
}
