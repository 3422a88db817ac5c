/*
 * Tells the user that location must be switched on and offers two ways out. OK sets MainActivity's
 * auto-paused flag and opens the system location settings screen; quit asks MainActivity to save
 * and quit and shows a quitting message. Both actions cast the hosting activity to MainActivity,
 * so they only work when the dialog is shown from that activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.MainActivity;

import app.theme.ThemeMode;

public class LocationSettingsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.message_dialog, null);

        TextView msgtv = view.findViewById(R.id.message_tv);
        msgtv.setText(getString(R.string.activate_location_const));

        // Only the black theme recolours the message text, using the dark accent colour.
        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            msgtv.setTextColor(color);
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // setAutoPaused is called before startActivity, so the flag is set before
                        // the settings screen opens; a failing cast or launch is caught and
                        // printed, and the remaining steps of this block are skipped.
                        try {
                            ((MainActivity)getActivity()).setAutoPaused(true);

                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saving is requested before the quitting message is shown; an exception
                        // at any step is printed and skips the steps after it.
                        try {
                            ((MainActivity)getActivity()).saveAndQuit();
                            ((MainActivity)getActivity()).showInfoDialog(getString(R.string.quitting));
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }
}
