// Stand-in for the Mobvoi (Ticwear) watch API: receives a call's result.
package com.mobvoi.android.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
