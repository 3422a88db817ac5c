package constraint;

import android.content.Context;

import config.TrackerConfig;
import trackers.Trackers;
import work.WorkSpec;

/**
 * Controller for the storage-not-low tracker; the tracker's state arrives in matches as a Boolean.
 */
public class StorageNotLowController extends ConstraintController {

    public StorageNotLowController(Context context, TrackerConfig trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getStorageNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.f();
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((Boolean) constraintState);
    }

    /**
     * Despite the name, this returns true when storage is low. A null state throws
     * NullPointerException on unboxing.
     */
    boolean isSatisfied(Boolean isStorageNotLow) {
        return !isStorageNotLow;
    }
}
