/*
 * Controller on the shared battery-not-low tracker. It selects work that requires the battery not
 * to be low, and it matches a tracker state that reports the battery as low.
 */
package constraint;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class BatteryNotLowController extends ConstraintController {

    public BatteryNotLowController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getBatteryNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((Boolean) constraintState);
    }

    /**
     * The state is a Boolean, so matches returns true when the battery is low. A null state would
     * throw on unboxing.
     */
    boolean isSatisfied(Boolean isBatteryNotLow) {
        return !isBatteryNotLow;
    }
}
