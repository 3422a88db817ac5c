/*
 * Controller on the shared network-state tracker for work that requires a NOT_ROAMING network. It
 * matches a state that is disconnected or, from API 24, roaming.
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

public class NetworkNotRoamingController extends ConstraintController {

    private static final String TAG =
            Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((NetworkState) constraintState);
    }

    boolean isSatisfied(NetworkState networkState) {
        // Below API 24 only connectivity decides the result, and every call logs a debug line.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before "
                    + "API 24, only checking for connected state.");
            return !networkState.isConnected();
        }
        // True when the device is disconnected or roaming.
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
