/*
 * Shows a toast with a message at once; the two-argument form uses the short duration.
 */
package com.google.shier.util;

import android.content.Context;
import android.widget.Toast;

public class TipsUtil {
    public static void toast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }
    public static void toast(Context context, String message, int duration){
        Toast.makeText(context, message, duration).show();
    }
}
