// Stand-in for the Espressif ESP-Touch SDK: the phone's side of the smart-config send. Nothing
// goes on the air here; the host (the device that would listen) is whatever was set by
// setHost, and with none set no host answers and the task reports failure.
package com.espressif.iot.esptouch;

import android.content.Context;

public class EsptouchTask {
    /** A host in range that hears the smart-config packets. */
    public interface Host {
        /** Gets the network the phone sent; returns its own address to answer, or null to stay silent. */
        String onSmartConfig(String ssid, String bssid, String password);
    }

    private static volatile Host host;

    /** Puts a host in range (null: none). Used by tests. */
    public static void setHost(Host h) {
        host = h;
    }

    private final String ssid;
    private final String bssid;
    private final String password;
    private volatile boolean cancelled;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        ssid = apSsid;
        bssid = apBssid;
        password = apPassword;
    }

    public void interrupt() {
        cancelled = true;
    }

    /** Sends the network to the hosts in range and waits for an answer; call off the main thread. */
    public EsptouchResult executeForResult() {
        Host h = host;
        String answer = (h == null || cancelled) ? null : h.onSmartConfig(ssid, bssid, password);
        return new EsptouchResult(cancelled ? null : answer);
    }
}
