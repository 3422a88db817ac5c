package app.listeners;

/**
 * Told whether a banner ad loaded.
 */
public interface AdLoadListener {
    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();
}
