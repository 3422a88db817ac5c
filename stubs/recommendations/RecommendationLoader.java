/*
 * Stand-in for the maker's app library recommendations loader
 * (recommendations.RecommendationLoader), which is not available. The maker's recommendation
 * server can't be reached, so a load finds nothing to show.
 */
package recommendations;

import android.app.Activity;

public class RecommendationLoader {

    public RecommendationLoader(Activity activity) {
    }

    public void load() {
    }
}
