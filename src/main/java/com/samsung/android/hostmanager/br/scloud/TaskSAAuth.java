/*
 * Obtains an access token, refresh token and user id from the Samsung Account service, stores them
 * in the "sa_params" preferences and announces the outcome with a local broadcast. getAuthParams
 * starts a private worker thread and posts CONNECT_TO_SERVICE; the handler binds to the service,
 * registers a callback, requests a token and funnels every result, error and timeout into
 * SEND_RESPONSE. SEND_RESPONSE either retries after a delay or broadcasts the result and posts
 * CLEANUP, which unregisters, unbinds and shuts the thread down. The static helpers read or clear
 * the stored values without any service work.
 */
package com.samsung.android.hostmanager.br.scloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.hostmanager.br.scloud.util.AuthParams;
import com.samsung.android.hostmanager.br.scloud.util.Const;
import com.samsung.android.hostmanager.utils.PrefUtils;

/**
 * On Galaxy Device Will generate authentication parameters to be used in SCS
 * engine
 */
public class TaskSAAuth {
	private static String TAG = "TaskSAAuth";
	
	private static final int ERROR = -1;
	private static final int SUCCESS = 1;

	private static final String SAMSUNG_ACCOUNT_PACKAGE = "com.osp.app.signin";
	private static final String SAMSUNG_ACCOUNT_REQUEST = "com.msc.action.samsungaccount.REQUEST_SERVICE";
	
	private static final String SA_USER_ID = "user_id";
	private static final String SA_ERROR_CODE = "error_code";
	private static final String SA_ERROR_MESSAGE = "error_message";
	private static final String SA_REFR_TOKEN = "refresh_token";
	private static final String SA_TOKEN = "access_token";

	private static final String SAMSUNG_ACCOUNT_PARAMS = "sa_params";

	/**
	 * Milliseconds each attempt may take; every CONNECT_TO_SERVICE arms a fresh timer, and
	 * SEND_RESPONSE cancels it.
	 */
	private static final int SA_TIMEOUT_TIME = 15000;
	/**
	 * Retries after the first failure, so a request makes at most three attempts in total.
	 */
	private static final int SA_RETRY_COUNT = 2;
	
	/**
	 * Message codes handled on the worker thread by MessagesHandler; only the worker thread acts
	 * on them, so the service state is touched in order.
	 */
	private static final int CONNECT_TO_SERVICE = 1;
	private static final int REQUEST_TOKEN = 2;
	private static final int TIME_OUT = 3;
	private static final int SEND_RESPONSE = 4;
	private static final int CLEANUP = 5;
	
	/**
	 * Set by onServiceConnected and cleared on disconnect or in erase; a non-null value lets a
	 * retry skip rebinding.
	 */
	private ISAService saService;
	/**
	 * Kept across retries so the callback is registered only once per binding; also used to
	 * unregister in erase.
	 */
	private String mRegistrationCode;
	private ServiceConnection tokenClientConnection;
	private Context mContext = null;
	private HandlerThread mWorkerThread = null;
	private Handler mHandler = null;
	/**
	 * Reset to zero on each getAuthParams call and counted up in SEND_RESPONSE.
	 */
	private int mRetryCounter = 0;

