package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Wearable Data Layer (not available): accepts data items, logs them and sends
 * nothing (no watch is connected).
 */
public class DataClient {
    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        Log.d("Wearable", "put " + request.getPath() + " " + request.getDataMap().values);
        return new Task<>(new DataItem(request.getPath()), null);
    }
}
