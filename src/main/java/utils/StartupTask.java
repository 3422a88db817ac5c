/*
 * Asks for one location at startup. create() returns an instance only when a LocationManager
 * exists and fine-location permission is granted. setPriority optionally picks the provider. run()
 * requests a single update from that provider and writes its coordinates into the shared
 * LocationState last position. If the provider is disabled, run does nothing and the last position
 * stays as it was.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.dranotia.exalocation.managers.LocationState;

import config.LocationPriority;
import geo.Coordinate;

/**
 * Warms up location at start: asks the provider of the given priority for one fix and keeps it
 * as the last known position. create() gives null without location permission.
 */
public class StartupTask implements Runnable {
    private final LocationManager locationManager;
    /**
     * FAST is used until setPriority picks another.
     */
    private LocationPriority priority = LocationPriority.FAST;

    private StartupTask(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public static StartupTask create(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return new StartupTask(manager);
    }

    /** Index into LocationPriority.values(). */
    public void setPriority(int priority) {
        // Maps by enum declaration order; an index outside the values throws
        // ArrayIndexOutOfBoundsException.
        this.priority = LocationPriority.values()[priority];
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void run() {
        String provider = priority.getProvider();
        if (!locationManager.isProviderEnabled(provider)) {
            return;
        }
        // The result is delivered on the main looper, independent of the thread that calls run().
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationState.getInstance().getLocationData().getLastPosition()
                        .setPosition(new Coordinate(location.getLatitude(), location.getLongitude()));
            }
        }, Looper.getMainLooper());
    }
}
