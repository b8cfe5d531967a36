/*
 * Registers this app with the SPP push client by starting the client's service with a request
 * intent, and relays the client's broadcast replies to a PushServiceCallbacks. registerCallbacks,
 * registerAtPushService and unregisterAtPushService all go through initBroadcastReceiver, which
 * registers one receiver for registration results and incoming messages and another for install or
 * removal of the SPP client package. A registration request sends request type 1; RegisterReceiver
 * reads the result and, on a failure with an error code, reschedules the request on mRetryHandler
 * with doubling delays while retries are allowed, otherwise it reports an empty registration id.
 * The flags mIsConnectingNow and mConnectRetryAllowed and the counter mRetryCounter are shared by
 * the receiver, the retry and timeout tasks and the public methods, and are reset together on
 * success or on giving up. unregisterCallbacks cancels pending tasks, unregisters both receivers
 * and drops the callbacks.
 */
package com.samsung.android.hostmanager.pushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.MyAppsSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.log.Log;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.service.IUHostManager;
import com.samsung.android.hostmanager.service.ServiceHelper;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 
 * it helps to register at SPP Client and to forward the received messages to the registered callbacks
 * 
 */
class SppPush implements PushServiceInterface {
    private static final String TAG = "[PUSH]" + "SppPush";
    /**
     * Used three ways: as the broadcast action that carries incoming messages, as the appId extra
     * on every request, and as the value compared against the appId extra of registration results;
     * getAppKey returns it too.
     */
    private static final String APPID = "YOUR_SPP_APP_ID";
    private static final String SPP_SERVICE_INTENT = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    public static final String SPP_CLIENT_PACKAGE = "com.sec.spp.push";
    private static final String GM_PACKAGE_ID = "com.samsung.android.gearoplugin";

    /**
     * Caps the failure-driven retries: the counter runs 0 to 4, so at most five delayed requests
     * follow the first one.
     */
    private static final int MAX_RETRIES = 5;
    
    /**
     * Base delay in milliseconds; each failure-driven retry doubles it.
     */
    private static final int START_RETRY_INTERVAL = 5000; /* msec */
    private RegisterReceiver mRegisterReceiver;
    private BroadcastReceiver mPackageChangeReceiver;

    private Handler mRetryHandler = null;

    private PushServiceCallbacks mCallbacks;
    /**
     * Taken from isForegroundRegReq; when false, the first failure skips retrying and reports an
     * empty registration id.
     */
    private boolean mConnectRetryAllowed  = false;
    /**
     * Decides whether registerAtPushService sends a request at once or only schedules a repeat;
     * cleared on success, on giving up, on timeout and on unregistering.
     */
    private boolean mIsConnectingNow = false;
    /**
     * Both the count of retries made so far and the shift used to double the retry delay.
     */
    private int mRetryCounter = 0;
    
