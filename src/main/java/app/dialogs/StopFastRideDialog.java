/*
 * Shows a message passed in the arguments under 'message', with a "don't show" checkbox and an OK
 * button that only dismisses. The checkbox is preset from the preference
 * dont_show_stop_fast_ride_dialog, and each toggle is written back at once, so the choice is saved
 * even if the dialog is closed without OK. Under the black theme the message and the checkbox
 * share the dark accent colour.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dranotia.skitracker.R;

import app.theme.ThemeMode;

public class StopFastRideDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment needs an arguments bundle with a 'message' string before it creates its
        // dialog; a missing key gives a null message.
        String msg = getArguments().getString("message");

        // One preferences instance serves both the theme lookup and the checkbox, and the checkbox
        // callback captures it.
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int theme = defaultSharedPrefs.getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.stop_fast_ride_dialog, null);

        TextView msgtv = view.findViewById(R.id.message_tv);
        msgtv.setText(msg);

        CheckBox cb = view.findViewById(R.id.dont_show_cb);
        // Set before the listener is attached, so presetting does not write the value back.
        cb.setChecked(defaultSharedPrefs.getBoolean("dont_show_stop_fast_ride_dialog", false));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putBoolean("dont_show_stop_fast_ride_dialog", isChecked);
                editor.commit();
            }
        });

        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            msgtv.setTextColor(color);
            // The disabled and enabled states get the same colour, so the tint does not change
            // with the enabled state.
            int[] colors = new int[]{color, color};
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            cb.setButtonTintList(colorStateList);
            cb.invalidate();
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // An exception from dismiss is printed, not thrown out of the click
                            // handler.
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
