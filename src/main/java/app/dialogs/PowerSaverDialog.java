/*
 * Builds and shows a dialog that lists device settings and permissions (battery saver, battery
 * optimization, vendor app-launch and protected-apps screens, background location, notifications),
 * hides the rows that are already satisfied, and opens the matching settings screen or permission
 * request when a row is tapped. buildDialog reads its flags from the arguments bundle, inflates
 * the layout, caches the row views and then runs the setup methods in a fixed order, each of which
 * may change what an earlier one set. refresh reruns the same setup methods on the kept view, or
 * dismisses the dialog once needsPermissionPrompt reports true. When the terminated-info flag is
 * set, row clicks send analytics events and a contact button opens an email chooser with version
 * and permission details. A static flag shared by all instances blocks a second show until OK,
 * onDismiss, refresh or host destruction clears it.
 */
package app.dialogs;

import util.AppUtils;
import util.Analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.altimeter.DeviceSettings;
import app.altimeter.ViewStyler;
import app.history2.ActivityConfirmDialogs;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;
import app.theme.ThemeMode;

/**
 * Shows the power-saver and permission hints as an AlertDialog owned by this object rather than by
 * a DialogFragment. Arguments come from setArguments, and the dialog is built fresh on each show
 * call.
 */
public class PowerSaverDialog implements DialogInterface.OnDismissListener {

    /**
     * Created by show and read by the OK listener, the destroy observer and refresh; null until
     * show is first called.
     */
    private androidx.appcompat.app.AlertDialog dialog;
    /**
     * Assigned at the start of buildDialog. getContext and getActivity return it, so every setup
     * method and click handler depends on buildDialog having run first.
     */
    private Activity activity;
    /**
     * Copied from the arguments bundle in buildDialog. Together with the preference
     * prefAfterFirstOpen, it decides whether the "don't show again" checkbox appears.
     */
    private boolean dontShowCheckboxEnabled = false;
    /**
     * Selects prefDontShowAgainOnPlay as the checkbox key, unless hideWarning takes precedence.
     */
    private boolean dontShowOnPlay = false;
    /**
     * When true, it forces the checkbox to show with the hide-warning text and makes it write
     * prefHideWarning.
     */
    private boolean hideWarning = false;
    /**
     * These four row views are cached in buildDialog before the setup methods run, because those
     * methods attach listeners to them through these fields.
     */
    private LinearLayout batteryOptimizationLayout;
    private LinearLayout batterySaverLayout;
    private LinearLayout protectedAppsLayout;
    private LinearLayout huaweiLayout;
    /**
     * Starts as an empty bundle, so if setArguments is never called, every flag read in
     * buildDialog falls back to its false default.
     */
    private Bundle arguments = new Bundle();
    /**
     * May be null; onDismiss forwards to it only when it is set.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set at the end of buildDialog. refresh and onPermissionRequested check it for null, so
     * calling them before the first show does nothing to the UI.
     */
    private View dialogView;
    /**
     * Found in buildDialog and reused by refresh to swap between the dark and light logo.
     */
    ImageView logoImage;
    /**
     * Gates most analytics events and the contact UI. It is read from the bundle on each build.
     */
    private boolean terminatedInfo = false;
    /**
     * Set only by onPermissionRequested and never reset here. Once true, the notification row
     * shows the settings label and a tap goes straight to the app details screen.
     */
    private boolean permissionRequested = false;

    /**
     * Static, so it is shared by every instance. show uses it to keep a second copy of the dialog
     * from opening while one is up.
     */
    private static boolean dialogShowing;
    /**
     * Preference keys written by the checkbox listener. Which one is written depends on
     * hideWarning and dontShowOnPlay.
     */
    public static String prefDontShowAgain = "PowerSaverDialog_DontShowAgain";
    public static String prefDontShowAgainOnPlay = "PowerSaverDialog_DontShowAgainOnPlay";
    public static String prefHideWarning = "PowerSaverDialog_HideWarning";
    public static String prefAfterFirstOpen = "PowerSaverDialog_AfterFirstOpen";
    /**
     * Bundle keys that buildDialog reads with a default of false.
     */
    public static String keyDontShowCheckbox = "DontShowCheckbox";
    public static String keyDontShowOnPlayCheckbox = "DontShowOnPlayCheckbox";
    public static String keyHideWarningCheckbox = "HideWarningChbx";
    public static String keyShowTerminatedInfo = "ShowTerminatedInfo";

