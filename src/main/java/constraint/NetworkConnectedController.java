/*
 * Controller on the shared network-state tracker for work whose required network type is
 * CONNECTED. It matches a NetworkState that falls short of a usable connection.
 */
package constraint;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((NetworkState) constraintState);
    }

    /**
     * From API 26, a connected but unvalidated network also matches. Earlier versions check only
     * the connected flag.
     */
    boolean isSatisfied(NetworkState networkState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !networkState.isConnected() || !networkState.isValidated();
        } else {
            return !networkState.isConnected();
        }
    }
}
