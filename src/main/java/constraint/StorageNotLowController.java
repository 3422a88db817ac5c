/*
 * Controller on the shared storage-not-low tracker. It selects work that requires storage not to
 * be low and matches a state that reports low storage.
 */
package constraint;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

public class StorageNotLowController extends ConstraintController {

    public StorageNotLowController(Context context, TaskExecutor trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getStorageNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((Boolean) constraintState);
    }

    /**
     * Inverts the tracker's Boolean, so true means storage is low. A null state would throw on
     * unboxing.
     */
    boolean isSatisfied(Boolean isStorageNotLow) {
        return !isStorageNotLow;
    }
}
