/** Stand-in for the WMRouter library (com.sankuai.waimai.router), not served on Maven Central: router logging and strict mode. */
package com.sankuai.waimai.router.core;

public class Debugger {
    public interface Logger {
        void d(String msg);

        void e(String msg);
    }

    private static Logger logger;
    private static boolean enableLog;
    private static boolean enableDebug;

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    /** In debug mode a routing failure throws instead of only being logged. */
    public static void setEnableDebug(boolean enable) {
        enableDebug = enable;
    }

    public static void d(String msg) {
        if (enableLog && logger != null) {
            logger.d(msg);
        }
    }

    public static void fatal(String msg) {
        if (enableDebug) {
            throw new IllegalStateException(msg);
        }
        if (enableLog && logger != null) {
            logger.e(msg);
        }
    }
}
