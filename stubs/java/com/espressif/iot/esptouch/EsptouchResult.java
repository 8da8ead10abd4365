// Stand-in for the Espressif ESP-Touch SDK: the outcome of one smart-config send.
package com.espressif.iot.esptouch;

public class EsptouchResult {
    private final String hostAddress;

    EsptouchResult(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /** True when a host answered. */
    public boolean isSuc() {
        return hostAddress != null;
    }

    /** The answering host's address, null when none answered. */
    public String getHostAddress() {
        return hostAddress;
    }
}
