/*
 * Stand-in for the maker's app library configuration (util.AppConfig), which is not available.
 * The maker's config server can't be reached, so load gives this app's defaults: its store
 * links from the package name and the library's strings, the library's icons, AdMob slots with
 * unit "0", product ids named after the package, and billing on (ad state 0).
 */
package util;

import android.content.Context;

import ads.AdConfig;

import com.dranotia.skitracker.R;

public class AppConfig {
    private static final String SUPPORT_EMAIL = "help@appstudio.example";
    private final Context context;

    private AppConfig(Context context) {
        this.context = context;
    }

    public static AppConfig load(Context context) {
        return new AppConfig(context.getApplicationContext());
    }

    public int getStartIconRes() {
        return R.drawable.applib_drawer_home;
    }

    public int getLogoRes() {
        return R.drawable.applib_logo_small;
    }

    public byte getAdState() {
        return 0;
    }

    public AdConfig getAdConfig() {
        return new AdConfig("AM", "BN", "0", 10000);
    }

    public AdConfig getRegionalAdConfig() {
        return new AdConfig("AM", "IN", "0", 10000);
    }

    public AppIds getAdIds() {
        String p = context.getPackageName();
        return new AppIds(p + ".adblock", p + ".premium", p + ".promo");
    }

    public String getStoreUrl() {
        return context.getString(R.string.base_storeLink);
    }

    public String getAppStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public String getSupportEmail() {
        return SUPPORT_EMAIL;
    }

    public String getFeedbackUrl() {
        return "mailto:" + SUPPORT_EMAIL;
    }

    public String getPrivacyLink() {
        return "nolink";
    }

    public String getPrivacyUrl() {
        return "nolink";
    }

    public String getTermsUrl() {
        return "nolink";
    }

    public String getAppTitle() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
