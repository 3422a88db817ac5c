package com.google.android.gms.wearable;

import android.os.Bundle;

/** Stand-in for the Wearable Data Layer (not available): the values of a data item. */
public class DataMap {
    final Bundle values = new Bundle();

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public void putLong(String key, long value) {
        values.putLong(key, value);
    }

    public void putFloat(String key, float value) {
        values.putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        values.putDouble(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }
}
