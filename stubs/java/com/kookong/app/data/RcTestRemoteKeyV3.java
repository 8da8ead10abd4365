// Stand-in for the Kookong IR SDK's data bean RcTestRemoteKeyV3: one test key of a matching group
// (see com.hzy.tvmao.KKSingleMatchManager).
package com.kookong.app.data;

public class RcTestRemoteKeyV3 {
    /** What the key button shows: the key name. */
    public String displayName;
    /** The code to send: comma-separated microsecond durations, high first (no toggle items). */
    public String pulseData;
}
