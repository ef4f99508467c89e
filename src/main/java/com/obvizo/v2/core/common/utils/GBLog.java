/*
 * Thin wrappers that pass debug and error messages, with an optional throwable, straight to
 * android.util.Log under the given tag.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public final class GBLog {

    private GBLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
