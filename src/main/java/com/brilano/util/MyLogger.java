/*
 * Wraps android.util.Log at error, debug, info, verbose and warning levels behind one compile-time
 * switch. With LOG false every method does nothing, so enabling output means changing that
 * constant.
 */
package com.brilano.util;

/**
 * Logger
 */
public class MyLogger {
    /**
     * A constant false lets the compiler drop each guarded call.
     */
    private static final boolean LOG = false;

    public static void e(String tag, String message) {
        if (LOG) {
            android.util.Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (LOG) {
            android.util.Log.e(tag, message, tr);
        }
    }

    public static void d(String tag, String message) {
        if (LOG) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (LOG) {
            android.util.Log.i(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (LOG) {
            android.util.Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (LOG) {
            android.util.Log.w(tag, message);
        }
    }

}
