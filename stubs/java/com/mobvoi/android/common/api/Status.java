// Stand-in for the Mobvoi (Ticwear) watch API: the outcome of a call.
package com.mobvoi.android.common.api;

public final class Status {
    public static final Status SUCCESS = new Status(0);
    public static final Status FAILURE = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
