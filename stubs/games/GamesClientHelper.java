/*
 * Stand-in for the maker's app library Play Games helper (games.GamesClientHelper), which is
 * not available. No player is signed in until a sign-in is made; the API client is a plain
 * handle for the Play Games stand-in.
 */
package games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesClientHelper {

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private boolean signedIn;
    private Listener listener;

    /** Implemented by activities that use the helper. */
    public interface Listener {
    }

    public GamesClientHelper(Activity activity, int sideMenuIndex) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    /** Restores the sign-in state saved by the activity. */
    public void setLoggedIn(boolean loggedIn) {
        signedIn = loggedIn;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** No sign-in screen is started here, so no result is for this helper. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
