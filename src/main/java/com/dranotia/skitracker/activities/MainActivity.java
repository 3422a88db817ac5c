package com.dranotia.skitracker.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.services.SkiService;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import app.altimeter.AppSettings;
import app.altimeter.LocationUtils;
import app.altimeter.SpecialOfferHelper;
import app.base.BaseActivity;
import app.dialogs.CheckboxMessageDialog;
import app.dialogs.FastRideStartDialog;
import app.dialogs.LocationSettingsDialog;
import app.dialogs.PowerSaverDialog;
import app.dialogs.ShareLocationDialog;
import app.dialogs.SportDialog;
import app.dialogs.StopFastRideDialog;
import app.enums.GpsStatus;
import app.history.BlankFragment;
import app.history.MapFragment;
import app.history.LeaderboardFragment;
import app.history.HistoryFragment;
import app.history.TrackerFragment;
import app.history2.LeaderboardSubmitter;
import app.model.ActivityLabel;
import app.model.DaySummary;
import app.model.MonthSummary;
import app.model.Session;
import app.model.TreeItem;
import app.dialogs.ItemInfoDialog;
import core.ConsentManager;
import app.theme.ThemeMode;
import app.types.SportType;
import app.core.GeoCoordinate;
import app.model.ActivityStats;
import callbacks.AutoStartListener;
import callbacks.DisplayUpdater;
import callbacks.LocationListener;
import callbacks.ResumeListener;
import callbacks.SegmentListener;
import callbacks.SessionSaveListener;
import callbacks.SignalListener;
import callbacks.StatsListener;
import callbacks.TrackListener;
import games.GamesClientHelper;
import listeners.ItemListener;

/**
 * The program's main screen: the tracker page (history, map and leaderboard pages join it in
 * their own issues; a BlankFragment holds each place until then) It starts and binds SkiService,
 * passes what the service reports on to TrackerFragment, and answers the fragments' questions
 * from the service and the settings.
 */
