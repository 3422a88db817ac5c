/*
 * Shows a dialog where the user turns five location and altitude inputs on or off, and shows a
 * live status row for altitude, barometer and speed. The caller pushes readings in through
 * updateAltitude, updateBarometer and updateSpeed. Each of these tints its row, writes the status
 * text, keeps the last good value and then calls refreshAllRows. refreshAllRows copies stored
 * AppSettings and radio state back into the checkboxes and corrects rows whose source is off.
 * Clicks persist AppSettings, open system settings screens when Wi‑Fi or GPS is off, and forward
 * each change to a SettingsListener. A short per-row lock stops incoming readings from overwriting
 * a row just after the user toggles it.
 */
package app.dialogs;

import com.dranotia.skitracker.R;
import util.AppUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.theme.ThemeMode;
import app.altimeter.AppSettings;
import app.altimeter.LocationUtils;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewStyler;

public class SensorSettingsDialog extends Dialog implements View.OnClickListener {


    private final TextView altitudeStatus;
    private final TextView speedStatus;
    private final TextView barometerStatus;
    private final TextView enableButton;
    private final TextView closeButton;
    private final TextView altitudeNote;

    private final ImageView altitudeIcon;
    private final ImageView barometerIcon;
    private final ImageView speedIcon;
    private final TextView altitudeTitle;
    private final TextView altitudeSubtitle;
    private final TextView barometerTitle;
    private final TextView barometerSubtitle;
    private final TextView speedTitle;
    private final TextView speedSubtitle;
    private final CheckBox speedCheck;
    private final CheckBox distanceCheck;
    private final CheckBox gpsCheck;
    private final CheckBox altitudeCheck;
    private final CheckBox barometerCheck;
    /**
     * Receives every toggle, enable-all and close event from onClick; it may be null, and each
     * call site checks for that before notifying.
     */
    private SettingsListener sportDialog;
    /**
     * Set only in the constructor when location permission is absent and never cleared, so from
     * then on updateAltitude always shows state 5 for this instance.
     */
    private boolean locationMissing = false;
    private final Context context;
    private final UnitFormatter unitFormatter;

    /**
     * Builds every view reference before anything reads them; the theme mode picks the dialog
     * style, the top container tint and the button text colour.
     */
    public SensorSettingsDialog(Context context, ThemeMode mode, final SettingsListener sportListener) {
        // The dialog style is chosen by mode: BLACK gets one style and every other mode shares the
        // second.
        super(context, (mode == ThemeMode.BLACK) ? 2131951622 : 2131951621);

        setContentView(2131492973);
        setCancelable(true);
        this.context = context;
        this.unitFormatter = new UnitFormatter(context);
        // In BLACK mode the top info container gets both its background and its border tinted with
        // the same colour.
        if (mode == ThemeMode.BLACK) {

            int indicatorColor = ContextCompat.getColor(getContext(), 2131099723);

            ViewStyler.tintBackground(findViewById(R.id.topInfoContainer), indicatorColor, true);
            ViewStyler.tintBorder(findViewById(R.id.topInfoContainer), indicatorColor, true);


        }

        enableButton = findViewById(R.id.btnEnableAll);

        enableButton.setOnClickListener(this);
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);


        // GOLD, BLACK and all remaining modes each give the two buttons their own text colour;
        // enable-all and close always share one colour.
        if (mode == ThemeMode.GOLD) {

            int color = ContextCompat.getColor(getContext(), 2131099769);
            enableButton.setTextColor(color);
            closeButton.setTextColor(color);


        } else if (mode == ThemeMode.BLACK) {

            int color = ContextCompat.getColor(getContext(), 2131099820);
            enableButton.setTextColor(color);
            closeButton.setTextColor(color);


        } else {

            int color = ContextCompat.getColor(getContext(), 2131099770);
            enableButton.setTextColor(color);
            closeButton.setTextColor(color);


        }

        gpsCheck = findViewById(R.id.checkGps);
        gpsCheck.setOnClickListener(this);
        altitudeCheck = findViewById(R.id.checkAltitude);
        altitudeCheck.setOnClickListener(this);
        barometerCheck = findViewById(R.id.checkBarometer);
        barometerCheck.setOnClickListener(this);
        speedCheck = findViewById(R.id.checkSpeed);
        speedCheck.setOnClickListener(this);
        distanceCheck = findViewById(R.id.checkDistance);
        distanceCheck.setOnClickListener(this);


