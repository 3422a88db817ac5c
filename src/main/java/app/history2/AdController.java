package app.history2;

/**
 * The ad slot of a page: refreshed while the page is shown, destroyed with its view.
 */
public interface AdController {
    void refreshAd();

    void destroy();

    /** Offers a rewarded ad under the given title and message; the listener hears how it goes. */
    void showRewardedAd(String title, String message, listeners.DialogActionListener listener);
}
