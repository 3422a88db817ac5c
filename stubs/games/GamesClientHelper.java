/*
 * Stand-in for the maker's app library Play Games helper (games.GamesClientHelper), which is
 * not available. No player is signed in until a sign-in is made; the API client is a plain
 * handle for the Play Games stand-in.
 */
package games;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesClientHelper {

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private boolean signedIn;

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
