package app.history2;

import android.app.Activity;

/**
 * The pages' ad controller. Ad services can't be had here (see stubs/), so no ad ever loads: a
 * refresh only counts the request, and the page keeps its placeholder. Its tag goes into the
 * support mail's version line.
 */
public class ActivityConfirmDialogs implements AdController {

    private Activity activity;
    private int requests;

    public ActivityConfirmDialogs(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void refreshAd() {
        if (activity != null) {
            requests++;
        }
    }

    /** No rewarded ad can load either: the request is counted and the listener hears nothing. */
    @Override
    public void showRewardedAd(String title, String message, listeners.DialogActionListener listener) {
        if (activity != null) {
            requests++;
        }
    }

    @Override
    public void destroy() {
        activity = null;
    }

    /** No ad service can be had here. */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /** The request gets no ad. */
    @Override
    public void loadBanner(android.widget.RelativeLayout container, String adUnitId, app.listeners.AdLoadListener listener) {
        refreshAd();
        listener.onAdFailedToLoad(3);
    }

    @Override
    public void load() {
        refreshAd();
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        destroy();
    }

    /** "_a" followed by the number of ad requests that got no ad. */
    public String getDebugTag() {
        return "_a" + requests;
    }

    public String getInfoText() {
        return getDebugTag();
    }
}
