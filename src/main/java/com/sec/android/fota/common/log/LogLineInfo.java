package com.sec.android.fota.common.log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Names the line that logs: the first stack frame outside the logging classes, which register
 * themselves (and so their inner classes) through excludeClass.
 */
public class LogLineInfo {
    private static final Set<String> sExcluded = new CopyOnWriteArraySet<String>();

    static {
        excludeClass(LogLineInfo.class);
    }

    public static void excludeClass(Class<?> loggingClass) {
        sExcluded.add(loggingClass.getName());
    }

    /**
     * "[Class.method(line)] " of the caller, or "" when every frame belongs to a logging class.
     */
    public static String get() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!isExcluded(frame.getClassName())) {
                String className = frame.getClassName();
                return "[" + className.substring(className.lastIndexOf('.') + 1) + "." + frame.getMethodName()
                        + "(" + frame.getLineNumber() + ")] ";
            }
        }
        return "";
    }

    private static boolean isExcluded(String className) {
        for (String excluded : sExcluded) {
            if (className.equals(excluded) || className.startsWith(excluded + "$")) {
                return true;
            }
        }
        return false;
    }
}
