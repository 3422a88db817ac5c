/*
 * Stand-in for a Google Play Games player (not available): the local player, who has a name and
 * no picture.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return null;
    }
}
