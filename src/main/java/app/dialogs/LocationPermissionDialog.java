/*
 * Shows a non-cancelable AlertDialog explaining location permission problems, built from an
 * "issues" list in its arguments bundle, with rows that open system settings, request background
 * location or start a support email. It is a plain object rather than a fragment: show stores the
 * activity, which the private getActivity and getContext return, then builds, shows and wires the
 * dialog. A static flag keeps any instance from showing while one is open, and onDismiss resets
 * it. The issue bits found are collected in issueMask and reported in the email.
 */
package app.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.altimeter.DeviceSettings;
import app.altimeter.ViewStyler;
import util.Analytics;
import app.history2.ActivityConfirmDialogs;
import app.theme.ThemeMode;

import com.dranotia.skitracker.R;

import java.util.ArrayList;

public class LocationPermissionDialog implements DialogInterface.OnDismissListener {
    /**
     * Static, so it is shared by all instances and only one dialog shows at a time.
     */
    private static boolean shown = false;
    private Bundle arguments;
    private boolean hasIssues = false;
    private DialogInterface.OnDismissListener dismissListener;
    private Activity activity;
    private LinearLayout foregroundRow;
    private LinearLayout backgroundRow;
    /**
     * OR of every issue bit seen: 1 for the permission link, 2 for the foreground row, 4 for the
     * background row.
     */
    private int issueMask = 0;

    public LocationPermissionDialog() {
        super();
        // Starts as an empty bundle, so without setArguments no "issues" key exists and the issue
        // section is not configured.
        this.arguments = new Bundle();
    }

