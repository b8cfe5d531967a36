/*
 * Reaches telephony classes by reflection through lazily created singletons. Each nested reflector
 * stores a class name in mClassName, and its methods look up a static method with getMethod and
 * call it through SAMethodReflector.invokeStatic. Results are cast to the expected type.
 */
package com.samsung.accessory.saproviders.samessage.reflector;

import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;

import java.lang.reflect.Method;

public class SATelephonyReflector {

	/*- ********************************************************************
	 * TelephonyIntentReflector
	 *
	 * ********************************************************************
	 */
	public static class SATelephonyIntentReflector extends SABaseReflector {
		/**
		 * Created on the first getInstance call. The constructor only records the class name, so
		 * no reflection runs until a method is called.
		 */
		protected static SATelephonyIntentReflector sThisInstance = null;
		private static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";

		public SATelephonyIntentReflector() {
			mClassName = "com.android.internal.telephony.TelephonyIntents";
		}

		public static SATelephonyIntentReflector getInstance() {
			if (sThisInstance == null) {
				sThisInstance = new SATelephonyIntentReflector();
			}
			return sThisInstance;
		}

		/**
		 * Returns the action string held in this class instead of reading a field of
		 * TelephonyIntents by reflection.
		 */
		public String ACTION_SERVICE_STATE_CHANGED() {
			return ACTION_SERVICE_STATE_CHANGED;
		}
	}

	/*- ********************************************************************
	 * TelephonyMmsReflector
	 *
	 * ********************************************************************
	 */
	public static class SATelephonyMmsReflector extends SABaseReflector {
		protected static SATelephonyMmsReflector sThisInstance = null;

		public SATelephonyMmsReflector() {
			mClassName = "android.provider.Telephony$Mms";
		}

		public static SATelephonyMmsReflector getInstance() {
			if (sThisInstance == null) {
				sThisInstance = new SATelephonyMmsReflector();
			}
			return sThisInstance;
		}

		public boolean isEmailAddress(String address) {
			Method isEmailAddress = getMethod("isEmailAddress", String.class);
			Object retValue = SAMethodReflector.invokeStatic(isEmailAddress, address);
			// A null result from invokeStatic becomes false instead of failing when unboxed.
			return (retValue != null) ? ((Boolean) retValue).booleanValue() : false;
		}

		public String extractAddrSpec(String address) {
			Method extractAddrSpec = getMethod("extractAddrSpec", String.class);
			// Unlike isEmailAddress, a null result is passed straight back to the caller.
			return (String) SAMethodReflector.invokeStatic(extractAddrSpec, address);
		}
	}

	public static class MultiSimManagerReflector extends SABaseReflector {
		protected static MultiSimManagerReflector sMultiSimManager = null;

		public MultiSimManagerReflector() {
			mClassName = "com.samsung.android.telephony.MultiSimManager";
		}

		public static MultiSimManagerReflector getInstance() {
			if (sMultiSimManager == null) {
				sMultiSimManager = new MultiSimManagerReflector();
			}
			return sMultiSimManager;
		}

		/**
		 * Returns the array the static method gives for this slot, or null when invokeStatic
		 * returns null.
		 */
		public int[] getSubscriptionId(final int slotId) {
			int[] ret;
			Method getSubscriptionId = getMethod("getSubscriptionId", int.class);
			ret = (int[]) SAMethodReflector.invokeStatic(getSubscriptionId, slotId);
			return ret;
		}
	}
}
