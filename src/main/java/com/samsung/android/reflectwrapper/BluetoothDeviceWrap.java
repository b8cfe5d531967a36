/*
 * Static helpers that call hidden BluetoothDevice methods by name through ReflectUtil, alongside
 * intent action and extra name strings. Instance calls pass the device, while the getModel*Rssi
 * calls pass BluetoothDevice.class for a static lookup. The RSSI getters map a null result to -1.
 * The boolean methods unbox their result directly, so a null result throws NullPointerException.
 * The two methods declaring NoSuchMethodException use callMethodThrowsException, so a missing
 * method reaches the caller as that checked exception.
 */
package com.samsung.android.reflectwrapper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;

public class BluetoothDeviceWrap{


/**
 * These name fields are public static and not final, so any class can reassign them.
 */
public static   String ACTION_AUTO_LOCK_SERVICE = "android.bluetooth.device.action.AUTO_LOCK_SERVICE";
    public static   String ACTION_IN_RANGE_ALERT = "android.bluetooth.device.action.ACTION_IN_RANGE_ALERT";
    public static   String ACTION_OUT_OF_RANGE_ALERT = "android.bluetooth.device.action.ACTION_OUT_OF_RANGE_ALERT";
    public static   String RSSI_IN_RANGE_ALERT = "android.bluetooth.device.action.RSSI_IN_RANGE_ALERT";
    public static   String RSSI_OUT_OF_RANGE_ALERT = "android.bluetooth.device.action.RSSI_OUT_OF_RANGE_ALERT";

    public static   String EXTRA_DISCONNECTION_REASON 
    = "android.bluetooth.device.extra.DISCONNECTION_REASON";
    public static   String EXTRA_LINKTYPE 
    = "android.bluetooth.device.extra.LINKTYPE";
    
	public static String getAliasName(BluetoothDevice d){
		return (String)ReflectUtil.callMethod(d, "getAliasName");
	}

	
    public static   boolean setAlias(BluetoothDevice d, String alias) {
		return (Boolean)ReflectUtil.callMethod(d, "setAlias", alias);
    }

	public static int getModelLowRssi() {
		Object result = ReflectUtil.callMethod(BluetoothDevice.class, "getModelLowRssi");
    	// A null result becomes -1, so callers must treat -1 as "no value".
    	return result == null ? -1 : (Integer)result;
    }

	public static int getModelMidRssi() {
		Object result = ReflectUtil.callMethod(BluetoothDevice.class, "getModelMidRssi");
    	return result == null ? -1 : (Integer)result;
    }

	public static int getModelHighRssi() {
		Object result = ReflectUtil.callMethod(BluetoothDevice.class, "getModelHighRssi");
    	return result == null ? -1 : (Integer)result;
    }

    /**
     * The three thresholds are passed positionally in the order low, mid, high, and that order
     * must match the target method's parameters.
     */
    public static boolean monitorRawRssi(BluetoothDevice d, int mlowRssi, int mmidRssi, int mhighRssi) {
    	return (Boolean)ReflectUtil.callMethod(d, "monitorRawRssi", mlowRssi, mmidRssi, mhighRssi);
    }

    public static boolean setDeviceTypeAndDmtSupport(BluetoothDevice device, int type, boolean isDMT_supported) throws NoSuchMethodException {
    	return (Boolean)ReflectUtil.callMethodThrowsException(device, "setDeviceTypeAndDmtSupport", type, isDMT_supported);
    }

    public static BluetoothGatt connectGattUsePubilcAddr(BluetoothDevice device, Context context, 
    		BluetoothGattCallback callback) throws NoSuchMethodException {
    	// The parameter types are given explicitly because the runtime classes of the context and
    	// callback arguments are subclasses of Context and BluetoothGattCallback.
    	return (BluetoothGatt)ReflectUtil.callMethodThrowsException(device,
    			"connectGattUsePubilcAddr", new Class[] {Context.class, BluetoothGattCallback.class},
    			new Object[] {context, callback});
    }
}
