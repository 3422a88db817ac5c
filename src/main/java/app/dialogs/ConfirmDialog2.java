/*
 * Asks the user to confirm a reset that loses data, with three buttons: reset reports onConfirmed,
 * the neutral button reports onCancelled, and the negative button is taken over once the dialog is
 * shown. The fragment is made non-cancelable and outside touches are ignored, so only the buttons
 * close it. After show, ConfirmShowListener gives the negative button to ResetClickListener, which
 * shortens the message and hides the reset and negative buttons, leaving only the neutral one.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dranotia.skitracker.R;

import app.listeners.ConfirmActionListener;
import app.theme.ThemeMode;

public class ConfirmDialog2 extends DialogFragment {

    private ConfirmActionListener listener;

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
        // Two localized lines joined by a newline; ResetClickListener later replaces this with the
        // first line alone.
        msgtv.setText(getString(R.string.are_you_sure) + "\n" + getString(R.string.data_will_be_lost));

        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            msgtv.setTextColor(color);
        }

        builder.setView(view)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is optional; it is called before dismiss, and any exception
                        // is only printed.
                        try {
                            if (listener != null)
                                listener.onConfirmed();

                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.play_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            if (listener != null)
                                listener.onCancelled();

                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        // setCancelable is the fragment-level switch that blocks cancelling with the back button;
        // touches outside must be blocked on the dialog itself.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // An AlertDialog's buttons can only be fetched after it is shown, so rewiring the negative
        // button waits for the show callback.
        dialog.setOnShowListener(new ConfirmShowListener(this, dialog, msgtv));

        return dialog;
    }

    public void setListener(ConfirmActionListener listener) {
        this.listener = listener;
    }
}
