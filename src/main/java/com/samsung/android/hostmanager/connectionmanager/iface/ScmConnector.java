/*
 * Public entry point for getting and releasing a controller. createController records the context,
 * sets the log version, builds a ConnectionManagerConnector, attaches a callback that turns its
 * state messages into ConnectorListener calls, and starts the connection. deleteController
 * disconnects through the controller's connector. getMainLooper exposes the main looper of the
 * most recently given context to other classes in the package.
 */
package com.samsung.android.hostmanager.connectionmanager.iface;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.lang.ref.WeakReference;

//========================================================================================
// ScmConnector Class
//========================================================================================

public abstract class ScmConnector {

    /**
     * Static, so it is shared by all controllers, and each createController call replaces it with
     * the newest context.
     */
    private static WeakReference<Context> mContextRef = null;
	private static String TAG = ScmConnector.class.getSimpleName();

	public static interface ConnectorListener {
		public void onCreated(ScmController controller);

		public void onDeleted(ScmController controller);
	}

	/**
	 * Carried in Message.obj from ConnectionManagerConnector to the callback below.
	 */
	static enum ConnectorState {
		SERVICE_CONNECTED, SERVICE_DISCONNECTED
	};

	/**
	 * Package-private, so the class is used only through its static methods outside this package.
	 */
	ScmConnector() {
	}

	/**
	 * Create the scm controller instance
	 * 
	 * @param context
	 *            The context
	 * @param listener
	 *            The ConnectorListener instance
	 * @return true if create
	 */
	public static boolean createController(final Context context, final ConnectorListener listener) {
		if (context == null || listener == null) {
			return false;
		}
		
        DLog.setVersion(getVersion(context));


		ScmConnector.mContextRef = new WeakReference<Context>(context);

		final ConnectionManagerConnector connector = new ConnectionManagerConnector(context);

		connector.setCallback(new Handler.Callback() {

			ConnectorListener mListener = listener;
			// One controller per createController call. The same object is passed to onCreated and
			// onDeleted, including across reconnects.
			ScmControllerImpl mServiceProvider = new ScmControllerImpl(context, connector);

			@Override
			public boolean handleMessage(Message msg) {

				// Messages that carry no ConnectorState are ignored and reported as unhandled.
				if (msg.obj == null || !(msg.obj instanceof ConnectorState)) {
					return false;
				}

				ConnectorState state = (ConnectorState) msg.obj;

				switch (state) {
				case SERVICE_CONNECTED:
					// Exceptions and Errors from the listener are logged and caught so they do not
					// propagate out of the connection callback.
					try {
						mListener.onCreated(mServiceProvider);
					} catch (Exception e) {
						DLog.w_service(TAG, "onCreated threw: " + e);
					} catch (Error e) {
						DLog.w_service(TAG, "onCreated threw: " + e);
					}
					break;

				case SERVICE_DISCONNECTED:
					try {
						mListener.onDeleted(mServiceProvider);
					} catch (Exception e) {
						DLog.w_service(TAG, "onDeleted threw: " + e);
					} catch (Error e) {
						DLog.w_service(TAG, "onDeleted threw: " + e);
					}
					break;
				}

				return true;
			}
		});

		// Returns true once connecting has begun. onCreated comes later from the service
		// connection, so true does not mean connected.
		connector.connect();

		return true;
	}

	/**
	 * Disconnect the specified scm controller
	 * 
	 * @param controller
	 *            The scm controller to disconnect
	 * @return true if success to disconnect
	 */
	public static boolean deleteController(ScmController controller) {

		if (controller == null)
			return false;

		// The cast requires a controller made by createController; any other implementation throws
		// ClassCastException.
		IConnector connector = ((ScmControllerImpl) controller).getConnector();

		// When connected, this unsubscribes all events and triggers onDeleted through the
		// disconnect notification.
		connector.disconnect();
		connector.destroyInstance();

		return true;
	}

	static Looper getMainLooper() {
		// Null before any createController call or after the context has been collected.
		if (mContextRef == null) {
			return null;
		}

		Context context = mContextRef.get();

		if (context == null) {
			return null;
		}

		return context.getMainLooper();
	}

	/**
	 * @return the package version as "versionName[versionCode]", or "unknown" if it can't be read
	 */
    private static String getVersion(Context context){

        PackageManager packageManager = context.getPackageManager();

        String packageName = context.getPackageName();
        String versionName = "";
        int versionCode = 0;
        try {
			// Example: versionName "1.2" with versionCode 5 gives "1.2[5]".
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
            DLog.w_service(TAG, "Couldn't find Connection Manager!!");

            return "unknown";
		} catch (Exception e) {
			DLog.w_service(TAG, "Couldn't find Connection Manager!!");

			return "unknown";
		}

        return versionName + "[" + versionCode + "]";
    }
}
