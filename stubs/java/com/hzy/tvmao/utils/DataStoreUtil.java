// Stand-in for the Kookong IR SDK's DataStoreUtil: small persistent key/value store, kept in the
// SharedPreferences of the context given to KookongSDK.init.
package com.hzy.tvmao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hzy.tvmao.KookongSDK;

public class DataStoreUtil {
    private static final DataStoreUtil INSTANCE = new DataStoreUtil();

    public static DataStoreUtil i() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context c = KookongSDK.context();
        if (c == null) {
            throw new IllegalStateException("KookongSDK.init was not called");
        }
        return c.getSharedPreferences("kookong_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
