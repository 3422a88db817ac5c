/*
 * Stand-in for Google Mobile Ads: an ad request and the error codes a load can report.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The error every load reports here: there is no ad server to fill the request. */
    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad config.", "com.google.android.gms.ads", null, null);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
