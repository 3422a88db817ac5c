/*
 * Confirms the start of a fast ride with an OK button and a checkbox whose state is kept in the
 * preference fast_ride_start_dialog_cbx. The checkbox is preset from that preference, and each
 * toggle is written back at once, whatever way the dialog is closed. OK calls an optional
 * FastRideStartListener and then dismisses; closing the dialog any other way, such as with the
 * back button, does not call the listener.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dranotia.skitracker.R;

import app.listeners.FastRideStartListener;
import app.theme.ThemeMode;

public class FastRideStartDialog extends DialogFragment {

    private FastRideStartListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fast_ride_start_dialog, null);

        // Fetched once and captured by the checkbox callback, which reuses it for every write.
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        CheckBox cb = view.findViewById(R.id.fast_ride_cb);
        // The checkbox is preset before the listener is attached, so the initial value is not
        // written back.
        cb.setChecked(defaultSharedPrefs.getBoolean("fast_ride_start_dialog_cbx", false));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putBoolean("fast_ride_start_dialog_cbx", isChecked);
                editor.commit();
            }
        });

        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            // The disabled and enabled states map to the same accent colour, so the checkbox is
            // tinted the same whether or not it is enabled; invalidate redraws it with the new
            // tint.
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
                            // The listener runs before dismiss, and an exception from either is
                            // printed instead of thrown.
                            if (listener != null)
                                listener.onFastRideStartConfirmed();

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

    /**
     * Must be set before OK is pressed for the start to be reported.
     */
    public void setListener(FastRideStartListener listener) {
        this.listener = listener;
    }
}
