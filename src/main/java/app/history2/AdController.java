package app.history2;

/**
 * The ad slot of a page: refreshed while the page is shown, destroyed with its view.
 */
public interface AdController {
    void refreshAd();

    void destroy();

    /** Whether an ad service is there to load a banner. */
    boolean isAvailable();

    void loadBanner(android.widget.RelativeLayout container, String adUnitId, app.listeners.AdLoadListener listener);

    void load();

    void pause();

    void release();

    /** Offers a rewarded ad under the given title and message; the listener hears how it goes. */
    void showRewardedAd(String title, String message, listeners.DialogActionListener listener);
}
