/*
 * Stand-in for Google Mobile Ads: details of an ad response. No ad server answers here, so it
 * carries nothing.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
}
