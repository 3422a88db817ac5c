package com.google.android.gms.wearable;

/** Stand-in for the Wearable Data Layer (not available): a data item that was put. */
public class DataItem {
    private final String path;

    DataItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
