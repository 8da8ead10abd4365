/*
 * Writes debug messages to the system log under the OhhTest tag.
 */
package com.google.shier.util;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("OhhTest", msg);
    }
}
