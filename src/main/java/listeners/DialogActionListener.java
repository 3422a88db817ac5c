package listeners;

/**
 * Told how a rewarded ad offer goes: loading, loaded, and the reward (with or without the
 * premium promotion after it).
 */
public interface DialogActionListener {
    void onAdLoading();

    void onAdLoaded();

    void onRewarded();

    void onRewardedAndPromote();
}
