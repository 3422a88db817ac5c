/*
 * Builds an alert dialog from its arguments: the message text, then one of three button sets
 * chosen by the "is_free" and "permission" flags, with "is_free" checked first.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.PremiumActivity;

/**
 * Shows the "message" argument. With "permission" it offers the app's system settings, where
 * a refused permission is granted; with "is_free" it asks whether to start the free trial of
 * PremiumActivity.
 */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment was created without arguments, so callers must
        // always set them; a flag that is absent reads as false.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("message"));
        // The trial buttons call PremiumActivity's methods, so "is_free" under any other host
        // falls through to the permission check or the plain OK button.
        if (args.getBoolean("is_free") && getActivity() instanceof PremiumActivity) {
            final PremiumActivity activity = (PremiumActivity) getActivity();
            builder.setPositiveButton(R.string.info_start_trial, (dialog, which) -> activity.startFreeTrial())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.onFreeTurnedOff());
        } else if (args.getBoolean("permission")) {
            // The package: URI carries this app's package name, so the settings screen opens on
            // this app's own details page.
            builder.setPositiveButton(R.string.info_open_settings, (dialog, which) -> startActivity(
                    new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", requireActivity().getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
