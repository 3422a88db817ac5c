/*
 * Stand-in for Google Play services' GoogleApiClient, which is not available: a plain handle
 * that the Play Games stand-in is called with.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
