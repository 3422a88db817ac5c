/*
 * Runs the ski-tracking foreground service: it owns one shared Measurement that the location,
 * barometer and network managers all write to, and it records a track from NMEA fixes while
 * recording is on and not paused. Each accepted fix flows through the TrackRecorder into
 * SegmentStats, SessionStats and the RunTracker, and the results are pushed to whichever
 * bound-client listeners are set. A one-second timer keeps the elapsed time and the ongoing
 * notification current, and a one-minute task saves the session to SkiDatabase. The recording flag
 * is mirrored into a persisted tracking-state row, so onCreate must load that row before any
 * start, stop or permission report writes it. onStartCommand puts the service in the foreground
 * and then applies the start, play, stop or pause extras carried by the intent.
 */
package com.dranotia.skitracker.services;

import listeners.LocationNameListener;
import listeners.SatelliteListener;
import listeners.LocationStateListener;
import listeners.GpsAltitudeListener;
import listeners.ProviderListener;
import listeners.LocationFixListener;
import listeners.SignalStrengthListener;
import listeners.NmeaListener;

import android.Manifest;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import util.Analytics;
import util.AppUtils;

import com.dranotia.exalocation.managers.BarometerManager;
import com.dranotia.exalocation.managers.LocationState;
import com.dranotia.exalocation.managers.LocationUpdatesManager;
import com.dranotia.exalocation.managers.NetworkManager;
import com.dranotia.exalocation.managers.ProviderState;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import com.dranotia.skitracker.receivers.NetworkStateReceiver;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.types.SportType;
import app.enums.GpsStatus;
import common.SpeedNotifier;

import config.CheckInterval;
import config.LocationAccuracy;
import config.LocationInterval;
import config.LocationPriority;
import config.PressureSource;

import data.Measurement;
import data.UpdateCondition;

import app.db.SkiDatabase;

import events.LocationEvent;

import geo.Coordinate;

import gps.LocationFix;
import gps.NmeaLocation;
import gps.SatelliteInfo;

import callbacks.SegmentStatsListener;
import callbacks.AutoStartListener;
import callbacks.SpeedValueListener;
import callbacks.SensorValuesListener;
import callbacks.SegmentStateListener;
import callbacks.SummaryListener;
import callbacks.LocationListener;
import callbacks.ResumeListener;
import callbacks.SessionSaveListener;
import callbacks.SegmentListener;
import callbacks.RouteListener;
import callbacks.SpeedStatsListener;
import callbacks.SignalListener;
import callbacks.TimeListener;
import callbacks.DisplayUpdater;
import callbacks.TrackListener;
import callbacks.StatsListener;
import callbacks.CurrentAltitudeListener;
import callbacks.AltitudeValuesListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.ActivityLabel;
import models.AltitudePoint;
import models.ErrorLog;
import app.model.PausePoint;
import app.model.SessionEvent;
import app.model.Session;
import models.SpeedEvent;
import models.TrackPoint;
import app.model.TrackingValuesBackup;

import statistics.RunTracker;
import statistics.SegmentStats;
import statistics.SessionStats;
import statistics.TrackRecorder;

import sync.SyncManager;

import app.altimeter.AppSettings;
import utils.DataCache;
import utils.DeviceSensors;
import utils.ReceiverCompat;
import utils.RecordingSettings;
import utils.SourceConfig;
import utils.StartupTask;
import app.altimeter.UnitFormatter;

