/*
 * Holds a logging server address constant and a static log method that takes a context and an
 * exception.
 */
package com.velmeren.spiraapps.utils;

import android.content.Context;

/**
 * Utility for log
 */
public class LogUtils {

    private static final String SERVER_URL = "http://logs.example/logserver";

    public static void log(Context context, Exception e) {
    }
}
