/*
 * Binds to a host-manager service inside this app's own package. When the connection has type
 * FOR_APP_RATING, it adds an increment to a per-device rating counter in preferences, stores an
 * impact flag and the current date, broadcasts the result, and then unbinds. The caller must set
 * the increment with setCountNumber before bindHostManager, because onServiceConnected reads it.
 * The interface field is cleared again on disconnect.
 */
package com.samsung.accessory.goproviders;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.Constant;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.constant.PMConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HostManagerConnection implements ServiceConnection {
	private static final String TAG = "PM:" + HostManagerConnection.class.getSimpleName();

	public static final int FOR_APP_RATING = 1;

	public IUHostManagerInterface gIUHMInterface = null;
	/**
	 * Amount added to the stored count; it defaults to 0, so unless it is set before binding, the
	 * count is rewritten unchanged.
	 */
	public int mIncleaseCount = 0;
	public Context mContext;
	public int mType;

	public HostManagerConnection(Context context, int type) {
		mContext = context;
		mType = type;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(TAG, "onServiceDisconnected");
		gIUHMInterface = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface gives null for a null binder, and in that case the guard below skips the
		// update.
		gIUHMInterface = IUHostManagerInterface.Stub.asInterface(service);
		Log.d(TAG, "onServiceConnected");

		if (gIUHMInterface != null) {
			if (mType == FOR_APP_RATING) {
				setPrefForAppRating();
			}
		}
	}

	public void setPrefForAppRating(){
		try {
			String deviceId =gIUHMInterface.getConnectedDeviceId();
			String countNumber = gIUHMInterface.getPreferenceWithFilename(deviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT);
			// A missing or empty stored value counts as zero. For example, a stored "3" with an
			// increment of 1 writes "4", and a missing value with an increment of 1 writes "1".
			if(countNumber == null || countNumber.isEmpty()){
				countNumber = "0";
			}
			if(countNumber != null) {
				// A non-numeric stored value throws NumberFormatException, which the
				// RemoteException handler below does not catch.
				int numberFromPref = Integer.parseInt(countNumber);
						countNumber = String.valueOf(numberFromPref + mIncleaseCount);
				gIUHMInterface.setPreferenceWithFilename(deviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_COUNT, countNumber);
				Log.d(TAG, "setPrefForAppRating - " + countNumber);

				Intent intent = new Intent(PMConstant.SHOWN_APP_RATING_POP_UP);
				// The flag is true only when the increment is exactly 1; any other value, 0 or 2
				// included, gives false. The intent extra and the preference always get the same
				// value.
				if (mIncleaseCount == 1) {
					intent.putExtra(PMConstant.APP_RATING_IMPACT_ACTION_VALUE, true);
					gIUHMInterface.setPreferenceBooleanWithFilename(deviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_IMPACT_ACTION_VALUE, true);
				}else{
							intent.putExtra(PMConstant.APP_RATING_IMPACT_ACTION_VALUE, false);
					gIUHMInterface.setPreferenceBooleanWithFilename(deviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_IMPACT_ACTION_VALUE, false);
				}
						// Formatted as year-month-day in the default locale and time zone.
						String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
						gIUHMInterface.setPreferenceWithFilename(deviceId, PMConstant.APP_RATING_COUNT_PREFERENCE, PMConstant.APP_RATING_LAST_COUNTING_DATE, currentDate);

						BroadcastHelper.sendBroadcast(mContext, intent);
				// The connection is released after one update, so each bind produces at most one
				// counter change.
				unBindHostManager(mContext);
			}
		} catch (RemoteException ex) {
					ex.printStackTrace();
					// The binding is released on remote failure too.
					unBindHostManager(mContext);
				}
	}

	public boolean bindHostManager(){
		Log.d(TAG,"bindHostManager");
		Intent i = new Intent(Constant.INTERFACE_IUHOSTMANAGER);
		i.putExtra("binderName", Constant.INTERFACE_IUHOSTMANAGER);
		// Restricting the intent to this app's package limits the bind to a service inside the
		// app.
		i.setPackage(mContext.getPackageName());
		// BIND_AUTO_CREATE creates the service if needed, and BIND_WAIVE_PRIORITY keeps the
		// binding from raising the service's process priority. The call returns false when no
		// service matches.
		return mContext.bindService(i, this, Context.BIND_AUTO_CREATE
				| Context.BIND_WAIVE_PRIORITY);
	}

	public void unBindHostManager(Context context){
		try{
			if(context != null){
				// Unbinding a connection that is not bound throws, and the catch below absorbs it,
				// so a second unbind only prints a stack trace.
				context.unbindService(this);
				Log.d(TAG,"unBindHostManager");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setCountNumber(int count){
				this.mIncleaseCount = count;
	}
	public int getCountNumber(){
				return this.mIncleaseCount;
			}
		}
