/*
 * Forwards log messages to SAContactB1SecLog only while isActivateDebugLog is set, and keeps named
 * stopwatches in one static map. The first call with a name records the current time; the second
 * returns the elapsed milliseconds and forgets the name.
 */
package com.samsung.accessory.goproviders.sacontact;

import android.database.Cursor;
import android.util.Log;

import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;

import java.util.HashMap;

public class DebugLog {

    private static String TAG = "SAContactDebugLog";
    /**
     * Start times keyed by timer name; init() throws away every running timer.
     */
    private static HashMap<String, Long> mHashMap = new HashMap<String, Long>();
    public static boolean isActivateDebugLog = false;

    public static void init() {
        mHashMap = new HashMap<String, Long>();
    }

    public static void i(String msg) {

        if (isActivateDebugLog) {
            SAContactB1SecLog.i(TAG, msg);
        }

    }

    public static void d(String msg) {

        if (isActivateDebugLog) {
            SAContactB1SecLog.d(TAG, msg);
        }
    }

    /**
     * Logs at debug level, not error level.
     */
    public static void e(String msg) {

        if (isActivateDebugLog) {
            SAContactB1SecLog.d(TAG, msg);
        }

    }

    public static void v(String msg) {

        if (isActivateDebugLog) {
            SAContactB1SecLog.v(TAG, msg);
        }

    }

    /**
     * Timer keyed by name2: the first call starts it and returns 0; the second logs name2, name
     * and the elapsed milliseconds, then removes it, so a third call starts over.
     */
    public static long d(String name, String name2) {

        long elapsed = 0;
        if (mHashMap.containsKey(name2)) {
            elapsed = System.currentTimeMillis() - mHashMap.get(name2);
            String msg = name2 + " " + name + " / " + elapsed + " ms Elapsed.";
            mHashMap.remove(name2);
            d(msg);
        } else {
            mHashMap.put(name2, System.currentTimeMillis());
        }

        return elapsed;
    }

    public static long i(String name, String name2) {
        long elapsed = 0;
        if (mHashMap.containsKey(name2)) {
            elapsed = System.currentTimeMillis() - mHashMap.get(name2);
            String msg = name2 + " " + name + " / " + elapsed + " ms Elapsed.";
            mHashMap.remove(name2);
            i(msg);
        } else {
            mHashMap.put(name2, System.currentTimeMillis());
        }

        return elapsed;
    }

    /**
     * Logs frames 3 and 4 of the current thread's stack trace, labelled as class and method and
     * the method before it.
     */
    public static void printMethod() {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        i(st[3].getClassName() + " ] " + st[3].getMethodName() + " <- " + st[4].getMethodName());
    }

    public static void printMethod(Object obj) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        i(st[3].getClassName() + " ] " + st[3].getMethodName() + " <- " + st[4].getMethodName() + " / " + obj);
    }

    public static void printMethodAll() {
        i("Begin-----------");
        i(Log.getStackTraceString(new Exception()));
        i("-----------E n d");

    }

    /**
     * Logs each column of each row as a string, ten rows per log call, then moves the cursor back
     * before its first row so the caller can iterate from the start; an empty cursor logs its
     * column names instead.
     */
    public static Cursor printCursor(Cursor cursor) {
        StringBuffer buf = new StringBuffer();
        int n = 0;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                i("Cursor is " + cursor + " and Count of cursor is " + cursor.getCount());
                String[] columns = cursor.getColumnNames();
                String outstr = "";
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    outstr += cursor.getColumnName(i) + " ,";
                }
                i(outstr);
            }
            cursor.moveToFirst();
            while (cursor.getCount() != 0) {
                n++;
                for (int j = 0; j < cursor.getColumnCount(); j++) {
                    buf.append("  " + cursor.getColumnName(j) + " : " + cursor.getString(j));
                }
                buf = buf.append("\r\n");
                if (n % 10 == 0) {
                    i(buf.toString());
                    buf = new StringBuffer();
                }
                if (!cursor.moveToNext())
                    break;
            }
            i(buf.toString());
            cursor.moveToPosition(-1);
        } else {
            i("cursor is null");
        }
        return cursor;
    }


    public static long time() {
        return time("temp");
    }

    /**
     * Unlike the logging timers, this one works whether or not logging is on and logs nothing; it
     * shares the map with them, so the same name used in both pairs their calls.
     */
    public static long time(String name) {
        long elapsed = 0;
        if (mHashMap.containsKey(name)) {
            elapsed = System.currentTimeMillis() - mHashMap.get(name);
            mHashMap.remove(name);
        } else {
            mHashMap.put(name, System.currentTimeMillis());
        }

        return elapsed;

    }

}
