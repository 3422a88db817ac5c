package app.history2;

/**
 * The ad slot of a page: refreshed while the page is shown, destroyed with its view.
 */
public interface AdController {
    void refreshAd();

    void destroy();
}
