/*
 * Stand-in for the maker's app library ad configuration (ads.AdConfig), which is not available:
 * which ad network serves a slot ("AM" is AdMob), its format, unit id and load timeout.
 */
package ads;

public class AdConfig {
    public final String adType;
    public final String format;
    public final String adUnitId;
    public final long timeoutMs;

    public AdConfig(String adType, String format, String adUnitId, long timeoutMs) {
        this.adType = adType;
        this.format = format;
        this.adUnitId = adUnitId;
        this.timeoutMs = timeoutMs;
    }
}
