/*
 * Shows a themed message with a checkbox and an OK button, and saves the checkbox state in the
 * default shared preferences under a key the caller chooses. newInstance puts the message and key
 * into the arguments bundle, onCreate reads them into fields, and onCreateDialog builds the view
 * from those fields, so the arguments must be set before the fragment is created. OK dismisses the
 * fragment and then passes the dismiss on to an optional listener.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;

import app.altimeter.ViewStyler;
import app.base.BaseDialogFragment;
import app.theme.ThemeMode;

public class CheckboxMessageDialog extends BaseDialogFragment {

    private String message;
    private String checkboxTag;

    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Passes the message and preference key through the arguments bundle so onCreate can read them
     * back, also when the fragment is recreated.
     */
    public static CheckboxMessageDialog newInstance(String message, String checkboxTag) {
        CheckboxMessageDialog fragment = new CheckboxMessageDialog();
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putString("DIALOG_MESSAGE", message);
        argumentsBundle.putString("CHECKBOX_TAG", checkboxTag);

        fragment.setArguments(argumentsBundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message = getArguments().getString("DIALOG_MESSAGE");
        checkboxTag = getArguments().getString("CHECKBOX_TAG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ThemeMode.fromIndex maps the stored theme index, which is 0 when unset; BLACK and GOLD
        // get their own styles and every other mode gets the default PurityTheme.
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.checkbox_message_dialog, null);

        TextView msgtv = view.findViewById(R.id.cb_msg_tv);
        msgtv.setText(message);

        CheckBox cb = view.findViewById(R.id.cb_msg_cb);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once under checkboxTag; commit writes synchronously, so
                // the value is stored before the callback returns.
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putBoolean(checkboxTag, isChecked);
                editor.commit();
            }
        });

        // Only the black theme applies the dark accent colour to the inflated view, both as accent
        // and as border.
        if (themeMode == ThemeMode.BLACK) {
            int accentColor = ContextCompat.getColor(getContext(), R.color.dark_accent);
            ViewStyler.applyAccent(view, accentColor, true);
            ViewStyler.applyBorderAccent(view, accentColor, true);
        }

        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // dismiss runs before the listener, and an exception from either is
                        // printed instead of being thrown out of the click handler.
                        try {
                            dismiss();

                            if (dismissListener != null)
                                dismissListener.onDismiss(dialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        return builder.create();
    }
}
