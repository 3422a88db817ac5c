/*
 * Asks for a distance in the user's unit system and reports it, converted to kilometres, to a
 * DistanceListener. The text field starts with a formatted interval. OK parses the text, and only
 * a positive result is passed on and closes the dialog; anything else shows the error view and
 * keeps the dialog open. The 'units' preference picks the unit: 0 is metric and any other value is
 * imperial.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranotia.skitracker.R;

import app.base.BaseDialogFragment;
import app.settings.DistanceFormatter;
import app.theme.ThemeMode;
import app.units.UnitSystem;

public class DistanceInputDialog extends BaseDialogFragment {

    /**
     * Receives the text as typed and the parsed value in kilometres.
     */
    public interface DistanceListener {
        void onDistanceEntered(String enteredValue, float value);
    }

    private EditText input;
    private TextView errorView;
    private DistanceListener listener;
    /**
     * Set in onCreateDialog and read by the OK handler to decide whether to convert.
     */
    private UnitSystem units;

    public DistanceInputDialog() {
    }

    public DistanceInputDialog(DistanceListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts a comma as the decimal separator, so '2,5' parses to 2.5; any parse failure returns
     * -9999, which the OK handler's positive check rejects.
     */
    private float parseDistance(String value) {
        float dist = -9999f;

        try {
            String editable = value.replace(',', '.');

            dist = Float.parseFloat(editable);
        } catch (Exception ex) {
        }

        return dist;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);

        int selectedUnitSystem = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("units", 0);
        units = selectedUnitSystem == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.distance_entry, null);

        input = view.findViewById(R.id.distance_entry_et);
        errorView = view.findViewById(R.id.error_tv);
        input.setText(DistanceFormatter.formatInterval(getContext(), units, false));

        builder.setView(view);
        // The title names the unit suffix, km or mi, so the user knows which unit to type.
        builder.setTitle(getString(R.string.distance_entry_message, getString(units == UnitSystem.IMPERIAL ? R.string.suffix_mi : R.string.suffix_km)));
        builder.setMessage(R.string.distance_entry_title);
        builder.setNegativeButton(R.string.play_cancel, null);
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                float floatVal = parseDistance(input.getText().toString());

                // Don't dismiss the dialog, if the entered value could not be parsed or was invalid
                if (floatVal > 0) {
                    // miles to kilometres
                    if (units == UnitSystem.IMPERIAL)
                        floatVal = (float) (floatVal / 0.621371192);

                    // The value passed on is in kilometres for both systems; for example, 10 typed
                    // under imperial gives 10 / 0.621371192 ≈ 16.09.
                    if (listener != null)
                        listener.onDistanceEntered(input.getText().toString(), floatVal);

                    dismiss();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
        // A null listener still creates the button; its real handler is attached on show, because
        // AlertDialog's own handler would dismiss on every click.
        builder.setPositiveButton(R.string.ok, null);
        final AlertDialog dialog = builder.create();
        // The OK button gets okListener once shown, so that an invalid value keeps the dialog open
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> okListener.onClick(d, DialogInterface.BUTTON_POSITIVE)));
        return dialog;
    }
}
