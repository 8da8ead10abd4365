// Stand-in for the Mobvoi (Ticwear) watch API: an app service that hears the watch. While it
// runs (created, not yet destroyed) the watch link hands it each message a watch sends.
package com.mobvoi.android.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        Wearable.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