public class MainActivity extends BaseActivity implements ItemListener, StatsListener, SignalListener,
        AutoStartListener, SessionSaveListener, ResumeListener, SegmentListener, LocationListener, TrackListener,
        GamesClientHelper.Listener, DisplayUpdater {


    private static final int MENU_SETTINGS = 100;
    private static final int MENU_PROFILE = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cardsReady;
    private TrackerFragment trackerFragment;
    private MapFragment mapFragment;
    private LeaderboardFragment leaderboardFragment;
    private HistoryFragment historyFragment;
    private SkiService service;

    private boolean countdownRunning;
    private int countdownValue;
    private boolean autoPaused;
    private boolean locationDialogShown;
    /** The last segment report: downhill and uphill distance, downhill, uphill and rest time. */
    private double downhillDistance, uphillDistance;
    private long downhillTime, uphillTime;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SkiService.LocalBinder) binder).getService();
            service.setStatsListener(MainActivity.this);
            service.setSignalListener(MainActivity.this);
            service.setAutoStartListener(MainActivity.this);
            service.setSessionSaveListener(MainActivity.this);
            service.setResumeListener(MainActivity.this);
            service.setSegmentListener(MainActivity.this);
            service.setDisplayUpdater(MainActivity.this);
            if (LocationUtils.isLocationPermitted(MainActivity.this)) {
                service.startLocationUpdates();
            }
            service.setLocationListener(MainActivity.this);
            service.setTrackListener(MainActivity.this);
            refreshTracker();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWithFlags(savedInstanceState, 1 | 1024);
        setContentView(R.layout.activity_main);

        ViewPager pages = findViewById(R.id.main_pages);
        pages.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new MapFragment();
                }
                if (position == 2) {
                    return new HistoryFragment();
                }
                return position == 0 ? new TrackerFragment() : position == 3 ? new LeaderboardFragment() : new BlankFragment();
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof TrackerFragment) {
                    trackerFragment = (TrackerFragment) fragment;
                } else if (fragment instanceof LeaderboardFragment) {
                    leaderboardFragment = (LeaderboardFragment) fragment;
                }
                if (fragment instanceof MapFragment) {
                    mapFragment = (MapFragment) fragment;
                }
                if (fragment instanceof HistoryFragment) {
                    historyFragment = (HistoryFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
        // The pages keep their views: the map's track lines and the leaderboard's lists belong to them.
        pages.setOffscreenPageLimit(3);

        Intent intent = new Intent(this, SkiService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        // Inside the offer period the first start marks the offer for the startup screen, which opens
        // at each start until its "don't show on startup" box is ticked.
        if (SpecialOfferHelper.shouldShowSpecialOfferNotification(this)) {
            SpecialOfferHelper.markNotificationPerformed(this);
            SpecialOfferHelper.setDontShowSpecialOfferService(this);
        }
        if (SpecialOfferHelper.shouldShowSpecialOfferService(this)) {
            startActivity(new Intent(this, SpecialOfferActivity.class).putExtra("ON_STARTUP", true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the location settings: an automatic pause ends once the GPS is on again.
        if (autoPaused && service != null && service.isPaused() && LocationUtils.isGpsEnabled(this)) {
            autoPaused = false;
            service.resumeTracking();
        }
        // The service stopped a session after a restart without location permission: tell once.
        if (AppSettings.isSessionTerminatedDialogShown(this)) {
            AppSettings.setShowSessionTerminatedDialog(this, false);
            PowerSaverDialog dialog = new PowerSaverDialog();
            dialog.getArguments().putBoolean(PowerSaverDialog.keyShowTerminatedInfo, true);
            dialog.show(this);
        }
        refreshTracker();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unbindService(connection);
        service = null;
        super.onDestroy();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** Posted, so a refresh asked for while the cards are laid out runs after that layout. */
    private void refreshTracker() {
        handler.post(() -> {
            if (trackerFragment != null && trackerFragment.isAdded() && trackerFragment.getView() != null) {
                if (cardsReady) {
                    trackerFragment.setElapsedTime(getCardConfig());
                }
                trackerFragment.onDataChanged();
            }
        });
    }

    private void sendToService(String extra) {
        startService(new Intent(this, SkiService.class).putExtra(extra, true));
    }

    // Recording: the ready button

    public boolean isDataAvailable() {
        return service != null;
    }

    public boolean isTracking() {
        return service != null && service.isRecording();
    }

    public boolean isRecording() {
        return isTracking() && !service.isPaused();
    }

    public boolean isPaused() {
        return service != null && service.isPaused();
    }

    public void startRecording() {
        if (isPaused()) {
            autoPaused = false;
            service.resumeTracking();
        } else if (AppSettings.isFastRideEnabled(this)) {
            if (prefs().getBoolean("fast_ride_start_dialog_cbx", false)) {
                startCountdown();
            } else {
                FastRideStartDialog dialog = new FastRideStartDialog();
                dialog.setListener(this::startCountdown);
                dialog.show(getSupportFragmentManager(), "FastRideStartDialog");
            }
        } else {
            sendToService("start_measurement");
        }
        refreshTracker();
    }

    public void stopRecording() {
        if (service != null && service.isRunActive()) {
            service.finishRun();
            showFastRideResult();
        }
        stopAndSave();
        refreshTracker();
    }

    /** The service stops recording and saves the session (its autosave runs only while recording). */
    private void stopAndSave() {
        if (service != null && service.isRecording()) {
            service.stopRecording();
            service.saveSession();
        }
    }

    /** Stops and saves the session, then closes the app (location settings dialog, "quit"). */
    public void saveAndQuit() {
        stopAndSave();
        finish();
    }

    /** Pauses the session while the location is off; onResume ends the pause. */
    public void setAutoPaused(boolean paused) {
        autoPaused = paused;
        if (paused && isRecording()) {
            service.pauseTracking();
        }
    }

    // Fast ride: countdown, run, result

    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if (!countdownRunning) {
                return;
            }
            if (countdownValue > 0) {
                if (trackerFragment != null) {
                    trackerFragment.updateCountdown(countdownValue);
                }
                countdownValue--;
                handler.postDelayed(this, 1000);
            } else {
                countdownRunning = false;
                if (service != null) {
                    sendToService("start_measurement");
                    service.resumeOrStart();
                }
                refreshTracker();
            }
        }
    };

    private void startCountdown() {
        countdownValue = prefs().getBoolean("fast_ride_countdown", true) ? prefs().getInt("fast_ride_countdown_value", 10) : 0;
        countdownRunning = true;
        handler.post(countdownTick);
    }

    public boolean isCountdownRunning() {
        return countdownRunning;
    }

    public int getCountdownValue() {
        return countdownValue;
    }

    public void cancelCountdown() {
        countdownRunning = false;
        handler.removeCallbacks(countdownTick);
        refreshTracker();
    }

    private void showFastRideResult() {
        if (prefs().getBoolean("dont_show_stop_fast_ride_dialog", false)) {
            return;
        }
        float[] values = getFastRideStats();
        app.altimeter.UnitFormatter formatter = new app.altimeter.UnitFormatter(this);
        long seconds = getFastRideDuration() / 1000;
        String message = getString(R.string.fast_ride_stop_message,
                formatter.formatLongDistance(values != null ? values[0] : 0),
                String.format(java.util.Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60),
                formatter.formatSpeed(getFastRideSpeed()));
        Bundle args = new Bundle();
        args.putString("message", message);
        StopFastRideDialog dialog = new StopFastRideDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "StopFastRideDialog");
    }

    public float getFastRideSpeed() {
        return service != null ? service.getRunBestValue() : 0;
    }

    public float[] getFastRideStats() {
        return service != null ? service.getRunValues() : null;
    }

    public long getFastRideDuration() {
        return service != null ? service.getRunDuration() : 0;
    }

    // Values for the cards

    public double getCurrentAltitude() {
        return service != null ? service.getCurrentAltitude() : 0;
    }

    public double getLowestAltitude() {
        return service != null ? service.getMinAltitude() : 0;
    }

    public double getHighestAltitude() {
        return service != null ? service.getMaxAltitude() : 0;
    }

    public float[] getAltitudeSummary() {
        return new float[]{(float) getCurrentAltitude(), (float) getLowestAltitude(), (float) getHighestAltitude()};
    }

    /** GPS, network and barometer altitude states, as the card's three icons show them. */
    public int[] getAltitudeAccuracies() {
        return service != null ? new int[]{service.getGpsState(), service.getNetworkState(), service.getBarometerState()}
                : new int[]{0, 0, 0};
    }

    public float getTotalDistance() {
        return service != null ? (float) service.getDistance() : 0;
    }

    public double[] getLastLocation() {
        return service != null ? service.getCoordinates() : null;
    }

    /** The recorded track's positions, which the map page draws as a line. */
    public List<GeoCoordinate> getLaps() {
        List track = service != null ? service.getTrackPoints() : null;
        return track != null ? track : new LinkedList<>();
    }

    /** The recorded track's altitude points, which the map page shows in its elevation chart. */
    public LinkedList getTrackPoints() {
        return service != null ? service.getAltitudePoints() : null;
    }

    public GpsStatus getGpsStatus() {
        if (service != null) {
            return service.getGpsStatus();
        }
        return TrackerFragment.isLocationEnabled(this) ? GpsStatus.CONNECTING : GpsStatus.DISABLED;
    }

    public double getDownhillDistance() {
        return downhillDistance;
    }

    public double getUphillDistance() {
        return uphillDistance;
    }

    public long getDownhillTime() {
        return downhillTime;
    }

    public long getUphillTime() {
        return uphillTime;
    }

    public long getTotalTime() {
        return service != null ? service.getElapsedTime() : 0;
    }

    /** Lowest, highest and average slope; only the steepest is measured. */
    public int[] getSlopeValues() {
        return service != null ? new int[]{0, Math.round(service.getStatsValues()[2]), 0} : null;
    }

    public boolean isSlopeAvailable() {
        return service != null && service.getStatsValues()[2] != 0;
    }

    /** Current, highest and average speed. */
    public float[] getSpeedValues() {
        if (service == null) {
            return null;
        }
        float[] stats = service.getSpeedStats();
        return new float[]{stats[2], stats[0], stats[1]};
    }

    /** Total ascent, total descent and the altitude range. */
    public float[] getAltitudeChanges() {
        if (service == null) {
            return null;
        }
        float[] stats = service.getStatsValues();
        return new float[]{stats[1], stats[0], (float) (getHighestAltitude() - getLowestAltitude())};
    }

    /** The session's start time, which the altitude card waits 8 s after. */
    public long getCardConfig() {
        return service != null && service.isRecording() ? service.getStartTime() : 0;
    }

    /** The running session's id, 0 when none runs. */
    public long getCurrentRunDuration() {
        return isTracking() ? service.getSessionId() : 0;
    }

    public ActivityLabel getActivityLabel() {
        return service != null ? service.getSessionInfo() : null;
    }

    public void applyTheme(ThemeMode theme) {
        if (trackerFragment != null) {
            trackerFragment.applyTheme(theme);
        }
    }

    public void loadAds() {
        refreshBanner();
    }

    // Menu and dialogs

    public void openMenu() {
        if (getDrawerLayout() != null) {
            getDrawerLayout().openDrawer(GravityCompat.START);
        }
    }

    /**
     * The drawer also opens the screens that nothing else starts: Settings and My profile; Share and
     * More apps, which BaseActivity leaves to the app, share the app and open the maker's apps in the store.
     */
    @Override
    protected SparseArray buildSideMenuItems() {
        SparseArray items = super.buildSideMenuItems();
        items.put(MENU_SETTINGS, createSideMenuItem(R.drawable.ic_settings, R.string.settings));
        items.put(MENU_PROFILE, createSideMenuItem(R.drawable.ic_avatar_placeholder, R.string.my_profile));
        return items;
    }

    @Override
    protected void onSideMenuItemSelected(int itemId) {
        if (itemId == MENU_SETTINGS) {
            startActivityForResult(new Intent(this, SettingsActivity.class), MENU_SETTINGS);
        } else if (itemId == MENU_PROFILE) {
            startActivity(new Intent(this, MyProfileActivity.class));
        } else if (itemId == 1400) {
            shareApp(null);
        } else if (itemId == 1000) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_link))));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.base_unable_to_start, Toast.LENGTH_LONG).show();
            }
        }
        // BaseActivity answers its own items and closes the drawer.
        super.onSideMenuItemSelected(itemId);
    }

    /** The title picks the sport of the session. */
    public void onTitleClicked() {
        SportDialog dialog = new SportDialog(SportType.values()[prefs().getInt("activity_type", 0)]);
        dialog.setListener((sport, save) -> {
            prefs().edit().putInt("activity_type", sport.ordinal()).commit();
            if (isTracking()) {
                sendBroadcast(new Intent("com.dranotia.skitracker.ACTIVITY_TYPE_CHANGED").setPackage(getPackageName()));
            }
        });
        dialog.show(getSupportFragmentManager(), "SportDialog");
    }

    public void showInfoDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).create().show();
    }

    /** The options of a history item: show it, export it as GPX or delete it. */
    public void showHistoryOptions(final TreeItem item) {
        new AlertDialog.Builder(this).setItems(R.array.history_option_items, (dialog, which) -> {
            if (which == 0) {
                ItemInfoDialog.newInstance(item, this::openHistoryItem).show(getSupportFragmentManager(), "ItemInfoDialog");
            } else if (which == 1) {
                historyFragment.exportItem(item);
            } else {
                historyFragment.deleteItem(item);
            }
        }).create().show();
    }

    /** A session opens in its detail screen as its row's tap opens it; a month or day opens in the list. */
    private void openHistoryItem(TreeItem item) {
        if (item instanceof Session) {
            // The row's own tap hands the detail the row's picture, which the detail shows and shares.
            RecyclerView rows = historyFragment.getView().findViewById(R.id.recycler_view);
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(historyFragment.getAdapter().positionOf(item));
            if (row != null) {
                row.itemView.performClick();
            }
        } else if ((item instanceof MonthSummary || item instanceof DaySummary) && !item.isExpanded()) {
            item.toggleExpanded();
            historyFragment.getAdapter().onItemAction(item, true);
        }
    }

    /** The interstitial that the history page shows in place of the premium screen. */
    public ConsentManager getAdHelper() {
        return getAdManager();
    }

    /** The message is shown until its box "don't show this again" is ticked. */
    public void showCheckboxInfo(String message, String prefKey) {
        if (!prefs().getBoolean(prefKey, false) && getSupportFragmentManager().findFragmentByTag(prefKey) == null) {
            CheckboxMessageDialog.newInstance(message, prefKey).showNow(getSupportFragmentManager(), prefKey);
        }
    }

    /** Asks for the notification permission (API 33+); true when the request went out. */
    public boolean checkNotificationPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            return true;
        }
        return false;
    }

    // Results and permissions

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings returns a code when units, language, map, fonts, cards or the data changed.
        if (requestCode == MENU_SETTINGS && resultCode != RESULT_CANCELED) {
            recreate();
        }
        // The history page starts the GPX document picker through this activity.
        if (requestCode == 4567 && historyFragment != null) {
            historyFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 105) {
            // A cancelled photo leaves an empty file behind: remove it.
            String path = prefs().getString("photo_uri", null);
            if (resultCode != RESULT_OK && path != null) {
                new File(path).delete();
                prefs().edit().remove("photo_uri").commit();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && trackerFragment != null) {
            trackerFragment.takePhoto();
        }
        // Location granted from the map page: the service and the page's location cursor start again.
        if (requestCode == 678 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (service != null) {
                service.restartLocationUpdates();
            }
            if (mapFragment != null && mapFragment.isAdded()) {
                // Two transactions: the fragment library folds a detach and attach in one into no change.
                getSupportFragmentManager().beginTransaction().detach(mapFragment).commitNowAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().attach(mapFragment).commitNowAllowingStateLoss();
            }
        }
    }

    // What the service reports

    /**
     * The cards report ready on every later attach too (SummaryAdapter never resets its count),
     * and a refresh re-attaches them, so only the first report fills them.
     */
    @Override
    public void onItemsReady() {
        if (!cardsReady) {
            cardsReady = true;
            refreshTracker();
        }
    }

    @Override
    public void onElapsedTimeChanged(long elapsedTime) {
        refreshTracker();
    }

    @Override
    public void onGpsStatusChanged(final GpsStatus status) {
        runOnUiThread(() -> {
            if (trackerFragment != null) {
                trackerFragment.updateGpsStatusChanged(status);
            }
            // Location switched off while recording: offer to turn it on or to quit.
            if (status == GpsStatus.DISABLED && isTracking() && !locationDialogShown) {
                locationDialogShown = true;
                new LocationSettingsDialog().show(getSupportFragmentManager(), "LocationSettingsDialog");
            } else if (status != GpsStatus.DISABLED) {
                locationDialogShown = false;
            }
        });
    }

    @Override
    public void onAutoStartCancelled() {
        cancelCountdown();
    }

    @Override
    public void onAutoStartCountdown(int value) {
        countdownValue = value;
        runOnUiThread(() -> {
            if (trackerFragment != null) {
                trackerFragment.updateCountdown(value);
            }
        });
    }

    @Override
    public void onAutoStarted() {
        refreshTracker();
    }

    @Override
    public void onRunIdle() {
        refreshTracker();
    }

    @Override
    public void onSessionSaved() {
        refreshTracker();
        // Only a finished session's save sends its values: the minute's save of a running one does not.
        if (getGamesClientHelper().isSignedIn() && !isTracking()) {
            submitScores();
        }
    }

    // Leaderboard: Play Games sign-in and the saved sessions' best values

    public GamesClientHelper getGamesClientHelper() {
        return getGameHelperInstance();
    }

    /**
     * After sign-in the saved bests are sent once confirmed, and the page shows the player's boards
     * after that sending ("Not now" sends nothing: then once the dialog is gone).
     */
    @Override
    public void onSignInSucceeded() {
        boolean[] sending = {false};
        ShareLocationDialog dialog = new ShareLocationDialog();
        dialog.setListener(() -> {
            sending[0] = true;
            submitScores();
        });
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && !sending[0]) {
                refreshLeaderboard();
            }
        });
        dialog.show(getSupportFragmentManager(), "ShareLocationDialog");
    }

    private void submitScores() {
        LeaderboardSubmitter.submitAllWithCallback(getApplicationContext(), getGamesClientHelper(),
                () -> runOnUiThread(this::refreshLeaderboard));
    }

    private void refreshLeaderboard() {
        if (leaderboardFragment != null && leaderboardFragment.isAdded() && leaderboardFragment.getView() != null) {
            leaderboardFragment.refresh();
        }
    }

    @Override
    public void onResumed() {
        autoPaused = false;
        refreshTracker();
    }

    @Override
    public void onSegmentData(double first, double second, long third, long fourth, long fifth) {
        downhillDistance = first;
        uphillDistance = second;
        downhillTime = third;
        uphillTime = fourth;
        runOnUiThread(() -> {
            if (trackerFragment != null) {
                trackerFragment.updateDistanceAndTime(first, second, third, fourth, fifth);
            }
        });
    }

    @Override
    public void showValues(double gps, double network, double barometer) {
        if (trackerFragment != null) {
            trackerFragment.updateCompassData(gps, network, barometer);
        }
    }

    @Override
    public void showStates(int gps, int network, int barometer) {
        runOnUiThread(() -> {
            if (trackerFragment != null) {
                trackerFragment.updateAscentValues(gps, network, barometer);
            }
        });
    }

    @Override
    public void onPositionChanged(double latitude, double longitude) {
        runOnUiThread(() -> {
            if (mapFragment != null && mapFragment.isAdded()) {
                mapFragment.onLocationChanged(new ActivityStats(0, 0, 0, new GeoCoordinate(latitude, longitude), 0, 0, 0));
            }
        });
    }

    @Override
    public void onTrackPointAdded() {
        runOnUiThread(() -> {
            if (mapFragment != null && mapFragment.isAdded()) {
                mapFragment.followTrack(false);
            }
        });
    }
}
