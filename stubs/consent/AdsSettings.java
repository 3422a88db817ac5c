/*
 * Stand-in for the maker's app library consent type (consent.AdsSettings), which is not available.
 * The screen shell only passes it through.
 */
package consent;

public class AdsSettings {
}
