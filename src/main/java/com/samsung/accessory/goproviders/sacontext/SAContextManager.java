/*
 * Turns launch and web-search requests from a connected peer into Android activity starts or
 * broadcasts, and answers each request with a response code. start() parses the JSON payload,
 * checks the request's screen and lock flags, and picks one of three paths: an explicit intent, a
 * package launch intent, or a queued "more notification" id. Every activity start goes through
 * startActivity(), which wakes the screen with a short wake lock. If the device is locked,
 * startActivity() defers the launch until an unlock broadcast arrives, using receivers and
 * handlers that are swapped on each call and share the manager's fields. Pending notification ids
 * wait in pendingApps until the host manager service posts MESSAGE_LAUNCH_PENDING_APPS to
 * mHandler.
 */
package com.samsung.accessory.goproviders.sacontext;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.AppInfo;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.Applications;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.MessageStruct;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.ResponseCallbackListner;
import com.samsung.accessory.goproviders.sacontext.SAContextModel.WebSearchInfo;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SAContextManager {
    private static final String TAG = "SAContextManager";
    /**
     * Replaced on every locked launch; the UnlockReceiver sends MESSAGE_START_ACTIVITY to
     * whichever handler is current when the unlock arrives.
     */
    private Handler mDismissHandler;
    /**
     * Created by the previous startActivity() call; a screen-on event makes it dismiss the
     * keyguard and unregister screenOnReceiver.
     */
    private Handler mScreenHandler;
    private SAContextApplicationMap mAppsMap;
    private Context mContext;
    private UnlockReceiver unlockReceiver;
    private ScreenOnReceiver screenOnReceiver;
    public static final int MESSAGE_START_ACTIVITY = 1;
    private KeyguardManager mKeyguardManager;
    /**
     * Schedules the delayed wake lock release; its queue is cleared before each new acquire so an
     * older timer cannot release a newer lock.
     */
    private final Handler mWakeHandler = new Handler();
    public static final int MESSAGE_SCREEN_ON = 100;
    private SAContectICHostManagerService mICHostManagerService;
    /**
     * App ids whose package the host manager could not resolve yet; guarded by synchronizing on
     * the list itself, because mHandler drains it on the main looper.
     */
    private List<Integer> pendingApps;

    public static final int MESSAGE_LAUNCH_PENDING_APPS = 0;
    /**
     * Handed to the host manager service in the constructor, which is expected to post
     * MESSAGE_LAUNCH_PENDING_APPS once package names become resolvable.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_LAUNCH_PENDING_APPS:
                    synchronized (pendingApps) {
                        for (int appId: pendingApps) {
                            String packageName = mICHostManagerService.getPackageName(appId);
                            Log.d(TAG, "launch a pending app, packageName = " + packageName + " , appID = " + appId);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                launchApplication(getLaunchIntentForPackage(packageName), packageName);
                            }
                        }
                        // Cleared after the loop, so an id whose package still resolves to nothing
                        // is attempted once and then dropped, not re-queued.
                        pendingApps.clear();
                    }
                break;

            default:
                break;
            }

        }
    };

    public SAContextManager(Context context, ResponseCallbackListner listner, SAContectICHostManagerService icMHostManagerService) {
        mContext = context;
        mICHostManagerService = icMHostManagerService;
        // The handler must be registered before any request can queue pending apps, or the service
        // would have no way to trigger their launch.
        mICHostManagerService.setHandler(mHandler);
        String[] MAP_TABLE = mContext.getResources().getStringArray(R.array.application_map);
        mAppsMap = new SAContextApplicationMap(MAP_TABLE);
        mKeyguardManager = (KeyguardManager) mContext
                .getSystemService(Context.KEYGUARD_SERVICE);
        pendingApps = new ArrayList<Integer>();
        // release wake lock
        WakeLock.release();
    }

    /**
     * Synchronized so concurrent requests cannot interleave while startActivity() swaps receivers
     * and handlers; mCode stays "error-unknown" for unrecognised messages and on API levels below
     * KitKat.
     */
    public synchronized MessageStruct start(String address, String pfMessage, String message) {
        AppInfo appInfo = new AppInfo();
        WebSearchInfo webSearchInfo = new WebSearchInfo();

        Log.d(TAG, "start with = " + pfMessage);

        MessageStruct sendMsg = new MessageStruct();
        sendMsg.mPeerId = address;
        sendMsg.mPfMsg = pfMessage;
        sendMsg.mCode = "error-unknown";

        if ("context-launchapplication-req".equals(pfMessage)) {
            sendMsg.mPfMsg = "context-launchapplication-rsp";

            try {
                appInfo.fromJSON(message);

                // Launch proceeds only when checkFlags returns true. An empty flag array therefore
                // skips the launch and leaves the code at "error-unknown", while a null array
                // always launches.
                if (checkFlags(appInfo.getFlags())) {

                    // An extra or a type means the peer described an explicit intent, so
                    // SAContextActivityHandler builds it instead of using the package's launcher
                    // intent.
                    if (appInfo.hasExtra() || appInfo.hasType()) {

                        Intent intent = SAContextActivityHandler.getIntent(mContext, appInfo.getName(),
                                appInfo.getType(), appInfo.getExtraData(), shouldShowInCover());
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            sendMsg.mCode = launchApplication(intent, appInfo.getName());
                        }
                    } else {
                        // Maps the peer's app name back to a package; names of the form
                        // "more.notification.ID.<n>" carry a host manager app id instead of a
                        // package.
                        String packageName = mAppsMap.revertToPackageName(appInfo.getName());
                        if (packageName != null && packageName.startsWith("more.notification.ID.")){
                           sendMsg.mCode = processMoreNotiApps(packageName);
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                               sendMsg.mCode = launchApplication(getLaunchIntentForPackage(packageName), appInfo.getName());
                            }
                        }
                    }

                } else {
                    Log.d(TAG, "startActivity : ignore " + pfMessage);
                }

            } catch (JSONException e) {
                sendMsg.mCode = "error-in-json";
                e.printStackTrace();
            }

        } else if ("context-websearch-req".equals(pfMessage)) {
            sendMsg.mPfMsg = "context-websearch-rsp";
            try {
                webSearchInfo.fromJSON(message);
                String url = webSearchInfo.getUrl();
                if (url != null) {
                    Log.d(TAG, "Start URL : " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.putExtra("isGear", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Web search bypasses launchApplication, so it gets no name mapping, but it
                    // still gets the wake lock and keyguard handling of startActivity().
                    sendMsg.mCode = startActivity(intent);
                } else {
                    sendMsg.mCode = "failure";
                }

            } catch (JSONException e) {
                sendMsg.mCode = "error-in-json";
                e.printStackTrace();
            }
        } else if ("unknown".equals(pfMessage)) {
            sendMsg.mPfMsg = pfMessage;
            sendMsg.mCode = "error-illegal-message";
            Log.e(TAG, "start with = unknown");
        }
        return sendMsg;
    }

    /**
     * Parses the id after the last dot, e.g. "more.notification.ID.42" gives 42. If the host
     * manager cannot name that app yet, the id is queued and "success" is returned before anything
     * is launched.
     */
    private String processMoreNotiApps(String packageName) {
        String code = "error-unknown";
        int end = packageName.lastIndexOf('.');
        int appId = Integer.parseInt(packageName.substring(end+1));
        Log.d(TAG, "It's a more notification, id = " + appId);
        String appPackageName = mICHostManagerService.getPackageName(appId);
        if (appPackageName != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                code = launchApplication(getLaunchIntentForPackage(appPackageName), appPackageName);
            }
        } else {
            // add pending application to list
            synchronized (pendingApps) {
                Log.d(TAG, "added to list of pendingApps, id = " + appId);
                pendingApps.add(appId);
                code = "success";
            }
        }

        return code;
    }

    /**
     * Returns true when the array is null or when at least one flag matches the current state.
     * "screen-off" needs the screen off, "locked" needs screen on and keyguard active, and
     * "screen-on" needs screen on and keyguard inactive. For example, with the screen on and
     * locked, ["flag-launch-when-screen-on"] returns false and the request is ignored.
     */
    private boolean checkFlags(String[] StringArray) {

        boolean ignore = false;
        // The screen state and keyguard state are read once, before the loop, so every flag in the
        // array is tested against the same snapshot.
        boolean isKeyguardSecure = mKeyguardManager.inKeyguardRestrictedInputMode();
        boolean isScreenOn = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        if (StringArray == null)
            return true;

        for (String flag : StringArray) {
            Log.d(TAG, "checkFlags = " + flag);
            if ("flag-launch-when-screen-off".equals(flag)) {
                if(!isScreenOn) {
                    ignore = true;
                }
            } else if ("flag-launch-when-locked".equals(flag)) {
                if(isScreenOn && isKeyguardSecure) {
                    ignore = true;
                }
            } else if ("flag-launch-when-screen-on".equals(flag)) {
                if(isScreenOn && !isKeyguardSecure) {
                    ignore = true;
                }
            }

        }

        return ignore;

    }

    /**
     * Drops any screen-on receiver left from an earlier call before registering a fresh one, so
     * only one ScreenOnReceiver is ever registered through this field.
     */
    private String startActivity(Intent intent) {

       IntentFilter filter = new IntentFilter();
        if (screenOnReceiver != null) {
            try {
                mContext.unregisterReceiver(screenOnReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException : screen On Receiver");
            }
        }
        screenOnReceiver = new ScreenOnReceiver();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(screenOnReceiver, filter);

        // The wake lock turns the screen on. It is released by this 3-second timer or by its own
        // 5-second timeout, whichever comes first.
        mWakeHandler.removeCallbacksAndMessages(null);
        WakeLock.acquire(mContext);

        mWakeHandler.postDelayed(new Runnable() {
            public void run() {
                WakeLock.release();
            }
        }, 3000);

        // Runs after the wake lock is taken but before the intent is started, so every path
        // through this method launches with NEW_TASK|CLEAR_TASK unless the caller already set
        // flags.
        addDefaultFlag(intent);

        // If the screen is already on, no ACTION_SCREEN_ON will arrive, so the message is sent
        // directly. It goes to the handler made by the previous call, because mScreenHandler is
        // replaced only below; on the first call it is null.
        if (WakeLock.isScreenon(mContext)) {
              Log.d(TAG, "Screen is on");

            // send message
            if (mScreenHandler != null) {
                mScreenHandler.sendEmptyMessage(MESSAGE_SCREEN_ON);
            } else {
                Log.d(TAG, "mScreenHandler is null");
            }
        } else {
            Log.d(TAG, "Screen is off");
        }

        mScreenHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MESSAGE_SCREEN_ON:
                        Log.d(TAG, "MESSAGE_SCREEN_ON received");
                        dismissKeyguard();
                        if (screenOnReceiver != null) {
                            try {
                                mContext.unregisterReceiver(screenOnReceiver);
                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, "IllegalArgumentException : screen On Receiver");
                            }

                            screenOnReceiver = null;
                            Log.d(TAG, "unregister screenOnReceiver");
                        }
                        break;
                }
            }
        };

        IntentFilter intentFilter;
        Log.d(TAG, "Keyguard Status : " + mKeyguardManager.inKeyguardRestrictedInputMode());

        // While the keyguard restricts input, the launch is deferred: the intent is captured in a
        // new dismiss handler and started only after ACTION_USER_PRESENT, and "success" is
        // returned at once.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {

            // A still-registered unlockReceiver means an earlier locked launch is waiting. Its
            // handler is chained, so when the user unlocks, each waiting intent starts, oldest
            // first.
            final Handler previousDismissHandler = unlockReceiver != null ? mDismissHandler : null;
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Only one UnlockReceiver is registered at a time; later locked launches reuse it and
            // only replace mDismissHandler.
            if (unlockReceiver == null) {
                unlockReceiver = new UnlockReceiver();
                mContext.registerReceiver(unlockReceiver, intentFilter);
            }

            try {
                mDismissHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case MESSAGE_START_ACTIVITY:
                            Log.d(TAG, "MESSAGE_START_ACTIVITY received");
                            if (previousDismissHandler != null) {
                                previousDismissHandler.handleMessage(msg);
                            }
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Log.e(TAG, "MESSAGE_START_ACTIVITY : ActivityNotFoundException");
                                // Without data there is no address to turn into a mailto fallback,
                                // so the failed intent is dropped.
                                if (intent.getData() == null) {
                                    break;
                                }
                                String mailTo = intent.getData().toString();
                                Log.d(TAG, "setEmail intent");
                                // Fallback when nothing handles the intent: the original data
                                // string becomes the recipient of a mailto URI. If that also
                                // fails, the add-account settings screen opens, on the assumption
                                // that no mail account is configured.
                                intent.setData(Uri.parse("mailto:?subject=&body=&to=" + mailTo));
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException infe) {
                                    Log.d(TAG, "MESSAGE_START_ACTIVITY : ACTION_ADD_ACCOUNT");
                                    mContext.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                                }
                            }

                            // UnlockReceiver normally unregisters itself first and nulls the
                            // field, so this branch only runs if the receiver is still set when
                            // the message is handled.
                            if (unlockReceiver != null) {
                                mContext.unregisterReceiver(unlockReceiver);
                                unlockReceiver = null;
                                Log.d(TAG, "unregister");

                        }

                            break;
                        }
                    }
                };
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startActivity : ActivityNotFoundException");
                String mailTo = intent.getData().toString();
                Log.d(TAG, "setEmail intent");
                intent.setData(Uri.parse("mailto:?subject=&body=&to=" + mailTo));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Log.d(TAG, "catch startActivity: ACTION_ADD_ACCOUNT");
                    mContext.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                    return "error-no-matching";
                }
            }
            return "success";

        } else {
            // Unlocked path: the launch happens synchronously, so the returned code reflects
            // whether an activity was found, unlike the deferred locked path.
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Keyguard FALSE : ActivityNotFoundException");
                if (intent.getData() == null) {
                    return "error-no-matching";
                }
                String mailTo = intent.getData().toString();
                Log.d(TAG, "setEmail intent");
                intent.setData(Uri.parse("mailto:?subject=&body=&to=" + mailTo));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Log.d(TAG, "catch startActivity: ACTION_ADD_ACCOUNT");
                    mContext.startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                    return "error-no-matching";
                }
            }

            return "success";
        }
    }

    /**
     * Returns "error-no-matching" for a null intent, which is what getLaunchIntentForPackage gives
     * for a package with no launcher activity. The packageName argument is only used for name
     * lookup and logging.
     */
    private String launchApplication(Intent intent, String packageName) {
        String code = "error-no-matching";

        if (intent == null) {
            Log.e(TAG, "launchApplication : intent is null!");
            return code;
        }

        String name = Applications.getName(packageName);
        if ("unknown".equals(name)) {
            Log.d(TAG, "launchApplication : package name = " + packageName);
        } else {
            Log.d(TAG, "launchApplication : " + name);
        }

        if ("facebook".equals(name)) {
            // Setting explicit flags here makes addDefaultFlag skip this intent, so Facebook is
            // launched with SINGLE_TOP instead of CLEAR_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            code = startActivity(intent);
        } else if ("svoice".equals(name)) {
            // S Voice is triggered by a broadcast rather than an activity start. If no broadcast
            // intent can be built, the code stays "error-no-matching".
            Intent broadcastIntent = SAContextActivityHandler.getIntent(mContext, packageName,
                    null, null, false);
            if (broadcastIntent != null) {
                code = sendBroadcast(broadcastIntent);
            }
        } else {
            code = startActivity(intent);
        }

        return code;
    }

    /**
     * Clears the pending release timer and acquires the lock, but schedules no 3-second release,
     * so the lock is released by its 5-second timeout or by a later release() call.
     */
    private String sendBroadcast(Intent intent) {

        // wake lock
        mWakeHandler.removeCallbacksAndMessages(null);
        WakeLock.acquire(mContext);

        BroadcastHelper.sendBroadcast(mContext, intent);
        return "success";
    }

    private void addDefaultFlag(Intent intent) {
        // Only an intent with no flags at all gets defaults; any existing flag, even an unrelated
        // one, suppresses both NEW_TASK and CLEAR_TASK.
        if (intent.getFlags() == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
    }

    private Intent getLaunchIntentForPackage(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    private void dismissKeyguard() {
        Log.d(TAG, "dismissKeyguard()");
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(keyguardManager);
    }

    /**
     * Returns true only when the keyguard is not secure, cover V2 is supported, and the cover is
     * closed. A secure keyguard always gives false, whatever the cover state.
     */
    private boolean shouldShowInCover() {
        boolean ret;
        if (mKeyguardManager.isKeyguardSecure()) {
            Log.i(TAG, "the keyguard is secured");
            ret = false;
        } else if (SAContextSystemRes.FLAG_SUPPORT_SVIEW_COVER_V2) {
            if (SAContextProviderImpl.isCoverOpen()) {
                Log.d(TAG, "cover is opened");
                ret = false;
            } else {
                Log.d(TAG, "cover is closed");
                ret = true;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * One static lock is shared by every caller, and all access is synchronized on the class, so
     * acquire and release from the timer and the constructor cannot race.
     */
    private static class WakeLock {

        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            // A lock still held from an earlier call is released before the new one is made, so at
            // most one is held and each acquire restarts the timeout.
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }

            sWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
                sWakeLock.acquire(5000);
                Log.d(TAG, "wake lock");
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                if (sWakeLock.isHeld()) {
                    sWakeLock.release();
                }
                // Nulling the field makes repeated release() calls no-ops, including the one from
                // a 3-second timer after the timeout has already expired.
                sWakeLock = null;
            }
        }

        static synchronized boolean isScreenon(Context context) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager.isScreenOn();
        }
    }

    private class UnlockReceiver extends BroadcastReceiver {
        @Override
            public void onReceive(Context context, Intent intent) {
                // Sends the message before unregistering, so the handler current at unlock time
                // runs and, through its chain, starts every waiting intent.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                   Log.d(TAG, "dismissKeyguard complete");
                   if (mDismissHandler != null) {
                       mDismissHandler.sendEmptyMessage(MESSAGE_START_ACTIVITY);
                   } else {
                       Log.d(TAG, "mDismissHandler is null");
                   }

                   if (unlockReceiver != null) {
                       Log.d(TAG, "unregisterReceiver()");
                       mContext.unregisterReceiver(unlockReceiver);
                       unlockReceiver = null;
                   }
                }
            }
    }

    private class ScreenOnReceiver extends BroadcastReceiver {

        @Override
            public void onReceive(Context screenOnReceiverContext, Intent screenOnReceiverIntent) {
                // Forwards to the newest mScreenHandler, which dismisses the keyguard and then
                // unregisters this receiver, so each registration reacts to at most one screen-on
                // event.
                if (screenOnReceiverIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.d(TAG, "ACTION_SCREEN_ON");
                    if (mScreenHandler != null) {
                        mScreenHandler.sendEmptyMessage(MESSAGE_SCREEN_ON);
                    } else {
                        Log.d(TAG, "mScreenHandler is null");
                    }
                    Log.d(TAG, "ACTION_SCREEN_ON ends");
                }
            }
    }
}
