/*
 * Defines a logging interface with six level methods and a stack-trace method. Impl maps each
 * level call to Core.println with the matching number, so a subclass supplies only println.
 */
package com.sec.android.fota.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public interface Logger {
    public void H(String message);

    public void V(String message);

    public void D(String message);

    public void I(String message);

    public void W(String message);

    public void E(String message);

    public void printStackTrace(Throwable throwable);

    static abstract class Impl implements Logger, Core {

        static {
            // Registers Impl with LogLineInfo.excludeClass when the class loads, before any
            // subclass logs.
            LogLineInfo.excludeClass(Logger.Impl.class);
        }

        public void H(String message) {
            println(Core.H, message);
        }

        public void V(String message) {
            println(Core.V, message);
        }

        public void D(String message) {
            println(Core.D, message);
        }

        public void I(String message) {
            println(Core.I, message);
        }

        public void W(String message) {
            println(Core.W, message);
        }

        public void E(String message) {
            println(Core.E, message);
        }

        public void printStackTrace(Throwable e) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);

            try {
                e.printStackTrace(writer);

                // The whole trace goes out as one message at level H, not E.
                H(stringWriter.toString());
            } finally {
                // Closing in finally runs even if printing or logging throws.
                writer.close();
            }
        }
    }

    static interface Core {
        static public final int H = 0;
        static public final int V = 1;
        static public final int D = 2;
        static public final int I = 3;
        static public final int W = 4;
        static public final int E = 5;
        /**
         * F has no matching method in Logger, so only a direct println call can use it.
         */
        static public final int F = 6;

        public void println(int level, String message);
    }
}
