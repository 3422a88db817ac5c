/*
 * Settings screen that reads and writes preference values through checkboxes, radio lists and
 * single-choice dialogs, and runs database export, database import, GPX import and link-download
 * import with their progress and result dialogs. initViews, called once from onCreate, binds each
 * control to its stored value and listener. onResume reapplies the theme through applyTheme and
 * restarts keep-screen-on and dimming. Changes are reported to the starting activity through
 * setResultCodeIfLower, which keeps the smallest code set so far. Background work runs in
 * AsyncTask subclasses or single-thread executors, and results come back on the UI thread to
 * update either the shared loadingDialog or the download statusDialog.
 */
package com.dranotia.skitracker.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dranotia.skitracker.R;
import app.base.BaseActivity;

import app.filter.RadioListAdapter;

import app.altimeter.AppSettings;
import altimeter.FileHelper;
import altimeter.SessionImporter;
import app.altimeter.UnitFormatter;
import app.altimeter.ViewStyler;

import app.settings.DistanceFormatter;
import app.theme.ThemeMode;
import app.units.UnitSystem;

import app.db.SkiDatabase;
import app.db.SkiDatabase.ImportResult;

import app.dialogs.CountdownPickerDialog;
import app.dialogs.DistanceInputDialog;
import app.dialogs.ImportProgressDialog;
import app.dialogs.InfoDialogFragment;

import io.CorruptedEntry;

import app.listeners.CountdownListener;

import app.model.ExportResult;
import app.model.MapRoute;
import app.model.RouteValidation;

import network.LinkDownloader;
import app.importer.TrainingImporter;

import util.AppUtils;

import com.dranotia.skitracker.SkiApp;
import com.dranotia.skitracker.views.NonScrollableListView;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements the countdown picker callback (onCountdownValueChanged), the download state callback
 * (onStateChange) and the progress dialog callback type. This instance is passed as the listener
 * to CountdownPickerDialog and to LinkDownloader.
 */
public class SettingsActivity extends BaseActivity implements CountdownListener, LinkDownloader.StateListener, ImportProgressDialog.ProgressCallback {
    /**
     * The first three codes come back to onRequestPermissionsResult and the last two to
     * onActivityResult. Both methods branch on them, so they must stay distinct from each other
     * and from the literal 8978 that launchCreateDocument uses.
     */
    private final int REQUEST_WRITE_STORAGE_EXPORT           = 5234;
    private final int REQUEST_READ_STORAGE_IMPORT_DB         = 5235;
    private final int REQUEST_READ_STORAGE_IMPORT_GPX        = 5236;
    private final int REQUEST_PICK_DB                        = 8974;
    private final int REQUEST_PICK_GPX                       = 8975;

    private TextView themeText;
    /**
     * Result code reported to the starting activity. -1 is treated as nothing set yet; after that,
     * setResultCodeIfLower replaces it only with a smaller code.
     */
    private int resultCode = -1;
    private UnitFormatter unitFormatter;
    private Toolbar toolbar;
    private RadioListAdapter slopeUnitsAdapter;
    private RadioListAdapter unitsAdapter;
    private View repetitionRow;
    private View speedRow;
    private TextView notificationTypeText;
    private TextView repetitionText;
    private TextView speedText;
    /**
     * Counts taps on the label that reveals the download-link row. It lives in this instance only,
     * so a restart begins again from zero.
     */
    private int debugTapCount = 0;
    /**
     * Created anew for each confirmed link in showDownloadLinkDialog, and shut down right after
     * its one task is submitted.
     */
    private ExecutorService executor;
    private Runnable downloadTask;
    private Future downloadFuture;
    /**
     * Progress dialog for link downloads and the imports they start. It is null whenever nothing
     * is shown, because showStatusDialog creates it only when null and dismissStatusDialog clears
     * it.
     */
    private ImportProgressDialog statusDialog;
    /**
     * Checked in onResume: when true, the status dialog is marked DONE and dismissed, and the flag
     * is reset so this happens once.
     */
    private boolean pendingDownloadDone = false;
    private View countdownRow;
    private View fastRideRow;
    private TextView countdownValueText;
    private View shareStyleRow;

    public SettingsActivity() {
    }