        this.sportDialog = sportListener;

        altitudeIcon = findViewById(R.id.iconAltitude);
        barometerIcon = findViewById(R.id.iconBarometer);
        speedIcon = findViewById(R.id.iconSpeed);

        altitudeTitle = findViewById(R.id.titleAltitude);
        altitudeSubtitle = findViewById(R.id.subtitleAltitude);
        barometerTitle = findViewById(R.id.titleBarometer);
        barometerSubtitle = findViewById(R.id.subtitleBarometer);
        speedTitle = findViewById(R.id.titleSpeed);
        speedSubtitle = findViewById(R.id.subtitleSpeed);

        barometerStatus = findViewById(R.id.statusBarometer);
        speedStatus = findViewById(R.id.statusSpeed);
        altitudeStatus = findViewById(R.id.statusAltitude);
        altitudeNote = findViewById(R.id.txtAltNote);


        // updateAltitude(0, 3) runs before locationMissing is set, so if both altitude settings
        // are on it still takes the state-3 branch: it hides the two altitude checkboxes and shows
        // the note. refreshAllRows then marks the row as state 0, because permission is missing.
        if (!LocationUtils.isLocationPermitted(context)) {

            updateAltitude(0, 3);

            locationMissing = true;

        }

        // The three unit captions are built from the same full distance unit; refreshAllRows
        // rebuilds them so that a unit change shows on the next refresh.
        TextView barometerUnitText = findViewById(2131296600);
        barometerUnitText.setText(
                context.getString(
                        2131886388,
                        unitFormatter.getFullDistanceUnit()
                )
        );

        TextView speedUnitText = findViewById(2131296613);
        speedUnitText.setText(
                context.getString(
                        2131886389,
                        unitFormatter.getFullDistanceUnit()
                )
        );

