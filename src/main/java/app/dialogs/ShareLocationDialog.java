/*
 * Shows a themed dialog whose message depends on whether location sharing in the leaderboard is
 * enabled, and calls an OnConfirmListener when the user confirms. Cancelling only closes the
 * dialog without notifying anyone.
 */
package app.dialogs;

import util.AppUtils;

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

import app.theme.ThemeMode;

import com.dranotia.skitracker.R;

public class ShareLocationDialog extends DialogFragment {

    private OnConfirmListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        ThemeMode themeMode = ThemeMode.fromValue(prefs.getInt("theme", 0));

        // Only two styles are used here: AppDialog4 for BLACK and AppDialog5 for every other mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeMode == ThemeMode.BLACK ? R.style.AppDialog4 : R.style.AppDialog5);

        // build a view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_main, null);
        String info;
        // The preference defaults to true, so an unset value shows the sharing text.
        if (AppUtils.getPreferences(getContext()).getBoolean("share_location_in_leaderboard", true)) {
            info = getString(R.string.leaders_sharing);
        } else {
            info = getString(R.string.leaders_sharing_not);
        }

        ((TextView) view.findViewById(R.id.main)).setText(info);
        // Only the black theme overrides the message colour; other themes keep the layout's
        // colour.
        if (themeMode == ThemeMode.BLACK) {
            ((TextView) view.findViewById(R.id.main)).setTextColor(ContextCompat.getColor(getContext(), R.color.black_text));
        }
        builder.setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the listener runs, and an exception from
                        // either is printed and swallowed so the click cannot crash the app.
                        try {
                            ShareLocationDialog.this.dismiss();
                            if (listener != null) {
                                listener.onConfirm();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        builder.setNegativeButton(R.string.leaders_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ShareLocationDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The listener is stored only in a field, so a fragment recreated by the system has none and
     * confirming then just closes it.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
