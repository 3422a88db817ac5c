/*
 * Stand-in for the maker's location library (not available): network values for a location, each
 * fetched again only when its update condition is due. Elevation and pressure come from the
 * network sources it is given; with none (or offline) the network altitude is unavailable. The
 * place name comes from Android's Geocoder.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import config.PressureSource;
import data.Measurement;
import data.UpdateCondition;
import events.LocationEvent;
import listeners.GpsAltitudeListener;
import listeners.LocationNameListener;
import listeners.LocationStateListener;
import utils.SourceConfig;

public class NetworkManager {
    public interface ErrorListener {
        void onError(String detailedReport);
    }

    private final Context context;
    private final BarometerManager barometerManager;
    private final Measurement measurement;
    private final GpsAltitudeListener altitudeListener;
    private final LocationNameListener nameListener;
    private final LocationStateListener stateListener;
    private List<String> elevationSources = new ArrayList<>();
    private UpdateCondition localPressureCondition = new UpdateCondition(0, 0);
    private UpdateCondition elevationCondition = new UpdateCondition(0, 0);
    private UpdateCondition seaLevelPressureCondition = new UpdateCondition(0, 0);
    private UpdateCondition weatherCondition = new UpdateCondition(0, 0);
    private ErrorListener errorListener;

    public NetworkManager(Context context, BarometerManager barometerManager, Measurement measurement,
                          SourceConfig sources, GpsAltitudeListener altitudeListener,
                          LocationNameListener nameListener, LocationStateListener stateListener) {
        this.context = context;
        this.barometerManager = barometerManager;
        this.measurement = measurement;
        this.altitudeListener = altitudeListener;
        this.nameListener = nameListener;
        this.stateListener = stateListener;
    }

    public void setElevationNetworkSources(List<String> elevationSources) {
        this.elevationSources = elevationSources;
    }

    public void setLocalPressureUpdateCondition(UpdateCondition condition) {
        localPressureCondition = condition;
    }

    public void setNetworkElevationUpdateCondition(UpdateCondition condition) {
        elevationCondition = condition;
    }

    public void setSeaLevelPressureUpdateCondition(UpdateCondition condition) {
        seaLevelPressureCondition = condition;
    }

    public void setWeatherUpdateCondition(UpdateCondition condition) {
        weatherCondition = condition;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void checkForAltitude(Location location) {
        if (!elevationCondition.isDue(location)) {
            return;
        }
        if (!isOnline() || elevationSources.isEmpty()) {
            measurement.setNetworkAltitude(-9999);
            barometerManager.setNetworkAltitudeAvailable(false);
            stateListener.onLocationEvent(new LocationEvent("network_altitude_unavailable", "network"));
            altitudeListener.onNetworkAltitudeUnavailable();
        }
        if (weatherCondition.isDue(location)) {
            findPlaceName(location);
        }
    }

    public void checkForPressure(Location location, PressureSource source) {
        UpdateCondition condition = source == PressureSource.NETWORK_SEA_LEVEL ? seaLevelPressureCondition : localPressureCondition;
        if (condition.isDue(location) && (!isOnline() || elevationSources.isEmpty())) {
            stateListener.onLocationEvent(new LocationEvent("network_pressure_unavailable", "network"));
        }
    }

    private void findPlaceName(final Location location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        new Thread(() -> {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                    nameListener.onLocationNameChanged(addresses.get(0).getLocality());
                }
            } catch (Exception e) {
                if (errorListener != null) {
                    errorListener.onError("Geocoder: " + e);
                }
            }
        }).start();
    }
}
