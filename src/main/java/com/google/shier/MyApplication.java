/*
 * Keeps the application object in the static ct once the process starts.
 */
package com.google.shier;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context ct;

    @Override
    public void onCreate() {
        super.onCreate();
        ct = this;
    }
}