	/**
	 * Fetches required Samsung Account parameters
	 * @param context
	 * @return True if request is sent, false if an error occured
	 */
	public synchronized boolean getAuthParams(Context context) {
		// The account object itself is unused; it only gates whether a request is started, so
		// without an account nothing is posted and false is returned.
		Account samasungAccount = getSamsungAccount(context);
		if (samasungAccount != null) {
			mContext = context;
			mRetryCounter = 0;
			// Must run before obtainMessage, because it creates mHandler when no live worker
			// thread exists.
			intitWorkerThread();
			Message msg = mHandler.obtainMessage(CONNECT_TO_SERVICE);
			mHandler.sendMessage(msg);
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param context
	 * @return AuthParams or null if they're not available
	 */
	public static AuthParams getAuthParamsFromSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SAMSUNG_ACCOUNT_PARAMS, Context.MODE_PRIVATE);
		AuthParams params = null;
		String accessToken = prefs.getString(SA_TOKEN, null);
		String refreshToken = prefs.getString(SA_REFR_TOKEN, null);
		String userId = prefs.getString(SA_USER_ID, null);
		// All three values must be present; a missing one, or a constructor rejecting them with
		// IllegalArgumentException, yields null.
		if (accessToken != null && refreshToken != null && userId != null)
		{
			try
			{
				params = new AuthParams(accessToken, refreshToken, userId, context);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
	
	/**
	 * Same all-or-nothing rule as the method above, but the three values come through PrefUtils,
	 * keyed by the serial number and the "bnr_scs_pref_HM" name instead of "sa_params".
	 */
	public static AuthParams getAuthParamsFromSharedPreferencesNonSamsung(Context context, String serialNumber) {
		String accessToken = PrefUtils.getPreferenceWithFilename(context, serialNumber,
				"bnr_scs_pref_HM", SA_TOKEN);
		String userId = PrefUtils.getPreferenceWithFilename(context, serialNumber,
				"bnr_scs_pref_HM", SA_USER_ID);
		String refreshToken = PrefUtils.getPreferenceWithFilename(context, serialNumber,
				"bnr_scs_pref_HM", SA_REFR_TOKEN);
		if (accessToken != null && refreshToken != null && userId != null)
		{
			try
			{
				return new AuthParams(accessToken, refreshToken, userId, context);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static void clearAuthParamsFromSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SAMSUNG_ACCOUNT_PARAMS, Context.MODE_PRIVATE);
		// Clearing the whole file also drops the stored access token that processTokenRequest
		// would send back as the expired token.
		prefs.edit().clear().apply();
	}
	
	private void writeParamsToSharedPreferences(String accessToken, String refreshToken, String userId, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SAMSUNG_ACCOUNT_PARAMS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SA_TOKEN, accessToken);
		editor.putString(SA_REFR_TOKEN, refreshToken);
		editor.putString(SA_USER_ID, userId);
		// apply() writes to disk in the background, but later reads of these preferences in this
		// process already see the new values.
		editor.apply();
	}
	
	private void intitWorkerThread() {
		// A thread is reused while alive, so a second request during a running one shares its
		// handler and queue.
		if (mWorkerThread == null || !mWorkerThread.isAlive()) {
    		Log.i(TAG, "intitWorkerThread");
            mWorkerThread = new HandlerThread("SCloudSA");
            mWorkerThread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler can be
            // built right away.
            Looper looper = mWorkerThread.getLooper();
            mHandler = new Handler(looper, new MessagesHandler());
        }
	}

	/**
	 * The callback is unregistered before unbinding, because unregistering needs the live service
	 * binding. After this the handler is null unless a new request is already queued, so later
	 * service callbacks are dropped.
	 */
	private void erase(Context context) {
    	Log.i(TAG, "erase");
        if (mRegistrationCode != null && saService != null) {
            try {
            	saService.unregisterCallback(mRegistrationCode);
            } catch (RemoteException e) {
				e.printStackTrace();
			}
        }
        if (tokenClientConnection != null) {
        	context.getApplicationContext().unbindService(tokenClientConnection);
        }
        saService = null;
        mRegistrationCode = null;
        tokenClientConnection = null;
        synchronized (this) {
            // A request posted while cleanup ran keeps the worker thread and its context.
            if (mHandler.hasMessages(CONNECT_TO_SERVICE)) {
                return;
            }
            mWorkerThread.quit();
            mWorkerThread = null;
            mHandler = null;
            mContext = null;
        }
    }

	private boolean bindToSA(Context context) {
    	Log.i(TAG, "bindToSA");
    	Intent connectIntent = new Intent(SAMSUNG_ACCOUNT_REQUEST);
    	connectIntent.setPackage(SAMSUNG_ACCOUNT_PACKAGE);
    	// Drops any earlier binding first so only one connection object is ever registered.
    	if (tokenClientConnection != null) {
    		context.getApplicationContext().unbindService(tokenClientConnection);
    	}
    	tokenClientConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
		    	Log.i(TAG, "onServiceDisconnected");
		    	saService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				saService = ISAService.Stub.asInterface(service);
		    	Log.i(TAG, "onServiceConnected");
				// The handler may already be gone if cleanup ran before the service connected; the
				// connection event is then ignored.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(REQUEST_TOKEN);
					mHandler.sendMessage(msg);
				}
			}
		};
    	if (context.getApplicationContext().bindService(connectIntent, tokenClientConnection, Context.BIND_AUTO_CREATE)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Looks up accounts whose type equals the service package name and returns the first one, or
     * null when there is none.
     */
    private static Account getSamsungAccount(Context c) {
        AccountManager am = AccountManager.get(c);
        if (am == null) {
            return null;
        }
        Account[] accounts = am.getAccountsByType(SAMSUNG_ACCOUNT_PACKAGE);
        if (accounts == null || accounts.length < 1) {
            return null;
        }
        return accounts[0];
    }

    private class MessagesHandler implements Handler.Callback {
    	
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_TO_SERVICE: {
				Log.i(TAG, "CONNECT_TO_SERVICE");
				// Armed before binding, so a bind that never connects still ends in SEND_RESPONSE
				// with ERROR after 15 seconds.
				Message timeMsg = mHandler.obtainMessage(TIME_OUT);
				mHandler.sendMessageDelayed(timeMsg, SA_TIMEOUT_TIME);
				boolean result = true;
				if (saService == null) {
					result = bindToSA(mContext);
				}
				else {
					// Already bound from an earlier attempt, so a token is requested after one
					// second without rebinding.
					msg = mHandler.obtainMessage(REQUEST_TOKEN);
					mHandler.sendMessageDelayed(msg, 1000);
				}
				// bindService returned false, so no connection callback will follow; the error is
				// reported at once.
				if (!result) {
					msg = mHandler.obtainMessage(SEND_RESPONSE, ERROR, 0, null);
					mHandler.sendMessage(msg);
				}
				break;
			}
			case REQUEST_TOKEN: {
				Log.i(TAG, "REQUEST_TOKEN");
				if (saService == null ) {
					msg = mHandler.obtainMessage(SEND_RESPONSE, ERROR, 0, null);
					mHandler.sendMessage(msg);
				}
				else {
					processTokenRequest(mContext);
				}
				break;
			}
			case TIME_OUT: {
				Log.i(TAG, "TIME_OUT");
        		// Reported as an ERROR response with no bundle, so it goes through the same retry
        		// count as any other failure.
        		msg = mHandler.obtainMessage(SEND_RESPONSE, ERROR, 0, null);
        		mHandler.sendMessage(msg);
				break;
			}
			case SEND_RESPONSE: {
				// Any response cancels the pending timer; a retry re-arms it in
				// CONNECT_TO_SERVICE.
				mHandler.removeMessages(TIME_OUT);
				int response = msg.arg1;
				Log.i(TAG, "SEND_RESPONSE " + response);
				Bundle responseBundle = (Bundle) msg.obj;

				String token = null;
				String refrToken = null;
				String userId = null;
				String error = null;
				String errorMsg = null;
				boolean result = false;
				boolean retry = false;
				// Success needs both the SUCCESS flag and all three strings; a SUCCESS bundle
				// missing the user id still counts as a failure.
				if (response == SUCCESS && responseBundle != null) {
					token = responseBundle.getString(SA_TOKEN);
					refrToken = responseBundle.getString(SA_REFR_TOKEN);
					userId = responseBundle.getString(SA_USER_ID);
				}
				if (token != null && refrToken != null && userId != null) {
					writeParamsToSharedPreferences(token, refrToken, userId, mContext);
					result = true;
					Log.i(TAG, "Get token SUCCESS");
				}
				else {
					Log.i(TAG, "Get token FAIL");
					// With the counter at 0 and 1 a failure retries, and the counter reaches 2;
					// the third failure finds 2 < 2 false and is reported.
					if (mRetryCounter < SA_RETRY_COUNT) {
						mRetryCounter++;
						retry = true;
					}
				}
				if (retry) {
					msg = mHandler.obtainMessage(CONNECT_TO_SERVICE);
            		mHandler.sendMessageDelayed(msg, 2000);
				} else {
					if (responseBundle != null) {
						error = responseBundle.getString(SA_ERROR_CODE);
						errorMsg = responseBundle.getString(SA_ERROR_MESSAGE);
					}
					Log.i(TAG, "Error " + error + " " + errorMsg);
					// The receiver gets the service's raw bundle, which is null on timeout, bind
					// failure or registration failure.
					Intent intent = new Intent(
							result ? Const.INTENT_SA_TOKEN_RECEIVED
									: Const.INTENT_SA_TOKEN_FAILURE);
					intent.putExtra("bundle",
							responseBundle);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);
					// Cleanup is queued rather than run inline, so it happens after this message
					// finishes and after anything queued before it.
					msg = mHandler.obtainMessage(CLEANUP);
					mHandler.sendMessage(msg);
				}
				break;
			}
			case CLEANUP:
				erase(mContext);
				break;
			default:
				break;
			}
			return true;
		}
	}
    
    private void processTokenRequest(final Context context) {
		String packageName = context.getPackageName();
        if (saService != null) {
        	Log.i(TAG, "Regsiter Samsung Account callback");
            try {
                if (mRegistrationCode == null) {
                    // Registration returns a code that identifies this client in later service
                    // calls; a null code is reported as an error below.
                    mRegistrationCode = saService.registerCallback("YOUR_SA_APP_ID", // app id
                            "YOUR_SA_APP_SECRET", // app secret
                            packageName, new SACallback());
                }
            	Log.i(TAG, "Regsiter Samsung Account callback " + mRegistrationCode);
                if (mRegistrationCode == null) {
                	if (mHandler != null) {
                		Message msg = mHandler.obtainMessage(SEND_RESPONSE, ERROR, 0, null);
                		mHandler.sendMessage(msg);
                	}
                } else {
                    Bundle additional = new Bundle();
                    // Asks the service to return the user id, refresh token and the other listed
                    // fields along with the access token.
                    String[] stValues = { SA_USER_ID, "cc", SA_REFR_TOKEN, "login_id_type" };
                    additional.putStringArray("additional", stValues);
                    SharedPreferences prefs = context.getSharedPreferences(
                    		SAMSUNG_ACCOUNT_PARAMS, Context.MODE_PRIVATE);
                    String expiredToken = prefs.getString(SA_TOKEN, null);
                    // Sends the previously stored token so the service can issue a fresh one
                    // instead of returning a cached one.
                    if (expiredToken != null) {
                    	Log.i(TAG, "Add expired token to get a refresh one");
                    	additional.putString("expired_access_token", expiredToken);
                    }
                    // The request id is derived from the registration code's hash; the answer
                    // arrives asynchronously in SACallback.onReceiveAccessToken.
                    saService.requestAccessToken(
                            mRegistrationCode.hashCode(), mRegistrationCode,
                            additional);
                }
            } catch (RemoteException | NullPointerException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Runs on a binder thread, so it never touches state directly and only posts messages to the
     * worker handler.
     */
    private class SACallback extends ISACallback.Stub {
        private SACallback() {
        }

        @Override
        public void onReceiveAccessToken(
                int resultCode, boolean isSuccess, Bundle resultData)
                throws RemoteException {
        	Log.i(TAG, "onReceiveAccessToken");
            // The handler is read once into a local because erase may set the field to null on the
            // worker thread at any moment.
            Handler handler = mHandler;
            if (handler != null) {
                // The success flag becomes arg1 and the result bundle travels as obj to
                // SEND_RESPONSE.
                Message msg = handler.obtainMessage(SEND_RESPONSE, isSuccess ? SUCCESS : ERROR, 0, resultData);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onReceiveAuthCode(
                int resultCode, boolean isSuccess, Bundle resultData)
                throws RemoteException {
        	// Only the access-token callback drives the flow; this and the other callbacks just
        	// log or do nothing.
        	Log.i(TAG, "onReceiveAuthCode");
        }
        @Override
        public void onReceiveChecklistValidation(
                int resultCode, boolean isValid, Bundle resultData)
                throws RemoteException {
        	Log.i(TAG, "onReceiveChecklistValidation");
        }
        @Override
        public void onReceiveDisclaimerAgreement(
                int resultCode, boolean isAgreed, Bundle resultData)
                throws RemoteException {
        }
        @Override
        public void onReceivePasswordConfirmation(
                int resultCode, boolean isConfimed, Bundle resultData)
                throws RemoteException {
        }
        @Override
        public void onReceiveSCloudAccessToken(
                int resultCode, boolean isSuccess, Bundle resultData)
                throws RemoteException {
        	Log.i(TAG, "onReceiveSCloudAccessToken");
        }
    }
}