public class SkiService extends Service
        implements GpsAltitudeListener,
        LocationFixListener, NmeaListener, NetworkStateReceiver.Listener,
        ProviderListener, LocationStateListener, SignalStrengthListener,
        SegmentListener,
        TimeListener,
        SpeedValueListener,
        SensorValuesListener,
        SegmentStateListener, AutoStartListener, SatelliteListener, LocationNameListener,
        DataClient.OnDataChangedListener {
    /**
     * Set to CONNECTING at init and whenever the provider is re-enabled, to GOOD_SIGNAL or
     * WEAK_SIGNAL by the signal callbacks, and to DISABLED when the provider goes off; each change
     * is forwarded to signalListener.
     */
    private GpsStatus gpsStatus;
    /**
     * Prefix for the analytics events sent when a stopped session ran longer than ten minutes;
     * reportLongSessionEvent appends a map-type suffix or "_total".
     */
    private final String sessionEventName = "session_over_10_min_map";
    /**
     * Last accuracy seen, compared by its integer part only, so onPreferenceUpdate fires just when
     * the whole-number bucket changes. The fused path stores accuracy divided by 5 and the NMEA
     * path stores raw accuracy.
     */
    private double lastAccuracy;

    /**
     * Wall-clock millis captured in startRecording; used for the MY_NAME session label and for the
     * idle offset in the NMEA path.
     */
    private long startTime;
    /**
     * Stamped by pauseTracking and read by resumeTracking and startTimer. It stays 0 until the
     * first pause, and startTimer treats 0 as no pause at all.
     */
    private long pauseStartTime;
    /**
     * Refreshed when the location manager is created, rebuilt or started. The NMEA and fused
     * callbacks promote CONNECTING to GOOD_SIGNAL once more than 5000 ms have passed since this
     * time.
     */
    private long lastGpsTime;
    /**
     * Incremented once for each startRecording call that gets past both guards.
     */
    private int startCount;

    /**
     * Single live state object shared by reference with LocationUpdatesManager, BarometerManager,
     * NetworkManager and SourceConfig, so anything written here is seen by all of them. Created in
     * initLocationServices; most getters return 0 or the -9999 sentinel when it is null.
     */
    private Measurement measurement;
    /**
     * Session-wide totals such as distance, pause and stopped time; startRecording replaces it
     * with a fresh instance and shutdownTracking nulls it.
     */
    private SessionStats sessionStats;
    /**
     * Holds the recorded points, the altitude points and the speed events of the current session;
     * startRecording replaces it and shutdownTracking nulls it, so getters check for null.
     */
    private TrackRecorder recordedTrack;
    /**
     * Run, lift and rest counters plus descent, ascent and slope totals, fed one step per accepted
     * track point.
     */
    private SegmentStats ascentStats;
    private RunTracker sensorTracker;
    /**
     * Holds which altitude sources (network, GPS, pressure) are enabled; applySourceSettings
     * re-reads the settings and re-applies them to measurement.
     */
    private SourceConfig connectivityMonitor;
    private StartupTask gpsTask;
    private LocationUpdatesManager locationManager;
    private BarometerManager gpsManager;
    private NetworkManager networkManager;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Mirrors the persisted measuring flag and is only written through setRecordingState, so the
     * stored row and this field change together.
     */
    private boolean recording;
    /**
     * True between pauseTracking and the next resumeTracking; startRecording and stopRecording
     * clear it. While it is true, NMEA fixes and location fixes add nothing to the track.
     */
    private boolean isPaused;
    /**
     * Taken from the "fast_ride" start extra and consumed once by resumeLocationUpdates, which
     * starts a run and then clears it.
     */
    private boolean fastRide;
    private boolean wasStarted = false;

    /**
     * Non-null while the one-second tick is scheduled; startTimer returns early when it is set, so
     * repeated starts never double the tick rate.
     */
    private Handler timerHandler;
    /**
     * Non-null while the one-minute autosave is scheduled; same single-instance guard as the
     * timer.
     */
    private Handler periodicHandler;

    /**
     * Listener slots set by bound clients through the setters below; each slot holds one listener,
     * a later set replaces it, and every use is null-checked so any of them may be left unset.
     */
    private LocationNameListener locationNameListener;
    private SpeedStatsListener speedStatsListener;
    private ResumeListener resumeListener;
    private SegmentListener segmentListener;
    private RouteListener routeListener;
    private SegmentStatsListener segmentStatsListener;
    private LocationListener locationListener;
    private LocationStateListener locationStateListener;
    private TimeListener timeListener;
    private SpeedValueListener speedValueListener;
    private SensorValuesListener sensorValuesListener;
    private SegmentStateListener segmentStateListener;
    private AutoStartListener autoStartListener;
    private SignalListener signalListener;
    private ProviderListener providerListener;
    private SessionSaveListener sessionSaveListener;
    private DisplayUpdater displayUpdater;
    private TrackListener trackListener;
    private StatsListener statsListener;
    private CurrentAltitudeListener altitudeListener;
    private AltitudeValuesListener altitudeValuesListener;
    /**
     * Notification id of the ongoing tracking notification, shared by startForeground and
     * updateNotification so updates replace the foreground notification's content.
     */
    private final int trackingNotificationId = 277;
    /**
     * Notification id of the dismissable stopped alert from showStoppedNotification;
     * cancelTrackingNotification cancels this id.
     */
    private final int alertNotificationId = 278;

    private final int oneMinuteMillis = 60000;
    private final int oneSecondMillis = 1000;

    /**
     * Low-importance channel used by the ongoing tracking notification and the stopped alert.
     */
    public static String trackingChannelId = "ski_channel_01";
    /**
     * High-importance channel used only by the tracking-terminated alert built in
     * buildNotification.
     */
    public static String alertChannelId = "ski_channel_02";

    /**
     * Handed to every binding client; LocalBinder exposes this service instance directly.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Last value per altitude source as shown on the display; -9999.0 means no value and is passed
     * to displayUpdater as is.
     */
    public double gpsAltitude = -9999.0;
    public double networkAltitude = -9999.0;
    public double barometerAltitude = -9999.0;

    /**
     * Per-source state codes passed to displayUpdater.showStates. The code sets 0 when the source
     * is off or unavailable, 1 at start or when it comes back, 2 when a value arrives, 4 for a
     * local barometer reading, 5 when the settings disable the source and 6 for an out-of-range
     * barometer value.
     */
    private int gpsState = 1;
    private int networkState = 1;
    private int barometerState = 1;
    /**
     * Either "nmea" or "fused" as compared in the location callbacks; replaced by
     * onLocationSourceChanged.
     */
    private String locationSource = "nmea";
    /**
     * Starts at -1, so the first due check compares against a huge difference and the first timer
     * tick always refreshes the notification unless the mode is 6.
     */
    private long lastNotificationUpdate = -1L;

    /**
     * Separate timestamps for each kind of foreground-start problem, so reportPermissionError runs
     * at most once every five minutes per kind while the others are reported independently.
     */
    private long lastNoLocationTime;
    private long lastStartNotAllowedTime;
    private long lastSecurityErrorTime;
    private long lastGeneralErrorTime;

    /**
     * Empty hook invoked after altitude changes, on every timer tick, on pause and on stop; a
     * subclass can override it to refresh derived stats.
     */
    protected void onStatsTick() {

    }
    /**
     * Falls back step by step: the session minimum if it is non-negative, otherwise the current
     * altitude if non-negative, otherwise 0. For example, a minimum of -9999 with a current
     * altitude of 1450 returns 1450.
     */
    public float getMinAltitudeF() {
        if (measurement != null) {
            if (measurement.getMinAltitude() >= 0) {
                return measurement.getMinAltitude();
            }

            if (measurement.getAltitude() >= 0) {
                return measurement.getAltitude();
            }
        }

        return 0;
    }

    /**
     * Returns the raw maximum, which can be the sentinel; saveSession clamps anything below -9000
     * to 0.
     */
    public double getMaxAltitude() {
        if (measurement == null) {
            return 0;
        }

        return measurement.getMaxAltitude();
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setStatsListener(StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * Only the pressure value is stored; the source type is not used here.
     */
    @Override
    public void onPressureChanged(double pressure, PressureSource type) {
        if (measurement == null) {
            return;
        }

        measurement.setPressure(pressure);
    }

    public void setTimeListener(TimeListener listener) {
        this.timeListener = listener;
    }

    /**
     * Stores the fused altitude and republishes the current, minimum and maximum together, so the
     * listener always gets a consistent triple.
     */
    @Override
    public void onAltitudeChanged(float altitude) {
        if (measurement != null) {
            measurement.setAltitude(altitude);

            if (altitudeValuesListener != null) {
                altitudeValuesListener.onAltitudeValuesChanged(altitude, measurement.getMinAltitude(), measurement.getMaxAltitude());
            }

            onStatsTick();
        }
    }

    public void setLocationStateListener(LocationStateListener locationStateListener) {
        this.locationStateListener = locationStateListener;
    }

    public void setDisplayUpdater(DisplayUpdater displayUpdater) {
        this.displayUpdater = displayUpdater;
    }

    public void setProviderListener(ProviderListener providerListener) {
        this.providerListener = providerListener;
    }

    public void setSensorValuesListener(SensorValuesListener sensorValuesListener) {
        this.sensorValuesListener = sensorValuesListener;
    }

    public void setSpeedValueListener(SpeedValueListener speedValueListener) {
        this.speedValueListener = speedValueListener;
    }

    public void setSegmentStateListener(SegmentStateListener segmentStateListener) {
        this.segmentStateListener = segmentStateListener;
    }

    public void setSummaryListener(SummaryListener summaryListener) {
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void setResumeListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    public void setSessionSaveListener(SessionSaveListener sessionSaveListener) {
        this.sessionSaveListener = sessionSaveListener;
    }

    public void setAltitudeListener(CurrentAltitudeListener altitudeListener) {
        this.altitudeListener = altitudeListener;
    }

    public void setRouteListener(RouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setSpeedStatsListener(SpeedStatsListener speedStatsListener) {
        this.speedStatsListener = speedStatsListener;
    }

    public void setSignalListener(SignalListener signalListener) {
        this.signalListener = signalListener;
    }

    public void setAutoStartListener(AutoStartListener autoStartListener) {
        this.autoStartListener = autoStartListener;
    }

    public void setTrackListener(TrackListener trackListener) {
        this.trackListener = trackListener;
    }

    public void setSegmentListener(SegmentListener segmentListener) {
        this.segmentListener = segmentListener;
    }

    public void setSegmentStatsListener(SegmentStatsListener segmentStatsListener) {
        this.segmentStatsListener = segmentStatsListener;
    }

    public void setAltitudeValuesListener(AltitudeValuesListener altitudeValuesListener) {
        this.altitudeValuesListener = altitudeValuesListener;
    }

    /**
     * Lets clients bound in the same process get the service object itself and then call its
     * setters and getters directly.
     */
    public class LocalBinder extends Binder {
        public SkiService getService()
        {
            return SkiService.this;
        }
    }

    /**
     * Reads the value the one-second timer writes, so it advances in whole-tick steps and excludes
     * pause time that startTimer shifted out.
     */
    public long getElapsedTime() {
        if (measurement == null) {
            return 0;
        }

        return measurement.getElapsedTime();
    }

    public double getDistance() {
        return sessionStats != null ? sessionStats.getDistance() : 0;
    }

    public double getAscentDistance() {
        return sessionStats != null ? sessionStats.getAscentDistance() : 0;
    }

    /**
     * Returns the measurement's current altitude, or -9999 when there is no measurement or no
     * value above the sentinel.
     */
    public double getAverageAltitude() {
        return measurement == null ? -9999 : measurement.getAltitude() > -9999 ? measurement.getAltitude() : -9999;
    }

    /**
     * Returns {latitude, longitude}, or {0, 0} before a measurement exists.
     */
    public double[] getCoordinates() {
        if (measurement == null) {
            return new double[]{0, 0};
        }

        return new double[] {measurement.getLatitude(), measurement.getLongitude()};
    }

    /**
     * Clamps negative values, including the -9999 sentinel, to 0.
     */
    public float getAltitudeValue() {
        if (measurement == null) {
            return 0;
        }

        if (measurement.getAltitude() < 0) {
            return 0;
        }

        return measurement.getAltitude();
    }

    /**
     * Same fallback chain as getMinAltitudeF: the session maximum, then the current altitude, then
     * 0.
     */
    public float getMaxAltitudeF() {
        if (measurement == null) {
            return 0;
        }

        if (measurement.getMaxAltitude() >= 0) {
            return measurement.getMaxAltitude();
        }

        if (measurement.getAltitude() >= 0) {
            return measurement.getAltitude();
        }

        return 0;
    }

    /**
     * Converts m/s to km/h (10 m/s gives 36 km/h) and tags the event with the current segment
     * type, so getSpeedStats can later leave out lift segments. The event goes into both
     * measurement and the track, and the stats are computed after adding it so the new value
     * counts. It needs ascentStats, recordedTrack and sensorTracker to be non-null, which
     * startRecording ensures.
     */
    private void dispatchSpeed(float mps) {
        if (measurement == null) {
            return;
        }

        long time = System.currentTimeMillis();
        float kmh = mps * 3.6f;
        SpeedEvent event = new SpeedEvent(kmh, time, ascentStats.getSegmentType());
        measurement.addSpeedEvent(event);
        float[] speeds = getSpeedStats();
        recordedTrack.addSpeedEvent(event);
        SpeedStatsListener listener = speedStatsListener;
        if (listener != null) {
            if (sessionStats != null) {
                listener.onSpeedStatsChanged(speeds[0], speeds[1], speeds[2]);
            }
        }

        if (sensorTracker.isRunning()) {
            sensorTracker.addSpeed(kmh);
        }
    }

    /**
     * Sends the km/h value out through SpeedNotifier; onLocationFix converts to km/h before
     * calling it.
     */
    private void pushSpeedToDisplay(float kmh) {
        SpeedNotifier.sendSpeed(this, kmh);
    }

    // Whether the tracking notification is due for a refresh according to the configured interval
    private boolean isNotificationUpdateDue() {
        // Modes 1 to 5 mean refresh after more than 1, 5, 10, 30 or 60 minutes, mode 6 never
        // refreshes, and any other value refreshes on every tick. For example, mode 2 with the
        // last update 4 minutes ago returns false, and at 5 minutes 1 second it returns true.
        int updateMode = AppSettings.getNotificationTimeSettings(this);

        switch (updateMode) {
            case 1: {
                if (System.currentTimeMillis() - lastNotificationUpdate > 1 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (System.currentTimeMillis() - lastNotificationUpdate > 5 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (System.currentTimeMillis() - lastNotificationUpdate > 10 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            case 4: {
                if (System.currentTimeMillis() - lastNotificationUpdate > 30 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            case 5: {
                if (System.currentTimeMillis() - lastNotificationUpdate > 60 * 60 * 1000) {
                    return true;
                }
                return false;
            }
            case 6: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Returns 0 until sessionStats exists, even if measurement already has elapsed time.
     */
    public long getActiveTime() {
        if (sessionStats != null) {
            // Active time is elapsed time minus stopped time; elapsed time already leaves out pauses.
            return getElapsedTime() - getStoppedTime();
        }

        return 0;
    }

    public long getPauseTime() {
        return sessionStats != null ? sessionStats.getPauseTime() : 0;
    }

    public long getStoppedTime() {
        return sessionStats != null ? sessionStats.getStoppedTime() : 0;
    }

    // Returns {max speed, average speed, last counted speed}
    public float[] getSpeedStats() {
        if (measurement == null) {
            return new float[]{0, 0, 0};
        }

        // avg_without_rest drops events below 2 km/h from the average, and avg_without_lifts drops
        // events recorded in ascending segments.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean withoutStopped = prefs.getBoolean("avg_without_rest", false);
        boolean withoutLifts = prefs.getBoolean("avg_without_lifts", false);

        double avgSpeed = 0.0;
        float maxSpeed = 0.0f;
        float speed = 0.0f;
        int count = 0;
        try {
            // The maximum is taken over every event before the exclusion test, so excluded events
            // still count toward the maximum. An excluded event resets the last speed to 0. For
            // example, events 30, 20 and 1 km/h with avg_without_rest on give max 30, average 25
            // and last 0.
            Iterator iterator = measurement.getSpeedEvents().iterator();
            while (iterator.hasNext()) {
                SpeedEvent event = (SpeedEvent) iterator.next();
                speed = event.getSpeed();
                if (speed > maxSpeed) {
                    maxSpeed = speed;
                }

                if (withoutStopped && event.getSpeed() < 2
                        || event.getSegmentType() == SegmentStats.SegmentType.SEGMENT_ASCENDING && withoutLifts) {
                    speed = 0;
                    continue;
                }

                avgSpeed += speed;
                count += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The average uses only the counted events; with none counted it stays 0.
        if (count != 0) {
            avgSpeed = avgSpeed / (double) count;
            if (Float.isNaN((float) avgSpeed)) {
                maxSpeed = 0;
                avgSpeed = 0;
                speed = 0;
            }
        }

        if (maxSpeed < speed) {
            maxSpeed = speed;
        }

        // The first value is raised to the average when the average is higher, so the reported
        // maximum is never below the reported average.
        return new float[]{maxSpeed < avgSpeed ? (float) avgSpeed : maxSpeed, (float) avgSpeed, speed};
    }

    /**
     * Runs only when network altitude and internet use are both enabled. It builds a bare Location
     * with just latitude and longitude; the altitude lookup is always requested, and the sea-level
     * pressure lookup only when the manager reports it is online.
     */
    private void requestOnlineAltitude(NmeaLocation location) {
        if (networkManager != null &&
                AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this)) {
            Log.d("SKIALT", "BEFORE CHECK ALT");
            Location loc = new Location("SkiTracker");
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
            networkManager.checkForAltitude(loc);
            if (networkManager.isOnline()) {
                networkManager.checkForPressure(loc, PressureSource.NETWORK_SEA_LEVEL);
            }

            Log.d("SKIALT", "AFTER CHECK ALT");
        }
    }

    public ActivityLabel getSessionInfo() {
        return sessionInfo;
    }
    private ActivityLabel sessionInfo;

    /**
     * Last altitude of the recorded track's altitude points, or 0 when there is no recorder or no
     * points yet.
     */
    public float getCurrentAltitude() {
        if (recordedTrack == null) {
            return 0;
        }

        LinkedList points = recordedTrack.getAltitudePoints();
        if (points.size() > 0) {
            return ((AltitudePoint) recordedTrack.getAltitudePoints().getLast()).getAltitude();
        }

        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The session id is the recording start time in millis, stored as a string by startRecording
     * and parsed back here; 0 before any recording.
     */
    public long getSessionId() {
        if (measurement != null && measurement.getSessionId() != null) {
            return Long.parseLong(measurement.getSessionId());
        }

        return 0;
    }

    private void onPreferenceUpdate() {
    }

    /**
     * Sends one event name as category, name and id with value 1 to the app's Analytics helper,
     * and to Firebase under "save_session_event".
     */
    private void logSaveEvent(String sessionEvent) {
        Analytics.getInstance(getApplicationContext()).sendEvent(sessionEvent, sessionEvent, sessionEvent, 1);

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, sessionEvent);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, sessionEvent);
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, sessionEvent);
        b.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("save_session_event", b);
    }

    /**
     * On a background thread, stores an open pause point that starts at the time of the last
     * recorded point; a resume time of 0 marks it open until syncSessionRecord fills it in.
     * Nothing is stored when no points exist.
     */
    public void savePauseRecord() {
        new Thread() {
            @Override
            public void run() {
                List spPoints = getRecordedPoints();
                if (spPoints != null) if (!(spPoints.size() <= 0)) {
                    PausePoint pauseEvent = new PausePoint(
                            -1L,
                            getSessionId(),
                            ((TrackPoint) spPoints.get(spPoints.size() - 1)).getTime(),
                            System.currentTimeMillis(),
                            0L
                    );

                    SkiDatabase.getInstance(SkiService.this).insertRecord(pauseEvent);
                }

                super.run();
            }
        }.start();
    }

    /**
     * On a background thread, takes the first pause point returned for this session and, if its
     * resume time is still 0, stamps it with now and updates it. It does nothing without recorded
     * points or stored pauses, and closed pauses are left untouched.
     */
    public void syncSessionRecord() {
        new Thread() {
            @Override
            public void run() {
                List spPoints = getRecordedPoints();
                if (spPoints != null) if (!(spPoints.size() <= 0)) {
                    List pausePoints = SkiDatabase.getInstance(SkiService.this).getPausePointsForSession(getSessionId());
                    if (pausePoints != null) if (!(pausePoints.size() <= 0)) {
                        PausePoint lastPause = (PausePoint) pausePoints.get(0);
                        if (lastPause.getResumeTime() == 0L) {
                            lastPause.setResumeTime(System.currentTimeMillis());
                            SkiDatabase.getInstance(SkiService.this).updatePausePoint(lastPause);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Writes the error-log row on the caller's thread; reportPermissionError calls it from a new
     * thread. The version name falls back to the failed_to_read string when the package lookup
     * throws.
     */
    private void saveErrorLog(long sessionId, String permission, String exception) {

        String versionName = getString(R.string.failed_to_read);
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {

        }

        String info = "App: " + versionName + " - System: " + Build.VERSION.RELEASE + " - Model: " + Build.MODEL;

        ErrorLog log = new ErrorLog(
                -1L,
                sessionId,
                System.currentTimeMillis(),
                permission,
                exception,
                info
        );

        SkiDatabase.getInstance(this).insertRecord(log);
    }

    /**
     * Builds a full Session snapshot on the calling thread and then writes it on a new thread. It
     * returns without saving when sessionInfo is null.
     */
    public void saveSession() {
        if (sessionInfo == null) {
            return;
        }

        // The sport type is stored as its ordinal, so reordering that enum would change how saved
        // sessions read back.
        int at = sessionInfo.getFormat().ordinal();

        String name;

        // DATE_AND_TIME and LOCATION_NAME use the stored strings, and MY_NAME joins the activity
        // name with the medium-format start time. Any other type, or an empty result such as a
        // location name not yet known, falls back to the date-and-time label.
        switch (sessionInfo.getLabelType()) {
            case DATE_AND_TIME:
                name = sessionInfo.getDateAndTime();
                break;
            case LOCATION_NAME:
                name = sessionInfo.getLocationName();
                break;
            case MY_NAME:
                Date d = new Date(startTime);
                DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                String dateSubtitle = timeFormat.format(d);

                name = sessionInfo.getActivityName() + ", " + dateSubtitle;
                break;
            default:
                name = "";
                break;
        }

        if (name.isEmpty()) {
            name = sessionInfo.getDateAndTime();
        }

        float[] speeds = getSpeedStats();

        long totalTime = getElapsedTime();
        long pauseTime = getPauseTime();
        long stopTime = getStoppedTime();
        long activeTime = getActiveTime();

        int[] counters = getCounters();

        float[] stats = getStatsValues();

        List spPoints = getRecordedPoints();

        // Copies the recorded points into a new list, so the saved session does not share the
        // recorder's live list.
        ArrayList pointsList;
        if (spPoints != null && spPoints.size() > 0) {
            pointsList = new ArrayList<>(spPoints);
        } else {
            pointsList = new ArrayList<>();
        }

        // Altitudes below -9000 are the no-value sentinel and are saved as 0. If both ends end up
        // 0 but a positive current altitude exists, both take that value; for example, min and max
        // of -9999 with a current altitude of 1200 save 1200 and 1200.
        float maxAlt = (float) getMaxAltitude();
        if (maxAlt < -9000) {
            maxAlt = 0;
        }

        float minAlt = (float) getMinAltitude();
        if (minAlt < -9000) {
            minAlt = 0;
        }

        if (maxAlt == 0 && minAlt == 0 && getAltitudeValue() > 0) {
            maxAlt = getAltitudeValue();
            minAlt = getAltitudeValue();
        }

        Session session =
                new Session(getSessionId(),
                name,
                sessionInfo.getMyName(),
                at,
                speeds[0],
                speeds[1],
                (float) getDistance(),
                (float) getAscentDistance(),
                getCurrentAltitude(),
                totalTime,
                pauseTime,
                stopTime,
                activeTime,
                maxAlt,
                minAlt,
                getRunResults(),
                counters[0],
                counters[1],
                counters[2],
                stats[0],
                stats[1],
                stats[2],
                0, 0L, pointsList);

        // The database writes run off the calling thread, and sessionSaveListener is invoked on
        // that background thread, so a listener touching UI must switch threads itself. Any
        // exception is caught and only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SkiDatabase.getInstance(SkiService.this).saveSession(session);
                    SkiDatabase.getInstance(SkiService.this).saveSessionDetails(session);
                    // With the honor-fix setting on, a session event also records how many points
                    // the recorder dropped, for example "Removed points: 12 of 500" for 12 removed
                    // and 488 kept.
                    if (isRecordingFixEnabled()) {
                        int removedPointsCount = recordedTrack.getRemovedPointsCount();

                        int allPointsCount = recordedTrack.getRemovedPointsCount() + recordedTrack.getRecordedPoints().size();

                        SkiDatabase.getInstance(SkiService.this)
                                .insertRecord(new SessionEvent(-1L,
                                        session.getSessionId(),
                                        System.currentTimeMillis(),
                                        "RecordingHonorFix",
                                        "Removed points: " + removedPointsCount + " of " + allPointsCount));
                    }

                    if (sessionSaveListener != null) {
                        sessionSaveListener.onSessionSaved();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private boolean isRecordingFixEnabled() {
        return AppSettings.isHonorFixEnabled(this);
    }

    /**
     * Returns null when there is no recorder; callers check for null and for an empty list.
     */
    public List getRecordedPoints() {
        return recordedTrack == null ? null : recordedTrack.getRecordedPoints();
    }

    public List getTrackPoints() {
        return recordedTrack == null ? null : recordedTrack.getTrackPoints();
    }

    @Override
    public void onLocationNameChanged(String lastLocationName) {
        if (locationNameListener != null) {
            locationNameListener.onLocationNameChanged(lastLocationName);
        }
    }

    /**
     * Clears the network altitude in measurement and tells the barometer manager it is gone; the
     * display gets -9999 and state 1 for the network column. It needs measurement and gpsManager
     * to exist, so it relies on onCreate having run.
     */
    @Override
    public void onNetworkDisconnected() {
        measurement.setNetworkAltitude(-9999);

        gpsManager.setNetworkAltitudeAvailable(false);

        if (displayUpdater != null) {
            displayUpdater.showValues(gpsAltitude, -9999, barometerAltitude);
            displayUpdater.showStates(gpsState, 1, barometerState);
        }
    }

    /**
     * Same effect as a network disconnect: the network value is cleared in measurement and on the
     * display.
     */
    @Override
    public void onNetworkAltitudeUnavailable() {
        measurement.setNetworkAltitude(-9999);

        gpsManager.setNetworkAltitudeAvailable(false);

        if (displayUpdater != null) {
            displayUpdater.showValues(gpsAltitude, -9999, barometerAltitude);
            displayUpdater.showStates(gpsState, 1, barometerState);
        }
    }

    public GpsStatus getGpsStatus() {
        return gpsStatus;
    }

    public LinkedList getAltitudePoints() {
        return recordedTrack == null ? null : recordedTrack.getAltitudePoints();

    }

    public double getMinAltitude() {
        if (measurement == null) {
            return 0;
        }

        return measurement.getMinAltitude();
    }

    public List getRunResults() {
        return sensorTracker != null ? sensorTracker.getResults() : null;
    }

    public int getRunScore() {
        return sensorTracker != null ? sensorTracker.getScore() : 0;
    }

    public float[] getRunValues() {
        return sensorTracker != null ? sensorTracker.getValues() : new float[]{0, 0};
    }

    /**
     * Starts recording first if needed. sensorTracker is read again after startRecording, which
     * replaces it, so start() acts on the new session's tracker.
     */
    public void resumeOrStart() {
        if (sensorTracker != null) {
            if (!isRecording()) {
                startRecording();
            }

            sensorTracker.start();
        }
    }

    /**
     * Returns {total descent, total ascent, max slope}, or zeros before segment stats exist.
     */
    public float[] getStatsValues() {
        return ascentStats != null ? new float[]{
                ascentStats.getTotalDescent(), ascentStats.getTotalAscent(), ascentStats.getMaxSlope()
        } : new float[]{0, 0, 0};
    }

    /**
     * Returns {run count, lift count, rest count}, the same order saveSession and routeListener
     * use.
     */
    public int[] getCounters() {
        return ascentStats != null ? new int[]{
                ascentStats.getRunCount(), ascentStats.getLiftCount(), ascentStats.getRestCount()
        } : new int[]{0, 0, 0};
    }

    /**
     * False when there is no location manager, for example after shutdownTracking.
     */
    public boolean isLocating() {
        return locationManager != null ? locationManager.isProviderEnabled() : false;
    }

    /**
     * The pause length is now minus pauseStartTime; anything of 360 days (31,104,000,000 ms) or
     * more is dropped, which also covers a resume with no earlier pause, where pauseStartTime is
     * 0. The location manager is restarted, the open pause record is closed, and both timers are
     * restarted; startTimer also shifts the start time by the same pause. It needs recordedTrack
     * to exist.
     */
    public void resumeTracking() {
        if (locationManager == null) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long pauseTimeMs = currentTime - pauseStartTime;

        // ignore pause durations of a year or more
        if (pauseTimeMs < 31104000000L) {
            recordedTrack.addPauseTime(pauseTimeMs);
            if (sessionStats != null) {
                sessionStats.addPause(pauseTimeMs);
            }
        }

        locationManager.restart();
        syncSessionRecord();
        startTimer();
        startPeriodicTask();

        isPaused = false;

        updateNotification(false, false);

        SyncManager.setTrackingActive(true);
    }

    public long getLastGpsTime() {
        return lastGpsTime;
    }

    public float getRunBestValue() {
        return sensorTracker != null ? sensorTracker.getBestValue() : 0;
    }

    public long getRunDuration() {
        return sensorTracker != null ? sensorTracker.getDuration() : 0;
    }

    /**
     * Drops every pending autosave, and nulling the handler lets startPeriodicTask schedule again.
     */
    private void stopPeriodicTask() {
        if (periodicHandler != null) {
            periodicHandler.removeCallbacksAndMessages(null);
            periodicHandler = null;
        }
    }

    /**
     * Needs a session id in measurement, which startRecording sets; the tracker receives it as a
     * number.
     */
    public void finishRun() {
        if (sensorTracker != null) {
            sensorTracker.finish(Long.parseLong(measurement.getSessionId()));
        }
    }

    public void clearRun() {
        if (sensorTracker != null) {
            sensorTracker.clear();
        }
    }

    public int getBarometerState() {
        return barometerState;
    }

    public int getNetworkState() {
        return networkState;
    }

    public int getGpsState() {
        return gpsState;
    }

    public boolean isRunActive() {
        return sensorTracker != null ? sensorTracker.isRunning() : false;
    }

    /**
     * Cancels only the stopped alert; the ongoing tracking notification stays.
     */
    public void cancelTrackingNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(alertNotificationId);
    }
    public void cancelRun() {
        if (sensorTracker != null) {
            sensorTracker.cancel();
        }
    }

    public boolean isRunReady() {
        return sensorTracker != null && sensorTracker.isReady();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRunReady(boolean ready) {
        if (sensorTracker != null) {
            sensorTracker.setReady(ready);
        }
    }

    @Override
    public void onSensorValues(float first, float second) {
        if (sensorValuesListener != null) {
            sensorValuesListener.onSensorValues(first, second);
        }
    }

    /**
     * Builds the label for a new session from preferences, with an empty location name. The stored
     * ints index the LabelType and SportType values, so an index outside either enum throws. The
     * date-and-time label uses the current moment in medium date and time format.
     */
    private void loadSessionInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString("my_activity_name", "");

        Date date = new Date();
        String s1 = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        String s2 = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
        String dateString = s1 + " " + s2;

        String activityDescription = prefs.getString("activity_description", "");

        ActivityLabel.LabelType at = ActivityLabel.LabelType.values()[prefs.getInt("activity_name_type", 0)];
        SportType st = SportType.values()[prefs.getInt("activity_type", 0)];

        sessionInfo = new ActivityLabel(
                name,
                dateString,
                "",
                activityDescription,
                at,
                st);
    }
    /**
     * Does nothing when already recording or before measurement exists. The persisted state is
     * switched on before the measurement reset, and the source altitudes are saved and restored
     * around that reset so the display keeps its values.
     */
    public void startRecording() {
        if (isRecording()) {
            return;
        }

        if (measurement == null) {
            return;
        }

        startCount++;
        updateNotification(false, false);

        isPaused = false;

        long time = System.currentTimeMillis();

        // The session id is the start millis as a decimal string; getSessionId and finishRun parse
        // it back.
        measurement.setSessionId("" + time);
        measurement.setRecording(true);
        recordedTrack = new TrackRecorder();
        recordedTrack.setStartTime(time);

        // The recorder is created first and then told whether to honor fixes, so saveSession can
        // later report removed points.
        recordedTrack.setFixEnabled(isRecordingFixEnabled());

        setRecordingState(true, time);

        // Clears the fresh recorder after setRecordingState, leaving it empty for the new session.
        recordedTrack.clear();

        // keep the current source altitudes across the reset
        float gps = measurement.getGpsAltitude();
        float barometer = measurement.getBarometerAltitude();
        float network = measurement.getNetworkAltitude();
        float altitude = measurement.getAltitude();

        // reset clears every value, including the four altitudes saved above.
        measurement.reset();

        measurement.setGpsAltitude(gps);
        measurement.setBarometerAltitude(barometer);
        measurement.setNetworkAltitude(network);
        measurement.setAltitude(altitude);

        sessionStats = new SessionStats(this);
        ascentStats = new SegmentStats();
        // The service passes itself for each of the tracker's six callback roles, so tracker
        // events come back through this class's listener methods.
        sensorTracker = new RunTracker(this, this, this, this, this, this);

        // Puts the map back into automatic zoom for the new session; commit writes synchronously
        // on this thread.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("map_zoom_manual", false);
        editor.commit();

        startTime = System.currentTimeMillis();
        measurement.setStartTime(startTime);

        // Closes any pause left open from a previous session before the timers start.
        syncSessionRecord();
        startTimer();
        startPeriodicTask();

        SyncManager.setTrackingActive(true);
    }

    /**
     * When recording, it reports the sport type, switches the notification to its stopped text,
     * persists the inactive state, stamps the end time and stops both timers. When not recording
     * it only stops the timer; the sync flag is cleared in both cases.
     */
    public void stopRecording() {
        if (isRecording()) {
            if (sessionInfo != null) {
                // Every sport type other than SNOWBOARD and CROSS_COUNTRY is reported as "SKI".
                String reportKey = "SKI";
                switch (sessionInfo.getFormat()) {
                    case SNOWBOARD:
                        reportKey = "SNOWBOARDS";
                        break;
                    case CROSS_COUNTRY:
                        reportKey = "CROSCOUNTRY";
                        break;
                    default:
                        break;
                }

                Analytics.getInstance(this).sendEvent("ACTIVITY_TYPES", reportKey, reportKey, 1);
            }

            updateNotification(false, true);

            setRecordingState(false, -1);
            isPaused = false;
            measurement.setRecording(false);
            measurement.setEndTime(System.currentTimeMillis());
            syncSessionRecord();
            stopTimer();
            stopPeriodicTask();
            onStatsTick();
            // Runs after the timers stop, so it checks the final elapsed time.
            reportLongSessionEvent();
        } else {
            stopTimer();
        }

        SyncManager.setTrackingActive(false);
    }

    /**
     * Fires only above 600,000 ms of elapsed time. For example, an 11-minute session sends two
     * events: one with the suffix for map type 0 or for any other type, and one with "_total".
     */
    private void reportLongSessionEvent() {
        if (getElapsedTime() > 1000 * 60 * 10) {
            if (AppSettings.getMapType(this) == 0) {
                logSaveEvent(sessionEventName + "_google_maps");
            } else {
                logSaveEvent(sessionEventName + "_openstreetmap");
            }

            logSaveEvent(sessionEventName + "_total");
        }
    }

    public boolean isRiding() {
        return ascentStats != null ? ascentStats.isRiding() : false;
    }

    /**
     * -9999 is the tracker's no-score value.
     */
    public boolean hasRunScore() {
        return sensorTracker != null && sensorTracker.getScore() != -9999.0F;
    }

    /**
     * Only mode 1 does anything: after 5 seconds on the main looper it creates and runs a
     * StartupTask at priority 1. It is also scheduled from the database schema callback, so it can
     * run more than once, and each run replaces gpsTask.
     */
    public void startLocationTask() {
        int mode = AppSettings.getStartupTaskMode(this);
        if (mode == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    gpsTask = StartupTask.create(SkiService.this);
                    if (gpsTask != null) {
                        gpsTask.setPriority(1);
                        gpsTask.run();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Creates measurement before the location manager, which receives it by reference. The network
     * source needs both the location-altitude and internet settings, and the pressure source needs
     * both barometer settings. With start-immediately off, updates begin only when the manager is
     * started, restarted or asked for updates later.
     */
    private void initLocationServices() {
        gpsStatus = GpsStatus.CONNECTING;

        measurement = new Measurement();

        recordedTrack = new TrackRecorder();

        connectivityMonitor = new SourceConfig(this);
        boolean net = AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this);
        boolean gps = AppSettings.isGpsAltitudeEnabled(this);
        boolean pressure = AppSettings.isBarometerAltitude(this) && AppSettings.isBarometerInternet(this);

        connectivityMonitor.setEnabledSources(net, gps, pressure);
        locationManager = new LocationUpdatesManager(
                this,
                measurement,
                connectivityMonitor,
                LocationInterval.FAST,
                LocationAccuracy.NORMAL,
                LocationPriority.FAST,
                CheckInterval.EVERY_TEN_MINUTES,
                this, this, this, this, this, this);

        locationManager.setStartImmediately(false);

        lastGpsTime = System.currentTimeMillis();

        sensorTracker = new RunTracker(this, this, this, this, this, this);
    }

    /**
     * Must run after initLocationServices because it reads locationManager, measurement and
     * connectivityMonitor. The barometer manager asks for an extra location task only when the
     * provider is on and the location state is ready, and both barometer update intervals are 3000
     * ms.
     */
    private void initGpsAndNetwork() {
        sessionStats = new SessionStats(this);
        ascentStats = new SegmentStats();

        boolean mNeedLocationTask = locationManager.isProviderEnabled() && LocationState.getInstance().isReady();
        gpsManager = new BarometerManager(this, measurement, connectivityMonitor, this, this, mNeedLocationTask);
        gpsManager.setPressureUpdateInterval(new BarometerManager.Interval(3000L));
        gpsManager.setAltitudeUpdateInterval(new BarometerManager.Interval(3000L));

        networkManager = new NetworkManager(this, gpsManager, measurement, connectivityMonitor, this, this, this);
        networkManager.setElevationNetworkSources(SyncManager.getElevationSources(this));

        // four update conditions for network sources
        UpdateCondition lowCondition = new UpdateCondition(5000L, 20.0);
        networkManager.setLocalPressureUpdateCondition(lowCondition);
        networkManager.setNetworkElevationUpdateCondition(new UpdateCondition(2000L, 5.0));
        networkManager.setSeaLevelPressureUpdateCondition(new UpdateCondition(5000L, 100.0));
        networkManager.setWeatherUpdateCondition(new UpdateCondition(60 * 60 * 1000L, 500.0));

        // Fills the connectivity summary before the network manager starts its checks.
        updateNetworkState();

        // Network manager failures are only reported to analytics with the detailed report as both
        // name and id.
        networkManager.setErrorListener(new NetworkManager.ErrorListener() {
            @Override
            public void onError(String detailedReport) {
                sendAnalyticsEvent("NetworkManagerCrash", detailedReport, detailedReport, 1L);
            }
        });

        // Connectivity broadcasts come back through onNetworkDisconnected and
        // onConnectivityRestored; the receiver is not exported and is unregistered in
        // shutdownTracking.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.setListener(this);

        if (gpsManager != null && gpsManager.isAvailable()) {
            gpsManager.start();
        }

        ReceiverCompat.registerReceiver(
                this,
                networkStateReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Walks every network the ConnectivityManager reports and writes Wi-Fi and mobile status into
     * the LocationState singleton; other network types are ignored.
     */
    private void updateNetworkState() {
        LocationState summary = LocationState.getInstance();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netArray = cm.getAllNetworkInfo();

        for (NetworkInfo n : netArray) {
            if (n.getTypeName().equalsIgnoreCase("WIFI")) {
                WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                // Wi-Fi counts as enabled from the radio setting and as connected from the network
                // entry, so enabled with no connection is a distinct state.
                boolean isWifiEnabled = wifiManager.isWifiEnabled();
                boolean isWifiConnected = n.isConnected();

                summary.getConnectivity().getWifi().setEnabled(isWifiEnabled);
                summary.getConnectivity().getWifi().setConnected(isWifiConnected);
            }

            if (n.getTypeName().equalsIgnoreCase("MOBILE")) {
                // Check for mobile data turned on...
                boolean isOkTurnedOnStatus = n.getState() != NetworkInfo.State.DISCONNECTED || (n.getReason() != null && !n.getReason().equals("dataDisabled"));
                boolean isOkConnectionStatus = n.isConnected();

                summary.getConnectivity().getMobile().setEnabled(isOkTurnedOnStatus);
                summary.getConnectivity().getMobile().setConnected(isOkConnectionStatus);
            }
        }
    }

    /**
     * Builds the high-importance alert telling the user tracking stopped; tapping it or its close
     * action both open MainActivity. reportPermissionError posts it under its own id, 388.
     */
    private Notification buildNotification(Context context) {
        Intent conIntent = new Intent(context, MainActivity.class);
        conIntent.setAction(Intent.ACTION_MAIN);
        conIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 onward. With the same
        // request code and FLAG_UPDATE_CURRENT, every notification in this class shares one
        // updated PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent actIntent = PendingIntent.getActivity(context, 1, conIntent, flags);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // create a second one.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.no_tracking);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(alertChannelId, name, importance);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, alertChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder
                .setPriority(1)
                .setContentTitle(context.getString(R.string.no_tracking))
                .setTicker(context.getString(R.string.no_tracking))
                .setContentText(context.getString(R.string.check_phone_settings))
                .setSmallIcon(R.drawable.ic_stat_notification_transparent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.check_phone_settings)))
                .setContentIntent(actIntent)
                .addAction(R.drawable.ic_close_black_24dp, getString(R.string.close), actIntent);

        Notification n = builder.build();
        return n;
    }

    /**
     * Stamps the pause start before writing the pause record and stopping both timers. The
     * location manager keeps running, which lets onProviderEnabled and the NMEA auto-start resume
     * tracking later. recording stays true, so the session is paused rather than ended.
     */
    public void pauseTracking() {
        if (locationManager == null) {
            return;
        }

        pauseStartTime = System.currentTimeMillis();
        savePauseRecord();
        stopTimer();
        stopPeriodicTask();

        isPaused = true;
        updateNotification(true, false);
        onStatsTick();

        SyncManager.setTrackingActive(false);
    }

    /**
     * Called from onDestroy and expects recordedTrack and locationManager to still exist. It stops
     * sensors, unregisters the connectivity receiver, resets the shared state and then drops all
     * managers and stats; measurement is kept but reset.
     */
    public void shutdownTracking() {
        recordedTrack.clear();
        if (gpsManager != null) {
            gpsManager.stop();
        }

        if (networkStateReceiver != null) {
            try {
                this.unregisterReceiver(networkStateReceiver);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        LocationState.getInstance().reset();
        stopTimer();
        stopPeriodicTask();

        if (measurement != null) {
            measurement.reset();
            measurement.setRecording(false);
            measurement.setPaused(false);

            // Writes the inactive state only when measurement exists, so the persisted row stays
            // in step with the reset.
            setRecordingState(false, -1);
        }

        locationManager.stop();
        locationManager.release();

        locationManager = null;
        networkManager = null;
        recordedTrack = null;
        gpsManager = null;
        ascentStats = null;
        sessionStats = null;
        sensorTracker = null;
    }

    /**
     * Fix speed is in m/s; dispatchSpeed converts it again internally, while the display gets km/h
     * directly.
     */
    @Override
    public void onLocationFix(LocationFix fix, LocationFix otherFix, float distance) {
        if (isRecording() && !isPaused()) {
            dispatchSpeed(fix.getSpeed());
            pushSpeedToDisplay(fix.getSpeed() * 3.6f);
        }
    }

    @Override
    public void onSatellitesChanged(SatelliteInfo satelliteInfo) {
        if (measurement != null) {
            measurement.setSatelliteInfo(satelliteInfo);
        }
    }

    @Override
    public void onLocationEvent(LocationEvent event) {
        if (locationStateListener != null) {
            locationStateListener.onLocationEvent(event);
        }
    }

    /**
     * Uses the same label rules as saveSession, but label types other than the three listed stay
     * empty and fall back to date and time. Any exception, such as a null sessionInfo, yields an
     * empty string.
     */
    public String getSessionName() {
        try {
            String name = "";

            switch (sessionInfo.getLabelType()) {
                case DATE_AND_TIME:
                    name = sessionInfo.getDateAndTime();
                    break;
                case LOCATION_NAME:
                    name = sessionInfo.getLocationName();
                    break;
                case MY_NAME:
                    Date mDate = new Date(startTime);
                    java.text.DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                    String dateTitle = tf.format(mDate);

                    name = sessionInfo.getActivityName() + ", " + dateTitle;
                    break;
            }

            if (name.isEmpty()) {
                name = sessionInfo.getDateAndTime();
            }

            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setSessionInfo(ActivityLabel sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * Rebuilds the whole notification on every call from the current elapsed time, altitude and
     * average speed. Elapsed times of an hour or more use HH:MM:SS and shorter ones MM:SS; for
     * example, 3,725,000 ms shows 01:02:05 and 125,000 ms shows 02:05.
     */
    private void updateNotification(boolean paused, boolean stopped) {
        Intent conIntent = new Intent(this, MainActivity.class);
        conIntent.setAction(Intent.ACTION_MAIN);
        conIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        int api = android.os.Build.VERSION.SDK_INT;

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent actIntent = PendingIntent.getActivity(this, 1, conIntent, flags);
        UnitFormatter formatter = new UnitFormatter(this);

        String timeString;
        if (getElapsedTime() >= 3600 * 1000) {// 1 hour
            timeString = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(getElapsedTime()),
                    TimeUnit.MILLISECONDS.toMinutes(getElapsedTime()) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(getElapsedTime()) % TimeUnit.MINUTES.toSeconds(1));
        } else {
            timeString = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(getElapsedTime()) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(getElapsedTime()) % TimeUnit.MINUTES.toSeconds(1));
        }

        String altitudeText = formatter.formatDistance(getCurrentAltitude()).toString();
        // Index 1 of getSpeedStats is the average, so this follows the same rest and lift
        // exclusion preferences.
        String speedText = formatter.formatSpeed(getSpeedStats()[1]) + " " + getString(R.string.avg_speed);
        String contentTitle = altitudeText + " | " + timeString + " | " + speedText;
        String stateText;

        // stopped wins over paused: stopped shows the paused string, paused shows the auto-paused
        // string, and otherwise the active text.
        stateText = stopped ? getString(R.string.paused) : (paused ? getString(R.string.auto_paused) : getString(R.string.measurement_is_active));
        String contentText = contentTitle + "\n" + stateText;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationCompat.Builder builder;
            if (api >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.tracking_start);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(trackingChannelId, name, importance);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(getBaseContext(), trackingChannelId);
            } else {
                builder = new NotificationCompat.Builder(getBaseContext());
            }

            // The stopped form shows only the state text; every other case shows the stats line,
            // with state and stats in the expanded text.
            if (!paused && stopped) {
                builder
                        .setPriority(1)
                        .setContentTitle(getString(R.string.tracking_start))
                        .setTicker(getString(R.string.tracking_start))
                        .setContentText(stateText)
                        .setSmallIcon(R.drawable.ic_stat_notification_transparent)
                        .setContentIntent(actIntent)
                        .setOngoing(true)
                        .build();
            } else {
                builder
                        .setPriority(1)
                        .setContentTitle(getString(R.string.tracking_start))
                        .setTicker(getString(R.string.tracking_start))
                        .setContentText(contentTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setSmallIcon(R.drawable.ic_stat_notification_transparent)
                        .setContentIntent(actIntent)
                        .setOngoing(true)
                        .build();
            }

            // Posting under the tracking id replaces the foreground notification that
            // onStartCommand started.
            notificationManager.notify(trackingNotificationId, builder.build());
        }
    }

    /**
     * Re-reads the stored sport type whenever the activity-type broadcast arrives and applies it
     * to the current label; before any label exists it is ignored.
     */
    private final BroadcastReceiver activityTypeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Update activity type from the stored preference
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkiService.this);
                SportType at = SportType.values()[prefs.getInt("activity_type", 0)];
                if (sessionInfo != null) {
                    sessionInfo.setFormat(at);
                }
            }
        }
    };

    /**
     * Builds two permission summaries: a detailed report for analytics and a comma-separated list
     * for the stored error log. For example, "NoLocationPermission" on API 33 with only coarse
     * location granted, background location denied and notifications granted gives
     * "NoLocationPermission_Location_Coarse_Allowed, _BGL_NotAllowed_Notif_Allowed".
     */
    private void reportPermissionError(String errorType) {
        String exception;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            exception = "Location_Fine_Allowed, ";
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            exception = "Location_Coarse_Allowed, ";
        } else {
            exception = "Location_NotAllowed, ";
        }

        // detailedReport takes a copy of the location part here; the API checks below append to
        // both strings separately.
        String detailedReport = errorType + "_" + exception;

        // Permission checks depend on API level: foreground-service location from 34, background
        // location from 29, notifications from 33.
        if (android.os.Build.VERSION.SDK_INT >= 34) {
            boolean isForegroundLocationOk = ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            detailedReport += (isForegroundLocationOk ? "_FGL_Allowed" : "_FGL_NotAllowed");
            exception += (isForegroundLocationOk ? "FGL_Allowed, " : "FGL_NotAllowed, ");

        }

        if (android.os.Build.VERSION.SDK_INT >= 29) {
            boolean isBackGroundLocationOK = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

            detailedReport += (isBackGroundLocationOK ? "_BGL_Allowed" : "_BGL_NotAllowed");
            exception += (isBackGroundLocationOK ? "BGL_Allowed, " : "BGL_NotAllowed, ");
        }

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            boolean isPostNotificationsServiceOK = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            detailedReport += (isPostNotificationsServiceOK ? "_Notif_Allowed" : "_Notif_NotAllowed");
            exception += (isPostNotificationsServiceOK ? "Notif_Allowed, " : "Notif_NotAllowed, ");
        }

        // The session id is read from the stored row before setRecordingState overwrites it with
        // -1. The user is alerted and the next launch is flagged to show the session-terminated
        // dialog.
        boolean shouldStop = wasTrackingInterrupted();
        long sessionId = -1;

        if (shouldStop) {
            sessionId = SkiDatabase.getInstance(this).getTrackingState().getSessionId();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(388, buildNotification(this));
            AppSettings.setShowSessionTerminatedDialog(this, true);

            setRecordingState(false, -1);
        }

        //send event to firebase
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, errorType);
        // The item name records whether an interrupted session was found, as "on" or "off".
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, "startForeground_tracking_" + (shouldStop ? "on" : "off"));
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, detailedReport);
        b.putLong(FirebaseAnalytics.Param.VALUE, 1);
        FirebaseAnalytics.getInstance(this).logEvent("foreground_service_exception", b);

        Log.e("ForegroundService", "Throwing: ForegroundServiceStartNotAllowedException");

        if (shouldStop){
            final long sessionIdNew = sessionId;
            final String exceptionNew = exception;

            // The error log is written only for an interrupted session, on a new thread, with the
            // session id and permission list captured as finals.
            new Thread(() -> {
                saveErrorLog(sessionIdNew, errorType, exceptionNew);
            }).start();
        }
    }

    /**
     * Rebuilds the location manager so the new location_mode takes effect at once.
     */
    private final BroadcastReceiver locationModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            restartLocationManager();
        }
    };

    /**
     * All three reset actions re-apply the source settings the same way; any other action is
     * ignored.
     */
    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.dranotia.skitracker.resetgps")) {
                applySourceSettings();
            } else if (intent != null && intent.getAction().equals("com.dranotia.skitracker.resetloc")) {
                applySourceSettings();
            } else if (intent != null && intent.getAction().equals("com.dranotia.skitracker.resetbaro")) {
                applySourceSettings();
            }
        }
    };

    private final BroadcastReceiver fullRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.dranotia.skitracker.request.full")) {
                requestFullSync();
            }
        }
    };

    /**
     * The action strings must match those checked in resetReceiver; the receiver is not exported.
     */
    private void registerResetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.skitracker.resetgps");
        filter.addAction("com.dranotia.skitracker.resetbaro");
        filter.addAction("com.dranotia.skitracker.resetloc");
        ReceiverCompat.registerReceiver(this, resetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void registerRequestReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dranotia.skitracker.request.full");
        ReceiverCompat.registerReceiver(this, fullRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Listeners are told and recording is paused only when the manager confirms location is
     * unavailable. A running run is finished and a leftover score is cleared. The stopped alert is
     * shown while a session is still recording, which includes a just-paused one. The GPS altitude
     * is then cleared and the source configuration re-applied.
     */
    @Override
    public void onProviderDisabled() {
        if (!isLocating()) {
            if (providerListener != null) {
                providerListener.onProviderDisabled();
            }

            if (isRecording()) {
                pauseTracking();
            }
        }

        gpsStatus = GpsStatus.DISABLED;

        if (signalListener != null) {
            signalListener.onGpsStatusChanged(gpsStatus);
        }

        if (sensorTracker != null) {
            if (sensorTracker.isRunning()) {
                finishRun();
            } else if (hasRunScore()) {
                clearRun();
            }
        }

        if (isRecording()) {
            showStoppedNotification();
        }

        if (displayUpdater != null) {
            // gpsState is set to 0 only when a display updater is attached.
            gpsState = 0;
            displayUpdater.showValues(-9999, networkAltitude, barometerAltitude);
            displayUpdater.showStates(0, networkState, barometerState);
        }

        measurement.setGpsAltitude(-9999);
        connectivityMonitor.apply(measurement);
    }

    /**
     * Marks the provider enabled and restarts updates if they had stopped. A paused session
     * resumes and resumeListener is told. The GPS column shows state 1 until the next altitude
     * arrives.
     */
    @Override
    public void onProviderEnabled() {
        if (locationManager == null) {
            return;
        }

        ProviderState.getInstance().setEnabled(true);
        gpsStatus = GpsStatus.CONNECTING;

        if (providerListener != null) {
            providerListener.onProviderEnabled();
        }

        // requestUpdates in resumeLocationUpdates does not announce the status itself here; the
        // CONNECTING status is sent directly only when updates were already running.
        if (!locationManager.isRequestingUpdates()) {
            resumeLocationUpdates();
        } else if (signalListener != null) {
            signalListener.onGpsStatusChanged(gpsStatus);
        }

        if (isPaused()) {
            resumeTracking();
            if (resumeListener != null) {
                resumeListener.onResumed();
            }
        }

        if (locationStateListener != null) {
            locationStateListener.resumeLocationUpdates();
        }

        if (displayUpdater != null) {
            gpsState = 1;
            displayUpdater.showValues(gpsAltitude, networkAltitude, barometerAltitude);
            displayUpdater.showStates(1, networkState, barometerState);
        }
    }

    @Override
    public void onAutoStartCancelled() {

        if (autoStartListener != null) {
            autoStartListener.onAutoStartCancelled();
        }
    }

    @Override
    public void onAutoStartCountdown(int value) {
        if (autoStartListener != null) {
            autoStartListener.onAutoStartCountdown(value);
        }
    }

    /**
     * The auto-start listener is told from the NMEA path instead, when an armed run starts.
     */
    @Override
    public void onAutoStarted() {
    }

    @Override
    public void onRunIdle() {
    }

    @Override
    public void onSegmentEnded() {
        if (segmentStateListener != null) {
            segmentStateListener.onSegmentEnded();
        }
    }

    @Override
    public void onSegmentStarted() {
        if (segmentStateListener != null) {
            segmentStateListener.onSegmentStarted();
        }
    }

    @Override
    public void onSegmentData(double first, double second, long third, long fourth, long fifth) {
        if (segmentListener != null) {
            segmentListener.onSegmentData(first, second, third, fourth, fifth);
        }
    }

    @Override
    public void onSpeedValue(float value) {
        if (speedValueListener != null) {
            speedValueListener.onSpeedValue(value);
        }
    }

    /**
     * Shows a dismissable, vibrating alert under the alert id on the low-importance tracking
     * channel; it is not ongoing, and cancelTrackingNotification removes it.
     */
    private void showStoppedNotification() {
        Intent conIntent = new Intent(this, MainActivity.class);
        conIntent.setAction(Intent.ACTION_MAIN);
        conIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        int api = android.os.Build.VERSION.SDK_INT;

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent actIntent = PendingIntent.getActivity(this, 1, conIntent, flags);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            Notification notification;
            NotificationCompat.Builder builder;
            if (api >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.tracking_start);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(trackingChannelId, name, importance);
                notificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(getBaseContext(), trackingChannelId);
            } else {
                builder = new NotificationCompat.Builder(getBaseContext());
            }

            notification = builder
                    .setPriority(1)
                    .setContentTitle(getString(R.string.tracking_start))
                    .setTicker(getString(R.string.tracking_start))
                    .setContentText(getString(R.string.i_stopped))
                    .setSmallIcon(R.drawable.ic_stat_notification_transparent)
                    .setContentIntent(actIntent)
                    .build();

            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(alertNotificationId, notification);
        }
    }

    /**
     * The new Handler binds to the calling thread's looper, so this must run on a thread with a
     * looper, in practice the main thread. Each tick is posted one second after the previous run.
     */
    private void startTimer() {
        if (timerHandler != null) {
            return;
        }

        // shift the start time by the pause duration when it stays within a sane range
        if (pauseStartTime != 0) {
            // The shift applies only when the pause began at or after the start and the shifted
            // start is no more than 36,000,000,000 ms in the past. For example, starting at T,
            // pausing at T+10 min and resuming at T+15 min moves the start to T+5 min, so the 5
            // paused minutes are not counted; otherwise the start resets to now.
            if (measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime) <= System.currentTimeMillis() && measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime) >= System.currentTimeMillis() - 3600L * 10 * 1000 * 1000) {
                measurement.setStartTime(measurement.getStartTime() + (System.currentTimeMillis() - pauseStartTime));
            } else {
                measurement.setStartTime(System.currentTimeMillis());
            }
        } else {
            measurement.setStartTime(System.currentTimeMillis());
        }

        timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Elapsed time is recomputed from the start time on each tick rather than added
                // up, so a late tick does not make the count drift.
                measurement.setElapsedTime(time - measurement.getStartTime());

                if (statsListener != null) {
                    statsListener.onElapsedTimeChanged(measurement.getElapsedTime());
                }

                if (sessionStats != null) {
                    sessionStats.setElapsedTime(measurement.getElapsedTime());
                }

                // The refresh time is stamped only after a refresh, so isNotificationUpdateDue
                // measures from the last notification actually posted.
                if (isNotificationUpdateDue()) {
                    updateNotification(false, false);
                    lastNotificationUpdate = System.currentTimeMillis();
                }

                onStatsTick();
                timerHandler.postDelayed(this, oneSecondMillis);
            }
        }, oneSecondMillis);
    }

    /**
     * Removes every pending tick; nulling the handler lets startTimer run again.
     */
    private void stopTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    /**
     * Every minute the save is posted to the main looper. The lock on the recorded-points list is
     * held only while posting, and saveSession runs afterwards. If the recorder is gone, the
     * exception is caught and the task still reschedules itself.
     */
    private void startPeriodicTask() {
        if (periodicHandler != null) {
            return;
        }

        periodicHandler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (recordedTrack.getRecordedPoints())
                    {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                saveSession();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                periodicHandler.postDelayed(this, oneMinuteMillis);
            }
        };
        periodicHandler.postDelayed(r, oneMinuteMillis);
    }

    /**
     * Releases the old manager before building one from location_mode; values outside 0 to 4 fall
     * back to 1. The same index selects the interval, accuracy and priority, so mode 3 picks
     * element 3 of each enum. Unlike at init, the new manager starts at once.
     */
    public void restartLocationManager() {
        if (locationManager != null) {
            locationManager.stop();
            locationManager.release();
            locationManager = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int value = 1;
        int mode = prefs.getInt("location_mode", 1);

        if (mode >= 0 && mode <= 4) {
            value = mode;
        }

        locationManager = new LocationUpdatesManager(
                this,
                measurement,
                connectivityMonitor,
                LocationInterval.values()[value],
                LocationAccuracy.values()[value],
                LocationPriority.values()[value],
                CheckInterval.EVERY_TEN_MINUTES,
                this, this, this, this, this, this);
        locationManager.start();
        lastGpsTime = System.currentTimeMillis();
    }
    public SkiService() {
    }
    /**
     * Every intent gets the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The database callback is registered before any database use so schema readiness can schedule
     * the location task. The session list is cached off the main thread. initGpsAndNetwork needs
     * the location manager from initLocationServices, and the tracking-state row must be loaded
     * before anything calls setRecordingState.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        registerDatabaseCallback();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataCache.getInstance().setData(SkiDatabase.getInstance(SkiService.this).getSessions());
            }
        }).start();

        initLocationServices();

        updateNetworkState();
        initGpsAndNetwork();
        registerResetReceiver();
        registerRequestReceiver();

        startLocationTask();

        loadSessionRecord();

        ReceiverCompat.registerReceiver(
                this,
                activityTypeReceiver,
                new IntentFilter("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED"),
                Context.RECEIVER_NOT_EXPORTED);

        // SettingsActivity sends this when the GPS energy mode ("location_mode") changes.
        ReceiverCompat.registerReceiver(
                this,
                locationModeReceiver,
                new IntentFilter("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Caches the persisted tracking-state row; setRecordingState writes through this same object.
     */
    private void loadSessionRecord() {
        sessionRecord = SkiDatabase.getInstance(this).getTrackingState();
    }

    /**
     * Once the database reports its schema is ready, the delayed location task is scheduled, in
     * addition to the one scheduled from onCreate.
     */
    public void registerDatabaseCallback() {
        SkiDatabase.getInstance(this).setOpenCallback(new SkiDatabase.OpenCallback() {
            @Override
            public void onSchemaReady(SQLiteDatabase sqLiteDatabase, int currentVersion, int newVersion) {
                startLocationTask();
            }
        });
    }


    // True when a stored backup says tracking was active but this service instance is not recording
    public boolean wasTrackingInterrupted() {
        // Reloads the stored row on every call and replaces the cached one, so later
        // setRecordingState calls write this fresh copy.
        sessionRecord = SkiDatabase.getInstance(this).getTrackingState();
        return !recording && sessionRecord.isMeasuring();
    }

    /**
     * Shuts down tracking, removes the foreground state together with its notification, resets the
     * special-offer flag and unregisters the four receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        shutdownTracking();

        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkiService.this).edit();
        editor.putBoolean("dont_show_special_offer_service", false);
        editor.commit();

        try {
            this.unregisterReceiver(activityTypeReceiver);
            this.unregisterReceiver(resetReceiver);
            this.unregisterReceiver(fullRequestReceiver);
            this.unregisterReceiver(locationModeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ongoing notification in the paused state and tries to start the foreground service
     * before it handles the command extras. START_STICKY lets the system recreate the service
     * after it is killed, with a null intent, which every extra check here tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("fast_ride")) {
            fastRide = intent.getBooleanExtra("fast_ride", false);
        }

        Intent conIntent = new Intent(this, MainActivity.class);
        conIntent.setAction(Intent.ACTION_MAIN);
        conIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        int api = android.os.Build.VERSION.SDK_INT;

        int flags1 = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent actIntent = PendingIntent.getActivity(this, 1, conIntent, flags1);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (notificationManager != null && api >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.tracking_start);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(trackingChannelId, name, importance);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(getBaseContext(), trackingChannelId);
        } else {
            builder = new NotificationCompat.Builder(getBaseContext());
        }

        builder.setPriority(1).setContentTitle(getString(R.string.tracking_start))
                .setTicker(getString(R.string.tracking_start))
                .setContentText(getString(R.string.paused))
                .setSmallIcon(R.drawable.ic_stat_notification_transparent)
                .setContentIntent(actIntent)
                .setOngoing(true)
                .build();

        // From Android 12 the start is wrapped in a try, because the system can refuse foreground
        // starts. From API 34 it also needs both fine and coarse location granted, otherwise no
        // foreground start happens and the missing permission is reported at most every five
        // minutes.
        if (api >= android.os.Build.VERSION_CODES.S) {
            try {
                if (api >= 34) {
                    boolean isFineOK = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isCoarseOK = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    if (isFineOK && isCoarseOK) {
                        startForeground(trackingNotificationId, builder.build());
                    } else {
                        if (System.currentTimeMillis() - lastNoLocationTime > 1000 * 60 * 5) {
                            lastNoLocationTime = System.currentTimeMillis();
                            reportPermissionError("NoLocationPermission");
                        }
                    }
                } else {
                    startForeground(trackingNotificationId, builder.build());
                }
            } catch (Exception e) {
                // Each failure kind has its own five-minute throttle, and the class name of the
                // exception becomes the error type in the report.
                if (e instanceof ForegroundServiceStartNotAllowedException) {
                    if (System.currentTimeMillis() - lastStartNotAllowedTime > 1000 * 60 * 5) {
                        lastStartNotAllowedTime = System.currentTimeMillis();
                        reportPermissionError(e.getClass().getName());
                    }
                } else if (e instanceof SecurityException) {
                    if (System.currentTimeMillis() - lastSecurityErrorTime > 1000 * 60 * 5) {
                        lastSecurityErrorTime = System.currentTimeMillis();
                        reportPermissionError(e.getClass().getName());
                    }
                } else {
                    if (System.currentTimeMillis() - lastGeneralErrorTime > 1000 * 60 * 5) {
                        lastGeneralErrorTime = System.currentTimeMillis();
                        reportPermissionError(e.getClass().getName());
                    }
                }
            }
        } else {
            startForeground(trackingNotificationId, builder.build());
        }

        // A start request and a play request can arrive together; the second startRecording then
        // returns early, because recording is already on.
        if (intent != null && intent.hasExtra("start_measurement")) {
            loadSessionInfo();
            startRecording();
        }

        // Play starts recording if needed and then resumes. After a fresh start, the missing pause
        // is skipped by the 360-day limit and the timers are already running.
        if (intent != null && intent.hasExtra("play_measurement")) {
            loadSessionInfo();
            startRecording();
            resumeTracking();
        } else if (intent != null && intent.hasExtra("stop_measurement")) {
            stopRecording();
        } else if (intent != null && intent.hasExtra("pause_measurement")) {
            pauseTracking();
        }

        return START_STICKY;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {

    }

    public void setLocationNameListener(LocationNameListener listener) {
        this.locationNameListener = listener;
    }

    /**
     * Unlike resumeTracking, this only restarts location delivery and resets the good-signal
     * clock; timers and pause records are untouched.
     */
    public void restartLocationUpdates() {
        if (locationManager == null) {
            return;
        }

        locationManager.restart();
        lastGpsTime = System.currentTimeMillis();
    }

    /**
     * Asks the sync client for a full data push, passing 60,000 ms; nothing happens without a
     * client.
     */
    public void requestFullSync() {
        if (SyncManager.getClient(this) != null) {
            SyncManager.getClient(this).requestFullData(60 * 1000L);
        }
    }

    /**
     * When both ends of the range are still at or below 0 but a positive current altitude exists,
     * both take it. For example, min -9999, max 0 and altitude 1320 give min 1320 and max 1320.
     */
    public void fixAltitudeRange() {
        if (measurement != null) {
            Log.d("SkiTrackerServicee", "Set low: " + measurement.getMinAltitude() + ", high: " + measurement.getMaxAltitude() + ", avg: " + measurement.getAltitude());
            if (measurement.getMinAltitude() <= 0 && measurement.getMaxAltitude() <= 0 && measurement.getAltitude() > 0) {
                measurement.setMinAltitude(measurement.getAltitude());
                measurement.setMaxAltitude(measurement.getAltitude());
            }
        }
    }

    public void startLocationUpdates() {
        if (locationManager == null) {
            return;
        }
        locationManager.start();
        lastGpsTime = System.currentTimeMillis();
    }

    /**
     * Uses the same source rules as initLocationServices and then re-applies them to the shared
     * measurement at once.
     */
    public void applySourceSettings() {
        boolean net = AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this);
        boolean gps = AppSettings.isGpsAltitudeEnabled(this);
        boolean pressure = AppSettings.isBarometerAltitude(this) && AppSettings.isBarometerInternet(this);

        connectivityMonitor.setEnabledSources(net, gps, pressure);
        connectivityMonitor.apply(measurement);
    }

    @Override
    public void onSignalLost() {

    }

    @Override
    public void onLocationReceived(Location location) {

    }

    /**
     * Clears the segment statistics whenever the location source switches. When no barometer is
     * available, the synced altitude is cleared too.
     */
    @Override
    public void onLocationSourceChanged(String locationSource) {
        this.locationSource = locationSource;
        if (ascentStats != null) {
            ascentStats.reset();
        }

        if (gpsManager != null && !gpsManager.isAvailable()) {
            SyncManager.clearAltitude();
        }
    }

    @Override
    public void onFusedLocationChanged(Location location) {
        if (measurement == null) {
            return;
        }

        // Fused accuracy is bucketed by dividing by 5. For example, 23 m stores 4.6 (bucket 4), a
        // later 24 m gives 4.8 and changes nothing, and 26 m gives 5.2 and triggers the update.
        if (locationSource.equals("fused") && location.getAccuracy() != 0.0) {
            double newAccuracy = location.getAccuracy() / 5.0;
            if ((int) lastAccuracy != (int) newAccuracy) {
                lastAccuracy = newAccuracy;
                onPreferenceUpdate();
            }
        }

        lastLocation = location;
        measurement.setLatitude(location.getLatitude());
        measurement.setLongitude(location.getLongitude());

        // Network altitude is requested here only when not recording; while recording, the NMEA
        // path requests it for each accepted point.
        if (networkManager != null &&
                AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this) && !isRecording()) {
            networkManager.checkForAltitude(location);
        }

        if (locationListener != null) {
            locationListener.onPositionChanged(location.getLatitude(), location.getLongitude());
        }

        // GOOD_SIGNAL is promoted only while still CONNECTING, only when fused is the active
        // source, and only after 5 s since the manager last started.
        if (gpsStatus == GpsStatus.CONNECTING && locationSource.equals("fused") && getLastGpsTime() > 0 && System.currentTimeMillis() - getLastGpsTime() > 5000) {
            onGoodSignal();
        }
    }

    @Override
    public void onGoodSignal() {
        gpsStatus = GpsStatus.GOOD_SIGNAL;

        if (signalListener != null && isLocating()) {
            signalListener.onGpsStatusChanged(gpsStatus);
        }
    }

    @Override
    public void onWeakSignal() {
        gpsStatus = GpsStatus.WEAK_SIGNAL;

        if (signalListener != null && isLocating()) {
            signalListener.onGpsStatusChanged(gpsStatus);
        }
    }

    @Override
    public void onNmeaLocationChanged(NmeaLocation activityPoint) {
        if (measurement == null) {
            return;
        }

        if (activityPoint == null) {
            return;
        }

        Log.d("AltimeterV5", "SKI TRACKER onNmeaLocationChanged: " + activityPoint.getSentence());
        // The shared LocationState position updates for every fix, before any recording checks.
        LocationState.getInstance().getLocationData().getLastPosition().setPosition(new Coordinate(activityPoint.getLatitude(), activityPoint.getLongitude()));

        // NMEA accuracy is compared in whole units without the division by 5 used on the fused
        // path.
        if (locationSource.equals("nmea") && activityPoint.getAccuracy() != 0.0 && (int) lastAccuracy != (int) activityPoint.getAccuracy()) {
            lastAccuracy = activityPoint.getAccuracy();
            onPreferenceUpdate();
        }

        try {
            if (gpsStatus == GpsStatus.CONNECTING && locationSource.equals("nmea") && getLastGpsTime() > 0 && System.currentTimeMillis() - getLastGpsTime() > 5000) {
                onGoodSignal();
            }

            measurement.setLatitude(activityPoint.getLatitude());
            measurement.setLongitude(activityPoint.getLongitude());

            long currentTime = System.currentTimeMillis();
            // The recorder decides whether points carry the fix's own time or the device clock,
            // and every later time calculation uses this same timestamp.
            long timestamp = (recordedTrack.usesFixTime()) ? activityPoint.getTime() : currentTime;

            if (!isRecording()) {
                requestOnlineAltitude(activityPoint);
            }

            if (locationListener != null) {
                locationListener.onPositionChanged(activityPoint.getLatitude(), activityPoint.getLongitude());
            }

            // start a run automatically once it is armed
            if (signalListener != null && isRunReady()) {
                // The ready flag is cleared first, so the next fix does not start the run again.
                // This needs a signal listener to be attached.
                setRunReady(false);

                if (isPaused()) {
                    resumeTracking();
                }

                resumeOrStart();
                if (autoStartListener != null) {
                    autoStartListener.onAutoStarted();
                }
            }

            if (!isRecording()) {
                return;
            }

            if (isPaused) {
                return;
            }

            // When the recorder has no pending time, the time from recording start to this fix is
            // added to the idle offset; for example, a start at 10:00:00 and a fix at 10:00:07 add
            // 7000 ms.
            if (recordedTrack.getPendingTime() == 0L) {
                sessionStats.setIdleOffset(sessionStats.getIdleOffset() + (timestamp - startTime));
            }

            // Returns true only when the recorder accepts the fix as a new point, using the
            // configured minimum point distance; rejected fixes add idle time instead.
            boolean pushedUpPoint = recordedTrack.addLocation(
                    activityPoint,
                    timestamp,
                    measurement.getAltitude(),
                    activityPoint.getAccuracy(),
                    RecordingSettings.getMinPointDistance(this));

            if (pushedUpPoint) {
                requestOnlineAltitude(activityPoint);
            }

            // Once at least two altitude points exist, the location manager is told the user is
            // moving.
            if (pushedUpPoint && locationManager != null && recordedTrack.getAltitudePoints().size() > 1) {
                locationManager.setMoving(true);
            }

            if (pushedUpPoint) {
                if (trackListener != null) {
                    trackListener.onTrackPointAdded();
                }

                AltitudePoint currentSegment = (AltitudePoint) recordedTrack.getAltitudePoints().getLast();
                if (recordedTrack.getAltitudePoints().size() > 1) {
                    AltitudePoint prevSegment = (AltitudePoint) recordedTrack.getAltitudePoints().get(recordedTrack.getAltitudePoints().size() - 2);
                    // The step uses the two newest altitude points: the altitude difference is
                    // signed and the distance difference absolute. For example, 1500 m at 1200 m
                    // distance followed by 1480 m at 1260 m gives -20 and 60.
                    float ascentDiff = currentSegment.getAltitude() - prevSegment.getAltitude();
                    float distanceDiff = Math.abs(currentSegment.getDistance() - prevSegment.getDistance());

                    ascentStats.setStartDistance(prevSegment.getDistance());
                    ascentStats.addStep(ascentDiff, distanceDiff);
                    ascentStats.updateHighest(currentSegment.getDistance());
                    ascentStats.updateLowest(currentSegment.getDistance());

                    if (routeListener != null) {
                        routeListener.onCountersChanged(ascentStats.getRunCount(), ascentStats.getLiftCount(), ascentStats.getRestCount());
                    }

                    if (segmentStatsListener != null) {
                        segmentStatsListener.onSegmentStatsChanged(ascentStats.getTotalDescent(), ascentStats.getTotalAscent(), ascentStats.getMaxSlope());
                    }

                    if (sensorTracker.isRunning()) {
                        sensorTracker.addAltitudeChange(ascentDiff);
                    }
                }

                // The segment values come from the stats just updated. For example, 5000 m total
                // with 1200 m uphill reports 3800 m downhill, and the rest time is elapsed time
                // minus descent and ascent time.
                sessionStats.addPoint(currentSegment, timestamp);
                // downhill and uphill distance and time of the track so far, and the rest time
                onSegmentData(getDistance() - getAscentDistance(), getAscentDistance(), sessionStats.getDescentTime(),
                        sessionStats.getAscentTime(), getElapsedTime() - sessionStats.getDescentTime() - sessionStats.getAscentTime());

                if (altitudeListener != null) {
                    altitudeListener.onCurrentAltitudeChanged(((AltitudePoint) recordedTrack.getAltitudePoints().getLast()).getAltitude());
                }

                // Clearing the pending time makes the next fix add its time since start to the
                // idle offset again.
                recordedTrack.setPendingTime(0L);
            } else if (!pushedUpPoint) {
                sessionStats.addIdleTime(recordedTrack.getIdleTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeChanged(long currentTime) {
        if (timeListener != null) {
            timeListener.onTimeChanged(currentTime);
        }
    }

    /**
     * Ignored while not recording, so range updates between sessions do not change the stored
     * minimum and maximum.
     */
    @Override
    public void onMaxAltitudeChanged(float altitude) {
        if (!isRecording()) {
            return;
        }

        try {
            measurement.setMaxAltitude(altitude);
            if (altitudeValuesListener != null) {
                altitudeValuesListener.onAltitudeValuesChanged(measurement.getAltitude(), measurement.getMinAltitude(), measurement.getMaxAltitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMinAltitudeChanged(float altitude) {
        if (!isRecording()) {
            return;
        }

        try {
            measurement.setMinAltitude(altitude);
            if (altitudeValuesListener != null) {
                altitudeValuesListener.onAltitudeValuesChanged(measurement.getAltitude(), measurement.getMinAltitude(), measurement.getMaxAltitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: provider off gives state 0, GPS altitude disabled in settings gives
     * 5, and otherwise the value is stored with state 2 unless it is the sentinel. The display
     * receives the raw argument and state 2 even for a sentinel. The value is synced only when
     * there is no usable barometer.
     */
    @Override
    public void onGpsAltitudeChanged(float altitude) {
        if (!isLocating()) {
            gpsAltitude = -9999.0;
            gpsState = 0;
            return;
        }

        if (!AppSettings.isGpsAltitudeEnabled(this)) {
            gpsAltitude = -9999.0;
            gpsState = 5;
            return;
        }

        if (altitude != -9999.0F) {
            gpsAltitude = altitude;
            gpsState = 2;
        }

        if (displayUpdater != null) {
            displayUpdater.showValues(altitude, networkAltitude, barometerAltitude);
            displayUpdater.showStates(2, networkState, barometerState);
        }

        if (gpsManager != null && !gpsManager.isAvailable()) {
            SyncManager.sendAltitude(gpsAltitude, false);
        }
    }

    /**
     * Being offline gives state 0 and disabled settings give 5, both with no display update; only
     * an enabled, online result is shown, with state 2.
     */
    @Override
    public void onNetworkAltitudeChanged(double altitude) {
        if (!AppUtils.isOnline(this)) {
            networkState = 0;
            networkAltitude = -9999.0;
            return;
        }

        if (AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this)) {
            networkAltitude = altitude;
            networkState = 2;
            if (displayUpdater != null) {
                displayUpdater.showValues(gpsAltitude, altitude, barometerAltitude);
                displayUpdater.showStates(gpsState, 2, barometerState);
            }
            return;
        }

        networkState = 5;
        networkAltitude = -9999.0;
    }

    /**
     * Stops location delivery, tells the location-state listener and shows GPS state 0 while
     * keeping the last altitude values on screen.
     */
    @Override
    public void onLocationServiceStopped() {
        if (locationManager != null) {
            locationManager.removeUpdates();
        }

        if (locationStateListener != null) {
            locationStateListener.onLocationServiceStopped();
        }

        if (displayUpdater != null) {
            gpsState = 0;
            displayUpdater.showValues(gpsAltitude, networkAltitude, barometerAltitude);
            displayUpdater.showStates(0, networkState, barometerState);
        }
    }

    /**
     * Re-requests network altitude only if a network value was held before and a fused location is
     * known; lastLocation is set only by the fused callback.
     */
    @Override
    public void onConnectivityRestored() {
        if (networkAltitude > -9999.0 && lastLocation != null
                && AppSettings.isLocationAltitudeEnabled(this) && AppSettings.isLocationInternetEnabled(this)) {
            if (networkManager != null) {
                networkManager.checkForAltitude(lastLocation);
            }
        }
    }

    /**
     * Asks for updates only when none are running; a pending fast-ride request then starts a run
     * once and is cleared.
     */
    @Override
    public void resumeLocationUpdates() {
        if (locationManager != null && !locationManager.isRequestingUpdates()) {
            locationManager.requestUpdates(true);
            if (fastRide) {
                resumeOrStart();
                fastRide = false;
            }
        }
    }

    @Override
    public void onAltitudeResult(double altitude, boolean isNetworkSensor) {
        // the last decimals mark the source of the value
        float altValue = (int) (100.0 * altitude) / 100.0F + (isNetworkSensor ? 0.001F : 0.002F);

        // Without a pressure sensor the barometer shows state 0, and disabled barometer settings
        // give 5; neither updates the display.
        boolean isEnabled = DeviceSensors.hasPressureSensor(this);
        if (!isEnabled) {
            barometerAltitude = -9999.0;
            barometerState = 0;

            return;
        }

        boolean isMeasurementEnabled = AppSettings.isBarometerAltitude(this) && AppSettings.isBarometerInternet(this);
        if (!isMeasurementEnabled) {
            barometerAltitude = -9999.0;
            barometerState = 5;

            return;
        }

        // Values below -100 or above 13000 are stored raw with state 6, without a display update
        // or sync.
        if (altitude < -100.0 || altitude > 13000.0) {
            barometerAltitude = altitude;
            barometerState = 6;

            return;
        }

        double value = altValue;
        this.barometerAltitude = value;
        // Network results get state 2 and local sensor readings state 4, in both display branches.
        barometerState = (isNetworkSensor) ? 2 : 4;

        if (displayUpdater != null) {
            if (!isNetworkSensor && gpsManager.isCalibrated()) {
                displayUpdater.showValues(gpsAltitude, networkAltitude, value);
                displayUpdater.showStates(gpsState, networkState, 4);
            } else {
                displayUpdater.showValues(gpsAltitude, networkAltitude, value);
                displayUpdater.showStates(gpsState, networkState, isNetworkSensor ? 2 : 4);
            }
        }

        SyncManager.sendAltitude(value, true);
    }

    /**
     * recording and the stored row change together here, and the row is written to the database on
     * the calling thread. sessionRecord must already be loaded, and inactive states use -1 as the
     * session id.
     */
    public void setRecordingState(boolean active, long sessionId) {
        recording = active;
        sessionRecord.setMeasuring(active);
        sessionRecord.setSessionId(sessionId);
        SkiDatabase.getInstance(this).upsertTrackingState(sessionRecord);
    }

    /**
     * Logs the values, sends them to the Analytics helper, and sends them to Firebase under
     * "save_db_events".
     */
    protected void sendAnalyticsEvent(String category, String name, String id, long value) {
        Log.d("FirebaseAnalytics", "send: \n" + category + "\n" + name + "\n" + id + "\n" + value);
        Analytics.getInstance(getApplicationContext()).sendEvent(category, name, id, value);

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        b.putLong(FirebaseAnalytics.Param.VALUE, value);
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("save_db_events", b);
    }

    /**
     * Set only by onFusedLocationChanged; returned to clients and reused for network altitude
     * checks when connectivity comes back.
     */
    private Location lastLocation;
    /**
     * Persisted tracking-state row: loaded in onCreate, reloaded by wasTrackingInterrupted and
     * written through setRecordingState.
     */
    private TrackingValuesBackup sessionRecord;
}
