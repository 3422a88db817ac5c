/*
 * Stand-in for Google Play Games' entry point, which is not available. Its leaderboards keep
 * the submitted scores in memory; its only player is the local one.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Players Players = new Players();

    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
