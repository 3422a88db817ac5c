package com.dranotia.skitracker;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import util.AppUtils;

/**
 * The application: applies the language chosen in the settings (AppUtils.getLanguage, empty for
 * the phone's own) at start and whenever the settings change it.
 */
public class SkiApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        updateLocale();
    }

    public void updateLocale() {
        String language = AppUtils.getLanguage(this);
        Locale locale;
        if (language == null || language.isEmpty()) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = new Locale(language);
        }
        Locale.setDefault(locale);
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
