/*
 * Controller on the shared network-state tracker for work that requires an unmetered network. It
 * matches any state that is disconnected or metered.
 */
package constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class NetworkUnmeteredController extends ConstraintController {

    public NetworkUnmeteredController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED also counts, but only from API 30 (R); below that, only UNMETERED
        // is selected.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((NetworkState) constraintState);
    }

    /**
     * No API check here: any disconnected or metered state matches, whichever network type
     * selected the work.
     */
    boolean isSatisfied(NetworkState networkState) {
        return !networkState.isConnected() || networkState.isMetered();
    }
}
