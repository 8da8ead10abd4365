// Stand-in for the Mobvoi (Ticwear) watch API: a call's result. The watch link of this stand-in
// answers at once, so the callback runs when it is set.
package com.mobvoi.android.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
