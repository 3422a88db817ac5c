/*
 * Shows a themed progress dialog for a training import, mapping each TrainingImporter.State to a
 * status text, a step count out of five and a progress bar value. onCreateDialog finds the three
 * views and then shows the CONNECTING state. Later setState calls update the same views and
 * dismiss the dialog on DONE or on either error state.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.importer.TrainingImporter;
import app.theme.ThemeMode;

import com.dranotia.skitracker.R;

public class ImportProgressDialog extends DialogFragment {

    private TextView percentText;
    private TextView statusText;
    private ProgressBar progressBar;
    private ProgressCallback listener;

    /**
     * The framework recreates fragments through this no-argument constructor; the listener then
     * stays null.
     */
    public ImportProgressDialog() {
    }

    public ImportProgressDialog(ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        ThemeMode themeMode = ThemeMode.fromValue(prefs.getInt("theme", 0));
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), themeMode == ThemeMode.BLACK ? R.style.AppDialog4 : (themeMode == ThemeMode.GOLD ? R.style.AppDialog5 : R.style.AppDialog6));

        // build a view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_import_progress, null);

        builder.setTitle(R.string.import_trainings_dialog_title);
        builder.setMessage(R.string.import_trainings_message);

        // These views must be assigned before the setState call below, which writes to them.
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        statusText = (TextView) view.findViewById(R.id.status_text);
        percentText = (TextView) view.findViewById(R.id.percent_text);

        setState(TrainingImporter.State.CONNECTING);

        if (themeMode == ThemeMode.BLACK) {
            final int lightFontColor = ContextCompat.getColor(getContext(), R.color.black_text);
            statusText.setTextColor(lightFontColor);
            percentText.setTextColor(lightFontColor);
        }
        builder.setView(view);

        return builder.create();
    }

    /**
     * Requires onCreateDialog to have run first, since every branch uses the views found there.
     * Example: DOWNLOAD_COMPLETE keeps the downloading text, shows "3/5" and sets the bar to 40.
     */
    public void setState(TrainingImporter.State state) {
        int progress = 0;

        switch (state) {
            // Error states only dismiss; the texts are left as they were and progress stays 0.
            case IMPORT_ERROR:
            case CONNECTION_ERROR:
                dismiss();
                break;
            case CONNECTING:
                statusText.setText(R.string.import_status_message_connecting);
                percentText.setText("1/5");
                progress = 0;
                break;
            case DOWNLOADING:
                statusText.setText(R.string.import_status_message_downloading);
                percentText.setText("2/5");
                progress = 20;
                break;
            // Each step adds 20 to the bar, so the values run 0, 20, 40 and 60 before DONE jumps
            // to 100.
            case DOWNLOAD_COMPLETE:
                statusText.setText(R.string.import_status_message_downloading);
                percentText.setText("3/5");
                progress = 40;
                break;
            case IMPORTING:
                statusText.setText(R.string.import_status_message_importing);
                percentText.setText("4/5");
                progress = 60;
                break;
            // DONE dismisses before the bar is set to 100, so the final update lands on a dialog
            // that is already closing.
            case DONE:
                statusText.setText(R.string.import_status_message_downloading);
                percentText.setText("5/5");
                dismiss();
                progress = 100;
                break;
        }

        // The animated setProgress overload exists only from API 24; older devices jump straight
        // to the value.
        if (Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }

    public interface ProgressCallback {
    }
}
