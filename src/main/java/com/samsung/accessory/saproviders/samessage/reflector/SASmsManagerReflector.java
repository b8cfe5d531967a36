/*
 * Supplies two SMS send-error codes for android.telephony.SmsManager. When
 * FeatureUtil.supportSem() is true the local constants are returned; otherwise the static field of
 * the same name is read reflectively through the shared instance, falling back to the same
 * constant when that read yields null.
 */
package com.samsung.accessory.saproviders.samessage.reflector;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FeatureUtil;

public class SASmsManagerReflector extends SABaseReflector {

	public final static int RESULT_ERROR_LIMIT_EXCEEDED = 5;
	public final static int RESULT_ERROR_FDN_CHECK_FAILURE = 6;
	protected static SASmsManagerReflector sThisInstance = null;

	public SASmsManagerReflector() {
		mClassName = "android.telephony.SmsManager";
	}

	/**
	 * Creates the shared instance on first use; both code methods read through it rather than
	 * through the receiver.
	 */
	public static SASmsManagerReflector getInstance() {
		if (sThisInstance == null) {
			sThisInstance = new SASmsManagerReflector();
		}
		return sThisInstance;
	}

	public int RESULT_ERROR_LIMIT_EXCEEDED() {
		if (FeatureUtil.supportSem()) {
			return RESULT_ERROR_LIMIT_EXCEEDED;
		}
		Object obj = getInstance().getValue("RESULT_ERROR_LIMIT_EXCEEDED");
		if (obj == null) {
			return RESULT_ERROR_LIMIT_EXCEEDED;
		}
		return ((Integer)obj).intValue();
	}

	public int RESULT_ERROR_FDN_CHECK_FAILURE() {
		if (FeatureUtil.supportSem()) {
			return RESULT_ERROR_FDN_CHECK_FAILURE;
		}
		Object obj = getInstance().getValue("RESULT_ERROR_FDN_CHECK_FAILURE");
		if (obj == null) {
			return RESULT_ERROR_FDN_CHECK_FAILURE;
		}
		return ((Integer)obj).intValue();
	}

}
