/*
 * Resolves a class by the name in mClassName and caches the constructors, methods and fields
 * looked up on it through SAMethodReflector. getOwnClass resolves the class once, and
 * isSupportClass creates the three lookup maps when the class is found. Every lookup checks
 * isSupportClass first, so a class that does not resolve yields null everywhere. Each lookup
 * result is stored under a key built from the name and parameter types, null results included, so
 * a repeated call hits the map instead of reflecting again.
 */
package com.samsung.accessory.saproviders.samessage.reflector;

import com.samsung.accessory.saproviders.samessage.utils.SAMethodReflector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SABaseReflector {

	protected boolean mLoaded = false;
	protected String mClassName = "BaseReflect";
	protected Class<?> mClass;
	protected HashMap<String, Constructor<?>> mConstructorMap;
	protected HashMap<String, Method> mMethodMap;
	protected HashMap<String, Field> mFieldMap;

	/**
	 * The first call resolves mClassName and sets mLoaded even when the result is null, so a class
	 * that is not found is not looked up again.
	 */
	protected Class<?> getOwnClass() {
		if (mLoaded) {
			return mClass;
		} else if (mClass == null) {
			mClass = SAMethodReflector.getClass(mClassName);
			mLoaded = true;
		}

		return mClass;
	}

	/**
	 * The lookup maps are created only on the call that performs the first load and finds the
	 * class.
	 */
	public boolean isSupportClass() {
		if (mLoaded == false) {
			getOwnClass();
			if (mClass != null) {
				mConstructorMap = new HashMap<String, Constructor<?>>();
				mMethodMap = new HashMap<String, Method>();
				mFieldMap = new HashMap<String, Field>();
			}
		}

		return mClass != null;
	}

	public Constructor<?> getConstructor(Class<?>... parameterTypes) {
		if (!isSupportClass()) {
			return null;
		}

		String key = null;

		// Key example: for parameter types int and String the key is the class string followed by
		// "(intclass java.lang.String)"; a null array gives the class string alone.
		if (parameterTypes == null) {
			key = getOwnClass().toString();
		} else {
			StringBuilder s = new StringBuilder();
			for (Class<?> i : parameterTypes) {
				s.append(i.toString());
			}
			key = getOwnClass().toString() + "(" + s + ")";
		}

		// containsKey is used instead of a null check so that a cached failed lookup (null) is
		// returned without reflecting again.
		if (mConstructorMap.containsKey(key)) {
			return mConstructorMap.get(key);
		} else {
			Constructor<?> c = SAMethodReflector.getConstructor(getOwnClass(), parameterTypes);
			mConstructorMap.put(key, c);
			return c;
		}
	}

	public Method getMethod(String methodName, Class<?>... parameterTypes) {
		if (!isSupportClass()) {
			return null;
		}

		String key = null;

		// getMethod("send") keys as "send", while getMethod("send", new Class[0]) keys as
		// "send()", so the two are cached separately.
		if (parameterTypes == null) {
			key = methodName;
		} else {
			StringBuilder s = new StringBuilder();
			for(Class<?> i : parameterTypes) {
				s.append(i.toString());
			}
			key = methodName + "(" + s + ")";
		}

		Method m;

		if (mMethodMap.containsKey(key)) {
			return mMethodMap.get(key);
		} else {
			m = SAMethodReflector.getMethod(getOwnClass(), methodName, parameterTypes);
			mMethodMap.put(key, m);
		}

		return m;
	}

	public Method getMethod(String methodName) {
		return getMethod(methodName, (Class<?>[]) null);
	}

	public Field getField(String name) {
		if (!isSupportClass()) {
			return null;
		}

		Field f;

		if (mFieldMap.containsKey(name)) {
			return mFieldMap.get(name);
		} else {
			f = SAMethodReflector.getField(mClass, name);
			mFieldMap.put(name, f);
		}

		return f;
	}

	public Object getValue(String name) {
		Field f = getField(name);
		// The field is read with a null target object, so only fields that need no instance yield
		// a value.
		Object value = SAMethodReflector.getFieldValue(f, null);

		return value;
	}

	public int getIntValue(String name, int defValue) {
		int value;

		Object obj = getValue(name);
		if (obj == null) {
			return defValue;
		}

		// A non-null value that is not an Integer throws ClassCastException here.
		value = ((Integer)obj).intValue();

		return value;
	}
}
