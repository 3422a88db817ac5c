package constraint;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import androidx.work.impl.model.WorkSpec;

/**
 * Base of the work constraint controllers: follows its tracker's state and tells whether a work
 * spec's constraint is held back by it.
 */
public abstract class ConstraintController implements ConstraintListener<Object> {

    private Object currentState;

    @SuppressWarnings("unchecked")
    ConstraintController(ConstraintTracker<?> tracker) {
        ((ConstraintTracker<Object>) tracker).addListener(this);
    }

    /** True when the work spec asks for this controller's constraint. */
    abstract boolean isConstraintMet(WorkSpec workSpec);

    /** True when the tracker's state does not fit the constraint. */
    abstract boolean matches(Object constraintState);

    @Override
    public void onConstraintChanged(Object newValue) {
        currentState = newValue;
    }

    /** True when the spec has this constraint and the current state holds it back. */
    public boolean isWorkSpecConstrained(WorkSpec workSpec) {
        return currentState != null && isConstraintMet(workSpec) && matches(currentState);
    }
}