    // Receives the result from our request.
    private class RegisterReceiver extends BroadcastReceiver {
        /**
         * One receiver handles message delivery, registration and deregistration results and
         * service-stop notices; whatever the action, the shared retry logic at the end runs
         * afterwards.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CommonUtils.DEBUGGABLE()) {
                Log.d(TAG, "RegisterReceiver.onReceive() action : " + action);
            } else {
                Log.d(TAG, "RegisterReceiver.onReceive()");
            }
            // 1000: no failure to retry on
            int errorCode = 1000;

            // A broadcast whose action equals APPID is an incoming push message, and its "appData"
            // extra is passed on unchanged.
            if (action.equals(APPID)) {
                String msg = intent.getStringExtra("appData");
                // Check if reg call back instance is available
                if (mCallbacks != null) {
                    // Call back to indicate incoming msg
                    mCallbacks.onMessage(msg);
                } else {
                    Log.d(TAG, "can't call onMessage() Callback, it is null");
                }
            } else if (action.equals("com.sec.spp.RegistrationChangedAction")) {

                String appId_from_intent = intent.getStringExtra("appId");

                if (appId_from_intent != null) {
                    // A failure marker in place of the app id is still a failure; a missing
                    // "Error" extra falls back to 1000, which means no retry follows.
                    if (appId_from_intent.equals("com.sec.spp.RegistrationFail")) {
                        errorCode = intent.getIntExtra("Error", 1000);
                        if (CommonUtils.DEBUGGABLE()) {
                            Log.d(TAG, "PUSH_REGISTRATION_FAIL. appid is default :"
                                    + appId_from_intent);
                        } else {
                            Log.d(TAG, "PUSH_REGISTRATION_FAIL. appid is default");
                        }
                    } else if (appId_from_intent.equals(APPID)) { // for the push response intent from spp client
                        // A missing status extra defaults to 1, so it is handled as a registration
                        // failure.
                        int status = intent.getIntExtra("com.sec.spp.Status", 1);
                        switch (status) {
                            case 0: // registration success
                                String intentRegId = intent.getStringExtra("RegistrationID");
                                if (CommonUtils.DEBUGGABLE()) {
                                    Log.d(TAG, "PUSH_REGISTRATION_SUCCESS - intentRegId"
                                            + intentRegId);
                                } else {
                                    Log.d(TAG, "PUSH_REGISTRATION_SUCCESS - intentRegId");
                                }
                                if(mCallbacks != null){
                                    mCallbacks.onRegisterationComplete(intentRegId);
                                }
                                // Resets the retry state so that a later registerAtPushService
                                // call starts a fresh request instead of only scheduling a repeat.
                                mConnectRetryAllowed = false;
                                mIsConnectingNow  = false;
                                mRetryCounter = 0;
                                break;

                            case 1: // registration failure
                                errorCode = intent.getIntExtra("Error", 1000);
                                Log.d(TAG, "PUSH_REGISTRATION_FAIL " + errorCode);
                                break;

                            case 2: // deregistration success
                                Log.d(TAG, "PUSH_DEREGISTRATION_SUCCESS");
                                // Stored push settings are cleared before the callback, so the
                                // callback sees them already gone.
                                PushServicePrefUtil
                                .clearPushServicePreference(HMApplication.getAppContext());
                                if (mCallbacks != null) {
                                    mCallbacks.onUnregisterationComplete(true);
                                }
                                break;

                            case 3: // deregistration failure
                                errorCode = intent.getIntExtra("Error", 1000);
                                Log.d(TAG, "PUSH_DEREGISTRATION_FAIL " + errorCode);
                                if (mCallbacks != null) {
                                    mCallbacks.onUnregisterationComplete(false);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    // Error case
                    Log.d(TAG, "appId==null");
                }
            } else if (action.equals(
                    "com.sec.spp.ServiceAbnormallyStoppedAction")) {
                Log.d(TAG, "SERVICE_ABNORMALLY_STOPPED_ACTION");
            } else {
                Log.d(TAG, "action unknown " + action);
            }

            // Any broadcast handled here, including an ordinary push message, cancels a pending
            // retry or timeout task before the error code decides whether to reschedule.
            if (mRetryHandler != null) {
                mRetryHandler.removeCallbacksAndMessages(null);
            }

            // Deregistration failures (status 3) also carry an error code, so they too reach this
            // retry path, which resends a registration request.
            if (errorCode != 1000) {
                if (mConnectRetryAllowed && (mRetryCounter < MAX_RETRIES)) {
                    // Delay is (1 << counter) * 5000 ms: counter 0 gives 5000, 1 gives 10000, 2
                    // gives 20000, 3 gives 40000 and 4 gives 80000; once the counter reaches 5 the
                    // else branch gives up.
                    doRetry(((1 << mRetryCounter) * START_RETRY_INTERVAL), context);
                    mRetryCounter ++;
                } else {
                    // On giving up, an empty registration id is how the callbacks learn that
                    // registration failed.
                    mConnectRetryAllowed = false;
                    mIsConnectingNow = false;
                    mRetryCounter = 0;
                    if(mCallbacks != null){
                        mCallbacks.onRegisterationComplete("");
                    }
                }
            }
        }
    }
    
    /**
     * Static, so it holds only the Context; it resends request type 1 and leaves the reply to
     * RegisterReceiver.
     */
    private static class RetryTask implements Runnable {
        private Context context;

        public RetryTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Log.d(TAG, "RetryTask.run() start to request SPP registration");
            requestToSPPClient(context, 1);
        }
    };
    
    /**
     * The value is in milliseconds, as postDelayed expects; the handler is created on the main
     * looper on first use, and clearing it first keeps at most one task pending.
     */
    private void doRetry(long seconds, Context context) {
        Log.d(TAG, "doRetry() retry timer : " + seconds);
        if (mRetryHandler == null) {
            mRetryHandler = new Handler(Looper.getMainLooper());
        }
        mRetryHandler.removeCallbacksAndMessages(null);
        mRetryHandler.postDelayed(new RetryTask(context), seconds);
    }
    
    
    /**
     * Ends the attempt the same way as the give-up branch in RegisterReceiver: resets the state,
     * reports an empty id and cancels anything pending.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            Log.d(TAG, "TimeoutTask.run() First request timeout. SPP client is not responding. Abort registration.");
            mConnectRetryAllowed = false;
            mIsConnectingNow = false;
            mRetryCounter = 0;
            if(mCallbacks != null){
                mCallbacks.onRegisterationComplete("");
            }
            
            mRetryHandler.removeCallbacksAndMessages(null);
        }
    };
    
    /**
     * Handler() without a looper binds to the calling thread's looper, so when no handler exists
     * yet this must run on a thread with a Looper; any pending retry is cancelled in favour of the
     * timeout.
     */
    private void setTimeout(long seconds) {
        Log.d(TAG, "setTimeout() timer : " + seconds);
        if (mRetryHandler == null) {
            mRetryHandler = new Handler();
        }
        mRetryHandler.removeCallbacksAndMessages(null);
        mRetryHandler.postDelayed(new TimeoutTask(), seconds);
    }
    