    public static boolean isDialogShowing() { return dialogShowing; }

    /**
     * If the app-launch setting is available, a tap opens it and falls back to a web help page on
     * SecurityException. Otherwise, when the lowercased Build.MANUFACTURER contains the checked
     * name, a tap only opens that help page. The protected-apps row is checked on its own. This
     * method only ever makes rows visible, so rows that start hidden in the layout stay hidden
     * when neither case matches.
     */
    private void setupHuaweiSettings(View view){
        if (DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.appLaunchSettings)) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_APP_LAUNCH", "HUAWEI_APP_LAUNCH", 1L);
                    }
                    // The dimmed alpha marks a row as already tapped. No code here restores it, so
                    // a refresh keeps the row dimmed.
                    huaweiLayout.setAlpha(0.5f);
                    try {
                        DeviceSettings.openSetting(getContext(), DeviceSettings.appLaunchSettings);
                    } catch (SecurityException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/help_huawei_1/")));
                    }
                }
            } );
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiLabel).setVisibility(View.VISIBLE);
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            huaweiLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_APP_LAUNCH", "HUAWEI_APP_LAUNCH", 1L);
                    }
                    huaweiLayout.setAlpha(0.5f);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/help_huawei_1/")));
                }
            } );
            huaweiLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.huaweiLabel).setVisibility(View.VISIBLE);
        }
        if (DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.protectedAppsSettings)) {
            protectedAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "HUAWEI_PROTECTED_APPS", "HUAWEI_PROTECTED_APPS", 1L);
                    }
                    protectedAppsLayout.setAlpha(0.5f);
                    DeviceSettings.openSetting(getContext(), DeviceSettings.protectedAppsSettings);
                }
            } );
            protectedAppsLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.protectedAppsLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the click and shows or hides only the label. Whether the battery saver row itself is
     * visible is decided later by setupPowerSaverLayout, which runs after this method in both
     * buildDialog and refresh.
     */
    private void setupBatterySaver(View view){
        if (DeviceSettings.hasBatterySaverSettings(getContext())) {
            batterySaverLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "BATTERY_SAVER_SETTINGS", "BATTERY_SAVER_SETTINGS", 1L);
                    }
                    batterySaverLayout.setAlpha(0.5f);
                    DeviceSettings.openBatterySaverSettings(getContext());
                }
            } );
            view.findViewById(R.id.batterySaverLabel).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.batterySaverLabel).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row whenever battery-optimization settings exist, then hides it again if the app
     * is already exempt. Setting VISIBLE before the GONE check means a refresh always reflects the
     * current state. On SDK levels above 34 (35 and up), a row that is not exempt gets the caution
     * text instead.
     */
    private void setupBatteryOptimization(View view){
        if (DeviceSettings.hasBatteryOptimizationSettings(getContext())) {
            batteryOptimizationLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "BATTERY_OPTIMIZATION_SETTINGS", "BATTERY_OPTIMIZATION_SETTINGS", 1L);
                    }
                    batteryOptimizationLayout.setAlpha(0.5f);
                    DeviceSettings.openBatteryOptimizationSettings(getContext());
                }
            } );
            batteryOptimizationLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryOptimizationLabel).setVisibility(View.VISIBLE);
            if (DeviceSettings.isIgnoringBatteryOptimizations(getContext())) {
                view.findViewById(R.id.batteryOptimizationLayout).setVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT > 34){
                TextView bot = view.findViewById(R.id.batteryOptimizationLabel);
                bot.setText(R.string.power_saver_dialog_battery_opti_caution);
            }
        }
    }

    /**
     * The checkbox appears when dontShowCheckboxEnabled is set and the dialog has been opened
     * before, or whenever hideWarning is set. For example, on the first enabled show
     * prefAfterFirstOpen is false, so the checkbox is hidden and the preference is set to true. On
     * the next show the checkbox appears.
     */
    private void setupDontShowCheckbox(View view){
        final CheckBox dontShowAgain = view.findViewById(R.id.dontShowAgainChbx);
        if ((dontShowCheckboxEnabled && AppUtils.getPreferences(getContext()).getBoolean(prefAfterFirstOpen, false)) || hideWarning) {
            if (hideWarning) {
                dontShowAgain.setText(R.string.warning_hide_check_text);
            }
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // hideWarning wins over dontShowOnPlay. With both true, the key is
                    // prefHideWarning, and with neither it is prefDontShowAgain.
                    String prefName = prefDontShowAgain;
                    if (hideWarning) {
                        prefName = prefHideWarning;
                    } else if (dontShowOnPlay) {
                        prefName = prefDontShowAgainOnPlay;
                    }
                    // commit writes synchronously, so the value is stored before the listener
                    // returns.
                    AppUtils.getPreferences(getActivity()).edit().putBoolean(prefName, isChecked).commit();
                }
            });
        } else {
            if (dontShowCheckboxEnabled) {
                AppUtils.getPreferences(getContext()).edit().putBoolean(prefAfterFirstOpen, true).commit();
            }
            dontShowAgain.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after setupDontShowCheckbox on purpose. In power-save mode it hides the checkbox again
     * even when the earlier step showed it, and it alone decides whether the battery saver row is
     * visible.
     */
    private void setupPowerSaverLayout(View view) {
        if (DeviceSettings.isPowerSaveMode(activity)) {
            view.findViewById(R.id.dontShowAgainChbx).setVisibility(View.GONE);
            view.findViewById(R.id.batterySaverLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.batterySaverLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other row handlers, it sends its analytics event whether or not terminatedInfo is
     * set. From SDK 29 it issues a runtime request with code 1999, whose result is delivered to
     * the host activity's permission callback. Earlier versions open the app's details settings
     * screen.
     */
    private void onBackgroundLocationClick(View dialogView, View v) {
        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "ACCESS_BACKGROUND_LOCATION", "ACCESS_BACKGROUND_LOCATION", 1L);
        View bgLocLine = dialogView.findViewById(R.id.backgroundLocationLayout);
        bgLocLine.setAlpha(0.5f);
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, 1999);
        } else {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.dranotia.skitracker")));
        }
    }

    /**
     * The row is hidden once background location is granted. Otherwise it is shown and its click
     * is rebound, and repeated binding on refresh simply replaces the listener.
     */
    private void setupBackgroundLocation(View view) {
        View backgroundLocationLinear = view.findViewById(R.id.backgroundLocationLayout);
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            backgroundLocationLinear.setVisibility(View.GONE);
        } else {
            backgroundLocationLinear.setVisibility(View.VISIBLE);
            backgroundLocationLinear.setOnClickListener(v -> onBackgroundLocationClick(view, v));
        }
    }

    /**
     * After onPermissionRequested, a tap opens the app details settings directly. Before that, it
     * asks MainActivity.checkNotificationPermission(1) and opens the settings only when that
     * returns true. The host must be a MainActivity, or the cast throws ClassCastException.
     */
    private void onNotificationClick(View dialogView, View v) {
        if (terminatedInfo) {
            Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "POST_NOTIFICATIONS", "POST_NOTIFICATIONS", 1L);
        }
        if (permissionRequested) {
            View notificationLinear = dialogView.findViewById(R.id.notificationLayout);
            notificationLinear.setAlpha(0.5f);
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.dranotia.skitracker")));
        } else if (((MainActivity) activity).checkNotificationPermission(1)) {
            View notificationLinear = dialogView.findViewById(R.id.notificationLayout);
            notificationLinear.setAlpha(0.5f);
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.dranotia.skitracker")));
        }
    }

    /**
     * Below SDK 33 the row is always hidden. From 33 it is hidden once POST_NOTIFICATIONS is
     * granted. Otherwise it is shown with the settings label or the contact-link text, depending
     * on permissionRequested.
     */
    private void setupNotificationPermission(View view) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                view.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
            } else {
                if (permissionRequested) {
                    ((TextView) view.findViewById(R.id.notificationLabel)).setText(R.string.power_saver_dialog_notification_settings_label);
                } else {
                    ((TextView) view.findViewById(R.id.notificationLabel)).setText(buildContactLinkText());
                }
                view.findViewById(R.id.notificationLayout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.notificationLayout).setOnClickListener(v -> onNotificationClick(view, v));
            }
        } else {
            view.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the email chooser first and then logs the event only when terminatedInfo is set. It
     * does the same work as onContactTextClick.
     */
    private void onContactClick(Activity activity, View v) {
        sendTerminationReport();
        if (terminatedInfo) {
            Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK_TEXT", "CONTACT_CLICK_TEXT", 1L);
        }
    }

    private void onContactTextClick(Activity activity, View v) {
        sendTerminationReport();
        if (terminatedInfo) {
            Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK_TEXT", "CONTACT_CLICK_TEXT", 1L);
        }
    }

    // True when every required permission and setting is already in place.
    private boolean needsPermissionPrompt() {
        // From SDK 33 every clause must hold, and notifications count only when terminatedInfo is
        // set. For example, on SDK 34 with background location granted, terminatedInfo false, no
        // vendor screens, optimization settings present but the app exempt, and power save off,
        // the result is true. Below 33 only the vendor screens and power-save mode are checked.
        if (Build.VERSION.SDK_INT >= 33) {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                && (!terminatedInfo ||
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED)
                && !DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.appLaunchSettings)
                && !DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.protectedAppsSettings)
                && (!DeviceSettings.hasBatteryOptimizationSettings(getContext()) || DeviceSettings.isIgnoringBatteryOptimizations(getContext()))
                && !DeviceSettings.isPowerSaveMode(activity);
        }
        return !DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.appLaunchSettings)
                && !DeviceSettings.isSettingAvailable(getContext(), DeviceSettings.protectedAppsSettings)
                && !DeviceSettings.isPowerSaveMode(activity);
    }

    /**
     * Order matters: activity is set first because getContext depends on it, the flags are read
     * before any setup method uses them, and the row fields are cached before the setup calls. It
     * returns an unshown dialog; show displays it.
     */
    private androidx.appcompat.app.AlertDialog buildDialog(Activity activity) {
        this.activity = activity;
        // The integer under the "theme" key (default 0) is mapped through ThemeMode.fromValue and
        // picks one of three alert styles.
        final int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        int alertDialogTheme = R.style.AlertDialogStyle;
        if (ThemeMode.fromValue(theme) == ThemeMode.BLACK) {
            alertDialogTheme = R.style.AlertDialogStyleBlack;
        } else if (ThemeMode.fromValue(theme) == ThemeMode.GOLD) {
            alertDialogTheme = R.style.AlertDialogStyleGold;
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), alertDialogTheme);

        dontShowCheckboxEnabled = getArguments().getBoolean(keyDontShowCheckbox, false);
        dontShowOnPlay = getArguments().getBoolean(keyDontShowOnPlayCheckbox, false);
        hideWarning = getArguments().getBoolean(keyHideWarningCheckbox, false);
        terminatedInfo = getArguments().getBoolean(keyShowTerminatedInfo, false);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_power_saver, null);
        builder.setView(view).setPositiveButton(R.string.ok, null);
        // With cancelable false, back presses and outside touches do not close the dialog; only
        // the buttons or code do.
        builder.setCancelable(false);
        builder.setOnDismissListener(this);
        logoImage = view.findViewById(R.id.measureLogo);
        if (terminatedInfo) {
            // The null listener is replaced in show, once the button exists.
            builder.setNegativeButton(R.string.contact, null);
            ((TextView) view.findViewById(R.id.terminatedText)).setText(R.string.power_saver_dialog_terminated);
            view.findViewById(R.id.terminatedInfoLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.contactLabel).setOnClickListener(v -> onContactClick(activity, v));
            view.findViewById(R.id.contactText).setOnClickListener(v -> onContactTextClick(activity, v));
            // needsPermissionPrompt is true when nothing is left to fix. Then the alternate text
            // and the contact label are shown; otherwise the contact text is shown.
            if (needsPermissionPrompt()) {
                ((TextView) view.findViewById(R.id.terminatedInfoText)).setText(R.string.power_saver_dialog_terminated_text_2);
                view.findViewById(R.id.contactText).setVisibility(View.GONE);
                view.findViewById(R.id.contactLabel).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.contactText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.contactLabel).setVisibility(View.GONE);
            }
        }
        else {
            // setupNotificationPermission runs later and can set the notification row back to
            // visible on SDK 33 and up when the permission is missing.
            view.findViewById(R.id.terminatedInfoText).setVisibility(View.GONE);
            view.findViewById(R.id.notificationLayout).setVisibility(View.GONE);
            view.findViewById(R.id.contactText).setVisibility(View.GONE);
        }
        // In the BLACK theme the view tree is recolored to a black background, and each listed
        // label is set to white text by hand.
        if (ThemeMode.fromValue(theme) == ThemeMode.BLACK) {
            int bgColor = ContextCompat.getColor(getContext(), R.color.black);
            int textColor = ContextCompat.getColor(getContext(), R.color.white);
            ViewStyler.setBackgroundColors(view, bgColor, true);
            ViewStyler.setDividerColors(view, bgColor, true);
            ((TextView) view.findViewById(R.id.batterySaverLabel)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.disableBatterySaverText)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.batteryOptimizationHeader)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.disableBatteryOptimizationText)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.powerSaverText)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.protectedAppsLabel)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.notificationLabel)).setTextColor(textColor);
        }
        batteryOptimizationLayout = view.findViewById(R.id.batteryOptimizationLayout);
        batterySaverLayout = view.findViewById(R.id.batterySaverLayout);
        protectedAppsLayout = view.findViewById(R.id.protectedAppsLayout);
        huaweiLayout = view.findViewById(R.id.huaweiLayout);

        setupHuaweiSettings(view);
        setupBatterySaver(view);
        setupBatteryOptimization(view);
        setupDontShowCheckbox(view);
        setupPowerSaverLayout(view);
        setupBackgroundLocation(view);
        setupNotificationPermission(view);

        // The dark logo is used in power-save mode or when DeviceSettings.useLightLogo is false.
        // refresh repeats this same choice.
        if (DeviceSettings.isPowerSaveMode(view.getContext()) || !DeviceSettings.useLightLogo(view.getContext()))
            logoImage.setImageResource(R.drawable.logo);
        else
            logoImage.setImageResource(R.drawable.logo_light);

        // This keeps this object as the builder's dismiss listener, so onDismiss clears
        // dialogShowing and forwards the dismissal to dismissListener.
        builder.setOnDismissListener(this);

        dialogView = view;

        return builder.create();
    }

    private Activity getActivity() { return activity; }

    /**
     * Builds HTML containing the underlined prompt string, followed by a font element colored
     * #FFFFFF, or #000000 under the BLACK theme. Flag 0 is HtmlCompat's legacy parsing mode.
     */
    private Spanned buildContactLinkText() {
        final int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        String backgroundColor = "#FFFFFF";
        if (ThemeMode.fromValue(theme) == ThemeMode.BLACK) {
            backgroundColor = "#000000";
        }
        return HtmlCompat.fromHtml(
                "<h10><br></h10><u>" + getContext().getString(R.string.power_saver_dialog_notification_contact_prompt_2) +
                        " ></u><font size=\"20\" color=\"" + backgroundColor +
                        "\">\\u2315</font>", 0);
    }

    /**
     * Returns the activity stored by buildDialog, so it is null before the first show.
     */
    private Context getContext() { return activity; }

    /**
     * The bundle must be set before show, because buildDialog reads the flags from it only once.
     */
    public void setArguments(Bundle args) { this.arguments = args; }
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) { this.dismissListener = listener; }

    /**
     * Records that the permission was requested so that later setup and click paths use the
     * settings route. If the view already exists, the label is switched at once without a full
     * refresh.
     */
    public void onPermissionRequested() {
        permissionRequested = true;
        if (getDialogView() != null) {
            ((TextView) getDialogView().findViewById(R.id.notificationLabel)).setText(R.string.power_saver_dialog_notification_settings_label);
        }
    }

    /**
     * Builds a fixed base token from the location grants, then appends one token per SDK-gated
     * check. For example, with fine location granted on SDK 34, the foreground-service location
     * permission granted, background location denied and notifications granted, the result is
     * "LFA_FGLA_BGLNA_NA".
     */
    private String getPermissionSummary(Context context) {
        String fineLocation = "LNA";
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            fineLocation = "LFA";
        } else if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fineLocation = "LCA";
        }
        if (Build.VERSION.SDK_INT >= 34) {
            boolean locationServiceGranted = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.FOREGROUND_SERVICE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            fineLocation += locationServiceGranted ? "_FGLA" : "_FGLNA";
        }
        if (Build.VERSION.SDK_INT >= 29) {
            boolean backGroundGranted = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            fineLocation += backGroundGranted ? "_BGLA" : "_BGLNA";
        }
        if (Build.VERSION.SDK_INT >= 33) {
            boolean notificationGranted = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
            fineLocation += notificationGranted ? "_NA" : "_NNA";
        }
        return fineLocation;
    }

    /**
     * Sends an ACTION_SEND email intent of type message/rfc822 with a fixed recipient and subject.
     * The body holds the app name and version, the OS release, the permission summary and the
     * device model, and it is offered through a chooser with an empty title.
     */
    private void sendTerminationReport() {
        String appName = getContext().getString(R.string.app_name_long);
        String debugTag = new ActivityConfirmDialogs(getActivity()).getDebugTag();
        try {
            // If any lookup here throws, appName keeps the long app name. Otherwise it becomes
            // versionName, version code and build time joined by dots, followed by the debug tag
            // and a fixed suffix.
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            appName = versionName + "." + getContext().getResources().getInteger(R.integer.version_code) + "." + getContext().getResources().getString(R.string.build_time) + debugTag + "_7.1.1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL,
                new String[]{"help@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT,
                "SkiTracker: App terminated while measuring");
        i.putExtra(Intent.EXTRA_TEXT,
                "\n\n--------------------------------------------------\n"
                        + "APP: " + getContext().getString(R.string.app_name) + " v." + appName
                        + "\nVersion: " + android.os.Build.VERSION.RELEASE
                        + "\nPerm: " + getPermissionSummary(getContext())
                        + "\nModel: " + android.os.Build.MODEL);
        getActivity().startActivity(Intent.createChooser(i, ""));
    }

    /**
     * Does nothing while the static flag is set. The button listeners are attached only after
     * dialog.show, because getButton returns null before the dialog is shown.
     */
    public void show(final Activity activity) {
        if (!dialogShowing) {
            dialog = buildDialog(activity);
            dialog.show();
            // Replacing the button's view listener removes AlertDialog's automatic dismiss on
            // click, so dismiss is called explicitly. onDismiss then clears the flag as well.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (terminatedInfo) {
                        Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "OK_CLICK", "OK_CLICK", 1L);
                    }
                    dialog.dismiss();
                    dialogShowing = false;
                }
            } );
            if (terminatedInfo) {
                // This listener also replaces the automatic dismiss, so tapping Contact opens the
                // chooser and logs the event while the dialog stays open.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTerminationReport();
                    Analytics.getInstance(activity).sendEvent("SESSION_TERMINATED_DIALOG", "CONTACT_CLICK", "CONTACT_CLICK", 1L);
                }
            });
            }
            // Set after show(), so a second show call made after this point returns without
            // building anything.
            dialogShowing = true;
            // A destroyed host never dismisses the dialog, so the flag is cleared then.
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    // The flag is cleared only if the dialog is still showing at destroy;
                    // otherwise onDismiss has already cleared it.
                    if (event == Lifecycle.Event.ON_DESTROY && dialog.isShowing()) dialogShowing = false;
                });
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal path, including the OK button and refresh, before passing the
        // event to the optional external listener.
        dialogShowing = false;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public View getDialogView() { return this.dialogView; }

    /**
     * If the dialog is showing and nothing is left to fix, it is dismissed. Otherwise the setup
     * steps and the logo choice are rerun on the kept view in the same order as buildDialog. After
     * a dismissal the else branch still updates the detached view, and before the first show the
     * view is null and nothing happens.
     */
    public void refresh() {
        View view = this.getDialogView();
        if (dialog != null && dialog.isShowing() && needsPermissionPrompt()) {
            // Clearing the flag before dismiss means a show call made from the dismiss listener is
            // not blocked.
            dialogShowing = false;
            dialog.dismiss();
        } else if (view != null) {
            setupHuaweiSettings(view);
            setupBatterySaver(view);
            setupBatteryOptimization(view);
            setupDontShowCheckbox(view);
            setupPowerSaverLayout(view);
            setupBackgroundLocation(view);
            setupNotificationPermission(view);

            if (DeviceSettings.isPowerSaveMode(view.getContext()) || !DeviceSettings.useLightLogo(view.getContext()))
                logoImage.setImageResource(R.drawable.logo);
            else
                logoImage.setImageResource(R.drawable.logo_light);
        }
    }

    /**
     * buildDialog reads every flag from the bundle returned here.
     */
    public Bundle getArguments() { return arguments; }
}
