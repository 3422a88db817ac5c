/*
 * Stand-in for the maker's app library locale helper (core.LocaleHelper), which is not
 * available. It keeps the language chosen in the app (AppUtils.getLanguage) on the application
 * and the registered activities when the system configuration changes.
 */
package core;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import util.AppUtils;

public class LocaleHelper {
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public static synchronized void onConfigurationChanged(Application application, Configuration configuration) {
        String language = AppUtils.getLanguage(application);
        if (language == null || language.isEmpty() || language.equals(configuration.locale.getLanguage())) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        apply(application.getResources(), locale);
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                apply(activity.getResources(), locale);
            }
        }
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