    /**
     * True as soon as any app set up for the device has the push privilege; a RemoteException or a
     * null list both end in false.
     */
    private boolean checkPushAppInstalled(String deviceId) {
        IUHostManager uService = IUHostManager.getInstance();
        if (uService != null) {
            ArrayList<MyAppsSetup> myApplist = null;
            try {
                myApplist = uService.getMyAppsSetup(deviceId);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException" + e.getMessage());
            }
            if (myApplist != null) {
                for (MyAppsSetup mapss : myApplist) {
                    if (mapss.getPushPrivilege()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public String getAppKey() {
        return APPID; // SPP uses its application id as a key
    }
    
    
    
    /**
     * Static so RetryTask can call it; request type 1 is used for registering and 2 for
     * deregistering, and setting the package restricts the intent to the SPP client. The result
     * only reflects whether startService returned null, and callers here ignore it.
     */
    private static boolean requestToSPPClient(Context context, int reqType) {
        Intent pushServiceIntent = new Intent(SPP_SERVICE_INTENT);

        pushServiceIntent.setPackage(SPP_CLIENT_PACKAGE);
        pushServiceIntent.putExtra("reqType", reqType);
        pushServiceIntent.putExtra("appId", APPID);
        pushServiceIntent.putExtra("userdata", context.getPackageName());
        Log.d(TAG, "requestToSPPClient() try to startService");
        if (ServiceHelper.startService(context, pushServiceIntent) == null) {
            Log.d(TAG, "requestToSPPClient() returns null at startService()");
            return false;
        }
        Log.d(TAG, "requestToSPPClient() service started successfully");
        return true;
    }
    
    @Override
    public int getPushServiceType() {
        return 1;
    }
    
    @Override
    public boolean registerAtPushService(Context context, String deviceId, boolean pushAppPrivilegeFound, boolean isForegroundRegReq) {
        Log.d(TAG, "registerAtPushService() starts");
        
        if(context == null){
            Log.d(TAG, "registerAtPushService() context is null, can't do registration.");
            return false;
        }
        
        if (TextUtils.isEmpty(deviceId)) {
            Log.d(TAG, "registerAtPushService() disconnected with gear. don't register. deviceID : " + deviceId);
            return false;
        }
        
        // A false flag from the caller is rechecked against the device's app list, while a true
        // flag is trusted as given.
        if(!pushAppPrivilegeFound){
            pushAppPrivilegeFound = checkPushAppInstalled(deviceId);
        }
        Log.d(TAG, "registerAtPushService() pushAppFound is " + pushAppPrivilegeFound);
        if(!pushAppPrivilegeFound){
            return false;
        }
        
        // First request: receivers must be registered before the request goes out so the reply
        // broadcast can be caught.
        if (!mIsConnectingNow){
            initBroadcastReceiver(context);
            mIsConnectingNow = true;
            mConnectRetryAllowed = isForegroundRegReq;
            requestToSPPClient(context, 1);
        } else { // already a request is in progress
            // send the request again after the retry interval
            mRetryCounter = 1;
            // With a request already in flight nothing is sent now; a repeat is scheduled after
            // 5000 ms, and setting the counter to 1 makes the next failure-driven retry wait 10000
            // ms. The retry-allowed flag keeps its earlier value.
            doRetry(START_RETRY_INTERVAL, context);
            return true;
        }
        return true;
    }
    
    @Override
    public boolean unregisterAtPushService(Context context){
        Log.d(TAG, "unregisterAtPushService() starts");
        // Clearing the flag lets a later registerAtPushService send a request at once instead of
        // only scheduling one.
        mIsConnectingNow = false;
        // Without the SPP client nothing can answer, so the stored settings are cleared and
        // success is reported at once; otherwise the result comes back to RegisterReceiver as
        // status 2 or 3.
        if(!PushService.checkInstalledPackage(SPP_CLIENT_PACKAGE, context)){
            Log.d(TAG, "unregisterAtPushService() spp app is already uninstalled, just shared prefs.");
            
            PushServicePrefUtil.clearPushServicePreference(HMApplication.getAppContext());
            if (mCallbacks != null) {
                mCallbacks.onUnregisterationComplete(true);
            }
        }else{
            initBroadcastReceiver(context);
            requestToSPPClient(context, 2);
        }
        return true;
    }
    
    @Override
    public void invokeRegistrationCompleteCallback(String regId) {
        if (mCallbacks != null) {
            // Call back to indicate registration id availability
            mCallbacks.onRegisterationComplete(regId);
        }
    }
    
    @Override
    public void registerCallbacks(Context context, PushServiceCallbacks callback){
        // Receivers are registered before the callback is stored, so a message arriving in between
        // is only logged as having no callback.
        initBroadcastReceiver(context);
        this.mCallbacks = callback;
    }
    
    @Override
    public void unregisterCallbacks(Context context) {
        Log.d(TAG, "unregisterCallbacks() starts");
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacksAndMessages(null);
        }
        // Each receiver is unregistered from the given context, which must be one it was
        // registered with, and nulled so initBroadcastReceiver registers a new one next time.
        if (mPackageChangeReceiver != null) {
            context.unregisterReceiver(mPackageChangeReceiver);
            mPackageChangeReceiver = null;
        }
        if (mRegisterReceiver != null) {
            context.unregisterReceiver(mRegisterReceiver);
            mRegisterReceiver = null;
        }
        mCallbacks = null;
        mRegisterReceiver = null;
        mIsConnectingNow = false;
        // Dropping the handler means the next doRetry or setTimeout creates a fresh one.
        mRetryHandler = null;
    }
    
    /**
     * Safe to call repeatedly: each receiver is created and registered only while its field is
     * null.
     */
    private void initBroadcastReceiver(Context context) {
        Log.d(TAG, "initBroadcastReceiver() starts");

        /**
         * registration
         */
        if (mRegisterReceiver == null) {
            mRegisterReceiver = new RegisterReceiver();
            IntentFilter registrationIntentFilter = new IntentFilter();

            registrationIntentFilter
                    .addAction("com.sec.spp.RegistrationChangedAction");
            registrationIntentFilter
                    .addAction("com.sec.spp.ServiceAbnormallyStoppedAction");
            registrationIntentFilter.addAction(APPID);
            registrationIntentFilter
                    .addAction("com.sec.spp.NotificationAckResultAction");
            context.registerReceiver(mRegisterReceiver, registrationIntentFilter);
        }

        IntentFilter packageChangeIntentFilter;
        if (mPackageChangeReceiver == null) {
            mPackageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The "package" data scheme in the filter makes the data URI "package:<name>",
                    // so its scheme-specific part is the package name.
                    String pkgName = intent.getData().getEncodedSchemeSpecificPart();
                    Log.d(TAG, "mPackageChangeReceiver.onReceive() action : " + action
                            + " pkgName : " + pkgName);
                    switch (action) {
                        case Intent.ACTION_PACKAGE_ADDED:
                            if ((!SPP_CLIENT_PACKAGE.equals(pkgName))) {
                                return;
                            }
                            CommonUtils.showToast("SPP package is installed, start to register push service");
                            
                            // The flag is stored as the string "true" or "false", defaulting to
                            // "false" when never set.
                            String isRequestedFromSppInstallPopup = (String) PushServicePrefUtil.getPrefGenericValue(context, 
                                    PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
                            if(isRequestedFromSppInstallPopup.equals("true")){
                                Log.d(TAG, "mPackageChangeReceiver.onReceive() it is requested from SPP install popup, shows background setting menu");
                                // Reset before broadcasting so only the first install after the
                                // install popup opens the background data settings.
                                PushServicePrefUtil.setPrefGenericValue(context, PushServicePrefUtil.KEY_REQUEST_INSTALL_SPP, "false");
                                String deviceIdOfConnectedGear = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
                                        "Gear");
                                
                                Intent backgroundConnectionIntent = new Intent(GM_PACKAGE_ID
                                        + ".ACTION_BACKGROUND_DATA_SETTINGS");
                                backgroundConnectionIntent.putExtra("deviceid", deviceIdOfConnectedGear);
                                BroadcastHelper.sendBroadcast(context, backgroundConnectionIntent);
                                
                            }else{
                                Log.d(TAG, "mPackageChangeReceiver.onReceive() it is requested from other reason, don't do anything");
                            }
                            
                            // register again now that the SPP client is installed
                            PushService.RegisterAtThePushServiceIfRequired(false);
                            
                            break;
                        case Intent.ACTION_PACKAGE_REMOVED:
                            if ((!SPP_CLIENT_PACKAGE.equals(pkgName))) {
                                return;
                            }
                            CommonUtils.showToast("SPP package removed, start to unregister push service");
                            // The package is already gone here, so unregisterAtPushService takes
                            // its not-installed branch and clears the settings without contacting
                            // the client.
                            unregisterAtPushService(HMApplication.getAppContext());
                            break;
                    }

                }
            };
            packageChangeIntentFilter = new IntentFilter();
            packageChangeIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageChangeIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, so without this scheme the filter would
            // match none of them.
            packageChangeIntentFilter.addDataScheme("package");
            context.registerReceiver(mPackageChangeReceiver, packageChangeIntentFilter);
        }

    }
    
    
}
