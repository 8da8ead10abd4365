// Stand-in for the Mobvoi (Ticwear) watch API: a device on the watch link.
package com.mobvoi.android.wearable;

public interface Node {
    String getId();
}
