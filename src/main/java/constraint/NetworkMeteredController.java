/*
 * Controller on the shared network-state tracker for work that requires a METERED network. It
 * matches a state that is disconnected or, from API 26, not metered.
 */
package constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class NetworkMeteredController extends ConstraintController {

    /**
     * Logger tag carrying the library's prefix.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((NetworkState) constraintState);
    }

    boolean isSatisfied(NetworkState networkState) {
        // Below API 26 the metered flag is never read. Every call logs a debug line, and only
        // connectivity decides the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, "
                    + "only checking for connected state.");
            return !networkState.isConnected();
        }
        // True when the device is disconnected or on an unmetered network.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
