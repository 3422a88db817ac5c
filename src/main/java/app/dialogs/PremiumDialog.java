/*
 * Shows a message about the premium offer, with a button that starts PremiumActivity and a cancel
 * button. Under the black theme the message text is turned to the dark accent colour.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.PremiumActivity;

import app.base.BaseDialogFragment;
import app.theme.ThemeMode;

public class PremiumDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ThemeMode index from preferences, 0 when unset; BLACK and GOLD get their own styles, and
        // every other mode gets the default one.
        int theme = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0);
        ThemeMode themeMode = ThemeMode.fromIndex(theme);
        int themeId = themeMode == ThemeMode.BLACK ? R.style.PurityThemeDark :
                (themeMode == ThemeMode.GOLD ? R.style.PurityThemeGold : R.style.PurityTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeId);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.message_dialog, null);

        // The shared message_dialog layout is reused; only its text view is filled.
        TextView msgtv = view.findViewById(R.id.message_tv);
        msgtv.setText(getString(R.string.premium_dialog_message));

        if (themeMode == ThemeMode.BLACK) {
            int color = ContextCompat.getColor(getContext(), R.color.dark_accent);
            msgtv.setTextColor(color);
        }

        builder.setView(view)
                .setPositiveButton(R.string.premium_dialog_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // startActivity sits outside the try, so an exception from launching is
                        // not caught here, unlike one from dismiss.
                        startActivity(new Intent(getContext(), PremiumActivity.class));

                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.play_cancel, null);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        return dialog;
    }
}
