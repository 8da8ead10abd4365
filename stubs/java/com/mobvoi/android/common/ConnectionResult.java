// Stand-in for the Mobvoi (Ticwear) watch API: why a client could not connect.
package com.mobvoi.android.common;

public class ConnectionResult {
}
