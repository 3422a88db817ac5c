/*
 * Shows the sessions read from GPX files as a checklist and saves the checked ones to the
 * database. The list order matches pendingSessions, so row i maps to entry i when saving. After
 * saving, both static fields are cleared and the screen closes.
 */
package com.dranotia.skitracker.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotia.skitracker.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import altimeter.SessionImporter;
import app.db.SkiDatabase;
import app.model.MapRoute;
import app.model.RouteValidation;

/**
 * Lets the user choose which of the sessions read from GPX files to save. SettingsActivity hands
 * over the sessions (RouteValidation, sorted by start) and the imported session list through the
 * static fields before starting it.
 */
public class ImportSessionActivity extends AppCompatActivity {

    public enum ImportStatus {
        SUCCESS,
        EMPTY,
        FAILED,
        CANT_ACCESS,
        FILE_CORRUPTED
    }

    public static List pendingSessions;
    public static List pendingFiles;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_session);
        // Without a handed-over list the screen shows an empty checklist instead of failing.
        if (pendingSessions == null) {
            pendingSessions = new ArrayList();
        }
        ArrayList<String> labels = new ArrayList<>();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (Object item : pendingSessions) {
            RouteValidation route = (RouteValidation) item;
            // Each row shows the session name, then the start time on a second line in the short
            // date and time format.
            labels.add(route.session.getName() + "\n" + format.format(new Date(route.session.getStartTime())));
        }
        listView = findViewById(R.id.import_session_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        findViewById(R.id.import_session_save).setOnClickListener(v -> saveChosen());
    }

    private void saveChosen() {
        SkiDatabase db = SkiDatabase.getInstance(this);
        List saved = new ArrayList();
        // The row index equals the list index, because the labels were built in the same order.
        for (int i = 0; i < pendingSessions.size(); i++) {
            if (listView.isItemChecked(i)) {
                RouteValidation route = (RouteValidation) pendingSessions.get(i);
                // Writes the session, then each of its points.
                db.insertSession(route.session);
                for (Object point : route.points) {
                    db.insertMapRoute((MapRoute) point);
                }
                saved.add(route.session);
            }
        }
        SessionImporter.saveSessions(this, saved);
        // Cleared so that a later launch does not offer the same sessions again.
        pendingSessions = null;
        pendingFiles = null;
        finish();
    }
}
