/*
 * Controller on the shared charging tracker. It selects work that requires charging and matches a
 * state where the device is not charging.
 */
package constraint;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class ChargingController extends ConstraintController {

    public ChargingController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getBatteryChargingTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((Boolean) constraintState);
    }

    /**
     * Inverts the tracker's Boolean, so true means not charging. A null state would throw on
     * unboxing.
     */
    boolean isSatisfied(Boolean isCharging) {
        return !isCharging;
    }
}
