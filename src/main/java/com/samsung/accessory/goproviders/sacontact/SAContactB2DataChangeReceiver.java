/*
 * Routes contact-related broadcasts to the contacts agent after a permission check. Call-log URIs,
 * buddy data and contact-move requests go straight to the agent. Raw-contact URIs first go through
 * CheckNeedToSync on a worker thread, using the sync timestamps kept in shared preferences, and
 * reach the agent only when that check asks for a sync.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2PermissionsNoti;
import com.samsung.android.sdk.accessory.SAAgentV2;

public class SAContactB2DataChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "SAContactDataChange";

    @Override
    public void onReceive(Context context, final Intent dataIntent) {
        SAContactB1SecLog.i(TAG, "----onReceive----");
        if (dataIntent != null) {
            // When the permission check fails, nothing else is done for this broadcast.
            if (!SAContactB2PermissionsNoti.startNotificationForPermissionCheck(context)) {
                return;
            }
            if (dataIntent.hasExtra(SAContactB2Constants.EXTRA_URI)) {
                Uri uri = dataIntent.getParcelableExtra(SAContactB2Constants.EXTRA_URI);
                if (null != uri) {
                    SAContactB1SecLog.d(TAG, "----onReceive----" + uri.toString());
                    // This test runs before the raw contacts one, so a URI containing both strings
                    // goes straight to the agent.
                    if (uri.toString().contains(SAContactB2Constants.LOGS_URI.toString())) {
                        startAgent(context, dataIntent);
                    } else if (uri.toString().contains(SAContactB2Constants.URI_RAW_CONTACTS.toString())) {
                        SharedPreferences prefer = context.getSharedPreferences(SAContactB2Constants.SKIPPED_CONTACTS_PREFERENCE, Context.MODE_PRIVATE);

                        // Both values default to 0 when nothing is stored; CheckNeedToSync may
                        // later overwrite LAST_UPDATED_TIME with the newest contact update time.
                        final long gearSyncTimeStamp = prefer.getLong(SAContactB2Constants.LAST_UPDATED_TIME, 0);
                        final long gearSyncTimeStampProfile = prefer.getLong(SAContactB2Constants.LAST_UPDATED_TIME_PROFILE, 0);
                        // The instance is created here, with a context, before the thread starts,
                        // so getInstanceWithNoContext on the worker does not throw.
                        CheckNeedToSync.getInstance(context);
                        // The check queries the contacts provider and may loop, so it runs off the
                        // receiver thread; when it asks for a sync, the agent is started with the
                        // context CheckNeedToSync stored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (CheckNeedToSync.getInstanceWithNoContext().startServiceIfNeeded(gearSyncTimeStamp, gearSyncTimeStampProfile)) {
                                    SAContactB1SecLog.i(TAG, "Start Contacts Sync");
                                    startAgent(CheckNeedToSync.getContext(), dataIntent);
                                } else {
                                    SAContactB1SecLog.i(TAG, "Do Not Contacts Sync");
                                }


                            }
                        }).start();
                    }
                } else {
                    SAContactB1SecLog.e(TAG, "----uri is null----");
                }
            } else if (dataIntent.hasExtra(SAContactB2Constants.BR_EXTRA_BUDDY_DATA)) {
                SAContactB1SecLog.d(TAG, "----onReceive buddy data---- " + dataIntent.getStringExtra(SAContactB2Constants.BR_EXTRA_BUDDY_DATA));
                startAgent(context, dataIntent);
            } else if (SAContactB2Constants.ACTION_START_MOVE_CONTACTS.equals(dataIntent.getAction())) {
                String accountName = dataIntent.getStringExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_NAME);
                String accountType = dataIntent.getStringExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_TYPE);
                SAContactB1SecLog.d(TAG, "----onReceive ACTION_START_MOVE_CONTACTS ---- AccountName=" + accountName + ", AccountType=" + accountType);
                // The account extras are written back with the values just read.
                dataIntent.putExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_NAME, accountName);
                dataIntent.putExtra(SAContactB2Constants.BR_EXTRA_ACCOUNT_TYPE, accountType);
                // Only this branch catches a SecurityException.
                try {
                    // Unlike the other branches, this requests the agent on the receiver's own
                    // thread instead of posting to the main looper.
                    requestAgent(context, dataIntent);
                } catch (java.lang.SecurityException e) {
                    SAContactB1SecLog.d(TAG, "Security Exception can be occured while update GearManager.");
                }
            } else {
                SAContactB1SecLog.d(TAG, "----no extra found----");
            }
        }
    }

    /**
     * Hands the intent to the contacts agent's onStartCommand on the main thread, where the
     * accessory SDK makes the agent when there is none yet.
     */
    private static void startAgent(final Context context, final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestAgent(context, intent);
            }
        });
    }

    /**
     * Asks the accessory SDK for the agent by class name, using the application context; once the
     * agent is available the intent goes to its onStartCommand, while an error is only logged and
     * the intent is dropped.
     */
    private static void requestAgent(final Context context, final Intent intent) {
        SAAgentV2.requestAgent(context.getApplicationContext(), SAContactB2ContactProviderImpl.class.getName(),
                new SAAgentV2.RequestAgentCallback() {
                    @Override
                    public void onAgentAvailable(SAAgentV2 agent) {
                        ((SAContactB2ContactProviderImpl) agent).onStartCommand(intent);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        SAContactB1SecLog.e(TAG, "contacts agent not available: " + errorCode + " " + message);
                    }
                });
    }
}