        TextView altitudeUnitText = findViewById(2131296590);
        altitudeUnitText.setText(
                context.getString(
                        2131886387,
                        unitFormatter.getFullDistanceUnit()
                )
        );

    }

    /**
     * Runs on the main thread with a Wi‑Fi reading taken off it. Wi‑Fi off gives state 0. Wi‑Fi on
     * with speed or distance unchecked gives state 5. Otherwise the row keeps whatever updateSpeed
     * last wrote.
     */
    private void updateSpeedRow(boolean isOn) {
        if (!isOn) {
            setSpeedState(0);
            speedStatus.setText(getContext().getResources().getText(2131886398));
        } else if (!speedCheck.isChecked() || !distanceCheck.isChecked()) {
            setSpeedState(5);
            speedStatus.setText(getContext().getResources().getText(2131886383));
        }
    }


    /**
     * Single background thread used only to read Wi‑Fi state. dismiss shuts it down and show
     * replaces it, because a shut-down executor cannot be restarted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Reads Wi‑Fi on the executor thread, then posts the result to the main looper, because
     * updateSpeedRow touches views.
     */
    private void refreshWifiState() {
        final boolean isWifiOn = AppUtils.isWifiOn(getContext());
        new Handler(Looper.getMainLooper()).post(() -> updateSpeedRow(isWifiOn));
    }

    /**
     * Pending unlock handlers, one per row; a non-null timer means an unlock is already scheduled.
     */
    private Handler altitudeTimer;
    private Handler barometerTimer;
    private Handler speedTimer;
    /**
     * While a flag is true, the matching update method returns at once, so a reading that arrives
     * just after a user toggle cannot overwrite the row the toggle just set.
     */
    private boolean altitudeLocked = false;
    private boolean barometerLocked = false;
    private boolean speedLocked = false;

    /**
     * -9999 marks "no reading received yet". Click handlers compare against it to choose between
     * showing the cached value and showing state 1.
     */
    private float altitudeValue = -9999;
    private float barometerValue = -9999;
    private float speedValue = -9999;


    /**
     * Re-syncs every checkbox with stored settings and live radio state, then fixes rows whose
     * source is off. It runs after each update call and on show.
     */
    private void refreshAllRows() {
        // A box shows checked only when its stored setting is on and its radio is up;
        // barometerCheck needs GPS, and speed, gps and distance need Wi‑Fi. The stored setting
        // itself is left unchanged.
        altitudeCheck.setChecked(AppSettings.isBarometerAltitude(getContext()));
        barometerCheck.setChecked(AppSettings.isGpsAltitudeEnabled(getContext()) && LocationUtils.isGpsEnabled(getContext()));
        speedCheck.setChecked(AppSettings.isLocationAltitudeEnabled(getContext()) && AppUtils.isWifiOn(getContext()));
        gpsCheck.setChecked(AppSettings.isBarometerInternet(getContext()) && AppUtils.isWifiOn(getContext()));
        distanceCheck.setChecked(AppSettings.isLocationInternetEnabled(getContext()) && AppUtils.isWifiOn(getContext()));


        // GPS off forces state 0, GPS on with the setting off forces state 5, and otherwise the
        // barometer row keeps what updateBarometer wrote.
        if (!LocationUtils.isGpsEnabled(getContext())) {

            setBarometerState(0);
            barometerStatus.setText(getContext().getResources().getText(2131886398));

        } else if (!AppSettings.isGpsAltitudeEnabled(getContext())) {
            setBarometerState(5);
            barometerStatus.setText(getContext().getResources().getText(2131886383));

        }

        // After dismiss the executor is shut down, and execute would reject new work. The check
        // lets late readings still refresh the other rows.
        if (!executor.isShutdown()) {
            executor.execute(() -> refreshWifiState());
        }


        // No permission gives state 0. Only altitudeCheck checked gives state 4 with the cached
        // altitudeValue. Neither box, or only gpsCheck, gives state 5.
        if (!LocationUtils.isLocationPermitted(getContext())) {

            setAltitudeState(0);
            altitudeStatus.setText(getContext().getResources().getText(2131886398));

        } else if (!altitudeCheck.isChecked() || gpsCheck.isChecked()) {

            // With both altitude boxes checked, the row keeps the text and tint that
            // updateAltitude set.
            if (altitudeCheck.isChecked() && gpsCheck.isChecked()) {

            } else {

                setAltitudeState(5);
                altitudeStatus.setText(getContext().getResources().getText(2131886383));
            }

        } else {
            setAltitudeState(4);
            altitudeStatus.setText(getContext().getResources().getText(2131886396) + " " + unitFormatter.formatElevationOrDash(altitudeValue));
        }

        TextView barometerUnitText = findViewById(2131296600);
        barometerUnitText.setText(
                context.getString(
                        2131886388,
                        unitFormatter.getFullDistanceUnit()
                )
        );

        TextView speedUnitText = findViewById(2131296613);
        speedUnitText.setText(
                context.getString(
                        2131886389,
                        unitFormatter.getFullDistanceUnit()
                )
        );

        TextView altitudeUnitText = findViewById(2131296590);
        altitudeUnitText.setText(
                context.getString(
                        2131886387,
                        unitFormatter.getFullDistanceUnit()
                )
        );

    }

    /**
     * The altitude row tints its icon, title, subtitle and status together, so all four parts
     * always share one state colour.
     */
    private void setAltitudeState(int state) {

        tintIcon(altitudeIcon, state);

        tintText(altitudeTitle, state);
        tintText(altitudeSubtitle, state);
        tintText(altitudeStatus, state);
    }

    /**
     * Maps a row state to an icon colour. States 0 and 5 share one colour, 1 and 4 share another,
     * and 2 and 6 each have their own. Any other state, such as 3, leaves the icon untinted.
     */
    private void tintIcon(ImageView icon, int state) {
        // Clearing first is what makes an unmapped state show the icon without any tint, instead
        // of keeping the previous state's colour.
        icon.clearColorFilter();

        switch (state) {

            case 0: // Inactive / Off / Disabled
                icon.setColorFilter(context.getResources().getColor(2131099746));
                break;

            case 1: // Waiting / Loading
                icon.setColorFilter(context.getResources().getColor(2131099748));
                break;

            case 2: // Active / Data OK
                icon.setColorFilter(context.getResources().getColor(2131099745));
                break;

            case 4: // Warning / Low quality / Fallback
                icon.setColorFilter(context.getResources().getColor(2131099748));
                break;

            case 5: // Not enabled / Not available
                icon.setColorFilter(context.getResources().getColor(2131099746));
                break;

            case 6: // Outlier / Error
                icon.setColorFilter(context.getResources().getColor(2131099747));
                break;
        }

        icon.invalidate();
    }


    /**
     * Same state-to-colour table as tintIcon. For an unmapped state such as 3, the text keeps its
     * current colour, because there is nothing to clear.
     */
    private void tintText(TextView text, int state) {
        switch (state) {
            case 0:
                text.setTextColor(context.getResources().getColor(2131099746));
                break;
            case 1:
                text.setTextColor(context.getResources().getColor(2131099748));
                break;
            case 2:
                text.setTextColor(context.getResources().getColor(2131099745));
                break;
            case 4:
                text.setTextColor(context.getResources().getColor(2131099748));
                break;
            case 5:
                text.setTextColor(context.getResources().getColor(2131099746));
                break;
            case 6:
                text.setTextColor(context.getResources().getColor(2131099747));
                break;
        }
        text.invalidate();
    }

    private void setBarometerState(int state) {
        tintIcon(barometerIcon, state);
        tintText(barometerTitle, state);
        tintText(barometerSubtitle, state);
        tintText(barometerStatus, state);
    }

    /**
     * Tints the same four parts as the other row setters; the order here differs, but the result
     * does not depend on it.
     */
    private void setSpeedState(int state) {
        tintIcon(speedIcon, state);
        tintText(speedStatus, state);
        tintText(speedSubtitle, state);
        tintText(speedTitle, state);
    }


    /**
     * Locks the altitude row for 3000 ms from the first lock. A second call inside that window
     * sets the flag again but schedules no new timer, so the window is not extended.
     */
    private void lockAltitude() {
        altitudeLocked = true;

        // The Handler binds to the calling thread's looper, here the main thread from onClick, so
        // the unlock runs on the same thread that reads the flag.
        if (altitudeTimer == null) {
            altitudeTimer = new Handler();
            altitudeTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    altitudeLocked = false;
                    altitudeTimer = null;
                }
            }, 3000); // 3 seconds
        }
    }

    private void lockBarometer() {
        barometerLocked = true;

        if (barometerTimer == null) {
            barometerTimer = new Handler();
            barometerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    barometerLocked = false;
                    barometerTimer = null;
                }
            }, 3000);
        }
    }

    private void lockSpeed() {
        speedLocked = true;

        if (speedTimer == null) {
            speedTimer = new Handler();
            speedTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    speedLocked = false;
                    speedTimer = null;
                }
            }, 3000);
        }
    }

    /**
     * Stops the Wi‑Fi executor before closing; show creates a fresh one if the dialog is opened
     * again.
     */
    @Override
    public void dismiss() {

        executor.shutdown();
        super.dismiss();
    }

    /**
     * Applies a barometer reading and state, but only while the stored GPS-altitude setting is on;
     * otherwise the row shows state 5. Only state 2 shows and caches the value. State 6 has no
     * case here, so only the tint changes.
     */
    public void updateBarometer(float altitude, int state) {

        // Ignored while the row is locked after a user toggle, including the refreshAllRows at the
        // end.
        if (barometerLocked) return;

        if (AppSettings.isGpsAltitudeEnabled(getContext())) {
            setBarometerState(state);
            switch (state) {
                case 2:
                    barometerStatus.setText(
                            getContext().getResources().getText(2131886377)
                                    + " " + unitFormatter.formatElevationOrDash(altitude));
                    barometerValue = altitude;
                    break;
                case 1:
                    barometerStatus.setText(getContext().getResources().getText(2131886395));
                    break;
                case 0:
                case 3:
                    barometerStatus.setText(getContext().getResources().getText(2131886398));
                    break;
                case 5:
                    barometerStatus.setText(getContext().getResources().getText(2131886383));
                    break;

                case 4:
                    barometerStatus.setText(getContext().getResources().getText(2131886396));
                    break;
            }
        } else {
            setBarometerState(5);
            barometerStatus.setText(getContext().getResources().getText(2131886383));
        }
        // Re-syncs all rows afterwards, so the GPS check in refreshAllRows can still override what
        // was just written.
        refreshAllRows();
    }

    /**
     * Like updateBarometer, but it needs both the location-altitude and location-internet
     * settings. The value is formatted with the same elevation formatter and cached in speedValue
     * only for state 2.
     */
    public void updateSpeed(float speed, int state) {

        if (speedLocked) return;

        if (AppSettings.isLocationAltitudeEnabled(getContext()) && AppSettings.isLocationInternetEnabled(getContext())) {
            setSpeedState(state);
            switch (state) {
                case 2:
                    speedStatus.setText(getContext().getResources().getText(2131886377)
                            + " " + unitFormatter.formatElevationOrDash(speed));
                    speedValue = speed;
                    break;
                case 1:
                    speedStatus.setText(getContext().getResources().getText(2131886395));
                    break;
                case 0:
                case 3:
                    speedStatus.setText(getContext().getResources().getText(2131886398));
                    break;
                case 5:
                    speedStatus.setText(getContext().getResources().getText(2131886383));
                    break;

                case 4:
                    speedStatus.setText(getContext().getResources().getText(2131886396));
                    break;
            }
        } else {
            setSpeedState(5);
            speedStatus.setText(getContext().getResources().getText(2131886383));
        }
        refreshAllRows();
    }


    /**
     * Applies an altitude reading. Both altitude settings must be on and location must not have
     * been missing at construction. States 2 and 4 both show the formatted value and cache it;
     * state 6 swaps in a separate text without a value.
     */
    public void updateAltitude(float altitude, int state) {

        if (altitudeLocked) return;


        if (AppSettings.isBarometerAltitude(getContext()) && AppSettings.isBarometerInternet(getContext()) && !locationMissing) {

            setAltitudeState(state);

            // State 3 swaps the two altitude checkboxes for the note; every other state restores
            // them, so the note is visible only while state 3 is the latest.
            if (state == 3) {
                altitudeCheck.setVisibility(View.GONE);
                gpsCheck.setVisibility(View.GONE);
                altitudeNote.setVisibility(View.VISIBLE);
            } else {
                altitudeCheck.setVisibility(View.VISIBLE);
                gpsCheck.setVisibility(View.VISIBLE);
                altitudeNote.setVisibility(View.GONE);
            }
            switch (state) {
                case 2: // REAL VALUE
                    altitudeStatus.setText(getContext().getResources().getText(2131886377)
                            + " " + unitFormatter.formatElevationOrDash(altitude));
                    altitudeValue = altitude;
                    break;

                case 1: // WAITING FOR A VALUE
                    altitudeStatus.setText(getContext().getResources().getText(2131886395));
                    break;

                case 3: // SHOW MESSAGE ONLY
                case 0: // HIDDEN MESSAGE
                    altitudeStatus.setText(getContext().getResources().getText(2131886398));
                    break;

                case 5: // NOT AVAILABLE
                    altitudeStatus.setText(getContext().getResources().getText(2131886383));
                    break;

                case 6: // Wrong Data->Not Reliable
                    altitudeStatus.setText(getContext().getResources().getText(2131886587));
                    break;

                case 4: // SHOW ALTITUDE + EXPLANATION
                    altitudeStatus.setText(getContext().getResources().getText(2131886396)
                            + " " + unitFormatter.formatElevationOrDash(altitude));
                    altitudeValue = altitude;
                    break;
            }

        } else {
            setAltitudeState(5);
            altitudeStatus.setText(getContext().getResources().getText(2131886383));
        }

        refreshAllRows();

    }


    /**
     * CheckBox flips its checked state before this listener runs, so isChecked() here already
     * gives the new value the user chose.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Enable-all needs Wi‑Fi first and then GPS. Each missing radio opens its system settings
        // page and returns before any setting changes, so the user must press again once it is on.
        if (id == R.id.btnEnableAll) {

            if (!AppUtils.isWifiOn(getContext())) {

                Intent panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getContext().startActivity(panelIntent);


                return;

            }


            if (!LocationUtils.isGpsEnabled(getContext())) {

                Intent panelIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(panelIntent);


                return;

            }

            // The altitude row is set to waiting only when something is still off and permission
            // exists; without permission the row stays as refreshAllRows left it.
            if (!AppSettings.isBarometerAltitude(getContext()) || !AppSettings.isBarometerInternet(getContext())) {
                if (LocationUtils.isLocationPermitted(getContext())) {
                    setAltitudeState(1);
                    altitudeStatus.setText(getContext().getResources().getText(2131886395));
                }
            }

            if (!AppSettings.isGpsAltitudeEnabled(getContext())) {
                setBarometerState(1);
                barometerStatus.setText(getContext().getResources().getText(2131886395));
            }
            setSpeedState(1);
            speedStatus.setText(getContext().getResources().getText(2131886395));

            // Checks all five boxes and persists all five settings. The barometer and speed rows
            // are set to state 1 unconditionally, while their cached values stay as they were.
            altitudeCheck.setChecked(true);
            barometerCheck.setChecked(true);
            speedCheck.setChecked(true);
            gpsCheck.setChecked(true);
            distanceCheck.setChecked(true);

            AppSettings.setLocationInternet(getContext(), true);
            AppSettings.setLocationAltitude(getContext(), true);
            AppSettings.setGpsAltitude(getContext(), true);

            AppSettings.setBarometerAltitude(getContext(), true);
            AppSettings.setBarometerInternet(getContext(), true);


            // Notifies the listener of each individual toggle first and calls onEnableAll last.
            if (sportDialog != null) {
                sportDialog.onBarometerToggled(true);
                sportDialog.onGpsToggled(true);
                sportDialog.onAltitudeToggled(true);
                sportDialog.onSpeedToggled(true);
                sportDialog.onDistanceToggled(true);
                sportDialog.onEnableAll();
            }
        } else if (id == R.id.btnClose) {

            // The dialog is closed before onClose runs, so the listener sees it already dismissed.
            dismiss();

            if (sportDialog != null) {
                sportDialog.onClose();
            }

        } else if (id == R.id.checkBarometer) {

            // With GPS off the box is unchecked again and the location settings page opens;
            // nothing is sent to the listener.
            if (!LocationUtils.isGpsEnabled(getContext())) {
                barometerCheck.setChecked(false);
                AppSettings.setGpsAltitude(getContext(), true);

                Intent panelIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(panelIntent);

                return;
            }

            // Stores the new checkbox value before redrawing, because updateBarometer reads this
            // setting to decide between showing the value and state 5.
            AppSettings.setGpsAltitude(getContext(), barometerCheck.isChecked());


            // When turned on, a cached value is shown as state 2 at once; with no reading yet, the
            // row shows state 1. In both cases the row is then locked for 3 s.
            if (barometerCheck.isChecked()) {
                // updateBarometer runs before lockBarometer, because the lock would make it return
                // early.
                if (barometerValue != -9999) {
                    updateBarometer(barometerValue, 2);

                    lockBarometer();

                } else {
                    lockBarometer();
                    setBarometerState(1);
                    barometerStatus.setText(getContext().getResources().getText(2131886395));
                }
            } else {
                setBarometerState(5);
                barometerStatus.setText(getContext().getResources().getText(2131886383));
            }


            if (sportDialog != null) {
                sportDialog.onBarometerToggled(barometerCheck.isChecked());
            }

        } else if (id == R.id.checkSpeed) {

            // Wi‑Fi is checked before GPS; each missing radio reverts the box and opens its own
            // settings page.
            if (!AppUtils.isWifiOn(getContext())) {

                speedCheck.setChecked(false);

                Intent panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getContext().startActivity(panelIntent);

                return;
            }

            if (!LocationUtils.isGpsEnabled(getContext())) {
                speedCheck.setChecked(false);

                Intent panelIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(panelIntent);

                return;
            }


            // Only the speed half is stored here; distance is stored by its own click, and
            // updateSpeed needs both.
            AppSettings.setLocationAltitude(getContext(), speedCheck.isChecked());


            // The speed row shows data only when both the speed and distance boxes are checked;
            // either one unchecked gives state 5 without a lock.
            if (distanceCheck.isChecked() && speedCheck.isChecked()) {
                if (speedValue != -9999) {
                    updateSpeed(speedValue, 2);
                    lockSpeed();
                } else {
                    lockSpeed();
                    setSpeedState(1);
                    speedStatus.setText(getContext().getResources().getText(2131886395));
                }
            } else {
                setSpeedState(5);
                speedStatus.setText(getContext().getResources().getText(2131886383));
            }

            if (sportDialog != null) {
                sportDialog.onSpeedToggled(speedCheck.isChecked());
            }

        } else if (id == R.id.checkAltitude) {
            // The row is pre-tinted from gpsCheck alone, and the steps below replace it when
            // altitudeCheck is on.
            if (gpsCheck.isChecked()) {
                setAltitudeState(1);
                altitudeStatus.setText(getContext().getResources().getText(2131886395));
            } else {
                setAltitudeState(5);
                altitudeStatus.setText(getContext().getResources().getText(2131886383));

            }


            AppSettings.setBarometerAltitude(getContext(), altitudeCheck.isChecked());

            if (altitudeCheck.isChecked()) {
                if (altitudeValue != -9999) {

                    // Only values strictly between -100 and 13000 count as plausible. For example,
                    // 250 is shown as state 2, while 14000 or -150 becomes state 6, the
                    // not-reliable text.
                    if (altitudeValue < 13000 && altitudeValue > -100) {
                        updateAltitude(altitudeValue, 2);
                    } else {
                        updateAltitude(altitudeValue, 6);
                    }
                    lockAltitude();
                } else {

                    lockAltitude();
                    setAltitudeState(1);
                    altitudeStatus.setText(getContext().getResources().getText(2131886395));
                }
            } else {
                setAltitudeState(5);
                altitudeStatus.setText(getContext().getResources().getText(2131886383));
            }

            if (sportDialog != null) {
                sportDialog.onAltitudeToggled(altitudeCheck.isChecked());
            }

        } else if (id == R.id.checkGps) {

            // The row is tinted from the new box states before the Wi‑Fi check, so a return on
            // missing Wi‑Fi leaves this tint in place even though the box is reverted.
            if (gpsCheck.isChecked() && altitudeCheck.isChecked()) {
                setAltitudeState(1);
                altitudeStatus.setText(getContext().getResources().getText(2131886395));
            } else {
                setAltitudeState(5);
                altitudeStatus.setText(getContext().getResources().getText(2131886383));
            }


            if (!AppUtils.isWifiOn(getContext())) {

                gpsCheck.setChecked(false);

                Intent panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getContext().startActivity(panelIntent);

                return;
            }
            // Stores the barometer-internet setting, which updateAltitude also requires, before it
            // redraws.
            AppSettings.setBarometerInternet(getContext(), gpsCheck.isChecked());
            // Same cached-value and plausible-range handling as the altitude checkbox, followed by
            // a 3 s lock.
            if (gpsCheck.isChecked()) {
                if (altitudeValue != -9999) {
                    if (altitudeValue < 13000 && altitudeValue > -100) {
                        updateAltitude(altitudeValue, 2);
                    } else {
                        updateAltitude(altitudeValue, 6);
                    }
                    lockAltitude();
                } else {

                    lockAltitude();
                    setAltitudeState(1);
                    altitudeStatus.setText(getContext().getResources().getText(2131886395));
                }
            } else {
                setAltitudeState(5);
                altitudeStatus.setText(getContext().getResources().getText(2131886383));
            }
            if (sportDialog != null) {
                sportDialog.onGpsToggled(gpsCheck.isChecked());
            }
        } else if (id == R.id.checkDistance) {
            // As in the gps branch, the row is tinted before the Wi‑Fi check; with Wi‑Fi off, the
            // box is reverted and the settings page opens.
            if (distanceCheck.isChecked() && speedCheck.isChecked()) {
                setSpeedState(1);
                speedStatus.setText(getContext().getResources().getText(2131886395));
            } else {
                setSpeedState(5);
                speedStatus.setText(getContext().getResources().getText(2131886383));
            }

            if (!AppUtils.isWifiOn(getContext())) {

                distanceCheck.setChecked(false);

                Intent panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                getContext().startActivity(panelIntent);

                return;
            }

            AppSettings.setLocationInternet(getContext(), distanceCheck.isChecked());
            // Turning distance on shows the cached speed even if speedCheck is off, but
            // updateSpeed then checks both stored settings and falls back to state 5 if either is
            // off.
            if (distanceCheck.isChecked()) {
                if (speedValue != -9999) {
                    updateSpeed(speedValue, 2);
                    lockSpeed();
                } else {
                    lockSpeed();
                    setSpeedState(1);
                    speedStatus.setText(getContext().getResources().getText(2131886395));
                }
            } else {
                setSpeedState(5);
                speedStatus.setText(getContext().getResources().getText(2131886383));
            }
            if (sportDialog != null) {
                sportDialog.onDistanceToggled(distanceCheck.isChecked());
            }
        }
    }

    /**
     * Callbacks for the host. Each toggle passes the box's new checked state; onEnableAll and
     * onClose mark the two buttons.
     */
    public interface SettingsListener {
        void onGpsToggled(boolean checked);

        void onAltitudeToggled(boolean checked);

        void onBarometerToggled(boolean checked);

        void onSpeedToggled(boolean checked);

        void onDistanceToggled(boolean checked);

        void onEnableAll();

        void onClose();
    }

    /**
     * Recreates the executor if an earlier dismiss shut it down, then shows the dialog and syncs
     * every row to the current settings and radios.
     */
    @Override
    public void show() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        super.show();
        // The refresh runs after super.show(), so the checkboxes reflect radio changes made while
        // the dialog was hidden, for example in a settings page it opened.
        refreshAllRows();
    }

}
