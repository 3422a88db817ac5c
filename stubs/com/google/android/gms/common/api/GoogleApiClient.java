/*
 * Stand-in for Google Play services' GoogleApiClient, which is not available: a handle that the
 * Play Games stand-in is called with. It is connected while the local player is signed in.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
