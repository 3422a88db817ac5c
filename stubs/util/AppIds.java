/*
 * Stand-in for the maker's app library product ids (util.AppIds), which is not available: the
 * store products for ad removal, premium and the promotion.
 */
package util;

public class AppIds {
    private final String adBlockId;
    private final String premiumId;
    private final String promoId;

    public AppIds(String adBlockId, String premiumId, String promoId) {
        this.adBlockId = adBlockId;
        this.premiumId = premiumId;
        this.promoId = promoId;
    }

    public String getAdBlockId() {
        return adBlockId;
    }

    public String getPremiumId() {
        return premiumId;
    }

    public String getPromoId() {
        return promoId;
    }
}
