/*
 * Stand-in for the maker's app library purchase event (core.PurchaseEvent), which is not
 * available: a store product and its formatted price.
 */
package core;

public class PurchaseEvent {
    private final String sku;
    private final String price;

    public PurchaseEvent(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
