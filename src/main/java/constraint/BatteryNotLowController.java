package constraint;

import android.content.Context;

import config.TrackerConfig;
import trackers.Trackers;
import work.WorkSpec;

/**
 * Controller for the battery-not-low tracker; the tracker's state arrives in matches as a Boolean.
 */
public class BatteryNotLowController extends ConstraintController {

    public BatteryNotLowController(Context context, TrackerConfig trackerConfig) {
        super(Trackers.getInstance(context, trackerConfig).getBatteryNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.g();
    }

    @Override
    boolean matches(Object constraintState) {
        return isSatisfied((Boolean) constraintState);
    }

    /**
     * Despite the name, this returns true when the battery is low. A null state throws
     * NullPointerException on unboxing.
     */
    boolean isSatisfied(Boolean isBatteryNotLow) {
        return !isBatteryNotLow;
    }
}
