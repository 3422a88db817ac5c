package com.google.android.gms.wearable;

import android.content.Context;

/** Stand-in for the Wearable API (not available). */
public class Wearable {
    private static final DataClient DATA_CLIENT = new DataClient();

    public static DataClient getDataClient(Context context) {
        return DATA_CLIENT;
    }
}
