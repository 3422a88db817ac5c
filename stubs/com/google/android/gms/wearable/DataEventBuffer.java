package com.google.android.gms.wearable;

/** Stand-in for the Wearable Data Layer (not available): changed data items; this one stays empty. */
public class DataEventBuffer {
    public int getCount() {
        return 0;
    }
}
