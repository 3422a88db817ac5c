/*
 * Stand-in for the maker's app library promotion loader (promo.PromoDialogTask), which is not
 * available. The maker's promotion server can't be reached, so every load reports that no
 * promotion was loaded, on the main thread.
 */
package promo;

import android.app.Activity;

public abstract class PromoDialogTask {
    private final Activity activity;

    public PromoDialogTask(Activity activity, boolean show) {
        this.activity = activity;
    }

    public abstract void onLoaded(PromoDialog dialog, boolean success);

    public void execute() {
        activity.runOnUiThread(() -> onLoaded(null, false));
    }
}
