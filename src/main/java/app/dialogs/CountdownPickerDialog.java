/*
 * Lets the user pick a fast ride countdown value from 5 to 30, starting from the stored value, or
 * 10 when none is stored. Each change of the picker is saved to the default shared preferences at
 * once and passed to an optional CountdownListener. OK therefore only closes the dialog, and
 * closing it has nothing to apply or discard.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.ThemedNumberPicker;

import app.listeners.CountdownListener;
import app.theme.ThemeMode;

public class CountdownPickerDialog extends DialogFragment {

    private CountdownListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.countdown_picker, null);

        ThemedNumberPicker picker = view.findViewById(R.id.fast_ride_countdown_picker);
        picker.setMinValue(5);
        picker.setMaxValue(30);
        // The initial value is set before the change listener is attached, so it is neither saved
        // nor reported.
        picker.setValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("fast_ride_countdown_value", 10));
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // commit writes synchronously before the listener is told, so a listener that
                // reads the preference sees newVal.
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putInt("fast_ride_countdown_value", newVal);
                editor.commit();

                if (listener != null)
                    listener.onCountdownValueChanged(newVal);
            }
        });

        // Under the black theme only the phrase label is recoloured with the dark accent; the
        // picker keeps its own styling.
        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            TextView tv = view.findViewById(R.id.phrase_tv);
            tv.setTextColor(color);
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The value was already saved by the change listener, so OK only
                            // dismisses; an exception from dismiss is printed.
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
     * Optional; without a listener, changes are still saved but nobody is told.
     */
    public void setListener(CountdownListener cdListener) {
        this.listener = cdListener;
    }
}