    /**
     * Must run before getActivity or getContext are used, because both return the activity stored
     * here.
     */
    private AlertDialog createDialog(Activity activity) {
        this.activity = activity;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        ThemeMode themeMode = ThemeMode.fromValue(prefs.getInt("theme", 0));
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), themeMode == ThemeMode.BLACK ? R.style.AppDialog4 : (themeMode == ThemeMode.GOLD ? R.style.AppDialog5 : R.style.AppDialog6));

        // The presence of the key alone decides whether the issue section below is set up.
        hasIssues = this.getArguments().containsKey("issues");

        // build a currentView
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View currentView = inflater.inflate(R.layout.dialog_location_permission, null);

        builder.setView(currentView)
                .setPositiveButton(R.string.ok, null);

        // Not cancelable, so the dialog closes only through its button or an explicit dismiss.
        builder.setCancelable(false);
        builder.setOnDismissListener(this);

        foregroundRow = currentView.findViewById(R.id.ld_location_foreground_row);
        backgroundRow = currentView.findViewById(R.id.ld_foreground_row);
        View locationPermissionButton = currentView.findViewById(R.id.ld_tv_location_permission);

        ImageView iconImage = currentView.findViewById(R.id.ld_iv_failure_icon);

        if (hasIssues && this.getArguments().containsKey("issues")) {
            ArrayList<Integer> issues = this.getArguments().getIntegerArrayList("issues");
            boolean showError = false;

            // All three items start hidden, and each is revealed by its bit in any listed issue.
            // Example: issues [1, 6] show the permission link and both rows and leave issueMask at
            // 7.
            if (issues != null) {
                locationPermissionButton.setVisibility(View.GONE);
                foregroundRow.setVisibility(View.GONE);
                backgroundRow.setVisibility(View.GONE);

                for (Integer issue : issues) {
                    // Bits 1 and 4 count as errors and choose the error icon; bit 2 alone gives
                    // the warning icon.
                    if ((issue & 1) > 0) {
                        locationPermissionButton.setVisibility(View.VISIBLE);
                        issueMask |= 1;
                        showError = true;
                    }
                    if ((issue & 2) > 0) {
                        foregroundRow.setVisibility(View.VISIBLE);
                        issueMask |= 2;
                    }
                    if ((issue & 4) > 0) {
                        backgroundRow.setVisibility(View.VISIBLE);
                        issueMask |= 4;
                        showError = true;
                    }
                }
            }

            // Click handlers are attached only to items the loop made visible.
            if (locationPermissionButton.getVisibility() == View.VISIBLE) {
                setupPermissionClick(currentView);
            }

            if (foregroundRow.getVisibility() == View.VISIBLE) {
                setupForegroundRow(currentView);
            }

            if (backgroundRow.getVisibility() == View.VISIBLE) {
                setupBackgroundRow(currentView);
            }

            iconImage.setImageResource(showError ? R.drawable.ic_error_outline_black_24dp : R.drawable.ic_warning_black_24dp);

            currentView.findViewById(R.id.ld_mail).setOnClickListener(v -> onEmailClick(v));
        }
        // In the black theme all texts and drawables are tinted with the main colour first, then a
        // few secondary texts get the lighter button colour.
        if (themeMode == ThemeMode.BLACK) {
            final int mainColor = ContextCompat.getColor(getContext(), R.color.black_text);
            final int lightFontColor = ContextCompat.getColor(getContext(), R.color.black_text_button);
            ViewStyler.tintTexts(currentView, mainColor, true);
            ViewStyler.tintDrawables(currentView, mainColor, true);
            ((TextView) currentView.findViewById(R.id.ld_tv_all_app_permissions)).setTextColor(lightFontColor);
            ((TextView) currentView.findViewById(R.id.ld_tv_foreground_app_permissions)).setTextColor(lightFontColor);
            ((TextView) currentView.findViewById(R.id.ld_information_text)).setTextColor(lightFontColor);
            ((TextView) currentView.findViewById(R.id.ld_information_link)).setTextColor(lightFontColor);
            ((TextView) currentView.findViewById(R.id.ld_mail_text)).setTextColor(lightFontColor);
        }

        // Keeps this instance as the listener, so onDismiss clears the guard and forwards to
        // dismissListener when one is set.
        builder.setOnDismissListener(this);

        return builder.create();
    }

    /**
     * Returns the activity passed to createDialog, or null before it has run.
     */
    private Activity getActivity() {
        return activity;
    }

    private Context getContext() {
        return activity;
    }

    /**
     * Pads the mask to three binary digits, bit 4 first. Example: mask 1 gives "001", mask 3 gives
     * "011", mask 5 gives "101", and mask 0 gives "000" because toBinaryString(0) is "0".
     */
    private String binaryIssues() {
        String binaryString = Integer.toBinaryString(issueMask);
        if (issueMask < 2) {
            binaryString = "00" + binaryString;
        } else if (issueMask < 4) {
            binaryString = "0" + binaryString;
        }
        return binaryString;
    }

    /**
     * Builds a compact code: LFA, LCA or LNA for fine, coarse or no location, then optional parts
     * for foreground service location from API 34, background location from API 29 and
     * notifications from API 33.
     */
    private String permissionsSummary(Context context) {
        // Example on API 34 with fine location, foreground service location and notifications
        // granted but background denied: "LFA_FGLA_BGLNA_NA". Below API 29 only the three-letter
        // location code remains.
        String summary = "";
        // Fine location is checked first, so a device with both fine and coarse granted reports
        // LFA.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            summary += "LFA";
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            summary += "LCA";
        } else {
            summary += "LNA";
        }
        if (Build.VERSION.SDK_INT >= 34) {
            boolean hasForegroundLoc = ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            summary += hasForegroundLoc ? "_FGLA" : "_FGLNA";
        }
        if (Build.VERSION.SDK_INT >= 29) {
            boolean hasBackgroundLoc = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            summary += hasBackgroundLoc ? "_BGLA" : "_BGLNA";
        }
        if (Build.VERSION.SDK_INT >= 33) {
            boolean hasNotifications = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            summary += hasNotifications ? "_NA" : "_NNA";
        }
        return summary;

    }

    private void onEmailClick(View view) {
        sendEmail();
    }

    private void onBackgroundClick(View view) {
        // The analytics event is logged before either path below runs.
        Analytics.getInstance(activity).logEvent("SESSION_TERMINATED_DIALOG", "ACCESS_BACKGROUND_LOCATION", "ACCESS_BACKGROUND_LOCATION", 1L);
        // Background location is a runtime permission only from API 29, so earlier versions open
        // the app's details settings page instead; the result of the request is delivered to the
        // activity with request code 1999.
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1999);
        } else {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dranotia.skitracker")));
        }
    }

    private void sendEmail() {
        // Fallback version text, kept when reading the package info below throws.
        String version = this.getContext().getString(R.string.debug_text);
        ActivityConfirmDialogs dialogs = new ActivityConfirmDialogs(getActivity());
        String dates = dialogs.getInfoText();
        try {
            // Joins the package versionName, a resource integer, a resource string, the info text
            // and a fixed suffix into one version string.
            version = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0).versionName + "." + getContext().getResources().getInteger(R.integer.weirdNumber_1) + "." + getContext().getResources().getString(R.string.email_disc) + dates + "_7.1.1";
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "SkiTracker: " + getContext().getString(R.string.notification_channel_name));
        // The body opens with blank lines and a separator so the user writes above the
        // diagnostics: app name and version, Android release, permission summary, issue bits and
        // device model.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n--------------------------------------------------\n" + "APP: " + this.getContext().getString(R.string.app_name) + " v." + version
                + "\nVersion: " + Build.VERSION.RELEASE
                + "\nPerm: " + permissionsSummary(getContext())
                + "\nIssues: " + binaryIssues()
                + "\nModel: " + Build.MODEL);


        getActivity().startActivity(Intent.createChooser(intent, ""));
    }


    private void setupPermissionClick(View currentView) {
        currentView.findViewById(R.id.ld_tv_location_permission).setOnClickListener(v -> onBackgroundClick(v));
    }

    private void setupForegroundRow(View currentView) {
        // When the settings screen cannot be opened, the row gets no click handler and the
        // foreground permission label is hidden instead.
        if (DeviceSettings.canOpenForegroundSettings(getContext())) {
            foregroundRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceSettings.openForegroundSettings(getContext());
                }
            });
            foregroundRow.setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.ld_tv_foreground_service_permission).setVisibility(View.VISIBLE);
            // The grant text replaces the default only from API 34 and when the foreground
            // service permission is missing.
            if (!DeviceSettings.hasForegroundServicePermission(getContext()) && Build.VERSION.SDK_INT >= 34) {
                ((TextView) currentView.findViewById(R.id.ld_tv_foreground_service_permission)).setText(R.string.grant_foregroud_location_foreground_service_permssion);
            }
        } else {
            currentView.findViewById(R.id.ld_tv_foreground_app_permissions).setVisibility(View.GONE);
        }
    }

    private void setupBackgroundRow(View currentView) {
        // Shows the all-app-permissions label and wires the row only when the background settings
        // screen can be opened.
        if (DeviceSettings.canOpenBackgroundSettings(getContext())) {
            backgroundRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceSettings.openBackgroundSettings(getContext());
                }
            });
            currentView.findViewById(R.id.ld_tv_all_app_permissions).setVisibility(View.VISIBLE);
        } else {
            currentView.findViewById(R.id.ld_tv_all_app_permissions).setVisibility(View.GONE);
        }
    }

    /**
     * Read by createDialog, where the "issues" key holds a list of Integer bit flags.
     */
    public Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        this.arguments = args;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the static guard on every dismissal so a later show can open a new dialog, then
        // forwards to dismissListener when one is set.
        shown = false;
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Does nothing while a dialog from this class is already open.
     */
    public void show(Activity activity) {
        if (!shown) {
            final AlertDialog dialog = createDialog(activity);
            dialog.show();
            // The button exists only once the dialog is shown, so its listener is replaced here;
            // the click dismisses explicitly and clears the guard.
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shown = false;
                }
            });
            shown = true;
            // A destroyed host never dismisses its dialog, so the dialog is dismissed then.
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss();
                });
            }
        }
    }
}
