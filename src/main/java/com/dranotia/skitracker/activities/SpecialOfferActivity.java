/*
 * Shows a promotional screen for another app. Tapping its message area or image opens that app's
 * store listing and then closes the screen. When launched with the ON_STARTUP extra, a checkbox
 * appears, and if it is checked when the activity pauses, SpecialOfferHelper records that the
 * offer should not be shown again. The keep_screen_on preference adds the keep-screen-on window
 * flag about a second after each resume and clears it on each pause.
 */
package com.dranotia.skitracker.activities;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.base.BaseActivity;

import com.dranotia.skitracker.R;

import app.altimeter.SpecialOfferHelper;

public class SpecialOfferActivity extends BaseActivity {

    private TextView messageText;
    /**
     * Non-null only when the screen was launched with ON_STARTUP, which is why onPause checks it
     * for null.
     */
    private AppCompatCheckBox showOnStartupCheckBox;

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Tries the store app's market link first and falls back to a web link when no activity
     * handles it. The screen finishes in both cases.
     */
    public void greenClick(View v) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranotia.altimeter")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranotia.altimeter")));
        }

        finish();
    }

    public void onClose(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492907);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(123);

        if (getIntent().getBooleanExtra("ON_STARTUP", false)) {
            showOnStartupCheckBox = (AppCompatCheckBox) findViewById(R.id.show_on_startup);
            showOnStartupCheckBox.setVisibility(View.VISIBLE);
        }

        messageText = (TextView) findViewById(R.id.message);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(getString(2131887024));

        // length marks where the first string ends, so the 0.8 relative size covers only the
        // newline and the second string.
        int length = builder.length();

        builder.append('\n');
        builder.append(getString(2131887025));

        builder.setSpan(new RelativeSizeSpan(0.8f), length, builder.length(), 0);

        messageText.setText(builder);

        // This view and the image both open the offer through greenClick.
        findViewById(2131297375).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greenClick(v);
            }
        });

        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greenClick(v);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("keep_screen_on", false)) {
            allowScreenOff();
        }

        if (showOnStartupCheckBox != null && showOnStartupCheckBox.isChecked()) {
            SpecialOfferHelper.setDontShowSpecialOfferAgain(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag is added from a background thread after a one-second sleep and posted back to
        // the UI thread. An interrupted sleep is ignored and the flag is still added.
        if (prefs.getBoolean("keep_screen_on", false)) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keepScreenOn();
                        }
                    });
                }
            });
            thread.start();
        }
    }
}