    /**
     * Walks the view tree depth first and gives the same listener to every descendant and then to
     * the view itself. A tap anywhere inside a row therefore reaches one handler, which tells rows
     * apart by view id. A view that is not a ViewGroup only gets the listener.
     */
    private void setClickListenerRecursively(View view, View.OnClickListener listener) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListenerRecursively(group.getChildAt(i), listener);
            }
        }
        view.setOnClickListener(listener);
    }

    /**
     * Fills the notification summary rows from stored values. The type label is always set. When
     * the type is 0, the repetition and speed rows are hidden and the method returns before
     * reading the repetition. Any other type shows both rows, with the repetition label and the
     * interval text formatted for the metric or imperial system.
     */
    private void updateNotificationViews() {
        // The unit system comes from the "units" key of the default preferences (0 is metric,
        // anything else imperial), while the notification keys are read from
        // AppUtils.getPreferences.
        UnitSystem unitSystem = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        SharedPreferences preferences = AppUtils.getPreferences(this);
        int type = preferences.getInt("notification_type", 0);
        String[] notificationTypes = getResources().getStringArray(2130903065);
        // The stored type is mapped through NotificationType before indexing the label array.
        // showNotificationTypeDialog uses the same mapping for its checked item, so the label and
        // the dialog agree.
        notificationTypeText.setText(notificationTypes[DistanceFormatter.NotificationType.fromIndex(type).getIndex()]);
        if (type == 0) {
            repetitionRow.setVisibility(View.GONE);
            speedRow.setVisibility(View.GONE);
            return;
        }
        int repetition = preferences.getInt("notification_repetition", 0);
        speedRow.setVisibility(View.VISIBLE);
        repetitionRow.setVisibility(View.VISIBLE);
        String[] repetitions = getResources().getStringArray(2130903064);
        repetitionText.setText(repetitions[DistanceFormatter.Repetition.fromIndex(repetition).getIndex()]);
        speedText.setText(DistanceFormatter.formatInterval(this, unitSystem, true));
    }

    /**
     * Returns the first ImageButton child of the toolbar, which tintToolbarIcon treats as the
     * navigation button. Returns null when the toolbar has no such child.
     */
    private ImageButton findToolbarImageButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Tints that button with the given color resource, and does nothing if findToolbarImageButton
     * returns null.
     */
    private void tintToolbarIcon(int colorResId) {
        ImageButton navigationButton = findToolbarImageButton(this.toolbar);
        if (navigationButton != null) {
            navigationButton.setColorFilter(ContextCompat.getColor(this, colorResId));
        }
    }

    /**
     * Each control is set from its stored value before its listener is attached. Restoring the
     * initial state therefore fires no listener, writes no preference and changes no result code.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(2131297460);
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(2131231008);
        // The navigation icon goes to onBackPressed, the same path as the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(2131886978));
        }

        // prefs is the default SharedPreferences. Most listeners below write to it with commit,
        // which finishes the write before the next line runs.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final NonScrollableListView slopeUnitsListView = (NonScrollableListView) findViewById(2131297365);
        ArrayList<String> units = new ArrayList<>();
        units.add(getString(2131887018));
        units.add(getString(2131887019));
        slopeUnitsAdapter = new RadioListAdapter(this, units);
        slopeUnitsListView.setAdapter(slopeUnitsAdapter);
        // The stored index selects the radio row directly, so it must be 0 or 1 to match the two
        // rows added above.
        slopeUnitsAdapter.setCheckedPosition(prefs.getInt("slope_units", 0));
        slopeUnitsListView.setOnItemClickListener((parent, view, position, id) -> {
            slopeUnitsAdapter.setCheckedPosition(position);
            SharedPreferences.Editor editor = prefs.edit();
            // This handler stores only 0 or 1: position 0 writes 0, and any other position writes
            // 1.
            if (position == 0) {
                editor.putInt("slope_units", 0);
                editor.commit();
            } else {
                editor.putInt("slope_units", 1);
                editor.commit();
            }

            // After a language change the handler asks for 8 instead of 5. Either way, a code 3
            // already stored by a language pick in this instance is kept, because only smaller
            // codes replace the current one.
            if (languageChanged) {
                setResultCodeIfLower(8);
            } else {
                setResultCodeIfLower(5);
            }
        });

        final NonScrollableListView unitsListView = (NonScrollableListView) findViewById(2131297490);
        ArrayList<String> unitSystems = new ArrayList<>();
        unitSystems.add(getString(2131886713));
        unitSystems.add(getString(2131886565));
        unitsAdapter = new RadioListAdapter(this, unitSystems);
        unitsListView.setAdapter(unitsAdapter);
        unitsAdapter.setCheckedPosition(prefs.getInt("units", 0));
        // Same pattern as the slope units list, plus refreshNotificationViews. That call redraws
        // the speed interval in the new unit system and pushes the units value to a connected
        // wearable.
        unitsListView.setOnItemClickListener((parent, view, position, id) -> {
            unitsAdapter.setCheckedPosition(position);
            SharedPreferences.Editor editor = prefs.edit();
            if (position == 0) {
                editor.putInt("units", 0);
                editor.commit();
            } else {
                editor.putInt("units", 1);
                editor.commit();
            }

            if (languageChanged) {
                setResultCodeIfLower(8);
            } else {
                setResultCodeIfLower(5);
            }

            refreshNotificationViews();
        });

        // Three views share themeClickListener, so a tap on the row background, on the row or on
        // its value text opens the same theme dialog.
        final View background = findViewById(2131297444);
        final View themeRow = findViewById(2131297446);
        themeText = (TextView) findViewById(2131297445);
        background.setOnClickListener(themeClickListener);
        themeRow.setOnClickListener(themeClickListener);
        themeText.setOnClickListener(themeClickListener);
        languageTitle = (TextView) findViewById(2131296821);
        languageText = (TextView) findViewById(2131296820);
        languageRow = findViewById(2131296819);
        languageRow.setOnClickListener(languageClickListener);
        // Finds the position of the current language code in the code array; with no match the
        // position stays 0. The same position indexes the names array, so both arrays must list
        // languages in the same order.
        String[] languages = getResources().getStringArray(2130903057);
        int selected = 0;
        for (int i = 0; i < languages.length; i++) {
            String lang = AppUtils.getLanguage(this);
            if (languages[i].equals(lang)) {
                selected = i;
                break;
            }
        }
        String[] languageNames = getResources().getStringArray(2130903056);
        languageText.setText(languageNames[selected]);
        mapTypeTitle = (TextView) findViewById(2131296912);
        mapTypeText = (TextView) findViewById(2131296902);
        mapTypeRow = findViewById(2131296898);
        mapTypeRow.setOnClickListener(mapTypeClickListener);
        mapStyleTitle = (TextView) findViewById(2131296911);
        mapStyleText = (TextView) findViewById(2131296910);
        mapStyleRow = findViewById(2131296909);
        mapStyleRow.setOnClickListener(mapStyleClickListener);
        fontSizeTitle = (TextView) findViewById(2131296694);
        fontSizeText = (TextView) findViewById(2131296693);
        fontSizeRow = findViewById(2131296692);
        fontSizeRow.setOnClickListener(fontSizeClickListener);
        // Values 0 and 1 get their own labels and any other value gets the third. This matches the
        // labels that showFontSizeDialog sets for positions 0 to 2.
        if (AppSettings.getFontSize(this) == 0) {
            fontSizeText.setText(getString(2131886469));
        } else if (AppSettings.getFontSize(this) == 1) {
            fontSizeText.setText(getString(2131886468));
        } else {
            fontSizeText.setText(getString(2131886471));
        }
        // Map type 0 is the only type that shows the map style row. showMapTypeDialog applies the
        // same rule when the type changes.
        if (AppSettings.getMapType(this) == 0) {
            mapTypeText.setText(getString(2131886663));
            mapStyleRow.setVisibility(View.VISIBLE);
        } else {
            mapTypeText.setText(getString(2131886667));
            mapStyleRow.setVisibility(View.GONE);
        }
        // Map styles 0 to 2 get their own labels and every other value falls to the fourth.
        // showMapStyleDialog picks the same label for each position.
        if (AppSettings.getMapStyle(this) == 0) {
            mapStyleText.setText(getString(2131886671));
        } else if (AppSettings.getMapStyle(this) == 1) {
            mapStyleText.setText(getString(2131886673));
        } else if (AppSettings.getMapStyle(this) == 2) {
            mapStyleText.setText(getString(2131886672));
        } else {
            mapStyleText.setText(getString(2131886670));
        }
        notificationTimeText = (TextView) findViewById(2131297009);
        notificationTimeRow = findViewById(2131297008);
        notificationTimeRow.setOnClickListener(notificationTimeClickListener);
        // The stored notification time is used directly as an index into the string array, so it
        // must be a valid position in that array.
        notificationTimeText.setText(getResources().getStringArray(2130903066)[AppSettings.getNotificationTimeSettings(this)]);
        CheckBox avgCheckbox = (CheckBox) findViewById(2131296431);
        avgCheckbox.setChecked(prefs.getBoolean("avg_without_rest", false));
        // This listener and the other checkbox listeners below are attached after setChecked, so
        // restoring the stored state does not write it back.
        avgCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor.putBoolean("avg_without_rest", isChecked);
            editor.commit();
        });

        CheckBox showRunsLiftsCheckbox = (CheckBox) findViewById(2131297295);
        showRunsLiftsCheckbox.setChecked(prefs.getBoolean("show_runs_lifts_on_cards", false));
        showRunsLiftsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor.putBoolean("show_runs_lifts_on_cards", isChecked);
            editor.commit();

            // Asks for 11, which is kept only if no smaller code has been set.
            setResultCodeIfLower(11);
        });

        // When this boolean resource is true, the three views are hidden and their checkbox is
        // never wired. Otherwise the checkbox reads and writes its key through
        // AppUtils.getPreferences, with a default of true.
        if (getResources().getBoolean(2131034118)) {
            findViewById(2131297238).setVisibility(View.GONE);
            findViewById(2131297239).setVisibility(View.GONE);
            findViewById(2131297237).setVisibility(View.GONE);
        } else {
            CheckBox leaderboardShareCheckbox = (CheckBox) findViewById(2131297236);
            boolean isShared = AppUtils.getPreferences(this).getBoolean("share_location_in_leaderboard", true);
            leaderboardShareCheckbox.setChecked(isShared);
            leaderboardShareCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = AppUtils.getPreferences(SettingsActivity.this).edit();
                editor.putBoolean("share_location_in_leaderboard", isChecked);
                editor.commit();
            });
        }
        // The export, database import and GPX import rows each open a confirmation dialog. The
        // storage permission is checked later along each path.
        LinearLayout layout = (LinearLayout) findViewById(2131296562);
        layout.setOnClickListener(v -> showExportDataDialog());
        LinearLayout layout2 = (LinearLayout) findViewById(2131296565);
        layout2.setOnClickListener(v -> showDbImportDialog());
        LinearLayout layout3 = (LinearLayout) findViewById(2131296709);
        layout3.setOnClickListener(v -> showGpxImportDialog());
        // The download-link row needs a connection. When offline, a no-internet dialog is shown
        // instead of the link dialog.
        LinearLayout layout4 = (LinearLayout) findViewById(2131297169);
        layout4.setOnClickListener(v -> {
            if (AppUtils.isOnline(SettingsActivity.this)) {
                showDownloadLinkDialog();
            } else {
                AppUtils.showNoInternetDialog(SettingsActivity.this);
            }
        });
        TextView t = (TextView) findViewById(2131296568);
        // Tapping this label five times reveals the download link option
        t.setOnClickListener(v -> {
            debugTapCount++;
            // Only the fifth tap shows the row; later taps push the count past 5 and change
            // nothing.
            if (debugTapCount == 5) {
                layout4.setVisibility(View.VISIBLE);
            }
        });


        // The row opens showGpsEnergyDialog, which refreshes this label after a choice.
        locationModeText = (TextView) findViewById(2131296886);
        updateLocationModeText();
        findViewById(2131296885).setOnClickListener(v -> showGpsEnergyDialog());

        countdownRow = findViewById(2131296670);
        fastRideRow = findViewById(2131296668);
        countdownValueText = (TextView) findViewById(2131296671);
        // Shows the stored countdown, with a default of 10, followed by a unit string.
        // onCountdownValueChanged rewrites the text in the same format when the picker reports a
        // new value.
        countdownValueText.setText(String.format(Locale.getDefault(), "%d %s",
                prefs.getInt("fast_ride_countdown_value", 10), getString(2131886939)));

        CheckBox cbFastRideCountdown = (CheckBox) findViewById(2131296667);
        cbFastRideCountdown.setChecked(prefs.getBoolean("fast_ride_countdown", true));
        // This step sets the countdown row from the checkbox alone. updateFastRideViews, called
        // below, then hides the row again when fast ride is disabled.
        if (cbFastRideCountdown.isChecked()) {
            countdownRow.setVisibility(View.VISIBLE);
        } else {
            countdownRow.setVisibility(View.GONE);
        }
        // Toggling the countdown stores the flag and shows or hides the countdown row.
        cbFastRideCountdown.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("fast_ride_countdown", isChecked);
            editor.commit();
            if (isChecked) {
                countdownRow.setVisibility(View.VISIBLE);
            } else {
                countdownRow.setVisibility(View.GONE);
            }
        });

        CheckBox cbEnableFastRide = (CheckBox) findViewById(2131296672);
        cbEnableFastRide.setChecked(AppSettings.isFastRideEnabled(this));
        // Toggling fast ride reports 8 after a language change and 11 otherwise. It then reruns
        // updateFastRideViews to show or hide both rows.
        cbEnableFastRide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setFastRideEnabled(SettingsActivity.this, isChecked);
            if (languageChanged) {
                setResultCodeIfLower(8);
            } else {
                setResultCodeIfLower(11);
            }
            updateFastRideViews();
        });

        countdownRow.setOnClickListener(v -> showCountdownPicker());

        updateFastRideViews();

        // The extra-info checkboxes are bound only for premium users. Otherwise their container is
        // hidden and none of these listeners exist, so the stored values are left as they are.
        LinearLayout layoutAdditionalInfo = (LinearLayout) findViewById(2131297047);
        if (AppSettings.isPremium(this)) {
            layoutAdditionalInfo.setVisibility(View.VISIBLE);
            CheckBox chckBoxAltitude = (CheckBox) findViewById(2131296584);
            chckBoxAltitude.setChecked(prefs.getBoolean("add_altitude", true));
            chckBoxAltitude.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_altitude", isChecked);
                editor.commit();
            });
            CheckBox chckBoxGpsCoordinates = (CheckBox) findViewById(2131296585);
            chckBoxGpsCoordinates.setChecked(prefs.getBoolean("add_gps_coordinates", true));
            chckBoxGpsCoordinates.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_gps_coordinates", isChecked);
                editor.commit();
            });
            CheckBox chckBoxGpsLocation = (CheckBox) findViewById(2131296586);
            chckBoxGpsLocation.setChecked(prefs.getBoolean("add_location", true));
            chckBoxGpsLocation.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_location", isChecked);
                editor.commit();
            });

            CheckBox chckMaxSpeed = (CheckBox) findViewById(2131296587);
            chckMaxSpeed.setChecked(prefs.getBoolean("add_max_speed", false));
            chckMaxSpeed.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                editor.putBoolean("add_max_speed", isChecked);
                editor.commit();
            });
        } else {
            layoutAdditionalInfo.setVisibility(View.GONE);
        }
        // Toggling acts at once through the window flag, in addition to the delayed re-apply that
        // onResume performs.
        CheckBox keepOnCheckbox = (CheckBox) findViewById(2131297214);
        keepOnCheckbox.setChecked(prefs.getBoolean("keep_screen_on", false));
        keepOnCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor.putBoolean("keep_screen_on", isChecked);
            editor.commit();

            if (isChecked) {
                keepScreenOn();
            } else {
                clearKeepScreenOn();
            }
        });

        CheckBox showAlertsHistory = (CheckBox) findViewById(2131297216);
        showAlertsHistory.setChecked(prefs.getBoolean("settings_show_warnings_in_history", false));
        showAlertsHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
            editor.putBoolean("settings_show_warnings_in_history", isChecked);
            editor.commit();
            setResultCodeIfLower(10);
        });

        // Location sharing and the special offer are stored through AppUtils and AppSettings
        // rather than written to prefs here.
        CheckBox shareLocation = (CheckBox) findViewById(2131297207);
        shareLocation.setChecked(AppUtils.isLocationShared(this, true));
        shareLocation.setOnCheckedChangeListener((buttonView, isChecked) -> AppUtils.setLocationShared(SettingsActivity.this, isChecked));
        CheckBox chckBoxEnableSpecialOffer = (CheckBox) findViewById(2131297217);
        chckBoxEnableSpecialOffer.setChecked(AppSettings.isSpecialOffer(this));
        chckBoxEnableSpecialOffer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setSpecialOffer(SettingsActivity.this, isChecked);
        });

        RelativeLayout layoutBatterySaverMode = (RelativeLayout) findViewById(2131297211);
        TextView batterySaverModeText = (TextView) findViewById(2131297212);
        // Modes 0 and 1 get their own labels and any other value gets the third.
        // showBatterySaverDialog lists the same three labels in the same order.
        int batteryMode = prefs.getInt("battery_saver_mode", 0);
        if (batteryMode == 0) {
            batterySaverModeText.setText(getString(2131887002));
        } else if (batteryMode == 1) {
            batterySaverModeText.setText(getString(2131887003));
        } else {
            batterySaverModeText.setText(getString(2131887004));
        }

        CheckBox chckBoxBatterySaver = (CheckBox) findViewById(2131297209);
        chckBoxBatterySaver.setChecked(prefs.getBoolean("battery_saver", false));
        if (chckBoxBatterySaver.isChecked()) {
            layoutBatterySaverMode.setVisibility(View.VISIBLE);
        } else {
            layoutBatterySaverMode.setVisibility(View.GONE);
        }
        // Enabling the saver starts the 5-second dim timer at once and shows the mode row;
        // disabling cancels the timer and hides the row. batterySaverActive mirrors the flag so
        // that onPause and onUserInteraction need not read preferences.
        chckBoxBatterySaver.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("battery_saver", isChecked);
            batterySaverActive = isChecked;
            editor.commit();
            if (isChecked) {
                startDimTimer();
                layoutBatterySaverMode.setVisibility(View.VISIBLE);
            } else {
                cancelDimTimer();
                layoutBatterySaverMode.setVisibility(View.GONE);
            }
        });

        layoutBatterySaverMode.setOnClickListener(v -> showBatterySaverDialog());

        // Every view inside the notification section gets notificationClickListener, which sends
        // each tap, by view id, to one of the three notification dialogs.
        setClickListenerRecursively(findViewById(2131297007), notificationClickListener);

        // These row and text fields must be assigned before updateNotificationViews runs, because
        // it writes into them.
        repetitionRow = findViewById(2131297011);
        speedRow = findViewById(2131297014);
        notificationTypeText = (TextView) findViewById(2131297017);
        repetitionText = (TextView) findViewById(2131297010);
        speedText = (TextView) findViewById(2131297013);
        updateNotificationViews();

        TextView textIncludePauses = (TextView) findViewById(2131297218);
        // The label joins two strings with an ampersand. The checkbox writes its value and also
        // sets "avg_without_lifts_user" to true on every change.
        textIncludePauses.setText(String.format("%s & %s", getString(2131887033), getString(2131886406)));
        CheckBox includePausesCheckbox = (CheckBox) findViewById(2131296430);
        includePausesCheckbox.setChecked(prefs.getBoolean("avg_without_lifts", false));
        includePausesCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("avg_without_lifts", isChecked);
            editor.putBoolean("avg_without_lifts_user", true);
            editor.commit();
        });

        CheckBox verticalCheckbox = (CheckBox) findViewById(2131297296);
        verticalCheckbox.setChecked(AppSettings.isShowVertical(this));
        verticalCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setShowVertical(this, isChecked);
            if (languageChanged) {
                setResultCodeIfLower(8);
            } else {
                setResultCodeIfLower(11);
            }
        });

        shareStyleRow = findViewById(2131297223);
        // Opens ConfigureShareActivity; nothing is stored here.
        shareStyleRow.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, ConfigureShareActivity.class)));

        // Sets the initial toolbar color from whether "theme" is 0. applyTheme, run from onResume,
        // then sets the final colors for all four themes.
        if (prefs.getInt("theme", 0) == 0) {
            toolbar.setBackgroundColor(getResources().getColor(2131099768));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(2131099798));
        }

        // These rows appear, and their checkbox is wired, only when hidden settings are enabled.
        if (AppSettings.isHiddenSettingsEnabled(this)) {
            findViewById(2131296791).setVisibility(View.VISIBLE);
            findViewById(2131296792).setVisibility(View.VISIBLE);
            CheckBox chkboxHonor = (CheckBox) findViewById(2131296789);
            chkboxHonor.setChecked(AppSettings.isHonorFixEnabled(this));
            chkboxHonor.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.setHonorFixEnabled(SettingsActivity.this, isChecked));
        }
    }

    /**
     * With fast ride off, both rows are hidden regardless of the countdown flag. With fast ride
     * on, the fast ride row is shown, and the countdown row is shown only when
     * "fast_ride_countdown" (default true) is set.
     */
    private void updateFastRideViews() {
        if (AppSettings.isFastRideEnabled(this)) {
            fastRideRow.setVisibility(View.VISIBLE);
            boolean countdownEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fast_ride_countdown", true);
            countdownRow.setVisibility(countdownEnabled ? View.VISIBLE : View.GONE);
        } else {
            fastRideRow.setVisibility(View.GONE);
            countdownRow.setVisibility(View.GONE);
        }
    }

    /**
     * Called by CountdownPickerDialog through the listener set in showCountdownPicker. This method
     * only updates the label; nothing here stores the value.
     */
    @Override
    public void onCountdownValueChanged(int value) {
        countdownValueText.setText(String.format(Locale.getDefault(), "%d %s", value, getString(2131886939)));
    }

    /**
     * The activity registers itself as the listener before showing the picker, so the picker
     * reports back to onCountdownValueChanged.
     */
    private void showCountdownPicker() {
        CountdownPickerDialog dialog = new CountdownPickerDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "CountdownPickerDialog");
    }

    private TextView languageTitle;
    private TextView languageText;
    private View languageRow;
    /**
     * Field initialisers such as this one run when the object is constructed, before onCreate, so
     * the listener already exists when initViews attaches it.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLanguageDialog();
        }
    };

    /**
     * Marks the current language with the same code lookup that initViews uses. Picking an item
     * stores the code at that position, updates the app locale, reports code 3 and restarts this
     * activity so its text is loaded in the new language.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        int selected = 0;
        String[] languages = getResources().getStringArray(2130903057);
        for (int i = 0; i < languages.length; i++) {
            String lang = AppUtils.getLanguage(this);
            if (languages[i].equals(lang)) {
                selected = i;
                break;
            }
        }
        builder.setTitle(2131886207);
        builder.setSingleChoiceItems(2130903056, selected, (dialog, which) -> {
            AppUtils.setLanguage(this, getResources().getStringArray(2130903057)[which]);
            ((SkiApp) getApplication()).updateLocale();
            setResultCodeIfLower(3);
            // restartActivity finishes this instance and starts a new one from the same intent, so
            // languageChanged is set on the instance that is closing.
            restartActivity();
            dialog.dismiss();
            setResultCodeIfLower(3);
            languageChanged = true;
        });
        builder.setNegativeButton(2131886304, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private TextView mapTypeTitle;
    private TextView mapTypeText;
    private View mapTypeRow;
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMapTypeDialog();
        }
    };

    /**
     * Stores the picked type, relabels the row, shows the style row only for type 0 and reports
     * code 9.
     */
    private void showMapTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131886676);
        builder.setSingleChoiceItems(2130903061, AppSettings.getMapType(this), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.setMapType(SettingsActivity.this, which);
                if (which == 0) {
                    mapTypeText.setText(getString(2131886663));
                    mapStyleRow.setVisibility(View.VISIBLE);
                } else {
                    mapTypeText.setText(getString(2131886667));
                    mapStyleRow.setVisibility(View.GONE);
                }
                setResultCodeIfLower(9);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(2131886304, (dialog, which) -> dismissMapTypeDialog(dialog, which));
        builder.create().show();
    }

    private TextView mapStyleTitle;
    private TextView mapStyleText;
    private View mapStyleRow;
    private View.OnClickListener mapStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMapStyleDialog();
        }
    };

    /**
     * Maps positions 1, 2 and 3 to their labels and anything else, which here means position 0, to
     * the remaining label, the same mapping initViews uses. Reports code 9.
     */
    private void showMapStyleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131886674);
        builder.setSingleChoiceItems(2130903062, AppSettings.getMapStyle(this), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.setMapStyle(SettingsActivity.this, which);
                int labelId;
                if (which == 1) {
                    labelId = 2131886673;
                } else if (which == 2) {
                    labelId = 2131886672;
                } else if (which == 3) {
                    labelId = 2131886670;
                } else {
                    labelId = 2131886671;
                }
                mapStyleText.setText(labelId);
                setResultCodeIfLower(9);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(2131886304, (dialog, which) -> dismissMapStyleDialog(dialog, which));
        builder.create().show();
    }

    private TextView fontSizeTitle;
    private TextView fontSizeText;
    private View fontSizeRow;
    private View.OnClickListener fontSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFontSizeDialog();
        }
    };

    /**
     * Stores the picked size, relabels the row with the same mapping initViews uses and reports
     * code 10.
     */
    private void showFontSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131886470);
        builder.setSingleChoiceItems(2130903047, AppSettings.getFontSize(this), (dialog, which) -> {
            AppSettings.setFontSize(this, which);
            int labelId;
            if (which == 1) {
                labelId = 2131886468;
            } else if (which == 2) {
                labelId = 2131886471;
            } else {
                labelId = 2131886469;
            }
            fontSizeText.setText(labelId);
            setResultCodeIfLower(10);
            dialog.dismiss();
        });
        builder.setNegativeButton(2131886304, (dialog, which) -> dismissShareDialog(dialog, which));
        builder.create().show();
    }

    private TextView notificationTimeText;
    private View notificationTimeRow;
    private View.OnClickListener notificationTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showNotificationTimeDialog();
        }
    };

    /**
     * Stores the picked index and shows the matching entry of the same array; no result code is
     * reported.
     */
    private void showNotificationTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131886845);
        builder.setSingleChoiceItems(2130903066, AppSettings.getNotificationTimeSettings(this), (dialog, which) -> {
            AppSettings.setNotificationTimeSettings(this, which);
            notificationTimeText.setText(getResources().getStringArray(2130903066)[which]);
            dialog.dismiss();
        });
        builder.setNegativeButton(2131886304, (dialog, which) -> dismissNotificationTimeDialog(dialog, which));
        builder.create().show();
    }

    private final View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showThemeDialog();
        }
    };

    private TextView locationModeText;
    private void showGpsEnergyDialog() {
        // The picked item is stored where SkiService reads it, then the label is refreshed and a
        // broadcast is sent.
        new AlertDialog.Builder(this, getDialogThemeRes()).setItems(2130903050,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("location_mode", which).commit();
                        updateLocationModeText();
                        sendBroadcast(new Intent("com.dranotia.skitracker.GPS_ENERGY_MODE_CHANGED"));
                    }
                }).setNegativeButton(2131886304, new DialogInterface.OnClickListener() {
            // An empty listener is enough, because AlertDialog closes itself after any of its
            // buttons is clicked.
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setTitle(2131886522).create().show();
    }

    /**
     * From API 29 on (SDK above 28), this returns true without checking, so the import and export
     * paths skip the permission request. Below that, it checks WRITE_EXTERNAL_STORAGE, which is
     * also the permission the imports request.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT > 28) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The default mode is 1, and stored values outside 0 to 3 fall back to 1, so a stored 7 shows
     * the label at index 1. The array must therefore hold at least four entries.
     */
    private void updateLocationModeText() {
        String[] modes = getResources().getStringArray(2130903050);
        int mode = PreferenceManager.getDefaultSharedPreferences(this).getInt("location_mode", 1);
        if (mode < 0 || mode > 3) {
            mode = 1;
        }
        locationModeText.setText(modes[mode]);
    }

    /**
     * With permission, shows an explanation dialog whose confirm button opens a chooser for any
     * file type; the pick arrives in onActivityResult under REQUEST_PICK_DB. Without permission,
     * it requests it, and onRequestPermissionsResult calls this method again when it is granted.
     * Any exception is only printed.
     */
    private void showDbImportDialog() {
        try {
            if (hasStoragePermission()) {
                Log.d("SkiTrackerSettings", "Show import data dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
                builder.setTitle(2131886568);
                StringBuilder sb = new StringBuilder();
                sb.append(getString(2131886567));
                sb.append("\n\n");
                sb.append(getString(2131886366));
                builder.setMessage(sb);
                builder.setPositiveButton(2131886578, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent getFile = new Intent(Intent.ACTION_GET_CONTENT);
                        getFile.setType("*/*");
                        try {
                            Intent chooser = Intent.createChooser(getFile, getString(2131886966));
                            // This extra picker intent is added to the chooser only when some
                            // installed activity resolves it. Devices without one see the normal
                            // chooser.
                            Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE");
                            if (getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{samsungIntent});
                            }
                            startActivityForResult(chooser, REQUEST_PICK_DB);
                        } catch (ActivityNotFoundException e) {
                            Log.d("SkiTrackerImport", "No application found to search for a file");
                            Toast.makeText(SettingsActivity.this, getString(2131886888), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(2131886304, null);
                builder.create().show();
                return;
            }
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE_IMPORT_DB);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the import result to a message; unknown values are treated as success through the
     * default label placed on the SUCCESS case. The loading dialog is closed first. SUCCESS adds a
     * button that reports -1 and finishes. CANT_ACCESS with a non-null message adds a button that
     * mails the message through a chooser.
     */
    private void showDbImportResult(ImportResult status, String message) {
        String content;
        switch (status) {
            default:
            case SUCCESS:
                content = getString(2131886365);
                break;
            case EMPTY:
                content = getString(2131886360);
                break;
            case FAILED:
                content = (getString(2131886363) + "\n\n") + getString(2131886366);
                break;
            case CANT_ACCESS:
                content = getString(2131886359);
                break;
        }

        dismissDialog();
        ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setMessage(content);
        builder.setPositiveButton(2131886864, (dialog, which) -> Log.d("SkiTrackerImport", "Import db ok btn clicked"));
        // -1 is the value of Activity.RESULT_OK. setResultCodeIfLower stores it in every case,
        // because -1 is both the unset marker and smaller than every other code used here.
        if (status == ImportResult.SUCCESS) {
            builder.setNegativeButton(2131886998, (dialog, which) -> {
                Log.d("SkiTrackerImport", "Should show history");
                setResultCodeIfLower(-1);
                SettingsActivity.this.finish();
            });
        } else if (status == ImportResult.CANT_ACCESS) {
            // showDbPickError passes an empty, non-null message, so the report button still
            // appears. The ImportDb tasks pass null unless an exception occurred.
            if (message != null) {
                builder.setNegativeButton(2131886440, (dialog, which) -> {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: Import db file error");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // the user needs to choose the email client
                        startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(SettingsActivity.this, "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        builder.create().show();
    }

    /**
     * Same flow as showDbImportDialog, with one more paragraph in the message. The result arrives
     * under REQUEST_PICK_GPX, and the permission request uses the GPX code.
     */
    private void showGpxImportDialog() {
        try {
            if (hasStoragePermission()) {
                Log.d("SkiTrackerSettings", "Show import data dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
                builder.setTitle(2131886569);
                StringBuilder sb = new StringBuilder();
                sb.append(getString(2131886570));
                sb.append("\n\n");
                sb.append(getString(2131886366));
                sb.append("\n\n");
                sb.append(getString(2131886576));
                builder.setMessage(sb);
                builder.setPositiveButton(2131886578, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent getFile = new Intent(Intent.ACTION_GET_CONTENT);
                        getFile.setType("*/*");
                        // Both the chooser target and the extra picker allow selecting several
                        // files. Such a pick comes back as ClipData, which onActivityResult checks
                        // first.
                        getFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        try {
                            Intent chooser = Intent.createChooser(getFile, getString(2131886966));
                            Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA_MULTIPLE");
                            samsungIntent.setType("*/*");
                            samsungIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            if (getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{samsungIntent});
                            }
                            startActivityForResult(chooser, REQUEST_PICK_GPX);
                        } catch (ActivityNotFoundException e) {
                            Log.d("SkiTrackerImport", "No application found to search for a file");
                            Toast.makeText(SettingsActivity.this, getString(2131886888), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(2131886304, null);
                builder.create().show();
                return;
            }
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE_IMPORT_GPX);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a link. If it is not empty, download and import run on a single-thread executor:
     * the task sets DOWNLOADING, downloads with this activity as state listener and, on OK, starts
     * ImportGpxTask when isCached() is true and ImportDbTask otherwise. An empty link shows the
     * ENTER_LINK message instead.
     */
    private void showDownloadLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        View layout = getLayoutInflater().inflate(2131492981, null);
        builder.setView(layout);
        EditText downloadLinkEditText = (EditText) layout.findViewById(2131296646);
        TextView textView = (TextView) layout.findViewById(2131296360);
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(getString(2131886574));
        builder.setMessage(sb);
        builder.setTitle(getString(2131886572));
        // Only the BLACK theme recolors the input's text, hint, highlight and underline; other
        // themes keep the layout's colors.
        ThemeMode theme = ThemeMode.fromIndex(
                PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        if (theme == ThemeMode.BLACK) {
            textView.setTextColor(ContextCompat.getColor(this, 2131099725));
            downloadLinkEditText.setTextColor(ContextCompat.getColor(this, 2131099725));
            downloadLinkEditText.setHintTextColor(ContextCompat.getColor(this, 2131099724));
            downloadLinkEditText.setHighlightColor(ContextCompat.getColor(this, 2131099725));
            downloadLinkEditText.getBackground().setColorFilter(ContextCompat.getColor(this, 2131099725), PorterDuff.Mode.SRC_IN);
        }
        builder.setPositiveButton(2131886418, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                downloadLinkEditText.clearFocus();
                final String link = downloadLinkEditText.getText().toString();
                if (link.length() > 0) {
                    // A new executor is created for each confirmed link and replaces the field's
                    // earlier one.
                    executor = Executors.newSingleThreadExecutor();
                    downloadTask = new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the executor thread, so the dialog update is posted to
                            // the UI thread; it relies on showStatusDialog having set statusDialog.
                            runOnUiThread(() -> statusDialog.setState(TrainingImporter.State.DOWNLOADING));
                            LinkDownloader downloader = new LinkDownloader(link);
                            ExportResult result = downloader.download(SettingsActivity.this, SettingsActivity.this);
                            if (result.getCode() == ExportResult.ResultCode.OK) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusDialog.setState(TrainingImporter.State.DOWNLOAD_COMPLETE);
                                    }
                                });
                                if (result.isCached()) {
                                    startGpxImport(result.getFile());
                                } else {
                                    startDbImportTask(result.getFile());
                                }
                            } else {
                                // On failure the status dialog is dismissed on the UI thread, and
                                // showDownloadError posts its own dialog there too.
                                runOnUiThread(() -> dismissStatusDialog());
                                showDownloadError(result);
                            }
                        }
                    };
                    // The start is delayed 200 ms on the main looper. showStatusDialog runs there
                    // first and only then is the task submitted, so statusDialog is set before the
                    // task's first post reads it. shutdown lets the one queued task finish while
                    // refusing any new one.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStatusDialog();
                            downloadFuture = executor.submit(downloadTask);
                            executor.shutdown();
                        }
                    }, 200);
                } else {
                    showDownloadError(new ExportResult(ExportResult.ResultCode.ENTER_LINK, ""));
                }
            }
        });
        builder.setNegativeButton(2131886304, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The boolean resource picks one of two arrays of theme names. Either way, the chosen position
     * is stored as "theme", with the stored value as the checked item, and applyTheme recolors the
     * screen at once.
     */
    private void showThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131887057);
        int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0);
        if (getResources().getBoolean(2131034118)) {
            builder.setSingleChoiceItems(2130903070, theme, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("theme", which).commit();
                    applyTheme();
                    dialog.dismiss();
                }
            });
        } else {
            builder.setSingleChoiceItems(2130903069, theme, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putInt("theme", which).commit();
                    applyTheme();
                    dialog.dismiss();
                }
            });
        }
        builder.setNegativeButton(2131886304, (dialog, which) -> dismissThemeDialog(dialog, which));
        builder.create().show();
    }

    /**
     * Can be called from the download thread, because the work is posted to the UI thread. Closes
     * the loading dialog, then picks a message by result code: two codes share one message, and
     * codes not listed leave a dialog with only its OK button.
     */
    private void showDownloadError(ExportResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(SettingsActivity.this, getDialogThemeRes());
                switch (result.getCode()) {
                    case CANNOT_CONNECT_TO_SERVER:
                    case INVALID_ARGUMENTS:
                        builder.setMessage(getString(2131886305));
                        break;
                    case FILE_NOT_FOUND:
                        builder.setMessage(getString(2131886464));
                        break;
                    case ACCESS_DENIED:
                        builder.setMessage(getString(2131886359));
                        break;
                    case ENTER_LINK:
                        builder.setMessage(getString(2131886574));
                        break;
                    default:
                        break;
                }
                builder.setPositiveButton(2131886864, null);
                builder.show();
            }
        });
    }

    /**
     * Picks one message for exactly one saved session, another formatted with the count for more
     * (3 gives the argument "3"), and a third for zero. The dialog cannot be cancelled, and its OK
     * button finishes the activity.
     */
    private void showSaveResult(int sessionsCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        String message;
        if (sessionsCount > 0) {
            if (sessionsCount == 1) {
                message = getString(2131886579);
            } else {
                message = getString(2131886580, "" + sessionsCount);
            }
        } else {
            message = getString(2131886821);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(2131886864, (dialog, which) -> SettingsActivity.this.finish());
        builder.create().show();
    }

    /**
     * Passes the message and two true flags to InfoDialogFragment as arguments. Every caller shown
     * uses it after a storage permission is refused; exceptions while showing are only printed.
     */
    private void showInfoDialog(String message) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putBoolean("is_gps_info", true);
            bundle.putBoolean("permission", true);
            InfoDialogFragment infoDlgFrag = new InfoDialogFragment();
            infoDlgFrag.setArguments(bundle);
            infoDlgFrag.show(getSupportFragmentManager(), "InfoDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming calls startDbExport; cancelling does nothing.
     */
    private void showExportDataDialog() {
        Log.d("SkiTrackerSettings", "Show export data dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(2131886446);
        builder.setMessage(2131886447);
        builder.setPositiveButton(2131887106, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startDbExport();
            }
        });
        builder.setNegativeButton(2131886304, null);
        builder.create().show();
    }

    /**
     * Asks the system document picker for a place to create the export file. The proposed name is
     * "ski_tracker_db_", then the locale's short date with slashes turned into underscores, then
     * hour and minute padded to two digits, then ".db". The chosen location comes back to
     * onActivityResult.
     */
    public void launchCreateDocument() {
        DateFormat dfSkiTracker = DateFormat.getDateInstance(DateFormat.SHORT);
        Date dateSkiTracker = new Date();
        String hourStr = "";
        String minuteStr = "";

        // Values up to 9 get a leading zero, so hour 7 becomes "07" and hour 14 stays "14";
        // minutes are padded the same way.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
            hourStr += Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
        } else {
            hourStr += "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
            minuteStr += Calendar.getInstance().get(Calendar.MINUTE) + "";
        } else {
            minuteStr += "0" + Calendar.getInstance().get(Calendar.MINUTE);
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "ski_tracker_db_" + dfSkiTracker.format(dateSkiTracker).replace("/", "_") + "_" + hourStr + "_" + minuteStr + ".db");

        startActivityForResult(intent, 8978);
    }

    /**
     * With permission, which is always granted on API 29 and up through hasStoragePermission,
     * export goes to the document picker. Without it, write permission is requested, and a grant
     * starts ExportDbTask from onRequestPermissionsResult.
     */
    private void startDbExport() {
        if (hasStoragePermission()) {
            if (hasStoragePermission()) {
                launchCreateDocument();
            } else {
                new ExportDbTask().execute();
            }
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE_EXPORT);
            Log.d("SkiTrackerDatabase", "Write storage permission not granted");
        }
    }

    /**
     * Sends a content URI to a chooser with read and write grant flags. It is used for the
     * FileProvider URI of the cached copy.
     */
    private void shareFileUri(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(2131886557)));
    }

    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.dranotia.skitracker.skiprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(2131886557)));
    }

    /**
     * Returns one dialog style for BLACK, one for GOLD and a third for every other theme. The
     * export dialog in onActivityResult makes this same choice inline.
     */
    private int getDialogThemeRes() {
        ThemeMode theme = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        if (theme == ThemeMode.BLACK) {
            return 2131951622;
        }
        return theme == ThemeMode.GOLD ? 2131951621 : 2131951623;
    }

    /**
     * These static helpers serve as cancel-button handlers, and each one only closes its dialog.
     */
    private static void dismissShareDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissThemeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissNotificationTimeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissMapStyleDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissMapTypeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handles three independent results: the document export, REQUEST_PICK_DB and
     * REQUEST_PICK_GPX. Each check also requires RESULT_OK, so a cancelled picker does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // 8978 is the request code of launchCreateDocument.
        if (requestCode == 8978 && resultCode == RESULT_OK) {
            if (resultData != null) {
                // The database is written on a one-off executor thread, and the result dialog is
                // posted back with runOnUiThread. Any exception while opening or writing shows an
                // export error toast instead.
                ExecutorService executorFile = Executors.newSingleThreadExecutor();
                executorFile.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The stream is opened for the URI the user chose in the document
                            // picker.
                            OutputStream stream = getContentResolver().openOutputStream(resultData.getData());
                            SkiDatabase.getInstance(SettingsActivity.this).exportDatabase(stream);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ThemeMode theme = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getInt("theme", 0));
                                    int styleRes;
                                    if (theme == ThemeMode.BLACK) {
                                        styleRes = 2131951622;
                                    } else if (theme == ThemeMode.GOLD) {
                                        styleRes = 2131951621;
                                    } else {
                                        styleRes = 2131951623;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, styleRes);
                                    builder.setMessage(getString(2131886362));
                                    // Confirming shares a separate copy: the database file is
                                    // copied into a cache folder under a timestamped name and sent
                                    // through the chooser.
                                    builder.setPositiveButton(2131887106, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            DateFormat dfSkiTracker = DateFormat.getDateInstance(DateFormat.SHORT);
                                            Date dateSkiTracker = new Date();
                                            String hourStr = "";
                                            String minuteStr = "";

                                            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 9) {
                                                hourStr += Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "";
                                            } else {
                                                hourStr += "0" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                                            }
                                            if (Calendar.getInstance().get(Calendar.MINUTE) > 9) {
                                                minuteStr += Calendar.getInstance().get(Calendar.MINUTE) + "";
                                            } else {
                                                minuteStr += "0" + Calendar.getInstance().get(Calendar.MINUTE);
                                            }
                                            // This name replaces both slashes and dots in the date
                                            // with underscores, unlike the name proposed in
                                            // launchCreateDocument, which replaces only slashes.
                                            String tempFileName = "ski_tracker_db_" + dfSkiTracker.format(dateSkiTracker).replace("/", "_").replace(".", "_") + "_" + hourStr + "_" + minuteStr + ".db";


                                            // The database is read from the app's database path
                                            // and copied into cache/images so that the
                                            // FileProvider can share it.
                                            String inFileName = getDatabasePath("skitracker_store").getPath();
                                            File destFolder = new File(getCacheDir(), "images");
                                            if (!destFolder.exists()) {
                                                // Failing to create the folder is only logged. The
                                                // FileOutputStream below then throws, and its
                                                // exception is printed.
                                                if (!destFolder.mkdirs()) {
                                                    Log.d("Applib BaseActivity ", "Error while creating folder");
                                                }
                                            }
                                            File dbFile = new File(inFileName);
                                            // Open the copy in the cache folder as the output stream
                                            File newFileName = new File(destFolder, tempFileName);
                                            // Copies in 1024-byte chunks until read returns -1 at
                                            // the end of the stream; try-with-resources closes
                                            // both streams as well.
                                            try (FileInputStream fis = new FileInputStream(dbFile);
                                                 OutputStream output = new FileOutputStream(newFileName, false)) {
                                                // Transfer bytes from the inputfile to the outputfile
                                                byte[] buffer = new byte[1024];
                                                int length;
                                                while ((length = fis.read(buffer)) > 0) {
                                                    output.write(buffer, 0, length);
                                                }
                                                fis.close();
                                                output.close();
                                                Uri imageUri = FileProvider.getUriForFile(SettingsActivity.this, "com.dranotia.skitracker.skiprovider", newFileName);

                                                shareFileUri(imageUri);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton(2131886811, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(SettingsActivity.this, getString(R.string.export_error), Toast.LENGTH_LONG).show());
                        }
                    }
                });
                executorFile.shutdown();
            }
        }
        // dbFile starts as the URI's own path and becomes the cache copy's path when copying
        // succeeds. If copying throws, the import is tried on the URI path. A null path leads to
        // the CANT_ACCESS dialog instead.
        if (requestCode == REQUEST_PICK_DB && resultCode == RESULT_OK && resultData != null) {
            Uri dataUri = resultData.getData();
            if (dataUri != null) {
                String dbFile = dataUri.getPath();
                try {
                    File copy = FileHelper.copyToCache(this, buildTempFileName(".db"), getContentResolver().openInputStream(dataUri));
                    dbFile = copy.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dbFile != null) {
                    new ImportDbDialogTask().execute(new File(dbFile));
                } else {
                    runOnUiThread(() -> showDbPickError());
                }
            } else {
                runOnUiThread(() -> showDbPickErrorNoData());
            }
        }
        // Several picked files come back as ClipData and a single file as getData, so ClipData is
        // checked first.
        if (requestCode == REQUEST_PICK_GPX && resultCode == RESULT_OK) {
            if (resultData != null) {
                if (resultData.getClipData() != null) {
                    importGpxClipData(resultData);
                } else if (resultData.getData() != null) {
                    importGpxUri(resultData.getData());
                }
            }
        }
    }

    /**
     * Copies each picked file into the cache under a fresh temp name that keeps the source
     * extension, then imports all copies with one ImportFilesTask. The first file that fails to
     * copy stops the whole batch: a CANT_ACCESS dialog with a report text is shown and no import
     * task starts.
     */
    private void importGpxClipData(Intent resultData) {
        Uri uri;
        List<File> arrayList = new ArrayList<>();
        for (int position = 0; position < resultData.getClipData().getItemCount(); position++) {
            uri = resultData.getClipData().getItemAt(position).getUri();
            // err holds the resolved file path, which supplies the extension and, on failure,
            // appears in the report. It can be null, in which case ".gpx" is kept.
            String err = FileHelper.getFilePath(this, uri);
            try {
                String extension = ".gpx";
                if (err != null) {
                    // The extension is taken only when the last dot comes after the last path
                    // separator. Example: "/a.b/run" keeps the default, "/x/run.gpx" gives ".gpx".
                    int dotPosition = err.lastIndexOf('.');
                    int slash = Math.max(err.lastIndexOf('/'), err.lastIndexOf('\\'));
                    if (dotPosition > slash) {
                        // The dot is stored as part of the extension, as in the default.
                        extension = "." + err.substring(dotPosition + 1);
                    }
                }
                File copy = FileHelper.copyToCache(this, buildTempFileName(extension), getContentResolver().openInputStream(uri));
                arrayList.add(copy);
            } catch (Exception e) {
                // The report lists the resolved path, the URI path, the exception message, the app
                // version name (empty when the lookup fails), the OS release and the device model.
                String errorMessage = "";
                String errorTitle = "Problem loading db file";
                errorMessage += errorTitle;
                errorMessage += "\n--------------------------------------------------";
                errorMessage += "\nFile: " + err;
                errorMessage += "\nFile real: " + uri.getPath();
                errorMessage += "\nException: " + e.getMessage();
                String message = "";
                String appVersion = "";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception ee) {
                }
                message += "\n--------------------------------------------------";
                message += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                message += "\nVersion: " + Build.VERSION.RELEASE;
                message += "\nModel: " + Build.MODEL;
                e.printStackTrace();
                showImportFilesResult(ImportSessionActivity.ImportStatus.CANT_ACCESS, errorMessage + message, null, null, null);
                return;
            }
        }
        // An empty ClipData gives an empty array, and ImportFilesTask returns CANT_ACCESS for it.
        new ImportFilesTask().execute(arrayList.toArray(new File[0]));
    }

    /**
     * Single-file version of importGpxClipData. Here extension holds no dot, and the dot is added
     * when naming the copy, so "/x/run.gpx" and a null path both give a ".gpx" copy. err starts as
     * an empty string, so if getFilePath itself throws, the report shows an empty path.
     */
    private void importGpxUri(Uri dataUri) {
        String err = "";
        try {
            err = FileHelper.getFilePath(this, dataUri);
            String extension = "gpx";
            if (err != null) {
                int dotPosition = err.lastIndexOf('.');
                int slash = Math.max(err.lastIndexOf('/'), err.lastIndexOf('\\'));
                if (dotPosition > slash) {
                    extension = err.substring(dotPosition + 1);
                }
            }
            File copy = FileHelper.copyToCache(this, buildTempFileName("." + extension), getContentResolver().openInputStream(dataUri));
            new ImportFilesTask().execute(new File[]{copy});
        } catch (Exception e) {
            String errorMessage = "";
            String errorTitle = "Problem loading db file";
            errorMessage += errorTitle;
            errorMessage += "\n--------------------------------------------------";
            errorMessage += "\nFile: " + err;
            errorMessage += "\nFile real: " + dataUri.getPath();
            errorMessage += "\nException: " + e.getMessage();
            String message = "";
            String appVersion = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (Exception ee) {
            }
            message += "\n--------------------------------------------------";
            message += "\nAPP: " + getString(2131886161) + " v." + appVersion;
            message += "\nVersion: " + Build.VERSION.RELEASE;
            message += "\nModel: " + Build.MODEL;
            e.printStackTrace();
            showImportFilesResult(ImportSessionActivity.ImportStatus.CANT_ACCESS, errorMessage + message, null, null, null);
        }
    }

    /**
     * Both pick-error helpers report CANT_ACCESS with an empty, non-null message, so the result
     * dialog includes the report button.
     */
    private void showDbPickError() {
        showDbImportResult(ImportResult.CANT_ACCESS, "");
    }

    private void showDbPickErrorNoData() {
        showDbImportResult(ImportResult.CANT_ACCESS, "");
    }

    /**
     * Static, so the counter keeps growing across instances of this activity within the same
     * process.
     */
    private static int tempFileCount;

    /**
     * The millisecond and a running count, so copies made in the same millisecond (several picked
     * files) keep their own names.
     */
    private String buildTempFileName(String extension) {
        String prefix = "skitracker_";
        long timestamp = System.currentTimeMillis();
        // Example: at time 1234 with the counter at 2 and extension ".db", this returns
        // "skitracker_1234_2.db" and leaves the counter at 3.
        return prefix + timestamp + "_" + tempFileCount++ + extension;
    }

    /**
     * Three groups of view ids, one group per notification row, each open a dialog. Ids outside
     * the groups do nothing, so taps on other views in the section are ignored.
     */
    private final View.OnClickListener notificationClickListener = v -> {
        int id = v.getId();
        if (id == 2131297019 || id == 2131297017 || id == 2131297018) {
            showNotificationTypeDialog();
        } else if (id == 2131297012 || id == 2131297010 || id == 2131297011) {
            showRepetitionDialog();
        } else if (id == 2131297015 || id == 2131297013 || id == 2131297014) {
            showSpeedDialog();
        }
    };

    /**
     * Stores the picked position under "notification_repetition" and redraws the rows. The checked
     * item is the stored value mapped through Repetition, the same mapping its label uses.
     */
    private void showRepetitionDialog() {
        int currentItem = AppUtils.getPreferences(this).getInt("notification_repetition", 0);
        new AlertDialog.Builder(this, getDialogThemeRes())
                .setTitle(2131886830)
                .setSingleChoiceItems(2130903064, DistanceFormatter.Repetition.fromIndex(currentItem).getIndex(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.getPreferences(SettingsActivity.this).edit().putInt("notification_repetition", which).commit();
                        updateNotificationViews();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Stores both the raw float and the display text from DistanceInputDialog, then redraws the
     * notification rows.
     */
    private void showSpeedDialog() {
        new DistanceInputDialog(new DistanceInputDialog.DistanceListener() {
            @Override
            public void onDistanceEntered(String distanceText, float distanceRaw) {
                SharedPreferences preferences = AppUtils.getPreferences(SettingsActivity.this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("notification_speed", distanceRaw);
                editor.putString("notification_speed_text", distanceText);
                editor.commit();
                updateNotificationViews();
            }
        }).show(getSupportFragmentManager(), "EnterSpeedDialog");
    }

    /**
     * Picking position 0 hides the repetition and speed rows on the redraw; any other position
     * shows them.
     */
    private void showNotificationTypeDialog() {
        int currentItem = AppUtils.getPreferences(this).getInt("notification_type", 0);
        new AlertDialog.Builder(this, getDialogThemeRes())
                .setTitle(2131886831)
                .setSingleChoiceItems(2130903065, DistanceFormatter.NotificationType.fromIndex(currentItem).getIndex(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.getPreferences(SettingsActivity.this).edit().putInt("notification_type", which).commit();
                        updateNotificationViews();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Labels are built in the same order as in initViews, so a stored index shows the same text in
     * both places. The label view is looked up by id on each pick.
     */
    private void showBatterySaverDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setTitle(getString(2131887005));
        String[] modes = new String[]{
                getString(2131887002),
                getString(2131887003),
                getString(2131887004)
        };
        builder.setSingleChoiceItems(modes, prefs.getInt("battery_saver_mode", 0), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the other settings, this one is saved with apply, so the write is
                // asynchronous.
                prefs.edit().putInt("battery_saver_mode", which).apply();
                ((TextView) findViewById(2131297212)).setText(modes[which]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(2131886304), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }


    /**
     * Set after a language pick. While it is true, the units, slope units, fast ride and vertical
     * handlers report 8 instead of their usual code.
     */
    private boolean languageChanged = false;

    /**
     * Called after a units change: redraws the notification rows in the new unit system, then
     * sends the units value to a wearable.
     */
    private void refreshNotificationViews() {

        updateNotificationViews();
        syncSettingsToWearable();
    }

    /**
     * A grant for export starts ExportDbTask, which writes to external storage directly. A grant
     * for either import reopens its dialog, which now passes the permission check. An empty result
     * array counts as refused and shows the info dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_WRITE_STORAGE_EXPORT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ExportDbTask().execute();
            } else {
                showInfoDialog(getString(2131886163));
            }
        } else if (requestCode == REQUEST_READ_STORAGE_IMPORT_DB) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDbImportDialog();
            } else {
                showInfoDialog(getString(2131886163));
            }
        } else if (requestCode == REQUEST_READ_STORAGE_IMPORT_GPX) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showGpxImportDialog();
            } else {
                showInfoDialog(getString(2131886163));
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads the stored theme and recolors the status bar, toolbar, both radio lists, the two
     * background views, accents and texts. It uses toolbar, themeText and both adapters from
     * initViews, so it must run after initViews; onResume and the theme dialog call it. It ends by
     * passing the theme to onThemeApplied.
     */
    private void applyTheme() {
        // Both background views are looked up again on each call.
        backgroundContainer = findViewById(2131296891);
        contentLayout = findViewById(2131297213);

        ThemeMode theme = ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(this).getInt("theme", 0));
        switch (theme) {
            // GOLD is the only theme that also applies a border accent.
            case GOLD:
                Window window3 = this.getWindow();
                window3.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window3.setStatusBarColor(ContextCompat.getColor(this, 2131099769));
                toolbar.setBackgroundColor(getResources().getColor(2131099753));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100523));
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                slopeUnitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099753));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                unitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099753));
                backgroundContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099758));
                contentLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099758));
                ViewStyler.applyAccent(contentLayout, ContextCompat.getColor(this, 2131099753), true);
                ViewStyler.applyBorderAccent(contentLayout, ContextCompat.getColor(this, 2131099753), true);
                ViewStyler.tintTexts(contentLayout, ContextCompat.getColor(this, 2131099725), true);
                themeText.setText(2131886509);
                tintToolbarIcon(2131100523);
                break;
            case DARK:
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                toolbar.setBackgroundColor(getResources().getColor(2131099752));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                slopeUnitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099725));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                unitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099725));
                backgroundContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099758));
                contentLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099758));
                ViewStyler.applyAccent(contentLayout, ContextCompat.getColor(this, 2131099725), true);
                ViewStyler.tintTexts(contentLayout, ContextCompat.getColor(this, 2131099725), true);
                themeText.setText(2131886356);
                tintToolbarIcon(2131099756);
                break;
            case BLACK:
                Window windowBlack = this.getWindow();
                windowBlack.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowBlack.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                toolbar.setBackgroundColor(getResources().getColor(2131099755));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131099756));
                themeText.setText(2131886277);
                tintToolbarIcon(2131099756);
                backgroundContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
                contentLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099755));
                ViewStyler.tintTexts(contentLayout, ContextCompat.getColor(this, 2131099725), true);
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                slopeUnitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099725));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099725));
                unitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099725));
                ViewStyler.applyAccent(contentLayout, ContextCompat.getColor(this, 2131099725), true);
                break;
            default:
                Window windowD = this.getWindow();
                windowD.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                windowD.setStatusBarColor(ContextCompat.getColor(this, 2131099770));
                toolbar.setBackgroundColor(getResources().getColor(2131099754));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, 2131100526));
                themeText.setText(2131886634);
                tintToolbarIcon(2131100526);
                slopeUnitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099671));
                slopeUnitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099671));
                unitsAdapter.setTextColor(ContextCompat.getColor(this, 2131099671));
                unitsAdapter.setTintColor(ContextCompat.getColor(this, 2131099671));
                backgroundContainer.setBackgroundColor(ContextCompat.getColor(this, 2131099799));
                contentLayout.setBackgroundColor(ContextCompat.getColor(this, 2131099799));
                ViewStyler.applyAccent(contentLayout, ContextCompat.getColor(this, 2131099671), true);
                ViewStyler.tintTexts(contentLayout, ContextCompat.getColor(this, 2131099671), true);
                break;
        }
        onThemeApplied(theme);
    }

    /**
     * Picks a message by status. SUCCESS formats the route count (3 routes give "3").
     * FILE_CORRUPTED appends the last path segment of each corrupted file, so "/a/b/run.gpx" adds
     * "run.gpx". routes must be non-null for SUCCESS and paths for FILE_CORRUPTED.
     */
    private void showImportFilesResult(ImportSessionActivity.ImportStatus status, String message, final List routes, final List sessions, final List paths) {
        String content;
        switch (status) {
            case SUCCESS:
                content = getString(2131886364, "" + routes.size());
                break;
            case EMPTY:
                content = getString(2131886360);
                break;
            case FAILED:
                content = getString(2131886363) + "\n\n";
                content += getString(2131886366);
                break;
            case CANT_ACCESS:
                content = getString(2131886359);
                break;
            case FILE_CORRUPTED:
                content = getString(2131886526) + "\n\n";
                for (String path : (List<String>) paths) {
                    String[] parts = path.split("/");
                    content += parts[parts.length - 1] + "\n";
                }
                break;
            default:
                content = getString(2131886365);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, getDialogThemeRes());
        builder.setMessage(content);
        // This OK button stays only for results other than SUCCESS. For SUCCESS, the save action
        // below replaces it, because a builder keeps only the last positive button set.
        builder.setPositiveButton(2131886864, (dialog, which) -> dismissDialog());
        if (status == ImportSessionActivity.ImportStatus.SUCCESS) {
            // Saving runs SaveSessionsTask on the routes and passes the imported sessions list
            // separately.
            builder.setPositiveButton(2131886578, (dialog, which) -> {
                new SaveSessionsTask(sessions).execute((RouteValidation[]) routes.toArray(new RouteValidation[0]));
            });
            // Reviewing sorts the routes by start time, hands both lists to ImportSessionActivity
            // through its static fields and then opens it; the fields must be set before
            // startActivity.
            builder.setNeutralButton(getString(2131886577), (dialog, which) -> {
                sortRoutesByTime(routes);
                ImportSessionActivity.pendingSessions = routes;
                ImportSessionActivity.pendingFiles = sessions;
                Intent intent = new Intent(SettingsActivity.this, ImportSessionActivity.class);
                startActivity(intent);
                dismissDialog();
            });
            builder.setNegativeButton(2131887056, (dialog, which) -> {
                dismissDialog();
            });
        } else if (status == ImportSessionActivity.ImportStatus.FILE_CORRUPTED && message != null) {
            // The report attaches only the first corrupted file, through FileProvider from N on.
            // If building the URI fails, the mail is sent without an attachment.
            builder.setTitle(getString(2131886527));
            builder.setNegativeButton(2131886523, (dialog, which) -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: File corrupted error");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    File file = new File((String) paths.get(0));
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(SettingsActivity.this, "com.dranotia.skitracker.skiprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                } catch (Exception ex) {
                    Toast.makeText(SettingsActivity.this, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (status == ImportSessionActivity.ImportStatus.CANT_ACCESS) {
            if (message != null) {
                builder.setNegativeButton(2131886440, (dialog, which) -> {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: Import gpx file error");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // the user needs to choose the email client
                        startActivity(Intent.createChooser(sendIntent, "Send mail..."));
                    } catch (Exception ex) {
                        Toast.makeText(SettingsActivity.this, "There are no email clients installed.",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        builder.create().show();
    }

    /**
     * Sorts in place by session start time, earliest first: start times 300, 100, 200 become 100,
     * 200, 300. Equal times compare as 0, and Collections.sort is stable, so such routes keep
     * their order.
     */
    private void sortRoutesByTime(List routes) {
        Collections.sort(routes, new Comparator<RouteValidation>() {
            @Override
            public int compare(RouteValidation p1, RouteValidation p2) {
                return p1.session.getStartTime() > p2.session.getStartTime() ? 1 : (p1.session.getStartTime() == p2.session.getStartTime() ? 0 : -1);
            }
        });
    }
    /**
     * Holds the pending dim task and is null when none is scheduled.
     */
    private Timer dimTimer;

    private View backgroundContainer;
    private View contentLayout;
    /**
     * Window brightness saved before dimming and restored on interaction and in onPause. A window
     * value of -1 means no override, so restoring -1 hands brightness back to the system setting.
     */
    private float originalBrightness;
    private boolean batterySaverActive;

    /**
     * The layout is set before initViews, which needs its views. Theme colors are applied later,
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, 0, 0, 0);
        setContentView(2131492904);
        unitFormatter = new UnitFormatter(this);
        initViews();
    }

    /**
     * Reapplies keep-screen-on after a one-second delay, restarts dimming when the saver flag is
     * set, finishes a pending download dialog and applies the theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean keepScreenOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false);
        if (keepScreenOn) {
            // The sleep runs off the UI thread, and the window flag is then set on the UI thread.
            // An interrupted sleep still sets the flag.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keepScreenOn();
                        }
                    });
                }
            }).start();
        }
        // Reloaded from preferences before deciding whether to start dimming.
        batterySaverActive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("battery_saver", false);
        if (batterySaverActive) {
            startDimTimer();
        }
        if (pendingDownloadDone) {
            pendingDownloadDone = false;
            statusDialog.setState(TrainingImporter.State.DONE);
            dismissStatusDialog();
        }
        applyTheme();
    }

    /**
     * Clears keep-screen-on and, when the saver is active, restores brightness and stops the
     * timer, so no dim runs while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("keep_screen_on", false)) {
            clearKeepScreenOn();
        }
        if (batterySaverActive) {
            restoreBrightness();
            cancelDimTimer();
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each touch or key event restores the saved brightness and restarts the 5-second timer.
     * Restoring comes first because runOnUiThread runs at once on the UI thread, so startDimTimer
     * then saves the undimmed value rather than 0.05.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (batterySaverActive) {
            restoreBrightness();
            startDimTimer();
        }
    }

    /**
     * Called from the download Runnable; the task is kept in dbImportTask, as startGpxImport keeps
     * its task in gpxImportTask.
     */
    private void startDbImportTask(File file) {
        dbImportTask = new ImportDbTask().execute(new File[]{file});
    }

    private void startGpxImport(File file) {
        gpxImportTask = new ImportGpxTask().execute(new File[]{file});
    }

    /**
     * Listeners for the wearable data put; success and failure are only logged.
     */
    private static void logSettingsSent(DataItem dataItem) {
        Log.d("Applib BaseActivity ", "Settings request sent to phone");
    }

    private static void logSettingsFailed(Exception exception) {
        Log.e("Applib BaseActivity ", "Failed to send settings request", exception);
    }

    /**
     * Puts the units value into a data item whose path ends with the current time in milliseconds,
     * so each call creates a distinct item instead of rewriting one with unchanged content.
     * setUrgent asks the data layer to deliver without its usual batching delay.
     */
    private void syncSettingsToWearable() {
        int unitsSetting = PreferenceManager.getDefaultSharedPreferences(this).getInt("units", 0);
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/settings/" + System.currentTimeMillis());
        dataMapRequest.getDataMap().putInt("com.examobile.tracker.units.speed", unitsSetting);
        PutDataRequest request = dataMapRequest.asPutDataRequest();
        request.setUrgent();
        Wearable.getDataClient(this)
                .putDataItem(request)
                .addOnSuccessListener(dataItem -> logSettingsSent(dataItem))
                .addOnFailureListener(e -> logSettingsFailed(e));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stores and reports code when nothing is set yet (-1) or when code is smaller than the
     * current value. Example: calls with 11, then 5, then 11 leave 11, then 5, then 5, and
     * setResult runs only for the first two.
     */
    private void setResultCodeIfLower(int code) {
        if (resultCode == -1 || resultCode > code) {
            resultCode = code;
            setResult(code);
        }
    }

    /**
     * Saves the current brightness, cancels any earlier timer and schedules a single dim to 0.05
     * after 5000 ms. The task runs on the Timer's own thread, which is why setScreenBrightness
     * posts to the UI thread.
     */
    public void startDimTimer() {
        saveOriginalBrightness();
        cancelDimTimer();
        if (dimTimer == null) {
            dimTimer = new Timer();
            dimTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    setScreenBrightness(0.05f);
                }
            }, 5000);
        }
    }

    /**
     * Cancelling drops the dim if it has not run yet. The field is cleared because a cancelled
     * Timer cannot schedule again, so startDimTimer must create a new one.
     */
    public void cancelDimTimer() {
        Timer timer = dimTimer;
        if (timer != null) {
            timer.cancel();
            dimTimer = null;
        }
    }

    private void saveOriginalBrightness() {
        originalBrightness = getWindow().getAttributes().screenBrightness;
    }

    private void restoreBrightness() {
        setScreenBrightness(originalBrightness);
    }

    /**
     * Window attributes are changed on the UI thread. The value is a brightness fraction, and 0.05
     * is the dim level used here.
     */
    public void setScreenBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = brightness;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * LinkDownloader calls this during the download, and the state is posted to the UI thread
     * before statusDialog is touched.
     */
    @Override
    public void onStateChange(TrainingImporter.State state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusDialog.setState(state);
            }
        });
    }

    /**
     * Creates and shows the dialog only when none exists. showNow adds it right away rather than
     * later, so setState can be called just after. It cannot be cancelled by back or outside taps.
     */
    protected void showStatusDialog() {
        if (statusDialog == null) {
            statusDialog = new ImportProgressDialog(this);
            statusDialog.setCancelable(false);
            statusDialog.showNow(getSupportFragmentManager(), "StatusDialog");
        }
    }

    /**
     * Clears the reference so that the next download creates a fresh dialog; does nothing when
     * none is shown.
     */
    protected void dismissStatusDialog() {
        if (statusDialog != null) {
            statusDialog.dismiss();
            statusDialog = null;
        }
    }

    /**
     * Imports GPX files already copied from the picker while the loading dialog shows. It hands
     * the status, report text, routes, sessions and corrupted paths to showImportFilesResult.
     */
    private class ImportFilesTask extends AsyncTask<File, ImportSessionActivity.ImportStatus, ImportSessionActivity.ImportStatus> {

        private List routes;
        private List importedSessions;
        private String errorMessage;
        private List corruptedPaths;

        /**
         * Runs in the background. The loop records each file and turns the status to SUCCESS, and
         * the first exception builds a report and ends the loop; with no files, CANT_ACCESS is
         * returned. On SUCCESS, SessionImporter parses the files: no routes and no corrupted
         * entries give EMPTY, and no routes with corrupted entries give FILE_CORRUPTED plus a
         * report.
         */
        protected ImportSessionActivity.ImportStatus importFiles(File... targetFiles) {
            File[] list = new File[targetFiles.length];
            corruptedPaths = new ArrayList();
            ImportSessionActivity.ImportStatus status = ImportSessionActivity.ImportStatus.CANT_ACCESS;
            // The loading dialog is posted to the UI thread because this code runs on the
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
            String perm = "---";
            int i = 0;
            while (i < targetFiles.length) {
                try {
                    File file = targetFiles[i];
                    // Builds a permission string from canRead, canWrite and canExecute; a
                    // readable, writable, non-executable file gives "-r-w--". It is kept for the
                    // error report.
                    perm = (file.canRead() ? "-r" : "--") + (file.canWrite() ? "-w" : "--") + (file.canExecute() ? "-x" : "--");
                    list[i] = file;
                    status = ImportSessionActivity.ImportStatus.SUCCESS;
                    i++;
                    continue;
                } catch (Exception e) {
                    errorMessage = "Problem loading db file";
                    errorMessage += "\n--------------------------------------------------";
                    errorMessage += "\nFile: " + (targetFiles[i] == null ? "null" : targetFiles[i].getAbsolutePath());
                    errorMessage += "\nFile perm: " + perm;
                    errorMessage += "\nException: " + e.getMessage();
                    String appVersion = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        appVersion = pInfo.versionName;
                    } catch (Exception ee) {
                    }
                    errorMessage += "\n--------------------------------------------------";
                    errorMessage += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                    errorMessage += "\nVersion: " + Build.VERSION.RELEASE;
                    errorMessage += "\nModel: " + Build.MODEL;
                }
                break;
            }
            if (status == ImportSessionActivity.ImportStatus.SUCCESS) {
                SessionImporter importer = new SessionImporter(SettingsActivity.this, Arrays.asList(list));
                this.routes = importer.getRoutes();
                boolean routesEmpty = this.routes == null;
                if (routesEmpty || this.routes.size() < 1) {
                    ArrayList<CorruptedEntry> list2 = importer.getCorruptedEntries();
                    if (list2 == null) {
                        status = ImportSessionActivity.ImportStatus.EMPTY;
                    } else {
                        status = ImportSessionActivity.ImportStatus.FILE_CORRUPTED;
                        errorMessage = "Problem importing files";
                        for (CorruptedEntry entry : list2) {
                            corruptedPaths.add(entry.path);
                            errorMessage += "\n--------------------------------------------------";
                            errorMessage += "\nFile: " + entry.path;
                            errorMessage += "\nCorrupted fields: ";
                            if (entry.issues != null) {
                                // Each known issue adds its field name, so issues for latitude and
                                // then time give "Latitude Time ".
                                for (RouteValidation.ValidationIssue issue : (ArrayList<RouteValidation.ValidationIssue>) entry.issues) {
                                    if (issue == RouteValidation.ValidationIssue.INVALID_ALTITUDE) {
                                        errorMessage += "Altitude ";
                                    } else if (issue == RouteValidation.ValidationIssue.INVALID_LATITUDE) {
                                        errorMessage += "Latitude ";
                                    } else if (issue == RouteValidation.ValidationIssue.INVALID_LONGITUDE) {
                                        errorMessage += "Longitude ";
                                    } else if (issue == RouteValidation.ValidationIssue.INVALID_TIME) {
                                        errorMessage += "Time ";
                                    }
                                }
                            }
                        }
                        String appVersion = "";
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            appVersion = pInfo.versionName;
                        } catch (Exception ee) {
                        }
                        errorMessage += "\n--------------------------------------------------";
                        errorMessage += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                        errorMessage += "\nVersion: " + Build.VERSION.RELEASE;
                        errorMessage += "\nModel: " + Build.MODEL;
                    }
                }
                // The importer's sessions are fetched whenever parsing ran, including in the EMPTY
                // and FILE_CORRUPTED cases.
                this.importedSessions = importer.getImportedSessions();
            }
            return status;
        }

        /**
         * Runs on the UI thread: closes the loading dialog, then shows the result dialog.
         */
        protected void onImportResult(ImportSessionActivity.ImportStatus status) {
            super.onPostExecute(status);
            Log.d("SkiTrackerImport", "Database file imported");
            dismissDialog();
            showImportFilesResult(status, errorMessage, routes, importedSessions, corruptedPaths);
        }

        @Override
        protected ImportSessionActivity.ImportStatus doInBackground(File... strings) {
            return importFiles(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ImportSessionActivity.ImportStatus result) {
            onImportResult(result);
        }
    }

    /**
     * Database import used after a link download; it reports progress through statusDialog rather
     * than the loading dialog.
     */
    private class ImportDbTask extends AsyncTask<File, Boolean, ImportResult> {

        private String errorMessage;

        /**
         * Imports the first file only. The result stays CANT_ACCESS when importDatabase throws,
         * and only then is errorMessage built, with a string resource as the fallback for the app
         * version.
         */
        protected ImportResult runImport(File... file) {
            SkiDatabase db = SkiDatabase.getInstance(SettingsActivity.this);
            ImportResult result = ImportResult.CANT_ACCESS;
            try {
                result = db.importDatabase(file[0]);
            } catch (Exception e) {
                errorMessage = "Problem loading db file";
                errorMessage += "\n--------------------------------------------------";
                errorMessage += "\nFile: " + (file[0] == null ? "null" : file[0].getAbsolutePath());
                errorMessage += "\nFile perm: ---";
                errorMessage += "\nException: " + e.getMessage();
                String appVersion = getString(2131887087);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception ee) {
                }
                errorMessage += "\n--------------------------------------------------";
                errorMessage += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                errorMessage += "\nVersion: " + Build.VERSION.RELEASE;
                errorMessage += "\nModel: " + Build.MODEL;
            }
            return result;
        }

        /**
         * Marks the status dialog DONE and closes it, catching IllegalStateException from either
         * step. The report text reaches the result dialog only for CANT_ACCESS after an exception;
         * otherwise null is passed.
         */
        protected void onImportResult(ImportResult result) {
            super.onPostExecute(result);
            Log.d("SkiTrackerImport", "Database file imported");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        statusDialog.setState(TrainingImporter.State.DONE);
                        dismissStatusDialog();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            // errorMessage is non-null only after an exception, which also leaves the result at
            // CANT_ACCESS.
            if (errorMessage != null) {
                if (result == ImportResult.CANT_ACCESS) {
                    showDbImportResult(result, errorMessage);
                    return;
                }
            }
            showDbImportResult(result, null);
        }

        @Override
        protected ImportResult doInBackground(File... strings) {
            return runImport(strings);
        }

        @Override
        protected void onPostExecute(ImportResult result) {
            onImportResult(result);
        }

        /**
         * Sets IMPORTING on the status dialog, which the download flow shows before this task
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusDialog.setState(TrainingImporter.State.IMPORTING);
                }
            });
        }
    }

    /**
     * The import tasks last started by the download flow.
     */
    private AsyncTask dbImportTask;
    private AsyncTask gpxImportTask;

    /**
     * Loading dialog shared by export, file imports and saving. showLoadingDialog creates it only
     * when null, and dismissDialog clears it.
     */
    private Dialog loadingDialog;

    /**
     * Export path used after a storage permission grant: copies the database to a folder in
     * external storage and offers to share the file.
     */
    private class ExportDbTask extends AsyncTask<Void, Boolean, String> {

        private String savedPath = "";

        /**
         * The path is the folder named by a string resource plus "ski_tracker_db_", the short date
         * with slashes turned into dots, and the unpadded hour and minute, so 7:05 gives
         * "_7_5.db".
         */
        protected String exportDatabase(Void... voids) {
            DateFormat dfSkiTracker = DateFormat.getDateInstance(DateFormat.SHORT);
            Date dateSkiTracker = new Date();
            String dest = Environment.getExternalStorageDirectory() + "/" + getString(2131886463);
            String path = dest + "/" + "ski_tracker_db_" + dfSkiTracker.format(dateSkiTracker).replace("/", ".") + "_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "_" + Calendar.getInstance().get(Calendar.MINUTE) + ".db";
            try {
                File tempFolder = new File(dest);
                if (!tempFolder.exists()) {
                    tempFolder.mkdir();
                }
                SkiDatabase db = SkiDatabase.getInstance(SettingsActivity.this);
                db.copyDatabaseTo(path, SettingsActivity.this);
            } catch (Exception e) {
                Log.d("SkiTrackerDatabase", "Database export exception: " + e.toString());
                e.printStackTrace();
                return null;
            }
            // The path is returned only when the copy succeeded.
            return path;
        }

        /**
         * A null path shows an error toast. Otherwise, unless the activity is finishing, a dialog
         * shows the saved path and offers to share it through shareFile.
         */
        protected void onExportFinished(String filePath) {
            super.onPostExecute(filePath);
            dismissDialog();
            if (filePath == null) {
                Toast.makeText(SettingsActivity.this, getString(R.string.export_error), Toast.LENGTH_LONG).show();
                return;
            }
            savedPath = filePath;
            if (!isFinishing()) {
                ThemeMode.fromIndex(PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getInt("theme", 0));
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, getDialogThemeRes());
                builder.setMessage(getString(2131886361, savedPath));
                builder.setPositiveButton(2131887106, (dialog, which) -> {
                    File file = new File(savedPath);
                    shareFile(file);
                });

                builder.setNegativeButton(2131886811, (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return exportDatabase(voids);
        }

        @Override
        protected void onPostExecute(String filePath) {
            onExportFinished(filePath);
        }

        /**
         * Shows the loading dialog before the background copy starts; onExportFinished closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
    }

    /**
     * GPX import used after a link download. Unlike ImportFilesTask it skips the per-file check,
     * so the status starts at SUCCESS and only parsing can change it. Progress goes through
     * statusDialog.
     */
    private class ImportGpxTask extends AsyncTask<File, ImportSessionActivity.ImportStatus, ImportSessionActivity.ImportStatus> {

        private List routes;
        private List importedSessions;
        private String errorMessage;
        private List corruptedPaths;

        protected ImportSessionActivity.ImportStatus importFiles(File... files) {
            corruptedPaths = new ArrayList();
            ImportSessionActivity.ImportStatus status = ImportSessionActivity.ImportStatus.SUCCESS;
            SessionImporter importer = new SessionImporter(SettingsActivity.this, Arrays.asList(files));
            this.routes = importer.getRoutes();
            // No routes means EMPTY when the importer reports no corrupted entries, and otherwise
            // FILE_CORRUPTED with a report that lists each file's bad fields.
            if (this.routes == null || this.routes.size() < 1) {
                ArrayList<CorruptedEntry> list = importer.getCorruptedEntries();
                if (list == null) {
                    status = ImportSessionActivity.ImportStatus.EMPTY;
                } else {
                    status = ImportSessionActivity.ImportStatus.FILE_CORRUPTED;
                    errorMessage = "Problem importing files";
                    for (CorruptedEntry entry : list) {
                        corruptedPaths.add(entry.path);
                        errorMessage += "\n--------------------------------------------------";
                        errorMessage += "\nFile: " + entry.path;
                        errorMessage += "\nCorrupted fields: ";
                        if (entry.issues != null) {
                            for (RouteValidation.ValidationIssue issue : (ArrayList<RouteValidation.ValidationIssue>) entry.issues) {
                                if (issue == RouteValidation.ValidationIssue.INVALID_ALTITUDE) {
                                    errorMessage += "Altitude ";
                                } else if (issue == RouteValidation.ValidationIssue.INVALID_LATITUDE) {
                                    errorMessage += "Latitude ";
                                } else if (issue == RouteValidation.ValidationIssue.INVALID_LONGITUDE) {
                                    errorMessage += "Longitude ";
                                } else if (issue == RouteValidation.ValidationIssue.INVALID_TIME) {
                                    errorMessage += "Time ";
                                }
                            }
                        }
                    }
                    String appVersion = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        appVersion = pInfo.versionName;
                    } catch (Exception ee) {
                    }
                    errorMessage += "\n--------------------------------------------------";
                    errorMessage += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                    errorMessage += "\nVersion: " + Build.VERSION.RELEASE;
                    errorMessage += "\nModel: " + Build.MODEL;
                }
            }
            this.importedSessions = importer.getImportedSessions();
            return status;
        }

        /**
         * Marks the status dialog DONE and closes it, then shows the result dialog with the
         * collected data.
         */
        protected void onImportResult(ImportSessionActivity.ImportStatus status) {
            super.onPostExecute(status);
            Log.d("SkiTrackerImport", "Database file imported");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusDialog.setState(TrainingImporter.State.DONE);
                    dismissStatusDialog();
                }
            });
            showImportFilesResult(status, errorMessage, routes, importedSessions, corruptedPaths);
        }

        @Override
        protected ImportSessionActivity.ImportStatus doInBackground(File... strings) {
            return importFiles(strings);
        }

        @Override
        protected void onPostExecute(ImportSessionActivity.ImportStatus result) {
            onImportResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statusDialog.setState(TrainingImporter.State.IMPORTING);
                }
            });
        }
    }

    /**
     * Database import for a file picked on this screen. The import and error report match
     * ImportDbTask, but progress uses the loading dialog instead of statusDialog.
     */
    private class ImportDbDialogTask extends AsyncTask<File, Boolean, ImportResult> {
        private String errorMessage;

        protected ImportResult runImport(File... file) {
            SkiDatabase db = SkiDatabase.getInstance(SettingsActivity.this);
            ImportResult result = ImportResult.CANT_ACCESS;
            try {
                result = db.importDatabase(file[0]);
            } catch (Exception e) {
                errorMessage = "Problem loading db file";
                errorMessage += "\n--------------------------------------------------";
                errorMessage += "\nFile: " + (file[0] == null ? "null" : file[0].getAbsolutePath());
                errorMessage += "\nFile perm: ---";
                errorMessage += "\nException: " + e.getMessage();
                String appVersion = getString(2131887087);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception ee) {
                }
                errorMessage += "\n--------------------------------------------------";
                errorMessage += "\nAPP: " + getString(2131886161) + " v." + appVersion;
                errorMessage += "\nVersion: " + Build.VERSION.RELEASE;
                errorMessage += "\nModel: " + Build.MODEL;
            }
            return result;
        }

        /**
         * Closes the loading dialog and passes the report text only for CANT_ACCESS after an
         * exception.
         */
        protected void onImportResult(ImportResult result) {
            super.onPostExecute(result);
            Log.d("SkiTrackerImport", "Database file imported");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
            if (errorMessage != null) {
                if (result == ImportResult.CANT_ACCESS) {
                    showDbImportResult(result, errorMessage);
                    return;
                }
            }
            showDbImportResult(result, null);
        }

        @Override
        protected ImportResult doInBackground(File... strings) {
            return runImport(strings);
        }

        @Override
        protected void onPostExecute(ImportResult result) {
            onImportResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
        }
    }

    /**
     * Closes the loading dialog if it is showing and ignores any exception from dismiss. The
     * reference is always cleared, so showLoadingDialog can build a new dialog.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Builds a title-less, non-cancellable dialog with a transparent window background.
     * requestWindowFeature has to come before setContentView, as Dialog requires. A call while a
     * dialog already exists does nothing.
     */
    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(2131493017);
            loadingDialog.show();
        }
    }

    /**
     * Saves the routes chosen from the import result and then shows how many were saved.
     */
    private class SaveSessionsTask extends AsyncTask<RouteValidation, Boolean, ImportResult> {

        private final List sessions;
        private int savedCount = 0;

        /**
         * This is the list of imported sessions. The varargs parameter of saveSessions has the
         * same name and hides this field, so the field is reached as this.sessions.
         */
        public SaveSessionsTask(List sessions) {
            this.sessions = sessions;
        }

        /**
         * For each non-null route: count it, insert its session, then insert each of its points as
         * a MapRoute; routes [a, null, b] give a savedCount of 2. Afterwards the separate session
         * list goes to SessionImporter.saveSessions. An empty array returns EMPTY, and any other
         * array returns SUCCESS.
         */
        protected ImportResult saveSessions(RouteValidation... sessions) {
            SkiDatabase db = SkiDatabase.getInstance(SettingsActivity.this);
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i] != null) {
                    savedCount++;
                    db.insertSession(sessions[i].session);
                    // Each route's points entries are stored as MapRoute rows right after
                    // their session is inserted.
                    for (int x = 0; x < sessions[i].points.size(); x++) {
                        MapRoute route = (MapRoute) sessions[i].points.get(x);
                        db.insertMapRoute(route);
                    }
                }
            }
            SessionImporter.saveSessions(SettingsActivity.this, this.sessions);
            if (sessions.length <= 0) {
                return ImportResult.EMPTY;
            } else {
                return ImportResult.SUCCESS;
            }
        }

        /**
         * Closes the loading dialog and reports savedCount rather than the returned status.
         */
        protected void onSaveFinished(ImportResult result) {
            super.onPostExecute(result);
            dismissDialog();
            showSaveResult(savedCount);
        }

        @Override
        protected ImportResult doInBackground(RouteValidation... sessions) {
            return saveSessions(sessions);
        }

        @Override
        protected void onPostExecute(ImportResult result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
    }

    /**
     * Finishes this activity and starts it again from the same intent, with both transitions set
     * to none so the reload shows no animation. showLanguageDialog uses it to apply a new locale.
     */
    @Override
    public void restartActivity() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }
}
