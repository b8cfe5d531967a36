/*
 * Fans each log message out to several Core sinks, relying on Impl for the level methods.
 */
package com.sec.android.fota.common.log;

import java.util.ArrayList;
import java.util.List;

public class LoggerCollection extends Logger.Impl implements Logger.Core, Logger {

    static {
        LogLineInfo.excludeClass(LoggerCollection.class);
    }

    private List<Logger.Core> list = new ArrayList<Logger.Core>();

    public LoggerCollection(Logger.Core... loggers) {
        for (Logger.Core logger : loggers) {
            list.add(logger);
        }
    }

    public void println(int level, String message) {
        for (Logger.Core logger : list) {
            // Sinks are called in constructor order; a sink passed twice gets each message twice.
            logger.println(level, message);
        }
    }
}
