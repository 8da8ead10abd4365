/*
 * Gives one 50 ms vibration through the activity's vibrator service, and does nothing when the
 * service is absent.
 */
package com.google.shier;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void Vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }
}
