/*
 * Probes, through the reflection helper, for telephony APIs that may be absent on a given build: a
 * second telephony service name read as a field of Context, and a multi-SIM slot flag from a
 * MultiSimManager class. Each falls back to null or false when the class or value is missing.
 */
package com.samsung.android.hostmanager.callforward;

import android.util.Log;

import com.samsung.android.hostmanager.utils.HMMethodReflector;

public class APIChecker {
    private static final String TAG = APIChecker.class.getSimpleName();

    public static String getTelephonyService2(){
        String result=null;
    Class<?> cls = HMMethodReflector.getClass("android.content.Context");
    if(cls != null){
        result = (String)HMMethodReflector.getFieldValue(cls, null, "TELEPHONY_SERVICE_2");
        }   
    Log.d(TAG, "result [" + result +"]");
    return result;
    }

    public static boolean isMultiSimSlot(){
        boolean res=false;
        Class<?> cls = HMMethodReflector.getClass("com.android.internal.telephony.MultiSimManager");
        if(cls != null){
            // The method is invoked with a null target, so it is called as a static method; a null
            // Boolean leaves res false instead of being unboxed.
            Boolean result=(Boolean)HMMethodReflector.invoke(null, HMMethodReflector.getMethod(cls, "isMultiSimSlot"));
            if(result != null) res=result;
        }
        Log.d(TAG,"isMultiSimSlot() - res : "+res);
        return res;
    }

}
