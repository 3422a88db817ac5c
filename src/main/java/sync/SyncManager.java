package sync;

import android.content.Context;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a connected watch in step with the tracking service: tracking state, altitude and a full
 * data request, sent as Wearable data items.
 */
public class SyncManager {
    private static SyncManager client;

    private final Context context;

    private SyncManager(Context context) {
        this.context = context;
    }

    public static synchronized SyncManager getClient(Context context) {
        if (client == null) {
            client = new SyncManager(context.getApplicationContext());
        }
        return client;
    }

    /** Network elevation services to ask; none is reachable from this build. */
    public static List<String> getElevationSources(Context context) {
        getClient(context);
        return new ArrayList<>();
    }

    public static void setTrackingActive(boolean active) {
        PutDataMapRequest request = PutDataMapRequest.create("/tracking");
        request.getDataMap().putBoolean("active", active);
        put(request);
    }

    public static void clearAltitude() {
        sendAltitude(-9999, false);
    }

    public static void sendAltitude(double value, boolean barometer) {
        PutDataMapRequest request = PutDataMapRequest.create("/altitude");
        request.getDataMap().putDouble("altitude", value);
        request.getDataMap().putBoolean("barometer", barometer);
        put(request);
    }

    /** Asks the watch to send all its data within timeoutMs. */
    public void requestFullData(long timeoutMs) {
        PutDataMapRequest request = PutDataMapRequest.create("/request/full");
        request.getDataMap().putLong("timeout", timeoutMs);
        put(request);
    }

    private static void put(PutDataMapRequest request) {
        if (client == null) {
            return;
        }
        PutDataRequest data = request.asPutDataRequest();
        data.setUrgent();
        Wearable.getDataClient(client.context).putDataItem(data);
    }
}
