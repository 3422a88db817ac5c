/*
 * Builds a themed confirmation dialog warning that an import replaces existing data, and reports
 * the user's choice to an ImportReplaceListener given through setListener. The theme is read from
 * the integer "theme" preference each time the dialog is created, and the buttons close the
 * fragment themselves.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.screens.ImportReplaceListener;
import app.theme.ThemeMode;

import com.dranotia.skitracker.R;

public class ConfirmDialog extends DialogFragment {

    private ImportReplaceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference falls back to 0 before it is mapped to a ThemeMode.
        ThemeMode themeMode = ThemeMode.fromValue(prefs.getInt("theme", 0));

        // BLACK uses AppDialog4, GOLD uses AppDialog5 and every other mode uses AppDialog6.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeMode == ThemeMode.BLACK ? R.style.AppDialog4 : (themeMode == ThemeMode.GOLD ? R.style.AppDialog5 : R.style.AppDialog6));

        // build a view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_main, null);
        ((TextView) view.findViewById(R.id.main)).setText(getString(R.string.import_replace_warning));
        // Only the black theme overrides the message colour; other themes keep the layout's
        // colour.
        if (themeMode == ThemeMode.BLACK) {
            ((TextView) view.findViewById(R.id.main)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        }
        builder.setView(view)
                .setPositiveButton(R.string.import_delete_selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is optional; without one, confirming only closes the
                        // dialog.
                        if (listener != null) {
                            listener.onReplaceConfirmed();
                        }
                        // A failure while dismissing is printed and swallowed, so the click cannot
                        // crash the app.
                        try {
                            ConfirmDialog.this.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling notifies the listener before the dialog is dismissed.
                        if (listener != null) {
                            listener.onReplaceCancelled();
                            try {
                                ConfirmDialog.this.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }

    /**
     * The listener is stored only in a field, so a fragment recreated by the system starts without
     * one.
     */
    public void setListener(ImportReplaceListener listener) {
        this.listener = listener;
    }
}
