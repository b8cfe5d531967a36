/*
 * Wraps android.util.Log so that messages are written only when the system property
 * persist.log.seclevel equals "1". Every method first runs initialize once, which reads the
 * property and caches the result for the life of the process. A property change after the first
 * call therefore has no effect.
 */
package com.samsung.accessory.contactsdk;

import android.os.SystemProperties;
import android.util.Log;

public class SecLog {

	private static boolean sIsInitialized;
	private static boolean sIsSECLogEnabled = false;
	
	

	/**
	 * Nothing here is synchronised, so concurrent first calls may each read the property. They all
	 * write the same values.
	 */
	private static void initialize() 
	{
			if (SystemProperties.get("persist.log.seclevel").equals("1"))
			{
				sIsSECLogEnabled = true;
			}
			
	    sIsInitialized = true; 
	}
	
	public static void i(String tag, String msg) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.v(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.d(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.w(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.e(tag, msg);
		}
	}	
	/**
	 * Passes the exception on so that Log.e also prints its stack trace.
	 */
	public static void e(String tag, String msg, Exception e) {
        if(!sIsInitialized)
        	initialize();
        
        if (sIsSECLogEnabled) {
        	Log.e(tag, msg, e);
		}
	}
}
