/*
 * Runs delayed shutdown work on a JobIntentService background thread. Callers use the two public
 * static entry points, which put a wait time and a socket-close flag into an intent and enqueue
 * it. onHandleWork then sleeps for that time. If the flag is set, it asks the backend agent to
 * close its connection and sleeps two more seconds.
 */
package com.sec.android.fotaprovider;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.sec.accessory.fotaprovider.backend.FotaSAAgent;
import com.sec.android.fotaprovider.common.Log;

public class FotaCloseJobIntentService extends JobIntentService {
    private static final String WAIT_TIME = "waitingTime";
    private static final String NEED_TO_CLOSE_SOCKET = "needToCloseSocket";

    /**
     * Used only when the intent has no wait extra; 5 * 1000 gives 5000 ms.
     */
    private final long DEFAULT_WAIT_TIME_MILLISECONDS = 5 * 1000;
    private final long DELAY_FOR_SOCKET_CLOSE_MILLISECONDS = 2 * 1000;

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        long waitTime = intent.getLongExtra(WAIT_TIME, DEFAULT_WAIT_TIME_MILLISECONDS);
        boolean needToCloseSocket = intent.getBooleanExtra(NEED_TO_CLOSE_SOCKET, false);

        // The sleep comes before any close, so the close starts only after the whole wait; an
        // interrupt is only logged and ends the wait early.
        this.sleepInMilliseconds(waitTime);

        if (needToCloseSocket) {
            Log.D("socket will be closed after " + waitTime);
            closeSocketConnection();
        }
    }

    private void closeSocketConnection() {
        FotaSAAgent fotaBackend = FotaProviderApplication.getBackendAgent();
        if (fotaBackend != null) {
            fotaBackend.closeConnection();
            // Keeps the job running two seconds after closeConnection returns.
            sleepInMilliseconds(DELAY_FOR_SOCKET_CLOSE_MILLISECONDS);
        } else {
            Log.W("cannot close socket connection");
        }
    }

    private void sleepInMilliseconds(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Log.W("InterruptedException : " + e.toString());
        }
    }

    public static void callKiller(Context context, String logWho, long waitTime) {
        callFotaCloseJobIntentService(context, logWho, waitTime, false);
    }

    public static void callKillerWithSocketClose(Context context, String logWho, long waitTime) {
        callFotaCloseJobIntentService(context, logWho, waitTime, true);
    }

    private static void callFotaCloseJobIntentService(Context context, String logWho, long waitTime, boolean needToCloseSocket) {
        // With a null context nothing is enqueued, so no wait or close happens.
        if (context == null) {
            Log.W("Content is null!!");
            return;
        }

        Log.I("called by [" + logWho + "]");

        Intent fotaCloseIntent = new Intent(context, FotaCloseJobIntentService.class);
        fotaCloseIntent.putExtra(WAIT_TIME, waitTime);
        fotaCloseIntent.putExtra(NEED_TO_CLOSE_SOCKET, needToCloseSocket);
        fotaCloseIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Every call uses job id 3, so all work goes to the same queue, which JobIntentService
        // handles one item at a time.
        enqueueWork(context, FotaCloseJobIntentService.class, 3, fotaCloseIntent);
    }

}
