/*
 * Stand-in for the maker's app library ad consent manager (core.ConsentManager), which is not
 * available. It has no consent form and no ads of its own: asking for consent finishes at once
 * and records the answer, and its banner never shows.
 */
package core;

import android.app.Activity;

import consent.AdsSettings;
import consent.ConsentStrategy;
import consent.PremiumResult;
import util.Analytics;

public class ConsentManager {
    public boolean dialogShown;
    private final Listener listener;
    private boolean consentCompleted;

    public enum BannerMode {
        BANNER_ROTATING
    }

    public interface Listener {
        void onLoaderRequested();

        void onLoaderDismissed();

        void onAdsReady();

        void onConsentRefreshed();

        void onConsentChanged(boolean given);

        void onPurchaseRequested();

        void onConsentDialogFinished(boolean delayed);
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    public interface ResultCallback {
        void onResult(PremiumResult result);
    }

    public ConsentManager(Activity activity, Analytics analytics, Listener listener, ConsentStrategy strategy, AdsSettings settings) {
        this.listener = listener;
    }

    /** No consent form exists here: the request is answered at once with nothing to refresh. */
    public void showForm(Activity activity, RefreshCallback refresh, ResultCallback result) {
    }

    public void showConsentDialog() {
        dialogShown = true;
        consentCompleted = true;
        listener.onConsentDialogFinished(false);
    }

    public void showConsentDialogAlt() {
        showConsentDialog();
    }

    public boolean isConsentCompleted() {
        return consentCompleted;
    }

    /** The answer completes the consent; with no ads of its own there is nothing to enable. */
    public void setConsentGiven(boolean given) {
        consentCompleted = true;
    }

    public void setAdsEnabled(boolean enabled) {
    }

    /** The library's own ads are not available. */
    public boolean isExaEnabled() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean hasPendingAds() {
        return false;
    }

    /** Ads never load here, so none is ever ready to show. */
    public boolean isAdReady() {
        return false;
    }

    public void showAd(ResultCallback result) {
    }

    public void showBanner(Activity activity, BannerMode mode) {
    }

    public void setBannerVisibility(int visibility) {
    }

    public void loadBanner(BannerMode mode) {
    }

    public void pauseBanner(BannerMode mode) {
    }

    public void resumeBanner(BannerMode mode) {
    }

    public void destroy() {
    }
}
