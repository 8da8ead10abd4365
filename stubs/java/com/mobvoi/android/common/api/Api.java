// Stand-in for the Mobvoi (Ticwear) watch API: names an API a client is built with.
package com.mobvoi.android.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
