/*
 * Stand-in for the maker's location library (not available), over Android's LocationManager:
 * requests updates from the provider that the priority names, at the interval given (twice as
 * long while not moving), and hands each location on: GPS fixes as NMEA locations, fixes with the
 * distance from the previous one, the GPS altitude, and a good or weak signal by the accuracy.
 * Every check interval it tells whether updates stopped or no fix came.
 */
package com.dranotia.exalocation.managers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import config.CheckInterval;
import config.LocationAccuracy;
import config.LocationInterval;
import config.LocationPriority;
import data.Measurement;
import events.LocationEvent;
import gps.LocationFix;
import gps.NmeaLocation;
import listeners.GpsAltitudeListener;
import listeners.LocationFixListener;
import listeners.LocationStateListener;
import listeners.NmeaListener;
import listeners.ProviderListener;
import listeners.SignalStrengthListener;
import utils.SourceConfig;

public class LocationUpdatesManager implements LocationListener {
    private final LocationManager locationManager;
    private final Measurement measurement;
    private final SourceConfig sources;
    private final LocationInterval interval;
    private final LocationAccuracy accuracy;
    private final LocationPriority priority;
    private final CheckInterval checkInterval;
    private GpsAltitudeListener altitudeListener;
    private LocationFixListener fixListener;
    private NmeaListener nmeaListener;
    private ProviderListener providerListener;
    private LocationStateListener stateListener;
    private SignalStrengthListener signalListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean startImmediately = true;
    private boolean requesting;
    private boolean moving;
    private LocationFix lastFix;
    private Boolean goodSignal;
    private String source;
    private long lastFixTime;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!isProviderEnabled()) {
                stateListener.onLocationServiceStopped();
            } else if (!requesting) {
                stateListener.resumeLocationUpdates();
            } else if (System.currentTimeMillis() - lastFixTime > checkInterval.getMillis()) {
                signalListener.onSignalLost();
            }
            handler.postDelayed(this, checkInterval.getMillis());
        }
    };

    public LocationUpdatesManager(Context context, Measurement measurement, SourceConfig sources,
                                  LocationInterval interval, LocationAccuracy accuracy,
                                  LocationPriority priority, CheckInterval checkInterval,
                                  GpsAltitudeListener altitudeListener, LocationFixListener fixListener,
                                  NmeaListener nmeaListener, ProviderListener providerListener,
                                  LocationStateListener stateListener, SignalStrengthListener signalListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.measurement = measurement;
        this.sources = sources;
        this.interval = interval;
        this.accuracy = accuracy;
        this.priority = priority;
        this.checkInterval = checkInterval;
        this.altitudeListener = altitudeListener;
        this.fixListener = fixListener;
        this.nmeaListener = nmeaListener;
        this.providerListener = providerListener;
        this.stateListener = stateListener;
        this.signalListener = signalListener;
    }

    /** Whether start() also hands on the provider's last known location at once. */
    public void setStartImmediately(boolean startImmediately) {
        this.startImmediately = startImmediately;
    }

    public void start() {
        requestUpdates(startImmediately);
        handler.removeCallbacks(check);
        handler.postDelayed(check, checkInterval.getMillis());
    }

    public void restart() {
        removeUpdates();
        requestUpdates(true);
    }

    public void stop() {
        removeUpdates();
        handler.removeCallbacks(check);
    }

    /** Drops the listeners; the manager is not used again. */
    public void release() {
        stop();
        altitudeListener = null;
        fixListener = null;
        nmeaListener = null;
        providerListener = null;
        stateListener = null;
        signalListener = null;
    }

    public boolean isProviderEnabled() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isRequestingUpdates() {
        return requesting;
    }

    @SuppressWarnings("MissingPermission")
    public void requestUpdates(boolean deliverLastKnown) {
        if (locationManager == null || fixListener == null) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(priority.getProvider(),
                    moving ? interval.getMillis() : interval.getMillis() * 2, 0f, this, Looper.getMainLooper());
            requesting = true;
            stateListener.onLocationEvent(new LocationEvent("started", priority.getProvider()));
            Location last = deliverLastKnown ? locationManager.getLastKnownLocation(priority.getProvider()) : null;
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            requesting = false;
            stateListener.onLocationEvent(new LocationEvent("no_permission", priority.getProvider()));
        }
    }

    public void removeUpdates() {
        if (locationManager != null && requesting) {
            locationManager.removeUpdates(this);
            requesting = false;
            if (stateListener != null) {
                stateListener.onLocationEvent(new LocationEvent("stopped", priority.getProvider()));
            }
        }
    }

    /** While moving, updates come at the full rate. */
    public void setMoving(boolean moving) {
        if (this.moving != moving) {
            this.moving = moving;
            if (requesting) {
                restart();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (fixListener == null) {
            return;
        }
        lastFixTime = System.currentTimeMillis();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        String newSource = gps ? "nmea" : "fused";
        if (!newSource.equals(source)) {
            source = newSource;
            fixListener.onLocationSourceChanged(newSource);
        }
        fixListener.onLocationReceived(location);

        if (gps && location.hasAltitude()) {
            measurement.setGpsAltitude((float) location.getAltitude());
            altitudeListener.onGpsAltitudeChanged((float) location.getAltitude());
            AltitudeSources.publish(measurement, sources, altitudeListener);
        }

        fixListener.onFusedLocationChanged(location);
        if (gps) {
            nmeaListener.onNmeaLocationChanged(new NmeaLocation(location));
        }

        LocationFix fix = new LocationFix(location);
        float distance = lastFix != null ? location.distanceTo(lastFix.getLocation()) : 0f;
        fixListener.onLocationFix(fix, lastFix, distance);
        lastFix = fix;

        boolean good = location.hasAccuracy() && location.getAccuracy() <= accuracy.getMeters();
        if (goodSignal == null || good != goodSignal) {
            goodSignal = good;
            if (good) {
                signalListener.onGoodSignal();
            } else {
                signalListener.onWeakSignal();
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (providerListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            providerListener.onProviderEnabled();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (providerListener != null && LocationManager.GPS_PROVIDER.equals(provider)) {
            ProviderState.getInstance().setEnabled(false);
            providerListener.onProviderDisabled();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
