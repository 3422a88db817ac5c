/*
 * Stand-in for the maker's app library billing manager (billing.BillingManager), which is not
 * available. There is no store billing service on this device: a started purchase reports that
 * billing could not be set up, and nothing is ever reported as paid.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import core.PurchaseEvent;
import util.AppIds;

public class BillingManager {
    private final AppIds ids;
    private Listener listener;
    /** The product of the purchase waiting for the billing connection, or null. */
    private String pendingSku;

    private BillingManager(AppIds ids) {
        this.ids = ids;
    }

    public interface Listener {
        void onSetupResult(boolean success);

        void onPurchaseResult(String sku, boolean success);

        void onPurchaseEvent(PurchaseEvent event);

        void onPurchaseStarted();
    }

    public static class Builder {
        private final BillingManager manager;

        public Builder(Context context, AppIds ids) {
            manager = new BillingManager(ids);
        }

        public Builder setListener(Listener listener) {
            manager.listener = listener;
            return this;
        }

        public BillingManager build() {
            return manager;
        }
    }

    /** Forgets a purchase that was started and not finished. */
    public void reset() {
        pendingSku = null;
    }

    /** Starts the ad-block purchase. */
    public void show(Activity activity) {
        startPurchase(ids.getAdBlockId());
    }

    /** Starts the premium purchase. */
    public void launch(Activity activity) {
        startPurchase(ids.getPremiumId());
    }

    private void startPurchase(String sku) {
        pendingSku = sku;
        if (listener != null) {
            listener.onPurchaseStarted();
        }
    }

    /** Connects to the billing service; with none here, a waiting purchase can't be set up. */
    public void startTracking() {
        if (pendingSku != null) {
            pendingSku = null;
            if (listener != null) {
                listener.onSetupResult(false);
            }
        }
    }

    public void stopTracking2() {
        pendingSku = null;
    }

    /** No store screen was started, so no result belongs to billing. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
