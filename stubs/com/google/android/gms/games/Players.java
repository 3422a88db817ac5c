/*
 * Stand-in for Google Play Games' players API (not available): the one local player, who is the
 * current player while the API client is connected (signed in).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    private final Player localPlayer = new Player("Local player");

    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return localPlayer;
    }
}
