/*
 * Publishes one float, named speed, as a Wear OS Data Layer item at path /speed. A later call
 * replaces the value stored under that path.
 */
package common;

import android.content.Context;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends the current speed (km/h) to a connected watch.
 */
public class SpeedNotifier {
    public static void sendSpeed(Context context, float kmh) {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/speed");
        dataMapRequest.getDataMap().putFloat("speed", kmh);
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        // Marks the item urgent, so the Data Layer syncs it to the watch at once instead of
        // batching it.
        request.setUrgent();
        Wearable.getDataClient(context).putDataItem(request);
    }
}
